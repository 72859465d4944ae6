package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

 /**
 * Application Configurations for loading of DashBoard components.
 */
public class ApplicationConfigs implements Serializable {
	
	/**
	 * Settings kept per screen name; filled only through setDashboardSetting or
	 * setDashBoardSettingsAll.
	 */
	private Hashtable dashBoardSettings = new Hashtable();
	private Hashtable dashBoardSettingsAll = new Hashtable();
	
	// key = componentId, value = ArrayList<title, componentType, componentConfigs>
	private Hashtable componentDefinitions = new Hashtable();
	/**
	 * Neither this nor registeredClasses is read or written by any method of this class.
	 */
	private Properties classNamesForComponents = new Properties();
	private Hashtable registeredClasses = new Hashtable();
	private String componentId = "componentId";
	
	
	/**
	 * Replaces the whole map by reference, so later changes by the caller show through here. Each
	 * value must be an ArrayList whose index 0 is the title String, index 1 the type as a numeric
	 * String, and index 2 the configs.
	 */
	public void setComponentDefinitions(Hashtable hashtable) {
	   componentDefinitions = hashtable;
	}
	
	public Hashtable getComponentDefinitions() {
	   return componentDefinitions ;
	}

	/* returns null if no such component configuration */
	public String getComponentTitle(String componentName) {
	   // An unknown name logs to stderr and yields null rather than throwing.
	   ArrayList compDetails = ((ArrayList)componentDefinitions.get(componentName));
	   if (compDetails == null) {
	      System.err.println(NmsUtil.GetString("No componentConfigs for ")+componentName);
	      return null;
	   }
	   return (String)compDetails.get(0);
	}
	
	public void setDashBoardSettingsAll(Hashtable dashBoardSettings) {
		dashBoardSettingsAll = dashBoardSettings;
	}

	public Hashtable getDashBoardSettingsAll(){
		return dashBoardSettingsAll;
	}
	
	public void setComponentId(String componentId){
		this.componentId = componentId ;
	}
	
	public String getComponentId(){
		return componentId;
	}
	  
	/* returns -1 if invalid componentId passed */
	public int getComponentType(String componentId) {
	   ArrayList compDetails = ((ArrayList)componentDefinitions.get(componentId));
	   if (compDetails == null) {
	      System.err.println(NmsUtil.GetString("No componentConfigs for ")+componentId);
	      return -1;
	   }
	   String compType = (String)compDetails.get(1);
	   return Integer.parseInt(compType);
	}
	
	/* 
	 * Returns null if no such component configuration list, otherwise
	 * the element at index 2 of the component definition:
	 * 0 - Title
	 * 1 - Component type
	 * 2 - Component configurations
	 */
	public Object getComponentConfigs(String componentId) {
	   ArrayList compDetails = ((ArrayList)componentDefinitions.get(componentId));
	   if (compDetails == null) {
	      System.err.println(NmsUtil.GetString("No such component exists ")+componentId);
	      return null;
	   }
	   // The configs are returned as stored, so callers cast them to whatever type was put at
	   // index 2.
	   return compDetails.get(2);
	}

	/**
	 * get the already set Dashboard Settings.
	 */
	public DashBoardScreenSettings getDashboardSetting(String screenName) {
		// Returns null when no settings were stored for this screen name.
		return (DashBoardScreenSettings)dashBoardSettingsAll.get(screenName);
	}


	/**
	 * Always returns null.
	 */
	public Hashtable getDashboardComponents() {
		return null;
	}
	/**
	 * set the Dashboard Settings for this screen, keyed by its screen name.
	 * @param metaData the settings of the screen.
	 * @param toPersist currently ignored.
	 */
	public void setDashboardSetting(DashBoardScreenSettings metaData, boolean toPersist) {
	  // The screen name is the key, so a second screen with the same name replaces the first. A
	  // null metaData throws before anything is stored.
	  dashBoardSettingsAll.put(metaData.getScreenName(), metaData);
	}
	
	/* 
	 * List of all Component UIName available so far.
	 */
	public String[] getComponentTitleList() {
	   // The array is sized from the map before enumerating. Its order follows Hashtable key
	   // order, not insertion order.
	   String[] eachCompUINames = new String[componentDefinitions.size()];
	   String eachComp = null;
	   ArrayList componentConfigs = null;
	   int index = 0;
	   Enumeration compNames = componentDefinitions.keys();
	   while (compNames.hasMoreElements()) {
	      // Every definition must have a title at index 0; a shorter list throws here.
	      eachComp = (String)compNames.nextElement();
	      componentConfigs = (ArrayList)componentDefinitions.get(eachComp);
	      eachCompUINames[index] = (String)componentConfigs.get(0);
	      index++;
	   }
	   return eachCompUINames;
	}
	
	/* 
	 * Given the UIName of the component, the ID of theComponent will be obtained. 
	 */
	
	public String getComponentID(String uiName) {
	   
	   // This is a linear scan by title. When two components share a title, whichever the
	   // Hashtable enumerates first wins.
	   Enumeration componentIdList = componentDefinitions.keys();
	   String eachComponentId = null;
	   ArrayList componentConfigs = null;
	   for (;componentIdList.hasMoreElements();) {
	      eachComponentId = (String)componentIdList.nextElement();
	      componentConfigs = (ArrayList)componentDefinitions.get(eachComponentId); 
	      // Calling equals on the stored title means a definition with a null title throws
	      // NullPointerException, even when uiName is null.
	      if (((String)componentConfigs.get(0)).equals(uiName)) {
	         return eachComponentId;
	      }
	   }
	      System.err.println(NmsUtil.GetString("No componentID obtained for ")+uiName);
	      return null;
	}
}
