/*
 * Keeps fault settings as name/value strings in the FaultSettings table and mirrors them in a
 * static synchronized map that every getter reads. The first getInstance call loads the map. On a
 * fresh start outside server role 2 the defaults are written to both the table and the map;
 * otherwise every stored row is read in. Flag getters parse the cached strings, severity colors
 * are read and updated through the same map, and the color helpers turn a hex code into RGB and
 * into a lighter shade of it.
 */
package com.calvodex.opmanager.fault.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/*Handles the fault settings properties stored in the FaultSettings table.
Example :==
1) Trap and event log message formatter flags
2) Cycle setting for all alerts
3) Severity color codes

*/

public class FaultSettingsHandler
{
   /**
    * Cache of PROPNAME to PROPVAL; each table write in this class is followed by a put here, so
    * reads need no query.
    */
   private static final Map<String,String> FAULT_SETTINGS_MAPS = Collections.synchronizedMap(new HashMap<>());
   
   /**
    * Parallel to DEFAULTSEVERITYCOLORCODES: the color at index i belongs to the severity at index
    * i, so both arrays must keep the same length and order.
    */
   public static final String [] DEFAULTSEVERITIES = {"critical","trouble","attention","servicedown","clear","info","unmanaged"};
   public static final String [] DEFAULTSEVERITYCOLORCODES = { "#fa5b5a","#faad5a","#e8de65","#ac4cab","#46bb7d","#626262","#7f7f7f"};
   
   private static FaultSettingsHandler faultSettingsHandler = null;
   
   private FaultSettingsHandler()
   {
	   loadFaultSettingsProps();
   }
   
   public static synchronized FaultSettingsHandler getInstance()
   {
	   if(faultSettingsHandler==null)
	   {
		   faultSettingsHandler=new FaultSettingsHandler();
	   }
	   return faultSettingsHandler;
   }
   
   private void loadFaultSettingsProps()
   {
	   // Only the fresh-start path writes defaults; on any other start, an empty table leaves the
	   // map empty and every flag reads false.
	   if(NmsUtil.isFreshStart() && NmsUtil.getServerRole()!=2)
		{
			//fresh start: store the default settings
			addProperties(getDefaultProperties());
		}
		else
		{
			try
			{
				SelectQuery sq = new SelectQueryImpl(new Table("FaultSettings"));
				sq.addSelectColumn(new Column("FaultSettings", "*"));

				DataObject dObj = DataAccess.get(sq);
				if((dObj != null) && (!dObj.isEmpty()))
				{
					Iterator itr = dObj.getRows("FaultSettings");
					while(itr.hasNext())
					{
						Row row = (Row)itr.next();
						// Values are cast to String; when several rows share a PROPNAME, the last
						// one read wins.
						FAULT_SETTINGS_MAPS.put((String)row.get("PROPNAME"),(String)row.get("PROPVAL"));
						
					}
				}
			}catch(DataAccessException e)
			{
				NmsLogMgr.faultErr.fail("Exception while initiating FaultSettingsProps",e);
			}
		}
   }
   
   private void addProperties(Properties faultProps)
	{
		try {

			// Each property is added in its own DataObject; because the try wraps the whole loop,
			// the first failure stops it and later properties are neither stored nor cached.
			for (String propName : faultProps.stringPropertyNames()) {
				String propVal = faultProps.getProperty(propName);
				DataObject dObj = new WritableDataObject();
				Row row = new Row("FaultSettings");
				row.set("PROPNAME", propName);
				row.set("PROPVAL", propVal);
				dObj.addRow(row);
				DataAccess.add(dObj);
				FAULT_SETTINGS_MAPS.put(propName,propVal);
			}
		} catch (Exception e) {
			NmsLogMgr.faultErr.fail("Exception while adding properties to FaultSettings", e);
		}
	}
   
   private Properties getDefaultProperties()
	{
	    String[] severities = DEFAULTSEVERITIES;
	    String[] severityColorCodes = DEFAULTSEVERITYCOLORCODES;
		Properties prop = new Properties();
		prop.setProperty("isEventLogMessageFormatter","true");
		prop.setProperty("isTrapMessageFormatter","true");
		//cycle property for all alerts, disabled by default
		prop.setProperty("enableCycleForAllAlerts","false");
		for (int i = 0; i < severities.length; i++)
		{
			prop.setProperty(severities[i],severityColorCodes[i]);
		}
		return prop;
	}
   
