/*
 * Reads and writes branding properties for the running edition and applies the branding images and
 * audit entry that go with a branding change. getRebrandProps picks an edition-specific properties
 * file from the NmsUtil edition flags and keeps the loaded Properties in the shared singleton.
 * updateRebrandFile merges new keys into that cached object and writes it back, so it expects
 * getRebrandProps to have run first. handleFileLevelChanges overwrites the header and login
 * background images with bytes from the given map, and doAudit logs the change.
 */
package com.adventnet.me.opmanager.rebrand;

import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

public class RebrandingUtil {
    private Properties rebrandProps;
    /**
     * Holds the one instance that getInstance creates; it stays null until the first call.
     */
    public static RebrandingUtil rUtil=null;
    
  
    
    public boolean oemVersion = false;
    
    /**
     * Lazy singleton, synchronized so that threads calling this at the same time on first use
     * share one instance.
     */
    public static synchronized RebrandingUtil getInstance() {
        if(rUtil == null) {
            rUtil = new RebrandingUtil();
        }
        return rUtil;
    }

    private RebrandingUtil() {
       
    }
    public String getProductName(){
        Properties props = getRebrandProps();
        return props == null ? null : props.getProperty("productName");
    }
    
    /**
     * Returns null when loading fails, and a failed load is not cached, so the next call tries
     * again. Callers such as getProductName must check for null.
     */
    public Properties getRebrandProps() {
        try{
            // After the first successful load, later calls return this same object, so changes
            // made by updateRebrandFile are seen by every caller.
            if (rebrandProps != null) {
                return rebrandProps;
            }
            String fileName = "brandProps.properties";
            String fileLocation = FileConstants.CONF_DIR;
            // The first true flag wins. For example, with both isCIM and isNCM set,
            // brandProps_cim.properties is chosen.
            if(NmsUtil.isCIM){
                fileName="brandProps_cim.properties";
            }else if(NmsUtil.isNetFlow || NmsUtil.isNetFlowDE){
                fileName="brandProps_netflow.properties";
            }else if(NmsUtil.isNDP){
                fileName="brandProps_ndp.properties";
            }else if(NmsUtil.isNCM){
                fileName="brandProps_ncm.properties";
            }else if(NmsUtil.isOpUtils){
                fileName="brandProps_oputils.properties";
            }else if(NmsUtil.isFWA){
                fileName="brandProps_fwa.properties";
            }else if(NmsUtil.isOPMPLUS){
                fileName="brandProps_opmplus.properties";
            }else if(NmsUtil.isRMMEdition){
            	fileName="brandProps_rmmone.properties";
            }else if(NmsUtil.isMSPEdition){
            	fileName="brandProps_msp.properties";
            }
            // The name is appended directly to CONF_DIR, with no separator added here.
            File rebrandFile = new File(fileLocation+fileName);
            // An edition with no file of its own falls back to the common brandProps.properties.
            if (!rebrandFile.exists()) {
                rebrandFile = new File(fileLocation+"brandProps.properties");  
            }
            rebrandProps = new Properties();
            try (FileInputStream fis = new FileInputStream(rebrandFile)) {
                rebrandProps.load(fis);
            }
            return rebrandProps;
        }catch(Exception excep){
            excep.printStackTrace();
        }
        return null;
    }

