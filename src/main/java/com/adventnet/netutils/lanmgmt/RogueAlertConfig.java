package com.adventnet.netutils.lanmgmt;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Guest devices of rogue detection: a device marked as guest is valid for a while
 * (TempValidRogueResources VALIDTIME), after which it counts as expired.
 */
public class RogueAlertConfig
{
	private static final Logger LOGGER = Logger.getLogger(RogueAlertConfig.class.getName());
	/** STATUS of a guest device that is still valid (ROGUE_TEMP_DEVICE_STATUS). */
	static final Integer STATUS_VALID = Integer.valueOf(1);
	static final int DEFAULT_VALID_HOURS = 24;

	/**
	 * Marks the device of "resourceId" as guest, valid for "validTime" hours from now (24 when not
	 * given) with the note "annotation".
	 */
	public void addTempValidSystems(HttpServletRequest request) throws Exception
	{
		String id = request.getParameter("resourceId");
		if (id == null || id.trim().isEmpty())
		{
			return;
		}
		Long resourceID = Long.valueOf(id.trim());
		String hours = request.getParameter("validTime");
		int validHours = hours != null && hours.trim().matches("\\d+") ? Integer.parseInt(hours.trim()) : DEFAULT_VALID_HOURS;
		RogueUtils.updateRogueType(new String[] {id}, RogueUtils.ROGUE_TYPE_GUEST, request);
		long now = System.currentTimeMillis();
		DataObject data = DataAccess.get("TempValidRogueResources", new Criteria(new Column("TempValidRogueResources", "RESOURCEID"), resourceID, 0));
		Row row = data.getRow("TempValidRogueResources");
		boolean isNew = row == null;
		if (isNew)
		{
			row = new Row("TempValidRogueResources");
			row.set("RESOURCEID", resourceID);
		}
		row.set("STATUS", STATUS_VALID);
		row.set("ADDEDTIME", new Timestamp(now));
		row.set("VALIDTIME", new Timestamp(now + validHours * 60L * 60L * 1000L));
		row.set("ANNOTATION", request.getParameter("annotation"));
		if (isNew)
		{
			data.addRow(row);
			DataAccess.add(data);
		}
		else
		{
			data.updateRow(row);
			DataAccess.update(data);
		}
		LOGGER.log(Level.INFO, "RogueAlertConfig: device {0} is a guest for {1} hours", new Object[] {resourceID, validHours});
	}
}
