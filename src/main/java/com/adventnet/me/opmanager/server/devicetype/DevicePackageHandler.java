package com.adventnet.me.opmanager.server.devicetype;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The device templates (device types): DevicePackage with the category (DevicePackageToCategory),
 * vendor (DevicePackageToVendor) and monitors (DevicePackageToGraph) of each; a template is handed
 * around as a DevicePackage element:
 * {@code <DevicePackage DEVICETYPEID=".." DEVICETYPE=".." CATEGORY=".." VENDOR=".." VENDORID=".."><Graph GRAPHID=".." GRAPHNAME=".." DTINTERVAL=".."/>...</DevicePackage>}.
 */
public class DevicePackageHandler
{
	private static final DevicePackageHandler INSTANCE = new DevicePackageHandler();

	private DevicePackageHandler()
	{
	}

	public static DevicePackageHandler getInstance()
	{
		return INSTANCE;
	}

	/** The id of the template of that name; null when there is none. */
	public Long getDeviceTypeId(String deviceType)
	{
		List<String[]> rows = query("SELECT DEVICETYPEID FROM DevicePackage WHERE DEVICETYPE = ?", 1, deviceType);//No I18N
		return rows.isEmpty() ? null : Long.valueOf(rows.get(0)[0]);
	}

	/** As getDeviceTypeId, -1 when there is no such template. */
	public long getDeviceTemplateID(String deviceTemplateName)
	{
		Long id = getDeviceTypeId(deviceTemplateName);
		return id == null ? -1 : id;
	}

	/** The template as a DevicePackage element; null when there is no template of that id. */
	public Element getDevicePackageContent(long deviceTypeID) throws Exception
	{
		List<String[]> rows = query("SELECT DevicePackage.DEVICETYPE, CategoryDefinition.CATEGORYNAME, VendorDetails.NAME, VendorDetails.VENDORID FROM DevicePackage"//No I18N
				+ " LEFT JOIN DevicePackageToCategory ON DevicePackage.DEVICETYPEID = DevicePackageToCategory.DEVICETYPEID LEFT JOIN CategoryDefinition ON DevicePackageToCategory.CATEGORYID = CategoryDefinition.CATEGORYID"//No I18N
				+ " LEFT JOIN DevicePackageToVendor ON DevicePackage.DEVICETYPEID = DevicePackageToVendor.DEVICETYPEID LEFT JOIN VendorDetails ON DevicePackageToVendor.VENDORID = VendorDetails.VENDORID"//No I18N
				+ " WHERE DevicePackage.DEVICETYPEID = ?", 4, deviceTypeID);//No I18N
		if (rows.isEmpty())
		{
			return null;
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("DevicePackage");//No I18N
		doc.appendChild(root);
		root.setAttribute("DEVICETYPEID", String.valueOf(deviceTypeID));//No I18N
		setIfNotNull(root, "DEVICETYPE", rows.get(0)[0]);//No I18N
		setIfNotNull(root, "CATEGORY", rows.get(0)[1]);//No I18N
		setIfNotNull(root, "VENDOR", rows.get(0)[2]);//No I18N
		setIfNotNull(root, "VENDORID", rows.get(0)[3]);//No I18N
		for (String[] graph : query("SELECT GRAPHDETAILS.GRAPHID, GRAPHDETAILS.GRAPHNAME, DevicePackageToGraph.DTINTERVAL FROM DevicePackageToGraph INNER JOIN GRAPHDETAILS ON DevicePackageToGraph.GRAPHID = GRAPHDETAILS.GRAPHID WHERE DevicePackageToGraph.DEVICETYPEID = ? ORDER BY GRAPHDETAILS.GRAPHID", 3, deviceTypeID))//No I18N
		{
			Element g = doc.createElement("Graph");//No I18N
			g.setAttribute("GRAPHID", graph[0]);//No I18N
			setIfNotNull(g, "GRAPHNAME", graph[1]);//No I18N
			setIfNotNull(g, "DTINTERVAL", graph[2]);//No I18N
			root.appendChild(g);
		}
		return root;
	}

	private static void setIfNotNull(Element e, String name, String value)
	{
		if (value != null)
		{
			e.setAttribute(name, value);
		}
	}

	/** The element as XML text. */
	public String getDevicePackageContentString(Element root)
	{
		if (root == null)
		{
			return null;
		}
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");//No I18N
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(root), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DevicePackageHandler :: cannot write the template element", e);//No I18N
			return null;
		}
	}

	/** The vendor name of that id; empty when there is none. */
	public String getVendorName(long vendorID)
	{
		List<String[]> rows = query("SELECT NAME FROM VendorDetails WHERE VENDORID = ?", 1, vendorID);//No I18N
		return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
	}

	/** The names of all monitors. */
	public List<String> getGraphNames()
	{
		List<String> names = new ArrayList<String>();
		for (String[] row : query("SELECT GRAPHNAME FROM GRAPHDETAILS ORDER BY GRAPHNAME", 1))//No I18N
		{
			names.add(row[0]);
		}
		return names;
	}

	/** The template matched by the criteria (DeviceType, DeviceTypeID); empty when none is. */
	public Properties getDeviceTypeDetails(Criteria criteria) throws Exception
	{
		Properties props = new Properties();
		DataObject dobj = DataAccess.get("DevicePackage", criteria);//No I18N
		if (!dobj.isEmpty())
		{
			Row row = dobj.getFirstRow("DevicePackage");//No I18N
			props.put("DeviceType", row.get("DEVICETYPE"));//No I18N
			props.put("DeviceTypeID", ((Number) row.get("DEVICETYPEID")).longValue());//No I18N
		}
		return props;
	}