    public void updateRebrandFile(Properties props) {
        FileOutputStream fos = null;
        try{
            // Each edition writes to the same file that getRebrandProps reads for it, in the
            // same order of checks.
            String fileLocation = FileConstants.BRANDPROP_PROPERTIES;
            if(NmsUtil.isCIM){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_cim.properties";
            }else if(NmsUtil.isNetFlow||NmsUtil.isNetFlowDE){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_netflow.properties";
            }else if(NmsUtil.isNDP){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_ndp.properties";
            }else if(NmsUtil.isNCM){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_ncm.properties";
            }else if(NmsUtil.isOpUtils){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_oputils.properties";
            }else if(NmsUtil.isFWA){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_fwa.properties";
            }else if(NmsUtil.isOPMPLUS){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_opmplus.properties";
            }else if(NmsUtil.isRMMEdition){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_rmmone.properties";
            }else if(NmsUtil.isMSPEdition){
            	fileLocation = FileConstants.CONF_DIR+File.separator+"brandProps_msp.properties";
            }
            File rebrandFile = new File(fileLocation);
            // Loading the existing file into the cached object keeps keys on disk that the caller
            // does not pass in.
            if(rebrandFile.exists()) {
                try (FileInputStream fis = new FileInputStream(rebrandFile)) {
                    rebrandProps.load(fis);
                }
            } else {
                // A missing file is created empty, so the store below has a target even on first
                // save.
                rebrandFile.createNewFile();
            }
            
            // Values from props replace cached ones key by key. For example, a file with
            // productName=A and logo=x, updated with productName=B, is stored as productName=B and
            // logo=x.
            Enumeration propertyNames = props.propertyNames();
            while(propertyNames.hasMoreElements()) {
                // propertyNames also walks props' defaults. A non-String key fails this cast, and
                // the exception is caught below, so nothing is written.
                String key = (String)propertyNames.nextElement();
                String value = props.getProperty(key);
                rebrandProps.setProperty(key, value);
            }
            
            fos = new FileOutputStream(rebrandFile);
            // store rewrites the whole file from the cached object, so the result holds every key,
            // not only the ones just passed in.
            rebrandProps.store(fos, null);
            
        }catch(Exception excep){
            excep.printStackTrace();
        }finally{
            // A failure while closing is ignored, because the data has already been handed to the
            // stream.
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads DefaultBrandProps.properties afresh on each call with no caching. Returns null if the
     * file is missing or unreadable.
     */
    public Properties getDefaultRebrandProps() {
        try {
            String fileLocation = FileConstants.CONF_DIR+"DefaultBrandProps.properties";
            File defaultRebrandFile = new File(fileLocation);

            Properties defaultRebrandProps = new Properties();
            try (FileInputStream fis = new FileInputStream(defaultRebrandFile)) {
                defaultRebrandProps.load(fis);
            }
            return defaultRebrandProps;
        } catch (Exception excep) {
            excep.printStackTrace();
        }
        return null;
    }
    
    /**
     * Writes each image given as a byte array to its fixed path under AIM_ROOT. An image whose key
     * is absent keeps its current file.
     */
    public void handleFileLevelChanges(Map<String,Object> rebrandData) {
        OpManagerLogger.printLog(1,"RebrandingUtil.handleFileLevelChanges() :: Going to handle images received from central.");
        //Updating image files received from central.
        OutputStream headerImageOS = null;
        OutputStream bgImageOS = null;
        try{
            // A missing key gives null here, and that image is then left as it is.
            byte[] headerImageBytes = (byte[])rebrandData.get("headerImage");
            byte[] bgImageBytes = (byte[])rebrandData.get("bgImage");
            
            File headerImage = new File(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR+"opmanager_logo_report.gif");
            File bgImage = new File(NmsUtil.AIM_ROOT+ FileConstants.FLUIDICV2_IMG_DIR+ "login"+File.separator+"login-bg.png");
            // The old file is deleted only when new bytes are present, so a missing image is never
            // removed.
            if(headerImageBytes != null && headerImage.exists() && headerImage.delete()){
                headerImage = new File(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR+"opmanager_logo_report.gif");
            }
            if(bgImageBytes != null && bgImage.exists() && bgImage.delete()){
                bgImage = new File(NmsUtil.AIM_ROOT+ FileConstants.FLUIDICV2_IMG_DIR+ "login"+File.separator+"login-bg.png");
            }
            if(headerImageBytes != null){
                // FileOutputStream creates the file, or truncates it if the delete above did not
                // happen.
                headerImageOS = new FileOutputStream(headerImage);
            }
            if(bgImageBytes != null){
                bgImageOS = new FileOutputStream(bgImage);
            }
            if(headerImageOS != null){
                // The whole array goes out in one write. A failure here leaves a partial image,
                // and only the exception message is logged.
                headerImageOS.write(headerImageBytes);
            }
            if(bgImageOS != null){
                bgImageOS.write(bgImageBytes);
            }
        }catch(Exception e){
            OpManagerLogger.printLog(1,"RebrandingUtil.handleFileLevelChanges() : Exception occurred :: "+e.getMessage());
        }finally{
            // Both streams are closed here whatever happened in the try block.
            try{
                if(headerImageOS != null){
                    headerImageOS.close();
                }
                if(bgImageOS !=null){
                    bgImageOS.close();
                }
            }catch(Exception e){
                OpManagerLogger.printLog(1,"RebrandingUtil.handleFileLevelChanges() : Exception occurred :: "+e.getMessage());
            }
        }
        
    }
    
    
    /**
     * Builds an audit record for a branding change and passes it to AuditUtil. Failures are logged
     * and never thrown to the caller.
     */
    public void doAudit(boolean isSettingsSyncFromCentral){
        try{
            Properties auditProps =new Properties();
            Map auditOperations = OpManagerServerUtil.auditOperations;
            // Appending an empty string turns the looked-up operation id into text. A missing key
            // gives the string "null".
            auditProps.put("OPERATIONID",auditOperations.get("webclient.audit.modifyRebrandingSettings")+"");
            auditProps.put("TIME",System.currentTimeMillis()+"");
            // LEVEL and MOID are stored with put as Integer objects, not as strings.
            auditProps.put("LEVEL",3);
            auditProps.put("MOID",-1);
            auditProps.put("DESCRIPTION",NmsUtil.GetString("webclient.audit.rebrandingsettings.success"));
            // For a local change, USERNAME and CLIENTADDRESS are not set here.
            if(isSettingsSyncFromCentral){
                //Settings synced from central: record the user as System and the client address as Central
                auditProps.put("USERNAME", "System");
                auditProps.put("CLIENTADDRESS", "Central");
            }
            AuditUtil.getInstance().auditEntry(auditProps);
        }catch(Exception e){
            OpManagerLogger.printLog(1,"RebrandingUtil.doAudit() : Exception occurred :: "+e.getMessage());
        }
    }
}
