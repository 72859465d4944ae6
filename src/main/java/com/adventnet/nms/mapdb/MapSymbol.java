/*
 * Holds one map symbol's fields and turns them into the Properties form that MapSessionBean
 * stores, with the keys name, objName, label, status, latitude and longitude.
 */
package com.adventnet.nms.mapdb;

import java.io.Serializable;
import java.util.Properties;

/**
 * A symbol of a map: the object it stands for, its label, status and place (latitude and
 * longitude on a geographic map).
 */
public class MapSymbol implements Serializable
{
	private final String name;
	private String objName;
	private String label;
	/**
	 * Stays 5 unless set, and getProperties always writes it.
	 */
	private int status = 5;
	private String latitude;
	private String longitude;

	public MapSymbol(String name)
	{
		this.name = name;
	}

	public void setObjName(String objName) { this.objName = objName; }
	public void setLabel(String label) { this.label = label; }
	public void setStatus(int status) { this.status = status; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }

	/**
	 * Null fields are left out, except name: Properties rejects null values, so a symbol built
	 * with a null name throws NullPointerException here.
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		p.setProperty("name", name);
		if (objName != null) p.setProperty("objName", objName);
		if (label != null) p.setProperty("label", label);
		p.setProperty("status", String.valueOf(status));
		if (latitude != null) p.setProperty("latitude", latitude);
		if (longitude != null) p.setProperty("longitude", longitude);
		return p;
	}
}