   public boolean isTrapMsgFormatterEnabled(){
	   // Boolean.valueOf returns false for a missing key or for any text other than true, ignoring
	   // case.
	   return Boolean.valueOf(FAULT_SETTINGS_MAPS.get("isTrapMessageFormatter"));
   }
   
   public boolean isEventLogMsgFormatterEnabled(){
	   return Boolean.valueOf(FAULT_SETTINGS_MAPS.get("isEventLogMessageFormatter"));
   }
   public boolean isAllAlertsCycleEnabled() {
   	return Boolean.valueOf(FAULT_SETTINGS_MAPS.get("enableCycleForAllAlerts"));
   }
   
   public Map<String,String>getSeverityColorCodesCache(){
	   // Builds a fresh map on each call that holds only the default severity names; a name absent
	   // from the cache maps to null.
	   HashMap<String, String> severityColorMap = new HashMap<>();
	   String [] severities = DEFAULTSEVERITIES;
	   for(String severity :severities){
		   severityColorMap.put(severity,FAULT_SETTINGS_MAPS.get(severity));
	   }
	   return severityColorMap;
   }
   
   public void updateSeverityColors(Properties faultSeverityColors) throws DataAccessException
   {
	  try{
		  Enumeration en = faultSeverityColors.keys();
		  while(en.hasMoreElements()){
			  String severityName= (String)en.nextElement();
			  // Only existing rows are changed: a severity name with no row in the table updates
			  // nothing there but still goes into the cache.
			  UpdateQuery query = new UpdateQueryImpl("FaultSettings");
			  query.setUpdateColumn("PROPVAL", faultSeverityColors.getProperty(severityName));
			  // comparison 0: PROPNAME equals the severity name
			  Criteria cr = new Criteria(new Column("FaultSettings", "PROPNAME"), severityName, 0);
			  query.setCriteria(cr);
			  DataAccess.update(query);
			  FAULT_SETTINGS_MAPS.put(severityName,faultSeverityColors.getProperty(severityName));
		  }
		  OpManagerLogger.printLog(4,
					"Severity colors updated : color properties : " + faultSeverityColors);
	    }catch(DataAccessException e){
	    NmsLogMgr.faultErr.fail("Exception while updating colors into faultsettings", e);
	    // Database errors are rethrown after logging, while other exceptions, such as a non-String
	    // key, are only logged; in both cases the entries already processed stay updated.
	    throw e;
	    }catch(Exception e){
	    NmsLogMgr.faultErr.fail("Exception while updating colors into faultsettings", e);
	  }
   }
   
   /**
    * Converts hex as String to decimal rgb
    */
   public int[] hexToRgb(String colorCodeToGetRGB) {
	   // Every '#' is removed and the first six remaining characters are parsed as hex pairs, e.g.
	   // "#ff8000" gives {255, 128, 0}; fewer than six characters throws
	   // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
	   colorCodeToGetRGB = colorCodeToGetRGB.replace("#", "");
	   int r = Integer.parseInt(colorCodeToGetRGB.substring(0, 2), 16);
	   int g = Integer.parseInt(colorCodeToGetRGB.substring(2, 4), 16);
	   int b = Integer.parseInt(colorCodeToGetRGB.substring(4, 6), 16);
	    return new int[]{r,g,b};
   }
   
   /**
    * Takes in RGB color and gives its lighter shade RGB
    */
   public int[] getLighterShadeOfRGBColor(int[] colorCodeRGB){
	   return calculateLighterShadeRGB(colorCodeRGB);
   }
   
   /**
    * Moves each RGB component halfway towards 255
    */
   public int[] calculateLighterShadeRGB(int[] colorCodeRGB) {
	   	// Each channel moves halfway to 255 and the cast truncates, e.g. {100, 0, 255} becomes
	   	// {177, 127, 255}.
	   	double percentValue = 0.5;
	   	int r = (int) (colorCodeRGB[0] + (255 - colorCodeRGB[0]) * percentValue);
	   	int g = (int) (colorCodeRGB[1] + (255 - colorCodeRGB[1]) * percentValue);
	   	int b = (int) (colorCodeRGB[2] + (255 - colorCodeRGB[2]) * percentValue);
	   	
	   	// Inputs up to 255 never exceed 255 here; the caps only take effect for larger inputs.
	   	r = Math.min(r, 255);
	   	g = Math.min(g, 255);
	   	b = Math.min(b, 255);
	   	
	    return new int[]{r, g, b};
 }

  
}
