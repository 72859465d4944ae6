package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.exception.ModelNotSupportedException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.Row;

/**
 * The Wireless LAN Access Point (AP) device that is intended to be remotely configured.
 *
 * <p>
 * This class contains all credential information required to access the Device through
 *  SNMP and CLI connection. The necessary credentials are
 *  <ul>
 *   <li> Device Agent IP Address.
 *   <li> SNMP Credentials ({@link SNMPCredentials}).
 *   <li> CLI credentials ({@link CLICredentials}) for executing the Set commands. By default,
 *      <ul>secure Shell = disabled,
 *          Telnet port = 23,
 *          </ul>
 * </ul>
 * Apart from this, the <code>Device</code> also specifies the vendor and model information.
 * <b>Device</b> name is the IP Address of the Wireless Access Point.
 * The Models of the related vendor must be supported.
 *
 * @see #Device(String,int,int)
 * @see #setModel(int)
 * @see #setVendor(int)
 * @see SNMPCredentials
 * @see CLICredentials
 * @see #setSNMPCredentials(SNMPCredentials)
 * @see #getSNMPCredentials()
 * @see #setCLICredentials(CLICredentials)
 * @see #getCLICredentials()
 */
public class Device {

    /**
     * Held in fields rather than in dataRow, so getAllData does not carry these versions.
     */
    private String firmwareVersion = null;
    private String compatibleFirmwareVersion = null;
    /**
     * Every other device property lives in this row under fixed keys such as "ipaddress", "vendor"
     * and "model". The Row constructor replaces it outright.
     */
    private Row dataRow = new Row("DeviceTable");

    /**
     *  Constructs a <code>Device</code> with the given IP Address and vendor and model information.
     *
     * @param ipAddress The IPAddress of the Access Point by which it can be accessed over the network.
     * @param vendor    The Access Point's vendor to instantiate the corresponding model.
     * @param model     The Access Point to be remotely configured.
     */

    public Device(String ipAddress, int vendor, int model) throws ModelNotSupportedException {
        dataRow.set("ipaddress",ipAddress);
        // The vendor must be set first because setModel reads the vendor from the row to check the
        // pair.
        setVendor(vendor);
        setModel(model);
    }

    /**
     *  Constructs a <code>Device</code> with the device details.
     *
     * @param data    The device details in Row format
     */
    public Device(Row data) {
        // The row is taken as is; no model-support check runs on this path.
        this.dataRow = data;
    }

    /**
     * Returns the IP Address of the Access Point by which it can be accessed over the network.
     * @return returns The IPAddress of the Access Point by which it can be accessed over the network.
     */
    public String getDeviceName() {
        return dataRow.getString("ipaddress");
    }

    /**
     * Gets the Access Point's vendor.
     * @return Returns The Access Point's vendor ID.
     *
     * @see #setVendor(int)
     */
    public int getVendor() {
        return dataRow.getInt("vendor");
    }

    /**
     * Sets the Access Point's vendor.
     * @param vendor The Vendor ID.
     * It is used by Mediation API to maps its XML templates for the Vendor Model.
     *
     * @see #getVendor()
     */
    public void setVendor(int vendor) {
        dataRow.set("vendor", vendor);
    }

    /**
     * Gets the Access Point's model.
     * @return Returns The Access Point's model.
     */
    public int getModel() {
        return dataRow.getInt("model");
    }

    /**
     * Sets the wireless Access Point to be remotely configured.
     * @param model The Model ID of a vendor.
     * It is used by Mediation API to maps its XML templates for the Vendor Model.
     *
     * @throws ModelNotSupportedException When the specified model is not supported by Mediation API.
     * @see     #getModel()
     */
    public void setModel(int model) throws ModelNotSupportedException {
        // Reads the vendor currently stored, so calling this before setVendor checks against
        // whatever the row holds.
        int vendor = dataRow.getInt("vendor");
        boolean result = false;
        // Any failure of the support lookup is wrapped, so callers see only
        // ModelNotSupportedException.
        try {
            result = MediationAPI.isModelSupported(vendor, model);
        } catch(Exception e) {
            throw new ModelNotSupportedException("Model being set is "+ model, e);
        }
        if(!result) {
            throw new ModelNotSupportedException("Model being set is "+ model);
        }
        // Stored only after the check passes; on failure the previous model stays.
        dataRow.set("model", model);
    }

    /**
     *    Sets the SNMPCredentials necessary for managing the device through SNMP.
     * @param snmpCreds The SNMPCredentials necesssary for modeling the Device under management.
     */
    public void setSNMPCredentials(SNMPCredentials snmpCreds) {
        dataRow.set("snmp_cred", snmpCreds);
    }

    /**
     *    Returns the SNMPCredentials necessary for managing the device through SNMP.
     * @return returns The SNMPCredentials necessary for performing SNMP operations.
     */
    public SNMPCredentials getSNMPCredentials() {
        return (SNMPCredentials)dataRow.get("snmp_cred");
    }

    /**
     *    Sets the CLICredentials necessary for managing the device through CLIs.
     * @param cliCreds The CLICredentials necessary for managing the device through CLIs.
     */
    public void setCLICredentials(CLICredentials cliCreds) {
        dataRow.set("cli_cred", cliCreds);
    }

    /**
     *    Returns the CLICredentials necessary for managing the device through CLIs.
     * @return returns The CLICredentials necessary for managing the device through CLIs.
     */
    public CLICredentials getCLICredentials() {
        return (CLICredentials)dataRow.get("cli_cred");
    }
    /**
     * Returns all the lookup details of the device
     *
     * @return returns The Row containing all device details
     */
    public Object getAllData() {
        return dataRow;
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion){
        this.firmwareVersion = firmwareVersion;
    }

    public String getCompatibleFirmwareVersion(){
        return compatibleFirmwareVersion;
    }

    public void setCompatibleFirmwareVersion(String compatibleFirmwareVersion){
        this.compatibleFirmwareVersion = compatibleFirmwareVersion;
    }

	/**
	 * Falls back to the numeric vendor ID if looking up the vendor name fails, so toString never
	 * throws from that lookup.
	 */
	public String toString() {
        String vendorName = String.valueOf(getVendor());
		try
		{
		    vendorName = TemplateParser.getInstance().getVendorName(getVendor());
		}
		catch(Exception e) {}
		return " IPAddress: "+ getDeviceName() + " Vendor: "+vendorName+ " Model "+getModel();
	}

}
