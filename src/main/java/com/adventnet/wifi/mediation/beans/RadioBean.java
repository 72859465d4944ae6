/*
 * Holds one radio's configuration in two rows of the RadioConfigurationTable: dataRow carries
 * defaults plus every value, while modifiedRow carries only what the setters, or the data
 * constructor, put there. Each setter writes both rows, so getData yields the change set and
 * getAllData the full row. getAllData also merges the DataRateSettings values into dataRow and
 * derives transmitPowerLevel from transmitPower, so dataRow changes each time it runs. Radio type
 * 1 has no preamble: the data constructor drops it from modifiedRow and setPreamble rejects it.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.RadioBeanConstants;
import com.adventnet.wifi.mediation.relational.Row;

/**
* Radio specific configuration
* 
*/
public class RadioBean extends AbstractBean implements RadioBeanConstants {
    /**
     * Collects values from setters, plus the incoming row in the data constructor; getData returns
     * it as is.
     */
    private Row modifiedRow = null;
    
    /**
     * Channel value that setChannel treats as a request for automatic selection instead of a fixed
     * channel.
     */
    public static final int SELECT_AUTO_CHANNEL = -95;
    
    /**
     * Antenna codes; both antenna setters accept only the range 1 to 3, and antennaName maps these
     * codes to the strings below.
     */
    public static final int ANTENNA_LEFT      = 1;
    public static final int ANTENNA_RIGHT     = 2;
    public static final int ANTENNA_DIVERSITY = 3;
    
    /**
     * Preset power codes from -1 down to -4; setTransmitPowerLevel copies transmitPower into
     * transmitPowerLevel only when it falls in this range.
     */
    public static final int MAXIMUM_POWER     = -1;
    public static final int MINIMUM_POWER     = -2;
    public static final int HALF_POWER        = -3;
    public static final int QUARTER_POWER     = -4;
    
    public static final int PREAMBLE_SHORT    = 1;
    public static final int PREAMBLE_LONG     = 2;
    
    public static final String ANTENNA_LEFT_STR       = "left";
    public static final String ANTENNA_RIGHT_STR      = "right";
    public static final String ANTENNA_DIVERSITY_STR  = "diversity";
    
    public RadioBean() {
        // modifiedRow is created first and initDefaults writes only dataRow, so a new bean reports
        // no defaults through getData until a setter runs.
        modifiedRow = new Row("RadioConfigurationTable");
	initDefaults();	
    }
    
    public RadioBean(Object data) {
        // Defaults go in first so that the incoming row's values are applied after them in
        // dataRow.
        initDefaults();
        this.dataRow.copyValues( (Row) data);
        // Any one of the three data rate columns is enough to wrap the row in a DataRateSettings
        // object, stored under the key getDataRate reads.
        if(dataRow.isColumnPresent("basicDataRate") || dataRow.isColumnPresent("enableDataRate") || dataRow.isColumnPresent("optimizeDataRate")){
            DataRateSettings dataRate =new DataRateSettings(dataRow);
            this.dataRow.set("dataRateSettingsObj",dataRate);
        }
        // A stored level is mirrored into transmitPower so getTransmitPower reports it; for
        // example a level of -2 sets transmitPower to -2.
        if(dataRow.isColumnPresent("transmitPowerLevel")) {
            this.dataRow.set("transmitPower", dataRow.getInt("transmitPowerLevel"));
        }
        // Built after all of the above, so here modifiedRow starts with the defaults, the incoming
        // values and any data rate object, not only explicit changes.
        modifiedRow = new Row("RadioConfigurationTable");
	this.modifiedRow.copyValues(this.dataRow);
        // radio type A has no preamble setting
        if(getRadioMode() == 1) {
            modifiedRow.remove("preamble");
        }
    }    
    private void initDefaults() {
        dataRow.setTableName("RadioConfigurationTable");
	// Default true, which isRadioEnabled returns directly.
	dataRow.set("shutdown", true);
	dataRow.set("autoChannel", true);
	dataRow.set("RTSThreshold",2347);
	dataRow.set("RTSRetries",64);
	dataRow.set("dataRetries",64);
	dataRow.set("fragmentThreshold",2346);
	dataRow.set("beaconPeriod",100);
	dataRow.set("DTIMPeriod",2);
	dataRow.set("preamble", PREAMBLE_LONG);
	dataRow.set("receiveAntenna", ANTENNA_DIVERSITY);
	dataRow.set("transmitAntenna", ANTENNA_DIVERSITY);
	// -1 equals MAXIMUM_POWER, so getAllData derives a transmitPowerLevel of -1 when no level was
	// given.
	dataRow.set("transmitPower",-1);  
    }
    
    /**
     * @param radioType the radio type
     */
    public void setRadioMode(int radioType){
	// Also stored in both rows because getRadioMode reads radioType back from dataRow.
	super.setRadioMode(radioType);
        dataRow.set("radioType",radioType);
        modifiedRow.set("radioType",radioType);
    }
    
