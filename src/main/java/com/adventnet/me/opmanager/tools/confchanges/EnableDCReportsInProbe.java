/*
 * On probe installations, adds four DC reports (one availability report and three utilization
 * reports) by writing rows into the report tables; on other installations it only logs.
 * executeUpdate draws a fresh ID from ReportWidgetID for each report and passes that ID and an
 * index into the parallel name, description and criteria arrays to insertReportDetails. That
 * method resolves the report type, data source and DomainController category IDs through lookup
 * helpers and skips names already present. Otherwise it writes the rows in order and removes them
 * again if any write fails. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Hashtable;
import java.util.Iterator;

public class EnableDCReportsInProbe implements DBMigrationIfc {

	/**
	 * Entries at the same index in reportNames, reportDesc and policyNames describe one report, so
	 * the three arrays must keep the same length and order; index 0 is the availability report.
	 */
	public static String[] reportNames = { "DCs Availability Report",
			"DCs by CPU Utilization", "DCs by Memory Utilization",
			"DCs by Disk Utilization" };
	public static String[] reportDesc = {
			"Get availability report for all DCs",
			"Identify busy DCs with high CPU Utilization",
			"Identify overloaded DCs with high Memory Utilization",
			"Identify overloaded DCs with high Disk Utilization" };

	/**
	 * Each non-empty entry is stored as the report's CRITERIABLOCK filter; the empty entry at
	 * index 0 is never written because the availability report returns before that step.
	 */
	public static String[] policyNames = {
			"",
			"PolledData.POLICYNAME like '%CPUUtilization%'",
			"PolledData.POLICYNAME like '%MemoryUtilization%'",
			"PolledData.POLICYNAME like '%DiskUtilization%'" };

	@Override
	public void executeUpdate(Hashtable args) {
		OpManagerLogger.printLog(1,
				"EnableDCReportsInProbe >>> IsProbe " + NmsUtil.isProbe);
		if (NmsUtil.isProbe) {
			try {
				// The bound 3 covers indexes 0 to 3, one per array entry, and only index 0 is
				// treated as the availability report.
				for (int i = 0; i <= 3; i++) {
					Long reportID = getReportWidgetID();
					if (i == 0) {
						insertReportDetails(reportID, true, i);
					} else {
						insertReportDetails(reportID, false, i);
					}
				}
				OpManagerLogger.printLog(1,
						"SUCCESS EnableDCReportsInProbe");
			} catch (final Exception e) {
				e.printStackTrace();
				OpManagerLogger.printLog(1,
						"Exception occurred in EnableDCReportsInProbe");
			}
		} else {
			OpManagerLogger.printLog(1,
					"Skipping Enable DC Reports >>> Not a Probe");
		}
	}

	@Override
	public void executeRevert(Hashtable args) {
	}

	/**
	 * Adds a report in dependency order: definition first, then the rows that refer to its ID. A
	 * failure partway removes the rows written so far and is passed on to the caller.
	 */
	private void insertReportDetails(Long reportID,
			boolean isAvailabilityReport, int index) {
		// These lookups return 0 when nothing matches, so a missing type, data source or category
		// is stored as 0 instead of stopping the insert.
		final long typeID = getReportType(isAvailabilityReport);
		final long reportDataSourceID = getReportDataSource(isAvailabilityReport);
		final long categoryID = getCategoryDefinition();
		try {
			// Lets the migration run again without duplicates: a name already in ReportDefinition
			// is left alone. If the lookup fails, checkIfExists answers false and the insert is
			// still tried.
			if (checkIfExists(reportNames[index])) {
				OpManagerLogger.printLog(1,
						"Skipping Adding Report >>> " + reportNames[index]
								+ " .Report already present ");
				return;
			}
			DataObject reportDO = new WritableDataObject();
			Row reportsRow = new Row("ReportDefinition");
			reportsRow.set("ID", reportID);
			reportsRow.set("NAME", reportNames[index]);
			reportsRow.set("DESCRIPTION",
					reportDesc[index]);
			reportsRow.set("TYPE", typeID);
			reportsRow.set("DATASOURCE",
					reportDataSourceID);
			reportsRow.set("TIMEBASED", "t");
			reportsRow.set("RANGEBASED", "t");
			reportDO.addRow(reportsRow);
			// Each table gets its own DataAccess.add, so rows written before a failure are already
			// stored; the catch below depends on removeReportRows to undo them.
			DataAccess.add(reportDO);
			OpManagerLogger
					.printLog(1,
							"Successfully added in Report Definition >>> reportID >"
									+ reportID
									+ " >>> isAvailabilityReport >"
									+ isAvailabilityReport + " >>> index > "
									+ index);

			DataObject reportDO1 = new WritableDataObject();
			Row reportsRow1 = new Row(
					"ReportDefaultCategory");
			reportsRow1.set("REPORTID", reportID);
			reportsRow1.set("CATEGORYID", categoryID);
			reportDO1.addRow(reportsRow1);
			DataAccess.add(reportDO1);
			OpManagerLogger.printLog(1,
					"Successfully added in ReportDefaultCategory >>> reportID >"
							+ reportID + " >>> isAvailabilityReport >"
							+ isAvailabilityReport + " >>> index > " + index);

			DataObject reportDO2 = new WritableDataObject();
			Row reportsRow2 = new Row(
					"CustomReport");
			reportsRow2.set("ID", reportID);
			reportDO2.addRow(reportsRow2);
			DataAccess.add(reportDO2);
			OpManagerLogger.printLog(1,
					"Successfully added in CustomReport >>> reportID >"
							+ reportID + " >>> isAvailabilityReport >"
							+ isAvailabilityReport + " >>> index > " + index);

			DataObject reportDO3 = new WritableDataObject();
			long adminUserID = ITOMAAAUtil.getSuperAdminUserId();
			Row reportsRow3 = new Row("REPORTUSERDETAILS");
			reportsRow3.set("REPORTID", reportID);
			reportsRow3.set("USERID", adminUserID);
			reportsRow3.set("MODUSERID", adminUserID);
			reportsRow3.set("CREATED_TIME", "-1");
			reportsRow3.set("LAST_MODTIME", "-1");
			reportDO3.addRow(reportsRow3);
			DataAccess.add(reportDO3);
			OpManagerLogger.printLog(1,
					"Successfully added in REPORTUSERDETAILS >>> reportID >"
							+ reportID + " >>> isAvailabilityReport >"
							+ isAvailabilityReport + " >>> index > " + index);

			// The availability report stops here with four rows, while utilization reports go on
			// to add a criteria row and a default range row, six rows in all.
			if (isAvailabilityReport) {
				return;
			}

			DataObject reportDO4 = new WritableDataObject();
			Row reportsRow4 = new Row(
					"ReportAdditionalCriteria");
			reportsRow4.set("REPORTID", reportID);

			reportsRow4.set("CRITERIABLOCK",
					policyNames[index]);
			reportDO4.addRow(reportsRow4);
			DataAccess.add(reportDO4);
			OpManagerLogger
					.printLog(1,
							"Successfully added in ReportAdditionalCriteria >>> reportID >"
									+ reportID
									+ " >>> isAvailabilityReport >"
									+ isAvailabilityReport + " >>> index > "
									+ index);

			DataObject reportDO5 = new WritableDataObject();
			Row reportsRow5 = new Row(
					"ReportDefaultRange");
			reportsRow5.set("REPORTID", reportID);
			reportsRow5.set("RANGETYPE", 1);
			reportsRow5.set("RANGEVALUE", 10);
			reportDO5.addRow(reportsRow5);
			DataAccess.add(reportDO5);
			OpManagerLogger.printLog(1,
					"Successfully added in ReportDefaultRange >>> reportID >"
							+ reportID + " >>> isAvailabilityReport >"
							+ isAvailabilityReport + " >>> index > " + index);
		} catch (final Exception e) {
			e.printStackTrace();
			// Cleanup runs before the rethrow, so the caller gets the original cause wrapped in a
			// RuntimeException after the partial rows are gone.
			removeReportRows(reportID);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes rows matching reportID from the child tables first and from ReportDefinition last,
	 * the reverse of insertion order. Each delete has its own try, so a failing delete does not
	 * stop the rest.
	 */
	private void removeReportRows(Long reportID) {
		String[][] tables = { { "ReportDefaultRange", "REPORTID" },
				{ "ReportAdditionalCriteria", "REPORTID" },
				{ "REPORTUSERDETAILS", "REPORTID" }, { "CustomReport", "ID" },
				{ "ReportDefaultCategory", "REPORTID" },
				{ "ReportDefinition", "ID" } };
		for (String[] t : tables) {
			try {
				DataAccess.delete(new Criteria(new Column(t[0], t[1]), reportID, 0));
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the CATEGORYID of the category named DomainController. If several rows match it
	 * keeps the last one read, and it returns 0 when none matches or the query fails.
	 */
	private long getCategoryDefinition() {
		String category = "DomainController";
		long id = 0L;
		try {
			final DataObject dobj = DataAccess
					.get("CategoryDefinition",
							new Criteria(new Column("CategoryDefinition",
									"CATEGORYNAME"), category, 0));
			if (!dobj.isEmpty()) {
				final Iterator itr = dobj.getRows("CategoryDefinition");
				while (itr.hasNext()) {
					final Row row = (Row) itr.next();
					id = (Long) row.get("CATEGORYID");
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns true only when the query succeeds and finds at least one ReportDefinition row with
	 * exactly this name.
	 */
	private boolean checkIfExists(final String reportName) {
		try {
			final DataObject dobj = DataAccess
					.get("ReportDefinition",
							new Criteria(new Column(
									"ReportDefinition",
									"NAME"),
									reportName, 0));
			if (dobj.isEmpty()) {
				return false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return false;

		}
		return true;
	}

	/**
	 * Selects the type named Availability and Response for the availability report and Health and
	 * Performance otherwise, and returns its ID, or 0 when it is not found or on error.
	 */
	private long getReportType(boolean isAvailabilityReport) {
		String type = "Health and Performance";
		long id = 0L;
		if (isAvailabilityReport) {
			type = "Availability and Response";
		}
		try {
			final DataObject dobj = DataAccess
					.get("ReportType",
							new Criteria(new Column(
									"ReportType",
									"NAME"), type, 0));
			if (!dobj.isEmpty()) {
				final Iterator itr = dobj
						.getRows("ReportType");
				while (itr.hasNext()) {
					final Row row = (Row) itr.next();
					id = (Long) row.get("ID");

				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Matches on CLASSNAME, using the availability or the utilization report class, and returns 0
	 * when no row matches or on error.
	 */
	private long getReportDataSource(boolean isAvailabilityReport) {
		String className = "com.adventnet.me.opmanager.server.reports.UtilizationNodeReport";
		long id = 0L;
		if (isAvailabilityReport) {
			className = "com.adventnet.me.opmanager.server.reports.AvailabilityReports";
		}
		try {
			DataObject dobj = DataAccess.get(
					"ReportDataSource",
					new Criteria(new Column(
							"ReportDataSource",
							"CLASSNAME"), className, 0));
			if (!dobj.isEmpty()) {
				final Iterator itr = dobj
						.getRows("ReportDataSource");
				while (itr.hasNext()) {
					final Row row = (Row) itr.next();
					id = (Long) row.get("ID");
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return id;

	}
	/**
	 * Inserts an empty ReportWidgetID row and reads the ID back from the row returned by the add,
	 * so each call yields a new ID. A failure here propagates into executeUpdate's catch.
	 */
	private Long getReportWidgetID() throws DataAccessException {
		DataObject repWidgetDo = new WritableDataObject();
		Row reportWidgetRow = new Row("ReportWidgetID");
		repWidgetDo.addRow(reportWidgetRow);
		repWidgetDo = DataAccess.add(repWidgetDo);
		reportWidgetRow = repWidgetDo.getFirstRow("ReportWidgetID");
		return (Long) reportWidgetRow.get("ID");
	}
}
