package com.adventnet.me.opmanager.switchstack;

/**
 * This class contains Switch Stack instance specific information.
 * This class holds Switch Instance number, Serial Number and Mac address information
 * These values are used to make a SwitchStack Instance unique.
 */
public class SwitchStackInstInfo {
    /**
     * The three identifiers are mutable through update(), so an instance found by matchFound may
     * stop matching after an update.
     */
    private String switchNum = null;
	private String serialNum = null;
	private String macAddr = null;
	private int moState = 1;
	private int moStatus = 5;
    
    public SwitchStackInstInfo(String switchNum, String macAddr, String serialNum) {
		this.switchNum = switchNum;
		this.serialNum = serialNum;
		this.macAddr = macAddr;
	}
	
    public String getSwitchNumber() {
		return this.switchNum;
	}
	
	public String getMacAddress() {
		return this.macAddr;
	}
    
	public String getSerialNumber() {
		return this.serialNum;
	}
	
	public void update(String param, String value) {
		switch(param) {
		case "MACADDRESS":
			this.macAddr = value;
			break;
		case "SWITCHNUMBER":
		    this.switchNum = value;
		    break;
		// Any other param name is silently ignored, so callers must pass these exact upper-case
		// keys.
		case "SERIALNUMBER":
		    this.serialNum = value;
			break;
		}
	}
	
    /**
     * Throws NullPointerException when the stored switch number is null; a null argument simply
     * yields false.
     */
    public boolean isSwitchNumberMatches(String val) {
		return this.switchNum.equals(val);
	}
	
    public boolean isSerialNumMatches(String val) {
		return this.serialNum.equals(val);
	}
	
	public boolean isMacAddrMatches(String val) {
		return this.macAddr.equals(val);
	}

	
	/**
	 * Match the current Info with input object
	 * @param swInfo -- Input Switch info object
	 * @return true if matches; false it not
	 */
	public boolean matchFound(SwitchStackInstInfo swInfo) {
	    return swInfo.getSwitchNumber().equals(getSwitchNumber()) 
	                && swInfo.getSerialNumber().equals(getSerialNumber()) 
	                && swInfo.getMacAddress().equals(getMacAddress());
	}
	
	/**
     * Match the current Info with input value
     * @param switchNum -- Input Switch number
     * @param serialNum -- Input Switch serialNum
     * @param macAddr -- Input Switch macAddr
     * @return true if matches; false it not
     */
    public boolean matchFound(String switchNum, String serialNum, String macAddr) {
        // Each field is compared by exact, case-sensitive equality, so a MAC in another case or
        // separator format will not match.
        return isSwitchNumberMatches(switchNum) 
                    && isSerialNumMatches(serialNum) 
                    && isMacAddrMatches(macAddr); 
    }
    
    /**
     * Set the Availability MO Status
     * @param state -- Availability Status
     */
    public void setMOState(int state) {
        moState = state;
    }
    
    /**
     * Get MO Availability Status
     * @return -- Availability Status
     */
    public int getMOState() {
        return moState;
    }

    /**
     * Set the current MO status
     * @param status -- Alert MO status
     */
    public void setMOStatus( int status )
    {
        moStatus = status;
    }
    
    /**
     * Get the Alert MO Status
     * @return MO Status
     */
    public int getMOStatus(){
        return moStatus;
    }
	
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" SWITCHNUMBER=").append(switchNum).append(" SERIALNUMBER=").append(serialNum)
            .append(" MacAddress=").append(macAddr).append(" availState="+moState);
        return sb.toString();
    }
}
