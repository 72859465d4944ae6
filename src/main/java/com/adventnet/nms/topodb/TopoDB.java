/*
 * Keeps the topology in memory as a map from key to a stored copy of each managed object, and
 * mirrors it into the ManagedObject table through a per-class relational handler when a relational
 * API is set. Objects are cloned on the way in and out, so a caller's object is never the stored
 * one. Writes replace the stored copy under the instance monitor and roll it back when the
 * database refuses a statement. Only after that, and outside the monitor, do they update the polls
 * and tell the observers, topology listeners and action listeners. checkOut ties an object to the
 * calling thread until updateObject, deleteObject or unlock releases it and wakes the waiters.
 */
package com.adventnet.nms.topodb;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.XMLNode;

/**
 * The topology database of the server: the managed objects by name, the lock each object is
 * checked out with, and the observers told of every change. Callers get and give copies, so an
 * object changes only through updateObject.
 */
public class TopoDB implements TopoAPI
{
	/** Status of the interfaces and other children by name, for the status of their containers. */
	public Properties childrenStatus = new Properties();

	public SnmpPing sping = new SnmpPing();

	/**
	 * Key to stored copy. The LinkedHashMap keeps insertion order, which is the order every scan,
	 * such as getNodes or getNodeNameByIP, sees the objects in.
	 */
	private final Map<String, ManagedObject> objects = new LinkedHashMap<String, ManagedObject>();
	/**
	 * Key to the thread holding the object's checkOut lock. A holder that is no longer alive
	 * counts as no holder in checkOut and updateObject.
	 */
	private final Map<String, Thread> locks = new LinkedHashMap<String, Thread>();
	private final Vector observers = new Vector();
	private final Vector topoListeners = new Vector();
	private final Vector actionListeners = new Vector();
	/**
	 * Cache of store handlers by concrete class, filled by handlerFor, so each class's handler is
	 * found and initialised once.
	 */
	private final Map<Class, RelationalManagedObject> handlers = new LinkedHashMap<Class, RelationalManagedObject>();
	/**
	 * Highest id seen. load raises it to the largest stored MOID, and addObject takes the next one
	 * when no relational API is set.
	 */
	private long lastMoId = 0L;
	private int lockTimeout = 30;
	private boolean initialized = true;

	public TopoDB()
	{
		// TOPO_LOCK_TIMEOUT is in seconds. A value that is not an integer makes the constructor
		// throw NumberFormatException; without the parameter the timeout stays 30.
		String t = NmsUtil.getParameter("TOPO_LOCK_TIMEOUT");
		if (t != null)
		{
			lockTimeout = Integer.parseInt(t.trim());
		}
	}

	/**
	 * Reads the objects kept in the ManagedObject table (each as the class it was stored as, with
	 * all its properties). A row without PROPERTIES (written by SQL, not through the topology) is
	 * read from its columns as a plain ManagedObject; a row that cannot be read is logged and
	 * skipped, so the rest of the topology still loads.
	 */
	public synchronized void load()
	{
		// Without a relational API there is nothing to read, and the topology starts empty.
		if (NmsUtil.relapi == null)
		{
			return;
		}
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("select MOID, PROPERTIES, NAME, TYPE, CLASSNAME, DISPLAYNAME, STATUS, STATE, MANAGED, PARENTKEY, OWNERNAME, PROBEID, SITEID, POLLINTERVAL from ManagedObject"); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				try
				{
					Properties p = new Properties();
					String stored = rs.getString(2);
					if (stored != null)
					{
						p.load(new StringReader(stored));
					}
					else
					{
						// These keys are in the same order as columns 3 to 14 of the select, so
						// keys[i] is read from column i + 3; for example "managed" is i = 6,
						// column 9.
						String[] keys = {"name", "type", "classname", "displayName", "status", "state", "managed", "parentKey", "ownerName", "probeID", "siteID", "pollInterval"};
						for (int i = 0; i < keys.length; i++)
						{
							String v = rs.getString(i + 3);
							if (v != null)
							{
								// The managed column is read as a boolean so the property is
								// "true" or "false" whatever form the database stores it in.
								p.setProperty(keys[i], keys[i].equals("managed") ? String.valueOf(rs.getBoolean(i + 3)) : v.trim());
							}
						}
					}
					// javaClass is removed before setProperties so it does not become an ordinary
					// property; without it the row becomes a plain ManagedObject.
					String javaClass = (String) p.remove("javaClass");
					ManagedObject mo = (ManagedObject) Class.forName(javaClass != null ? javaClass : ManagedObject.class.getName()).getDeclaredConstructor().newInstance();
					mo.setProperties(p);
					mo.setMoID(Long.valueOf(rs.getLong(1)));
					objects.put(mo.getKey(), mo);
					// childrenStatus is kept in step with objects here and in every write below.
					childrenStatus.setProperty(mo.getKey(), String.valueOf(mo.getStatus()));
					lastMoId = Math.max(lastMoId, rs.getLong(1));
				}
				catch (Exception e)
				{
					NmsLogMgr.TOPOERR.fail("Unable to read the topology object " + rs.getLong(1), e);
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail("Unable to read the topology", e);
		}
	}

