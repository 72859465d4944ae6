package com.me.opmanager.server.topo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Writes changed device fields to the topology. In scalability mode (system property
 * topo.scalability) only the changed columns are written by SQL; otherwise the checked-out object
 * is stored through the topology API, which also releases its lock.
 */
public class CoreTopoUtil {
	private static final Logger LOGGER = Logger.getLogger(CoreTopoUtil.class.getName());
	public static boolean isScalabilityEnabled = Boolean.getBoolean("topo.scalability");
	private static final CoreTopoUtil INSTANCE = new CoreTopoUtil();
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	public static CoreTopoUtil getInstance() {
		return INSTANCE;
	}

	/** Writes the listed columns of an object that is not checked out. */
	public void updateObject(ManagedObject mo, UpdateTopoTable updateObj) throws SQLException {
		updateByQuery(mo.getName(), updateObj);
	}

	/** Stores a checked-out object (its old state given for comparison). */
	public void updateObject(OpManagerObject newObj, UpdateTopoTable updateObj, OpManagerObject oldObj) throws Exception {
		store(newObj, updateObj, newObj.getName());
	}

	public void updateObject(OpManagerObject newObj, UpdateTopoTable updateObj, String deviceName) throws Exception {
		store(newObj, updateObj, deviceName);
	}

	private void store(OpManagerObject newObj, UpdateTopoTable updateObj, String name) throws Exception {
		if (isScalabilityEnabled) {
			updateByQuery(name, updateObj);
			return;
		}
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		api.updateObject(newObj, false, true);
	}

	/**
	 * The per-column updates of the pollers: a failed write is logged and the poll goes on (the
	 * pollers call these outside any try), the object keeps its in-memory value.
	 */
	public void updateStateByQuery(ManagedObject oldObj, ManagedObject newObj) {
		if (oldObj == null || oldObj.getState() != newObj.getState()) {
			updateColumn(newObj.getName(), "ManagedObject.STATE#@DT@#int", newObj.getState());
		}
	}

	public void updateStatusByQuery(ManagedObject oldObj, ManagedObject newObj) {
		if (oldObj == null || oldObj.getStatus() != newObj.getStatus()) {
			updateColumn(newObj.getName(), "ManagedObject.STATUS#@DT@#int", newObj.getStatus());
		}
	}

	public void updateDebounceByQuery(ManagedObject oldObj, OpManagerObject newObj) {
		if (!(oldObj instanceof OpManagerObject) || ((OpManagerObject) oldObj).getDebounceCount() != newObj.getDebounceCount()) {
			updateColumn(newObj.getName(), "OpManagerObject.DEBOUNCECOUNT#@DT@#int", newObj.getDebounceCount());
		}
	}

	private void updateColumn(String name, String column, int value) {
		UpdateTopoTable upd = new UpdateTopoTable();
		upd.setProperty(column, value);
		try {
			updateByQuery(name, upd);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Unable to update " + column + " of " + name, e);
		}
	}

	/** One UPDATE per table: SET the listed columns WHERE NAME is the object's name. */
	void updateByQuery(String name, UpdateTopoTable updateObj) throws SQLException {
		Map<String, Map<String, Object>> byTable = new LinkedHashMap<String, Map<String, Object>>();
		for (Map.Entry<String, Object> e : updateObj.getProperties().entrySet()) {
			String key = e.getKey();
			int sep = key.indexOf(UpdateTopoTable.TYPE_SEPARATOR);
			String tableColumn = sep < 0 ? key : key.substring(0, sep);
			int dot = tableColumn.indexOf('.');
			String table = tableColumn.substring(0, dot);
			String column = tableColumn.substring(dot + 1);
			if (!IDENTIFIER.matcher(table).matches() || !IDENTIFIER.matcher(column).matches()) {
				throw new SQLException("Not a table column: " + key);
			}
			byTable.computeIfAbsent(table, t -> new LinkedHashMap<String, Object>()).put(column, e.getValue());
		}
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			for (Map.Entry<String, Map<String, Object>> t : byTable.entrySet()) {
				StringBuilder sql = new StringBuilder("UPDATE ").append(t.getKey()).append(" SET ");
				int i = 0;
				for (String col : t.getValue().keySet()) {
					sql.append(i++ == 0 ? "" : ", ").append(col).append(" = ?");
				}
				sql.append(" WHERE NAME = ?");
				try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
					i = 1;
					for (Object v : t.getValue().values()) {
						ps.setObject(i++, v);
					}
					ps.setString(i, name);
					ps.executeUpdate();
				}
			}
		}
		LOGGER.log(Level.FINE, "Topology of {0} updated: {1}", new Object[]{name, updateObj.getProperties().keySet()});
	}
}
