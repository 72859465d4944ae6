package com.adventnet.netutils.distribution;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

/**
 * Keeps the central server of a distributed setup up to date with the IP address management and
 * switch-port mapper data of this probe: rows added, updated and deleted here are sent through the
 * probe's data transfer to the central server (messages IPAM_DATA_MESSAGE and SPM_DATA_MESSAGE).
 */
public class OputilsDistributionUtil
{
	private static final Logger LOGGER = Logger.getLogger(OputilsDistributionUtil.class.getName());

	public static final int IPAM_DATA_MESSAGE = 2700;
	public static final int SPM_DATA_MESSAGE = 2701;

	private static final int ADD = 0;
	private static final int UPDATE = 1;
	private static final int PRIORITY = 1;

	public void addIPAMDataObjectToCentral(DataObject data)
	{
		ITOMEEDataTransfer.getInstance().sendData(data, IPAM_DATA_MESSAGE, ADD, PRIORITY);
	}

	public void updateIPAMDataObjectToCentral(DataObject data)
	{
		ITOMEEDataTransfer.getInstance().sendData(data, IPAM_DATA_MESSAGE, UPDATE, PRIORITY);
	}

	public void deleteIPAMDataInCentral(Criteria criteria)
	{
		ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, IPAM_DATA_MESSAGE, PRIORITY);
	}

	public void deleteSPMDataInCentral(Criteria criteria)
	{
		ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, SPM_DATA_MESSAGE, PRIORITY);
	}

	public void updateSPMDataUpdQu(UpdateQuery query)
	{
		ITOMEEDataTransfer.getInstance().sendUpdateQuery(query, SPM_DATA_MESSAGE, PRIORITY);
	}

	/** Sends the switch (SPMInputConfig of the CONFIG_ID) with its ports: as added when it is new, else as updated. */
	public void sendSPMDataToCentral(Object configIdValue, boolean isNewSwitch)
	{
		Long configId = configIdValue == null ? null : Long.valueOf(String.valueOf(configIdValue));
		try
		{
			DataObject config = DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configId, 0));
			Object switchId = config.size("SPMInputConfig") > 0 ? config.getFirstValue("SPMInputConfig", "SWITCH_ID") : null;
			if (switchId != null)
			{
				config.merge(DataAccess.get("SwitchPort", new Criteria(new Column("SwitchPort", "RESOURCEID"), switchId, 0)));
			}
			ITOMEEDataTransfer.getInstance().sendData(config, SPM_DATA_MESSAGE, isNewSwitch ? ADD : UPDATE, PRIORITY);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot send the switch " + configId + " to the central server", ex);
		}
	}

	/** Marks the subnets and switches of this server with the probe's id (PROBEID). */
	public void updateProbeIdIPAMSPM()
	{
		Long probeId = Long.valueOf(NmsUtil.getProbeKey());
		try
		{
			UpdateQuery subnets = new UpdateQueryImpl("SubNetwork");
			subnets.setUpdateColumn("PROBEID", probeId);
			DataAccess.update(subnets);
			UpdateQuery switches = new UpdateQueryImpl("SPMInputConfig");
			switches.setUpdateColumn("PROBEID", probeId);
			DataAccess.update(switches);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot set the probe id of the subnets and switches", ex);
		}
	}

	/** Sends every subnet and address of IP address management to the central server. */
	public void ipamDataMigrationtoCentral()
	{
		sendTables(IPAM_DATA_MESSAGE, "SubNetwork", "IPResources");
	}

	/** Sends every switch and port of the switch-port mapper to the central server. */
	public void spmDataMigrationtoCentral()
	{
		sendTables(SPM_DATA_MESSAGE, "SPMInputConfig", "SwitchPort");
	}

	private void sendTables(int message, String... tables)
	{
		for (String table : tables)
		{
			try
			{
				DataObject data = DataAccess.get(table, (Criteria) null);
				if (data.size(table) > 0)
				{
					ITOMEEDataTransfer.getInstance().sendData(data, message, ADD, PRIORITY);
				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Cannot send " + table + " to the central server", ex);
			}
		}
	}
}
