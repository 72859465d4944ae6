package com.adventnet.me.opmanager.aiops.recommendation.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Storage of the forecast recommendations (table FORECAST_RECOMMENDATION, one row per alert
 * entity; STATUS 0 while its alert waits to be raised, 1 once raised) and the device facts the
 * recommendation texts use.
 */
public class RecommendationDBUtil {

	static final String TABLE = "FORECAST_RECOMMENDATION"; //No I18N
	static final int STATUS_NOT_RAISED = 0;
	static final int STATUS_RAISED = 1;

	private static final RecommendationDBUtil INSTANCE = new RecommendationDBUtil();

	public static RecommendationDBUtil getInstance() {
		return INSTANCE;
	}

	public void addDataObjectToDB(DataObject dObj) throws DataAccessException {
		DataAccess.add(dObj);
	}

	public void updateRecommendations(List<UpdateQuery> updateQueryList) throws DataAccessException {
		DataAccess.update(updateQueryList);
	}

	/** The alerts of the entities were raised: their recommendations become visible. */
	public void updateRecommendationStatus(List<String> entities) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl(TABLE);
		query.setUpdateColumn("STATUS", STATUS_RAISED); //No I18N
		query.setCriteria(new Criteria(new Column(TABLE, "ENTITY"), entities.toArray(new String[0]), QueryConstants.IN)); //No I18N
		DataAccess.update(query);
	}

	/** The disk size of the device in GB (OPMANAGEROBJECT.HARDDISKSIZE), or null when unknown. */
	public Long getDiskCapacity(String moName) {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT HARDDISKSIZE FROM OPMANAGEROBJECT WHERE NAME = ?")) { //No I18N
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					long size = rs.getLong(1);
					return rs.wasNull() ? null : size;
				}
			}
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(RecommendationDBUtil.class.getName()).log(java.util.logging.Level.WARNING, "RecommendationDBUtil.getDiskCapacity() :: " + moName, ex);
		}
		return null;
	}

	private static List<String> strings(String sql, Object param) {
		List<String> values = new ArrayList<>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(RecommendationDBUtil.class.getName()).log(Level.WARNING, "RecommendationDBUtil :: " + sql + " :: " + param, ex);
		}
		return values;
	}

	/** Display names of the applications monitored on the device (monitors of the application-monitoring plug-in hosted on it). */
	public List<String> getAppsRunningOnDevice(String moName) {
		return strings("SELECT mo.DISPLAYNAME FROM APMObject a JOIN ManagedObject mo ON mo.NAME = a.NAME WHERE LOWER(a.SOURCE) = LOWER(?) ORDER BY mo.DISPLAYNAME", moName); //No I18N
	}

	/** The databases of an SQL Server instance monitor: the instances its poll last collected. */
	public List<String> getAssociatedDBsForSQLInstance(long pollID) {
		return strings("SELECT INSTANCE FROM CurrentPollStatistics WHERE POLLID = ? ORDER BY INSTANCE", pollID); //No I18N
	}

	/**
	 * VMs (VwVMDatastoreMapping: VM_ID, DATASTORE_ID) stored on the datastore of that name and on no
	 * other datastore; the datastore and the VMs are joined to their managed objects through
	 * VwENTITYMOMAPPING.
	 */
	private static final String EXCLUSIVE_VMS_SQL = " FROM VwVMDatastoreMapping m" //No I18N
			+ " JOIN VwENTITYMOMAPPING dsem ON dsem.ENTITY_ID = m.DATASTORE_ID AND dsem.ENTITY_TYPE = 'Datastore'" //No I18N
			+ " JOIN ManagedObject dsmo ON dsmo.MOID = dsem.MOID" //No I18N
			+ " JOIN VwENTITYMOMAPPING vmem ON vmem.ENTITY_ID = m.VM_ID AND vmem.ENTITY_TYPE = 'VirtualMachine'" //No I18N
			+ " JOIN ManagedObject vmo ON vmo.MOID = vmem.MOID" //No I18N
			+ " WHERE dsmo.NAME = ? AND NOT EXISTS (SELECT 1 FROM VwVMDatastoreMapping o WHERE o.VM_ID = m.VM_ID AND o.DATASTORE_ID <> m.DATASTORE_ID)"; //No I18N

	/** Display names of the VMs that live on this datastore alone. */
	public List<String> getVMsExclusiveForThisDatastore(String moName) {
		return strings("SELECT vmo.DISPLAYNAME" + EXCLUSIVE_VMS_SQL + " ORDER BY vmo.DISPLAYNAME", moName); //No I18N
	}

	/** The vCenter managed object references (VwVMProps.VM_MOR) of the VMs that live on this datastore alone. */
	public List<String> getVMsMORsExclusiveForThisDatastore(String moName) {
		return strings("SELECT vp.VM_MOR" + EXCLUSIVE_VMS_SQL.replace(" WHERE ", " JOIN VwVMProps vp ON vp.VM_ID = m.VM_ID WHERE ") + " AND vp.VM_MOR IS NOT NULL ORDER BY vmo.DISPLAYNAME", moName); //No I18N
	}

	/**
	 * The last values of the device's SQL Server transaction-log monitors, by monitor name:
	 * Properties with VAL (a Double) and INSTANCE; the aggregate instance _Total where collected.
	 */
	public Map<String, Properties> getMSSQLTransactionLogMonitorsDetails(String moName) {
		Map<String, Properties> monitors = new LinkedHashMap<>();
		String sql = "SELECT pd.NAME, cps.INSTANCE, cps.VAL FROM PolledData pd JOIN CurrentPollStatistics cps ON cps.POLLID = pd.ID" //No I18N
				+ " WHERE pd.AGENT = ? AND pd.NAME LIKE 'MSSQLLogFile%' AND cps.VAL IS NOT NULL ORDER BY pd.NAME"; //No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String name = rs.getString(1);
					String instance = rs.getString(2);
					if (!monitors.containsKey(name) || "_Total".equals(instance)) { //No I18N
						Properties values = new Properties();
						values.put("VAL", Double.valueOf(rs.getDouble(3))); //No I18N
						values.put("INSTANCE", instance == null ? "" : instance); //No I18N
						monitors.put(name, values);
					}
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(RecommendationDBUtil.class.getName()).log(Level.WARNING, "RecommendationDBUtil.getMSSQLTransactionLogMonitorsDetails() :: " + moName, ex);
		}
		return monitors;
	}
}
