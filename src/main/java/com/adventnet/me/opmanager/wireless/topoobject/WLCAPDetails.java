package com.adventnet.me.opmanager.wireless.topoobject;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.util.Properties;

/**
 * An access point of a wireless LAN controller as a device: besides the device's own fields, the
 * controller it reports to, its radio channel, its MAC address as a decimal OID suffix, and
 * whether it was added as a monitored device of its own.
 */
public class WLCAPDetails extends OpManagerObject
{
	private String reportServer;
	private String channel;
	private String macInDecimal;
	private boolean opmObjectAdded;

	public String getReportServer() { return reportServer; }
	public void setReportServer(String reportServer) { this.reportServer = reportServer; }

	public String getChannel() { return channel; }
	public void setChannel(String channel) { this.channel = channel; }

	public String getMacInDecimal() { return macInDecimal; }
	public void setMacInDecimal(String macInDecimal) { this.macInDecimal = macInDecimal; }

	public boolean getOpmObjectAdded() { return opmObjectAdded; }
	public void setOpmObjectAdded(boolean opmObjectAdded) { this.opmObjectAdded = opmObjectAdded; }

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		// keyed by their APDetails columns, as WLCTopoUtil reads them and writes them back
		if (reportServer != null) p.put("REPORTSERVER", reportServer);
		if (channel != null) p.put("CHANNEL", channel);
		if (macInDecimal != null) p.put("MACINDECIMAL", macInDecimal);
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		if ((s = (String) p.remove("REPORTSERVER")) != null) reportServer = s;
		if ((s = (String) p.remove("CHANNEL")) != null) channel = s;
		if ((s = (String) p.remove("MACINDECIMAL")) != null) macInDecimal = s;
		super.setProperties(p);
	}
}
