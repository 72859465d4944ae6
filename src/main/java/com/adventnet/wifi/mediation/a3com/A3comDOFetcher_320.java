/*
 * Adapts the A3com fetcher to a device that reports its transmit antenna as "Output Antenna" text,
 * turning Left, Right and Both into codes 1, 2 and 3 and writing them back as lowercase words. It
 * also treats every radio as active and names the station-rate label. buildRadioConfig lets the
 * superclass build the operation, then appends per-VAP shutdown rows and a preamble value to the
 * same DataObject. parseMobileClients cuts the CLI response into per-VAP, per-band sections and
 * passes each one to the inherited station extraction and accumulation methods.
 */
package com.adventnet.wifi.mediation.a3com;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResponseParser;
import com.adventnet.wifi.mediation.parser.SectionParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class A3comDOFetcher_320 extends A3comDOFetcher {

    /**
     * Returns true whatever the radio's state, so this method never reports a radio as inactive.
     */
    protected boolean isRadioActive(RadioBean radio) {
        return true;
    }

    /**
     * A missing value, or any text other than Left, Right or Both (case ignored), leaves the
     * radio's transmit antenna unchanged.
     */
    protected void applyOutputAntenna(RadioBean radio, ResponseParser parser) {
        String outputAntenna = parser.getValue("Output Antenna");
        if (null == outputAntenna) {
            return;
        }
        if(outputAntenna.equalsIgnoreCase("Left")) {
            radio.setTransmitAntenna(1);
        }
        else if(outputAntenna.equalsIgnoreCase("Right")) {
            radio.setTransmitAntenna(2);
        }
        else if(outputAntenna.equalsIgnoreCase("Both")) {
            radio.setTransmitAntenna(3);
        }
    }

    /**
     * Reverses applyOutputAntenna: codes 1, 2 and 3 become "left", "right" and "both". Any other
     * code, or a row without a transmitAntenna column, leaves the row untouched. radioType is not
     * used.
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
            radioRow.set("transmitAntenna", "both");
        }
    }

    protected String getMaxStationRateLabel() {
        return "Maximum Tx Data Rate";
    }



    public ConfigOperation buildRadioConfig(Device device, RadioBean radio) {
        // If the superclass returns null, or its DataObject has no RadioConfigurationTable row,
        // the result is returned as is and nothing is added.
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
            // The shutdown value is a command prefix: "no " when the radio is enabled and empty
            // when it is disabled. The same text is written for each VAP.
            String shutdownVal = "";
            boolean enabled = radio.isRadioEnabled();
            if(enabled) {
                shutdownVal = "no ";
            }

            // Add a shutdown row for each VAP index
            for (int i = 1; i < 3; i++) {
                // The loop covers VAP indices 1 and 2 only and adds one ShutDownTable row per
                // index to the operation's DataObject.
                Row shutDownRow = new Row("ShutDownTable");
                shutDownRow.set("vapIndex", i);
                shutDownRow.set("shutdown", shutdownVal);
                dataObject.add(shutDownRow);
            }
        }
        Util.printLog("Testing the Preamble");
        // Preamble is written only when radioMode is 0. Preamble code 2 maps to "long" and every
        // other code to "short".
        if(radio.getRadioMode() == 0 && radioRow.isColumnPresent("preamble")) {
            String preamb = "short";
            if (radio.getPreamble() == 2) {
                preamb = "long";
            }
            radioRow.set("preamble", preamb);
        }
        return configOp;
    }

  protected List parseMobileClients(String response) throws com.adventnet.wifi.mediation.exception.MediationException {
        String vap1_a_Str = "VAP\\s*?\\[1\\]\\s*?:\\s*?802.11a";
        String vap2_a_Str = "VAP\\s*?\\[2\\]\\s*?:\\s*?802.11a";
        String vap1_b_Str = "VAP\\s*?\\[1\\]\\s*?:\\s*?802.11b";
        String vap2_b_Str = "VAP\\s*?\\[2\\]\\s*?:\\s*?802.11b";
        String vap1_g_Str = "VAP\\s*?\\[1\\]\\s*?:\\s*?802.11g";
        String vap2_g_Str = "VAP\\s*?\\[2\\]\\s*?:\\s*?802.11g";

        String vap = "VAP";

        // The six header patterns are ordered a, a, b, b, g, g, so i / 2 picks the band: 0 and 1
        // give 0 (a), 2 and 3 give 1 (b), 4 and 5 give 2 (g).
        String[] vap_strs = new String[]{
            vap1_a_Str, vap2_a_Str, vap1_b_Str, vap2_b_Str, vap1_g_Str, vap2_g_Str};
        List mobileClients = new ArrayList(10);

        String a_Str = "802.11a\\s*?Station";
        String b_Str = "802.11b\\s*?Station";
        String g_Str = "802.11g\\s*?Station";

        String[] stripStrings = new String[]{
            a_Str, b_Str, g_Str
        };

        // Number passed to addMobileClients, indexed by the same i / 2: 1 for the 802.11a sections
        // and 0 for 802.11b and 802.11g.
        int[] stripStringVapNum = new int[]{1, 0, 0};

        for (int i = 0; i < vap_strs.length; i++) {
            // Each VAP header regex is the start delimiter and "VAP" is the other delimiter. Regex
            // mode must be switched on before ResponseParser reads the section. A section whose
            // matched text is null is skipped.
            SectionParser parser = new SectionParser(response, vap_strs[i], vap, null);
            parser.setUseRegex(true);
            ResponseParser sectionParser = new ResponseParser(parser);
            String matchString = sectionParser.getMatchedText();
            if (null != matchString) {
                Util.printLog("Match String is " + i +"   "+ matchString);
                // Example: i = 3 (VAP 2, 802.11b) uses stripStrings[1] and number 0. Every matched
                // section adds to the one shared mobileClients list.
                List stations = extractStationList(matchString, stripStrings[i/2]);
                addMobileClients(stations, mobileClients, stripStringVapNum[i/2]);
            }
        }

        return mobileClients;
    }
}
