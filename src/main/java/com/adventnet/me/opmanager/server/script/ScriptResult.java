/*
 * Holds the outcome of one script run: its ID, exit code, messages, raw output, polling info,
 * watchdog stop flag and a map of parsed values. setDataMap takes one output line, splits it at
 * its last whitespace into an instance name and a value, and parses the value according to
 * dataType at that call. Later lines with the same instance overwrite earlier ones. toString
 * gathers the fields into a Properties text for logging.
 */
package com.adventnet.me.opmanager.server.script;

import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.nms.poll.PollingInfo;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to hold script result data.
 */
public class ScriptResult {


    private long scriptID;

    private int exitCode;

    // 1: integer values, 2: raw string values, otherwise decimal values
    private int dataType=1;

    /**
     * Starts empty rather than null, so callers can trim and search the message before anything
     * sets it.
     */
    private String message = new String();

    private Map dataMap = null;

    private String errMessage;

    private String output;

    /**
     * Matches one whitespace character; setDataMap uses its last match to split the instance from
     * the value.
     */
    private Pattern p = Pattern.compile("\\s");

    private boolean stopDataColl = false;

    private long dataCollTime;
    
    PollingInfo pinfo = null;

    public void setScriptID(long scriptID) {
        this.scriptID = scriptID;
    }

    public long getScriptID() {
        return this.scriptID;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return this.dataType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDataMap(String dataLine) {

        try {
            if (dataMap == null) {
                if (dataType == 1) {
                    dataMap = new HashMap<String,Long>();
                } else if (dataType == 2) {
                    dataMap = new HashMap<String, String>();
                } else {
                    dataMap = new HashMap<String, Double>();
                }
            }
            String dataLineTrim = dataLine.trim();
            Matcher m = p.matcher(dataLineTrim);
            int offset = 0;
            // Keeps the end of the last whitespace match, e.g. "disk C  42" gives offset 8,
            // instance "disk C" and value "42".
            while (m.find()) {
                offset = m.end();
            }

            // A line with no whitespace left after trimming gives offset 0; it is logged and
            // dropped.
            if (offset != 0) {
                // Tabs inside the instance name become spaces.
                String instance = dataLineTrim.substring(0, offset).trim().replaceAll("\t", " ");
                String strValue = dataLineTrim.substring(offset);
                if (dataType == 1) {
                    // Integer mode parses with US grouping and stops at the decimal point, so
                    // "1,234" gives 1234 and "12.7" gives 12; text after the number is ignored.
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
	            nf.setParseIntegerOnly(true);
                    Long value = nf.parse(strValue).longValue();
                    dataMap.put(instance, value);
                } else if (dataType == 2) {
                    String value = strValue;
                    dataMap.put(instance, value);
                } else {
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                    Double value = nf.parse(strValue).doubleValue();
                    dataMap.put(instance, value);
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            ScriptLogger.printErr(1,
                    "ScriptResult:: Exception occured in parsing data. " + dataLine, e);
        }
    }

    public int getExitCode() {
        return this.exitCode;
    }

    public String getMessage() {
        return this.message;
    }

    public Map getDataMap() {
        return this.dataMap;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public String getErrMessage() {
        return this.errMessage;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getOutput() {
        return this.output;
    }

    public void setPollInfo(PollingInfo pinfo) {
	    this.pinfo = pinfo;
    }

    public PollingInfo getPollInfo() {
	    return pinfo;
    }

    public boolean canStopDataColl() {
        return stopDataColl;
    }

    public void setStopDataColl(boolean stopDataColl) {
        this.stopDataColl = stopDataColl;
    }

    public void setDataCollTime(long dataCollTime) {
        this.dataCollTime = dataCollTime;
    }

    public long getDataCollTime() {
        return dataCollTime;
    }

    @Override
    public String toString() {
        Properties result = new Properties();
        result.setProperty("scriptID", String.valueOf(scriptID));
        result.setProperty("exitcode", String.valueOf(exitCode));
        result.setProperty("message", message);
        result.setProperty("Data", dataMap != null ? dataMap.toString() : "");
        // isPollFailed appears only while the watchdog is on, and RawData reads NULL when no
        // output was set.
        if(FailedPDUtil.isWatchDogEnabled()) {
            result.setProperty("isPollFailed", Boolean.toString(stopDataColl));
        }
        if (output != null) {
            result.setProperty("RawData", output);
        } else {
            result.setProperty("RawData", "NULL");
        }
        return result.toString();
    }

}
