/*
 * Takes servlet request parameters and dispatches on the numeric dhcpServerType to a
 * DHCPServerImplementation: 2 Palo Alto, 3 ISC, 4 Cisco, 5 Fortinet. Type 1 is only logged.
 * addDHCPServer resolves the address and checks the DHCPServers table for a duplicate. It then
 * scans the address through DHCPUtils to build IPResources rows, falls back to an aliveness check
 * when the scan reports the host down, queues the rows for persisting and only then hands off to
 * the vendor class. The credential methods fetch the server row through
 * DHCPUtils.getServerDataObject and delegate to the vendor class. updateDHCPScope rewrites the
 * name and comments of matching DHCPScopes rows. Failures are logged and returned as message
 * strings.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DHCPImplementations {
	public static Logger logger = Logger.getLogger(DHCPImplementations.class.getName());

	/*
	Adds a non-Microsoft DHCP Server (types 2 to 5) after resolving and checking its address.
	*/
	public String addDHCPServer(HttpServletRequest request,String requestType){
		// Stays null unless an exception is caught or the type switch below matches no case.
		String errorString = null;
		String dhcpServerIP = request.getParameter("dhcpServerAddress");
		String dhcpServerType = request.getParameter("dhcpServerType");
		DHCPUtils dhcpUtils = new DHCPUtils();
		try{
			logger.log(Level.INFO, "addDHCPServer() method called in DHCPImplementations.java || Non Microsoft :: dhcpServerIP :: {0}",dhcpServerIP);
			// The null check must come before trim(), which would throw on a missing parameter.
			if(IPAMAPIUtil.isNull(dhcpServerIP)) {
               return I18nUtil.getMsg("opu.ipam.DHCP_SERVER_IP_NOT_RESOLVED");
			}
			dhcpServerIP = dhcpServerIP.trim();
			// A value that is not a literal IP is treated as a host name and resolved. The result
			// is validated again, so a name that resolves to nothing returns the not-resolved
			// message.
			if(!CommonUtil.validateIP(dhcpServerIP)) {
            	dhcpServerIP = NetUtilities.getIP(dhcpServerIP);
            	if(IPAMAPIUtil.isNull(dhcpServerIP) || !CommonUtil.validateIP(dhcpServerIP)) return I18nUtil.getMsg("opu.ipam.DHCP_SERVER_IP_NOT_RESOLVED");
            }
			// validate if we have dhcp 
			DataObject dataObj = null;
            boolean serverTypeNull = true;
            // The type is checked only after the address is resolved, so a missing type still
            // costs a name lookup.
            if(IPAMAPIUtil.isNotNull(dhcpServerType)) serverTypeNull = false;
            if(serverTypeNull){
            	return "Server Type required";
            }
            Criteria criteria = new Criteria(new Column("DHCPServers","ServerAddress"), dhcpServerIP, 0);
            dataObj = DataAccess.get("DHCPServers", criteria);
            // Continues when no server with this address exists, or when requestType is
            // "associateCredential" even if one does. A null requestType throws here and ends in
            // the generic error string.
            if(dataObj==null || dataObj.size("DHCPServers") <=0 || requestType.equals("associateCredential")){
				DataObject newIPresDataObject = DataAccess.constructDataObject();
            	String fileName = "dhcpServer.xml";
            	// The scan writes its results into newIPresDataObject, which the steps below read
            	// and then queue.
            	dhcpUtils.scanIPListAndCreateDO(dhcpServerIP, newIPresDataObject,fileName);
				boolean serverDown = false;
				int status;
				Row ipRow;
            	// The server counts as down when the scan produced no IPResources row or the first
            	// row's STATUS is not 1. If that row is null while the size is positive,
            	// serverDown stays false.
            	if(newIPresDataObject.size("IPResources")>0){
					ipRow = newIPresDataObject.getRow("IPResources");
					if(ipRow!=null){
						status = (Integer)ipRow.get("STATUS");
						if(status!=1)serverDown = true;
					}
            	}else{
					serverDown = true;
				}
				// When the scan says down, the aliveness check decides. A non-null message is
				// returned as is; otherwise rows are built by hand so the later steps still find
				// an IPResources row.
				if(serverDown){
					logger.log(Level.WARNING, "Nmap says DHCP Server is down : However we are going to check Native Ping");
					String errorMsg = InputValidator.checkAlivenessNew(dhcpServerIP);
					if ( errorMsg!=null ) {
						logger.log(Level.WARNING, "Native Ping is also get fail while trying to add DHCP Server :: {0}",errorMsg);
						return errorMsg;
					}
					addDHCPServerObj(newIPresDataObject,dhcpServerIP);
				}
            	// Returns null when no row has this IPADDRESS, and then the rejection check is
            	// skipped.
            	Row ipResRow = newIPresDataObject.getRow("IPResources", new Criteria(new Column("IPResources","IPADDRESS"), dhcpServerIP, 0));
				// For example, a row with ADDRINLONG 0, or with an IPADDRESS equal to the
				// configured default_route property, is rejected before anything is queued.
				if(ipResRow!=null&&(((Long)ipResRow.get("ADDRINLONG"))==null ||((Long)ipResRow.get("ADDRINLONG")== 0) ||((String)ipResRow.get("IPADDRESS")).equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route"))))
                {
                    return I18nUtil.getMsg("opu.ipam.DHCP_SERVER_IP_NOT_RESOLVED");
                }
				// The rows are queued before the vendor call, so a failure in the vendor class
				// does not undo the queued rows.
				dhcpUtils.addDOToPersistQUE(newIPresDataObject);
                // A non-numeric type throws NumberFormatException, which is caught as the generic
                // error. A number outside 2 to 5 falls out of the switch and the method returns
                // null.
                switch(Integer.parseInt(dhcpServerType)){
                case 2:
                	DHCPServerImplementation dhcpImpl = new PaloAltoImplementation();
					return dhcpImpl.scanAndAddDHCPServer(dhcpServerIP, request,requestType);
				case 3:
					DHCPServerImplementation isc = new ISCDHCPImplementation();
					return isc.scanAndAddDHCPServer(dhcpServerIP, request,requestType);
				case 4:
					DHCPServerImplementation cisco = new CiscoDHCPImplementation();
					return cisco.scanAndAddDHCPServer(dhcpServerIP, request,requestType);
				case 5:
					DHCPServerImplementation fortinet = new FortinetDHCPImplementation();
					return fortinet.scanAndAddDHCPServer(dhcpServerIP, request,requestType);
                }
            }else{
				return I18nUtil.getMsg("opu.errorcode.DHCP_SERVER_EXIST_ALREADY",dhcpServerIP); 
            }
		}catch(Exception ex){
			logger.log(Level.INFO, "Error in DHCPImplementations.java ==> {0}", ex);
			errorString = "Error while adding DHCP Server";
		}
		return errorString;
	}
	
	/**
	 * Builds an OpUtilsResources row and an IPResources row marked UP and links them by copying
	 * RESOURCEID from the resource row. The resource row is added first, and DNSNAME is set only
	 * when the reverse lookup returns a name.
	 */
	private void addDHCPServerObj(DataObject newIPresDataObject,String dhcpServerIP) throws Exception{
		Row resRow = new Row("OpUtilsResources");
		Row ipRow = new Row("IPResources");
		ipRow.set("RESOURCEID",resRow.get("RESOURCEID"));
		ipRow.set("IPADDRESS",dhcpServerIP);
		ipRow.set("STATUS",IPResourceUtil.UP);
		IPResourceUtil.fillAddrInLong(ipRow);
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		ipRow.set("LASTUPDATETIME",timeStamp);
		String dnsName = NetUtilities.getDNSName(dhcpServerIP);
		if(dnsName!=null){
			ipRow.set("DNSNAME",dnsName);
			logger.log(Level.WARNING, "{0} >>>>>>> DNS Name of DHCP Server  {1}",new Object[]{dhcpServerIP,dnsName});
		}
		newIPresDataObject.addRow(resRow);
		newIPresDataObject.addRow(ipRow);
	} 
	
	
	/*
	*This will get authentication details of the respective DHCP Server.
	*Each implementation will have its own methods to collect the authentication details.
	*Returns LinkedHashMap dhcpPropertyMap - contains the property and values of the required fields
	*/
	public LinkedHashMap getDHCPCredentialDetails(HttpServletRequest request) {
		// An empty map is returned for type 1, for any other unmatched type and after any
		// exception.
		LinkedHashMap dhcpPropertyMap = new LinkedHashMap();
		try {

			String dhcpServerIP = request.getParameter("dhcpServerAddress");
			String dhcpServerType = request.getParameter("dhcpServerType");

			DHCPUtils impl = new DHCPUtils();
			// The first DHCPServers row for the address is passed unchanged to the vendor class,
			// which decides which fields to expose.
			DataObject dobj = impl.getServerDataObject(dhcpServerIP);
			Row serverRow = dobj.getRow("DHCPServers");

			//Microsoft DHCP Implementation here
			if (Integer.parseInt(dhcpServerType) == 1) {
				logger.log(Level.INFO, "Microsoft DHCP implementation done here");

			}else if (Integer.parseInt(dhcpServerType) == 2) { //Palo Alto DHCP Implementation
				DHCPServerImplementation dhcpImpl = new PaloAltoImplementation();
				dhcpPropertyMap = dhcpImpl.getDHCPCredentialDetails(serverRow);
			}else if (Integer.parseInt(dhcpServerType) == 3) { //ISC DHCP Implementation
				DHCPServerImplementation dhcpImpl = new ISCDHCPImplementation();
				dhcpPropertyMap = dhcpImpl.getDHCPCredentialDetails(serverRow);
			}else if (Integer.parseInt(dhcpServerType) == 4) { //Cisco DHCP Implementation
				DHCPServerImplementation dhcpImpl = new CiscoDHCPImplementation();
				dhcpPropertyMap = dhcpImpl.getDHCPCredentialDetails(serverRow);
			}else if (Integer.parseInt(dhcpServerType) == 5) { //Fortinet DHCP Implementation
				DHCPServerImplementation dhcpImpl = new FortinetDHCPImplementation();
				dhcpPropertyMap = dhcpImpl.getDHCPCredentialDetails(serverRow);
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured in getDHCPCredentialDetails() in DHCPImplementations.java ==>{0} ", ex);
		}
		return dhcpPropertyMap;
	}

	/*
	*This will update authentication details of the respective DHCP Server.
	*Each implementation will have its own methods to update the authentication details.
	*Returns string errorMsg if any error occurs, null for success
	*/
	public String updateDHCPCredentialDetails(HttpServletRequest request) {
		String errorMsg = null;
		try {
			String dhcpServerIP = request.getParameter("dhcpServerAddress");
			String dhcpServerType = request.getParameter("dhcpServerType");
			DHCPUtils impl = new DHCPUtils();
			DataObject dobj = impl.getServerDataObject(dhcpServerIP);
			Row serverRow = dobj.getRow("DHCPServers");
            // Dispatch happens only when a DHCPServers row exists; otherwise the no-data message
            // is returned. Type 1 and unmatched types leave errorMsg null, which reads as success.
            if (dobj != null && dobj.size("DHCPServers") > 0) {
                //Microsoft DHCP Implementation here
                if (Integer.parseInt(dhcpServerType) == 1) {
                    logger.log(Level.INFO, "Microsoft DHCP implementation done here");
                }else if (Integer.parseInt(dhcpServerType) == 2) { //Palo Alto DHCP Implementation
                    DHCPServerImplementation dhcpImpl = new PaloAltoImplementation();
                    errorMsg = dhcpImpl.updateDHCPCredentialDetails(serverRow, request);
                }else if (Integer.parseInt(dhcpServerType) == 3) { //ISC DHCP Implementation
                    DHCPServerImplementation dhcpImpl = new ISCDHCPImplementation();
                    errorMsg = dhcpImpl.updateDHCPCredentialDetails(serverRow, request);
                }else if (Integer.parseInt(dhcpServerType) == 4) { //Cisco DHCP Implementation
                    DHCPServerImplementation dhcpImpl = new CiscoDHCPImplementation();
                    errorMsg = dhcpImpl.updateDHCPCredentialDetails(serverRow, request);
                }else if (Integer.parseInt(dhcpServerType) == 5) { //Fortinet DHCP Implementation
                    DHCPServerImplementation dhcpImpl = new FortinetDHCPImplementation();
                    errorMsg = dhcpImpl.updateDHCPCredentialDetails(serverRow, request);
                }
            }else{
                errorMsg = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
            }
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured in getDHCPCredentialDetails() in DHCPImplementations.java ==>{0} ", ex);
			errorMsg = "Error while updating DHCP Server credentials";
		}
		return errorMsg;
	}
	
    /*
	*This will update comments and Scope Name of the respective DHCP Scope
	*/
	public String updateDHCPScope(HttpServletRequest request) {
		String errorMsg = null;
		try {
			// Absent parameters come back as null, and those nulls are written into the columns
			// below.
			String scopeId = request.getParameter("dhcpScopeId");
			String scopeName = request.getParameter("scopeName");
			String scopeComments = request.getParameter("comments");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPScopes"));
		    Criteria criteria = new Criteria(new Column("DHCPScopes", "DHCPScopeID"), scopeId, 0);
		    selectQuery.setCriteria(criteria);
		    selectQuery.addSelectColumn(new Column("DHCPScopes", "*"));
            DataObject dObj = DataAccess.get(selectQuery);
            // Every row matching the scope id gets both fields. With no match the loop does
            // nothing and the unchanged object is still passed to update.
            Iterator itr = dObj.getRows("DHCPScopes");
		    while(itr.hasNext()){
		    	Row dhcpScopeRow = (Row) itr.next();
		    	dhcpScopeRow.set("ScopeName", scopeName);
		    	dhcpScopeRow.set("ScopeComments",scopeComments);
		    	dObj.updateRow(dhcpScopeRow);
		    }
		    // All row changes are written in one update call after the loop.
		    DataAccess.update(dObj);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured in updateDHCPScope() in DHCPImplementations.java ==>{0} ", ex);
			errorMsg = "Error while updating DHCP Scope";
		}
		return errorMsg;
	}
	
}
