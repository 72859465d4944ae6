/*
 * Rewrites each custom report's stored MOID list into rows of REPORTBUILDERTOMOIDMAPPING plus two
 * summary parameters. executeUpdate reads the deviceMoIdList and interfaceMoIdList rows of
 * AddnlReportParams for reports whose type is Custom Reports. It parses their comma-separated IDs
 * into mapping records and collects every parsed ID in one shared set. getNonExistingMOIDs then
 * shrinks that set to the IDs missing from ManagedObject, and the records for those IDs are
 * dropped before insertion. Finally each old list row is replaced by an entityType row and an
 * entitiesCount row in one DataAccess.update.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReportBuilderEntitiesMigration implements DBMigrationIfc {

	@Override
	public void executeUpdate(Hashtable args) {
		try {
			// Holds every MOID parsed from any report; getNonExistingMOIDs later cuts it down to
			// the IDs absent from ManagedObject, and it then serves as the drop list for the
			// mapping records.
			Set<Long> moidSet = new HashSet<Long>();
			// Pending mapping records, one per numeric token, inserted only after the unknown
			// MOIDs have been filtered out.
			List<Record> lr = new ArrayList<Record>();
			SelectQuery query = new SelectQueryImpl( new Table("ReportDefinition") );
			query.addJoin(new Join("ReportDefinition", "AddnlReportParams", new String[]{"ID"}, new String[]{"ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ReportDefinition", "ReportType", new String[]{"TYPE"}, new String[]{"ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("ReportDefinition", "*"));
			query.addSelectColumn(new Column("AddnlReportParams", "*"));
			Criteria criteria = new Criteria(new Column("ReportType", "NAME"), "Custom Reports", QueryConstants.EQUAL);
			Criteria entitiesListCriteria = new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "deviceMoIdList", QueryConstants.EQUAL);
			entitiesListCriteria = entitiesListCriteria.or(new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "interfaceMoIdList", QueryConstants.EQUAL));
			criteria = criteria.and(entitiesListCriteria);
			query.setCriteria(criteria);
			DataObject dataObject = DataAccess.get(query);
			// Edits go to a clone so rows can be added and deleted while the rows of dataObject
			// are still being iterated.
			DataObject updatableDO = (DataObject) dataObject.clone();
			Iterator addnlReportParams = dataObject.getRows("AddnlReportParams");
			while (addnlReportParams.hasNext()) {
				Row eachRow = (Row) addnlReportParams.next();
				String keyColumn = eachRow.get("KEYCOLUMN").toString();
				String valueColumn = eachRow.get("VALUECOLUMN").toString();
				Long reportId = Long.parseLong(eachRow.get("ID").toString());
				// For a VALUECOLUMN of "101, 102,,x" the tokens trim to 101, 102, an empty token
				// and x; only 101 and 102 parse, giving two records and an entitiesCount of "2".
				String[] allMoids = valueColumn.split(",");
				int moidCount = 0;
				for(String eachMoid: allMoids) {
					eachMoid = eachMoid.trim();
					// A token that is not a number is logged and skipped for this row.
					try {
						moidSet.add(Long.parseLong(eachMoid));
					} catch(Exception e) {
						e.printStackTrace();
						continue;
					}

					if(eachMoid != null && !eachMoid.isEmpty()) {
						Row moidTableRow = new Row("REPORTBUILDERTOMOIDMAPPING");
						moidTableRow.set("REPORTID", reportId);
						moidTableRow.set("MOID", Long.parseLong(eachMoid));
						Record record = Record.from(moidTableRow.getColumns(), moidTableRow.getValues());
						lr.add(record);
						// entitiesCount counts the numeric tokens of this row, including those
						// later dropped for missing ManagedObject entries.
						moidCount += 1;
					}
				}
				Row newEachRow = new Row("AddnlReportParams");
				// Only these two keys match the query criteria, so one branch applies; the new row
				// records whether the list held devices or interfaces.
				if(keyColumn.equals("deviceMoIdList")) {
					newEachRow.set("KEYCOLUMN", "entityType");
					newEachRow.set("VALUECOLUMN", "devices");
				} else if(keyColumn.equals("interfaceMoIdList")) {
					newEachRow.set("KEYCOLUMN", "entityType");
					newEachRow.set("VALUECOLUMN", "interfaces");
				}
				newEachRow.set("ID", reportId);
				Row addnlParamRow = new Row("AddnlReportParams");
				addnlParamRow.set("KEYCOLUMN", "entitiesCount");
				addnlParamRow.set("VALUECOLUMN", moidCount+"");
				addnlParamRow.set("ID", reportId);
				updatableDO.addRow(addnlParamRow);
				updatableDO.addRow(newEachRow);
				// The original list row is deleted; its IDs now live only in the mapping records.
				updatableDO.deleteRow(eachRow);
			}
			// If no report yields a parsed MOID, nothing is inserted and updatableDO is never
			// written, so the old list rows stay in place.
			if(!moidSet.isEmpty()) {
				// After this call moidSet keeps only the IDs that have no ManagedObject row.
				getNonExistingMOIDs(moidSet);
				OpManagerLogger.printLog(1, "List of Records size before processing " + lr.size());
				if(!lr.isEmpty()) {
					Iterator<Record> iterator = lr.iterator();
					while ( iterator.hasNext() ) {
						Record eachRecord = iterator.next();
						String eachMoid = eachRecord.getString("MOID");
						if( eachMoid != null && !eachMoid.isEmpty() ){
							// If the moid is not available in ManagedObject table, 
							// the corresponding records in REPORTBUILDERTOMOIDMAPPING table is skipped.
							if( moidSet.contains(Long.parseLong(eachMoid)) ) {
								OpManagerLogger.printLog(1, "MOID not available in ManagedObjectID for the report id and moid , : " + eachRecord.getLong("REPORTID") + " : " + eachMoid);
								iterator.remove();
							}
						}
					}
					OpManagerLogger.printLog(1, "List of Records size after processing " + lr.size());
					InsertQueryImpl iq = new InsertQueryImpl("REPORTBUILDERTOMOIDMAPPING", 100);
					// The mapping rows are inserted before the parameter rows are rewritten.
					lr.stream().collect(RecordCollectors.insertUsing(iq));
				}
				DataAccess.update(updatableDO);
			} else {
				OpManagerLogger.printLog(1, "ReportBuilderEntitiesMigration skipped as No MOIDs available");	
			}
		} catch(Exception e) {
			// Any failure is logged and not rethrown, so executeUpdate never throws.
			OpManagerLogger.printErr(1, "Exception in ReportBuilderEntitiesMigration, Message : " + e.getMessage(), e);
		}
	}

	/**
	 * Reverting does nothing.
	 */
	@Override
	public void executeRevert(Hashtable args) {
	}

	/**
	 * This method validate and remove MOIDs which is not present in ManagedObject table from original Set.
	 * Block: Executes a sql query by providing suitable MOIDs set.
	 * 1. Prepare query string to fetch ID's existing in ManagedObject table.
	 * 2. Remove the MOIDs which is not present in ManagedObject table from original Set.
	 */
	private void getNonExistingMOIDs(Set<Long> moidSet) throws Exception {
		OpManagerLogger.printLog(1, "getNonExistingMOIDs : Existing MOID size " + moidSet.size());
		List finalAvailableMOIDs = new ArrayList();
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			//Block: Prepare query string to fetch ID's existing in ManagedObject table.
			connection = DBConnection.getInstance().getDatabaseConnection();
			// One placeholder per MOID: for three IDs the loop gives "IN (?,?,?," and the trailing
			// comma is then replaced by ")". The caller only passes a non-empty set, so at least
			// one placeholder exists.
			StringBuffer query = new StringBuffer("SELECT MOID FROM ManagedObject WHERE MOID IN (");
			for(int i = 0; i < moidSet.size(); i++) {
				query.append("?,");
			}
			query.replace(query.length() - 1, query.length(), ")");
			ps = connection.prepareStatement(query.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			int k = 1;
			// Parameters are bound in the set's iteration order, starting at index 1 to match the
			// placeholders.
			for(Long eachMoid : moidSet) {
				ps.setLong(k, eachMoid);
				k++;
			}
			// The PostgreSQL JDBC driver uses a cursor for setFetchSize only when autocommit is
			// off; it is switched back on after the results are read.
			if ("POSTGRESQL".equalsIgnoreCase(DBConnection.getInstance().getDatabaseType())) {
				connection.setAutoCommit(false);
			}
			ps.setFetchSize(1000);
			rs = ps.executeQuery();
			while (rs.next()) {
				finalAvailableMOIDs.add(rs.getLong("MOID"));
			}
			if ("POSTGRESQL".equalsIgnoreCase(DBConnection.getInstance().getDatabaseType())) {
				connection.setAutoCommit(true);
			}
			//Block: Remove the MOIDs which is not present in ManagedObject table from original Set.
			OpManagerLogger.printLog(1, "getNonExistingMOIDs finalAvailableMOIDs size: " + finalAvailableMOIDs.size());
			// Removing the IDs that were found leaves the caller's set holding only the missing
			// ones; the set is changed in place and nothing is returned.
			moidSet.removeAll(finalAvailableMOIDs);
		} catch(Exception e) {
			throw e;
		} finally {
			if(connection != null) {
				connection.close();
			}
			if(ps != null) {
				ps.close();
			}
			if(rs != null) {
				rs.close();
			}
		}
	}
}
