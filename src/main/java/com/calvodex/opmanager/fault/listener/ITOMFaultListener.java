/*
 * Receives alert notifications and copies each alert into the alarm cache, tagged with the probe
 * that the alert's source device belongs to. Batch notifications are walked element by element,
 * while a single notification passes its one alert through the same processAlertInCache path.
 */
package com.calvodex.opmanager.fault.listener;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Enumeration;
import java.util.Vector;

public class ITOMFaultListener implements AlertListener{
	
	@Override
	public void listenAlert(AlertActionInformer actionInformer)
	{
		try {
			Alert alt = null;
			if(actionInformer.isBatchUpdate())
			{
				Vector alertVectors = actionInformer.getAlertList();
				Enumeration e = alertVectors.elements();
				while (e.hasMoreElements())
				{
					Object obj = e.nextElement();
					if (obj instanceof Alert)
					{
						alt = (Alert) obj;
						// Each batch element has its own try, so one failing alert is logged and
						// the remaining alerts are still cached; elements that are not Alert
						// instances are skipped.
						try {
							processAlertInCache(alt);
						} catch (Exception ex) {
							OpManagerLogger.printErr(1, "Exception in ITOMFaultObserver",ex);
						}
					}
				}
			} else {
				alt = actionInformer.getAlert();
				if(alt != null) {
					processAlertInCache(alt);
				}
			}
		} catch (Exception ex) {
			// Any other exception is only logged.
			OpManagerLogger.printErr(1, "Exception in ITOMFaultObserver",ex);
		}
	}
	
	private void processAlertInCache(Alert alert)
	{
		//put this alert into cache
		//get the probe id from the device cache
		DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(alert.getSource());
		// The value stays -1 unless this server is central and the source device is found in the
		// device cache.
		long probeId = -1;
		if(NmsUtil.isCentral && devCache!=null) {
			probeId = devCache.getProbeID();
		}
		AlarmCacheHandler.getInstance().addOrUpdateAlarmWithProbeID(alert, alert.getEntity(), probeId);
	}
	
	/**
	 * Does nothing with the XML node.
	 */
	public void update(XMLNode xmlNode) {
		
	}
}
