/*
 * Reads and writes NetFlow generator records in the NetFlow_Generator table and keeps the
 * in-memory NFGDetails cache in step with them. One eagerly created instance, reached through
 * getInstance, serves all callers. populateAllNFGDetails loads every non-deleted row into the
 * cache, addNewNFG creates or re-enables one generator when its sensor type gains a "0", and
 * updateNFGState writes a state to both the table and the cached object. getNfgInfo builds display
 * maps from the table, the interface's last contact time and the last 24 hours of NFG_STATS rows
 * summed by getFlowCount. The methods catch exceptions from their database work and print them, so
 * callers see failure only as false, 0, partial results or nothing.
 */
package com.adventnet.nfg.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.api.APIUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.opmeenfa.service.OPMEENFAUtil;
import com.adventnet.opmeenfa.util.ProbeDeviceConfigHandler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to get NFG Details
 * 
 */

public class NFGUtil {
    
    public static long maxNfgID = 1;
    private Logger logger = Logger.getLogger("com.adventnet.nfg");
    /**
     * Built when the class loads, which also sets up the locale and resource bundle fields below,
     * so a missing bundle fails class initialization.
     */
    private static NFGUtil nfgUtilInstance = new NFGUtil();
    
    public static NFGUtil getInstance(){
        return nfgUtilInstance;
    }
   
    /**
     * The locale is read from NetFlowUtil.Localevalue once, when the single instance is built.
     */
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",loc);

     /**
     * Constants
     */
    public static final long NFG_INTERFACE_ID=6566;
    
