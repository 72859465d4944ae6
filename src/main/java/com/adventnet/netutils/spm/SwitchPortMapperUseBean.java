package com.adventnet.netutils.spm;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Page bean of the switch-port mapper: port speeds for display and the resource id of a switch.
 */
public class SwitchPortMapperUseBean
{
	private static final Logger LOGGER = Logger.getLogger(SwitchPortMapperUseBean.class.getName());

	/** The interface speed (bits per second) as text, e.g. "100 Mbps". */
	public static String getBaudRate(long ifSpeed)
	{
		return BandWidthUtil.getBaudRate(ifSpeed);
	}

	/**
	 * The IPResources id of the switch whose SPMInputConfig CONFIG_ID is given, found by the
	 * address of the switch; null when the switch or its address is not stored.
	 */
	public Object getResourceID(String switchID)
	{
		try
		{
			DataObject config = DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), Long.valueOf(switchID), 0));
			if (config == null || config.isEmpty())
			{
				return null;
			}
			String switchName = String.valueOf(config.getFirstValue("SPMInputConfig", "SWITCHNAME"));
			String ip = NetUtilities.getIP(switchName);
			DataObject ipDO = DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), ip == null ? switchName : ip, 0));
			if (ipDO == null || ipDO.isEmpty())
			{
				return null;
			}
			Row row = ipDO.getFirstRow("IPResources");
			return row.get("RESOURCEID");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "SwitchPortMapperUseBean: no resource id for switch " + switchID, ex);
			return null;
		}
	}
}
