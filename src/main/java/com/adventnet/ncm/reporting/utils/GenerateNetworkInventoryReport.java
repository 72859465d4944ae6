/*
 * Produces the data rows for network inventory reports as Vectors of maps. generateReport first
 * selects the devices that match the caller's criteria, sorted on RESOURCENAME. It then runs one
 * detail query per device that adds its hardware table, vendor, backup state, custom column and
 * end-of-life rows, and flattens them into a map with fixed keys plus a hardware value map and its
 * column ordering. getCiscoInventory and interfaceList instead read joined rows through a
 * RelationalAPI connection, key each value by a localized header label, and release the data set
 * and connection in finally. The methods share no state besides the logger, so they can be called
 * in any order.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the generation of Inventory reports.
 *
 */
public class GenerateNetworkInventoryReport {


	public GenerateNetworkInventoryReport() {
	}
	
	private Logger logger=Logger.getLogger(GenerateNetworkInventoryReport.class.getName());
	  
    /**
     * This method generates the inventory reports.
     */
    public Vector generateReport(Criteria reportCriteria) throws Exception {
	// Returns one HashMap per selected device, in the order of the first query. A device's map
	// holds string keys such as IPADDRESS, VENDOR, LASTBACKUPDATE and COLUMNVALUE1, plus
	// HARDWARE_MAP and SEQUENCE_LIST. Nothing is caught here, so any failure in either query
	// reaches the caller and no partial result is returned.
	logger.log(Level.FINE, "generateReport called in GenerateNetworkInventoryReport");
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	ReportUtils.getInstance();
	Vector tableData = new Vector();

	// This first query only decides which devices appear and in which order. Of its rows, just
	// RESOURCEID, DISPLAYTYPE, ADDRESS and RESOURCENAME are read later; all other values come from
	// the per-device query.
	SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
	sq.addSelectColumn(new Column("NCMResource", "*"));
	sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
	sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
	
	Join join = new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
	sq.addJoin(join);
	join = new Join("NCMResource", "NCMResourceCustomColumn", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
	sq.addJoin(join);    
	join = new Join("NCMResource", "NCMDeviceEOL", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
	sq.addJoin(join);    
	 
	SortColumn sc = new SortColumn("NCMResource", "RESOURCENAME", true);
	sq.addSortColumn(sc);
	// The caller's criteria are applied to this joined query, so they can test columns of
	// NCMResource, NCMResourcesInfo, NCMResourceCustomColumn or NCMDeviceEOL. When no device
	// matches, the loop below never runs and an empty Vector is returned.
	sq.setCriteria(reportCriteria);
	DataObject assignedResourcesDO = persistence.get(sq);
	logger.log(Level.FINEST, "Devices for which reports to be generated : " + assignedResourcesDO);
	List resourceIDList = new ArrayList();
	Iterator itr = assignedResourcesDO.getRows("NCMResource");
	while (itr.hasNext()) {
	    resourceIDList.add(((Row) itr.next()).get("RESOURCEID"));
	}
	Row resourceRow = null;
	String personality = null;
	itr = assignedResourcesDO.getRows("NCMResource");
	while (itr.hasNext()) {
	    resourceRow = (Row) itr.next();
	    personality = (String) resourceRow.get("DISPLAYTYPE");
	    NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
	    // The hardware table is chosen per device from its DISPLAYTYPE. When the utility returns
	    // the sentinel "UnknowTableName", neither the hardware columns nor the hardware join are
	    // added, and HARDWARE_MAP stays empty.
	    String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
	    boolean isHardwareInfoAvailable = !(hardwareTableName.equals("UnknowTableName"));
	    logger.log(Level.FINEST, "HardwareTableName is : " + hardwareTableName);

	    logger.log(Level.FINEST, "Hardware info availability : " + isHardwareInfoAvailable);
	    
	    logger.log(Level.FINEST, "Going to retrieve data for the devicetype '" + personality + "', TableName : '" + hardwareTableName + "'.");
	    Row extendedRow, vendorRow, customColumnRow, eolRow;
	    HashMap rowData = new HashMap();
	    // The query object is rebuilt for every device because each one may need a different
	    // hardware table.
	    sq = new SelectQueryImpl(new Table("NCMResource"));
	    sq.addSelectColumn(new Column("NCMResource", "*"));
	    if (isHardwareInfoAvailable) {
		sq.addSelectColumn(new Column(hardwareTableName, "*"));
	    }
	    sq.addSelectColumn(new Column("NCMVendor", "*"));
	    sq.addSelectColumn(new Column("NCMOperationStateHolder", "*"));
	    sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
	    sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
	    
	    if (isHardwareInfoAvailable) {
		// Joining the hardware table with type 1 keeps the device in the detail result even if it
		// has no hardware row.
		join = new Join("NCMResource", hardwareTableName, new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
		sq.addJoin(join);
	    }
	    join = new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
	    sq.addJoin(join);
	    join = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" },
		    2);
	    sq.addJoin(join);
	    join = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
	    sq.addJoin(join);
	    join = new Join("NCMResource", "NCMOperationStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
	    sq.addJoin(join);
	    join = new Join("NCMResource", "NCMResourceCustomColumn", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
	    sq.addJoin(join);
	    join = new Join("NCMResource", "NCMDeviceEOL", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
	    sq.addJoin(join);
	    // Restricting the detail query to this device's RESOURCEID is what lets the single getRow
	    // and getFirstValue calls below read this device's own values.
	    Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
	    sq.setCriteria(criteria);
	    DataObject resourceDO = persistence.get(sq);
	    extendedRow = resourceDO.getRow("NCMResource");
	    vendorRow = resourceDO.getRow("NCMVendor");
	    // customColumnRow and eolRow are tested for null below, since a device need not have a
	    // custom column or end-of-life row.
	    customColumnRow = resourceDO.getRow("NCMResourceCustomColumn");
	    eolRow = resourceDO.getRow("NCMDeviceEOL");
	    
	    // A stored time of -1 keeps the "Not Backedup" text; any other value is formatted as a
	    // date string by NCMClientUtil.
	    long backupTime = (Long)resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME");
	    String systemDescription = (String)extendedRow.get("SYSTEMDESCRIPTION");
	    String systemLocation = (String)extendedRow.get("SYSTEMLOCATION");
	    String systemContact = (String)extendedRow.get("SYSTEMCONTACT");
	    String lastBackedupTime="Not Backedup";
	    // Description and location fall back to the literal "Not Available" only when null.
	    // Contact also falls back when empty, and it uses the localized not-available string
	    // instead.
	    systemDescription = (systemDescription == null) ? "Not Available" : systemDescription;
	    systemLocation = (systemLocation == null) ? "Not Available" : systemLocation;
	    systemContact = (systemContact == null || systemContact.isEmpty()) ? NmsUtil.GetString("jsp.commonstr.NotAvailable") : systemContact;   
	    if(backupTime!=-1)
	    {
	    	lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
	    }
	    
	    
	    rowData.put("IPADDRESS", ((String) resourceRow.get("ADDRESS")));
	    rowData.put("RESOURCEID", (Long) resourceRow.get("RESOURCEID"));
	    rowData.put("HOSTNAME", (String) resourceRow.get("RESOURCENAME"));
	    rowData.put("DEVICETYPE", personality);
	    rowData.put("VENDOR", (String) vendorRow.get("VENDORNAME"));
	    rowData.put("SERIES", ((String) extendedRow.get("SERIES")));
	    rowData.put("MODEL", ((String) extendedRow.get("MODEL")));
	    rowData.put("OSTYPE", (String) extendedRow.get("OSTYPE"));
	    rowData.put("OSVERSION", (String) extendedRow.get("OSVERSION"));
	    rowData.put("SYSTEMDESCRIPTION", systemDescription);
	    rowData.put("SYSTEMLOCATION", systemLocation);
	    rowData.put("SYSTEMCONTACT", systemContact);
	    rowData.put("LASTBACKUPDATE",lastBackedupTime);
	    String colVal1=null;
	    String colVal2=null;
	    String colVal3=null;
	    //NCMCustomColumnDetails
	    DataObject cusDobj=NCMServerUtil.getCustomColumnDetails();
	    if(customColumnRow!=null)
	      colVal1=(String) customColumnRow.get("COLUMNVALUE1");
	    if(customColumnRow!=null)
	      colVal2=(String) customColumnRow.get("COLUMNVALUE2");
	    if(customColumnRow!=null)
	      colVal3=(String) customColumnRow.get("COLUMNVALUE3");
	    // Each custom column value falls back when it is empty, null or already the localized NA
	    // text. It becomes that NA text when no custom column details exist, and otherwise the
	    // matching COLUMNVALUE in NCMCustomColumnDetails. For example, an empty COLUMNVALUE2 with
	    // a details row holding "Rack" becomes "Rack". The null test comes before the equals call,
	    // so equals is never called on null.
	    if ("".equals(colVal1) || colVal1 == null || colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA")))
	    {
	    	if(cusDobj.isEmpty())
	    	colVal1=NmsUtil.GetString("jsp.commonstr.NA");
	    		else
	    		colVal1=(String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE1");
	    }
	    if ("".equals(colVal2) || colVal2 == null || colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA")))
	    {
	    	if(cusDobj.isEmpty())
	    		colVal2=NmsUtil.GetString("jsp.commonstr.NA");
	    	else
	    		colVal2=(String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE2");
	    }
	   
	    if ("".equals(colVal3) || colVal3 == null || colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA")))
	    {
	    	if(cusDobj.isEmpty())
	    		colVal3=NmsUtil.GetString("jsp.commonstr.NA");
	    	else 
	    		colVal3=(String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE3");
	    }
	    
        rowData.put("COLUMNVALUE1",colVal1);
        rowData.put("COLUMNVALUE2",colVal2);
        rowData.put("COLUMNVALUE3",colVal3);
        // These "Not Available" defaults apply only when the device has no end-of-life row. When a
        // row exists, its date values are stored as they are, null included.
        String end_of_saledate="Not Available";
        String end_of_supportdate="Not Available";
        if(eolRow!=null)
        {
        end_of_saledate=(String) eolRow.get("ENDOFSALEDATE");
	    end_of_supportdate=(String) eolRow.get("ENDOFSUPPORTDATE");
        }
        rowData.put("ENDOFSALEDATE",end_of_saledate);
        rowData.put("ENDOFSUPPORTDATE", end_of_supportdate);  
        
	    // For each hardware column except RESOURCEID, the value is stored under its display name,
	    // or under the column name when none is mapped, and its sequence id goes under the same
	    // key, so both maps share keys. If the device has no hardware row, every key is still
	    // present with a null value. When two columns share a display name, only the one iterated
	    // later survives.
	    HashMap hardwareValueMap = new HashMap();
	    HashMap newSequenceMap = new HashMap();
	    Row specificRow;
	    String columnName = null;
	    if (isHardwareInfoAvailable) {
		specificRow = resourceDO.getRow(hardwareTableName);
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
		List columnNames = tableDefinition.getColumnNames();
		HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
		HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
		HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");
		Iterator columnItr = columnNames.iterator();
		String displayName;
		while (columnItr.hasNext()) {
		    columnName = (String) columnItr.next();
		    displayName = (String) displayColumnMap.get(columnName);
		    displayName = (displayName == null) ? columnName : displayName;
		    if (columnName.equals("RESOURCEID")) {
			continue;
		    }
		    hardwareValueMap.put(displayName, (specificRow == null) ? null : specificRow.get(columnName));
		    newSequenceMap.put(displayName, sequenceMap.get(columnName));
		}
	    }
	    rowData.put("MACADDRESS", ((String) extendedRow.get("MACADDRESS")));
	    rowData.put("IMAGEFILENAME", ((String) extendedRow.get("IMAGEFILENAME")));
	    rowData.put("SERIALNUMBER", ((String) extendedRow.get("SERIALNUMBER")));
	    rowData.put("HARDWARE_MAP", hardwareValueMap);
	    // SEQUENCE_LIST is derived by NCMClientUtil from the display-name-to-sequence map built
	    // above, whose keys match those of HARDWARE_MAP.
	    rowData.put("SEQUENCE_LIST", ncmClientUtil.getOrderedSequenceList(newSequenceMap));
	    logger.log(Level.FINEST, "DeviceInfo : " + rowData);
	    // One map is added per device, in the order of the first query.
	    tableData.addElement(rowData);
	}// end of while
	return tableData;
    }
    /**
     * Returns one map per NCMCiscoInventory row joined to its device, sorted on RESOURCENAME.
     * Values are keyed by localized labels rather than column names, so callers must look them up
     * with the same NmsUtil strings. Exceptions are logged and not rethrown, so a failure yields
     * the rows read before it, possibly none.
     */
    public Vector getCiscoInventory(Criteria criteria) {
		Vector tableData = new Vector();
		SelectQuery sq = new SelectQueryImpl( new Table( "NCMCiscoInventory" ));
		sq.addJoin(new Join("NCMCiscoInventory","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
		sq.setCriteria(criteria);
		RelationalAPI relapi = RelationalAPI.getInstance();
	    Connection conn = null;
	    Map map = new HashMap();
	    DataSet ds = null;
	    try
	    {
	        // The connection is taken inside try so that the finally block releases the data set
	        // and connection whether the query succeeds or fails.
	        conn = relapi.getConnection();
			sq.addSelectColumn(new Column("NCMCiscoInventory","*"));	
			sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
			sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
			SortColumn sortColumn = new SortColumn("NCMResource", "RESOURCENAME", true);
			sq.addSortColumn(sortColumn);
			ds=relapi.executeQuery(sq, conn);
	        while(ds.next()) {
				Map rowData = new HashMap();
				String naStr = NmsUtil.GetString("jsp.commonstr.NA");
                rowData.put(NmsUtil.GetString("ncm.acd.Hostname"),ds.getValue("RESOURCENAME"));
                rowData.put(NmsUtil.GetString("ncm.acd.Name"),ds.getValue("NAME"));
                String desc=(String)ds.getValue("DESCR");
                // Null or empty description, PID, VID and serial number become the localized NA
                // text. Host name and name are stored unchanged, null included.
                if(desc==null || "".equals(desc))
                    desc = naStr;
                rowData.put(NmsUtil.GetString("ncm.acd.Description"),desc);
                String pid=(String)ds.getValue("PID");
                if(pid==null || "".equals(pid))
                    pid = naStr;
                rowData.put(NmsUtil.GetString("ncm.acd.Product_Version"),pid);
                String vid=(String)ds.getValue("VID");
                if(vid==null || "".equals(vid))
                    vid = naStr;
                rowData.put(NmsUtil.GetString("ncm.acd.Version_No"),vid);
                String sn=(String)ds.getValue("SN");
                if(sn==null || "".equals(sn))
                    sn = naStr;
                rowData.put(NmsUtil.GetString("ncm.acd.Serial_No"),sn);
				tableData.addElement(rowData);
			}
	    }
	    catch(Exception e) {
	       logger.log(Level.SEVERE,"Exception in Cisco Inventory:", e);
	    }
	    finally
	    {
	    	NCMServerUtil.closeDataSet(ds);
	        NCMServerUtil.closeConnection(conn);
	    }
        return tableData;
	}
	 /**
	  * Returns one map per NCMResourceInterfaceInfo row joined to its device, sorted by device
	  * name and then interface name, and keyed by localized labels. Exceptions inside the try are
	  * logged and not rethrown, so callers receive the rows read so far.
	  */
	 public Vector interfaceList(Criteria criteria) throws Exception {
			Vector tableData = new Vector();
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMResourceInterfaceInfo" ));
			sq.addJoin(new Join("NCMResourceInterfaceInfo","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1));
			sq.addSelectColumn(new Column("NCMResourceInterfaceInfo","*"));	
			sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
			sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
			List sortColumn = new ArrayList();
			sortColumn.add(new SortColumn("NCMResource", "RESOURCENAME", true));
			sortColumn.add(new SortColumn("NCMResourceInterfaceInfo", "INTERFACENAME", true));
			sq.addSortColumns(sortColumn);
			sq.setCriteria(criteria);
			RelationalAPI relapi = RelationalAPI.getInstance();
		    Connection conn = null;
	        DataSet ds = null;
	        List resourceIdList = new ArrayList();
	        try
	        {
		        // As in getCiscoInventory, the finally block closes the data set and connection on
		        // both the success and failure paths.
		        conn = relapi.getConnection();
		        ds=relapi.executeQuery(sq, conn);
		        while(ds.next())
		      {  String naStr =NmsUtil.GetString("jsp.commonstr.NA");
	    		Map rowData = new HashMap();
	    		rowData.put(NmsUtil.GetString("ncm.acd.Hostname"),ds.getValue("RESOURCENAME"));
	    		String infName=(String)ds.getValue("INTERFACENAME");
	    		// Only interface name and IP address are replaced by the localized NA text when
	    		// null or empty. Type, statuses, speeds and netmask are stored as read.
	    		if(infName==null || "".equals(infName))
	    			infName = naStr;
	    		rowData.put(NmsUtil.GetString("ncm.acd.Name"),infName);
	    		String ip=(String)ds.getValue("IPADDRESS");
	    		if(ip==null || "".equals(ip))
	    			ip = naStr;
	    		rowData.put(NmsUtil.GetString("jsp.commonstr.IpAddress"),ip);
	    		rowData.put(NmsUtil.GetString("opu.views.TYPE"),ds.getValue("IFTYPE"));
	    		rowData.put(NmsUtil.GetString("opu.views.ADMIN_STATUS"),ds.getValue("IFADMINSTATUS"));
	    		rowData.put(NmsUtil.GetString("ncm.interface.operStat"),ds.getValue("IFOPERSTATUS"));
	    		rowData.put(NmsUtil.GetString("index.Inspeed"),ds.getValue("IFINSPEED"));
	    		rowData.put(NmsUtil.GetString("index.Outspeed"),ds.getValue("IFOUTSPEED"));
	    		rowData.put(NmsUtil.GetString("Netmask"),ds.getValue("IFNETMASK"));
	    		tableData.addElement(rowData);
	        	}
	        }
	
	        catch(Exception e)
	        {
	        	logger.log(Level.SEVERE,"Exception is:",e);
	        }
	        finally
	        {
	        	NCMServerUtil.closeDataSet(ds);
	            NCMServerUtil.closeConnection(conn);
	        }
	        return tableData;
		}

}
