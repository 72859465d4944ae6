/*
 * Takes each REST API response, picks a branch by the API name, parses the response, stores the
 * result and often queues the next requests in a chain. The org network fetch makes or reuses one
 * network MO per network. It then starts device discovery for each network and rogue SSID
 * discovery for all of them. A device response starts topology discovery, plus warm spare, uplink,
 * SSID and client discovery depending on which models were stored. The additionalData map is
 * shared along the chain and several branches read keys that earlier branches put there. Any
 * exception is caught and printed, which ends only the current branch.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.meraki.discovery.MerakiDiscoveryDBUtil;
import com.adventnet.me.opmanager.wireless.meraki.discovery.MerakiTopoUtil;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDeviceClients;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiMRSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiMSPorts;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetwork;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetworkRogueSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiSecurityMetrics;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiTopologyMapping;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiController;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.StreamSupport;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the lazily made single instance.
 */
public class MerakiAPIResponseHandler {
	private static MerakiAPIResponseHandler merakiAPIResponseHandler = null;
	/**
	 * Synchronized so that two threads calling this at the same time before the first instance
	 * exists still create only one.
	 */
	public static synchronized MerakiAPIResponseHandler getInstance(){
		if(merakiAPIResponseHandler == null){
			merakiAPIResponseHandler = new MerakiAPIResponseHandler();
		}
		return merakiAPIResponseHandler;
	}
	
