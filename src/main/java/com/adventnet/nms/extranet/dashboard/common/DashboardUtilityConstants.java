/*
 * Holds integer codes for dashboard data and component types, plus static helpers used by the data
 * classes. The converters move values between ArrayLists, boxed Double arrays and primitive
 * arrays, and report null or empty input on stderr. formDashDataObject walks a screen's component
 * list and, for each component, prefixes its id with values looked up by
 * formComponentIdWithoutComponent, producing the DashboardData skeleton of ids and types for that
 * screen.
 */
package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

 /**
 * Constants for the Dashboard data and component types, and helper methods
 * for converting between arrays and ArrayLists and forming Dashboard data.
 */
public class DashboardUtilityConstants {
	
	/**
	 * Data type code that formDashDataObject sets on every DashboardData it builds.
	 */
	public static final int SUMMARY_DATA = 41;
	/**
	 * Component type codes; component definitions hold the type as a string at index 1, which
	 * formDashDataObject parses to an int.
	 */
	public static final int PIE_CHART = 1;
	public static final int LINE_CHART = 2;
	public static final int HORIZONTAL_BAR_CHART = 3;
	public static final int DIAL  = 4;
	public static final int STACKED_BAR_CHART = 5;

	public static final int USER_DISPLAY_TYPE = 7;
	
	/**
	 * A null list prints an error and gives null, but an empty list gives an empty array, unlike
	 * the double converters below.
	 */
	public static String[] getStringArray(ArrayList sourceData) {
	   String[] targetData;
	   if (sourceData != null) {
	      int targetArrSize = sourceData.size();
	      targetData = new String[targetArrSize];
	      for (int i = 0; i < targetArrSize; i++) {
	         targetData[i] = (String)sourceData.get(i);
	      }
	      return targetData;
	   }
	   System.err.println(NmsUtil.GetString("Dashboard ArrayList for String conversion is null."));	     
	   return null;
	}
	
	/**
	 * Both a null and an empty list give null with a stderr message, so callers must check for
	 * null even when the list exists.
	 */
	public static double[] getPrimitiveDoubleArray(ArrayList sourceData) {
	   double[] targetData;
	   if (sourceData != null) {
	      int targetArrSize = sourceData.size();
	      if (targetArrSize > 0) {
	         targetData = new double[targetArrSize];
	         for (int i = 0; i < targetArrSize; i++) {
	            targetData[i] = ((Double)sourceData.get(i)).doubleValue();
	         }
	         return targetData;
	      }
	      System.err.println(NmsUtil.GetString("Dashboard ArrayList for Double conversion has no values."));
	   } else {
	     System.err.println(NmsUtil.GetString("Dashboard ArrayList for Double conversion is null."));
	   }//null caught.
	   return null;
	}
	
	/**
	 * Same null and empty rules as the primitive version, but the Double objects from the list are
	 * placed in the array as they are.
	 */
	public static Double[] getDoubleArray(ArrayList sourceData) {
	   Double[] targetData;
	   if (sourceData != null) {
	      int targetArrSize = sourceData.size();
	      if (targetArrSize > 0) {
	         targetData = new Double[targetArrSize];
	         for (int i = 0; i < targetArrSize; i++) {
	            targetData[i] = (Double)sourceData.get(i);
	         }
	         return targetData;
	      }
	      System.err.println(NmsUtil.GetString("Dashboard ArrayList for Double conversion has no values."));
	   } else {
          System.err.println(NmsUtil.GetString("Dashboard ArrayList for Double conversion is null."));
       }//null caught.
	   return null;
	}
	
	/**
	 * Boxes each value in order; an empty array gives an empty Double array, and a null array
	 * throws NullPointerException.
	 */
	public static Double[] getDoubleArray(double[] sourceData) {
	   Double[] targetData;
	   int targetArrSize = sourceData.length;
	   targetData = new Double[targetArrSize];
	   for (int i = 0; i < targetArrSize; i++) {
	      targetData[i] = new Double(sourceData[i]);
	   }
	   return targetData;
	}

	/**
	 * Builds a new list in array order; the String elements are the same objects as in the array.
	 */
	public static ArrayList getArrayList(String[] sourceData) {
	   ArrayList targetData;
	   int targetArrSize = sourceData.length;
	   targetData = new ArrayList();
	   for (int i = 0; i < targetArrSize; i++) {
	      targetData.add(sourceData[i]);
	   }
	   return targetData;
	}
	
