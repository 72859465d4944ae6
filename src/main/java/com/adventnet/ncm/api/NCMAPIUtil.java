/*
 * Builds payloads for a REST API layer: comma-joined ID strings, string maps and filtered views of
 * JSON rows, plus per-device interface and Cisco inventory lists read from the database. The three
 * list methods each open a connection and run one select query. Each groups the rows into a map
 * keyed by RESOURCEID, whose values are lists of per-row maps in result order, and closes the data
 * set and connection in a finally block. Interface query building is delegated to
 * RESTApiQueryUtil, and template expansion in filterJSONArray to CLIConfigletUtil.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMAPIUtil {
	private static final Logger LOGGER = Logger.getLogger(NCMAPIUtil.class.getName());
	/**
	 * Created lazily by getInstance and then returned on every later call.
	 */
	private static NCMAPIUtil instance = null;
	
	private RelationalAPI relapi = RelationalAPI.getInstance();
	private NCMAPIUtil() {
		
	}
	
	public static NCMAPIUtil getInstance() {
		if (instance == null) {
			instance = new NCMAPIUtil();
		}
		return instance;
	}
	
	/**
	 * Joins the elements in list order with commas and no spaces, each rendered through
	 * StringBuilder.append, so [4, 7, 9] gives "4,7,9". A null or empty list gives "", and a null
	 * element appears as "null".
	 */
	public String getCommaSeparatedString(List values) {
		StringBuilder builder = new StringBuilder();
		if(values != null) {
			for(int i = 0; i <values.size();i++) {
	            if(i == 0) {
	                builder.append(values.get(i));
	            } else {
	                builder.append(","+values.get(i));
	            }
	        }
		}
		return builder.toString();
	}
	
	/**
	 * Same joining for a long array: {10L, 20L} gives "10,20", and a null array gives "".
	 */
	public String getCommaSeparatedString(long[] values) {
		StringBuilder builder = new StringBuilder();
		if(values != null) {
			for(int i = 0; i <values.length;i++) {
	            if(i == 0) {
	                builder.append(values[i]);
	            } else {
	                builder.append(","+values[i]);
	            }
	        }
		}
		return builder.toString();
	}
	
	/**
	 * Copies every top-level key with its value's toString(), so nested objects and arrays become
	 * their JSON text and JSONObject.NULL becomes "null"; json must not be null.
	 */
	public HashMap<String, String> toStringMap(JSONObject json) {
		HashMap<String, String> stringMap = new HashMap<String, String>();
	    for(String key:json.keySet()) {
	        stringMap.put(key, json.get(key).toString());
	    }
		return stringMap;
	}
	
	
	public String getCommaSeparatedString(int[] values) {
		StringBuilder builder = new StringBuilder();
		if(values != null) {
			for(int i = 0; i <values.length;i++) {
	            if(i == 0) {
	                builder.append(values[i]);
	            } else {
	                builder.append(","+values[i]);
	            }
	        }
		}
		return builder.toString();
	}
	
	/**
	 * Returns the raw value when the key is present and an empty string rather than null when it
	 * is absent, so callers can print or append the result without a null check.
	 */
	public Object getValueIfExists(JSONObject obj, String key) {
		if(obj.has(key)) {
			return obj.get(key);
		}
		return "";
	}
	
	/**
	 * Projects each row onto new keys: fields maps output key to source key, and every row yields
	 * one output object at the same position, possibly empty. The first matching case wins. A
	 * source key present in the row is copied as is, so a row holding its own "id" keeps it.
	 * Otherwise a key containing "$" is expanded as a template, and otherwise "array_index" or
	 * "id" (any case) stores the row's index. Keys matching none of these are left out. Example:
	 * fields {"Name":"NAME","Idx":"id"} on row 3 {"NAME":"r1"} gives {"Name":"r1","Idx":3}.
	 */
	public JSONArray filterJSONArray(JSONArray jsonArray, Map<String, String> fields) {
		JSONArray filteredArrayJSON = new JSONArray();
		for(int i=0; i<jsonArray.length(); i++) {
			JSONObject row = jsonArray.getJSONObject(i);
			JSONObject filterRow = new JSONObject();
			for(String key: fields.keySet()) {
				String originalKey = fields.get(key);
				if(row.has(originalKey)) {
					filterRow.put(key, row.get(originalKey));
				}
				else if(originalKey.contains("$")) {
					// Template parameters are filled from the row, and any the row lacks are
					// rendered as "-". If the template names no parameters, the output key is
					// omitted.
					List<String> parameters = CLIConfigletUtil.getInstance().getParameter(originalKey);
					if(parameters.size() > 0) {
						HashMap paramMap = new HashMap();
						for(String param: parameters) {
							if(row.has(param)) {
								paramMap.put(param, row.get(param));
							}
							else {
								paramMap.put(param, "-");
							}
						}
						String parsedOutput = CLIConfigletUtil.getInstance().parseTemplate(originalKey, paramMap);
						filterRow.put(key, parsedOutput);
					}
				}
				else if("array_index".equalsIgnoreCase(originalKey) || "id".equalsIgnoreCase(originalKey)) {
					filterRow.put(key, i);
				}
			}
			filteredArrayJSON.put(filterRow);
		}
		return filteredArrayJSON;
	}
	
	/**
	 * Returns RESOURCEID -> list of interface maps with display keys (InterfaceName, IpAddress,
	 * Type, AdminStatus, OperStatus, InSpeed, OutSpeed) and the interface ID under "id". Every
	 * string column that is null or empty is replaced by the localized "NA" text. Failures are
	 * logged and rethrown after the resources are closed.
	 */
	public Map interfaceList(List resIds) throws Exception {
		NCMLookupUtil.getInstance().getPersistence();
		List intfAdminStatusList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getInterfaceListQuery(resIds);
		
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		Map invMap = new HashMap();
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				List intfList = new ArrayList();
				// Rows for a device already seen append to its existing list, and the put below
				// stores the same list again, so two rows with RESOURCEID 5 give {5: [row1,
				// row2]}.
				if (invMap.containsKey((ds).getValue("RESOURCEID"))) {
					intfList = (List)invMap.get((ds).getValue("RESOURCEID"));
				}
				Map rowData = new HashMap();
				String naStr = NmsUtil.GetString("jsp.commonstr.NA");
				rowData.put("id", (ds).getValue("RESOURCEINTERFACEID"));
				
				String name = (String)(ds).getValue("INTERFACENAME");
				if (name == null || "".equals(name)) {
					name = naStr;
				}
				rowData.put("InterfaceName", name);
				String IpAddress = (String)(ds).getValue("IPADDRESS");
				if (IpAddress == null || "".equals(IpAddress)) {
					IpAddress = naStr;
				}
				rowData.put("IpAddress", IpAddress);
				String ifType = (String)(ds).getValue("IFTYPE");
				if (ifType == null || "".equals(ifType)) {
					ifType = naStr;
				}
				rowData.put("Type", ifType);
				String adminStat = (String)(ds).getValue("IFADMINSTATUS");
				if (adminStat == null || "".equals(adminStat)) {
					adminStat = naStr;
				}
				rowData.put("AdminStatus", adminStat);
				String operStat = (String)(ds).getValue("IFOPERSTATUS");
				if (operStat == null || "".equals(operStat)) {
					operStat = naStr;
				}
				rowData.put("OperStatus", operStat);
				String inSpeed = (String)(ds).getValue("IFINSPEED");
				if (inSpeed == null || "".equals(inSpeed)) {
					inSpeed = naStr;
				}
				rowData.put("InSpeed", inSpeed);
				String outSpeed = (String)(ds).getValue("IFOUTSPEED");
				if (outSpeed == null || "".equals(outSpeed)) {
					outSpeed = naStr;
				}
				rowData.put("OutSpeed", outSpeed);

				intfList.add(rowData);
				invMap.put((ds).getValue("RESOURCEID"), intfList);
			} 
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
			throw e;
		} finally {
			// The data set is closed before the connection it was read through, on success and on
			// failure alike.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return invMap;
	}
	
	
	/**
	 * Same grouping as interfaceList, but with upper-case, column-style keys and an extra NETMASK
	 * entry. Only INTERFACENAME and IPADDRESS get the "NA" fallback; type, status, speed and
	 * netmask values pass through as read, null included.
	 */
	public Map getV2InterfacesList(List resIds) throws Exception {

		NCMLookupUtil.getInstance().getPersistence();
		List intfAdminStatusList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getInterfaceListQuery(resIds);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		Map invMap = new HashMap();
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				List intfList = new ArrayList();
				if (invMap.containsKey((ds).getValue("RESOURCEID"))) {
					intfList = (List) invMap.get((ds).getValue("RESOURCEID"));
				}
				Map rowData = new HashMap();
				String naStr = NmsUtil.GetString("jsp.commonstr.NA");
				rowData.put("id", (ds).getValue("RESOURCEINTERFACEID"));

				String name = (String) (ds).getValue("INTERFACENAME");
				if (name == null || "".equals(name)) {
					name = naStr;
				}
				rowData.put("INTERFACENAME", name);
				String ipAddress = (String) (ds).getValue("IPADDRESS");
				if (ipAddress == null || "".equals(ipAddress)) {
					ipAddress = naStr;
				}
				rowData.put("IPADDRESS", ipAddress);
				rowData.put("IFTYPE", (ds).getValue("IFTYPE"));
				rowData.put("ADMINSTAT", (ds).getValue("IFADMINSTATUS"));
				rowData.put("OPERSTAT", (ds).getValue("IFOPERSTATUS"));
				rowData.put("INSPEED", (ds).getValue("IFINSPEED"));
				rowData.put("OUTSPEED", (ds).getValue("IFOUTSPEED"));
				rowData.put("NETMASK", (ds).getValue("IFNETMASK"));

				intfList.add(rowData);
				invMap.put((ds).getValue("RESOURCEID"), intfList);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
			throw e;
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return invMap;

	}
	/**
	 * Returns RESOURCEID -> list of Cisco inventory entries, each keyed by INVENTORY_ID under "id"
	 * and carrying the device's RESOURCENAME from the joined NCMResource table. resourceIDList
	 * must hold Long values, since it is copied into a Long[] for the criteria, and a null list
	 * throws before any connection is opened.
	 */
	public Map getCiscoInventory(List resourceIDList) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCiscoInventory")); // No I18N
		sq.addJoin(new Join("NCMCiscoInventory", "NCMResource", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, 2)); // No I18N
		Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"),(Long[])(Long[])resourceIDList.toArray(new Long[resourceIDList.size()]),8); // No I18N
		sq.setCriteria(criteria);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		Map invMap = new HashMap();
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			sq.addSelectColumn(new Column("NCMCiscoInventory", "*")); // No I18N
			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME")); // No I18N
			sq.addSelectColumn(new Column("NCMResource", "RESOURCEID")); // No I18N
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				List list = new ArrayList();
				if (invMap.containsKey((ds).getValue("RESOURCEID"))) {
					list = (List)invMap.get((ds).getValue("RESOURCEID"));
				}
				Map rowData = new HashMap();
				String naStr = NmsUtil.GetString("jsp.commonstr.NA");
				rowData.put("id", (ds).getValue("INVENTORY_ID")); // No I18N
				// NAME and RESOURCENAME are copied as read, while DESCR, PID, VID and SN fall back
				// to the localized "NA" text when null or empty.
				rowData.put("RESOURCENAME", ds.getValue("RESOURCENAME")); // No I18N
				rowData.put("NAME", ds.getValue("NAME")); // No I18N
				String desc = (String)(ds).getValue("DESCR");
				if (desc == null || "".equals(desc)) {
					desc = naStr;
				}
				rowData.put("DESCR", desc); // No I18N
				String pid = (String)(ds).getValue("PID");
				if (pid == null || "".equals(pid)) {
					pid = naStr;
				}
				rowData.put("PID", pid); // No I18N
				String vid = (String)(ds).getValue("VID");
				if (vid == null || "".equals(vid)) {
					vid = naStr;
				}
				rowData.put("VID", vid); // No I18N
				String sn = (String)(ds).getValue("SN");
				if (sn == null || "".equals(sn)) {
					sn = naStr;
				}
				rowData.put("SN", sn); // No I18N
				list.add(rowData);
				invMap.put((ds).getValue("RESOURCEID"), list);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
			throw e;
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return invMap;
	}

}
