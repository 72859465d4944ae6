/*
 * This migration brings the stored checksums of map.html and regionmap.html in the
 * WhitelistedFiles table in line with the files on disk. It then sets MSG_STATUS to true for the
 * RECONFIGURE_GMAP and RECONFIGURE_AMAP messages of whichever files exist. executeUpdate reads the
 * whitelist rows through getWhitelistedChecksum, hashes each matching file with getFileChecksum
 * and writes back any value that differs. Paths are resolved under the server.dir system property.
 * The existence flags are fixed when the object is built, so the message updates reflect the files
 * present at construction.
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

public class MapsCheckSumUpdate implements DBMigrationIfc{

    /**
     * Relative paths; both the flags below and getFileChecksum append them to server.dir plus a
     * separator.
     */
    String gMapPath = File.separator+"apiclient"+File.separator+"fluidicv2"+File.separator+"map.html";
    String aMapPath = File.separator+"apiclient"+File.separator+"fluidicv2"+File.separator+"regionmap.html";
    
    /**
     * Evaluated once per instance at construction, from server.dir at that moment; later file
     * changes do not alter these flags.
     */
    boolean isGmapFile = new File(System.getProperty("server.dir") + File.separator + gMapPath).exists();
    boolean isAmapFile = new File(System.getProperty("server.dir") + File.separator + aMapPath).exists();
    
    @Override
    public void executeUpdate(Hashtable args) {
        
        // The checksum phase and the message phase each have their own try, so a failure while
        // hashing or updating checksums still lets the message flags be set.
        try{
            DataObject dobj = getWhitelistedChecksum();
            if (dobj != null && !dobj.isEmpty()) {

                Iterator<Row> rows  = dobj.getRows("WhitelistedFiles");
                while (rows.hasNext()) {
                    Row rObj = rows.next();
                    // rObj.get(...).equals throws on a null FILENAME or CHECKSUM, which ends the
                    // loop through the outer catch.
                    if (rObj.get("FILENAME").equals("map.html")) {
                           
                        String gMapCheckSum = getFileChecksum(this.gMapPath);
                        // Despite its name, this flag is true when the stored and current
                        // checksums are equal; only a mismatch leads to the update.
                        boolean isGmapCheckSumVaries = (rObj.get("CHECKSUM")).equals(gMapCheckSum);

                        if (!isGmapCheckSumVaries) {

                            UpdateQuery fileUpdQuery = new UpdateQueryImpl("WhitelistedFiles");
                            // The update selects rows by name and path, not by the row just read,
                            // so every matching whitelist row gets the new value.
                            Criteria fileUpdCond = (new Criteria(new Column("WhitelistedFiles", "FILENAME"), "map.html", 0)).and(new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/apiclient/fluidicv2", 0));
                            fileUpdQuery.setCriteria(fileUpdCond);
                            fileUpdQuery.setUpdateColumn("CHECKSUM", gMapCheckSum);
                            DataAccess.update(fileUpdQuery);

                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: "+this.gMapPath+" file checksum successfully updated to whitelisted Gmap Product files.");
                        } else {
                            // Reached when the stored checksum already matches, so nothing is
                            // written.
                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: " +this.gMapPath + " file Checksum update has been in Gmap failed");
                        }
                    }
                    
                    //AMAP Checksum Update
                    if(rObj.get("FILENAME").equals("regionmap.html")){
                        
                        // A missing regionmap.html hashes to the empty string, so a non-empty
                        // stored checksum would be replaced with empty text.
                        String aMapCheckSum = getFileChecksum(this.aMapPath);
                        boolean isAmapCheckSumVaries = (rObj.get("CHECKSUM")).equals(aMapCheckSum);

                        if (!isAmapCheckSumVaries) {

                            UpdateQuery fileUpdQuery = new UpdateQueryImpl("WhitelistedFiles");
                            Criteria fileUpdCond = (new Criteria(new Column("WhitelistedFiles", "FILENAME"), "regionmap.html", 0)).and(new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/apiclient/fluidicv2", 0));
                            fileUpdQuery.setCriteria(fileUpdCond);
                            fileUpdQuery.setUpdateColumn("CHECKSUM", aMapCheckSum);
                            DataAccess.update(fileUpdQuery);

                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: "+this.aMapPath+" file checksum successfully updated to whitelisted AMap Product files.");
                        } else {
                            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: " +this.aMapPath + " file Checksum update has been  AMap failed");
                        }
                    }
                }
            }
        }catch (Exception e) {
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: Problem occurred while updating checksum files.");
            e.printStackTrace();
        }
        
        try{
          
            // Each message flag is set only when its file existed at construction, whether or not
            // its checksum changed.
            if(this.isGmapFile){
                
                String msgName = "RECONFIGURE_GMAP";
                Criteria criteria = new Criteria(Column.getColumn("MsgContent", "MSG_NAME"), msgName, 0);
                UpdateQuery upQuery = new UpdateQueryImpl("MsgContent");
                upQuery.setUpdateColumn("MSG_STATUS", true);
                upQuery.setCriteria(criteria);

                DataAccess.update(upQuery);
                
                OpManagerLogger.printLog(1, "MapsCheckSumUpdation: message status for RECONFIGURE_GMAP has been updated as true");
            }
            
            if(this.isAmapFile){
                
                String msgName = "RECONFIGURE_AMAP";
                Criteria criteria = new Criteria(Column.getColumn("MsgContent", "MSG_NAME"), msgName, 0);
                UpdateQuery upQuery = new UpdateQueryImpl("MsgContent");
                upQuery.setUpdateColumn("MSG_STATUS", true);
                upQuery.setCriteria(criteria);

                DataAccess.update(upQuery);
                
                OpManagerLogger.printLog(1, "MapsCheckSumUpdation: message status for RECONFIGURE_AMAP has been updated as true");
            }
            
        }catch(Exception e){
            OpManagerLogger.printLog(1, "MapsCheckSumUpdation: Problem occurred while updating message status");
            e.printStackTrace();
        }       
    }
   
    /**
     * Combines with and() a FILEPATH criterion on /apiclient/fluidicv2 and a FILENAME criterion
     * over both map file names; executeUpdate then handles each returned row by its name.
     */
    public DataObject getWhitelistedChecksum() throws Exception {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("WhitelistedFiles"));
        selectQuery.addSelectColumn(new Column("WhitelistedFiles", "*"));
        Criteria cri1 = (new Criteria(new Column("WhitelistedFiles", "FILEPATH"), "/apiclient/fluidicv2", 0)).and(new Criteria(new Column("WhitelistedFiles", "FILENAME"), new String[]{"map.html", "regionmap.html"}, 8));
        
        selectQuery.setCriteria(cri1);
        return DataAccess.get(selectQuery);
    }
    
    /**
     * Returns the lowercase hex SHA-256 digest of server.dir plus fileName, or an empty string
     * when that file does not exist; read or digest errors are logged and rethrown.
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

                // The file is fed in 1024-byte chunks, and passing bytesCount means a short final
                // read adds only the bytes actually read.
                while ((bytesCount = fis.read(byteArray)) != -1) {
                    md5Digest.update(byteArray, 0, bytesCount);
                }

                byte[] bytes = md5Digest.digest();
                for (int i = 0; i < bytes.length; ++i) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two,
                    // which zero-pads each byte. For example, 0x0A gives 266, then "10a", then
                    // "0a", and byte -1 gives 511, then "1ff", then "ff". The 32 digest bytes give
                    // 64 characters.
                    checkSum.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                }
            }

        } catch (Exception e) {
            OpManagerLogger.printErr(1, "Exception in MapsCheckSumUpdation file during PPM  " + e.getMessage(), e);
            e.printStackTrace();
            throw e;
        } finally {
            // Close errors are swallowed so they never replace the returned checksum or the
            // rethrown exception.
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
     * Revert is a no-op; updated checksums and message flags stay as written.
     */
    @Override
    public void executeRevert(Hashtable args) {}
    
}
