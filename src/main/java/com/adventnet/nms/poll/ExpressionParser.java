package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * Tells the oids of polls that are expressions of several oids (joined by + - * / and
 * parentheses) from plain ones.
 */
public class ExpressionParser
{
	public boolean getIsExpression(String oid)
	{
		return oid != null && oid.matches(".*[-+*/()].*");
	}

	/** The operands of an expression (oids and numbers), in order. */
	static Vector getOperands(String expression)
	{
		Vector operands = new Vector();
		for (String s : expression.split("[-+*/()]"))
		{
			if (s.trim().length() > 0)
			{
				operands.addElement(s.trim());
			}
		}
		return operands;
	}
}
