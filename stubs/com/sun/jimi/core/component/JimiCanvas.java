// Stand-in for the JimiCanvas of Sun's JIMI image library (not served by Maven Central):
// it decodes the image at a URL with javax.imageio.
package com.sun.jimi.core.component;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class JimiCanvas extends Canvas
{
	private Image image;

	public JimiCanvas(URL url)
	{
		try {
			image = ImageIO.read(url);
		} catch (IOException e) {
			image = null;
		}
	}

	/** The decoded image, null when the URL held none that could be read. */
	public Image getImage()
	{
		return image;
	}

	public void paint(Graphics g)
	{
		if (image != null) g.drawImage(image, 0, 0, this);
	}
}
