package com.adventnet.workengine.parser.components;

/**
 * One node of a parsed workflow expression: an operator and its left and right operands, each
 * either another Expression or an operand String (a variable name or a literal, a literal ending
 * in "-CONST"). A unary operator ("!") has its operand on the right; a method such as
 * ".toUpperCase" has its object on the left and its argument, if any, on the right.
 */
public class Expression {
	private Object lExpObject;
	private String operator;
	private Object rExpObject;

	public Expression(Object lExpObject, String operator, Object rExpObject) {
		this.lExpObject = lExpObject;
		this.operator = operator;
		this.rExpObject = rExpObject;
	}

	public Object getLExpObject() {
		return lExpObject;
	}

	public Object getRExpObject() {
		return rExpObject;
	}

	public String getOperator() {
		return operator;
	}
}
