/*
 * Fills the IP address and netmask columns of one device's NCMResourceInterfaceInfo rows by
 * polling the device over SNMP. The constructor loads the device's credential map from an SNMP
 * profile. fetchInterfaceIPDetails walks the interface IP table through a pooled target. For each
 * index it returns, the method sends an asynchronous GET of two OIDs on a pooled request server
 * and registers this object as the handler for that request id. processResponse later matches each
 * reply to a row by interface index and resource id, merges the values into comma-separated lists
 * and writes the row back. With a null profile name no credentials are loaded and nothing is
 * polled.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMSnmpDeviceInterfaceIP implements NCMSnmpReponseHandler{
	private static final Logger LOGGER = Logger.getLogger(NCMSnmpDeviceInterfaceIP.class.getName());
	NCMSnmpUtil ncmSnmpUtil = null;
	NCMSNMPRequestServer ncmSnmpReqServ =null;
	String profileName = null;
	String ipAddress = null;
	Long resourceID = null;
	String lastOid;
	private String ip;
	private int port;
	/**
	 * Default only; both request paths overwrite it with the profile's community value before use.
	 */
	private String community="public";
	/**
	 * Timeout and retry count are passed unchanged to every version 1 and version 3 target and
	 * request server set up here.
	 */
	int timeout=5;  
	int retries=1;
	/**
	 * Stays null when no profile name was given; both fetch methods check it first and return null
	 * when it is missing.
	 */
	HashMap credentialDetails = null;
	
	public NCMSnmpDeviceInterfaceIP(String ipAddress, String profileName, Long resourceID) {
		this.ipAddress = ipAddress; 
		this.profileName = profileName;
		this.resourceID = resourceID;
		if(profileName != null) {
			credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
			ncmSnmpUtil = NCMSnmpUtil.getInstance();
			ncmSnmpReqServ = NCMSNMPRequestServer.getInstance();
		}
	}
	
	/**
	 * Borrows a request server from the shared pool and sets it up for this device: version 3
	 * settings when VER_TYPE is "3", otherwise version 1 with the profile's community. The port
	 * string must parse as an integer or Integer.valueOf throws. The server has to be handed back,
	 * which getIPDetails does in its finally block.
	 */
	public SnmpRequestServer getSnmpRequsetServer() throws Exception {
		if(this.credentialDetails != null) {
			SnmpRequestServer reqSvr = this.ncmSnmpReqServ.get();
			String snmpType = (String) credentialDetails.get("VER_TYPE");
			community = (String)credentialDetails.get("community");
			int port = Integer.valueOf((String)credentialDetails.get("port"));
			if(snmpType != null && snmpType.equals("3")) {
				ncmSnmpUtil.initSNMPV3RequestServer(reqSvr, this.ipAddress, port, timeout, retries, credentialDetails);
			}				
			else {		
				ncmSnmpUtil.initSNMPV1RequestServer(reqSvr, this.ipAddress, port, community, timeout, retries);
			}
			return reqSvr;
		}
		return null;
	}
	
	/**
	 * Reads the device's interface IP table in one synchronous walk and returns its rows;
	 * getIPDetails uses the first column of each row as the OID suffix. Errors are printed and
	 * give null, and the borrowed target goes back to its factory in finally.
	 */
	public String[][] fetchIPInterfaceIndices() throws Exception {
		String[][] indices = (String[][]) null;
		NCMSnmpTarget ncmSnmpTarget = null;
		if(this.credentialDetails != null) {
			try {
				String snmpType = (String) credentialDetails.get("VER_TYPE");
				community = (String)credentialDetails.get("community");
				int port = Integer.valueOf((String)credentialDetails.get("port"));
				ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
				if(snmpType != null && snmpType.equals("3")) {
					ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, this.ipAddress, port, timeout, retries, credentialDetails);
				}				
				else {		
					ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, this.ipAddress, port, community, timeout, retries);
				}
				indices = ncmSnmpUtil.getInterfaceIPAddress(ncmSnmpTarget);
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				NCMSnmpTargetFactory.getInstance().returnSnmpTarget(ncmSnmpTarget);
			}
		}
		return indices;
	}
	
	/**
	 * Sends a non-blocking GET for one index under both ifIpIndexOid and ifIpNetMaskOid; the reply
	 * arrives later in processResponse. The index OID comes first because processResponse writes
	 * the netmask into the row it found while handling that binding.
	 */
	public void getIPDetails(SnmpRequestServer reqSvr,String index) {
		try {
			SnmpOID[] oidArr = new SnmpOID[2];
			oidArr[0] = new SnmpOID(NCMSnmpUtil.ifIpIndexOid+"."+index);
			oidArr[1] = new SnmpOID(NCMSnmpUtil.ifIpNetMaskOid+"."+index);
			reqSvr.setSnmpOIDList(oidArr);
			int reqId = reqSvr.sendGetRequestList();
			// A request id of -1 means the send failed: it is only logged, no handler is
			// registered, and no row is updated for this index.
			if (reqId == -1) {
				if (reqSvr != null) {
					LOGGER.log(Level.FINE,
							"NCMDeviceInterfaceIndex : Could not send request to " + reqSvr.getTargetHost()
									+ " - " + reqSvr.getErrorString());
					if ((reqSvr.getErrorCode() == 52) || (reqSvr.getErrorCode() == 43)) {
						LOGGER.log(Level.FINE,
								"NCMDeviceInterfaceIndex : Could not send request to " + reqSvr.getTargetHost()
										+ " - TIME SYNC FAILED or UNKNOWN ERROR ");
					}
				}
			}
			else {		
				// Stores this object under the request id so the shared server can route the
				// asynchronous reply to processResponse.
				ncmSnmpReqServ.put(reqId, this);
			}
		}catch(Exception e){e.printStackTrace();}
		finally {
			// Gives the borrowed server back to the pool whether the send succeeded, failed or
			// threw.
			ncmSnmpReqServ.returnRequestServer(reqSvr);
		}
	}
	
	/**
	 * Drives the whole poll with one fresh request server per index, so a device with 12 IP
	 * entries issues 12 separate asynchronous GETs.
	 */
	public void fetchInterfaceIPDetails() throws Exception {
		String[][] indices = fetchIPInterfaceIndices();
		if(indices != null)
		for (int i = 0; i < indices.length; i++) {
			SnmpRequestServer intfDetReqServ = getSnmpRequsetServer();
			getIPDetails(intfDetReqServ,indices[i][0]);
		}
	}
	
	@Override
	public void processResponse(ResultEvent evt) {
		Persistence persistence = null;
		DataObject dobj = null;
		SelectQuery sq = null;
		Criteria criteria1 = null;
		String value = null;
		String oid = null;
		Criteria criteria2 = null;
		String ifAddress = null;
		String ifNetMask = null;
		String errorMsg="";

		if (!evt.isSuccess()) {
			return;
		}

		final SnmpPDU pdu = (SnmpPDU) evt.getResponse();
		
		if (pdu != null) {
			if (pdu.getErrstat() != 0) {
				Vector varbinds = pdu.getVariableBindings();
				if ((pdu.getErrstat() == 2 || pdu.getErrstat() == 5) && varbinds.size() > 1) {
					errorMsg = pdu.getError();
					return;
				}		
			errorMsg = pdu.getError();
			}
		else {
			NCMLookupUtil lookupUtil = NCMLookupUtil.getInstance();
			persistence = lookupUtil.getPersistence();
			try {
				dobj = persistence.constructDataObject();
				sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
				sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
				// Kept so that each per-binding query can combine this resource id criterion with
				// an IFINDEX criterion.
				criteria1= new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceID, 0);
				sq.setCriteria(criteria1);
				dobj = persistence.get(sq);
			
			Row row = null;
			Vector varbinds = pdu.getVariableBindings();
			if (varbinds != null) {
				try {
				for (int i = 0; i < varbinds.size(); i++)
				{
					SnmpVarBind bind = (SnmpVarBind) varbinds.get(i);					
					SnmpVar variable = bind.getVariable();
					oid = bind.getObjectID().toString();
					String oidVal = "";
					if(variable!=null){
						oidVal = variable.toString();
					}
					String colName="";
					value = "NA";
					if(oid.startsWith(NCMSnmpUtil.ifIpIndexOid)) {
						colName = "IPADDRESS";
						// the IP address is the OID suffix; the value is the interface index
						String ipValue = oid.substring(NCMSnmpUtil.ifIpIndexOid.length() + 1);
						criteria2 = new Criteria(new Column("NCMResourceInterfaceInfo", "IFINDEX"), oidVal, 0);
						sq.setCriteria(criteria2.and(criteria1));
						dobj = persistence.get(sq);
						if (dobj.containsTable("NCMResourceInterfaceInfo")) {
							row = dobj.getFirstRow("NCMResourceInterfaceInfo");
							ifAddress = (row.get(colName) != null) ? row.get(colName).toString() : null;
							ifAddress = checkValueAlreadyExists(ifAddress, ipValue);
							value = (!"".equalsIgnoreCase(ifAddress)) ? ifAddress : value;
						}
					}
					
					if(oid.startsWith(NCMSnmpUtil.ifIpNetMaskOid)) {
						colName = "IFNETMASK";
						// Reads the row found by the preceding IP binding in this same reply.
						ifNetMask = (row != null && row.get(colName) != null) ? row.get(colName).toString() : null;
						ifNetMask = checkValueAlreadyExists(ifNetMask, oidVal);				        
				        value = (!"".equalsIgnoreCase(ifNetMask)) ? ifNetMask : value;
					}
			        row.set(colName,value);
				}
				// All columns set in the loop are stored by this single persistence update.
				dobj.updateRow(row);
				dobj = persistence.update(dobj);
			} catch (final Exception ex) {errorMsg = ex.getMessage();ex.printStackTrace();}
			}
			else {
				errorMsg = pdu.getError();
			}
		} catch (Exception e) {e.printStackTrace();}
	}} }
	
	/**
	 * Keeps no insert time: the value passed in is ignored and getInsertTime always answers 0.
	 */
	@Override
	public void setInsertTime(long insertTime) {
	}

	@Override
	public long getInsertTime() {
		return 0;
	}
	
	/**
	 * Merges val2 into the comma-separated list val1. A null val1, the text "null" or "NA" yields
	 * val2 alone. Otherwise val1 is split on commas with any surrounding whitespace, and val2 is
	 * appended only if it is absent. An exception is logged and leaves the result "NA".
	 */
	private String checkValueAlreadyExists(String val1, String val2) {
		List list=new ArrayList();
		String result = "NA";

		try {
			if(val1==null || val1.equals("null") || val1.equals("NA"))
				result=val2;
			else
			{
				list= Arrays.asList(val1.split("\\s*,\\s*"));
		        result = ((list.contains(val2)) ? val1 : (val1.concat(",").concat(val2)));
			}					
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception in NCMInterfaceDetails -> checkValueAlreadyExists @@@", e);
		}
		return result;
	}
}
