package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Utility for compliance data: the resources a policy or device group covers, the policies mapped
 * to resources, rule and rule-group lookups, report criteria, and the handling of the CIS
 * policies. Every query goes through the persistence handle obtained in the constructor.
 */
public class ComplianceUtil {
	
	public static String dgReportPolicySearch = null;
    public static String dgReportRuleSearch = null;
	public static String dgReportResourceSearch = null;
	public static String policyReportRuleSearch = null;
	public static String policyReportResourceSearch = null;
	private static Logger logger = Logger.getLogger(ComplianceUtil.class.getName());
	private static ComplianceUtil complianceUtil = null;

	public static final String SIMPLE_CRITERIA = "Simple";
	public static final String ADVANCED_CRITERIA = "Advanced";
	public static final String ADVANCED_BLOCK_CRITERIA = "AdvancedBlockCriteria";

	public static final String SEVERITY_CRITICAL = "Critical";
	public static final String SEVERITY_MAJOR = "Major";
	public static final String SEVERITY_WARNING = "Warning";

	public static final boolean POLICYSTATUS_COMPLIANT = true;
	public static final boolean POLICYSTATUS_VIOLATION = false;

	public static final boolean RULESTATUS_SUCCESS = true;
	public static final boolean RULESTATUS_FAILURE = false;

	public static final String COMPCRI_ANY_FAILURE = "ANY_FAILURE";
	public static final String COMPCRI_IGNORE_WARN = "CRITICAL_MAJOR_FAILURE";

	public static final String RESOURCE_STATUS_COMPLIANT = "Compliant";
	public static final String RESOURCE_STATUS_NONCOMPLIANT = "Violation";
	public static final String RESOURCE_STATUS_DATA_NOT_AVAILABLE = "DataNA";

	public static final String OPERATOR_AND = "and";
	public static final String OPERATOR_OR = "or";
	public static final String OPERATOR_NA = "NA";

	public static final int SIMPLE_CONTAINS_ALL = 10;
	public static final int SIMPLE_DOES_NOT_CONTAIN_ANY = 20;
	public static final int SIMPLE_CONTAINS_EXACT = 30;
	public static final int SIMPLE_DOES_NOT_CONTAIN_EXACT = 40;
	public static final int ADV_CONTAINS_PATTERN = 80;
	public static final int ADV_DOES_NOT_CONTAIN_PATTERN = 90;

	public static final String ALL_RULES = "ALL_RULES";
	public static final String VIOLATED_RULES_ONLY = "VIOLATED_RULES_ONLY";
	public static final String COMPLIANT_RULES_ONLY = "COMPLIANT_RULES_ONLY";
	public final static String[] CIS_POLICIES = { "CIS Cisco IOS Policy", "CIS Cisco ASA Policy" };
	
	private Persistence persistence = null;
	/**
	 * Lookup failures are only logged, so persistence can stay null. Every later call on
	 * persistence would then throw a NullPointerException rather than the original exception.
	 */
	private ComplianceUtil(){
		try {
			persistence = NCMLookupUtil.getInstance().getPersistence();
        }catch(Exception e){
        	 logger.log(Level.SEVERE,"Exception while initializing ComplianceUtil",e);
        }
	}
	
	
	/**
	 * Lazy singleton without synchronization. Two threads calling this at the same time can each
	 * build their own instance, and each instance does its own persistence lookup.
	 */
	public static ComplianceUtil getInstance() {
		if (complianceUtil == null) {
			complianceUtil = new ComplianceUtil();
		}
		return complianceUtil;
	}
	
	
	/**
	 * Returns list of resources (Resource ID) which are associated to the policyID and can be viewed by the loginID
	 * @param compPolicyId
	 * @return list of resource id as long array or empty long array.
	 * @throws Exception
	 */
	public long[] getResourcesForPolicy(Long compPolicyId, Long loginId) throws Exception {
		return getResourcesForPolicy(compPolicyId, loginId, false);
	}
	
	/**
	 * @param compPolicyId
	 * @param loginId
	 * @param onlyManagedResources
	 * @return list of resource id as long array or an empty array
	 * @throws Exception
	 */
	public long[] getResourcesForPolicy(Long compPolicyId, Long loginId,boolean onlyManagedResources)  throws Exception {
		
		 Long[] compPolicyIds = {compPolicyId};
		return getResourcesForPolicy(compPolicyIds, loginId,onlyManagedResources);
	}
	
	
	/**
	 * Returns list of resources (Resource ID) which are associated to the policyIDs
	 * @param compPolicyIds
	 * @return list of resource id as long array or an empty array
	 * @throws Exception
	 */
	public long[] getResourcesForPolicy(Long[] compPolicyIds, Long loginId) throws Exception {
		return getResourcesForPolicy(compPolicyIds, loginId,false);
	}

    /**
     * Returns list of resources (Resource ID) which are directly associated to the policyID or associated to the policyId through the group Id.
     * @param compPolicyIds
     * @param onlyManagedResources
     * @return list of resource id as long array or an empty array
     * @throws Exception
     */
    public long[] getResourcesForPolicy(Long[] compPolicyIds, Long loginId, boolean onlyManagedResources)  throws Exception {
    	ArrayList resourceList = new ArrayList(); // No I18N
		// The user's device criteria is applied to both branches below, the direct policy map and
		// the device-group queries, so a login only sees resources it may view.
		Criteria cr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginId);
		
		SelectQuery queryImpl = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
		
		queryImpl.addSelectColumn(new Column("NCMPolicyResourceMap","*")); //No I18N				
		// Join type 2 is the same value the other inner-style joins in this class use. Resources
		// with no NCMPolicyResourceMap row for these policies therefore drop out here.
		Join join = new Join("NCMResource", "NCMPolicyResourceMap", new String[] {"RESOURCEID" }, new String[] {"RESOURCEID" }, 2); //No I18N
		queryImpl.addJoin(join);
		
		// Operator 8 is used throughout this class with array values, as an "in the list" match.
		// With several policy ids, a resource mapped to any one of them is returned.
		Criteria criteria= new Criteria(new Column("NCMPolicyResourceMap","COMPPOLICY_ID"),compPolicyIds,8);//No I18N
		criteria=criteria.and(cr);
		if(onlyManagedResources){
      	  criteria=RESTApiQueryUtil.getInstance().setManagedCriteriaTrue(criteria);
        }
		queryImpl.setCriteria(criteria);
		
		DataObject dObj = persistence.get(queryImpl);		
		Iterator itr = dObj.getRows("NCMPolicyResourceMap");//No I18N
		Row policyResMapRow = null;
		while(itr.hasNext())
		{
			policyResMapRow = (Row)itr.next();
			// A resource mapped directly to two of the given policies is added only once.
			if(!resourceList.contains(policyResMapRow.get("RESOURCEID"))) { //No I18N
				resourceList.add(policyResMapRow.get("RESOURCEID")) ; //No I18N
			}
		}
		
		
		queryImpl = new SelectQueryImpl(new Table("NCMPolicyDGMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap","*")); //No I18N				
		queryImpl.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_ID")); //No I18N
		queryImpl.addSelectColumn(new Column("NCMDeviceGroup","SELECTQUERYID")); //No I18N
		
		join = new Join("NCMPolicyDGMap", "NCMDeviceGroup", new String[] {"DEVICE_GROUP_ID" }, new String[] {"DEVICE_GROUP_ID" }, 2);//No I18N		
		queryImpl.addJoin(join);
					
		// No user criteria on this query. The policy-to-group mapping is read in full, and user
		// filtering happens per group on the resource query further down.
		criteria= new Criteria(new Column("NCMPolicyDGMap","COMPPOLICY_ID"),compPolicyIds,8);//No I18N
		queryImpl.setCriteria(criteria);
		
		dObj = persistence.get(queryImpl);		
		itr = dObj.getRows("NCMDeviceGroup");//No I18N
		Row dgRow = null;
		Long selectQueryId = null;
		SelectQuery selectQuery = null;
		while(itr.hasNext())
		{
			dgRow = (Row)itr.next();
			
			// Each group's membership is stored as a saved select query. The group's resources are
			// found by running that query, not by reading a static member table.
			selectQueryId = (Long)dgRow.get("SELECTQUERYID"); //No I18N
			// A group row with no SELECTQUERYID makes longValue() throw, and the whole method
			// fails.
			selectQuery = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(selectQueryId.longValue());
			// The saved query may carry no criteria of its own. In that case only the user
			// criteria is used, so the and() is never called on null.
			criteria = selectQuery.getCriteria();
			if (criteria == null) {
				criteria = cr;
			} else {
				criteria = criteria.and(cr);
			}
			if(onlyManagedResources){
	      	  criteria=RESTApiQueryUtil.getInstance().setManagedCriteriaTrue(criteria);
	        }
			selectQuery.setCriteria(criteria);
			
			DataObject resDO = persistence.get(selectQuery);
			// For each resource of the device group..
			Iterator resItr = resDO.getRows("NCMResource");//No I18N
			Long resId = null;
			while(resItr.hasNext()) {
				// If the resource is already added, it wont be added again.
				resId = (Long)((Row)resItr.next()).get("RESOURCEID");//No I18N
				// This is a linear contains on an ArrayList, so building the list is quadratic in
				// its size. Cheap for small groups, slow for very large policies.
				if(!resourceList.contains(resId))//No I18N
				{
					resourceList.add(resId);
				}
			}
		}
		
