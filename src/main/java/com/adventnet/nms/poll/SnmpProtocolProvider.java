package com.adventnet.nms.poll;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects a group of SNMP polls of one agent: the single polls each by a GET, the polls of
 * several instances by walks of their table columns (grouped under their table oid); each kind
 * is stored once all its answers are in.
 */
public class SnmpProtocolProvider implements ProtocolProvider
{
	/** The three processes using the most memory on each agent, as shown in alarm messages. */
	public static Hashtable top3MemProcesses = new Hashtable();

	public void collectData(Vector pdatas)
	{
		long now = System.currentTimeMillis();
		Vector singles = new Vector();
		HashMap tables = new HashMap();
		String agent = null;
		for (int i = 0; i < pdatas.size(); i++)
		{
			PolledData pd = (PolledData) pdatas.elementAt(i);
			if (pd == null || !pd.getActive())
			{
				continue;
			}
			agent = pd.getAgent();
			if (pd.getIsMultiplePolledData())
			{
				String oid = pd.getOid();
				int dot = oid.lastIndexOf('.');
				String tableoid = dot > 0 && !new ExpressionParser().getIsExpression(oid) ? oid.substring(0, dot) : oid;
				Vector v = (Vector) tables.get(tableoid);
				if (v == null)
				{
					v = new Vector();
					tables.put(tableoid, v);
				}
				v.addElement(pd);
			}
			else
			{
				singles.addElement(new SnmpPoll(pd));
			}
		}
		if (!singles.isEmpty())
		{
			CollectedInfo info = new CollectedInfo();
			info.setAgent(agent);
			info.setTime(now);
			new DataCollector(info, singles);
		}
		if (!tables.isEmpty())
		{
			CollectedInfo info = new CollectedInfo();
			info.setAgent(agent);
			info.setTime(now);
			new DataCollector(info, tables);
		}
	}
}
