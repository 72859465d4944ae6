package com.calvodex.opmanager.virtual.xen.poll;

import java.util.Map;

import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.virtual.xen.util.XenUtil;

/**
 * One Xen statistic to collect: the polled data, the entity it is of (a XenServer host or a VM,
 * found by the polled data's agent in the stored Xen inventory), the entity's UUID (the polled
 * data's UUID property, else the UUID stored with the entity), the host the statistics are read
 * from, and the RRD data source named by the polled data's OID.
 */
public class XenPollEntity {
	private final PolledData pd;
	private String entityType;
	private String entityUuid;
	private String hostName;

	public XenPollEntity(PolledData pd) {
		this.pd = pd;
		String moName = pd.getAgent();
		Map details = XenUtil.getInstance().getXenVMDetails(moName);
		if (!details.isEmpty()) {
			entityType = "vm";//No I18N
			hostName = (String) details.get("HOSTNAME");
		} else {
			details = XenUtil.getInstance().getXenServerDetails(moName);
			entityType = "host";//No I18N
			hostName = moName;
		}
		String uuid = pd.getProperties().getProperty("UUID");//No I18N
		if (uuid == null || uuid.trim().isEmpty()) {
			Object stored = details.get("UUID");//No I18N
			uuid = stored == null ? null : stored.toString();
		}
		entityUuid = (uuid == null || uuid.trim().isEmpty()) ? null : uuid.trim();
	}

	public PolledData getPolledData() {
		return pd;
	}

	/** "host" or "vm", as the RRD legend names them. */
	public String getEntityType() {
		return entityType;
	}

	public String getEntityUuid() {
		return entityUuid;
	}

	/** The XenServer host (its managed object name) the statistics are read from. */
	public String getHostName() {
		return hostName;
	}

	/** The RRD data source, such as cpu_avg or memory_free_kib. */
	public String getMetric() {
		return pd.getOid();
	}
}
