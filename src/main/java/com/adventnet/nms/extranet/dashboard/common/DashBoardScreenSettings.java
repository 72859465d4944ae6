/*
 * Holds the settings of one dashboard screen: its name, the ordered list of component ids placed
 * on it, a component count, a theme, a resource-specific flag, and a Properties object per
 * component. The per-component property methods first check the id against componentNameList, so
 * the component list must be set before properties can be stored or read; an unlisted id prints an
 * error to stderr and stores nothing, or reads null. ApplicationConfigs keys these objects by
 * getScreenName.
 */
package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

 /**
 * This class will have the screens settings on the screen wise basis for
 * all the components So each screen will appear in the front end has one object
 * for this Class.
 */
public class DashBoardScreenSettings implements Serializable {

	public String screenName = null; // also key
	/**
	 * Stays -1 until a component list is set; both setComponentNameList overloads overwrite it
	 * with the list size, while setNoOfComponents can set it to any value.
	 */
	public int noOfComponents = -1; //number of component
	/**
	 * Maps component id to its Properties; entries are created on first use by
	 * setComponentProperty, and setUserPropsList replaces the whole map without checking its keys
	 * against componentNameList.
	 */
	private Hashtable userPropsList = new Hashtable();
	public ArrayList componentNameList = new ArrayList();
	private Hashtable componentTitleHash = null;
	private Hashtable specificConfigsForComponent = null;
	public String theme = "";
	private boolean resourceSpecific = false;
	
	public void printAll() {
	  System.out.println(" Scr NAme : "+screenName);
	  System.out.println(" Number of Comps : "+noOfComponents);
	  System.out.println(" Comp Name List : "+componentNameList);
	  System.out.println("resourceSpecific = "+resourceSpecific);
	}

	public String getScreenName() {
	   return screenName;
	}
	
	public void setScreenName(String screenName) {
	   this.screenName = screenName;
	}
	
	public ArrayList getComponentNameList() {
	   return componentNameList;
	}
	
	public void setComponentNameList(ArrayList componentNameList) {
	   this.componentNameList = componentNameList;
	   // Keeps the count in step with the list, so a list of three ids sets it to 3.
	   this.noOfComponents = componentNameList.size();
	}
	
	public void setComponentNameList(String[] componentNameArray) {
	   // getArrayList copies the ids into a new list, so later changes to the array do not reach
	   // componentNameList.
	   this.componentNameList = DashboardUtilityConstants.getArrayList(componentNameArray);
	   this.noOfComponents = componentNameArray.length;
	}
	
	public int getNoOfComponents() {
	   return noOfComponents;
	}
	
	public void setNoOfComponents(int nComponents) {
	   noOfComponents = nComponents;
	}
	public String getTheme() {
	   return theme;
	}
	
	public void setTheme(String theme) {
	   this.theme = theme;
	}
	
	public boolean isThisScreenResourceSpecific() {
	  return this.resourceSpecific;
	}
	
	public void setResourceSpecific(boolean resourceSpecific) {
	  this.resourceSpecific = resourceSpecific;
	}
	
	public void setUserPropsList(Hashtable userPropsList) {
	   this.userPropsList = userPropsList;
	}
	
	public void setComponentProperty(String compName, String property,
	                                 String value) {	   
	   // Membership uses ArrayList.contains, so ids are matched with equals.
	   if ((componentNameList.contains(compName))==false) {
	      System.err.println(NmsUtil.GetString("Dashboard Component ")+compName+
	                         NmsUtil.GetString(" not added for ")+screenName);
	      System.err.println(NmsUtil.GetString("Cannot add UserProperty ")+
	                         property+":"+value);
	      return;
	   }
	   // The first property set for a component creates its Properties object; later calls add to
	   // that same object.
	   Properties props = (Properties)userPropsList.get(compName);
	   if (props == null) {
	      props = new Properties();
	      userPropsList.put(compName, props);
	   }
	   props.put(property, value);
	}
	
	/* can set a single property or the whole Properties object at a time */
	public void setComponentProperties(String compName, Properties props) {	   
	   if ((componentNameList.contains(compName))==false) {
	      System.err.println(NmsUtil.GetString("Dashboard Component ")+compName+
	                         NmsUtil.GetString(" not added for ")+screenName);
	      System.err.println(NmsUtil.GetString("Cannot add UserProperty ")+props);
	      return;
	   }
	   // Stores the caller's object itself and replaces any earlier properties for the component,
	   // so later changes made by the caller show through here.
	   userPropsList.put(compName, props);
	}
	
	public Properties getComponentProperties(String compName) {
	   if ((componentNameList.contains(compName))==false) {
	      System.err.println(NmsUtil.GetString("Dashboard Component ")+compName+
	                         NmsUtil.GetString(" not added for ")+screenName);
	      System.err.println(NmsUtil.GetString("Cannot retrieve UserProperties."));
	      return null;
	   }
	   // Returns null for a listed component that has no properties yet; formDashDataObject passes
	   // this result on as the fallback lookup when forming ids.
	   return (Properties)userPropsList.get(compName);
	}
}
