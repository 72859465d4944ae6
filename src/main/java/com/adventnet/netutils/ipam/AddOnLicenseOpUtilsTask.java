/*
 * Runs a scheduled check of the OpUtils add-on license and offers static helpers that switch its
 * scheduled task on or off. doTask returns at once unless the add-on is enabled, and otherwise
 * calls OpUtilsLicenseManager.checkAddOnLicenseHideMessage between start and end log lines. Each
 * helper loads the whole Schedule table, picks the row by SCHEDULE_NAME in memory, then loads the
 * whole Scheduled_Task table and picks the row by that SCHEDULE_ID. ADMIN_STATUS is written only
 * when both rows are found. The enable helper takes the schedule name as a parameter, while the
 * disable helper always uses ADDON_OPUTILS_LICENSE.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.SchedulerTask;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AddOnLicenseOpUtilsTask extends SchedulerTask {
	private static Logger logger = Logger.getLogger(AddOnLicenseOpUtilsTask.class.getName());

	/**
	 * Executes the scheduled task, which check if the add on license is valid or not .
	 */

	public void doTask() throws Exception {

			  // Returns without writing the start or end log lines.
			  if(!OpUtilsLicenseManager.isOpUtilsAddOnEnabled()) {
				  return;
			  }
		
		      logger.log(Level.WARNING,"<<<<<========== AddOn License OpUtils task Started =========>>>>> ");
              // Exceptions from the check are logged and swallowed, so the end line is still
              // logged and doTask does not throw from this step.
              try {
				OpUtilsLicenseManager.checkAddOnLicenseHideMessage();

			} catch (Exception ex) {
				logger.log(Level.WARNING,"Exception occurred while executing scheduled task in AddOnLicenseOpUtilsTask.java || {0}",ex.getMessage());	
				ex.printStackTrace();
			}
			logger.log(Level.WARNING,"<<<<<==========  AddOn License OpUtils Task Ended =========>>>>> ");
	}
	

	public static void enableAddOnLicenseScheduler(String scheduleName) {
		Row schRow;
		Row schWFRow;
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
			SelectQuery selectquery = new SelectQueryImpl(new Table("Schedule"));
			selectquery.addSelectColumn(new Column(null, "*"));
			// Fetches every Schedule row; the name match below is applied to this in-memory
			// DataObject, not to the query.
			DataObject schDataObject = DataAccess.get(selectquery);
			Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
			schRow = schDataObject.getRow("Schedule", criteria);

			// No schedule with this name means nothing is changed and no error is logged.
			if (schRow != null) {
				SelectQuery selectquery1 = new SelectQueryImpl(new Table("Scheduled_Task"));
				selectquery1.addSelectColumn(new Column(null, "*"));
				DataObject schWFDataObject = DataAccess.get(selectquery1);
				Criteria criteria1 = new Criteria(new Column("Scheduled_Task", "SCHEDULE_ID"),
						schRow.get("SCHEDULE_ID"), 0);
				schWFRow = schWFDataObject.getRow("Scheduled_Task", criteria1);

				// updateRow records the change in the DataObject, and persistence.update then
				// writes that DataObject back; without the second call nothing is stored.
				if (schWFRow != null) {
					schWFRow.set("ADMIN_STATUS", 3);
					schWFDataObject.updateRow(schWFRow);
					persistence.update(schWFDataObject);
				}
			}
		}

		catch (Exception ex) {
			 // Logged at FINE, which java.util.logging hides at its default INFO level, and the
			 // caller gets no sign of failure.
			 logger.log(Level.FINE,"Exception occured in enableAddOnLicenseScheduler() in AddOnLicenseOpUtilsTask.java : {0}", new Object[] { ex });  
			ex.printStackTrace();
		}

	}

	/**
	 * Same steps as enableAddOnLicenseScheduler, but with a fixed schedule name, and it writes 4
	 * where the enable helper writes 3.
	 */
	public static void disbleAddOnLicenseScheduler() {
		Row schRow;
		Row schWFRow;
		try {

			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
			SelectQuery selectquery = new SelectQueryImpl(new Table("Schedule"));
			selectquery.addSelectColumn(new Column(null, "*"));
			DataObject schDataObject = DataAccess.get(selectquery);
			Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "ADDON_OPUTILS_LICENSE", 0);
			schRow = schDataObject.getRow("Schedule", criteria);

			if (schRow != null) {
				SelectQuery selectquery1 = new SelectQueryImpl(new Table("Scheduled_Task"));
				selectquery1.addSelectColumn(new Column(null, "*"));
				DataObject schWFDataObject = DataAccess.get(selectquery1);
				Criteria criteria1 = new Criteria(new Column("Scheduled_Task", "SCHEDULE_ID"),
						schRow.get("SCHEDULE_ID"), 0);
				schWFRow = schWFDataObject.getRow("Scheduled_Task", criteria1);

				if (schWFRow != null) {
					schWFRow.set("ADMIN_STATUS", 4);
					schWFDataObject.updateRow(schWFRow);
					persistence.update(schWFDataObject);
				}
			}

		}

		catch (Exception ex) {
			logger.log(Level.FINE,"Exception occured in disbleAddOnLicenseScheduler() in AddOnLicenseOpUtilsTask.java : {0}", new Object[] { ex });   
			ex.printStackTrace();
		}

	}

}
