package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;

 /**
 * This class will have the data for the Dashboard to be displayed.
 * 
 * Three ArrayLists are maintained. One for componentIDs, one for data-related to the 
 * component and another for component types.
 *  
 * getComponentData returns the object that should be casted to the correct type. Depending
 * on the Data Type that has been set.
 */
public class DashboardData implements Serializable {

	/**
	 * componentIDs and componentTypes are filled in step by setComponent, and index i of one
	 * belongs with index i of the other.
	 */
	private ArrayList componentIDs = new ArrayList();
	private ArrayList dataObjs = new ArrayList();
	private ArrayList componentTypes = new ArrayList();
	private int dataType = -1;

	
	public void setData(String componentId, Object componentData) {
	  int indexOfId = componentIDs.indexOf(componentId);
	  if (indexOfId == -1) {
	     // A new id is appended to both componentIDs and dataObjs, so positions line up only if
	     // ids arrive in the same order as their data.
	     componentIDs.add(componentId);
	     dataObjs.add(componentData);
	  }
	  else {
	     while (dataObjs.size() <= indexOfId) {
	        dataObjs.add(null);
	     }
	     dataObjs.set(indexOfId, componentData);
	  }
	}
	
	/**
	 * This appends a type without an id. Mixing it with setComponent shifts the pairing used by
	 * getComponentType.
	 */
	public void setComponentType(int componentType) {
	   // Types are kept as Strings and parsed back when read.
	   componentTypes.add(componentType+"");
	}
	
	public int getComponentType(String componentId) {
	  int index = componentIDs.indexOf(componentId);
	  if (index == -1) {
	     System.err.println(NmsUtil.GetString("Dashboard Commponent ID ")+componentId+
	                        NmsUtil.GetString(" is not populated in list."));	     
	     return -1;
	  }
	  // Looks up the type at the same position as the id in componentIDs.
	  return Integer.parseInt((String)componentTypes.get(index));
	}
	
	public Object getComponentData(int componentIndex) {
	  return    dataObjs.get(componentIndex);
	}
	
	public Object getComponentData(String componentId) {
	  int index = componentIDs.indexOf(componentId); 
	  if (index == -1) {
	     System.err.println(NmsUtil.GetString("Dashboard Commponent ID ")+componentId+
	                        NmsUtil.GetString(" is not present in data."));
	     return null;
	  }
	  return    dataObjs.get(index);
	}
	
	public String getComponentID(int componentIndex) {
	  return (String)componentIDs.get(componentIndex);
	}
	
	public void setDataType(int dataType) {
	   this.dataType = dataType; 
	}
	
	public int getDataType() {
	   return dataType;
	}
	
	public void setComponent(String componentId,  int componentType) {
	  componentIDs.add(componentId);
	  componentTypes.add(componentType+"");
	}
	
	public ArrayList getComponentIDList() {
	  // Returns the live list, so callers' edits change this object.
	  return componentIDs;
	}
}
