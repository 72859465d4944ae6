package com.adventnet.snmp.ui;

import com.adventnet.utils.LogManager;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/** Helpers of the SNMP dialogs. */
class Utils
{
	/** An error for the user: to the log clients, else to standard error. */
	static void err(String message)
	{
		if (LogManager.getLogClients() != null) LogManager.logErrorMessage(message);
		else System.err.println(message);
	}

	/** Puts the window in the middle of the screen. */
	static void centerWindow(Window w)
	{
		if (GraphicsEnvironment.isHeadless()) return;
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension d = w.getSize();
		w.setLocation(screen.x + (screen.width - d.width) / 2, screen.y + (screen.height - d.height) / 2);
	}
}
