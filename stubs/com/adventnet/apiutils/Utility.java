// Stand-in for the API utilities of the user interface beans (com.adventnet.apiutils).
package com.adventnet.apiutils;

import java.applet.Applet;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * What the user interface beans get from their applet, when they run as an application: the
 * parameters (given as system properties) and the images (from the class path or the files).
 */
public class Utility
{
	/** The parameter of that name, null when none is given. */
	public static Object getParameter(String name)
	{
		return name == null ? null : System.getProperty(name);
	}

	/**
	 * The image of that name: from the applet's code base when there is an applet, else from the
	 * class path or the file of that name. Null when it isn't found.
	 */
	public static ImageIcon findImage(String name, Applet applet)
	{
		if (name == null)
		{
			return null;
		}
		if (applet != null)
		{
			return new ImageIcon(applet.getImage(applet.getCodeBase(), name));
		}
		URL url = Utility.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
		if (url != null)
		{
			return new ImageIcon(url);
		}
		File f = new File(name);
		return f.exists() ? new ImageIcon(f.getPath()) : null;
	}
}
