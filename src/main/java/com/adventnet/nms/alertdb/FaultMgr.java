package com.adventnet.nms.alertdb;

import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Turns events into alerts: the event of an entity raises its alert, changes its severity and
 * message, or clears it; the status of the source object follows its most severe alert.
 */
public class FaultMgr
{
	public AlertAPIImpl alertapi;

	private final FaultToTopoIfc faultToTopo = new FaultToTopoIfc()
	{
		public boolean updateStatus(String name, int status)
		{
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (topo == null || name == null)
			{
				return false;
			}
			try
			{
				return topo.updateStatus(name, status);
			}
			catch (Exception e)
			{
				NmsLogMgr.faultErr.fail("Unable to set the status of " + name, e);
				return false;
			}
		}
	};

	public FaultMgr(AlertAPIImpl alertapi)
	{
		this.alertapi = alertapi;
	}

	public FaultToTopoIfc getFaultToTopoImpl()
	{
		return faultToTopo;
	}

	/**
	 * The alert of the event's entity takes the event's severity, message and time; an entity
	 * with no alert gets one unless the event is a clear one. The source's status follows.
	 */
	public void processEvent(Event event)
	{
		String entity = event.getEntity();
		if (entity == null)
		{
			return;
		}
		int clear = SeverityInfo.getInstance().getClear();
		Alert alert = alertapi.getAlert(entity);
		if (alert == null)
		{
			if (event.getSeverity() == clear)
			{
				return;
			}
			alert = new Alert();
			alert.setEntity(entity);
			alert.setPreviousSeverity(clear);
		}
		else
		{
			if (alert.getSeverity() == event.getSeverity() && event.getText() != null && event.getText().equals(alert.getMessage()))
			{
				alert.setModTime(event.getTime());
				alertapi.storeAlert(alert, AlertActionInformer.UPDATE);
				return;
			}
			alert.setPreviousSeverity(alert.getSeverity());
			if (event.getSeverity() == clear)
			{
				alert.setWho(null);
			}
		}
		alert.setSource(event.getSource());
		alert.setCategory(event.getCategory());
		alert.setSeverity(event.getSeverity());
		alert.setMessage(event.getText());
		alert.setModTime(event.getTime());
		Properties user = event.getUserProperties();
		for (String k : user.stringPropertyNames())
		{
			alert.setUserProperty(k, user.getProperty(k));
		}
		alert = EventMgr.filterAlert(alert);
		if (alert == null)
		{
			return;
		}
		alertapi.storeAlert(alert, AlertActionInformer.BATCH);
		faultToTopo.updateStatus(alert.getSource(), getStatus(alert.getSource()));
	}

	/** The entities of the alerts of these ids, joined with commas; null when none is found. */
	public String getEntityForAlarm(String[] ids)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			try
			{
				Alert a = alertapi.getAlertById(Integer.parseInt(ids[i].trim()));
				if (a != null)
				{
					sb.append(sb.length() > 0 ? "," : "").append(a.getEntity());
				}
			}
			catch (NumberFormatException e)
			{
				NmsLogMgr.faultErr.log("Not an alarm id: " + ids[i], 2);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Stores a changed alert for the user: an alert whose who is "Unacknowledge" loses its
	 * acknowledgement, one with a who is acknowledged; the listeners are told when notify is
	 * true (always, here), the lock goes when unlock is true.
	 */
	public boolean updateAlert(Alert alert, String user, boolean notify, boolean unlock)
	{
		if (alert == null || alertapi.getAlert(alert.getEntity()) == null)
		{
			return false;
		}
		int operation = AlertActionInformer.UPDATE;
		if ("Unacknowledge".equals(alert.getWho()))
		{
			alert.setWho(null);
			operation = AlertActionInformer.UNACKNOWLEDGE;
		}
		else if (alert.getWho() != null)
		{
			operation = AlertActionInformer.ACKNOWLEDGE;
		}
		alert.setModTime(System.currentTimeMillis());
		NmsLogMgr.ALERT_AUDITUSER.log("Alert " + alert.getEntity() + " updated by " + user, 3);
		alertapi.storeAlert(alert, operation);
		if (unlock)
		{
			alertapi.unlock(alert);
		}
		return true;
	}

	public Properties getPropertiesOfAlert(String entity)
	{
		Alert a = alertapi.getAlert(entity);
		return a == null ? null : a.getProperties();
	}

	/** The most severe severity of the alerts of the source; clear when it has none. */
	public int getStatus(String source)
	{
		SeverityInfo sev = SeverityInfo.getInstance();
		int status = sev.getClear();
		Vector v = alertapi.getAlertsOfSource(source);
		for (int i = 0; i < v.size(); i++)
		{
			int s = ((Alert) v.elementAt(i)).getSeverity();
			if (sev.compare(s, status) > 0)
			{
				status = s;
			}
		}
		return status;
	}

	public boolean deleteAlert(String entity, String user)
	{
		Alert a = alertapi.getAlert(entity);
		if (a == null)
		{
			return false;
		}
		NmsLogMgr.ALERT_AUDITUSER.log("Alert " + entity + " deleted by " + user, 3);
		boolean done = alertapi.deleteAlert(a, true);
		faultToTopo.updateStatus(a.getSource(), getStatus(a.getSource()));
		return done;
	}
}
