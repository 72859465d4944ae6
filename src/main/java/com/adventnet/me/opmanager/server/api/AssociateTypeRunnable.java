/*
 * Runs one ApplyDeviceType.applyDeviceType call for a device, an XML element and an overwrite
 * flag, so it can be handed to a thread or executor. Each run logs its inputs first; exceptions
 * are printed and not rethrown.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.devicetype.ApplyDeviceType;
import com.adventnet.nms.netwatch.DiscoveryAPI;

import org.w3c.dom.Element;

class AssociateTypeRunnable implements Runnable {

	final String device;
	
	final Element elem;
	
	final boolean overwrite;
	
	final ApplyDeviceType applyDeviceType;
	
	AssociateTypeRunnable(final ApplyDeviceType applyDeviceType, final String device, final Element elem,final boolean toReplace) {
		this.device = device;
		this.elem = elem;
		// The constructor's toReplace argument is kept as overwrite and passed as the third
		// argument of applyDeviceType.
		this.overwrite = toReplace;
		this.applyDeviceType = applyDeviceType;
	}
	
	@Override
	public void run() 
	{
		try {
			DiscoveryAPI.println(4, "#SM# AssociateTypeRunnable.run() invoked >> device :: " + device + ">>overwrite ::" + overwrite + " >> elem :: " + elem);			
			applyDeviceType.applyDeviceType(device, elem, overwrite);
		}
		catch (Exception x) 
		{
			x.printStackTrace();
		}
	}
	
}
