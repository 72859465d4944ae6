/*
 * Carries the text of one ping event: a data line, a status line and, for completion events, the
 * full result.
 */
package com.adventnet.netutils.lanmgmt;

public class PingResultData {

    /**
     * Fields start as empty strings, so the getters return "" rather than null unless a setter is
     * given null.
     */
    private String dataString = "";

    private String statusString = "";

    //Encapsulates the complete result string
    private String completeResultString = "";

    public PingResultData() {
    }

    public void setDataString( String ds ){
        this.dataString = ds;
    }

    public String getDataString(){
        return this.dataString;
    }

    public void setStatusString( String ss){
        this.statusString = ss;
    }

    public String getStatusString(){
        return this.statusString;
    }

    public void setCompleteResultString( String s){
        this.completeResultString = s;
    }

    public String getCompleteResultString(){
        return this.completeResultString;
    }
}
