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
import com.adventnet.ncm.api.search.NCMCveSearchUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceRESTApiModule extends DefaultApiHandler {
	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
	public void saveFirmwareVulnerabilityCveStateValues(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		java.sql.Timestamp currTimeStamp=new java.sql.Timestamp(new Date().getTime());
		HashMap details = new HashMap();
		boolean isSuccess = true;
		String stateDet=params.request.getParameter("STATEDETAILS");
		JSONArray arr=new JSONArray(stateDet);
		HashMap<Long,String> vulStateMap = new HashMap<Long,String>();
		for(int i=0;i<arr.length();i++)
		{
			JSONObject obj=arr.getJSONObject(i);
			// Each STATEDETAILS entry must carry "vulid" and "state"; a missing key or a
			// non-numeric vulid throws here, before the try block, so the caller gets the
			// exception rather than an isSuccess=false response.
			Long vulnerableDeviceId=Long.valueOf(String.valueOf(obj.get("vulid")));
			String stateVal=String.valueOf(obj.get("state"));
			// A repeated vulid keeps only the last state given for it.
			vulStateMap.put(vulnerableDeviceId, stateVal);
		}
		try
		{
			Persistence persistence=NCMLookupUtil.getInstance().getPersistence();
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
			// Operator 8 matches any value in the array, so only rows whose ID was posted and
			// whose RESOURCEID is among the resources this user may access get updated; posted IDs
			// outside that set are silently ignored.
			Criteria cri=new Criteria(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"), vulStateMap.keySet().toArray(), 8);
			cri=cri.and(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8));
			DataObject dObj=persistence.get("VULNERABLEDEVICES",cri);
			NCMFVInfoModelList vulnInfoList = new NCMFVInfoModelList();
			HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap<>();
			for(Iterator iterator=dObj.getRows("VULNERABLEDEVICES"); iterator.hasNext();)
			{
				Row row=(Row)iterator.next();
				Long vulnerableDevicesId = (Long)row.get("Vulnerable_devices_ID");
				row.set("STATE", vulStateMap.get(vulnerableDevicesId));
				Long rsid = (Long) row.get("RESOURCEID");
				Long vulid = (Long) row.get("VULID");
				NCMFVInfoModel model = new NCMFVInfoModel(rsid, "Vulnerable_devices_ID", String.valueOf(vulnerableDevicesId));
				String state = vulStateMap.get(vulnerableDevicesId);
				// Only states the utility treats as closing are collected per resource, so their
				// tickets are closed in one batch after the loop rather than once per row.
				if(state != null && NCMFirmwareVulnerabilityUtil.getInstance().isToBeClosedState(state)){
					if(resolvedResVulnMap.containsKey(rsid)){
						ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
						vulnList.add(vulid);
						resolvedResVulnMap.put(rsid, vulnList);
					}
					else{
						ArrayList<Long> vulnList = new ArrayList<>();
						vulnList.add(vulid);
						resolvedResVulnMap.put(rsid, vulnList);
					}
				}
				model.setState(state);
				model.setVulid(vulid);
				vulnInfoList.add(model);
				dObj.updateRow(row);
			}
			if(resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()){
				NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
			}
			// The clone is taken before persistence.update so the central-server sync below gets
			// its own copy of the rows holding the new STATE values, separate from dObj as the
			// update leaves it.
			DataObject clonedObject=(DataObject)dObj.clone();
			persistence.update(dObj);
			
			Long[] affectedRsids = vulnInfoList.getRsidArr();
			Long[] vulids = vulnInfoList.getVulnArr();
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesVulnerabilities"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULN_INFO_ID"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULID"));
			Criteria vulidsCri = new Criteria(new Column("NCMResourcesVulnerabilities", "VULID"), vulids, 8);
			sq.setCriteria(vulidsCri);
			DataObject resourcesVulnDobj = persistence.get(sq);
			DataObject cveHistoryAddDobj = new WritableDataObject();
			HashMap<Long, Long> maxVersionDetails = NCMFirmVulnCheckerUtil.getLatestVersionId(null);
			
			Criteria rsIdStatusCri = new Criteria(new Column("NCMFVResourceStatus","RESOURCEID"), affectedRsids, 8);
			Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus","VULID"), vulnInfoList.getVulnArr(), 8);
			DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsIdStatusCri.and(vulidStatusCri));

			for(NCMFVInfoModel resourceInfo : vulnInfoList.getList()){
				// This assumes a status row exists for every resource and vulnerability pair
				// updated above; if one is missing, currStatusRow is null and the get below
				// throws, which sends the whole request to the outer catch after VULNERABLEDEVICES
				// has already been written.
				Row currStatusRow = statusDobj.getRow("NCMFVResourceStatus", 
						NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus",resourceInfo.getRsid())));
				Long deviceInfoId = (Long)currStatusRow.get("DEVICE_INFO_ID");
				Row resourceRow = resourcesVulnDobj.getRow("NCMResourcesVulnerabilities", NCMFirmVulnCheckerUtil.getVulnCri("NCMResourcesVulnerabilities", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getDeviceInfoCri("NCMResourcesVulnerabilities", deviceInfoId)));
				Object vulnInfoId = null;
				// With no vulnerability link for this device version, a new one is added against
				// the resource's latest version id, and the history row refers to whatever
				// VULN_INFO_ID the new row holds before it is persisted.
				if(resourceRow == null){
					Row ncmResRow = new Row("NCMResourcesVulnerabilities");
					ncmResRow.set("DEVICE_INFO_ID", maxVersionDetails.get(resourceInfo.getRsid()));
					ncmResRow.set("VULID", resourceInfo.getVulid());
					cveHistoryAddDobj.addRow(ncmResRow);
					vulnInfoId = ncmResRow.get("VULN_INFO_ID");
				}
				else{
					vulnInfoId = resourceRow.get("VULN_INFO_ID");
				}
				// Every state change adds a history row with the same timestamp for the whole
				// request and a placeholder comment.
				Row cveHistoryRow = new Row("NCMCVEHistory");
				cveHistoryRow.set("VULN_INFO_ID",vulnInfoId);
				cveHistoryRow.set("UPDATEDTIME", currTimeStamp);
				cveHistoryRow.set("COMMENT", "[NA]");
				cveHistoryRow.set("STATE", resourceInfo.getState());
				cveHistoryAddDobj.addRow(cveHistoryRow);

				Row statusRow = statusDobj.getRow("NCMFVResourceStatus",
						NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid()).and(NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid())));
				statusRow.set("STATE", resourceInfo.getState());
				statusDobj.updateRow(statusRow);
			}
			// History rows are added before the status rows are updated, and a failure in either
			// lands in the outer catch with isSuccess=false even though the earlier updates stay
			// committed.
			persistence.add(cveHistoryAddDobj);
			DataObject	clonedStatusObject=(DataObject)statusDobj.clone();
			persistence.update(statusDobj);
			// The sync to the central server is skipped unless the server role is 2 and the
			// installation is valid, and a failure there is only printed, so the local update
			// still counts as successful.
			try {
					if (NmsUtil.getServerRole()==2 && NCMEEUtil.getInstance().isValidInstallation()) {
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedObject);
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			// This runs after every successful save, whether or not any state given was a closing
			// one.
			NCMFirmwareVulnerabilityUtil.getInstance().clearFVResolvedNAStateAlarms();
		}
		catch(Exception e1)
		{   
			isSuccess=false;
			e1.printStackTrace();
			LOGGER.log(Level.SEVERE, "Error in updating Firmware vuln state values ==>  "+e1);
		}
		details.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, details);

	}
	/**
	 * Removing the two session keys before deactivating the search thread means a later poll on
	 * this session no longer finds the old search data; with no session, nothing is stopped and
	 * the reply still reports success.
	 */
	public void stopCveSearchTool(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap details = new HashMap();
		boolean isSuccess = true;
		String msg=NmsUtil.GetString("ncm.firmwarevulnerability.SearchStop");
		try
		{
			HttpSession session=req.getSession();

			if(session!=null)
			{
				session.removeAttribute("VULNERABILITY_DATA_SEARCH");
				session.removeAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT");
				NCMCveSearchUtil.getInstance().deactivateThread();
			}
			else
			{
				LOGGER.log(Level.SEVERE, "session is null");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			isSuccess = false;
			msg=NmsUtil.GetString("ncm.firmwarevulnerability.SearchCannotStop");
		}
		details.put("isSuccess", isSuccess);
		details.put("msg",msg);
		params.resp.sendMapResponse(params, details);
	}
	/**
	 * isProcessCompleted becomes true only when starting the search throws, so the client can stop
	 * polling; otherwise it stays false.
	 */
	public void getCveGridDetailsForSearchTool(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap details = new HashMap();
		boolean isProcessCompleted=false;

		try
		{
			String searchStr= params.request.getParameter("searchStr");
			NCMCveSearchUtil.getInstance().startSearch(req.getSession(),searchStr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			isProcessCompleted=true;
		}
		details.put("isProcessCompleted", isProcessCompleted);
		params.resp.sendMapResponse(params, details);
	}
	
	/**
	 * One output row is built per CVE: the left joins to reference links, and the vulnerability
	 * type that addSqlVulType puts in, repeat a CVE across result rows, so those rows are merged
	 * into its URL list and VULTYPE set.
	 */
	public void getSnapshotFirmwareVulnerabilityDetails(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception{
		LinkedHashMap <String,HashMap> cveDetails = new LinkedHashMap<>();
		JQGridRequestParams jqParams = (JQGridRequestParams)params;
		HashMap details = new HashMap();
		// A missing or non-numeric resourceId throws here, before any response is sent.
		Long resourceId=new Long(params.request.getParameter("resourceId"));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVREFERENCELINKS", "URL"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		Join join1	= new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
		sq.addJoin(join3);
		Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
		sq.addJoin(join4);
		// The equality on resourceId is combined with the user's accessible-resource list, so a
		// resource the user cannot access yields no rows instead of an error.
		Criteria cri		= new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"),resourceId, 0);
		Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		cri = cri.and(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8));
		sq.setCriteria(cri);
		ArrayList rowsList = new ArrayList();
		RESTApiQueryUtil.getInstance().addSqlVulType(sq);
		if(jqParams.ctx.getSortColumn()!=null){
			sq.addSortColumn(jqParams.ctx.getSortColumn());	
		}else{
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
		}
		NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		RESTApiQueryUtil.getInstance().addPagingForFirmwareVulTable(sq, jqParams, details , new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"), false);
		try
		{	
			conn=relapi.getConnection();
			ds=relapi.executeQuery(sq, conn);
			while(ds.next())
			{
				String cveId = ds.getAsString("CVEID");
				String url = ds.getAsString("URL");
				String vulType = ds.getAsString("TYPENAME");
				
				// The first row seen for a CVE fixes its RESOURCEID, severity and base score;
				// later rows only add URLs and types.
				if(cveDetails.containsKey(cveId)){
					HashMap detMap = cveDetails.get(cveId);
					if(url!=null){
						ArrayList prevUrl = (ArrayList)detMap.get("URL");
						prevUrl.add(url);
						detMap.put("URL", prevUrl);
					}
					if(vulType!=null){
						HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
						vulTypeList.add(vulType);
						detMap.put("VULTYPE", vulTypeList);	
					}
					cveDetails.put(cveId, detMap);
					continue;
				}
				HashMap detMap = new HashMap();
				detMap.put("RESOURCEID", ds.getValue("RESOURCEID"));
				detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
				detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
				ArrayList urlList = new ArrayList();
				if(url!=null){
					urlList.add(url);
				}
				detMap.put("URL",urlList);
				HashSet vulTypeList = new HashSet();
				if(vulType!=null){
					vulTypeList.add(vulType);
				}
				detMap.put("VULTYPE",vulTypeList);
				detMap.put("VULID",ds.getValue("VULID"));
				cveDetails.put(cveId, detMap);

			}
		}
		catch(Exception e)
		{
			// A query failure is only printed, and the response still goes out with whatever rows
			// were read up to that point.
			e.printStackTrace();
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		for(String cve:cveDetails.keySet()){
			HashMap detMap = cveDetails.get(cve);
			HashMap currRowMap = new HashMap();
			ArrayList currRowList = new ArrayList();
			currRowList.add(detMap.get("RESOURCEID"));
			currRowList.add(cve);
			// The CVE id is added twice, filling two grid columns.
			currRowList.add(cve);
			currRowList.add(detMap.get("VULTYPE"));
			currRowList.add(detMap.get("BASESCORE"));
			currRowList.add(detMap.get("SEVERITY"));

			currRowMap.put("cell", currRowList);
			rowsList.add(currRowMap);
		}

		details.put("rows", rowsList);
		// An empty grid gets a status note for the resource, explaining why it has no
		// vulnerabilities to show.
		if(rowsList.isEmpty())
		{
			details.put("vulnNote", NCMFirmwareVulnerabilityUtil.getVulnStatusNote(resourceId));
		}
		details.put("page", jqParams.ctx.pageNumber);
		params.resp.sendMapResponse(params, details);
	}
	
	public void getFirmwareVulnerabilityDashBoardTable(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap finalRowsMap = new HashMap();
		HashMap eachRowMap = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		List currRowList = new ArrayList();
		JQGridRequestParams jqParams = (JQGridRequestParams)params;
		finalRowsMap.put("page",jqParams.ctx.pageNumber);
		Long loginId = params.userId;
		boolean isDashboard=false;
		String severity = params.request.getParameter("SEVERITY");
		// Only "high", matched without regard to case, limits the table to the Critical and
		// Important severities; any other value or no value lists every severity.
		if(severity!=null && severity.equalsIgnoreCase("high")){
			isDashboard=true;
		}
		try
		{

			Column cveCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
			Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
			Column severityNameCol = new Column("NCMFVSeverityDetails", "SEVERITYID");
			Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(vulIdCol);
			sq.addSelectColumn(cveCol);
			sq.addSelectColumn(baseScoreCol);
			sq.addSelectColumn(severityNameCol);
			Join join1=new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"}, new String[]{"VULID"},Join.INNER_JOIN);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
			sq.addJoin(join2);
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);    
			Criteria resourceIdCri=new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
			sq.setCriteria(resourceIdCri);
			if(isDashboard){
				String[] highSevArr= {"Critical","Important"};
				Criteria highSevCri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), highSevArr, 8,false);
				sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri, null));
			}
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,"NCMFVVULNERABILITYDETAILS",jqParams,finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false); 
			List list = new ArrayList();
			list.add(vulIdCol);
			list.add(cveCol);
			list.add(baseScoreCol);
			list.add(severityNameCol);
			// Grouping on the vulnerability columns turns the VULNERABLEDEVICES rows into one line
			// per CVE, with COUNT giving the number of device entries affected by it.
			sq.setGroupByClause(new GroupByClause(list));
			Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
			countColumn.setColumnAlias("COUNT");
			sq.addSelectColumn(countColumn);
			Connection conn = null;
			DataSet ds = null;
			RelationalAPI relapi = RelationalAPI.getInstance();


			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());	
			}else{
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
			}
			// CVEID is added after the main sort as a tie-breaker, so CVEs sharing a base score
			// come out in a stable order between pages.
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			try
			{		
				conn=relapi.getConnection();
				ds=relapi.executeQuery(sq, conn);
				while(ds.next())
				{
					eachRowMap = new HashMap();
					currRowList = new ArrayList();
					Long vulId=(Long) ds.getValue("VULID");
					currRowList.add(vulId);
					currRowList.add(ds.getValue("CVEID"));
					currRowList.add(ds.getValue("BASESCORE2"));
					currRowList.add(ds.getValue("SEVERITYID"));
					// The fifth cell is a boolean flag that is true when the vulnerability is in
					// the user's exploitable set, which is fetched once before the query runs.
					currRowList.add(exploitableVuln.contains(vulId));
					currRowList.add((Integer)ds.getValue("COUNT"));
					eachRowMap.put("cell",currRowList);
					ListOfHashMaps.add(eachRowMap);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			finalRowsMap.put("rows",ListOfHashMaps);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
		 	e.printStackTrace(); 
		}
		// The response always goes out; after a failure it may hold only "page", with no "rows"
		// key.
		params.resp.sendMapResponse(params,finalRowsMap);
	}
}
