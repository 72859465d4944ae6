package com.adventnet.ncm.api;

import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.externaldb.NCMStratusManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device templates that the update server offers: the rows (Name, Device_Template_XML,
 * Added_Time, Modified_Time, Bundled_in_Product, Is_Enabled_To_Download, ID) of its device
 * template list.
 */
public class DTCreatorQuery
{
	private static final DTCreatorQuery INSTANCE = new DTCreatorQuery();

	public static DTCreatorQuery getInstance()
	{
		return INSTANCE;
	}

	/**
	 * One map per template, in the server's order; empty when the list has no template form.
	 */
	public List getLatestDeviceTemplates() throws Exception
	{
		List list = new ArrayList();
		Object json = NCMStratusManager.getData(NCMStratusSyncConstants.DEVICE_TEMPLATE_MODULE);
		if(json == null)
		{
			return list;
		}
		JSONArray rows = new JSONObject(String.valueOf(json)).optJSONArray(NCMStratusSyncConstants.DEVICE_TEMPLATE_CREATOR_FORM_TITLE);
		for(int i = 0; rows != null && i < rows.length(); i++)
		{
			list.add(NCMFirmVulnCheckerUtil.getAsHashMap(rows.getJSONObject(i)));
		}
		return list;
	}
}
