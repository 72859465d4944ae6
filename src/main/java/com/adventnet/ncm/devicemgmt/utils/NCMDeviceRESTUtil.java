/*
 * Fetches a device's interface list over its REST connector and rewrites that device's
 * NCMResourceInterfaceInfo rows with it. populateInterfaceDetails runs in a fixed order: get the
 * connector, init it, build the interface request, execute it, check the reply, parse it, then log
 * out in a finally. Only after that does it delete the old rows and add one new row per interface.
 * getCellValue turns each reply field into a string, and the lazily created singleton holds no
 * state.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.devicemgmt.api.CloseableHttpResponse;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectionMgr;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnector;
import com.adventnet.ncm.devicemgmt.api.DeviceRestAPIConnectionException;
import com.adventnet.ncm.devicemgmt.api.DownloadManagerForRESTAPI;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiObject;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device data read over the device's REST connector: the interface list, which replaces the
 * device's rows in NCMResourceInterfaceInfo.
 */
public class NCMDeviceRESTUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMDeviceRESTUtil.class.getName());

	private static NCMDeviceRESTUtil instance = null;

	private NCMDeviceRESTUtil()
	{
	}

	/**
	 * Synchronized so that concurrent first callers all get the same single instance.
	 */
	public static synchronized NCMDeviceRESTUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMDeviceRESTUtil();
		}
		return instance;
	}

	/**
	 * The value of the key in a reply object; "" when the key is missing or null.
	 */
	public Object getCellValue(JSONObject obj, String key)
	{
		if(obj == null || !obj.has(key) || obj.isNull(key))
		{
			return "";
		}
		// The raw value may be a number or a string, so callers wrap it in String.valueOf. Because
		// a missing or null key comes back as "", the column gets an empty string rather than the
		// text "null".
		return obj.get(key);
	}

	/**
	 * Reads the interfaces over REST and stores them; throws when the device has no connector
	 * (code 1), its connector reads no interfaces (code 11) or the device answers with an error.
	 */
	public void populateInterfaceDetails(Long resourceId) throws Exception
	{
		DeviceRESTAPIConnector connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
		if(connector == null)
		{
			throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_UNSUPPORTED);
		}
		// init sits outside the try, so if init throws, the finally logout never runs.
		connector.init();
		JSONArray interfaces;
		try
		{
			NCMRestApiObject apiObject = connector.getInterfaceApiObject();
			if(apiObject == null)
			{
				throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_INTERFACE_DETAILS_NOT_SUPPORTED);
			}
			// Try-with-resources closes the response before the finally logout. A null response
			// reaches the error at 83 with a null response code.
			try(CloseableHttpResponse response = connector.executeGenericOperation(apiObject))
			{
				if(!DownloadManagerForRESTAPI.isValidResponse(response))
				{
					throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_INVALID_RESPONSE, response == null ? null : response.getResponseCode());
				}
				interfaces = connector.processInterfaceResponse(response.getResponseString());
			}
		}
		finally
		{
			// Logs out whether the request, the check or the parsing succeeded or threw, so no
			// device session is left open.
			connector.logoutAnyExistingSession();
		}
		// The check comes before the delete at 97, so a null parse result leaves the stored rows
		// untouched.
		if(interfaces == null)
		{
			throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_INVALID_RESPONSE, "no interfaces");
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// All of the device's old rows are removed first. An empty array therefore clears its
		// interfaces, and 114 then adds nothing.
		persistence.delete(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = persistence.constructDataObject();
		// Each element must be a JSON object. For example, {"name":"Gi0/1","speed":1000} gives
		// INTERFACENAME "Gi0/1", IFINSPEED "1000" and DESCRIPTION "".
		for(int i = 0; i < interfaces.length(); i++)
		{
			JSONObject intf = interfaces.getJSONObject(i);
			Row row = new Row("NCMResourceInterfaceInfo");
			row.set("RESOURCEID", resourceId);
			row.set("INTERFACENAME", String.valueOf(getCellValue(intf, "name")));
			row.set("DESCRIPTION", String.valueOf(getCellValue(intf, "description")));
			row.set("IPADDRESS", String.valueOf(getCellValue(intf, "ip")));
			row.set("IFINDEX", String.valueOf(getCellValue(intf, "devindex")));
			row.set("IFTYPE", String.valueOf(getCellValue(intf, "type")));
			row.set("IFINSPEED", String.valueOf(getCellValue(intf, "speed")));
			row.set("IFOPERSTATUS", String.valueOf(getCellValue(intf, "status")));
			row.set("PHYSADDRESS", String.valueOf(getCellValue(intf, "macaddr")));
			dobj.addRow(row);
		}
		if(!dobj.isEmpty())
		{
			persistence.add(dobj);
		}
		LOGGER.log(Level.INFO, interfaces.length() + " interfaces stored over REST for resource " + resourceId);
	}
}
