package com.adventnet.me.opmanager.server.syslog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The syslog rules (SYSLOGRULESLIST) and the cache of their names that the syslog matching reads. */
public class SysLogDBUtil
{
	private static final SysLogDBUtil INSTANCE = new SysLogDBUtil();
	private volatile List<String> ruleNames = Collections.emptyList();

	public static SysLogDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The rows of the rules of that name; empty when there is none. */
	public DataObject CheckForRuleNames(String ruleName) throws Exception
	{
		return DataAccess.get("SYSLOGRULESLIST", new Criteria(Column.getColumn("SYSLOGRULESLIST", "RULENAME"), ruleName, 0));//No I18N
	}

	/** Reads the rules again, after rules came or changed. */
	public void updateSyslogRulesCache()
	{
		List<String> names = new ArrayList<String>();
		try
		{
			DataObject rules = DataAccess.get("SYSLOGRULESLIST", (Criteria) null);//No I18N
			Iterator it = rules.getRows("SYSLOGRULESLIST");//No I18N
			while (it.hasNext())
			{
				names.add((String) ((Row) it.next()).get("RULENAME"));//No I18N
			}
			ruleNames = names;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SysLogDBUtil :: cannot read the syslog rules", e);//No I18N
		}
	}
}
