package com.adventnet.me.opmanager.wireless.topoobject;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.util.Properties;

/**
 * A cloud controller organization as a device of the topology: the organization id and its
 * dashboard url, stored with the device's properties.
 */
public class MerakiController extends OpManagerObject
{
	private String controllerOrgID;
	private String dashboardUrl;

	public String getControllerOrgID()
	{
		return controllerOrgID;
	}

	public void setControllerOrgID(String controllerOrgID)
	{
		this.controllerOrgID = controllerOrgID;
	}

	public void setDashboardUrl(String dashboardUrl)
	{
		this.dashboardUrl = dashboardUrl;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		if (controllerOrgID != null)
		{
			p.put("controllerOrgID", controllerOrgID);//No I18N
		}
		if (dashboardUrl != null)
		{
			p.put("dashboardUrl", dashboardUrl);//No I18N
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		if ((s = (String) p.remove("controllerOrgID")) != null) controllerOrgID = s;//No I18N
		if ((s = (String) p.remove("dashboardUrl")) != null) dashboardUrl = s;//No I18N
		super.setProperties(p);
	}
}
