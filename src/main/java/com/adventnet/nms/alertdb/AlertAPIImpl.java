package com.adventnet.nms.alertdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The alerts of the server, kept by entity and written through to the Alert table (when the
 * database is connected); each change is told to the alert listeners.
 */
public class AlertAPIImpl implements AlertAPI
{
	private static final String COLUMNS = "ID, ENTITY, SOURCE, CATEGORY, SEVERITY, PREVIOUSSEVERITY, MMESSAGE, CREATETIME, MODTIME, WHO, NOTES, ALARMCODE, EVENTTYPE";

	private final Map<String, Alert> alerts = new LinkedHashMap<String, Alert>();
	private final Map<String, Thread> locks = new LinkedHashMap<String, Thread>();
	private final Vector listeners = new Vector();
	private int lastId = 0;

	/** Reads the alerts stored in the Alert table. */
	public synchronized void load()
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		try
		{
			Connection c = NmsUtil.relapi.getConnection();
			try (PreparedStatement ps = c.prepareStatement("SELECT " + COLUMNS + " FROM Alert"); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Alert a = new Alert();
					a.setId(rs.getInt(1));
					a.setEntity(rs.getString(2));
					a.setSource(rs.getString(3));
					a.setCategory(rs.getString(4));
					a.setSeverity(rs.getInt(5));
					a.setPreviousSeverity(rs.getInt(6));
					a.setMessage(rs.getString(7));
					a.setCreateTime(rs.getLong(8));
					a.setModTime(rs.getLong(9));
					a.setWho(rs.getString(10));
					a.setNotes(rs.getString(11));
					a.setUserProperty("ALARMCODE", rs.getString(12));
					a.setUserProperty("EVENTTYPE", rs.getString(13));
					alerts.put(a.getEntity(), a);
					lastId = Math.max(lastId, a.getId());
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.faultErr.fail("Unable to read the alerts", e);
		}
	}

