package com.adventnet.me.opmanager.aiops.recommendation.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.implementations.Recommendation;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.integration.exception.IntegrationException;
import com.me.opstor.integration.service.OpStorSnapshotService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds, updates and removes the recommendation of a forecast alert.
 */
public class RecommendationUtil {

	private static final RecommendationUtil INSTANCE = new RecommendationUtil();

	public static RecommendationUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * For a clearing alert (FORECAST-UP) the entity's recommendation expires. Otherwise the
	 * template's recommendation (title, impact, fix with their placeholder values) is written: as a
	 * new row waiting for its alert when the entity has no alert yet (replacing the entity's row that
	 * waits already), else as an update of the row.
	 */
	public void handleRecommendations(ForecastRule forecastRule, RecommendationTemplate template, String alarmCode, Alert alert, Row alertRow,
			DataObject recommendationDObj, DataObject updateRecommendationDObj, List<UpdateQuery> updateQueryList, List<String> expiredRecommendations,
			String entity, int timeToFillResource, double currentUsage, long pollID, String protocol, String groupname) throws DataAccessException {
		if ("FORECAST-UP".equals(alarmCode)) { //No I18N
			expiredRecommendations.add(entity);
			return;
		}
		Recommendation recommendation = template.getRecommendationObject();
		String title = recommendation.getTitle(alertRow, forecastRule, template);
		ImpactResult impact = recommendation.getImpact(alertRow, forecastRule, template, pollID, protocol, groupname);
		RecommendationResult result = recommendation.getRecommendation(alertRow, forecastRule, template, timeToFillResource, currentUsage, pollID, protocol, groupname);
		String impactText = impact != null ? impact.getMessage() : null;
		String impactProps = impact != null ? propsToJSON(impact.getImpactProps()) : null;
		String recommendationText = result != null ? result.getMessage() : null;
		String recommendationProps = result != null ? propsToJSON(result.getRecommendationProps()) : null;
		long now = System.currentTimeMillis();
		if (alert == null) {
			Row row = new Row(RecommendationDBUtil.TABLE);
			row.set("ENTITY", entity); //No I18N
			row.set("RECOMMENDATIONTEMPLATE_ID", template.getRecommendationID()); //No I18N
			row.set("POLLID", pollID); //No I18N
			row.set("TITLE", title); //No I18N
			row.set("IMPACT", impactText); //No I18N
			row.set("IMPACT_PROPS", impactProps); //No I18N
			row.set("RECOMMENDATION", recommendationText); //No I18N
			row.set("RECOMMENDATION_PROPS", recommendationProps); //No I18N
			row.set("STATUS", RecommendationDBUtil.STATUS_NOT_RAISED); //No I18N
			row.set("CREATEDTIME", now); //No I18N
			row.set("UPDATEDTIME", now); //No I18N
			// the entity's recommendation that another rule over the same monitor stored before is replaced
			if (DataAccess.get(RecommendationDBUtil.TABLE, new Criteria(new Column(RecommendationDBUtil.TABLE, "ENTITY"), entity, QueryConstants.EQUAL)).isEmpty()) { //No I18N
				recommendationDObj.addRow(row);
			} else {
				expiredRecommendations.add(entity);
				updateRecommendationDObj.addRow(row);
			}
		} else {
			UpdateQuery query = new UpdateQueryImpl(RecommendationDBUtil.TABLE);
			query.setUpdateColumn("TITLE", title); //No I18N
			query.setUpdateColumn("IMPACT", impactText); //No I18N
			query.setUpdateColumn("IMPACT_PROPS", impactProps); //No I18N
			query.setUpdateColumn("RECOMMENDATION", recommendationText); //No I18N
			query.setUpdateColumn("RECOMMENDATION_PROPS", recommendationProps); //No I18N
			query.setUpdateColumn("UPDATEDTIME", now); //No I18N
			query.setCriteria(new Criteria(new Column(RecommendationDBUtil.TABLE, "ENTITY"), entity, QueryConstants.EQUAL)); //No I18N
			updateQueryList.add(query);
		}
	}

