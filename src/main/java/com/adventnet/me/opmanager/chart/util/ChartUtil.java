package com.adventnet.me.opmanager.chart.util;

import com.adventnet.nms.util.NmsUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Helpers of the chart panels: texts, window placement and saving a chart panel as an image.
 */
public class ChartUtil
{
	/** Text of the key in the language of the server. */
	public static String getString(String key)
	{
		return NmsUtil.GetString(key);
	}

	/** Puts the window in the middle of the screen. */
	public static void centerWindow(Window window)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	/** Asks for a file and saves the component as a PNG image in it. */
	public static void saveComponent(Component parent, Component component)
	{
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".png"))//No I18N
		{
			file = new File(file.getPath() + ".png");//No I18N
		}
		try
		{
			BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			component.paint(g);
			g.dispose();
			ImageIO.write(image, "png", file);//No I18N
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parent, e.getMessage(), getString("Error"), JOptionPane.ERROR_MESSAGE);//No I18N
		}
	}
}
