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
import java.util.TreeSet;
import java.util.Vector;

public class NCMReportPdfUtil {

/**
 * Builds one PDF section per vendor/OS-version pair from vulnerable devices matching criteria,
 * preceded by a summary count table. Query and connection errors are printed and swallowed, so a
 * failure leaves the document partly written rather than aborting the caller.
 */
private void getFirmVulnVersionReport(Document document, Criteria criteria, Long loginID, Criteria timeCri)
	{
		RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        LinkedHashSet<String> vendorVerList=new LinkedHashSet<String>();
        HashMap cveMap=new HashMap();
        HashMap resToHostMap=new HashMap();
        HashMap resToIpAddressMap=new HashMap();
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","ADDRESS"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
             sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2));
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);
            // Rows arrive highest score first, then by CVE id, and the linked sets keep that
            // order, so each version lists its CVEs by descending score. Host ids sit in a TreeSet
            // and so are listed in ascending id order instead.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.setCriteria(criteria);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            LinkedHashMap<String,LinkedHashSet<String>> vendorVerTocveListMap=new LinkedHashMap<String,LinkedHashSet<String>>();
            LinkedHashMap<String,TreeSet<Long>> vendorVerToRsidListMap =new LinkedHashMap<String,TreeSet<Long>>();
            LinkedHashSet<Long> vuldIdList=new LinkedHashSet<Long>();
            // Added after the query has run, so it has no effect on the rows already fetched.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID,timeCri);
            while (ds.next()) {
            	String vendor=ds.getAsString("VENDORNAME");
            	String version=ds.getAsString("OSVERSION");
                String hostName=ds.getAsString("RESOURCENAME");
                String ipAddress=ds.getAsString("ADDRESS");
                String cveId=ds.getAsString("CVEID");
                Long resId=ds.getAsLong("RESOURCEID");
                // Vendor and version are joined with a double underscore into one grouping key; a
                // null vendor or version becomes the text "null" in the key.
                String vendorVerKey=vendor +"__"+ version;
                // TYPENAME is not in the select list above; it is expected to be added by
                // addSqlVulType. A CVE may come back once per type, so types are merged into a set
                // per CVE.
                String vulType=ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                // Host name and address are kept per resource id; a resource appearing on many
                // rows keeps the values of the last row.
                resToHostMap.put(resId, hostName);
                resToIpAddressMap.put(resId, ipAddress);
                vendorVerList.add(vendorVerKey);
                LinkedHashSet<String> cveList=new LinkedHashSet<String>();
                if(vendorVerTocveListMap.containsKey(vendorVerKey)){
                    cveList=vendorVerTocveListMap.get(vendorVerKey);
                }
                cveList.add(cveId);
                vendorVerTocveListMap.put(vendorVerKey, cveList);
                TreeSet<Long> rsList=new TreeSet<Long>();
                if(vendorVerToRsidListMap.containsKey(vendorVerKey)){
                    rsList=vendorVerToRsidListMap.get(vendorVerKey);
                }
                rsList.add(resId);
                vendorVerToRsidListMap.put(vendorVerKey, rsList);
                HashMap cveDetMap=new HashMap();
                // The first row seen for a CVE fixes its score, severity and exploit flag; later
                // rows for the same CVE only add vulnerability types.
                if(cveMap.containsKey(cveId)){
                    cveDetMap=(HashMap) cveMap.get(cveId);
                    if(vulType != null)
                    	{
                    	// Reuses and mutates the set stored for this CVE, so the put below only
                    	// re-stores the same object.
                    	vulTypeList = (HashSet)cveDetMap.get("VULTYPE");
                    	vulTypeList.add(vulType);
                    	cveDetMap.put("VULTYPE", vulTypeList);
                    	}
                }else{
                    cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    cveDetMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    // The exploit flag is looked up by VULID from the first row of the CVE, so one
                    // CVE id mapped to several VULIDs takes only the first one's flag.
                    cveDetMap.put("EXPLOIT",exploitableVuln.contains(ds.getAsLong("VULID")));
                    if(vulType != null)
                    	{
                    	vulTypeList.add(vulType);
                    	}
                    cveDetMap.put("VULTYPE", vulTypeList);
                }
                cveMap.put(cveId, cveDetMap);
            }
            
            HashMap data = new HashMap();
            
            
          // The summary counts come from a separate dashboard query that ignores criteria; any
          // failure here silently drops the count table and the spacer while the per-version
          // tables still follow.
          try
            {
            HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnVersionDistDashCount(loginID,false,timeCri);

            data.put("totalCountKey", NmsUtil.GetString("ncm.firmvuln.totalVuln"));
            data.put("totalCount", countDetailMap.get("vulCount"));
            data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalDevices"));
            data.put("criticalCount", countDetailMap.get("deviceCount"));
            data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
            data.put("exploitCount", countDetailMap.get("exploitCount"));
            document.add(addVulnDashCountTable(data));
            document.add(getDummyTable());
            }catch(Exception e)
            {
            }
            	
            for(String vendorVerKey:vendorVerList){
            	 TreeSet<Long> rsIdList =vendorVerToRsidListMap.get(vendorVerKey);
                 LinkedHashSet<String> cveIdList=vendorVerTocveListMap.get(vendorVerKey);
                 Vector tableData=new Vector();
                 for(String cve:cveIdList){
                     // Every CVE of a version is paired with every host of that version, so the
                     // table has cves times hosts rows. For example, 3 CVEs on 4 hosts give 12
                     // rows, even if a host was not listed against one of those CVEs in the query
                     // result.
                     for(Long rsId:rsIdList){
                         HashMap cveDetMap=new HashMap();
                         cveDetMap.put("HOSTNAME", resToHostMap.get(rsId));
                         cveDetMap.put("IPADDRESS", resToIpAddressMap.get(rsId));
                         cveDetMap.put("CVEID", cve);
                         // Copies base score, severity, exploit flag and type set into the row.
                         // The type set is the same object held in cveMap, not a copy, so every
                         // row for this CVE shares it.
                         cveDetMap.putAll((HashMap) cveMap.get(cve));
                         // The installation and role checks run for every CVE-by-host cell; probe
                         // names are added only on a central server.
                         if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1) {
                             cveDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                         }
                         tableData.add(cveDetMap);
                     }
                 }
                 addHeaderTableForVendorVersion(document,vendorVerKey,cveIdList.size(),rsIdList.size());
                 addHostCveDetForVendorVer(document,tableData);
             }
          // Reached only when no row came back; each vendor/version key is added once per row, so
          // an empty set means the query returned nothing.
          if(vendorVerList.size() == 0){
              String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
             
              document.add(getBottomTable(nodatamessage));
              
        	  }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally{
        	// Runs even after an error so the data set and connection are released; both may still
        	// be null if the failure came before they were set.
        	NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        
	}