	/**
	 * CAPACITY_MB and FREESPACE_MB of the datastore of that name (VwDatastoreProps, joined to its
	 * managed object through VwENTITYMOMAPPING); empty when the datastore has no figures.
	 */
	public Map<String, Long> getDatastoreStorageDetails(String moName) throws DataAccessException {
		Map<String, Long> details = new HashMap<>();
		String sql = "SELECT dp.CAPACITY_MB, dp.FREESPACE_MB FROM VwDatastoreProps dp" //No I18N
				+ " JOIN VwENTITYMOMAPPING em ON em.ENTITY_ID = dp.DATASTORE_ID AND em.ENTITY_TYPE = 'Datastore'" //No I18N
				+ " JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE mo.NAME = ?"; //No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					long capacity = rs.getLong(1);
					if (!rs.wasNull()) {
						details.put("CAPACITY_MB", capacity); //No I18N
					}
					long free = rs.getLong(2);
					if (!rs.wasNull()) {
						details.put("FREESPACE_MB", free); //No I18N
					}
				}
			}
		} catch (Exception ex) {
			throw new DataAccessException("Cannot read the storage of the datastore " + moName, ex); //No I18N
		}
		return details;
	}

	/** The name of the managed object of the MOID; null when there is none. */
	private static String moName(Long moID) throws DataAccessException {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM ManagedObject WHERE MOID = ?")) { //No I18N
			ps.setLong(1, moID);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception ex) {
			throw new DataAccessException("Cannot read the name of the device " + moID, ex); //No I18N
		}
	}

	/** The rows of an inventory tab of the storage device from the storage monitoring plug-in; empty when it has none. */
	private static List<Map> storageInventory(Long moID, String tabName, String inventoryName) throws DataAccessException {
		String name = moName(moID);
		if (name == null) {
			return new ArrayList<>();
		}
		try {
			Map<String, List<Map>> tab = new OpStorSnapshotService().getTabInfo(name, tabName);
			List<Map> rows = tab != null ? tab.get(inventoryName) : null;
			return rows != null ? rows : new ArrayList<>();
		} catch (IntegrationException ex) {
			return new ArrayList<>();
		}
	}

	/** The hosts (names) connected to the storage server, as its storage inventory lists them (HostInfo, HOSTNAME). */
	public List<String> getStorageConnectedDevices(Long moID) throws DataAccessException {
		List<String> hosts = new ArrayList<>();
		for (Map row : storageInventory(moID, "HostInfo", "opstor.inventory.hostinfo")) { //No I18N
			Object host = row.get("HOSTNAME"); //No I18N
			if (host != null && !hosts.contains(host.toString())) {
				hosts.add(host.toString());
			}
		}
		return hosts;
	}

	/**
	 * The snapshots of the storage server (Snapshots: SNAPSHOTNAME, SIZE in TB), largest first:
	 * name to size.
	 */
	public Map<String, Double> getSnapshotsForStorageServer(Long moID) throws DataAccessException {
		List<Map.Entry<String, Double>> snapshots = new ArrayList<>();
		for (Map row : storageInventory(moID, "Snapshots", "opstor.inventory.snapshots")) { //No I18N
			Object name = row.get("SNAPSHOTNAME"); //No I18N
			Object size = row.get("SIZE"); //No I18N
			if (name != null && size != null) {
				try {
					snapshots.add(new AbstractMap.SimpleEntry<>(name.toString(), Double.parseDouble(size.toString())));
				} catch (NumberFormatException ex) {
					// a snapshot without a size is left out
				}
			}
		}
		snapshots.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		Map<String, Double> result = new LinkedHashMap<>();
		for (Map.Entry<String, Double> snapshot : snapshots) {
			result.put(snapshot.getKey(), snapshot.getValue());
		}
		return result;
	}

	private static String propsToJSON(Map<String, List<String>> props) {
		return props == null || props.isEmpty() ? null : new JSONObject(props).toString();
	}

	/** Removes the recommendations of the alert entities. */
	public void deleteRecommendations(String... entities) throws DataAccessException {
		if (entities == null || entities.length == 0) {
			return;
		}
		DataAccess.delete(RecommendationDBUtil.TABLE, new Criteria(new Column(RecommendationDBUtil.TABLE, "ENTITY"), entities, QueryConstants.IN)); //No I18N
	}

	/** Removes the recommendations whose alerts were staged but never raised. */
	public void deleteRecommendationsThatAreNotRaisedYet() throws DataAccessException {
		DataAccess.delete(RecommendationDBUtil.TABLE, new Criteria(new Column(RecommendationDBUtil.TABLE, "STATUS"), RecommendationDBUtil.STATUS_NOT_RAISED, QueryConstants.EQUAL)); //No I18N
	}
}
