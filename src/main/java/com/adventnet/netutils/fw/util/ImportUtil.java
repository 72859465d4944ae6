/*
 * Supports CSV import by building, per target table, a map of the columns a user may import into.
 * It starts from fixed columns set up once in a static block and adds the custom field columns
 * read from CFTableList and CFColumnList. Each CSV cell is checked and converted according to its
 * column name or data type. Rejected rows are written to a message file and a CSV file under a
 * logs directory: getErrorFilesMap opens both, writeErrorInFiles appends to them row by row, and
 * closeErrorFiles must be called last to release them. getFileAsString and writeStringToResponse
 * read a file back and send it as a download.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.CustomFieldUtil;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.nms.util.InvalidDataException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportUtil {
	
    private static Logger logger = Logger.getLogger(ImportUtil.class.getName());  
     
    /**
     * Maps a table name to its TreeMap of importable columns. Each entry maps a column name to an
     * Object[] holding a display label, a boolean flag and a long. In the fixed entries the long
     * is -1; for enumerated custom fields it is the data type ID.
     */
    private static HashMap importTableColumnsMap = new HashMap(10);
     private static TreeMap availableColumnsMapForIPTableImport = new TreeMap();
    private static TreeMap availableColumnsMapForPortTableImport = new TreeMap();
    private static TreeMap availableColumnsMapForRogueTrustedMACImport = new TreeMap();
    
	
	/**
	 * Resolves to server.home/logs/UserLogs/Import/ and ends with a separator, so file names can
	 * be appended directly. If server.home is unset, string concatenation puts the literal "null"
	 * at the front.
	 */
	public static final String IMPORT_ERROR_FILE_HOME = System.getProperty("server.home") + System.getProperty("file.separator") + "logs" + System.getProperty("file.separator") + "UserLogs" + System.getProperty("file.separator") + "Import" + System.getProperty("file.separator");


    static{
    	// If any message lookup throws, the remaining puts are skipped and the maps stay partly
    	// filled; the failure is only logged.
    	try {
			availableColumnsMapForIPTableImport.put("STATUS", new Object[]{I18N.getMsg("opu.ipam.IPStatus_Integer"), false, -1L});
			availableColumnsMapForIPTableImport.put("DNSNAME", new Object[]{I18N.getMsg("opu.ipam.DNSNAME_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("MACADDRESS", new Object[]{I18N.getMsg("opu.common.MAC_ADDRESS_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("ALIAS_NAME", new Object[]{I18N.getMsg("opu.ipam.ALIASNAME_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("ASSERT_TAG", new Object[]{I18N.getMsg("opu.ipam.ASSETTAG_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("TELEPHONE_NUMBER", new Object[]{I18N.getMsg("opu.ipam.PHONENUMBER_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("SYSNAME", new Object[]{I18N.getMsg("opu.ipam.SYSTEMNAME_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("SYSDESCR", new Object[]{I18N.getMsg("opu.ipam.SYSDESCRIPTION_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("SYSLOCATION", new Object[]{I18N.getMsg("opu.ipam.SYSLOCATION_CHAR"), false, -1L});
			availableColumnsMapForIPTableImport.put("OSID", new Object[]{I18N.getMsg("opu.ipam.DEVICETYPE_CHAR"), true, -1L});

			availableColumnsMapForPortTableImport.put("LOCATION", new Object[]{I18N.getMsg("opu.ipam.PHYLOCATION_CHAR"), false, -1L});

			availableColumnsMapForRogueTrustedMACImport.put("IPADDRESS", new Object[]{I18N.getMsg("opu.common.IPADDRESS_CHAR"), false, -1L});

			importTableColumnsMap.put("IPAMIPLevelCustomField", availableColumnsMapForIPTableImport);
			importTableColumnsMap.put("SPMPortLevelCustomField", availableColumnsMapForPortTableImport);
			importTableColumnsMap.put("RogueTrustedMACImport", availableColumnsMapForRogueTrustedMACImport);
			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured in ImportUtil.java static block==>{0} ", e);	
			e.printStackTrace();
		}
		
    }

/*******************************************************************
    returns columns for import, including the custom field columns
********************************************************************/	

	
	public static Map getColumnsForImport(String tableName){
		// tableName must be one of the three keys set in the static block. Otherwise
		// existingColsMap is null and TreeMap.putAll(null) throws a NullPointerException outside
		// the try.
		Map existingColsMap = (Map)importTableColumnsMap.get(tableName);
		TreeMap availableMap = new TreeMap();
		
		// Custom columns go into this fresh TreeMap, so the shared static maps are never changed
		// by a call.
		availableMap.putAll(existingColsMap);
		try {
			SelectQuery query = new SelectQueryImpl(new Table("CFTableList"));
			query.addSelectColumn(new Column(null, "*"));

			Join join = new Join("CFTableList", "CFColumnList", new String[] { "TABLE_ID" }, new String[] { "TABLE_ID" }, 1);
			query.addJoin(join);

			// Limits the joined rows to the custom field columns registered for tableName.
			Criteria cr = new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0);

			query.setCriteria(cr);
			
			DataObject dataObject = DataAccess.get(query);
			
			Iterator itr = dataObject.getRows("CFColumnList");
			
			if(dataObject == null || dataObject.isEmpty())
				return availableMap;
			
			while (itr.hasNext()) {
				Row cfColListRow = (Row) itr.next();

				// Index 3 of a CFColumnList row is read as the column name and index 5 as its data
				// type ID.
				String colName = "" + cfColListRow.get(3);
				long dataTypeID = ((Long)cfColListRow.get(5)).longValue();
				String displayColName = colName;
				
				// The display suffix comes from the table's metadata type. The only exception is
				// data type ID 5, which is labelled as a file whatever its metadata type.
				String colDataType = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(colName).getDataType();
				logger.log(Level.INFO,"colDataType : {0}",colDataType ); 
				
				// For example, a column NOTES of ID 5 becomes "NOTES (file)". A BOOLEAN column
				// becomes "NOTES (true/false)", a BIGINT column "NOTES (integer)", and a CHAR
				// column "NOTES (char)".
				if(dataTypeID == 5)
					displayColName = displayColName + " (file)";
				else{
					
				if(colDataType.equals("BOOLEAN"))
					displayColName = displayColName + " (true/false)";
				else
					if(colDataType.equals("BIGINT"))
						displayColName = displayColName + " (integer)";
					else
						// other data types
						displayColName = displayColName + " ("+ colDataType.toLowerCase() +")";
				}
				
				logger.log(Level.INFO,"displayColName : {0}", displayColName); 
				
				// IDs up to 5 get flag false and -1. Larger IDs are stored with flag true and the
				// ID itself. The display name is also passed through I18N.getMsg as a key.
				if(dataTypeID <= 5)
					availableMap.put(colName, new Object[]{I18N.getMsg(displayColName), false, -1L});	
				else
					availableMap.put(colName, new Object[]{I18N.getMsg(displayColName), true, dataTypeID});
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return availableMap;

	}
	
  /**
   * Only BOOLEAN columns are converted. Boolean.valueOf gives true only for "true" in any case,
   * and false for every other string; all other types return the text unchanged.
   */
  public Object getImportValue(String tableName, String columnName, String importStrValue) throws MetaDataException{
		String colDataType = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName).getDataType();
		
		if(colDataType.equals("BOOLEAN")){
			return Boolean.valueOf(importStrValue);
		}

		return importStrValue;// return as String
  }
  
  /**
   * Drops everything from the last "(" together with the one character before it, which the
   * suffixes above make a space. For example, "NOTES (file)" has "(" at index 6, so substring(0,5)
   * gives "NOTES". A name starting with "(" would make substring(0,-1) throw.
   */
  public String removeDataTypeFromColName(String colName){
	  
	  if(colName.indexOf("(") > -1)
		  colName = colName.substring(0, colName.lastIndexOf("(")-1);
	
	  return colName.trim();
  }
  
  
  /**
   * Returns the converted value: a Long, an Integer, a Boolean, a looked-up ID, or the original
   * string. Any problems are appended to errorLine. If XSS is detected, null is returned with no
   * message. A null value skips every check and returns null. osIDMap and ownerIDMap persist
   * across rows as caches keyed by lowercased text.
   */
  public Object validateCSVInput(String value, String tableName, String columnName, String displayColName, StringBuffer errorLine, String cfFileDir, HashMap osIDMap, HashMap ownerIDMap) throws MetaDataException, Exception{
	  Object validValue = value;
	  String errMsg ="";
		
	  ColumnDefinition colDef = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName);
	  
	  if(XSSUtil.detectXSS(value))
          return null;
	  
	  if(value != null){
		  // The display label is resolved and stripped of its type suffix so that messages name
		  // the column plainly.
		  displayColName = removeDataTypeFromColName(I18nUtil.getMsg(displayColName));
		  
		  String colDataType = "";
		  
		  if(colDef != null)
			  colDataType = colDef.getDataType();
		  
			  
			   // Checks on specific column names come first, so these columns are never checked by
			   // their data type.
			   if(columnName.equals("MACADDRESS")){
					  if(!CommonUtil.isMAC(value)){
						  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_NOT_A_VALID_MAC", displayColName);
							 
					  }
				  }
			  else if(columnName.equals("IPADDRESS")){
					if(!CommonUtil.validateIP(value)){
						errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_NOT_A_VALID_IP");
					} 
				}
			  
			  else if(columnName.equals("STATUS")){

					if(!CommonUtil.validateIPStatus(value))
						errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_SHOULD_BE_AN_INTEGER");
			  }else if(columnName.equals("OSID")){
					// Only successful lookups are cached. An unknown device type is therefore
					// looked up again on every row where it appears.
					String valueLC = value.toLowerCase();
				    validValue = osIDMap.get(valueLC);
				    if(validValue == null){
				    	validValue =IPAMUtil.getOsTypeID(value);
				    	if(validValue != null)
				    	osIDMap.put(valueLC,validValue);
				    }
				    if(validValue == null)
						errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_NOT_A_VALID_DEVICE_TYPE", displayColName);
			  }else if(columnName.equals("OWNER_ID")){
					String valueLC = value.toLowerCase();
				    // Same caching scheme as OSID, applied to owner names.
				    validValue = ownerIDMap.get(valueLC);
				    if(validValue == null){
				    	validValue =IPAMUtil.getOwnerID(value);
				    	if(validValue != null)
				    		ownerIDMap.put(valueLC,validValue);
				    }
				    if(validValue == null)
						errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_NOT_A_VALID_OWNER_NAME", displayColName);
			  }else if(columnName.equals("DNSNAME")){
				  if(!CommonUtil.getValidDNSName(value)){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_INVALID_CHARACTERS", displayColName);
				  }
				  
			  }else if(columnName.equals("TELEPHONE_NUMBER")){
				  if(!CommonUtil.getValidTelePhoneNumber(value)){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_INVALID_CHARACTERS", displayColName);
				  }
				  
			  }else if(columnName.equals("ALIAS_NAME") || columnName.equals("SYSNAME") || columnName.equals("ASSERT_TAG")){
				  
				  if(!CommonUtil.getValidCharacters1(value)){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_INVALID_CHARACTERS", displayColName);
				  }
				  
			  }else if(colDataType.equals("BIGINT")){// long
				      try{
				  	      // Non-numeric or overflowing input such as "12a" or
				  	      // "9223372036854775808" throws NumberFormatException. An exception from
				  	      // checkForAllowedValues also lands in this catch and is reported as an
				  	      // integer error.
				  	      validValue = Long.valueOf(value);// if exception... thats it
					  
				    	  errMsg += checkForAllowedValues(colDef, displayColName, validValue);
				    	  
					  }catch(Exception e){
						  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_SHOULD_BE_AN_INTEGER", displayColName);
					  }
			  }else if(colDataType.equals("BOOLEAN")){
				  
				  try{
					  // Boolean.valueOf accepts any text, so the explicit test that follows
					  // rejects values like "yes". "TRUE" still passes because the value is
					  // lowercased first.
					  validValue = Boolean.valueOf(value);
					  
					  String value1 = value.toLowerCase();
					  if(!value1.equals("true") && !value1.equals("false"))
						  throw new Exception("A boolean value should be either true or false");
						  
					  
				  }catch(Exception e){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_SHOULD_BE_A_BOOLEAN", displayColName);
				  } 
			  
			  }else if(colDataType.equals("INTEGER")){
				  try{
						// Integer.valueOf rejects values outside the int range, for example
						// "3000000000", and those are reported as integer errors.
						validValue = Integer.valueOf(value);// if exception... thats it

				    	errMsg += checkForAllowedValues(colDef, displayColName, validValue);
					  
					  }catch(Exception e){
						  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_SHOULD_BE_AN_INTEGER", displayColName);
					  }
			  }else {
				  
				  // Checks run in order: characters first, then length against the column's
				  // maximum, and allowed values only when both earlier checks pass. Each failing
				  // value therefore gets only one message.
				  if(!CommonUtil.getValidCharacters1(value)){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_INVALID_CHARACTERS", displayColName);
				  				  
				  }else if(value.length() > colDef.getMaxLength()){
					  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_VALUE_SIZE_EXCEEDED", displayColName,colDef.getMaxLength(),value.length());
				  }else{
					  errMsg += checkForAllowedValues(colDef, displayColName, validValue);
				  }
			      
			  }
		  
		  if(errMsg.length() > 0){
			  // An empty cell ends the message with "Value NOT found."; any other value is echoed
			  // back after the message.
			  if(value.length() == 0)
				  errorLine.append(errMsg).append(". Value NOT found.");
			  else
				  errorLine.append(errMsg).append(". Value found : "+value);
		  }
	
	  }
	  
	  return validValue;
  }

  
  
  /**
   * Returns an empty string when the table has no custom-field table ID or the column's data type
   * ID is 4 or less. Otherwise it loads the comma-separated ALLOWED_VALUE for that type and
   * compares each entry as an exact string. For example, allowed "1,2,3" with a Long 2 matches
   * "2", but "1, 2" would not match because " 2" keeps its leading space.
   */
  private String checkForAllowedValues(ColumnDefinition colDef, String displayColName, Object validValue) throws Exception{

 	  String errMsg = "";
	  String allowedValues = "";
	  boolean presentInAllowedValues = false;
	  String tableName = colDef.getTableName();
	  
	  CustomFieldUtil cfu =new CustomFieldUtil();
	  Long tid = cfu.getCFTableID(tableName);
	  
	  if(tid != null){
	  Criteria colCr = new Criteria(new Column("CFColumnList", "TABLE_ID"), tid, 0);
	  colCr = colCr.and(new Criteria(new Column("CFColumnList", "COLUMN_NAME"), colDef.getColumnName(), 0));
	  
	  // Both lookups go through the cached persistence rather than a direct database query.
	  DataObject colObj = CommonUtil.getCachedPersistence().get("CFColumnList", colCr);
	  Row colRow = colObj.getFirstRow("CFColumnList");  
	  long dataTypeID = (Long)colRow.get(5);
	  if(dataTypeID > 4){// enumerated data types carry a list of allowed values
	 	  Criteria enCr = new Criteria(new Column("EnumerationDetails", "DTYPE_ID"), dataTypeID, 0);
		  DataObject enObj = CommonUtil.getCachedPersistence().get("EnumerationDetails", enCr);
		  
		  if(!enObj.isEmpty()){

			  
			  Row enRow = enObj.getFirstRow("EnumerationDetails");
			  allowedValues = (String)enRow.get("ALLOWED_VALUE");
			  String[] avArr =  allowedValues.split(",");
			  for(int i=0;i<avArr.length;i++){
				  if(avArr[i].equals(validValue+""))
					  presentInAllowedValues = true;
			  }
			  if(!presentInAllowedValues)
				  errMsg += I18nUtil.getMsg("opu.errorcode.IMPORT_CSV_ALLOWED_VALUES", displayColName, allowedValues);
		  }			    
	  }
	  }
	  return errMsg;  
  }

  private boolean isHavingSpecialChars(String value){
	  // Checks for a backslash, a newline, a double quote or a single quote.
	  String specialChars[] = {"\\","\n","\"","'"};

	  return new CommonUtil().isStringHavingChar(value, specialChars);
  }
          
  private String getErrorMsgFileName(String moduleName, String userName, String fileUniqueStr) {
	  // For example, module "IPAM", user "Admin" and unique string "123" give
	  // "Error_Msg_IPAM_Import_Admin_123.txt".
	  return "Error_Msg_"+moduleName+"_Import_"+userName+"_"+fileUniqueStr+".txt";
  }
  
  public String getErrorCsvFileName(String moduleName, String userName, String fileUniqueStr) {
	  return "Error_Csv_"+moduleName+"_Import_"+userName+"_"+fileUniqueStr+".csv";
  }

  
  /**
   * The user part of both names is always "Admin". Files from an earlier import with the same
   * module and unique string are deleted first. The returned map holds the raw file streams and
   * PrintStream wrappers, and the caller must pass it to closeErrorFiles.
   */
  public HashMap getErrorFilesMap(String moduleName, HttpServletRequest request, String fileUniqueStr) throws Exception {
	  
	  HashMap filesMap = new HashMap();
	  
	  FileOutputStream errMsgStream = null;
	  FileOutputStream errCsvStream = null;
	  
	  String errMsgFileName = IMPORT_ERROR_FILE_HOME + getErrorMsgFileName(moduleName, "Admin", fileUniqueStr);
	  String errCsvFileName = IMPORT_ERROR_FILE_HOME + getErrorCsvFileName(moduleName, "Admin", fileUniqueStr);
	  
	  File errorHomeDir = new File(IMPORT_ERROR_FILE_HOME);
	  
	  if(!errorHomeDir.exists()){
		  errorHomeDir.mkdirs();
	  }
	  
	  // deleteFile throws InvalidDataException for a path outside server.home, so no stream is
	  // opened for such a path.
	  deleteFile(errMsgFileName);
	  deleteFile(errCsvFileName);
	  
	  errMsgStream = new FileOutputStream(errMsgFileName);
	  try{
		  errCsvStream = new FileOutputStream(errCsvFileName);
	  }catch(IOException e){
		  // Closes the first stream when opening the second fails, so no file handle is left open
		  // before rethrowing.
		  errMsgStream.close();
		  throw e;
	  }
	  
	  // returning filestream as well to close the streams after writing the data
	  filesMap.put("Error_Msg_Stream", errMsgStream);
	  filesMap.put("Error_Csv_Stream", errCsvStream);
	  
	  filesMap.put("Error_Msg", new PrintStream(errMsgStream));
	  filesMap.put("Error_Csv", new PrintStream(errCsvStream));

	  return filesMap;
  }
  
  /**
   * The canonical path must start with the canonical server.home plus a separator and must not
   * contain "..". Otherwise InvalidDataException is rethrown unchanged. Any other exception falls
   * back to emptying the file if it exists.
   */
  private void deleteFile(String fileName) throws FileNotFoundException, IOException, InvalidDataException {
	  
	  File file=null;
	  try
      {
        String destFolderPath=System.getProperty("server.home");
        
        file = new File(fileName);
        
        String canonicalDestinationFile = file.getCanonicalPath();
        // The appended separator means that, with server.home at /opt/app, a file under
        // /opt/app/logs passes but /opt/appX/file does not.
        if(!canonicalDestinationFile.startsWith(new File(destFolderPath).getCanonicalPath() + File.separator) || canonicalDestinationFile.contains(".."))
        {
          throw new InvalidDataException("Entry is outside of the target directory: " + fileName);
        }
      
	  	if(file.exists()){
	  		file.delete();
    }
      }
    catch(InvalidDataException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      // Opening a FileOutputStream truncates the file, so an existing file that could not be
      // deleted is left empty.
      FileOutputStream fout = null;
        try {
          if(file.exists()){
            fout = new FileOutputStream(fileName);
            new PrintStream(fout).print("");
          }
        } finally {
            if(fout != null)
              fout.close();
        }
    }
  }
  
  
  public void writeErrorInFiles(HashMap errorFilesMap, int lineNo, StringBuffer errorLine, String[] csvLineValues) {
	  
	  StringBuffer errorCsvLine = new StringBuffer("");
	  
	  
      // Rebuilds the rejected CSV row by joining its values with commas, with no quoting added.
      for (int i = 0; i < csvLineValues.length; i++) {
    	  errorCsvLine.append(csvLineValues[i]);
    	  
    	  if(i != (csvLineValues.length - 1))
    	  	errorCsvLine.append(",");
      }
	  
      // When the map is null or empty, nothing is written.
      if(errorFilesMap != null && errorFilesMap.size() > 0){
    	  
    	  PrintStream errCsvFile = (PrintStream) errorFilesMap.get("Error_Csv");
    	  errCsvFile.println(errorCsvLine.toString());
          
    	  // Reassigning errorLine only changes the local reference, so the caller's buffer keeps
    	  // only its messages. The message file gets a blank line, then "Row N : " followed by the
    	  // row and its messages.
    	  errorLine = new StringBuffer("\n Row "+lineNo+" : " + errorCsvLine).append(errorLine);
    	  
    	  PrintStream errMsgFile = (PrintStream) errorFilesMap.get("Error_Msg");
    	  errMsgFile.println(errorLine.toString()); 
      }
  }
  
  
  /**  -- To Close the file streams of error message and error csv files.
   * @param errorFilesMap 
   * @throws IOException 
   */
  public void closeErrorFiles(HashMap errorFilesMap) throws IOException {

	  // The streams are closed in the try and again in finally. A second close on a
	  // FileOutputStream does nothing, so the finally only matters when the first close threw. The
	  // PrintStream wrappers are not closed separately.
	  FileOutputStream errMsgStream = null;
	  FileOutputStream errCsvStream = null;
	  try{
		  
		  if(errorFilesMap == null || errorFilesMap.isEmpty())
			  return;
		  
		  errMsgStream = (FileOutputStream) errorFilesMap.get("Error_Msg_Stream");
		  errCsvStream = (FileOutputStream) errorFilesMap.get("Error_Csv_Stream");
		  
		  if(errMsgStream != null)
			  errMsgStream.close();
		  
		  if(errCsvStream != null)
			  errCsvStream.close();
		  
	  }catch (Exception e) {
		  e.printStackTrace();  
	  
	  }finally{
		  if(errMsgStream != null)
			  errMsgStream.close();
		  
		  if(errCsvStream != null)
			  errCsvStream.close();  
	  }
  }  
  
  
  public String getFileAsString(String filePath) throws Exception{
	  
		StringBuffer fileString = new StringBuffer(1024);
		// FileReader decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(
				new FileReader(filePath));
		try{
		char[] buf = new char[1024];

		
		int numRead = 0;
		// The file is read in 1024-character chunks until read returns -1. Only numRead characters
		// of each chunk are appended, so a short final read adds no stale characters.
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileString.append(readData);

			buf = new char[1024];
		}
		} finally {
			reader.close();
		}
		
		return fileString.toString();
  }

  public void writeStringToResponse(HttpServletResponse response, String str, String fileName) throws Exception {
  	OutputStream os = null;
  	try{
  		response.setContentType("application/octet-stream");
          // The octet-stream type together with the attachment disposition makes a browser save
          // the body under fileName instead of showing it.
          response.setHeader("Content-Disposition", "attachment; filename= \"" +fileName + "\"");
  		byte[] bytes = str.getBytes();
  		// The length is taken from the encoded bytes rather than the characters, so multi-byte
  		// characters are counted correctly.
  		response.setContentLength(bytes.length);
  		os = response.getOutputStream();
  		os.write(bytes);
			os.flush();
		
  	}catch (Exception e) {
  		// Write failures are logged and not rethrown. Only an exception from close in finally
  		// reaches the caller.
  		logger.log(Level.WARNING, "Exception while writing file to response :", e);
		} finally {
			if (os != null) {
				os.close();
			}
		}  	
  }
  
}// end of class