    /**
     * returns the current radio type
     */
    public int getRadioMode(){
	return dataRow.getInt("radioType");
    }
    
    public boolean isRadioEnabled(){
	return dataRow.getBoolean("shutdown");
    }
    
    /**
     * @param enable true if the radio has to be enabled, false otherwise
     */
    public void setEnableRadio(boolean enable){
	dataRow.set("shutdown", enable);
        modifiedRow.set("shutdown", enable);
    }
    
    public void setAutoChannelSelectionEnable(boolean enable){
	dataRow.set("autoChannel", enable);
        modifiedRow.set("autoChannel", enable);
    }    

    public boolean isAutoChannelSelectionEnabled(){
	return dataRow.getBoolean("autoChannel");
    }
    
    public int getChannel(){
	return dataRow.getInt("channel");
    }
    
    public void setChannel(int channel){
	// dataRow keeps the raw value, so getChannel returns -95 after an automatic request.
	dataRow.set("channel",channel);
        // For -95 the change set gets autoChannel=true and no channel entry; a channel value set
        // earlier stays in modifiedRow.
        if(channel == SELECT_AUTO_CHANNEL) {
            setAutoChannelSelectionEnable(true);
        } else {
            modifiedRow.set("channel", channel);
        }
    }

    public int getRTSThreshold(){
        return dataRow.getInt("RTSThreshold");
    }
    
    public void setRTSThreshold(int threshold){
	dataRow.set("RTSThreshold",threshold);
        modifiedRow.set("RTSThreshold",threshold);
    }
    
    public int getRTSRetries(){
	return dataRow.getInt("RTSRetries");
    }

    public void setRTSRetries(int retries){
	dataRow.set("RTSRetries",retries);
        modifiedRow.set("RTSRetries", retries);
    }
    
    public int getDataRetries(){
	return dataRow.getInt("dataRetries");
    }    

    public void setDataRetries(int retries){
	dataRow.set("dataRetries",retries);
        modifiedRow.set("dataRetries",retries);
    }	
    
    public int getFragmentationThreshold(){
	return dataRow.getInt("fragmentThreshold");
    }

    public void setFragmentationThreshold(int threshold){
	dataRow.set("fragmentThreshold",threshold);
        modifiedRow.set("fragmentThreshold",threshold);
    }
    
    public int getBeaconPeriod(){
	return dataRow.getInt("beaconPeriod");
    }

    public void setBeaconPeriod(int period){
	dataRow.set("beaconPeriod",period);
        modifiedRow.set("beaconPeriod", period);
    }
    
    public int getDTIMPeriod(){
	return dataRow.getInt("DTIMPeriod");
    }

    public void setDTIMPeriod(int period){
	dataRow.set("DTIMPeriod",period);
        modifiedRow.set("DTIMPeriod",period);
    }	
    
    public int getPreamble(){
	return dataRow.getInt("preamble");
    }
    
    /**
     * @param preamble PREAMBLE_SHORT or PREAMBLE_LONG; not supported for radio type A
     */
    public void setPreamble(int preamble){
        // The type check runs before the value check, so for radio type 1 every value, valid or
        // not, is rejected with the type A message.
        if(getRadioMode() == 1) {
            throw new IllegalArgumentException("Unsupported parameter 'preamble' for the radio type A "+preamble);
        }
	// Only 1 (short) and 2 (long) pass; 0 or 3 throws.
	if((preamble != PREAMBLE_LONG) && (preamble != PREAMBLE_SHORT)){
	    throw new IllegalArgumentException("Unsupported preamble ... "+preamble);
	}
	dataRow.set("preamble", preamble);
        modifiedRow.set("preamble",preamble);
    }
    
    public int getReceiveAntenna(){
	return dataRow.getInt("receiveAntenna");
    }
    /**
     * @see  #ANTENNA_LEFT 
     * @see  #ANTENNA_RIGHT
     * @see  #ANTENNA_DIVERSITY	 
     */
    public void setReceiveAntenna(int antenna){
	// The codes are consecutive, so one range check covers left, right and diversity; 0 or 4
	// throws.
	if(antenna < ANTENNA_LEFT || antenna > ANTENNA_DIVERSITY){
	    throw new IllegalArgumentException("Unsupported antenna setting ... "+antenna);
	}
	dataRow.set("receiveAntenna",antenna);
        modifiedRow.set("receiveAntenna",antenna);	
    }
    
    /**
     * returns the antenna setting for transmitting.
     *  
     */
    public int getTransmitAntenna(){
	return (dataRow.getInt("transmitAntenna"));
    }
    
    /**
     * @param antenna Transmitter antenna settings.  
     * @see   #ANTENNA_LEFT 
     * @see  #ANTENNA_RIGHT
     * @see  #ANTENNA_DIVERSITY	
     *      
     */
    public void setTransmitAntenna(int antenna){
	// Same 1 to 3 check as for the receive antenna.
	if(antenna < ANTENNA_LEFT || antenna > ANTENNA_DIVERSITY){
	    throw new IllegalArgumentException("Unsupported antenna setting ... "+antenna);
	}
	dataRow.set("transmitAntenna",antenna);
        modifiedRow.set("transmitAntenna",antenna);
    }
    
