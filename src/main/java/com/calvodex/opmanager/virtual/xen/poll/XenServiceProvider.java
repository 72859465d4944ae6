package com.calvodex.opmanager.virtual.xen.poll;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.xen.XenAPIUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Schedules Xen statistics collection for each polled data entry handed over by the poller.
 */
public class XenServiceProvider implements ProtocolProvider{

	public void collectData(Vector pdVec){

		// Free edition performs no Xen polling; the batch is dropped without any audit entry.
		if (NmsUtil.isFreeEdition) {
			VirtualLogger.logXenOut(4,"[XenServiceProvider] :: Free edition user..Hence data collection stopped. ");
			return;
		}

		Enumeration en =pdVec.elements();
		PolledData pd=null;

		while(en.hasMoreElements()){
			pd=(PolledData)en.nextElement(); 	
			try{											
				XenPollEntity xenEntity = new XenPollEntity(pd);															
				if (xenEntity.getEntityUuid() != null) {
					DeviceCache moCache = DeviceCacheHandler.getInstance().getDevice(pd.getReportingServer());
					// Parent device states 4 and 5 mean it is unmanaged; skip its child entities unless data is in sync
					if (moCache == null || (moCache.getState() != 4 && moCache.getState() != 5) || pd.testDataInSync()) {
						VirtualLogger.logXenOut(4, "Unique Id :: "+pd.getId()+":"+pd.getKey()+" :: Schedule Started Time : " + XenAPIUtil.getXenDateFormat().format(System.currentTimeMillis()));
						// Scheduling is asynchronous; collection runs later on the scheduler, so
						// exceptions from the collector itself are not caught below.
						XenServiceScheduler.getInstance().scheduleNow(new XenStatsCollector(xenEntity));
						continue;
					}
					DataCollectionAudit.getInstance().logFailure(pd, "Parent device unmanaged successfully. To continue monitoring child entities, kindly manage the parent device.", true);
					continue;
				}
				// A null UUID is logged as a failure against this entry only; the remaining
				// entries in the batch are still processed.
				DataCollectionAudit.getInstance().logFailure(pd, "UUID is empty", true);
				continue;																																
			}catch(Exception ex){
				VirtualLogger.logXenErr(4, "Problem in collecting data for entity : "+pd.getKey()+"::"+ex.getMessage(),ex);
				DataCollectionAudit.getInstance().logFailure(pd, "Problem in collecting data from this entity", true);
				ex.printStackTrace();
			}
		}

	}


}