	/**
	 * Several branches write into additionalData (serialVsIP, networkIDVsMoName,
	 * devSerialVsMoName, controllerMoName, clientDetails, isNextPageRequest), and requests queued
	 * later receive the same map and read those keys.
	 */
	public void processResponse(MerakiAPIObject merakiAPI, Map<String, Object> response, Map<String, Object> additionalData){
		try{
			MerakiDiscoveryDBUtil dbUtil = MerakiDiscoveryDBUtil.getInstance();
			switch(merakiAPI.getMerakiAPIName()){
			case FETCH_ORG_NETWORK: {
				List<MerakiNetwork> networkList = MerakiNetwork.parseResonse(response);
				MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
				// The serial-to-IP map is fetched once per org and kept in additionalData so the
				// device branch can read it for every network.
				Map<String, String> serialVsIP = MerakiTopoUtil.getInstance().getMerakiDeviceSerialVsIPAddress(ctrlrObj.getControllerOrgID(), (String)additionalData.get("merakiAPIKey"), null);
				additionalData.put("serialVsIP", serialVsIP);
				Map<String, String> networkIDVsMoName = new HashMap<String, String>();
				for(MerakiNetwork networkObject : networkList) {
					String networkMOName = MerakiTopoUtil.getInstance().getNetworkMOName(networkObject.getNetworkID());
					// The name is resolved against the domain for an empty string and lowercased,
					// so the existence check and the stored name use the same form.
					String domainName = NetWatchUtil.getDomainName("");
					networkMOName = NetWatchUtil.getRealName(networkMOName, domainName);
					networkMOName = networkMOName.toLowerCase();
					// Because of the short-circuit, creation is tried only when no MO exists yet;
					// a network whose MO neither exists nor can be created gets no device
					// discovery and no entry in the name map.
					if(dbUtil.isNetworkMOExist(networkMOName) || MerakiTopoUtil.getInstance().createAndSaveNetworkMO(ctrlrObj, networkMOName, networkObject)) {
						// A copy is made per network so each queued device request keeps its own
						// networkMoName and networkId; writing them into the shared map would let
						// the next loop pass overwrite them.
						Map<String, Object> additionalData_temp = new HashMap<>(additionalData);
						additionalData_temp.put("networkMoName", networkMOName);
						additionalData_temp.put("networkId", networkObject.getNetworkID());
						networkIDVsMoName.put(networkObject.getNetworkID(), networkMOName);
						MerakiTopoUtil.getInstance().initiateMerakiDeviceDiscovery(additionalData_temp, 1);
					}
				}
				additionalData.put("networkIDVsMoName", networkIDVsMoName);
				// Rogue SSID discovery receives every parsed network, including any that were
				// skipped above.
				MerakiTopoUtil.getInstance().initiateMerakiRogueSSIDDiscovery(additionalData, networkList);
				break;
			}
			case FETCH_NETWORK_ROGUE_SSIDS: {
				List<MerakiNetworkRogueSSID> rogueSSIDList = MerakiNetworkRogueSSID.parseResonse(response);
				MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
				dbUtil.addRogueSSIDDetails(ctrlrObj.getName(), (String)additionalData.get("networkMoName"), rogueSSIDList);
				break;
			}

			case FETCH_NETWORK_DEVICES:{
				String networkId = (String) additionalData.get("networkId");
				OpManagerLogger.WIRELESS_OUT.log("MerakiAPIResponseHandler.processResponse :: Device response for "+networkId+" ----->> "+response, 4);
				List<MerakiDevice> returnedDevices = MerakiDevice.parseResonse(response);
				// An empty device list stops this branch, so no topology, uplink, SSID or client
				// discovery starts for the network.
				if(returnedDevices.isEmpty()){
					break;
				}


				MerakiController ctrlrObj = (MerakiController) additionalData.get("ctrlrOPMObj");
				String networkMOName = (String) additionalData.get("networkMoName");
				Map<String, String> serialVsIP = (Map<String, String>)additionalData.get("serialVsIP");
				// Devices are stored before the query below, because the model checks that follow
				// read the database rather than the parsed list.
				dbUtil.addOrUpdateMerakiDeviceDetails(additionalData, returnedDevices, serialVsIP);
				MerakiTopoUtil.getInstance().initiateMerakiTopologyMapDiscovery(additionalData, 1);

				DataObject dObj = dbUtil.getMerakiDeviceDO(new Criteria(new Column("MerakiDeviceDetails","NETWORKID"), networkId, QueryConstants.EQUAL));
				// Warm spare and uplink discovery run only when a stored device of this network
				// has a model starting with MX and advanced monitoring set to true.
				Row mxRow = dObj.getRow("MerakiDeviceDetails",
						new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MX*", QueryConstants.LIKE)
						.and(new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), true, QueryConstants.EQUAL)));
				if(mxRow != null) {
					MerakiTopoUtil.getInstance().discoverWarmSpareDetails(ctrlrObj.getControllerOrgID(), networkMOName, networkId, (String)additionalData.get("merakiAPIKey"));
					// The controller name is added before the uplink call so the map passed to it
					// carries the key.
					additionalData.put("controllerMoName", ctrlrObj.getName());
					MerakiTopoUtil.getInstance().discoverMerakiUplinkDetails(additionalData, 1);
				}

				// The serial-to-MO-name map is built only when an earlier request has not already
				// put it in the map; if none can be built, SSID and client discovery are skipped.
				if(!additionalData.containsKey("devSerialVsMoName")) {
					Map<String, String> devSerialVsMoName = MerakiDiscoveryDBUtil.getInstance().getSerialNumberVsMoName(dObj, (Criteria) null);
					if(devSerialVsMoName == null || devSerialVsMoName.isEmpty()) {
						OpManagerLogger.WIRELESS_OUT.log("MerakiTopoUtil.initiateMerakiSSIDDiscovery :: No Meraki Device devices present in "+networkId, 1);
						break;
					}
					additionalData.put("devSerialVsMoName", devSerialVsMoName);
				}
				
				
				// Models starting with MR or CW lead to SSID discovery, and either those or models
				// starting with MS lead to client discovery.
				Row mrRow = dObj.getRow("MerakiDeviceDetails",
						new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MR*", QueryConstants.LIKE)
						.or(new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "CW*", QueryConstants.LIKE)));
				Row msRow = dObj.getRow("MerakiDeviceDetails",
						new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MS*", QueryConstants.LIKE));
				if(mrRow != null) {
					MerakiTopoUtil.getInstance().initiateMerakiSSIDDiscovery(additionalData, 1, null);
				}
				if(mrRow != null || msRow != null) {
					MerakiTopoUtil.getInstance().initiateMerakiNetworkClientDiscovery(additionalData, 1, null);
				}
				break;
			}
			case FETCH_NETWORK_TOPOLOGY: {
				Map<String, List<MerakiTopologyMapping>> returnedMapping = MerakiTopologyMapping.parseResonse(response);
				if(returnedMapping.isEmpty()){
					OpManagerLogger.WIRELESS_OUT.log("MerakiAPIResponseHandler.processResponse :: Meraki Topology response for "+additionalData.get("networkId")+" is Empty ", 1);
					break;
				}
				dbUtil.addMerakiTopologyMap((String) additionalData.get("networkMoName"), returnedMapping);
				break;
			}

			case FETCH_MS_PORTS: {
				List<MerakiMSPorts> portsList = MerakiMSPorts.parseResonse(response);
				MerakiDiscoveryDBUtil.getInstance().addPortDetails((String)additionalData.get("deviceMOName"), portsList);
				break;
			}
			case FETCH_NETWORK_CLIENTS: {
				// the executor gives the answer as its JSON text
				JSONArray jsonArray = new JSONArray(String.valueOf(response.get(merakiAPI.getMerakiAPIName().name())));
				// With a poll object present, the response goes to polling and is saved there, and
				// the discovery storage below is skipped.
				if(additionalData.containsKey("apiPoll")) {
					MerakiRESTAPIPoll poll = (MerakiRESTAPIPoll) additionalData.get("apiPoll");
					poll.processResponse(merakiAPI, jsonArray);
					poll.saveData();
					break;
				}
				// The next page is queued before this page is stored; 5000 is the page size passed
				// to the helper that returns the cursor, or null when no further page is needed.
				String startingAfter = MerakiDeviceClients.returnStartingAfter(jsonArray, 5000);
				if(startingAfter != null) {
					additionalData.put("isNextPageRequest", true);
					MerakiTopoUtil.getInstance().initiateMerakiNetworkClientDiscovery(additionalData, 1, startingAfter);
				}
				// Synchronized because the parallel stream below adds client entries from several
				// threads at once.
				Map returnMap = Collections.synchronizedMap(new HashMap());
				StreamSupport.stream(jsonArray.spliterator(), true).map(val -> (JSONObject) val).forEach(val -> MerakiDeviceClients.parseAndAddClientObject(MerakiAPINames.FETCH_NETWORK_CLIENTS, val, null, returnMap));
				boolean isNextPageRequest = false;
				if(additionalData.containsKey("isNextPageRequest")) {
					// The flag is removed after it is read so it is not left in the shared map; a
					// missing key counts as false.
					isNextPageRequest = (boolean) additionalData.remove("isNextPageRequest");
				}
				MerakiDiscoveryDBUtil.getInstance().addMerakiClients(returnMap, isNextPageRequest, additionalData);
				break;
			}
			case FETCH_ORG_SSID: {
				// A perPage request parameter replaces the default page size of 500 and must hold
				// an Integer for the cast to work.
				Object perPage = merakiAPI.getRequestParams("perPage");
				int limit = 500;
				if(perPage != null) {
					limit = (int) perPage;
				}
				String startingAfter = MerakiMRSSID.returnStartingAfter(response, limit);
				if(startingAfter != null) {
                                        MerakiTopoUtil.getInstance().initiateMerakiSSIDDiscovery(additionalData, 1, startingAfter);
                                }
				Map<String, List<MerakiMRSSID>> returnMap = MerakiMRSSID.parseResonseForOrgAPI(response);
				MerakiDiscoveryDBUtil.getInstance().addSSIDDetails(returnMap, additionalData);
				break;
			}
			case FETCH_MX_WARMSPARE:{
				MerakiSecurityMetrics mxWarmSpare = MerakiSecurityMetrics.parseWarmSpareResponse(response);
				// Warm spare data is stored only when parsing returned an object and HA is
				// enabled.
				if(mxWarmSpare != null && mxWarmSpare.getHAEnabled()){
					MerakiDiscoveryDBUtil.getInstance().addWarmSpareDetails((String)additionalData.get("networkMoName"), mxWarmSpare);
				}
				break;
			}
			case FETCH_MR_SSID: {
				List<MerakiMRSSID> ssidDetails = MerakiMRSSID.parseResonse(response);
				MerakiDiscoveryDBUtil.getInstance().addSSIDDetails((String)additionalData.get("deviceMOName"), ssidDetails);
				break;
			}
			case FETCH_DEVICE_CONNECTED_CLIENTS: {
				MerakiTopoUtil.getInstance().processClientResponse(response, additionalData, 1);
				break;
			}
			case FETCH_CLIENT_DETAILS: {
				List<MerakiDeviceClients> wirelessClients = MerakiDeviceClients.parseResonse(response);
				MerakiDeviceClients clientDetails = (MerakiDeviceClients)additionalData.get("clientDetails");
				if(wirelessClients != null && !wirelessClients.isEmpty()) {
					// Only the first returned client is used; the transmit and receive kilobytes
					// come from the client object put in the map by an earlier step.
					MerakiDeviceClients client = wirelessClients.get(0);
					client.setTxKiloBytes(clientDetails.getTxKiloBytes());
					client.setRxKiloBytes(clientDetails.getRxKiloBytes());
					// The enriched client replaces the old one in the map, so the signal strength
					// step that follows reads this object.
					additionalData.put("clientDetails", client);
					MerakiTopoUtil.getInstance().fetchSNRForClient(client.getClientID(), additionalData, 1);
				}
				break;
			}
			case FETCH_AP_SIGNALSTRENGTH: {
				Properties signalStrength = MerakiDeviceClients.parseAndGetSignalStrength(response);
				MerakiDeviceClients client = (MerakiDeviceClients)additionalData.get("clientDetails");
				if(signalStrength != null && !signalStrength.isEmpty()) {
					if(signalStrength.containsKey("snr")) {
						// The values must be Long objects or the cast fails and lands in the catch
						// below.
						client.setSNR((long)signalStrength.get("snr"));
					}
					if(signalStrength.containsKey("rssi")) {
						client.setRSSI((long)signalStrength.get("rssi"));
					}
				}
				// The client is stored even when no signal strength came back.
				MerakiDiscoveryDBUtil.getInstance().addMRWirelessClients((String)additionalData.get("deviceMOName"), client);
				break;
			}
			// Both uplink branches act only when a poll object is present; without one the
			// response is dropped.
			case FETCH_MX_UPLINK_LOSS_LATENCY:
			case FETCH_MX_UPLINK_USAGE:{
				// the executor gives the answer as its JSON text
				JSONArray jsonArray = new JSONArray(String.valueOf(response.get(merakiAPI.getMerakiAPIName().name())));
				if(additionalData.containsKey("apiPoll")) {
					MerakiRESTAPIPoll poll = (MerakiRESTAPIPoll) additionalData.get("apiPoll");
					poll.processResponse(merakiAPI, jsonArray);
					poll.saveData();
				}
				break;
			}
			case FETCH_MX_UPLINK_STATUS:{
				MerakiTopoUtil.getInstance().processMerakiUplinkResponse(response, additionalData);
				break;
			}
			default:
				break;
			}
		}
		catch (Exception e) {
			// The exception is printed and not rethrown, so the caller cannot tell that processing
			// failed.
			e.printStackTrace();
		}
	}
}
