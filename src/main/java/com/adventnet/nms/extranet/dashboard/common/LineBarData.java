/*
 * Collects the series of one line chart. seriesNames and values are parallel lists: the entry at
 * index i of values belongs to series i. An entry is either a two-element list of time then data,
 * or a bare Double array with no time part. xAxisTime starts true and becomes false once
 * setXAxisNames is called; getSeriesData and getSeriesTime use it to decide how to read an entry.
 * Series are found by indexOf, so with duplicate names the first one added wins.
 */
package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

 /**
 * This class will have the data for the Individual "Line Chart".
 * to be used in the Dashboard. This has to be used by all individual "Line chart"
 * data set. Three ArrayLists are maintained. One for the Series names,
 * one for the XAxis names and another for the Series values.
 */
public class LineBarData implements Serializable {

	/**
	 * Null until setXAxisNames is called; until then getXAxisNames prints an error and returns
	 * null.
	 */
	private ArrayList xAxisNames = null;
	/**
	 * Must stay parallel to values; each setter that stores data also adds the name, and none adds
	 * one without the other.
	 */
	private ArrayList seriesNames = new ArrayList();
	private ArrayList values = new ArrayList();
	/**
	 * Only setXAxisNames changes this, and nothing sets it back to true.
	 */
	private boolean xAxisTime = true;
	private Properties userProps = null;
	private String errorMessage = null;

	/**
	 * True as soon as any series is stored, whether or not x-axis names are set.
	 */
	public boolean doesDataExist(){
		if (values.size() > 0) {
			return true;
		}
		return false;
	}
	
	public void setData(final String seriesName, final ArrayList time,
	                    final ArrayList data) {
	   // On a size mismatch nothing is stored, so seriesNames and values stay aligned.
	   if (data.size() != time.size()) {
	      System.err.println(NmsUtil.GetString("Dashboard LineBar Size mismatch. DataValue Size =")+
	                         data.size()+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.size());
	      return;
	   }
		// Once the sizes match, this drops an empty series without a message; setValue with lists
		// keeps it.
		if ((data.size() <= 0)|| (time.size() <= 0)) {
		   return;
		}
		   
		seriesNames.add(seriesName);
		
		ArrayList valueData = new ArrayList();
		// Both lists are stored as given, so later changes made by the caller show in the chart
		// data.
		valueData.add(time);
		valueData.add(data);
		values.add(valueData);
	}
	
	/**
	 * The parameters come as data then time, but the entry stores time first. Both arrays are
	 * boxed into Double arrays, so this entry holds Double arrays rather than lists.
	 */
	public void setData(final String seriesName, final double[] data,
	                    final double[] time) {
	   if (data.length != time.length) {
	      System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+
	                         data.length+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.length);
	      return;
	   }
	   
	   seriesNames.add(seriesName);
	   
