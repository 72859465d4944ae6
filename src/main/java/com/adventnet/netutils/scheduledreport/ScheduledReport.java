package com.adventnet.netutils.scheduledreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Scheduled reports of the tools: the columns each report shows (table ScheduledReportColumns, in
 * COLUMN_INDEX order), keyed by the name the report's query or data gives the column.
 */
public class ScheduledReport
{
	/** Column name to the heading (in the user's language) of the report's columns, in their order. */
	public static LinkedHashMap getColumnNames(String qRptName) throws Exception
	{
		LinkedHashMap columns = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("ScheduledReportColumns"));
		query.addSelectColumn(new Column(null, "*"));
		query.setCriteria(new Criteria(new Column("ScheduledReportColumns", "REPORT_NAME"), qRptName, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(new Column("ScheduledReportColumns", "COLUMN_INDEX"), true));
		DataObject dataObject = DataAccess.get(query);
		Iterator itr = dataObject.getRows("ScheduledReportColumns");
		while (itr.hasNext())
		{
			Row row = (Row) itr.next();
			columns.put(row.get("COLUMN_NAME"), I18nUtil.getMsg((String) row.get("DISPLAY_NAME")));
		}
		return columns;
	}
}
