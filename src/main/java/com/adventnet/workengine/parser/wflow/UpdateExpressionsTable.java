/*
 * Turns a parsed expression tree into rows of one shared DataObject. Each node gets an Expressions
 * row, a typed row (Numeric, Integral, Decimal, String, Time or Boolean) that reuses its
 * EXPRESSION_ID, and a relation row holding the operator code and the ids of its operands. A
 * caller builds the class with the tree, the data object and two lookup maps, then calls
 * updateExpressions. That validates the root operator and passes each Expression node to
 * iterateOverExpressionObject, which picks a builder by operator; builders recurse back into it
 * for sub-trees. Every builder returns the typed row it made so the parent can read its id, and
 * rows added before a WelException stay in the data object.
 */
package com.adventnet.workengine.parser.wflow;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.parser.components.Expression;
import com.adventnet.workengine.parser.exception.WelException;
import com.adventnet.workengine.parser.util.OperatorConstants;
import com.adventnet.workengine.parser.util.WELUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds one tree and the maps it is resolved against. The conversion builders create a fresh
 * instance for their operand with the same data object and maps, so nested instances append to the
 * same set of rows.
 */
public class UpdateExpressionsTable {
	/**
	 * Root of the tree: either an Expression node or a leaf String such as a variable name or
	 * constant text. getExpressionRow branches on which it is and casts anything that is not an
	 * Expression to String.
	 */
	Object expressionObj = null;
	/**
	 * Receives every row built here; rows are appended as they are made. It is also read back
	 * through getRow when the Numeric_Expressions parent of an operand, or the Integral child of a
	 * numeric result, has to be found.
	 */
	DataObject dataObject = null;
	/**
	 * Maps a template variable name to a Row whose VARIABLE_TYPE (BIGINT, DECIMAL, TIMESTAMP,
	 * BOOLEAN or STRING), TEMPLATE_ID and VARIABLE_NAME columns are read. A name found here is
	 * resolved before objVarsHash is consulted and before any constant parsing.
	 */
	HashMap templateVarsHash = null;
	/**
	 * Maps an object variable name to a List holding, in this order, its datatype, object name,
	 * table name and column name, as unpacked by checkAndUpdateObjVarsTable.
	 */
	HashMap objVarsHash = null;
	
	/**
	 * Only stores the references; no row is built until updateExpressions is called. In this class
	 * the two maps are only read through get and containsKey.
	 */
	public UpdateExpressionsTable (DataObject dataObject, Object expressionObj,HashMap templateVarsHash,HashMap objVarsHash){
		this.dataObject =  dataObject;
		this.expressionObj = expressionObj;
		this.templateVarsHash = templateVarsHash;
		this.objVarsHash = objVarsHash ;
	}
	
	/**
	 * Empty body; rows are built only through updateExpressions.
	 */
	public void updateExpressionsTable(){
		
	}
	
	/**
	 * Builds all rows for expressionObj in dataObject and returns the typed row of the root, for
	 * example an Integral_Expressions row for a BIGINT result. It returns null when the root is a
	 * template variable of a type not handled below. Each call creates new rows, so calling it
	 * twice on one instance builds two separate copies of the expression.
	 */
	public Row updateExpressions() throws DataAccessException,  WelException{
		return getExpressionRow();
	}
	