	/** The store handler of the object's class: Relational + its class name in its package, or that of its nearest superclass. */
	private RelationalManagedObject handlerFor(ManagedObject mo)
	{
		// Cached per concrete class, so the superclass search below runs once per class.
		RelationalManagedObject h = handlers.get(mo.getClass());
		if (h != null)
		{
			return h;
		}
		// For a class a.b.Node this tries a.b.RelationalNode, then Relational plus the
		// superclass's simple name in the superclass's package, and so on up to ManagedObject
		// itself. A name that fails to load or construct moves the search on to the superclass.
		for (Class c = mo.getClass(); h == null && c != null && ManagedObject.class.isAssignableFrom(c); c = c.getSuperclass())
		{
			try
			{
				h = (RelationalManagedObject) Class.forName(c.getPackage().getName() + ".Relational" + c.getSimpleName()).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				h = null;
			}
		}
		if (h == null)
		{
			// No class-specific handler exists, so the generic handler writes the object.
			h = new RelationalManagedObject();
		}
		h.init(NmsUtil.relapi);
		handlers.put(mo.getClass(), h);
		return h;
	}

	private static final int ADD = 0, UPDATE = 1, DELETE = 2;

	/** Runs the statements that add, change or delete the object's rows; false when the database refuses one. */
	private boolean store(ManagedObject mo, int op)
	{
		// Every statement is run even after one fails, and each wrapper is handed back in the
		// finally block. With no relational API the object lives only in memory and counts as
		// stored.
		boolean stored = true;
		if (NmsUtil.relapi == null)
		{
			return stored;
		}
		RelationalManagedObject h = handlerFor(mo);
		Vector statements = op == ADD ? h.getStatementsForAdd(mo) : op == UPDATE ? h.getStatementsForUpdate(mo) : h.getStatementsForDelete(mo);
		for (int i = 0; statements != null && i < statements.size(); i++)
		{
			PreparedStatementWrapper ps = (PreparedStatementWrapper) statements.elementAt(i);
			try
			{
				ps.getPreparedStatement().executeUpdate();
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Unable to store " + mo.getKey(), e);
				stored = false;
			}
			finally
			{
				NmsUtil.relapi.returnPreparedStatement(ps);
			}
		}
		return stored;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/** Seconds a checkOut waits for an object that another caller holds. */
	public int getLockTimeout()
	{
		return lockTimeout;
	}

	public long getProbeID()
	{
		return NmsUtil.getBatch_StartID();
	}

	public long getSiteID()
	{
		String s = NmsUtil.getParameter("SITE_ID");
		return s == null ? 1L : Long.parseLong(s.trim());
	}

	public boolean register(TopoObserver observer)
	{
		if (observer == null || observers.contains(observer))
		{
			return false;
		}
		observers.addElement(observer);
		return true;
	}

	public void addTopoListener(TopoListener listener)
	{
		if (listener != null && !topoListeners.contains(listener))
		{
			topoListeners.addElement(listener);
		}
	}

	public void addTopoActionListener(TopoActionListener listener)
	{
		if (listener != null && !actionListeners.contains(listener))
		{
			actionListeners.addElement(listener);
		}
	}

	/** Tells the topology listeners of a change: the object after it, and before it (null for an add). */
	private void notifyListeners(String type, ManagedObject obj, ManagedObject old)
	{
		Vector objs = new Vector();
		objs.addElement(obj.clone());
		if (old != null)
		{
			objs.addElement(old.clone());
		}
		// The listeners are iterated over a copy, so a listener may add or remove listeners during
		// the loop. A failing listener is logged and the rest are still told.
		Vector v = (Vector) topoListeners.clone();
		for (int i = 0; i < v.size(); i++)
		{
			try
			{
				((TopoListener) v.elementAt(i)).update(new TopoNotificationEvent(type, objs));
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Topology listener failed on " + type + " of " + obj.getKey(), e);
			}
		}
	}

	/** Tells the action listeners of an object deleted. */
	private void notifyDeleted(ManagedObject obj)
	{
		XMLNode root = new XMLNode();
		root.setNodeName("DELETE");
		XMLNode child = new XMLNode();
		child.setNodeName("OBJECT");
		child.setAttributeList(obj.getProperties());
		root.addChildNode(child);
		Vector v = (Vector) actionListeners.clone();
		for (int i = 0; i < v.size(); i++)
		{
			try
			{
				TopoActionListener l = (TopoActionListener) v.elementAt(i);
				l.deleteObject(root);
				// The same test as getNodes: a Node, or a TopoObject that is neither an interface
				// nor a network, also gets deleteNode with its key.
				if (obj instanceof Node || (obj instanceof TopoObject && !(obj instanceof IpAddress) && !((TopoObject) obj).getIsNetwork()))
				{
					l.deleteNode(obj.getKey());
				}
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Topology action listener failed on the delete of " + obj.getKey(), e);
			}
		}
	}

	private void notifyObservers(String type, ManagedObject obj)
	{
		Vector v = (Vector) observers.clone();
		for (int i = 0; i < v.size(); i++)
		{
			try
			{
				((TopoObserver) v.elementAt(i)).update(type, (ManagedObject) obj.clone());
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Topology observer failed on " + type + " of " + obj.getKey(), e);
			}
		}
	}

	/**
	 * The polling module's polls of an object added (its status poll among them) or deleted: made
	 * whether or not the observers are told, as discovery adds its devices without telling them
	 * and then reads their status polls.
	 */
	private static void polls(ManagedObject obj, boolean added)
	{
		// Nothing is done unless the registered PollAPI is a PollMgr.
		Object api = NmsUtil.getAPI("PollAPI");
		if (api instanceof PollMgr)
		{
			if (added)
			{
				((PollMgr) api).addPollsOf(obj);
			}
			else
			{
				((PollMgr) api).removePollsOf(obj.getKey());
			}
		}
	}

	public boolean addObject(ManagedObject obj)
	{
		String result = addObject(obj, true, false);
		// Success is found by looking for the translated success text in the message, so it
		// depends on the message bundle's wording.
		return result != null && result.indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1;
	}

	/** "<key> Successfully Added to Database" (in the message bundle's words), "<key> Already Exists in the database", or "<key> Not Added to the database" when the database refuses it; null without a key. */

	public String addObject(ManagedObject obj, boolean notifyObservers, boolean lock)
	{
		if (obj == null || obj.getKey() == null)
		{
			return null;
		}
		String key = obj.getKey();
		// The key check, id assignment, insert and store happen under one monitor, so two adds of
		// the same key cannot both succeed.
		synchronized (this)
		{
			if (objects.containsKey(key))
			{
				return key + " Already Exists in the database";
			}
			if (obj.getMoID() == null)
			{
				// the ids of the stored topology come from MANAGEDOBJECTID, as those the discovery takes
				obj.setMoID(Long.valueOf(NmsUtil.relapi != null ? MODBUtil.getInstance().addMODetails(obj) : ++lastMoId));
			}
			// A clone is stored, so later changes to the caller's obj do not reach the database
			// copy.
			objects.put(key, (ManagedObject) obj.clone());
			childrenStatus.setProperty(key, String.valueOf(obj.getStatus()));
			// When the database refuses the add, the in-memory entry is undone so memory and table
			// still agree.
			if (!store(obj, ADD))
			{
				objects.remove(key);
				childrenStatus.remove(key);
				return key + " Not Added to the database";
			}
			if (lock)
			{
				// With lock true the caller gets the object already checked out and must release
				// it through updateObject, deleteObject or unlock.
				locks.put(key, Thread.currentThread());
			}
		}
		// Polls and notifications run outside the monitor, after the add is committed.
		polls(obj, true);
		if (notifyObservers)
		{
			notifyObservers("Added", obj);
		}
		notifyListeners("Added", obj, null);
		return key + " " + NmsUtil.GetString("Successfully Added to Database");
	}

	public synchronized boolean isManagedObjectPresent(String name)
	{
		return name != null && objects.containsKey(name);
	}

	public synchronized ManagedObject getByName(String name)
	{
		ManagedObject mo = name == null ? null : objects.get(name);
		return mo == null ? null : (ManagedObject) mo.clone();
	}

	public ManagedObject checkOut(String name)
	{
		return checkOut(name, lockTimeout);
	}

	public synchronized ManagedObject checkOut(String name, int timeout)
	{
		// The deadline is computed once, so wake-ups from notifyAll do not extend the total wait.
		// A timeout of 0 makes the deadline now.
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (true)
		{
			if (name == null || !objects.containsKey(name))
			{
				return null;
			}
			Thread holder = locks.get(name);
			// The lock is reentrant for its holder, and a lock left by a dead thread is taken
			// over.
			if (holder == null || holder == Thread.currentThread() || !holder.isAlive())
			{
				locks.put(name, Thread.currentThread());
				return (ManagedObject) objects.get(name).clone();
			}
			long wait = end - System.currentTimeMillis();
			// Example: with timeout 0 and another live holder, wait is at most 0, so null comes
			// back at once. This is what checkOutIfAvailable relies on.
			if (wait <= 0)
			{
				NmsLogMgr.TOPOUSER.log("Object " + name + " is locked; checkOut timed out", 2);
				return null;
			}
			try
			{
				// wait releases the monitor, so unlock, updateObject or deleteObject can run
				// meanwhile and wake this thread through notifyAll. The loop then checks again
				// whether the object still exists.
				wait(wait);
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored so callers can still see it, and the checkOut
				// gives up with null.
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	public synchronized ManagedObject checkOutIfAvailable(String name)
	{
		return checkOut(name, 0);
	}

	public synchronized void unlock(ManagedObject obj)
	{
		if (obj != null && obj.getKey() != null)
		{
			locks.remove(obj.getKey());
			notifyAll();
		}
	}

	public boolean updateObject(ManagedObject obj)
	{
		return updateObject(obj, false, true);
	}

	public boolean updateObject(ManagedObject obj, boolean statusUpdate, boolean unlock)
	{
		if (obj == null || obj.getKey() == null)
		{
			return false;
		}
		ManagedObject old;
		boolean stored;
		synchronized (this)
		{
			old = objects.get(obj.getKey());
			if (old == null)
			{
				return false;
			}
			Thread holder = locks.get(obj.getKey());
			// A thread that never checked the object out can still update it when no other live
			// thread holds it.
			if (holder != null && holder != Thread.currentThread() && holder.isAlive())
			{
				NmsLogMgr.TOPOUSER.log("Object " + obj.getKey() + " is checked out by another thread; not updated", 2);
				return false;
			}
			if (obj.getMoID() == null)
			{
				// A caller's copy without an id keeps the stored id, so the update targets the
				// same row.
				obj.setMoID(old.getMoID());
			}
			objects.put(obj.getKey(), (ManagedObject) obj.clone());
			childrenStatus.setProperty(obj.getKey(), String.valueOf(obj.getStatus()));
			stored = store(obj, UPDATE);
			if (!stored)
			{
				objects.put(obj.getKey(), old);
				childrenStatus.setProperty(obj.getKey(), String.valueOf(old.getStatus()));
			}
			// The lock is released and waiters are woken even when the store failed.
			if (unlock)
			{
				locks.remove(obj.getKey());
				notifyAll();
			}
		}
		if (!stored)
		{
			return false;
		}
		// A change of managed state sends "Manage" first, then the status or property event.
		if (old.getManaged() != obj.getManaged())
		{
			notifyObservers("Manage", obj);
		}
		// Example: with statusUpdate false and status changing from 5 to 1, type is "Status
		// Update"; with the same status it is "Property Update".
		String type = statusUpdate || old.getStatus() != obj.getStatus() ? "Status Update" : "Property Update";
		notifyObservers(type, obj);
		notifyListeners(type, obj, old);
		return true;
	}

	public boolean updateStatus(String name, int status)
	{
		// checkOut can wait up to lockTimeout seconds. updateObject with unlock true then releases
		// the lock it took.
		ManagedObject mo = checkOut(name);
		if (mo == null)
		{
			return false;
		}
		mo.setStatus(status);
		return updateObject(mo, true, true);
	}

	/** Manages or unmanages an object. */
	public boolean setManaged(ManagedObject obj, boolean managed)
	{
		if (obj == null)
		{
			return false;
		}
		// Works on a fresh checked-out copy, so the managed flag is the only change made to obj's
		// stored state here.
		ManagedObject mo = checkOut(obj.getKey());
		if (mo == null)
		{
			return false;
		}
		mo.setManaged(managed);
		return updateObject(mo, false, true);
	}

	/**
	 * Manages or unmanages an object, leaving it in the state given (as 5, under maintenance,
	 * for an object unmanaged for a maintenance).
	 */
	public boolean setManaged(ManagedObject obj, boolean managed, int state)
	{
		if (obj == null)
		{
			return false;
		}
		// Managed flag and state go into one update, so observers see them together.
		ManagedObject mo = checkOut(obj.getKey());
		if (mo == null)
		{
			return false;
		}
		mo.setManaged(managed);
		mo.setState(state);
		return updateObject(mo, false, true);
	}

	/** Replaces the stored object with the one given, whoever holds its lock, and tells the observers (unless the database refuses it). */
	public void refreshObject(ManagedObject obj)
	{
		if (obj == null || obj.getKey() == null)
		{
			return;
		}
		ManagedObject old;
		synchronized (this)
		{
			old = objects.get(obj.getKey());
			if (old == null)
			{
				return;
			}
			// No lock is checked or released here; the object is replaced even while another
			// thread holds it.
			objects.put(obj.getKey(), (ManagedObject) obj.clone());
			childrenStatus.setProperty(obj.getKey(), String.valueOf(obj.getStatus()));
			if (!store(obj, UPDATE))
			{
				objects.put(obj.getKey(), old);
				childrenStatus.setProperty(obj.getKey(), String.valueOf(old.getStatus()));
				return;
			}
		}
		notifyObservers("Property Update", obj);
		notifyListeners("Property Update", obj, old);
	}

	public boolean deleteObject(ManagedObject obj)
	{
		return deleteObject(obj, false, true);
	}

	public boolean deleteObject(ManagedObject obj, boolean deleteSubElements, boolean unlock)
	{
		if (obj == null || obj.getKey() == null)
		{
			return false;
		}
		if (deleteSubElements)
		{
			return deleteObjectAndSubElements(obj.getKey());
		}
		ManagedObject old;
		synchronized (this)
		{
			// Removing the lock and calling notifyAll wakes the threads waiting in checkOut, which
			// then find the key gone and return null.
			old = objects.remove(obj.getKey());
			childrenStatus.remove(obj.getKey());
			locks.remove(obj.getKey());
			notifyAll();
			// When the database refuses the delete, the object and its status are put back, but
			// its lock stays removed.
			if (old != null && !store(old, DELETE))
			{
				objects.put(obj.getKey(), old);
				childrenStatus.setProperty(obj.getKey(), String.valueOf(old.getStatus()));
				return false;
			}
		}
		if (old == null)
		{
			return false;
		}
		// The removed stored copy, not the caller's argument, is what the polls and all three
		// kinds of listener receive.
		polls(old, false);
		notifyDeleted(old);
		notifyObservers("Deleted", old);
		notifyListeners("Deleted", old, null);
		return true;
	}

	public boolean deleteObjectAndSubElements(String name)
	{
		ManagedObject mo = getByName(name);
		if (mo == null)
		{
			return false;
		}
		Vector children = new Vector();
		// Children are collected under the monitor and deleted outside it, because each
		// deleteObject takes the monitor itself.
		synchronized (this)
		{
			for (ManagedObject child : objects.values())
			{
				// A child is any object whose parentKey is name, or an interface whose parent node
				// is name.
				if (name.equals(child.getParentKey()) || (child instanceof IpAddress && name.equals(((IpAddress) child).getParentNode())))
				{
					children.addElement(child.getKey());
				}
			}
		}
		for (int i = 0; i < children.size(); i++)
		{
			// Depth first: each child's own children go before it, and the parent is deleted last.
			// Only the parent's result is returned.
			deleteObjectAndSubElements((String) children.elementAt(i));
		}
		return deleteObject(mo, false, true);
	}

	public Vector getObjects(String classname, Properties match)
	{
		Vector result = new Vector();
		synchronized (this)
		{
			for (ManagedObject mo : objects.values())
			{
				// A null classname matches every class.
				if ((classname == null || classname.equals(mo.getClassname())) && matches(mo, match))
				{
					result.addElement(mo.clone());
				}
			}
		}
		return result;
	}

	public Vector getObjectNamesWithProps(Properties match)
	{
		Vector result = new Vector();
		synchronized (this)
		{
			for (ManagedObject mo : objects.values())
			{
				if (matches(mo, match))
				{
					result.addElement(mo.getKey());
				}
			}
		}
		return result;
	}

	/** Each property of match must equal the object's (any case). */
	private static boolean matches(ManagedObject mo, Properties match)
	{
		// A null or empty match accepts every object.
		if (match == null || match.isEmpty())
		{
			return true;
		}
		Properties p = mo.getProperties();
		for (Enumeration e = match.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			String v = p.getProperty(k);
			// Example: match {type=Router} accepts an object whose type is "router", and rejects
			// one without a type property.
			if (v == null || !v.equalsIgnoreCase(match.getProperty(k)))
			{
				return false;
			}
		}
		return true;
	}

	public synchronized Vector getNodes()
	{
		Vector result = new Vector();
		for (ManagedObject mo : objects.values())
		{
			if (mo instanceof Node || (mo instanceof TopoObject && !(mo instanceof IpAddress) && !((TopoObject) mo).getIsNetwork()))
			{
				result.addElement(mo.getKey());
			}
		}
		return result;
	}

	public synchronized IpAddress getInterface(String ipAddress)
	{
		ManagedObject mo = ipAddress == null ? null : objects.get("IF-" + ipAddress);
		return mo instanceof IpAddress ? (IpAddress) mo.clone() : null;
	}

	public synchronized String getNodeNameByIP(String ipAddress)
	{
		if (ipAddress == null)
		{
			return null;
		}
		ManagedObject intf = objects.get("IF-" + ipAddress);
		// An interface with a parent node answers at once. Otherwise the first device, in
		// insertion order, whose own address equals ipAddress is returned.
		if (intf instanceof IpAddress && ((IpAddress) intf).getParentNode() != null)
		{
			return ((IpAddress) intf).getParentNode();
		}
		for (Iterator<ManagedObject> it = objects.values().iterator(); it.hasNext();)
		{
			ManagedObject mo = it.next();
			if (mo instanceof TopoObject && !(mo instanceof IpAddress) && !((TopoObject) mo).getIsNetwork() && ipAddress.equals(((TopoObject) mo).getIpAddress()))
			{
				return mo.getKey();
			}
		}
		return null;
	}
}
