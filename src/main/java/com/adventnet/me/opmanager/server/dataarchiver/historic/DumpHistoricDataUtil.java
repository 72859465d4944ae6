/*
 * Builds folder paths, CSV file names and download URLs for archived historic data, zips finished
 * CSV files, and reads and writes the DataArchiveHistoricFiles and DataArchiveHistoricTables
 * records. A resync request enters initiateSync, which validates it and collects the hourly and
 * daily periods already archived per module. It then passes them to splitTimePeriods to find the
 * missing slots, and either sends those slots to probes or starts a HistoricDataSync locally; a
 * probe receiving that payload runs initiateSyncProbeFromCentral. The path helpers each return a
 * fragment ending in a separator. Almost every method logs its exception and returns null, false
 * or an error map instead of throwing; authenticateCentralApiKey is the exception and lets
 * failures propagate.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.dataarchiver.DataMgmtHandler;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.services.noc.RegionalServerHandler;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.itomee.fw.ITOMEECommHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class DumpHistoricDataUtil{
	
	/**
	 * Shared by every method; each catch block reports its exception through logger.throwing.
	 */
	private static ReportsLogger logger = new ReportsLogger(DumpHistoricDataUtil.class.getName());
	
	
	/**
	 * Returns the base folder for retention files on a non-central server, or null when running as
	 * central or when any lookup fails.
	 */
	public static String getRootPath(){
		try {
			if (NmsUtil.isCentral) {
				return null;
			}
			// With the FOS setup enabled, files go under the shared folder instead of the local
			// install root.
			if (ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
				return  ITOMFosUtil.getInstance().getSharedFolder() + File.separator + "DataRetention" + File.separator;
			}
			// No separator is inserted after rootDir, so the result is only well formed when
			// rootDir already ends in one.
			return PureUtils.rootDir + "DataRetention"+File.separator;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Central keeps one retention folder per probe, so the probe ID becomes the last path element;
	 * any server role other than 1 gets null.
	 */
	public static String getRootPathCentral(String probeID){
		try {
			if(NmsUtil.getServerRole() != 1){
				return null;
			}
			return PureUtils.rootDir + File.separatorChar + "DataRetention" + File.separatorChar + probeID + File.separatorChar;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Builds "module/[submodule/][interval/]" from the first DataArchiveHistoricTables row for the
	 * lookup table. For example, MODULE "A", SUBMODULE "null" and INTERVAL "I" give "A/I/". It
	 * returns null when no row exists or MODULE is empty.
	 */
	public static String getModuleFolderPath(String lookUpTableName){
		try {
			String modulePath = null;
			
			DataObject dObj = getDataRetentionLookupDO(lookUpTableName);
			if ( dObj == null || dObj.isEmpty() ){
				return null;
			}
			Row  row = dObj.getFirstRow("DataArchiveHistoricTables");
			String interval = (String) row.get("INTERVAL");
			String module = (String) row.get("MODULE");
			String subModule = (String) row.get("SUBMODULE");
			
			if ( module == null || module.isEmpty() ){
				return null;
			}
			modulePath = module+File.separatorChar;
			// A submodule stored as the text "null", in any letter case, is treated the same as a
			// missing one.
			if ( subModule != null && ( ! subModule.isEmpty() ) && !subModule.equalsIgnoreCase("null")){
				modulePath += subModule + File.separatorChar;
			}
			if ( interval != null && ( ! interval.isEmpty() ) ){
				modulePath += interval+File.separatorChar;
			}
			
			return modulePath;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Turns an epoch-millisecond string into "year/month/day/" in the default time zone, with no
	 * zero padding. A time on day 5 of March gives "<year>/3/5/". A non-numeric string is caught
	 * and yields null.
	 */
	public static String getDateFolderPath(String startTime){
		try {
			String datePath = null;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(startTime));
			
			// Calendar.MONTH is zero-based, hence the +1.
			datePath = String.valueOf(cal.get(Calendar.YEAR)) + File.separatorChar +
					String.valueOf(cal.get(Calendar.MONTH)+1) + File.separatorChar +
					String.valueOf(cal.get(Calendar.DATE)) + File.separatorChar;
					
			return datePath;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Names the CSV after the lookup table and the start and end hours, so a period from 14:00 to
	 * 15:00 gives "<table>_14_15.csv". Null comes back when either time cannot be parsed.
	 */
	public static String getFileName(String lookUpTableName, String startTime, String endTime){
		try {
			String hoursField = getHoursFieldFromTime(startTime, endTime);
			
			if ( hoursField == null ){
				return null;
			}
			return lookUpTableName + "_" + hoursField + ".csv";
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Only the hour of day of each bound is used, so a period that ends at midnight produces a
	 * name such as "_23_0". Both calendars use the default time zone.
	 */
	private static String getHoursFieldFromTime(String startTime, String endTime){
		String hoursField = null;
		try{
			Calendar cal  = Calendar.getInstance();
			Calendar cal1 = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(startTime));
			cal1.setTimeInMillis(Long.parseLong(endTime));
			
			hoursField = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + "_" +
					String.valueOf(cal1.get(Calendar.HOUR_OF_DAY)) ;
			
		}catch (Exception ex){
			logger.throwing(ex);
			hoursField = null;
		}
		return hoursField;
	}
	
	/**
	 * Mirrors the naming used by zipCSVFile: same folder, with ".csv" in the name replaced by
	 * ".zip". A null file gives null.
	 */
	public static String getZipFilePath(File file){
		try{
			if (file == null ){
				return null;
			}
			return file.getParent()+File.separatorChar+file.getName().replace(".csv", ".zip");
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * For fileType 1, turns a stored file path into an HTTP URL; fileType 2 returns the path
	 * unchanged, and any other type returns null. Everything from the last "DataRetention" onward
	 * is appended to the server base URL. For example, "X\\DataRetention\\A\\f.zip" becomes
	 * "<base>/DataRetention/A/f.zip".
	 */
	public static String getURLPath(String fName, int fileType, Object probeName){
		try{				
			if(fileType == 1) {
				String url;
				// On central the file lives on a probe, so the base URL is that probe's URL,
				// looked up by probe name.
				if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
					long probeIDForProbeName = OpmeeHandler.getInstance().getProbeIDForProbeName(probeName.toString());
					url =  RegionalServerHandler.getInstance().getProbeURL(probeIDForProbeName) + "/";
				} 
				else {
					// When the configured host equals the "unspecified" address string, the
					// machine's canonical host name is used instead.
					String hostName = System.getProperty("nms.server.host").equals(NmsUtil.GetString("webclient.standard.ipaddress.unspecified")) ? InetAddress.getLocalHost().getCanonicalHostName() : System.getProperty("nms.server.host");
					 // A trailing dot, as in a fully qualified DNS name, is stripped so the URL
					 // host is usable.
					 hostName = hostName.endsWith(".") ? hostName.substring(0,hostName.length()-1) : hostName ;
					 url =  NmsUtil.getProtocolName() + "://" + hostName + ":" + getServerPort() + "/";
				}
				fName = fName.replace("\\", "/");
				// If the path has no "DataRetention" segment, lastIndexOf gives -1 and substring
				// throws; the catch then returns null.
				int dataRetentionIndex = fName.lastIndexOf("DataRetention");
				String filePath = fName.substring(dataRetentionIndex);
				fName = url + filePath ;
				return fName ;	
			}else{
				if(fileType == 2) {
					return fName;
				}else
					return null;
			}			
						
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Reads WEBSERVER_PORT from the port properties file for the URL built in getURLPath; a
	 * missing key yields null.
	 */
	private static String getServerPort(){
		String confFilePath = FileConstants.PORT_PROPERTIES;
		Properties portProp = new Properties();
		String portNumber;
		try (FileInputStream portStream = new FileInputStream(new File(confFilePath))) {
			portProp.load(portStream);
		} catch (Exception exc) {
			portNumber = "80";
			logger.throwing(exc);
		}
		portNumber = portProp.getProperty("WEBSERVER_PORT");
		return portNumber ;
	}
	
	/**
	 * Fetches the DataArchiveHistoricTables rows whose LOOKUPTABLENAME equals the argument
	 * (comparator 0 is equality). Null comes back only when the query throws, and callers check
	 * for both null and empty.
	 */
	private static DataObject getDataRetentionLookupDO(String lookUpTableName){
		try{
			
			SelectQuery sql = new SelectQueryImpl(Table.getTable("DataArchiveHistoricTables"));
			sql.addSelectColumn(Column.getColumn("DataArchiveHistoricTables", "*"));
				        
			sql.setCriteria(new Criteria(Column.getColumn("DataArchiveHistoricTables", "LOOKUPTABLENAME"),lookUpTableName,0));
			DataObject dObj = DataAccess.get(sql);
			
			return dObj;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Returns DATATYPE from the first matching lookup row, or null when none exists.
	 */
	public static String getDataType(String lookUpTableName){
		try{
			
			DataObject dObj = getDataRetentionLookupDO(lookUpTableName);
			if ( dObj == null || dObj.isEmpty() ){
				return null;
			}
			Row  row = dObj.getFirstRow("DataArchiveHistoricTables");
			return (String) row.get("DATATYPE");
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Packs COLUMNNAME and DATATYPE from the first matching lookup row into Properties.
	 */
	public static Properties getLookUpTableProperties(String lookUpTableName){
		try{
			DataObject dObj = getDataRetentionLookupDO(lookUpTableName);
			if ( dObj == null || dObj.isEmpty() ){
				return null;
			}
			Properties prop = new Properties();
			Row  row = dObj.getFirstRow("DataArchiveHistoricTables");
			// Properties rejects null values, so a row with either column null throws here and the
			// method returns null.
			prop.setProperty("COLUMNNAME", (String)row.get("COLUMNNAME"));
			prop.setProperty("DATATYPE", (String)row.get("DATATYPE"));
			
			return prop;
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Compresses a CSV into a sibling .zip holding one entry under the CSV's own name, then
	 * deletes the CSV. It is synchronized on the class, so only one zip runs at a time. It returns
	 * false, leaving the CSV in place, when the file is missing, is not a regular file, or writing
	 * fails.
	 */
	public synchronized static boolean zipCSVFile(File file){
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			if (file != null && file.exists() && file.isFile()){
				String zipFile = file.getParent()+File.separatorChar+file.getName().replace(".csv", ".zip");
				
				fos = new FileOutputStream(zipFile);
				
				ZipOutputStream zos = new ZipOutputStream(fos);
				
				// The read buffer is 100000 bytes, shrunk to the file length for smaller files and
				// to 10 bytes for an empty one, so a zero-size array is never allocated. A
				// 2500-byte file is read in one 2500-byte chunk.
				long bufferSize = 100000;
				long length = file.length();
				if ( length == 0 ){
					bufferSize = 10;
				}else if ( length <= 100000 ){
					bufferSize = length;
				}
				int buffer = new Long(bufferSize).intValue();
				byte[] data = new byte[buffer];
				
				fis  = new FileInputStream(file);
				bis = new BufferedInputStream(fis, buffer);
				zos.putNextEntry(new ZipEntry(file.getName()));
				
				int bytesRead = 0;
				while ( ( bytesRead = bis.read(data, 0, buffer) ) > 0 ){
					zos.write(data, 0, bytesRead);
				}
				
				zos.closeEntry();
				// Closing the zip stream writes the archive's central directory; without it the
				// .zip would be unreadable. The close happens before the streams are also closed
				// in finally.
				zos.close();
				
			}else {
				return false;
			}
			
				
		} catch (Exception ex) {
			logger.throwing(ex);
			return false;
		}
		finally{
			try{
				if (fos!= null ){
					fos.close();
				}
				if (bis != null ){
					bis.close();
				}
				if (fis != null ){
					fis.close();
				}
			}catch (Exception ex){
				logger.throwing(ex);
			}
		}
		
		// This point is reached only after the zip has been written, so the CSV is removed only
		// then. A failed delete is logged but still reports true.
		try{
			if (file.exists()){
				file.delete();
			}
		}catch (Exception ex){
			logger.throwing(ex);
		}
		
		return true;
	}
	
	/**
	 * Lists archived files whose ARCHIVE_TIME is strictly after lastSyncTime (comparator 5), one
	 * JSON object per row. When the feature is off on a non-central server, it returns a single
	 * object with ArchivedStatus 2. It returns null on any exception, for example a row whose
	 * FAILOVER_TYPE is null and cannot be cast.
	 */
	public static List<JSONObject> getDumpFileDetails(long lastSyncTime){
		try {
			List<JSONObject> resp = new ArrayList<JSONObject>();
			if ( !HistoricDataConstants.DUMP_HISTORIC_DATA && !NmsUtil.isOPMCentral_OR_OPMPlusCentral ) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ArchivedStatus", 2);
				resp.add(jsonObject);
				return resp;
			}
			SelectQuery sql = new SelectQueryImpl(Table.getTable("DataArchiveHistoricFiles"));
			sql.addSelectColumn(Column.getColumn("DataArchiveHistoricFiles", "*"));
				        
			sql.setCriteria(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ARCHIVE_TIME"),lastSyncTime,5));
			DataObject dObj = DataAccess.get(sql);
			
			if ( ! dObj.isEmpty() ){
				 Iterator<?> itr = dObj.getRows("DataArchiveHistoricFiles");
				 while ( itr.hasNext() ){
					 Row row = (Row)itr.next();
					 JSONObject jsonObject = new JSONObject();
					 jsonObject.put("ArchivedTime", String.valueOf(row.get("ARCHIVE_TIME")));
					 
					 String status = String.valueOf(row.get("ARCHIVE_STATUS"));
					 int failover_type = (int) row.get("FAILOVER_TYPE");
					 // The PROBEID column carries the probe name here, which getURLPath uses to
					 // find the probe URL on central.
					 Object probeName = row.get("PROBEID");
					 if(probeName != null) {
						 jsonObject.put("ProbeName", probeName);
					 }
					 // A file link is given only for status 1; other statuses show "-".
					 if ( Integer.valueOf(status) == 1 ){
						 	jsonObject.put("ArchivedFile", getURLPath((String)row.get("FILE_PATH"), failover_type, probeName));
					 }else{
						 jsonObject.put("ArchivedFile", "-");
					 }
					 jsonObject.put("ArchivedStatus", status);
					 
					 // FAILOVER_TYPE 1 is the same value that makes getURLPath build a URL; any
					 // other value is reported as a direct file.
					 int failOverType = (int)row.get("FAILOVER_TYPE");
					 if ( failOverType == 1){
						 jsonObject.put("FileObjectType", "URL");
					 }else{
						 jsonObject.put("FileObjectType", "DirectFile");
					 }
					 
					 resp.add(jsonObject);
				 }
			}
			
			return resp;
			
		}catch (Exception ex){
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Validates a resync request and starts it. The checks run in this order, each returning an
	 * "error" map with its code: feature disabled 4000, range over 7 days 4005, end in the future
	 * 4006, start too old 4007, sync already running 4003. Success puts an "info" map under 4004;
	 * an internal failure also uses code 4004, but under the "error" key.
	 */
	public static Map initiateSync(long startTime, long endTime, String[] moduleTypes, String probeIds){
		Map responseMap = new HashMap();
		if ( !HistoricDataConstants.DUMP_HISTORIC_DATA && !NmsUtil.isOPMCentral_OR_OPMPlusCentral ) {
			Map errorMap = new HashMap();
			errorMap.put("message", "Data Retention Feature is Disabled");
			errorMap.put("code", "4000");
			responseMap.put("error", errorMap);
			return responseMap;
		}
		// 604800000 ms = 7 days
		if ( ( endTime - startTime) > 604800000L ){
			Map errorMap = new HashMap();
			errorMap.put("message", "Time Period Range should be less than 7 days");
			errorMap.put("code", "4005");
			responseMap.put("error", errorMap);
			return responseMap;
		}
		
		if (endTime > System.currentTimeMillis() ){
			Map errorMap = new HashMap();
			errorMap.put("message", "End Time should not be greater than Current time of the Installed Server");
			errorMap.put("code", "4006");
			responseMap.put("error", errorMap);
			return responseMap;
		}
		// The start must be later than now minus the cleanup interval; with a 30-day interval, a
		// start 31 days back is rejected.
		long cleanupInterval = DataMgmtHandler.getInstance().getCleanupInterval(3);
		if (startTime <= (System.currentTimeMillis() - cleanupInterval) ){
			Map errorMap = new HashMap();
			errorMap.put("message", "Start Time should not be less than Configured Daily Archiving Retention Period");
			errorMap.put("code", "4007");
			responseMap.put("error", errorMap);
			return responseMap;
		}
		
		if ( HistoricDataSync.isSyncInProgress() ){
			Map errorMap = new HashMap();
			errorMap.put("message", "File Archive Sync is already triggered and is in progress, Please wait for few minutes for the older process to complete");
			errorMap.put("code", "4003");
			responseMap.put("error", errorMap);
			return responseMap;
		}
		
		try{
			// Maps a submodule (or the module when there is none) to "HOURLY" or "DAILY", and each
			// of those to a list of [start, end] pairs already archived.
			Map<String, Map<String, List<long[]>>> existingDataMapPerSubModule = new HashMap<>();
			SelectQuery query = new SelectQueryImpl(new Table("DataArchiveHistoricFiles"));
			query.addSelectColumn(new Column("DataArchiveHistoricFiles", "*"));
			query.addJoin(new Join("DataArchiveHistoricFiles", "DataArchiveHistoricTables", new String[] { "LOOKUPTABLENAME" },
					new String[] { "LOOKUPTABLENAME" }, 2));
			query.addSelectColumn(new Column("DataArchiveHistoricTables", "MODULE"));
			query.addSelectColumn(new Column("DataArchiveHistoricTables", "SUBMODULE"));
			query.addSelectColumn(new Column("DataArchiveHistoricTables", "ID"));
			query.addSelectColumn(new Column("DataArchiveHistoricTables", "LOOKUPTABLENAME"));
			
			
			// Midnight of the start and end days bounds the DAILY records, so whole days inside
			// the range are found.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startTime);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long dailyStartTime = cal.getTimeInMillis();

			cal.setTimeInMillis(endTime);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long dailyEndTime = cal.getTimeInMillis();

			// DAILY rows must start at or after the first midnight (comparator 4) and end at or
			// before the last midnight (comparator 6).
			Criteria dailyCriteria = (new Criteria(Column.getColumn("DataArchiveHistoricFiles", "STARTTIME"), dailyStartTime,
					4))
							.and(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ENDTIME"), dailyEndTime,
									6))
							.and(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ARCHIVE_TYPE"), "DAILY",
									0));

			// The bounds are truncated to the hour and written back into startTime and endTime, so
			// the query and splitTimePeriods both see hour-aligned limits; a start at 10:42
			// becomes 10:00.
			cal.setTimeInMillis(startTime);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startTime = cal.getTimeInMillis();

			cal.setTimeInMillis(endTime);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			endTime = cal.getTimeInMillis();

			Criteria timeCrit = (new Criteria(Column.getColumn("DataArchiveHistoricFiles", "STARTTIME"), startTime,
					4))
							.and(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ENDTIME"), endTime,
									6))
							.and(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ARCHIVE_TYPE"), "HOURLY",
									0));

			// Result: (HOURLY rows in the hour range OR DAILY rows in the day range) AND the
			// module filter.
			timeCrit = timeCrit.or(dailyCriteria);
			timeCrit = timeCrit.and(getCriteriaObject(moduleTypes));
			query.setCriteria(timeCrit);

			DataObject dataObject = DataAccess.get(query);
			if ( ! dataObject.isEmpty()){
				Iterator rows = dataObject.getRows("DataArchiveHistoricFiles");
				while (rows.hasNext()){
					Row eachRow = (Row) rows.next();
					long[] timeArray = new long[2];
					long sTime = (long) eachRow.get("STARTTIME");
					long eTime = (long) eachRow.get("ENDTIME");
					// Fetches the joined lookup row for this file record to get its module and
					// submodule.
					Row lookUpRow = dataObject.getRow("DataArchiveHistoricTables",eachRow);
					String subModule = lookUpRow.get("SUBMODULE").toString();
					String module = lookUpRow.get("MODULE").toString();
					// A submodule stored as "NULL" is replaced by the module name, so keys match
					// the plain module names in moduleTypes that splitTimePeriods looks up.
					if(subModule.equals("NULL")){
						subModule = module;
					}
					timeArray[0] = sTime;
					timeArray[1] = eTime;
					String archiveType = (String) eachRow.get("ARCHIVE_TYPE");
					// Any archive type other than HOURLY is filed under DAILY.
					if(archiveType.equals("HOURLY")){
						if(existingDataMapPerSubModule.containsKey(subModule)) {
							Map<String,List<long[]>> existingDataMap = existingDataMapPerSubModule.get(subModule);
							if (existingDataMap.containsKey("HOURLY")) {
								existingDataMap.get("HOURLY").add(timeArray);
							} 
							else {
								List<long[]> timeList = new ArrayList<>();
								timeList.add(timeArray);
								existingDataMap.put("HOURLY", timeList);
							}
						} 
						else {
							Map<String, List<long[]>> existingDataMap = new HashMap<>();
							List<long[]> timeList = new ArrayList<>();
							timeList.add(timeArray);
							existingDataMap.put("HOURLY", timeList);
							existingDataMapPerSubModule.put(subModule, existingDataMap);
						}
					}
					else{
						if(existingDataMapPerSubModule.containsKey(subModule)) {
							Map<String,List<long[]>> existingDataMap = existingDataMapPerSubModule.get(subModule);
							if (existingDataMap.containsKey("DAILY")) {
								existingDataMap.get("DAILY").add(timeArray);
							} 
							else {
								List<long[]> timeList = new ArrayList<>();
								timeList.add(timeArray);
								existingDataMap.put("DAILY", timeList);
							}
						} 
						else {
							Map<String, List<long[]>> existingDataMap = new HashMap<>();
							List<long[]> timeList = new ArrayList<>();
							timeList.add(timeArray);
							existingDataMap.put("DAILY", timeList);
							existingDataMapPerSubModule.put(subModule, existingDataMap);
						}
					}
				}
			}
			Map<String, Map<String, List<long[]>>> timePeriodsMapPerModule = splitTimePeriods(startTime, endTime,
					existingDataMapPerSubModule, moduleTypes);
			// An empty result means every requested slot already has a file, so nothing is sent or
			// started.
			if (timePeriodsMapPerModule.isEmpty()) {
				Map errorMap = new HashMap();
				errorMap.put("message", "Data Retention Files are already available for the choosen time period and hence sync is not triggered");
				errorMap.put("code", "4001");
				responseMap.put("error", errorMap);
				return responseMap;
			}
			
			// On central, the missing periods are forwarded to probes rather than synced here; a
			// null probeIds leaves the response map empty.
			if(NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
				if(probeIds != null) {
					Map toSendData = new HashMap();
					toSendData.put("timePeriodsMapPerModule", timePeriodsMapPerModule);
					toSendData.put("moduleTypes", moduleTypes);
					// "-1" sends one request with no target probe ID; otherwise one request is
					// sent per comma-separated ID.
					if(probeIds.equals("-1")) {
						ITOMEEDataTransfer.getInstance().sendData("add", toSendData, 596, null, 1);
					}
					else {
						String[] probeIdsToSend = probeIds.split(",");
						for (String eachProbeId : probeIdsToSend) {
							ITOMEEDataTransfer.getInstance().sendData("add", toSendData, 596, eachProbeId, 1);
						}
					}
					Map infoMap = new HashMap();
					infoMap.put("message", "Sync Request sent to Probes, Please wait for few minutes for the sync to complete");
					infoMap.put("code", "4004");
					responseMap.put("info", infoMap);
				}
			}
			else{
				// Off central, the computed periods are synced on this server.
				HistoricDataSync syncer = new HistoricDataSync(moduleTypes, timePeriodsMapPerModule);
				syncer.start();
				Map infoMap = new HashMap();
				infoMap.put("message", "Sync Triggered, Please wait for few minutes for the sync to complete");
				infoMap.put("code", "4004");
				responseMap.put("info", infoMap);
			}
			
		}catch(Exception e){
			logger.warning("Exception in initiateSync, Message : "+e.getMessage());
			logger.throwing(e);
			Map errorMap = new HashMap();
			errorMap.put("message", "Internal Server Error while triggered Data Archive Resync.");
			errorMap.put("code", "4004");
			responseMap.put("error", errorMap);
		}
		
		return responseMap;
	}
	
	/**
	 * Probe-side handler for the payload built in initiateSync; it expects the
	 * "timePeriodsMapPerModule" and "moduleTypes" keys. The time-range checks are the ones
	 * initiateSync ran before sending. It quietly returns when the feature is off, keys are
	 * missing, or a sync is running.
	 */
	public static void initiateSyncProbeFromCentral(Object data){
		try{
			if ( !HistoricDataConstants.DUMP_HISTORIC_DATA ) {
				logger.info("Data Archiving resync not initiated as this feature is not enabled");
				return;
			}
			Map dataMap = (Map)data;
			if(!dataMap.containsKey("timePeriodsMapPerModule") || !dataMap.containsKey("moduleTypes")){
				logger.warning("Data Archiving resync not initiated as the data received is not as expected, "+dataMap);
				return;
			}
			String[] moduleTypes = (String[]) dataMap.get("moduleTypes");
			if(HistoricDataSync.isSyncInProgress()){
				logger.info("Data Archiving resync not initiated as there is currently another resync running");
				return;
			}
			HistoricDataSync syncer = new HistoricDataSync(moduleTypes, (Map) dataMap.get("timePeriodsMapPerModule"));
			syncer.start();
		}catch(Exception e){
			logger.warning("Exception while initiation Data Archiving resync, Message : "+e.getMessage());
			logger.throwing(e);
		}
	}
	
	/**
	 * Splits module names into those matched against SUBMODULE and those matched against MODULE,
	 * ignoring names in neither list. For example, {"Stats","Jitter"} gives SUBMODULE IN (Jitter)
	 * AND MODULE IN (Stats), where comparator 8 is IN. When no name is recognised, null is
	 * returned.
	 */
	private static Criteria getCriteriaObject(String[] moduleTypes){
		Criteria criteria = null;
		List<String> modules = new ArrayList<>();
		List<String> subModules = new ArrayList<>();
		for(String module : moduleTypes){
			switch(module){
			case "SMIS":
			case "PSTORAGE":
			case "JitterSD":
			case "JitterErrors":
			case "JitterDS":
			case "Jitter":
			case "HPMSAP2000":
			case "HP3PAR":
			case "EMCVNXE":
			case "EMCSYM":
			case "EMCISI":
				subModules.add(module);
				break;
			case "Availability":
			case "Intf":
			case "Process":
			case "Stats":
			case "Statsum":
			case "Storage":
			case "VMMonitor":
			case "TotalStats":
			case "RoundTime":
			case "Errors":
			case "VOIP":
				modules.add(module);
				break;
			}
		}
		if(!subModules.isEmpty()){
			criteria = new Criteria(new Column("DataArchiveHistoricTables", "SUBMODULE"), subModules.toArray(),8);
		}
		if(!modules.isEmpty()){
			if(criteria == null){
				criteria = new Criteria(new Column("DataArchiveHistoricTables", "MODULE"), modules.toArray(),8);
				}
			else{
				criteria = criteria.and(new Criteria(new Column("DataArchiveHistoricTables", "MODULE"), modules.toArray(),8));
				}
		}
		return criteria;
	}
	
	/**
	 * For each requested module, lists the one-hour slots between the hour-aligned bounds that
	 * have no matching HOURLY record. When the range spans different days, it also lists the
	 * missing whole days. For example, 10:20–13:05 with an existing [11:00, 12:00] yields [10:00,
	 * 11:00] and [12:00, 13:00]. Modules with nothing missing are left out of the result.
	 */
	private static Map<String, Map<String, List<long[]>>> splitTimePeriods(long sTime, long eTime, Map<String, Map<String, List<long[]>>> existingDataMapPerSubModule, String[] moduleTypes) {
		Map<String, Map<String, List<long[]>>> toRet = new HashMap<>();
		for(String eachModule : moduleTypes){
			Map<String, List<long[]>> existingDataMap = new HashMap<>();
			if(existingDataMapPerSubModule.containsKey(eachModule)){
			existingDataMap = existingDataMapPerSubModule.get(eachModule);
			}
			// Copies are made so that matched entries can be removed without changing the caller's
			// map.
			List<long[]> hourlyExistingData = new ArrayList<>();
			List<long[]> dailyExistingData = new ArrayList<>();
			if(existingDataMap.containsKey("HOURLY")){
				hourlyExistingData.addAll(existingDataMap.get("HOURLY"));
			}
			if(existingDataMap.containsKey("DAILY")){
				dailyExistingData.addAll(existingDataMap.get("DAILY"));
			}
			List<long[]> hourlyTimeIntervals = new ArrayList<>();
			long startTime = -1;
			long endTime = -1;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(sTime);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startTime = cal.getTimeInMillis();
			int startDay = cal.get(Calendar.DAY_OF_MONTH);
	
			cal.setTimeInMillis(eTime);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			endTime = cal.getTimeInMillis();
			int endDay = cal.get(Calendar.DAY_OF_MONTH);
	
			long oneHourInMillis = TimeUnit.HOURS.toMillis(1);
			long oneDayInMillis = TimeUnit.DAYS.toMillis(1);
	
			// A slot counts as present only on an exact start and end match; an overlapping but
			// unequal record does not suppress it.
			while (startTime < endTime) {
				long nextHour = startTime + oneHourInMillis;
				boolean addData = true;
				for (long[] eachExistingData : hourlyExistingData) {
					if (eachExistingData[0] == startTime && eachExistingData[1] == nextHour) {
						// The break right after the removal ends the loop before its iterator is
						// used again, avoiding a ConcurrentModificationException. Removing the
						// match also stops one record from satisfying two slots.
						hourlyExistingData.remove(eachExistingData);
						addData = false;
						break;
					}
				}
				if (addData) {
					hourlyTimeIntervals.add(new long[] { startTime, nextHour });
				}
				startTime = nextHour;
			}
			if(!hourlyTimeIntervals.isEmpty()){
				Map<String,List<long[]>> timeDataMap = new HashMap<>();
				timeDataMap.put("HOURLY", hourlyTimeIntervals);
				toRet.put(eachModule, timeDataMap);
			}
			
			List<long[]> dailyTimeIntervals = new ArrayList<>();
			
			// the range is at most 7 days, so a different day of month means a different day
			if(startDay != endDay) {
				// Days run from midnight of the start day up to, but not including, midnight of
				// the end day. So a Monday-to-Wednesday range checks Monday and Tuesday only.
				cal.setTimeInMillis(sTime);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				startTime = cal.getTimeInMillis();
				
				cal.setTimeInMillis(eTime);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				endTime = cal.getTimeInMillis();
				
				while ( startTime < endTime ){
					// Each step is a fixed 24 hours, so slots are checked against exact [midnight,
					// midnight + 1 day] pairs.
					long nextHour = startTime+oneDayInMillis;
					boolean addData = true;
					for(long[] eachExistingData : dailyExistingData){
						if(eachExistingData[0] == startTime && eachExistingData[1] == nextHour){
							dailyExistingData.remove(eachExistingData);
							addData = false;
							break;
						}
					}
					if(addData){
						dailyTimeIntervals.add(new long[]{startTime,nextHour});
					}
					startTime = nextHour;
				}
				if(!dailyTimeIntervals.isEmpty()){
					// Daily slots are added beside any hourly ones for the same module, or create
					// the module's entry when it had none.
					if(toRet.containsKey(eachModule)){
						Map<String,List<long[]>> timeDataMap = toRet.get(eachModule);
						timeDataMap.put("DAILY", dailyTimeIntervals);
					}
					else{
						Map<String,List<long[]>> timeDataMap = new HashMap<>();
						timeDataMap.put("DAILY", dailyTimeIntervals);
						toRet.put(eachModule, timeDataMap);
					}
				}
			}
		}
		return toRet;
	}
	
	/**
	 * Same JSON shape and feature-off reply as getDumpFileDetails, but it selects every file of
	 * any type and module whose STARTTIME is at or after startTime and whose ENDTIME is at or
	 * before endTime. It returns null on any exception.
	 */
	public static List<JSONObject> getDumpFilesForPeriod(long startTime, long endTime) {
		try {
			List<JSONObject> resp = new ArrayList<JSONObject>();
			if (!HistoricDataConstants.DUMP_HISTORIC_DATA && !NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ArchivedStatus", 2);
				resp.add(jsonObject);
				return resp;
			}
			SelectQuery sql = new SelectQueryImpl(Table.getTable("DataArchiveHistoricFiles"));
			sql.addSelectColumn(Column.getColumn("DataArchiveHistoricFiles", "*"));

			sql.setCriteria(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "STARTTIME"), startTime, 4)
					.and(new Criteria(Column.getColumn("DataArchiveHistoricFiles", "ENDTIME"), endTime, 6)));
			DataObject dObj = DataAccess.get(sql);

			if (!dObj.isEmpty()) {
				Iterator<?> itr = dObj.getRows("DataArchiveHistoricFiles");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ArchivedTime", String.valueOf(row.get("ARCHIVE_TIME")));

					String status = String.valueOf(row.get("ARCHIVE_STATUS"));
					int failover_type = (int) row.get("FAILOVER_TYPE");
					Object probeName = row.get("PROBEID");
					if (probeName != null) {
						jsonObject.put("ProbeName", probeName);
					}
					if (Integer.valueOf(status) == 1) {
						jsonObject.put("ArchivedFile", getURLPath((String) row.get("FILE_PATH"), failover_type, probeName));
					} else {
						jsonObject.put("ArchivedFile", "-");
					}
					jsonObject.put("ArchivedStatus", status);

					int failOverType = (int) row.get("FAILOVER_TYPE");
					if (failOverType == 1) {
						jsonObject.put("FileObjectType", "URL");
					} else {
						jsonObject.put("FileObjectType", "DirectFile");
					}

					resp.add(jsonObject);
				}
			}

			return resp;

		} catch (Exception ex) {
			logger.throwing(ex);
			return null;
		}
	}
	
	/**
	 * Removes every file record whose PROBEID is in the given list of probe names; failures are
	 * logged, not thrown.
	 */
	public static void deleteFileArchiveMetaDataForProbe(List<String> probeNames) {
		try {
			logger.info("deleteFileArchiveMetaDataForProbe : Deleting related entries for " + probeNames + " in DataArchiveHistoricFiles Table");
			DeleteQuery query = new DeleteQueryImpl("DataArchiveHistoricFiles");
			Criteria delCriteria = new Criteria(new Column("DataArchiveHistoricFiles", "PROBEID"), probeNames.toArray(), 8);
			query.setCriteria(delCriteria);
			DataAccess.delete(query);
			logger.info("deleteFileArchiveMetaDataForProbe ::: Entries deleted successfully");
		} catch (Exception e) {
			logger.warning("Exception occurred in deleteFileArchiveMetaDataForProbe, Message :" + e.getMessage());
			logger.throwing(e);
		}
	}
	
	/**
	 * Stores one DataArchiveHistoricFiles row on central from values a probe reported, converting
	 * each through toString. A null or empty map does nothing. Any missing key throws inside the
	 * try, so nothing is added and the failure is only logged.
	 */
	public void updateDataArchiveHistoricFilesCentral(Map dataReceivedInCentral) {
		try {
			DataObject dataObject = new WritableDataObject();
			if(dataReceivedInCentral != null && !dataReceivedInCentral.isEmpty()) {
				long archive_time = Long.parseLong(dataReceivedInCentral.get("ARCHIVE_TIME").toString());
				String lookup_column = dataReceivedInCentral.get("LOOKUPTABLENAME").toString();
				int status = Integer.parseInt(dataReceivedInCentral.get("ARCHIVE_STATUS").toString());
				long startTime = Long.parseLong(dataReceivedInCentral.get("STARTTIME").toString());
				long endTime = Long.parseLong(dataReceivedInCentral.get("ENDTIME").toString());
				String filePath = dataReceivedInCentral.get("FILE_PATH").toString();
				String probeName = dataReceivedInCentral.get("PROBEID").toString();
				int failOverType = Integer.parseInt(dataReceivedInCentral.get("FAILOVER_TYPE").toString());
				String archiveType = dataReceivedInCentral.get("ARCHIVE_TYPE").toString();
				Row dataArchiveFile = new Row("DataArchiveHistoricFiles");
				dataArchiveFile.set("ARCHIVE_TIME", archive_time);
				dataArchiveFile.set("LOOKUPTABLENAME", lookup_column);
				dataArchiveFile.set("ARCHIVE_STATUS", status);
				dataArchiveFile.set("STARTTIME", startTime);
				dataArchiveFile.set("ENDTIME", endTime);
				dataArchiveFile.set("FILE_PATH", filePath);
				dataArchiveFile.set("PROBEID", probeName);
				dataArchiveFile.set("FAILOVER_TYPE", failOverType);
				dataArchiveFile.set("ARCHIVE_TYPE", archiveType);
				dataObject.addRow(dataArchiveFile);
				DataAccess.add(dataObject);
			}
		} catch (Exception e) {
			logger.warning("Exception while dumping data into Central");
			logger.throwing(e);
		}
	
	}
	
	/**
	 * Asks central to validate a data-retention API key under the "DR_VALIDATION" operation for
	 * this server's region. It returns the boolean in the response data only when the response is
	 * a success, and false otherwise. Unlike the other methods here, communication errors
	 * propagate to the caller.
	 */
	public static boolean authenticateCentralApiKey(String apiKey, String uri) throws Exception {
		ITOMEECommHandler handle = ITOMEECommHandler.getInstance();
		Map<String,Object> toSendTOCentral = new HashMap<String,Object>();
		toSendTOCentral.put("OPERATION","DR_VALIDATION");
		toSendTOCentral.put("DATA", apiKey);
		logger.info("DATA RETENTION :: Validation Request sent to Central for the uri :: " + uri);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = DataObjectUtil.getDataObject(toSendTOCentral);
		com.me.opmanager.extranet.remote.communication.fw.DataObject obj = ITOMEEDataTransfer.getInstance().sendOnDemandData(dObj, 585, NOCServerCommAPI.getInstance().getRegionID(), "DR_VALIDATION", "GET");
		Map responseMap = (Map)obj.getObjectData();
	    boolean isSuccess = handle.isSuccessResponse(responseMap);
	    boolean isValidAPIKey = false;
	    if(isSuccess) {
	    	isValidAPIKey =  (boolean)handle.getResponseData(responseMap);
	    }
		return isValidAPIKey;
	}
	
}
