package com.calvodex.opmanager.server.wlan;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.util.Properties;

/**
 *AP (Access Point) object to be used to model wireless APs as part of
 *wireless topology
 */
public class APObject extends OpManagerObject
{
	/**
	 *Stores the parent moid 
	 */
	private long parentMoID= -1;
	
	/**
	 * Not set by any setter here; it is filled only through setProperties and written back through
	 * getProperties.
	 */
	private String groupName;
	
	private String ipAddress;
	
	/*macAddress Id Of the AP.*/
	private String macAddress;
	
	/*Model of the AP. */
	private String model;
	
	private String serialNumber;
	
	/*Stores the Location of the Access Point.*/	
	private String location;
	
	/*Stores the Building of the Access Point.*/
	private Integer building;
	
	/*Stores the floor of the Access Point.*/
	private Integer floor;

	/**
	 * Indoor/outdoor location indicator of the Access Point.
	 */
	private Integer apLoc;
	
	//Represents the number of Radios in the AP.
	private Integer numberOfRadios;
	
	//Represents the Latitude of the Access Point.(resource)
	private String latitude;

	//Represents the Longitude of the Access Point.(resource)
	private String longitude;

	//Represents the Altitude of the Access Point.(resource)
	private String altitude;
	
	/**
	 * set the group name of this AP
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * get the group name of this AP
	 * @return the name of the group of this AP
	 */
	public String getGroupName() {
		return groupName;
	}
	
	
	public void setParentMoID(long parentMoID)
	{
		this.parentMoID = parentMoID;
	}
	public long getParentMoID()
	{
		return parentMoID;
	}
	
	@Override
	public void setMacAddress(String macAddress) {
		this.macAddress=macAddress;
		
	}
	@Override
	public String getMacAddress(){
		return macAddress;
	}
	
	public void setModel(String model) {
		this.model=model;
		
	}
	public String getModel(){
		return model;
	}
	
	@Override
	public void setSerialNumber(String serialNumber) {
		this.serialNumber=serialNumber;
		
	}
	@Override
	public String getSerialNumber(){
		return serialNumber;
	}
	
	
	public void setLocation(String location) {
		this.location=location;
		
	}
	public String getLocation(){
		return location;
	}
	
	/**
	 * The lowercase b in this setter name is kept as is; callers must use it exactly.
	 */
	public void setbuilding(int building) {
		this.building=building;
		
	}
	/**
	 * The boxed fields start as null, so this getter and the other number getters below return
	 * null until the value is set.
	 */
	public Integer getBuilding(){
		return building;
	}
	
	public void setFloor(int floor) {
		this.floor=floor;
		
	}
	public Integer getFloor(){
		return floor;
	}
	
	public void setAPLoc(int apLoc) {
		this.apLoc=apLoc;
		
	}
	public Integer getAPLoc(){
		return apLoc;
	}
	
	public void setNumberOfRadios(int numberOfRadios) {
		this.numberOfRadios=numberOfRadios;
		
	}
	public Integer getNumberOfRadios(){
		return numberOfRadios;
	}
	
	
	public void setLatitude(String latitude) {
		this.latitude=latitude;
		
	}
	public String getLatitude(){
		return latitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude=longitude;
		
	}
	public String getLongitude(){
		return longitude;
	}
	
	
	public void setAltitude(String altitude) {
		this.altitude=altitude;
	}
	
	public String getAltitude(){
		return altitude;
	}
	/**
	 * Optional fields are stored only when non-null, so reading them back through setProperties
	 * leaves the fields unset instead of writing nulls. Integer fields are stored as strings to
	 * match the parseInt calls in setProperties.
	 */
	@Override
	public Properties getProperties()
	{
		Properties prop= super.getProperties();	
		// parentMoID is always present and stored as a Long, not a string; -1 marks that no parent
		// is set.
		prop.put("parentMoID", parentMoID); 
		if(groupName!=null) {
			prop.put("groupName",groupName);
        }
		if(ipAddress!=null) {
			prop.put("ipAddress",ipAddress);
        }
		
		if(macAddress!=null) {
			// The key is lowercase macaddress, unlike the field name, and setProperties reads the
			// same key; both must change together.
			prop.put("macaddress",macAddress);
        }
		if(model!=null) {
			prop.put("model",model);
        }
		if(serialNumber!=null) {
			prop.put("serialNumber",serialNumber);
        }
		if(location!=null) {
			prop.put("location",location);
        }
		if(building!=null) {
			prop.put("building",building+"");
        }
		if(floor!=null) {
			prop.put("floor",floor+"");
        }
		if(apLoc!=null) {
			prop.put("apLoc",apLoc+"");
        }
		if(numberOfRadios!=null) {
			prop.put("numberOfRadios",numberOfRadios+"");
        }
		
		if(latitude!=null) {
			prop.put("latitude",latitude);
        }
		if(longitude!=null) {
			prop.put("longitude",longitude);
        }
		if(altitude!=null) {
			prop.put("altitude",altitude);
        }
		return prop;
	}
	
	@Override
	public void setProperties(Properties props)
	{
		String propVal=null;
		// Each field is replaced only when its key is present, so missing keys keep the current
		// values. Non-numeric values for parentMoID or the integer fields throw
		// NumberFormatException.
		Object parentVal=props.get("parentMoID");
		if(parentVal instanceof Long)
		{
			this.parentMoID=(Long)parentVal;
		}
		else if((propVal=props.getProperty("parentMoID"))!=null)
		{
		 	this.parentMoID=Long.valueOf(propVal);
		}
		if((propVal=props.getProperty("ipAddress"))!=null)
		{
		 	this.ipAddress=propVal;
		}
		
		if((propVal=props.getProperty("groupName"))!=null)
		{
			this.groupName=propVal;
		}
		
		if((propVal=props.getProperty("macaddress"))!=null)
		{
			this.macAddress=propVal;
		}
		
		if((propVal=props.getProperty("model"))!=null)
		{
			this.model=propVal;
		}
		
		if((propVal=props.getProperty("serialNumber"))!=null)
		{
			this.serialNumber=propVal;
		}
		
		if((propVal=props.getProperty("location"))!=null)
		{
			this.location=propVal;
		}
		
		if((propVal=props.getProperty("building"))!=null)
		{
			this.building=Integer.parseInt(propVal);
		}
		if((propVal=props.getProperty("floor"))!=null)
		{
			this.floor=Integer.parseInt(propVal);
		}
		if((propVal=props.getProperty("apLoc"))!=null)
		{
			this.apLoc=Integer.parseInt(propVal);
		}
		if((propVal=props.getProperty("numberOfRadios"))!=null)
		{
			this.numberOfRadios=Integer.parseInt(propVal);
		}
		if((propVal=props.getProperty("latitude"))!=null)
		{
			this.latitude=propVal;
		}
		if((propVal=props.getProperty("longitude"))!=null)
		{
			this.longitude=propVal;
		}
		if((propVal=props.getProperty("altitude"))!=null)
		{
			this.altitude=propVal;
		}
		
		// The superclass is given the same Properties after the fields here are set.
		super.setProperties(props);
	}

	
}
