package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

 /**
 * This class will have the data for the Individual "Horizontal Bar" Charts.
 * to be used in the Dashboard. This has to be used by all individual "Horizontal Bar" chart
 * data set in the chart. Two ArrayLists are maintained.
 * One for the XAxis Labels OR Time values and one for the Series values. The
 * UserProperties used by the Chart are kept in a Properties object.
 * The values that are passable to this object are either on a String Based XAxis or 
 * Time based XAxis.
 */
public class HorizontalBarData implements Serializable {

	private ArrayList xAxisData = new ArrayList();
	private ArrayList values = new ArrayList();
	/**
	 * Set true by the time-based single-point setters and reset to false by
	 * setXAxisNames(String[]). The getters use it to choose names or times.
	 */
	private boolean xAxisTime = false;
	private Properties userProps = null;
	private String errorMessage = null;

	/* If XAxis is time based. */
	public void setValue(final double[] time, final double[] data){
	   // A length mismatch is only logged, and no series is added.
	   if (data.length != time.length) {
	      System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+
	                         data.length+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.length);
	      return;
	   }
	   
	   // Each series is stored as a two-element list: the time array first, then the data array.
	   ArrayList valueData = new ArrayList();
	   valueData.add(DashboardUtilityConstants.getDoubleArray(time));
	   valueData.add(DashboardUtilityConstants.getDoubleArray(data));
	   values.add(valueData);
	}
	
	public void setData(final double[] time, final double[] data){
	   if (data.length != time.length) {
	      System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+
	                         data.length+
	                         NmsUtil.GetString(" TimeArray Size =")+
	                         time.length);
	      return;
	   }
	   
	   ArrayList valueData = new ArrayList();
	   valueData.add(DashboardUtilityConstants.getDoubleArray(time));
	   valueData.add(DashboardUtilityConstants.getDoubleArray(data));
	   values.add(valueData);
	}
	
	public void setData(final String xAxisTickName, final double value){
		xAxisData.add(xAxisTickName);
		// Appends to xAxisData and values together, so index i of one matches index i of the
		// other.
		values.add(new Double(value));
		
	}
	
	public void setData(final double xAxisTickTime, final double value){
		xAxisData.add(new Double(xAxisTickTime));
		values.add(new Double(value));
		// A single time-based point switches the whole x axis to time mode.
		xAxisTime = true;
	}

	
	public void setValue(final String xAxisTickName, final double value){
		xAxisData.add(xAxisTickName);
		values.add(new Double(value));
	}
	
	public void setValue(final double xAxisTickTime, final double value){
		xAxisData.add(new Double(xAxisTickTime));
		values.add(new Double(value));
		xAxisTime = true;
	}

	public void setXAxisNames(final ArrayList xAxisNamesList){
		// Replaces by reference, and unlike the String[] overload it leaves xAxisTime unchanged.
		xAxisData = xAxisNamesList;
	}

	/* If XAxis is non-numeric-named.*/
	public void setXAxisNames(final String[] xAxisNames){
		// A null array keeps the old names but still switches to name mode.
		if (xAxisNames != null) {
			xAxisData = DashboardUtilityConstants.getArrayList(xAxisNames);
		}
		xAxisTime = false;
	}
	
	/* If XAxis is non-numeric-named.*/
	public String[] getXAxisNames(){
		// Valid only in name mode; in time mode this logs and returns null.
		if (!xAxisTime) {
			return DashboardUtilityConstants.getStringArray(xAxisData); 
		}
		System.err.println(NmsUtil.GetString("Dashboard HorizontalBar data. XAxis is time based, not a list of names"));
		return null;
	}

	/* If XAxis is time-based.*/
	public double[] getTime() {
		if (xAxisTime) {
			return DashboardUtilityConstants.getPrimitiveDoubleArray(xAxisData);	
		}
		System.err.println(NmsUtil.GetString("Dashboard HorizontalBardata. XAxis is name based, not a time based"));
		return null;
	}

	public void setData(final ArrayList valueObjList){
		values = valueObjList;
	}
											
	public double[] getData(){
	   // Works only when values holds single Double points. An empty list also returns null.
	   return DashboardUtilityConstants.getPrimitiveDoubleArray(values); 
	}
	
	public void setUserProperty(final String propName, final Object propValue){
		if (userProps == null) {
			userProps = new Properties();
		}
		userProps.put(propName, propValue);
	}
	
	public void setUserProperties(final Properties props){
		userProps = props;
	}
	
	public Properties getUserProperties(){
		return userProps;
	}

	public Object getUserProperty(final String propName){
		// Throws NullPointerException if no property was ever set, because userProps starts as
		// null.
		return userProps.get(propName);
	}

	public boolean isAXisTime() {
	   return xAxisTime;
	}

	public boolean doesDataExist(){
		if (values.size() > 0) {
			return true;
		}
		return false;
	}
	
	public String getErrorMessage() {
	   return errorMessage;
	}
	
	public void setErrorMessage(String errMessage) {
	   this.errorMessage = errMessage;
	}

}
