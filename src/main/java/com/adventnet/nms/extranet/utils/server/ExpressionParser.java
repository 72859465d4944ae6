package com.adventnet.nms.extranet.utils.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

/**
 * Evaluates arithmetic expressions (+ - * / and parentheses) over numbers and variables: the
 * infix form is turned into postfix (tokens separated by spaces), whose variables take their
 * values from the variables table.
 */
public class ExpressionParser
{
	private Hashtable variables = new Hashtable();

	public void setVariablesHash(Hashtable variables)
	{
		this.variables = variables == null ? new Hashtable() : variables;
	}

	private static int precedence(char op)
	{
		return op == '*' || op == '/' ? 2 : 1;
	}

	/** The postfix form of an infix expression, e.g. "a + b * 2" gives "a b 2 * +". */
	public String convertToPostFix(String expression)
	{
		StringBuilder out = new StringBuilder();
		Deque<Character> ops = new ArrayDeque<Character>();
		StringBuilder operand = new StringBuilder();
		for (int i = 0; i <= expression.length(); i++)
		{
			char ch = i < expression.length() ? expression.charAt(i) : ' ';
			if ("+-*/() ".indexOf(ch) < 0)
			{
				operand.append(ch);
				continue;
			}
			if (operand.length() > 0)
			{
				out.append(operand).append(' ');
				operand.setLength(0);
			}
			if (ch == ' ')
			{
				continue;
			}
			if (ch == '(')
			{
				ops.push(ch);
			}
			else if (ch == ')')
			{
				while (!ops.isEmpty() && ops.peek() != '(')
				{
					out.append(ops.pop()).append(' ');
				}
				if (ops.isEmpty())
				{
					throw new IllegalArgumentException("Unbalanced ) in " + expression);
				}
				ops.pop();
			}
			else
			{
				while (!ops.isEmpty() && ops.peek() != '(' && precedence(ops.peek()) >= precedence(ch))
				{
					out.append(ops.pop()).append(' ');
				}
				ops.push(ch);
			}
		}
		while (!ops.isEmpty())
		{
			char op = ops.pop();
			if (op == '(')
			{
				throw new IllegalArgumentException("Unbalanced ( in " + expression);
			}
			out.append(op).append(' ');
		}
		return out.toString().trim();
	}

	/** The value of a postfix expression; a variable without value makes it fail. */
	public double evaluateExpr(String postfix)
	{
		Deque<Double> stack = new ArrayDeque<Double>();
		for (String tok : postfix.trim().split("\\s+"))
		{
			if (tok.length() == 0)
			{
				continue;
			}
			if (tok.length() == 1 && "+-*/".indexOf(tok.charAt(0)) >= 0)
			{
				if (stack.size() < 2)
				{
					throw new IllegalArgumentException("Missing operand in " + postfix);
				}
				double b = stack.pop();
				double a = stack.pop();
				switch (tok.charAt(0))
				{
				case '+': stack.push(a + b); break;
				case '-': stack.push(a - b); break;
				case '*': stack.push(a * b); break;
				default: stack.push(a / b);
				}
				continue;
			}
			Object v = variables.get(tok);
			stack.push(Double.valueOf(String.valueOf(v != null ? v : tok).trim()));
		}
		if (stack.size() != 1)
		{
			throw new IllegalArgumentException("Not an expression: " + postfix);
		}
		return stack.pop();
	}
}