	/**
	 * Accepts the fourteen fixed symbols, anything held by the five OperatorConstants lists, and
	 * the three conversion names compared ignoring case. Example: '>=' passes through the fixed
	 * list, while '=' passes only if one of those lists holds it. Only getExpressionRow calls
	 * this, so nested operators are not checked here. They are checked only when a conversion
	 * walks its operand through a new instance.
	 */
	private boolean checkIfvalidOperator(String operator){
		List list = Arrays.asList(new String [] {">", "<", ">=", "<=", 
				"==", "!=", "!", "+", 
				"-", "*", "/", "%",
				"&&", "||"});
		
		if(list.contains(operator) ||  WELUtil.contains(OperatorConstants.getString_Exp_Opr_ExpList(),operator)
				|| WELUtil.contains(OperatorConstants.getString_Derived_numeric_varsList(),operator)
				|| WELUtil.contains(OperatorConstants.getBool_String_Opr_ConstList(),operator)
				|| WELUtil.contains(OperatorConstants.getTime_Opr_DeltaList(),operator)
				|| WELUtil.contains(OperatorConstants.getBool_Time_ComparisonList(),operator)
				|| operator.equalsIgnoreCase(OperatorConstants.TO_STRING)
				|| operator.equalsIgnoreCase(OperatorConstants.TO_LONG)
				|| operator.equalsIgnoreCase(OperatorConstants.TO_DATE)){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Handles the root. An Expression is validated and dispatched, while a leaf String becomes a
	 * one-node expression. For a leaf the tests run in this order: template variable, object
	 * variable, constant. A name present in templateVarsHash is therefore never parsed as a
	 * constant, even if it looks like a number.
	 */
	private Row getExpressionRow() throws DataAccessException,WelException{
		Row parentExpressionRow = null;
		if(expressionObj instanceof Expression){
			Expression exp = (Expression) expressionObj;
			Object lExpression = exp.getLExpObject();
			Object rExpression = exp.getRExpObject();
			String operator = exp.getOperator();
			
			boolean validOperator = checkIfvalidOperator(operator);
			if(!validOperator){
				throw new WelException("Error in espression\n"+operator+" not a valid operator");
			}
			
			// The root's two operands and operator are passed separately; the row that comes back
			// is the typed row of the root node.
			parentExpressionRow = iterateOverExpressionObject(lExpression,rExpression,operator);
		}
		else{
			// A non-Expression root is cast to String. The Expressions row is added to the data
			// object before a typed row is derived from it, the same order used throughout this
			// class.
			String expressionString = (String) expressionObj;
			if(templateVarsHash.containsKey(expressionString)){
				// Each type branch adds the typed row itself and then writes the template row,
				// whose writer re-checks the type and copies TEMPLATE_ID. A VARIABLE_TYPE outside
				// the five handled here leaves parentExpressionRow null, with only the Expressions
				// row added.
				String datatype = getTemplateDatatype(templateVarsHash,expressionString);
				Row expressionRow = updateExpressionTable();
				dataObject.addRow(expressionRow);
				
				if(datatype.equals("BIGINT")){
					// addToIntegralExpressions has already added the Numeric_Expressions parent,
					// so only the returned Integral row is added here; addToDecimalExpressions
					// below works the same way.
					parentExpressionRow = addToIntegralExpressions(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateIntegralTemplatesTable(parentExpressionRow,expressionString);
				}else if(datatype.equals("DECIMAL")){
					parentExpressionRow = addToDecimalExpressions(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateDecimalTemplatesTable(parentExpressionRow,expressionString);
				}else if(datatype.equals("TIMESTAMP")){
					parentExpressionRow = addToTimeExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateTimeTemplateVars(parentExpressionRow,expressionString);
				}else if(datatype.equals("BOOLEAN")){
					parentExpressionRow = addToBooleanExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateBooleanTemplatesTable(parentExpressionRow,expressionString);
				}else if(datatype.equals("STRING")){
					parentExpressionRow = addToStringExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateStringTemplatesTable(parentExpressionRow,expressionString);
				}
			}
			else if(objVarsHash.containsKey(expressionString)){
				// An object variable gets its Expressions row, typed row and location row inside
				// checkAndUpdateObjVarsTable, which adds them all itself.
				parentExpressionRow = checkAndUpdateObjVarsTable(expressionString,objVarsHash);
			}
			else{
				// The suffix '-CONST' is six characters long, so '42-CONST' becomes '42' and
				// '"ab"-CONST' becomes '"ab"'. An untagged leaf that is not a variable reaches the
				// same parsing below.
				if(expressionString.endsWith("-CONST")){
					expressionString = expressionString.substring(0,expressionString.length() - 6);
				}
			
				// A leading double quote marks a string constant. The first and last characters
				// are cut, so '"ab"' stores ab, after trimming by getConstant, in a
				// Str_Const_Opr_Expr row with no right operand and an empty operator.
				if(expressionString.startsWith("\"")){
					
					Row expressionRow = updateExpressionTable();
					dataObject.addRow(expressionRow);
					
					parentExpressionRow = addToStringExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					addEntryToStringConstOprExpr(expressionString.substring(1, expressionString.length() -1), null, "", parentExpressionRow);
				}
				else if(expressionString.startsWith("'")){
					
					// A leading single quote marks a date constant. Its quotes are cut and
					// WELUtil.getDateFromConstant turns the rest into the Date stored in
					// Time_Constants.
					Row expressionRow = updateExpressionTable();
					dataObject.addRow(expressionRow);
					
					parentExpressionRow = addToTimeExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateTimeConstant(parentExpressionRow,expressionString.substring(1,expressionString.length()-1));
				}
				else if(expressionString.equalsIgnoreCase("true") || expressionString.equalsIgnoreCase("false")){
					
					// true or false in any case becomes a Boolean_Constants row. new
					// Boolean(String) gives true only for text equal to 'true' ignoring case, so
					// 'TRUE' stores true.
					Row expressionRow = updateExpressionTable();
					dataObject.addRow(expressionRow);
					
					parentExpressionRow = addToBooleanExpressionTable(expressionRow);
					dataObject.addRow(parentExpressionRow);
					updateBooleanConstant(parentExpressionRow,expressionString);
				}
				else{
					if(parentExpressionRow == null){
						Row expressionRow = updateExpressionTable();
						dataObject.addRow(expressionRow);
						// No dot means a long: '42' becomes an Integral row whose
						// Int_Const_Opr_Expr has CONSTANT 42 and an empty operator. A word such as
						// 'count' that is neither variable nor number fails Long.parseLong and is
						// reported as a WelException saying it is not defined.
						if(expressionString.indexOf(".") == -1){
							parentExpressionRow = addToIntegralExpressions(expressionRow);
							dataObject.addRow(parentExpressionRow);
							long constant = 0;
							try{
								constant = Long.parseLong(expressionString);
							}
							catch(NumberFormatException e){
								throw new WelException("Error in expression \n" + expressionString + 
												" is not defined");
							}
							updateIntegralConstantOprExpr(new Long(constant), null, "" , parentExpressionRow);	
						}else{
							// With a dot the constant gets only a Numeric_Expressions row, with no
							// Decimal child. getDataTypeFromRow reports such a row as DECIMAL, so
							// '2.5' reads back as DECIMAL through its Num_Decimal_Opr_Expr row
							// with CONSTANT 2.5.
							parentExpressionRow = addToNumericExpressionTable(expressionRow);
							dataObject.addRow(parentExpressionRow);
							double constant = 0;
							try{
								constant = Double.parseDouble(expressionString);
							}
							catch(NumberFormatException e){
								throw new WelException("Error in expression \n" + expressionString + 
												" is not defined");
							}
							updateNumericDecimalOprExpr(new Double(constant), null, "", parentExpressionRow);
						}	
					}
				}
			}
		}
		return parentExpressionRow;
	}
	
	
	/**
	 * Routes one node to the builder for its operator and returns that builder's typed row. When
	 * both operands are null it returns null and adds nothing. Unary forms keep their single
	 * operand in one slot: '!' reads the right operand and the conversions read the left one.
	 */
	private Row iterateOverExpressionObject(Object expObject1, Object expObject2, String operator) throws DataAccessException, WelException{
		
		if(expObject1 == null && expObject2 == null){
			return null;
		}
		
		Row toReturn = null;
		
		// +, -, <, >, == and != share one builder. It resolves both operands first and then
		// chooses the row shape from the operator and the two operand types.
		if(operator.equals("+") || operator.equals("-") || 
				operator.equals(">") || operator.equals("<") ||
				operator.equals("==") || operator.equals("!=")){
			toReturn = updateIncrementOperatorTable(expObject1,expObject2,operator);
		}
		// This chain is separate from the test above. For the six operators above none of its
		// literal comparisons match, so their result is kept unless an OperatorConstants list also
		// holds that operator.
		if(operator.equals("!")){
			toReturn = updateBooleanNotOperatorTable(expObject2,operator);
		}
		else if(operator.equals(">=") || operator.equals("<=")  ){
			toReturn = updateBooleanExpressionOperatorTable(expObject1,expObject2,operator);
		}
		else if(operator.equals("*") || operator.equals("/") ||
				operator.equals("%")){
			toReturn = updateNumericExpressionOperatorTable(expObject1,expObject2,operator);
		}
		else if(operator.equals("&&") || operator.equals("||")  ){
			toReturn = updateBooleanComposedExpressionTable(expObject1,expObject2,operator);
		}
		else if(WELUtil.contains(OperatorConstants.getString_Exp_Opr_ExpList(),operator)){
			toReturn = updateStringExpression_Opr_ExprTables(expObject1,expObject2,operator);
		}
		else if(WELUtil.contains(OperatorConstants.getBool_String_Opr_ConstList(),operator)){
			toReturn = updateBooleanStringOperatorTables(expObject1,expObject2,operator);
		}
		else if(WELUtil.contains(OperatorConstants.getString_Derived_numeric_varsList(),operator)){
			toReturn = updateStringDerivedNumericVars(expObject1,expObject2,operator);
		}
		else if(operator.equalsIgnoreCase(OperatorConstants.TO_STRING)){
			toReturn = updateToStringExpressionTable(expObject1,operator);
		}
		else if(operator.equalsIgnoreCase(OperatorConstants.TO_LONG)){
			toReturn = updateToLongExpressionTable(expObject1,operator);
		}
		else if(operator.equalsIgnoreCase(OperatorConstants.TO_DATE)){
			toReturn = updateToTimeExpressionTable(expObject1,operator);
		}
		return toReturn;
	}
	
 	/**
 	 * Adds the result's Expressions row first and resolves each operand to a typed row or flags it
 	 * as a constant. It then reads the types of the resolved rows and lets the per-operator method
 	 * hang its typed result on pxpRow. Example: for x + 5-CONST with x a BIGINT template variable,
 	 * the left side yields an Integral row, the right is flagged as a constant, and
 	 * getRowForPlusOperator writes Int_Expr_Opr_Const.
 	 */
 	private Row updateIncrementOperatorTable(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row leftExpRow = null;
		Row rightExpRow = null;
		Row pxpRow=new  Row("Expressions");
		dataObject.addRow(pxpRow);
		
		/*If it is a operand object
		 *get the Row  and pass on to the respective operator methods
		 *Respective Tables for Numeric or Boolean will be created and
		 *their ID will be passed on to the next iteration. 
		 *If it is a String do the needed Processing */	
		
		if(expObject1 instanceof String){
		
			String exp1String = (String) expObject1;
			
			// Template variable: a fresh Expressions row plus the typed row for its declared type
			// from getTypeExpressionRow, then the template row matching that type. The template
			// writer throws if the declared type disagrees.
			if(templateVarsHash.containsKey(exp1String)){
				
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				String templatetype = getTemplateDatatype(templateVarsHash,exp1String);
				leftExpRow = getTypeExpressionRow(dataObject,expObject1Row,templatetype);
				
				if(templatetype.equals("BIGINT")){
					updateIntegralTemplatesTable(leftExpRow,exp1String);
				}else if(templatetype.equals("DECIMAL")){
					updateDecimalTemplatesTable(leftExpRow,exp1String);
				}else if(templatetype.equals("TIMESTAMP")){
					updateTimeTemplateVars(leftExpRow,exp1String);
				}else if(templatetype.equals("BOOLEAN")){
					updateBooleanTemplatesTable(leftExpRow,exp1String);
				}else if(templatetype.equals("STRING")){
					updateStringTemplatesTable(leftExpRow,exp1String);
				}
			}
			else if(objVarsHash.containsKey(exp1String)){
				leftExpRow = checkAndUpdateObjVarsTable(exp1String,objVarsHash);
			}
			else{
				
				// Only a '-CONST' suffix marks a constant. A bare string that is neither kind of
				// variable leaves leftExpRow null with the flag still true, so its type stays
				// empty in the checks below.
				String checkIfConst1 = (String) expObject1;
				
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			
			// Anything that is not a String is cast to Expression and walked through
			// iterateOverExpressionObject. A sub-tree result therefore comes back as a typed row,
			// just like a variable.
			Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
			Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
			String operator1 = ((Expression)expObject1).getOperator();
			
			leftExpRow = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
		}
		
		
		if(expObject2 instanceof String){
			
			String exp2String = (String) expObject2;
			
			if(templateVarsHash.containsKey(exp2String)){
				
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				String templatetype = getTemplateDatatype(templateVarsHash,exp2String);
				rightExpRow = getTypeExpressionRow(dataObject,expObject2Row,templatetype);
				
				if(templatetype.equals("BIGINT")){
					updateIntegralTemplatesTable(rightExpRow,exp2String);
				}else if(templatetype.equals("DECIMAL")){
					updateDecimalTemplatesTable(rightExpRow,exp2String);
				}else if(templatetype.equals("TIMESTAMP")){
					updateTimeTemplateVars(rightExpRow,exp2String);
				}else if(templatetype.equals("BOOLEAN")){
					updateBooleanTemplatesTable(rightExpRow,exp2String);
				}else if(templatetype.equals("STRING")){
					updateStringTemplatesTable(rightExpRow,exp2String);
				}
			}
			else if(objVarsHash.containsKey(exp2String)){
				
				rightExpRow = checkAndUpdateObjVarsTable(exp2String,objVarsHash);
			}
			else{
				
				String checkIfConst2 = (String) expObject2;
				
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			
			// The right side tests instanceof first, so a null right operand leaves rightExpRow
			// null and its type empty.
			if(expObject2 instanceof Expression){
				
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				rightExpRow = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		
		// Types stay empty for constants and unresolved strings. getDataTypeFromRow maps each
		// resolved row, by its table, to BIGINT, DECIMAL, STRING, TIMESTAMP or BOOLEAN.
		String leftExpDatatype = "";
		String rightExpDatatype = "";
		if(leftExpRow != null){
			leftExpDatatype = getDataTypeFromRow(leftExpRow);
		}
		if(rightExpRow != null){
			rightExpDatatype = getDataTypeFromRow(rightExpRow); 
		}
		
		Row parentExpressionRow = null;
		
		/*
		 * Row will be returned according to the operator used.
		 */
		if(operator.equals("+")){
			parentExpressionRow = getRowForPlusOperator(operator,expObject1,expObject2,leftExpDatatype,
												rightExpDatatype,leftExpRow,rightExpRow,
												isLeftOperandAnExpression,isRightOperandAnExpression,pxpRow);
		}
		else if(operator.equals("-")){
			
			parentExpressionRow = getRowForMinusOperator(operator,expObject1,expObject2,leftExpDatatype,
												rightExpDatatype,leftExpRow,rightExpRow,
												isLeftOperandAnExpression,isRightOperandAnExpression,pxpRow);
		}
		else if(operator.equals("==" ) || operator.equals("!=")){
			
			// == and != share getRowForEqualsOperator, and < and > share
			// getRowForGreaterThanOperator; the operator string travels along and is encoded by
			// the relation writers.
			parentExpressionRow = getRowForEqualsOperator(operator,expObject1,expObject2,leftExpDatatype,
												rightExpDatatype,leftExpRow,rightExpRow,
												isLeftOperandAnExpression,isRightOperandAnExpression,pxpRow);
		}
		
		else if(operator.equals("<" )|| operator.equals(">") ){
			
			parentExpressionRow = getRowForGreaterThanOperator(operator,expObject1,expObject2,leftExpDatatype,
												rightExpDatatype,leftExpRow,rightExpRow,
												isLeftOperandAnExpression,isRightOperandAnExpression,pxpRow);
		}
		
		return parentExpressionRow;
	}
	
	/**
	 * Builds an Expressions row and the typed row for the variable's declared type, then records
	 * where the value is found: BIGINT in Int_DataObj_Expr, DECIMAL in Decimal_DataObj_Expr,
	 * STRING in Str_DataObj_Expr. A TIMESTAMP or BOOLEAN variable gets its typed row but no
	 * location row. Any other type gets neither, and null is returned. The map parameter has the
	 * same name as the field, and every caller passes the field.
	 */
	private Row checkAndUpdateObjVarsTable (String expressionString, HashMap objVarsHash) throws DataAccessException, WelException{
		
		Row expRow = updateExpressionTable();
		dataObject.addRow(expRow);
		
		// The list is read by position: 0 datatype, 1 object name, 2 table name, 3 column name. A
		// shorter list fails here with an index error, not a WelException.
		List content = (List) objVarsHash.get(expressionString);
		String datatype = (String) content.get(0);
		String objName = (String) content.get(1);
		String tableName = (String) content.get(2);
		String colName = (String) content.get(3);
		
		Row typeExpRow = getTypeExpressionRow(dataObject,expRow,datatype);
		
		if(datatype.equals("BIGINT")){
			updateIntegralObjVarsTable(typeExpRow,objName,tableName,colName);
		}else if(datatype.equals("DECIMAL")){
			updateDecimalObjVarsTable(typeExpRow,objName,tableName,colName);
		}else if(datatype.equals("STRING")){
			updateStringObjVarsTable(typeExpRow,objName,tableName,colName);
		}
		
		return typeExpRow;
	}
	
	/**
	 * Derives an operand's type from the table its typed row belongs to. A Numeric_Expressions row
	 * reads as BIGINT when the data object holds an Integral_Expressions row for it, and as
	 * DECIMAL otherwise. So a numeric result with no Integral child, such as x * 2.5, reads as
	 * DECIMAL. Any table not listed, including Boolean_Expressions, falls through to BOOLEAN.
	 */
	public String getDataTypeFromRow(Row expressionRow) throws DataAccessException{
		if(expressionRow.getTableName().equals("Numeric_Expressions")){
			if(dataObject.getRow("Integral_Expressions",expressionRow)!=null){
				return "BIGINT";
			}
			else if(dataObject.getRow("Decimal_Expressions",expressionRow) != null){
				return "DECIMAL";
			}else{
				return "DECIMAL";
			}
		}
		else if(expressionRow.getTableName().equals("Integral_Expressions")){
			return "BIGINT";
		}
		else if(expressionRow.getTableName().equals("Decimal_Expressions")){
			return "DECIMAL";
		}
		else if(expressionRow.getTableName().equals("String_Expressions")){
			return "STRING";
		}
		else if(expressionRow.getTableName().equals("Time_Expressions")){
			return "TIMESTAMP";
		}
		
		return "BOOLEAN";
		
		
	}
	/*
	 * If both the operands are Strings, the string constants will be concatenated
	 * if one  of them is String then the other will be converted to Equivalent strings. 
	 */
	private Row getRowForPlusOperator(String operator, Object expObject1, Object expObject2, String leftExpDatatype, 
										String rightExpDatatype, Row leftExpRow, Row rightExpRow,
										boolean isLeftOperandAnExpression, boolean isRightOperandAnExpression, Row pxpRow) throws DataAccessException,WelException{
		Row parentExpressionRow = null;
		
		// Four cases, chosen by which operands are constants. With two resolved operands the
		// integral pair is tested before the numeric pair, so BIGINT + BIGINT stays integral in
		// Int_Expr_Opr_Expr. BIGINT + DECIMAL becomes a Numeric row with Num_Expr_Opr_Expr.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			if(isIntegralType(leftExpDatatype) && isIntegralType(rightExpDatatype)){
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToIntegralExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && isNumericType(rightExpDatatype) ){
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToNumericExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING") && rightExpDatatype.equals("STRING")){
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprExpr(leftExpRow, rightExpRow, operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING")){
				//convert right expression to Equivalent String
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row rightStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(rightStringExpressionRow);
				// WELUtil.getExpRow finds the Expressions row behind the non-string operand's
				// typed row, and Str_Expr_To_Str links a new String row to it. So name + count,
				// with count BIGINT, concatenates name with count's string form.
				Row expRow =  WELUtil.getExpRow(dataObject,rightExpRow);
				updateToStringExpressionRow(rightStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprExpr(leftExpRow, rightStringExpressionRow, operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("STRING")){
				// convert left expression to Equivalent String
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row leftStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(leftStringExpressionRow);
				Row expRow =  WELUtil.getExpRow(dataObject,leftExpRow);
				updateToStringExpressionRow(leftStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprExpr(leftStringExpressionRow, rightExpRow, operator,parentExpressionRow);
			}
			else{
				throw new WelException("Error in statement at expression \nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightExpDatatype + " And the operator "+ operator + " is not valid here");
			}
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			// Right operand is a constant. replaceAll removes every '-CONST' occurrence, and
			// getConstantDatatype classifies the rest. A BIGINT constant gives Int_Expr_Opr_Const
			// with an integral left and Num_Expr_Opr_Const with a DECIMAL left; a decimal constant
			// gives Num_Expr_Opr_Decimal with any numeric left. Example: x + 2.5 with x BIGINT
			// skips the integral branch and lands in Num_Expr_Opr_Decimal.
			String const1 = (String) expObject2;
			
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const1);
			
			if(isIntegralType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateIntegralExprOprConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericExprOprConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("DECIMAL")){
				Double constant =null;
				constant = Double.parseDouble(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericExprOprDecimal(leftExpRow,constant,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING") && rightConstdatatype.equals("STRING")){
				// String plus a quoted constant: the quotes are cut by position, so '"ab"' stores
				// ab in Str_Expr_Opr_Const after trimming.
				String constant = const1.substring(1,const1.length()-1);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprConst(leftExpRow,constant ,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING")){
				
				// String plus a bare constant. A constant containing any of the letters W, D, H, M
				// or S, in either case, is taken for a time delta and refused. Any other constant
				// is built as its own row by getExpRowForConstant and converted to String.
				// Example: name + 7 wraps the Integral constant 7 in Str_Expr_To_Str before
				// concatenating.
				boolean isValidDateString = checkifValidIncrementDateString(const1);
				if(isValidDateString){
					throw new WelException("Error in expression \nThe constant " + const1 + 
							" cannot be added to a String. Consider giving the constant value in double quotes");
				}
				
				Row expRow = getExpRowForConstant(const1);
				
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row rightStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(rightStringExpressionRow);
				updateToStringExpressionRow(rightStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprExpr(leftExpRow, rightStringExpressionRow, operator,parentExpressionRow);
			}
			else if(rightConstdatatype.equals("STRING")){
				// Non-string expression plus a quoted constant: the expression is wrapped in a
				// String row through Str_Expr_To_Str, and that wrapper becomes the left side of
				// Str_Expr_Opr_Const.
				String constant = const1.substring(1,const1.length()-1);
				
				// convert left to equivalent string
				
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row rightStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(rightStringExpressionRow);
				Row expRow =  WELUtil.getExpRow(dataObject,leftExpRow);
				updateToStringExpressionRow(rightStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				
				addEntryToStringExprOprConst(rightStringExpressionRow,constant ,operator,parentExpressionRow);
			}
			else if(rightConstdatatype.equals("TIMESTAMP") && leftExpDatatype.equals("TIMESTAMP")){
				// Date expression plus a constant. The constant must contain a unit letter,
				// otherwise this would add two dates. getTimeOperatorDeltaString counts seconds:
				// due + '2D' stores DELTA_TIME 172800 with unit SEC in Time_Operator_Delta.
				boolean isValidDateString = checkifValidIncrementDateString(const1);
				if(!isValidDateString){
					throw new WelException("Error in expression \nCannot add two date expressions");
				}
				
				long sec = getTimeOperatorDeltaString(const1);
				parentExpressionRow = addToTimeExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateTimeOperatorDelta(parentExpressionRow,leftExpRow,operator,sec,"SEC");
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			// Constant on the left, expression on the right; this mirrors the case above, with the
			// constant first in the Const_Opr_Expr tables. There is no date branch here, so a date
			// constant placed before + ends in the type WelException.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			if(isIntegralType(rightExpDatatype) && leftConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant = Long.parseLong(const1);
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateIntegralConstantOprExpr(new Long(constant),rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant = Long.parseLong(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericConstantOprExpr(new Long(constant),rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericDecimalOprExpr(constant,rightExpRow,operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("STRING") && leftConstdatatype.equals("STRING")){
				String constant = const1.substring(1,const1.length()-1); 
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringConstOprExpr(constant,rightExpRow,operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("STRING")){
				//convert the left constant to Equivalent String
				Row expRow = getExpRowForConstant(const1);
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row leftStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(leftStringExpressionRow);
				updateToStringExpressionRow(leftStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringExprOprExpr(leftStringExpressionRow, rightExpRow, operator,parentExpressionRow);
			}
			else if(leftConstdatatype.equals("STRING")){
				String constant = const1.substring(1,const1.length()-1);
				
				// convert right expression to Equivalent string
				Row pexpRow = new Row("Expressions");
				dataObject.addRow(pexpRow);
				Row rightStringExpressionRow = addToStringExpressionTable(pexpRow);
				dataObject.addRow(rightStringExpressionRow);
				Row expRow =  WELUtil.getExpRow(dataObject,rightExpRow);
				updateToStringExpressionRow(rightStringExpressionRow,expRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				
				addEntryToStringConstOprExpr(constant,rightStringExpressionRow,operator,parentExpressionRow);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + rightExpDatatype + 
						" and the right expression is of type " + leftConstdatatype +
						" and the operator "+ operator +
						" is not valid here");
			}
		}
		else{
			// Both operands are constants, and their types must match. So 2 + 2.5 raises the type
			// error, while 2 + 3 and 2.5 + 1.5 go on.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			
			String const2 = (String) expObject2;
			if(const2.endsWith("-CONST")){
				const2 = const2.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const2);
			
			if(!leftConstdatatype.equals(rightConstdatatype)){
				throw new WelException("Error in expression \nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
			if(isNumericType(leftConstdatatype) && isNumericType(rightConstdatatype)){
				Row rightExpressionRow = null;
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				
				// there will only be one right expression relation if both the expressions are of form C +/- C  i.e the right expRow is null
				if(rightConstdatatype.equals("BIGINT")){
					// The right constant gets its own typed row with an empty operator and no
					// right operand, and the left constant's row points at it. For 2 + 3 that is
					// an Integral row with CONSTANT 3, then the result's Int_Const_Opr_Expr with
					// CONSTANT 2, operator + and RIGHT_EXPRESSION_ID set to the first row's id.
					rightExpressionRow = addToIntegralExpressions(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Long rightConstant = Long.parseLong(const2);
					updateIntegralConstantOprExpr(rightConstant,null,"",rightExpressionRow);
				}else{
					rightExpressionRow = addToNumericExpressionTable(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Double rightConstant = Double.parseDouble(const2);
					updateNumericDecimalOprExpr(rightConstant,null,"",rightExpressionRow);
				}
				if(leftConstdatatype.equals("BIGINT") && rightConstdatatype.equals("BIGINT")){
					parentExpressionRow = addToIntegralExpressions(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Long leftConstant = Long.parseLong(const1);
					updateIntegralConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else if(leftConstdatatype.equals("BIGINT")){
					parentExpressionRow = addToNumericExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Long leftConstant = Long.parseLong(const1);
					updateNumericConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else{
					// A DECIMAL pair such as 2.5 + 1.5 lands here: both constants are stored
					// through Num_Decimal_Opr_Expr, the right one first.
					parentExpressionRow = addToNumericExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Double leftConstant = Double.parseDouble(const1);
					updateNumericDecimalOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
			}
			else if(leftConstdatatype.equals("STRING")) {
				// Two string constants: '"ab"' + '"cd"' gives a String row holding cd, then the
				// result row holding ab with cd's id on the right and the CONCATENATE code.
				String leftConstant = const1.substring(1,const1.length()-1);
				String rightConstant = const2.substring(1,const2.length()-1);
				
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				Row rightExpressionRow = addToStringExpressionTable(pxpRowRight);
				dataObject.addRow(rightExpressionRow);
				addEntryToStringConstOprExpr(rightConstant,null,"",rightExpressionRow);
				parentExpressionRow = addToStringExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToStringConstOprExpr(leftConstant , rightExpressionRow,operator,parentExpressionRow);
			}
			else if(leftConstdatatype.equals("TIMESTAMP")){
				
				// Exactly one of the two date constants must be a delta. If the right one is not a
				// delta but the left one is, they are swapped so const1 holds the date: '3D' plus
				// a date is stored as date plus 3D. Two deltas fail at the else-if, and two dates
				// fail at the check after it.
				boolean isValidDateString = checkifValidIncrementDateString(const2);
				
				if(!isValidDateString ){
					isValidDateString = checkifValidIncrementDateString(const1);
					if(isValidDateString){
						String temp = const1;
						const1 = const2;
						const2 = temp;
					}
				}
				else if(checkifValidIncrementDateString(const1)){
					throw new WelException("Error in expression\nCannot add two date expressions");
				}
				if(!isValidDateString){
					throw new WelException("Error in expression \nCannot add two date expressions");
				}
				
				// The date constant gets a Time row of its own with a Time_Constants entry. The
				// delta, counted in seconds, is then applied to it in the result's
				// Time_Operator_Delta.
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				Row leftExpressionRow = addToTimeExpressionTable(pxpRowRight);
				dataObject.addRow(leftExpressionRow);
				updateTimeConstant(leftExpressionRow,const1);
				
				long sec = getTimeOperatorDeltaString(const2);
				
				parentExpressionRow = addToTimeExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateTimeOperatorDelta(parentExpressionRow,leftExpressionRow,operator,sec,"SEC");
			}
			else{
				throw new  WelException("Error in expression\nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}	
		}
		return parentExpressionRow;
	}
	
	/*
	 * Both operands should be numeric, except a date minus a delta constant.
	 */
	private Row getRowForMinusOperator(String operator, Object expObject1, Object expObject2, String leftExpDatatype, 
										String rightExpDatatype, Row leftExpRow, Row rightExpRow, 
										boolean isLeftOperandAnExpression, boolean isRightOperandAnExpression, Row pxpRow) throws DataAccessException,WelException{
		Row parentExpressionRow = null;
		
		
		// Both resolved: only numeric pairs are accepted, integral pairs first. Strings, dates and
		// booleans raise the type error, so date - date is refused.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){

			if(isIntegralType(leftExpDatatype) && isIntegralType(rightExpDatatype)){
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToIntegralExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && isNumericType(rightExpDatatype)){
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToNumericExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightExpDatatype + " And the operator "+ operator + " is not valid here");
			}
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			
			// Right constant: x - 3 with x integral gives Int_Expr_Opr_Const with CONSTANT 3. A
			// date minus '1W' stores 604800 seconds with operator - in Time_Operator_Delta.
			String const1 = (String) expObject2;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const1);
			if(isIntegralType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateIntegralExprOprConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant  =  Long.parseLong(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericExprOprConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericExprOprDecimal(leftExpRow,constant,operator,parentExpressionRow);
			}
			else if(rightConstdatatype.equals("TIMESTAMP") && leftExpDatatype.equals("TIMESTAMP")){
					boolean isValidDateString = checkifValidIncrementDateString(const1);
					if(!isValidDateString){
						throw new WelException("Error in expression\nCannot add two date expressions");
					}
					
					long sec = getTimeOperatorDeltaString(const1);
					
					parentExpressionRow = addToTimeExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					
					updateTimeOperatorDelta(parentExpressionRow,leftExpRow,operator,sec,"SEC");
			}
			else{
				throw new WelException("Error in expression\nThe left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			// Only numeric constants may stand before the minus. 10 - x stores CONSTANT 10 with x
			// as RIGHT_EXPRESSION_ID, which keeps the order of the subtraction.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			if(isIntegralType(rightExpDatatype) && isIntegralType(leftConstdatatype)){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToIntegralExpressions(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateIntegralConstantOprExpr(new Long(constant),rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && isIntegralType(leftConstdatatype)){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericConstantOprExpr(new Long(constant),rightExpRow,operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToNumericExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateNumericDecimalOprExpr(constant,rightExpRow,operator,parentExpressionRow);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + rightExpDatatype + 
						" and the right expression is of type " + leftConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else{
			// Both constants: the same numeric handling as +, but with no strings. For dates there
			// is no swap: the right constant must be the delta and the left one a date. So a delta
			// minus a date fails with the two-dates message.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			
			String const2 = (String) expObject2;
			if(const2.endsWith("-CONST")){
				const2 = const2.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const2);
			
			if(!leftConstdatatype.equals(rightConstdatatype)){
				throw new WelException("Error in expression\nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype + 
						" and the operator "+ operator + " is not valid here");
			}
			if(isNumericType(leftConstdatatype) && isNumericType(rightConstdatatype)){
				
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				
				Row rightExpressionRow = null;
				if(rightConstdatatype.equals("BIGINT")){
					rightExpressionRow = addToIntegralExpressions(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Long rightConstant = Long.parseLong(const2);
					updateIntegralConstantOprExpr(rightConstant,null,"",rightExpressionRow);
				}
				else{
					rightExpressionRow = addToNumericExpressionTable(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Double rightConstant = Double.parseDouble(const2);
					updateNumericDecimalOprExpr(rightConstant,null,"",rightExpressionRow);
				}
				if(leftConstdatatype.equals("BIGINT") && rightConstdatatype.equals("BIGINT")){
					parentExpressionRow = addToIntegralExpressions(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Long leftConstant = Long.parseLong(const1);
					updateIntegralConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else if(leftConstdatatype.equals("BIGINT")){
					parentExpressionRow = addToNumericExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Long leftConstant = Long.parseLong(const1);
					updateNumericConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else{
					parentExpressionRow = addToNumericExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					Double leftConstant = Double.parseDouble(const1);
					updateNumericDecimalOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
			}
			else if(leftConstdatatype.equals("TIMESTAMP")){
				
				// Two deltas are refused first, then a right side that is not a delta; what passes
				// is a date constant minus a delta constant.
				boolean isValidDateString = checkifValidIncrementDateString(const2);
				if(isValidDateString && checkifValidIncrementDateString(const1)){
					throw new WelException("Error in expression\nCannot apply minus operator for two delta expressions");
				}
				if(!isValidDateString){
					throw new WelException("Error in expression\nCannot apply minus operator for two date expressions");
				}
				
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				Row leftExpressionRow = addToTimeExpressionTable(pxpRowRight);
				dataObject.addRow(leftExpressionRow);
				updateTimeConstant(leftExpressionRow,const1);
				
				long sec = getTimeOperatorDeltaString(const2);
				
				parentExpressionRow = addToTimeExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				
				updateTimeOperatorDelta(parentExpressionRow,leftExpressionRow,operator,sec,"SEC");
			}
			else{
				throw new  WelException("Error in expression\nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		return parentExpressionRow;
	}
	
	/**
	 * Accepts BIGINT, DECIMAL and INTEGER. The empty type given to constants and unresolved
	 * operands is not numeric.
	 */
	public boolean isNumericType(String type){
		if(type.equals("BIGINT") || type.equals("DECIMAL") || type.equals("INTEGER")){
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts BIGINT and INTEGRAL. Callers test this before isNumericType so that a pair of BIGINT
	 * operands keeps an integral result.
	 */
	public boolean isIntegralType(String type){
		if(type.equals("BIGINT") || type.equals("INTEGRAL")){
			return true;
		}
		return false;
	}
	
	/*
	 *If it is a constant to the right of the = symbol can be a string,numeric,boolean or time but
	 *if there is a string,boolean the constant should be of the same type 
	 */
	private Row getRowForEqualsOperator(String operator, Object expObject1, Object expObject2, String leftExpDatatype,
							String rightExpDatatype, Row leftExpRow, Row rightExpRow, 
							boolean isLeftOperandAnExpression, boolean isRightOperandAnExpression, Row pxpRow) throws DataAccessException,WelException{
		Row parentExpressionRow = null;
		// Both resolved: numbers compare in Bool_Expr_Comp_Expr, strings in Bool_Str_Comp_Str and
		// dates in Bool_Time_Comp_Time. Mixed kinds, such as a number against a string, raise the
		// type error.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			if(isNumericType(leftExpDatatype) && isNumericType(rightExpDatatype)){
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING") && rightExpDatatype.equals("STRING")){
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanStringCompString(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("TIMESTAMP") && rightExpDatatype.equals("TIMESTAMP")){
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateTimeComparison(parentExpressionRow,leftExpRow,operator,rightExpRow);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightExpDatatype + " And the operator "+ operator + " is not valid here");
			}
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			// Right constant: a long goes to Bool_Num_Comp_Const and a decimal to
			// Bool_Num_Comp_Decimal. Either way the left operand is stored through its
			// Numeric_Expressions id.
			String const1 = (String) expObject2;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const1);
			if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanNumericComparisonConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanNumericComparisonDecimal(leftExpRow,constant,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("STRING") && rightConstdatatype.equals("STRING")){
				String constant = const1.substring(1,const1.length()-1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanStringCompConst(leftExpRow,constant,operator,parentExpressionRow);
			}
			else if(rightConstdatatype.equals("TIMESTAMP") && leftExpDatatype.equals("TIMESTAMP")){
					// A date comparison needs a real date, so a constant containing a unit letter
					// is refused as a delta. The quotes are then cut and
					// WELUtil.getDateFromConstant fills Bool_Time_Comp_Const.
					boolean isValidDateString = checkifValidIncrementDateString(const1);
					if(isValidDateString){
						throw new WelException("Error in expression\nThe Right hand constant expression is not a valid Date");
					}
					String constant = const1.substring(1,const1.length()-1);
					parentExpressionRow = addToBooleanExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					updateTimeComparisonConstant(parentExpressionRow,leftExpRow,operator,constant);
			}
			else if(rightConstdatatype.equals("BOOLEAN") && leftExpDatatype.equals("BOOLEAN")){
					// Only the constant's value decides the shape. Against true, the left boolean
					// row itself is returned as the result, so no relation is written and pxpRow
					// gets no typed row. Against false, a Bool_Neg_Expr negates the left row.
					if(const1.equalsIgnoreCase("true")){
						parentExpressionRow = leftExpRow;
					}
					else{ // false
						Row pxpRowRight = new Row("Expressions");
						parentExpressionRow = addToBooleanExpressionTable(pxpRow);
						dataObject.addRow(parentExpressionRow);
						addEntryToBooleanNegExpression(leftExpRow,"",parentExpressionRow);
					}
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			// A constant on the left is stored on the right of the relation, with '>' and '<'
			// swapped to keep the meaning. == and != pass through unchanged.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				if(operator.equals(">")){
					operator = "<";
				}
				else if(operator.equals("<")){
					operator = ">";
				}
				addEntryToBooleanNumericComparisonConstant(rightExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				if(operator.equals(">")){
					operator = "<";
				}
				else if(operator.equals("<")){
					operator = ">";
				}
				addEntryToBooleanNumericComparisonDecimal(rightExpRow,constant,operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("STRING") && leftConstdatatype.equals("STRING")){
				// A string constant on the left goes to Bool_Const_Comp_Str, which keeps the
				// constant first and the string expression as RIGHT_EXPRESSION_ID.
				String constant = const1.substring(1,const1.length()-1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanConstCompString(constant,rightExpRow,operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("TIMESTAMP") && leftConstdatatype.equals("TIMESTAMP")){
					boolean isValidDateString = checkifValidIncrementDateString(const1);
					if(isValidDateString){
						throw new WelException("Error in expression\nThe Right hand constant expression is not a valid Date");
					}
					String constant = const1.substring(1,const1.length()-1);
					if(operator.equals(">")){
						operator = "<";
					}
					else if(operator.equals("<")){
						operator = ">";
					}
					parentExpressionRow = addToBooleanExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					
					updateTimeComparisonConstant(parentExpressionRow,rightExpRow,operator,constant);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + rightExpDatatype + 
						" and the right expression is of type " + leftConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	
	
	/*The Left expr and Right expr should be of the same type
	 * 
	 */
	private Row getRowForGreaterThanOperator(String operator, Object expObject1, Object expObject2, String leftExpDatatype,
			String rightExpDatatype, Row leftExpRow, Row rightExpRow, 
			boolean isLeftOperandAnExpression, boolean isRightOperandAnExpression, Row pxpRow) throws DataAccessException,WelException{
		Row parentExpressionRow = null;
		// There is no string branch here, so comparing strings with < or > raises the type error.
		// Numbers and dates compare as they do for ==.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			if(isNumericType(leftExpDatatype) && isNumericType(rightExpDatatype)){
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanExpressionCompExpression(leftExpRow,rightExpRow,operator,parentExpressionRow);
			}
			else if(leftExpDatatype.equals("TIMESTAMP") && rightExpDatatype.equals("TIMESTAMP")){
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				updateTimeComparison(parentExpressionRow,leftExpRow,operator,rightExpRow);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightExpDatatype + " And the operator "+ operator + " is not valid here");
			}
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			// Right constant: a long or decimal compares against the numeric left. A date constant
			// must be a real date, not a delta.
			String const1 = (String) expObject2;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const1);
			if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanNumericComparisonConstant(leftExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(leftExpDatatype) && rightConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				addEntryToBooleanNumericComparisonDecimal(leftExpRow,constant,operator,parentExpressionRow);
			}
			else if(rightConstdatatype.equals("TIMESTAMP") && leftExpDatatype.equals("TIMESTAMP")){
					// The quotes are cut before the delta test, but the test runs on the quoted
					// text; unit letters are the same either way.
					String constant = const1.substring(1,const1.length()-1);
					
					boolean isValidDateString = checkifValidIncrementDateString(const1);
					if(isValidDateString){
						throw new WelException("Error in expression\nThe Right hand constant expression is not a valid Date");
					}
					parentExpressionRow = addToBooleanExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					updateTimeComparisonConstant(parentExpressionRow,leftExpRow,operator,constant);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftExpDatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("BIGINT")){
				long constant = 0;
				constant =  Long.parseLong(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				// 5 > x is stored as x < 5, with 5 in CONSTANT and x as the left expression. A
				// decimal constant is swapped the same way.
				if(operator.equals(">")){
					operator = "<";
				}
				else if(operator.equals("<")){
					operator = ">";
				}
				addEntryToBooleanNumericComparisonConstant(rightExpRow,new Long(constant),operator,parentExpressionRow);
			}
			else if(isNumericType(rightExpDatatype) && leftConstdatatype.equals("DECIMAL")){
				Double constant = Double.parseDouble(const1);
				parentExpressionRow = addToBooleanExpressionTable(pxpRow);
				dataObject.addRow(parentExpressionRow);
				if(operator.equals(">")){
					operator = "<";
				}
				else if(operator.equals("<")){
					operator = ">";
				}
				addEntryToBooleanNumericComparisonDecimal(rightExpRow,constant,operator,parentExpressionRow);
			}
			else if(rightExpDatatype.equals("TIMESTAMP") && leftConstdatatype.equals("TIMESTAMP")){
					boolean isValidDateString = checkifValidIncrementDateString(const1);
					if(isValidDateString){
						throw new WelException("Error in expression\nThe Right hand constant expression is not a valid Date");
					}
					String constant = const1.substring(1,const1.length()-1);
					if(operator.equals(">")){
						operator = "<";
					}
					else if(operator.equals("<")){
						operator = ">";
					}
					parentExpressionRow = addToBooleanExpressionTable(pxpRow);
					dataObject.addRow(parentExpressionRow);
					
					updateTimeComparisonConstant(parentExpressionRow,rightExpRow,operator,constant);
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + rightExpDatatype + 
						" and the right expression is of type " + leftConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	
	/*
	 * A constant operand of >= or <= can only be a long constant
	 */
	private Row updateBooleanExpressionOperatorTable(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row numericExp1Row = null;
		Row numericExp2Row = null;
		
		// The Boolean result rows are made before the operands are walked, so the result's
		// Expressions row is added ahead of its operands' rows.
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToBooleanExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject1 instanceof String){
			String exp1String = (String) expObject1;
			// A template variable here is always built as an Integral row.
			// updateIntegralTemplatesTable throws unless its VARIABLE_TYPE is BIGINT, so DECIMAL,
			// date and string templates are refused.
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				numericExp1Row = addToIntegralExpressions(expObject1Row);
				dataObject.addRow(numericExp1Row);
				updateIntegralTemplatesTable(numericExp1Row,exp1String);
			}
			else if(objVarsHash.containsKey(exp1String)){
				numericExp1Row = checkAndUpdateObjVarsTable (exp1String,objVarsHash);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject1 instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
			
				numericExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		
		if(expObject2 instanceof String){
			String exp2String = (String) expObject2;
			if(templateVarsHash.containsKey(exp2String)){
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				numericExp2Row = addToIntegralExpressions(expObject2Row);
				dataObject.addRow(numericExp2Row);
				updateIntegralTemplatesTable(numericExp2Row,exp2String);
			}
			else if(objVarsHash.containsKey(exp2String)){
				numericExp2Row = checkAndUpdateObjVarsTable (exp2String,objVarsHash);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				numericExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		// Both resolved: Bool_Expr_Comp_Expr takes each operand's Numeric_Expressions parent, so
		// both operands must be numeric rows.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToBooleanExpressionCompExpression(numericExp1Row,numericExp2Row,operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			String const1 = (String) expObject2;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			// Long.parseLong refuses text with a dot, so x >= 2.5 raises the RHS error.
			long constant = 0;
			try{
				constant = Long.parseLong(const1);
			}
			catch(Exception e){
				throw new WelException("Error in expression\nThe RHS can only be a long or int. " + const1 + " is Invalid.");
			}
			
			addEntryToBooleanNumericComparisonConstant(numericExp1Row,new Long(constant),operator,parentExpressionRow);
		}
		
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			long constant = 0;
			try{
				constant = Long.parseLong(const1);
			}
			catch(Exception e){
				throw new WelException("Error in expression\nThe LHS can only be a long or int. " + const1 + " is Invalid.");
			}		
			
			// Moving the constant to the right flips all four comparisons: 10 >= x is stored as x
			// <= 10.
			if(operator.equals(">")){
				operator = "<";
			}else if(operator.equals("<")){
				operator =  ">";
			}else if(operator.equals(">=")){
				operator = "<=";
			}else if(operator.equals("<=")){
				operator = ">=";
			}
			
			addEntryToBooleanNumericComparisonConstant(numericExp2Row,new Long(constant),operator,parentExpressionRow);
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	
	/**
	 * Builds the result of *, / or % as a Numeric row up front. When the outcome is integral, an
	 * Integral child is added on the same id so getDataTypeFromRow reads it as BIGINT. As in the
	 * >= builder, template variables are taken as integral only.
	 */
	private Row updateNumericExpressionOperatorTable(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row numericExp1Row = null;
		Row numericExp2Row = null;
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToNumericExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject1 instanceof String){
			
			String exp1String = (String) expObject1;
			
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				numericExp1Row = addToIntegralExpressions(expObject1Row);
				dataObject.addRow(numericExp1Row);
				updateIntegralTemplatesTable(numericExp1Row,exp1String);
			}
			else if(objVarsHash.containsKey(exp1String)){
				numericExp1Row = checkAndUpdateObjVarsTable (exp1String,objVarsHash);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			
			if(expObject1 instanceof Expression){
			
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
			
				numericExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		if(expObject2 instanceof String){
			
			String exp2String = (String) expObject2;
			
			if(templateVarsHash.containsKey(exp2String)){
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				numericExp2Row = addToIntegralExpressions(expObject2Row);
				dataObject.addRow(numericExp2Row);
				updateIntegralTemplatesTable(numericExp2Row,exp2String);
			}
			else if(objVarsHash.containsKey(exp2String)){
				numericExp2Row = checkAndUpdateObjVarsTable (exp2String,objVarsHash);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				numericExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		// Both resolved and integral: x * y with two BIGINT operands gives Int_Expr_Opr_Expr under
		// the added Integral child. A DECIMAL operand on either side falls to Num_Expr_Opr_Expr on
		// the Numeric row.
		if(isRightOperandAnExpression && isLeftOperandAnExpression &&
				isIntegralType(getDataTypeFromRow(numericExp1Row)) && isIntegralType(getDataTypeFromRow(numericExp2Row)) ){
			
			parentExpressionRow = addToIntegralExpressionsOnly(parentExpressionRow);
			dataObject.addRow(parentExpressionRow);
			addEntryToIntegralExpressionCompExpression(numericExp1Row,numericExp2Row,operator,parentExpressionRow);
		}
		else if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToNumericExpressionCompExpression(numericExp1Row,numericExp2Row,operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			String const1 = (String) expObject2;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			// The dot decides the path. x * 3 keeps an integral x integral through
			// Int_Expr_Opr_Const, while x * 2.5 stores Num_Expr_Opr_Decimal and reads back as
			// DECIMAL.
			if(const1.indexOf(".") == -1){
				long constant = 0;
				try{
					constant = Long.parseLong(const1);
				}
				catch(Exception e){
					throw new WelException("Error in expression\nThe RHS can only be a long or int. " + const1 + " is Invalid.");
				}
				
				if(isIntegralType(getDataTypeFromRow(numericExp1Row))){
					parentExpressionRow = addToIntegralExpressionsOnly(parentExpressionRow);
					dataObject.addRow(parentExpressionRow);
					updateIntegralExprOprConstant(numericExp1Row,new Long(constant),operator,parentExpressionRow);
				}else{
					updateNumericExprOprConstant(numericExp1Row,new Long(constant),operator,parentExpressionRow);
				}
			}
			else{
				double constant = 0;
				try{
					constant = Double.parseDouble(const1);
				}
				catch(Exception e){
					throw new WelException("Error in expression\nThe RHS can only be a long or int. " + const1 + " is Invalid.");
				}
				
				updateNumericExprOprDecimal(numericExp1Row,new Double(constant),operator,parentExpressionRow);
			}
		}
		
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			// Constant on the left, mirrored: 100 / x stores CONSTANT 100 with x as
			// RIGHT_EXPRESSION_ID, keeping the operand order of division and remainder.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			if(const1.indexOf(".") == -1){
				long constant = 0;
				try{
					constant = Long.parseLong(const1);
				}
				catch(Exception e){
					throw new WelException("Error in expression\nThe LHS can only be a long or int. " + const1 + " is Invalid.");
				}
				
				
				if(isIntegralType(getDataTypeFromRow(numericExp2Row))){
					parentExpressionRow = addToIntegralExpressionsOnly(parentExpressionRow);
					dataObject.addRow(parentExpressionRow);
					updateIntegralConstantOprExpr(new Long(constant),numericExp2Row,operator,parentExpressionRow);
				}else{
					updateNumericConstantOprExpr(new Long(constant),numericExp2Row,operator,parentExpressionRow);
				}
			}
			else{
				double constant = 0;
				try{
					constant = Double.parseDouble(const1);
				}
				catch(Exception e){
					throw new WelException("Error in expression\nThe LHS can only be a long or int. " + const1 + " is Invalid.");
				}
				
				updateNumericDecimalOprExpr(new Double(constant),numericExp2Row,operator,parentExpressionRow);
			}
		}
		else{
			// Two constants follow the rules of +: the types must match, and the right constant
			// gets its own row that the left constant's row points at.
			String const1 = (String) expObject1;
			if(const1.endsWith("-CONST")){
				const1 = const1.replaceAll("-CONST","");
			}
			String leftConstdatatype = getConstantDatatype(const1);
			
			String const2 = (String) expObject2;
			if(const2.endsWith("-CONST")){
				const2 = const2.replaceAll("-CONST","");
			}
			String rightConstdatatype = getConstantDatatype(const2);
			
			if(!leftConstdatatype.equals(rightConstdatatype)){
				throw new WelException("Error in expression\nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype +
						" and the operator "+ operator + " is not valid here");
			}
			if(isNumericType(leftConstdatatype) && isNumericType(rightConstdatatype)){
				
				Row pxpRowRight = new Row("Expressions");
				dataObject.addRow(pxpRowRight);
				
				Row rightExpressionRow = null;
				if(rightConstdatatype.equals("BIGINT")){
					rightExpressionRow = addToIntegralExpressions(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Long rightConstant = Long.parseLong(const2);
					updateIntegralConstantOprExpr(rightConstant,null,"",rightExpressionRow);
				}
				else{
					rightExpressionRow = addToNumericExpressionTable(pxpRowRight);
					dataObject.addRow(rightExpressionRow);
					Double rightConstant = Double.parseDouble(const2);
					updateNumericDecimalOprExpr(rightConstant,null,"",rightExpressionRow);
				}
				// In the integral case an Integral child sharing the id of the numeric result row
				// is added, so the result reads as BIGINT afterwards.
				if(leftConstdatatype.equals("BIGINT") && rightConstdatatype.equals("BIGINT")){
					parentExpressionRow = addToIntegralExpressionsOnly(parentExpressionRow);
					dataObject.addRow(parentExpressionRow);
					Long leftConstant = Long.parseLong(const1);
					updateIntegralConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else if(leftConstdatatype.equals("BIGINT")){
					Long leftConstant = Long.parseLong(const1);
					updateNumericConstantOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
				else{
					Double leftConstant = Double.parseDouble(const1);
					updateNumericDecimalOprExpr(leftConstant,rightExpressionRow,operator,parentExpressionRow);
				}
			}
			else{
				throw new WelException("Error in expression\nThe Left expression is of type " + leftConstdatatype + 
						" and the right expression is of type " + rightConstdatatype + 
						" and the operator "+ operator + " is not valid here");
				
			}
		}
		return parentExpressionRow;
	}
	
	/**
	 * Negates one boolean operand, taken from the right slot of the '!' node. A template variable
	 * must be BOOLEAN. objVarsHash is not consulted here, and any -CONST operand, even true,
	 * raises the constant error.
	 */
	private Row updateBooleanNotOperatorTable(Object expObject, String operator) throws DataAccessException,WelException{
		
		boolean isLeftOperandAnExpression = true;
		
		Row booleanExpRow = null;
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToBooleanExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject instanceof String){
			String expString = (String) expObject;
			if(templateVarsHash.containsKey(expString)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				booleanExpRow = addToBooleanExpressionTable(expObject1Row);
				dataObject.addRow(booleanExpRow);
				updateBooleanTemplatesTable(booleanExpRow,expString);
			}
			else{
				String checkIfConst1 = (String) expObject;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject).getLExpObject();
				String operator1 = ((Expression)expObject).getOperator();
				Object rExpOfObject1 = ((Expression)expObject).getRExpObject();
				
				booleanExpRow = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		if(isLeftOperandAnExpression){
			// Bool_Neg_Expr stores the operand's boolean id in EXP_TO_BE_NEGATED, under the
			// result's own boolean id.
			addEntryToBooleanNegExpression(booleanExpRow,operator,parentExpressionRow);
		}
		else if(!isLeftOperandAnExpression){
			String constant = (String) expObject;
			throw new WelException("Error in expression\nLHS can't be a constant");
		}
		return parentExpressionRow;
	}
	
	
	
	/**
	 * Joins two boolean operands with && or || in Bool_Composed_Expr. Like '!', it resolves only
	 * template variables and sub-trees and refuses any constant operand, so x && true-CONST raises
	 * the RHS error.
	 */
	private Row updateBooleanComposedExpressionTable(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row booleanExp1Row = null;
		Row booleanExp2Row = null;
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToBooleanExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject1 instanceof String){
			String exp1String = (String) expObject1;
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				booleanExp1Row = addToBooleanExpressionTable(expObject1Row);
				dataObject.addRow(booleanExp1Row);
				updateBooleanTemplatesTable(booleanExp1Row,exp1String);
			}else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject1 instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
				
				booleanExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		if(expObject2 instanceof String){
			String exp2String = (String) expObject2;
			if(templateVarsHash.containsKey(exp2String)){
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				booleanExp2Row = addToBooleanExpressionTable(expObject2Row);
				dataObject.addRow(booleanExp2Row);
				updateBooleanTemplatesTable(booleanExp2Row,exp2String);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				booleanExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToBooleanComposedExpression(booleanExp1Row,booleanExp2Row,operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression ){
			String constant = (String) expObject2;
			throw new WelException("Error in expression\nRHS can't be a constant");
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			String constant = (String) expObject1;
			throw new WelException("Error in expression\nLHS can't be a constant");
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	/**
	 * Resolves both operands of a string operator to String rows and leaves the relation to
	 * updateStringExprOprTable. A template variable must be STRING, or updateStringTemplatesTable
	 * throws; an object variable resolves through checkAndUpdateObjVarsTable.
	 */
	private Row updateStringExpression_Opr_ExprTables(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row stringExp1Row = null;
		Row stringExp2Row = null;
		
		if(expObject1 instanceof String){
			
			String exp1String = (String) expObject1;
			
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				stringExp1Row = addToStringExpressionTable(expObject1Row);
				dataObject.addRow(stringExp1Row);
				updateStringTemplatesTable(stringExp1Row,exp1String);
			}
			else if(objVarsHash.containsKey(exp1String)){
				stringExp1Row = checkAndUpdateObjVarsTable (exp1String,objVarsHash);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject1 instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
				
				stringExp1Row =	 iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		
		if(expObject2 instanceof String){
			String exp2String = (String) expObject2;
			if(templateVarsHash.containsKey(exp2String)){
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				stringExp2Row = addToStringExpressionTable(expObject2Row);
				dataObject.addRow(stringExp2Row);
				updateStringTemplatesTable(stringExp2Row,exp2String);
			}
			else if(objVarsHash.containsKey(exp2String)){
				stringExp2Row = checkAndUpdateObjVarsTable (exp2String,objVarsHash);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String  operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject() ;
			
				stringExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		
		Row parentExpressionRow = updateStringExprOprTable(isRightOperandAnExpression,
								isLeftOperandAnExpression,operator,stringExp1Row,stringExp2Row,expObject1,expObject2);
		
		return parentExpressionRow;
	}
	
	/**
	 * Creates the String result and writes one of three relations: Str_Expr_Opr_Expr for two
	 * expressions, Str_Expr_Opr_Const with the constant on the right, or Str_Const_Opr_Expr with
	 * it on the left. The flag parameters come right first, then left, the reverse of the
	 * builders' local order.
	 */
	private Row updateStringExprOprTable (boolean isRightOperandAnExpression, boolean isLeftOperandAnExpression, String operator,
					Row stringExp1Row, Row stringExp2Row, Object expObject1, Object expObject2) 
					throws DataAccessException,WelException{
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToStringExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToStringExprOprExpr(stringExp1Row, stringExp2Row, operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			
			String constant = (String) expObject2;
			// A constant must begin with a double quote. '"ab"-CONST' first loses its tag and then
			// its first and last characters, leaving ab.
			if(constant.startsWith("\"")){
				if(constant.endsWith("-CONST")){
					constant = constant.replaceAll("-CONST","");
				}
				constant = constant.substring(1,constant.length() -1);
			}
			else{
				throw new WelException("Error in expression\nThe LHS can only be a String. " + constant + " is not a valid String.");
			}
			
			addEntryToStringExprOprConst(stringExp1Row, constant, operator,parentExpressionRow);
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			
			String constant = (String) expObject1;
			if(constant.startsWith("\"")){
				if(constant.endsWith("-CONST")){
					constant = constant.replaceAll("-CONST","");
				}
				constant = constant.substring(1,constant.length() -1);
			}
			else{
				throw new WelException("Error in expression\nThe RHS can only be a String. " + constant + " is not a valid String.");
			}
			addEntryToStringConstOprExpr(constant, stringExp2Row, operator,parentExpressionRow);
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	/**
	 * Builds a Boolean result comparing string operands: Bool_Str_Comp_Str, Bool_Str_Comp_Const or
	 * Bool_Const_Comp_Str. Constants here are stored with the quotes cut but without the trimming
	 * the Str_ writers apply.
	 */
	private Row updateBooleanStringOperatorTables(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToBooleanExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row stringExp1Row = null;
		Row stringExp2Row = null;
		
		
		if(expObject1 instanceof String){
			
			String exp1String = (String) expObject1;
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				stringExp1Row = addToStringExpressionTable(expObject1Row);
				dataObject.addRow(stringExp1Row);
				updateStringTemplatesTable(stringExp1Row,exp1String);
			}
			else if(objVarsHash.containsKey(exp1String)){
				stringExp1Row = checkAndUpdateObjVarsTable (exp1String,objVarsHash);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			
			if(expObject1 instanceof Expression){
				
				// For a sub-tree on the left, an Expressions row and a String row are added first.
				// stringExp1Row is then replaced by the sub-tree's own typed row, and that is the
				// row the comparison uses.
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				stringExp1Row = addToStringExpressionTable(expObject1Row);
				dataObject.addRow(stringExp1Row);
				
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
				
				stringExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
			
		}
		
		if(expObject2 instanceof String){
			
			String exp2String = (String) expObject2;
			
			if(templateVarsHash.containsKey(exp2String)){
				
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				stringExp2Row = addToStringExpressionTable(expObject2Row);
				dataObject.addRow(stringExp2Row);
				updateStringTemplatesTable(stringExp2Row,exp2String);
			}
			else if(objVarsHash.containsKey(exp2String)){
				stringExp2Row = checkAndUpdateObjVarsTable (exp2String,objVarsHash);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				stringExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToBooleanStringCompString(stringExp1Row, stringExp2Row, operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			
			String constant = (String) expObject2;
			
			if(constant.startsWith("\"")){
				if(constant.endsWith("-CONST")){
					constant = constant.replaceAll("-CONST","");
				}
				constant = constant.substring(1,constant.length() -1);
			}
			else{
				throw new WelException("Error in expression\nThe RHS can only be a String. " + constant + " is not a valid String.");
			}
			addEntryToBooleanStringCompConst(stringExp1Row, constant ,operator, parentExpressionRow);
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			String constant = (String) expObject1;
			if(constant.startsWith("\"")){
				if(constant.endsWith("-CONST")){
					constant = constant.replaceAll("-CONST","");
				}
				constant = constant.substring(1,constant.length() -1);
			}
			else{
				throw new WelException("Error in expression\nThe LHS can only be a String. " + constant + " is not a valid String.");
			}
			addEntryToBooleanConstCompString(constant,stringExp2Row,operator,parentExpressionRow);
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	
	/**
	 * Produces an Integral result from string operands under an operator from the derived-numeric
	 * list, written as Str_Deriv_Int_Vars on the result's Integral id. Constant operands first get
	 * String rows of their own, because that relation holds only expression ids.
	 */
	private Row updateStringDerivedNumericVars(Object expObject1,Object expObject2, String operator) throws DataAccessException, WelException{
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row stringExp1Row = null;
		Row stringExp2Row = null;
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToIntegralExpressions(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject1 instanceof String){
			
			String exp1String = (String) expObject1;
			
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				stringExp1Row = addToStringExpressionTable(expObject1Row);
				dataObject.addRow(stringExp1Row);
				updateStringTemplatesTable(stringExp1Row,exp1String);
			}
			else if(objVarsHash.containsKey(exp1String)){
				stringExp1Row = checkAndUpdateObjVarsTable (exp1String,objVarsHash);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			
			if(expObject1 instanceof Expression){
				
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
				
				stringExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		
		if(expObject2 instanceof String){
			
			String exp2String = (String) expObject2;
			
			if(templateVarsHash.containsKey(exp2String)){
				
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				
				stringExp2Row = addToStringExpressionTable(expObject2Row);
				dataObject.addRow(stringExp2Row);
				updateStringTemplatesTable(stringExp2Row,exp2String);
			}
			else if(objVarsHash.containsKey(exp2String)){
				stringExp2Row = checkAndUpdateObjVarsTable (exp2String,objVarsHash);
			}
			else{
				String checkIfConst2 = (String) expObject2;
				
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				stringExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		
		// The constant branches cut the first and last characters by position, whether or not they
		// are quotes, then wrap the text in a String row with an empty operator.
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			addEntryToStringDerivedNumericVars(stringExp1Row, stringExp2Row, operator,parentExpressionRow);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression){
			String constant = (String) expObject2;
			
			if(constant.endsWith("-CONST")){
				constant = constant.replaceAll("-CONST","");
			}
			constant = constant.substring(1,constant.length() -1);
			
			Row pxpRowRight = new Row("Expressions");
			dataObject.addRow(pxpRowRight);
			Row rightExpressionRow = addToStringExpressionTable(pxpRowRight);
			dataObject.addRow(rightExpressionRow);
			addEntryToStringConstOprExpr(constant, null,"",rightExpressionRow);
			addEntryToStringDerivedNumericVars(stringExp1Row,rightExpressionRow, operator, parentExpressionRow);
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			
			String constant = (String) expObject1;
			if(constant.endsWith("-CONST")){
				constant = constant.replaceAll("-CONST","");
			}
			constant = constant.substring(1,constant.length() -1);
			
			Row pxpRowLeft = new Row("Expressions");
			dataObject.addRow(pxpRowLeft);
			Row leftExpressionRow = addToStringExpressionTable(pxpRowLeft);
			dataObject.addRow(leftExpressionRow);
			addEntryToStringConstOprExpr(constant, null,"",leftExpressionRow);
			addEntryToStringDerivedNumericVars(leftExpressionRow,stringExp2Row, operator, parentExpressionRow);
		}
		else{
			String constant1 = (String) expObject1;
			if(constant1.endsWith("-CONST")){
				constant1 = constant1.replaceAll("-CONST","");
			}
			constant1 = constant1.substring(1,constant1.length() -1);
			
			String constant2 = (String) expObject2;
			if(constant2.endsWith("-CONST")){
				constant2 = constant2.replaceAll("-CONST","");
			}
			constant2 = constant2.substring(1,constant2.length() -1);
			
			Row pxpRowLeft = new Row("Expressions");
			dataObject.addRow(pxpRowLeft);
			Row leftExpressionRow = addToStringExpressionTable(pxpRowLeft);
			dataObject.addRow(leftExpressionRow);
			addEntryToStringConstOprExpr(constant1,null,"",leftExpressionRow);
			
			Row pxpRowRight = new Row("Expressions");
			dataObject.addRow(pxpRowRight);
			Row rightExpressionRow = addToStringExpressionTable(pxpRowRight);
			dataObject.addRow(rightExpressionRow);
			addEntryToStringConstOprExpr(constant2,null,"",rightExpressionRow);
			addEntryToStringDerivedNumericVars(leftExpressionRow,rightExpressionRow, operator, parentExpressionRow);
		}
		
		return parentExpressionRow;
	}
	
	/*
	 * The right operand is a delta such as 4W:6D:3H:6M:6S, counted in seconds.
	 */
	
	private Row updateTimeOperatorDeltaTable(Object expObject1, Object expObject2, String operator) throws DataAccessException, WelException{
		
		// Builds the Time result first and then reads the right operand as delta text. A right
		// operand that is not a String fails the cast and is reported as a WelException asking for
		// the delta form.
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToTimeExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		String rhsString = "";
		try{
			rhsString = (String) expObject2;
		}
		catch(Exception e){
			throw new WelException("Error in expression\nThe operand for increment or decrement has to be of the form 4W:6D:3Min:6S");
		}
		
	
		// The same seconds count as getTimeOperatorDeltaString: colon-separated tokens, each
		// weighted by its last upper-case letter.
		StringTokenizer st = new StringTokenizer(rhsString,":");
		long sec = 0;
		while(st.hasMoreTokens()){
			
			String nextToken = st.nextToken();
			nextToken = nextToken.replaceAll("'","");
			if(nextToken.endsWith("W")){
				nextToken = nextToken.replaceAll("W","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 7L * 24L * 60L * 60L;
				continue;
			}
			else if(nextToken.endsWith("D")){
				nextToken = nextToken.replaceAll("D","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 24L * 60L * 60L;
				continue;	
			}
			else if(nextToken.endsWith("H")){
				nextToken = nextToken.replaceAll("H","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 60L * 60L;
				continue;
			}
			else if(nextToken.endsWith("M")){
				nextToken = nextToken.replaceAll("M","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 60L;
				continue;
			}
			else if(nextToken.endsWith("S")){
				nextToken = nextToken.replaceAll("S","");
				long no = Long.parseLong(nextToken);
				sec = sec + no;
				continue;
			}
			else{
				continue;
			}
		}
		
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row timeExp1Row = null;
		Row timeExp2Row = null;
		
		// The left operand must resolve to a date, either a TIMESTAMP template or a sub-tree. A
		// -CONST left operand is refused below; only the left side is walked, and the right side
		// is the delta parsed above.
		if(expObject1 instanceof String){
			String exp1String = (String) expObject1;
			if(templateVarsHash.containsKey(exp1String)){
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				timeExp1Row = addToTimeExpressionTable(expObject1Row);
				dataObject.addRow(timeExp1Row);
				updateTimeTemplateVars(timeExp1Row,exp1String);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}else{
			if(expObject1 instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
			
				timeExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		// The delta is stored in seconds with unit SEC, so '1D:2H' gives 86400 + 7200 = 93600.
		if(isLeftOperandAnExpression){
			updateTimeOperatorDelta(parentExpressionRow,timeExp1Row,operator,sec,"SEC");
		}
		else if(!isLeftOperandAnExpression){
			throw new WelException("Error in expression\nLHS cannot be a constant");
		}
		return parentExpressionRow;
	}
	
	/**
	 * Sums a delta written as colon-separated tokens into seconds. Quotes are stripped from each
	 * token, and the unit is the token's last character, upper case only: W 604800, D 86400, H
	 * 3600, M 60, S 1. Example: "'1W:2D:3H'" gives 604800 + 172800 + 10800 = 788400. A token
	 * ending in anything else, such as 5m or 3Min, adds nothing. A token whose number part is not
	 * a long throws NumberFormatException rather than WelException.
	 */
	private long getTimeOperatorDeltaString (String incrString){
		
		StringTokenizer st = new StringTokenizer(incrString,":");
		long sec = 0;
		while(st.hasMoreTokens()){
			String nextToken = st.nextToken();
			nextToken = nextToken.replaceAll("'","");
			if(nextToken.endsWith("W")){
				nextToken = nextToken.replaceAll("W","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 7L * 24L * 60L * 60L;
				continue;
			}
			else if(nextToken.endsWith("D")){
				nextToken = nextToken.replaceAll("D","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 24L * 60L * 60L;
				continue;	
			}
			else if(nextToken.endsWith("H")){
				nextToken = nextToken.replaceAll("H","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 60L * 60L;
				continue;
			}
			else if(nextToken.endsWith("M")){
				nextToken = nextToken.replaceAll("M","");
				long no = Long.parseLong(nextToken);
				sec = sec + no * 60L;
				continue;
			}
			else if(nextToken.endsWith("S")){
				nextToken = nextToken.replaceAll("S","");
				long no = Long.parseLong(nextToken);
				sec = sec + no;
				continue;
			}
			else{
				continue;
			}
		}
		return sec;
	}
	
	/*
	 * Compares two date expressions, or a date expression with a date constant.
	 */
	private Row updateBooleanTimeComparisonTable(Object expObject1, Object expObject2, String operator) throws DataAccessException,WelException{
		
		// The left side must resolve to a date, through a TIMESTAMP template or a sub-tree. A
		// constant is accepted only on the right: its tag and quotes are cut and
		// Bool_Time_Comp_Const stores the parsed date.
		boolean isLeftOperandAnExpression = true;
		boolean isRightOperandAnExpression = true;
		
		Row timeExp1Row = null;
		Row timeExp2Row = null;
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToBooleanExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		if(expObject1 instanceof String){
			
			String exp1String = (String) expObject1;
			
			if(templateVarsHash.containsKey(exp1String)){
				
				Row expObject1Row = updateExpressionTable();
				dataObject.addRow(expObject1Row);
				
				timeExp1Row = addToTimeExpressionTable(expObject1Row);
				dataObject.addRow(timeExp1Row);
				updateTimeTemplateVars(timeExp1Row,exp1String);
			}
			else{
				String checkIfConst1 = (String) expObject1;
				
				if(checkIfConst1.endsWith("-CONST")){
					isLeftOperandAnExpression = false;
				}
			}
		}
		else{
			
			if(expObject1 instanceof Expression){
				Object lExpOfObject1 = ((Expression)expObject1).getLExpObject();
				String operator1 = ((Expression)expObject1).getOperator();
				Object rExpOfObject1 = ((Expression)expObject1).getRExpObject();
			
				timeExp1Row = iterateOverExpressionObject(lExpOfObject1,rExpOfObject1,operator1);
			}
		}
		
		if(expObject2 instanceof String){
			
			String exp2String = (String) expObject2;
			
			if(templateVarsHash.containsKey(exp2String)){
				
				Row expObject2Row = updateExpressionTable();
				dataObject.addRow(expObject2Row);
				timeExp2Row = addToTimeExpressionTable(expObject2Row);
				dataObject.addRow(timeExp2Row);
				updateTimeTemplateVars(timeExp2Row,exp2String);
			}
			else{
				
				String checkIfConst2 = (String) expObject2;
				
				if(checkIfConst2.endsWith("-CONST")){
					isRightOperandAnExpression = false;
				}
			}
		}
		else{
			if(expObject2 instanceof Expression){
				
				Object lExpOfObject2 = ((Expression)expObject2).getLExpObject();
				String operator2 = ((Expression)expObject2).getOperator();
				Object rExpOfObject2 = ((Expression)expObject2).getRExpObject();
			
				timeExp2Row = iterateOverExpressionObject(lExpOfObject2,rExpOfObject2,operator2);
			}
		}
		
		if(isRightOperandAnExpression && isLeftOperandAnExpression){
			/*
			 * TimeExp1          operator      TimeExp2    ====> Boolean 
			 */
			updateTimeComparison(parentExpressionRow,timeExp1Row,operator,timeExp2Row);
		}
		else if(!isRightOperandAnExpression && isLeftOperandAnExpression ){
			
			// A date constant loses its tag and then its first and last characters, so a
			// single-quoted date keeps only its inner text for WELUtil.getDateFromConstant.
			String constant = (String) expObject2;
			
			if(constant.endsWith("-CONST")){
				constant = constant.replaceAll("-CONST","");
			}
			constant = constant.substring(1,constant.length() -1);
			updateTimeComparisonConstant(parentExpressionRow,timeExp1Row,operator,constant);
		}
		else if(isRightOperandAnExpression && !isLeftOperandAnExpression){
			throw new WelException("Error in expression\nThe LHS cannot be a Constant. Find alternate for this.");
		}
		else{
			throw new WelException("Error in expression\nBoth the operands cannot be Constants");
		}
		return parentExpressionRow;
	}
	
	/**
	 * Converts any operand to a string. A new instance walks the left operand into the same data
	 * object, WELUtil.getExpRow finds that operand's Expressions row, and Str_Expr_To_Str ties it
	 * to the String result. The nested instance starts at getExpressionRow, so the operand's root
	 * operator is validated and a bare leaf is parsed there as a constant or variable.
	 */
	private Row updateToStringExpressionTable (Object expObject1, String operator) throws DataAccessException,WelException{
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToStringExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		boolean isLeftOperandAnExpression = true;
		
		UpdateExpressionsTable updateExprTable = new UpdateExpressionsTable (dataObject,expObject1,templateVarsHash,objVarsHash);
		Row typeExp1Row = updateExprTable.updateExpressions();
		Row expRow = WELUtil.getExpRow(dataObject,typeExp1Row);
		
		updateToStringExpressionRow(parentExpressionRow,expRow);
		
		return parentExpressionRow;
	}
	
	/**
	 * Same pattern with an Integral result and Int_Expr_To_Int. A boolean operand is refused only
	 * after its rows have been built.
	 */
	private Row updateToLongExpressionTable (Object expObject1, String operator) throws DataAccessException,WelException{
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToIntegralExpressions(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		boolean isLeftOperandAnExpression = true;
		
		UpdateExpressionsTable updateExprTable = new UpdateExpressionsTable (dataObject,expObject1,templateVarsHash,objVarsHash);
		Row typeExp1Row = updateExprTable.updateExpressions();
		Row expRow = WELUtil.getExpRow(dataObject,typeExp1Row);
		if(getDataTypeFromRow(typeExp1Row).equals("BOOLEAN")){
			throw new WelException("Error in expression\nCannot convert a boolean to Long");
		}
		updateToLongExpressionRow(parentExpressionRow,expRow);
		
		return parentExpressionRow;
	}
	
	/**
	 * Same pattern with a Time result and Time_Expr_To_Time; a boolean operand is refused after
	 * its rows exist.
	 */
	private Row updateToTimeExpressionTable (Object expObject1, String operator) throws DataAccessException,WelException{
		
		Row pexpRow = new Row("Expressions");
		dataObject.addRow(pexpRow);
		Row parentExpressionRow = addToTimeExpressionTable(pexpRow);
		dataObject.addRow(parentExpressionRow);
		
		boolean isLeftOperandAnExpression = true;
		
		UpdateExpressionsTable updateExprTable = new UpdateExpressionsTable (dataObject,expObject1,templateVarsHash,objVarsHash);
		Row typeExp1Row = updateExprTable.updateExpressions();
		Row expRow = WELUtil.getExpRow(dataObject,typeExp1Row);
		if(getDataTypeFromRow(typeExp1Row).equals("BOOLEAN")){
			throw new WelException("Error in expression\nCannot convert a boolean to Date");
		}
		updateToTimeExpressionRow(parentExpressionRow,expRow);
		
		return parentExpressionRow;
	}
	
	
	/**
	 * Boolean row keyed by the Expressions row's id. It is returned without being added; the
	 * caller adds it.
	 */
	private Row addToBooleanExpressionTable(Row expressionRow){
		Row booleanExpressionRow = new Row("Boolean_Expressions");
		booleanExpressionRow.set("BOOLEAN_EXPRESSION_ID",expressionRow.get("EXPRESSION_ID"));
		return booleanExpressionRow;
	}
	/**
	 * Integral child of an existing Numeric_Expressions row, used when a result turns out integral
	 * after its Numeric row was made. The argument must be a Numeric row, and the caller adds the
	 * result.
	 */
	private Row   addToIntegralExpressionsOnly(Row numericExpressionRow) throws DataAccessException{			
		Row integralExpressionRow = new Row("Integral_Expressions");
		integralExpressionRow.set("INTEGRAL_EXPRESSION_ID",numericExpressionRow.get("NUMERIC_EXPRESSION_ID"));	
		return integralExpressionRow;
	}
	/**
	 * Numeric row keyed by the Expressions row's id. It is not added here; the integral and
	 * decimal helpers add it themselves.
	 */
	private Row addToNumericExpressionTable (Row expressionRow) throws DataAccessException{
		Row numericExpressionRow = new Row("Numeric_Expressions");
		numericExpressionRow.set("NUMERIC_EXPRESSION_ID",expressionRow.get("EXPRESSION_ID"));
		return numericExpressionRow;
	}
	
	/**
	 * String row keyed by the Expressions row's id; the caller adds it.
	 */
	private Row addToStringExpressionTable (Row expressionRow){
		Row stringExpressionRow = new Row("String_Expressions");
		stringExpressionRow.set("STRING_EXPRESSION_ID",expressionRow.get("EXPRESSION_ID"));
		return stringExpressionRow;
	}
	
	/**
	 * Time row keyed by the Expressions row's id; the caller adds it.
	 */
	private Row addToTimeExpressionTable (Row expressionRow){
		Row timeExpressionRow = new Row("Time_Expressions");
		timeExpressionRow.set("TIME_EXPRESSION_ID",expressionRow.get("EXPRESSION_ID"));
		return timeExpressionRow;
	}
	
	/**
	 * Both operands must be Boolean rows, because their BOOLEAN_EXPRESSION_IDs fill the left and
	 * right columns. The operator is stored as the code from WELUtil.getOperatorInt.
	 */
	private void addEntryToBooleanComposedExpression(Row booleanExp1Row, Row booleanExp2Row, String operator, Row booleanExpRow) throws DataAccessException,WelException{
		
		Row booleanComposedExpRow = new Row("Bool_Composed_Expr");
		booleanComposedExpRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		
		booleanComposedExpRow.set("LEFT_EXPRESSION_ID",booleanExp1Row.get("BOOLEAN_EXPRESSION_ID"));
		booleanComposedExpRow.set("RIGHT_EXPRESSION_ID",booleanExp2Row.get("BOOLEAN_EXPRESSION_ID"));
		
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanComposedExpRow.set("OPERATOR" , new Integer(oper_int));
		
		dataObject.addRow(booleanComposedExpRow);
	}
	
	/**
	 * EXP_TO_BE_NEGATED holds the operand's boolean id under the result's boolean id; the operator
	 * argument is not written.
	 */
	private void addEntryToBooleanNegExpression(Row booleanExpRow, String operator, Row parentExpRow) throws DataAccessException,WelException{
		Row booleanNegExpRow = new Row("Bool_Neg_Expr");
		booleanNegExpRow.set("BOOLEAN_EXPRESSION_ID",parentExpRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanNegExpRow.set("EXP_TO_BE_NEGATED",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		dataObject.addRow(booleanNegExpRow);
	}
	
	/**
	 * Reads each operand's Numeric_Expressions row from the data object, so an Integral or Decimal
	 * operand contributes the numeric id it shares. The comparison is stored as
	 * Bool_Expr_Comp_Expr.
	 */
	private void addEntryToBooleanExpressionCompExpression(Row numericExp1Row, Row numericExp2Row, String operator, Row booleanExpRow ) throws DataAccessException,WelException{
		
		numericExp1Row =  dataObject.getRow("Numeric_Expressions",numericExp1Row);
		numericExp2Row =  dataObject.getRow("Numeric_Expressions",numericExp2Row);
		
		Row booleanExpCompExpRow = new Row("Bool_Expr_Comp_Expr");
		booleanExpCompExpRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanExpCompExpRow.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID"));
		booleanExpCompExpRow.set("RIGHT_EXPRESSION_ID",numericExp2Row.get("NUMERIC_EXPRESSION_ID"));
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanExpCompExpRow.set("OPERATOR", new Integer(oper_int) );
		
		dataObject.addRow(booleanExpCompExpRow);
	}
	
	/**
	 * Numeric expression against a long constant. The operand is lifted to its Numeric_Expressions
	 * row, so Integral and Decimal operands both work.
	 */
	private void addEntryToBooleanNumericComparisonConstant(Row numericExp1Row, Long constant, String operator, Row booleanExpressionRow) throws DataAccessException,WelException{
		
		numericExp1Row =  dataObject.getRow("Numeric_Expressions",numericExp1Row);
		
		Row booleanNumericCompConst = new Row("Bool_Num_Comp_Const");
		booleanNumericCompConst.set("BOOLEAN_EXPRESSION_ID",booleanExpressionRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanNumericCompConst.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID"));
		booleanNumericCompConst.set("CONSTANT",constant);
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanNumericCompConst.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(booleanNumericCompConst);
	}
	
	/**
	 * Numeric expression against a Double constant, stored in Bool_Num_Comp_Decimal through the
	 * operand's numeric id.
	 */
	private void addEntryToBooleanNumericComparisonDecimal(Row numericExp1Row, Double constant, String operator, Row booleanExpressionRow) throws DataAccessException,WelException{
		
		numericExp1Row = dataObject.getRow("Numeric_Expressions",numericExp1Row);
		Row booleanNumericCompConst = new Row("Bool_Num_Comp_Decimal");
		
		booleanNumericCompConst.set("BOOLEAN_EXPRESSION_ID",booleanExpressionRow.get("BOOLEAN_EXPRESSION_ID"));
		
		booleanNumericCompConst.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID") );
		booleanNumericCompConst.set("CONSTANT",constant);
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanNumericCompConst.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(booleanNumericCompConst);
	}
	
	
	/**
	 * Writes a boolean template row from the given id and name, without the type check the
	 * name-based overload makes.
	 */
	private void updateBooleanTemplatesTable(Row booleanExpRow, Long templateID, String variableName) throws DataAccessException,WelException{
		Row booleanTemplatesTableRow = new Row("Boolean_Template_Vars");
		booleanTemplatesTableRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanTemplatesTableRow.set("TEMPLATE_ID",templateID);
		booleanTemplatesTableRow.set("VARIABLE_NAME",variableName );
	
		dataObject.addRow(booleanTemplatesTableRow);
	}
	/**
	 * Looks the name up in templateVarsHash and refuses any VARIABLE_TYPE other than BOOLEAN,
	 * ignoring case. TEMPLATE_ID and VARIABLE_NAME are copied from the template's own row rather
	 * than from the lookup key.
	 */
	private void updateBooleanTemplatesTable(Row booleanExpRow, String variableName) throws DataAccessException,WelException{
		Row booleanTemplatesTableRow = new Row("Boolean_Template_Vars");
		booleanTemplatesTableRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		
		Row templateDataRow = (Row)templateVarsHash.get(variableName);
		String dataType = getTemplateDatatype(templateVarsHash,variableName);
		if(!dataType.equalsIgnoreCase("BOOLEAN")){
			throw new WelException("Error in expression\nThe template variable " + variableName + " is of type " + dataType +". But a  Boolean Expression was expected");
		}
		booleanTemplatesTableRow.set("TEMPLATE_ID",templateDataRow.get("TEMPLATE_ID"));
		
		
		booleanTemplatesTableRow.set("VARIABLE_NAME",templateDataRow.get("VARIABLE_NAME") );
	
		dataObject.addRow(booleanTemplatesTableRow);
	}
	/**
	 * Lifts both operands to their Numeric_Expressions rows, so integral and decimal operands mix
	 * freely, and writes Num_Expr_Opr_Expr under the result's numeric id.
	 */
	private void addEntryToNumericExpressionCompExpression(Row numericExp1Row, Row numericExp2Row, String operator, Row numericExpRow) throws DataAccessException,WelException{
		
		numericExp1Row = dataObject.getRow("Numeric_Expressions",numericExp1Row);
		numericExp2Row = dataObject.getRow("Numeric_Expressions",numericExp2Row);
			
		Row numericExpCompExpRow = new Row("Num_Expr_Opr_Expr");
		
		numericExpCompExpRow.set("NUMERIC_EXPRESSION_ID",numericExpRow.get("NUMERIC_EXPRESSION_ID") );
		numericExpCompExpRow.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID") );
		numericExpCompExpRow.set("RIGHT_EXPRESSION_ID",numericExp2Row.get("NUMERIC_EXPRESSION_ID") );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		numericExpCompExpRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(numericExpCompExpRow);
	}
	
	/**
	 * Unlike the numeric writer, this reads INTEGRAL_EXPRESSION_ID straight from the given rows.
	 * So both operands and the result must be Integral_Expressions rows, which each caller ensures
	 * by testing isIntegralType on both operand types first.
	 */
	private void addEntryToIntegralExpressionCompExpression(Row integralExp1Row, Row integralExp2Row, String operator, Row integralExpRow) throws DataAccessException,WelException{
		
		Row integralExpCompExpRow = new Row("Int_Expr_Opr_Expr");
		
		integralExpCompExpRow.set("INTEGRAL_EXPRESSION_ID",integralExpRow.get("INTEGRAL_EXPRESSION_ID") );
		integralExpCompExpRow.set("LEFT_EXPRESSION_ID",integralExp1Row.get("INTEGRAL_EXPRESSION_ID") );
		integralExpCompExpRow.set("RIGHT_EXPRESSION_ID",integralExp2Row.get("INTEGRAL_EXPRESSION_ID") );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		integralExpCompExpRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(integralExpCompExpRow);
	}
	
	/**
	 * Numeric expression on the left of a long constant, stored in Num_Expr_Opr_Const through the
	 * operand's numeric id.
	 */
	private void updateNumericExprOprConstant(Row numericExp1Row, Long constant, String operator, Row numericExpRow) throws DataAccessException,WelException{
		
		
		numericExp1Row = dataObject.getRow("Numeric_Expressions",numericExp1Row);
		
		Row numericExprOprConstRow = new Row("Num_Expr_Opr_Const");
		
		numericExprOprConstRow.set("NUMERIC_EXPRESSION_ID",numericExpRow.get("NUMERIC_EXPRESSION_ID") );
		numericExprOprConstRow.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID") );
		numericExprOprConstRow.set("CONSTANT",constant );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		numericExprOprConstRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(numericExprOprConstRow);
	}
	
	/**
	 * Integral expression on the left of a long constant. Both rows must be Integral rows, since
	 * their INTEGRAL_EXPRESSION_ID is read directly.
	 */
	private void updateIntegralExprOprConstant(Row integralExp1Row, Long constant, String operator, Row integralExpRow) throws DataAccessException,WelException{
		
		Row integralExprOprConstRow = new Row("Int_Expr_Opr_Const");
		
		integralExprOprConstRow.set("INTEGRAL_EXPRESSION_ID",integralExpRow.get("INTEGRAL_EXPRESSION_ID") );
		integralExprOprConstRow.set("LEFT_EXPRESSION_ID",integralExp1Row.get("INTEGRAL_EXPRESSION_ID") );
		integralExprOprConstRow.set("CONSTANT",constant );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		integralExprOprConstRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(integralExprOprConstRow);
	}
	
	/**
	 * Numeric expression on the left of a Double constant, stored in Num_Expr_Opr_Decimal.
	 */
	private void updateNumericExprOprDecimal(Row numericExp1Row, Double constant, String operator, Row numericExpRow) throws DataAccessException,WelException{
		
		numericExp1Row =  dataObject.getRow("Numeric_Expressions",numericExp1Row);
		Row numericExprOprConstRow = new Row("Num_Expr_Opr_Decimal");
		
		numericExprOprConstRow.set("NUMERIC_EXPRESSION_ID",numericExpRow.get("NUMERIC_EXPRESSION_ID") );
		numericExprOprConstRow.set("LEFT_EXPRESSION_ID",numericExp1Row.get("NUMERIC_EXPRESSION_ID") );
		numericExprOprConstRow.set("CONSTANT",constant );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		numericExprOprConstRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(numericExprOprConstRow);
	}
	
	
	/**
	 * Long constant on the left of a numeric expression. The right operand is lifted to its
	 * Numeric_Expressions row, and the null test after the lookup decides whether
	 * RIGHT_EXPRESSION_ID is written.
	 */
	private void updateNumericConstantOprExpr(Long constant, Row numericExp2Row, String operator, Row numericExpRow) throws DataAccessException,WelException{
		
		
		numericExp2Row =  dataObject.getRow("Numeric_Expressions",numericExp2Row);
		
		Row numericConstOprExprRow = new Row("Num_Const_Opr_Expr");
		
		numericConstOprExprRow.set("NUMERIC_EXPRESSION_ID",numericExpRow.get("NUMERIC_EXPRESSION_ID") );
		
		if(numericExp2Row != null)/* In case of C -C ,this one is null*/{
			numericConstOprExprRow.set("RIGHT_EXPRESSION_ID",numericExp2Row.get("NUMERIC_EXPRESSION_ID") );
		}
		numericConstOprExprRow.set("CONSTANT",constant);
		
		int oper_int = WELUtil.getOperatorInt(operator);
		numericConstOprExprRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(numericConstOprExprRow);
	}
	
	/**
	 * Long constant on the left of an integral expression. A lone constant is written with a null
	 * right row and an empty operator, as the leaf paths do for '42'.
	 */
	private void updateIntegralConstantOprExpr(Long constant, Row integralExp2Row, String operator, Row integralExpRow) throws DataAccessException,WelException{
		
		Row integralConstOprExprRow = new Row("Int_Const_Opr_Expr");
		
		integralConstOprExprRow.set("INTEGRAL_EXPRESSION_ID",integralExpRow.get("INTEGRAL_EXPRESSION_ID") );
		
		if(integralExp2Row != null)/* In case of C -C ,this one is null*/{
			integralConstOprExprRow.set("RIGHT_EXPRESSION_ID",integralExp2Row.get("INTEGRAL_EXPRESSION_ID") );
		}
		integralConstOprExprRow.set("CONSTANT",constant);
		
		int oper_int = WELUtil.getOperatorInt(operator);
		integralConstOprExprRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(integralConstOprExprRow);
	}
	
	/**
	 * Double constant on the left of a numeric expression. The same writer stores a lone decimal
	 * constant when given a null right row and an empty operator.
	 */
	private void updateNumericDecimalOprExpr(Double constant, Row numericExp2Row, String operator, Row numericExpRow) throws DataAccessException,WelException{

		numericExp2Row =  dataObject.getRow("Numeric_Expressions",numericExp2Row);
		
		Row numericDecimalOprExprRow = new Row("Num_Decimal_Opr_Expr");
		
		numericDecimalOprExprRow.set("NUMERIC_EXPRESSION_ID",numericExpRow.get("NUMERIC_EXPRESSION_ID") );
		
		if(numericExp2Row != null)/* In case of C -C ,this one is null*/{
			numericDecimalOprExprRow.set("RIGHT_EXPRESSION_ID",numericExp2Row.get("NUMERIC_EXPRESSION_ID") );
		}
		numericDecimalOprExprRow.set("CONSTANT",constant);
		
		int oper_int = WELUtil.getOperatorInt(operator);
		numericDecimalOprExprRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(numericDecimalOprExprRow);
	}
	
	/**
	 * Records the object, table and column of a BIGINT object variable against its Integral id.
	 */
	private void updateIntegralObjVarsTable (Row numericExpRow, String objName, String tableName, String colName) throws DataAccessException{
		
		Row numericObjVarsTableRow = new Row("Int_DataObj_Expr");
		numericObjVarsTableRow.set("INTEGRAL_EXPRESSION_ID",numericExpRow.get("INTEGRAL_EXPRESSION_ID"));
		numericObjVarsTableRow.set("OBJECT_NAME",objName );
		numericObjVarsTableRow.set("TABLE_NAME",tableName );
		numericObjVarsTableRow.set("COLUMN_NAME",colName );
		
		dataObject.addRow(numericObjVarsTableRow);
	}
	
	/**
	 * Records the location of a DECIMAL object variable against its Decimal id.
	 */
	private void updateDecimalObjVarsTable (Row numericExpRow, String objName, String tableName, String colName) throws DataAccessException{
		
		Row numericObjVarsTableRow = new Row("Decimal_DataObj_Expr");
		numericObjVarsTableRow.set("DECIMAL_EXPRESSION_ID",numericExpRow.get("DECIMAL_EXPRESSION_ID"));
		numericObjVarsTableRow.set("OBJECT_NAME",objName );
		numericObjVarsTableRow.set("TABLE_NAME",tableName );
		numericObjVarsTableRow.set("COLUMN_NAME",colName );
		
		dataObject.addRow(numericObjVarsTableRow);
	}
	
	/**
	 * Records the location of a STRING object variable against its String id.
	 */
	private void updateStringObjVarsTable (Row stringExpRow, String objName, String tableName, String colName) throws DataAccessException{
		
		Row stringObjVarsTableRow = new Row("Str_DataObj_Expr");
		stringObjVarsTableRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID"));
		stringObjVarsTableRow.set("OBJECT_NAME",objName );
		stringObjVarsTableRow.set("TABLE_NAME",tableName );
		stringObjVarsTableRow.set("COLUMN_NAME",colName );
		
		dataObject.addRow(stringObjVarsTableRow);
	}
	
	/**
	 * Makes and adds the Numeric_Expressions row for the Expressions row, then returns an
	 * Integral_Expressions row on the same id for the caller to add. An integral value built this
	 * way therefore has both rows, which getDataTypeFromRow relies on.
	 */
	private Row   addToIntegralExpressions(Row expressionRow) throws DataAccessException{
		
		Row numericExpressionRow = addToNumericExpressionTable(expressionRow);
		dataObject.addRow(numericExpressionRow);
		
		Row integralExpressionRow = new Row("Integral_Expressions");
		integralExpressionRow.set("INTEGRAL_EXPRESSION_ID",numericExpressionRow.get("NUMERIC_EXPRESSION_ID"));
		
		return integralExpressionRow;
	}
	
	
	/**
	 * Writes an integral template row from the given id and name, with no type check.
	 */
	private void updateIntegralTemplatesTable(Row numericExpRow, Long templateID, String variableName) throws DataAccessException{
		Row numericTemplatesTableRow = new Row("Integral_Template_Vars");
		numericTemplatesTableRow.set("INTEGRAL_EXPRESSION_ID",numericExpRow.get("INTEGRAL_EXPRESSION_ID"));
		numericTemplatesTableRow.set("TEMPLATE_ID",templateID);
		numericTemplatesTableRow.set("VARIABLE_NAME",variableName);
	
		dataObject.addRow(numericTemplatesTableRow);
	}
	/**
	 * Refuses a template whose VARIABLE_TYPE is not BIGINT, ignoring case; this is why the >= and
	 * arithmetic builders reject DECIMAL templates. The id and name are copied from the template
	 * row.
	 */
	private void updateIntegralTemplatesTable(Row numericExpRow, String variableName) throws DataAccessException,WelException{
		Row numericTemplatesTableRow = new Row("Integral_Template_Vars");
		numericTemplatesTableRow.set("INTEGRAL_EXPRESSION_ID",numericExpRow.get("INTEGRAL_EXPRESSION_ID"));
		
		Row templateDataRow = (Row)templateVarsHash.get(variableName);
		String dataType = getTemplateDatatype(templateVarsHash,variableName);
		if(!dataType.equalsIgnoreCase("BIGINT")){
			throw new WelException("Error in expression\nThe template variable " + variableName + " is of type " + dataType +". But a Numeric Expression was expected");
		}
		numericTemplatesTableRow.set("TEMPLATE_ID",templateDataRow.get("TEMPLATE_ID") );
		numericTemplatesTableRow.set("VARIABLE_NAME",templateDataRow.get("VARIABLE_NAME") );
	
		dataObject.addRow(numericTemplatesTableRow);
	}
	
	/**
	 * Decimal counterpart of addToIntegralExpressions: it adds the Numeric parent and returns the
	 * unadded Decimal child on the same id.
	 */
	private Row   addToDecimalExpressions(Row expressionRow) throws DataAccessException{
		
		Row numericExpressionRow = addToNumericExpressionTable(expressionRow);
		dataObject.addRow(numericExpressionRow);
		
		Row decimalExpressionRow = new Row("Decimal_Expressions");
		decimalExpressionRow.set("DECIMAL_EXPRESSION_ID",numericExpressionRow.get("NUMERIC_EXPRESSION_ID"));
	
		return decimalExpressionRow;
	}
	
	
	/**
	 * Writes a decimal template row from the given id and name, with no type check.
	 */
	private void updateDecimalTemplatesTable(Row numericExpRow, Long templateID, String variableName) throws DataAccessException{
		Row numericTemplatesTableRow = new Row("Decimal_Template_Vars");
		numericTemplatesTableRow.set("DECIMAL_EXPRESSION_ID",numericExpRow.get("DECIMAL_EXPRESSION_ID"));
		numericTemplatesTableRow.set("TEMPLATE_ID",templateID);
		numericTemplatesTableRow.set("VARIABLE_NAME",variableName);
	
		dataObject.addRow(numericTemplatesTableRow);
	}
	
	/**
	 * Refuses a template whose VARIABLE_TYPE is not DECIMAL, ignoring case, then copies
	 * TEMPLATE_ID and VARIABLE_NAME from the template row.
	 */
	private void updateDecimalTemplatesTable(Row numericExpRow, String variableName) throws DataAccessException,WelException{
		Row numericTemplatesTableRow = new Row("Decimal_Template_Vars");
		numericTemplatesTableRow.set("DECIMAL_EXPRESSION_ID",numericExpRow.get("DECIMAL_EXPRESSION_ID"));
		
		Row templateDataRow = (Row)templateVarsHash.get(variableName);
		String dataType = getTemplateDatatype(templateVarsHash,variableName);
		if(!dataType.equalsIgnoreCase("DECIMAL")){
			throw new WelException("Error in expression\nThe template variable " + variableName + " is of type " + dataType +". But a Decimal Expression was expected");
		}
		numericTemplatesTableRow.set("TEMPLATE_ID",templateDataRow.get("TEMPLATE_ID") );
		
		
		numericTemplatesTableRow.set("VARIABLE_NAME",templateDataRow.get("VARIABLE_NAME") );
	
		dataObject.addRow(numericTemplatesTableRow);
	}
	
	
   /**
    * New Expressions row named Expression. It is returned unadded, and every caller adds it before
    * deriving a typed row from its EXPRESSION_ID.
    */
   private Row updateExpressionTable() throws DataAccessException{
		
		Row expressionRow = new Row("Expressions");
		expressionRow.set("NAME" , "Expression");
		
		return expressionRow;
	}
    /**
     * '+' is swapped for OperatorConstants.CONCATENATE before encoding, so a string + is stored
     * with the CONCATENATE code. A null right row leaves RIGHT_EXPRESSION_ID unset.
     */
    private void addEntryToStringExprOprExpr(Row stringExp1Row, Row stringExp2Row, String operator, Row stringExpRow) throws DataAccessException{
		
		Row stringExprOprExprRow = new Row("Str_Expr_Opr_Expr");
		
		stringExprOprExprRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID") );
		stringExprOprExprRow.set("LEFT_EXPRESSION_ID",stringExp1Row.get("STRING_EXPRESSION_ID") );
		if(stringExp2Row != null){
			stringExprOprExprRow.set("RIGHT_EXPRESSION_ID",stringExp2Row.get("STRING_EXPRESSION_ID") );
		}
		if(operator.equals("+" )){
			operator = OperatorConstants.CONCATENATE ;
		}
		int oper_int = WELUtil.getOperatorInt(operator);
		stringExprOprExprRow.set("OPERATOR", new Integer(oper_int) );
		
		dataObject.addRow(stringExprOprExprRow);
	}
	
	/**
	 * String expression on the left of a constant. The constant is trimmed by getConstant, and '+'
	 * becomes CONCATENATE as in the expression writer.
	 */
	private void addEntryToStringExprOprConst(Row stringExp1Row, String constant , String operator,  Row stringExpRow) throws DataAccessException{
		
		Row stringExprOprConstRow = new Row("Str_Expr_Opr_Const");
		
		stringExprOprConstRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID") );
		stringExprOprConstRow.set("LEFT_EXPRESSION_ID",stringExp1Row.get("STRING_EXPRESSION_ID") );
		stringExprOprConstRow.set("STRING_CONSTANT",getConstant(constant) );
		
		if(operator.equals("+" )){
			operator = OperatorConstants.CONCATENATE ;
		}
		
		int oper_int = WELUtil.getOperatorInt(operator);
		stringExprOprConstRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(stringExprOprConstRow);
	}
	
	/**
	 * Trims leading and trailing whitespace, so '  ab ' is stored as ab. It is used for the Str_
	 * constant tables but not for the Bool_ string constants.
	 */
	private String getConstant(String constant){
		return  constant.trim();
	}
	/**
	 * Counts spaces from the start up to the first other character: '  ab' gives 2, '' gives 0 and
	 * '   ' gives 3. Only the space character counts.
	 */
	private int getLeadingSpaceCount(String constant){
		int count = 0;
		for(;count <constant.length() ; count++){
			if(constant.charAt(count) != ' '){
				break;
			}
		}
		return count;
	}
	/**
	 * Counts spaces back from the end: 'ab ' stops at index 1, giving 3 - 1 - 1 = 1. An empty
	 * string or an all-space string gives 0, because the loop index reaches -1.
	 */
	private int getTrailingSpaceCount(String constant){
		int count = constant.length() - 1;
		for(; count != -1 ; count--){
			if(constant.charAt(count) != ' '){
				break;
			}
		}
		if(count == -1){
			return 0;
		}
		return constant.length()-1 - count;
	}
	/**
	 * Constant on the left of a string expression, or alone when the right row is null and the
	 * operator empty, as the leaf paths use it. The constant is trimmed before it is stored.
	 */
	private void addEntryToStringConstOprExpr(String constant, Row stringExp2Row, String operator, Row stringExpRow) throws DataAccessException{
		
		Row stringConstOprExprRow = new Row("Str_Const_Opr_Expr");
		
		stringConstOprExprRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID") );
		stringConstOprExprRow.set("STRING_CONSTANT",getConstant(constant) );
		if(stringExp2Row != null){
			stringConstOprExprRow.set("RIGHT_EXPRESSION_ID",stringExp2Row.get("STRING_EXPRESSION_ID") );
		}
		if(operator.equals("+" )){
			operator = OperatorConstants.CONCATENATE ;
		}
		int oper_int = WELUtil.getOperatorInt(operator);
		stringConstOprExprRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(stringConstOprExprRow);
	}
	/**
	 * Both operands must be String rows, since their STRING_EXPRESSION_IDs are read directly.
	 */
	private void addEntryToBooleanStringCompString(Row stringExp1Row, Row stringExp2Row, String operator, Row booleanExpRow) throws DataAccessException{
		Row booleanStringCompStringRow = new Row("Bool_Str_Comp_Str");
		
		booleanStringCompStringRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		
		booleanStringCompStringRow.set("LEFT_EXPRESSION_ID",stringExp1Row.get("STRING_EXPRESSION_ID") );
		booleanStringCompStringRow.set("RIGHT_EXPRESSION_ID",stringExp2Row.get("STRING_EXPRESSION_ID") );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanStringCompStringRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(booleanStringCompStringRow);
	}
	
	/**
	 * The constant is stored as given, after the caller has cut its quotes, with no trimming.
	 */
	private void addEntryToBooleanStringCompConst(Row stringExp1Row, String constant, String operator, Row booleanExpRow) throws DataAccessException{
		Row booleanStringCompConstRow = new Row("Bool_Str_Comp_Const");
		
		booleanStringCompConstRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		
		booleanStringCompConstRow.set("LEFT_EXPRESSION_ID",stringExp1Row.get("STRING_EXPRESSION_ID") );
		booleanStringCompConstRow.set("CONSTANT",constant );
		
		
		
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanStringCompConstRow.set("OPERATOR",new Integer(oper_int) );
		
		dataObject.addRow(booleanStringCompConstRow);
	}
	
	/**
	 * Constant first and string expression on the right; the constant is stored untrimmed.
	 */
	private void addEntryToBooleanConstCompString(String constant, Row stringExp2Row, String operator, Row booleanExpRow) throws DataAccessException{
		Row booleanConstCompStringRow = new Row("Bool_Const_Comp_Str");
		
		booleanConstCompStringRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		
		
		booleanConstCompStringRow.set("CONSTANT",constant );
		booleanConstCompStringRow.set("RIGHT_EXPRESSION_ID",stringExp2Row.get("STRING_EXPRESSION_ID") );
		
		int oper_int = WELUtil.getOperatorInt(operator);
		booleanConstCompStringRow.set("OPERATOR",new Integer(oper_int) );
		
		
		dataObject.addRow(booleanConstCompStringRow);
	}
	
	/**
	 * Links a String result to any operand through that operand's Expressions row, so the operand
	 * may be of any type.
	 */
	private void updateToStringExpressionRow (Row parentExpressionRow, Row expRow) throws DataAccessException{
		
		Row toStringRow = new Row("Str_Expr_To_Str");
		toStringRow.set("STRING_EXPRESSION_ID",parentExpressionRow.get("STRING_EXPRESSION_ID"));
		toStringRow.set("EXPRESSION_ID",expRow.get("EXPRESSION_ID"));
		dataObject.addRow(toStringRow);
	}
	
	/**
	 * Links an Integral result to the operand's Expressions row for a long conversion.
	 */
	private void updateToLongExpressionRow (Row parentExpressionRow, Row expRow) throws DataAccessException{
		
		Row toLongRow = new Row("Int_Expr_To_Int");
		toLongRow.set("INTEGRAL_EXPRESSION_ID",parentExpressionRow.get("INTEGRAL_EXPRESSION_ID"));
		toLongRow.set("EXPRESSION_ID",expRow.get("EXPRESSION_ID"));
		dataObject.addRow(toLongRow);
	}
	
	/**
	 * Links a Time result to the operand's Expressions row for a date conversion.
	 */
	private void updateToTimeExpressionRow (Row parentExpressionRow, Row expRow) throws DataAccessException{
		
		Row toTimeRow = new Row("Time_Expr_To_Time");
		toTimeRow.set("TIME_EXPRESSION_ID",parentExpressionRow.get("TIME_EXPRESSION_ID"));
		toTimeRow.set("EXPRESSION_ID",expRow.get("EXPRESSION_ID"));
		dataObject.addRow(toTimeRow);
	}
	
	/**
	 * Both operand rows must be String rows. The right id is written only when a right row is
	 * given, and the result goes under the Integral id.
	 */
	private void addEntryToStringDerivedNumericVars(Row stringExp1Row, Row stringExp2Row, String operator, Row parentExpRow) throws DataAccessException{
		Row stringDerivedNumVarsRow = new Row("Str_Deriv_Int_Vars");
		stringDerivedNumVarsRow.set("INTEGRAL_EXPRESSION_ID",parentExpRow.get("INTEGRAL_EXPRESSION_ID"));
		stringDerivedNumVarsRow.set("LEFT_EXPRESSION_ID",stringExp1Row.get("STRING_EXPRESSION_ID"));
		int oper_int = WELUtil.getOperatorInt(operator);
		stringDerivedNumVarsRow.set("OPERATOR",new Integer(oper_int));
		if(stringExp2Row != null){
			stringDerivedNumVarsRow.set("RIGHT_EXPRESSION_ID",stringExp2Row.get("STRING_EXPRESSION_ID"));
		}
		dataObject.addRow(stringDerivedNumVarsRow);
	}
	/**
	 * Writes a string template row from the given id and name, with no type check.
	 */
	private void updateStringTemplatesTable(Row stringExpRow, Long templateID, String variableName) throws DataAccessException{
		Row stringTemplatesTableRow = new Row("String_Template_Vars");
		stringTemplatesTableRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID"));
		stringTemplatesTableRow.set("TEMPLATE_ID",templateID);
		stringTemplatesTableRow.set("VARIABLE_NAME",variableName);
	
		dataObject.addRow(stringTemplatesTableRow);
	}
	
	
	/**
	 * Refuses a template whose VARIABLE_TYPE is not STRING, ignoring case, then copies the id and
	 * name from the template row.
	 */
	private void updateStringTemplatesTable(Row stringExpRow, String variableName) throws DataAccessException,WelException{
		Row stringTemplatesTableRow = new Row("String_Template_Vars");
		stringTemplatesTableRow.set("STRING_EXPRESSION_ID",stringExpRow.get("STRING_EXPRESSION_ID"));
		
		Row templateDataRow = (Row)templateVarsHash.get(variableName);
		String dataType = getTemplateDatatype(templateVarsHash,variableName);
		if(!dataType.equalsIgnoreCase("STRING")){
			throw new WelException("Error in expression\nThe template variable " + variableName + " is of type " + dataType +". But a  String Expression was expected");
		}
		stringTemplatesTableRow.set("TEMPLATE_ID",templateDataRow.get("TEMPLATE_ID") );
		
		
		stringTemplatesTableRow.set("VARIABLE_NAME",templateDataRow.get("VARIABLE_NAME") );
	
		dataObject.addRow(stringTemplatesTableRow);
	}
	/**
	 * Writes a date template row from the given id and name, with no type check.
	 */
	private void updateTimeTemplateVars(Row timeExpRow, Long templateID, String variableName) throws DataAccessException{
		Row timeTemplatesTableRow = new Row("Time_Template_Vars");
		timeTemplatesTableRow.set("TIME_EXPRESSION_ID",timeExpRow.get("TIME_EXPRESSION_ID"));
		timeTemplatesTableRow.set("TEMPLATE_ID",templateID);
		timeTemplatesTableRow.set("VARIABLE_NAME",variableName);
	
		dataObject.addRow(timeTemplatesTableRow);
	}
	/**
	 * Refuses a template whose VARIABLE_TYPE is not TIMESTAMP, ignoring case, then copies the id
	 * and name from the template row.
	 */
	private void updateTimeTemplateVars(Row timeExpRow, String variableName) throws DataAccessException,WelException{
		Row timeTemplatesTableRow = new Row("Time_Template_Vars");
		timeTemplatesTableRow.set("TIME_EXPRESSION_ID",timeExpRow.get("TIME_EXPRESSION_ID"));
		
		Row templateDataRow = (Row)templateVarsHash.get(variableName);
		String dataType = getTemplateDatatype(templateVarsHash,variableName);
		if(!dataType.equalsIgnoreCase("TIMESTAMP")){
			throw new WelException("Error in expression\nThe template variable " + variableName + " is of type " + dataType +". But a  Date Expression was expected");
		}
		timeTemplatesTableRow.set("TEMPLATE_ID",templateDataRow.get("TEMPLATE_ID") );
		
		timeTemplatesTableRow.set("VARIABLE_NAME",templateDataRow.get("VARIABLE_NAME") );
	
		dataObject.addRow(timeTemplatesTableRow);
	}
	/**
	 * Stores result = base, operator, delta. Callers pass the delta in seconds with unit SEC,
	 * mapped to a code by WELUtil.getTimeUnitInt. Both rows must be Time rows.
	 */
	private void updateTimeOperatorDelta(Row timeExpRow, Row baseTimeExpRow, String operator, long deltaTime, String timeUnit) throws DataAccessException{
		Row timeOperatorDeltaRow = new Row("Time_Operator_Delta");
		timeOperatorDeltaRow.set("TIME_EXPRESSION_ID",timeExpRow.get("TIME_EXPRESSION_ID"));
		timeOperatorDeltaRow.set("BASE_TIME_EXPRESSION_ID",baseTimeExpRow.get("TIME_EXPRESSION_ID"));
		int oper_int = WELUtil.getOperatorInt(operator);
		timeOperatorDeltaRow.set("OPERATOR",new Integer(oper_int));
		timeOperatorDeltaRow.set("DELTA_TIME",new Long(deltaTime));
		timeOperatorDeltaRow.set("TIME_UNIT",new Integer(WELUtil.getTimeUnitInt(timeUnit)));
		
		dataObject.addRow(timeOperatorDeltaRow);
	}
	/**
	 * Compares two Time rows by their TIME_EXPRESSION_IDs under a Boolean result.
	 */
	private void updateTimeComparison(Row boolExpRow, Row leftTimeExpRow, String operator, Row rightTimeExpRow) throws DataAccessException{
		Row boolTimeCompTableRow = new Row("Bool_Time_Comp_Time");
		boolTimeCompTableRow.set("BOOLEAN_EXPRESSION_ID",boolExpRow.get("BOOLEAN_EXPRESSION_ID"));
		boolTimeCompTableRow.set("LEFT_TIME_EXPRESSION_ID",leftTimeExpRow.get("TIME_EXPRESSION_ID"));
		boolTimeCompTableRow.set("RIGHT_TIME_EXPRESSION_ID",rightTimeExpRow.get("TIME_EXPRESSION_ID"));
		int oper_int = WELUtil.getOperatorInt(operator);
		boolTimeCompTableRow.set("OPERATOR",new Integer(oper_int));
		
		dataObject.addRow(boolTimeCompTableRow);
	}
	/**
	 * Compares a Time row with a Date parsed by WELUtil.getDateFromConstant from the already
	 * unquoted constant.
	 */
	private void updateTimeComparisonConstant(Row boolExpRow, Row leftTimeExpRow, String operator, String constant) throws DataAccessException{
		Date date = WELUtil.getDateFromConstant(constant);
		Row boolTimeCompTableRow = new Row("Bool_Time_Comp_Const");
		boolTimeCompTableRow.set("BOOLEAN_EXPRESSION_ID",boolExpRow.get("BOOLEAN_EXPRESSION_ID"));
		boolTimeCompTableRow.set("LEFT_TIME_EXPRESSION_ID",leftTimeExpRow.get("TIME_EXPRESSION_ID"));
		boolTimeCompTableRow.set("CONSTANT",date);
		int oper_int = WELUtil.getOperatorInt(operator);
		boolTimeCompTableRow.set("OPERATOR",new Integer(oper_int));
		
		dataObject.addRow(boolTimeCompTableRow);
	}
	/**
	 * Stores a date constant, parsed from its unquoted text, under the Time row's id.
	 */
	private void updateTimeConstant (Row timeExpRow, String constant) throws DataAccessException{
		Date date = WELUtil.getDateFromConstant(constant);
		Row timeConstTableRow = new Row("Time_Constants");
		timeConstTableRow.set("TIME_EXPRESSION_ID",timeExpRow.get("TIME_EXPRESSION_ID"));
			
		timeConstTableRow.set("TIME_CONSTANT",date);
		
		dataObject.addRow(timeConstTableRow);
	}
	/**
	 * new Boolean(String) stores true only for 'true' ignoring case, and false for anything else.
	 */
	private void updateBooleanConstant(Row booleanExpressionRow, String constant) throws DataAccessException{
		
		Row booleanConstTableRow = new Row("Boolean_Constants");
		booleanConstTableRow.set("BOOLEAN_EXPRESSION_ID", booleanExpressionRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanConstTableRow.set("BOOLEAN_CONSTANT",new Boolean (constant ));
		
		dataObject.addRow(booleanConstTableRow);
	}
	
	/**
	 * Stores the relvar id and attribute name against a Boolean id. The accessInfo argument is not
	 * written.
	 */
	private void updateBooleanVariablesRow(Row booleanExpRow, Row relvarsForViewOrTableRow, String columnName , String accessInfo) throws DataAccessException{
		Row booleanVariablesTableRow = new Row("Boolean_Variables");
		booleanVariablesTableRow.set("BOOLEAN_EXPRESSION_ID",booleanExpRow.get("BOOLEAN_EXPRESSION_ID"));
		booleanVariablesTableRow.set("RELVAR_ID",relvarsForViewOrTableRow.get("RELVAR_ID"));
		booleanVariablesTableRow.set("ATTRIBUTE_NAME",columnName);
		dataObject.addRow(booleanVariablesTableRow);
	}
	
	/**
	 * Adds and returns the typed row matching a column type; BIGINT and DECIMAL also add their
	 * Numeric parent. Any other type, such as INTEGER, adds nothing and returns null.
	 */
	private Row getTypeExpressionRow(DataObject dataObject, Row expressionRow, String columnType) throws DataAccessException{
		
		Row toReturn = null;
		if(columnType.equals("BIGINT")){
			toReturn = addToIntegralExpressions(expressionRow);
			dataObject.addRow(toReturn);
		}
		else if(columnType.equals("DECIMAL")){
			toReturn = addToDecimalExpressions(expressionRow);
			dataObject.addRow(toReturn);
		}
		else if(columnType.equals("TIMESTAMP")){
			toReturn = addToTimeExpressionTable(expressionRow);
			dataObject.addRow(toReturn);
		}
		else if(columnType.equals("BOOLEAN")){
			toReturn = addToBooleanExpressionTable(expressionRow);
			dataObject.addRow(toReturn);
		}
		else if(columnType.equals("STRING")){
			toReturn = addToStringExpressionTable(expressionRow);
			dataObject.addRow(toReturn);
		}
		return toReturn;
	}
	
	/**
	 * Returns the VARIABLE_TYPE column of the template's row, for example BIGINT; callers test
	 * containsKey before calling this.
	 */
	private String getTemplateDatatype(HashMap templateVarsHash, String templateString) throws DataAccessException{
		
		Row templatesDataRow = (Row) templateVarsHash.get(templateString);
		return (String)templatesDataRow.get("VARIABLE_TYPE");
	}
	
	/**
	 * Classifies a constant whose -CONST tag has been removed, first by its first character and
	 * then by content. '"ab"' is STRING, a leading single quote is TIMESTAMP, true or false in any
	 * case is BOOLEAN. Text with a dot is DECIMAL if BigDecimal accepts it, and other text is
	 * BIGINT if Long.parseLong accepts it. So '2.5' is DECIMAL and '42' BIGINT, while 'abc' or
	 * '1.2.3' raise WelException.
	 */
	private String getConstantDatatype(String constant) throws DataAccessException, WelException{
		
		String toReturn = "";
	
		
		if(constant.startsWith("\"")){
			toReturn = "STRING";
		}
		else if(constant.startsWith("'")){
			toReturn = "TIMESTAMP";
		}
		else{
			// can be a boolean,numeric or a wrong string.
			if(constant.equalsIgnoreCase("true") || constant.equalsIgnoreCase("false")){
				toReturn = "BOOLEAN";
			}
			else if(constant.contains(".")){
				try{
					new BigDecimal(constant);
					toReturn = "DECIMAL";
				}
				catch(Exception e) {
					e.printStackTrace();
					throw new WelException("Error in expression\nInvalid variable " + constant);
				}
				
			}
			else{
				long const1 = 0;
				try{
					const1 =  Long.parseLong(constant);
					toReturn = "BIGINT";
				}
				catch(Exception e){
					throw new WelException("Error in expression\nInvalid variable " + constant);
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Treats text as a time delta when it contains any of W, D, H, M or S in either case, and as a
	 * date otherwise: '3D' and '1w' are deltas, '12:30' is not. Only these letters are checked, so
	 * any constant containing one of them is taken for a delta.
	 */
	private boolean checkifValidIncrementDateString(String incrString) throws DataAccessException{		
		boolean toReturn = true;
		// case insensitive check.
		if((incrString.indexOf('W') == -1) && 
			(incrString.indexOf('w') == -1) &&
			(incrString.indexOf('D') == -1) &&
			(incrString.indexOf('d') == -1) &&
			(incrString.indexOf('H') == -1) &&
			(incrString.indexOf('h') == -1) &&
			(incrString.indexOf('M') == -1) &&
			(incrString.indexOf('m') == -1) &&
			(incrString.indexOf('S') == -1) &&
			(incrString.indexOf('s') == -1) ){
			toReturn =  false;
		}
		
		return toReturn;
	}
	
	/**
	 * Builds a constant as a standalone expression with the same rules as a leaf root in
	 * getExpressionRow. It returns the Expressions row rather than the typed row, because its
	 * callers pass it to updateToStringExpressionRow, which reads EXPRESSION_ID.
	 */
	private Row getExpRowForConstant(String expressionString) throws DataAccessException, WelException{
		Row expressionRow = updateExpressionTable();
		dataObject.addRow(expressionRow);
		
		Row parentExpressionRow = null;
		
		if(expressionString.startsWith("\"")){
			
			parentExpressionRow = addToStringExpressionTable(expressionRow);
			dataObject.addRow(parentExpressionRow);
			addEntryToStringConstOprExpr(expressionString.substring(1, expressionString.length() -1), null, "", parentExpressionRow);
		}
		else if(expressionString.startsWith("'")){
			
			parentExpressionRow = addToTimeExpressionTable(expressionRow);
			dataObject.addRow(parentExpressionRow);
			updateTimeConstant(parentExpressionRow,expressionString.substring(1,expressionString.length()-1));
		}
		else if(expressionString.equalsIgnoreCase("true") || expressionString.equalsIgnoreCase("false")){
			
			parentExpressionRow = addToBooleanExpressionTable(expressionRow);
			dataObject.addRow(parentExpressionRow);
			updateBooleanConstant(parentExpressionRow,expressionString);
		}
		else{
				
			// Without a dot the constant becomes an Integral row; with one it becomes a Numeric
			// row that getDataTypeFromRow reads as DECIMAL. Text that fails to parse raises
			// WelException.
			if(expressionString.indexOf(".") == -1){
				parentExpressionRow = addToIntegralExpressions(expressionRow);
				dataObject.addRow(parentExpressionRow);
				long constant = 0;
				try{
					constant = Long.parseLong(expressionString);
				}
				catch(NumberFormatException e){
					throw new WelException("Error in expression\n" + expressionString + 
									" is not defined" + "jdoe" + 11);
				}
				updateIntegralConstantOprExpr(new Long(constant), null, "" , parentExpressionRow);	
			}else{
				parentExpressionRow = addToNumericExpressionTable(expressionRow);
				dataObject.addRow(parentExpressionRow);
				double constant = 0;
				try{
					constant = Double.parseDouble(expressionString);
				}
				catch(NumberFormatException e){
					throw new WelException("Error in expression\n" + expressionString + 
									" is not defined" + "jdoe" + 11);
				}
				updateNumericDecimalOprExpr(new Double(constant), null, "", parentExpressionRow);
			}	
		}
		return expressionRow;
	}
	
	
}
