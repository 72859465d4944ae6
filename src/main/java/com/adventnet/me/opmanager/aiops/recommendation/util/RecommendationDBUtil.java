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
import java.util.List;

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
}
