package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerakiAPIExecutor {

	public static Map<String, Object> executeAPI(RESTAPIObject restapiObject) {
		List<RESTAPIObject> restapiObjects = new ArrayList<RESTAPIObject>();
		restapiObjects.add(restapiObject);
		Map<String, Object> responseMap = new HashMap<String, Object>();
		try {
			Map<String, String> connectionProps = new HashMap<String, String>();
			// Every call goes to the same host over HTTPS on 443 with a 30 second timeout; only
			// the request object varies.
			// MERAKI_API_SERVER, MERAKI_API_PORT and MERAKI_API_PROTOCOL point the calls at another server (a local stand-in)
			connectionProps.put("host", setting("MERAKI_API_SERVER", "api.meraki.com"));
			connectionProps.put("port", setting("MERAKI_API_PORT", "443"));
			connectionProps.put("apiDeviceType", "MERAKI");
			connectionProps.put("protocol", setting("MERAKI_API_PROTOCOL", "https"));
			connectionProps.put("timeout", new String("30"));
			responseMap = RESTAPIUtil.getInstance()
					.executeAPIDiscovery(connectionProps, restapiObjects);
		} catch (Exception e) {
			// On failure the exception is printed and an empty map is returned, so callers see no
			// entry for the API name rather than an error object.
			e.printStackTrace();
		}
		return responseMap;
	}

	private static String setting(String name, String def) {
		String value = NmsUtil.getParameter(name);
		return value == null || value.trim().isEmpty() ? def : value.trim();
	}
}
