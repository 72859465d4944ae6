package com.adventnet.workengine.parser.exception;

/**
 * An error in a workflow expression (WEL): a wrong operand type, an unknown constant or variable.
 */
public class WelException extends Exception {
	public WelException(String message) {
		super(message);
	}
}
