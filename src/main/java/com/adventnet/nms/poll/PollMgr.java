/*
 * Keeps every poll in memory by key, writes each add, change and removal through to the PolledData
 * table, and indexes the keys by agent::period::protocol group in snmppolls. start loads the
 * table, reads providers, polling objects and thresholds from the conf files, and then starts the
 * scheduler. From then on the schedulers pull due polls through getScheduledObjects, which
 * advances each stored poll's next time and hands out clones. Every access to the map holds this
 * object's lock. Outside callers get clones, except through getObject, so their edits reach the
 * store only through modifyPoll.
 */
package com.adventnet.nms.poll;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.extranet.rta.di.polling.common.model.Compare;
import com.adventnet.nms.extranet.rta.di.polling.common.model.PollConfObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

/**
 * The polling module: the polls of the server (kept by key and written through to the
 * PolledData table), the groups the schedulers run (agent::period::protocol), the protocol
 * providers and thresholds of the polling conf files, and the queue limits of the protocol
 * pools. The topology database hands it each object added, which gets the polls of the polling
 * objects (POLLING_OBJECT of the polling conf) it matches, the status poll of a device among
 * them, and each object deleted, whose polls go.
 */
public class PollMgr implements PollAPI, CommonMgrInterface
{
	/** The store of the polls as the schedulers see it. */
	public static CommonMgrInterface comapi = null;

	/** Whether the protocol has a pool of its own (set by the poll scheduler when it creates one). */
	public static boolean isURLPoll = false;
	public static boolean isCLIPoll = false;
	public static boolean isVIWebservicePoll = false;
	public static boolean isSMPoll = false;
	public static boolean isWMIPoll = false;
	public static boolean isSPOLL = false;
	public static boolean isINTF = false;
	public static boolean isVIWMIPoll = false;
	public static boolean isSNMPPoll = false;
	public static boolean isScriptPoll = false;
	public static boolean isCustomMonitorPoll = false;

	/** Queue limits of the URL, CLI and script pools, and whether they are checked (set hourly). */
	public static int urlMaxPollQueueSize = intParam("URL_POLL_MAX_QUEUE_SIZE", 5000);
	public static int cliMaxPollQueueSize = intParam("CLI_POLL_MAX_QUEUE_SIZE", 5000);
	public static int scriptPollMaxQueueSize = intParam("SCRIPT_POLL_MAX_QUEUE_SIZE", 5000);
	public static boolean urlPollQueueCheck = false;
	public static boolean cliPollQueueCheck = false;
	public static boolean scriptPollQueueCheck = false;
	/** Whether an alarm is raised when more polls than the limit were dropped. */
	public static boolean urlPollQueueAlarmNeeded = !"false".equalsIgnoreCase(NmsUtil.getParameter("URL_POLL_QUEUE_ALARM"));
	public static boolean cliPollQueueAlarmNeeded = !"false".equalsIgnoreCase(NmsUtil.getParameter("CLI_POLL_QUEUE_ALARM"));
	public static boolean scriptPollQueueAlarmNeeded = !"false".equalsIgnoreCase(NmsUtil.getParameter("SCRIPT_POLL_QUEUE_ALARM"));
	public static int urlPollDropThresholdLimit = intParam("URL_POLL_DROP_THRESHOLD", 100);
	public static int cliPollDropThresholdLimit = intParam("CLI_POLL_DROP_THRESHOLD", 100);
	public static int scriptPollDropThresholdLimit = intParam("SCRIPT_POLL_DROP_THRESHOLD", 100);

	/**
	 * The highest id handed out or loaded; load raises it to the largest stored ID, so ids from
	 * getNextPollId follow the stored ones.
	 */
	private static long lastPollId = 0L;

	/** Keys of the polls of each group agent::period::protocol. */
	public Hashtable<String, Vector> snmppolls = new Hashtable<String, Vector>();

	/**
	 * Maps each key to its stored poll, in insertion order, guarded by this object's lock;
	 * getObject hands out these entries themselves.
	 */
	private final Map<String, PolledData> polls = new LinkedHashMap<String, PolledData>();

	/** The polling objects of the polling conf. */
	private Vector pollingObjects = new Vector();

