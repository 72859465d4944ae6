/*
 * Detects corrupted or missing startup files and recovers them from copies kept in a backup
 * directory that mirrors the root directory. doFileBackup copies each listed file into that backup
 * tree. handleError maps a numeric error code to a recovery action: restoring one or more files,
 * recording the action through StartupHandlerUtil and restarting, or putting startup on hold and
 * showing the maintenance page. Most actions are guarded by isActionAlreadyPerformed, so a repeat
 * of the same error falls through to the maintenance page, an email, or no action instead of
 * another restart. The singleton also keeps one flag so the server.xml backup is restored at most
 * once per process.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupFileConstants;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXParseException;

public class FileCorruptionHandler {
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile FileCorruptionHandler filehandle = null;
	private StartupHandlerUtil startupHandlerUtil = null;
	/**
	 * Set only after the combined server.xml and port properties restore in the non-startup path
	 * of code 1000 succeeds. Later calls on that path then skip restoring for the rest of this
	 * instance's life.
	 */
	private boolean isServerXmlBkpAlreadyRestored = false;
	public static FileCorruptionHandler getInstance(){
		if(filehandle == null)
		{
			synchronized (FileCorruptionHandler.class) {
				// Checked again inside the lock because another thread may have created the
				// instance between the unlocked check and acquiring the lock.
				filehandle = filehandle == null ? new FileCorruptionHandler(): filehandle;
			}
		}
		return filehandle;
	}
	private FileCorruptionHandler() {
		startupHandlerUtil = StartupHandlerUtil.getInstance();
	}
	
	/**
	 * Prunes role-specific entries before copying. When the server role is not 2, the three files
	 * are dropped, and when it is not 1, the download conf is dropped. The static list itself is
	 * modified, so these removals persist for every later user of
	 * StartupFileConstants.filesToBackup.
	 */
	public void doFileBackup()
	{
		if(NmsUtil.getServerRole() != 2) {
			StartupFileConstants.filesToBackup.remove(FileConstants.NOCSERVERDETAILS_XML);
			StartupFileConstants.filesToBackup.remove(FileConstants.COMMUNICATIONINFO_XML);
			StartupFileConstants.filesToBackup.remove(FileConstants.SMARTUPDATEMANAGER_XML);
		}
		
		if(NmsUtil.getServerRole() != 1) {
			StartupFileConstants.filesToBackup.remove(FileConstants.DOWNLOAD_DO_CONF);
		}
		
		doFileBackup(StartupFileConstants.filesToBackup);
	}
	
	/**
	 * Each file is copied inside its own try, so a failure is logged and the loop moves on to the
	 * next name. The outer catch only covers failures of the iteration itself.
	 */
	public void doFileBackup(List<String> backupFileList)
	{
		try {
			for(String fileName:backupFileList) {
				try{
					// SNMP polling properties are checked before copying so a corrupted copy does
					// not overwrite the existing backup. Instead, code 1036 is raised, which
					// restores that backup when startup handling is on, and the copy is skipped.
					if (fileName.equals(FileConstants.SNMPPOLLING_PROPERTIES)) {
						if (isPropsFileCorrupted(FileConstants.SNMPPOLLING_PROPERTIES)) {
							LOGGER.log(Level.INFO, "FileCorruptionHandler : doFileBackup() :: SnmpPolling properties file is corrupted");
							handleError(1036);
							continue;
						}
					}
					// The backup path is the source path with ROOT_DIR replaced by FILEBACKUP_DIR,
					// the same mapping restoreBackup uses in the other direction.
					FileUtils.copyFile(new File(fileName), new File(fileName.replace(StartupFileConstants.ROOT_DIR, StartupFileConstants.FILEBACKUP_DIR)));
					LOGGER.info("FileCorruptionHandler.dofileBackup() :: file backup of "+fileName+" is done");
				}catch(Exception e){
					LOGGER.info("FileCorruptionHandler.dofileBackup()  :: Unable to take file backup of "+fileName+". Exception:"+e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleError(int errorCode){
		// Defaults to full startup handling, so the file-specific cases restore and restart, or
		// show the maintenance page.
		handleError(errorCode, true);
	}
	
	/**
	 *  doStartupHandling - Set to true if need to do other startup actions when it returns from rest of startUpChecks. 
	 *  When it is set to false means, it need to return backup whenever necessary without handling other startup actions.
	 */
	public void handleError(int errorCode, boolean doStartupHandling){
	    try
	    {
	        // The error code is stored before the switch, so StartupHandlerUtil sees it even when
	        // the matching case takes no action or the code matches no case.
	        startupHandlerUtil.setFileCorruptionErrorCode(errorCode);
	        LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() ::errorCode :"+errorCode + " doStartupHandling :" + doStartupHandling);
	        switch (errorCode) {
            case 1000:
            {
                // On the first occurrence with doStartupHandling false, only server.xml and port
                // properties are restored from the file backup, and no restart happens. With it
                // true, server.xml is replaced through updateAndReplaceServerXML (except in
                // NetFlow modes), then the action is recorded and the server restarts.
                if(!startupHandlerUtil.isActionAlreadyPerformed("SERVER_XML_CORRUPTED")){
                    if(!doStartupHandling) {
                        if (!isServerXmlBkpAlreadyRestored) {
                            List<String> fileToRestore = new ArrayList<>();
                            fileToRestore.add(FileConstants.SERVER_XML);
                            fileToRestore.add(FileConstants.PORT_PROPERTIES);
                            if(restoreBackup(fileToRestore)) {
                                isServerXmlBkpAlreadyRestored = true;
                                LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() :: Restored backup");
                            }
                        }
                    }
                    else {
                        if(NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
                            StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.handleError() :: Skipped. Server.xml restore from server_bkp_xml folder is ignored for Netflow", true);
                        }
                        else {
                            OpmStartupUtil.getInstance().updateAndReplaceServerXML();
                            StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.handleError() :: Restored default backup from server_bkp_xml and restarting", true);
                        }
                        // Recorded and restarted even when the NetFlow branch skipped the
                        // replacement, so the next start treats this error as already handled.
                        startupHandlerUtil.updateHandleErrorPropAndRestart("SERVER_XML_CORRUPTED");
                    }
                }
                else {
                    // On a repeat occurrence nothing is restored. With startup handling, a
                    // sendMailOnly check is passed to the maintenance page handler so only an
                    // email is sent.
                    if(doStartupHandling) {
                        LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() :: Skipped. As error handling already done. Sending email");
                        StartUpFilesCheck fileCheck = new StartUpFilesCheck(FileConstants.SERVER_XML);
                        fileCheck.setSendMailOnly(true);
                        StartupCheckHandler.getInstance().showMaintanenceModePage(fileCheck);
                    }
                }
                break;
            }
            case 1001:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.NOCSERVERDETAILS_XML, "NOC_SERVER_DETATILS_XML_CORRUPTED");
                }
                break;
            }
            case 1002:
            {
                if(doStartupHandling){
                    restoreAndUpdateProp(FileConstants.SERVERPARAMETERS_CONF, "SERVER_PARAMS_CORRUPTED");
                }
                break;
            }
            case 1003:
            {
                if(doStartupHandling){
                    restoreAndUpdateProp(FileConstants.OPMANAGER_TRUSTSTORE, "OPM_TRUSTSTORE_CORRUPTED");
                }
                break;
            }
            
            case 1004:
            {
                // Startup is held and the maintenance page shown directly. No restore is attempted
                // for the html directory.
                startupHandlerUtil.setHoldOn(true);
                StartupCheckHandler.getInstance().showMaintanenceModePage(new StartUpFilesCheck(FileConstants.HTML_DIR));
                break;
            }
            
            case 1010:
            {
                // The server restarts only if at least one PG_VERSION copy was placed. Otherwise
                // the action is still recorded, so it is not retried on the next start.
                if(!startupHandlerUtil.isActionAlreadyPerformed("PG_VERSION_MISSING")){
                    if(restorePgVersionFile()){
                        startupHandlerUtil.updateHandleErrorPropAndRestart("PG_VERSION_MISSING");
                    }
                    else{
                        startupHandlerUtil.updateHandleErrorProp("PG_VERSION_MISSING");
                    }
                }
                break;
            }
            
            case 1011:
            {
                if(!startupHandlerUtil.isActionAlreadyPerformed("PG_CONF_MISSING")){
                    if(restoreBackup(FileConstants.POSTGRESQL_CONF)){
                        // The port is appended after restoring because the restored content comes
                        // from pgsql_backup.conf rather than from the running configuration.
                        updatePortInRestoredFile();
                        startupHandlerUtil.updateHandleErrorPropAndRestart("PG_CONF_MISSING");
                    }
                    else{
                        startupHandlerUtil.updateHandleErrorProp("PG_CONF_MISSING");
                        StartupCheckHandler.getInstance().showMaintanenceModePage(new StartUpFilesCheck(FileConstants.POSTGRESQL_CONF));
                    }
                }
                break;
            }
            
            case 1020:
            {
                if(!startupHandlerUtil.isActionAlreadyPerformed("PSQL_FILE_CORRUPTED")){
                    try{
                        // If deleting the error file or recording the action throws, the action is
                        // recorded without restarting, so the next start does not retry it.
                        new File(StartupFileConstants.PGSQL_ERR_FILE).delete();
                        startupHandlerUtil.updateHandleErrorPropAndRestart("PSQL_FILE_CORRUPTED");
                    }catch(Exception e){
                        startupHandlerUtil.updateHandleErrorProp("PSQL_FILE_CORRUPTED");
                        e.printStackTrace();
                    }
                }
                break;
            }
            
            case 1030:
            {
                if(doStartupHandling){
                        restoreAndRestartOrShowMaintenance(FileConstants.LOGGING_PARAMETERS_CONF, "LOGGING_PARAMETERS_CONF_CORRUPTED");
                }
                break;
            }
            case 1031:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.COMMUNICATIONINFO_XML, "COMMUNICATIONINFO_XML_CORRUPTED");
                }
                break;
            }
            
            case 1032:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.SMARTUPDATEMANAGER_XML, "SMARTUPDATEMANAGER_XML_CORRUPTED");
                }
                break;
            }
            
            case 1033:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.DOWNLOAD_DO_CONF, "DOWNLOAD_DO_CORRUPTED");
                }
                break;
            }

            case 1034:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.FOS_REPLICATEFILES, "REPLICATEFILES_BAT_CORRUPTED");
                }
                break;
            }
            
            case 1035:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.ITOM_FOS_CONF, "ITOM_FOS_FILE_CORRUPTED");
                }	
                break;
            }
            
            case 1036:
            {
                if(doStartupHandling){
                    restoreAndRestartOrShowMaintenance(FileConstants.SNMPPOLLING_PROPERTIES, "SNMPPOLLING_PROPERTIES_CORRUPTED");
                }
                break;
            }
            }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	
	
	/**
	 * Appends a line such as "port=5432" (for a configured port of 5432) to the end of
	 * postgresql.conf. In that format, the last setting of a parameter takes effect, so the
	 * appended value overrides any earlier port line in the restored copy.
	 */
	private void updatePortInRestoredFile()
	{
		try {
			int portNumber = startupHandlerUtil.getDbParamsParser().getPort();
			Files.write(Paths.get(FileConstants.POSTGRESQL_CONF) , ("\nport=" + portNumber).getBytes(), StandardOpenOption.APPEND);
			LOGGER.log(Level.INFO, "FileCorruptionHandler.updatePortInRestoredFile():: Updated port number "+portNumber+" to restored postgresql.conf file");
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.log(Level.INFO, "FileCorruptionHandler.updatePortInRestoredFile():: Unable to update port number");
		}
	}
	
	/**
	 * Uses the PG_VERSION at the data directory root as the source and copies it into each
	 * directory under base that lacks one, skipping "1" and "pgsql_tmp". Returns true if at least
	 * one copy was made. A failure in one directory is logged and the loop continues. If base
	 * cannot be listed, the outer catch leaves the result false.
	 */
	private boolean restorePgVersionFile(){
		boolean pgVersionFileReplaced = false;
		try{
			LOGGER.log(Level.INFO, "FileCorruptionHandler.restorePgVersionFile():: restoring PG_VERSION file in missing directory");
			File backupFile = new File(FileConstants.PGSQL_DATA_DIR+File.separator+"PG_VERSION");
			if(backupFile.exists()){
				File baseDir = new File(FileConstants.PGSQL_DATA_DIR+File.separator+"base");
				for(File dir:baseDir.listFiles()){
					try{
						String dirName = dir.getName();
						if(!dirName.matches("1|pgsql_tmp")){
							File pgFile = new File(dir+File.separator+"PG_VERSION");
							if(!pgFile.exists()){
								FileUtils.copyFile(backupFile, pgFile);
								StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: PG_VERSION has been restored to "+dir.getCanonicalPath(), true);
								pgVersionFileReplaced = true;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: failed to restore PG_VERSION file", true);
					}
				}
			}else{
				StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() ::"+" failed to restore PG_VERSION file"+" backup not available", true);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return pgVersionFileReplaced;
	}
	
	/**
	 * Restores and restarts on success. On failure, it only records the action without showing a
	 * maintenance page. Once the action is recorded, later calls do nothing.
	 */
	private void restoreAndUpdateProp(String fileName, String errStr){
		try{
			if(!startupHandlerUtil.isActionAlreadyPerformed(errStr)){
				if(restoreBackup(fileName)){
					startupHandlerUtil.updateHandleErrorPropAndRestart(errStr);
				}
				else{
					startupHandlerUtil.updateHandleErrorProp(errStr);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void restoreAndRestartOrShowMaintenance(String fileName, String errStr) {
		try {
			// Short-circuit order matters: when the action is already recorded, no restore is
			// attempted. Both a repeat error and a failed restore therefore end in a held startup
			// with the maintenance page.
			if (!startupHandlerUtil.isActionAlreadyPerformed(errStr) && restoreBackup(fileName)) {
				startupHandlerUtil.updateHandleErrorPropAndRestart(errStr);
			}
			else {
				startupHandlerUtil.setHoldOn(true);
				StartupCheckHandler.getInstance().showMaintanenceModePage(new StartUpFilesCheck(fileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean restoreBackup(String fileName)
	{
		List<String> fileToRestore = new ArrayList<>();
		fileToRestore.add(fileName);
		return restoreBackup(fileToRestore);
	}
	
	/**
	 * Returns true if at least one listed file was restored. For the server.xml and port
	 * properties pair, success on either one counts as success.
	 */
	private boolean restoreBackup(List<String> filesToRestore)
	{
		LOGGER.log(Level.INFO, "FileCorruptionHandler.restoreBackup():: filesToRestore "+filesToRestore);
		boolean backupFileRestored = false;
		for(String fileName:filesToRestore){
			File restoreFile = new File(fileName);
			String backupFileName = fileName.replace(StartupFileConstants.ROOT_DIR, StartupFileConstants.FILEBACKUP_DIR);
			// Two files use a different source. serverparameters.conf comes from the locale's html
			// folder under the ancillary directory, and postgresql.conf comes from
			// pgsql_backup.conf in the backup directory.
			if(fileName.equals(FileConstants.SERVERPARAMETERS_CONF)){	//No I18N
				backupFileName = FileConstants.ANCILLARY_DIR+File.separator+getLocaleFolderName()+File.separator+"html"+File.separator+"serverparameters.conf"; //No I18N
			}else if(fileName.equals(FileConstants.POSTGRESQL_CONF)){
				backupFileName = backupFileName.replace("postgresql.conf", "pgsql_backup.conf"); //No I18N
			}
			File backupFile = new File(backupFileName);
			if(backupFile.exists()){
				try{
					// The current file is kept beside the backup as <backup>_corrupted<millis>.bkp
					// before being overwritten, so each restore leaves a distinct copy.
					if(restoreFile.exists()){
						FileUtils.copyFile(restoreFile, new File(backupFileName+"_corrupted"+System.currentTimeMillis()+".bkp"));//No I18N
					}
					FileUtils.copyFile(backupFile, restoreFile);
					StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: "+fileName+" has been restored", true);
					backupFileRestored = true;
				}catch(Exception e){
					e.printStackTrace();
					StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: failed to restore "+fileName, true);
				}
			}else{
				StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() ::"+" failed to restore "+fileName+"backup not available", true);
			}
		}
		return backupFileRestored;
	}
	
	/**
	 * Returns true only on a SAXParseException, meaning the XML is not well-formed. A missing
	 * file, an I/O error or a null builder all return false, so this checks parseability alone.
	 */
	public boolean isXmlFileCorrupted(String file){
		try{
			DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
			if(db != null)
			{
				db.parse(new File(file));
			}
		}catch(SAXParseException saxe){
			saxe.printStackTrace();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the first line of Locale.txt, trimmed. It falls back to "en" when the file is absent
	 * or empty, or when reading throws.
	 */
	private String getLocaleFolderName()
	{
		String foldername="en";
		try{
			String localeFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"Locale.txt";
			if(new File(localeFile).exists())
			{
				try (BufferedReader br = new BufferedReader(new FileReader(localeFile))) {
					foldername=br.readLine();
				}
				if(foldername==null)
				{
					foldername="en";
				}
				else
				{
					foldername=foldername.trim();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return foldername;
	}
	
	/**
	 * A zero-length file counts as corrupted. A missing file makes FileReader throw
	 * FileNotFoundException, which is caught and reported as not corrupted.
	 */
	public boolean isPropsFileCorrupted(String fileName) {
		int ch;

		File propsFile = new File(fileName);
		FileReader reader = null;

		if (propsFile.exists() && propsFile.length() == 0) {
			LOGGER.log(Level.INFO, "FileCorruptionHandler : isPropsFileCorrupted() :: properties file is 0kb");
			return true;
		}
		try {

			reader = new FileReader(fileName);
			// a NUL character marks the file as corrupted
			while ((ch = reader.read()) != -1) {
				if (ch == 0) {
					return true;
				}
			}
			LOGGER.log(Level.INFO, "FileCorruptionHandler : isPropsFileCorrupted() :: properties file is not corrupted " + fileName);
			return false;
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "FileCorruptionHandler : isPropsFileCorrupted() :: Error while reading properties file " + fileName + " with following trace " + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
