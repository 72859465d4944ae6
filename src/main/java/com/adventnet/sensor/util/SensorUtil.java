/*
 * Keeps the server's record of sensors. Rows of the NetFlow_Sensor table are mirrored into the
 * SensorBean cache and into static IP lists for all sensors and for each kind (NFG, DPI, speed
 * test), and the static is… checks answer from those lists. initialize chooses a cold path, which
 * creates the install key and registers a local pseudo-sensor with ID -1, or a warm path, which
 * reloads enabled rows and subsystem details, regenerates the key and loads the NFG-to-sensor map.
 * A sensor's kinds are stored as a comma-separated string of codes ("0", "1", "2", or "-2" for
 * none), and changeType rewrites it when a role is managed or unmanaged. Further helpers read the
 * build number inside an uploaded PPM package, format build numbers as versions and record which
 * PPM version was sent to each sensor.
 */
package com.adventnet.sensor.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.service.UnZip;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.opmeenfa.service.OPMEENFAUtil;
import com.adventnet.opmeenfa.service.probe.ProbeDeviceConfigSender;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.adventnet.tools.update.XmlParser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class SensorUtil {

	/**
	 * Holds "-1" until populateSensorInstallKey or regenerateSensorKey replaces it. The same value
	 * is stored as UNIQUE_ID of the row with SENSOR_ID -1.
	 */
	public static String 		sensorInstallationKey 	= "-1";
	/**
	 * Kind codes are matched as text inside the SENSOR_TYPE string, for example "0,1" for a sensor
	 * that is both NFG and DPI.
	 */
	public static final long 	NFG_SENSOR 				= 0;
	public static final long 	DPI_SENSOR 				= 1;
	/**
	 * Written as SENSOR_TYPE by changeType when a sensor keeps no role. It is excluded explicitly
	 * wherever "2" is searched for, because "-2" contains "2".
	 */
	public static final int 	ALL_SENSOR_DISABLED 	= -2;
	public static final int 	SPEED_TEST_SENSOR 		= 2;
	/**
	 * STATE values in NetFlow_Sensor. getSensorList also reuses them for its computed contact
	 * state.
	 */
	public static final long 	SENSOR_ENABLED 			= 0;
	public static final long 	SENSOR_DELETED 			= 1;
	public static final long 	SENSOR_WLC_STATUS 		= 3;
	public static final long 	SENSOR_FLOW_TYPE 		= 88;
	public static final String 	NFG_TABLE_NAME 			= "NetFlow_Generator";
	public static final String 	DPI_TABLE_NAME 			= "NetFlow_DPI";
	public static final String 	SPD_TABLE_NAME 			= "SPEED_TEST_SENSOR";

	private Logger 					logger 			= Logger.getLogger("com.adventnet.nfg");
	/**
	 * Eager singleton, so the instance fields below are initialized when the class loads.
	 */
	private static SensorUtil 		sensorUtilInstance 	= new SensorUtil();
	/**
	 * IPs are only appended, in addNewSensor and populateAllSensorDetails, and never removed here.
	 * A repeated load adds the same IP again, which does not affect contains checks.
	 */
	public static ArrayList 		sensorIPs 			= new ArrayList();
	public static ArrayList 		nfgIPs 				= new ArrayList();
	public static ArrayList 		dpiIPs 				= new ArrayList();
	public static ArrayList 		spdIPs 				= new ArrayList();
	/**
	 * NFG ID mapped to sensor ID, filled by loadNFGSensorMap.
	 */
	public static ConcurrentHashMap	<Long, Long> 	nfgSensorMap 		= new ConcurrentHashMap();
	/**
	 * PPM build expected by the server, read from the NPS_PPM_BUILD system property. The value 0
	 * makes isPPMExists return false.
	 */
	public static long 				ppmAvail 			= 0L;

	/**
	 * Thresholds tried in array order by getNPSStopBuildNumber.
	 */
	public static long[] 				stopBuildNumbersArray 	= { 2009 };

	/**
	 * Per sensor ID, the last build and the PPM version recorded by setPPMSentStatus.
	 */
	private static HashMap<Long, HashMap<String, Long>> ppmStatus = new HashMap<Long, HashMap<String, Long>>();


	public static SensorUtil getInstance() {
		return sensorUtilInstance;
	}

	/**
	 * Locale and bundle are resolved once, when the singleton is constructed at class load.
	 */
	Locale 				loc 	= new Locale(NetFlowUtil.Localevalue);
	ResourceBundle 		bundle 	= ResourceBundle.getBundle("resources/ApplicationResources",loc);

	/**
	 *  POPULATING SENSOR KEY
	 */
	public void populateSensorInstallKey()  {
		// The key is generated before the local sensor row is added, because coldInitSensor stores
		// it as that row's UNIQUE_ID.
		sensorInstallationKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
		logger.log(Level.INFO," SENSOR KEY GEN");
		// If the property is not numeric, Long.valueOf throws NumberFormatException, which is not
		// caught here and reaches the caller.
		ppmAvail = Long.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
	}

	/**
	 *  INITIALIZING SENSOR MODULE
	 * @throws Exception 
	 */

	public void initialize(boolean isColdStart) throws Exception	{

		// When internal collection is not allowed, the full cold or warm path runs. Otherwise a
		// cold start does nothing, and a warm start reloads only sensor and DPI details.
		if (!(NFAEEUtil.getInstance().allowForInternalColl()))
		{
			if(isColdStart) {
				coldInitSensor();
			}			
			else {
				warmInitSensor();			
			}
		}
		else if(!isColdStart)
		{ 
			populateAllSensorDetails();
			DPIUtil.getInstance().populateAllDPIDetails();
		}

	}

	/**
	 *  ADD NEW SENSOR
	 */

	public boolean addNewSensor(long sensorID, String sensorIP, String sensorName, String unqID, String sensorType, long buildno, long time, String osType) 
	{
		try	{			
			// The sensor row is built first and persisted only after the DPI permission check
			// below.
			DataObject 	dataObject 	= NetFlowPersistenceRemote.getPersistence()
					.constructDataObject();
			Row 		sensorRow 	= new Row("NetFlow_Sensor");
			sensorRow.set("SENSOR_ID",			sensorID);
			sensorRow.set("UNIQUE_ID",			unqID);
			sensorRow.set("SENSOR_NAME",		sensorName);
			sensorRow.set("SENSOR_TYPE",		sensorType);		
			sensorRow.set("SENSOR_IP",			sensorIP);
			sensorRow.set("STATE",				SensorUtil.SENSOR_ENABLED);
			sensorRow.set("BUILD_NO", 			buildno);
			sensorRow.set("LAST_CONTACTED_TIME", time);
			sensorRow.set("SENSOR_OS", 			osType);

			// These use exact equality, so only a single-code type sets a flag. The local sensor's
			// type "-1" sets none, so it is cached only in SensorBean and sensorIPs.
			boolean isNFG 		= sensorType.equals(String.valueOf(SensorUtil.NFG_SENSOR));
			boolean isDPI 		= sensorType.equals(String.valueOf(SensorUtil.DPI_SENSOR));	
			boolean isSPD       = sensorType.equals(String.valueOf(SensorUtil.SPEED_TEST_SENSOR));
			// A DPI sensor is refused before anything is persisted or cached when DPI is not
			// allowed, and false is returned. A failure while adding also returns false.
			if(isDPI && !IfInfo.getIfInfoInstance().allowDPI()) {
				return false;
			}

			dataObject.addRow(sensorRow);
			// The persisted object replaces the local one and is reused for the collector mapping
			// row below.
			dataObject 					= NetFlowPersistenceRemote.getPersistence().add(dataObject);

			// In-memory caches change only after the add succeeds. If persistence throws, the
			// catch returns false before anything is cached.
			SensorBean  sensor 	= new SensorBean();
			sensor.setSensorDetails(sensorID, unqID, sensorName, sensorIP, buildno, time, isDPI, isNFG, isSPD);
			SensorBean.addSensor(sensor);

			sensorIPs.add(sensorIP);
			NetFlowExtendedUtil.sensorStateMap.put(sensorID,SensorUtil.SENSOR_ENABLED);

			if(isDPI) {
				DPIUtil.getInstance().addDPIEngine(sensorID,SensorUtil.SENSOR_ENABLED);
				dpiIPs.add(sensorIP);
			}
			if(isNFG) {
				NFGUtil.getInstance().addNewNFG(sensorID,"",sensor.getSensorType());
				nfgIPs.add(sensorIP);
			}
			if(isSPD){
				SpeedTestUtil.getInstance().addSpeedTestSensor(sensorID, "", sensor.getSensorType());
				spdIPs.add(sensorIP);
			}

			// On an internal collector, the sensor is also mapped to this collector's ID in
			// NFASensor_CollectorMap.
			if(NFAEEMigration.getInstance().isInternalColl()){
				logger.info("Adding dpi engine mapping for internal collector..!! ");
				Row row = new Row("NFASensor_CollectorMap");
				row.set("SENSOR_ID", sensorID);
				row.set("COLLECTOR_ID", Long.valueOf(NFAEEConstants.collDetails.getCollID()));
				dataObject.addRow(row);
				NetFlowPersistenceRemote.getPersistence().add(dataObject);
			}

			logger.log(Level.INFO,"SENSOR_IP={0}",sensorIP);
			logger.log(Level.INFO,"SENSOR_TYPE={0}",sensorType);
			logger.log(Level.INFO,"Adding a new sensor::{0}",sensorName);
			return true;
		}
		catch(Exception uex) { 
			uex.printStackTrace();
			logger.info("Problem while adding NFG Details");
			return false;
		}
	}

	/**
	 *  COLD INIT
	 *  INITIALIZING SENSOR MODULE IN COLD START
	 */

	private void coldInitSensor()    {
		populateSensorInstallKey();
		// ID -1 and type "-1" mark the server itself. getSensorList and the DPI flag in
		// populateAllSensorDetails exclude this row.
		addNewSensor(-1L,"localhost","NFA Server",
				sensorInstallationKey, "-1", -1, System.currentTimeMillis(), "local");
	}

	/**
	 * WARM INIT
	 * INITIALIZING SENSOR MODULE IN WARM START
	 */

	private  void warmInitSensor() 
	{
		logger.log(Level.INFO," Sensor WARM START OF NFA SERVER");
		// Sensor rows load first. regenerateSensorKey then updates row -1, which must already
		// exist in the table for the new key to be stored.
		populateAllSensorDetails();
		NFGUtil.getInstance().populateAllNFGDetails();
		DPIUtil.getInstance().populateAllDPIDetails();
		SpeedTestUtil.getInstance().populateAllSpdDetails();
		regenerateSensorKey();
		loadNFGSensorMap();
	}

	/**
	 *  POPULATE ALL SENSOR DETAILS
	 */

	private  void populateAllSensorDetails()
	{
		try{
			String                          sensorTbl   = "NetFlow_Sensor";
			SelectQueryImpl                 confSel     = new SelectQueryImpl(new Table(sensorTbl));
			confSel.addSelectColumn(new Column(sensorTbl, "*"));           
			// Only rows whose STATE equals SENSOR_ENABLED are loaded.
			Criteria c1 = new Criteria(new Column(sensorTbl, "STATE"), new Long(SensorUtil.SENSOR_ENABLED), 0);
			confSel.setCriteria(c1);
			DataObject              confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			Iterator                confIter    = confDataObj.getRows(sensorTbl);
			while (confIter.hasNext()) {
				Row sensorRow           = (Row) confIter.next();

				Long sensorID   = (Long)sensorRow.get("SENSOR_ID");
				String sensorName       = (String)sensorRow.get("SENSOR_NAME");
				String sensorIP         = (String)sensorRow.get("SENSOR_IP");
				String unqID            = (String)sensorRow.get("UNIQUE_ID");
				String sensorType       = (String)sensorRow.get("SENSOR_TYPE");
				Long state              = (Long)sensorRow.get("STATE");
				Long buildNo    = (Long)sensorRow.get("BUILD_NO");
				Long time = (Long)sensorRow.get("LAST_CONTACTED_TIME");

				SensorBean  sensor 	= new SensorBean();
				// Kinds are found with contains on the type string, so "0,1" sets both isNFG and
				// isDPI. The local server's type "-1" contains "1", and the ID check keeps it from
				// being treated as DPI. Likewise "-2" contains "2", which is why isSPD excludes
				// ALL_SENSOR_DISABLED.
				boolean isDPI 		= sensorID != -1L && sensorType.contains(String.valueOf(SensorUtil.DPI_SENSOR));
				boolean isNFG 		= sensorType.contains(String.valueOf(SensorUtil.NFG_SENSOR));						  
				boolean isSPD       = !(sensorType.equals(String.valueOf(SensorUtil.ALL_SENSOR_DISABLED))) && sensorType.contains(String.valueOf(SensorUtil.SPEED_TEST_SENSOR));

				sensor.setSensorDetails(sensorID, unqID, sensorName, sensorIP, buildNo, time, isDPI, isNFG, isSPD);
				SensorBean.addSensor(sensor);

				sensorIPs.add(sensorIP);
				if(isDPI)
					dpiIPs.add(sensorIP);
				if(isNFG)
					nfgIPs.add(sensorIP);
				if(isSPD)
					spdIPs.add(sensorIP);
			}
			// ppmAvail is refreshed here as well, so a warm start also has the expected PPM build.
			ppmAvail = Long.valueOf(NetFlowUtil.getInstance().getSystemProp("NPS_PPM_BUILD"));
			logger.log(Level.INFO,"Sensor IPs after warm start::"+sensorIPs);
			logger.log(Level.INFO,"NFG IPs after warm start::"+nfgIPs);
			logger.log(Level.INFO,"DPI IPs after warm start::"+dpiIPs);
		}
		catch(Exception ex){
			// Errors are only printed, so rows read before a failure stay in the lists.
			ex.printStackTrace();
		}
	}

	/**
	 *  GET SENSOR INSTALLATION KEY
	 */

	public  String getSensorInstallationKey(){
		// Returns the UNIQUE_ID of the row with SENSOR_ID -1. It returns null when that row is
		// missing or the query fails.
		String key = null;
		try{
			String                                  nfgProp     = "NetFlow_Sensor";
			SelectQueryImpl                 confSel     = new SelectQueryImpl(new Table(nfgProp));
			confSel.addSelectColumn(new Column(nfgProp, "*"));
			confSel.setCriteria(new Criteria(new Column(nfgProp, "SENSOR_ID"), new Long(-1L), 0) );
			DataObject              confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			Iterator                confIter    = confDataObj.getRows(nfgProp);
			if (confIter.hasNext()) {
				Row nfgPropRow = (Row)confIter.next();
				key = (String)nfgPropRow.get("UNIQUE_ID"); 
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return key;
	}

	/**
	 *  CHECK SENSOR IP
	 */

	public static boolean isNFASensor(String ip)
	{
		// Answers from the in-memory list, not the table, so a sensor is seen only after it has
		// been added or reloaded.
		if ( ip == null ) {
			return false;
		}
		else
		{
			return 	sensorIPs.contains(ip);
		}
	}

	/**
	 *  GET SENSOR ID FROM SENSOR IP
	 */

	public long getSensorID(String ip){
		// Returns 0 when no enabled row has this IP or the query fails. If several rows match, the
		// first returned row wins.
		long id = 0;
		try {

			String sensor       = "NetFlow_Sensor";

			SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensor));
			confSel.addSelectColumn(new Column(sensor, "*"));
			Criteria ipCri = new Criteria(new Column(sensor, "SENSOR_IP"), ip, 0);
			Criteria stateCri = new Criteria(new Column(sensor, "STATE"), SensorUtil.SENSOR_ENABLED, 0); //No I18N  
			confSel.setCriteria(ipCri.and(stateCri));
			DataObject useDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			Iterator confIter = useDataObj.getRows(sensor);
			if (confIter.hasNext()) {
				Row row = (Row) confIter.next();
				id = (Long) row.get("SENSOR_ID");
			}
			logger.log(Level.INFO,"sensorID==="+id+"==ip=="+ip);
			return id;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 *  ADD NEW UNIQUE NUMBER FOR SENSOR ID
	 */

	public boolean regenerateSensorKey() {
		// The cached key changes only when updateSensor reports success. updateSensor also reports
		// success when no row -1 exists, so the field can change while nothing is stored.
		String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
		if(updateSensor(-1, "UNIQUE_ID",unqKey)){
			sensorInstallationKey = unqKey;
			return true;
		}else{
			return false;
		}		
	}

	/**
	 * Loads the row by ID, sets one column and writes it back. It returns false only on an
	 * exception, and true also when no row matched.
	 */
	public boolean updateSensor(long sensorID, String col,String val)
	{
		try {
			String collTable = "NetFlow_Sensor";

			Column nfgIDCol = new Column("NetFlow_Sensor","SENSOR_ID");
			Criteria cri = new Criteria(nfgIDCol , sensorID, 0);
			DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
			Iterator rows = dobj.getRows("NetFlow_Sensor");
			if(rows.hasNext()){
				Row row = (Row)rows.next();
				row.set(col,val);
				dobj.updateRow(row);
				DataAccess.update(dobj);
				// The local sensor (-1) is never propagated. Other sensors are pushed to the
				// central server on a collector, or sent immediately on a probe.
				if(sensorID != -1 && NFAEEUtil.getInstance().isCollectorServer()){
					CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
				}
				else if(sensorID != -1 && OPMEENFAUtil.getInstance().isOPMEEProbe()) {
					ProbeDeviceConfigSender.getInstance().sendDeviceDetailsImmediately("NetFlow_Sensor",new Long[]{sensorID});
				}
			}

			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same flow for numeric values, but here propagation does not exclude sensor -1.
	 */
	public boolean updateSensor(long sensorID, String col,long val)
	{
		try {
			String collTable = "NetFlow_Sensor";

			Column nfgIDCol = new Column("NetFlow_Sensor","SENSOR_ID");
			Criteria cri = new Criteria(nfgIDCol , sensorID, 0);
			DataObject dobj = DataAccess.get("NetFlow_Sensor", cri);
			Iterator rows = dobj.getRows("NetFlow_Sensor");
			if(rows.hasNext()){
				Row row = (Row)rows.next();
				row.set(col,val);
				dobj.updateRow(row);
				DataAccess.update(dobj);
				if(NFAEEUtil.getInstance().isCollectorServer()) {
					CriticalDataSender.getInstance().informServer(row, "SENSOR_UPDATE");
				}
				else if(OPMEENFAUtil.getInstance().isOPMEEProbe()) {
					ProbeDeviceConfigSender.getInstance().sendDeviceDetailsImmediately("NetFlow_Sensor",new Long[]{sensorID});
				}
			}

			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 *  CHECK NFG IP
	 */

	public static boolean isNFGDevice(String ip)
	{
		// Null returns false. Otherwise the result is membership in the cached NFG IP list.
		if ( ip == null ) {
			return false;
		}
		else
		{
			return 	nfgIPs.contains(ip);
		}
	}

	/**
	 *  CHECK DPI IP
	 */

	public static boolean isDPIEngine(String ip){

		// Membership in the cached DPI IP list, with null giving false.
		if ( ip == null ) {
			return false;
		}
		else
		{
			return 	dpiIPs.contains(ip);
		}
	}

	/**
	 *  CHECK SPD IP
	 */

	public static boolean isSPDSensor(String ip){
		// Membership in the cached speed-test IP list, with null giving false.
		if ( ip == null ) {
			return false;
		}
		else
		{
			return 	spdIPs.contains(ip);
		}
	}

	/**
	 *  LOAD NFG VS SENSOR MAP
	 */

	public  void loadNFGSensorMap()
	{
		// Reads every NFG_Sensor_Map row into nfgSensorMap. A repeated NFG ID overwrites the
		// earlier entry, and entries absent from the table are not removed.
		try
		{
			String                                  nfgProp     ="NFG_Sensor_Map";
			SelectQueryImpl                 confSel     = new SelectQueryImpl(new Table(nfgProp));
			confSel.addSelectColumn(new Column(nfgProp, "*"));           
			DataObject              confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			Iterator                confIter    = confDataObj.getRows(nfgProp);
			while (confIter.hasNext()) {
				Row nfgPropRow = (Row)confIter.next();
				nfgSensorMap.put((Long)nfgPropRow.get("NFG_ID"),(Long)nfgPropRow.get("SENSOR_ID"));
			}      
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 *  GET SENSOR LIST
	 */

	public  ArrayList getSensorList(long sensorID ,boolean onlySPDSensors)
	{
		// Builds one map per sensor row for display, sorted by ascending SENSOR_ID. On a query
		// error the rows collected so far are returned, or an empty list.
		ArrayList   sensorInfo  = new ArrayList();
		try{
			String sensorTbl = "NetFlow_Sensor";
			SelectQueryImpl confSel = new SelectQueryImpl(new Table(sensorTbl));
			confSel.addSelectColumn(new Column(sensorTbl, "*"));
			confSel.addSortColumn(new SortColumn(new Column(sensorTbl,"SENSOR_ID"),true)); //No I18N
			// The base condition combines a STATE condition with a SENSOR_ID condition against -1,
			// the local server row.
			Criteria stateCri = new Criteria(new Column(sensorTbl,"STATE") , SensorUtil.SENSOR_DELETED,1); //No I18N
			stateCri = stateCri.and(new Criteria(new Column(sensorTbl,"SENSOR_ID") , new Long(-1L),1)); //No I18N

			// Passing -1 means no ID filter. Any other value narrows the result to that one
			// sensor.
			if(sensorID != -1){
				Criteria cr = new Criteria(new Column(sensorTbl,"SENSOR_ID") , sensorID,0); //No I18N
				stateCri = stateCri.and(cr);
			}

			if(onlySPDSensors){
				/* Consider only the (sensors that are not in all disable state only for speedtest)  */
				Criteria cr = (new Criteria(new Column(sensorTbl,"SENSOR_TYPE") , "2",12)).and(new Criteria(new Column(sensorTbl,"SENSOR_TYPE") , String.valueOf(SensorUtil.ALL_SENSOR_DISABLED), 1));
				stateCri = stateCri.and(cr);
			}
			confSel.setCriteria(stateCri);

			logger.log(Level.FINER, "Sensor List Query : "+RelationalAPI.getInstance().getSelectSQL(confSel)); //No I18N
			DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
			Iterator confIter=confDataObj.getRows(sensorTbl);	
			while(confIter.hasNext()){
				HashMap sensorDet= new HashMap();
				Row sensorRow=(Row) confIter.next();

				Long id=(Long)sensorRow.get("SENSOR_ID"); //No I18N
				sensorDet.put("id",id); //No I18N
				sensorDet.put("name",(String)sensorRow.get("SENSOR_NAME")); //No I18N
				sensorDet.put("type",(String)sensorRow.get("SENSOR_TYPE")); //No I18N
				// Unboxing throws NullPointerException if LAST_CONTACTED_TIME is null. The outer
				// catch then ends the loop and returns the rows built so far.
				long milliSeconds = (Long)sensorRow.get("LAST_CONTACTED_TIME");
				long curTime = System.currentTimeMillis();
				// sensor counts as active if it made contact within the last 11 minutes
				long state =  ( curTime - milliSeconds ) < 660000L  ? SensorUtil.SENSOR_ENABLED :SensorUtil.SENSOR_DELETED;
				sensorDet.put("state",state); //No I18N
				String rIP=(String)sensorRow.get("SENSOR_IP");
				sensorDet.put("ip",rIP); //No I18N
				long bNo = (Long)sensorRow.get("BUILD_NO"); 
				// buildVer keeps the raw number, which getNPSStopBuildNumber reads. buildno holds
				// the formatted version, for example 2009 becomes "2.0.09".
				sensorDet.put("buildVer",bNo);
				sensorDet.put("buildno",getNPSVersion(String.valueOf(bNo)));
				// A new formatter is created for each row, using the default locale and time zone.
				DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
				Date date = new Date(milliSeconds);
				sensorDet.put("lastContactTime",dateFormat.format(date));

				// These lookups use the row's id, so each row gets its own NFG and DPI fields.
				if(NFGDetails.getNFGDetails(id) != null)
				{
					// The interface ID is looked up from the IP cached in SensorBean, so the
					// sensor must be cached here. The local server row is labelled "-99" instead.
					long intfID = ApiDBUtil.getInstance().getInterfaceID(SensorBean.getSensor(id).getSensorIP(), 6566L);
					if(id != -1){
						sensorDet.put("interfaceID", intfID);
					} else {
						sensorDet.put("interfaceID", "-99");
					}
				} else {
					sensorDet.put("interfaceID", "");
				}

				/**
				 * DEFAULT FLOW PROCESSING DETAILS
				 */
				sensorDet.put("flowProcessing",false);
				sensorDet.put("selectedListenerPort","-");
				sensorDet.put("flowRate","-");
				sensorDet.put("flowCount","-");
				// The listener port property is split on commas into an array of choices.
				sensorDet.put("availableListenerPort",NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(","));

				if(DPIDetails.getDPIDetails(id) != null)
				{
					sensorDet.put("dpiID", id);
				} else {
					sensorDet.put("dpiID", "");
				}

				/**
				 * DEFAULT DPI DETAILS
				 */
				sensorDet.put("dataCollection",false);
				sensorDet.put("retianDPI",DPIDataDumper.retainDPIHrs);

				/**
				 * SPEED TEST DETAILS
				 */
				ArrayList ls = new ArrayList();
				// Fixed choice of speed-test intervals: 5, 10, 15, 30 and 60.
				ls.add(5);
				ls.add(10);
				ls.add(15);
				ls.add(30);
				ls.add(60);
				sensorDet.put("speedTestTimeInterval", ls);
				sensorDet.put("spdID","");
				// On-demand results are keyed by the sensor ID as text. A sensor without results
				// gets an empty map.
				sensorDet.put("onDemandResult",(SpeedTestUtil.getInstance().onDemandResults.get(String.valueOf(id)) != null)?SpeedTestUtil.getInstance().onDemandResults.get(String.valueOf(id)):new HashMap());
				sensorInfo.add(sensorDet);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}	
		return sensorInfo;
	}

	public boolean isPPMExists() {
		// Returns true only when the package file exists, ppmAvail is non-zero and the two build
		// numbers are equal. A missing file gives ppmBuild 0, so the result is false.
		long ppmBuild = new File(FileConstants.NFA_NPS_SMART_PPM).exists() ? findPPMFileBuildNo() : 0L;
		if(ppmAvail != 0L && ppmBuild == ppmAvail){
			return true;
		}else{
			return false;
		}
	}

	public long findPPMFileBuildNo() {
		long ppmFileBuiildNumber = 0L;
		File ppmFile = new File(FileConstants.NFA_NPS_SMART_PPM);
		// The package is extracted into a SensorPPMTemp directory beside it, and the finally block
		// deletes that directory whether reading succeeds or fails.
		File tempDir = new File(ppmFile.getAbsoluteFile().getParent() + File.separator + "SensorPPMTemp");
		try {
			if (!tempDir.exists()) {
				tempDir.mkdir();
			}
			// A failed mkdir is not checked, so extraction then fails and the catch returns 0.
			UnZip.unZip(FileConstants.NFA_NPS_SMART_PPM, tempDir.getCanonicalPath(), false, true);
			XmlParser xmlParser = new XmlParser(tempDir + File.separator + "inf.xml");
			logger.info(xmlParser.getXmlData().getProductName());
			logger.info(xmlParser.getXmlData().getProductVersion());
			logger.info(xmlParser.getXmlData().getPatchVersion());
			logger.info(xmlParser.getXmlData().getPatchDescription());
			// The build is taken only for one fixed product name, compared case-insensitively. Any
			// other product leaves the result at 0.
			if ("CalvoDex Network Packet Sensor".equalsIgnoreCase(xmlParser.getXmlData().getProductName())) {
				// The patch description must be a plain number. Otherwise NumberFormatException is
				// caught and 0 is returned.
				ppmFileBuiildNumber = Long.valueOf(xmlParser.getXmlData().getPatchDescription());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (tempDir.exists()) {
					FileUtils.deleteDirectory(tempDir);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ppmFileBuiildNumber;
	}

	public void changeType(long sensorID, String task, boolean isFromNFG){

		// A sensor missing from the cache triggers a full reload. If it is still absent, the calls
		// below throw NullPointerException to the caller.
		SensorBean  sensor = SensorBean.getSensor(sensorID);
		if(sensor == null){
			populateAllSensorDetails();
			sensor = SensorBean.getSensor(sensorID);
		}
		if(isFromNFG){
			// Managing NFG adds "0" to the codes already present, for example DPI-only "1" becomes
			// "0,1". An NFG-only sensor matches no branch and stays unchanged.
			if("manage".equalsIgnoreCase(task)){
				if(!sensor.isNFG() && !sensor.isDPI() && !sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "0");
					sensor.setSensorType("0");
				} else if(sensor.isDPI() && !sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "0,1");
					sensor.setSensorType("0,1");
				} else if(!sensor.isDPI() && sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "0,2");
					sensor.setSensorType("0,2");
				} else if(sensor.isDPI() && sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "0,1,2");
					sensor.setSensorType("0,1,2");
				}
			}else if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)){  //No I18N
				if(!sensor.isDPI() && !sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "-2");
					sensor.setSensorType("-2");
				} else if(sensor.isDPI() && !sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "1");
					sensor.setSensorType("1");
				} else if(!sensor.isDPI() && sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "2");
					sensor.setSensorType("2");
				} else if(sensor.isDPI() && sensor.isSPDSensor()) {
					updateSensor(sensorID, "SENSOR_TYPE", "1,2");
					sensor.setSensorType("1,2");
				}
			}
		}else{ // from DPI
			// Managing DPI adds "1", for example NFG-only "0" becomes "0,1". A sensor that is
			// already DPI-only matches no branch and stays unchanged.
			if("manage".equalsIgnoreCase(task)){
				if(sensor.isNFG() && !sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "0,1");
					sensor.setSensorType("0,1");
				}else if(!sensor.isDPI() && !sensor.isNFG() && !sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "1");
					sensor.setSensorType("1");
				}else if(!sensor.isNFG() && sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "1,2");
					sensor.setSensorType("1,2");
				}else if(sensor.isNFG() && sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "0,1,2");
					sensor.setSensorType("0,1,2");
				}
			}else if("unmanage".equalsIgnoreCase(task) || "delete".equalsIgnoreCase(task)){  //No I18N
				// Unmanaging or deleting DPI drops "1". Types without NFG or speed test become
				// "-2".
				if(!sensor.isNFG() && !sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "-2");
					sensor.setSensorType("-2");
				}else if(sensor.isNFG() && !sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "0");
					sensor.setSensorType("0");
				}else if(!sensor.isNFG() && sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "2");
					sensor.setSensorType("2");
				}else if(sensor.isNFG() && sensor.isSPDSensor()){
					updateSensor(sensorID, "SENSOR_TYPE", "0,2");
					sensor.setSensorType("0,2");
				}
			}
		}
	}

	/**
	 * Splits a build number into major, minor and patch parts. The last two characters are the
	 * patch, the one before them is the minor, and the rest is the major. For example "2009" gives
	 * "2" + "." + "0" + "." + "09", which is "2.0.09".
	 */
	public String getNPSVersion(String temp){
		String npsVersion;
		if(StringUtils.isNotBlank(temp)){
			// Inputs shorter than three characters give a negative minorPosition, and substring
			// throws StringIndexOutOfBoundsException.
			int patchPosition = temp.length() - 2;
			int minorPosition = patchPosition - 1;
			int majorPosition = 0;

			npsVersion = temp.substring(majorPosition, minorPosition) + "." + temp.substring(minorPosition, patchPosition) + "." + temp.substring(patchPosition);
		}else{
			npsVersion = "";
		}
		// A non-blank input always yields a string containing dots, so "NA" is returned only for
		// blank or null input.
		return (StringUtils.isNotBlank(npsVersion))? npsVersion : "NA";
	}

	public void enableOnDemandSpeedtest(String sID, boolean enableOnDemandTest){

		try{
			// Sets ENABLE_ONDEMAND in the speed-test table for the sensor ID passed as text.
			// Errors are printed and swallowed.
			UpdateQueryImpl uq = new UpdateQueryImpl(SensorUtil.SPD_TABLE_NAME);
			uq.setUpdateColumn("ENABLE_ONDEMAND", enableOnDemandTest); //No I18N
			uq.setCriteria(new Criteria(new Column(SensorUtil.SPD_TABLE_NAME, "SENSOR_ID"), sID, 0)); //No I18N
			NetFlowPersistenceRemote.getPersistence().update(uq);
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Returns the first threshold that any sensor's buildVer is above 2000 and below, otherwise 0.
	 * With threshold 2009, a build of 2005 returns 2009, while 1999 and 2009 both return 0. A map
	 * without buildVer throws on unboxing.
	 */
	public long getNPSStopBuildNumber(ArrayList sensorList){

		long stopBuildNumber = 0L;
		long buildNumber 					 = 0L;
		HashMap sensorDetails = new HashMap();
		for (int i = 0; i < stopBuildNumbersArray.length; i++) {
			stopBuildNumber = stopBuildNumbersArray[i];
			for(int j = 0 ; j < sensorList.size(); j++){
				sensorDetails = (HashMap)sensorList.get(j);
				buildNumber = (Long) sensorDetails.get("buildVer");
				if(buildNumber >  2000L && buildNumber < stopBuildNumber){ // NO I18N
					return stopBuildNumber;
				}
			}
		}
		return 0L;
	}

	/**
	 * Single-build form of the same check, so buildNumber 2005 returns 2009 and 2010 returns 0.
	 */
	public long getNPSStopBuildNumber(long buildNumber){

		long stopBuildNumber		= 0L;
		for (int i = 0; i < stopBuildNumbersArray.length; i++) {
			stopBuildNumber = stopBuildNumbersArray[i];
			if(buildNumber >  2000L && buildNumber < stopBuildNumber){ // NO I18N
				return stopBuildNumber;
			}
		}

		return 0L;
	}

	public boolean isStopPPMUploaded(long stopBuildNumber){
		// Without a package file the uploaded number is 0, so a stopBuildNumber of 0 also returns
		// true.
		long uploadedPPMNumber = new File(FileConstants.NFA_NPS_SMART_PPM).exists() ? findPPMFileBuildNo() : 0L;
		return (uploadedPPMNumber == stopBuildNumber) ? true : false;
	}

	public void setPPMSentStatus(long sensorID, long buildNo, long ppmVersionSent){
		// Replaces any earlier entry for the sensor. Only ppmVersionSent is read back, by
		// getPPMSentStatus.
		HashMap<String,Long> map = new HashMap<String,Long>();
		map.put("buildNo",buildNo); //No I18N
		map.put("ppmVersionSent",ppmVersionSent); //No I18N
		ppmStatus.put(sensorID,map);

	}

	public boolean getPPMSentStatus(long sensorID, long applicablePPM){
		if(!ppmStatus.isEmpty()){
			if(ppmStatus.get(sensorID) != null){
				HashMap<String,Long> map = ppmStatus.get(sensorID);
				// Returns true only when the recorded version equals applicablePPM. A sensor with
				// no record returns false.
				if(applicablePPM == map.get("ppmVersionSent").longValue()){ //No I18N
					logger.log(Level.INFO,"Applicable PPM version - " + applicablePPM + " is already sent for the sensor with sensorID - " + sensorID);
					return true;
				}
			}
		}
		return false;
	}

}
