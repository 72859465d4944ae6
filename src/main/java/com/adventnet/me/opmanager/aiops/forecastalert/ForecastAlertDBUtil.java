package com.adventnet.me.opmanager.aiops.forecastalert;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of the forecast alerts: the rules (FORECAST_RULE, with their recommendation template
 * through FORECASTRULE_TO_RCMNTEMPLATE), the global settings (SystemSettings FORECAST_ALERTS and
 * FORECASTALERT_BUSINESSHOURS), the alerts kept until business hours (FORECAST_ALERT), and the
 * monitors a rule forecasts (GRAPHTOPOLLMAP of the rule's graph or perfgroup).
 */
public class ForecastAlertDBUtil
{
	static final String ALERT_TABLE = "FORECAST_ALERT";//No I18N
	static final String RULE_TABLE = "FORECAST_RULE";//No I18N

	private static final ForecastAlertDBUtil INSTANCE = new ForecastAlertDBUtil();

	public static ForecastAlertDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The alerts kept to be raised in business hours. */
	public DataObject getForecastAlertsFromDB() throws DataAccessException
	{
		return DataAccess.get(ALERT_TABLE, (Criteria) null);
	}

	/** The kept alerts that were not raised yet (empty when the last ones were raised). */
	public DataObject previousAlertsRaised() throws DataAccessException
	{
		return getForecastAlertsFromDB();
	}

	public void deleteForecastAlerts() throws DataAccessException
	{
		DataAccess.delete(ALERT_TABLE, (Criteria) null);
	}

	/** Adds a FORECAST_ALERT row for the alert to the DataObject and gives the row. */
	public Row addAlertToRowObj(long pollID, String deviceName, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, DataObject dObj, long currentTime) throws DataAccessException
	{
		Row row = new Row(ALERT_TABLE);
		row.set("POLLID", pollID);//No I18N
		row.set("MONAME", deviceName);//No I18N
		row.set("SEVERITY", severity);//No I18N
		row.set("ENTITY", entity);//No I18N
		row.set("CATEGORY", category);//No I18N
		row.set("MMESSAGE", message);//No I18N
		row.set("ALARMCODE", alarmCode);//No I18N
		row.set("DISPLAYNAME", displayName);//No I18N
		row.set("EVENTTYPE", eventType);//No I18N
		row.set("CREATED_TIME", currentTime);//No I18N
		dObj.addRow(row);
		return row;
	}

	public void addForecastAlertsToDB(DataObject dObj) throws DataAccessException
	{
		DataAccess.add(dObj);
	}

	/** The SystemSettings rows of the forecast alerts (FORECAST_ALERTS, FORECASTALERT_BUSINESSHOURS). */
	public DataObject getGlobalForecastConfigs() throws DataAccessException
	{
		return DataAccess.get("SystemSettings", new Criteria(Column.getColumn("SystemSettings", "PROPNAME"),//No I18N
				new String[] {"FORECAST_ALERTS", "FORECASTALERT_BUSINESSHOURS"}, QueryConstants.IN));//No I18N
	}

	public void updateGlobalRule(String alert, String businessHours, String selCustomerID) throws DataAccessException
	{
		setSystemSetting("FORECAST_ALERTS", alert);//No I18N
		if (businessHours != null)
		{
			setSystemSetting("FORECASTALERT_BUSINESSHOURS", businessHours);//No I18N
		}
	}

	private void setSystemSetting(String name, String value) throws DataAccessException
	{
		UpdateQuery query = new UpdateQueryImpl("SystemSettings");//No I18N
		query.setCriteria(new Criteria(Column.getColumn("SystemSettings", "PROPNAME"), name, QueryConstants.EQUAL));//No I18N
		query.setUpdateColumn("PROPVAL", value);//No I18N
		if (DataAccess.update(query) == 0)
		{
			DataObject dobj = DataAccess.constructDataObject();
			Row row = new Row("SystemSettings");//No I18N
			row.set("PROPNAME", name);//No I18N
			row.set("PROPVAL", value);//No I18N
			dobj.addRow(row);
			DataAccess.add(dobj);
		}
	}

	public void executeUpdateQueries(List<UpdateQuery> queries) throws DataAccessException
	{
		DataAccess.update(queries);
	}

	private SelectQuery rulesQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table(RULE_TABLE));
		query.addSelectColumn(new Column(RULE_TABLE, "*"));//No I18N
		query.addSelectColumn(new Column("GRAPHDETAILS", "*"));//No I18N
		query.addJoin(new Join(RULE_TABLE, "GRAPHDETAILS", new String[] {"PERFGROUPNAME"}, new String[] {"GRAPHNAME"}, Join.LEFT_JOIN));//No I18N
		return query;
	}

	/** Every rule, with the graph of the rules made on one graph. */
	public DataObject getForecastRulesFromDB() throws DataAccessException
	{
		return DataAccess.get(rulesQuery());
	}

	public DataObject getforecastRule(int ruleID) throws DataAccessException
	{
		SelectQuery query = rulesQuery();
		query.setCriteria(new Criteria(Column.getColumn(RULE_TABLE, "ID"), ruleID, QueryConstants.EQUAL));//No I18N
		return DataAccess.get(query);
	}

	public DataObject ruleIDExists(int ruleID) throws DataAccessException
	{
		return DataAccess.get(RULE_TABLE, new Criteria(Column.getColumn(RULE_TABLE, "ID"), ruleID, QueryConstants.EQUAL));//No I18N
	}

	public void updateForecastRule(int ruleID, String valueColumnName, boolean alertEnabled, int critical, int trouble, int attention, int rearm, String selCustomerID) throws DataAccessException
	{
		UpdateQuery query = new UpdateQueryImpl(RULE_TABLE);
		query.setCriteria(new Criteria(Column.getColumn(RULE_TABLE, "ID"), ruleID, QueryConstants.EQUAL));//No I18N
		if (valueColumnName != null)
		{
			query.setUpdateColumn("VALUE_COLUMN_NAME", valueColumnName);//No I18N
		}
		query.setUpdateColumn("RAISE_ALERT", alertEnabled);//No I18N
		query.setUpdateColumn("CRITICAL", critical);//No I18N
		query.setUpdateColumn("TROUBLE", trouble);//No I18N
		query.setUpdateColumn("ATTENTION", attention);//No I18N
		query.setUpdateColumn("REARM", rearm);//No I18N
		DataAccess.update(query);
	}

	/** The rules with their recommendation templates (FORECASTRULE_TO_RCMNTEMPLATE, RECOMMENDATIONTEMPLATE). */
	public DataObject getForecastRulesAndRecommendationsFromDB() throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table(RULE_TABLE));
		query.addSelectColumn(new Column(RULE_TABLE, "*"));//No I18N
		query.addSelectColumn(new Column("FORECASTRULE_TO_RCMNTEMPLATE", "*"));//No I18N
		query.addSelectColumn(new Column("RECOMMENDATIONTEMPLATE", "*"));//No I18N
		query.addJoin(new Join(RULE_TABLE, "FORECASTRULE_TO_RCMNTEMPLATE", new String[] {"ID"}, new String[] {"RULE_ID"}, Join.LEFT_JOIN));//No I18N
		query.addJoin(new Join("FORECASTRULE_TO_RCMNTEMPLATE", "RECOMMENDATIONTEMPLATE", new String[] {"RECOMMENDATIONTEMPLATE_ID"}, new String[] {"RECOMMENDATIONTEMPLATE_ID"}, Join.LEFT_JOIN));//No I18N
		return DataAccess.get(query);
	}

	/** GRAPHTOPOLLMAP rows of the graphs of the perfgroup (PERFGROUPTOMONITOR, PERFGROUP). */
	public DataObject getPDsToBeForecastedForPerfgroup(String perfgroup) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table("GRAPHTOPOLLMAP"));//No I18N
		query.addSelectColumn(new Column("GRAPHTOPOLLMAP", "*"));//No I18N
		query.addJoin(new Join("GRAPHTOPOLLMAP", "PERFGROUPTOMONITOR", new String[] {"GRAPHID"}, new String[] {"GRAPHID"}, Join.INNER_JOIN));//No I18N
		query.addJoin(new Join("PERFGROUPTOMONITOR", "PERFGROUP", new String[] {"PERFGROUPID"}, new String[] {"PERFGROUPID"}, Join.INNER_JOIN));//No I18N
		query.setCriteria(new Criteria(Column.getColumn("PERFGROUP", "PERFGROUPNAME"), perfgroup, QueryConstants.EQUAL));//No I18N
		return DataAccess.get(query);
	}

	/** GRAPHTOPOLLMAP rows of the graph of the name. */
	public DataObject getPDsToBeForecastedForGraphName(String graphName) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table("GRAPHTOPOLLMAP"));//No I18N
		query.addSelectColumn(new Column("GRAPHTOPOLLMAP", "*"));//No I18N
		query.addJoin(new Join("GRAPHTOPOLLMAP", "GRAPHDETAILS", new String[] {"GRAPHID"}, new String[] {"GRAPHID"}, Join.INNER_JOIN));//No I18N
		query.setCriteria(new Criteria(Column.getColumn("GRAPHDETAILS", "GRAPHNAME"), graphName, QueryConstants.EQUAL));//No I18N
		return DataAccess.get(query);
	}

	/** GRAPHTOPOLLMAP rows of the poll ids with their GRAPHDETAILS, PROTOCOLDETAILS and GRAPHTYPE rows. */
	public DataObject getPollIDVsGraphProps(List<Long> pollIDs) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table("GRAPHTOPOLLMAP"));//No I18N
		query.addSelectColumn(new Column("GRAPHTOPOLLMAP", "*"));//No I18N
		query.addSelectColumn(new Column("GRAPHDETAILS", "*"));//No I18N
		query.addSelectColumn(new Column("PROTOCOLDETAILS", "*"));//No I18N
		query.addSelectColumn(new Column("GRAPHTYPE", "*"));//No I18N
		query.addJoin(new Join("GRAPHTOPOLLMAP", "GRAPHDETAILS", new String[] {"GRAPHID"}, new String[] {"GRAPHID"}, Join.INNER_JOIN));//No I18N
		query.addJoin(new Join("GRAPHDETAILS", "PROTOCOLDETAILS", new String[] {"PROTOCOLID"}, new String[] {"PROTOCOLID"}, Join.LEFT_JOIN));//No I18N
		query.addJoin(new Join("GRAPHDETAILS", "GRAPHTYPE", new String[] {"GRAPHTYPEID"}, new String[] {"GRAPHTYPEID"}, Join.LEFT_JOIN));//No I18N
		query.setCriteria(new Criteria(Column.getColumn("GRAPHTOPOLLMAP", "POLLID"), pollIDs.toArray(new Long[0]), QueryConstants.IN));//No I18N
		return DataAccess.get(query);
	}

	/** Poll id to AGENT, OID, INSTANCE, GROUPNAME (of PolledData) and DISPLAYNAME (of the device). */
	public Map<Long, Map<String, String>> getMOPropsForPollIDs(List<Long> pollIDs) throws Exception
	{
		Map<Long, Map<String, String>> result = new HashMap<Long, Map<String, String>>();
		if (pollIDs.isEmpty())
		{
			return result;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < pollIDs.size(); i++)
		{
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "SELECT pd.ID, pd.AGENT, pd.OID, pd.INSTANCE, pd.GROUPNAME, mo.DISPLAYNAME FROM PolledData pd INNER JOIN ManagedObject mo ON mo.NAME=pd.AGENT WHERE pd.ID IN (" + marks + ")";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < pollIDs.size(); i++)
			{
				ps.setLong(i + 1, pollIDs.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map<String, String> props = new HashMap<String, String>();
					props.put("AGENT", rs.getString("AGENT"));//No I18N
					props.put("OID", rs.getString("OID"));//No I18N
					props.put("INSTANCE", rs.getString("INSTANCE"));//No I18N
					props.put("GROUPNAME", rs.getString("GROUPNAME"));//No I18N
					props.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));//No I18N
					result.put(rs.getLong("ID"), props);
				}
			}
		}
		return result;
	}
}
