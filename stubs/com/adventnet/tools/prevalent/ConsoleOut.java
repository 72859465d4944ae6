// Stand-in for the licensing library's console output (com.adventnet.tools.prevalent): a small working replacement.
package com.adventnet.tools.prevalent;

/**
 * What the licence tools tell the user on the console.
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
