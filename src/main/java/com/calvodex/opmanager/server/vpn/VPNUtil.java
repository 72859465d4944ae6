/*
 * Discovers VPN tunnels on a Palo Alto device through its REST API and stores them.
 * addPaloAltoVPNs resolves the device and a REST API credential, then hands connection, auth and
 * extra maps to discoverVPNs, which logs in through a PaloAltoRESTAPIDiscoveryConnector and parses
 * the XML reply into one map per tunnel. The caller stores new tunnels through VPNDBUtil, adds VPN
 * monitors on first discovery, writes instance rows via addInstancePDs and records one audit
 * entry. A single shared instance comes from getInstance, and the class holds no other state.
 */
package com.calvodex.opmanager.server.vpn;

import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.VPNDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import test.VPNConstants;

public class VPNUtil {

	/**
	 * Created lazily by getInstance and then shared by all callers.
	 */
	private static VPNUtil vpnUtil = null;

	private VPNUtil() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public static synchronized VPNUtil getInstance() {
		if (vpnUtil == null) {
			vpnUtil = new VPNUtil();
		}
		return vpnUtil;
	}

	/**
	 * Returns 0 on success, 5051 if the device is not in the topology cache, 5126 if no credential
	 * is found, 18002 if discovery yields nothing, 18001 if storing fails or anything throws, or
	 * the code discoverVPNs reported for a failed login (18003 or 18004).
	 */
	public int addPaloAltoVPNs(String deviceName, String credentialName) {
		int responseCode = 0;
		Properties auditProps = new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		String displayName = "";

		try {

			TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			ManagedObject mobj = topoApi.getByName(deviceName);

			// This return and the 5126 one below happen before any audit property is set, so the
			// finally block writes no audit entry for them.
			if (mobj == null) {
				OpManagerLogger.printLog(1, "Device is null in Cache so skipping VPN " + deviceName);
				return 5051;
			}
			displayName = mobj.getDisplayName();
			String hostName = ((TopoObject) mobj).getIpAddress();
			Map<String, Object> credentialDetails = null;

			// With no credential name, the credential is looked up from the device. Otherwise the
			// named credential is used, and its stored name replaces the argument further down.
			if (credentialName == null) {
				credentialDetails = CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(deviceName);
			} else {
				credentialDetails = CredentialManager.getInstance().getRESTAPICredentialDetails(credentialName);
			}

			if ((credentialDetails == null || credentialDetails.isEmpty())) {
				OpManagerLogger.printLog(1, "No suitable restAPI credential is found " + credentialName);

				return 5126;
			}
			// Each of these keys must be present in the credential map. A missing one throws,
			// which falls to the catch and returns 18001.
			credentialName = credentialDetails.get("credentialName").toString();
			String userName = credentialDetails.get("userName").toString();
			String password = credentialDetails.get("password").toString();
			String port = credentialDetails.get("port").toString();
			String authType = credentialDetails.get("authType").toString();
			String timeOut = credentialDetails.get("timeout").toString();
			String protocol = credentialDetails.get("protocol").toString();

			Map<String, String> connectionProps = new HashMap<>();
			connectionProps.put("port", port);
			connectionProps.put("host", hostName);
			connectionProps.put("protocol", protocol);
			connectionProps.put("apiDeviceType", "PALOALTO");

			Map<String, String> authParams = new HashMap<>();
			// Only basic authorization fills authParams. Any other auth type passes an empty map
			// to the instance builder.
			if (authType.equals("RESTAPIBasicAuthorization")) {
				authParams.put("userName", userName);
				authParams.put("password", password);
				authParams.put("authType", "RESTAPIUserAuth");
				authParams.put("timeout", timeOut);
			}

			Map<String, Object> addnlProps = new HashMap<>();
			addnlProps.put("hostName", hostName);
			addnlProps.put("credentialName", credentialName);
			long moid = mobj.getMoID();
			addnlProps.put("deviceMoid", moid);
			addnlProps.put("deviceMoName", deviceName);
			Long credentialId = (Long) credentialDetails.get("credentialId");

			Map<String, Map<String, Object>> responseData;
			responseData = discoverVPNs(connectionProps, authParams, addnlProps);

			// An empty map is also what discoverVPNs returns when it caught an exception, so those
			// failures end here as 18002.
			if (responseData == null || responseData.isEmpty()) {
				auditProps.put("DESCRIPTION", MessageFormat.format(
						NmsUtil.GetString("webclient.restapi.vpn.discovery.response.failed"), displayName.trim()));
				auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.add") + "");
				return 18002;
			} else if (responseData.containsKey("DiscoveryFailed")) {
				Map<String, Object> errorMap = responseData.get("DiscoveryFailed");
				if (errorMap != null && errorMap.containsKey("responseCode")) {
					responseCode = (Integer) errorMap.get("responseCode");
					return responseCode;
				}
				return 18002;
			}

			// The device is registered for REST API polling before the database is checked, so
			// this also happens on rediscovery.
			RESTAPIUtil.getInstance().addRestAPIForDevice(moid, credentialId);

			DataObject dobj = VPNDBUtil.getInstance().getVPNDetailsDO(deviceName);
			// No stored VPN rows means first discovery: store all tunnels, then add monitors.
			if (dobj.isEmpty()) {
				boolean vpnadded = VPNDBUtil.getInstance().addPaloAltoVPNs(responseData);
				if (!vpnadded) {
					auditProps.put("DESCRIPTION",
							MessageFormat.format(NmsUtil.GetString("webclient.vpn.paloalto.add.failure"),
									displayName.trim()));
					auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.add") + "");
					return 18001;
				}

				Map<String, Map<String, Object>> graphProps = RESTAPIUtil.getInstance()
						.getRESTAPIGraphDetails("VPN Monitors");
				if (graphProps != null && !graphProps.isEmpty()) {
					OpManagerLogger.printLog(1, "VPN RESTAPI Monitors addition graphProps ::::" + graphProps);
					boolean added = RESTAPIUtil.getInstance().addRESTAPIMonitors(graphProps, mobj, deviceName);
					if (added) {
						// Instance rows are written only when the monitors were added. An empty
						// graph list skips both steps but still audits success.
						addInstancePDs(mobj, responseData);
					}
				} else {
					OpManagerLogger.printLog(1, "VPN RESTAPI Monitors addition graphProps is empty::::" + graphProps);
				}

				auditProps.put("DESCRIPTION",
						MessageFormat.format(NmsUtil.GetString("webclient.vpn.paloalto.add.success"),
								displayName.trim()));
				auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.add") + "");

			} else {
				// Rediscovery removes tunnels that are already stored, so only new ones are
				// inserted and given instance rows. For example, found {A,B,C} with {A,B} stored
				// leaves {C}.
				List<String> instances = VPNDBUtil.getInstance().getAllVPNInstanceList(deviceName);
				for (String instance1 : instances) {
					if (responseData.containsKey(instance1)) {
						responseData.remove(instance1);
					}
				}

				boolean vpnadded = VPNDBUtil.getInstance().addPaloAltoVPNs(responseData);
				if (!vpnadded) {
					auditProps.put("DESCRIPTION", MessageFormat.format(
							NmsUtil.GetString("webclient.vpn.paloalto.rediscovery.failure"), displayName.trim()));
					auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.rediscovery") + "");
					return 18001;
				}

				auditProps.put("DESCRIPTION", MessageFormat.format(
						NmsUtil.GetString("webclient.vpn.paloalto.rediscovery.success"), displayName.trim()));
				auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.rediscovery") + "");

				addInstancePDs(mobj, responseData);
			}

			// These values are used only when no description and operation were set above, so a
			// successful rediscovery keeps its own audit entry.
			auditProps.putIfAbsent("DESCRIPTION",
					MessageFormat.format(NmsUtil.GetString("webclient.vpn.paloalto.add.success"), displayName.trim()));
			auditProps.putIfAbsent("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.add") + "");

		} catch (Exception e) {
			responseCode = 18001;
			auditProps.put("DESCRIPTION",
					MessageFormat.format(NmsUtil.GetString("webclient.vpn.paloalto.add.failure"), displayName.trim()));
			auditProps.put("OPERATIONID", auditOperations.get("webclient.vpn.paloalto.add") + "");

			e.printStackTrace();
		} finally {
			if (auditProps != null && !auditProps.isEmpty()) {
				auditProps.put("TIME", System.currentTimeMillis() + "");
				// LEVEL goes in as an Integer, unlike the String TIME value.
				auditProps.put("LEVEL", 3);
				AuditUtil.getInstance().auditEntry(auditProps);
			}
		}

