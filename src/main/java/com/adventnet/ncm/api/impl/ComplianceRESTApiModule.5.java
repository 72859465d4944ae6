package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// REST API handler for compliance rules and rule groups.
public class ComplianceRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
	
	public Map copyRule(HashMap map) throws Exception
	{
		HashMap result = new HashMap();
		String msgKey = "ncm.addComplianceRuleSuccess";
		String newRuleName ="";
		boolean isSuccessMsg = true;
		try
		{
			List cloneList = RESTApiQueryUtil.getInstance().getCloneList(String.valueOf(map.get("COMP_CLONE_RULES")));
			Long loginId = (Long) map.get("loginId");
			Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
			for(int index = 0; index < cloneList.size(); index++)
			{
				Map cloneRule = (Map) cloneList.get(index);
				
				if(tagId != null) {
					Long cloneruleId = (Long) cloneRule.get("id");
					Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(cloneruleId, "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
					Long tagIdforRule = (Long) tagDetails.get("tagId"); 
					if(!tagId.equals(tagIdforRule)) {
						cloneList.remove(index);
						index--;
						continue;
					}
				}
				
				
				DataObject compRuleDO = ComplianceUtil.getInstance().getCompRuleData(Long.valueOf(String.valueOf(cloneRule.get("id"))));
				Row compRow = compRuleDO.getRow("NCMComplianceRule");
				String ruleName = (String) compRow.get("COMPRULE_NAME");
				newRuleName = (String) cloneRule.get("newName");
				String descr = (String) compRow.get("DESCRIPTION");
				String criteriaType = (String) compRow.get("CRITERIA_TYPE");
				String violationSeverity = (String) compRow.get("VIOLATION_SEVERITY");
				String remediationDescr = (String) compRow.get("REMEDIATION_DESCR");
				Long remediationTemplate = (Long) compRow.get("REMEDIATION_TEMPLATE_ID");
				boolean isSingleLineBlock = Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE")));
				ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(Long.valueOf(APIUtil.getInstance().getLoginId())));
				if((userTemplateList != null && !userTemplateList.contains(remediationTemplate)))
				{
					LOGGER.log(Level.SEVERE, "### User is not allowed to access this configlet :"+ remediationTemplate);
					remediationTemplate = 0L;
					
				}
				String loginName = (String) map.get("UserName");
				boolean isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
				String startBlockConfig = null;
				String endBlockConfig = null;
				String blockConditionVal = null;
				String blockCondition = "NONE";
				if(isBlockConfig) {
					startBlockConfig = (String) compRow.get("BLOCK_START");
					endBlockConfig = (String) compRow.get("BLOCK_END");
					blockCondition = (String) compRow.get("BLOCK_CONDITION");
					blockConditionVal = (String) compRow.get("BLOCK_COND_VALUE");
				}
				DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
				Row compRuleRow = new Row("NCMComplianceRule");
				compRuleRow.set("COMPRULE_NAME", newRuleName);
				compRuleRow.set("DESCRIPTION", descr);
				compRuleRow.set("CRITERIA_TYPE", criteriaType);
				compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
				compRuleRow.set("REMEDIATION_DESCR", remediationDescr);
				compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplate);
				compRuleRow.set("CREATED_BY", loginName);
				compRuleRow.set("LAST_MODIFIED_BY", loginName);
				compRuleRow.set("BLOCK_START", startBlockConfig);
				compRuleRow.set("BLOCK_END", endBlockConfig);
				compRuleRow.set("BLOCK_CONDITION", blockCondition);
				compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
				if(isSingleLineBlock){
					compRuleRow.set("IS_SINGLE_LINE", Boolean.valueOf(isSingleLineBlock));
				}
				dObj.addRow(compRuleRow);
				if (criteriaType.equals("Simple")){
					Row compCriRow = compRuleDO.getRow("NCMCompRuleCriteria");
					Row compRuleCriteria = new Row("NCMCompRuleCriteria");
					Integer condition = (Integer) compCriRow.get("CONDITION");
					String pattern = (String) compCriRow.get("PATTERN");
					String occrAllowed = (String) compCriRow.get("ALLOWED_COUNT");
					
					compRuleCriteria.set("COMPRULE_ID", compRuleRow.get("COMPRULE_ID"));
					compRuleCriteria.set("SEQUENCE_NO", new Integer(1));
					compRuleCriteria.set("CONDITION", condition);
					compRuleCriteria.set("ALLOWED_COUNT", occrAllowed);
					compRuleCriteria.set("PATTERN", pattern);
					dObj.addRow(compRuleCriteria);

				}
				else{
					Iterator rowItr = compRuleDO.getRows("NCMCompRuleCriteria");
					while(rowItr.hasNext()){
						Row compRuleCri = (Row)rowItr.next();
						String operator = (String)compRuleCri.get("OPERATOR");
						Integer condition = (Integer)compRuleCri.get("CONDITION");
						Integer seqNo = (Integer)compRuleCri.get("SEQUENCE_NO");
						String allowedCount = (String)compRuleCri.get("ALLOWED_COUNT");
						String pattern = (String)compRuleCri.get("PATTERN");
						Object ruleId = compRuleRow.get("COMPRULE_ID");
						boolean isBlockCriteria = Boolean.valueOf(String.valueOf(compRuleCri.get("IS_BLOCK_CRITERIA")));
						
						Row compRuleCriteria = new Row("NCMCompRuleCriteria");
						compRuleCriteria.set("COMPRULE_ID", ruleId);
						compRuleCriteria.set("SEQUENCE_NO", seqNo);
						compRuleCriteria.set("OPERATOR", operator);
						compRuleCriteria.set("CONDITION", condition);
						compRuleCriteria.set("PATTERN", pattern);
						compRuleCriteria.set("ALLOWED_COUNT", allowedCount);
						compRuleCriteria.set("IS_BLOCK_CRITERIA", Boolean.valueOf(isBlockCriteria));

						dObj.addRow(compRuleCriteria);
					}
				}
				LOGGER.finest("New Compliance Rule DO " + dObj);
				NCMLookupUtil.getInstance().getPersistence().add(dObj);
				Long ruleId = (Long)dObj.getFirstValue("NCMComplianceRule", "COMPRULE_ID");
				if(tagId != null) {
					Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId,ruleId, "NCMTagCompRule", "COMPRULE_ID");
					if((Boolean) mergeMap.get("isSuccess")) {
						dObj.merge((DataObject) mergeMap.get("DataObject"));
					}
				}

				NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMComplianceRule");
			}
		}
		catch(Exception e)
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
				e.printStackTrace();
				isSuccessMsg = false;
				LOGGER.log(Level.SEVERE, "Exception while duplicating compliance rule", e);
		}
		result.put("isSuccess", isSuccessMsg);
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), newRuleName));
		return result;
	}
	
	public void deleteRule(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {	
		Long[] ruleIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULE_ID"));
		params.resp.sendMapResponse(params,delRule(params.csUName, ruleIds));
	}

	public Map delRule(String userName,Long[] reqRulIds) throws Exception {
		HashMap result = new HashMap();
        String msgKey = "";
        boolean isSuccessMsg = true;
        String msg = null;
		try {
			if(NCMClientUtil.isDemo(userName)) { 
				result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", false);
				return result;
			}
			Long[] ruleIds = ComplianceUtil.getInstance().removeDefaultIds("NCMComplianceRule", "COMPRULE_ID", reqRulIds);
			if((reqRulIds.length > 0) && (ruleIds.length == 0)){
				result.put("statusMsg", NmsUtil.GetString("ncm.compliance.rule.delete.disabled"));
				result.put("isSuccess", false);
				return result;
			}
			msgKey = "ncm.deleteCompRuleSuccess";
			msg = deleteRules(ruleIds);
			if (msg != null)
			{
				msgKey = "ncm.deleteUsedCompRulesFailure";
				isSuccessMsg = false;
			}
			else if(reqRulIds.length != ruleIds.length){
				msgKey = "ncm.compliance.rule.delete.partial";

				LOGGER.log(Level.SEVERE ,"######### Default compliance rule cannot be deleted, deleting only " + RESTApiQueryUtil.getInstance().getAsList(ruleIds));
			}
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in PolicyMenuAction", e);
			isSuccessMsg = false;
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			NCMClientUtil.markTransactionForRollback();
		}
		if(msg == null){
			result.put("statusMsg", NmsUtil.GetString(msgKey));
		}else{
			result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), msg));
		}
		result.put("isSuccess", isSuccessMsg);
		return result;
	}	

	private String deleteRules(Long[] ruleIdArray) throws Exception
	{
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"));
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "RESOURCE_RULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "COMPRULE_ID"));
		Join join = new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		join = new Join("NCMComplianceRule", "NCMResourceRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		Criteria cri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleIdArray, QueryConstants.IN).and(new Criteria(new Column(
				"NCMComplianceRule", "IS_STANDARD"), Boolean.valueOf(false), QueryConstants.EQUAL));
		queryImpl.setCriteria(cri);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

		LOGGER.finest("Rule DO : " + dObj);

		if (!dObj.containsTable("NCMRuleGroupToRuleMap")) {

			Iterator resRuleMapItr = dObj.getRows("NCMResourceRuleMap");

			ArrayList runtimeRulesList = new ArrayList();

			Long ruleId = null;

			while (resRuleMapItr.hasNext()) {
				ruleId = (Long)((Row)resRuleMapItr.next()).get("COMPRULE_ID");

				if (!runtimeRulesList.contains(ruleId)) {
					runtimeRulesList.add(ruleId);
				}

			}

			LOGGER.finest("Rules with runtime data : " + runtimeRulesList);

			int size = runtimeRulesList.size();

			long[] runtimeRulesArr = new long[size];

			for (int i = 0; i < size; i++) {
				runtimeRulesArr[i] = ((Long)runtimeRulesList.get(i)).longValue();
			}

			Column compRuleIdCol = new Column("NCMComplianceRule", "COMPRULE_ID");

			cri = new Criteria(compRuleIdCol, runtimeRulesArr, QueryConstants.NOT_IN);

			dObj.deleteRows("NCMComplianceRule", cri);

			cri = new Criteria(compRuleIdCol, runtimeRulesArr, QueryConstants.IN);

			Iterator compRuleItr = dObj.getRows("NCMComplianceRule", cri);

			Boolean mfdStatus = Boolean.TRUE;

			Row compRuleRow = null;

			while (compRuleItr.hasNext()) {
				compRuleRow = (Row)compRuleItr.next();
				compRuleRow.set("MARKED_FOR_DELETE", mfdStatus);
				dObj.updateRow(compRuleRow);
			}

			LOGGER.finest("DO to be updated : " + dObj);

			NCMLookupUtil.getInstance().getPersistence().update(dObj);
			NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMComplianceRule");
		}
		else {
			String usedRuleNames = getCompRuleNames(dObj);
			return usedRuleNames;
		}
		return null;
	}

	private String getCompRuleNames(DataObject dObj)throws Exception
	{
		Iterator itr = dObj.getRows("NCMRuleGroupToRuleMap");
		String compRuleName = null;
		Row ruleGrpRuleMapRow = null, compRuleRow = null;
		String usedRuleNames = null;
		String ruleName = null;
		while(itr.hasNext()) {
			ruleGrpRuleMapRow = (Row) itr.next();
			compRuleRow = dObj.getRow("NCMComplianceRule", ruleGrpRuleMapRow);
			ruleName = (String)compRuleRow.get("COMPRULE_NAME");
			if(usedRuleNames != null) {
				if(usedRuleNames.indexOf(ruleName) == -1) {
					usedRuleNames = usedRuleNames + "," + ruleName;
				}
			}
			else {
				usedRuleNames = ruleName;
			}
		}		 
		return usedRuleNames;
	}
	
	public void associateRuleGroup(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception
	{			
		Map result = new HashMap();
		String msgKey = "ncm.addComplianceRuleGroupAssocaitedSuccess";
		boolean isSuccessMsg = true;		
		HashMap tmap = new HashMap();
		tmap.put("UserName", params.csUName);
		try
		{	
			String ruleIdStr = params.request.getParameter("COMPRULE_ID");
			List<Long> ruleIds = null;
			if(ruleIdStr != null && !ruleIdStr.equalsIgnoreCase("")) {
				ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);	
				tmap.put("COMPRULE_ID", ruleIds);
			}
			Boolean createNew = Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
			String ruleGroupName = params.request.getParameter("RULEGROUP_NAME");
			String ruleGroupDesc = params.request.getParameter("RULEGROUP_DESCR");
			if(createNew)
			{	
				HashMap map = new HashMap();
				map.putAll(tmap);
				map.put("RULEGROUP_NAME",ruleGroupName);
				map.put("RULEGROUP_DESCR", ruleGroupDesc);
				Map  resultMap = addRuleGroup(map, false);
				if(!(Boolean)resultMap.get("isSuccess")){
					params.resp.sendMapResponse(params,resultMap);
					return;
				}
			}
			boolean association = true;
			if(params.request.getParameter("forceUpdate") != null)
				association = !(Boolean.valueOf(params.request.getParameter("forceUpdate")));
			String rulegrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
			List<Long> ruleGroupIds = null;
			if(rulegrpIdStr != null && !rulegrpIdStr.equalsIgnoreCase("")) {
				ruleGroupIds = RESTApiQueryUtil.getInstance().getAsLongList(rulegrpIdStr);
				for(int i= 0;i<ruleGroupIds.size();i++)
				{
					HashMap map = new HashMap();
					map.putAll(tmap);
					List ruleList = new ArrayList();
					ruleList.addAll(ruleIds);
					map.put("COMPRULE_ID", ruleList);
					map.put("COMPRULEGROUP_ID", ruleGroupIds.get(i)+"");
					Map resultMap = addRuleGroup(map, true);
					if(!(Boolean)resultMap.get("isSuccess")){
						params.resp.sendMapResponse(params,resultMap);
						return;
					}	
				}
			}	
			if(!association){
				DataObject ruleDO = getRuleData(new Long(ruleIds.get(0)));
				Iterator ruleGrpRulMapItr = ruleDO.getRows("NCMRuleGroupToRuleMap");
				Row ruleGrpRuleMapRow = null, compRuleGrpRow;
				while(ruleGrpRulMapItr.hasNext()) {
					ruleGrpRuleMapRow = (Row) ruleGrpRulMapItr.next();
					Long ruleGId = (Long) ruleGrpRuleMapRow.get("COMPRULEGROUP_ID");
					if(ruleGroupIds == null || !ruleGroupIds.contains(ruleGId)){
						compRuleGrpRow = ruleDO.getRow("NCMCompRuleGroup", new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), ruleGId, QueryConstants.EQUAL));
						compRuleGrpRow.set("LAST_MODIFIED_BY", params.csUName);
						ruleDO.updateRow(compRuleGrpRow);
						ruleGrpRulMapItr.remove();

					}
				}
				NCMLookupUtil.getInstance().getPersistence().update(ruleDO);
			}
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error while associating rules to existing rule groups",e);
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
		}
		result.put("isSuccess", isSuccessMsg);
		result.put("statusMsg", NmsUtil.GetString(msgKey));
		params.resp.sendMapResponse(params,result);
	}
	
	public void addRuleGroup(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception 
	{	
		HashMap tmap = new HashMap();
		Map paramMap = params.request.getParameterMap();
		Iterator iter = paramMap.entrySet().iterator();
		tmap.put("loginId", params.csUId);
		while(iter.hasNext())
		{			
			Map.Entry<String,String[]> entry = (Map.Entry)iter.next();
			String key = entry.getKey();
			String value = entry.getValue()[0];
			tmap.put(key, value);
			
		}
		tmap.put("UserName", params.csUName);
		String ruleIdStr = params.request.getParameter("COMPRULE_ID");
		if(ruleIdStr != null && !ruleIdStr.equalsIgnoreCase("")) {
			try
			{
				List<Long> ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);	
				tmap.put("COMPRULE_ID", ruleIds);
				params.resp.sendMapResponse(params,addRuleGroup(tmap, false));
			} catch(Exception e){
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted",e);
			}	
		}
	}

}