	public void addAlertListener(AlertListener listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.addElement(listener);
		}
	}

	void notifyListeners(AlertActionInformer informer)
	{
		Vector v = (Vector) listeners.clone();
		for (int i = 0; i < v.size(); i++)
		{
			try
			{
				((AlertListener) v.elementAt(i)).listenAlert(informer);
			}
			catch (Exception e)
			{
				NmsLogMgr.faultErr.fail("Alert listener failed", e);
			}
		}
	}

	public synchronized Alert getAlert(String entity)
	{
		Alert a = entity == null ? null : alerts.get(entity);
		return a == null ? null : (Alert) a.clone();
	}

	/** Copies of all the alerts of a source. */
	synchronized Vector getAlertsOfSource(String source)
	{
		Vector v = new Vector();
		for (Alert a : alerts.values())
		{
			if (source != null && source.equals(a.getSource()))
			{
				v.addElement(a.clone());
			}
		}
		return v;
	}

	synchronized Alert getAlertById(int id)
	{
		for (Alert a : alerts.values())
		{
			if (a.getId() == id)
			{
				return (Alert) a.clone();
			}
		}
		return null;
	}

	public synchronized Alert checkOutIfAvailable(String entity)
	{
		Alert a = entity == null ? null : alerts.get(entity);
		if (a == null)
		{
			return null;
		}
		Thread holder = locks.get(entity);
		if (holder != null && holder != Thread.currentThread() && holder.isAlive())
		{
			return null;
		}
		locks.put(entity, Thread.currentThread());
		return (Alert) a.clone();
	}

	public synchronized void unlock(Alert alert)
	{
		if (alert != null && alert.getEntity() != null)
		{
			locks.remove(alert.getEntity());
		}
	}

	/**
	 * Adds the alert when its entity has none, else replaces it; a new alert gets the next id
	 * and keeps its create time. The listeners are told with the operation given; an alert that
	 * an event raised, changed or cleared (operation BATCH) is told as a batch holding it, the
	 * form in which the observers read such alerts. An alert that replaces one takes as its previous
	 * severity the severity it replaces, so an update that changes no severity (an acknowledgement, a
	 * note, a repeated event) hands on equal severities, as the alarm-cycle observer reads them.
	 */
	void storeAlert(Alert alert, int operation)
	{
		synchronized (this)
		{
			Alert old = alerts.get(alert.getEntity());
			if (old == null)
			{
				alert.setId(++lastId);
				if (alert.getCreateTime() == 0L)
				{
					alert.setCreateTime(alert.getModTime());
				}
			}
			else
			{
				alert.setId(old.getId());
				alert.setCreateTime(old.getCreateTime());
				alert.setPreviousSeverity(old.getSeverity());
			}
			alerts.put(alert.getEntity(), (Alert) alert.clone());
			write(alert, old == null);
		}
		if (operation == AlertActionInformer.BATCH)
		{
			Vector batch = new Vector();
			batch.addElement(alert.clone());
			notifyListeners(new AlertActionInformer(batch));
		}
		else
		{
			notifyListeners(new AlertActionInformer(operation, (Alert) alert.clone()));
		}
	}

	public boolean clearAlert(Alert alert, boolean unlock, long modTime)
	{
		if (alert == null || getAlert(alert.getEntity()) == null)
		{
			return false;
		}
		Alert a = (Alert) alert.clone();
		int clear = SeverityInfo.getInstance().getClear();
		if (a.getSeverity() != clear)
		{
			a.setPreviousSeverity(a.getSeverity());
		}
		a.setSeverity(clear);
		a.setModTime(modTime);
		storeAlert(a, AlertActionInformer.CLEAR);
		if (unlock)
		{
			unlock(a);
		}
		return true;
	}

	public boolean deleteAlert(String entity)
	{
		Alert a = getAlert(entity);
		return a != null && deleteAlert(a, true);
	}

	public boolean deleteAlert(Alert alert, boolean notify)
	{
		if (alert == null)
		{
			return false;
		}
		Alert old;
		synchronized (this)
		{
			old = alerts.remove(alert.getEntity());
			locks.remove(alert.getEntity());
			if (old != null)
			{
				delete(old);
			}
		}
		if (old == null)
		{
			return false;
		}
		if (notify)
		{
			notifyListeners(new AlertActionInformer(AlertActionInformer.DELETE, old));
		}
		return true;
	}

	private void write(Alert a, boolean isNew)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		String sql = isNew ? "INSERT INTO Alert (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)" : "UPDATE Alert SET ID=?, ENTITY=?, SOURCE=?, CATEGORY=?, SEVERITY=?, PREVIOUSSEVERITY=?, MMESSAGE=?, CREATETIME=?, MODTIME=?, WHO=?, NOTES=?, ALARMCODE=?, EVENTTYPE=? WHERE ENTITY=?";
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement(sql))
		{
			ps.setInt(1, a.getId());
			ps.setString(2, a.getEntity());
			ps.setString(3, a.getSource());
			ps.setString(4, a.getCategory());
			ps.setInt(5, a.getSeverity());
			ps.setInt(6, a.getPreviousSeverity());
			ps.setString(7, a.getMessage());
			ps.setLong(8, a.getCreateTime());
			ps.setLong(9, a.getModTime());
			ps.setString(10, a.getWho());
			ps.setString(11, a.getNotes());
			ps.setString(12, a.getUserProperty("ALARMCODE"));
			ps.setString(13, a.getUserProperty("EVENTTYPE"));
			if (!isNew)
			{
				ps.setString(14, a.getEntity());
			}
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			NmsLogMgr.faultErr.fail("Unable to store the alert " + a.getEntity(), e);
		}
	}

	private void delete(Alert a)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("DELETE FROM Alert WHERE ENTITY=?"))
		{
			ps.setString(1, a.getEntity());
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			NmsLogMgr.faultErr.fail("Unable to delete the alert " + a.getEntity(), e);
		}
	}
}