		return responseCode;
	}

	/**
	 * Despite the throws clause, every exception is caught here and the map built so far is
	 * returned, empty unless parsing had finished. An unsupported device type therefore reaches
	 * the caller as an empty map.
	 */
	public Map<String, Map<String, Object>> discoverVPNs(Map<String, String> connectionProps,
			Map<String, String> authParams, Map<String, Object> addnlProps) throws Exception {
		Map<String, Map<String, Object>> responseData = new HashMap<>();
		try {
			RESTAPIInstanceBuilder builder = RESTAPIUtil.getInstance().createInstanceBuilder(connectionProps,
					authParams, addnlProps);
			String deviceMoName = (String) addnlProps.get("deviceMoName");
			Long deviceMoid = (Long) addnlProps.get("deviceMoid");
			String apiDeviceType = connectionProps.get("apiDeviceType");
			String connectorName = RESTAPIConstants.getConnector(apiDeviceType);
			// The connector name is only checked for null. The Palo Alto connector is built
			// whatever its value.
			if (apiDeviceType == null || connectorName == null) {
				throw new Exception("not supported connector " + apiDeviceType);
			}
			PaloAltoRESTAPIDiscoveryConnector connector = new PaloAltoRESTAPIDiscoveryConnector();
			connector.setInstanceBuilder(builder);
			// Login must succeed before executeAPI. A null login message fails equalsIgnoreCase,
			// then throws inside handleErrorMessages, and the empty map is returned.
			String loginMessage = connector.login();
			if ("success".equalsIgnoreCase(loginMessage)) {
				String url = "/api";
				RESTAPIObject apiObj = new RESTAPIObject("discover", url, "GET");
				String response = connector.executeAPI(apiObj);
				responseData = connector.parseDiscoverXMLresponse(response, deviceMoName, deviceMoid);
			} else {
				Map<String, Object> errorMessage = new HashMap<>();
				handleErrorMessages(loginMessage, errorMessage);
				// The DiscoveryFailed key marks failure to the caller. Its map holds a
				// responseCode only when handleErrorMessages recognised the message.
				responseData.put("DiscoveryFailed", errorMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseData;
	}

	/**
	 * Checks the phrases in order, so a message containing both gives 18003. An unrecognised
	 * message leaves errorMessage empty.
	 */
	private void handleErrorMessages(String loginMessage, Map<String, Object> errorMessage) {
		if (loginMessage.contains("Missing value for parameter")) {
			errorMessage.put("responseCode", 18003);
		} else if (loginMessage.contains("Invalid credential")) {
			errorMessage.put("responseCode", 18004);
		}
	}

	public void addInstancePDs(ManagedObject mobj, Map<String, Map<String, Object>> responseData) {
		try {

			// Poll IDs are read once for the device. Every tunnel's row is collected into one data
			// object and written with a single DataAccess.add.
			List<Long> pollidList = VPNDBUtil.getInstance().getPollIDList(mobj);
			DataObject isntanceDobj = new WritableDataObject();

			for (Map.Entry<String, Map<String, Object>> entry : responseData.entrySet()) {
				String key = entry.getKey();
				Map<String, Object> responseProps = entry.getValue();
				String instance = (String) responseProps.get("TunnelName");
				String tunnelHostName = (String) responseProps.get("TunnelHostName");

				VPNDBUtil.getInstance().addInstanceData(isntanceDobj, pollidList, instance, tunnelHostName);

			}
			DataAccess.add(isntanceDobj);
		} catch (Exception e) {
			// Failures are only printed, so callers of addInstancePDs are not told that instance
			// rows were not written.
			e.printStackTrace();
		}
	}

	public boolean isPaloAltoVPNMonitor(String monitorName) {
		boolean isVpnMonitor = false;

		// Case-insensitive match against the Palo Alto graph names, stopping at the first hit.
		for (String vpnGraphName : VPNConstants.PALOALTO_GRAPHNAMES) {
			if (monitorName.equalsIgnoreCase(vpnGraphName)) {
				isVpnMonitor = true;
				break;
			}
		}

		return isVpnMonitor;
	}

	public boolean isPaloAltoVPNDevice(String deviceName, Long vendorID) {

		boolean isVpnDevice = false;
		String vendor = OIDDataUtil.getInstance().getVendorName(deviceName);
		// The vendor name must contain the constant; a null vendor name does not match.
		if (vendor != null && vendor.contains("Palo Alto Networks")) {
			isVpnDevice = true;
		}
		return isVpnDevice;
	}

}
