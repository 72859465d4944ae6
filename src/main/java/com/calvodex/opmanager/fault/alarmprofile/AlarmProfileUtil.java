/*
 * Builds and caches alarm-profile definitions and evaluates their conditions. The constructor
 * reads settings rows and the criteria XML into criteriaHandlers, then loads managed profiles into
 * the shared alarmProfiles map. getAlarmProfileObject turns one profile row and its association
 * rows into an AlarmProfile with criteria models and prebuilt queries, and it needs
 * criteriaHandlers to be filled first. Other helpers work out whether the selected items are
 * devices, interfaces or both, supply criteria and operator metadata, check business hours, and
 * evaluate a condition of logical criteria IDs against per-criterion results.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
public class AlarmProfileUtil
{
	/**
	 * Created lazily by getInstance; every caller shares the one instance and its maps.
	 */
	private static AlarmProfileUtil alarmProfileUtil = null;
	/**
	 * Keyed by each CRITERIAGROUP's ID attribute from the XML and filled only in the constructor;
	 * profile criteria JSON points into it by "id", and query building receives the whole map.
	 */
	private final Map<Integer, AlarmProfileCriteriaGroup> criteriaHandlers = new HashMap<>();
	/**
	 * Public, static cache of loaded profiles keyed by profile ID; initialiseAlarmProfiles adds
	 * and overwrites entries but never removes them.
	 */
	public static ConcurrentHashMap<Long, AlarmProfile> alarmProfiles = new ConcurrentHashMap<>();
	/**
	 * PropertyName to PropertyValue pairs from the AlarmProfileSettings table, read by
	 * getMaxProfileLimit.
	 */
	private final Properties settingsProps = new Properties();
	
	/**
	 * Maps lowercase day names to Calendar.DAY_OF_WEEK values, where Sunday is 1 and Saturday is
	 * 7, so validBusinessHour can match schedule keys against the current day.
	 */
	private final Map<String, Integer> dayOfWeek = new HashMap<String, Integer>()
	{{
		put("monday", 2);
		put("tuesday", 3);
		put("wednesday", 4);
		put("thursday", 5);
		put("friday", 6);
		put("saturday", 7);
		put("sunday", 1);
	}};
	
	/**
	 * Synchronized so two threads making the first call cannot both run the costly constructor and
	 * end up with different instances.
	 */
	public static synchronized AlarmProfileUtil getInstance() 
    {
        if (alarmProfileUtil == null) 
        {
        	alarmProfileUtil = new AlarmProfileUtil();
        }
        return alarmProfileUtil;
    }
	
	private AlarmProfileUtil()
	{
		// One try covers every step, so a failure in the settings query, the XML parse or any
		// group stops everything after it, including profile loading. The instance is still
		// created with whatever was filled in.
		try
		{
			SelectQuery aps = new SelectQueryImpl(new Table("AlarmProfileSettings"));
			aps.addSelectColumn(new Column("AlarmProfileSettings","*"));
			Iterator itaps = DataAccess.get(aps).getRows("AlarmProfileSettings");
			while(itaps.hasNext())
			{
				Row row = (Row)itaps.next();
				settingsProps.setProperty((String) row.get("PropertyName"), (String) row.get("PropertyValue"));
			}
			
			// First pass: FILTERGROUP name to its list of {key, value} pairs. Criteria refer to
			// these lists through their DEFAULTFILTER attribute.
			HashMap<String, ArrayList<HashMap<String, String>>> defaultFilters = new HashMap<>();
			DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
			Document document = builder.parse(FileConstants.CONF_ACTUALDIR + File.separator + "AlarmProfileCriteria.xml");
			NodeList filterGroupNodes = document.getElementsByTagName("FILTERGROUP");
			for (int i = 0; i < filterGroupNodes.getLength(); i++) 
			{
				Node filterGroupNode = filterGroupNodes.item(i);
				String filterName = ((Element)filterGroupNode).getAttribute("NAME");
				ArrayList<HashMap<String, String>> al = new ArrayList<>();
				NodeList filterNodes = filterGroupNode.getChildNodes();
				for(int j = 0;j < filterNodes.getLength();j++) 
				{
					// Only element children count, so whitespace text nodes between tags are
					// skipped.
					if(filterNodes.item(j).getNodeType() == Node.ELEMENT_NODE) 
					{
						Element filterElement = (Element)filterNodes.item(j);
						HashMap<String, String> tempMap = new HashMap<>();
						tempMap.put("key", filterElement.getAttribute("NAME"));
						tempMap.put("value", filterElement.getAttribute("VALUE"));
						al.add(tempMap);
					}
				}
				defaultFilters.put(filterName, al);
			}
			
			// Second pass: ADDITIONALVALUEGROUP name to {columnName, displayName} pairs, which a
			// CRITERIAGROUP picks through its VALUETYPES attribute.
			HashMap<String, ArrayList<HashMap<String, String>>> defaultValueTypes = new HashMap<>();
			NodeList valueGroupNodes = document.getElementsByTagName("ADDITIONALVALUEGROUP");
			for (int i = 0; i < valueGroupNodes.getLength(); i++) 
			{
				Node valueGroupNode = valueGroupNodes.item(i);
				String filterName = ((Element)valueGroupNode).getAttribute("NAME");
				ArrayList<HashMap<String, String>> al = new ArrayList<>();
				NodeList valueNodes = valueGroupNode.getChildNodes();
				for(int j = 0;j < valueNodes.getLength();j++) 
				{
					if(valueNodes.item(j).getNodeType() == Node.ELEMENT_NODE) 
					{
						Element filterElement = (Element)valueNodes.item(j);
						HashMap<String, String> tempMap = new HashMap<>();
						tempMap.put("columnName", filterElement.getAttribute("NAME"));
						tempMap.put("displayName", filterElement.getAttribute("VALUE"));
						al.add(tempMap);
					}
				}
				defaultValueTypes.put(filterName, al);
			}
			
			// Groups are built last because they look up both maps above by name. A name that is
			// not found hands a null list to the group or criterion.
			NodeList criteriaGroupNodes = document.getElementsByTagName("CRITERIAGROUP");
			for(int i = 0;i < criteriaGroupNodes.getLength();i++) 
			{
				Node criteriaGroupNode = criteriaGroupNodes.item(i);
				Element criteriaGroupElement = (Element)criteriaGroupNode;
				
				// A non-numeric ID makes Integer.valueOf throw, which ends the whole constructor
				// at this group.
				Integer id = Integer.valueOf(criteriaGroupElement.getAttribute("ID"));
				String groupName = criteriaGroupElement.getAttribute("NAME");
				String groupDisplayName = criteriaGroupElement.getAttribute("DISPLAYNAME");
				String tableJoin = criteriaGroupElement.getAttribute("TABLEJOIN");
				String tableAlias  = criteriaGroupElement.getAttribute("TABLEALIAS");
				String query = criteriaGroupElement.getAttribute("QUERY");
				String keyQuery = criteriaGroupElement.getAttribute("KEYQUERY");
				String module =	criteriaGroupElement.getAttribute("MODULE");
				Integer criteriaID = Integer.valueOf(criteriaGroupElement.getAttribute("ID"));
				String dynamicModel = criteriaGroupElement.getAttribute("dynamicModel");
				String valueTypes = criteriaGroupElement.getAttribute("VALUETYPES");
				
				AlarmProfileCriteriaGroup aplGroup = new AlarmProfileCriteriaGroup(id, groupName, groupDisplayName, tableJoin, tableAlias, query, keyQuery, module, dynamicModel, defaultValueTypes.get(valueTypes));
				
				NodeList criteriaNodes = criteriaGroupNode.getChildNodes();
				for(int j = 0;j < criteriaNodes.getLength();j++)
				{
					if(criteriaNodes.item(j).getNodeType() == Node.ELEMENT_NODE) 
					{
						Element criteriaElement = (Element)criteriaNodes.item(j);
					
						String name = criteriaElement.getAttribute("NAME");
						String displayName = criteriaElement.getAttribute("DISPLAYNAME");
						String columnType = criteriaElement.getAttribute("TYPE");
						String defaultFilterName = criteriaElement.getAttribute("DEFAULTFILTER");
						String unit  = criteriaElement.getAttribute("UNIT");
						String innerTableAlias = criteriaElement.getAttribute("TABLEALIAS");
						String innerTableJoin = criteriaElement.getAttribute("TABLEJOIN");
						
						aplGroup.addCriteria(new AlarmProfileCriteria(name, displayName, columnType, defaultFilters.get(defaultFilterName), unit, innerTableJoin, innerTableAlias));
					}
				}
				// When two groups share an ID, the later one in the document replaces the earlier
				// one.
				criteriaHandlers.put(criteriaID, aplGroup);
			}
			
			// Runs after criteriaHandlers is complete, because building each profile resolves its
			// criteria against it.
			initialiseAlarmProfiles();
		}
		catch(Exception e)
		{
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"Failed to initialize AlarmProfile", e);
		}
	}
	
	public Map<Integer, AlarmProfileCriteriaGroup> getCriteriaHandlers() 
	{
		return criteriaHandlers;
	}
	
	public int getAlarmProfileCount()
	{
		// Counts every AlarmProfile row, including unmanaged ones that never enter the cache.
		return DBQueryUtil.getDataAsInt("SELECT COUNT(ProfileId) FROM AlarmProfile");
	}
	
	public int getMaxProfileLimit()
	{
		// Falls back to 100 when the setting is absent. A non-numeric value makes parseInt throw.
		if(settingsProps.getProperty("maxProfileLimit")!=null)
		{
			return Integer.parseInt(settingsProps.getProperty("maxProfileLimit"));
		}
		else
		{
			return 100;
		}
	}

	/**
	 * Equality already counts as exceeded: with the default limit, 100 stored profiles gives 100
	 * >= 100, which is true.
	 */
	public boolean isProfileExceeded() 
	{
		if(getAlarmProfileCount()>=getMaxProfileLimit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Loads the managed profiles together with their associated MOIDs and puts them into
	 * alarmProfiles. An existing entry with the same ID is overwritten, and profiles absent from
	 * the DB are not removed. A profile that fails to load is logged and skipped, and loading
	 * continues with the rest.
	 */
	public void initialiseAlarmProfiles()
	{
		try
		{
			SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
			sqi.addSelectColumn(new Column("AlarmProfile", "*"));
			sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
			// The join brings each profile's association rows into the same DataObject, so they
			// can be fetched per profile row below without another query.
			sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[] { "ProfileId" }, new String[] { "ProfileId" }, 1));
			sqi.setCriteria(new Criteria(new Column("AlarmProfile","Manage"), true,0));
			DataObject alarmProfileDObj = DataAccess.get(sqi);

			if (!alarmProfileDObj.isEmpty()) 
			{
				Iterator iter = alarmProfileDObj.getRows("AlarmProfile");
				while(iter.hasNext())
				{
					Row alarmProfileRow = (Row)iter.next();
					try
					{
						// Returns only the association rows linked to this profile row, giving the
						// MOIDs selected for it.
						Iterator associateItr = alarmProfileDObj.getRows("AlarmProfileAssociation",alarmProfileRow);
						AlarmProfile alarmProfileObj = getAlarmProfileObject(alarmProfileRow, associateItr);
						alarmProfiles.put(alarmProfileObj.getProfileID(), alarmProfileObj);
					}
					catch (Exception e)
					{
						OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Failed to load AlarmProfile " + alarmProfileRow.get("ProfileId"), e);
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile initialization failed with following err", e);
		}
	}
	
	/**
	 * Copies the row's columns, collects the associated MOIDs, derives the sub-module, parses the
	 * trigger and rearm criteria JSON, and then builds the execution queries. The setters run
	 * before setProfileExecutionQueries because that method reads the module, sub-module, selected
	 * items and criteria from the object.
	 */
	public AlarmProfile getAlarmProfileObject(Row alarmProfileRow, Iterator associateItr)
	{
		AlarmProfile alarmProfileObj = new AlarmProfile();
		
		alarmProfileObj.setProfileID((Long)alarmProfileRow.get("ProfileId"));
		alarmProfileObj.setProfileName((String)alarmProfileRow.get("Name"));
		alarmProfileObj.setDesc((String)alarmProfileRow.get("Description"));
		alarmProfileObj.setManage((Boolean)alarmProfileRow.get("Manage"));
		alarmProfileObj.setModule((Integer)alarmProfileRow.get("ModuleId"));
		alarmProfileObj.setTimeInterval((Integer)alarmProfileRow.get("TimeInterval"));
		alarmProfileObj.setTimeUnit((String)alarmProfileRow.get("TimeUnit"));
		alarmProfileObj.setConsecutiveTime((Integer)alarmProfileRow.get("ConsecutiveTime"));
		alarmProfileObj.setTriggerSeverity((Integer)alarmProfileRow.get("TriggerSeverity"));
		alarmProfileObj.setRearmSeverity((Integer)alarmProfileRow.get("RearmSeverity"));
		alarmProfileObj.setTriggerMessage((String)alarmProfileRow.get("TriggerMessage"));
		alarmProfileObj.setRearmMessage((String)alarmProfileRow.get("RearmMessage"));
		alarmProfileObj.setAlarmSource((Long)alarmProfileRow.get("AlarmSource"));
		alarmProfileObj.setResetTrigger((Boolean)alarmProfileRow.get("ResetTrigger"));
		alarmProfileObj.setTriggerMatchCondition((String)alarmProfileRow.get("TriggerPattern"));
		alarmProfileObj.setRearmMatchCondition((String)alarmProfileRow.get("RearmPattern"));
		alarmProfileObj.setRegionID((Long)alarmProfileRow.get("RegionId"));
		alarmProfileObj.setCustomerID((Long)alarmProfileRow.get("CustomerId"));
		alarmProfileObj.setTriggerWorkflow(alarmProfileRow.getLong("TriggerWorkflowId"));
		alarmProfileObj.setRearmWorkflow(alarmProfileRow.getLong("RearmWorkflowId"));
		alarmProfileObj.setTriggerNotification(alarmProfileRow.getLong("TriggerNotificationID"));
		alarmProfileObj.setRearmNotification(alarmProfileRow.getLong("RearmNotificationID"));
		
		ArrayList<Long> selectedItemsList = new ArrayList<>();
		while(associateItr.hasNext())
		{
			Row row = (Row) associateItr.next();
			selectedItemsList.add((Long)row.get("Moid"));
		}
		
		// An empty selection is only logged. With module 2, getSubModule then calls get(0) on the
		// empty list and throws, and initialiseAlarmProfiles skips that profile.
		if(selectedItemsList.isEmpty())
		{
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"The selected items are not available and the group or selected device might get deleted");
		}
		
		alarmProfileObj.setSubModule(getSubModule(selectedItemsList, alarmProfileObj.getModule()));
		alarmProfileObj.setSelectedItems(selectedItemsList);
		
		
		HashMap<Integer,CriteriaModel> triggerCriteriaMap = new HashMap<>();
		HashMap<Integer,CriteriaModel> rearmCriteriaMap = new HashMap<>();
		
		// Keys are logical IDs as strings, and each value's "id" names a criteria group. For
		// example, {"1":{"id":"5"}} becomes CriteriaModel 1 backed by group 5. An ID that
		// criteriaHandlers lacks yields a null handler.
		JSONObject triggerJSON = new JSONObject((String)alarmProfileRow.get("TriggerCriteria"));
		Iterator<String> itr2 = triggerJSON.keys();
		while(itr2.hasNext())
		{
			String key = itr2.next();
			int logicalID = Integer.parseInt(key);
			int criteriaID = Integer.parseInt(triggerJSON.getJSONObject(key).get("id").toString());
			CriteriaModel criteriaObj = new CriteriaModel(logicalID, triggerJSON.getJSONObject(key), criteriaHandlers.get(criteriaID));
			triggerCriteriaMap.put(logicalID, criteriaObj);
		}
		
		// Parsed the same way as the trigger JSON. A rearm map left empty makes
		// setProfileExecutionQueries build no rearm queries.
		JSONObject rearmJSON = new JSONObject((String)alarmProfileRow.get("RearmCriteria"));
		Iterator<String> itr2r = rearmJSON.keys();
		while(itr2r.hasNext())
		{
			String key = itr2r.next();
			int logicalID = Integer.parseInt(key);
			int criteriaID = Integer.parseInt(rearmJSON.getJSONObject(key).get("id").toString());
			CriteriaModel criteriaObj = new CriteriaModel(logicalID, rearmJSON.getJSONObject(key), criteriaHandlers.get(criteriaID));
			rearmCriteriaMap.put(logicalID, criteriaObj);
		}
		
		alarmProfileObj.setTriggerCriteria(triggerCriteriaMap);
		alarmProfileObj.setRearmCriteria(rearmCriteriaMap);
		alarmProfileObj.setTimeWindow(alarmProfileRow.getLong("TimeWindow"));
		// Any failure here is logged inside setProfileExecutionQueries, so the profile is still
		// returned, possibly without queries.
		setProfileExecutionQueries(alarmProfileObj);
		
		return alarmProfileObj;
	}

	/**
	 * Returns 1 for devices, 2 for interfaces and 3 for both; getCriteriaProps compares this with
	 * each handler's module ID. For module 2 the selection holds logical groups, and only the
	 * first group's cached groupType decides: "device" gives 1 and anything else gives 2.
	 */
	public int getSubModule(ArrayList<Long> selectedItemsList, int moduleID)
	{
		int subModuleID;
		if(moduleID==2)
		{
			long groupID = selectedItemsList.get(0);
			Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
			if(props.getProperty("groupType").equals("device"))
			{
				subModuleID = 1;
			}
			else
			{
				subModuleID = 2;
			}
		}
		else
		{
			subModuleID = getModuleIDForMixedMOIDs(selectedItemsList);
		}
		return subModuleID;
	}
	
	public int getModuleIDForMixedMOIDs(ArrayList<Long> selectedItems)
	{
		// 3 remains when both kinds are present, when no MOID matches, or when the query fails.
		int toRet = 3; //Mixed Devices and Interface by default.
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = "select (case when type!='Interface' then 'Device' else 'Interface' end) as motype,count(moid) from ManagedObject where moid in ";
		// The list's toString turns [11, 12] into (11, 12) for the IN clause, so the MOIDs are
		// written into the SQL text rather than bound as parameters.
		query+=selectedItems.toString().replace("[", "(").replace("]", ")");
		query+=" group by (case when type!='Interface' then 'Device' else 'Interface' end)";
		try
		{
			ps = ConnectionPool.getInstance().getPreparedStatement(query);
			rs = NmsUtil.relapi.executeQuery(ps);
			int deviceCount = 0;
			int intfCount = 0;
			while(rs.next())
			{
				// At most one row comes back per category. For example, rows Device=3 and no
				// Interface row give deviceCount 3 and intfCount 0, so the result is 1.
				if(rs.getString(1).equals("Device"))
				{
					deviceCount = rs.getInt(2);
				}
				else if(rs.getString(1).equals("Interface"))
				{
					intfCount = rs.getInt(2);
				}
			}
			
			if(deviceCount!=0 && intfCount==0)
			{
				toRet = 1;
			}
			else if(deviceCount==0 && intfCount!=0)
			{
				toRet = 2;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"Error occurred in getModuleIDForMixedMOIDs :: " + query, e);
		}
		finally
		{
			// Closing happens in finally so the statement and result set are released whether or
			// not the query failed. A close failure is only logged.
			try
			{
				if(rs!=null)
				{
					rs.close();
				}
				if(ps!=null)
				{
					ps.close();
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"Error occurred while closing statement in getModuleIDForMixedMOIDs", e);
			}
		}
		
		return toRet;
	}
	
	/**
	 * Returns the applicable criteria groups under "criteriaDetails" and the operator choices per
	 * column type under "operators". A group applies when its module ID equals the sub-module, and
	 * every group applies when the selection is mixed (3). Groups that return no properties or an
	 * empty criteriaList are left out.
	 */
	public HashMap<String, Object> getCriteriaProps(ArrayList<Long> selectedItems, int moduleID)
	{
		HashMap<String, Object> toRet = new HashMap<>();
		int subModuleID = getSubModule(selectedItems, moduleID);
		
		ArrayList<HashMap<String, Object>> al = new ArrayList<>();
		for(Integer id : criteriaHandlers.keySet())
		{
			AlarmProfileCriteriaGroup handler = criteriaHandlers.get(id);
			int handlerModuleID = handler.getModuleID();
			boolean isCriteriaApplicable = false;
			if(subModuleID == handlerModuleID)
			{
				isCriteriaApplicable = true;
			}
			else if(subModuleID==3)
			{
				isCriteriaApplicable = true;
			}
			if(isCriteriaApplicable)
			{
				HashMap<String, Object> criteriaMap = handler.getProperties(moduleID, subModuleID, selectedItems);
				if(criteriaMap!=null)
				{
					ArrayList criteriaList = (ArrayList) criteriaMap.get("criteriaList");
					if(criteriaList!=null && !criteriaList.isEmpty())
					{
						al.add(criteriaMap);
					}
				}
			}
		}
		// criteriaHandlers is a HashMap with no set order, so the list is sorted by displayName to
		// give callers a stable alphabetical order. A group whose map lacks displayName makes
		// toString throw here.
		al.sort(Comparator.comparing(m -> m.get("displayName").toString(), Comparator.nullsLast(Comparator.naturalOrder())));
		toRet.put("criteriaDetails", al);
		
		// Keys match the column type names TEXT, NUMERIC and BOOLEAN, and each value is a list of
		// operator token and label pairs.
		HashMap<String, ArrayList<HashMap<String, String>>> operatorsMap = new HashMap<>();
		
		operatorsMap.put("TEXT", convertToKeyValuePair(getTextOperators()));
		operatorsMap.put("NUMERIC", convertToKeyValuePair(getNumericOperators()));
		operatorsMap.put("BOOLEAN", convertToKeyValuePair(getBooleanOperators()));
		
		toRet.put("operators", operatorsMap);
		
		return toRet;
	}
	
	/**
	 * Keys are operator tokens and values are localized labels for display.
	 */
	public HashMap<String, String> getTextOperators()
	{
		HashMap<String, String> toRet = new HashMap<>();
		toRet.put("=", NmsUtil.GetString("webclient.admin.ruleaction.operator.equals"));
		toRet.put("!=", NmsUtil.GetString("webclient.admin.ruleaction.operator.notequals"));
		toRet.put("startsWith", NmsUtil.GetString("webclient.admin.ruleaction.operator.startswith"));
		toRet.put("endsWith", NmsUtil.GetString("webclient.admin.ruleaction.operator.endswith"));
		toRet.put("contains", NmsUtil.GetString("webclient.admin.ruleaction.operator.contains"));
		toRet.put("notContains", NmsUtil.GetString("webclient.admin.ruleaction.operator.notcontains"));
		toRet.put("isEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.isempty"));
		toRet.put("isNotEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.notempty"));
		return toRet;
	}
	
	/**
	 * Numeric comparisons offer only inclusive bounds, >= and <=, and no strict < or >.
	 */
	public HashMap<String, String> getNumericOperators()
	{
		HashMap<String, String> toRet = new HashMap<>();
		toRet.put("=", "=");
		toRet.put("!=", "!=");
		toRet.put(">=", ">=");
		toRet.put("<=", "<=");
		toRet.put("isEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.isempty"));
		toRet.put("isNotEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.notempty"));
		return toRet;
	}
	
	public HashMap<String, String> getBooleanOperators()
	{
		HashMap<String, String> toRet = new HashMap<>();
		toRet.put("=", "=");
		toRet.put("!=", "!=");
		return toRet;
	}
	
	public boolean isAlarmProfileEmpty()
	{
		return alarmProfiles.isEmpty();
	}
	
	/**
	 * Flattens a map into a list of {key, value} maps. The list follows HashMap iteration, so the
	 * operator order is not fixed.
	 */
	private ArrayList<HashMap<String, String>> convertToKeyValuePair(HashMap<String, String> reqMap)
	{
		ArrayList<HashMap<String, String>> al = new ArrayList<>();
		for(String key : reqMap.keySet())
		{
			HashMap<String, String> tempMap = new HashMap<>();
			tempMap.put("key", key);
			tempMap.put("value", reqMap.get(key));
			al.add(tempMap);
		}
		return al;
	}
	
	/**
	 * Looks up the rule's schedule, which maps a day name to "start-end" whole hours, and returns
	 * true when the local time now falls in the window for today. Using "9-18" on a Monday, 09:00
	 * through 18:00 matches, but 18:01 does not, because at the end hour only minute 0 passes. A
	 * rule with no schedule returns false, and values without "-" are ignored.
	 */
	public boolean validBusinessHour(long ruleID)
	{
		Calendar timeNow = Calendar.getInstance();
		Map<String, String> businessHour = ReportUtil.businessHour.get(String.valueOf(ruleID));
		if(businessHour==null)
		{
			return false;
		}
		for (Map.Entry<String, String> entry : businessHour.entrySet()) 
		{
			String timeWindow = entry.getValue();
			if(timeWindow != null && timeWindow.contains("-"))
			{
				int startHour = Integer.parseInt(timeWindow.substring(0,timeWindow.indexOf("-")));
				int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-")+1));
				// A key missing from dayOfWeek, such as a capitalised day name, gives null, and
				// unboxing it throws.
				int dayOfTheWeek = dayOfWeek.get(entry.getKey());
				if(timeNow.get(Calendar.DAY_OF_WEEK)==dayOfTheWeek)
				{
					if(timeNow.get(Calendar.HOUR_OF_DAY)>=startHour && (timeNow.get(Calendar.HOUR_OF_DAY) < endHour || (timeNow.get(Calendar.HOUR_OF_DAY)==endHour && timeNow.get(Calendar.MINUTE)<=0)))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Module 1, and module 2 with sub-module 2, get one combined trigger query built from the
	 * trigger match condition. Module 2 with any other sub-module gets one query per criterion,
	 * and other modules get no trigger query. Rearm criteria always get per-criterion queries when
	 * there are any. Exceptions are logged, so the profile keeps whatever was set before the
	 * failure.
	 */
	public void setProfileExecutionQueries(AlarmProfile alarmProfile)
	{
		try	
		{
			if(alarmProfile.getModule() == 1)
			{
				AlarmProfileQueryBuilder triggerCB = new AlarmProfileQueryBuilder();
				alarmProfile.setTriggerQuery(triggerCB.buildCriteriaQuery(alarmProfile.getTriggerMatchCondition(), alarmProfile.getTriggerCriteria(), criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems()));
			}
			else if(alarmProfile.getModule() == 2)
			{
				if(alarmProfile.getSubModule() == 2)
				{
					AlarmProfileQueryBuilder triggerCB = new AlarmProfileQueryBuilder();
					alarmProfile.setTriggerQuery(triggerCB.buildCriteriaQuery(alarmProfile.getTriggerMatchCondition(), alarmProfile.getTriggerCriteria(), criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems()));
				}
				else
				{
					alarmProfile.setMultipleTriggerQueries(getScopedCriteriaQueries(alarmProfile, true));
				}
			}
			if(!alarmProfile.getRearmCriteria().isEmpty())
			{
				alarmProfile.setMultipleRearmQueries(getScopedCriteriaQueries(alarmProfile, false));
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred in setting criteria queries for alarmProfile ", e);
		}
	}
	
	/**
	 * Builds one query builder per logical ID, giving each a single-criterion map and that ID
	 * alone as its match condition, so each criterion can be evaluated separately. Scope type 1
	 * forces module 1 and uses the criterion's own scopeValues as items. Types -1, 2 and 3 use the
	 * profile's module and selection. Any other type stores a builder that was never built.
	 */
	private HashMap<Integer, AlarmProfileQueryBuilder> getScopedCriteriaQueries(AlarmProfile alarmProfile, boolean isTrigger) throws Exception
	{
		HashMap<Integer, AlarmProfileQueryBuilder> triggerQueries = new HashMap<>();
		
		Iterator<Integer> triggerIDs = isTrigger ? alarmProfile.getTriggerCriteria().keySet().iterator() : alarmProfile.getRearmCriteria().keySet().iterator();
		while(triggerIDs.hasNext())
		{
			int id = triggerIDs.next();
			CriteriaModel criteria = isTrigger ? alarmProfile.getTriggerCriteria().get(id) : alarmProfile.getRearmCriteria().get(id);
			HashMap<Integer, CriteriaModel> tempCriteriaMap = new HashMap<>();
			tempCriteriaMap.put(id, criteria);
			
			AlarmProfileQueryBuilder tempScopeQuery = new AlarmProfileQueryBuilder();
			if(criteria.scopeType == -1)
			{
				tempScopeQuery.buildCriteriaQuery(id+"", tempCriteriaMap, criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
			}
			else if(criteria.scopeType == 1)
			{
				tempScopeQuery.buildCriteriaQuery(id+"", tempCriteriaMap, criteriaHandlers, 1, alarmProfile.getSubModule(), criteria.scopeValues);
			}
			else if(criteria.scopeType == 3)
			{
				tempScopeQuery.buildCriteriaQuery(id+"", tempCriteriaMap, criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
			}
			else if(criteria.scopeType == 2)
			{
				tempScopeQuery.buildCriteriaQuery(id+"", tempCriteriaMap, criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
			}
			triggerQueries.put(id, tempScopeQuery);
		}
		
		return triggerQueries;
	}
	
	/**
	 * Each logical ID is replaced by its result, and the resulting true/false expression is then
	 * evaluated. For example, "((1 AND 2) OR 3)" with {1:true, 2:false, 3:true} becomes "((true
	 * AND false) OR true)", which evaluates to true.
	 */
	public boolean validateCondition(String condition, Map<Integer, Boolean> values) 
	{
		condition= replaceNumbersWithBoolean(condition, values);
		return evaluateBooleanExpression(condition);
	}
	
	/**
	 * Replaces each logical criteria ID in the condition with that criterion's result. Each ID is
	 * matched as a whole number, so with IDs 1 and 12, replacing 1 leaves "12" intact.
	 */
	private String replaceNumbersWithBoolean(String condition, Map<Integer, Boolean> values) 
	{
		for (Integer k : values.keySet()) 
		{
			int num = k;
			String numString = Integer.toString(num);
			String booleanString = values.get(num).toString();
			// The replacement words "true" and "false" contain no digits, so later IDs in the loop
			// can never match inside an earlier replacement.
			condition = condition.replaceAll("(?<!\\d)" + numString + "(?!\\d)", booleanString);
		}
		return condition;
	}
	
	/**
	 * Scans characters onto a stack, and each ')' collapses everything back to its '(' into a
	 * single T or F, so nested groups resolve innermost first. In "((true AND false) OR true)",
	 * the inner group becomes F, then "F OR true" becomes T.
	 */
	private boolean evaluateBooleanExpression(String expression) 
	{
		Stack<Character> stack = new Stack<>();
		for (char ch : expression.toCharArray()) 
		{
			if (ch == ')') 
			{
				StringBuilder subExpression = new StringBuilder();
				while (!stack.isEmpty() && stack.peek() != '(') 
				{
					subExpression.insert(0, stack.pop());
				}
				stack.pop(); // Remove the '(' from the stack
				boolean result = evaluateSubExpression(subExpression.toString());
				stack.push(result ? 'T' : 'F');
			} 
			else 
			{
				stack.push(ch);
			}
		}
		// The result is read from the top character, and only a closing parenthesis pushes T or F,
		// so the whole condition must be wrapped in parentheses. An unwrapped "(1) OR 2" ends on
		// the last character of "true" or "false" and returns false.
		return stack.peek() == 'T';
	}
	
	private boolean evaluateSubExpression(String subExpression) 
	{
		// Once spaces are removed, operands are compared exactly. Splitting on OR first makes AND
		// bind tighter. For example, "TANDFORT" splits into "TANDF" and "T", giving false OR true,
		// which is true.
		subExpression = subExpression.replaceAll("\\s", ""); // Remove spaces
		boolean result = false;
		String[] orParts = subExpression.split("OR");
		for (String orPart : orParts) 
		{
			boolean partResult = true;
			String[] andParts = orPart.split("AND");
			for (String operand : andParts) 
			{
				// Both T and F from collapsed groups and the words true and false are accepted.
				// Any other text, including an unreplaced ID, counts as false.
				boolean value = operand.equals("T") || operand.equals("true");
				partResult = partResult && value;
			}
			result = result || partResult;
		}
		return result;
	}
}
