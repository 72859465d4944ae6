// Stand-in for the server platform's failover table access (com.zoho.mickey.ha.DBUtil): the nodes of a
// failover pair are rows of FOSNodeDetails (IP, STATUS "serving"/"alive"/"down", BUILD_NUMBER,
// LAST_SERVING_TIME), read and written through DataAccess.
package com.zoho.mickey.ha;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBUtil {
	protected static final String TABLE = "FOSNodeDetails";

	protected DBUtil() {
	}

	private static Criteria is(String column, Object value) {
		return new Criteria(new Column(TABLE, column), value, 0);
	}

	public static DataObject getHADetails(Criteria c) throws InterruptedException {
		try {
			return DataAccess.get(TABLE, c);
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static String getServingNodeIP() throws DataAccessException {
		DataObject d = DataAccess.get(TABLE, is("STATUS", "serving"));
		return d.isEmpty() ? null : (String) d.getFirstValue(TABLE, "IP");
	}

	public static void updateStatus(String ipaddr, String status) throws DataAccessException {
		DataObject d = DataAccess.get(TABLE, is("IP", ipaddr));
		Row row = d.getFirstRow(TABLE);
		if (row == null) {
			throw new DataAccessException("No FOSNodeDetails row for " + ipaddr);
		}
		row.set("STATUS", status);
		if ("serving".equals(status)) {
			row.set("LAST_SERVING_TIME", Long.valueOf(System.currentTimeMillis()));
		}
		d.updateRow(row);
		DataAccess.update(d);
	}

	/** The address of the other node (one that is not down, where aliveNodesOnly), or null. */
	public static String getOtherNodeIP(boolean aliveNodesOnly) throws InterruptedException, DataAccessException, HAException {
		String self;
		try {
			self = new HAConfig().ipaddr();
		} catch (Exception e) {
			throw new HAException("Cannot read the failover settings", e);
		}
		Iterator it = DataAccess.get(TABLE, (Criteria) null).getRows(TABLE);
		while (it.hasNext()) {
			Row r = (Row) it.next();
			if (!String.valueOf(r.get("IP")).equals(self) && (!aliveNodesOnly || !"down".equals(r.get("STATUS")))) {
				return (String) r.get("IP");
			}
		}
		return null;
	}

	/** The STATUS values of the node's rows. */
	public static List getHealthStatus(String ipaddr) throws HAException {
		try {
			List statuses = new ArrayList();
			Iterator it = DataAccess.get(TABLE, is("IP", ipaddr)).getRows(TABLE);
			while (it.hasNext()) {
				statuses.add(((Row) it.next()).get("STATUS"));
			}
			return statuses;
		} catch (DataAccessException e) {
			throw new HAException("Cannot read the status of " + ipaddr, e);
		}
	}

	/** The address of the node that served last, or null. */
	public static String getLastServingIP() throws DataAccessException {
		String ip = null;
		long last = Long.MIN_VALUE;
		Iterator it = DataAccess.get(TABLE, (Criteria) null).getRows(TABLE);
		while (it.hasNext()) {
			Row r = (Row) it.next();
			Object t = r.get("LAST_SERVING_TIME");
			if (t instanceof Number && ((Number) t).longValue() > last) {
				last = ((Number) t).longValue();
				ip = (String) r.get("IP");
			}
		}
		return ip;
	}

	/** The rows with the highest BUILD_NUMBER. */
	public static DataObject getMaxBuildNumberDO() throws DataAccessException {
		DataObject all = DataAccess.get(TABLE, (Criteria) null);
		long max = Long.MIN_VALUE;
		Iterator it = all.getRows(TABLE);
		while (it.hasNext()) {
			Object b = ((Row) it.next()).get("BUILD_NUMBER");
			if (b instanceof Number) {
				max = Math.max(max, ((Number) b).longValue());
			}
		}
		return DataAccess.get(TABLE, is("BUILD_NUMBER", Long.valueOf(max)));
	}
}
