/*
 * Stores the results of one node calculation per session and hands them to the page and to the
 * report exporter. The values are not computed here. processRequest copies them from request
 * parameters into fields and then republishes them as request attributes, so a later request
 * without an ipAddress parameter shows the stored values again. getReportParams turns the same
 * fields into a Properties map for export. cleanUpResources clears the input address, so neither
 * path yields data until a new address arrives.
 */
package com.adventnet.netutils.lanmgmt;

import com.adventnet.netutils.fw.DataContainer;
import com.adventnet.netutils.fw.ToolAccessCounter;
import com.adventnet.netutils.fw.ToolInstanceManager;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.report.ReportDataProvider;
import com.adventnet.netutils.fw.report.ReportExporter;
import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class NodeCalculatorUseBean implements ReportDataProvider, DataContainer{

    private String ipAddress;
    private String netmask;
    private String binIP;
    private String hexIP;
    private String dwordIP;
    private String network;
    private String nwClass;
    private String defaultNetMask;
    private String broadAddr;
    private String networkAddr;
    private String hostAddr;
    private String maxSubnets;
    private String maxHostPerSubnet;
    private Properties reportParams;
    private Logger logger;
    private boolean isDataAvailable;
    private boolean isRunning;

    public void processRequest(HttpServletRequest request) {
        String ipAddressTemp = request.getParameter("ipAddress");
        String actionFrom = request.getParameter("actionFrom");

        log("Node Calculator : NodeCalculatorUseBean : processRequest() : ReportExporter class called.");
        // Registers under the session's selectedToolID joined to the session id with "_". This
        // happens before the infoLink check, so the bean is registered even when it then resets
        // itself.
        ReportExporter.getInstance().registerTool( ((String)request.getSession().getAttribute("selectedToolID")) + "_" +  request.getSession().getId() , this);

        this.isRunning = true;

        // An infoLink request only resets state, and cleanUpResources leaves isRunning false on
        // the way out.
        if ( actionFrom != null && actionFrom.equals("infoLink")) {
            this.cleanUpResources();
            return;
        }

        // A missing ipAddress parameter keeps the address from the previous request, so the stored
        // results are shown again; a present one is trimmed first.
        this.ipAddress = ipAddressTemp == null ? this.ipAddress : ipAddressTemp.trim();

        // Null here means no address arrived in this request or in any earlier one since the last
        // clean-up, so there is nothing to show.
        if ( this.ipAddress == null) {this.isRunning = false; return;}

        this.log("Tool Name : Node Calculator invoked." );
        this.log("Node Calculator : NodeCalculatorUseBean : processRequest() : Action from : " + actionFrom );
        this.log("Node Calculator : NodeCalculatorUseBean : processRequest() : ToolInstanceManager class called.");

        ToolInstanceManager.getInstance().checkAndRegisterToolInstance( request.getSession().getId(), this );

        // Only a request that carries an address counts as a use and replaces the result fields; a
        // replay leaves the counter and the fields untouched.
        if ( ipAddressTemp != null ) {
            this.log("Node Calculator : NodeCalculatorUseBean : processRequest() : ToolAccessCounter class called.");
            ToolAccessCounter.incrementTheCountFor( WebClientUtilities.getUserName(request) , (String)request.getSession().getAttribute("selectedToolID"));
            this.filterParams(request);
        }

        this.log("Node Calculator : NodeCalculatorUseBean : processRequest() : Input IP Address : " + this.ipAddress );

        this.setResultDataAttributes(request);

        this.isRunning = false;
        
        this.log("Tool Name : Node Calculator tool action completed." );
    }

    /**
     * Each absent parameter sets its field to null and overwrites the earlier value, so a new
     * address never mixes with old results.
     */
    private void filterParams(HttpServletRequest request) {
        this.log("Node Calculator : NodeCalculatorUseBean : filterParams() : Getting all required request parameter." );
        this.netmask = request.getParameter("mask");
        this.binIP = request.getParameter("binIP");
        this.hexIP = request.getParameter("hexIP");
        this.dwordIP = request.getParameter("dwordIP");
        this.network = request.getParameter("nw");
        this.nwClass = request.getParameter("nwclass");
        this.defaultNetMask = request.getParameter("defaultNetmask");
        this.broadAddr = request.getParameter("broadAddr");
        this.networkAddr = request.getParameter("networkAddr");
        this.hostAddr = request.getParameter("hostAddr");
        this.maxSubnets = request.getParameter("maxSubnets");
        this.maxHostPerSubnet = request.getParameter("maxHostPerSubnet");
    }

    private void setResultDataAttributes(HttpServletRequest request) {
        this.log("Node Calculator : NodeCalculatorUseBean : setResultDataAttributes() : Setting all required parameter as attribute.");
        request.setAttribute( "ipAddress", this.ipAddress);
        request.setAttribute("mask",this.netmask);
        request.setAttribute("binIP",this.binIP);
        request.setAttribute("hexIP",this.hexIP);
        request.setAttribute("dwordIP",this.dwordIP);
        request.setAttribute("nw",this.network);
        if(this.nwClass!=null && (this.nwClass.equals("A") || this.nwClass.equals("B") || this.nwClass.equals("D") || this.nwClass.equals("E")) && this.netmask!=null && this.netmask.equals("255.255.255.0"))
        	this.nwClass="Class "+this.nwClass+" subnetted as Class C";
        request.setAttribute("nwclass",this.nwClass);
        request.setAttribute("defaultNetmask",this.defaultNetMask);
        request.setAttribute("broadAddr",this.broadAddr);
        request.setAttribute("networkAddr",this.networkAddr);
        request.setAttribute("hostAddr",this.hostAddr);
        request.setAttribute("maxSubnets",this.maxSubnets);
        request.setAttribute("maxHostPerSubnet",this.maxHostPerSubnet);
    }

    private void log(String msg) {
        this.getLogger().log(Level.INFO, msg);
    }
    
    /**
     * Looks the logger up on first use and caches it in the field, so later calls skip the lookup.
     */
    private Logger getLogger() {
        if (this.logger == null) {
            NetUtilsLogManager.getInstance();
            this.logger =  NetUtilsLogManager.getNetUtilsLogger("node_calculator");
        }
        return this.logger;
    }

    /**
     * Reuses one Properties object across calls. While the address is null the map is not filled,
     * so the result is empty after cleanUpResources or before any address arrives.
     */
    public Map getReportParams() {
        this.log("Node Calculator : NodeCalculatorUseBean : getReportParams() : Setting report parameter.");
        if (reportParams == null)
            this.reportParams = new Properties();
        if (this.ipAddress != null) {
            this.reportParams.setProperty("ipAddress", this.ipAddress );
            // Null fields are stored as empty strings because Properties, being a Hashtable,
            // rejects null values.
            this.reportParams.setProperty("netmask", this.netmask == null ? "" : this.netmask);
            this.reportParams.setProperty("binIP", this.binIP == null ? "" : this.binIP);
            this.reportParams.setProperty("hexIP", this.hexIP == null ? "" : this.hexIP);
            this.reportParams.setProperty("dwordIP", this.dwordIP == null ? "" : this.dwordIP);
            this.reportParams.setProperty("network", this.network == null ? "" : this.network);
            this.reportParams.setProperty("nwClass", this.nwClass == null ? "" : this.nwClass);
            this.reportParams.setProperty("defaultNetMask", this.defaultNetMask == null ? "" : this.defaultNetMask);
            this.reportParams.setProperty("broadAddr", this.broadAddr == null ? "" : this.broadAddr);
            this.reportParams.setProperty("networkAddr", this.networkAddr == null ? "" : this.networkAddr);
            this.reportParams.setProperty("hostAddr", this.hostAddr == null ? "" : this.hostAddr);
            this.reportParams.setProperty("maxSubnets", this.maxSubnets == null ? "" : this.maxSubnets);
            this.reportParams.setProperty("maxHostPerSubnet", this.maxHostPerSubnet == null ? "" : this.maxHostPerSubnet);
        }
        return this.reportParams;
    }

    /**
     * Set from outside; this class only reads it back and resets it to false in cleanUpResources.
     */
    public void setDataAvailable(boolean available) {
        this.isDataAvailable = available;
    }

    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    public String getDesignFileName() {
        return "NodeCalculatorReportDesign.xml";
    }

    /**
     * The report built from the design file above can be exported as HTML or PDF.
     */
    public String[] getReportFormats() {
        return new String[] { "html", "pdf" };
    }

    /**
     * Only the address, the report map and the two flags are reset. The other result fields keep
     * their values but stay hidden, because processRequest returns early and getReportParams skips
     * them while the address is null.
     */
    public void cleanUpResources() {
        this.log("Node Calculator : NodeCalculatorUseBean : cleanUpResources() : Cleaning up Node Calculator.");
        this.ipAddress = null;
        this.reportParams = null;
        this.isDataAvailable = false;
        this.isRunning = false;
    }

    /**
     * True from the start of processRequest until it finishes or returns early.
     */
    public boolean isRunning() {
        return this.isRunning;
    }
}
