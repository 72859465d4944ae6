package com.adventnet.netutils.spm;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.spm.util.SPMTreeUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * First step of the scan of a switch that is being added: the switch (its SPMInputConfig row and
 * subnets) is stored unless it is stored already, and placed under its group of the switch tree
 * (the node the scan names, else the root group).
 */
public class AddSwitchDetails
{
	private static final Logger LOGGER = Logger.getLogger(AddSwitchDetails.class.getName());
	private static final String ROOT_GROUP = "2";

	public AddSwitchDetails(SNMPDCContext context, DataCollector collector, boolean validateRouter) throws Exception
	{
		if (!context.getAddSwitchFlag())
		{
			return;
		}
		DataObject input = context.getSpmInputConfig();
		Row row = input.getFirstRow("SPMInputConfig");
		Object switchName = row.get("SWITCHNAME");
		DataObject stored = DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0));
		if (stored != null && !stored.isEmpty())
		{
			LOGGER.log(Level.INFO, "AddSwitchDetails: switch {0} is stored already", switchName);
			return;
		}
		DataAccess.add(input);
		Long configID = (Long) row.get("CONFIG_ID");
		String parent = context.getSPMParentNode();
		if (parent == null || parent.equals("null") || parent.trim().isEmpty())
		{
			parent = ROOT_GROUP;
		}
		SPMTreeUtil.addNewSwitchInTreeGroup(configID, String.valueOf(switchName), parent);
		LOGGER.log(Level.INFO, "AddSwitchDetails: switch {0} added with id {1} under group {2} (validate router {3})", new Object[] {switchName, configID, parent, validateRouter});
	}
}
