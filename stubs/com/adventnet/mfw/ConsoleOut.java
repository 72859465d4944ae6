// Stand-in for the module framework's console writer (com.adventnet.mfw.ConsoleOut): writes to the
// process's standard output, which the command-line tools use to talk to the operator.
package com.adventnet.mfw;

public class ConsoleOut {
	private ConsoleOut() {
	}

	public static void println(String message) {
		System.out.println(message);
		System.out.flush();
	}

	public static void print(String message) {
		System.out.print(message);
		System.out.flush();
	}
}
