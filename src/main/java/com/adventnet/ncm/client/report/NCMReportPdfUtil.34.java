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
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color repborder=new Color(8694996);
    public Color ifHdrColor=new Color(12313597);
    public Color ifBorderColor=new Color(9815257);
    public Font ifHeaderFont=new Font(this.font,10f,Font.BOLD,new Color(1840744));
    public Font ifFont=new Font(this.font,9f,Font.NORMAL,new Color(15530));
    public String serverhome=System.getProperty("server.home");
    public Font exploitPatch=new Font(this.font, 9f, Font.NORMAL, this.violationRed);


    /**
     * Writes one CVE as a six-column summary grid, followed by its affected-device table.
     * currCveMap must hold CVEID, BASESCORE as a Float, SEVERITY, EXPLOIT as a Boolean, VULTYPE as
     * a HashSet and DEVICECOUNT. A missing or null value among the first five ends the block
     * through the catch.
     */
    private void addCveDetForGridView(Document document,  LinkedHashMap<String, Object> currCveMap, Vector tableData) {
        try{
            PdfPTable firmVulSubTable = this.getPdfPTable(6, 100, 0, 0, 1);
            // Six relative widths, one per column, summing to 100. The count must match the column
            // count given above, or setWidths rejects it.
            int[] setW={15,12,14,24,20,15};
            firmVulSubTable.setWidths(setW);
            firmVulSubTable.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell2= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell3= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell4= this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell5= this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            PdfPCell hdrCell6= this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceCount"),ifHeaderFont), this.ifHdrColor,this.ifBorderColor,0.5f,4f);
            hdrCell1.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Phrase.ALIGN_CENTER);

            firmVulSubTable.addCell(hdrCell1);
            firmVulSubTable.addCell(hdrCell2);
            firmVulSubTable.addCell(hdrCell3);
            firmVulSubTable.addCell(hdrCell4);
            firmVulSubTable.addCell(hdrCell5);
            firmVulSubTable.addCell(hdrCell6);

            String cve_id = (String) currCveMap.get("CVEID");
            // Requires a Float. Any other numeric type fails the cast.
            String base_score = Float.toString((Float)currCveMap.get("BASESCORE"));
            String severity = (String) currCveMap.get("SEVERITY");
            boolean isExploit = (Boolean) currCveMap.get("EXPLOIT");
            HashSet vulTypeList = (HashSet) currCveMap.get("VULTYPE");
            StringBuilder vulTypeVal = new StringBuilder();

            // An empty type set shows the localized not-available text instead of a blank cell.
            int len = vulTypeList.size();
            if (len == 0) {
                vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
            } else {
                Object[] objArr = vulTypeList.toArray();
                // Joins the types with commas and no spaces, so {"a","b","c"} becomes "a,b,c".
                // HashSet order is not fixed, so the order can differ between runs.
                for (int ind = 0; ind < len - 1; ind++) {
                    vulTypeVal.append(objArr[ind] + ",");
                }
                vulTypeVal.append(objArr[len - 1]);
            }
            String severityImageName = "";
            // Severity names match without regard to case. Each one picks the status icon shown
            // beside the severity text.
            if (severity.equalsIgnoreCase("critical")) {
                severityImageName = "/apiclient/fluidicv2/img/status1.gif";
            } else if (severity.equalsIgnoreCase("important")) {
                severityImageName = "/apiclient/fluidicv2/img/status2.gif";
            } else if (severity.equalsIgnoreCase("moderate")) {
                severityImageName = "/apiclient/fluidicv2/img/status3.gif";
            } else if (severity.equalsIgnoreCase("low")) {
                severityImageName = "/apiclient/fluidicv2/img/status4.gif";
            } else if (severity.equalsIgnoreCase("unrated")) {
                severityImageName = "/apiclient/fluidicv2/img/status6.gif";
            }

            Image imgObj = Image.getInstance(this.serverhome+severityImageName);
            // The icon is scaled to 70% so it fits beside the 9 pt text in the narrow first column
            // of the nested table.
            imgObj.scalePercent(70f);
            Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
            Phrase phrase = new Phrase(" "+severity, ifFont);
            PdfPTable severityTable= this.getPdfPTable(2,100,0,0,0);
            int[] setW1={20,80};
            severityTable.setWidths(setW1);
            severityTable.addCell(imgPhrase);
            severityTable.addCell(phrase);

            // Shown when no exploit or patch is known. The available-text is drawn in the exploit
            // font instead.
            String exploitString = "[NA]";
            if (isExploit) {
                exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
            }

            // This calls the static String.valueOf, so a missing count is rendered as "null".
            String deviceCount = "".valueOf(currCveMap.get("DEVICECOUNT"));
            PdfPCell cveCell= this.getPdfPCell(new Phrase(cve_id,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell baseScoreCell= this.getPdfPCell(new Phrase(base_score,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell severityTableCell= this.getPdfPCell(severityTable, Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell vulTypeCell= this.getPdfPCell(new Phrase(vulTypeVal.toString(),ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell deviceCountCell= this.getPdfPCell(new Phrase(deviceCount,ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);
            PdfPCell exploitCell= this.getPdfPCell(new Phrase(exploitString,isExploit? exploitPatch:ifFont), Color.WHITE,this.ifBorderColor,0.5f,4f);

            cveCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            baseScoreCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            severityTableCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            vulTypeCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            deviceCountCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);
            exploitCell.setHorizontalAlignment(Phrase.ALIGN_CENTER);

            severityTableCell.setVerticalAlignment(Phrase.ALIGN_MIDDLE);
            severityTableCell.setPaddingBottom(1);

            // Exploit comes before device count, matching the header order of columns five and
            // six.
            firmVulSubTable.addCell(cveCell);
            firmVulSubTable.addCell(baseScoreCell);
            firmVulSubTable.addCell(severityTableCell);
            firmVulSubTable.addCell(vulTypeCell);
            firmVulSubTable.addCell(exploitCell);
            firmVulSubTable.addCell(deviceCountCell);
            
            document.add(firmVulSubTable);
            document.add(getDummyTable());

            // The bottom table shows the no-data text only when the CVE has no device rows.
            // Otherwise it is added with an empty message.
            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            document.add(addAffectedDevicesTable(tableData));
            document.add(getDummyTable());
            
           } catch (Exception e) {
                    e.printStackTrace();
            } 

    }


    /**
     * Builds the firmware vulnerability report for every CVE that matches the criteria, writing
     * one block per CVE into the document. Rows are first grouped per CVE, and only then rendered,
     * so that each block can show its device count and the full list of affected devices.
     */
    private void getFirmVulnReportforAllCve(Document document, Criteria criteria,boolean isFirmInv, Long loginID, Criteria timeCri){
        LinkedHashMap<String, LinkedHashMap> cveDetails = new LinkedHashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;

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

            Join join1 = new Join("NCMFVVULNERABILITYDETAILS","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
            sq.addJoin(join1);
            Join join3 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join3);
            Join join4 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
            sq.addJoin(join4);

            Join join5 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVCVETOREFLINKS",new String[]{"VULID"},new String[]{"VULID"},1);
            sq.addJoin(join5);
            Join join6 = new Join("NCMFVCVETOREFLINKS","NCMFVREFERENCELINKS",new String[]{"URLID"},new String[]{"URLID"},1);
            sq.addJoin(join6);

            //Join through to the vendor of each device
            Join join7 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join7);
            Join join8 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
            sq.addJoin(join8);
            Join join9 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
            sq.addJoin(join9);

            RESTApiQueryUtil.getInstance().addSqlVulType(sq);


            sq.setCriteria(criteria);
            // This sort order does more than set the layout. cveDetails is a LinkedHashMap keyed
            // on first sight, so CVE blocks appear by descending base score, ties broken by CVE
            // id. Within one CVE, devices are kept in ascending resource id.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
            sq.addSortColumn(new SortColumn("NCMResource","RESOURCEID",true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);

            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);

            HashMap rsidHostDetMap = new HashMap();
            HashMap vulIdToStateMap = new HashMap();

            // Declared outside the loop, but reassigned on every row before any use.
            Long rsId = null;
            while (ds.next()) {
                String cveId = ds.getAsString("CVEID");
                String url = ds.getAsString("URL");
                String hostName = ds.getAsString("RESOURCENAME");
                String vulType = ds.getAsString("TYPENAME");
                rsId = ds.getAsLong("RESOURCEID");

                // A fresh set is made on every row. It is only stored in the branch that handles a
                // first-seen CVE; for a known CVE it is replaced by the stored set.
                HashSet vulTypeList = new HashSet();
                String stateVal = ds.getAsString("STATE");
                // The outer joins can return several rows for the same CVE and device, one per
                // reference URL or vulnerability type. With this key the state from the last of
                // those rows wins.
                vulIdToStateMap.put(cveId+"__"+rsId,stateVal);

                // A CVE already seen only adds its device, URL and type. Severity, base score and
                // VULID are taken from its first row alone.
                if (cveDetails.containsKey(cveId)) {
                    LinkedHashMap detMap = cveDetails.get(cveId);
                    String seriesVal = ds.getAsString("SERIES");
                    String modelVal = ds.getAsString("MODEL");              
                    String osVer = ds.getAsString("OSVERSION");
                    String vendorVal = ds.getAsString("VENDORNAME");

                    HashMap hostDetMap = new HashMap();
                    hostDetMap.put("HOSTNAME",hostName);
                    hostDetMap.put("SERIES",seriesVal);
                    hostDetMap.put("MODEL",modelVal);
                    hostDetMap.put("OSVERSION",osVer);
                    hostDetMap.put("VENDOR",vendorVal);

                    //Probe name of the device on an enterprise installation
                    if (NCMEEUtil.getInstance().isValidInstallation() && (NmsUtil.getServerRole() == 1)) {
                        hostDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }

                    // One host map per resource id, shared by every CVE that device is affected
                    // by. A later row for the same device replaces it.
                    rsidHostDetMap.put(rsId,hostDetMap);

                    LinkedHashSet<Long> rsidList = (LinkedHashSet)detMap.get("rsidList");
                    rsidList.add(rsId);
                    // The set is mutated in place, so this put, and the ones at 260 and 266, store
                    // back the same object.
                    detMap.put("rsidList",rsidList);

                    if(url != null) {
                        HashSet prevUrl = (HashSet)detMap.get("URL");
                        if (!prevUrl.contains(url)) {
                            prevUrl.add(url);
                            detMap.put("URL",prevUrl);
                        }
                    }
                    if (vulType != null) {
                        vulTypeList = (HashSet) detMap.get("VULTYPE");
                        vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
                    }

                    cveDetails.put(cveId,detMap);
                } else {

                    LinkedHashMap detMap = new LinkedHashMap();
                    detMap.put("SEVERITY",ds.getAsString("SEVERITYNAME"));
                    detMap.put("BASESCORE",ds.getValue("BASESCORE2"));
                    HashSet urlList = new HashSet();
                    if(url != null) {
                        urlList.add(url);
                    }
                    detMap.put("URL",urlList);
                    detMap.put("VULID",ds.getValue("VULID"));

                    HashMap hostDetMap = new HashMap();
                    hostDetMap.put("SERIES",ds.getAsString("SERIES"));
                    hostDetMap.put("MODEL",ds.getAsString("MODEL"));
                    hostDetMap.put("OSVERSION",ds.getAsString("OSVERSION"));
                    hostDetMap.put("VENDOR",ds.getAsString("VENDORNAME"));
                    hostDetMap.put("HOSTNAME",hostName);

                    //Probe name of the device on an enterprise installation
                    if (NCMEEUtil.getInstance().isValidInstallation() && (NmsUtil.getServerRole() == 1)) {
                        hostDetMap.put("PROBENAME",NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }

                    rsidHostDetMap.put(rsId,hostDetMap);

                    LinkedHashSet<Long> rsidList = new LinkedHashSet();
                    rsidList.add(rsId);
                    detMap.put("rsidList",rsidList);
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                    }
                    detMap.put("VULTYPE", vulTypeList);

                    cveDetails.put(cveId,detMap);
                }
            }

            // The firmware inventory view shows the dashboard count table. Otherwise a severity
            // chart is shown, unless charts are turned off.
            if (isFirmInv) {
                HashMap data = new HashMap();
                try {
                    HashMap countDetailMap = RESTApiQueryUtil.getInstance().getFirmVulnListAllDashCount(loginID, false, timeCri);

                    data.put("totalCountKey", NmsUtil.GetString("ncm.firmvuln.totalVuln"));
                    data.put("totalCount", countDetailMap.get("totalCount"));

                    data.put("criticalCountKey", NmsUtil.GetString("ncm.firmvuln.criticalVulnCount"));
                    data.put("criticalCount", countDetailMap.get("criticalCount"));

                    data.put("exploitCountKey", NmsUtil.GetString("ncm.firmvuln.exploitCount"));
                    data.put("exploitCount", countDetailMap.get("exploitCount"));

                    // Any failure while gathering the counts is swallowed, so the report goes on
                    // without the count table.
                    document.add(addVulnDashCountTable(data));
                } catch (Exception e) {}
            } else if (!NCMReportsQueryUtil.isChartDisabled()) {
                HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(false, loginID);
                PdfPTable detailedTable = getFirmVulnReportGraph(document, countMap, NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
                document.add(detailedTable);
            }

            document.add(getDummyTable());
            HashMap<Long, String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(null);

            boolean isGridView = false;
            String gridView = NCMClientPropsUtil.getInstance().getUserPreferenceValue(loginID, "FirmVulnGridView");
            // Grid view needs the user preference to parse as true and the firmware inventory
            // view. A missing preference means the detailed table is used.
            if (gridView != null && (boolean) Boolean.valueOf(gridView) && isFirmInv) {
                isGridView = true;
            }

            HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginID);

            for (String cveId: cveDetails.keySet()) {
                LinkedHashMap currCveMap = cveDetails.get(cveId);
                LinkedHashSet<Long> rsidList = (LinkedHashSet)currCveMap.get("rsidList");
                Long vulId = (Long)currCveMap.get("VULID");
                currCveMap.put("CVEID",cveId);
                // The count of distinct resource ids, because rsidList is a set. A device returned
                // on three rows for one CVE counts once.
                currCveMap.put("DEVICECOUNT",rsidList.size());
                currCveMap.put("SUMMARY",summaryMap.get(vulId));
                currCveMap.put("EXPLOIT",exploitableVuln.contains(vulId));

                Vector tableData = new Vector();
                for (Long rsid : rsidList) {
                    HashMap hostDetMap = (HashMap)rsidHostDetMap.get(rsid);
                    // A CVE and device pair with no recorded state is shown as "REPORTED".
                    String stateVal = String.valueOf(vulIdToStateMap.getOrDefault(cveId+"__"+rsid, "REPORTED"));
                    // STATE is written into the shared per-device map. The block for this CVE must
                    // be added to the document before the next CVE overwrites it. For that reason
                    // rendering happens inside this loop and not after it.
                    hostDetMap.put("STATE",stateVal);
                    tableData.add(hostDetMap);
                }

                if(isGridView) {
                    addCveDetForGridView(document, currCveMap, tableData);
                } else {
                    addCveDetailTable(document, currCveMap, tableData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in getFirmVulnReportforAllCve"+ex);
            ex.printStackTrace();
        }
        finally{
            // Closed even if building the report fails part way. The check below still runs after
            // an exception.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);

        }
        try{
            // Adds the no-data message when no row matched, or when the query failed before any
            // CVE was collected.
            if (cveDetails.size() == 0) {
                document.add(getDummyTable());
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            }
        } catch(Exception e){}
    }

}
