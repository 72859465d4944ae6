/*
 * Builds a support-analysis bundle: a thread-dump task runs on a pool while a scheduler and server
 * health report is written to SchedulerHealthReport.txt, and the bundle is made only after that
 * task finishes. SupportAnalysisTool then creates the bundle. When zipping is requested, the
 * resulting file is recorded as a whitelisted custom file with its checksum. Most failures are
 * logged and the method carries on, but a failure before the bundle is made returns null. A single
 * shared instance is handed out by getInstance.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.itom.framework.supportanalysis.SupportAnalysisTool;
import com.adventnet.me.opmanager.server.utils.SIFUtil;
import com.adventnet.me.opmanager.server.whitelist.dao.WhitelistDao;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netutils.api.admin.AdminRequestHandler;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportAnalysisUtil {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still create only one
     * instance.
     */
    private static SupportAnalysisUtil util = null;

    public static synchronized SupportAnalysisUtil getInstance() {
        if (util == null) {
            util = new SupportAnalysisUtil();
        }
        return util;
    }

    /**
     * Returns the path from SupportAnalysisTool, which is later resolved against
     * PureUtils.rootDir, or null if any step up to that call throws. Errors while writing the
     * report or adding the whitelist entry are only logged and do not stop the bundle.
     */
    public String createZipOfSupportAnalysis(boolean bundleFiles, boolean doZip) {
		String filePath = null;
		try {
			SupportAnalysisTool.getInstance().checkAndCreateFolder();
			ExecutorService es = Executors.newFixedThreadPool(3);
            List<Future<?>> futures = new ArrayList<>();
            // The thread dump runs on the pool while the health report is written; it is waited
            // for before the zip is created below.
            futures.add(es.submit(new ThreadDumpTask()));
            // shutdown only refuses new tasks; the submitted thread dump keeps running, and the
            // pool's threads end once it finishes.
            es.shutdown();
            FileWriter fw = null;
            List toWrite = new ArrayList();
            try{
			    fw = new FileWriter(new File(SupportAnalysisTool.LOGS_DIR + "supportAnalysis"
                                    + File.separator + "SchedulerHealthReport.txt"));
                // The report has three sections split by blank lines: scheduler details, the AD
                // scheduler block and the server health report. Each list element goes on its own
                // line through toString.
                toWrite = SIFUtil.schedulerDetails();
                for(int i = 0; i < toWrite.size(); i++) {
                    fw.write(toWrite.get(i).toString() + "\n");
                }
                fw.write("\n\n\n");
                
                fw.write(getOPUAdSchedulerDetails());
                
                fw.write("\n\n\n");
                toWrite = SIFUtil.getServerHealthReport();
                for(int i = 0; i < toWrite.size(); i++) {
                    fw.write(toWrite.get(i).toString() + "\n");
                }
            }
            catch(Exception e) {
			    // A failure here leaves a partial or empty report, but bundling still continues.
			    OpManagerLogger.DAIO_ERR.logException(e, 3);
            }
            finally{
                try{
                    if(fw!=null){
                        fw.close();    
                    }
                }
                catch(Exception excep){
                    OpManagerLogger.DAIO_ERR.logException(excep, 3);            
                }
            }
            // get blocks until the thread dump completes. If the task threw, get throws
            // ExecutionException, and the outer catch logs it, so no bundle is made and null is
            // returned.
            for (Future<?> f : futures) {
                f.get();
            }
            filePath = SupportAnalysisTool.getInstance().createZipOfSupportAnalysis(bundleFiles, doZip, true);
            if(doZip) {
                try {
                    JSONArray json = new JSONArray();
                    JSONObject obj = new JSONObject();
                    // Only the name is kept: the stored path and the checksum lookup both assume
                    // the zip lies in the SupportAnalysis folder.
                    File file = new File(PureUtils.rootDir + filePath);
                    String fileName = file.getName();
                    obj.put("fileName", fileName);
                    obj.put("filePath", File.separator + "SupportAnalysis");
                    obj.put("currentChecksum", WhitelistScanUtil.getInstance().getFileChecksum("SupportAnalysis" + File.separator + fileName));
                    json.put(obj);
                    // The entry is stored with status "Whitelisted" and source "System".
                    new WhitelistDao().addCustomFilesInDB(json, "Whitelisted", "System");
                }catch(Exception e) {
                    OpManagerLogger.DAIO_ERR.logException(e, 3);
                }
            }
        }
        catch (Exception ex) {
            OpManagerLogger.DAIO_ERR.logException(ex, 3);
        }
        return filePath;
    }
    
    /**
     * Returns a banner heading followed by the IPAM_AD_FETCH group's scheduler details as
     * key,value lines. On failure, the heading is still returned with an error note, so the report
     * keeps this section either way.
     */
    private String getOPUAdSchedulerDetails() {
        
        StringBuilder sb = new StringBuilder();
        sb.append("\n************************************************************\n");
        sb.append("OpUtils AD Scheduler Details");
        sb.append("\n************************************************************\n\n");
        
        try {
            LinkedHashMap opuData = new AdminRequestHandler().getSchedulerDetailsForGroupId("IPAM_AD_FETCH");
            sb.append(getMapAsCSV(opuData));
            return sb.toString();
        }
        catch (Exception e) {
            OpManagerLogger.DAIO_ERR.logException(e, 3);
            sb.append("Exception Occurred while fetching data");
            return sb.toString();
        }
    }
    
    /**
     * Writes one key,value line per entry in the map's insertion order and skips null values. For
     * example, {a=1, b=null, c=2} gives "a,1\nc,2\n". Commas inside keys or values are not
     * escaped. A null map throws, and the error text is returned instead.
     */
    private String getMapAsCSV(LinkedHashMap map) {
        
        StringBuilder sb = new StringBuilder();
        
        try {
            Iterator<Map.Entry<Object,Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object,Object> pair = iterator.next();
                if(pair.getValue() != null) {
                    sb.append(pair.getKey());
                    sb.append(",");
                    sb.append(pair.getValue());
                    sb.append("\n");
                }
            }
            
            return sb.toString();
        }
        catch(Exception e) {
            OpManagerLogger.DAIO_ERR.logException(e, 3);
            return "Exception Occurred while converting map to csv";
        }
    }
}
