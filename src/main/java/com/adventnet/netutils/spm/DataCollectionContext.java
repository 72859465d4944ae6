/*
 * Mutable holder of per-device settings for data collectors and analyzers: getter and setter pairs
 * plus a free-form key/value map. Callers can store intermediate results with addKeyValue and read
 * them back with getValue, so one instance carries state from one collection step to the next.
 */
package com.adventnet.netutils.spm;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Context class that wraps methods to handle parameters that are common for data collectors and analyzers.
 */

public class DataCollectionContext {
	
	/**
	 * HashMap, so a second put with the same key replaces the value, null keys and values are
	 * allowed, and access is not synchronized.
	 */
	private Map holder = new HashMap(); 
	private String ipOrHost = null;
	/**
	 * Evaluated once per instance, at construction.
	 */
	private String owner= CommonUtil.getDefaultAdminUser();
	private DataObject sPMData = null;
	private List listenerList = null;
	private boolean isShowIfIndex = false;
	private Vector ifIndexEnabledVector = null;
	/**
	 * Kept as an int flag rather than a boolean; 0 by default.
	 */
	private int isSnmpSweep = 0;
	/**
	 * Default "0"; stored and returned as text with no parsing.
	 */
	private String trunkPortflag = "0" ;

	/**
	 * Kept as Integer but exposed as String, so the default reads back as "2".
	 */
	private Integer stackedPortCount = new Integer(2) ;
	private Hashtable subnetAndMask = null;
	
	private boolean addSwitchFlag = false;

	
	public void setSubnetAddressAndMask (Hashtable subnetAndMask){
		this.subnetAndMask = subnetAndMask;
	}
	public Hashtable getSubnetAddressAndMask (){
		return subnetAndMask;
	}

	public String getStackedPortCount() {
		return "" + stackedPortCount;
	}
	
	/**
	 * Parsed with new Integer, so a non-numeric string throws NumberFormatException and the old
	 * count stays.
	 */
	public void setstackedPortCount(String stackedPortCount) {
		this.stackedPortCount = new Integer(stackedPortCount);
	}

	public int getIsSnmpSweep() {
		return isSnmpSweep;
	}
	public void setIsSnmpSweep(int isSnmpSweep) {
		this.isSnmpSweep = isSnmpSweep;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setIfIndexInterface(boolean isShowIfIndex){
		this.isShowIfIndex = isShowIfIndex;
	}
	
	public boolean getIfIndexInterface(){
		return isShowIfIndex;
	}
	
	public String getIpOrHost() {
		return ipOrHost;
	}
	public void setIpOrHost(String ipOrHost) {
		this.ipOrHost = ipOrHost;
	}
	
	public void setIfIndexEnabledData(
			Vector ifIndexEnabledVector) {
		this.ifIndexEnabledVector = ifIndexEnabledVector;
	}
	
	public Vector getIfIndexEnabledData() {
		return ifIndexEnabledVector;
	}
	
	private boolean isvalidateRouter = false;
	public void setIsValidateRouter(boolean validateRouter){
		this.isvalidateRouter = validateRouter;
	}
	
	public DataObject getSPMData() {
		return sPMData;
	}
	
	public boolean getIsValidateRouter() {
		return isvalidateRouter;
	}
	
	public void setSPMData(DataObject sPMData) {
		this.sPMData = sPMData;
	}
	
	DataObject baseDO = null;
	public void setSPMBaseData(DataObject baseDO) {
		this.baseDO = baseDO;
	}
	
	public DataObject getSPMBaseData() {
		return baseDO;
	}
	
	public void addKeyValue(Object key,Object value) {
		this.holder.put(key,value);
	}
	
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public Object getValue(Object key) {
		return this.holder.get(key);
	}
	
	public void setExcludeTrunkPort(String trunkPortflag){
		this.trunkPortflag = trunkPortflag;
	}
	
	public String getExcludeTrunkPort(){
		return trunkPortflag;
	}
	
	/**
	 * Boolean rather than boolean, so null means never set, distinct from false.
	 */
	private Boolean isSpecialCaseSwitch = null;
	public void setIsSpecialCaseSwitch(Boolean isspecial)
	{
		this.isSpecialCaseSwitch = isspecial;
	}
	public Boolean getIsSpecialCaseSwitch()
	{
		return this.isSpecialCaseSwitch;
	}
	
	public void setAddSwitchFlag(boolean addSwitchFlag) {
		this.addSwitchFlag = addSwitchFlag;
	}
	public boolean getAddSwitchFlag() {
		return addSwitchFlag;
	}
}
