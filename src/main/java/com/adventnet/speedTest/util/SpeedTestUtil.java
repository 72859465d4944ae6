/*
 * Manages speed test sensors through one shared instance. When a sensor's type string gains or
 * loses the speed test code, it adds or re-enables a row in SPEED_TEST_SENSOR or disables it,
 * keeps SensorUtil.spdIPs and the SpeedTestBean cache in step, and on first enable creates a
 * per-sensor data table SPEEDTEST_DATA_<id> and records it in SpeedTest_MetaTable. Stored settings
 * are read either into caller-supplied maps or into the SpeedTestBean cache. Incoming results from
 * HTTP requests are either inserted into the data table, raising a threshold event when alerts are
 * on, or kept in memory as the latest on-demand result per sensor.
 */
package com.adventnet.speedTest.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SpeedTestUtil{
	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	/**
	 * Latest on-demand result per raw SENSOR_ID header value; writes lock this map.
	 */
	public HashMap<String, Object> onDemandResults = new HashMap<String, Object>();
	
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static SpeedTestUtil spdObj = new SpeedTestUtil(); 
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SpeedTestUtil getInstance(){
        return spdObj;
	}

	public void addSpeedTestSensor(long spdID, String oldSensorType, String newSensorType){
		try{
			// The sensor must already be registered in SensorBean; otherwise the dereferences
			// below throw and the catch at the end only logs it.
			SensorBean sensor = SensorBean.getSensor(spdID);
			SpeedTestBean spdBean = new SpeedTestBean();
			// Sensor type "2" marks a speed test sensor, "-2" an unmanaged one
			if ((!oldSensorType.equals("-2"))&&(oldSensorType.contains("2"))&&(!newSensorType.contains("2")))
			{
				updateSpeedStatus(spdID, false);
				SensorUtil.spdIPs.remove(sensor.getSensorIP());
				// The cached entry is set to state 2 with interval 5, zero thresholds, alerts and
				// on-demand off, and notification ID -1.
				spdBean.setSpdSensorproperties(spdID, 2, sensor.getSensorName(), 5, 0L, 0L, false, false, -1L);
			}
			else if ((!oldSensorType.contains("2"))&&(newSensorType.contains("2")))
			{
				Table table = new Table("SPEED_TEST_SENSOR");
				SelectQueryImpl sq = new SelectQueryImpl(table);
				sq.addSelectColumn(new Column("SPEED_TEST_SENSOR","*"));
				// Looks for an existing settings row for this sensor, so that re-enabling keeps
				// the stored row and data table.
				sq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID, 0));
				
				DataObject dObj = DataAccess.get(sq);
				// First enable only: insert default settings (state 0, interval 5, zero minimums)
				// and then create the data table.
				if (dObj.isEmpty()){
					DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
					Row spdRow = new Row("SPEED_TEST_SENSOR");
					
					spdRow.set("SENSOR_ID", spdID);
					spdRow.set("STATE", 0);
					spdRow.set("DISPLAY_NAME", sensor.getSensorName());
					spdRow.set("TIME_INTERVAL", 5);
					spdRow.set("DOWNLOAD_BPS_MIN", 0);
					spdRow.set("UPLOAD_BPS_MIN", 0);
					dataObject.addRow(spdRow);
					dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
					createSpdTable(spdID);
				}
				else
				{
					// Re-enabling only sets STATE back to 0, so the stored interval and thresholds
					// stay in the database while the cached bean below gets defaults.
					updateSpeedStatus(spdID, true);
				}
				SensorUtil.spdIPs.add(sensor.getSensorIP());
				spdBean.setSpdSensorproperties(spdID, 0, sensor.getSensorName(), 5, 0L, 0L, false, false, -1L);
			}
			// Runs after either branch, and also when neither applies, in which case spdBean is
			// exactly as its no-arg constructor left it.
			SpeedTestBean.addSPDProp(spdBean);
		}
		catch (Exception uex){
			uex.printStackTrace();
			logger.info("Failed to add Speed test sensor");
		}
	}
	
	/**
	 * Unlike updateNSTProperties, this wraps any failure in a RuntimeException; inside
	 * addSpeedTestSensor that is caught by the outer handler.
	 */
	public void updateSpeedStatus(long spdID, boolean enableSpeed)
	{
		try{
			UpdateQueryImpl uq=new UpdateQueryImpl("SPEED_TEST_SENSOR"); 
			// State 0 = enabled, 2 = disabled
			uq.setUpdateColumn("STATE", enableSpeed ? 0 : 2);
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID, 0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}catch(Exception ee){
                        ee.printStackTrace();
			throw new RuntimeException(ee);
		}
	}
	
	/**
	 * Writes the settings to the database only; the SpeedTestBean cache is not touched, and
	 * failures are printed and swallowed.
	 */
	public void updateNSTProperties(long spdID, int timeInt, long minUploadSpd, long minDownloadSpd, boolean enableAlert, long notID)
	{
		try{
			UpdateQueryImpl uq=new UpdateQueryImpl("SPEED_TEST_SENSOR"); 
			uq.setUpdateColumn("TIME_INTERVAL", timeInt);
			uq.setUpdateColumn("UPLOAD_BPS_MIN", minUploadSpd);
			uq.setUpdateColumn("DOWNLOAD_BPS_MIN", minDownloadSpd);
			uq.setUpdateColumn("ENABLE_ALERT", enableAlert);
			uq.setUpdateColumn("NOTIFICATION_ID", notID);
			uq.setCriteria(new Criteria(new Column("SPEED_TEST_SENSOR", "SENSOR_ID"), spdID, 0));
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}catch(Exception ee){
                        ee.printStackTrace();

		}					 
	}

	/**
	 * Fills ret in place, reusing the map already at each index and appending new maps only when
	 * the list runs out; maps beyond the returned rows are left as they were. A sensorID of -1
	 * selects all enabled sensors, ordered by ID.
	 */
	public void getSpeedSensorInfo(long sensorID, ArrayList ret) {
		try {
			String spdTable = "SPEED_TEST_SENSOR";
			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable, "SENSOR_ID"),true));
			
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"), 0, 0);
			if(sensorID != -1) {
				stateCri = stateCri.and(new Criteria(new Column(spdTable, "SENSOR_ID"), sensorID, 0));
			}
			selQuery.setCriteria(stateCri);
			
			DataObject dObj  = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			
			Iterator itr = dObj.getRows(spdTable);
			int idx = 0;
			while(itr.hasNext()){
				if(idx == ret.size()) ret.add(new HashMap());
				HashMap map = (HashMap)ret.get(idx++);
				Row row = (Row)itr.next();
				map.put("id", (Long)row.get("SENSOR_ID"));
				map.put("spdID", (Long)row.get("SENSOR_ID"));
				map.put("name", (String)row.get("DISPLAY_NAME"));
				
				int spdState = (Integer)row.get("STATE");
				map.put("spdEnabled", spdState == 0);
				map.put("selectedTimeInterval", (Integer)row.get("TIME_INTERVAL"));
				// Stored minimums are divided by one million, e.g. 25000000 becomes 25.0.
				map.put("minUploadSpeed", (Long)row.get("UPLOAD_BPS_MIN")/(float)(1000*1000));
				map.put("minDownloadSpeed", (Long)row.get("DOWNLOAD_BPS_MIN")/(float)(1000*1000));
				// Unboxing a null ENABLE_ALERT or NOTIFICATION_ID throws; the catch then leaves
				// ret only partly filled.
				map.put("enableNSTAlert", ((Boolean)row.get("ENABLE_ALERT")).booleanValue());
				map.put("notificationID", ((Long)row.get("NOTIFICATION_ID")).longValue());
				map.put("collectSpeedData", true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads every enabled sensor's stored settings into the SpeedTestBean cache, unlike
	 * addSpeedTestSensor, which caches defaults.
	 */
	public void populateAllSpdDetails(){
		try {
			String spdTable = "SPEED_TEST_SENSOR";
			SelectQueryImpl selQuery = new SelectQueryImpl(new Table(spdTable));
			selQuery.addSelectColumn(new Column(spdTable, "*"));
			selQuery.addSortColumn(new SortColumn(new Column(spdTable, "SENSOR_ID"),true));
			
			Criteria stateCri = new Criteria(new Column(spdTable, "STATE"), 0, 0);
				
			selQuery.setCriteria(stateCri);
				
			DataObject dObj  = NetFlowPersistenceRemote.getPersistence().get(selQuery);
			
			Iterator itr = dObj.getRows(spdTable);
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				SpeedTestBean spdBean = new SpeedTestBean();
				spdBean.setSpdSensorproperties((Long)row.get("SENSOR_ID"), 0, (String)row.get("DISPLAY_NAME"), (Integer)row.get("TIME_INTERVAL"), (Long)row.get("DOWNLOAD_BPS_MIN"), (Long)row.get("UPLOAD_BPS_MIN"), (Boolean)row.get("ENABLE_ONDEMAND"), (Boolean)row.get("ENABLE_ALERT"), (Long)row.get("NOTIFICATION_ID"));
				SpeedTestBean.addSPDProp(spdBean);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSpdTable(long sensorID){
		// The data table is created before its meta-table row is added; a failure to add the row
		// is rethrown unchecked.
		DBQueryUtil.getInstance().executeUpdate(getSPDTableCreateQry(sensorID), null);
		try {
			addTableIN_MetaTable(sensorID);
		} catch (DataAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
		
	private String getSPDTableCreateQry(long sensorID){
		String createTblQry = null; 
		String tableName = getTableName(sensorID);
		// Both forms skip creation when the table already exists: dbType 0 uses CREATE TABLE IF
		// NOT EXISTS, and any other type checks sysobjects for a user table of that name.
		if(NetFlowUtil.dbType == 0) 
		{
			createTblQry="CREATE TABLE IF NOT EXISTS "+tableName+
			"( COLLECTION_TIME TIMESTAMP NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0' , ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		}
		else 
		{
			createTblQry="IF NOT EXISTS (select * from sysobjects where name='"+tableName+"' and xtype='U') CREATE TABLE "+tableName+ 
			"( COLLECTION_TIME  DATETIME NOT NULL, DOWNLOAD_BPS BIGINT NOT NULL default '0', UPLOAD_BPS BIGINT NOT NULL default '0',DOWNLOAD_BYTES BIGINT NOT NULL default '0', UPLOAD_BYTES BIGINT NOT NULL default '0',ISP CHAR(255) NOT NULL , LATENCY FLOAT NOT NULL,JITTER FLOAT NOT NULL, SERVER_HOST CHAR(255) NOT NULL , SERVER_IP CHAR(255) NOT NULL,SERVER_LOCATION CHAR(255) NOT NULL)";
		}
		return createTblQry;
	}

	public String getTableName(long sensorID){
		// Example: sensor 7 gives SPEEDTEST_DATA_7.
		return "SPEEDTEST_DATA_"+sensorID;
	}
	
	private void addTableIN_MetaTable(long sensorID) throws DataAccessException{
		DataObject dobj=DataAccess.constructDataObject();
		Row flowRow = new Row("SpeedTest_MetaTable");
		// Columns are set by position: the sensor ID first, then its data table name.
		flowRow.set(1, sensorID);
		flowRow.set(2,getTableName(sensorID));
		dobj.addRow(flowRow);
		DataAccess.add(dobj);
	}
	
	public void addTableData(HttpServletRequest req){
		try{
			DecimalFormat twoDigit = new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.ROOT) );
			
			StringBuilder qry = new StringBuilder();
			LinkedList whereCri = new LinkedList();
			long id = Long.parseLong(req.getHeader("SENSOR_ID"));
			if(NetFlowExtendedUtil.isOPMEE_Probe_NFAIDChange || NetFlowExtendedUtil.isNFADE_Probe_NFAIDChange)
			{
				long probeid = NetFlowExtendedUtil.getInstance().getProbeInterfaceBaseID();
				// IDs below the probe base are shifted into its range, e.g. id 5 with base 1000
				// becomes 1005, and the shifted id selects both the table and the cached bean.
				if(id < probeid){
					id += probeid;
				}
			}
			qry.append(" insert into ").append(getTableName(id));
			qry.append(" (COLLECTION_TIME , DOWNLOAD_BPS, UPLOAD_BPS ,DOWNLOAD_BYTES, UPLOAD_BYTES , ISP , LATENCY , JITTER , SERVER_HOST, SERVER_IP,SERVER_LOCATION)");
			qry.append(" values ( ");
			long milliSec = Long.parseLong(req.getParameter("COLLECTION_TIME"));
			Date result = new Date(milliSec);
			// There are eleven placeholders, and the values below are added in the same column
			// order.
			qry.append("?,?,?,?,?,?,?,?,?,?,?)");
			
			whereCri.add(ReportDetailsUtil.getInstance().getQryTimeStamp( result.getTime()));
			whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BPS")));
			whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BPS")));
			whereCri.add(Long.parseLong(req.getParameter("DOWNLOAD_BYTES")));
			whereCri.add(Long.parseLong(req.getParameter("UPLOAD_BYTES")));
			whereCri.add(req.getParameter("ISP"));
			// Rounds to two decimals; Locale.ROOT keeps '.' as the separator, which
			// Float.parseFloat requires, e.g. 12.3456 becomes 12.35.
			whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("LATENCY")))));
			whereCri.add(Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("JITTER")))));
			whereCri.add(req.getParameter("SERVER_HOST"));
			whereCri.add(req.getParameter("SERVER_IP"));
			whereCri.add(req.getParameter("SERVER_LOCATION"));
			
			SpeedTestBean spd = SpeedTestBean.getSpdProp(id);
			// Raises an event when alerts are on and either measured speed is below its minimum,
			// e.g. a minimum download of 10000000 against a measured 8000000.
			if(spd.getAlertEnabled() && (spd.getMinDownloadSpeed() > Long.parseLong(req.getParameter("DOWNLOAD_BPS")) || spd.getMinUploadSpeed() > Long.parseLong(req.getParameter("UPLOAD_BPS")))){
				// Category is id_25_notificationID_collectorID, using -1 as the collector part
				// unless this is a collector server or an internal collector.
				String category = id+"_"+25L+"_"+spd.getNotificationID()+"_"+( (NFAEEUtil.getInstance().isCollectorServer()) || NFAEEMigration.getInstance().isInternalColl()? NFAEEConstants.collDetails.getCollID():"-1");
				Object msgObj[] = {ReportDetailsUtil.getInstance().getKiloMegaBytesPS(Double.parseDouble(req.getParameter("UPLOAD_BPS"))),ReportDetailsUtil.getInstance().getKiloMegaBytesPS(Double.parseDouble(req.getParameter("DOWNLOAD_BPS")))};
				String msg = NFAI18NUtil.getInstance().getNbaString("nps.threshold.message",msgObj);
				
				// The event is generated before the insert and carries the sample's collection
				// time.
				OpManagerServerUtil.generateEvent(String.valueOf(id), 1, category, "NPS_Alert", msg, "NPS_THRESHOLD_VIOLATION", spd.getDisplayName() , "NFA_TRAFFIC",milliSec);
			}
			logger.finer("speed test query = "+qry.toString());
			// Any parse or lookup failure above skips the insert; exceptions are only printed.
			DBQueryUtil.getInstance().executeUpdate(qry.toString(),whereCri);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike addTableData, nothing is caught here, so a missing or malformed parameter propagates
	 * to the caller. The key is the raw header with no probe offset, and each call replaces that
	 * sensor's previous result.
	 */
	public void addDataInMemory(HttpServletRequest req ){
		DecimalFormat twoDigit = new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.ROOT) );
		HashMap spdOndemand = new HashMap<String,Object>();
		spdOndemand.put("download", ReportDetailsUtil.getInstance().getKiloMegaBytesPS(Double.parseDouble(req.getParameter("DOWNLOAD_BPS"))));
		spdOndemand.put("upload", ReportDetailsUtil.getInstance().getKiloMegaBytesPS(Double.parseDouble(req.getParameter("UPLOAD_BPS"))));
		spdOndemand.put("downloadVol", ReportDetailsUtil.getInstance().getKiloMegaBytes(Double.parseDouble(req.getParameter("DOWNLOAD_BYTES"))));
		spdOndemand.put("uploadVol", ReportDetailsUtil.getInstance().getKiloMegaBytes(Double.parseDouble(req.getParameter("UPLOAD_BYTES"))));
		spdOndemand.put("isp", req.getParameter("ISP"));
		spdOndemand.put("latency" , Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("LATENCY")))));
		spdOndemand.put("jitter" , Float.parseFloat(twoDigit.format(Float.parseFloat(req.getParameter("JITTER")))));
		long milliSec = Long.parseLong(req.getParameter("COLLECTION_TIME"));
		Date result = new Date(milliSec);
		spdOndemand.put("time" , ReportDetailsUtil.getInstance().getQryTimeStamp(result.getTime()));
		
		synchronized(onDemandResults){
			onDemandResults.put(req.getHeader("SENSOR_ID"), spdOndemand);
		}
	}
}
