/*
 * Converts between the text and numeric forms used by the workflow expression parser, and creates,
 * updates and deletes workflow task definitions through the persistence layer. The conversion
 * helpers map data type words, operator spellings, time units and quoted date constants to the
 * type names and integer codes that parsed expressions store. For symbol operators, getOperatorInt
 * is the inverse of the three operator-string methods. The task methods start from the
 * Workflow_Unit, Templates and Task_Templates rows built by addTask, add the rows for one task
 * kind (variable update, Java class or send-mail), parse expression text with WEParser and persist
 * the result in one update. Deletion fetches the related rows, clears their recorded operations,
 * marks rows deleted and writes the object back.
 */
package com.adventnet.workengine.parser.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.configuration.WorkFlowStructure;
import com.adventnet.workengine.configuration.internal.WorkFlowStructureImpl;
import com.adventnet.workengine.parser.WEParser;
import com.adventnet.workengine.parser.exception.WelException;
import com.adventnet.workengine.util.PersistenceUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WELUtil {
	/**
	 * Type-name strings. STRING, BIGINT and TIMESTAMP are the same words that getVariableDatatype
	 * and getConstDatatype return as literals.
	 */
	public static String STRING = "STRING";
	public static String DECIMAL = "DECIMAL";
	public static String INTEGER = "INTEGER";
	public static String BIGINT = "BIGINT";
	public static String TIMESTAMP = "TIMESTAMP";
	
	/**
	 * Package-private and empty; every member is static, so code outside this package uses the
	 * class without an instance.
	 */
	WELUtil(){ 
		
	}
	
	/**
	 * Maps a declared variable type word, compared case-insensitively, to a stored type name. num,
	 * long and int all become BIGINT. Any other word that contains a dot is returned as given, for
	 * example a fully qualified class name. A word that matches nothing yields an empty string,
	 * and a null argument throws NullPointerException.
	 */
	public static String getVariableDatatype(String datatype)
	{
		String toReturn ="";
		if (datatype.equalsIgnoreCase("num") || datatype.equalsIgnoreCase("long") || datatype.equalsIgnoreCase("int"))
		{
			toReturn = "BIGINT";
		}
		else if (datatype.equalsIgnoreCase("bool"))
		{
			toReturn = "BOOLEAN";
		}
		else if (datatype.equalsIgnoreCase("date"))
		{
			toReturn = "TIMESTAMP";
		}
		else if (datatype.equalsIgnoreCase("string"))
		{
			toReturn = "STRING";
		}
		else if (datatype.equalsIgnoreCase("pattern"))
		{
			toReturn = "PATTERN";
		}
		else if (datatype.indexOf(".") != -1)
		{
			toReturn = datatype;
		}
		
		return toReturn;
	}
	
	/**
	 * Turns the relational codes 11 to 16 produced by getOperatorInt back into their symbols, for
	 * example 13 gives "<=". Any other code returns null, so callers must treat null as not
	 * relational.
	 */
	public static String getRelationalOperatorString(int operator)
	{
		switch(operator)
		{
			case 11:
			return "<";
			
			case 12:
			return ">";
			
			case 13:
			return "<=";
			
			case 14:
			return ">=";
			
			case 15:
			return "==";
			
			case 16:
			return "!=";
			
			default:
			return null;

		}
		
	}

	/**
	 * Inverse of getOperatorInt for arithmetic codes. Code 51 is what getOperatorInt returns for
	 * an empty operator, and it maps back to an empty string so that a bare operand prints with no
	 * symbol.
	 */
	public static String getArithmeticOperatorString(int operator)
	{
		switch(operator)
		{
			case 1:
			return "+";
			
			case 2:
			return "-";
			
			case 3:
			return "*";
			
			case 4:
			return "/";
			
			case 5:
			return "%";
			
			case 51:
			return "";
			
			default:
			return null;

		}
		
	}
	
	/**
	 * Returns && for 21 and || for 22, otherwise null.
	 */
	public static String getLogicalOperatorString(int operator)
	{
		switch(operator)
		{
			case 21:
			return "&&";
			
			case 22:
			return "||";
			
			default:
			return null;

		}
	}
	/**
	 * Tests run in order and the first match wins. Symbol operators are compared case-sensitively,
	 * and the word operators from OperatorConstants are compared ignoring case. Several spellings
	 * share a code: the EQUALS and EQUALS_TIME words give 15 like "==", and OCCURS_BEFORE gives 11
	 * like "<". An operator that matches nothing returns 0, and a null operator throws
	 * NullPointerException.
	 */
	public static int getOperatorInt(String operator)
	{
		// Stays 0 when no branch matches, so 0 means an unrecognised operator.
		int toReturnInt = 0;
		if (operator.equals("<")){
			toReturnInt = 11;
		}
		else if (operator.equals(">")){
			toReturnInt = 12;
		}
		else if (operator.equals("<=")){
			toReturnInt = 13;
		}
		else if (operator.equals(">=")){
			toReturnInt = 14;
		}
		else if (operator.equals("==")){
			toReturnInt = 15;
		}	
		else if (operator.equals("!=")){
			toReturnInt = 16;
		}
		
		else if (operator.equals("+")){
			toReturnInt = 1;
		}
		else if (operator.equals("-")){
			toReturnInt = 2;
		}
		else if (operator.equals("*")){
			toReturnInt = 3;
		}
		else if (operator.equals("/")){
			toReturnInt = 4;
		}
		else if (operator.equals("%")){
			toReturnInt = 5;
		}
		
		else if (operator.equals("&&")){
			toReturnInt = 21;
		}
		else if (operator.equals("||")){
			toReturnInt = 22;
		}
		
		else if (operator.equalsIgnoreCase(OperatorConstants.CONCATENATE)){
			toReturnInt = 31;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.ELIMINATE_STRING)){
			toReturnInt = 32;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.ELIMINATE_FIRST_OCCURANCE)){
			toReturnInt = 33;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.ELIMINATE_LAST_OCCURANCE)){
			toReturnInt = 34;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.GET_SUFFIX)){
			toReturnInt = 35;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.GET_PREFIX)){
			toReturnInt = 36;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.TO_UPPER_CASE)){
			toReturnInt = 37;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.TO_LOWER_STRING)){
			toReturnInt = 38;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.GET_ONLY_ALPHANUMERIC)){
			toReturnInt = 39;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.GET_ONLY_ALPHABETIC)){
			toReturnInt = 40;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.REMOVE_ALL_ALPHANUMERIC)){
			toReturnInt = 41;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.REMOVE_ALL_ALPHABETS)){
			toReturnInt = 42;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.LENGTH)){
			toReturnInt = 43;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.GET_OCCURENCE_COUNT)){
			toReturnInt = 44;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.INDEXOF)){
			toReturnInt = 45;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.CHAR_COUNT_AFTER)){
			toReturnInt = 46;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.LAST_INDEX_OF)){
			toReturnInt = 47;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.EQUALS)){
			toReturnInt = 15;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.NOT_EQUALS)){
			toReturnInt = 16;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.CONTANS_STRING)){
			toReturnInt = 18;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.DOES_NOT_CONTAIN)){
			toReturnInt = 19;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.STARTS_WITH)){
			toReturnInt = 21;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.ENDS_WITH)){
			toReturnInt = 22;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.EQUALS_TIME)){
			toReturnInt = 15;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.OCCURS_BEFORE)){
			toReturnInt = 11;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.OCCURS_AFTER)){
			toReturnInt = 12;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.ADD)){
			toReturnInt = 1;
		}
		else if (operator.equalsIgnoreCase(OperatorConstants.SUBRACT)){
			toReturnInt = 2;
		}
		else if (operator.equals("")){
			toReturnInt = 51;
		}
		// Example: "-" gives 2 and "||" gives 22.
		return toReturnInt;
	}
	
	/**
	 * Matches on prefix, and only in all-upper or all-lower case. "minutes" and "MINS" both give
	 * 5, but "Minutes" fails every test and gives -1. Codes run from 9 for months down to 4 for
	 * seconds. A null argument throws NullPointerException.
	 */
	public static int getTimeUnitInt(String timeUnit){
		if (timeUnit.startsWith("MONTH") || timeUnit.startsWith("month"))
		{
			return 9;
		}
		else if (timeUnit.startsWith("WEEK") || timeUnit.startsWith("week"))
		{
			return 8;
		}
		else if (timeUnit.startsWith("DAY") || timeUnit.startsWith("day"))
		{
			return 7;
		}
		else if (timeUnit.startsWith("HOUR") || timeUnit.startsWith("hour"))
		{
			return 6;
		}
		
		else if (timeUnit.startsWith("MIN") || timeUnit.startsWith("min"))
		{
			return 5;
		}
		else if (timeUnit.startsWith("SEC") || timeUnit.startsWith("sec"))
		{
			return 4;
		}
		else 
		{
			return -1;
		}
	}
	
	/**
	 * Infers a constant's type from its literal form. A leading double quote means STRING, true or
	 * false in any case means BOOLEAN, and a leading single quote means TIMESTAMP. The word long
	 * and every other value, including decimal text, fall through to BIGINT.
	 */
	public static String getConstDatatype(String constVal){
		String toReturn = "";
		if (constVal.startsWith("\""))
		{
			toReturn = "STRING";
		}
		else if (constVal.equalsIgnoreCase("true") || constVal.equalsIgnoreCase("false"))
		{
			toReturn = "BOOLEAN";
		}
		else if (constVal.equalsIgnoreCase("long"))
		{
			toReturn = "BIGINT";
		}
		else if (constVal.startsWith("'"))
		{
			toReturn = "TIMESTAMP";
		}
		else
		{			
			toReturn = "BIGINT";
		}
		return toReturn;
		
	}
	
	/**
	 * Wraps the trimmed text in single quotes and delegates to the one-argument version, which
	 * strips all single quotes again before parsing.
	 */
	public static Timestamp getDateFromConstant(String datetimeConst,boolean client)
	{
		datetimeConst="'"+datetimeConst.trim()+"'";
		datetimeConst.replaceAll(" ","+");
		return getDateFromConstant(datetimeConst);
	}
	
	/**
	 * Parses text of the form year-month-day, then a plus sign or space, then hour:minute:second,
	 * with any single quotes removed first. Each field is cut at its separator and parsed with
	 * Integer.parseInt. A missing separator makes substring throw StringIndexOutOfBoundsException,
	 * and a non-digit field throws NumberFormatException. The result is built in the default time
	 * zone of Calendar.getInstance().
	 */
	public static Timestamp getDateFromConstant(String datetimeConst)
	{
		Calendar calendar = Calendar.getInstance();
		datetimeConst = datetimeConst.replaceAll("'", "");
		int index = datetimeConst.indexOf("-");
		String year = datetimeConst.substring(0, index);
		datetimeConst = datetimeConst.substring(index + 1);
		int yearInt = Integer.parseInt(year);
		
		int index1 = datetimeConst.indexOf("-");
		String month = datetimeConst.substring(0, index1);
		datetimeConst = datetimeConst.substring(index1 + 1);
		int monthInt = Integer.parseInt(month);
		
		// A plus sign between date and time is looked for first, and a space is used only when no
		// plus sign exists.
		int index2 = datetimeConst.indexOf("+");
		if(index2==-1)
			index2 = datetimeConst.indexOf(" ");
		String date = datetimeConst.substring(0, index2);
		datetimeConst = datetimeConst.substring(index2 + 1);
		int dateInt = Integer.parseInt(date);
		
		int index3 = datetimeConst.indexOf(":");
		String hours = datetimeConst.substring(0, index3);
		datetimeConst = datetimeConst.substring(index3 + 1);
		int hoursInt = Integer.parseInt(hours);
		
		int index4 = datetimeConst.indexOf(":");
		String minutes = datetimeConst.substring(0, index4);
		datetimeConst = datetimeConst.substring(index4 + 1);
		int minutesInt = Integer.parseInt(minutes);
		
		String seconds = datetimeConst;
		int secondsInt = Integer.parseInt(seconds);
		
		// Calendar months are zero-based, so month 1 in the text becomes index 0.
		calendar.set(yearInt, monthInt - 1, dateInt, hoursInt, minutesInt,
				secondsInt);
		Timestamp combinedDate = new Timestamp(calendar
				.getTimeInMillis());
		return combinedDate;
	}

	/**
	 * Returns the value of the row's first primary-key column, whatever table the row belongs to.
	 */
	public static Object getExpressionID(Row typeExpressionRow) {
		return typeExpressionRow.get(typeExpressionRow.getPKColumns().get(0));
	}

	/**
	 * Builds a Template_Data row holding only TEMPLATE_ID and VARIABLE_NAME, copied from the given
	 * row, and uses it as the match key to look up the full row inside the already loaded
	 * DataObject. No database query is made.
	 */
	public static String getDataTypeFromTemplateData(DataObject dataObject,
			Row templateVarsRow)  throws DataAccessException
	{
		Row templatesDataRow = new Row("Template_Data");
		templatesDataRow.set("TEMPLATE_ID", templateVarsRow.get("TEMPLATE_ID"));
		templatesDataRow.set("VARIABLE_NAME", templateVarsRow.get("VARIABLE_NAME"));
		
		Row tempDataRow = dataObject.getRow("Template_Data", templatesDataRow);
		return (String) tempDataRow.get("VARIABLE_TYPE");		
	}

	/**
	 * Like getDataTypeFromTemplateData, it finds the Expressions row in the given DataObject whose
	 * EXPRESSION_ID equals the first primary-key value of expRow.
	 */
	public static Row getExpRow(DataObject dataObject, Row expRow) throws DataAccessException {
		Row newExpRow = new Row("Expressions");
		newExpRow.set("EXPRESSION_ID", expRow.get(expRow.getPKColumns().get(0)));
		return dataObject.getRow("Expressions", newExpRow);
	}
	
	/**
	 * Queries the database for the Template_Data row whose template ID and variable name both
	 * match. Returns that row's VARIABLE_TYPE, or null when the result has no Template_Data table.
	 */
	public static String getDataType(Long templateID,String variableName)throws DataAccessException
	{
		Table table = Table.getTable("Template_Data");
        SelectQuery query = new SelectQueryImpl(table);
        Column selectColumn = Column.getColumn("Template_Data", "*");
        query.addSelectColumn(selectColumn);
        Column templateIdColumn = Column.getColumn("Template_Data", "TEMPLATE_ID");
        Criteria templateIdCriteria = new Criteria(templateIdColumn,templateID, 0);
        Column variableNameColumn = Column.getColumn("Template_Data", "VARIABLE_NAME");
        Criteria variableNameCriteria = new Criteria(variableNameColumn, variableName, 0);
        templateIdCriteria = templateIdCriteria.and(variableNameCriteria);
        query.setCriteria(templateIdCriteria);
        DataObject dataObject = DataAccess.get(query);
        String varType = null; 
        if(dataObject.containsTable("Template_Data"))
        {
        	Row templateDataRow = dataObject.getRow("Template_Data");
        	varType = (String)templateDataRow.get("VARIABLE_TYPE");
        }
        return varType;

	}

	/**
	 * Case-insensitive membership test. Every element is cast to String, so a non-string element
	 * throws ClassCastException. A null element never matches, but a null element argument throws
	 * NullPointerException.
	 */
	public static boolean contains(List list, String element) {
		for (int i = 0; i < list.size(); i++) {
			if (element.equalsIgnoreCase((String) list.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the three rows common to every task but does not persist them. The Templates and
	 * Task_Templates rows take their ID from the value held by the new Workflow_Unit row, so all
	 * three share one key and later rows can link to it. Each caller merges this object and writes
	 * it.
	 */
	private static DataObject addTask(Object workflowTemplateID, String taskName) throws DataAccessException {
		Row workflowUnitRow = new Row("Workflow_Unit");
		Row templatesRow = new Row("Templates");
		templatesRow.set("NAME", taskName);
		templatesRow.set("TEMPLATE_ID", workflowUnitRow.get("WORKFLOW_UNIT_ID"));
		templatesRow.set("DESCRIPTION", "No Description");
		Row taskTemplatesRow = new Row("Task_Templates");
		taskTemplatesRow.set("TASK_TEMPLATE_ID", workflowUnitRow.get("WORKFLOW_UNIT_ID"));
		taskTemplatesRow.set("WORKFLOW_TEMPLATE_ID", workflowTemplateID);
		
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.addRow(workflowUnitRow);
		dataObject.addRow(templatesRow);
		dataObject.addRow(taskTemplatesRow);
		return dataObject;
	}
	
	/**
	 * Parses the expression text first, then stores a separate expression for the constant -1
	 * named after the task, and only then builds and writes the task rows.
	 */
	public static Long addUpdateTemplateVariable(Long workflowTemplateID, String taskName, String variableName, 
			String expressionName, String expressionValue, HashMap varMap, HashMap objMap) throws DataAccessException, WelException {
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		WEParser parser = new WEParser();
		Long expressionID = parser.polulateExpressions(expressionName, expressionValue, varMap, objMap);		
		// This expression is written to the database immediately, in its own add, before the task
		// rows are updated below.
		Long minusOneExpressionID = getMinusOneExpression(taskName + "_minusone");
		dataObject.merge(addTask(workflowTemplateID, taskName));
		Row updateTemplateVariableRow = new Row("Update_Template_Vars");
		// The task ID is read from the merged Workflow_Unit row, so both rows below share the key
		// that addTask assigned.
		updateTemplateVariableRow.set("TASK_TEMPLATE_ID", dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID"));
		updateTemplateVariableRow.set("VARIABLE_TEMPLATE_ID", workflowTemplateID);
		updateTemplateVariableRow.set("VARIABLE_NAME", variableName);
		
		Row updateIndexVarsRow = new Row("Update_Index_Vars");
		updateIndexVarsRow.set("TASK_TEMPLATE_ID", updateTemplateVariableRow.get("TASK_TEMPLATE_ID"));
		// VAR_INDEX points at the -1 expression. deleteTask later deletes it together with
		// EXPRESSION_ID when deleting recursively.
		updateIndexVarsRow.set("VAR_INDEX", minusOneExpressionID);
		updateIndexVarsRow.set("EXPRESSION_ID", expressionID);
		updateIndexVarsRow.set("SEQUENCE_NUMBER", 0);
		
		dataObject.addRow(updateTemplateVariableRow);
		dataObject.addRow(updateIndexVarsRow);
		
		PersistenceUtil.getPersistence().update(dataObject);
		// The ID is read back from the same DataObject after the update has been applied.
		return (Long) dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID");
	}

	/**
	 * Creates a task backed by a Java class: the common task rows plus one Java_Api row holding
	 * the class name. All rows are written in a single update.
	 */
	public static Long addExternalTask(Long workflowTemplateID, String taskName, String externalClassName) throws DataAccessException { 
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.merge(addTask(workflowTemplateID, taskName));
		
		Row java_ApiRow = new Row("Java_Api");
		java_ApiRow.set("TASK_TEMPLATE_ID", dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID"));
		java_ApiRow.set("CLASS_NAME", externalClassName);
		java_ApiRow.set("DESCRIPTION", "No Description");
		
		dataObject.addRow(java_ApiRow);
		PersistenceUtil.getPersistence().update(dataObject);
		return (Long) dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID");
	}

	// Stores an integral expression that evaluates to the constant -1
	public static Long getMinusOneExpression(String expressionName) throws DataAccessException {
		// Every row below takes EXPRESSION_ID from this new row before any of them is added, so
		// the four rows share one key.
		Row expressionRow = new Row("Expressions");
		expressionRow.set("NAME", expressionName);
		
		Row numeric_ExpressionRow = new Row("Numeric_Expressions");
		numeric_ExpressionRow.set("NUMERIC_EXPRESSION_ID", expressionRow.get("EXPRESSION_ID"));
		
		Row integralExpressionRow = new Row("Integral_Expressions");
		integralExpressionRow.set("INTEGRAL_EXPRESSION_ID", expressionRow.get("EXPRESSION_ID"));
		
		Row intConstOprExprRow = new Row("Int_Const_Opr_Expr");
		intConstOprExprRow.set("INTEGRAL_EXPRESSION_ID", expressionRow.get("EXPRESSION_ID"));
		// 51 is the code getArithmeticOperatorString turns into an empty string, so the stored
		// expression is the bare constant.
		intConstOprExprRow.set("OPERATOR", 51);
		intConstOprExprRow.set("CONSTANT", -1);
		
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.addRow(expressionRow);
		dataObject.addRow(numeric_ExpressionRow);
		dataObject.addRow(integralExpressionRow);
		dataObject.addRow(intConstOprExprRow);
		
		// Uses add rather than update, because every row here is new.
		PersistenceUtil.getPersistence().add(dataObject);
		return (Long) dataObject.getRow("Expressions").get("EXPRESSION_ID");
	}
	
	/**
	 * Fetches the whole expression tree rooted at the ID and clears the operations recorded while
	 * fetching, so the update writes only the deletion marked next. Only Expressions rows are
	 * marked, with no criteria narrowing them.
	 */
	public static void deleteExpressionRecursively(Long expressionID) throws DataAccessException{
		DataObject dataObject = fetchExpressionRecursively(expressionID);
		((WritableDataObject) dataObject).clearOperations();
		Criteria cr = null;
		dataObject.deleteRows("Expressions", cr);
		PersistenceUtil.getPersistence().update(dataObject);
	}
	
	/**
	 * Loads everything recorded for the named workflow and marks the rows of every table for
	 * deletion except Mail_Server and Template_Data, then writes the result in one update.
	 */
	public static void deleteWorkflow(String workflowName) throws DataAccessException{
		List excludedTables = new ArrayList();
		excludedTables.add("Mail_Server");
		excludedTables.add("Template_Data");
		
		DataObject dataObject = PersistenceUtil.getWorkFlowDO(workflowName);
		((WritableDataObject) dataObject).clearOperations();
		List tableNames = dataObject.getTableNames();
		for (int i = 0; i < tableNames.size(); i++) {
			String tableName = (String)tableNames.get(i);
			
			if(excludedTables.contains(tableName)){
				continue;
			}
			Criteria cr = null;
			dataObject.deleteRows(tableName, cr);
		}
		PersistenceUtil.getPersistence().update(dataObject);
	}
	
	/**
	 * Same steps as the single-ID version, but for several root expressions fetched together.
	 */
	public static void deleteExpressionRecursively(List expressionIDs) throws DataAccessException{
		DataObject dataObject = fetchExpressionRecursively(expressionIDs);
		((WritableDataObject) dataObject).clearOperations();
		Criteria cr = null;
		dataObject.deleteRows("Expressions", cr);
		PersistenceUtil.getPersistence().update(dataObject);
	}
	
	/**
	 * Looks the task up by its Workflow_Unit ID through two personalities and merges both results.
	 * Operations are cleared so the shared private method starts from an object with no pending
	 * changes.
	 */
	public static void deleteTask(Long templateID, boolean deleteExpressionRecursively) throws DataAccessException { 
		Criteria cr = new Criteria(Column.getColumn("Workflow_Unit", "WORKFLOW_UNIT_ID"), templateID, 0);
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.merge(PersistenceUtil.getPersistence().getForPersonality("TaskTemplate_Pers", cr));
		dataObject.merge(PersistenceUtil.getPersistence().getForPersonality("TaskTemplate_Pers1", cr));
		((WritableDataObject) dataObject).clearOperations();
		deleteTask(dataObject, deleteExpressionRecursively);
	}

	/**
	 * Same as the ID version, but selects the task by its Templates NAME.
	 */
	public static void deleteTask(String taskName, boolean deleteExpressionRecursively) throws DataAccessException{
		Criteria cr = new Criteria(Column.getColumn("Templates", "NAME"), taskName, 0);
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.merge(PersistenceUtil.getPersistence().getForPersonality("TaskTemplate_Pers", cr));
		dataObject.merge(PersistenceUtil.getPersistence().getForPersonality("TaskTemplate_Pers1", cr));
		((WritableDataObject) dataObject).clearOperations();
		deleteTask(dataObject, deleteExpressionRecursively);
	}
	
	/**
	 * Chooses what else to remove from the tables present. A variable-update task may delete the
	 * expressions its index rows point at. A Java_Api task has nothing extra. A send-mail task
	 * loads its message and removes the Email_Message rows, plus its expressions when asked. The
	 * Workflow_Unit rows are marked last and everything goes out in one update.
	 */
	private static void deleteTask(DataObject dataObject, boolean deleteExpressionRecursively)
			throws DataAccessException {
		Row workflowUnitRow = dataObject.getRow("Workflow_Unit");
		// The criteria are built from the Workflow_Unit row before the object gains merged rows,
		// so they describe only that unit.
		Criteria cr = QueryConstructor.formCriteria(workflowUnitRow);
		if(dataObject.containsTable("Update_Template_Vars")){
			if(deleteExpressionRecursively){
				Iterator itr = dataObject.getRows("Update_Index_Vars");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					// Each call runs its own fetch and update, so these expressions are deleted
					// before the task rows are written.
					deleteExpressionRecursively((Long) row.get("EXPRESSION_ID"));
					deleteExpressionRecursively((Long) row.get("VAR_INDEX"));
				}
			}
		} else if (dataObject.containsTable("Java_Api")){
			// do nothing
		} else if (dataObject.containsTable("Email_Task")){
			// getMessageDetails takes an array, and this task has exactly one message.
			Long[] messageIDList = new Long[1];
			messageIDList[0] = (Long) dataObject.getRow("Email_Task").get("MESSAGE_ID");
			DataObject messageObject = PersistenceUtil.getMessageDetails(messageIDList);
			dataObject.merge(messageObject);
			
			if(deleteExpressionRecursively){
				List expressionIDList = new ArrayList();
				// The subject and body expression IDs are collected only if the message row was
				// found.
				if(messageObject.containsTable("Email_Message")) {
					expressionIDList.add(messageObject.getRow("Email_Message").get("MESSAGE_EXPR_ID"));
					expressionIDList.add(messageObject.getRow("Email_Message").get("SUBJECT_EXPR_ID"));
				}
				Iterator itr = dataObject.getRows("Email_To_Address");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					expressionIDList.add(row.get("TO_ADDRESS_EXPR_ID"));
				}
				itr = dataObject.getRows("Email_CC_Address");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					expressionIDList.add(row.get("CC_ADDRESS_EXPR_ID"));
				}
				expressionIDList.add(dataObject.getRow("Email_Task").get("FROM_ADDRESS_EXPR_ID"));
				// Every collected ID goes to one recursive delete, which makes one fetch and one
				// update.
				deleteExpressionRecursively(expressionIDList);
			}
			
			Criteria cr2 = null;
			// Message rows are marked even when expressions are kept, since deleting the
			// Workflow_Unit rows alone does not cover the merged message rows.
			dataObject.deleteRows("Email_Message",cr2);
		}
		
		dataObject.deleteRows("Workflow_Unit", cr);
		PersistenceUtil.getPersistence().update(dataObject);
	}

	/**
	 * Loads the expression and everything it refers to into a WorkFlowStructureImpl and returns
	 * all of it merged into one DataObject.
	 */
	public static DataObject fetchExpressionRecursively(Long expressionID) throws DataAccessException {
		WorkFlowStructure wfStruct = new WorkFlowStructureImpl();
		wfStruct.initExpressionFromDB(expressionID);
		return wfStruct.mergeAll();
	}
	
	/**
	 * List form: the trees of all given roots end up in the same returned DataObject.
	 */
	public static DataObject fetchExpressionRecursively(List expressionIDs) throws DataAccessException{
		WorkFlowStructure wfStruct = new WorkFlowStructureImpl();
		wfStruct.initExpressionFromDB(expressionIDs);
		return wfStruct.mergeAll();
	}
	
	/**
	 * A null list or a null from/subject/message argument leaves that part unchanged. A non-null value
	 * replaces it with newly parsed expressions named "<task>_<part>" or "<task>_<part>_<index>".
	 */
	public static void updateSendMailTask(String taskName, String fromAddress, String subject,
 String message, List toAddressList, List ccAddressList,HashMap varMap, HashMap objMap) throws DataAccessException, WelException {
 		// Fixed name prefixes. A list entry's expression name adds its position, for example the
 		// second to-address of task t is t_toaddress_1.
 		String fromAddressName = taskName + "_fromaddress";
		String subjectName = taskName + "_subject";
		String messageName = taskName + "_message";
		String toAddressName = taskName + "_toaddress";
		String ccAddressName = taskName + "_ccaddress";
		// Collects the IDs of replaced expressions. They are deleted only after the new rows have
		// been written.
		List delExpressionIDList = new ArrayList();
		
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		// Lists every table to load for the task. The last three are repeated in optList below.
		List tableList = new ArrayList();
		tableList.add("Templates");
		tableList.add("Task_Templates");
		tableList.add("Email_Task");
		tableList.add("Email_Message");
		tableList.add("Email_To_Address");
		tableList.add("Email_CC_Address");

		List optList = new ArrayList();
		optList.add("Email_Message");
		optList.add("Email_To_Address");
		optList.add("Email_CC_Address");

		Criteria cr = new Criteria(Column.getColumn("Templates", "NAME"), taskName,
		0);
		SelectQuery query = QueryConstructor.get(tableList, optList, cr);
		dataObject.merge(PersistenceUtil.getPersistence().get(query));
		// An empty result means no task with this name was found, so the method stops before any
		// expression is parsed.
		if (dataObject.isEmpty()) {
			throw new WelException("No sendmailtask configured with the specified name :" + taskName);
		}

		Long templateID = (Long)dataObject.getRow("Templates").get("TEMPLATE_ID");
		Row sendMailTaskRow = dataObject.getRow("Email_Task");
		Row messageRow = dataObject.getRow("Email_Message");
		
		if (toAddressList != null) {
			// Records the IDs of the existing to-address expressions before the new ones are
			// parsed and their rows added.
			Iterator itr = dataObject.getRows("Email_To_Address");
			while (itr.hasNext()) {
				delExpressionIDList.add(((Row) itr.next()).get("TO_ADDRESS_EXPR_ID"));
			}
			for (int i = 0; i < toAddressList.size(); i++) {
				String expressionName = toAddressName + "_" + i;
				WEParser parser = new WEParser();
				Long expressionID = parser.polulateExpressions(expressionName, (String) toAddressList.get(i), varMap, objMap);
				addToAddressTable(dataObject, templateID, expressionID);
			}
		}

		if (ccAddressList != null) {
			Iterator itr = dataObject.getRows("Email_CC_Address");
			while (itr.hasNext()) {
				delExpressionIDList.add(((Row) itr.next()).get("CC_ADDRESS_EXPR_ID"));
			}

			for (int i = 0; i < ccAddressList.size(); i++) {
				String expressionName = ccAddressName + "_" + i;
				WEParser parser = new WEParser();
				Long expressionID = parser.polulateExpressions(expressionName, (String) ccAddressList.get(i), varMap, objMap);
				addToCCAddressTable(dataObject, templateID, expressionID);
			}
		}

		WEParser parser = null;
		if (fromAddress != null) {
			delExpressionIDList.add(sendMailTaskRow.get("FROM_ADDRESS_EXPR_ID"));
			parser = new WEParser();
			Long fromExpressionID  = parser.polulateExpressions(fromAddressName, fromAddress, varMap, objMap);
			sendMailTaskRow.set("FROM_ADDRESS_EXPR_ID", fromExpressionID);
			dataObject.updateRow(sendMailTaskRow);
		}
		if (subject != null) {
			// A task without a message row gets a new one here, and its MESSAGE_ID is linked into
			// the Email_Task row so the two stay joined.
			if (messageRow == null) {
				messageRow = new Row("Email_Message");
				dataObject.addRow(messageRow);
				sendMailTaskRow.set("MESSAGE_ID", messageRow.get("MESSAGE_ID"));
				dataObject.updateRow(sendMailTaskRow);
			}
			else{
				// Only an existing message row has an old subject expression to replace.
				delExpressionIDList.add(messageRow.get("SUBJECT_EXPR_ID"));
			}
			parser = new WEParser();
			Long subjectExpressionID  = parser.polulateExpressions(subjectName, subject, varMap, objMap);
			messageRow.set("SUBJECT_EXPR_ID", subjectExpressionID);
			
			dataObject.updateRow(messageRow);
		}
		if (message != null) {
			delExpressionIDList.add(messageRow.get("MESSAGE_EXPR_ID"));
			parser = new WEParser();
			Long messageExpressionID  = parser.polulateExpressions(messageName, message, varMap, objMap);
			messageRow.set("MESSAGE_EXPR_ID", messageExpressionID);
			dataObject.updateRow(messageRow);
		}
		
		// All row changes go out in one update before any old expression is deleted.
		PersistenceUtil.getPersistence().update(dataObject);
		
		if (!delExpressionIDList.isEmpty()) {
			Criteria expCr = new Criteria(Column.getColumn("Expressions", "EXPRESSION_ID"), delExpressionIDList
					.toArray(), 8);
			PersistenceUtil.getPersistence().delete(expCr);
		}
	}
	
	/**
	 * Creates a send-mail task from scratch. Both address lists must be non-null because their
	 * sizes are read directly. Expressions are parsed in the order to-addresses, cc-addresses,
	 * from, subject, message. The message row is added before the Email_Task row, because that row
	 * copies MESSAGE_ID from it.
	 */
	public static Long addSendMailTask(Long workflowTemplateID, String taskName, String fromAddress, String subject, 
			String message, List toAddressList, List ccAddressList, HashMap varMap, HashMap objMap) throws DataAccessException, WelException { 
		String fromAddressName = taskName + "_fromaddress";
		String subjectName = taskName + "_subject";
		String messageName = taskName + "_message";
		String toAddressName = taskName + "_toaddress";
		String ccAddressName = taskName + "_ccaddress";
		
		DataObject dataObject = PersistenceUtil.getPersistence().constructDataObject();
		dataObject.merge(addTask(workflowTemplateID, taskName));
		Object workflowUnitID = dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID");
		
		// The server row is read before any parsing, and its SERVER_ID is stored on the new
		// Email_Task row.
		Row serverIDRow = getServerConfigTable(dataObject);
		
		for (int i = 0; i < toAddressList.size(); i++) {
			String expressionName = toAddressName + "_" + i;
			WEParser parser = new WEParser();
			Long expressionID  = parser.polulateExpressions(expressionName, (String) toAddressList.get(i), varMap, objMap);
			addToAddressTable(dataObject, workflowUnitID, expressionID);
		}
		
		for (int i = 0; i < ccAddressList.size(); i++) {
			String expressionName = ccAddressName + "_" + i;
			WEParser parser = new WEParser();
			Long expressionID  = parser.polulateExpressions(expressionName, (String) ccAddressList.get(i), varMap, objMap);
			addToCCAddressTable(dataObject, workflowUnitID, expressionID);
		}

		WEParser parser = new WEParser();
		Long fromExpressionID  = parser.polulateExpressions(fromAddressName, fromAddress, varMap, objMap);
		parser = new WEParser();
		Long subjectExpressionID  = parser.polulateExpressions(subjectName, subject, varMap, objMap);
		parser = new WEParser();
		Long messageExpressionID  = parser.polulateExpressions(messageName, message, varMap, objMap);
		
		Row messageRow = addToMessageTable(dataObject, subjectExpressionID, messageExpressionID);
		addToEmailTaskTable(dataObject, workflowUnitID, fromExpressionID,messageRow ,serverIDRow);
		PersistenceUtil.getPersistence().update(dataObject);
		return  (Long)dataObject.getRow("Workflow_Unit").get("WORKFLOW_UNIT_ID");
	}

	/**
	 * Loads the Mail_Server table with no criteria and returns a single row from it as the task's
	 * server.
	 */
	private static Row getServerConfigTable(DataObject dataObject)
			throws DataAccessException {
		Criteria cr = null;
		return PersistenceUtil.getPersistence().get("Mail_Server", cr).getRow("Mail_Server");
	}

	/**
	 * Adds one to-address row linking the task to a parsed expression. Nothing is written until
	 * the caller updates.
	 */
	private static void addToAddressTable(DataObject dataObject, Object workflowUnitID, Long expressionID) throws DataAccessException {
		Row toAddressRow = new Row("Email_To_Address");
		toAddressRow.set("TASK_TEMPLATE_ID", workflowUnitID);
		toAddressRow.set("TO_ADDRESS_EXPR_ID", expressionID);
		dataObject.addRow(toAddressRow);
	}

	
	/**
	 * Same as addToAddressTable, but for carbon-copy addresses.
	 */
	private static void addToCCAddressTable(DataObject dataObject, Object workflowUnitID, Long expressionID) throws DataAccessException {
		Row ccAddressRow = new Row("Email_CC_Address");
		ccAddressRow.set("TASK_TEMPLATE_ID", workflowUnitID);
		ccAddressRow.set("CC_ADDRESS_EXPR_ID", expressionID);
		dataObject.addRow(ccAddressRow);
	}
	
	/**
	 * Returns the new row so the caller can copy its MESSAGE_ID into the Email_Task row.
	 */
	private static Row addToMessageTable(DataObject dataObject, Long subjectID, Long messageID) throws DataAccessException {
		Row messageRow = new Row("Email_Message");
		messageRow.set("MESSAGE_EXPR_ID", messageID);
		messageRow.set("SUBJECT_EXPR_ID", subjectID);
		dataObject.addRow(messageRow);
		return messageRow;
	}
	
	/**
	 * Links the task, its mail server, the from-address expression and the message row through one
	 * Email_Task row.
	 */
	private static void addToEmailTaskTable(DataObject dataObject, Object workflowUnitID, Long fromAddrExpressionID, Row messageIDRow, Row serverIDRow) throws DataAccessException {
		Row emailTaskRow = new Row("Email_Task");
		emailTaskRow.set("TASK_TEMPLATE_ID", workflowUnitID);
		emailTaskRow.set("SERVER_ID", serverIDRow.get("SERVER_ID"));
		emailTaskRow.set("FROM_ADDRESS_EXPR_ID", fromAddrExpressionID);
		emailTaskRow.set("MESSAGE_ID", messageIDRow.get("MESSAGE_ID"));
		dataObject.addRow(emailTaskRow);
	}
	
}
