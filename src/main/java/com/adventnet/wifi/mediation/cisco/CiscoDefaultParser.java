package com.adventnet.wifi.mediation.cisco;

import java.util.Iterator;
import java.util.List;

/**
 * Reads the SSIDs of IOS 12.3 and later, which defines them globally and names them in the radio
 * interfaces that carry them:
 * <pre>
 * dot11 ssid lab
 *    vlan 10
 *    guest-mode
 * interface Dot11Radio0
 *  ssid lab
 * </pre>
 * An SSID gives a bean for each radio that carries it.
 */
public class CiscoDefaultParser extends CiscoParser
{
	protected void parseSsids()
	{
		ssidBeans.clear();
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			int radio = radioIndex(header);
			if (radio == -1)
			{
				continue;
			}
			List lines = (List) blocks.get(header);
			for (int i = 0; i < lines.size(); i++)
			{
				String[] w = words((String) lines.get(i));
				if (w.length != 2 || !"ssid".equals(w[0]))
				{
					continue;
				}
				List settings = (List) blocks.get("dot11 ssid " + w[1]);
				ssidBeans.add(toSsidBean(w[1], (settings == null) ? new java.util.ArrayList() : settings, radio));
			}
		}
	}
}
