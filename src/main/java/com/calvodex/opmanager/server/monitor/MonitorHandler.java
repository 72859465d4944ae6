package com.calvodex.opmanager.server.monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

/**
 * The monitors (GRAPHDETAILS) of the devices: a monitor is associated to a device by the poll
 * made from its template (POLLDATATEMPLATE: oid, interval, value type, table or not; protocol
 * from PROTOCOLDETAILS), named as the monitor and linked to it in GRAPHTOPOLLMAP.
 */
public class MonitorHandler {
	private static final MonitorHandler INSTANCE = new MonitorHandler();

	/** Message of the device templates a probe sends to the central server. */
	public static final int DEVICE_TEMPLATE_MESSAGE = 2702;

	/** Whether the monitors the device templates need first were imported at start-up. */
	public boolean isPriorityMonitorsImported = false;

	public static MonitorHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Associates the monitors to the devices. A device that has the monitor's poll already keeps
	 * it, unless replace is true: then the poll is made again from the template.
	 * @return false when a monitor has no template, a device is unknown or a poll was not added
	 */
	public boolean associateMonitors(Long[] graphIDs, String[] devices, boolean replace) {
		if (graphIDs == null || devices == null) {
			return false;
		}
		PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");//No I18N
		if (pollAPI == null) {
			OpManagerLogger.printLog(1, "MonitorHandler.associateMonitors :: polling is not running");//No I18N
			return false;
		}
		boolean applied = true;
		for (Long graphID : graphIDs) {
			Properties template = getPollTemplate(graphID);
			if (template == null) {
				OpManagerLogger.printLog(1, "MonitorHandler.associateMonitors :: no poll template for the monitor " + graphID);//No I18N
				applied = false;
				continue;
			}
			for (String device : devices) {
				try {
					applied &= associate(pollAPI, graphID, template, device, replace);
				} catch (Exception e) {
					OpManagerLogger.printErr(1, "MonitorHandler.associateMonitors :: monitor " + graphID + " not associated to " + device, e);//No I18N
					applied = false;
				}
			}
		}
		return applied;
	}

	private boolean associate(PollAPI pollAPI, Long graphID, Properties template, String device, boolean replace) throws Exception {
		ManagedObject mo = DBServer.topodb == null ? null : DBServer.topodb.getByName(device);
		if (mo == null) {
			OpManagerLogger.printLog(1, "MonitorHandler.associateMonitors :: unknown device " + device);//No I18N
			return false;
		}
		PolledData pd = template.getProperty("isMultiplePolledData", "false").equals("true") ? new com.adventnet.nms.poll.MultiplePolledData() : new PolledData();//No I18N
		pd.setProperties(template);
		pd.setName(template.getProperty("name"));
		pd.setAgent(device);
		pd.setParentObj(device);
		pd.setPolicyName(template.getProperty("name"));
		if (mo instanceof TopoObject) {
			TopoObject to = (TopoObject) mo;
			if (to.getIpAddress() != null) {
				pd.setDnsName(to.getIpAddress());
			}
			if (to.getCommunity() != null) {
				Properties p = new Properties();
				p.setProperty("community", to.getCommunity());
				pd.setProperties(p);
			}
		}
		PolledData old = pollAPI.getPolledData(pd.getKey());
		if (old != null) {
			if (!replace) {
				return true;
			}
			pollAPI.removePoll(old, false);
			unlink(old.getId());
		}
		pd.setId(-1L);
		if (!pollAPI.addPoll(pd)) {
			return false;
		}
		PolledData added = pollAPI.getPolledData(pd.getKey());
		link(graphID, added.getId());
		return true;
	}