/**
 * Same grouping as the dashboard variant but without a time criteria, and with a severity chart
 * instead of the summary counts. The chart is skipped when charts are disabled. Errors are printed
 * and swallowed, leaving a partial document.
 */
private void getFirmVulnVersionReport_report(Document document, Criteria criteria,Long loginID)
{ 
	RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        LinkedHashSet<String> vendorVerList=new LinkedHashSet<String>();
        HashMap cveMap =  new HashMap();
        HashMap resToHostMap=new HashMap();
        HashMap resToIpAddressMap=new HashMap();
        // Evaluated once up front so the probe lookup condition is not repeated for every row.
        boolean isCentral= (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1);
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
            sq.addSelectColumn(new Column("VULNERABLEDEVICES","STATE"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource","ADDRESS"));
            sq.addSelectColumn(new Column("NCMResource","SERIES"));
            sq.addSelectColumn(new Column("NCMResource","MODEL"));
            sq.addSelectColumn(new Column("NCMResource","OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
            sq.addSelectColumn(new Column("NCMVendor","VENDORNAME"));
            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
            Join join4=new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
            sq.addJoin(join4);
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.setCriteria(criteria);
            // Exploitable vulnerabilities are fetched for this login without a time filter, so the
            // exploit flag may differ from the dashboard variant.
            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            LinkedHashMap<String,LinkedHashSet<String>> vendorVerTocveListMap =new LinkedHashMap<String,LinkedHashSet<String>>();
            LinkedHashMap<String,TreeSet<Long>> vendorVerToRsidListMap =new LinkedHashMap<String,TreeSet<Long>>();

            while (ds.next()) {
            	String vendor=ds.getAsString("VENDORNAME");
                String version=ds.getAsString("OSVERSION");
                String hostName=ds.getAsString("RESOURCENAME");
                String ipAddress=ds.getAsString("ADDRESS");
                String cveId=ds.getAsString("CVEID");
                String vendorVerKey=vendor +"__"+ version;
                Long resId=ds.getAsLong("RESOURCEID");
                resToHostMap.put(resId, hostName);
                resToIpAddressMap.put(resId, ipAddress);
                vendorVerList.add(vendorVerKey);
                LinkedHashSet<String> cveList=new LinkedHashSet<String>();
                if(vendorVerTocveListMap.containsKey(vendorVerKey)){
                    cveList=vendorVerTocveListMap.get(vendorVerKey);
                }
                cveList.add(cveId);
                vendorVerTocveListMap.put(vendorVerKey, cveList);
                TreeSet<Long> rsList=new TreeSet<Long>();
                if(vendorVerToRsidListMap.containsKey(vendorVerKey)){
                    rsList=vendorVerToRsidListMap.get(vendorVerKey);
                }
                rsList.add(resId);
                vendorVerToRsidListMap.put(vendorVerKey, rsList);
                
                String vulType=ds.getAsString("TYPENAME");
                HashSet vulTypeList = new HashSet();
                
                HashMap cveDetMap=new HashMap();
                // The first row for a CVE sets its score, severity and exploit flag; later rows
                // only add types to the shared set.
                if(cveMap.containsKey(cveId)){
                    cveDetMap=(HashMap) cveMap.get(cveId);
                    if(vulType != null)
                    	{
                    	vulTypeList = (HashSet)cveDetMap.get("VULTYPE");
                    	vulTypeList.add(vulType);
                    	cveDetMap.put("VULTYPE", vulTypeList);
                    	}
                }else{
                    cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    cveDetMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    cveDetMap.put("EXPLOIT",exploitableVuln.contains(ds.getAsLong("VULID")));
                    if(vulType != null)
                    	{
                    	vulTypeList.add(vulType);
                    	}
                    cveDetMap.put("VULTYPE", vulTypeList);
                }
                cveMap.put(cveId, cveDetMap);
            }
           
            boolean isChartDisabled = NCMReportsQueryUtil.isChartDisabled();

            if(!isChartDisabled)
            {
            // The chart counts are taken with the same criteria as the table query, though by a
            // separate call. Unlike the summary in the other method, a failure here aborts the
            // whole report through the outer handler.
            HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulVersionBasedSevCount(criteria, loginID,false);
            PdfPTable detailedTable=getFirmVulnReportGraph(document, countMap,NmsUtil.GetString("ncm.firmvuln.firmversions.count"));
           
            document.add(detailedTable);
            document.add(getDummyTable());
            }

            for(String vendorVerKey:vendorVerList){
                TreeSet<Long> rsIdList =vendorVerToRsidListMap.get(vendorVerKey);
                LinkedHashSet<String> cveIdList=vendorVerTocveListMap.get(vendorVerKey);
                Vector tableData=new Vector();
                for(String cve:cveIdList){
                    // Cross product of CVEs and hosts for this version; with 2 CVEs and 5 hosts
                    // the table holds 10 rows.
                    for(Long rsId:rsIdList){
                        HashMap cveDetMap = new HashMap();
                        cveDetMap.put("HOSTNAME", resToHostMap.get(rsId));
                        cveDetMap.put("IPADDRESS", resToIpAddressMap.get(rsId));
                        cveDetMap.put("CVEID", cve);
                        cveDetMap.putAll((HashMap) cveMap.get(cve));
                        if(isCentral){
                            cveDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                        }
                        tableData.add(cveDetMap);
                    }
                }
                addHeaderTableForVendorVersion(document,vendorVerKey,cveIdList.size(),rsIdList.size());
                addHostCveDetForVendorVer(document,tableData);
            }
            // An empty key set means the query returned no rows; a single message table is written
            // instead.
            if(vendorVerList.size() == 0)
            {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
               
                document.add(getBottomTable(nodatamessage));
                 
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

}
