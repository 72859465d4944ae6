package com.calvodex.opmanager.ipmi;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;

/**
 * Collects the hardware sensors of a server through its management controller's REST API
 * (Redfish): every chassis's Thermal (Temperatures in Celsius, Fans) and Power (Voltages, the power
 * supplies' output and the consumed power, in watts). The polled data's name says which kind it
 * collects (temperature, fan, voltage or power); each sensor is an instance of it, or only the
 * polled data's own instance when it has one.
 */
public class IPMIPoll {

	/** Collects the polled data's sensors with the device's REST API credential and stores them. */
	public void collectIPMISensorDataUsingRESTAPI(PolledData pd) {
		CollectedInfo colInfo = new CollectedInfo();
		colInfo.setAgent(pd.getAgent());
		colInfo.setTime(System.currentTimeMillis());
		try {
			String server = pd.getReportingServer() != null && !pd.getReportingServer().isEmpty() ? pd.getReportingServer() : pd.getAgent();
			Map<String, Object> cred = RESTAPIUtil.getInstance().getRESTAPICredentialDetails(server, pd.getGroupName());
			if (cred == null || cred.isEmpty()) {
				RESTAPILogger.debug("[IPMIPoll] no REST API credential for " + server);//No I18N
				colInfo.setErrorMessage(pd, "No REST API credential");//No I18N
				return;
			}
			String host = APIUtil.getInstance().getPollUsing(server);
			String base = (cred.get("protocol") == null ? "https" : cred.get("protocol")) + "://" + host + (cred.get("port") == null ? "" : ":" + cred.get("port"));//No I18N
			int timeout = cred.get("timeout") == null ? 10 : Integer.parseInt(cred.get("timeout").toString());//No I18N
			Map<String, Double> sensors = readSensors(base, cred, timeout, sensorKind(pd.getName()));
			String instance = pd.getInstance();
			int stored = 0;
			for (Map.Entry<String, Double> sensor : sensors.entrySet()) {
				if (!pd.getIsMultiplePolledData() && instance != null && !instance.isEmpty() && !instance.equals(sensor.getKey())) {
					continue;
				}
				colInfo.setValue(pd, sensor.getValue().doubleValue(), sensor.getKey());
				stored++;
			}
			if (stored == 0) {
				colInfo.setErrorMessage(pd, "No " + pd.getName() + " sensor answered");//No I18N
			}
		} catch (Exception e) {
			RESTAPILogger.error("[IPMIPoll] collection failed for " + pd.getName() + " of " + pd.getAgent(), e);//No I18N
			colInfo.setErrorMessage(pd, String.valueOf(e.getMessage()));
		} finally {
			colInfo.addPolledData(pd);
			new StoreData(colInfo);
		}
	}

	/** temperature, fan, voltage or power, after the monitor's name. */
	static String sensorKind(String monitorName) {
		String name = monitorName == null ? "" : monitorName.toLowerCase();
		if (name.contains("temp")) {//No I18N
			return "temperature";//No I18N
		}
		if (name.contains("fan")) {//No I18N
			return "fan";//No I18N
		}
		if (name.contains("volt")) {//No I18N
			return "voltage";//No I18N
		}
		return "power";//No I18N
	}

	/** Sensor name to reading, of the kind, over every chassis. */
	Map<String, Double> readSensors(String base, Map<String, Object> cred, int timeout, String kind) throws Exception {
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(timeout)).build();
		Map<String, Double> sensors = new LinkedHashMap<String, Double>();
		JSONObject chassisList = get(client, base, "/redfish/v1/Chassis", cred, timeout);//No I18N
		JSONArray members = chassisList.optJSONArray("Members");//No I18N
		for (int i = 0; members != null && i < members.length(); i++) {
			String chassis = members.getJSONObject(i).getString("@odata.id");//No I18N
			boolean thermal = "temperature".equals(kind) || "fan".equals(kind);//No I18N
			JSONObject doc = get(client, base, chassis + (thermal ? "/Thermal" : "/Power"), cred, timeout);//No I18N
			switch (kind) {
			case "temperature"://No I18N
				read(doc.optJSONArray("Temperatures"), "ReadingCelsius", sensors);//No I18N
				break;
			case "fan"://No I18N
				read(doc.optJSONArray("Fans"), "Reading", sensors);//No I18N
				break;
			case "voltage"://No I18N
				read(doc.optJSONArray("Voltages"), "ReadingVolts", sensors);//No I18N
				break;
			default:
				read(doc.optJSONArray("PowerControl"), "PowerConsumedWatts", sensors);//No I18N
				read(doc.optJSONArray("PowerSupplies"), "LastPowerOutputWatts", sensors);//No I18N
				break;
			}
		}
		return sensors;
	}

	private static void read(JSONArray entries, String readingKey, Map<String, Double> sensors) {
		for (int i = 0; entries != null && i < entries.length(); i++) {
			JSONObject entry = entries.optJSONObject(i);
			if (entry == null || !entry.has(readingKey) || entry.isNull(readingKey)) {
				continue;
			}
			String name = entry.optString("Name", entry.optString("FanName", entry.optString("MemberId", String.valueOf(i))));//No I18N
			sensors.put(name, entry.getDouble(readingKey));
		}
	}

	private static JSONObject get(HttpClient client, String base, String path, Map<String, Object> cred, int timeout) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(timeout)).header("Accept", "application/json");//No I18N
		if (cred.get("userName") != null) {
			String user = cred.get("userName") + ":" + (cred.get("password") == null ? "" : cred.get("password"));//No I18N
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));//No I18N
		}
		HttpResponse<String> response = client.send(request.GET().build(), HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() / 100 != 2) {
			throw new IllegalStateException(path + " answered HTTP " + response.statusCode());//No I18N
		}
		return new JSONObject(response.body());
	}
}
