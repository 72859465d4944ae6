/*
 * Collects stored expression rows into one DataObject, walking the expression tree breadth first:
 * each pass looks up the current ids in every table of EXPRESSION_TABLES, merges the rows found
 * and gathers the operand ids those rows name as the next pass. A per-call set of seen ids means
 * each id is looked up at most once per call, so shared sub-expressions and cycles end the walk.
 * The DataObject lives in the instance across calls, and mergeAll hands it out.
 */
package com.adventnet.workengine.configuration.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.configuration.WorkFlowStructure;
import com.adventnet.workengine.util.PersistenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads stored expressions (the rows UpdateExpressionsTable writes) level by level: the rows of
 * every expression table keyed by the ids of this level, then the ids those rows refer to as
 * operands make the next level.
 */
public class WorkFlowStructureImpl implements WorkFlowStructure {
	/** Each expression table, its key column (the id shared with Expressions), then its operand columns. */
	private static final String[][] EXPRESSION_TABLES = {
		{"Expressions", "EXPRESSION_ID"},
		{"Numeric_Expressions", "NUMERIC_EXPRESSION_ID"},
		{"Integral_Expressions", "INTEGRAL_EXPRESSION_ID"},
		{"Decimal_Expressions", "DECIMAL_EXPRESSION_ID"},
		{"Boolean_Expressions", "BOOLEAN_EXPRESSION_ID"},
		{"String_Expressions", "STRING_EXPRESSION_ID"},
		{"Time_Expressions", "TIME_EXPRESSION_ID"},
		{"Int_Const_Opr_Expr", "INTEGRAL_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Int_Expr_Opr_Const", "INTEGRAL_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Int_Expr_Opr_Expr", "INTEGRAL_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Int_DataObj_Expr", "INTEGRAL_EXPRESSION_ID"},
		{"Int_Expr_To_Int", "INTEGRAL_EXPRESSION_ID", "EXPRESSION_ID"},
		{"Integral_Template_Vars", "INTEGRAL_EXPRESSION_ID"},
		{"Num_Const_Opr_Expr", "NUMERIC_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Num_Decimal_Opr_Expr", "NUMERIC_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Num_Expr_Opr_Const", "NUMERIC_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Num_Expr_Opr_Decimal", "NUMERIC_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Num_Expr_Opr_Expr", "NUMERIC_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Decimal_DataObj_Expr", "DECIMAL_EXPRESSION_ID"},
		{"Decimal_Template_Vars", "DECIMAL_EXPRESSION_ID"},
		{"Bool_Composed_Expr", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Bool_Const_Comp_Str", "BOOLEAN_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Bool_Expr_Comp_Expr", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Bool_Neg_Expr", "BOOLEAN_EXPRESSION_ID", "EXP_TO_BE_NEGATED"},
		{"Bool_Num_Comp_Const", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Bool_Num_Comp_Decimal", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Bool_Str_Comp_Const", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Bool_Str_Comp_Str", "BOOLEAN_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Bool_Time_Comp_Const", "BOOLEAN_EXPRESSION_ID", "LEFT_TIME_EXPRESSION_ID"},
		{"Bool_Time_Comp_Time", "BOOLEAN_EXPRESSION_ID", "LEFT_TIME_EXPRESSION_ID", "RIGHT_TIME_EXPRESSION_ID"},
		{"Boolean_Constants", "BOOLEAN_EXPRESSION_ID"},
		{"Boolean_Template_Vars", "BOOLEAN_EXPRESSION_ID"},
		{"Boolean_Variables", "BOOLEAN_EXPRESSION_ID"},
		{"Str_Const_Opr_Expr", "STRING_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Str_Expr_Opr_Const", "STRING_EXPRESSION_ID", "LEFT_EXPRESSION_ID"},
		{"Str_Expr_Opr_Expr", "STRING_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Str_DataObj_Expr", "STRING_EXPRESSION_ID"},
		{"Str_Deriv_Int_Vars", "INTEGRAL_EXPRESSION_ID", "LEFT_EXPRESSION_ID", "RIGHT_EXPRESSION_ID"},
		{"Str_Expr_To_Str", "STRING_EXPRESSION_ID", "EXPRESSION_ID"},
		{"String_Template_Vars", "STRING_EXPRESSION_ID"},
		{"Time_Constants", "TIME_EXPRESSION_ID"},
		{"Time_Expr_To_Time", "TIME_EXPRESSION_ID", "EXPRESSION_ID"},
		{"Time_Operator_Delta", "TIME_EXPRESSION_ID", "BASE_TIME_EXPRESSION_ID"},
		{"Time_Template_Vars", "TIME_EXPRESSION_ID"},
	};

	/**
	 * Created on the first initExpressionFromDB call and kept, so rows from successive calls
	 * accumulate here; null until then.
	 */
	private DataObject expressionsDO;

	/**
	 * Wraps the id in a list; a null id is dropped by the list version, so no query runs.
	 */
	public void initExpressionFromDB(Long expressionID) throws DataAccessException {
		List ids = new ArrayList();
		ids.add(expressionID);
		initExpressionFromDB(ids);
	}

	/**
	 * An empty list or one holding only nulls leaves the level empty: the DataObject is still
	 * created but no table is queried.
	 */
	public void initExpressionFromDB(List expressionIDs) throws DataAccessException {
		Persistence persistence = PersistenceUtil.getPersistence();
		if (expressionsDO == null) {
			expressionsDO = persistence.constructDataObject();
		}
		// Holds start ids and every operand id met so far, so an id reached twice is queued once.
		Set<Object> seen = new LinkedHashSet<>();
		List level = new ArrayList();
		for (Object id : expressionIDs) {
			if (id != null && seen.add(id)) {
				level.add(id);
			}
		}
		// Example: root 5 has a Bool_Composed_Expr row with LEFT 6 and RIGHT 7, so the next level
		// is [6, 7]; if a row of 7 names 5 again, seen drops it and the walk can end.
		while (!level.isEmpty()) {
			Object[] ids = level.toArray();
			List next = new ArrayList();
			for (String[] table : EXPRESSION_TABLES) {
				// The same ids are matched against each table's own key column, one query per
				// table, so each level costs 44 queries.
				DataObject rows = persistence.get(table[0], new Criteria(Column.getColumn(table[0], table[1]), ids, 8));
				// Tables with no matching rows are skipped before getRows is called on them.
				if (!rows.containsTable(table[0])) {
					continue;
				}
				Iterator it = rows.getRows(table[0]);
				while (it.hasNext()) {
					Row row = (Row) it.next();
					// Indexes from 2 on are the operand columns; a null operand column adds
					// nothing.
					for (int i = 2; i < table.length; i++) {
						Object operand = row.get(table[i]);
						if (operand != null && seen.add(operand)) {
							next.add(operand);
						}
					}
				}
				// Merged after the scan so every matched row is kept, whether or not it names
				// operands.
				expressionsDO.merge(rows);
			}
			level = next;
		}
	}

	/**
	 * Before any read this returns a new empty DataObject that is not stored; afterwards it
	 * returns the accumulating object itself.
	 */
	public DataObject mergeAll() throws DataAccessException {
		return expressionsDO == null ? PersistenceUtil.getPersistence().constructDataObject() : expressionsDO;
	}
}
