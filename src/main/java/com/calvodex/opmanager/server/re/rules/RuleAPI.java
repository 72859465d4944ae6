package com.calvodex.opmanager.server.re.rules;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The rule vocabulary, read once: the operators for text and for numeric rule keys (OPERATORS, by
 * DATATYPE 'STRING', 'NUMERIC' or 'ALL') and the device rule types with their keys (RULETYPES,
 * RULEKEYS, RULEKEYTYPES). Each is null when it cannot be read.
 */
public class RuleAPI {
	private static final Logger LOGGER = Logger.getLogger("RuleEngine");//No I18N

	public static DataObject STRINGOPERATORS = operators("STRING");//No I18N
	public static DataObject NUMERICOPERATORS = operators("NUMERIC");//No I18N
	public static DataObject RULETYPES = deviceRuleTypes();

	private static DataObject operators(String dataType) {
		try {
			SelectQueryImpl q = new SelectQueryImpl(new Table("OPERATORS"));//No I18N
			q.addSelectColumn(new Column("OPERATORS", "*"));//No I18N
			Criteria c = new Criteria(new Column("OPERATORS", "DATATYPE"), dataType, 0);//No I18N
			q.setCriteria(c.or(new Criteria(new Column("OPERATORS", "DATATYPE"), "ALL", 0)));//No I18N
			q.addSortColumn(new SortColumn("OPERATORS", "OPERATORID", true));//No I18N
			return DataAccess.get(q);
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, "Cannot read the " + dataType + " rule operators", e);//No I18N
			return null;
		}
	}

	private static DataObject deviceRuleTypes() {
		try {
			String[] rtIds = {"RTID"};//No I18N
			String[] rkTypeIds = {"RULEKEYTYPEID"};//No I18N
			SelectQueryImpl q = new SelectQueryImpl(new Table("RULEKEYS"));//No I18N
			q.addSelectColumn(new Column("RULEKEYS", "*"));//No I18N
			q.addSelectColumn(new Column("RULETYPES", "*"));//No I18N
			q.addSelectColumn(new Column("RULEKEYTYPES", "*"));//No I18N
			q.addJoin(new Join("RULEKEYS", "RULETYPES", rtIds, rtIds, 1));//No I18N
			q.addJoin(new Join("RULEKEYS", "RULEKEYTYPES", rkTypeIds, rkTypeIds, 1));//No I18N
			q.setCriteria(new Criteria(new Column("RULETYPES", "RTID"), 1, 0));//No I18N
			q.addSortColumn(new SortColumn("RULEKEYS", "RULEKEYID", true));//No I18N
			return DataAccess.get(q);
		} catch (Throwable e) {
			LOGGER.log(Level.WARNING, "Cannot read the device rule types", e);//No I18N
			return null;
		}
	}
}
