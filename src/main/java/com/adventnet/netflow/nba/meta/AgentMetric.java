/*
 * Describes an agent metric by a name, a display label and two settings, each NEVER, FIRST or
 * REPEAT (0 to 2), that record when it is stored in the DB and when it is logged. isValid ties
 * these together and toString prints them with its result.
 */
package com.adventnet.netflow.nba.meta;

/**<b>AgentMetric</b> holds the name and label of a metric, and when the
 * metric is stored in DB and logged.
 */
public class AgentMetric
{
	public static final long NEVER = 0;
	public static final long FIRST = 1;
	public static final long REPEAT = 2;

	public static boolean isValid(AgentMetric metric)
	{
		// Requires a non-blank name and label and both settings within 0 to 2; e.g. a dbtype of 3
		// makes the metric invalid.
		if ( (metric != null) && (metric.getName() != null) && (! metric.getName().trim().equals("")) &&
			 (metric.getLabel() != null) && (! metric.getLabel().trim().equals("")) &&
			 (metric.getDBType() >= NEVER) && (metric.getDBType() <= REPEAT) &&
			 (metric.getLogType() >= NEVER) && (metric.getLogType() <= REPEAT)
		   )
		{
			return true;
		}
		return false;
	}


	private String name = null;
	private String label = null;
	//when to store the metric in DB and when to log it: NEVER, FIRST or REPEAT
	private long dbtype = 0;
	/**
	 * Both settings default to 0, NEVER, which the two-argument constructor leaves unchanged.
	 */
	private long logtype = 0;

	AgentMetric()
	{
	}

	AgentMetric(String name, String label)
	{
		this.name = name;
		this.label = label;
	}

	AgentMetric(String name, String label, long dbtype, long logtype)
	{
		this.name = name;
		this.label = label;
		this.dbtype = dbtype;
		this.logtype = logtype;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public long getLogType()
	{
		return logtype;
	}

	public void setLogType(long type)
	{
		this.logtype = type;
	}

	public long getDBType()
	{
		return this.dbtype;
	}

	public void setDBType(long type)
	{
		this.dbtype = type;
	}

	@Override
	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("<AgentMetric");
		// The validity shown is recomputed from the current fields each time.
		content.append(" isValid=" + "\"" + isValid(this) + "\"");
		content.append(" name=" + "\"" + getName() + "\"");
		content.append(" label=" + "\"" + getLabel() + "\"");
		content.append(" dbtype=" + "\"" + getDBType() + "\"");
		content.append(" logtype=" + "\"" + getLogType() + "\"");
		content.append("/>");
		return content.toString();
	}

}