	/**
	 * An unset parameter gives the default; a value that is not an integer throws
	 * NumberFormatException while the class initialises.
	 */
	private static int intParam(String name, int dflt)
	{
		String v = NmsUtil.getParameter(name);
		return v == null ? dflt : Integer.parseInt(v.trim());
	}

	/**
	 * Static and synchronized, so concurrent adds never share an id; with nothing loaded, the
	 * first id is 1.
	 */
	public static synchronized long getNextPollId()
	{
		return ++lastPollId;
	}

	/**
	 * Reads the stored polls, the protocol providers (PROVIDER elements of the polling conf)
	 * and thresholds (THRESHOLD elements of the threshold conf), hands the events of the
	 * thresholds to the fault module and starts the data poll scheduler (with its watchdog, where
	 * the edition has one).
	 */
	public void start() throws Exception
	{
		// load runs before RunPoll is handed this store, and the scheduler is started last, after
		// providers, polling objects, thresholds and the fault interface are set.
		comapi = this;
		Collector.pollmgr = this;
		load();
		RunPoll.comifc = this;
		RunPoll.initializeScheduler();
		Hashtable providers = readProviders();
		// An empty provider list leaves RunPoll.providerHash as it was.
		if (!providers.isEmpty())
		{
			RunPoll.providerHash = providers;
		}
		pollingObjects = readPollingObjects();
		Vector thresholds = new Vector();
		XMLNode root = new XMLDataReader(FileConstants.THRESHOLD_CONF, false).getRootNode();
		if (root != null)
		{
			for (Enumeration e = root.children(); e.hasMoreElements();)
			{
				XMLNode n = (XMLNode) e.nextElement();
				if (n.getNodeType() == XMLNode.ELEMENT && "THRESHOLD".equals(n.getNodeName()))
				{
					thresholds.addElement(new ThresholdObject(n.getAttributeList()));
				}
			}
		}
		ThresholdUtil.addThresholds(thresholds);
		String faultIfc = NmsUtil.getParameter("POLL_TO_FAULT_CLASS");
		// The class needs a no-argument constructor; a failure to load, build or cast it leaves
		// start by exception before the scheduler is started.
		ThresholdUtil.pfIfc = (PollToFaultIfc) Class.forName(faultIfc != null ? faultIfc.trim() : "com.adventnet.me.opmanager.server.poll.GenerateEvent").getDeclaredConstructor().newInstance();
		RunPoll.startScheduler();
		// The health checker runs only when NmsUtil.leeEnabled is false.
		if (!NmsUtil.leeEnabled)
		{
			PollNameScheduler.startHealthCheckerThread();
		}
	}

	/** Stops the data poll scheduler. */
	public void stop()
	{
		RunPoll.stopScheduler();
	}

	/**
	 * Maps each protocol to a new instance of its class: every attribute of every child of a
	 * PROVIDER element is read as protocol=class name, so SNMP="x.Y" gives SNMP -> new x.Y(). A
	 * later entry for the same protocol replaces an earlier one, and a class that fails to load or
	 * construct is logged and skipped.
	 */
	private static Hashtable readProviders()
	{
		Hashtable providers = new Hashtable();
		XMLNode root = new XMLDataReader(FileConstants.POLLING_CONF, false).getRootNode();
		if (root == null)
		{
			return providers;
		}
		for (Enumeration e = root.children(); e.hasMoreElements();)
		{
			XMLNode n = (XMLNode) e.nextElement();
			if (n.getNodeType() != XMLNode.ELEMENT || !"PROVIDER".equals(n.getNodeName()))
			{
				continue;
			}
			for (Enumeration c = n.children(); c.hasMoreElements();)
			{
				XMLNode p = (XMLNode) c.nextElement();
				Hashtable attrs = p.getAttributeList();
				for (Enumeration k = attrs.keys(); k.hasMoreElements();)
				{
					String protocol = (String) k.nextElement();
					try
					{
						providers.put(protocol, Class.forName((String) attrs.get(protocol)).getDeclaredConstructor().newInstance());
					}
					catch (Exception ex)
					{
						NmsLogMgr.POLLERR.fail("Invalid class given for the protocol " + protocol, ex);
					}
				}
			}
		}
		return providers;
	}

