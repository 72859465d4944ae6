package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportPdfUtil 
{
    
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    
    private void getFirmVulnExposedDevicesReport(Document document,Criteria criteria,Long loginID,Criteria timeCri) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        // Keyed by resource id in first-seen order; because rows arrive sorted by BASESCORE2
        // descending, devices are listed in the order of their highest-scoring CVE, and each
        // device's CVE set keeps that same score order.
        LinkedHashMap<Long,LinkedHashSet> rsidToCveList = new LinkedHashMap();
        LinkedHashMap rsidDetMap = new LinkedHashMap();
        HashMap cveMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join3);
            
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join4);
            
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join7);

            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
            sq.addJoin(join8);

            Join join9 = new Join("NCMVendorDevice","NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
            sq.addJoin(join9);
            
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            // Fetched before the query runs; EXPLOIT is true when the row's VULID is in this set
            // for the given login and time criteria.
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID, timeCri);
            conn= relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while(ds.next()){
                LinkedHashMap<String,Object> hostDetMap = new LinkedHashMap();
                String cveId = ds.getAsString("CVEID");
                String hostName = ds.getAsString("RESOURCENAME");
                LinkedHashMap cveDetMap = new LinkedHashMap();
                // TYPENAME is not among the select columns above; it is expected to come from the
                // column added by addSqlVulType, and a row without a type leaves the set
                // unchanged.
                String vulType = ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                Long rsId = ds.getAsLong("RESOURCEID");
                hostDetMap.put("HOSTNAME", hostName); 
                hostDetMap.put("SERIES", ds.getAsString("SERIES")); 
                hostDetMap.put("MODEL", ds.getAsString("MODEL")); 
                hostDetMap.put("OSVERSION", ds.getAsString("OSVERSION")); 
                hostDetMap.put("VENDOR", ds.getAsString("VENDORNAME"));
                // Probe names are added only on a valid installation whose server role is 1; on
                // any other setup the PROBENAME key is absent from the host map.
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
                        hostDetMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                }
                // Every row for the same device overwrites the host map with equal values; the map
                // kept is the one from the last row, which is the one VULCOUNT is later written
                // into.
                rsidDetMap.put(rsId, hostDetMap);
                LinkedHashSet cveList = new LinkedHashSet();
                if(rsidToCveList.containsKey(rsId)){
                    cveList = rsidToCveList.get(rsId);
                }
                cveList.add(cveId);
                rsidToCveList.put(rsId, cveList);
                // One detail map per CVE id, shared by every device that has the CVE; only the
                // first row for a CVE fills score, severity and exploit flag, and later rows only
                // add vulnerability types.
                if(!cveMap.containsKey(cveId)){
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2")); 
                        cveDetMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cveDetMap.put("EXPLOIT", exploitableVuln.contains(ds.getAsLong("VULID")));
                        cveDetMap.put("CVEID", cveId); 
                     
                if(vulType!=null)
                {
                vulTypeList.add(vulType);
                     }
                cveDetMap.put("VULTYPE",vulTypeList);  
                    }
                else
                {
                    // Here the map is the one already stored in cveMap, so adding to its VULTYPE
                    // set changes it for every device holding this CVE.
                    cveDetMap=(LinkedHashMap)cveMap.get(cveId);
               
                    if(vulType!=null)
                    {
                  vulTypeList=(HashSet)cveDetMap.get("VULTYPE");
                  vulTypeList.add(vulType);
                  cveDetMap.put("VULTYPE", vulTypeList);
                     }
                }
               // The put is repeated for rows already present but is harmless, since the same map
               // instance is put back.
               cveMap.put(cveId,cveDetMap);
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getFirmVulnExposedDevicesReport"+ex);
            ex.printStackTrace();
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
       
        // Dashboard totals come from a separate count call with the same login and time criteria,
        // so they may not match the number of device sections printed below.
        HashMap data = new HashMap();
        try{
            HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnExposedDeviceDashCount(loginID, false, timeCri);
            data.put("totalCountKey", NmsUtil.GetString("opu.common.TOTAL_DEVICES"));
            data.put("totalCount", countDetailMap.get("deviceCount"));

            data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalDevices"));
            data.put("criticalCount", countDetailMap.get("highVulnDeviceCount"));
            
            data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
            data.put("exploitCount", countDetailMap.get("exploitCount"));

            document.add(addVulnDashCountTable(data));
            document.add(getDummyTable());
            // One header table plus one CVE table per device; VULCOUNT is the number of distinct
            // CVE ids for that device, e.g. three rows for the same CVE on one device count as 1.
            for(Long rsid : rsidToCveList.keySet()){
                LinkedHashMap<String, Object> hostDetMap = (LinkedHashMap)rsidDetMap.get(rsid);
                LinkedHashSet cveList = rsidToCveList.get(rsid);
                hostDetMap.put("VULCOUNT", cveList.size());
                addHeaderTableForHostName(document,hostDetMap);
                Vector tableData= new Vector();
                for(Object cveId : cveList)
                {
                    HashMap cveDetMap=(HashMap)cveMap.get(cveId);
                    tableData.add(cveDetMap);
                }
                addCveDetForHostName(document,tableData);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
         try {
                // With no rows, only the dashboard counts and a "data not available" line appear;
                // any error while adding that line is ignored.
                if (rsidToCveList.size() == 0) {
                    document.add(getDummyTable());
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }
            }
            catch (Exception e) {
            }
    }

    /**
     * Same grouping as the method above, but also collects reference URLs and summaries per CVE,
     * uses no time criteria, and draws a severity chart instead of the count table.
     */
    private void getFirmVulnExposedDevicesReport_report(Document document,Criteria criteria,Long loginID) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        LinkedHashMap<Long, LinkedHashSet> rsidToCveList = new LinkedHashMap();
        LinkedHashMap rsidDetMap = new LinkedHashMap();
        HashMap cveMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMFVREFERENCELINKS","URL"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join3);
            
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join4);

            // Reference-link joins use join type 1 while all other joins use 2, so CVEs without
            // links are still expected to appear with a null URL; each link adds one more row for
            // the same CVE and device.
            Join join5 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            sq.addJoin(join5);

            Join join6 = new Join("NCMFVCVETOREFLINKS","NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, 1);
            sq.addJoin(join6);

            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join7);

            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
            sq.addJoin(join8);

            Join join9 = new Join("NCMVendorDevice","NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
            sq.addJoin(join9);

            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn= relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // Summaries are looked up by VULID when a CVE is first seen; a VULID absent from the
            // map stores a null SUMMARY.
            HashMap<Long,String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(null);
            HashSet<Long> exploitableVuln  = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);
            while(ds.next()){
                LinkedHashMap<String,Object> hostDetMap = new LinkedHashMap();
                String cveId = ds.getAsString("CVEID");
                String hostName = ds.getAsString("RESOURCENAME");
                // URL is null when a CVE has no reference link; the URL set for that CVE then
                // stays empty.
                String url = ds.getAsString("URL");
                LinkedHashMap cveDetMap = new LinkedHashMap();
                String vulType =ds.getAsString("TYPENAME");
                HashSet vulTypeList=new HashSet();
                Long rsId = ds.getAsLong("RESOURCEID");
                hostDetMap.put("HOSTNAME", hostName); 
                hostDetMap.put("SERIES", ds.getAsString("SERIES")); 
                hostDetMap.put("MODEL", ds.getAsString("MODEL")); 
                hostDetMap.put("OSVERSION", ds.getAsString("OSVERSION")); 
                hostDetMap.put("VENDOR", ds.getAsString("VENDORNAME"));
                
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
                        hostDetMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                }
                rsidDetMap.put(rsId, hostDetMap);
                // A device with the same CVE on several rows (one per link or type) still lists
                // the CVE once, since the set drops duplicates.
                LinkedHashSet cveList = new LinkedHashSet();
                if(rsidToCveList.containsKey(rsId)){
                    cveList = rsidToCveList.get(rsId);
                }
                cveList.add(cveId);
                rsidToCveList.put(rsId, cveList);
                // First row for a CVE builds its shared detail map with single-element URL and
                // type sets; later rows add to those same sets.
                if(!cveMap.containsKey(cveId)){
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2")); 
                        cveDetMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cveDetMap.put("EXPLOIT", exploitableVuln.contains(ds.getAsLong("VULID")));
                        cveDetMap.put("CVEID", cveId);     
                if(vulType!=null)
                {
                vulTypeList.add(vulType);
                     }
                cveDetMap.put("VULTYPE",vulTypeList);
                HashSet urlList = new HashSet();
                if(url!=null)
                     {
                    
                    urlList.add(url);
                    }
               cveDetMap.put("URL",urlList); 
               cveDetMap.put("SUMMARY",summaryMap.get(ds.getAsLong("VULID")));
               cveMap.put(cveId,cveDetMap);
                    }
                else
                {
                    cveDetMap=(LinkedHashMap)cveMap.get(cveId);
                    if(url!=null)
                        {
                        HashSet prevUrl =(HashSet)cveDetMap.get("URL");
                        // The contains check is redundant for a HashSet but keeps the set
                        // unchanged for repeated URLs.
                        if(!prevUrl.contains(url))
                       {
                        prevUrl.add(url);
                        cveDetMap.put("URL", prevUrl);
                        }
                      }
                    if(vulType!=null)
                    {
                  vulTypeList=(HashSet)cveDetMap.get("VULTYPE");
                  vulTypeList.add(vulType);
                  cveDetMap.put("VULTYPE", vulTypeList);
                     }

                }
               // Re-putting the same map instance; entries are never replaced after first
               // creation.
               cveMap.put(cveId,cveDetMap); 
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getFirmVulnExposedDevicesReport"+ex);
            ex.printStackTrace();
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        
        
        // The chart uses the report criteria and login, not the rows collected above, and is
        // skipped entirely when charts are disabled.
        if(!NCMReportsQueryUtil.isChartDisabled()){   
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(criteria, loginID, false);
        PdfPTable detailedTable = getFirmVulnReportGraph(document,countMap,NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        document.add(detailedTable);
        document.add(getDummyTable());
        }
        
       // Unlike the first method, rendering here is not in a try block, so a document error
       // propagates to the caller.
       for(Long rsid : rsidToCveList.keySet()){
            LinkedHashMap<String, Object> hostDetMap = (LinkedHashMap)rsidDetMap.get(rsid);
            LinkedHashSet cveList = rsidToCveList.get(rsid);
            hostDetMap.put("VULCOUNT", cveList.size());
            addHeaderTableForHostName(document,hostDetMap);
            Vector tableData=new Vector();
            for(Object cveId : cveList)
            {
                HashMap cveDetMap=(HashMap)cveMap.get(cveId);
                tableData.add(cveDetMap);
            }
            addCveDetailTableForHostName(document,tableData);
        }
        
        try {
                // Empty result: the chart (if enabled) is followed only by a "data not available"
                // line; failures adding it are swallowed.
                if (rsidToCveList.size() == 0) {
                    document.add(getDummyTable());
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }
            }
            catch (Exception e) {
            }
    }
}