	/** The poll of the monitor as its template gives it: name, oid, protocol, period, numericType, isMultiplePolledData; null when it has none. */
	Properties getPollTemplate(Long graphID) {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT g.GRAPHNAME, t.OID, p.PROTOCOLNAME, t.POLLINTERVAL, t.NUMERICTYPE, t.ISMULTIPLEPOLLEDDATA FROM GRAPHDETAILS g INNER JOIN POLLDATATEMPLATE t ON t.GRAPHID = g.GRAPHID LEFT JOIN PROTOCOLDETAILS p ON p.PROTOCOLID = g.PROTOCOLID WHERE g.GRAPHID = ?")) {//No I18N
			ps.setLong(1, graphID);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Properties p = new Properties();
				p.setProperty("name", rs.getString(1));
				p.setProperty("oid", rs.getString(2));
				p.setProperty("protocol", rs.getString(3) == null ? "SNMP" : rs.getString(3));//No I18N
				p.setProperty("period", String.valueOf(rs.getInt(4) > 0 ? rs.getInt(4) : 300));
				p.setProperty("numericType", String.valueOf(rs.getInt(5)));
				p.setProperty("isMultiplePolledData", String.valueOf(rs.getBoolean(6)));
				return p;
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "MonitorHandler :: cannot read the poll template of the monitor " + graphID, e);//No I18N
			return null;
		}
	}

	private static void link(Long graphID, long pollID) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO GRAPHTOPOLLMAP (GRAPHID, POLLID) VALUES (?, ?)")) {//No I18N
			ps.setLong(1, graphID);
			ps.setLong(2, pollID);
			ps.executeUpdate();
		}
	}

	private static void unlink(long pollID) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM GRAPHTOPOLLMAP WHERE POLLID = ?")) {//No I18N
			ps.setLong(1, pollID);
			ps.executeUpdate();
		}
	}

	/**
	 * Links the mandatory monitors of each category (CategoryMandatoryGraph) to the device
	 * templates of the category (DevicePackageToCategory) that do not have them yet.
	 */
	public void associateDefaultMonitorsToTemplate() {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO DevicePackageToGraph (DEVICETYPEID, GRAPHID) SELECT dc.DEVICETYPEID, m.GRAPHID FROM DevicePackageToCategory dc INNER JOIN CategoryMandatoryGraph m ON m.CATEGORYID = dc.CATEGORYID WHERE NOT EXISTS (SELECT 1 FROM DevicePackageToGraph dg WHERE dg.DEVICETYPEID = dc.DEVICETYPEID AND dg.GRAPHID = m.GRAPHID)")) {//No I18N
			int n = ps.executeUpdate();
			OpManagerLogger.printLog(1, "MonitorHandler.associateDefaultMonitorsToTemplate :: " + n + " monitors linked to device templates");//No I18N
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "MonitorHandler.associateDefaultMonitorsToTemplate :: failed", e);//No I18N
		}
	}

	/**
	 * On a probe, sends the device template (DevicePackage with its monitors, DevicePackageToGraph)
	 * to the central server; elsewhere there is nothing to send.
	 */
	public void pushCustomTemplateToCentral(Long devTypeID) {
		if (!NmsUtil.isProbe || devTypeID == null) {
			return;
		}
		try {
			DataObject dObj = DataAccess.get("DevicePackage", new Criteria(new Column("DevicePackage", "DEVICETYPEID"), devTypeID, 0));//No I18N
			dObj.merge(DataAccess.get("DevicePackageToGraph", new Criteria(new Column("DevicePackageToGraph", "DEVICETYPEID"), devTypeID, 0)));//No I18N
			ITOMEEDataTransfer.getInstance().sendData(dObj, DEVICE_TEMPLATE_MESSAGE, 0, 1);
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "MonitorHandler.pushCustomTemplateToCentral :: device template " + devTypeID + " not sent", e);//No I18N
		}
	}

	/** The settings of a monitor the central server pushed: the attributes of its Graph element (name, protocol, oid, ...). */
	public Properties getMonitorPropsFromCentralElement(Element graphElm) {
		return attributes(graphElm);
	}

	private static Properties attributes(Element elm) {
		Properties p = new Properties();
		NamedNodeMap attrs = elm.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			p.setProperty(a.getNodeName(), a.getNodeValue());
		}
		return p;
	}

	/**
	 * Associates to the device the monitors of the Graph elements the central server pushed (by
	 * name; replacing the device's polls of them when toReplace).
	 */
	public void associateMonitorsFromCentral(Element root, String device, boolean toReplace, Properties userNameAndClientAddr) {
		NodeList graphs = root.getElementsByTagName("Graph");//No I18N
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < graphs.getLength(); i++) {
			names.add(((Element) graphs.item(i)).getAttribute("name"));//No I18N
		}
		Map<String, Long> ids = GraphInfoDBUtil.getInstance().getGraphIds(names.toArray(new String[0]));
		boolean applied = ids.size() == names.size() & associateMonitors(ids.values().toArray(new Long[0]), new String[] {device}, toReplace);
		OpManagerLogger.printLog(1, "MonitorHandler.associateMonitorsFromCentral :: monitors " + names + " associated to " + device + " for " + (userNameAndClientAddr == null ? null : userNameAndClientAddr.getProperty("USERNAME")) + " : " + applied);//No I18N
	}

	/**
	 * Stores the thresholds the central server set for a monitor: the Threshold elements under its
	 * Graph element (NAME, CATEGORY, THRESHOLDVALUE, REARMVALUE) replace the threshold of that name.
	 */
	public void saveThresholdFromCentral(Element graphElm, Long graphID) throws Exception {
		NodeList thresholds = graphElm.getElementsByTagName("Threshold");//No I18N
		try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(
				"INSERT INTO ThresholdObjects (NAME, CATEGORY, THRESHOLDVALUE, REARMVALUE) VALUES (?,?,?,?) ON CONFLICT (NAME) DO UPDATE SET CATEGORY = EXCLUDED.CATEGORY, THRESHOLDVALUE = EXCLUDED.THRESHOLDVALUE, REARMVALUE = EXCLUDED.REARMVALUE")) {//No I18N
			for (int i = 0; i < thresholds.getLength(); i++) {
				Element t = (Element) thresholds.item(i);
				ps.setString(1, t.getAttribute("NAME"));//No I18N
				ps.setString(2, t.getAttribute("CATEGORY"));//No I18N
				ps.setObject(3, t.getAttribute("THRESHOLDVALUE").isEmpty() ? null : Double.valueOf(t.getAttribute("THRESHOLDVALUE")), java.sql.Types.DOUBLE);//No I18N
				ps.setObject(4, t.getAttribute("REARMVALUE").isEmpty() ? null : Double.valueOf(t.getAttribute("REARMVALUE")), java.sql.Types.DOUBLE);//No I18N
				ps.executeUpdate();
			}
		}
		OpManagerLogger.printLog(1, "MonitorHandler.saveThresholdFromCentral :: " + thresholds.getLength() + " thresholds of monitor " + graphID + " stored");//No I18N
	}
}
