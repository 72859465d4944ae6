package com.adventnet.ncm.devicemgmt.audit;

import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The operation audit of the module (NCMOperationAudit: what ran on which device, by whom, with
 * which outcome and message, and the device's reply), and events raised for the module in the
 * server's event list.
 */
public class NCMAudit
{
	private static final Logger LOGGER = Logger.getLogger(NCMAudit.class.getName());

	private static NCMAudit instance = null;

	private NCMAudit()
	{
	}

	public static synchronized NCMAudit getInstance()
	{
		if(instance == null)
		{
			instance = new NCMAudit();
		}
		return instance;
	}

	public void addOperationAuditRecord(Long resourceId, String operation, String status, String invokedBy, String message) throws Exception
	{
		addOperationAuditRecord(resourceId, operation, status, invokedBy, message, null);
	}

	/**
	 * As above, keeping the device's reply (read from the stream) with the record.
	 */
	public void addOperationAuditRecord(Long resourceId, String operation, String status, String invokedBy, String message, InputStream deviceResponse) throws Exception
	{
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.constructDataObject();
		Row row = new Row("NCMOperationAudit");
		row.set("RESOURCEID", resourceId);
		row.set("OPERATION", operation);
		row.set("OPERATIONSTATUS", status);
		row.set("INVOKEDBY", invokedBy);
		row.set("MESSAGE", message);
		row.set("EXECUTEDON", new Timestamp(System.currentTimeMillis()));
		if(deviceResponse != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			deviceResponse.transferTo(out);
			row.set("DEVICE_RESPONSE", new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
		dobj.addRow(row);
		persistence.add(dobj);
	}

	/**
	 * Raises an event for the device: the message with the severity (by value), under the
	 * category, for the entity; the device name is its source and node. A failure is only logged.
	 */
	public void sendEventToOPM(Long resourceId, String resourceName, String message, int severity, String category, String entity, String eventType)
	{
		try
		{
			InputEvent event = new InputEvent(category, message, SeverityInfo.getInstance().getName(severity), entity, resourceName, resourceName);
			Properties props = event.getProperties();
			props.setProperty("RESOURCEID", String.valueOf(resourceId));
			props.setProperty("EVENTTYPE", eventType);
			event.setProperties(props);
			((EventAPI) NmsUtil.getAPI("EventAPI")).addEvent(event);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to raise the event for resource " + resourceId, e);
		}
	}
}
