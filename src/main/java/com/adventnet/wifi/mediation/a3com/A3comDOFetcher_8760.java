/*
 * Adapts the A3com fetcher to a device whose CLI reports "Antenna Control method", a/g radio
 * letters and dash-separated radio MAC addresses. Mobile clients come from the
 * GetMobileClientTemplate result, where each associated MobileClient row is paired with the
 * MobileClientMAC row at the same position. AP details for moType 3 go through
 * WirelessClientFetcher instead. Interface indices are parsed from the echoed "show interface
 * wireless ?" output. buildRadioConfig extends the superclass operation with four VAP shutdown
 * rows, and SSID configuration always fails with a MediationException.
 */
package com.adventnet.wifi.mediation.a3com;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.TemplateResultParser;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResponseParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class A3comDOFetcher_8760 extends A3comDOFetcher {

    /**
     * Every call throws, so callers get a MediationException for this device instead of an
     * operation.
     */
    public ConfigOperation buildSsidConfig(Device device, SSIDBean ssidBean) throws MediationException {
        throw new MediationException("SSID Configuration not supported by this device.");
    }

    protected List fetchMobileClients(Device device) throws MediationException {
        List list = new ArrayList(10);
        // The request carries one empty MobileClientTable row. The template's raw output is then
        // parsed, under the same template name, into a DataObject.
        DataObject dataObject = new DataObject();
        Row row = new Row("MobileClientTable");
        dataObject.addRow(row);
        DataObject mobileClients = TemplateResultParser.parse(device, "GetMobileClientTemplate",
                ConfigExecutor.execute(device, "GetMobileClientTemplate", dataObject));
        Util.printLog("Mobile Clients : " + mobileClients);

        // The two lists are read in parallel by position: MobileClientMAC row i holds the address
        // for MobileClient row i. The MAC list must therefore reach every position used by an
        // associated client.
        List mobileClientRows = mobileClients.getRows("MobileClient");
        List literalRows = mobileClients.getRows("MobileClientMAC");

        for (int i = 0; i < mobileClientRows.size(); i++) {

            Row mobileClientRow = (Row) mobileClientRows.get(i);
            if (null == mobileClientRow) continue;

            // Null rows and clients whose associated flag is false are dropped.
            if (!mobileClientRow.getBoolean("associated")) continue;

            Row macRow = (Row) literalRows.get(i);
            // A fresh row with the same table name replaces the fetched one, so the bean gets only
            // the macAddress and radioMode copied from the MAC row.
            mobileClientRow = new Row(mobileClientRow.getTableName());
            copyTrapSettings(macRow, mobileClientRow);

            MobileClientBean mobileClientBean = new MobileClientBean(mobileClientRow);
            list.add(mobileClientBean);
        }
        return list;
    }

    private void copyTrapSettings(Row source, Row dest) {
        dest.set("macAddress", source.getString("macAddress"));
        
        // Only "802.11g" (case ignored) gives radioMode 0. Any other value, including a missing
        // one, gives 1.
        int radioType = 1;
        String maxStationRate = source.getString("radio");

        if("802.11g".equalsIgnoreCase(maxStationRate)) {
            radioType = 0;
        }
        dest.set("radioMode", radioType);
    }

    public AbstractBean[] getApDetails(Device device, int moType) throws MediationException {
        List list = new ArrayList(10);
        // moType 3 is served by WirelessClientFetcher, which is given this fetcher. Every other
        // type uses the superclass lookup.
        if (moType == 3) {

            WirelessClientFetcher wirelessClientFetcher = new WirelessClientFetcher();
            list = wirelessClientFetcher.fetchClients(this, device);
            Util.printLog("List is " + list);

            return Util.returnAsArray(list);
        } else {
            return super.getApDetails(device, moType);
        }
    }

    public String[] getInterfaceIndices(Device device) throws MediationException {
        DataObject templateDO = new DataObject();

        ConfigOperation configOp = new ConfigOperation("GetInterfaceIndex", templateDO);
        String resultAttr = "index";
        // GetInterfaceIndex runs with an empty DataObject. Its "index" result is cast to a String
        // holding the raw CLI text.
        Object obj = fetchSingleResult(configOp, device, resultAttr);
        String rawString = (String) obj;
        Util.printLog("Command Result :" + rawString);

        return parseAclDetails(rawString);
    }

    private static String[] parseAclDetails(String data) {
        // Matches the echoed "show interface wireless ?" line, then captures the first
        // whitespace-delimited token of each of the next two \n\r-separated lines. Example: "show
        // interface wireless ?\n\r  1  radio\n\r  2  radio" gives {"1", "2"}.
        String regex = "show\\s+interface\\s+wireless\\s+\\?\\n\\r\\s+(.*?)\\s+.*\\n\\r\\s+(.*?)\\s+.*";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher( data);
        // The array always has two slots. When the pattern is not found, both stay null.
        String[] indexes = new String[2];
        if( matcher.find()) {
            int groupCount = matcher.groupCount();
            for( int i = 1; i <= groupCount; i++) {
                indexes[i - 1] = matcher.group( i);
            }
        }
        return indexes;
    }

    protected void applyPreamble(RadioBean radio, ResponseParser parser) {
        // In 8760 Preamble is not set.
        return ;
    }

    protected void applyOutputAntenna(RadioBean radio, ResponseParser parser) {
        // Left, Right and Diversity (case ignored) map to codes 1, 2 and 3. A missing or other
        // value leaves the radio unchanged.
        String outputAntenna = parser.getValue("Antenna Control method");
        if (null == outputAntenna) {
            return;
        }
        if(outputAntenna.equalsIgnoreCase("Left")) {
            radio.setTransmitAntenna(1);
        }
        else if(outputAntenna.equalsIgnoreCase("Right")) {
            radio.setTransmitAntenna(2);
        }
        else if(outputAntenna.equalsIgnoreCase("Diversity")) {
            radio.setTransmitAntenna(3);
        }
    }

    /**
     * Only the exact lowercase "g" gives 0. "G", null or any other text gives 1.
     */
    protected int parseIntValue(String value) {
        // 0 for 802.11g  and 1 for 802.11 a
        int radioType = 1;
        if ("g".equals(value)) {
            radioType = 0;
        }
        return radioType;
    }

    protected void normalizeMacAddress(Row radioRow) {
        // Converts the dash-separated MAC addresses to the dotted form
        if (radioRow.isColumnPresent("macAddressA")) {
            // Each radio MAC column is rewritten in place, and only if that column exists.
            String mac_address_a = radioRow.getString("macAddressA");
            radioRow.set("macAddressA", ConfigLoader.formatMac(mac_address_a, "-", 4, "."));
        }
        if (radioRow.isColumnPresent("macAddressG")) {
            String mac_address_g = radioRow.getString("macAddressG");
            radioRow.set("macAddressG", ConfigLoader.formatMac(mac_address_g, "-", 4, "."));
        }
    }

    protected String getMacAddress(Row radio, int radioType) {
        String inputParam = "macAddressA";
        // radioType 0 reads the G column and any other value reads the A column, matching
        // parseIntValue's codes.
        if (radioType == 0) {
            inputParam = "macAddressG";
        }
        return radio.getString(inputParam);
    }

    protected void applyRadioType(Row radioRow, int radioType) {
        String radioTypeStr = "g";
        // Only radioType 1 becomes "a". Every other value, not just 0, is written as "g".
        if (radioType == 1) {
            radioTypeStr = "a";
        }
        radioRow.set("radioType", radioTypeStr);
    }

    public ConfigOperation buildRadioConfig(Device device, RadioBean radio) {
        // If the superclass returns null, or its DataObject has no RadioConfigurationTable row,
        // the operation is returned unchanged.
        ConfigOperation configOp = super.buildRadioConfig(device, radio);
        if (null == configOp) {
            return configOp;
        }
        DataObject dataObject = configOp.getDataObject();
        Row radioRow = dataObject.getFirstRow("RadioConfigurationTable");
        if (null == radioRow) {
            return configOp;
        }

        if (radioRow.isColumnPresent("shutdown")) {
            String shutdownVal = "";
            boolean enabled = radio.isRadioEnabled();
            if(enabled) {
                shutdownVal = "no ";
            }

            // Add a shutdown row for each VAP index
            for (int i = 0; i < 4; i++) {
                // Adds four ShutDownTable rows for VAP indices 0 to 3. Each uses "no " when the
                // radio is enabled and an empty prefix when it is disabled.
                Row shutDownRow = new Row("ShutDownTable");
                shutDownRow.set("vapIndex", i);
                shutDownRow.set("shutdown", shutdownVal);
                dataObject.add(shutDownRow);
            }
        }

        return configOp;
    }

    /**
     * Always reports the radio as active, whatever its state.
     */
    protected boolean isRadioActive(RadioBean radio) {
        return true;
    }

    /**
     * Codes 1, 2 and 3 are written as "left", "right" and "diversity", the words
     * applyOutputAntenna reads. Other codes, or a row without the column, change nothing.
     */
    protected void applyTransmitAntenna(RadioBean radio, Row radioRow, int radioType) {
        if(!radioRow.isColumnPresent("transmitAntenna")) {
            return;
        }
        int transmitAntenna = radio.getTransmitAntenna();

        if(transmitAntenna == 2) {
            radioRow.set("transmitAntenna", "right");
        }
        else if(transmitAntenna == 1) {
            radioRow.set("transmitAntenna", "left");
        }
        else if(transmitAntenna == 3) {
            radioRow.set("transmitAntenna", "diversity");
        }
    }

    protected String getHostIpLabel() {
        // Returns the fixed label "IP", with no per-device lookup.
        return "IP";
    }


}