	private static Vector readPollingObjects()
	{
		Vector rules = new Vector();
		XMLNode root = new XMLDataReader(FileConstants.POLLING_CONF, false).getRootNode();
		// A missing conf gives a null root, then no elements and an empty list.
		for (Enumeration e = root == null ? null : root.children(); e != null && e.hasMoreElements();)
		{
			XMLNode n = (XMLNode) e.nextElement();
			if (n.getNodeType() == XMLNode.ELEMENT && "POLLING_OBJECT".equals(n.getNodeName()))
			{
				rules.addElement(new PollConfObject(n));
			}
		}
		return rules;
	}

	/** Each property compared must equal the object's (any case), or differ from it for a "notequals". */
	private static boolean matches(PollConfObject rule, Properties moProps)
	{
		// A rule without Compare entries matches every object.
		Vector compares = (Vector) rule.getMCProperties().get("Compare");
		for (int i = 0; compares != null && i < compares.size(); i++)
		{
			Compare c = (Compare) compares.elementAt(i);
			boolean equal = c.getValue() != null && c.getValue().equalsIgnoreCase(moProps.getProperty(c.getProperty()));
			// The check fails when equality agrees with notequals. A value of Router against an
			// object's router, with condition equals, gives equal true and notequals false, so the
			// check passes; with condition notequals it fails. A null compare value is never
			// equal.
			if (equal == "notequals".equalsIgnoreCase(c.getCondition()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The polls of the polling objects the object matches (a DATA_TO_POLL each), with the object
	 * as agent and parent, its address as DNS name, and its poll interval (minutes) as period in
	 * seconds (the polling object's pollingPeriod for an object without interval).
	 */
	public void addPollsOf(ManagedObject obj)
	{
		Properties moProps = obj.getProperties();
		for (int i = 0; i < pollingObjects.size(); i++)
		{
			PollConfObject rule = (PollConfObject) pollingObjects.elementAt(i);
			// A rule with no collection vector adds nothing.
			Vector data = rule.getCollectionVec();
			if (data == null || !matches(rule, moProps))
			{
				continue;
			}
			for (int j = 0; j < data.size(); j++)
			{
				Properties d = (Properties) data.elementAt(j);
				PolledData pd = new PolledData();
				// The interval in minutes becomes seconds, so 5 gives 300. An interval of 0 or
				// less takes pollingPeriod, 300 when unset, and a non-numeric one throws.
				pd.setPeriod(obj.getPollInterval() > 0 ? obj.getPollInterval() * 60 : Integer.parseInt(rule.getCommonProperties().getProperty("pollingPeriod", "300")));
				pd.setProperties(d);
				// Set after setProperties, so the object's key is the last agent and parent
				// applied.
				pd.setAgent(obj.getKey());
				pd.setParentObj(obj.getKey());
				if (obj instanceof TopoObject && ((TopoObject) obj).getIpAddress() != null)
				{
					pd.setDnsName(((TopoObject) obj).getIpAddress());
				}
				// A poll whose key is already taken is skipped, since addPoll then returns false.
				addPoll(pd);
			}
		}
	}

	/** Removes the polls whose parent is the object named. */
	public void removePollsOf(String name)
	{
		// Matches are gathered under the lock and removed afterwards with one removePoll each;
		// removing while iterating polls.values() would throw ConcurrentModificationException.
		Vector gone = new Vector();
		synchronized (this)
		{
			for (PolledData pd : polls.values())
			{
				if (name != null && name.equals(pd.getParentObj()))
				{
					gone.addElement(pd);
				}
			}
		}
		for (int i = 0; i < gone.size(); i++)
		{
			removePoll((PolledData) gone.elementAt(i), true);
		}
	}

	/**
	 * Agent router1, period 300 and protocol SNMP give router1::300::SNMP.
	 */
	private static String groupKey(PolledData pd)
	{
		return pd.getAgent() + "::" + pd.getPeriod() + "::" + pd.getProtocol();
	}

	private void index(PolledData pd)
	{
		String g = groupKey(pd);
		Vector v = snmppolls.get(g);
		if (v == null)
		{
			v = new Vector();
			snmppolls.put(g, v);
		}
		if (!v.contains(pd.getKey()))
		{
			v.addElement(pd.getKey());
		}
	}

	private void unindex(PolledData pd)
	{
		String g = groupKey(pd);
		Vector v = snmppolls.get(g);
		if (v != null)
		{
			v.removeElement(pd.getKey());
			// Empty groups are dropped, so snmppolls holds only groups that have keys.
			if (v.isEmpty())
			{
				snmppolls.remove(g);
			}
		}
	}

	/** Number of polls. */
	public synchronized long getCount()
	{
		return polls.size();
	}

	public boolean addPoll(PolledData pd)
	{
		synchronized (this)
		{
			// Keys are unique, so a second poll with the same key is refused.
			if (pd == null || polls.containsKey(pd.getKey()))
			{
				return false;
			}
			// A negative id means none yet; the caller's own object also gets the id and the start
			// time below.
			if (pd.getId() < 0)
			{
				pd.setId(getNextPollId());
			}
			// 0 means not scheduled, so the poll becomes due now.
			if (pd.getTimeVal() == 0L)
			{
				pd.setTimeVal(System.currentTimeMillis());
			}
			// A clone is stored, so the stored poll is a separate object from the caller's.
			PolledData copy = (PolledData) pd.clone();
			polls.put(copy.getKey(), copy);
			index(copy);
			write(copy, true);
		}
		// The scheduler is told after the lock is released.
		RunPoll.notifySchedulerAboutNewPoll(pd.getTimeVal());
		return true;
	}

	public boolean modifyPoll(PolledData pd, boolean reschedule)
	{
		PolledData copy;
		synchronized (this)
		{
			// Found by id, not by key, so a change of name, agent or oid moves the poll to its new
			// key and group.
			PolledData old = pd == null ? null : findById(pd.getId());
			if (old == null)
			{
				return false;
			}
			polls.remove(old.getKey());
			unindex(old);
			copy = (PolledData) pd.clone();
			// Without reschedule, the stored poll takes whatever next time the caller's object
			// carries.
			if (reschedule)
			{
				copy.setTimeVal(System.currentTimeMillis());
			}
			polls.put(copy.getKey(), copy);
			index(copy);
			write(copy, false);
		}
		if (reschedule)
		{
			RunPoll.notifySchedulerAboutNewPoll(copy.getTimeVal());
		}
		return true;
	}

	private PolledData findById(long id)
	{
		for (PolledData p : polls.values())
		{
			if (p.getId() == id)
			{
				return p;
			}
		}
		return null;
	}

	public synchronized boolean removePoll(PolledData pd, boolean deleteData)
	{
		// Looked up by key; the row is deleted whatever deleteData says, and only the collected
		// data depends on it.
		PolledData old = pd == null ? null : polls.remove(pd.getKey());
		if (old == null)
		{
			return false;
		}
		unindex(old);
		delete(old);
		if (deleteData)
		{
			StoreData.deleteData(old.getId());
		}
		return true;
	}

	public synchronized PolledData getPolledData(String key)
	{
		PolledData pd = key == null ? null : polls.get(key);
		return pd == null ? null : (PolledData) pd.clone();
	}

	/** The stored poll itself (for the schedulers, which keep its times up to date). */
	public synchronized Object getObject(String key)
	{
		// Not a clone: changes made to it change the stored poll but are not written to the table.
		return key == null ? null : polls.get(key);
	}

	public synchronized Vector getObjects(String classname, Properties match)
	{
		Vector found = new Vector();
		for (PolledData pd : polls.values())
		{
			// Null or PolledData matches every class; any other name must equal the poll's simple
			// class name, such as MultiplePolledData.
			if (classname != null && !classname.equals("PolledData") && !classname.equals(pd.getClass().getSimpleName()))
			{
				continue;
			}
			if (matches(pd, match))
			{
				found.addElement(pd.clone());
			}
		}
		return found;
	}

	/**
	 * Every key of match must be present in the poll's properties with an equal value, in any
	 * case; a null or empty match accepts every poll.
	 */
	private static boolean matches(PolledData pd, Properties match)
	{
		if (match == null)
		{
			return true;
		}
		Properties p = pd.getProperties();
		for (Enumeration e = match.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			String v = p.getProperty(k);
			if (v == null || !v.equalsIgnoreCase(match.getProperty(k)))
			{
				return false;
			}
		}
		return true;
	}

	public synchronized Vector getPollsForAgent(String agent)
	{
		Vector keys = new Vector();
		for (PolledData pd : polls.values())
		{
			if (agent != null && agent.equalsIgnoreCase(pd.getAgent()))
			{
				keys.addElement(pd.getKey());
			}
		}
		return keys;
	}

	/**
	 * Counts active polls only, unlike getCount, which counts all of them.
	 */
	public synchronized long getPdCount()
	{
		long n = 0;
		for (PolledData pd : polls.values())
		{
			if (pd.getActive())
			{
				n++;
			}
		}
		return n;
	}

	/**
	 * Times must be strictly after min: next times 100, 250 and 400 with min 200 give 250; with
	 * min 400, none is later, so 400 comes back.
	 */
	public synchronized long getMinElement(long min)
	{
		long earliest = Long.MAX_VALUE;
		for (PolledData pd : polls.values())
		{
			if (pd.getActive() && pd.getTimeVal() > min && pd.getTimeVal() < earliest)
			{
				earliest = pd.getTimeVal();
			}
		}
		return earliest == Long.MAX_VALUE ? min : earliest;
	}

	public synchronized Vector getScheduledObjects(long from, int window, int max)
	{
		Map<String, Vector> groups = new LinkedHashMap<String, Vector>();
		List<PolledData> due = new ArrayList<PolledData>();
		for (PolledData pd : polls.values())
		{
			// Due means strictly after from and no later than from + window; inactive polls are
			// never handed out.
			if (pd.getActive() && pd.getTimeVal() > from && pd.getTimeVal() <= from + window)
			{
				due.add(pd);
			}
		}
		// Earliest first, so groups are ordered by their earliest due poll.
		Collections.sort(due, (a, b) -> Long.compare(a.getTimeVal(), b.getTimeVal()));
		for (PolledData pd : due)
		{
			String g = groupKey(pd);
			Vector v = groups.get(g);
			if (v == null)
			{
				// Once max groups exist, polls of any further group are left untouched by this
				// call, while polls of the groups already taken still join them.
				if (groups.size() >= max)
				{
					continue;
				}
				v = new Vector();
				groups.put(g, v);
			}
			v.addElement(pd);
		}
		Vector result = new Vector();
		long now = System.currentTimeMillis();
		for (Vector v : groups.values())
		{
			for (int i = 0; i < v.size(); i++)
			{
				PolledData pd = (PolledData) v.elementAt(i);
				long scheduled = pd.getTimeVal();
				pd.setScheduleTime(scheduled);
				// With a period of 300 s and a due time of 1,000,000 ms, at now 1,100,000 the next
				// time is 1,300,000; at now 2,000,000 that would be behind, so it becomes
				// 2,300,000.
				long next = scheduled + pd.getPeriod() * 1000L;
				// a poll that fell behind (the server was down) is not run again at once for each missed period
				pd.setTimeVal(next > now ? next : now + pd.getPeriod() * 1000L);
				// The stored poll keeps the next time, while the clone handed out carries the time
				// it was due, which is also its schedule time.
				PolledData handed = (PolledData) pd.clone();
				handed.setTimeVal(scheduled);
				v.setElementAt(handed, i);
			}
			result.addElement(v);
		}
		return result;
	}

	/**
	 * Applies to every poll, active or not; the table is not touched.
	 */
	public synchronized void reduceTimeVal(long diff)
	{
		for (PolledData pd : polls.values())
		{
			pd.setTimeVal(pd.getTimeVal() - diff);
		}
	}

	/** Keeps the time of the last value stored for the poll. */
	synchronized void setLastTimeValue(PolledData pd, long time)
	{
		// Only the stored instance in memory is updated; a poll no longer stored is ignored.
		PolledData stored = polls.get(pd.getKey());
		if (stored != null)
		{
			stored.setLastTimeValue(time);
			stored.setPreviousSeverity(pd.getPreviousSeverity());
			stored.setFailureCount(pd.getFailureCount());
		}
	}

	private synchronized void load()
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		try
		{
			Connection c = NmsUtil.relapi.getConnection();
			try (PreparedStatement ps = c.prepareStatement("SELECT ID, NAME, AGENT, OID, POLICYNAME, PROTOCOL, PARENTOBJ, INSTANCE, PERIOD, ACTIVE, THRESHOLD, THRESHOLDLIST, GROUPNAME, PROPERTIES FROM PolledData"); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// A row that cannot be read is logged and skipped, and the others still load.
					try
					{
						PolledData pd = read(rs);
						polls.put(pd.getKey(), pd);
						index(pd);
						lastPollId = Math.max(lastPollId, pd.getId());
					}
					catch (Exception e)
					{
						NmsLogMgr.POLLERR.fail("Unable to read the poll " + rs.getLong(1), e);
					}
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Unable to read the polls", e);
		}
	}

	/** A stored poll: its columns, then the properties stored with it (a row added without them has the columns only). */
	private static PolledData read(ResultSet rs) throws Exception
	{
		// Columns 2 to 8 in SELECT order, each set only when not null.
		String[] columns = {"name", "agent", "oid", "policyName", "protocol", "parentObj", "instance"};
		Properties p = new Properties();
		for (int i = 0; i < columns.length; i++)
		{
			String v = rs.getString(i + 2);
			if (v != null)
			{
				p.setProperty(columns[i], v);
			}
		}
		int period = rs.getInt(9);
		// wasNull tells a NULL apart from 0 or false, so a NULL column leaves the property unset.
		if (!rs.wasNull())
		{
			p.setProperty("period", String.valueOf(period));
		}
		boolean active = rs.getBoolean(10);
		if (!rs.wasNull())
		{
			p.setProperty("active", String.valueOf(active));
		}
		boolean threshold = rs.getBoolean(11);
		if (!rs.wasNull())
		{
			p.setProperty("threshold", String.valueOf(threshold));
		}
		if (rs.getString(12) != null)
		{
			p.setProperty("thresholdNames", rs.getString(12));
		}
		if (rs.getString(13) != null)
		{
			p.setProperty("groupName", rs.getString(13));
		}
		// The stored properties are loaded last, so they replace column values under the same key.
		if (rs.getString(14) != null)
		{
			p.load(new StringReader(rs.getString(14)));
		}
		PolledData pd = "true".equals(p.getProperty("isMultiplePolledData")) ? new MultiplePolledData() : new PolledData();
		pd.setProperties(p);
		// The ID is set after setProperties, so the ID column decides the id.
		pd.setId(rs.getLong(1));
		return pd;
	}

	private void write(PolledData pd, boolean isNew)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		// Both statements bind ID as parameter 14, so one set of bindings serves the insert and
		// the update.
		String sql = isNew ? "INSERT INTO PolledData (NAME, AGENT, OID, POLICYNAME, PROTOCOL, PARENTOBJ, INSTANCE, PERIOD, ACTIVE, THRESHOLD, THRESHOLDLIST, GROUPNAME, PROPERTIES, ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)" : "UPDATE PolledData SET NAME=?, AGENT=?, OID=?, POLICYNAME=?, PROTOCOL=?, PARENTOBJ=?, INSTANCE=?, PERIOD=?, ACTIVE=?, THRESHOLD=?, THRESHOLDLIST=?, GROUPNAME=?, PROPERTIES=? WHERE ID=?";
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement(sql))
		{
			Properties stored = pd.getProperties();
			StringWriter props = new StringWriter();
			stored.store(props, null);
			ps.setString(1, pd.getName());
			ps.setString(2, pd.getAgent());
			ps.setString(3, pd.getOid());
			ps.setString(4, pd.getPolicyName());
			ps.setString(5, pd.getProtocol());
			ps.setString(6, pd.getParentObj());
			ps.setString(7, pd.getInstance());
			ps.setInt(8, pd.getPeriod());
			ps.setBoolean(9, pd.getActive());
			ps.setBoolean(10, pd.getThreshold());
			// THRESHOLDLIST comes from the thresholdNames property, which read puts back under the
			// same name.
			ps.setString(11, stored.getProperty("thresholdNames"));
			ps.setString(12, pd.getGroupName());
			ps.setString(13, props.toString());
			ps.setLong(14, pd.getId());
			// A failure is logged and not thrown, so the in-memory poll stays as it is.
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Unable to store the poll " + pd.getKey(), e);
		}
	}

	private void delete(PolledData pd)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		// Rows are matched by ID; failures are only logged.
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("DELETE FROM PolledData WHERE ID=?"))
		{
			ps.setLong(1, pd.getId());
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Unable to delete the poll " + pd.getKey(), e);
		}
	}
}
