/*
 * Matches resources against active credential rules and, for each match, schedules a credential
 * update to run later. runthroughCrRules loads the rules through getCrRuleDetails. It narrows each
 * rule's stored device query to resources that are still pending and, where the tags agree, hands
 * applyCredentialFromCrRule to NCMMethodScheduler. Rules are tried in list order, and a matched
 * resource leaves the pending list, so later rules never see it. applyCredentialFromCrRule turns
 * the scheduled Properties into a credential request map, marks the resource in progress, submits
 * the request, writes audit rows and triggers a backup.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.client.credential.NCMCredentialRequest;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMCrRuleUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMCrRuleUtil.class.getName());

	private static NCMCrRuleUtil instance = null;

	private NCMCrRuleUtil() {}

	public static NCMCrRuleUtil getInstance() {
		if (instance == null) {
			instance = new NCMCrRuleUtil();
		}
		return instance;
	}

	/**
	 * Returns the resources that no rule matched; a returned list equal to the input means nothing
	 * was scheduled. The overloads below pass null for crRuleIds, which is handed unchanged to the
	 * tag lookup and to getCrRuleDetails.
	 */
	public List<Long> runthroughCrRules(final List<Long> resourceIds, final List<Long>  crRuleIds, String userName){
		// Each map is keyed by object id and read back as a single Long tag id per resource or
		// rule.
		Map resTagMap = RESTApiQueryUtil.getInstance().getTagListforObjects(resourceIds, "NCMTagResource", "TAG_ID", "RESOURCEID");
		Map crRuleTagMap = RESTApiQueryUtil.getInstance().getTagListforObjects(crRuleIds, "NCMTagCrRuleMapping", "TAG_ID", "RULEID");
		List crRuleList = getCrRuleDetails(crRuleIds);
		List<Long> pendingResIds = new ArrayList<Long>();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;

		try{
			// A copy is used so the caller's list is never modified by the removals below.
			pendingResIds.addAll(resourceIds);
			conn = relapi.getConnection();
			// The loop stops early once every resource has been matched, so the remaining rules
			// are not queried.
			for (int i = 0; i< crRuleList.size() && pendingResIds.size()>0; i++){
				HashMap<String, Object> crRule = (HashMap<String, Object>) crRuleList.get(i);
				Long ruleID = (Long) crRule.get("RULEID");
				Long ruleTagId = (Long) crRuleTagMap.get(ruleID);
				// This query object comes from the list built by getCrRuleDetails for this call
				// and is changed in place here.
				SelectQuery sq = (SelectQuery) crRule.get("sq");
				Criteria cri = sq.getCriteria();
				// The pending-id IN filter is ANDed onto the rule's own device criteria, so only
				// unmatched resources that also satisfy the rule are returned.
				if(cri != null) {
					cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), pendingResIds.toArray(), QueryConstants.IN));
					sq.setCriteria(cri);
				} else {
					sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), pendingResIds.toArray(), QueryConstants.IN));
				}

				List<Column> selCols = sq.getSelectColumns();
				for (int j = 0; j < selCols.size(); j++) {
					sq.removeSelectColumn(selCols.get(j));
				}
				// Only RESOURCEID and RESOURCENAME are read from the result rows below.
				sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
				sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));

				try {
					ds = relapi.executeQuery(sq, conn);
					List<Long> matchedResourceIds = new ArrayList<Long>();
					while(ds.next()) {
						Properties props = new Properties();
						Long resId = (Long) ds.getValue("RESOURCEID");
						Long resTagId = (Long) resTagMap.get(resId);
						// A resource matches when either side has no tag or both tags are equal.
						// With rule tag 5 and resource tag 7 the resource is skipped and stays
						// pending. With rule tag 5 and an untagged resource it matches.
						if (ruleTagId == null || resTagId == null || ruleTagId.equals(resTagId)) {
						props.put("ruleId", crRule.get("RULEID"));
						props.put("ruleName", crRule.get("RULENAME"));
						// A null or empty user name is recorded as "System". These Properties keys
						// are read back by applyCredentialFromCrRule, so the names must stay in
						// step.
						if(userName != null && !"".equalsIgnoreCase(userName)) {
							props.put("loginName", userName);
						} else {
							props.put("loginName", "System");
						}
						props.put("combinationId", crRule.get("COMBINATIONID"));
						props.put("protocol", crRule.get("DISPLAYNAME"));
						props.put("profileId", crRule.get("PROFILEID"));
						props.put("profileName", crRule.get("PROFILENAME"));
						props.put("queryId",crRule.get("QUERYID"));
						props.put("resName", ds.getValue("RESOURCENAME"));
						matchedResourceIds.add(resId);
						LOGGER.log(Level.SEVERE,"#### props :" +props);
						Class[] argumentTypes = new Class[]{Long.class, Properties.class};
						Object[] arguments = new Object[]{(Long) ds.getValue("RESOURCEID"), props};
						// The target method is named by string, so these argument types must keep
						// matching applyCredentialFromCrRule's parameters. The call runs on the
						// credential util's scheduled executor, so this method returns before any
						// credential is applied.
						NCMMethodScheduler.builder(NCMCrRuleUtil.class, "applyCredentialFromCrRule").setArgumentTypes(argumentTypes).setArguments(arguments).setExecutor(NCMCredentialUtil.getScheduledExecutor()).schedule();
					}
					}
					// Matched resources are removed only after the whole result set is read, so
					// every row of one rule sees the same pending list.
					if(matchedResourceIds != null && matchedResourceIds.size() > 0) {
						pendingResIds.removeAll(matchedResourceIds);
					}
				} catch(Exception e){
					LOGGER.log(Level.SEVERE, "Exception is:", e);
				}finally{
					NCMServerUtil.closeDataSet(ds);
				}
			}
		} catch (Exception ex) {
		    LOGGER.log(Level.SEVERE, "Exception is:", ex);	 
		} finally {
			NCMServerUtil.closeConnection(conn);
		}
		return pendingResIds;
	}

	/**
	 * Returns true only when some rule matched and scheduled work for the resource. It returns
	 * false for a null id or an unmatched resource. True does not mean the credentials were
	 * applied.
	 */
	public boolean runthroughCrRules(Long resourceId, List<Long> crRuleIds, String userName){
		List<Long> resourceIds = new ArrayList<Long>();
		if(resourceId!=null){
			resourceIds.add(resourceId);
			List<Long> pendingIds = runthroughCrRules(resourceIds, crRuleIds, userName);
			if(pendingIds != null && pendingIds.contains(resourceId)){
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * With no user name, the scheduled update is recorded under "System".
	 */
	public boolean runthroughCrRules(Long resourceId){
		return runthroughCrRules(resourceId, null);
	}

	public boolean runthroughCrRules(Long resourceId, String userName){
		return runthroughCrRules(resourceId, null , userName);
	}

	/**
	 * Builds one HashMap per enabled rule (STATUS true). Each holds the rule's columns plus, under
	 * "sq", the device query built from its QUERYID. If an exception occurs, the rows collected so
	 * far are returned.
	 */
	public List getCrRuleDetails(List<Long> crRuleIds) {
		List crRuleList = new ArrayList();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;

		SelectQuery sq=NCMSelectQueryUtil.getCredentialRulesSQ(crRuleIds);
		Criteria cri = sq.getCriteria();
		// The STATUS filter is added whether or not the base query already has criteria, so
		// disabled rules are never returned.
		if (cri == null) {
			sq.setCriteria(new Criteria(new Column("NCMCredentialsRule", "STATUS"), Boolean.valueOf(true), QueryConstants.EQUAL));
		} else {
			sq.setCriteria(cri.and(new Column("NCMCredentialsRule", "STATUS"), Boolean.valueOf(true), QueryConstants.EQUAL));
		}
		try{
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while(ds.next()){
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("RULEID", ds.getValue("RULEID"));
				row.put("RULENAME", ds.getValue("RULENAME"));
				row.put("COMBINATIONID", ds.getValue("COMBINATIONID"));
				row.put("DISPLAYNAME", ds.getValue("DISPLAYNAME"));
				row.put("CREATED_BY", ds.getValue("CREATED_BY"));
				row.put("PROFILEID", ds.getValue("PROFILEID"));
				row.put("PROFILENAME", ds.getValue("PROFILENAME"));
				row.put("QUERYID", ds.getValue("QUERYID"));
				// A fresh query is built per rule and per call, which lets runthroughCrRules
				// change it without affecting other calls.
				SelectQuery sq1 =
						RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery((Long) ds.getValue("QUERYID"));
				row.put("sq", sq1);
				crRuleList.add(row);
			}

		} catch (Exception ex) {
		    LOGGER.log(Level.SEVERE, "Exception is:", ex);
            return crRuleList;
		} finally {
			NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
		}
		return crRuleList;
	}

	/**
	 * Writes one NCMCrRuleAudit row stamped with the current time; a DataAccessException
	 * propagates to the caller.
	 */
	public void addCrRuleAudit(String userName, Long ruleId, String ruleName, String resourceName, String profileName)
			throws DataAccessException {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Timestamp timestamp = new Timestamp(new Date().getTime());
		DataObject dobj = persistence.constructDataObject();
		Row row = new Row("NCMCrRuleAudit");
		row.set("RULEID", ruleId);
		row.set("RULENAME", ruleName);
		row.set("RESOURCENAME", resourceName);
		row.set("PROFILENAME", profileName);
		row.set("INVOKED_BY", userName);
		row.set("TIMESTAMP", timestamp);
		dobj.addRow(row);
		persistence.add(dobj);
	}

	/**
	 * Runs from the scheduler with the Properties built in runthroughCrRules. Failures are only
	 * logged, never rethrown.
	 */
	public void applyCredentialFromCrRule(Long resourceId, Properties taskProperties){
		try {
			String loginName = (String) taskProperties.get("loginName");
			String protocol = (String) taskProperties.get("protocol");
			Long ruleId = (Long) taskProperties.get("ruleId");
			String ruleName = (String) taskProperties.get("ruleName");
			String profileName = (String) taskProperties.get("profileName");
			String resourceName = (String) taskProperties.get("resName");
			Map credentialsMap = new HashMap();
			// Fixed defaults go into the request: SNMP port 161, Telnet 23, SSH 22, and ":" for
			// every login, password and enable prompt.
			credentialsMap.put("loginName", loginName);
			credentialsMap.put("SnmpPort", "161");
			credentialsMap.put("TELNET_PORT", "23");
			credentialsMap.put("TELNET_LOGINPROMPT", ":");
			credentialsMap.put("TELNET_PASSWORDPROMPT", ":");
			credentialsMap.put("TELNET_EnableUserNamePrompt", ":");
			credentialsMap.put("TELNET_EnablePasswordPrompt", ":");
			credentialsMap.put("SSH_PORT", "22");
			credentialsMap.put("SSH_LOGINPROMPT", ":");
			credentialsMap.put("SSH_PASSWORDPROMPT", ":");
			credentialsMap.put("SSH_EnableUserNamePrompt", ":");
			credentialsMap.put("SSH_EnablePasswordPrompt", ":");

			credentialsMap.put("protocolCombinationList", protocol);
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// The protocol combination is looked up by the display name carried over from the
			// rule.
			Criteria cri = new Criteria(new Column("NCMProtocolCombination", "DISPLAYNAME"), protocol, QueryConstants.EQUAL);
			DataObject dObj = persistence.get("NCMProtocolCombination", cri);
			Row protoCombinationRow= dObj.getFirstRow("NCMProtocolCombination");
			Long mgmtProtocolId=(Long)protoCombinationRow.get("MANAGEMENTPROTOCOLID");
			Long bulkTransferProtocolId=(Long)protoCombinationRow.get("TRANSFERPROTOCOLID");
			Long snmpProtocolId=NCMServerUtil.getProtocolId("SNMP");
			Long cliProtocolId=NCMServerUtil.getProtocolId("TELNET");
			Long sshProtocolId=NCMServerUtil.getProtocolId("SSH");
			boolean isSnmpModified=mgmtProtocolId.equals(snmpProtocolId) || bulkTransferProtocolId.equals(snmpProtocolId);
			boolean isCliModified=mgmtProtocolId.equals(cliProtocolId) || bulkTransferProtocolId.equals(cliProtocolId);
			boolean isSSHModified=mgmtProtocolId.equals(sshProtocolId) || bulkTransferProtocolId.equals(sshProtocolId);
			// Only one profile list is set. SNMP wins over SSH and SSH over Telnet, so a
			// combination with SSH management and SNMP transfer gets only SNMP_PROFILELIST.
			if (isSnmpModified) {
				credentialsMap.put("SNMP_PROFILELIST", profileName);
			} else if (isSSHModified) {
				credentialsMap.put("SSH_PROFILELIST", profileName);
			} else if (isCliModified) {
				credentialsMap.put("TELNET_PROFILELIST", profileName);
			}

			credentialsMap.put("RESOURCEID_LIST", String.valueOf(resourceId));

			NCMCredentialUtil credentialUtil = NCMCredentialUtil.getInstance();
			String[] resourceIds = new String[]{String.valueOf(resourceId)};
			try {
				// Status is set to in progress first and reset to updated in the finally block,
				// even when handleCredential throws.
				credentialUtil.setCredentialUpdateStatus(resourceIds, "CREDENTIALS_INPROGRESS");
				NCMCredentialRequest requestObject = new NCMCredentialRequest(credentialsMap);
				requestObject.setLoginName(loginName);
				RESTApiQueryUtil.getInstance().handleCredential(requestObject);
				// The rule audit, user audit and backup run in this order, and only after
				// handleCredential returns without an exception.
				NCMCrRuleUtil.getInstance().addCrRuleAudit(loginName, ruleId, ruleName, resourceName, profileName);
				ImportUsersUtil.userAudit(loginName, "N/A", "System", "", MessageFormat.format(NmsUtil.GetString("ncm.useraudit.credentialupdated"),resourceName));
				//trigger backup
				Long[] resources = new Long[1];
	            resources[0] = Long.valueOf(resourceIds[0]);
	            HashMap bkupmap = new HashMap();
	            bkupmap.put("deviceId", resources);
	            bkupmap.put("LoginName", loginName);
	            // The backup request carries a one-element Long array under "deviceId" and the
	            // login name under "LoginName".
	            APIOperationUtil.getInstance().exeBackupForDevice(bkupmap);
			}
	        catch (Exception ex) {
	            LOGGER.log(Level.SEVERE, "@@@ Exception while handleCredential via rule for resource " + resourceId + " in NCMApplyCrRuleTask @@@",ex);
	        }
			finally {
				credentialUtil.setCredentialUpdateStatus(resourceIds, "CREDENTIALS_UPDATED");
				// Fires after every attempt, successful or not.
				NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMCrRuleAudit");
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "@@@ Exception while associating credentials via rule for resource " + resourceId + " in NCMApplyCrRuleTask @@@",ex);
		}
	}

}
