/*
 * Carries the result of one script run: the exit code, a display message, parsed data keyed by
 * string with Properties values, the raw output, the operation type and the stopDataColl flag.
 * toString flattens these into a Properties text for logging.
 */
package com.adventnet.netutils.dhcp;

import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class DHCPScriptObject {

    public static Logger logger = Logger.getLogger("com.adventnet.netutils.api.dhcp");
    private int exitCode;                            // Code returned from script
    private String message = new String();                           // Message to be displayed
    private LinkedHashMap dataMap = new LinkedHashMap();            // Data collected from the script is stored in a map.
    private String output;                           // Raw data displayed
    private String operationType;					//operation type
    private boolean stopDataColl = Boolean.FALSE;
        
    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public boolean isStopDataColl() {
        return stopDataColl;
    }

    public void setStopDataColl(boolean stopDataColl) {
        this.stopDataColl = stopDataColl;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show up in this object.
     */
    public LinkedHashMap<String, Properties> getDataMap() {
        return dataMap;
    }

    public void setDataMap(LinkedHashMap<String, Properties> dataMap) {
        this.dataMap = dataMap;
    }
    
    @Override
    public String toString () {
        // Null fields are replaced so that Properties never receives a null value. A null message
        // and a null dataMap become "", and a null output becomes the literal "NULL". For example,
        // exit code 2 with nothing else set gives exitcode=2, message="", Data={}, RawData=NULL.
        Properties result = new Properties();
        result.setProperty("exitcode", String.valueOf(exitCode));
        result.setProperty("message", message != null ? message : "");
        result.setProperty("Data", dataMap !=null ? dataMap.toString() : "");
        if (output !=null) {
            result.setProperty("RawData", output);
        } else {
            result.setProperty("RawData", "NULL");
        }
        return result.toString();
    }
    
}
