package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnImportDataUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    public void getFirmVulnGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        String severity = params.request.getParameter("SEVERITY");
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();

        try {
            Column CVEID = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
            Column BASESCORE = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
            Column SEVERITYNAME = new Column("NCMFVSeverityDetails", "SEVERITYID");
            Column VULID = new Column("NCMFVVULNERABILITYDETAILS", "VULID");

            SelectQuery sq = (SelectQuery) new SelectQueryImpl((Table) new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(VULID);
            sq.addSelectColumn(CVEID);
            sq.addSelectColumn(BASESCORE);
            sq.addSelectColumn(SEVERITYNAME);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);

            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));
            // Restricts results to devices the user may see. Criteria type 8 takes the resource
            // ids as an array; if the map is empty, the array is empty too.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            //add severity filter
            Criteria filterCri1 = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, Long.valueOf(params.csUId), false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri, filterCri1));
            //add paging

            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap, new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"), false);

            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            List list = new ArrayList();
            list.add(VULID);
            list.add(CVEID);
            list.add(BASESCORE);
            list.add(SEVERITYNAME);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
            /*GroupBy*/
            sq.setGroupByClause(new GroupByClause((List) list));
            // This counts VULNERABLEDEVICES rows per group, which is the number of affected device
            // entries for that CVE and type.
            Column count = (new Column("VULNERABLEDEVICES", "VULID")).count();
            count.setColumnAlias("COUNT");
            sq.addSelectColumn(count);

            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            // Sort column
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // CVEID is the tie-breaker after the primary sort. It keeps rows with equal scores in
            // a fixed order, and it keeps rows of the same CVE next to each other for the merge
            // below.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            // The time filter is applied only when TIME_DURATION is present. It matches on the
            // discovery time of each vulnerable-device row.
            if (params.request.getParameter("TIME_DURATION") != null) {
                Criteria timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req, "VULNERABLEDEVICES", "DISCOVERYTIME");
                sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), timeCriteria));
            }

            /*Removing the entry BEGIN & FINISH*/
            sq.setRange(null);
            // Paging is resolved here as a list of VULIDs for the requested page, with the range
            // cleared just above. A SQL range would count grouped rows, one per CVE and type pair,
            // so a CVE with several types would take more than one slot on a page.
            HashMap paging_details = NCMFirmwareVulnerabilityUtil.getInstance().getPagingDetails(sq, jqParams.ctx.pageNumber, jqParams.ctx.pageSize);
            // The set keeps insertion order, but the rows below are ordered by the query's sort
            // columns, not by this set.
            LinkedHashSet<Long> supported_vul_list = (LinkedHashSet) paging_details.get("vulid_list");

            // Restricts the grouped query to the VULIDs chosen for this page. If getPagingDetails
            // returns an empty set, the IN list is empty and the grid gets no rows for the page.
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), (Object) supported_vul_list.toArray(), 8)));
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    String cveId = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    // For a CVE seen before, only the type is added. Severity, score, VULID and
                    // COUNT keep the values from the first row, so the COUNT of any later type row
                    // is dropped.
                    if (cveDetails.containsKey(cveId)) {
                        HashMap detMap = cveDetails.get(cveId);
                        if (vulType != null) {
                            HashSet vulTypeList = (HashSet) detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
                        cveDetails.put(cveId, detMap);
                    } else {
                        HashMap detMap = new HashMap();
                        detMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        HashSet vulTypeList = new HashSet();
                        if (vulType != null) {
                            vulTypeList.add(vulType);
                        }
                        detMap.put("VULTYPE", vulTypeList);
                        detMap.put("VULID", ds.getValue("VULID"));
                        detMap.put("COUNT", (Integer) ds.getValue("COUNT"));
                        cveDetails.put(cveId, detMap);
                    }
                }
                HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
                // cveDetails is a LinkedHashMap, so grid rows follow the order in which each CVE
                // first appeared in the result set.
                for (String cve : cveDetails.keySet()) {
                    HashMap details = cveDetails.get(cve);
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Object vulId = details.get("VULID");
                    currRowList.add(vulId);
                    currRowList.add(cve);
                    currRowList.add(details.get("BASESCORE"));
                    currRowList.add(details.get("SEVERITY"));
                    currRowList.add(details.get("VULTYPE"));
                    // The exploitable flag is checked by VULID against the set for the logged-in
                    // user id. The query filters above use csUId instead.
                    currRowList.add(exploitableVuln.contains(vulId));
                    currRowList.add(details.get("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
            // "records" is the total from getPagingDetails, not the size of this page, so the grid
            // can compute its page count.
            finalRowsMap.put("records", paging_details.get("total_rec"));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulnGrid==> " + e);
            e.printStackTrace();
        }
        // This is reached even after an exception, so the client always receives at least the
        // "page" entry.
        params.resp.sendMapResponse((ApiRequestParams) params, finalRowsMap);
    }

    public void getCveDetailsForFirmwareVulnerability(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        // -1 is passed as the resource id, and it is not bound to any single device.
        details = RESTApiQueryUtil.getInstance().getCveDetailsForId(new Long("-1"), cveId, true);
        params.resp.sendMapResponse((ApiRequestParams) params, details);
    }

    public void getCveAffectedDeviceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long loginId = params.csUId;
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        ArrayList list = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = (SelectQuery) new SelectQueryImpl((Table) new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join2);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);
        // Criteria type 0 with the CVE string. saveCommentValCveDetails passes an extra false
        // argument for the same column.
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), (Object) cveId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        // Sorts by VULID, and the last argument differs from the grid query. Paging here relies on
        // the range set by this call, since no range is cleared afterwards.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "VULNERABLEDEVICES", jqParams, details, new Column("VULNERABLEDEVICES", "VULID"), true);

        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap map = new HashMap();
                ArrayList currRowList = new ArrayList();
                currRowList.add(ds.getValue("Vulnerable_devices_ID"));
                currRowList.add(ds.getValue("RESOURCEID"));
                currRowList.add(ds.getValue("RESOURCENAME"));
                currRowList.add(ds.getValue("VENDORNAME"));
                currRowList.add(ds.getValue("OSVERSION"));
                currRowList.add(ds.getValue("SERIES"));
                currRowList.add(ds.getValue("MODEL"));
                // STATE is added twice, so the grid reads it from two cell positions. The cell
                // order must match the client's column model.
                currRowList.add(ds.getValue("STATE"));
                currRowList.add(ds.getValue("STATE"));
                map.put("cell", currRowList);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("rows", list);
        params.resp.sendMapResponse((ApiRequestParams) params, details);
    }

    public void saveCommentValCveDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String comment = params.request.getParameter("comment");
        String cveId = params.request.getParameter("cveId");
        Long vulId = null;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = (SelectQuery) new SelectQueryImpl((Table) new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
            sq.addSelectColumn(new Column("FIRMWAREVULNERABILITYCVECOMMENTVALUES", "*"));
            // Join type 1 here, where the grid queries use 2. This lets the CVE row load even when
            // no comment row exists yet, and in that case a new comment row is added.
            sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "FIRMWAREVULNERABILITYCVECOMMENTVALUES", new String[]{"VULID"}, new String[]{"VULID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), (Object) cveId, 0, false);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            if (dObj.containsTable("NCMFVVULNERABILITYDETAILS")) {
                Row row = dObj.getRow("NCMFVVULNERABILITYDETAILS");
                // If the CVE is not found, vulId stays null and the comment row is still written
                // with a null VULID.
                vulId = (Long) row.get("VULID");
            }
            Row row = null;
            boolean isAdd = false;
            if (dObj.containsTable("FIRMWAREVULNERABILITYCVECOMMENTVALUES")) {
                row = dObj.getRow("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            if (row == null) {
                isAdd = true;
                row = new Row("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            row.set("VULID", (Object) vulId);
            row.set("COMMENT", (Object) comment);
            if (!isAdd) {
                dObj.updateRow(row);
            } else {
                dObj.addRow(row);
            }
            // The clone is taken after the row change and before persisting. For an update, the
            // central server is sent this copy; for an add it gets dObj itself, which
            // persistence.update has then written.
            DataObject clonedObject = (DataObject) dObj.clone();
            if (isAdd) {
                clonedObject = dObj;
            }
            persistence.update(dObj);
            try {
                // The change is forwarded to central only when the server role is 2 and the
                // installation is valid. A failure there is printed but does not mark the save as
                // failed.
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedObject, null, isAdd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        details.put("isSuccess", Boolean.valueOf(isSuccess));
        params.resp.sendMapResponse((ApiRequestParams) params, details);
    }

    public void getCveDetailsForFirmwareVulnerabilityCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVE_ID");
        String rsId = params.request.getParameter("resourceId");
        // With a resourceId the details are device specific. Long.valueOf throws on a non-numeric
        // value, and that exception is not caught here.
        if (rsId != null) {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForId(Long.valueOf(rsId), cveId, true);
        } else {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForIdWithoutDeviceSpecific(cveId);
        }
        params.resp.sendMapResponse((ApiRequestParams) params, details);
    }

    public void importVulData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String checkSumEnc = params.request.getParameter("checkSum");
        boolean isSuccess = false;
        String msg = NmsUtil.GetString("ncm.firmvuln.invalidFileImported");
        InputStream is = null;
        Long dataImportDetailId = -1L;
        try {
            // Imports are refused while a sync is running. Error code 13 leads to a message
            // response with no audit entry.
            if (!NCMFirmVulnManager.getInstance().isSyncProgress()) {
                is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
                if (is == null) {
                    throw new NCMFirmVulnDataUpdateException(11);
                }
                HashMap fileDetMap = RESTApiQueryUtil.getInstance().writeToDumpFile(is);
                // writeToDumpFile reports success through a map entry that may be a Boolean or a
                // String. Turning it into a String and then a Boolean treats a missing entry as
                // false.
                if (Boolean.valueOf(String.valueOf(fileDetMap.getOrDefault("isSuccess", "false")))) {
                    String fileLoc = NCMFirmwareVulConstants.SQLDATAFOLDERPATH + File.separator + "FVDATA.dat";
                    File processFile = new File(fileLoc);
                    // The client sends the checksum encrypted. It is decrypted and compared
                    // against the dumped data file before any database update starts.
                    if (RESTApiQueryUtil.getInstance().isCheckSumMatch(processFile, NCMClientUtil.decrypt(checkSumEnc))) {
                        NCMFirmVulnImportDataUtil.getInstance().updateVulnDataToDB(params.csUName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
                        // At this point the import has only been started, which is why the message
                        // says it is in progress.
                        msg = NmsUtil.GetString("ncm.firmvuln.DataImportingInprogress");
                        isSuccess = true;
                    } else {
                        msg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.errorMsg");
                        throw new NCMFirmVulnDataUpdateException(10);
                    }
                } else {
                    throw new NCMFirmVulnDataUpdateException(11);
                }
            } else {
                throw new NCMFirmVulnDataUpdateException(13);
            }
        } catch (NCMFirmVulnDataUpdateException nf) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + nf);
            nf.printStackTrace();
            // The data folder is cleaned on every import error, including the sync-in-progress
            // case, before the response is built.
            NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
            if (nf.getErrorCode() == 13) {
                // This message is a literal string, not a resource lookup, and it is not audited.
                msg = "Sync is in progress, cannot import vulnerability data";
            } else {
                String auditMsg = msg;
                // A checksum mismatch (code 10) is audited with its own message. Other codes are
                // audited with the current msg text.
                if (nf.getErrorCode() == 10) {
                    auditMsg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.erroraudit");
                }
                try {
                    ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
                } catch (Exception au) {
                    au.printStackTrace();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            try {
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", msg);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // The upload stream is closed here whatever the outcome. If close throws, the
            // exception leaves the method and no response is sent.
            if (is != null) {
                is.close();
            }
        }
        details.put("isSuccess", Boolean.valueOf(isSuccess));
        details.put("msg", msg);
        params.resp.sendMapResponse((ApiRequestParams) params, details);
    }

    public void getFirmVulCveSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The response map comes from firmVulCveSeverityStatus in the parent handler, called with
        // these request params.
        params.resp.sendMapResponse((ApiRequestParams) params, firmVulCveSeverityStatus(params));
    }

}
