package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.config.ConfigLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the MAC access control of an IOS access point's running configuration into one ACLBean:
 * the MAC access lists (access-list 700 to 799 permit|deny MAC MASK) give the allowed and denied
 * stations; the control is on when an interface filters by one (bridge-group N input-address-list
 * or port-protected/dot11 association mac-list). An access list ends in an implicit deny, so the
 * default action is deny when there are permitted stations, else permit.
 */
public class CiscoSystemParser
{
	public List parse(String config)
	{
		LinkedHashMap blocks = CiscoParser.toBlocks(config);
		List allowed = new ArrayList();
		List denied = new ArrayList();
		boolean enabled = false;
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			String[] w = CiscoParser.words(header);
			if (w.length >= 4 && "access-list".equals(w[0]) && w[1].matches("7\\d\\d"))
			{
				String mac = ConfigLoader.formatMac(w[3]);
				if ("permit".equals(w[2]))
				{
					allowed.add(mac);
				}
				else if ("deny".equals(w[2]))
				{
					denied.add(mac);
				}
			}
			else if (w.length == 4 && "dot11".equals(w[0]) && "association".equals(w[1]) && "mac-list".equals(w[2]))
			{
				enabled = true;
			}
			List lines = (List) blocks.get(header);
			for (int i = 0; i < lines.size(); i++)
			{
				if (((String) lines.get(i)).indexOf("input-address-list") != -1)
				{
					enabled = true;
				}
			}
		}
		ACLBean bean = new ACLBean();
		bean.setEnableACL(enabled);
		bean.setAllowedMACList(allowed);
		bean.setDisallowedMACList(denied);
		bean.setDefaultAction(allowed.isEmpty() ? ACLBean.PERMIT : ACLBean.DENY);
		List beans = new ArrayList(1);
		beans.add(bean);
		return beans;
	}
}
