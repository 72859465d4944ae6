package com.adventnet.me.opmanager.wireless.meraki.restapi;

import org.json.JSONArray;

/**
 * A data collection made through the cloud API: it takes the response of each of its API calls
 * and then saves what it collected.
 */
public interface MerakiRESTAPIPoll
{
	public void processResponse(MerakiAPIObject merakiAPI, JSONArray response);

	public void saveData();
}
