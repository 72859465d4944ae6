// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.log.SUMConsoleLogger): sends the client's
// log to the console.
package com.adventnet.tools.sum.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

public class SUMConsoleLogger
{
	private static boolean done = false;

	public static synchronized void init()
	{
		if (!done)
		{
			Logger.getLogger("SUMClient").addHandler(new ConsoleHandler());
			done = true;
		}
	}
}
