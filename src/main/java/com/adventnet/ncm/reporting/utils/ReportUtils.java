package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;

/**
 * Joins the module's reports add to device queries (queries over NCMResource): the device
 * template, its vendor and the device personality, each as an optional (left) join with its
 * display name selected.
 */
public class ReportUtils
{
	private static ReportUtils instance = null;

	private ReportUtils()
	{
	}

	public static synchronized ReportUtils getInstance()
	{
		if(instance == null)
		{
			instance = new ReportUtils();
		}
		return instance;
	}

	/**
	 * NCMResource to NCMResourcesInfo to NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME as
	 * TEMPLATE_DISPLAYNAME).
	 */
	public void joinResourcesWithDeviceTemplate(SelectQuery sq)
	{
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "TEMPLATENAME"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME", "TEMPLATE_DISPLAYNAME"));
	}

	/**
	 * The template's vendor (NCMVendor.DISPLAYNAME as VENDOR_DISPLAYNAME); needs the template join.
	 */
	public void getDeviceVendor(SelectQuery sq)
	{
		sq.addJoin(new Join("NCMDeviceTemplate", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME", "VENDOR_DISPLAYNAME"));
	}

	/**
	 * The device's personality (NCMPersonality.DISPLAYNAME as PERSONALITY_DISPLAYNAME).
	 */
	public void getDevicePersonality(SelectQuery sq)
	{
		sq.addJoin(new Join("NCMResource", "NCMDevicePersonality", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME", "PERSONALITY_DISPLAYNAME"));
	}
}
