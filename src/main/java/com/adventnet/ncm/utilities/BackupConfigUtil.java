/*
 * Exports the latest stored version of each device configuration file into a dated folder, either
 * on the local disk or on an SMB share. backup picks the target root and the device set, then runs
 * one joined query that returns one row per config file with its newest version. It walks the rows
 * in ascending FILE_ID order and passes each one through writeBackupFile, which builds the file
 * name with getFileURLforResource and writes it with writetoFile or writetoFileviaSMB. Instance
 * state (maxFileId, SMB properties and URL) carries over between calls on the same object, and the
 * static isSMB flag is shared by every instance.
 */
package com.adventnet.ncm.utilities;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.tools.DisasterRecoveryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class BackupConfigUtil {

	/**
	 * Shared by the static helpers (writetoFile, maskCredentials callers) as well as the instance
	 * methods.
	 */
	private static Logger logger = Logger.getLogger(BackupConfigUtil.class.getName());
		
	public static boolean IS_CONFIG_EXPORT_RUNNING = false;
	public static String CONFIG_EXPORT_LOCATION = null;
	/**
	 * Set once by the static initializer from the server.home system property, or ".." when it is
	 * unset, made canonical; it stays null if that fails.
	 */
	public static String serverHome = null;
	
	/**
	 * Highest FILE_ID exported so far by this instance; backup only selects files with a larger
	 * FILE_ID. It is reset to 0 only in device-group mode, so repeated non-group runs on one
	 * object export only files newer than the previous run.
	 */
	private Long maxFileId = new Long("0");
	public static final String CONFIG_EXPORT_FOLDER = "CONFIG_EXPORT_FOLDER";
	/**
	 * Default SimpleDateFormat pattern for the per-run folder; for example, a run on 5 March gives
	 * a folder named like 2024-03-05.
	 */
	public static final String CONFIG_EXPORT_DEFAULT_FOLDER_TYPE = "yyyy-MM-dd";
	
	public static final String MODIFY_EXPORT_FILE_NAME = "MODIFY_EXPORT_FILE_NAME";
	
	private String reconstructedSMBURL = null;
	private Properties smbURLProperty = null;
	/**
	 * Chooses "/" or File.separator inside getFileURLforResource, so it reflects whichever backup
	 * call ran last.
	 */
	public static boolean isSMB = false;
	
	static {
		try {
            serverHome = new File(System.getProperty("server.home", "..")).getCanonicalPath();
            // Becomes serverHome + separator + "config_backup"; it stays null if canonicalising
            // server.home threw.
            CONFIG_EXPORT_LOCATION = new File(serverHome + File.separator + "config_backup").getAbsolutePath();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while initializing server home and config_backup_location parameters.");
            e.printStackTrace();
        }
	}
	
	public String getReconstructedSMBURL() {
		return reconstructedSMBURL;
	}

	public void setReconstructedSMBURL(String reconstructedSMBURL) {
		this.reconstructedSMBURL = reconstructedSMBURL;
	}

	public void setSMBURLProperty(Properties properties) {	
		smbURLProperty=properties;
	}

	public Properties getSMBURLProperty() {
		return smbURLProperty;
	}

	/**
	 * Public entry point. backup catches and logs its own failures, so this catch only sees what
	 * escapes those handlers and rethrows it as a bare Exception.
	 */
	public void runBackupOperation(HashMap properties) throws Exception {
		try {
			backup(properties);
		} catch (Exception e) {
			this.logger.log(Level.SEVERE, "Exception occurs : ", e);
			throw new Exception();
		}

	}
/**
 * It reconstructs the SMB URL from the properties.
 * @param smbURLProperty
 * @return
 * @throws URISyntaxException
 */
	public String reconstructSMBUrl(Properties smbURLProperty) throws URISyntaxException,UnsupportedEncodingException {
		String Url = "smb://";
		if(smbURLProperty.get("domainName") != null && !"".equalsIgnoreCase( (String) smbURLProperty.get("domainName"))){
		Url += (String) smbURLProperty.get("domainName") + ";";
		}
		Url += (String) smbURLProperty.get("userName") + ":" + URLEncoder.encode((String) smbURLProperty.get("password"),"UTF-8") + "@" + (String) smbURLProperty.get("host") + (String) smbURLProperty.get("path");
		return Url;
	}
	
	/**
	 * properties carries KEEP_ALL_CONFIGS_IN_SAME_FOLDER, is_device_group and either
	 * device_group_name/device_group_id or res_id_list. A missing Boolean flag throws on unboxing
	 * when it is read, and the outermost catch only logs it, so nothing is exported.
	 */
	private void backup(HashMap properties) throws Exception {
		try {
			Boolean keep_in_same_folder = (Boolean)properties.get("KEEP_ALL_CONFIGS_IN_SAME_FOLDER");			
			Date today = Calendar.getInstance().getTime();
			// The folder pattern can be overridden through the CONFIG_EXPORT_FOLDER system
			// setting.
			String folder_name_format = SystemProperties.getInstance().get(CONFIG_EXPORT_FOLDER, CONFIG_EXPORT_DEFAULT_FOLDER_TYPE);
			SimpleDateFormat formatter = new SimpleDateFormat(folder_name_format);			
			String date_format = formatter.format(today);			
			String config_storage = DisasterRecoveryUtil.getInstance().getStorageLocation(true);
			// isSMB is static, so it is shared by every instance and by the static
			// getFileURLforResource. A local export sets it back to false.
			if(config_storage.startsWith("smb")){
				isSMB = Boolean.TRUE;
				// SMB credentials and target are parsed from the storage location, kept on this
				// instance for writetoFileviaSMB, and turned into the dated base URL.
				Properties smbProperty = DisasterRecoveryUtil.getInstance().getSMBDetailsformURL(config_storage);
				this.setSMBURLProperty(smbProperty);
				this.setReconstructedSMBURL(this.reconstructSMBUrl(smbProperty)+"/"+date_format);
			}else{
				isSMB = Boolean.FALSE;
				// Local case: the date folder is appended directly to the storage path, for
				// example <storage>/2024-03-05.
				config_storage += File.separator+date_format;
			}

			Long device_group_id = null;
			Criteria dg_device_cri = null;
			ArrayList devicesIDTableList = new ArrayList();
			Boolean is_device_group = (Boolean)properties.get("is_device_group");
			if(is_device_group){	
				// The group run starts from FILE_ID 0, so every file of the group qualifies
				// regardless of earlier runs on this instance.
				this.maxFileId=0L;
				String device_group_name = (String)properties.get("device_group_name");
				device_group_id = (Long)properties.get("device_group_id");	
				
				devicesIDTableList = getAllDevicesIDinDeviceGroup(new Long((long)device_group_id));
				// A per-group subfolder is added only for groups other than "All Devices Group"
				// and only when configs are not all kept in one folder. Whitespace is removed and
				// slashes become "_" so the name forms one path segment, e.g. "Core / Edge"
				// becomes "Core_Edge".
				if(!"All Devices Group".equalsIgnoreCase(device_group_name) && !keep_in_same_folder){			
					String dg_name_without_space = device_group_name.replaceAll("\\s", "").replace("/","_").replace("\\","_");
					if(this.isSMB){					
						this.setReconstructedSMBURL(this.getReconstructedSMBURL()+"/"+dg_name_without_space);
					}else{
						config_storage += File.separator+dg_name_without_space;
					}
				}
			}else{
				devicesIDTableList = (ArrayList)properties.get("res_id_list");
			}
			
		    Long[] res_id_array = null;
		    // With a null list the device filter is skipped, so only the FILE_ID and backup-status
		    // filters restrict the rows.
		    if(devicesIDTableList!=null){
		    	res_id_array = (Long[])devicesIDTableList.toArray(new Long[devicesIDTableList.size()]);
		    	dg_device_cri = new Criteria(new Column("NCMResource","RESOURCEID"),res_id_array,QueryConstants.IN);
		    }
			
			// create the directory in storage location if it already not exist			
			try {
				// A creation failure is only logged; the export continues and the per-file writes
				// then fail or create folders themselves.
				if(config_storage.startsWith("smb")){
					DisasterRecoveryUtil.getInstance().createSharedFolder(this.getReconstructedSMBURL());
				}else{
					File dir = new File(config_storage);
					if (dir.exists() && dir.isDirectory()) {
						logger.finest("### Export Configuration >> File Directory already exists ###");
					} else {
						dir.mkdirs();
					}		
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "### Exception while creating the storage directory : ",e);
			}
			
			SelectQueryImpl queryImpl = this.createQueryObject();
			try{			
				Criteria max_file_criteria = null;
				Criteria final_cri = null;
				// With maxFileId 120, only files with FILE_ID above 120 are selected.
				if(this.maxFileId>0){
					max_file_criteria = new Criteria(new Column("NCMConfigFile","FILE_ID"),this.maxFileId,QueryConstants.GREATER_THAN);
				}
				if(dg_device_cri!=null){				
					final_cri = dg_device_cri.and(max_file_criteria);				
				}else{
					final_cri = max_file_criteria;
				}			
				// createQueryObject may already have set the BACKUP_STATUS = SUCCESS criterion, so
				// the new filters are ANDed onto it rather than replacing it.
				if(queryImpl.getCriteria()!=null){
					queryImpl.setCriteria(queryImpl.getCriteria().and(final_cri));
				}else{
					queryImpl.setCriteria(final_cri);
				}
				RelationalAPI relapi=RelationalAPI.getInstance();		
				Connection conn=null;
				DataSet ds=null;
				// When configs are kept in one folder, path is never reassigned and every file
				// goes straight into config_storage.
				String path = config_storage;
				try{
					conn=relapi.getConnection();
					Long startTime = System.currentTimeMillis();
					ds = relapi.executeQuery(queryImpl, conn);
					Long endTime = System.currentTimeMillis();
					// Milliseconds to seconds; for example, 1500 ms logs as 1.5 seconds.
					float totalTime = ((float)(endTime - startTime))/1000;
					logger.log(Level.FINEST, "##### Export Configuration >> Time taken to execute query - " + totalTime+" seconds");
					while(ds.next()){						
						String vendorName = (String)ds.getValue("DISPLAYNAME");
						String resourceName = (String)ds.getValue("RESOURCENAME");
						String fileType = (String)ds.getValue("FILE_TYPE");
						String fileFormat = (String)ds.getValue("FILE_FORMAT");
						Long fileId = (Long)ds.getValue("FILE_ID");
						int versionNumber = (int)ds.getValue("VERSION_NO");
						Long versionID = ds.getAsLong("VERSION_ID");
						String ipAddress = ds.getAsString("ADDRESS");						

						startTime = System.currentTimeMillis();
						// Rows arrive sorted by FILE_ID ascending, so after the loop maxFileId
						// holds the last row's id and the next call on this instance picks up only
						// newer files.
						if(fileId>this.maxFileId){
							this.maxFileId = fileId;
						}						
						
						if(!keep_in_same_folder){							
							vendorName = vendorName.replace("/","_").replace("\\","_");
							// The per-device folder is <vendor>/<resource name> when the system
							// property ncm.exportConfig.folder.name.host is "true" and
							// <vendor>/<IP address> otherwise. Slashes in either part become "_"
							// so each name stays a single folder.
							String useHostAsFolderName = System.getProperty("ncm.exportConfig.folder.name.host");
							if(useHostAsFolderName !=null && useHostAsFolderName.equalsIgnoreCase("true")){
								String tempResName = resourceName.replace("/","_").replace("\\","_");									
								if(this.isSMB){
									path = this.getReconstructedSMBURL()+"/"+vendorName+"/"+tempResName;
								}else{
									path = config_storage+File.separator+vendorName+File.separator+tempResName;
								}
							}else{
								String tempIpAddr = ipAddress.replace("/","_").replace("\\","_");								
								if(this.isSMB){
									path = this.getReconstructedSMBURL()+"/"+vendorName+"/"+tempIpAddr;
								}else{
									path = config_storage+File.separator+vendorName+File.separator+tempIpAddr;
								}
							}
						}
						
						//Creating sub-folder for vendor and resource
						if(!this.isSMB){
							File dir = new File(path);
							try {
								if (dir.exists() && dir.isDirectory()) {
									logger.log(Level.SEVERE, "### Export Configuration >> File Directory with IPAddress already exists ###");
								} else {
									dir.mkdirs();
									logger.log(Level.SEVERE, "### Export Configuration >> File Directory created successfully ###");
								}
							} catch (Exception e) {
								logger.log(Level.SEVERE, "::: Exception while creating directory with IPAddress : ",e);
							}
						}
						
						// When MODIFY_EXPORT_FILE_NAME is "true" the file is named after the IP
						// address instead of the resource name.
						boolean include_ipaddress = Boolean.parseBoolean(SystemProperties.getInstance().get(MODIFY_EXPORT_FILE_NAME, "false"));
						String file_name = include_ipaddress ? ipAddress : resourceName;
						this.writeBackupFile(file_name, fileType, fileFormat, versionID, path, versionNumber);															
						
						endTime = System.currentTimeMillis();
						totalTime = ((float)(endTime - startTime))/1000;
						logger.log(Level.FINEST, "##### Export Configuration >> Time taken to export configuration for : "+ipAddress+" - " + totalTime+" seconds");
					}
				}catch (Exception e) {
					logger
							.log(
									Level.SEVERE,
									"##### Export Configuration > Exception while exporting the configuration : ",
									e);
				} finally {
					// Closing happens on every path so the pooled connection and result set are
					// released even after a failed write.
					NCMServerUtil.closeDataSet(ds);
					NCMServerUtil.closeConnection(conn);
				}
			}catch (Exception e) {
				logger.log(Level.SEVERE,"##### Export Configuration > Exception : ",e);
			}	
		} catch (Exception e) {
			logger.log(Level.SEVERE,"##### Export Configuration > Exception in export configuration process : ",e);
		}		

	}

	/**
	 * Joins each resource to its vendor (through the resource info, device template and
	 * vendor-device tables) and to each of its config files. It then joins NCMConfigFileMaxVersion
	 * to NCMVersion on MAX_VERSION_ID, so each file yields only its newest version. All joins are
	 * inner, so a resource lacking any of these links yields no rows.
	 */
	private SelectQueryImpl createQueryObject() {		
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMResource"));
		Column column = new Column("NCMResource", "RESOURCEID");
		queryImpl.addSelectColumn(column);
		queryImpl.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME"));
		queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		queryImpl.addSelectColumn(new Column("NCMResource", "ADDRESS"));
		queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "FILE_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "RESOURCEID", "NCMRESOURCECONFIGFILE_RESOURCEID"));
		Column fileIdColumn = new Column("NCMConfigFile", "FILE_ID","NCMCONFIGFILE_RESOURCEID");
		queryImpl.addSelectColumn(fileIdColumn);
		queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
		queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
		queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "FILE_ID","NCMCONFIGFILEMAXVERSION_FILEID"));
		queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "MAX_VERSION_ID"));
		queryImpl.addSelectColumn(new Column("NCMVersion","VERSION_ID"));	
		queryImpl.addSelectColumn(new Column("NCMVersion","VERSION_NO"));
		
		// With ncm.exportOnly.devices.backupSuccess set to "true", devices whose backup state row
		// does not say SUCCESS are left out.
		String exportOnlyBackupSuccess = System.getProperty("ncm.exportOnly.devices.backupSuccess");
		if(exportOnlyBackupSuccess != null && exportOnlyBackupSuccess.equalsIgnoreCase("true"))
			queryImpl.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));

		// --join table---------------

		Join join = new Join("NCMResource", "NCMResourceConfigFile",new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },Join.INNER_JOIN);
		queryImpl.addJoin(join);
		
		join = new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);

		join = new Join("NCMResourcesInfo", "NCMDeviceTemplate",new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);

		join = new Join("NCMDeviceTemplate", "NCMVendorDevice",new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);

		join = new Join("NCMVendorDevice", "NCMVendor",new String[] { "VENDORID" }, new String[] { "VENDORID" },Join.INNER_JOIN);
		queryImpl.addJoin(join);
		
		join = new Join("NCMResourceConfigFile", "NCMConfigFile",new String[] { "FILE_ID"}, new String[] { "FILE_ID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);
		
		join = new Join("NCMConfigFile", "NCMConfigFileMaxVersion",new String[] { "FILE_ID"}, new String[] { "FILE_ID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);
		
		join = new Join("NCMConfigFileMaxVersion", "NCMVersion",new String[] { "MAX_VERSION_ID"}, new String[] { "VERSION_ID" }, Join.INNER_JOIN);
		queryImpl.addJoin(join);

		if(exportOnlyBackupSuccess != null && exportOnlyBackupSuccess.equalsIgnoreCase("true")){
			join = new Join("NCMResource", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
			queryImpl.addJoin(join);
			queryImpl.setCriteria(new Criteria(new Column("NCMBackupStateHolder", "BACKUP_STATUS"), "SUCCESS", QueryConstants.EQUAL));
		}
		
		// Ascending FILE_ID order is what lets backup treat the last row as the new maxFileId.
		queryImpl.addSortColumn(new SortColumn(fileIdColumn, true));
		
		return queryImpl;
	}

	/**
	 * Gets the File URL to write the config
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws URISyntaxException
	 */
	public static String getFileURLforResource(String fileName,
			String fileType, String fileFormat,String configStorage, int versionNumber)
			throws UnsupportedEncodingException,URISyntaxException {
		// Builds <storage><sep><name>_<type>[_Version<n>].<ext>, where "Text" and "Binary" formats
		// both get ".txt" and other formats use the format as the extension. A version number of 0
		// leaves out the "_Version" part. For example, name "core/sw1", type "running", format
		// "Text", version 3 and storage "/x" give "/x/core_sw1_running_Version3.txt".
		String fileURL = "";
		fileName = fileName.replaceAll("/", "_");
		fileName = fileName.replaceAll("\\\\", "_");

		if ("Text".equalsIgnoreCase(fileFormat) || "Binary".equalsIgnoreCase(fileFormat)) {
			if ( versionNumber==0){
				fileURL = configStorage + (isSMB?"/":File.separator) + fileName + "_" + fileType + ".txt";
			}else{
				fileURL = configStorage + (isSMB?"/":File.separator) + fileName + "_" + fileType + "_Version"+versionNumber+".txt";
			}
		} else {
			 if (versionNumber==0){
				fileURL = configStorage + (isSMB?"/":File.separator) + fileName + "_" + fileType + "." + fileFormat;
			}else{
				fileURL = configStorage + (isSMB?"/":File.separator) + fileName + "_" + fileType + "_Version"+versionNumber + "." + fileFormat;
			 }
		}
	   return fileURL;
	}

	/**
	 * Writes the byte[] to the File
	 * 
	 * @param fileContents
	 * @throws IOException
	 */
	private static void writetoFile(String filePath, byte fileContents[], String configStorage) throws IOException {
		// An existing file is removed through FileUtil first; if that delete fails, the new
		// content is not written and only a log line is left.
		File configFile = new File(filePath);
		if (configFile.exists()) {
			boolean result = FileUtil.getInstance().deleteFile(filePath, configStorage);
			if (!result) {
				logger.log(Level.INFO, "File : " + configFile + " could not be deleted");
				return;
			}

		}
		
		String  configFilePath = configFile.getCanonicalPath();
		// The write happens only when the canonical target path begins with configStorage;
		// otherwise the method returns without writing or logging.
		if(configFilePath!=null && configFilePath.startsWith(configStorage)){
			FileOutputStream fos = new FileOutputStream(configFilePath);
			try {
				fos.write(fileContents);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				fos.close();
			}
		}	
	}

	// Hides the user info of an SMB URL before it is logged
	private static String maskCredentials(String url) {
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		start += 3;
		int slash = url.indexOf('/', start);
		int at = slash < 0 ? url.lastIndexOf('@') : url.lastIndexOf('@', slash);
		if (at < start) {
			return url;
		}
		return url.substring(0, start) + "****" + url.substring(at);
	}

	/**
	 * Uses the credentials stored by backup through setSMBURLProperty, so those must be set on
	 * this instance before the call. Any failure, including missing properties, reaches the caller
	 * as an IOException.
	 */
	public void writetoFileviaSMB(String url, byte[] fileContents) throws IOException{
		
		try{
			
			Properties smbURLProperty=getSMBURLProperty();
		
			CIFSContext context = SingletonContext.getInstance();
	        NtlmPasswordAuthenticator auth = new NtlmPasswordAuthenticator((String) smbURLProperty.get("domainName"), (String) smbURLProperty.get("userName"), (String) smbURLProperty.get("password"));
	        CIFSContext ciFSContext=context.withCredentials(auth);
	        // The given URL is first checked as a directory and created with mkdirs when it is not
	        // one, then opened again below as the file to write.
	        SmbFile smbFolderPath = new SmbFile(url,ciFSContext);
	        try {
	        if (smbFolderPath.exists() && smbFolderPath.isDirectory()) {
				logger.log(Level.SEVERE, "### Export Configuration >> SMB Directory already exists ###");
			} else {
				smbFolderPath.mkdirs();
			}
	        } finally {
	        	smbFolderPath.close();
	        }
	        
	        SmbFile configFile = new SmbFile(url, ciFSContext);
	        try {
	        
	        // An existing entry is deleted before writing; if the delete throws, the method logs
	        // and returns without writing.
	        if (configFile.exists()) {
	        	boolean result = true;	            
	            try {
	            	configFile.delete();
				}
				catch (Exception e) {					
					result = false;
				}
	            if (!result) {
	                logger.log(Level.INFO, "File : " + maskCredentials(url) + " could not be deleted");
	                return;
	            }
	        }
	        logger.log(Level.INFO, "###################################### SMB File URL : " + maskCredentials(url));
	        // Write errors are logged and passed on to writeBackupFile.
	        try(SmbFileOutputStream sfos = new SmbFileOutputStream(configFile)) {
	        	sfos.write(fileContents);
	        } catch (IOException e) {
	        	logger.log(Level.INFO, "###################################### Exception while writinh SMB File URL : " + maskCredentials(url));
				e.printStackTrace();
				throw e;
			}
	        } finally {
	        	configFile.close();
	        }
		}catch(Exception e){
			e.printStackTrace();
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
	    
	}
	/**
	 * Writes the byte[] to the File
	 * 
	 * @throws Exception
	 */
	public void writeBackupFile(String fileName, String fileType,
			String fileFormat, Long versionID, String configStorage, int versionNumber) throws Exception {
		String filePath = getFileURLforResource(fileName, fileType, fileFormat,configStorage, versionNumber);
		byte[] fileContents = VersionUtils.getInstance().getFileContentsForVersionId(versionID);
		
	
		if(configStorage.startsWith("smb")){
			 writetoFileviaSMB(filePath, fileContents);
		  } else {
			 writetoFile(filePath, fileContents, configStorage);
		  }
	}

	private void shutdownAndExit() throws Exception {
		PersistenceInitializer.stopDB();
		System.exit(0);
	}

	/**
	 * The group row's SELECTQUERYID gives a stored query, built by RESTApiQueryUtil, that selects
	 * the group's devices. The RESOURCEID of every NCMResource row it returns is collected. A
	 * missing group makes the first lookup fail, and the exception reaches the caller.
	 */
	public static ArrayList getAllDevicesIDinDeviceGroup(Long dgID) throws Exception{
		ArrayList deviceIdArray= new ArrayList();
		Row dgRow = new Row("NCMDeviceGroup");
		dgRow.set("DEVICE_GROUP_ID", dgID);
		DataObject dobj = DataAccess.get("NCMDeviceGroup", dgRow);
		long queryId  = (long) dobj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
			
		SelectQuery sq=RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery((Long)queryId);		
		dobj= DataAccess.get(sq);
		long deviceCount = 0;
		Row resRow = null;
		for(Iterator itr = dobj.getRows("NCMResource"); itr.hasNext();){
			resRow=(Row)itr.next();
			deviceCount++;
			deviceIdArray.add((Long)resRow.get("RESOURCEID"));
			
		}
		return deviceIdArray;
	}
		
	/**
	 * Returns -10 when no group has exactly this name; otherwise returns the id of the first
	 * matching row.
	 */
	public Long getDeviceGroupId(String dg_name) throws Exception{		
		SelectQueryImpl queryImpl =new SelectQueryImpl(new Table("NCMDeviceGroup"));
		queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "*"));
		Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"),dg_name,QueryConstants.EQUAL);
		queryImpl.setCriteria(cri);
		DataObject dobj = DataAccess.get(queryImpl);		
		if(dobj.isEmpty()){
			return new Long("-10");
		}else{
			return (Long)dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
		}
	}
	
	/**
	 * Looks up all names in one IN query and returns one id per matching row, in result order.
	 * Names that match nothing are skipped, and on any exception the list collected so far,
	 * usually empty, is returned after logging.
	 */
	public ArrayList getDeviceGroupIdsForName(String[] dg_name){
		ArrayList dgid_list = new ArrayList();
		try{
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery query = new SelectQueryImpl(new Table("NCMDeviceGroup"));
            query.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
            query.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
            Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"),dg_name,QueryConstants.IN);
			query.setCriteria(cri);
			DataObject dObj = persistence.get(query);
			Row row = null;
			if(dObj!=null && !dObj.isEmpty()){
				for (Iterator itr = dObj.getRows("NCMDeviceGroup"); itr.hasNext();) {
					row = (Row) itr.next();
					dgid_list.add((Long)row.get("DEVICE_GROUP_ID"));
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"### Exception while fetching device group ids : ",e);
		}		
		return dgid_list;
	}
}