	public static ArrayList getArrayList(double[] sourceData) {
	   ArrayList targetData;
	   int targetArrSize = sourceData.length;
	   targetData = new ArrayList();
	   for (int i = 0; i < targetArrSize; i++) {
	      targetData.add(new Double(sourceData[i]));
	   }
	   return targetData;
	}
	
	/**
	 * Walks the comma-separated key names in order, takes each value from userProperties or else
	 * configProperties, and appends it followed by "-". For keys "host,port" with host=a in the
	 * user properties and port=7 in the config properties, the result is "a-7-". StringTokenizer
	 * skips empty tokens, so "host,,port" reads as two keys, and an empty key string gives "".
	 */
	public static String formComponentIdWithoutComponent(final String keysValuesString,
												final Properties userProperties, final Properties configProperties) {
		String formedID = "";
		String currentKey = null;
		String currentVal = null;
		StringTokenizer tok = new StringTokenizer(keysValuesString, ",");
			
		for (; tok.hasMoreTokens(); ) {
			currentKey = tok.nextToken();
			currentVal = (String)userProperties.get(currentKey);
			if (currentVal == null) {
				currentVal = (String)configProperties.get(currentKey);
				// A key found in neither set stops the whole id: the error is printed and null
				// returned.
				if (currentVal == null) {
				   String errString = NmsUtil.GetString("Dashboard Property value for ")+currentKey+
				                      NmsUtil.GetString(" not set in userProps."+
			                                     " Dashboard UI will not appear."+
			                                     " Please set the property and initiate the UI.");
				   
				   System.err.println(errString);
				   return null;
				}	
			}	
			formedID += currentVal+"-";
		}
		return formedID;
	}

	/**
	 * For each component on the screen, in list order, reads its type from componentConfigs (id
	 * mapped to a list of title, type as string, configs), then forms its prefixed id using that
	 * component's screen properties as the fallback set. A null prefix for any component discards
	 * everything built so far.
	 */
	public static DashboardData formDashDataObject(String keysValuesString, Properties userProperties,
	         DashBoardScreenSettings prefsObject, Hashtable componentConfigs) {
	   ArrayList selectedComps = prefsObject.getComponentNameList();
	   ArrayList componentConfig = null;
	   int componentType = 0;
	   DashboardData formedDashData = new DashboardData();
	   formedDashData.setDataType(DashboardUtilityConstants.SUMMARY_DATA);
	   for (int i = 0; i < selectedComps.size(); i++) {
	      String componentId = (String)selectedComps.get(i);
	      componentConfig = (ArrayList)componentConfigs.get(componentId);
	      String compType = (String)componentConfig.get(1);
	      componentType = Integer.parseInt(compType); 
	      Properties configProps = prefsObject.getComponentProperties(componentId);
	      String formedCompId = formComponentIdWithoutComponent(keysValuesString,
	                                                            userProperties, configProps);
	      // The prefix is joined to the component id. For prefix "5-x-" and id "cpu" this gives
	      // "5-x-cpu". A null prefix means the UI must not appear, so null is returned.
	      if (formedCompId == null) {
	         return null;
	      }
	      // setComponent adds the id and type together, keeping their indexes aligned;
	      // DashboardData.setData later fills data at the same index, padding with nulls as
	      // needed.
	      formedDashData.setComponent(formedCompId+componentId, componentType);
	   }
	   return formedDashData;
	}
	
	/**
	 * Starts from a copy of toProps, or an empty set when it is null, then copies every fromProps
	 * entry over it, so fromProps wins on duplicate keys and toProps itself is left unchanged.
	 * With toProps {a=1, b=2} and fromProps {b=3} the result is {a=1, b=3}.
	 */
	public static Properties getConsolidatedProps(Properties fromProps, Properties toProps) {
	   Properties returnProps = null;
	   
	   if (toProps == null) {
	      returnProps = new Properties();
	   } else {
	      returnProps = (Properties)toProps.clone(); 
	   }
		String key = null;
		Object value = null;
		Enumeration keysEnum = fromProps.keys();
		while (keysEnum.hasMoreElements()) {
		   key = (String)keysEnum.nextElement();
		   returnProps.put(key, fromProps.get(key));
		}
	   return returnProps;
	}

	
}
