// Stand-in for the patch installer of the update manager (com.adventnet.tools.update.installer): a small working replacement.
package com.adventnet.tools.update.installer;

/**
 * What the patch installer tells the user on the console.
 */
public class ConsoleOut
{
	public static void println(String message)
	{
		System.out.println(message);
	}

	public static void print(String message)
	{
		System.out.print(message);
		System.out.flush();
	}
}
