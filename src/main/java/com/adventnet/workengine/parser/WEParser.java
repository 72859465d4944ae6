package com.adventnet.workengine.parser;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.parser.components.Expression;
import com.adventnet.workengine.parser.exception.WelException;
import com.adventnet.workengine.parser.util.WELUtil;
import com.adventnet.workengine.parser.wflow.UpdateExpressionsTable;
import com.adventnet.workengine.util.PersistenceUtil;

import java.util.HashMap;

/**
 * Parser of the workflow expression language (WEL): turns the text of an expression into a tree
 * of Expression nodes and stores it through UpdateExpressionsTable.
 * <p>
 * Precedence, loosest first: ||, &amp;&amp;, == !=, &lt; &lt;= &gt; &gt;=, + -, * / %, unary !, then
 * method calls such as <code>name.toUpperCase()</code> or <code>name.contains("x")</code>.
 * Operands are variable names (letters, digits, '_' and '.'), integer and decimal numbers (a
 * leading '-' where an operand starts makes them negative),
 * "double quoted" strings, 'single quoted' times (yyyy-MM-dd HH:mm:ss), TRUE and FALSE.
 * A literal operand is handed on with a "-CONST" suffix.
 */
public class WEParser {
	private String text;
	private int pos;

	/**
	 * Parses expressionValue, stores the expression rows with expressionName on the root
	 * Expressions row and returns the root's EXPRESSION_ID. varMap maps a template variable name
	 * to its Template_Data row; objMap maps an object variable name to [datatype, object name,
	 * table name, column name].
	 */
	public Long polulateExpressions(String expressionName, String expressionValue, HashMap varMap, HashMap objMap)
			throws DataAccessException, WelException {
		Object expressionObj = parse(expressionValue);
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		UpdateExpressionsTable updater = new UpdateExpressionsTable(dataObject, expressionObj,
				varMap == null ? new HashMap() : varMap, objMap == null ? new HashMap() : objMap);
		Row typedRow = updater.updateExpressions();
		if (typedRow == null) {
			throw new WelException("Error in expression\n" + expressionValue + " could not be resolved");
		}
		Row expressionRow = WELUtil.getExpRow(dataObject, typedRow);
		expressionRow.set("NAME", expressionName);
		PersistenceUtil.getPersistence().add(dataObject);
		return (Long) expressionRow.get("EXPRESSION_ID");
	}

	/** The tree of an expression: an Expression, or an operand String for a lone operand. */
	public Object parse(String expressionValue) throws WelException {
		if (expressionValue == null) {
			throw new WelException("Error in expression\nNo expression given");
		}
		text = expressionValue;
		pos = 0;
		Object result = parseOr();
		skipSpaces();
		if (pos < text.length()) {
			throw error("unexpected '" + text.substring(pos) + "'");
		}
		return result;
	}

	private WelException error(String message) {
		return new WelException("Error in expression\n" + text + ": " + message + " at position " + pos);
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/** Consumes one of the symbols if the text continues with it (the longer ones first). */
	private String accept(String... symbols) {
		skipSpaces();
		for (String symbol : symbols) {
			if (text.startsWith(symbol, pos)) {
				pos += symbol.length();
				return symbol;
			}
		}
		return null;
	}

	private Object parseOr() throws WelException {
		Object left = parseAnd();
		while (accept("||") != null) {
			left = new Expression(left, "||", parseAnd());
		}
		return left;
	}

	private Object parseAnd() throws WelException {
		Object left = parseEquality();
		while (accept("&&") != null) {
			left = new Expression(left, "&&", parseEquality());
		}
		return left;
	}

	private Object parseEquality() throws WelException {
		Object left = parseRelational();
		String op;
		while ((op = accept("==", "!=")) != null) {
			left = new Expression(left, op, parseRelational());
		}
		return left;
	}

	private Object parseRelational() throws WelException {
		Object left = parseAdditive();
		String op;
		while ((op = accept("<=", ">=", "<", ">")) != null) {
			left = new Expression(left, op, parseAdditive());
		}
		return left;
	}

	private Object parseAdditive() throws WelException {
		Object left = parseMultiplicative();
		String op;
		while ((op = accept("+", "-")) != null) {
			left = new Expression(left, op, parseMultiplicative());
		}
		return left;
	}

	private Object parseMultiplicative() throws WelException {
		Object left = parseUnary();
		String op;
		while ((op = accept("*", "/", "%")) != null) {
			left = new Expression(left, op, parseUnary());
		}
		return left;
	}

	private Object parseUnary() throws WelException {
		skipSpaces();
		if (text.startsWith("!", pos) && !text.startsWith("!=", pos)) {
			pos++;
			return new Expression(null, "!", parseUnary());
		}
		return parseMethodCalls(parsePrimary());
	}

	/** name.method() or name.method(argument), applied left to right. */
	private Object parseMethodCalls(Object target) throws WelException {
		while (true) {
			skipSpaces();
			if (pos >= text.length() || text.charAt(pos) != '.') {
				return target;
			}
			pos++;
			int start = pos;
			if (pos < text.length() && text.charAt(pos) == '!') {
				pos++;
			}
			while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
				pos++;
			}
			String method = text.substring(start, pos);
			if (method.isEmpty() || accept("(") == null) {
				throw error("a method call was expected after '.'");
			}
			Object argument = null;
			if (accept(")") == null) {
				argument = parseOr();
				if (accept(")") == null) {
					throw error("')' expected");
				}
			}
			target = new Expression(target, method, argument);
		}
	}

	private Object parsePrimary() throws WelException {
		skipSpaces();
		if (pos >= text.length()) {
			throw error("operand expected");
		}
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			Object inner = parseOr();
			if (accept(")") == null) {
				throw error("')' expected");
			}
			return inner;
		}
		if (c == '"' || c == '\'') {
			int end = text.indexOf(c, pos + 1);
			if (end == -1) {
				throw error("unterminated literal");
			}
			String literal = text.substring(pos, end + 1);
			pos = end + 1;
			return literal + "-CONST";
		}
		boolean negative = c == '-' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1));
		if (Character.isDigit(c) || negative) {
			int start = pos;
			if (negative) {
				pos++;
			}
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
			if (pos + 1 < text.length() && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1))) {
				pos++;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
			}
			return text.substring(start, pos) + "-CONST";
		}
		if (Character.isLetter(c) || c == '_') {
			int start = pos;
			while (pos < text.length()) {
				char d = text.charAt(pos);
				if (Character.isLetterOrDigit(d) || d == '_') {
					pos++;
				} else if (d == '.' && isNameContinuation(pos + 1)) {
					pos++;
				} else {
					break;
				}
			}
			String name = text.substring(start, pos);
			if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
				return name.toLowerCase() + "-CONST";
			}
			return name;
		}
		throw error("unexpected '" + c + "'");
	}

	/** A '.' inside a name (object.attribute) rather than before a method call "name.method(". */
	private boolean isNameContinuation(int from) {
		int i = from;
		if (i >= text.length() || !(Character.isLetter(text.charAt(i)) || text.charAt(i) == '_')) {
			return false;
		}
		while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
			i++;
		}
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i >= text.length() || text.charAt(i) != '(';
	}
}