	/** The names of the devices of the template. */
	public List getDeviceListForType(Long deviceTypeID)
	{
		List devices = new ArrayList();
		for (String[] row : query("SELECT ManagedObject.NAME FROM ManagedObject INNER JOIN DevicePackage ON ManagedObject.TYPE = DevicePackage.DEVICETYPE WHERE DevicePackage.DEVICETYPEID = ?", 1, deviceTypeID))//No I18N
		{
			devices.add(row[0]);
		}
		return devices;
	}

	/** Gives the devices the new name of their template. */
	public void updateDeviceTypeNameForDevice(List devices, String newDeviceType) throws Exception
	{
		TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		for (Iterator it = devices.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			if (api != null)
			{
				ManagedObject mo = api.checkOut(name);
				if (mo != null)
				{
					mo.setType(newDeviceType);
					api.updateObject(mo, false, true);
					continue;
				}
			}
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE ManagedObject SET TYPE = ? WHERE NAME = ?"))//No I18N
			{
				ps.setString(1, newDeviceType);
				ps.setString(2, name);
				ps.executeUpdate();
			}
		}
	}

	/** Deletes a monitor and its links to the templates; false when there was no such monitor. */
	public boolean deleteCustomGraph(Long graphID, boolean fromCentral)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM DevicePackageToGraph WHERE GRAPHID = ?"))//No I18N
			{
				ps.setLong(1, graphID);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM GRAPHDETAILS WHERE GRAPHID = ?"))//No I18N
			{
				ps.setLong(1, graphID);
				boolean deleted = ps.executeUpdate() > 0;
				OpManagerLogger.printLog(2, "DevicePackageHandler :: monitor " + graphID + (deleted ? " deleted" : " not found") + (fromCentral ? " (request of the central server)" : ""));//No I18N
				return deleted;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DevicePackageHandler :: cannot delete the monitor " + graphID, e);//No I18N
			return false;
		}
	}

	/**
	 * Stores a template sent as a DevicePackage element (see getDevicePackageContent) by another
	 * server: the template, its category, vendor and monitors are matched by name, since the ids of
	 * the sender are not those of this server. An existing template of that name is updated.
	 */
	public void importDeviceTemplate(Element root) throws Exception
	{
		importDeviceTemplate(root, null);
	}

	public void importDeviceTemplate(Element root, Properties props) throws Exception
	{
		String deviceType = root.getAttribute("DEVICETYPE");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			Long id = getDeviceTypeId(deviceType);
			if (id == null)
			{
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO DevicePackage (DEVICETYPE) VALUES (?) RETURNING DEVICETYPEID"))//No I18N
				{
					ps.setString(1, deviceType);
					try (ResultSet rs = ps.executeQuery())
					{
						rs.next();
						id = rs.getLong(1);
					}
				}
			}
			linkByName(con, "DevicePackageToCategory", "CATEGORYID", "SELECT CATEGORYID FROM CategoryDefinition WHERE CATEGORYNAME = ?", id, root.getAttribute("CATEGORY"));//No I18N
			linkByName(con, "DevicePackageToVendor", "VENDORID", "SELECT VENDORID FROM VendorDetails WHERE NAME = ?", id, root.getAttribute("VENDOR"));//No I18N
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM DevicePackageToGraph WHERE DEVICETYPEID = ?"))//No I18N
			{
				ps.setLong(1, id);
				ps.executeUpdate();
			}
			org.w3c.dom.NodeList graphs = root.getElementsByTagName("Graph");//No I18N
			for (int i = 0; i < graphs.getLength(); i++)
			{
				Element g = (Element) graphs.item(i);
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO DevicePackageToGraph (DEVICETYPEID, GRAPHID, DTINTERVAL) SELECT ?, GRAPHID, ? FROM GRAPHDETAILS WHERE GRAPHNAME = ?"))//No I18N
				{
					ps.setLong(1, id);
					String interval = g.getAttribute("DTINTERVAL");//No I18N
					ps.setObject(2, interval.isEmpty() ? null : Integer.valueOf(interval), java.sql.Types.INTEGER);
					ps.setString(3, g.getAttribute("GRAPHNAME"));//No I18N
					ps.executeUpdate();
				}
			}
			OpManagerLogger.printLog(2, "DevicePackageHandler :: template " + deviceType + " imported with " + graphs.getLength() + " monitors");//No I18N
		}
	}

	private static void linkByName(Connection con, String table, String column, String lookup, long deviceTypeID, String name) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE DEVICETYPEID = ?"))//No I18N
		{
			ps.setLong(1, deviceTypeID);
			ps.executeUpdate();
		}
		if (name == null || name.isEmpty())
		{
			return;
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (DEVICETYPEID, " + column + ") " + lookup.replace("SELECT ", "SELECT ?, ")))//No I18N
		{
			ps.setLong(1, deviceTypeID);
			ps.setString(2, name);
			ps.executeUpdate();
		}
	}

	private static List<String[]> query(String sql, int columns, Object... params)
	{
		List<String[]> rows = new ArrayList<String[]>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String[] row = new String[columns];
					for (int c = 0; c < columns; c++)
					{
						row[c] = rs.getString(c + 1);
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DevicePackageHandler :: query failed: " + sql, e);//No I18N
			throw new IllegalStateException("DevicePackageHandler :: query failed: " + sql, e);//No I18N
		}
		return rows;
	}
}
