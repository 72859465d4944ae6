package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.adventnet.me.opmanager.wireless.meraki.discovery.MerakiDiscoveryDBUtil;
import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIPoll;
import com.calvodex.opmanager.server.restapi.RESTAPIResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The REST API poll of the Meraki monitors (group MERAKI): the uplinks' loss and latency and their usage of an
 * organisation controller, the online clients of a network. Each API of the polled data goes to the cloud through
 * the request queue with the controller's API key; the response handler hands each answer back to the
 * MerakiRESTAPIPoll of this poll, which stores its values.
 */
public class MerakiRESTAPIPoller extends RESTAPIPoll {

	private String apiKey;
	private Map<String, Object> additionalData;

	public MerakiRESTAPIPoller(PolledData pd) {
		super(pd);
	}

	/**
	 * The cloud is reached through MerakiAPIExecutor's own settings, so only the controller's API key and the
	 * organisation and network of the polled data are looked up.
	 */
	@Override
	public void setInstanceBuilder() throws Exception {
		Map<String, Object> credentialDetails = MerakiPollDBUtil.getRESTAPICredentialDetails(pd);
		additionalData = MerakiDiscoveryDBUtil.getInstance().getAgentPropsForPD(pd.getName(), pd.getAgent());
		if (credentialDetails == null || additionalData == null) {
			throw new RuntimeException("Not able to find credential for Meraki PD " + pd.getName());
		}
		apiKey = (String) credentialDetails.get("apiKey");
		additionalData.put("apiPoll", new PollResponse());
	}

	@Override
	public void processRequest() throws Exception {
		Map<String, String> urlBlockParams = new HashMap<String, String>();
		urlBlockParams.put("orgId", (String) additionalData.get("controllerID"));
		if (additionalData.get("networkId") != null) {
			urlBlockParams.put("networkId", (String) additionalData.get("networkId"));
		}
		for (RESTAPIObject restAPIObj : apiMap.values()) {
			MerakiAPINames apiName = MerakiAPINames.valueOf(restAPIObj.apiName);
			MerakiAPIObject merakiAPI = new MerakiAPIObject(apiName, apiKey, urlBlockParams);
			if (apiName == MerakiAPINames.FETCH_NETWORK_CLIENTS) {
				merakiAPI.requestParams.put("perPage", 5000);
				merakiAPI.setRequestParams("statuses[]", "Online");
			}
			MerakiAPIExecutorQueue.getInstance().executeAPI(merakiAPI, MerakiConstants.LOW_PRIORITY_REQUEST, additionalData);
		}
	}

	/**
	 * Values of one answer: per uplink (serial:interface:value) the newest loss percent and latency, or the bytes
	 * sent and received; for a network the number of its online clients.
	 */
	private RESTAPIResult parse(MerakiAPINames apiName, JSONArray response) {
		RESTAPIResult result = new RESTAPIResult();
		Map data = new HashMap();
		result.dataMap = data;
		result.dataType = 1;
		switch (apiName) {
		case FETCH_MX_UPLINK_LOSS_LATENCY:
			result.dataType = 0;
			for (int i = 0; i < response.length(); i++) {
				JSONObject uplink = response.getJSONObject(i);
				JSONArray series = uplink.optJSONArray("timeSeries");
				if (series == null || series.length() == 0) {
					continue;
				}
				JSONObject last = series.getJSONObject(series.length() - 1);
				String instance = uplink.optString("serial") + ":" + uplink.optString("uplink") + ":";
				data.put(instance + MerakiConstants.MERAKI_LOSSPERCENT_INSTANCE, last.optDouble("lossPercent"));
				data.put(instance + MerakiConstants.MERAKI_LATENCY_INSTANCE, last.optDouble("latencyMs"));
			}
			break;
		case FETCH_MX_UPLINK_USAGE:
			for (int i = 0; i < response.length(); i++) {
				JSONArray byUplink = response.getJSONObject(i).optJSONArray("byUplink");
				for (int j = 0; byUplink != null && j < byUplink.length(); j++) {
					JSONObject uplink = byUplink.getJSONObject(j);
					String instance = uplink.optString("serial") + ":" + uplink.optString("interface") + ":";
					data.put(instance + MerakiConstants.MERAKI_TXBYTES_INSTANCE, uplink.optLong("sent"));
					data.put(instance + MerakiConstants.MERAKI_RXBYTES_INSTANCE, uplink.optLong("received"));
				}
			}
			break;
		default:
			data.put(pd.getAgent(), (long) response.length());
			break;
		}
		return result;
	}

	/** What the response handler calls back with the answers of this poll's requests. */
	private class PollResponse implements MerakiRESTAPIPoll {
		@Override
		public void processResponse(MerakiAPIObject merakiAPI, JSONArray response) {
			resultObj.clear();
			resultObj.put(merakiAPI.getMerakiAPIName().name(), parse(merakiAPI.getMerakiAPIName(), response));
		}

		@Override
		public void saveData() {
			MerakiRESTAPIPoller.this.saveData();
		}
	}
}
