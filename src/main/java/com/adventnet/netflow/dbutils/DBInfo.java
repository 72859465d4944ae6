package com.adventnet.netflow.dbutils;

import com.adventnet.netflow.flow.util.NetFlowUtil;

/**
 * Writes the state of the flow module's database (support/debug/NFA_DBInfo.log): the flow tables
 * in use by period and their sizes, for the support information file.
 */
public class DBInfo
{
	public static void callMain()
	{
		String sizes = (NetFlowUtil.dbType == 1)
			? "select t.name as TABLE_NAME, sum(p.rows) as ROWS from sys.tables t join sys.partitions p on p.object_id = t.object_id and p.index_id in (0, 1) group by t.name order by sum(p.rows) desc"
			: "select relname as TABLE_NAME, n_live_tup as ROWS, pg_total_relation_size(relid) as BYTES from pg_stat_user_tables order by pg_total_relation_size(relid) desc";
		SupportUtility.write("NFA_DBInfo.log", new String[][] {
			{"Raw flow tables", "select LOOKUP_TABLENAME, DEVICE_ID, START_INDEX, END_INDEX from RawMetaTable order by START_INDEX"},
			{"DPI tables", "select LOOKUP_TABLENAME, AGENT_ID, START_INDEX, END_INDEX from DPI_MetaTable order by START_INDEX"},
			{"Table sizes", sizes},
		});
	}
}
