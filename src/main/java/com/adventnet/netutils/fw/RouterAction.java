/*
 * Handles a request to add a router. It turns the chosen credential names into ids, loads the SNMP
 * settings of the first id, and has PerformRouterTask check that the router answers and is not
 * already added. Only after that check passes does it store the router. Any refusal leaves the
 * router unstored and sets the request's errorMessage attribute.
 */
package com.adventnet.netutils.fw;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.PerformRouterTask;
import com.adventnet.netutils.ipam.IPAMImoprtData;

/**
 * Adding a router whose ARP table the tools read: parameters routerIP and snmpCredName (the
 * credential names, comma separated), CLI settings as PerformRouterTask.getCredentialTable reads
 * them. The router is checked (answers SNMP, not added yet), stored and scanned; a refusal goes
 * back in the request attribute "errorMessage".
 */
public class RouterAction
{
	private static final Logger LOGGER = Logger.getLogger(RouterAction.class.getName());

	public void addRouterInput(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String routerName = request.getParameter("routerIP");
		// A missing router name or no credential ids are refused before any credential or network
		// work starts.
		String credentialIds = IPAMImoprtData.getCredentialIds(request.getParameter("snmpCredName"));
		if (routerName == null || routerName.trim().isEmpty() || credentialIds == null || credentialIds.isEmpty())
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.router.INVALID_ROUTER_NAME"));
			return;
		}
		routerName = routerName.trim();
		// Only the first of the comma-separated ids is used, for both the check and the stored
		// router.
		String credentialId = credentialIds.split(",")[0];
		Hashtable credentials = SPMAPIUtil.getCredentialTable(routerName, credentialId, false, true);
		// Each value is read as text, so a missing entry becomes "null" and parseInt throws
		// NumberFormatException, which leaves the method.
		int snmpVersion = Integer.parseInt("" + credentials.get("snmpVersionInt"));
		int port = Integer.parseInt("" + credentials.get("snmpPort"));
		int timeout = Integer.parseInt("" + credentials.get("snmpTimeOut"));
		int retries = Integer.parseInt("" + credentials.get("snmpRetries"));
		// SNMPv3 passes the whole credential table and no community; v1/v2c pass the read
		// community and no table.
		String community = snmpVersion == 3 ? null : "" + credentials.get("readCommunity");
		Hashtable v3Credentials = snmpVersion == 3 ? credentials : null;
		String error = PerformRouterTask.validateRouter(request, routerName, community, 0, port, retries, timeout, snmpVersion, v3Credentials);
		// A null or blank result from validateRouter means the router passed the check.
		if (error != null && error.trim().length() > 0)
		{
			LOGGER.log(Level.INFO, "RouterAction: router {0} not added: {1}", new Object[] {routerName, error});
			request.setAttribute("errorMessage", I18nUtil.getMsg(error));
			return;
		}
		// Defaults to 0 when the request's CLI settings have no cliOption.
		Object cliOption = PerformRouterTask.getCredentialTable(request).get("cliOption");
		// The id goes into a request attribute before addNewRouter, which receives the same
		// request.
		request.setAttribute("CredentialId", Long.valueOf(credentialId));
		PerformRouterTask.addNewRouter(routerName, community, cliOption == null ? 0 : ((Integer) cliOption).intValue(), snmpVersion, v3Credentials, request);
		LOGGER.log(Level.INFO, "RouterAction: router {0} added", routerName);
	}
}
