package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
	
	/**
	 * Imports firmware vulnerability state values from an uploaded CSV file
	 * (ip, cve, state per line), applies them to the stored resource and
	 * vulnerability records, writes history entries, records a user audit
	 * and sends the result back to the caller.
	 */
	public void updateFVVulnStates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		HashMap response =  new HashMap();
		boolean isSuccess = true;
		boolean isDataAdded = false;
		boolean isPartialUpdate = false;
		String statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.success");		
		Timestamp currTimeStamp = new Timestamp(new Date().getTime());

		try{

			InputStream is = null;                                             
			NCMFVInfoModelList dataList = new NCMFVInfoModelList();                

			try{
				HashMap<String,String> dataMap = new HashMap<String,String>();
				ArrayList<String> ipAddressList = new ArrayList<String>();
				HashSet<String> cveList = new HashSet<String>();

				is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
				if(is != null){
					BufferedReader br = new BufferedReader( new InputStreamReader(is));
					String line = br.readLine();

					// Reading stops at the first empty line or end of stream, so rows after a
					// blank line are never read.
					while( line != null && line.length() > 0 ){
						String[] rowArr = line.split(",");  
						// The next line is read before any skip below, so the continue never loops
						// on the same row.
						line = br.readLine();

						// Each row must have exactly three comma-separated fields; a row with a
						// comma inside a field or an extra column is dropped without being logged.
						if(rowArr.length != 3 || NCMFirmVulnCheckerUtil.isEmpty(rowArr[0]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[1])
								|| NCMFirmVulnCheckerUtil.isEmpty(rowArr[2])){
							continue;
						}

						String ipAddress = rowArr[0].trim();

						String cveid = rowArr[1].trim();

						String state = rowArr[2].trim();

						ipAddressList.add(ipAddress);
						cveList.add(cveid);
						// Key combines ip and cve, so a later row for the same pair replaces the
						// earlier state; the key is split back on "__" further down.
						String key = ipAddress + "__" + cveid;
						dataMap.put(key, state); 
						
					}

				}
				HashMap<String, Long> ipRsidMap = RESTApiQueryUtil.getInstance().getIpMappedRsidFromIpArr(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList));
				// Addresses that did not map as IPs are retried as host names; a value matching
				// both keeps its IP mapping because putAll only receives the leftovers.
				ipAddressList.removeAll(ipRsidMap.keySet());
				ipRsidMap.putAll(RESTApiQueryUtil.getRsidFromHostName(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList)));


				Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));  
				
				HashMap<String, Long> cveVulidMap = NCMFirmwareVulnerabilityUtil.getVulidsFromCve(cveList);

				HashMap<Long, ArrayList<Long>> resolvedResVulnMap =  new HashMap<Long, ArrayList<Long>>();  
				for (String key : dataMap.keySet()) {

					String state = dataMap.get(key);

					String[] keyArr = key.split("__");
					Long rsid = ipRsidMap.get(keyArr[0]);
					// The user's resource check runs before the not-found check, so an unknown ip
					// (null rsid) is reported as not available for the user.
					if(!resourceMap.containsKey(rsid)) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (ip not available for user) " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					if(!ipRsidMap.containsKey(keyArr[0])) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (ip not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					if(!cveVulidMap.containsKey(keyArr[1])) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (cve not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					
					NCMFVInfoModel dataModel = new NCMFVInfoModel(rsid, null, null);                
					// The raw file value is normalised here; null means the state text is not
					// recognised and the row is skipped.
					state = NCMFirmwareVulnerabilityUtil.getUpdatedStateVal(state);
					if(state == null){
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					else if(state != null && NCMFirmwareVulnerabilityUtil.getInstance().isToBeClosedState(state)){ 
						if(resolvedResVulnMap.containsKey(rsid)){  
							ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid); 
							vulnList.add(cveVulidMap.get(keyArr[1])); 
							resolvedResVulnMap.put(rsid, vulnList);
						}
						else {
							ArrayList<Long> vulnList = new ArrayList<Long>();
							vulnList.add(cveVulidMap.get(keyArr[1])); 
							resolvedResVulnMap.put(rsid, vulnList); 
						}
					}
					dataModel.setState(state);
					dataModel.setVulid(cveVulidMap.get(keyArr[1])); 
					dataList.add(dataModel);
				}
				
				if(resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()){
					// Tickets are closed before any state is written to the database, so a later
					// failure can leave tickets closed without the matching state change.
					NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			finally{
				if(is != null){
					is.close();
				}
			}
			

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			// The list is enriched before persisting; the column name and value used for history
			// rows come from this step.
			dataList = NCMFirmwareVulnerabilityUtil.getVulnInfoUpdatedDataList(dataList);

			// An empty list here ends in the generic exception handler, so its message becomes the
			// status message.
			if(dataList.getList().isEmpty()){
				throw new NCMException("No valid data found in input file");
			}

			try{
				// One bulk fetch per table with IN criteria on rsids and vulids; rows are then
				// matched per pair in memory, so the fetched set may hold extra combinations that
				// are simply not touched.
				Criteria rsidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataList.getRsidArr(), 8);
				Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataList.getVulnArr(), 8);
				DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsidStatusCri.and(vulidStatusCri));

				Criteria rsidCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataList.getRsidArr(), 8);
				Criteria vulidCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataList.getVulnArr(), 8); 
				DataObject vulnDobj = persistence.get("VULNERABLEDEVICES", rsidCri.and(vulidCri));

				DataObject cveHistoryAddDobj = new WritableDataObject();

				for(NCMFVInfoModel dataModel : dataList.getList()){
					Criteria ridCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataModel.getRsid(), 0);
					Criteria vulnCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataModel.getVulid(), 0);    
					Row vulnRow = vulnDobj.getRow("VULNERABLEDEVICES", ridCri.and(vulnCri));     

					boolean isAddRow = false;
					// A pair with no VULNERABLEDEVICES row is skipped, so no status or history row
					// is written for it.
					if(vulnRow == null){
						HashSet<Long> vulidList = new HashSet<Long>();
						vulidList.add(dataModel.getVulid());    
						continue;   
					}

					String previousState = String.valueOf((Object) vulnRow.get("STATE")); 

					// Unchanged states produce no write and no history entry; isDataAdded stays
					// false when every row matches.
					if(previousState.equals(dataModel.getState())){
						continue;
					}
					isDataAdded = true;
					vulnRow.set("STATE", dataModel.getState());
					if(isAddRow){
						vulnDobj.addRow(vulnRow);
					}
					else{
						vulnDobj.updateRow(vulnRow);
					}
					Object vulnInfoId = dataModel.getColumnValue();
					// When the vulnerability info row does not exist yet, a
					// NCMResourcesVulnerabilities row is added in the same data object, and its
					// VULN_INFO_ID is taken from that new row for the history row.
					if(dataModel.getColumnName().equalsIgnoreCase("DEVICE_INFO_ID")){
						Row resVulnRow = new Row("NCMResourcesVulnerabilities");
						resVulnRow.set("DEVICE_INFO_ID", dataModel.getColumnValue());
						resVulnRow.set("VULID", dataModel.getVulid());
						cveHistoryAddDobj.addRow(resVulnRow);
						vulnInfoId = resVulnRow.get("VULN_INFO_ID");
					}

					Row newRow = new Row("NCMCVEHistory");
					newRow.set("VULN_INFO_ID",vulnInfoId);
					newRow.set("STATE", dataModel.getState());
					newRow.set("COMMENT", "[NA]");
					newRow.set("UPDATEDTIME", currTimeStamp);
					cveHistoryAddDobj.addRow(newRow);

					Criteria ridStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataModel.getRsid(), 0);
					Criteria vulnStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataModel.getVulid(), 0);    
					Row statusRow = statusDobj.getRow("NCMFVResourceStatus", ridStatusCri.and(vulnStatusCri));     

					boolean isAddStatusRow = false;
					if(statusRow == null){
						isAddStatusRow = true;
						statusRow = new Row("NCMFVResourceStatus");
						statusRow.set("RESOURCEID",  dataModel.getRsid());
						statusRow.set("VULID", dataModel.getVulid());
					}
					statusRow.set("STATE", dataModel.getState());
					if(isAddStatusRow){
						statusDobj.addRow(statusRow);
					}
					else{
						statusDobj.updateRow(statusRow);
					}
				}

				DataObject clonedStatusObject = null;
				DataObject clonedVulnDobj = null;
				if(isDataAdded)
				{
					persistence.add(cveHistoryAddDobj);
					// Clones are taken before update so the copies sent on to central keep the
					// rows as they were prepared here.
					clonedStatusObject = (DataObject)statusDobj.clone();
					persistence.update(statusDobj);
					clonedVulnDobj = (DataObject)vulnDobj.clone();
					persistence.update(vulnDobj);
					NCMFirmwareVulnerabilityUtil.getInstance().clearFVResolvedNAStateAlarms();
				}

				try{
					// Only with server role 2 on a valid installation is the change forwarded;
					// failures here are printed and do not change the result.
					if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation() && isDataAdded){

						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedVulnDobj);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				throw e;
			}


		} catch (NCMFirmVulnException e) {
			e.printStackTrace();
			isSuccess = false;
			// Error codes 1 and 2 get a fixed failure message; other codes keep the default
			// message while isSuccess is false.
			if(e.getErrorCode() == 1 || e.getErrorCode() == 2 )
			{
				statusMsg = NmsUtil.GetString("ncm.fv.stateimport.failure.msg");
			}
			LOGGER.log(Level.SEVERE,"##### Exception occurred while updating firmare vulnerability state values through file "+e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
			statusMsg = e.getMessage();
		}

		// A run where nothing changed is reported as a failure, overriding any earlier message,
		// including exception messages.
		if(!isDataAdded)
		{
			isSuccess = false;
			statusMsg = NmsUtil.GetString("ncm.customTemplate.FileContainsMoreVariable");
		}



		try{
			// The audit is written whether or not the import succeeded; a failure in auditing does
			// not affect the response.
			String msg = isSuccess?(isPartialUpdate?(NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success")):NmsUtil.GetString("ncm.fv.stateimport.audit.success")):NmsUtil.GetString("ncm.fv.stateimport.audit.failure");               
			String remoteIpAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Partial success is reported only when at least one row was written and others were
		// skipped.
		if(isSuccess && isPartialUpdate){
			statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success");
		}
		response.put("isSuccess", isSuccess);
		response.put("statusMsg", statusMsg);
		params.resp.sendMapResponse(params, response);
	}

}
