/*
 * Keeps the custom field definitions in memory, keyed by alias. Device fields (object type 1) and
 * interface fields (object type 2) each have their own map, and a set of aliases is kept per type.
 * The single instance is created on the first synchronized getInstance call. Its constructor loads
 * every definition by joining CustomFieldsDefinition, RelationshipTable and FieldsMetaData. The
 * add and remove methods re-read a field from the database and keep the maps and alias sets in
 * step. The getters return either new lists over the cached entries or the live maps themselves.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomFieldCacheHandler {

	private static CustomFieldCacheHandler handle=null;
	private ConcurrentHashMap<String,HashMap<String,Object>> customFieldsForDevices=new ConcurrentHashMap<String,HashMap<String,Object>>();
	private ConcurrentHashMap<String,HashMap<String,Object>> customFieldsForInterfaces=new ConcurrentHashMap<String,HashMap<String,Object>>();
	/**
	 * Both known types get a set up front, so a lookup with type 1 or 2 finds one. The sets are
	 * plain HashSets, so code that changes them locks on the set.
	 */
	private ConcurrentHashMap<Integer, HashSet<String>> objectTypeVsFieldMap = new ConcurrentHashMap<Integer, HashSet<String>>();
	public static final Integer DEVICE_CUSTOM_FIELD = 1;
	public static final Integer INTERFACE_CUSTOM_FIELD = 2;	
	
	private CustomFieldCacheHandler(){
		
		try {
			objectTypeVsFieldMap.put(DEVICE_CUSTOM_FIELD, new HashSet<String>());
			objectTypeVsFieldMap.put(INTERFACE_CUSTOM_FIELD, new HashSet<String>());

			SelectQueryImpl sqi = new SelectQueryImpl(new Table("CustomFieldsDefinition")); 
			sqi.addSelectColumn(new Column("CustomFieldsDefinition","*"));
			sqi.addSelectColumn(new Column("RelationshipTable","*"));
			sqi.addSelectColumn(new Column("FieldsMetaData","*"));
			sqi.addJoin(new Join("CustomFieldsDefinition","RelationshipTable",new String[] {"CUSTOMFIELDID"},new String[] {"CUSTOMFIELDID"},2));
			sqi.addJoin(new Join("RelationshipTable","FieldsMetaData",new String[] {"ID"},new String[] {"ID"},2));
			DataObject dobj = DataAccess.get(sqi);
			Iterator i = dobj.getRows("CustomFieldsDefinition");
			while(i.hasNext()){
				Row cusRow = (Row) i.next();
				Row relRow = dobj.getRow("RelationshipTable",cusRow);
				Row fmdRow = dobj.getRow("FieldsMetaData",relRow); 
				String aliasName = (String)fmdRow.get("ALIASNAME");
				// Each row becomes a map with CUSTOMFIELDID as an Integer and FIELDNAME as stored,
				// unlike the entries built by getFieldDetailsByID.
				int objectType = (Integer)cusRow.get("OBJECTTYPE");
				HashMap<String,Object> cfMap = new HashMap<String,Object>();
				cfMap.put("CUSTOMFIELDID", (Integer)cusRow.get("CUSTOMFIELDID"));
				cfMap.put("FIELDNAME", (String)cusRow.get("FIELDNAME"));
				cfMap.put("ALIASNAME",aliasName);
				cfMap.put("DATATYPE", (String)fmdRow.get("DATATYPE"));
				cfMap.put("OBJECTTYPE", objectType);
				if(objectType == DEVICE_CUSTOM_FIELD){
					customFieldsForDevices.put(aliasName, cfMap);
				}else if(objectType == INTERFACE_CUSTOM_FIELD){
					customFieldsForInterfaces.put(aliasName, cfMap);
				}
				objectTypeVsFieldMap.get((Integer)cusRow.get("OBJECTTYPE")).add(aliasName);
			}
		} catch (Exception e) {
			// A failure is printed, and the instance is still created with whatever rows were
			// loaded before it.
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance.
	 */
	public static synchronized CustomFieldCacheHandler getInstance(){
		if(handle == null){
			handle = new CustomFieldCacheHandler();
		}
		return handle;
	}
	/**
	 * Reads the field from the database, not from the cache. The row therefore has to still exist
	 * when this is called, because getFieldDetailsByID returns null when no row matches.
	 */
	public void removeFieldFromCache(int fieldID){
		HashMap<String,Object> cf = getFieldDetailsByID(fieldID);
		int objectType = (int)cf.get("OBJECTTYPE");
		String aliasName = cf.get("ALIASNAME").toString();
		if(objectType == DEVICE_CUSTOM_FIELD){
			customFieldsForDevices.remove(aliasName);
		}else if(objectType == INTERFACE_CUSTOM_FIELD){			
			customFieldsForInterfaces.remove(aliasName);
		}
		HashSet<String> aliasSet = objectTypeVsFieldMap.get(objectType);
		synchronized(aliasSet) {
			aliasSet.remove(aliasName);
		}
	}

	/**
	 * The object type comes from the table name. Any name other than the two checked leaves both
	 * maps unchanged but still removes the alias from the device set.
	 */
	public void removeFieldFromCache(String aliasName, String tableName) {
		int objecttype = DEVICE_CUSTOM_FIELD;
		if(tableName.equals("CustomFieldsForDevices")) {
		customFieldsForDevices.remove(aliasName);
		}
		else if(tableName.equals("CustomFieldsForInterfaces")) {
			customFieldsForInterfaces.remove(aliasName);
			objecttype = INTERFACE_CUSTOM_FIELD;
		}		
		HashSet<String> aliasSet = objectTypeVsFieldMap.get(objecttype);
		synchronized(aliasSet) {
			aliasSet.remove(aliasName);
		}
	}
	
	/**
	 * Takes a FieldsMetaData ID rather than a custom field ID. The alias and type come from
	 * getFieldsDataUsingID, which returns an empty map when the read fails.
	 */
	public void removeFieldFromCacheUsingID(int id){
		HashMap fieldData=getFieldsDataUsingID(id);
		String aliasName = (String)fieldData.get("aliasName");
		int objectType = (int)fieldData.get("objectType");
		if(objectType == DEVICE_CUSTOM_FIELD){
			customFieldsForDevices.remove(aliasName);
		}else if(objectType == INTERFACE_CUSTOM_FIELD){			
			customFieldsForInterfaces.remove(aliasName);
		}
		HashSet<String> aliasSet = objectTypeVsFieldMap.get(objectType);
		synchronized(aliasSet) {
			aliasSet.remove(aliasName);
		}
	}
	
	public void addFieldToCache(int fieldID){
		// Entries added here differ from those loaded at startup: FIELDNAME is localized
		// through GetString.
		HashMap<String,Object> cf = getFieldDetailsByID(fieldID);
		// getFieldDetailsByID stores the id as a String, so it is put back as an Integer to match
		// the entries loaded at startup.
		cf.put("CUSTOMFIELDID", fieldID);
		int objectType = (int)cf.get("OBJECTTYPE");
		String aliasName = cf.get("ALIASNAME").toString();
		if(objectType == DEVICE_CUSTOM_FIELD){
			customFieldsForDevices.put(aliasName,cf);
		}else if(objectType == INTERFACE_CUSTOM_FIELD){			
			customFieldsForInterfaces.put(aliasName,cf);
		}
		HashSet<String> aliasSet = objectTypeVsFieldMap.get(objectType);
		synchronized(aliasSet) {
			aliasSet.add(aliasName);
		}
	}
	/**
	 * Returns null when no row matches or the query fails. The id is stored as a String and
	 * FIELDNAME is run through GetString.
	 */
	public HashMap<String, Object> getFieldDetailsByID(Integer fieldID) {
		HashMap<String,Object> cfMap = null;
		try {
			SelectQueryImpl sqi = new SelectQueryImpl(new Table("CustomFieldsDefinition")); 
			sqi.addSelectColumn(new Column("CustomFieldsDefinition","*"));
			sqi.addSelectColumn(new Column("RelationshipTable","*"));
			sqi.addSelectColumn(new Column("FieldsMetaData","*"));
			sqi.addJoin(new Join("CustomFieldsDefinition","RelationshipTable",new String[] {"CUSTOMFIELDID"},new String[] {"CUSTOMFIELDID"},2));
			sqi.addJoin(new Join("RelationshipTable","FieldsMetaData",new String[] {"ID"},new String[] {"ID"},2));
			sqi.setCriteria(new Criteria(new Column("CustomFieldsDefinition","CUSTOMFIELDID"),fieldID,0));
			DataObject dobj = DataAccess.get(sqi);
			if(!dobj.isEmpty()){
				Row cusRow = dobj.getRow("CustomFieldsDefinition");
				Row relRow = dobj.getRow("RelationshipTable",cusRow);
				Row fmdRow = dobj.getRow("FieldsMetaData",relRow);
				cfMap = new HashMap<String,Object>();
				cfMap.put("CUSTOMFIELDID", String.valueOf(fieldID));
				cfMap.put("FIELDNAME", NmsUtil.GetString((String)cusRow.get("FIELDNAME")));
				cfMap.put("ALIASNAME",(String)fmdRow.get("ALIASNAME"));
				cfMap.put("DATATYPE", (String)fmdRow.get("DATATYPE"));
				cfMap.put("OBJECTTYPE", (Integer)cusRow.get("OBJECTTYPE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cfMap;
	}

	
	/**
	 * Reads FieldsMetaData by ID and returns the keys "objectType" and "aliasName". On an
	 * exception the map is returned without them.
	 */
	public HashMap getFieldsDataUsingID(int id){
		HashMap fieldData= new HashMap();
		try{
		DataObject dobj = DataAccess.get("FieldsMetaData",new Criteria(new Column("FieldsMetaData","ID"),id,0));
		String aliasName = (String) dobj.getFirstValue("FieldsMetaData","ALIASNAME");
		Integer objectType = (Integer) dobj.getFirstValue("FieldsMetaData", "OBJECTTYPE");
		fieldData.put("objectType",objectType);
		fieldData.put("aliasName",aliasName);
		}catch(Exception e){
			e.printStackTrace();
		}
		return fieldData;
	}
	/**
	 * Builds a new list on each call, but its elements are the cached maps, so changing one
	 * changes the cache.
	 */
	public ArrayList<HashMap<String,Object>> getDeviceFields(){
		ArrayList<HashMap<String,Object>> deviceFields = new ArrayList<HashMap<String,Object>>();
		for(Map<String,Object> map : customFieldsForDevices.values()){
			deviceFields.add((HashMap<String, Object>) map);
		}
		return deviceFields;
	}
	public ArrayList<HashMap<String,Object>> getInterfaceFields(){
		ArrayList<HashMap<String,Object>> interfaceFields = new ArrayList<HashMap<String,Object>>();
		for(Map<String,Object> map : customFieldsForInterfaces.values()){
			interfaceFields.add((HashMap<String, Object>) map);
		}
		return interfaceFields;
	}
	/**
	 * Returns the live map, so any change a caller makes alters the cache directly.
	 */
	public ConcurrentHashMap<String,HashMap<String,Object>> getDeviceFieldsMaps(){
		return customFieldsForDevices;
	}
	public ConcurrentHashMap<String,HashMap<String,Object>> getInterfaceFieldsMaps(){
		return customFieldsForInterfaces;
	}
	public ConcurrentHashMap<Integer, HashSet<String>> getObjectTypeVsFieldCache(){
		return objectTypeVsFieldMap;
	}
}
