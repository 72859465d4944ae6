package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Tells the switch-port mapper about discovered devices: a monitored device (MOID) that is also
 * a switch of the port mapper (its CONFIGID) is recorded in OPMToSPMMapping.
 */
public class OPMDiscoveryNotifier
{
	public void addOPMToSPMMapping(Long moID, Long configID) throws Exception
	{
		DataObject dobj = DataAccess.constructDataObject();
		Row row = new Row("OPMToSPMMapping");//No I18N
		row.set("MOID", moID);//No I18N
		row.set("CONFIGID", configID);//No I18N
		dobj.addRow(row);
		DataAccess.add(dobj);
	}
}
