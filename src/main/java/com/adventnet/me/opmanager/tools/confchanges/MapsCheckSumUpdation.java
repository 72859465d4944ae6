/*
 * This migration handles only map.html. When the file exists, it updates the file's stored
 * checksum in WhitelistedFiles to match the file on disk, and then sets MSG_STATUS to true for
 * RECONFIGURE_GMAP. getWhitelistedChecksum returns null when the file was absent at construction,
 * and executeUpdate treats that as nothing to compare. The message update runs in its own try and
 * does not check the file flag, so it is applied whether or not map.html exists.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;

public class MapsCheckSumUpdation implements DBMigrationIfc{

    String gMapPath = File.separator+"apiclient"+File.separator+"fluidicv2"+File.separator+"map.html";
    /**
     * Checked once when the instance is built; getWhitelistedChecksum relies on it to decide
     * whether to query at all.
     */
    boolean isGmapFile = new File(System.getProperty("server.dir") + File.separator + gMapPath).exists();
    
    @Override
    public void executeUpdate(Hashtable args) {
        
        try{
            DataObject dobj = getWhitelistedChecksum();
            // Covers both a null result from getWhitelistedChecksum and a query that found no
            // whitelist row.
            if (dobj != null && !dobj.isEmpty()) {

                Iterator<Row> rows  = dobj.getRows("WhitelistedFiles");
                while (rows.hasNext()) {
                    Row rObj = rows.next();
                    if (rObj.get("FILENAME").equals("map.html")) {
                           
                        String gMapCheckSum = getFileChecksum(this.gMapPath);
                        // True when the stored value equals the current hash; only a mismatch is
                        // written back.
                        boolean isGmapCheckSumVaries = (rObj.get("CHECKSUM")).equals(gMapCheckSum);

                        if (!isGmapCheckSumVaries) {

                            UpdateQuery fileUpdQuery = new UpdateQueryImpl("WhitelistedFiles");
                            // Rows are updated by name and path. A stored checksum is therefore
                            // overwritten even when getFileChecksum returned an empty string
                            // because the file vanished after construction.
                            Criteria fileUpdCond = (new Criteria(new Column("WhitelistedFiles", "FILENAME"), "map.html", 0)).and(new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/apiclient/fluidicv2", 0));
                            fileUpdQuery.setCriteria(fileUpdCond);
                            fileUpdQuery.setUpdateColumn("CHECKSUM", gMapCheckSum);
                            DataAccess.update(fileUpdQuery);

                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: "+this.gMapPath+" file checksum successfully updated to whitelisted Product files.");
                        } else {
                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: " +this.gMapPath + " file Checksum update has been failed");
                        }
                    }
                }
            }
            
        }catch (Exception e) {
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: Problem occurred while updating checksum for Gmap files.");
            e.printStackTrace();
        }
        
        // Runs after the checksum phase even if that phase failed, and unlike
        // getWhitelistedChecksum it does not consult isGmapFile.
        try{
          
            String msgName = "RECONFIGURE_GMAP";
            Criteria criteria = new Criteria(Column.getColumn("MsgContent", "MSG_NAME"),msgName,0);
            UpdateQuery upQuery = new UpdateQueryImpl("MsgContent");
            upQuery.setUpdateColumn("MSG_STATUS", true);
            upQuery.setCriteria(criteria);
            
            DataAccess.update(upQuery);
            
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: message status for RECONFIGURE_GMAP has been updated as true");
            
        }catch(Exception e){
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: Problem occurred while updating message status");
            e.printStackTrace();
        }       
    }
   
    /**
     * Queries only map.html rows under the FILEPATH criterion; when the file was missing at
     * construction, it logs and returns null instead of querying.
     */
    public DataObject getWhitelistedChecksum() throws Exception {
        
        if(this.isGmapFile){
            SelectQuery selectQuery = new SelectQueryImpl(new Table("WhitelistedFiles"));
            selectQuery.addSelectColumn(new Column("WhitelistedFiles", "*"));
            Criteria cri1 = (new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/apiclient/fluidicv2", 0)).and(new Criteria(new Column("WhitelistedFiles", "FILENAME"), new String[]{"map.html"}, 8));

            selectQuery.setCriteria(cri1);
            return DataAccess.get(selectQuery);
        }else{
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: Gmap files not present");
        }
        return null;
    }
    
    /**
     * Same SHA-256 hex routine as MapsCheckSumUpdate: an empty string for a missing file, two
     * lowercase hex digits per digest byte, and errors logged and rethrown after the stream is
     * closed.
     */
    public String getFileChecksum(String fileName) throws Exception {
        String baseDir = System.getProperty("server.dir");
        FileInputStream fis = null;
        StringBuilder checkSum = new StringBuilder();
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("SHA-256");
            File inputFile = new File(baseDir + File.separator + fileName);

            if (inputFile.exists()) {
                fis = new FileInputStream(inputFile);
                byte[] byteArray = new byte[1024];
                int bytesCount = 0;

                while ((bytesCount = fis.read(byteArray)) != -1) {
                    md5Digest.update(byteArray, 0, bytesCount);
                }

                byte[] bytes = md5Digest.digest();
                for (int i = 0; i < bytes.length; ++i) {
                    checkSum.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                }
            }

        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception in MapsCheckSumUpdation file during PPM  " + e.getMessage(), e);
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return checkSum.toString();
    }
    
    /**
     * Revert does nothing; the checksum and message flag written by executeUpdate stay.
     */
    @Override
    public void executeRevert(Hashtable args) {}
    
}
