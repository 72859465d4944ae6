/*
 * Runs SQL queries for support-analysis tasks and turns the results into a long, an Integer, a
 * String, lists of rows, or a caret-separated file. Each helper takes a connection from
 * SupportAnalysisTool, prepares and runs the query, then passes the result set, statement and
 * connection to closeAllObjects in a finally block. Failures are logged, and the caller gets a
 * default value instead of an exception. Before any database work, executeQryAndWriteData requires
 * the target path to resolve under root_Dir and every statement to pass isAllowedDBQuery and
 * isAllowedQuery. The constructor captures the shared SupportAnalysisInfo and whether the database
 * type is PGSQL, for subclasses to use.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SupportAnalysisTasks {

    
     /**
      * Set from SupportAnalysisInfo.getInstance() in the constructor; it is protected so
      * subclasses can read it.
      */
     protected  SupportAnalysisInfo supportAnalysisInfo = null;
     /**
      * True only when HealthCheckUtil reports exactly "PGSQL"; the comparison is case-sensitive,
      * so "pgsql" gives false.
      */
     protected  boolean isPgsqlDB;
    private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();
    
   /**
    * Any of these substrings makes isAllowedQuery reject a statement. Matching is literal and
    * case-insensitive and looks anywhere in the text, so "update " with its trailing space also
    * rejects "UPDATE t" and text that merely contains those characters.
    */
   private String[] invalidStrings= {"--", "**" , "/*", "*/","//", "\\", "!!", "insert ", "update ", "delete ", "drop ", "create ", "copy ", "show databases", "mysql.", "\\l",
                                    "\\g", "pgp_", "waitfor" , "generate_series", "PQescape"," DBCredentialsAudit",
            "DBSettings", "APIKey", "EARKey", "ExternalKeys", "PluginAuthKey"};
    
     protected SupportAnalysisTasks()
    {
            supportAnalysisInfo = SupportAnalysisInfo.getInstance();
             isPgsqlDB=  HealthCheckUtil.getInstance().getDBType().equals("PGSQL");
    }
     
     /**
      * Returns column 1 of the last row read as a long. With no rows, when any step throws, or
      * when the value is SQL NULL (getLong returns 0), the result is 0. A caller therefore cannot
      * tell a zero count from a failure.
      */
     protected long getDataAsLong(String qry)
     {
             long val = 0;
             ResultSet rs = null;
        PreparedStatement ps = null;
             Connection conn = null;
             try{
              conn = SupportAnalysisTool.getInstance().getConnection();
              ps = conn.prepareStatement(qry);
              rs = ps.executeQuery();
              while(rs.next())
              {
                val = rs.getLong(1);
              }
             }
             catch(Exception e)
             {
                 LOGGER.log(Level.SEVERE, "Exception occurred", e);
             }
             finally
        {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
             return val;
     }
     
    /**
     * Works like getDataAsLong but starts from null. No rows or an exception give null, while a
     * row holding SQL NULL gives 0 through getInt.
     */
    protected Integer getDataAsInt(String qry) {

        Integer val = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            while (rs.next()) {
                val = rs.getInt(1);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
        return val;

    }
     /**
      * Returns column 1 of the last row as text. No rows leaves the starting empty string, and a
      * SQL NULL is turned into "" by the check below, so callers never receive null.
      */
     protected  String getDataAsString(String qry)
     {
         String val = new String();
             ResultSet rs = null;
        PreparedStatement ps = null;
             Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            while (rs.next()) {
                val = rs.getString(1);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
             if(val == null)
             {
                 val= "";
             }
             return val;
     }
     
     /**
      * Returns one LinkedHashMap per row, keyed by the lower-cased column name in column order.
      * Two columns whose names match after lower-casing collapse into one key, with the later
      * value kept. On failure, the rows read so far are still returned.
      */
     protected List executeAndGetDataAsArrayOfMaps(String qry)
     {
         List toRet = new ArrayList();
             ResultSet rs = null;
        PreparedStatement ps = null;
             Connection conn = null;
             try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();

            while (rs.next()) {
                Map<String, String> record = new LinkedHashMap<>();
                for (int i = 1; i <= columnCount; i++) {
                    record.put(metaData.getColumnName(i).toLowerCase(), rs.getString(i));
                }
                toRet.add(record);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
             return toRet;
     }
     
     /**
      * The first element is a header list of column names, followed by one list of string values
      * per row. A query with no rows yields the header alone, and a failure before the header is
      * built yields an empty list.
      */
     protected List getDataAsArrayOfArrays(String qry)
     {
         List toRet = new ArrayList();
             ResultSet rs = null;
        PreparedStatement ps = null;
             Connection conn = null;
             try
        {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List header = new ArrayList();
            for(int i =1;i<=columnCount;i++){
                header.add(metaData.getColumnName(i));
            }
            toRet.add(header);
            while (rs.next()) {
                List record = new ArrayList();
                for (int i = 1; i <= columnCount; i++) {
                    record.add(rs.getString(i));
                }
                toRet.add(record);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
             return toRet;
     }
     
     
     
     /**
      * Writes a query result to filePath as caret-separated text: a line of column labels, then
      * one line per row. Returns false, without running the query, when the query is null or
      * empty, the path falls outside root_Dir, or the allow-list rejects the query. Also returns
      * false when the query or the write throws, and returns true otherwise.
      */
     protected boolean executeQryAndWriteData(String qry, String filePath)
     {
        if (qry == null || qry.isEmpty()) {
            LOGGER.log(Level.INFO, "SupportAnalysisTool::  executeQryAndWriteData: Ignoring query as its null or empty for filePath: {0}", filePath);
            return false;
        }
        try {
            // Both paths are made canonical and backslashes become forward slashes before the
            // prefix test, so ".." segments and Windows separators are resolved before the
            // comparison with root_Dir.
            String filePathForValidation = new File(filePath).getCanonicalPath().replaceAll("\\\\", "/");
            String rootDir = new File(SupportAnalysisTool.root_Dir).getCanonicalPath().replaceAll("\\\\", "/");
            if (!filePathForValidation.startsWith(rootDir)) {
                LOGGER.log(Level.INFO, "SupportAnalysisTasks ::executeQryAndWriteData() directory validation failed :: {0}", filePathForValidation);
                return false;
            }
            if (!isAllowedDBQuery(qry)) {
                LOGGER.log(Level.INFO, "SupportAnalysisTasks ::executeQryAndWriteData() qry is invalid :: {0}", qry);
                return false;
            }
        } catch (Exception e1) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e1);
            return false;
        }
             FileWriter fw = null;
             boolean written = true;
             LOGGER.log(Level.INFO, "SupportAnalysisTool::  executeQryAndWriteData: query to execute : {0}", qry);
             ResultSet rs = null;
        PreparedStatement ps = null;
             Connection conn = null;
             
             try
             {
           conn = SupportAnalysisTool.getInstance().getConnection();
           ps = conn.prepareStatement(qry);
           rs = ps.executeQuery();
                 fw = new FileWriter(new File(filePath));
               // The whole output is built in memory and written in one call, so the file stays
               // empty until every row has been read. SQL NULL values are appended as the text
               // null. Example: columns id and name with one row (1, abc) produce
               // "id^name\n1^abc\n".
               StringBuilder sb= new StringBuilder();
                 int cols = rs.getMetaData().getColumnCount();
                    for (int i =1;i<=cols;i++){
                        sb.append(rs.getMetaData().getColumnLabel(i));
                        if(i < cols)
                        {
                            sb.append('^');
                        }
                        else
                        {
                            sb.append('\n');
                        }
                        
                    }

                    while (rs.next()) {
                        for (int i = 1; i <= cols; i++) {
                            sb.append(rs.getString(i));
                            if (i < cols) {
                                sb.append('^');
                            } else {
                                sb.append('\n');
                            }

                        }
                    }
                  fw.write(sb.toString());
               
             }
             catch(Exception e)
             {
                 LOGGER.log(Level.SEVERE, "Exception occurred", e);
                 return false;
             }
             finally
             {
                 // Flush and close are nested so that close still runs when flush throws. A
                 // failure in either sets written to false, and the innermost finally releases the
                 // database objects in every case.
                 try
                 {
                     if(fw != null)
                     {
                         try
                         {
                             fw.flush();
                         }
                         finally
                         {
                             fw.close();
                         }
                     }
                 }
                 catch(Exception e)
                 {
                     LOGGER.log(Level.SEVERE, "Exception occurred", e);
                     written = false;
                 }
                 finally
                 {
              SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
                 }
             }
        // Reached only when the try block ends normally; a failure while closing is logged and
        // returns false.
        return written;
     }

    /**
     * Lower-cases the query and splits it on newlines, then splits it again on semicolons. Every
     * trimmed piece must start with "select " and pass isAllowedQuery, and the first failure ends
     * both loops. Example: "select 1;\nselect 2" passes both splits. A trailing ";" is harmless
     * because split drops trailing empty pieces, but "select 1;;select 2" yields an empty middle
     * piece and is rejected.
     */
    private boolean isAllowedDBQuery(String query) throws Exception {
        boolean allowDBChanges = true;
        String[] tokens = {"\n", ";"};
        for (String tok : tokens) {
            String[] queryArr = query.toLowerCase().split(tok);

            for (String queryChk : queryArr) {
                String qry = queryChk.trim().toLowerCase();
                if (!qry.startsWith("select ")) {
                    allowDBChanges = false;
                    break;
                }
                allowDBChanges = isAllowedQuery(qry);
                if (!allowDBChanges) {
                    break;
                }
            }
            if (!allowDBChanges) {
                break;
            }
        }
        return allowDBChanges;
    }
    
    
    /**
     * Compiles each invalidStrings entry as a quoted, case-insensitive pattern and rejects on the
     * first match anywhere in the statement. Example: "select * from dbsettings" is rejected by
     * the "DBSettings" entry.
     */
    private boolean isAllowedQuery(String qry) {
        boolean allowDBChanges = true;
        for (String checkString : invalidStrings) {
            Pattern p = Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(qry);
            if (m.find()) {
                allowDBChanges = false;
                break;
            }
        }
        return allowDBChanges;
    }
}
