/*
 * Walks, poll by poll, the SNMP columns each oid names and records one value per instance in the
 * shared CollectedInfo, or an error message when nothing came back or the walk threw. run hands
 * the whole loop to the SnmpPoll request pool and returns at once. The DataCollector learns of the
 * end through setResult, which runs once after every poll, whatever failed.
 */
package com.adventnet.nms.poll;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * The walk of the table columns of several polls of one agent (MultiplePolledData, oids under
 * the table oid): each instance found gives a value of its poll. A poll whose oid is an
 * expression of columns (".1.3.6.1.2.1.2.2.1.10 + .1.3.6.1.2.1.2.2.1.16") gets, per instance,
 * the value of the expression.
 */
public class MultipleSnmpPoll
{
	protected final Vector pds;
	protected final String tableoid;
	protected final CollectedInfo colinfo;
	protected final long time;

	public MultipleSnmpPoll(Vector pds, String tableoid, CollectedInfo colinfo, long time)
	{
		this.pds = pds;
		this.tableoid = tableoid;
		this.colinfo = colinfo;
		this.time = time;
	}

	/** Values of a column by instance (the oid after the column's). */
	private static Map<String, String> walk(SnmpTarget target, String column)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		target.setObjectID(column);
		SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
		// The column gets a leading dot so the prefix test matches the returned oids: column
		// .1.3.6.1.2.1.2.2.1.10 and oid .1.3.6.1.2.1.2.2.1.10.3 give instance 3.
		String prefix = column.startsWith(".") ? column : "." + column;
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			String oid = rows[i][0].getObjectID().toString();
			// Rows whose oid lies outside the column are left out.
			if (oid.startsWith(prefix + "."))
			{
				values.put(oid.substring(prefix.length() + 1), SnmpPoll.text(rows[i][0].getVariable()));
			}
		}
		return values;
	}

	/** Walks on a thread of the SNMP requests (see SnmpPoll). */
	public void run(DataCollector collector)
	{
		SnmpPoll.REQUESTS.execute(() -> collect(collector));
	}

	private void collect(DataCollector collector)
	{
		try
		{
			for (int i = 0; i < pds.size(); i++)
			{
				PolledData pd = (PolledData) pds.elementAt(i);
				// One target per poll, released in the finally even when the walk throws.
				SnmpTarget target = SnmpPoll.getTarget(pd);
				try
				{
					ExpressionParser parser = new ExpressionParser();
					if (new com.adventnet.nms.poll.ExpressionParser().getIsExpression(pd.getOid()))
					{
						Vector columns = com.adventnet.nms.poll.ExpressionParser.getOperands(pd.getOid());
						Map<String, Map<String, String>> byColumn = new LinkedHashMap<String, Map<String, String>>();
						for (int c = 0; c < columns.size(); c++)
						{
							String col = (String) columns.elementAt(c);
							// Only operands that start with a dot are walked as columns; numeric
							// constants stay in the expression.
							if (col.startsWith("."))
							{
								byColumn.put(col, walk(target, col));
							}
						}
						// convertToPostFix runs once per poll; its result is evaluated for each
						// instance after setVariablesHash binds that instance's column values,
						// keyed by column oid.
						String postfix = parser.convertToPostFix(pd.getOid());
						// The instances come from the first column walked; an instance missing
						// from another column gets no binding for that column.
						Map<String, String> first = byColumn.isEmpty() ? new LinkedHashMap<String, String>() : byColumn.values().iterator().next();
						for (String instance : first.keySet())
						{
							Hashtable vars = new Hashtable();
							for (Map.Entry<String, Map<String, String>> e : byColumn.entrySet())
							{
								String v = e.getValue().get(instance);
								if (v != null)
								{
									vars.put(e.getKey(), v);
								}
							}
							parser.setVariablesHash(vars);
							colinfo.setValue(pd, parser.evaluateExpr(postfix), instance);
						}
					}
					else
					{
						Map<String, String> values = walk(target, pd.getOid());
						// An empty walk records the target's error string and stores no value.
						if (values.isEmpty())
						{
							colinfo.setErrorMessage(pd, target.getErrorString());
						}
						for (Map.Entry<String, String> e : values.entrySet())
						{
							SnmpPoll.setValue(colinfo, pd, SnmpPoll.toValue(pd, e.getValue()), e.getKey());
						}
					}
				}
				catch (Exception e)
				{
					// A failure is recorded against this poll only, and the loop goes on to the
					// next one.
					colinfo.setErrorMessage(pd, String.valueOf(e.getMessage()));
				}
				finally
				{
					target.releaseResources();
				}
			}
		}
		finally
		{
			collector.setResult();
		}
	}
}