    public void setTransmitPower(final int transmitPower) {
	dataRow.set("transmitPower",transmitPower);
        modifiedRow.set("transmitPower",transmitPower);
        // A level is filled only if none exists yet, so a level already present, such as one from
        // the data constructor, is not updated when the power changes.
        setTransmitPowerLevel();
    }
    
    public int getTransmitPower(){
	return dataRow.getInt("transmitPower");
    }
    
    /**
     * Sets the data rate settings object for the given radio
     * @param dataRate is the DataRateSettings object for the corresponding radio
     * @see com.adventnet.wifi.mediation.beans.DataRateSettings
    */
    public void setDataRate(final DataRateSettings dataRate) {
        dataRow.set("dataRateSettingsObj", dataRate);
        modifiedRow.set("dataRateSettingsObj", dataRate);
    }/*End of setDataRate()*/
    
    /**
     * Gets the data rate settings object for the given radio
     * @see com.adventnet.wifi.mediation.beans.DataRateSettings
     * @return is the DataRateSettings object for the corresponding radio
    */
    public DataRateSettings getDataRate() {
     // Returns null when no data rate object was stored, the case getAllData checks for.
     return (DataRateSettings) dataRow.get("dataRateSettingsObj");        
    }/*End of getDataRate()*/
    
    public String toString(){
	StringBuffer sb = new StringBuffer();
	sb.append("Row "+dataRow.toString());
	sb.append("\n *******");
	sb.append("\n RadioIndex "+getRadioIndex());
	sb.append("\n RadioType "+getRadioMode());
	sb.append("\n RadioMAC "+getRadioMac());
	sb.append("\n RadioEnabled "+isRadioEnabled());
	sb.append("\n AutoChannel "+isAutoChannelSelectionEnabled());
	sb.append("\n Channel "+getChannel());
	sb.append("\n TransmitPower "+getTransmitPower());
	sb.append("\n BeaconPeriod "+getBeaconPeriod());
	sb.append("\n DTIM "+getDTIMPeriod());
	sb.append("\n Data Retries "+getDataRetries());
	sb.append("\n Frag Threshold "+getFragmentationThreshold());
	sb.append("\n Preamble "+getPreamble());
	sb.append("\n RTS Retries "+getRTSRetries());
	sb.append("\n RTS Threshold "+getRTSThreshold());
	sb.append("\n Receive Antenna "+antennaName(getReceiveAntenna()));
	sb.append("\n Transmit Antenna "+antennaName(getTransmitAntenna()));
	sb.append("\n DataRate "+getDataRate());
        // Shows the change set after the full row printed first.
        sb.append("\n ** Modified Row is "+getData());
	sb.append("\n ******* \n");
	return sb.toString();
    }	
    
    private String antennaName(int antenna){
	if(antenna == ANTENNA_LEFT){
	    return ANTENNA_LEFT_STR;
	}
	else if(antenna == ANTENNA_RIGHT){
	    return ANTENNA_RIGHT_STR;
	}
	else if(antenna == ANTENNA_DIVERSITY){
	    return ANTENNA_DIVERSITY_STR;
	}
	// Any code outside 1 to 3 prints as null in toString.
	return null;
    }
    
    /**
     * The returned Row object contains only the  values of
     * data that was explicitly done by using the set method.
     */
    public Object getData(){
        return modifiedRow;
    }

    
    /**
     * Returns all settings, including defaults, with the data rate values
     * and the transmit power level filled in.
     */
    public Object getAllData(){
        // Merges the data rate's full values into dataRow on every call, so the returned row is
        // dataRow itself, changed in place.
        final DataRateSettings dataRate = getDataRate();
        if(dataRate != null){
            dataRow.copyValues((Row)dataRate.getAllData());
        }
        // Runs here too so a level is derived even if setTransmitPower was never called; the
        // default -1 yields level -1.
        setTransmitPowerLevel();
    	return dataRow;
    } 
    
    /*Sets the transmit power level from the transmit power when no level is present
     * and the transmit power is one of the preset power values.
     * Called from 'setTransmitPower' and 'getAllData'*/
    public void setTransmitPowerLevel() {
        // An existing level wins; the derived value is added only once.
        if (dataRow.isColumnPresent("transmitPowerLevel")) {
            return;
        }
        final int transmitPower = dataRow.getInt("transmitPower");
        // Range -4 to -1: for example -3 (HALF_POWER) gives level -3, while 20 or -95 leaves the
        // column absent.
        if (transmitPower >= QUARTER_POWER && transmitPower <= MAXIMUM_POWER) {
            dataRow.set("transmitPowerLevel", dataRow.getInt("transmitPower"));            
        }
        
    }/*End of setTransmitPowerLevel()*/
    
}
