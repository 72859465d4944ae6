package com.adventnet.me.opmanager.aiops.forecastalert;

/**
 * One forecast alert rule (a row of FORECAST_RULE): which performance data it forecasts, the
 * threshold it forecasts the time to, and the hours left before each severity is raised.
 */
public class ForecastRule
{
	/** FORECAST_ALERTS of the system settings: forecast alerts on or off for the whole server. */
	public static boolean forecastAlertGlobalSwitch = false;

	/** FORECASTALERT_BUSINESSHOURS of the system settings. */
	public static String businessHours;

	private String name;
	private String perfgroup;
	private boolean isPerfgroup;
	private boolean raiseAlerts;
	private int historicalData;
	private String columnName;
	private int critical;
	private int trouble;
	private int attention;
	private int rearm;
	private String algorithm;
	private boolean percentageBased;
	private boolean suppressNegatives;
	private String tableName;
	private long thresholdValue;
	private int minimumDataPoints;
	private boolean availableResourceIndicator;
	private boolean instanceSpecific;

	public void setName(String name) { this.name = name; }

	public String getPerfgroup() { return perfgroup; }
	public void setPerfgroup(String perfgroup) { this.perfgroup = perfgroup; }

	/** The rule is on a performance group rather than a single monitor. */
	public boolean isPerfgroup() { return isPerfgroup; }
	public void setPerfgroup(boolean isPerfgroup) { this.isPerfgroup = isPerfgroup; }

	public void setRaiseAlerts(boolean raiseAlerts) { this.raiseAlerts = raiseAlerts; }

	/** The rule raises alerts when it does and forecast alerts are on for the server. */
	public boolean isAlertingEnabled() { return raiseAlerts && forecastAlertGlobalSwitch; }

	/** Days of data the forecast is trained on. */
	public int getHistoricalData() { return historicalData; }
	public void setHistoricalData(int historicalData) { this.historicalData = historicalData; }

	/** VAL, MINVALUE or MAXVALUE of the statistics table. */
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }

	public int getCritical() { return critical; }
	public void setCritical(int critical) { this.critical = critical; }

	public int getTrouble() { return trouble; }
	public void setTrouble(int trouble) { this.trouble = trouble; }

	public int getAttention() { return attention; }
	public void setAttention(int attention) { this.attention = attention; }

	public int getRearm() { return rearm; }
	public void setRearm(int rearm) { this.rearm = rearm; }

	public String getAlgorithm() { return algorithm; }
	public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }

	public boolean isPercentageBased() { return percentageBased; }
	public void setPercentageBased(boolean percentageBased) { this.percentageBased = percentageBased; }

	public boolean isSuppressNegatives() { return suppressNegatives; }
	public void setSuppressNegatives(boolean suppressNegatives) { this.suppressNegatives = suppressNegatives; }

	/** Statistics table (METATABLE) the data is read from. */
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }

	public long getThresholdValue() { return thresholdValue; }
	public void setThresholdValue(long thresholdValue) { this.thresholdValue = thresholdValue; }

	public int getMinimumDataPoints() { return minimumDataPoints; }
	public void setMinimumDataPoints(int minimumDataPoints) { this.minimumDataPoints = minimumDataPoints; }

	/** The value measures what is still free, so the threshold is reached from above. */
	public boolean isAvailableResourceIndicator() { return availableResourceIndicator; }
	public void setAvailableResourceIndicator(boolean availableResourceIndicator) { this.availableResourceIndicator = availableResourceIndicator; }

	public boolean isInstanceSpecific() { return instanceSpecific; }
	public void setInstanceSpecific(boolean instanceSpecific) { this.instanceSpecific = instanceSpecific; }

	public String toString()
	{
		return "ForecastRule[" + name + ", " + tableName + "." + columnName + ", threshold " + thresholdValue + "]";//No I18N
	}
}
