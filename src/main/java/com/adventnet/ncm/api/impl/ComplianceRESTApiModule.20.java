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
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.db.NCMDataSetHandler;
import com.adventnet.ncm.db.NCMDataSource;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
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

	private HashMap requestVulDataUpdate(ApiRequestParams params)throws Exception
	{
		HashMap result = new HashMap();
		boolean isSuccess = true;
		String msg = NmsUtil.GetString("ncm.firmvuln.VulnDataRequested");
		// Without primary mail server settings the request is refused before any device data is
		// gathered.
		if(!NmsUtil.hasPrimaryMailServerSettings()){
			result.put("isSuccess",false);
			result.put("msg",NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver"));
			return result;
		}
		try {
			HashSet<HashMap> devicesInfo = NCMFirmwareVulnerabilityUtil
					.getInstance().getAllDevicesInfo();
			// No eligible devices means there is nothing to send, so the request fails with its
			// own message.
			if (devicesInfo.isEmpty()) {
				result.put("isSuccess",false);
				result.put("msg",NmsUtil.GetString("ncm.fv.request.data.no.valid.device.msg"));
				return result;
			}
	
			// The argument types must match the parameters of shareDeviceInfoToNCM, which the
			// scheduler looks up by name.
			Class argumentTypes[] = new Class[] { HashSet.class };
			Object arguments[] = new Object[] { devicesInfo };
			// The upload runs later on the firmware-vulnerability executor. isSuccess only means
			// the task was scheduled.
			NCMMethodScheduler
					.builder(NCMFirmwareVulnerabilityUtil.class,
							"shareDeviceInfoToNCM")
					.setArgumentTypes(argumentTypes)
					.setArguments(arguments)
					.setExecutor(
							NCMFirmwareVulnerabilityUtil
									.getScheduledExecutor()).schedule();

		} catch (Exception e) {
			isSuccess = false;
			msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.failure");
			e.printStackTrace();
		}
		result.put("isSuccess",isSuccess);
		result.put("msg",msg);
		return result;
	}
	
	/**
	 * Builds an HTML request text. Vendor, product and version lines are left out when they are
	 * null or empty.
	 */
	private String getVulDataReqMsg(String vendor, String product, String version) {
		StringBuilder sb = new StringBuilder();
		sb.append("Hi Team,<br>");
		sb.append("Please update the Vulnerability Data for <br>");
		if (vendor != null && vendor.length() > 0) {
			sb.append("vendor - " + vendor + " <br>");
		}
		if (product != null && product.length() > 0) {
			sb.append("product - " + product + " <br>");
		}
		if (version != null && version.length() > 0) {
			sb.append("version - " + version + " <br>");
		}
		sb.append("Thank you.<br>");
		return sb.toString();
	}

	public void getFirmVulnExposedDevicesList(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		Long loginId = params.csUId;
		LinkedList ListOfHashMaps = new LinkedList();
		String severity = params.request.getParameter("SEVERITY");
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		try {
			// Central mode needs both a valid installation and server role 1. It decides whether
			// probe names are added to the rows.
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1;
			Column rIdCol = new Column("NCMResource", "RESOURCEID");
			Column resourceNameCol = new Column("NCMResource", "RESOURCENAME");
			Column seriesCol = new Column("NCMResource", "SERIES");
			Column modelCol = new Column("NCMResource", "MODEL");
			Column vendorNameCol = new Column("NCMVendor", "VENDORNAME");
			Column osVerCol = new Column("NCMResource", "OSVERSION");

			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(rIdCol);
			sq.addSelectColumn(resourceNameCol);
			sq.addSelectColumn(vendorNameCol);
			sq.addSelectColumn(seriesCol);
			sq.addSelectColumn(modelCol);
			sq.addSelectColumn(osVerCol);

			Join join1 = new Join("VULNERABLEDEVICES", "NCMResource",
					new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 2);
			sq.addJoin(join1);

			Join join2 = new Join("VULNERABLEDEVICES", "NCMResourcesInfo",
					new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 2);
			sq.addJoin(join2);

			Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice",
					new String[] { "DEVICETEMPLATEID" },
					new String[] { "DEVICETEMPLATEID" }, 1);
			sq.addJoin(join3);

			Join join4 = new Join("NCMVendorDevice", "NCMVendor",
					new String[] { "VENDORID" }, new String[] { "VENDORID" },
					1);
			sq.addJoin(join4);

			Join join6 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 1);
			sq.addJoin(join6);
			Join join7 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join7);

			Map resourceMap = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(loginId);
			// Only resources available to this user are returned. If the user has none, the IN
			// list is empty.
			Criteria resourceIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet()
					.toArray(), 8);
			sq.setCriteria(resourceIdCri);
			List list = new ArrayList();
			list.add(rIdCol);
			list.add(resourceNameCol);
			list.add(vendorNameCol);
			list.add(seriesCol);
			list.add(modelCol);
			list.add(osVerCol);
			// Every selected non-aggregate column is grouped, so COUNT is the number of
			// vulnerability rows per device.
			sq.setGroupByClause(new GroupByClause(list));
			Column countColumn = new Column("VULNERABLEDEVICES", "VULID")
					.count();
			countColumn.setColumnAlias("COUNT");
			sq.addSelectColumn(countColumn);
			
			NCMDataSetHandler ds = null;

			Criteria timeCriteria = null;
			if (params.request.getParameter("TIME_DURATION") != null) {
				timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
						"VULNERABLEDEVICES", "DISCOVERYTIME");
			}
			// The time criterion is only built when TIME_DURATION is sent; otherwise null is
			// passed along with the other criteria.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(
					sq.getCriteria(),
					RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
							params.request, severity, params.csUId, false),
					timeCriteria));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(
					sq);
			// Paging and the total count go into details, using RESOURCENAME as the paging column.
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,
					"NCMResource", jqParams, details,
					new Column("NCMResource", "RESOURCENAME"), true);
			try {
				ds = NCMDataSource.getInstance().executeQuery(sq);
				while (ds.next()) {
					HashMap eachRowMap = new HashMap();
					ArrayList currRowList = new ArrayList();
					Long rsId = ds.getAsLong("RESOURCEID");
					currRowList.add(rsId);
					currRowList.add(ds.getValue("RESOURCENAME"));
					currRowList.add(ds.getValue("VENDORNAME"));
					currRowList.add(ds.getValue("OSVERSION"));
					currRowList.add(ds.getValue("SERIES"));
					currRowList.add(ds.getValue("MODEL"));
					// COUNT is read as Integer. The cell order here (ID, name, vendor, OS version,
					// series, model, count) must match the grid's columns.
					currRowList.add((Integer) ds.getValue("COUNT"));
					// The probe name is added as an extra last cell only on a central
					// installation, so the row width depends on the server role.
					if (isCentral) {
						currRowList.add(NCMEEUtil.getInstance()
								.getProbeForDevice(String.valueOf(rsId)));
					}
					eachRowMap.put("cell", currRowList);
					ListOfHashMaps.add(eachRowMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ds.close();
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmwareVulnerabilityDashBoardTable==> "
							+ e);
			e.printStackTrace();
		}
		// A response is always sent. After an error, details may hold no rows key or only the
		// paging fields.
		params.resp.sendMapResponse(params, details);
		return;

	}

	public void getFirmVulExposedDeviceVul(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		// A missing or non-numeric rsId throws NumberFormatException here, outside the try. In
		// that case no response map is sent.
		Long rsId = Long.valueOf(params.request.getParameter("rsId"));
		String severity = params.request.getParameter("SEVERITY");
		Long loginId = params.csUId;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
			sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYID"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
			Join join1 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 2);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join2);
			RESTApiQueryUtil.getInstance().addSqlVulType(sq);	
			Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES",
					"RESOURCEID"), rsId, 0);
			NCMDataSetHandler ds = null;
			// The client's sort column comes first when given; otherwise rows sort by BASESCORE2
			// descending. CVEID ascending is added afterwards as a tie-break.
			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());
			}
			else {
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
				"BASESCORE2", false));
			}
			Map resourceMap = NCMUserMgmtUtil.getInstance()
			.getAvailableResourcesInfoForUser(loginId);
			Criteria rsIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"),
			resourceMap.keySet().toArray(), 8);
			sq.setCriteria(rsIdCri);
			// The user's resource list, the severity and vulnerability filters, and the
			// single-device criterion are combined into one criteria.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(
					sq.getCriteria(),
					RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
							params.request, severity, params.csUId, false),
					resourceIdCri));
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
			"CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();			
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
			try {
				ds = NCMDataSource.getInstance().executeQuery(sq);
				while (ds.next()) {
					String cve = ds.getAsString("CVEID"), vulType = ds.getAsString("TYPENAME");
					HashMap cveDetMap = new HashMap();
					HashSet vulTypeList = new HashSet();
					// A CVE can come back once per vulnerability type because of the type join.
					// Repeated rows are merged into the first map, and that map keeps the first
					// row's score, severity and exploit flag.
					if(cveDet.containsKey(cve)){
						cveDetMap = (HashMap) cveDet.get(cve);
						Object object = cveDetMap.get("VULTYPE");
						// VULTYPE is only stored once a non-null type has been seen, so it may
						// still be absent here.
						vulTypeList = (HashSet)( object== null?new HashSet():object);
					}else{
						cveDetMap.put("CVEID",ds.getValue("CVEID"));
						cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
						cveDetMap.put("SEVERITY",ds.getValue("SEVERITYID"));						
						cveDetMap.put("EXPLOIT",
								exploitableVuln.contains(ds.getAsLong("VULID")));
					}
					if(vulType != null){ //vulnerability type may be null
						vulTypeList.add(vulType);
						cveDetMap.put("VULTYPE",vulTypeList);
					}
					// Putting an existing key back into a LinkedHashMap keeps its original
					// position, so rows stay in first-seen sort order.
					cveDet.put(cve, cveDetMap);
				}
				for (String cve : cveDet.keySet()) {
					HashMap eachRowMap = (HashMap) cveDet.get(cve);
					ListOfHashMaps.add(eachRowMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ds.close();
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmwareVulnerabilityDashBoardTable==> "
							+ e);
			e.printStackTrace();
		}
		params.resp.sendMapResponse(params, details);
		return;

	}

	public void getFirmVulVersionSubTable(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		String osVersion = params.request.getParameter("osVer");
		String vendor = params.request.getParameter("vendor");
		String severity = params.request.getParameter("SEVERITY");
		try {
			// This base query already holds device, vendor and vulnerability columns. The criteria
			// below narrow it to one OS version and vendor.
			SelectQuery sq = RESTApiQueryUtil.getInstance().getVulnDetailsSq(false);
			RESTApiQueryUtil.getInstance().addSqlVulType(sq);
			Criteria osVerCri = new Criteria(new Column("NCMResource",
					"OSVERSION"), osVersion, 0);
			Criteria vendorCri = new Criteria(new Column("NCMVendor",
					"VENDORNAME"), vendor, 0);
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					osVerCri, vendorCri));
			Map resourceMap = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(params.csUId);
			Criteria rsIdCri = new Criteria(new Column("NCMResource",
					"RESOURCEID"), resourceMap.keySet().toArray(), 8);
			// Each step wraps the accumulated criteria, so the version, vendor, user-resource and
			// severity filters all apply.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					rsIdCri, null));
			Criteria vuldtlCri1 = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
					params.request, severity, params.csUId, false);
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					vuldtlCri1, null));
			
			Connection conn = null;
			DataSet ds = null;
			RelationalAPI relapi = RelationalAPI.getInstance();
			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());
			}
			else {
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
				"BASESCORE2", false));
			}
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
			"CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();	
			HashMap resHostMap = new HashMap();
			LinkedHashSet<String> orderedCveResid = new LinkedHashSet<String>();
			
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation()
			&& NmsUtil.getServerRole() == 1;
			
			// Exploitability here is looked up with params.userId, while the other handlers use
			// csUId. A userId that is not numeric throws before the query runs.
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(Long.valueOf(params.userId));
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					String cve = ds.getAsString("CVEID"), vulType = ds.getAsString("TYPENAME");
					HashMap cveDetMap = new HashMap();
					HashSet vulTypeList = new HashSet();
					Long rsId = ds.getAsLong("RESOURCEID");
					// Rows are keyed by CVE and device together, so one CVE found on two devices
					// gives two rows. For example, CVE "C" on resource 42 becomes the key "C__42".
					String cveRsidKey = cve+"__"+String.valueOf(rsId);
					// This set keeps the order in which each key was first seen, which is the sort
					// order of the query. Rows are emitted in that order, so the client's sort
					// column and the CVEID tie-break are preserved.
					orderedCveResid.add(cveRsidKey);
					// The vulnerability-type join can return one row per type for the same key.
					// Later rows only add their type, and the scores, severity and device fields
					// come from the first row.
					if(cveDet.containsKey(cveRsidKey)){
						cveDetMap = (HashMap) cveDet.get(cveRsidKey);
						Object object = cveDetMap.get("VULTYPE");
						vulTypeList = (HashSet)( object== null?new HashSet():object);
					}else{
						cveDetMap.put("CVEID",cve);
						cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
						cveDetMap.put("SEVERITY",ds.getValue("SEVERITYID"));	
						cveDetMap.put("EXPLOIT",
								exploitableVuln.contains(ds.getAsLong("VULID")));
						cveDetMap.put("resourceID", rsId);		
						cveDetMap.put("SERIES", ds.getValue("SERIES"));
						cveDetMap.put("MODEL", ds.getValue("MODEL"));	
						cveDetMap.put("IPADDRESS", ds.getValue("ADDRESS"));
					}
					if(vulType != null){ 
						vulTypeList.add(vulType);
						cveDetMap.put("VULTYPE",vulTypeList);
					}
					resHostMap.put(rsId, ds.getAsString("RESOURCENAME"));
					cveDet.put(cveRsidKey, cveDetMap);
				}
				for (String cveRsidKey : orderedCveResid) {
					HashMap eachRowMap = (HashMap) cveDet.get(cveRsidKey);
					String rsid = String.valueOf(eachRowMap.get("resourceID"));
					// The stored map is copied before HOSTNAME and PROBENAME are added, so the
					// entries in cveDet stay as they were. The copy is shallow, so the VULTYPE set
					// is shared with the stored map.
					HashMap clonedMap = (HashMap) eachRowMap.clone();
					// The host name is the last RESOURCENAME seen for this resource ID.
					clonedMap.put("HOSTNAME", resHostMap.get(Long.valueOf(rsid)));
			        if (isCentral) {
						clonedMap.put("PROBENAME", NCMEEUtil.getInstance()
								.getProbeForDevice(rsid));	
					}
					ListOfHashMaps.add(clonedMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The data set is closed before its connection.
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmVulVersionSubTable==> "
							+ e);
			e.printStackTrace();
		}
		params.resp.sendMapResponse(params, details);
		return;
	}

	// for device dashboard
	public void getFirmVulnExposedDeviceDashCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The device-group flag is always true for the dashboard counts.
		boolean updateDeviceGrp = true;
		Criteria timeCriteria = null;
		if (params.request.getParameter("TIME_DURATION") != null) {
			timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
					"VULNERABLEDEVICES", "DISCOVERYTIME");
		}
		// The time window is only applied when TIME_DURATION is present; otherwise null is passed.
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulnExposedDeviceDashCount(params.csUId,
						updateDeviceGrp, timeCriteria));
		return;
	}

	// for device dashboard
	public void getFirmVulnVersionDistDashCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean updateDeviceGrp = true;
		Criteria timeCriteria = null;
		if (params.request.getParameter("TIME_DURATION") != null) {
			timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
					"VULNERABLEDEVICES", "DISCOVERYTIME");
		}
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulnVersionDistDashCount(params.csUId,
						updateDeviceGrp, timeCriteria));
		return;
	}


}
