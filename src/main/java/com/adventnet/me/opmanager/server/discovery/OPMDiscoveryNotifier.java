package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Tells the switch-port mapper about discovered devices: a monitored device (MOID) that is also
 * a switch of the port mapper (its CONFIGID) is recorded in OPMToSPMMapping; and about devices
 * added to configuration management (OPMToNCMMapping).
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

	/** Records that the monitored device (MOID) is the configuration-management device of that resource id. */
	public void addOPMToNCMMapping(Long moID, long resourceID) throws Exception
	{
		DataAccess.delete("OPMToNCMMapping", new Criteria(new Column("OPMToNCMMapping", "MOID"), moID, 0));//No I18N
		DataObject dobj = DataAccess.constructDataObject();
		Row row = new Row("OPMToNCMMapping");//No I18N
		row.set("MOID", moID);//No I18N
		row.set("RESOURCEID", resourceID);//No I18N
		dobj.addRow(row);
		DataAccess.add(dobj);
	}
}
