/*
 * Runs one ping of a host on a background thread and reports the outcome to a single listener as
 * PingResultData events. startAction creates an inner Pinger, whose constructor starts its thread.
 * run resolves the host, pings it, and sends one data-found event followed by one completed event.
 * stopAction sets the Pinger's stopped flag and fires its own completed event; a ping that
 * finishes after that sends nothing. The listener must be added before startAction, because each
 * event is delivered without a null check.
 */
package com.adventnet.netutils.lanmgmt;

import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.NetUtilsActionEvent;
import com.adventnet.netutils.fw.NetUtilsActionListener;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.GeneralPropertyUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.nms.util.OpManagerPing;

import java.util.List;
import java.util.Properties;

public class PingAction {

    private  PingInputData inputData;

    private NetUtilsActionListener netutilsActionListener;

    private Pinger pinger;
   

    /** Creates a new instance of PingAction */
    public PingAction( PingInputData pid ) {
        this.inputData = pid;
    }

    /**
     * Keeps only one listener, so a second call replaces the first.
     */
    public void addNetUtilsActionListener( NetUtilsActionListener listener ) {
        this.netutilsActionListener = listener;
    }

    public void startAction( ) {
        this.pinger = new Pinger();
    }


    /**
     * Fires a "stopped" completed event even when no ping was started.
     */
    public void stopAction(){
        if( this.pinger != null ){
            this.pinger.destroyProcess();
        }
        this.pinger = null;

        fireActionCompletedEvent(I18nUtil.getMsg("opu.ping.PingStopped"), I18nUtil.getMsg("opu.ping.PingStopped"));
    }

    private void fireDataFoundEvent(String  dataString, String statusString ){
        PingResultData resultData = new PingResultData();
        resultData.setDataString(dataString);
        resultData.setStatusString(statusString);

        NetUtilsActionEvent nuEvent = new NetUtilsActionEvent( this,  resultData );
        this.netutilsActionListener.netutilsDataFound( nuEvent);

     }


    private void fireActionCompletedEvent( String  dataString, String statusString) {
        PingResultData resultData = new PingResultData();
        resultData.setCompleteResultString(dataString);
        resultData.setStatusString(statusString );

        NetUtilsActionEvent nuEvent = new NetUtilsActionEvent( this,  resultData );
        this.netutilsActionListener.netutilsActionCompleted( nuEvent );
    }

    private class Pinger implements Runnable {

        /**
         * Field initialisers run before the constructor body, so this value is already set before
         * the thread starts.
         */
        String hostToPing = inputData.getHostToPing();
        Thread t ;
        Process process;
        List<String> commandList;
        /**
         * Volatile because stopAction sets it on the caller's thread while run reads it on the
         * ping thread.
         */
        volatile boolean stopped;
        Pinger() {
            t = new Thread(this );
            t.start();
        }

        public void run() {

            try {
				String resolvedHost = NetUtilities.getIP(hostToPing);
				hostToPing = resolvedHost;
				// If the name could not be resolved, pings the text exactly as it was entered.
				if(IPAMAPIUtil.isNull(hostToPing)) {
					hostToPing = inputData.getHostToPing();
				}
                Properties resultProp = OpManagerPing.getExecPingProps(hostToPing);
                // Sends neither event once stopAction has run, since stopAction has already
                // reported completion.
                if(stopped) {
                    return;
                }
                String result= resultProp.getProperty("result");
                // An absent result counts as down. Otherwise Boolean.valueOf accepts "true" in any
                // case, so "TRUE" means up and "yes" means down.
                boolean isDeviceUp = IPAMAPIUtil.isNull(result) ? Boolean.FALSE : Boolean.valueOf(resultProp.getProperty("result")).booleanValue() ;  
                // The unknown-host message is used only when resolution failed and the ping did
                // not succeed; an unresolved host that still answers shows the ping output.
                if( IPAMAPIUtil.isNull(resolvedHost) && !isDeviceUp   ){
                     	result= I18nUtil.getMsg("opu.remarks.UNKNOWN_HOST",
								inputData.getHostToPing(), GeneralPropertyUtil
								.getInstance().
						getGeneralPropertyUrl("UNKNOWN_HOST_URL"));
        		  	 fireDataFoundEvent(result, I18nUtil.getString("Pinging")+" "+ hostToPing);
				} else {
					result = "" + resultProp.getProperty("output");
					fireDataFoundEvent(result, I18nUtil.getString("Pinging")+" "+ hostToPing);
				}

				fireActionCompletedEvent(result, I18nUtil.getMsg("opu.ping.PingCompleted"));
				t = null;
            }catch( Exception ex ){
                ex.printStackTrace();
                if(!stopped) {
                    fireActionCompletedEvent("" + ex.getMessage(), I18nUtil.getMsg("opu.ping.PingCompleted"));
                }
            } finally {
                if(process != null){
                    process.destroy();
                }
            }
        }
        private void destroyProcess(){
            stopped = true;
            if(process != null){
                process.destroy();
            }
        }

    }

}
