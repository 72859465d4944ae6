/*
 * Keeps the details of one sensor and a registry of all sensors, shared by every caller, keyed by
 * sensor ID and kept in insertion order. Registry reads and writes lock the map itself, and
 * getAllSensors hands back a copy. A sensor's roles are held twice, as three flags and as a type
 * string: setSensorDetails builds the string from the flags, and setSensorType works the other
 * way, parsing a string into flags.
 */
package com.adventnet.sensor.beans;

import java.util.LinkedHashMap;

public class SensorBean
{
	/**
	 * Raw map from boxed Long sensor ID to SensorBean; the lookups in getSensor and removeSensor
	 * autobox their long argument so it matches these keys.
	 */
	private static LinkedHashMap sensorBeanMap = new LinkedHashMap();

	private long sensorID = -1;
	private String uniqID = "";
	private String sensorIP = null;
	private String sensorName = null;
	private long buildno = -1;
	private long time;
	private boolean isNFG = false;
	private boolean isDPI = false;
	private boolean isSPDTEST = false;
	private String type = "-2" ;
	private long state = 0 ;

	public SensorBean(long id,String ip, String name)
	{
		this.sensorID = id;
		this.sensorIP = ip;
		this.sensorName = name;
	}
	public SensorBean()
	{

	}

	public static void addSensor(SensorBean sensor)
	{
		synchronized(sensorBeanMap)
		{
			// The entry stays under the ID the bean had when it was added, so a later setSensorID
			// does not move it.
			sensorBeanMap.put(sensor.getSensorID(), sensor);
		}
	}

	public static void removeSensor(Long nfgID)
	{
		// Returns early when the ID is not registered; only the removal itself runs under the
		// lock.
		if(!sensorBeanMap.containsKey(nfgID)) { return; }
		SensorBean bean = null;
		synchronized(sensorBeanMap)
		{
			 bean = (SensorBean)sensorBeanMap.remove(nfgID);
		}
	}

	public void setSensorDetails(long sensorID , String uniqID , String sensorName  , String sensorIP , long buildno , long time, boolean isDPI, boolean isNFG,boolean isSPD)
	{
		this.sensorID = sensorID;
		this.uniqID = uniqID;
		this.sensorName = sensorName;
		this.sensorIP = sensorIP;
		this.buildno = buildno;
		this.time = time;
		this.isNFG = isNFG;
		this.isDPI = isDPI;
		isSPDTEST = isSPD;
		// Each full details update puts the sensor state back to 0.
		state = 0 ;
		
		// Comma separated list of type codes: 0 = NFG, 1 = DPI, 2 = speed test, -2 = none
		String sensorType = "";
		if(isNFG)
		{
			sensorType = String.valueOf(0L);
		}
		if(isDPI)
		{	
			// Example: isNFG and isSPD true with isDPI false gives "0" and then "0,2".
			sensorType = sensorType + (sensorType.equals("") ? "" : ",") + 1L;
		}
		if(isSPD)
		{ 
			sensorType = sensorType + (sensorType.equals("") ? "" : ",") + 2;
		}
		if(!isNFG && !isDPI && !isSPD)
		{
			sensorType = String.valueOf(-2);
		}
		type = sensorType;

	}

	public static LinkedHashMap getAllSensors() 
	{        
		synchronized(sensorBeanMap)
		{
			// A shallow copy, so callers can iterate without holding the lock while the beans
			// themselves stay shared.
			return new LinkedHashMap(sensorBeanMap);
		}
	}

	public static SensorBean getSensor(long nfgID)
	{
		synchronized(sensorBeanMap)
		{
			return (SensorBean)sensorBeanMap.get(nfgID);
		}
	}

	public String getSensorType()
	{
		return type ;
	}

	public void setSensorType(String type )
	{
		// Parses by substring containment, and later blocks recompute flags set by earlier ones.
		// Example: "0,2" sets isNFG, leaves isDPI false, sets isSPDTEST and stores "0,2". An empty
		// string stores "" and leaves the flags as they were, and a null argument throws on
		// contains.
		String sensorType = "";
		if(type.contains(String.valueOf(0L))){
			isNFG = true;
			sensorType = "0";
			isDPI = false;
			isSPDTEST = false;
		}
		if(type.contains(String.valueOf(1L))){
			isDPI = true;
			sensorType = sensorType + (sensorType.equals("") ? "1" : ",1");
			isSPDTEST = false;
			if(type.contains(String.valueOf(0L)))
			{
				isNFG = true;
			}
			else
			{
				isNFG = false;
			}
		}
		// "-2" contains "2", so it is excluded here and handled by the exact match below.
		if(type.contains(String.valueOf(2)) && !type.equals("-2")){
			isSPDTEST = true;
			sensorType = sensorType + (sensorType.equals("") ? "2" : ",2");
			if(type.contains(String.valueOf(0L)))
			{
				isNFG = true;
			}
			else
			{
				isNFG = false;
			}
			if(type.contains(String.valueOf(1L)))
			{
				isDPI = true;
			}
			else 
			{
				isDPI = false;
			}
		}
		if(type.equals("-2")){
			sensorType = "-2";
			isNFG = false;
			isDPI = false;
			isSPDTEST = false;
		}			
		
		this.type = sensorType ;
	
	}
	
	public boolean isNFG()
	{
		return isNFG;
	}
	
	public boolean isDPI()
	{
		return isDPI;
	}
	
	public boolean isSPDSensor()
	{
		return isSPDTEST;
	}
	public void setSensorID(long sensorID)
	{
        this.sensorID = sensorID;
	}
	
	public long getSensorID()
	{
		return this.sensorID;
	}
	
	public void setSensorIP(String sensorIP)
	{
		this.sensorIP = sensorIP; 
	}
	
	public String getSensorIP()
	{
		return this.sensorIP;
	}
	
	public void setSensorName(String nfgName)
	{
		this.sensorName = nfgName;
	}
	
	public String getSensorName()
	{
		return this.sensorName;
	}
	
	public void setUniqueID(String uniqID)
	{
		this.uniqID = uniqID;
	}
	
	public String getUniqueID()
	{
		return this.uniqID;
	}
	
	public void setSensorBuildNo(long buildno)
	{
		this.buildno = buildno;
	}
	
	public long getSensorBuildNo()
	{
		return this.buildno;
	}

	public void setSensorContactTime(long time)
	{
		this.time = time;
	}

	public long getSensorContactTime()
	{
		return this.time;
	}
	
	public void setSensorState(long sensorState)
	{
		this.state = sensorState;
	}
	
	public long getSensorState()
	{
		return this.state;
	}
	public String toString()
	{
		// Only the ID and name are shown.
		return "\n Sensor Id = "+ this.sensorID + "\n Sensor Name =  " + this.sensorName;
	}
}