		// compPolicyIds is an array, so this logs its identity string, not the ids in it.
		logger.finest("ResourceList for policy " + compPolicyIds + " loginId " + loginId + " " + resourceList);
		int size = resourceList.size();
		// The result order is the direct mappings first, then the group members in the order the
		// queries return them. An empty list gives an empty array, never null.
		long returnArray[] = new long[size];
		for(int i=0; i<size; i++) {
			returnArray[i] = ((Long)resourceList.get(i)).longValue();
		}
		return returnArray;
    }
    
    /**
     * Returns list of resources (Resource ID) which are mapped to the device group.
     * @param deviceGroupId
     * @return list of resource id as long array
     * @throws Exception
     */
    public long[] getResourcesForDeviceGroup(Long deviceGroupId, Long loginId) throws Exception 
    {
    	return getResourcesForDeviceGroup(deviceGroupId, loginId, false);
    }
    
    
    /**
     * Returns list of resources (Resource ID) which are mapped to the device group.
     * @param deviceGroupId
     * @param onlyManagedResources
     * @return list of resource id as long array
     * @throws Exception
     */
    public long[] getResourcesForDeviceGroup(Long deviceGroupId, Long loginId, boolean onlyManagedResources) throws Exception 
    {
    	Criteria cr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginId);
    	Long selectQueryId = null;
		Row dgRow = null;
		SelectQuery selectQuery = null;
		// Operator 0 is the equality match used across this class.
		Criteria criteria = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"),deviceGroupId,0);//No I18N
		DataObject dObj = persistence.get("NCMDeviceGroup",criteria);//No I18N
		// Throws if the group id does not exist: getFirstRow finds no row, and the dgRow.get call
		// on the next line then fails.
		dgRow = dObj.getFirstRow("NCMDeviceGroup");
		selectQueryId = (Long)dgRow.get("SELECTQUERYID"); //No I18N
		selectQuery = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(selectQueryId.longValue());
		criteria = selectQuery.getCriteria();
		if (criteria == null) {
			criteria = cr;
		} else {
			criteria = criteria.and(cr);
		}
		
		selectQuery.setCriteria(criteria);
		// Unlike getResourcesForPolicy, the managed filter here goes in as a join through
		// setManagedStateHolderJoin, not as a criteria change. It is applied only after the user
		// criteria has been set on the query.
		if(onlyManagedResources)
        {
			selectQuery = RESTApiQueryUtil.getInstance().setManagedStateHolderJoin(selectQuery, 3, onlyManagedResources);
		}
				
		DataObject resDO = persistence.get(selectQuery);
		// For each resource..
		Iterator resItr = resDO.getRows("NCMResource");//No I18N
		ArrayList resourceList = new ArrayList();
		// The saved query's rows are taken as they come, with no duplicate check.
		while(resItr.hasNext()) {
			resourceList.add((Long)((Row)resItr.next()).get("RESOURCEID"));//No I18N
		}
		
		logger.finest("Resources for DeviceGroup : " + deviceGroupId + " " + resourceList); // No I18N
		int size = resourceList.size();
		long resArray[] = new long[size];
		for(int i=0; i<size; i++) {
			resArray[i] = ((Long)resourceList.get(i)).longValue();
		}
		return resArray;
    }

    
    /**
     * Collects the policy ids which are mapped to the resources given.
     * @param resourceIds
     * @param resPolicyListMap
     * @param overallPolicyList
     * @throws Exception
     */
    public void getMappedPolicies(long[] resourceIds, HashMap resPolicyListMap, ArrayList overallPolicyList) throws Exception
    {		
		// This relies on the rows being sorted by RESOURCEID (see getPoliciesMappedToResources).
		// The grouping loop below starts a new list each time the resource id changes.
		DataObject policyResMapDO = getPoliciesMappedToResources(resourceIds);

		Iterator itr = policyResMapDO.getRows("NCMPolicyResourceMap");//No I18N
		Row policyResMapRow = null;
		// -1 is taken as an id no real resource has, so the first row always starts a new list.
		long currentResId = -1;
		long resourceId = -1;
		Long policyId = null;
		ArrayList resPolicyList = null;
		
		// Rows are sorted by resource id, so consecutive rows of a resource share one list.
		while(itr.hasNext())
		{
			policyResMapRow = (Row)itr.next();		
			resourceId = ((Long)policyResMapRow.get("RESOURCEID")).longValue();
			policyId = (Long)policyResMapRow.get("COMPPOLICY_ID"); //No I18N
			// If the sort order were lost, a resource seen again later would get a fresh list, and
			// the put would overwrite its earlier policies.
			if(resourceId == currentResId)
			{
				resPolicyList.add(policyId);
			}
			else
			{
			       resPolicyList = new ArrayList();
				   resPolicyList.add(policyId);
				   resPolicyListMap.put(Long.valueOf(resourceId), resPolicyList);
				   currentResId = resourceId;
			}
			// overallPolicyList keeps each policy once, in first-seen order, across all the
			// resources.
			if(!overallPolicyList.contains(policyId))
			{
				overallPolicyList.add(policyId);
			}
		}
						
        // Policies mapped through device groups.
		getPoliciesMappedToDG(resourceIds, resPolicyListMap, overallPolicyList);
        logger.finest("resPolicyListMap : " + resPolicyListMap);
		logger.finest("overallPolicyList : " + overallPolicyList);
    }
        
	public DataObject getPoliciesMappedToResources(long[] resourceIds) throws Exception {	
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMPolicyResourceMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMPolicyResourceMap","*"));//No I18N
		// An empty resourceIds array is passed straight into the in-list criteria. How that
		// behaves is left to the query layer.
		Criteria criteria= new Criteria(new Column("NCMPolicyResourceMap","RESOURCEID"),resourceIds,8);
		queryImpl.setCriteria(criteria);
		// The ascending RESOURCEID sort is what getMappedPolicies depends on to group consecutive
		// rows. Do not remove it.
		SortColumn sortColumn = new SortColumn(new Column("NCMPolicyResourceMap","RESOURCEID"),true); //No I18N
		queryImpl.addSortColumn(sortColumn);
		return persistence.get(queryImpl);        	
    }

	public void getPoliciesMappedToDG(long[] resourceIds, HashMap resPolicyListMap, ArrayList overallPolicyList) throws Exception{
		// The ids are boxed into a list so they can be compared with the Long values read from the
		// group queries.
		ArrayList resourceIdList = new ArrayList();

		int len = resourceIds.length;
		for(int i=0; i<len; i++)
		{
			resourceIdList.add(new Long(resourceIds[i]));
		}
		
		// Every policy-to-group mapping is read, with no filter. Each mapped group's saved query
		// is then run once, whatever resourceIds holds.
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMPolicyDGMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_ID")); //No I18N
		queryImpl.addSelectColumn(new Column("NCMDeviceGroup","SELECTQUERYID")); //No I18N
		Join join = new Join("NCMPolicyDGMap", "NCMDeviceGroup", new String[] { "DEVICE_GROUP_ID" }, new String[] { "DEVICE_GROUP_ID" }, 2);
		queryImpl.addJoin(join);

		DataObject dObj = persistence.get(queryImpl);
		logger.finest("PolicyDGMap : " + dObj);
		
		
		Iterator itr = dObj.getRows("NCMDeviceGroup");//No I18N
		Long dgId = null;		
		Row dgRow = null;
		Long selectQueryId = null;
		SelectQuery selectQuery = null;
		while(itr.hasNext())
		{
			dgRow = (Row)itr.next();
			dgId = (Long)dgRow.get("DEVICE_GROUP_ID"); //No I18N
			logger.finest("DG Id : " + dgId);
			ArrayList dgPolicyList = new ArrayList();
			// Get the policy list for the device group.
			Criteria criteria = new Criteria(new Column("NCMPolicyDGMap","DEVICE_GROUP_ID"),dgId,0);//No I18N
			// This filters the rows already fetched in memory, not the database, so each group
			// gets only its own policy ids.
			Iterator itr1 = dObj.getRows("NCMPolicyDGMap",criteria);//No I18N
			while(itr1.hasNext())
			{
				Long policyId = (Long)((Row)itr1.next()).get("COMPPOLICY_ID");
				dgPolicyList.add(policyId);
			}
				
			selectQueryId = (Long)dgRow.get("SELECTQUERYID"); //No I18N
			selectQuery = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(selectQueryId.longValue());
			
                // For all the resources of the device group..
			DataObject resDO = persistence.get(selectQuery);
			Iterator resItr = resDO.getRows("NCMResource");//No I18N
            Long resId = null;
			while(resItr.hasNext())
	        {
				resId = (Long)((Row)resItr.next()).get("RESOURCEID");//No I18N
				// Group members outside the requested resources are skipped. Only the requested
				// ids ever appear in resPolicyListMap.
				if(resourceIdList.contains(resId))
				{
				    // Get the resource policy list.
					ArrayList resPolicyList = (ArrayList)resPolicyListMap.get(resId);
					if(resPolicyList == null) // If not put it..
					{
						resPolicyList = new ArrayList();
                        resPolicyListMap.put(resId,resPolicyList);
					}

					int dgPolicySize = dgPolicyList.size();
					for(int k=0; k<dgPolicySize; k++)
					{
						Long dgPolicyId = (Long)dgPolicyList.get(k);
						// A policy reached both directly and through a group, or through two
						// groups, is listed only once per resource.
						if(!resPolicyList.contains(dgPolicyId))	
						{		
							resPolicyList.add(dgPolicyId);
					    }
						if(!overallPolicyList.contains(dgPolicyId))
						{
							overallPolicyList.add(dgPolicyId);
						}
				    }
				}

			}
		}  
	}

	public DataObject getPoliciesMappedToDG(Long dgId) throws Exception{	
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMPolicyDGMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap","*"));//No I18N
		Criteria criteria= new Criteria(new Column("NCMPolicyDGMap","DEVICE_GROUP_ID"),dgId,0);
		queryImpl.setCriteria(criteria);
		return persistence.get(queryImpl);        	
	}
	
	
	
	// Gets all the data for the resources until the rules.

	public DataObject getExistingComplianceData(long[] resourceIds) throws Exception{
	
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourcesInfo"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMResourcesInfo","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap","*"));//No I18N

		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap","*"));//No I18N

		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap","*"));//No I18N

		queryImpl.addSelectColumn(new Column("NCMResourceCompStatus","*"));//No I18N

		// Every join here is type 2. A resource with no NCMResourceCompStatus row, or no
		// rule-level rows, is left out of the result, not returned with empty children.
		Join join = new Join("NCMResourcesInfo", "NCMResourcePolicyMap", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2); //No I18N
		queryImpl.addJoin(join);

		join = new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap", new String[] { "RESOURCE_POLICY_ID" }, new String[] { "RESOURCE_POLICY_ID" }, 2); //No I18N
		queryImpl.addJoin(join);

		join = new Join("NCMResourceRGroupMap", "NCMResourceRuleMap", new String[] { "RESOURCE_RULEGROUP_ID" }, new String[] { "RESOURCE_RULEGROUP_ID" }, 2); //No I18N
		queryImpl.addJoin(join);
		
		join = new Join("NCMResourcesInfo", "NCMResourceCompStatus", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2); //No I18N
		queryImpl.addJoin(join);
		
		Criteria criteria= new Criteria(new Column("NCMResourcesInfo","RESOURCEID"),resourceIds,8);//No I18N
		queryImpl.setCriteria(criteria);
		
		return persistence.get(queryImpl);        	
	}
	
	/**
	 * Unboxes compRuleId, so a null id throws a NullPointerException.
	 */
	public DataObject getCompRuleData(Long compRuleId) throws Exception{	
	    return getCompRuleData(new long[]{compRuleId.longValue()});
	}

    public DataObject getCompRuleData(long[] compRuleIds) throws Exception{
		SelectQuery sq =new SelectQueryImpl(new Table("NCMComplianceRule"));//No I18N
		sq.addSelectColumn(new Column("NCMComplianceRule","*"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleCriteria","*"));//No I18N
		
		Join join=new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		sq.addJoin(join);
		
		Criteria criteria= new Criteria(new Column("NCMComplianceRule","COMPRULE_ID"),compRuleIds,8);//No I18N
		
		sq.setCriteria(criteria);
		
		// Rules come back ordered by VIOLATION_SEVERITY, and each rule's criteria by SEQUENCE_NO.
		// Callers that check criteria in turn depend on this order.
		SortColumn sortColumn = new SortColumn(new Column("NCMComplianceRule","VIOLATION_SEVERITY"),true);  //No I18N
		sq.addSortColumn(sortColumn);  
		
		sortColumn = new SortColumn(new Column("NCMCompRuleCriteria","SEQUENCE_NO"),true);  //No I18N
		sq.addSortColumn(sortColumn);  		

		return persistence.get(sq);
    }    
    
    // Gets all the rules for the specified rule groups.
    public DataObject getRuleDataForRGs(long[] compRGIds) throws Exception{
		SelectQuery sq =new SelectQueryImpl(new Table("NCMCompRuleGroup"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_NAME"));//No I18N
		sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap","*"));//No I18N
		sq.addSelectColumn(new Column("NCMComplianceRule","*"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleCriteria","*"));//No I18N
	
		Join join=new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2);//No I18N
		sq.addJoin(join);
		
		join=new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		sq.addJoin(join);
		
		join=new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		sq.addJoin(join);
		
		Criteria criteria= new Criteria(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"),compRGIds,8);//No I18N
		sq.setCriteria(criteria);
		
		// Sorting by the group id first keeps each rule group's rules together, then by severity
		// and criteria sequence within the group.
		SortColumn sortColumn = new SortColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"),true);//No I18N
		sq.addSortColumn(sortColumn);
		
		sortColumn = new SortColumn(new Column("NCMComplianceRule","VIOLATION_SEVERITY"),true); //No I18N
		sq.addSortColumn(sortColumn);  
		sortColumn = new SortColumn(new Column("NCMCompRuleCriteria","SEQUENCE_NO"),true);  	 //No I18N
		sq.addSortColumn(sortColumn);  
		return persistence.get(sq);
    }     

    // Gets all the policies without the rule information.
    public DataObject getAllAvailablePolicies() throws Exception{
		SelectQuery sq =new SelectQueryImpl(new Table("NCMCompliancePolicy"));//No I18N
		sq.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_ID"));//No I18N
		sq.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_NAME"));//No I18N
		sq.addSelectColumn(new Column("NCMCompliancePolicy","DESCRIPTION"));//No I18N
		sq.addSelectColumn(new Column("NCMCompliancePolicy","CONFIG_TYPE"));//No I18N
		sq.addSelectColumn(new Column("NCMCompliancePolicy","COMPLIANCE_CRITERIA"));//No I18N

	       // Policies flagged MARKED_FOR_DELETE are hidden here. markedForDeleteCleanup removes
	       // them later, once no resource data refers to them.
	       Criteria criteria = new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),new Boolean(false),0);//No I18N
	       sq.setCriteria(criteria);

		return persistence.get(sq);
    }    
    
    // Gets all the rule groups without the rule information.
    public DataObject getAllAvailableRuleGrps() throws Exception{
		SelectQuery sq =new SelectQueryImpl(new Table("NCMCompRuleGroup"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"));//No I18N
		sq.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_NAME"));//No I18N

        Criteria criteria = new Criteria(new Column("NCMCompRuleGroup","MARKED_FOR_DELETE"),new Boolean(false),0);//No I18N
        sq.setCriteria(criteria);

        return persistence.get(sq);
    }    
    
    
    // Gets all the rules without the rule criteria information.
    public DataObject getAllAvailableRules() throws Exception{
		SelectQuery sq =new SelectQueryImpl(new Table("NCMComplianceRule"));//No I18N
		sq.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_ID"));//No I18N
		sq.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_NAME"));//No I18N
        Criteria criteria = new Criteria(new Column("NCMComplianceRule","MARKED_FOR_DELETE"),Boolean.FALSE,0);//No I18N
        sq.setCriteria(criteria);
        return persistence.get(sq);
    }

    /**
     * Returns null, not an empty array, when the lookup throws. Callers must check for null.
     */
    public long[] getAllCompRuleId(){
    	long ruleID[] = null;
    	try {
    		// Rules marked for delete are excluded, since getAllAvailableRules filters them out.
    		DataObject rulesDO=getInstance().getAllAvailableRules();
	    	Long id=null;
	    	List<Long> ruleIds = new ArrayList<Long>();
	    	Iterator ruleItr=rulesDO.getRows("NCMComplianceRule");//No I18N
	    	while(ruleItr.hasNext())
	        {
	    		id = (Long)((Row)ruleItr.next()).get("COMPRULE_ID");//No I18N
	    		ruleIds.add(id);
	        }
	    	ruleID = ArrayUtils.toPrimitive(
	    			ruleIds.toArray(new Long[ruleIds.size()]));
    	}catch(Exception e) {
    		logger.log(Level.SEVERE,"Exception while getting  rule Ids",e);
    	}
    	return ruleID;
    }
    
   


   /**
    * With isReturnAsString false, the ids are added to the caller's list and the same list is put
    * in the map. If ruleIdsList is null, the map holds null under RULE_IDS.
    */
   public HashMap getRulesForRuleGroup(Long compRuleGrpId, List ruleIdsList, boolean isReturnAsString) throws Exception{	
    	HashMap returnMap = new HashMap();
    	SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_ID"));//No I18N
		Join join = new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, //No I18N
				2);
		queryImpl.addJoin(join);
		Criteria criteria= new Criteria(new Column("NCMRuleGroupToRuleMap","COMPRULEGROUP_ID"),compRuleGrpId,0);//No I18N
		queryImpl.setCriteria(criteria);
		DataObject dObj = persistence.get(queryImpl);
		if(!isReturnAsString)
	   	{

	   		Iterator itr = dObj.getRows("NCMComplianceRule");//No I18N
			Long temp = null;		
			while(itr.hasNext())
			{
				temp = (Long)((Row)itr.next()).get("COMPRULE_ID");//No I18N
				// Ids already in the caller's list are not added again, so repeated calls for
				// several groups build one list without duplicates.
				if((ruleIdsList!=null)&&(!ruleIdsList.contains(temp)))
				{
					ruleIdsList.add(temp);
				}	
			}
			returnMap.put("RULE_IDS", ruleIdsList);//No I18N
	   	}	
	   	else
	   	{
	   		// In string mode the ids are joined with commas. Example: ids 4, 9 and 12 give
	   		// "4,9,12". A group with no rules leaves the value null.
	   		String ruleList = null;
	   		Iterator itr = dObj.getRows("NCMComplianceRule");//No I18N
			String temp = null;		
			while(itr.hasNext())
			{
				temp = ((Long)((Row)itr.next()).get("COMPRULE_ID")).toString();//No I18N
				if(ruleList == null)
				{
					ruleList = temp;
					
				}	
				else
				{
					ruleList = ruleList + "," + temp;				
				}
			}
			returnMap.put("RULE_IDS", ruleList);//No I18N				
	   	}
		return returnMap;
	}

    public String getRulesForRuleGroup(Long compRuleGrpId) throws Exception {
        // The empty list passed here is ignored, because string mode never touches it.
        HashMap map = getRulesForRuleGroup(compRuleGrpId, new ArrayList(), true);
        if (map != null && map.get("RULE_IDS") != null) {
            return (String) map.get("RULE_IDS");//No I18N
        }
        // Returns null when the group has no rules.
        return null;
    }

    /**
     * Retrieve the NCMComplianceRule ids associated with the rule group ids
     * and return the rule ids list as long array
     * @return long[] ruleId the rule ids associated with rule group ids
     * @param compRuleGrpId long[] rule group ids
     * @throws Exception
     */  

	public long[] getRulesForRuleGroup(long[] compRuleGrpId) throws Exception{
	    	
    	SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_ID"));//No I18N
		Join join = new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, //No I18N
				2);
		queryImpl.addJoin(join);
		Criteria criteria= new Criteria(new Column("NCMRuleGroupToRuleMap","COMPRULEGROUP_ID"),compRuleGrpId,8);//No I18N
		queryImpl.setCriteria(criteria);
		DataObject dObj = persistence.get(queryImpl);
		List ruleList = new ArrayList();
   		Iterator itr = dObj.getRows("NCMComplianceRule");//No I18N
		Long temp = null;		
		while(itr.hasNext())
		{
			temp = (Long)((Row)itr.next()).get("COMPRULE_ID");//No I18N
			ruleList.add(temp);
		}
		long ruleArray[] = new long[ruleList.size()];
		for(int i=0;i<ruleList.size();i++){
			// Unboxing cast. A null COMPRULE_ID would throw here.
			ruleArray[i]=(Long)ruleList.get(i);
		}
		return ruleArray;
	}

    /**
     * Same contract as getRulesForRuleGroup: in list mode it adds to rgIdList without duplicates,
     * and in string mode it returns a comma-joined string, or null when nothing is found.
     */
    public HashMap getRuleGrpsForPolicy(Long compPolicyId, List rgIdList, boolean isReturnAsString) throws Exception {
        HashMap returnMap = new HashMap();
    	SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"));//No I18N
		Join join = new Join("NCMPolicyToRuleGrpMap", "NCMCompRuleGroup", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, //No I18N
				2);
		queryImpl.addJoin(join);
		Criteria criteria= new Criteria(new Column("NCMPolicyToRuleGrpMap","COMPPOLICY_ID"),compPolicyId, 0);//No I18N
		queryImpl.setCriteria(criteria);
		DataObject dObj = persistence.get(queryImpl);
		if(!isReturnAsString)
	   	{

	   		Iterator itr = dObj.getRows("NCMCompRuleGroup");//No I18N
			while(itr.hasNext())
			{
				Long temp = (Long)((Row)itr.next()).get("COMPRULEGROUP_ID");//No I18N
				if((rgIdList!=null)&&(!rgIdList.contains(temp)))
				{
					rgIdList.add(temp);
				}
			}
			returnMap.put("RULE_GROUP_IDS", rgIdList);//No I18N
	   	}
	   	else
	   	{
	   		String ruleGrpList = null;
	   		Iterator itr = dObj.getRows("NCMCompRuleGroup");//No I18N
			String temp = null;		
			while(itr.hasNext())
			{
				temp = ((Long)((Row)itr.next()).get("COMPRULEGROUP_ID")).toString();//No I18N
				if(ruleGrpList == null)
				{
					ruleGrpList = temp;
				}	
				else
				{
					ruleGrpList = ruleGrpList + "," + temp;					
				}
			}
			returnMap.put("RULE_GROUP_IDS", ruleGrpList);//No I18N				
	   	}
		return returnMap;
	}

    public String getRuleGrpsForPolicy(Long compPolicyId) throws Exception {
    	HashMap map = getRuleGrpsForPolicy(compPolicyId, new ArrayList(), true);
        if (map != null && map.get("RULE_GROUP_IDS") != null) {//No I18N
            return (String) map.get("RULE_GROUP_IDS");//No I18N
        }
        return null;
    }
 
	/**
	 * Deletes items marked for delete only once no resource result refers to them. The order is
	 * rules, then rule groups, then policies.
	 */
	public void markedForDeleteCleanup() throws Exception
	{
	    logger.finest("markedForDeleteCleanup called");
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_ID"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap","RESOURCE_RULE_ID"));//No I18N
		// Join type 1 is paired with the null check on the joined key below. This keeps only the
		// marked rules that have no NCMResourceRuleMap row, that is, no stored per-resource
		// result.
		Join join = new Join("NCMComplianceRule", "NCMResourceRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" },1);//No I18N
		queryImpl.addJoin(join);
		
		Criteria cri = new Criteria(new Column("NCMComplianceRule","MARKED_FOR_DELETE"),new Boolean(true),0);//No I18N
		cri = cri.and(new Criteria(new Column("NCMResourceRuleMap", "RESOURCE_RULE_ID"), null, 0));//No I18N
		queryImpl.setCriteria(cri);
		
		DataObject dObj = persistence.get(queryImpl);
		if(!dObj.isEmpty())
		{
			// Null criteria deletes every NCMComplianceRule row in this data object, which holds
			// only the rows matched above. Rules still referenced by results are not in it.
			dObj.deleteRows("NCMComplianceRule", (Criteria)null);//No I18N
			logger.finest("Rules to delete : " + dObj);
			persistence.update(dObj);
		}

		queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap","RESOURCE_RULEGROUP_ID"));//No I18N
		// Same pattern for rule groups: a group is deleted only if no NCMResourceRGroupMap row
		// refers to it.
		join = new Join("NCMCompRuleGroup", "NCMResourceRGroupMap", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" },1);//No I18N
		queryImpl.addJoin(join);
		cri = new Criteria(new Column("NCMCompRuleGroup","MARKED_FOR_DELETE"),new Boolean(true),0);//No I18N
		cri = cri.and(new Criteria(new Column("NCMResourceRGroupMap", "RESOURCE_RULEGROUP_ID"), null, 0));//No I18N
		queryImpl.setCriteria(cri);
		dObj = persistence.get(queryImpl);
		if(!dObj.isEmpty())
		{
			dObj.deleteRows("NCMCompRuleGroup", (Criteria)null);//No I18N
			logger.finest("Rule Groups to delete : " + dObj);
			persistence.update(dObj);
		}
		
        queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_ID"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"));//No I18N
		// Same pattern for policies, checked against NCMResourcePolicyMap.
		join = new Join("NCMCompliancePolicy", "NCMResourcePolicyMap", new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" },1);//No I18N
		queryImpl.addJoin(join);		
		cri = new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),new Boolean(true),0);//No I18N
		cri = cri.and(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"), null, 0));//No I18N
		queryImpl.setCriteria(cri);
		dObj = persistence.get(queryImpl);
		if(!dObj.isEmpty()) {
			dObj.deleteRows("NCMCompliancePolicy", (Criteria)null);//No I18N
			logger.finest("Policies to delete : " + dObj);
			persistence.update(dObj);
		}
	}

	/**
	 * Retrieves the complete information of the policy which includes all the joins till rule table, till criteria table etc.
	 * @param policyIdArr
	 * @return complete rule information of the policies specified.
	 * @throws Exception
	 */
	public DataObject getCompletePolicyData(long[] policyIdArr) throws Exception{	
	
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMComplianceRule","*"));//No I18N
		
		queryImpl.addSelectColumn(new Column("NCMCompRuleCriteria","*"));//No I18N
		
		// All joins are type 2, so a policy with no rule group, or a group with no rules or no
		// criteria, does not appear in the result.
		Join join = new Join("NCMCompliancePolicy", "NCMPolicyToRuleGrpMap", new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 2);//No I18N
		queryImpl.addJoin(join);	
		
		join = new Join("NCMPolicyToRuleGrpMap", "NCMCompRuleGroup", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2);//No I18N
		queryImpl.addJoin(join);
		
		join = new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2);//No I18N
		queryImpl.addJoin(join);

		join = new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		queryImpl.addJoin(join);

		join = new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		queryImpl.addJoin(join);

		Criteria criteria= new Criteria(new Column("NCMCompliancePolicy","COMPPOLICY_ID"),policyIdArr,8);//No I18N
		queryImpl.setCriteria(criteria);
		
		// The nested sort (policy, group, rule, criteria sequence) keeps each policy's tree
		// together in the output, with the criteria in order.
		SortColumn sortColumn = new SortColumn(new Column("NCMCompliancePolicy","COMPPOLICY_ID"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		sortColumn = new SortColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		sortColumn = new SortColumn(new Column("NCMComplianceRule","COMPRULE_ID"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);

		sortColumn = new SortColumn(new Column("NCMCompRuleCriteria","SEQUENCE_NO"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		return persistence.get(queryImpl);
	}


   // Adds or updates the saved report criteria.
   public void updateReportCriteria(Long schedulerID, String repCriteria) {			  
  	  // Upsert keyed on SCHEDULE_ID: the row is updated if one exists, otherwise a new one is
  	  // inserted.
  	  Row crcriRow = null;
  	  try {
  		  // This empty object is only used as-is when the fetched one is empty. In the insert
  		  // branch, the row is added to the object persistence.get returned.
  		  DataObject crcriDO = new WritableDataObject();
  		  Criteria criteria = new Criteria(new Column("NCMComplianceReportCri","SCHEDULE_ID"),schedulerID,0);//No I18N
  		  crcriDO = persistence.get("NCMComplianceReportCri", criteria); //No I18N
  		  if(!crcriDO.isEmpty()) {
  			  crcriRow = crcriDO.getFirstRow("NCMComplianceReportCri");  //No I18N
  			  crcriRow.set("REPORT_CRITERIA", repCriteria);  //No I18N
  			  crcriDO.updateRow(crcriRow);
  			  persistence.update(crcriDO);
  		  }
  		  else {
  			  crcriRow = new Row("NCMComplianceReportCri"); //No I18N
  			  crcriRow.set("SCHEDULE_ID", schedulerID);  //No I18N
  			  crcriRow.set("REPORT_CRITERIA", repCriteria);  //No I18N
  			  crcriDO.addRow(crcriRow);
  			  persistence.add(crcriDO);
  		  }  
  		  
  	  }catch(Exception e) {
  		  logger.log(Level.SEVERE, "Issue Add/update Report Criteria ", e); //No I18N
  	  }
     }

   
    // Retrieves the Report Criteria saved for the given scheduleId
   public DataObject getReportCriteria(Long scheduleId)
   {
 	  DataObject repDO = null;
 	  try {
 		  // Uses a fresh persistence lookup that shadows the field, rather than the one cached in
 		  // the constructor.
 		  Persistence	persistence = NCMLookupUtil.getInstance().getPersistence();
 		  Row pkRow = new Row("NCMComplianceReportCri"); //No I18N
 		  pkRow.set("SCHEDULE_ID", scheduleId);  //No I18N
 		  // This is a lookup by primary key via a row that holds only SCHEDULE_ID. On any
 		  // exception the method returns null.
 		  repDO = persistence.get("NCMComplianceReportCri", pkRow); //No I18N
 	  }catch(Exception e) {
 		 logger.finest("Issue in getting Compliance Report Criteria ");
 	  }
 	  return repDO; 
   }
   
   /**
    * Get the rules associated with a policy.
    * @param policyId
    * @return an array of rule ids associated with the policy
    *
    */
   public long [] getRulesForPolicy(Long policyId){
	 return getRulesForPolicy(new long [] {policyId.longValue()});
   }
   
   /**
    * Returns null, not an empty array, if the query fails. Rule ids are read from the full policy
    * join, so a rule reached through two groups can appear twice.
    */
   public long [] getRulesForPolicy(long [] policyId){  
	   try{
	   DataObject dobj = getCompletePolicyData(policyId);
	   List ruleIdsList = new ArrayList();
	   // dobj.get on a column walks the rule rows of the data object, which holds each distinct
	   // rule row once.
	   Iterator it=dobj.get("NCMComplianceRule","COMPRULE_ID");
	   while(it.hasNext()){
		   ruleIdsList.add((Long)it.next());
	   }
	   long [] ruleIdArray = new long [ruleIdsList.size()];
	   for(int i=0; i<ruleIdsList.size();i++){
		   Long value = (Long)ruleIdsList.get(i);
		   ruleIdArray[i] = value.longValue();
	   }
	   return ruleIdArray;	   
	   }
	   catch(Exception ex){
		   logger.log(Level.FINE, "Exception in finding rules of policy"+policyId,ex);
	   }
	   return null;
   }     
    

  
   /**
    * Any exception yields 0, so a failed lookup cannot be told apart from "no compliant devices".
    */
   public int getCompliantDeviceCountOfRule(long policyId, long ruleId, long loginId, Long dgId)
   {
	   
	   try {
		   return getDeviceCountOfRule(policyId, ruleId, loginId, dgId, true);
	   }
	   catch (Exception e) {
		logger.log(Level.FINEST,"Exception in getting Compliant DeviceCount for Rule -->"+ ruleId +" in policy "+policyId);
		return 0;
	 }
   }

   
   public int getViolatedDeviceCountOfRule(long policyId, long ruleId, long loginId, Long dgId)
   {
	   try {
		   return getDeviceCountOfRule(policyId, ruleId, loginId, dgId, false);
	   }
	   catch (Exception e) 
	   {
		logger.log(Level.FINEST,"Exception in getting Violation DeviceCount for Rule -->"+ ruleId +" in policy "+policyId);
		}
	   return 0;
   }

   /**
    * Counts the distinct resources whose result row for this rule and policy has the given STATUS.
    * The count is limited to the resources the login can see, across the whole policy or within
    * one group.
    */
   private int getDeviceCountOfRule(long policyId, long ruleId, long loginId, Long dgId, boolean status) throws Exception {

	      int countValue = 0;
	      DataSet ds = null;
	      Connection conn = null;
	      try {
	         SelectQuery sq =new SelectQueryImpl(new Table("NCMResource")); //No I18N
	         sq.addSelectColumn(new Column("NCMResource","RESOURCEID").distinct().count()); //No I18N

	  	   	Join join1 = new Join("NCMResource","NCMResourcePolicyMap", 
	  	                 new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);  //No I18N
	  	  sq.addJoin(join1);
	  	  
	  	  Join join = new Join("NCMResourcePolicyMap","NCMResourceRGroupMap", 
				    new String []{"RESOURCE_POLICY_ID"},new String[]{"RESOURCE_POLICY_ID"}, 2);  //No I18N
			sq.addJoin(join);

			join = new Join("NCMResourceRGroupMap","NCMResourceRuleMap", 
				    new String []{"RESOURCE_RULEGROUP_ID"},new String[]{"RESOURCE_RULEGROUP_ID"}, 2);  //No I18N
	        sq.addJoin(join);
	        Criteria cri= new Criteria(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"),Long.valueOf(policyId),0);  //No I18N
	        Criteria cri1 = new Criteria(new Column("NCMResourceRuleMap", "COMPRULE_ID"), Long.valueOf(ruleId), 
		        		0);  //No I18N
	        Criteria cri2 = new Criteria(new Column("NCMResourceRuleMap", "STATUS") 
	        				,Boolean.valueOf(status) ,0);  //No I18N
   
	        long[] resArray = null;
			 // A null dgId means count across every resource of the policy. Otherwise only the
			 // group's members count.
			 if(dgId == null){
				 resArray = getResourcesForPolicy(new Long(policyId), Long.valueOf(loginId));
			 }else{
				 resArray = getResourcesForDeviceGroup(new Long(dgId), Long.valueOf(loginId));
			 }
			 
	        // When resArray is empty, the scope has no resources. What an empty in-list does is
	        // left to the query layer.
	        Criteria cri3 = new Criteria(new Column("NCMResource","RESOURCEID"), resArray, 8);  //No I18N
	         
	         cri = cri.and (cri1.and(cri2.and(cri3)));
	  
	        sq.setCriteria(cri);
	        RelationalAPI relapi = RelationalAPI.getInstance();
	        conn = relapi.getConnection();
	        ds = relapi.executeQuery(sq, conn);
	        if (!ds.next()) {
	        	 return 0;
	         }
	        // Assumes the count comes back as an Integer. Any other numeric type fails the cast,
	        // which the catch block logs and rethrows.
	        countValue = ((Integer)ds.getValue(1)).intValue();
	        logger.log(Level.ALL,"NO_OF DEVICES= "+ countValue + " COMPLIANCE STATUS= "+ status  +" for Rule "+ruleId+ " In PolicyId= "+policyId);
	      return countValue;
	      } catch (Exception e) {
	    	  logger.log(Level.SEVERE,"Exception in gettting device count for the rule " + ruleId, e);
	    	  throw e;
	      } finally {
	    	  NCMServerUtil.closeDataSet(ds);
	    	  NCMServerUtil.closeConnection(conn);
	      }
	 }

 /**
  * Counts the resources in scope that have no NCMResourcePolicyMap row at all, meaning no
  * compliance data has been stored for them yet.
  */
 public int getComplianceDataNotAvailCount(long policyId, long loginId, Long dgId) throws Exception {

	 int countValue = 0;
	 DataSet ds = null;
	 Connection conn = null;
	 try {
		  SelectQuery sq =new SelectQueryImpl(new Table("NCMResource")); //No I18N
		  sq.addSelectColumn(new Column("NCMResource","RESOURCEID").distinct().count()); //No I18N
	   		  
	  	   Join join = new Join("NCMResource","NCMResourcePolicyMap", 
				    new String []{"RESOURCEID"},new String[]{"RESOURCEID"}, 1);  //No I18N
			sq.addJoin(join);

			Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"), null, 0);  //No I18N
		  
			
			long[] resArray = null;
			 if(dgId == null){
				 resArray = getResourcesForPolicy(new Long(policyId), Long.valueOf(loginId));
			 }else{
				 resArray = getResourcesForDeviceGroup(new Long(dgId), Long.valueOf(loginId));
			 }
			 
		    Criteria cri2 = new Criteria(new Column("NCMResource","RESOURCEID"), resArray, 8);  //No I18N
		    Criteria cri= cri1.and(cri2);
		    
		   sq.setCriteria(cri);
		    RelationalAPI relapi = RelationalAPI.getInstance();
		    conn = relapi.getConnection();
		    ds = relapi.executeQuery(sq, conn);
		    if (!ds.next()) {
		    	 return 0;
		    }
		    countValue = ((Integer)ds.getValue(1)).intValue();
		    logger.log(Level.ALL,"NO_OF DEVICES= "+ countValue + " DATA NOT AVAILABLE STATUS    In PolicyId= "+policyId);
		return countValue;
	 } catch (Exception e) {
		 logger.log(Level.ALL,"Exception in calcluating DataNotAvailable Resources Count for Policy-->"+policyId);
		 return 0;
	 } finally {
		 NCMServerUtil.closeDataSet(ds);
		 NCMServerUtil.closeConnection(conn);
	 }
	}
 
   /**
    * Returns a map of rule id (long) to rule name (String) for the rules of the policy.
    * @param policyId
    * @return map of rule id to rule name
    * @throws Exception
    */
   public HashMap getRuleIdNameMapOfPolicy(long policyId) throws Exception{
	   HashMap ruleIdNameMap = new HashMap();
	   // Rule ids come from the full policy join, and names from the list of rules not marked for
	   // delete. A rule marked for delete is therefore left out of the map.
	   long [] ruleIds = getRulesForPolicy(Long.valueOf(policyId));
	   DataObject dobj = getAllAvailableRules();
	   Criteria cri = new Criteria(new Column("NCMComplianceRule","COMPRULE_ID"), ruleIds, 8);
	   Iterator it = dobj.getRows("NCMComplianceRule",cri);  //No I18N
	   while(it.hasNext()){
		   Row row = (Row)it.next();
		   long ruleId = ((Long)row.get("COMPRULE_ID")).longValue(); //No I18N
		   String ruleName = (String)row.get("COMPRULE_NAME"); //No I18N
		   // Keys are autoboxed to Long, so lookups must use Long keys, not Integer.
		   ruleIdNameMap.put(ruleId, ruleName);   
	   }
	   
	   return ruleIdNameMap;
   }

   
   public HashMap getPolicyNamesAssociatedToDG(long dgId) throws Exception {
	    HashMap returnMap = new HashMap();
   		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMPolicyDGMap"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap","*"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_ID"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_NAME"));//No I18N
		
		Join join = new Join(new Table("NCMPolicyDGMap"), new Table("NCMCompliancePolicy"), new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, //No I18N
				2);
		queryImpl.addJoin(join);
		
		Criteria criteria= new Criteria(new Column("NCMPolicyDGMap","DEVICE_GROUP_ID"),Long.valueOf(dgId),0);//No I18N
		queryImpl .setCriteria(criteria);	
		DataObject dobj = persistence.get(queryImpl);
		if(!dobj.isEmpty()) {
			Iterator it = dobj.getRows("NCMCompliancePolicy");  //No I18N
			while(it.hasNext()) {
				Row row = (Row)it.next();
				// Keys are the policy ids as strings, not Longs.
				String policyId = String.valueOf(row.get("COMPPOLICY_ID")); //No I18N
				String policyName = (String)row.get("COMPPOLICY_NAME"); //No I18N
				returnMap.put(policyId, policyName);
			}
		}
		return returnMap;
   }
    

   /**
    * Return resources based on the report Criteria
    * @param policyId
    * @param ruleId
    * @param resIds
    * @param reportCri
    * @return resource ids matching the report criteria
    * @throws Exception
    */
   public long[] getResourcesofReportCriteria(Long policyId, Long ruleId, long[] resIds, String reportCri) throws Exception{
	   Criteria statusCri = null;
	   // A null criteria, or ALL_RULES, returns the input array itself, unfiltered and not copied.
	   if(reportCri == null) {
		   return resIds;
	   }
	   if(reportCri.equals(ALL_RULES)) {
		   return resIds;
	   }
	   if(reportCri.equals(VIOLATED_RULES_ONLY)) {
		   statusCri = new Criteria(new Column("NCMResourceRuleMap","STATUS"), Boolean.valueOf(false), 0);//No I18N
	   }else if(reportCri.equals(COMPLIANT_RULES_ONLY)) {
		   statusCri = new Criteria(new Column("NCMResourceRuleMap","STATUS"), Boolean.valueOf(true), 0);//No I18N
	   }else if(reportCri.equals("DATA_NOT_AVAIL")) {//No I18N
		   statusCri = new Criteria(new Column("NCMResourceRuleMap","STATUS"), null, 0);//No I18N
	   }
       SelectQuery sq =new SelectQueryImpl(new Table("NCMResource")); //No I18N
       sq.addSelectColumn(new Column("NCMResource","RESOURCEID")); //No I18N

       Join join1 = new Join ("NCMResource","NCMResourcePolicyMap", 
                new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1);//No I18N
       sq.addJoin(join1);

       
     Join join2 = new Join ("NCMResourcePolicyMap","NCMResourceRGroupMap", 
         	new String[]{"RESOURCE_POLICY_ID"},new String[]{"RESOURCE_POLICY_ID"},1);//No I18N
     sq.addJoin(join2);
      
         Join join3 = new Join ("NCMResourceRGroupMap","NCMResourceRuleMap", 
              new String[]{"RESOURCE_RULEGROUP_ID"},new String[]{"RESOURCE_RULEGROUP_ID"},1);//No I18N
         sq.addJoin(join3);
		Criteria cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds, 8);//No I18N
		// Each filter also accepts null. A resource with no policy row or no rule row passes
		// through the type-1 joins and is still returned.
		Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"), policyId, 0).or(new Criteria(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"), null, 0));//No I18N
		Criteria cri2 = new Criteria(new Column("NCMResourceRuleMap","COMPRULE_ID"), ruleId, 0).or(new Criteria(new Column("NCMResourceRuleMap","COMPRULE_ID"), null, 0));//No I18N
		
		// For a reportCri value not handled above, statusCri stays null and is passed to and() as
		// it is.
		cri =cri.and(cri1.and(cri2.and(statusCri)));
	     
		sq.setCriteria(cri);
		DataObject dobj = persistence.get(sq);
		List list = new ArrayList();
		Iterator it = dobj.getRows("NCMResource"); //No I18N
		while(it.hasNext()) {
			Row row = (Row)it.next();
			Long resId = (Long)row.get("RESOURCEID"); //No I18N
			list.add(resId);
		}
		long[] resIdArray = new long[list.size()];
		
		for(int i=0; i<list.size();i++) {
			Long value = (Long)list.get(i);
			resIdArray[i] = value.longValue();
		}
		return resIdArray;
	}

	public DataObject getCompleteRGroupData(long[] rgIdIdArr) throws Exception{	
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup","*"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap","*"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMComplianceRule","*"));//No I18N
		queryImpl.addSelectColumn(new Column("NCMCompRuleCriteria","*"));//No I18N
		Join join = new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2);//No I18N
		queryImpl.addJoin(join);	
		join = new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		queryImpl.addJoin(join);
		join = new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2);//No I18N
		queryImpl.addJoin(join);
		Criteria criteria= new Criteria(new Column("NCMCompRuleGroup","COMPRULEGROUP_ID"),rgIdIdArr,8);//No I18N
		queryImpl.setCriteria(criteria);
		SortColumn sortColumn = new SortColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_NAME"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		sortColumn = new SortColumn(new Column("NCMComplianceRule","COMPRULE_ID"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		sortColumn = new SortColumn(new Column("NCMCompRuleCriteria","SEQUENCE_NO"),true);//No I18N
		queryImpl.addSortColumn(sortColumn);
		return persistence.get(queryImpl);
		}


    public List<String> getDeviceListForStatus(List resIds, String status) {
	    SelectQuery sq = new SelectQueryImpl(new Table("NCMResource")); //No I18N
		sq.addSelectColumn(new Column("NCMResource","*")); //No I18N
	    sq.addSelectColumn(new Column("NCMResourcesInfo","*")); //No I18N
	    sq.addSelectColumn(new Column("NCMResourceCompStatus","*")); //No I18N
	   
	    Join join = new Join("NCMResource","NCMResourcesInfo", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, 2);	    //No I18N
		sq.addJoin(join);
		
		// Join type 1 keeps resources with no status row. The null check on COMPLIANCE_STATUS then
		// picks them as DataNA.
		Join join1 = new Join("NCMResourcesInfo","NCMResourceCompStatus", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, 1);	    //No I18N
		sq.addJoin(join1);
		
		Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resIds.toArray(), 8); //No I18N
		Criteria cri = null;
		// status must not be null: calling equals on it throws before the query runs.
		if(status.equals(RESOURCE_STATUS_DATA_NOT_AVAILABLE)) {
			cri = new Criteria(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"), null, 0); //No I18N
		}else {
			cri = new Criteria(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"), status, 0); //No I18N
		}
		criteria =criteria.and(cri);
		sq.setCriteria(criteria);
			
		  RelationalAPI relApi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;
			List<String> list = new ArrayList<String>();
			try {
				conn = relApi.getConnection();
				ds = relApi.executeQuery(sq, conn);
				if(ds!=null) {
					while(ds.next()) {
						// Returns device names, not ids. On error, the names read so far are
						// returned.
						list.add(ds.getAsString("RESOURCENAME"));  //No I18N
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				NCMServerUtil.closeConnection(conn);
				NCMServerUtil.closeDataSet(ds);
			}
			
			return list;
	}
	
	/**
	 * Get the Compliance Block Criteria List 
	 * @param compRuleId
	 * @return list of block criteria maps (operator, condition, pattern)
	 */
	@SuppressWarnings("unchecked")
	public List<String> getCompBlockCriList(Long compRuleId) {
		Connection conn = null;
		DataSet ds = null;
		List blockCriteriaList = new ArrayList();
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			SelectQuery sq =new SelectQueryImpl(new Table("NCMCompRuleCriteria"));//No I18N
			sq.addSelectColumn(new Column("NCMCompRuleCriteria","CONDITION"));//No I18N
			sq.addSelectColumn(new Column("NCMCompRuleCriteria","PATTERN"));//No I18N
			sq.addSelectColumn(new Column("NCMCompRuleCriteria","OPERATOR"));//No I18N
			Criteria compRuleIdCri = new Criteria(new Column("NCMCompRuleCriteria","COMPRULE_ID"), compRuleId, 0);   //No I18N
			Criteria blockCri = new Criteria( new Column( "NCMCompRuleCriteria", "IS_BLOCK_CRITERIA" ), Boolean.TRUE , 0 ); //No I18N
			sq.setCriteria(compRuleIdCri.and(blockCri));
			ds = relapi.executeQuery(sq, conn);
			while(ds.next()) {
				String condition = ds.getAsString("CONDITION"); //No I18N
				String pattern = ds.getAsString("PATTERN"); //No I18N
				String operator = ds.getAsString("OPERATOR"); //No I18N
				Map cri = new HashMap();
				cri.put("operator", operator);
				// Condition 80 equals ADV_CONTAINS_PATTERN. Every other stored condition is shown
				// as "Should not contain".
				if(condition.equals(String.valueOf(80))) {
					cri.put("condition", "Should contain"); //No I18N
				}else {
					cri.put("condition", "Should not contain"); //No I18N
				}
				cri.put("pattern", pattern);
				blockCriteriaList.add(cri);
			}
		}catch(Exception e) {
			// On failure, an empty list replaces any entries already read, so the caller never
			// gets a partial list.
			blockCriteriaList = new ArrayList();
			e.printStackTrace();
		}finally {
			NCMServerUtil.closeConnection(conn);
			NCMServerUtil.closeDataSet(ds);
		}
		return blockCriteriaList;
	}
	
	public boolean isStandardPolicy(Long  policyId) {
		return getBooleanValue("NCMCompliancePolicy","COMPPOLICY_ID","IS_STANDARD",policyId);
	}
	
	public boolean isStandardRuleGroup(Long   groupId) {
		return getBooleanValue("NCMCompRuleGroup","COMPRULEGROUP_ID","IS_STANDARD", groupId);
	}
	
	public boolean isStandardRule(Long   ruleId) {
		return getBooleanValue("NCMComplianceRule","COMPRULE_ID","IS_STANDARD" , ruleId);
	}
	
	/**
	 * Reads one boolean column for one id. A missing row or a query error both give false.
	 */
	private boolean getBooleanValue(String tableName,String criteriaCol,String dataCol, Long id) {
		boolean result = false;
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq =new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName,criteriaCol));
		sq.addSelectColumn(new Column(tableName,dataCol));
		sq.setCriteria(new Criteria(new Column(tableName,criteriaCol), id, 0));
		RelationalAPI relapi = RelationalAPI.getInstance();
		try{				
	        conn = relapi.getConnection();
	        ds = relapi.executeQuery(sq, conn);
	        if(ds.next()) {
	        	result = ds.getAsBoolean(dataCol);
	        } 
		}catch(Exception e) {
			logger.log(Level.SEVERE,"##### Error in getting info for is default boolean value "+
					"| tableName= "+tableName+" | criteriaCol= "+criteriaCol+" | dataCol= "+dataCol+" | id= "+id);
		}finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return result;
	}
	
   /**
    * Keeps only the ids whose IS_STANDARD is false, removing the standard ones. On error, the ids
    * read so far are returned, possibly none.
    */
   public Long[] removeDefaultIds(String tableName,String dataCol,Long [] ids) {
		ArrayList<Long> result = new ArrayList<Long>();
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq =new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName,dataCol));
		sq.setCriteria(new Criteria(new Column(tableName,dataCol), ids, 8).and(
				new Criteria(new Column(tableName,"IS_STANDARD"), false, 0))); //No I18N
		RelationalAPI relapi = RelationalAPI.getInstance();
		try{				
	        conn = relapi.getConnection();
	        ds = relapi.executeQuery(sq, conn);
	        while(ds.next()) {
	        	result.add(ds.getAsLong(dataCol));
	        } 
		}catch(Exception e) {
			logger.log(Level.SEVERE,"##### Error in getting info for is default boolean value "+
					"| tableName= "+tableName+" | dataCol= "+dataCol+" | id= "+RESTApiQueryUtil.getInstance().getAsList(ids));
		}finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return RESTApiQueryUtil.getInstance().getAsLongArr(result);
	}

	
	/**
	 * Looks for any row with a CIS policy name, whatever its IS_STANDARD flag. A query error
	 * counts as "not present".
	 */
	private boolean isCISPresentInDb() {
		Connection conn=null;
		DataSet ds =null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		// Checks the NCMCompliancePolicy table for any of the CIS policy names.
		SelectQuery compQuery =new SelectQueryImpl(new Table("NCMCompliancePolicy")); //No I18N
		compQuery.addSelectColumn(new Column("NCMCompliancePolicy","*")); //No I18N

		compQuery.setCriteria((new Criteria(new Column("NCMCompliancePolicy","COMPPOLICY_NAME"), CIS_POLICIES, 8))); //No I18N

		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(compQuery, conn);
			if (!ds.next())
			  return false;
			else 
			  return true;
    		
		} catch (Exception e) {
    		logger.log(Level.SEVERE,"########## V2 Error occurred while checking CIS Policy is present in DB or not!!! "+e);

		}finally {
           NCMServerUtil.closeDataSet(ds);
           NCMServerUtil.closeConnection(conn);
		}
		
		return false;
	}

		/**
		 * Collects every QUERYID in the SelectQuery table, not only those of CIS groups. The list
		 * is sent with the policy request.
		 */
		private List getAllSelectQueryIds() {
	 
		List result=new ArrayList<>();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds=null;
		SelectQuery selectQuery =new SelectQueryImpl(new Table("SelectQuery")); //No I18N
		
		selectQuery.addSelectColumn(new Column("SelectQuery","*")); //No I18N

		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery, conn);
			while(ds.next()) {
				result.add(ds.getValue("QUERYID"));	//No I18N
			}
    		
		} catch (Exception e) {
    		logger.log(Level.SEVERE,"########## V2 Error occurred while getting the select query ids from DB !!! "+e);

		}finally {
           NCMServerUtil.closeDataSet(ds);
           NCMServerUtil.closeConnection(conn);
		}
		
		return result;
	}

	public void getCisPolicyDataFromCentral() {
		
		try {
			
			// If either CIS policy already exists, no request is sent, so the data is fetched only
			// when it is missing.
			boolean isDataPresent =isCISPresentInDb();
			if(isDataPresent) {
    		logger.log(Level.SEVERE,"########## V2 CIS Policies are present in DB, we are skipping the policy retrieval from Central");
			return;
			}
			// Notifying the central to resend the CIS policies when they are missing from the DB
			List selectQueryIds = getAllSelectQueryIds() ;
			NCMEEDataCollector.getInstance().notifyCisPolicyReqToCentral(selectQueryIds);
		} catch (Exception e) {
    		logger.log(Level.SEVERE,"########## Exception occurred while notifying the central for cisco CIS policy !!! "+e);
		}
	}
	

	/**
	 * The scheduler calls sendCisIOSPolicyToProbe by name with the argument types given here.
	 * Renaming that method, or changing its parameters, breaks the call without a compile error.
	 */
	public void sendCisIOSPolicyToProbeWithDelay(String regionId,List queryIds) {
			try {
				Class[] argumentTypes = {String.class, List.class};
				Object[] arguments = {regionId, queryIds};
	            NCMMethodScheduler.builder(ComplianceUtil.class, "sendCisIOSPolicyToProbe").setArgumentTypes(argumentTypes)	
	            .setArguments(arguments).schedule(); //No I18N
			} catch (Exception e) {
	    		logger.log(Level.SEVERE,"########## V2 Exception occurred in sendCisIOSPolicyToProbeWithDelay !!! "+e);

			}
		
	}
	
	public void sendCisIOSPolicyToProbe(String regionId,List queryIds) {	
				try {
					logger.log(Level.SEVERE,"########## V2 Going to send cisco CIS policy to probe !!! "+regionId);
					// A null or empty region means nothing is sent, and the call returns silently.
					if( regionId != null && ! regionId.equals("")) {
						// Setting Join for selectqueryId

						SelectQuery selectQuery =new SelectQueryImpl(new Table("SelectQuery")); //No I18N
						selectQuery.addSelectColumn(new Column("SelectQuery","*")); //No I18N
						selectQuery.addSelectColumn(new Column("SelectTable","*")); //No I18N
						selectQuery.addSelectColumn(new Column("JoinTable","*")); //No I18N
						selectQuery.addSelectColumn(new Column("JoinColumns","*")); //No I18N
						selectQuery.addSelectColumn(new Column("SelectColumn","*")); //No I18N
						selectQuery.addSelectColumn(new Column("SortColumn","*")); //No I18N
						selectQuery.addSelectColumn(new Column("Criteria","*")); //No I18N
						selectQuery.addSelectColumn(new Column("RelationalCriteria","*")); //No I18N

						Join join1 = new Join("SelectQuery", "NCMDeviceGroup", new String[] {"QUERYID" }, new String[] {"SELECTQUERYID" }, 2); //No I18N
						Join join2 = new Join("SelectQuery", "SelectTable", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join3 = new Join("SelectTable", "SelectColumn", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join4 = new Join("SelectTable", "SortColumn", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join5 = new Join("SelectTable", "JoinTable", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join6 = new Join("JoinTable", "JoinColumns", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join7 = new Join("SelectQuery","Criteria", new String[] {"QUERYID" }, new String[] {"QUERYID" }, 2); //No I18N
						Join join8 = new Join("Criteria","RelationalCriteria", new String[] {"CRITERIAID" }, new String[] {"CRITERIAID" }, 2); //No I18N

						selectQuery.addJoin(join1);
						selectQuery.addJoin(join2);
						selectQuery.addJoin(join3);
						selectQuery.addJoin(join4);
						selectQuery.addJoin(join5);
						selectQuery.addJoin(join6);
						selectQuery.addJoin(join7);
						selectQuery.addJoin(join8);

                         // Operator 9 is used here with the id list, which differs from the
                         // in-list operator 8 used elsewhere. With a null queryIds, only the
                         // group-name filter applies.
                         if(queryIds != null)
					     selectQuery.setCriteria(new Criteria(new Column("SelectQuery","QUERYID"),queryIds.toArray(), 9)); //No I18N

						// These group names must match the CIS device groups exactly, since the
						// group lookup below uses the same array.
						String [] dgNames = {"CIS Cisco IOS Group","CIS Cisco ASA Group"};
						Criteria dgCri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"), dgNames, 8); //No I18N
						
						// The name filter is combined with any id filter already set, so both must
						// hold when queryIds is given.
						if(selectQuery.getCriteria() == null) {
							selectQuery.setCriteria(dgCri);
						}else {
							selectQuery.setCriteria(selectQuery.getCriteria().and(dgCri));
						}	
						// Collects the select query, device group, select table, select column, join table and join column data.
						DataObject selectQueryDO = persistence.get(selectQuery);
						//Adding the DeviceGroup Table
						SelectQuery selectQueryDG =new SelectQueryImpl(new Table("NCMDeviceGroup")); //No I18N
						selectQueryDG.addSelectColumn(new Column("NCMDeviceGroup","*")); //No I18N
						// Group rows are fetched on their own. Each part is read separately and
						// merged into one data object before being sent.
						selectQueryDG.setCriteria(new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"), dgNames, 8)); //No I18N
						DataObject dgDobj = persistence.get(selectQueryDG);
						
                     	// Checks the NCMCompliancePolicy table. where name is 'CIS Cisco IOS Policy' or  'CIS Cisco ASA Policy'.
						SelectQuery compQuery =new SelectQueryImpl(new Table("NCMCompliancePolicy")); //No I18N
						compQuery.addSelectColumn(new Column("NCMCompliancePolicy","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMComplianceRule","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMCompRuleCriteria","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMCompRuleGroup","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMRuleGroupToRuleMap","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMPolicyToRuleGrpMap","*")); //No I18N
						compQuery.addSelectColumn(new Column("NCMPolicyDGMap","*")); //No I18N

						Join compJoin1 = new Join("NCMCompliancePolicy", "NCMPolicyToRuleGrpMap",
								new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 2); //No I18N
						Join compJoin2 = new Join("NCMCompliancePolicy","NCMPolicyDGMap",
								new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 2); //No I18N
						Join compJoin3 = new Join("NCMPolicyToRuleGrpMap", "NCMCompRuleGroup",
								new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2); //No I18N
						Join compJoin4 = new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap",
								new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, 2); //No I18N
						Join compJoin5 = new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule",
								new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2); //No I18N
						Join compJoin6 = new Join("NCMComplianceRule", "NCMCompRuleCriteria",
								new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 2); //No I18N
			            compQuery.addJoin(compJoin1);
			            compQuery.addJoin(compJoin2);
						compQuery.addJoin(compJoin3);
						compQuery.addJoin(compJoin4);
						compQuery.addJoin(compJoin5);
			            compQuery.addJoin(compJoin6);
						compQuery.setCriteria((new Criteria(new Column("NCMCompliancePolicy","COMPPOLICY_NAME"), CIS_POLICIES, 8))); //No I18N
						DataObject compDO = persistence.get(compQuery);
						
						// Merging puts the select query definitions, the groups and the policy
						// trees into one object, which the probe then receives as a single
						// payload.
						selectQueryDO.merge(dgDobj);
						selectQueryDO.merge(compDO);
						
						NCMEEDataCollector.getInstance().disCisIosPolicyToProbe(selectQueryDO, regionId);
					}            	
				}catch(Exception e) {
    			logger.log(Level.SEVERE,"####### V2 Exception occurred while sendCisIOSPolicyToProbe = " + e);

				}
		
	}
	
	public void updateCISIosPolicyData(HashMap<String, Object> notifyMap) {
		
		
			try {
			logger.log(Level.SEVERE,"####### V2 updateCISIosPolicyData !!!");
			
			DataObject dataObject = ((DataObject)notifyMap.get("DataObject"));
			// add inserts the rows. It does not merge, so data that already exists can make it
			// fail, in which case the check below is never scheduled.
			persistence.add(dataObject);
			//Initiating compliance check for CIS policies after the policies are added to the server.
	        NCMMethodScheduler.builder(this.getClass(), "runComplianceCheckForCisPolicies") 
	            .setDelay(3000L).schedule();
			
		}catch(Exception e) {
			logger.log(Level.SEVERE,"####### V2 Exception occurred in updateCISIosPolicyData = " + e);

		}

	}
	
	public void runComplianceCheckForCisPolicies() {
		
		try {
		
		Long [] cisIosPolicId = getCisPolicyIds();
		String userName =ITOMAAAUtil.getSuperAdminUserName(); 
		// Resources are resolved as the super admin, so visibility limits from user criteria do
		// not narrow the CIS check.
		long[] resourceIds = getResourcesForPolicy(cisIosPolicId,	NCMUserMgmtUtil.getInstance().getLoginID(userName));
		// With no resources, nothing is marked in progress and no check runs.
		if(resourceIds.length>0) {
		// The in-progress status goes on the ids performStatusCheck returns, and the check below
		// runs on those same ids.
		Long[] resIdArr = DeviceMgmtUtils.getInstance().performStatusCheck(NCMClientUtil.getInstance().getAsLongArray(resourceIds));
		DeviceMgmtUtils.getInstance().setInprogressStatusForOperation(resIdArr, userName, "ComplianceCheck");
	        // One check runs per CIS policy, so a failure on one policy does not stop the others.
	        // Those failures are logged.
	        for(Long policyId :cisIosPolicId) {
			ArrayList policyList= new ArrayList();
			policyList.add(policyId);
			
			try {
			
			ComplianceChecker.getInstance().runMulDeviceComplianceCheck(ArrayUtils.toPrimitive(resIdArr), policyList, userName,false);
			
			}catch(Exception e) {
		    	logger.log(Level.SEVERE,"####### Exception occurred in compliance check for CIS policy " + policyId, e);
		    }
	        }
		}
		
		}catch(Exception e) {
			logger.log(Level.SEVERE,"####### Exception occurred while runComplianceCheckForCIS " + e);

		}

	}
	
	
	public Long[] getCisPolicyIds() {
			ArrayList result =new ArrayList();
			Connection conn=null;
			DataSet ds =null;
			SelectQuery sq =new SelectQueryImpl(new Table("NCMCompliancePolicy")); //No I18N
			sq.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_ID")); //No I18N
			// Only standard policies with a CIS name count. A user policy that reuses a CIS name
			// is left out.
			sq.setCriteria( (new Criteria( new Column("NCMCompliancePolicy","COMPPOLICY_NAME"), CIS_POLICIES, 8))
					.and(new Criteria(new Column("NCMCompliancePolicy", "IS_STANDARD"), true, 0))); //No I18N
			RelationalAPI relapi = RelationalAPI.getInstance();
			try
			{	
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while(ds.next()) {
				result.add(ds.getAsLong("COMPPOLICY_ID")); //No I18N
			} 
		}catch(Exception e) {
			logger.log(Level.SEVERE,"##### Error in getting info for getCisIosPolicyId "+e);
		}finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		
		return RESTApiQueryUtil.getInstance().getAsLongArr(result);		
	}

  public void initiateCompliancePolicyChecks() {
	  NCMMethodScheduler.builder(this.getClass(), "runComplianceCheckForCisPolicies").schedule();
  }

  /**
   * The match ignores case. A null or empty name is never a CIS policy.
   */
  public boolean isCisPolicy(String policyName) {
	  if(policyName != null && !policyName.isEmpty()) {
	  for (String cisName : CIS_POLICIES) {
		if(cisName.equalsIgnoreCase(policyName)) {
			return true;
		}
	  }
	  return false;
	  }
	  else
		 return false;
  }
}
