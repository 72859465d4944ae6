/*
 * Exports one time-bounded slice of a historic table to a CSV file under the data-retention root,
 * zips it, and records the archive as a row in DataArchiveHistoricFiles. dumpDataInCSVFile drives
 * the run: getQuery, getFileLocation and getFileName build the SQL, folder and file name and also
 * store each on historicParams, then writeAndZipData exports through PostgreSQL COPY or the MSSQL
 * bcp tool. The stored query carries a ${columnNames} placeholder that each database branch fills
 * in its own way, so getQuery must run before writeAndZipData. When an export fails, emptied
 * folders are pruned and the database update is switched off; otherwise updateStatusInDB writes
 * the row and, on probes, forwards a clone of it.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class DumpHistoricData {

	private ReportsLogger logger = new ReportsLogger(DumpHistoricData.class.getName());

	// This Method Contains Alogorithm For Dumping the Tabular Data In CSV
	// File
	public void dumpDataInCSVFile(HistoricDataParams historicParams) {

		// Starts at 3 and becomes 1 only when writeAndZipData reports success, so an exception
		// thrown after the file is chosen still records status 3.
		int status = 3;
		// When this flag is off, the whole method does nothing.
		if(HistoricDataConstants.DUMP_HISTORIC_DATA){
		// Declared outside the try so it can reach updateStatusInDB. If an exception occurs before
		// the file is built, it stays null and no row is written.
		File file = null;
		try {
			String rootPath = DumpHistoricDataUtil.getRootPath();
			if (rootPath == null) {
				logger.warning("rootPath is null for DataRetentionFolder ,Hence DataArchiving Failed");
				logger.throwing(new Exception("null Root Path"));
				return;
			}
			File originalFolder = new File(rootPath);

			// Get Query For CSV Dump
			String query = getQuery(historicParams);
			// A null result means an unsupported data type or a failure while building. The run
			// then ends without any file or database row.
			if (query == null) {
				return;
			}

			// Get File Location
			String fileLocation = getFileLocation(historicParams);
			if (fileLocation == null) {
				return;
			}
			File folder = new File(fileLocation);
			// Canonical paths resolve ".." and links before the prefix test. The appended
			// separator stops a sibling such as "rootX" from matching "root", and it also rejects
			// a folder equal to the root itself.
			if (!folder.getCanonicalPath().startsWith((originalFolder.getCanonicalPath() + File.separator))) {	//LFI Check Performed
				logger.warning("LFI occurred in Folder Name,Hence DataArchiving Failed");
				logger.warning("FILE PATHS :: folder PATH " + folder.getCanonicalPath());
				logger.warning("FILE PATHS :: originalFolder PATH " + originalFolder.getCanonicalPath());
				logger.throwing(new Exception("LFI DataRetention"));
				return;
			}
			if (!folder.exists()) {
				// The result of mkdirs is not checked. If the folder is missing, the later
				// createNewFile in writeAndZipData throws and the export fails there.
				folder.mkdirs();
			}

			// Get FileName
			String fileName = getFileName(historicParams);
			if (fileName == null) {
				return;
			}
			// The path is built by plain concatenation, so fileLocation must end with a separator.
			// The trimming in the failure branch below relies on the same trailing separator.
			file = new File(fileLocation + fileName);
			if (!file.getCanonicalPath().startsWith((originalFolder.getCanonicalPath()) + File.separator)) { // LFI Check Performed
				logger.warning("LFI occurred in File Name,Hence DataArchiving Failed");
				logger.warning("FILE PATHS :: FILE PATH " + file.getCanonicalPath());
				logger.warning("FILE PATHS :: FOLDER PATH " + originalFolder.getCanonicalPath());
				logger.throwing(new Exception("null Root Path"));
				return;
			}

			//File Name cannot be null, Since already checked for null Return

			boolean status2 = this.writeAndZipData(historicParams, file, originalFolder);

			if(status2){
				
				status = 1;
			}
			else{
				status = 3;
				// Drops the trailing separator from both paths so they compare equal at the root
				// and can be walked upward. Example: root "/r/" and location "/r/m/d/" give
				// "/r/m/d" and "/r". The loop may remove "d", then "/r/m", and stops at "/r".
				String dirName = fileLocation.substring(0, fileLocation.length() - 1);
				String finalRootPath = rootPath.substring(0, rootPath.length() - 1);
				while(!dirName.equals(finalRootPath)){
					// Pruning stops at the first folder that is not empty, so folders still
					// holding other archives are kept.
					if(folder.isDirectory() && ((folder.listFiles() == null) || (folder.listFiles().length == 0))){ 	 //To delete Empty folders in DataRetentionFolder
						if(!folder.delete()){
							folder.deleteOnExit();
						}
					}
					else{
						break;
					}
					dirName = dirName.substring(0, dirName.lastIndexOf(File.separator));
					folder = new File(dirName);
				}
				// No database row is written for a failed export. On success, whether a row is
				// written depends on the flag the caller set.
				historicParams.setDBUpdate(false);
			}
		} catch (Exception ex) {
			logger.warning("Exception in dumpDataInCSVFile");
			logger.throwing(ex);
		}

		// Checked after the catch, so a run that threw can still be recorded with status 3 if the
		// file was already set.
		if (historicParams.getDBUpdate()) {
			this.updateStatusInDB(historicParams, status, file); 
		}
		}
	}

	/**
	 * Returns true only when non-empty data was exported and the zip step succeeded. On an export
	 * failure the CSV is deleted. Any database name other than POSTGRESQL or MSSQL returns false
	 * without touching the file.
	 */
	private boolean writeAndZipData(HistoricDataParams historicParams, File file, File originalFolder) {

		boolean isDeleteFile = false;

		try {

			if (PureServerUtils.getDatabaseName().equals("POSTGRESQL")) {

				file.createNewFile();
				FileWriter fw = null;
				long rowCount = 0;
				try {
					// Casts the pooled connection to the PostgreSQL driver's BaseConnection, so
					// this branch needs the pool to hand out driver connections. Any failure here
					// marks the file for deletion.
					CopyManager copyManager = new CopyManager((BaseConnection) NmsUtil.relapi.getConnectionPool().getConnection());
					fw = new FileWriter(file);
					// copyOut streams the COPY output into the writer and returns the number of
					// rows copied. A count of 0 means no data rows, so the file holding only the
					// header is discarded.
					rowCount = copyManager.copyOut(getPGSQLCommand(historicParams, file), fw);

					if (rowCount == 0) {
						isDeleteFile = true;
					}

					fw.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
					isDeleteFile = true;
				} finally {

					if (fw != null) {
						try {
							fw.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// This runs after the finally block has closed the writer, so the file handle is
				// released before the file is deleted or zipped.
				if (isDeleteFile) {
					this.deleteFile(file);
					return false;
				} else {
					return DumpHistoricDataUtil.zipCSVFile(file);
				}
			}

			else if (PureServerUtils.getDatabaseName().equals("MSSQL")) {

				//To Check bcp.exe present or not
				if (!NmsUtil.isBCPFilePresent()) {
					logger.warning(FileConstants.BCP_EXECUTABLE_FILENAME+" or bcp.rll file doesn't exist, Hence Data Archiving Failed. ");
					logger.throwing(new Exception("bcp not found"));
					this.deleteFile(file);
					return false;
				}
				file.createNewFile();
				String query = historicParams.getQuery();
				// For statsdata_ tables, INSTANCE is wrapped in char(34) double quotes because bcp
				// writes raw text; a comma inside an instance would otherwise shift the CSV
				// columns. The PostgreSQL branch gets this quoting from CSV mode instead.
				if (historicParams.getLookUpTable().toLowerCase().contains("statsdata_")) {
					query = query.replace("${columnNames}", "POLLID,char(34)+INSTANCE+char(34) as INSTANCE,TTIME,VAL,MINVALUE,MAXVALUE,TINTERVAL");
				} else {
					query = query.replace("${columnNames}", "*");
				}

				Process process = null;
				BufferedReader in = null;
				try {
					// getBCPCommand returns null on error. ProcessBuilder then throws, and the
					// catch below deletes the file and returns false.
					List<String> cmdList = this.getBCPCommand(query, file);
					ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
					// Merging stderr into stdout lets one reader drain both streams.
					processBuilder.redirectErrorStream(true);
					process = processBuilder.start();
					in = new BufferedReader(new InputStreamReader(process.getInputStream()));
					boolean status = false;
					String line = null;
					while ((line = in.readLine()) != null) {
						logger.fine("DEBUG ::: MSSQL each LINE RESPONSE : " + line);
						// Success is detected from bcp's own summary line. For example, "1500 rows
						// copied." sets status, while "0 rows copied." does not.
						if (line.contains("rows copied") && !line.equalsIgnoreCase("0 rows copied.")) {
							status = true;
							break;
						}
					}
					// Reads the rest of the output so the child process is not blocked on a full
					// pipe before waitFor.
					while (in.readLine() != null) {
						// drain remaining output so the process can exit
					}
					process.waitFor();
					if (!status) {
						this.deleteFile(file);
						return false;
					}

					// bcp writes no header row, so one is prepended by copying the output into a
					// temp file.
					File tempFileWithHeaders = getTempFileWithHeaders(historicParams, file, originalFolder);
					logger.fine("CREATED TEMP FILE WITH HEADERS  " + tempFileWithHeaders);
					String originalFilePath = file.getAbsolutePath();
					if (tempFileWithHeaders != null) {
						//Deleting original file and renaming tempfilewithheaders to original file name.
						if (file.delete()) {
							File finalFile = new File(originalFilePath);
							if (tempFileWithHeaders.renameTo(file)) {
								return DumpHistoricDataUtil.zipCSVFile(finalFile);
							}
						}
						return false;
					} else {
						logger.warning("tempFileWithHeaders is NULL, DataRetention halted for " + historicParams.getLookUpTable());
						this.deleteFile(file);
						return false;
					}

				} catch (Exception ex) {
					logger.warning("Exception in writeAndZipData");
					logger.throwing(ex);
					this.deleteFile(file);
					return false;
				} finally {
					// Runs on every return path above: closes the reader and destroys the process.
					if (in != null) {
						try {
							in.close();
						} catch (Exception ex) {
							logger.throwing(ex);
						}
					}
					if (process != null) {
						process.destroy();
					}
				}
			} else {
				return false;
			}

		} catch (Exception ex) {
			logger.warning("Exception in writeAndZipData");
			logger.throwing(ex);
			return false;
		}

	}

	/**
	 * Copies the bcp output into a sibling "_temp.csv" file with a header line added first. On a
	 * caught error it deletes the temp file and returns null. Exceptions thrown while closing
	 * propagate to the caller's catch.
	 */
	private File getTempFileWithHeaders(HistoricDataParams historicParams, File originalFile, File originalFolder) throws Exception {
		boolean deleteTempFile = false;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		File tempFile = null;
		try {
			fileReader = new FileReader(originalFile);
			bufferedReader = new BufferedReader(fileReader);

			StringBuffer tempFileName = new StringBuffer(originalFile.getAbsolutePath());
			// Replaces the last four characters, so "x.csv" becomes "x_temp.csv". This assumes the
			// name ends in a four-character extension.
			tempFileName.replace(tempFileName.length() - 4, tempFileName.length(), "_temp.csv");
			tempFile = new File(tempFileName.toString());

			if (!tempFile.getCanonicalPath().startsWith((originalFolder.getCanonicalPath()) + File.separator)) { 	//LFI Check Performed
				logger.warning("LFI occurred in File Name,Hence DataArchiving Failed");
				logger.warning("FILE PATHS :: FILE PATH " + tempFile.getCanonicalPath());
				logger.warning("FILE PATHS :: FOLDER PATH " + originalFolder.getCanonicalPath());
				logger.throwing(new Exception("LFI Check Failed"));
				return null;
			}

			tempFile.createNewFile();

			fileWriter = new FileWriter(tempFile);
			bufferedWriter = new BufferedWriter(fileWriter);
			String columnNames = null;
			String lookUpTable = historicParams.getLookUpTable();
			// The two rate table names are mapped to the names used for the metadata lookup. The
			// two Sum tables take a fixed column list, and every other table reads its columns
			// from its table definition.
			if(lookUpTable.equals("IfHCHourly_Rate")){
				lookUpTable = "IFHCHOURLYRATE";
			}else if(lookUpTable.equals("IfHCDaily_Rate")){
				lookUpTable = "IFHCDAILYRATE";
			}
			switch (lookUpTable) {
			case "IfHCHourly_Sum":
			case "IfHCDaily_Sum":
				columnNames = String.join(",", HistoricDataConstants.IFHC_SUM_COL_DEF);
				break;
			default:
				columnNames = String.join(",", this.getColumnNamesForTableFromMickey(lookUpTable));
				break;
			}
			bufferedWriter.write(columnNames);
			String line = null;
			// Each data line is preceded by CRLF, so lines end in CRLF and the file has no
			// trailing newline.
			while ((line = bufferedReader.readLine()) != null) {
				bufferedWriter.write("\r\n");
				bufferedWriter.write(line);
			}

		} catch (Exception e) {
			logger.warning("Exception in getTempFileWithHeaders");
			logger.throwing(e);
			// On a caught exception the temp file is deleted and null is returned. tempFile may
			// still be null here if opening the source failed; deleteFile catches that.
			deleteTempFile = true;
		} finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
			if (fileWriter != null) {
				fileWriter.close();
			}

			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (fileReader != null) {
				fileReader.close();
			}
		}

		if (deleteTempFile) {
			logger.fine("deleting temp file due to exception, refer reportserr");
			this.deleteFile(tempFile);
			return null;
		}
		return tempFile;
	}

	/**
	 * The header order comes from the table definition, so it matches the data only when the
	 * select list yields columns in the same order.
	 */
	private List<String> getColumnNamesForTableFromMickey(String tableName) throws MetaDataException {
		TableDefinition tableDefn = MetaDataUtil.getTableDefinitionByName(tableName);
		return tableDefn.getColumnNames();
	}

	/**
	 * Writes one archive row for the zipped file. A null file writes nothing. Non-numeric start or
	 * end times throw while parsing, and the exception is logged.
	 */
	private void updateStatusInDB(HistoricDataParams historicParams, int status, File file) {

		if (file != null) {
			try {
				Map dataToBeSentToCentral = new HashMap();
				DataObject dObj = DataAccess.constructDataObject();
				Row fileRow = new Row("DataArchiveHistoricFiles");
				Long currentTime = System.currentTimeMillis();
				Long startTime = Long.parseLong(historicParams.getStartTime());
				Long endTime = Long.parseLong(historicParams.getEndTime());
				fileRow.set("ARCHIVE_TIME", currentTime);
				fileRow.set("LOOKUPTABLENAME", historicParams.getLookUpTable());
				fileRow.set("ARCHIVE_STATUS", status);
				fileRow.set("STARTTIME", startTime);
				fileRow.set("ENDTIME", endTime);

				// The recorded path is the zip's path, not the CSV's.
				String zipFilePath = DumpHistoricDataUtil.getZipFilePath(file);
				fileRow.set("FILE_PATH", zipFilePath);

				// Failover type is 2 when isMickeyFosEnabled is true and 1 otherwise. The same
				// value is put into the row and the map.
				if (ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
					fileRow.set("FAILOVER_TYPE", 2);
					dataToBeSentToCentral.put("FAILOVER_TYPE", 2);
				} else {
					fileRow.set("FAILOVER_TYPE", 1);
					dataToBeSentToCentral.put("FAILOVER_TYPE", 1);
				}
				
				// A case-insensitive "daily" anywhere in the table name selects DAILY. For
				// example, "IfHCDaily_Sum" gives DAILY and "IfHCHourly_Sum" gives HOURLY.
				if(historicParams.getLookUpTable().toLowerCase().contains("daily")){
					fileRow.set("ARCHIVE_TYPE", "DAILY");
					dataToBeSentToCentral.put("ARCHIVE_TYPE", "DAILY");
				}
				else{
					fileRow.set("ARCHIVE_TYPE", "HOURLY");
					dataToBeSentToCentral.put("ARCHIVE_TYPE", "HOURLY");
				}

				// Setting ProbeID
				if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
					String probeName = NOCServerCommAPI.getInstance().getRegionID();
					fileRow.set("PROBEID", probeName);
				}

				dObj.addRow(fileRow);
				// The clone is taken before DataAccess.add, so the transfer below gets its own
				// object rather than the one just persisted.
				DataObject clonedDO = (DataObject) dObj.clone();
				DataAccess.add(dObj);

				if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
					ITOMEEDataTransfer.getInstance().sendData("add", clonedDO, 386, null, 1);
				}
			} catch (Exception ex) {
				logger.warning("Exception in updateStatusInDB");
				logger.throwing(ex);
			}
		}
	}

	/**
	 * Builds "Select ${columnNames} from <target> where ..." and stores it on historicParams. A
	 * criteria string, when present, is used as the whole condition. Example with TimeInMillis,
	 * column TTIME and times 1000 and 2000: "where TTIME > 1000 and TTIME <= 2000". Equal times
	 * give "TTIME = 1000". Timestamp values are single-quoted, and any other data type returns
	 * null.
	 */
	private String getQuery(HistoricDataParams historicParams) {

		try {
			StringBuffer query = new StringBuffer();
			query.append("Select ${columnNames}").append(" from ");
			query.append(historicParams.getTargetTable()).append(" where ");
			String criteria = historicParams.getCriteriaString();
			if (criteria != null) {
				query.append(criteria);
				historicParams.setQuery(query.toString());
				return query.toString();
			}

			String startTime = historicParams.getStartTime();
			String endTime = historicParams.getEndTime();
			String dataType = historicParams.getDataType();

			if (startTime.equals(endTime)) {
				query.append(historicParams.getColumnName()).append(" = ");
				if (dataType.equalsIgnoreCase("Timestamp")) {
					query.append("'").append(startTime).append("'");
					historicParams.setQuery(query.toString());
					return query.toString();
				} else if (dataType.equalsIgnoreCase("TimeInMillis")) {
					query.append(startTime);
					historicParams.setQuery(query.toString());
					return query.toString();
				} else {
					return null;
				}
			} else {
				if (dataType.equalsIgnoreCase("Timestamp")) {

					query.append(historicParams.getColumnName()).append(" > ").append("'").append(startTime).append("'");
					query.append(" and ");
					query.append(historicParams.getColumnName()).append(" <= ").append("'").append(endTime).append("'");
					historicParams.setQuery(query.toString());
					return query.toString();

				} else if (dataType.equalsIgnoreCase("TimeInMillis")) {

					query.append(historicParams.getColumnName()).append(" > ").append(startTime);
					query.append(" and ");
					query.append(historicParams.getColumnName()).append(" <= ").append(endTime);
					historicParams.setQuery(query.toString());
					return query.toString();
				} else {
					return null;
				}
			}

		} catch (Exception ex) {
			logger.warning("Exception in getQuery");
			logger.throwing(ex);
			return null;
		}
	}

	/**
	 * Builds the bcp queryout argument list: the query in double quotes, the output file, server
	 * as host,port, and the database name. It uses -T when a domain name is set, otherwise -U and
	 * -P. Then come "," as the field terminator, newline as the row terminator, character mode,
	 * batches of 10000 and packet size 65535. The list is passed through modifyCmdListForLinux,
	 * and null is returned on error.
	 */
	private List getBCPCommand(String query, File file) {
		try {
			String bcpCommand = FileConstants.BCP_EXECUTABLE;
			DBParamsParser parser = DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
			String dbServerName = parser.getDbHost() + "," + parser.getPort();
			String domainName = parser.getDomainName();

			List<String> cmdList = new ArrayList<String>();
			cmdList.add(bcpCommand);
			cmdList.add("\"" + query + "\"");
			cmdList.add("queryout");
			cmdList.add(file.getAbsolutePath());
			cmdList.add("-S");
			cmdList.add(dbServerName);
			cmdList.add("-d");
			cmdList.add(parser.getDBName());

			if (domainName != null && !domainName.equals("")) {
				cmdList.add("-T");
			} else {
				cmdList.add("-U");
				cmdList.add(parser.getUserName());
				cmdList.add("-P");
				cmdList.add(parser.getPassword());
			}

			cmdList.add("-t");
			cmdList.add("\",\"");
			cmdList.add("-r");
			cmdList.add("\"\\n\"");
			cmdList.add("-c");
			cmdList.add("-b");
			cmdList.add("10000");
			cmdList.add("-a");
			cmdList.add("65535");

			return NmsUtil.modifyCmdListForLinux(cmdList);
		} catch (Exception ex) {
			logger.warning("Exception in getBCPCommand");
			logger.throwing(ex);
			return null;
		}
	}

	/**
	 * Wraps the stored query so PostgreSQL writes CSV with a header row to the client stream. For
	 * example, "Select * from T where ..." becomes "COPY ( Select * from T where ... ) TO STDOUT
	 * delimiter ',' CSV Header".
	 */
	private String getPGSQLCommand(HistoricDataParams historicParams, File file) {

		try {
			StringBuffer sb = new StringBuffer("COPY ( ");
			String query = historicParams.getQuery();
			if (historicParams.getLookUpTable().toLowerCase().contains("statsdata_")) {
				query = query.replace("${columnNames}", "POLLID,INSTANCE,TTIME,VAL,MINVALUE,MAXVALUE,TINTERVAL");
			} else {
				query = query.replace("${columnNames}", "*");
			}
			sb.append(query);
			sb.append(" ) TO STDOUT delimiter ',' CSV Header");
			return sb.toString();
		} catch (Exception ex) {
			logger.warning("Exception in getPGSQLCommand");
			logger.throwing(ex);
			return null;
		}
	}

	/**
	 * Concatenates the root, the module folder for the lookup table and the date folder derived
	 * from the start time, then stores the result on historicParams. Any null part returns null.
	 */
	private String getFileLocation(HistoricDataParams historicParams) {

		try {
			String fileLocation = DumpHistoricDataUtil.getRootPath();
			if (fileLocation == null) {
				return null;
			}
			String modulePath = DumpHistoricDataUtil.getModuleFolderPath(historicParams.getLookUpTable());
			if (modulePath == null)
				return null;
			fileLocation += modulePath;
			String datePath = DumpHistoricDataUtil.getDateFolderPath(historicParams.getStartTime());
			if (datePath == null)
				return null;
			fileLocation += datePath;
			historicParams.setFileLocation(fileLocation);
			return fileLocation;
		} catch (Exception ex) {
			logger.warning("Exception in getFileLocation");
			logger.throwing(ex);
			return null;
		}

	}

	private String getFileName(HistoricDataParams historicParams) {

		try {
			// A null name from the util ends the run in the caller. Otherwise the name is stored
			// on historicParams as well.
			String fileName = DumpHistoricDataUtil.getFileName(historicParams.getLookUpTable(), historicParams.getStartTime(), historicParams.getEndTime());
			if (fileName == null)
				return null;
			historicParams.setFileName(fileName);
			return fileName;
		} catch (Exception ex) {
			logger.warning("Exception in getFileName");
			logger.throwing(ex);
			return null;
		}
	}
	
	
	/**
	 * Falls back to deleteOnExit when immediate deletion fails. A null argument throws inside the
	 * try and is only logged.
	 */
	protected void deleteFile(File file){
		try{
			if(!file.delete()){
				file.deleteOnExit();
			}
		}catch(Exception ex)
		{
			logger.warning("Exception in deleteFile");
			logger.throwing(ex);
		}
	}
}