    /**
     * Method to add new NFG Details
     */
    public void addNewNFG(long nfgID, String oldSensorType, String newSensorType) {
        try {
            SensorBean sensor=SensorBean.getSensor(nfgID);
            // contains is a substring test, so a new type "10" also qualifies; when the condition
            // fails nothing is written and the sensor IP is not added to SensorUtil.nfgIPs.
            if(!oldSensorType.contains("0") && newSensorType.contains("0")) {
                String dispName = sensor.getSensorName();                        
                SelectQueryImpl sq= new SelectQueryImpl(new Table("NetFlow_Generator"));
                sq.addSelectColumn(new Column("NetFlow_Generator","*"));
                // No state filter here, so a row in any state, including NFG_DELETED, sends
                // control to the re-enable branch.
                sq.setCriteria(new Criteria(new Column("NetFlow_Generator","SENSOR_ID"),nfgID,QueryConstants.EQUAL));
                DataObject dObj = DataAccess.get(sq);
                NFGDetails nfgDet= new NFGDetails();
                // With no stored row a new one is added enabled with 2000 flows and cached; an
                // existing row, even a deleted one, is switched back to enabled and cached if missing.
                if(dObj.isEmpty()) {
                    DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
                    Row collpropsrow = new Row("NetFlow_Generator"); 
                    collpropsrow.set("SENSOR_ID", nfgID);
                    collpropsrow.set("STATE", 0L);
                    collpropsrow.set("DISPLAY_NAME", dispName);
                    // Only the first of the comma-separated configured listener ports is used,
                    // e.g. "9996,2055" gives "9996".
                    String listenerPort = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",")[0];                    
                    collpropsrow.set("LISTENER_PORT", listenerPort);                    
                    collpropsrow.set("FLOW_COUNT", 2000);                    
                    dataObject.addRow(collpropsrow);
                    // The row is persisted before the cache entry is made, so a failed add jumps
                    // to the catch with the cache untouched.
                    dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
                    nfgDet.setNFGProperties(nfgID, 0,listenerPort, 2000, dispName);      
                    NFGDetails.addNFGDetails(nfgDet);
                }else{
                    // updateNFGState already sets the state on a cached object, so only a
                    // generator missing from the cache needs building from the row.
                    updateNFGState(nfgID, NFGDetails.NFG_ENABLED);                                
                    if(NFGDetails.getNFGDetails(nfgID) == null) {
                        Row nfgRow = dObj.getFirstRow("NetFlow_Generator");
                        // Port, flow count and display name come from the stored row; the state is
                        // set to enabled to match the update just made.
                        nfgDet.setNFGProperties(nfgID, NFGDetails.NFG_ENABLED, (String)nfgRow.get("LISTENER_PORT"), (Long)nfgRow.get("FLOW_COUNT"), (String)nfgRow.get("DISPLAY_NAME"));
                        NFGDetails.addNFGDetails(nfgDet);
                    }
                }                
                // Reached from both branches once the generator is stored or re-enabled.
                SensorUtil.nfgIPs.add(sensor.getSensorIP());
            }                      
        }
        catch(Exception uex){
            // The error is printed and logged but not rethrown, so the caller cannot tell whether
            // the generator was added.
            uex.printStackTrace();
            logger.info("Problem while adding NFG Details");
        }
    }
    
    /**
     * Fills the cache from every row whose STATE is not NFG_DELETED; ids already cached are
     * replaced, and cached ids with no such row stay as they are.
     */
    public void populateAllNFGDetails() {    	
        try {
            String nfgProp = "NetFlow_Generator";
            SelectQueryImpl confSel= new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp,"*"));
            Criteria c1 = new Criteria(new Column(nfgProp,"STATE"), new Long(NFGDetails.NFG_DELETED), QueryConstants.NOT_EQUAL);
            confSel.setCriteria(c1);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);                
            Iterator confIter = confDataObj.getRows(nfgProp);
            while(confIter.hasNext()) {
                Row nfgPropRow = (Row)confIter.next();
                Long nfgId = (Long)nfgPropRow.get("SENSOR_ID");
                Long state = (Long)nfgPropRow.get("STATE");
                String port = (String)nfgPropRow.get("LISTENER_PORT");
                Long fCount = (Long)nfgPropRow.get("FLOW_COUNT");
                String dispName = (String)nfgPropRow.get("DISPLAY_NAME");
                NFGDetails nfgDet= new NFGDetails();
                // STATE and FLOW_COUNT are unboxed here, so a null in either throws, ending the
                // loop with only the earlier rows cached.
                nfgDet.setNFGProperties(nfgId,state, port,fCount, dispName);
                NFGDetails.addNFGDetails(nfgDet);
            } 
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * A sensorID of -1 selects every non-deleted generator, sorted by SENSOR_ID ascending, while
     * any other value narrows to that id. ret must already hold a HashMap at index 0 carrying the
     * key "ip"; each row writes its fields into that same map and appends it to ret again.
     */
    public void getNfgInfo(long sensorID, String tZone, ArrayList ret) {
        try {
            String nfgProp = "NetFlow_Generator";
            SelectQueryImpl confSel= new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp,"*"));
            confSel.addSortColumn(new SortColumn(new Column(nfgProp,"SENSOR_ID"), true));
            Criteria stateCri = new Criteria(new Column(nfgProp,"STATE"), Long.valueOf(NFGDetails.NFG_DELETED), QueryConstants.NOT_EQUAL);              
            if(sensorID != -1) {
                stateCri = stateCri.and(new Criteria(new Column(nfgProp,"SENSOR_ID"), sensorID, QueryConstants.EQUAL));       
            }                
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);                
            Iterator confIter = confDataObj.getRows(nfgProp);
            while(confIter.hasNext()) {
                HashMap nfgDet = (HashMap)ret.get(0);
                Row nfgPropRow = (Row)confIter.next();                
                Long sensor_id = (Long)nfgPropRow.get("SENSOR_ID");
                nfgDet.put("id",sensor_id);                
                nfgDet.put("name", (String)nfgPropRow.get("DISPLAY_NAME"));                
                nfgDet.put("selectedListenerPort", (String)nfgPropRow.get("LISTENER_PORT"));
                nfgDet.put("flowProcessing", true);
                // The full array of configured listener ports is offered, not just the selected
                // one.
                nfgDet.put("availableListenerPort", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(","));
                String rIP = (String)((HashMap)ret.get(0)).get("ip");
                // The generator's interface is looked up by the "ip" value and NFG_INTERFACE_ID;
                // -1 means none was found and leads to the placeholder branch.
                long id = ApiDBUtil.getInstance().getInterfaceID(rIP, NFGUtil.NFG_INTERFACE_ID);
                if(id != -1){
                    long lastContactTime = NetFlowUtil.getInstance().getInterfaceLastContactTime(id);
                    // A last contact earlier than server start is shown as "-" instead of a
                    // timestamp.
                    if(lastContactTime < NetFlowUtil.getInstance().getServerStartTime()) {
                        nfgDet.put("lastFlowTime", "-");
                    }else{
                        String tmeString = APIUtil.getInstance().    getTimeInDateFormat(lastContactTime,tZone, "yyyy-MM-dd HH:mm:ss");   
                        nfgDet.put("lastFlowTime", tmeString);
                    }                    
                    nfgDet.put("interfaceID", id);
                    // flow holds {flows sent, flows dropped, stats row count} for the last 24
                    // hours.
                    long[] flow = getFlowCount(sensor_id);
                    if(flow[2] > 0) {
                        // Each stats row is taken as five minutes, e.g. 3000 flows over 12 rows
                        // gives 60 minutes and "50 flow(s) per minute"; the long division drops
                        // any remainder.
                        long mins = flow[2] * 5;
                        nfgDet.put("flowRate", flow[0]/mins + " flow(s) per minute");
                        nfgDet.put("flowCount", flow[0]);
                    }else{
                        nfgDet.put("flowRate", "-");
                        nfgDet.put("flowCount", flow[0]);
                    }
                    // flowDrop is added only when drops occurred; otherwise any earlier value is
                    // removed from the map.
                    if(flow[1] > 0)
                        nfgDet.put("flowDrop", flow[1]+" flow(s) dropped in last 24 hours. Kindly contact support@flowtool.example");
                    else
                        nfgDet.remove("flowDrop");
                } else {
                    // interfaceID is still recorded, as -1, alongside the "-" placeholders.
                    nfgDet.put("lastFlowTime", "-");
                    nfgDet.put("interfaceID", id);
                    nfgDet.put("flowRate", "-");
                    nfgDet.put("flowCount", "-");                    
                }
                ret.add(nfgDet);
            } 
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the state to the generator's STATE column first and then mirrors it onto the cached
     * object if one exists; when the update throws, false is returned and the cache keeps its old
     * state.
     */
    public boolean updateNFGState(long id, long state) {
        try {
            String collTable = "NetFlow_Generator";
            Column nfgID = new Column("NetFlow_Generator", "SENSOR_ID");
            Criteria cri = new Criteria(nfgID, id, QueryConstants.EQUAL);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn("STATE", state);                
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            if(NFGDetails.getNFGDetails(id) != null)
                NFGDetails.getNFGDetails(id).setState(state);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;            
        }
    }
    
    /**
     * Returns the SENSOR_ID of the first NetFlow_Sensor row with this IP, STATE equal to
     * NFG_ENABLED and SENSOR_TYPE other than 1, or 0 when no row matches or the query fails.
     */
    public long getNfgID(String ip, boolean isDPI){
        long id = 0;
        try {
            String nfgProp = "NetFlow_Sensor";
            SelectQueryImpl confSel= new SelectQueryImpl(new Table(nfgProp));
            confSel.addSelectColumn(new Column(nfgProp,"*"));
            Criteria ipCri = new Criteria(new Column(nfgProp,"SENSOR_IP"),ip, QueryConstants.EQUAL);
            Criteria stateCri = new Criteria(new Column(nfgProp,"STATE"),Long.valueOf(NFGDetails.NFG_ENABLED),QueryConstants.EQUAL);
            Criteria dpiCriteria = new Criteria(new Column(nfgProp,"SENSOR_TYPE"),Long.valueOf(1L),QueryConstants.NOT_EQUAL);
            confSel.setCriteria(ipCri.and(stateCri).and(dpiCriteria));
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);                
            Iterator confIter = confDataObj.getRows(nfgProp);
            if(confIter.hasNext()) {
                Row nfgPropRow = (Row)confIter.next();
                id =  (Long)nfgPropRow.get("SENSOR_ID");
            }
            logger.log(Level.INFO, "getNfgID==="+id+"=="+"ip=="+ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    
    /**
     * Sets any named column of this generator's row to a string value; the cached NFGDetails is
     * not changed, so a caller altering e.g. LISTENER_PORT must also call the matching setter to
     * keep the cache in step.
     */
    public boolean updateNFGProp(long nfgID, String col, String val) {
         try {
            String collTable = "NetFlow_Generator";
            Column nfgIDCol = new Column("NetFlow_Generator", "SENSOR_ID");
            Criteria cri = new Criteria(nfgIDCol, nfgID, QueryConstants.EQUAL);
            UpdateQueryImpl updateCol = new UpdateQueryImpl(collTable);
            updateCol.setUpdateColumn(col, val);                
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);
            return true;
        } catch (Exception e) {
           e.printStackTrace();
           return false;            
        }  
    }
    
    /**
     * For router rID, names the interface whose index is NFG_INTERFACE_ID "Device traffic" in both
     * LINK_NAME and SNMP_DESCRIPTION, then sets STATE 2 and NBA_STATUS 0 on the interface with
     * index -1.
     */
    public boolean updateNFAIntfName (Long rID) {
         try {
            String nfaTable = "NetFlow_Interface";
            Column rIDCol = new Column("NetFlow_Interface", "ROUTER_ID");
            Column intfIDCol = new Column("NetFlow_Interface", "INTERFACE_INDEX");    
            Criteria cri = new Criteria(rIDCol, rID, QueryConstants.EQUAL);
            cri = cri.and(new Criteria(intfIDCol, NFG_INTERFACE_ID, QueryConstants.EQUAL));
            UpdateQueryImpl updateCol = new UpdateQueryImpl(nfaTable);
            updateCol.setUpdateColumn("LINK_NAME", "Device traffic");
            updateCol.setUpdateColumn("SNMP_DESCRIPTION", "Device traffic");
            updateCol.setCriteria(cri);
            NetFlowPersistenceRemote.getPersistence().update(updateCol);   
    
            // A separate update, since it targets a different interface row and different columns.
            Criteria newCri = new Criteria(rIDCol, rID, QueryConstants.EQUAL);
            newCri = newCri.and(new Criteria(intfIDCol, -1, QueryConstants.EQUAL));
            UpdateQueryImpl updateNewCol = new UpdateQueryImpl(nfaTable);
            updateNewCol.setUpdateColumn("STATE", 2L);   
            updateNewCol.setUpdateColumn("NBA_STATUS", 0L);
            updateNewCol.setCriteria(newCri);
            NetFlowPersistenceRemote.getPersistence().update(updateNewCol);
            
            // In probe mode, both interface ids are queued to the runtime config sender via the
            // router cached under the IP mapped from rID; if that router is absent the call throws
            // and false is returned, though both table updates have already been applied.
            if(OPMEENFAUtil.getInstance().isOPMEEProbe()) {
                Router rout = (Router)NetFlowUtil.getInstance().getRouterHash().get(NetFlowUtil.getIDVSIP().get(rID));
                Long id = (Long)rout.ifHash.get(NFGUtil.NFG_INTERFACE_ID);
                ProbeDeviceConfigHandler.getInstance().addToRuntimeConfigSender("NetFlow_Interface", id);
                id = (Long)rout.ifHash.get(-1L);
                ProbeDeviceConfigHandler.getInstance().addToRuntimeConfigSender("NetFlow_Interface", id);
            }
            return true;
         } catch (Exception e) {
            e.printStackTrace();
            return false;            
        } 
    }
    
    /**
     * Sums FLOW_SENT and FLOW_DROP over this generator's NFG_STATS rows and counts them, returning
     * {sent, dropped, rows}; on a query error the totals gathered so far are returned, all zeros
     * if no row was read.
     */
    public long[] getFlowCount(long nfgID) {
        long flowSent = 0;
        long flowDrop = 0;
        long count = 0;
        SelectQuery sq= new SelectQueryImpl(new Table("NFG_STATS"));
        sq.addSelectColumn(new Column("NFG_STATS","*"));
        // 24*60*60*1000 is 86,400,000 ms, which fits in an int before being subtracted from the
        // current time in milliseconds.
        long last24H = System.currentTimeMillis()-(24*60*60*1000);
        Criteria c1=new Criteria(new Column("NFG_STATS","SENSOR_ID"),nfgID,QueryConstants.EQUAL);            
        Criteria c2=new Criteria(new Column("NFG_STATS","TIMESTAMP"),last24H,4);            
        sq.setCriteria(c1.and(c2));
        try{
            logger.finer("getFlowCount  ==>>" + RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject dObj = DataAccess.get(sq);
            Iterator itr = dObj.getRows("NFG_STATS");
            while(itr.hasNext()){
                Row r = (Row)itr.next();
                // Both columns are unboxed, so a null value throws and the loop stops with partial
                // totals.
                long sent = (Long)r.get("FLOW_SENT");
                flowSent += sent;
                long drop = (Long)r.get("FLOW_DROP");
                flowDrop += drop;
                count++;
            }            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return new long[]{flowSent, flowDrop, count};
    }
}