	   ArrayList valueData = new ArrayList();
	   valueData.add(DashboardUtilityConstants.getDoubleArray(time));
	   valueData.add(DashboardUtilityConstants.getDoubleArray(data));
	   values.add(valueData);
	}
	
	/**
	 * Stores the array itself as the whole entry, with no time part; getSeriesData unboxes it
	 * directly.
	 */
	public void setData(final String seriesName, final Double[] dataObjList){
		seriesNames.add(seriesName);
		values.add(dataObjList);
	}
	
	/**
	 * Same as the list form of setData, except that empty lists are stored.
	 */
	public void setValue(final String seriesName, final ArrayList time,
	                     final ArrayList data) {
	   if (data.size() != time.size()) {
	      System.err.println(NmsUtil.GetString("Dashboard LineBar Size mismatch. DataValue Size =")+
	                         data.size()+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.size());
	      return;
	   }
		seriesNames.add(seriesName);
		
		ArrayList valueData = new ArrayList();
		valueData.add(time);
		valueData.add(data);
		values.add(valueData);
	}
	
	public void setValue(final String seriesName, final double[] data,
	                     final double[] time) {
	   if (data.length != time.length) {
	      System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+
	                         data.length+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.length);
	      return;
	   }
	   
	   seriesNames.add(seriesName);
	   
	   ArrayList valueData = new ArrayList();
	   valueData.add(DashboardUtilityConstants.getDoubleArray(time));
	   valueData.add(DashboardUtilityConstants.getDoubleArray(data));
	   values.add(valueData);
	}
	
	public void setValues(final String seriesName, final Double[] dataObjList){
		seriesNames.add(seriesName);
		values.add(dataObjList);
	}
	
	public void setValue(final String seriesName, final String[] xAxisLabels,
	                     final double[] data){
	   
	}
	
	/**
	 * Stores the given list as it is and switches reading to name-based.
	 */
	public void setXAxisNames(final ArrayList xAxisNamesList){
		xAxisNames = xAxisNamesList;
		xAxisTime = false;
	}

	/**
	 * This method sets the XAxis names (value on the x-axis) for the array of
	 * data values set through setValue & setData.
	 */
	public void setXAxisNames(final String[] xAxisNamesArr){
		// Copies the names into a new list and switches reading to name-based.
		xAxisNames = DashboardUtilityConstants.getArrayList(xAxisNamesArr);
		xAxisTime = false;
	}

	public double[] getTimeArray(String seriesName) {
	   int seriesIndex = seriesNames.indexOf(seriesName);
	   if (seriesIndex == -1) {
	      System.err.println(NmsUtil.GetString("Dashboard LineBar No series by name ")+
	                         seriesName+NmsUtil.GetString(" present in data."));
		  return null;
	   }
	   // The entry must be the time-then-data pair built from lists; its first element is the time
	   // list.
	   ArrayList valueData = (ArrayList)values.get(seriesIndex);
	   return DashboardUtilityConstants.getPrimitiveDoubleArray((ArrayList)valueData.get(0));
	}
	
	/**
	 * This will return the X Axis names/values for the series as set.
	 */
	public String[] getXAxisNames(){
		return DashboardUtilityConstants.getStringArray(xAxisNames);		
	}

	/**
	 * The names of the Series values.
	 */
	public String[] getSeriesNames(){
		return DashboardUtilityConstants.getStringArray(seriesNames);		
	}

	/**
	 * This method returns the data values of the named series as doubles.
	 */
	public double[] getSeriesData(String seriesName){
		// indexOf finds the first series with this name.
		int seriesIndex = seriesNames.indexOf(seriesName);
		if (seriesIndex == -1) {
		   System.err.println(NmsUtil.GetString("Dashboard LineBar No series by name ")+
		                      seriesName+NmsUtil.GetString(" present in data."));
		   return null;
		}
		
		Object stored = values.get(seriesIndex);
		// Double arrays stored by setData or setValues are unboxed element by element, whatever
		// xAxisTime says.
		if (stored instanceof Double[]) {
			Double[] storedData = (Double[])stored;
			double[] result = new double[storedData.length];
			for (int i = 0; i < storedData.length; i++) {
				result[i] = storedData[i].doubleValue();
			}
			return result;
		}
		ArrayList valueData = (ArrayList)stored;
		// In time mode the entry is the time-then-data pair, so index 1 holds the values.
		if (xAxisTime) {
			return DashboardUtilityConstants.getPrimitiveDoubleArray((ArrayList)valueData.get(1));		
		}
		// In name mode the entry itself is read as a flat list of Double values.
		return DashboardUtilityConstants.getPrimitiveDoubleArray(valueData);
	}
	
	/* Only If the X Axis is Time based */
	public double[] getSeriesTime(String seriesName){
		int seriesIndex = seriesNames.indexOf(seriesName);
		if (seriesIndex == -1) {
			System.err.println(NmsUtil.GetString("Dashboard LineBar No series by name ")+
					seriesName+NmsUtil.GetString(" present in data."));
			return null;
		}
		
		ArrayList valueData = (ArrayList)values.get(seriesIndex);
		// In time mode the first element of the pair holds the times; once names are set, null is
		// returned with a message.
		if (xAxisTime) {
			return DashboardUtilityConstants.getPrimitiveDoubleArray((ArrayList)valueData.get(0));		
		}
		System.err.println(NmsUtil.GetString("Dashboard Line Bar. This data was not populated based on time."));
		return null;
	}
	
	/**
	 * Returns the same result as getXAxisNames.
	 */
	public  String[] getXAxisNameArray(){
		return DashboardUtilityConstants.getStringArray(xAxisNames);
	}
	
	/**
	 * The first property set creates the Properties object.
	 */
	public void setUserProperty(final String propName, final Object propValue){
		if (userProps == null) {
			userProps = new Properties();
		}
		userProps.put(propName, propValue);
	}
	
	/**
	 * Replaces the whole set, which may make it null.
	 */
	public void setUserProperties(final Properties props){
		userProps = props;
	}
	
	public Properties getUserProperties(){
		return userProps;
	}

	public Object getUserProperty(final String propName){
		return userProps.get(propName);
	}

	public boolean isAXisTime() {
	   return xAxisTime;
	}


	public String getErrorMessage() {
	   return errorMessage;
	}
	
	public void setErrorMessage(String errMessage) {
	   this.errorMessage = errMessage;
	}

}
