/*
 * When a 'Kemp LoadMaster' device type exists, this migration moves it into the LoadBalancer
 * category and the Kemp Technologies vendor. It then links five named graphs to the type and adds
 * snapshot dial and OID column rows for some of them. executeUpdate looks up the device type id
 * over a raw JDBC Statement and reuses that statement for two SQL updates. It then switches to
 * DataAccess select queries and DataObject writes. grMap is built once from GraphDetails and
 * supplies the graph id for every row written after it, and executeRevert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.GraphConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KempDTChanges implements DBMigrationIfc {

    /**
     * Class-wide logger; every progress message in executeUpdate is written at SEVERE level
     * whatever the outcome.
     */
    private static Logger logger = Logger.getLogger(KempDTChanges.class.getName());

    @Override
    public void executeUpdate(Hashtable prop) {

        Statement stmt = null;
        ResultSet rs = null;
        Boolean dataAvailable = false;
        // Stays -1 unless the lookup returns a row, and every later step runs only when
        // dataAvailable is set, so -1 never reaches the updates.
        long deviceTypeId = -1;

        try {

            stmt = DBConnection.getInstance().getStatement();

            //get kemp dt id
            String query = "select DEVICETYPEID from DevicePackage where DEVICETYPE='Kemp LoadMaster'";

            rs = stmt.executeQuery(query);
            logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: going to get device type id for kemp");
            
            // If several DevicePackage rows match, each pass overwrites deviceTypeId, so the id
            // from the last row read wins.
            while(rs.next()){
                dataAvailable = true;
                deviceTypeId = rs.getLong(1);
            }

            logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: kemp devicetype id:: "+deviceTypeId);
            logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: data available:: "+dataAvailable);

            // With no matching device type, nothing more happens here and the method only closes
            // the statement in finally.
            if (dataAvailable) {

                //list of graph names to be associated with Kemp Loadmaster.
                List<String> graphNameList = new ArrayList<String>() {

                    {
                        add("KemprSActiveConns");
                        add("KempvSActiveConns");
                        add("KempUCD5MinAvgCPUUtilization");
                        add("SysUpTime");
                        add("KempUCDMemoryUtilization");
                    }
                };

                //map to hold the graphname with its id
                Map<String, Long> grMap = new HashMap<String, Long>();

                // Both updates reuse the open Statement with deviceTypeId concatenated in. In
                // standard SQL, a subselect that finds no row sets the column to NULL, and one
                // that finds several rows makes the statement fail.
                String updQry = "update DevicePackageToCategory set CATEGORYID=(select CATEGORYID from CategoryDefinition where CATEGORYNAME='LoadBalancer') where DEVICETYPEID="+deviceTypeId;
                stmt.executeUpdate(updQry);
                updQry = "update DevicePackageToVendor set VENDORID =(select VENDORID from VENDORDETAILS where NAME='Kemp Technologies') where DEVICETYPEID="+deviceTypeId;
                stmt.executeUpdate(updQry);

                query = "select DP.GRAPHID,GRAPHNAME from DevicePackageToGraph dp inner join Graphdetails g on dp.graphid=g.graphid where DEVICETYPEID =(select DEVICETYPEID from DevicePackage where DEVICETYPE='Kemp LoadMaster')";
                rs = stmt.executeQuery(query);

                // grMap receives GRAPHNAME to GRAPHID for each GraphDetails row returned by the
                // name criterion. A listed name with no such row stays absent, so grMap.get
                // returns null for it in every step below, including the GRAPHID of rows built
                // from it.
                SelectQuery sq = new SelectQueryImpl(new Table("GraphDetails"));
                sq.addSelectColumn(new Column("GraphDetails", "*"));
                sq.setCriteria(new Criteria(new Column("GraphDetails", "GRAPHNAME"), graphNameList.toArray(), 8));
                DataObject dObj = DataAccess.get(sq);
                if (!dObj.isEmpty()) {
                    Iterator<Row> it = dObj.getRows("GraphDetails");
                    while(it.hasNext()){
                        Row grRow = it.next();
                        grMap.put(grRow.getString("GRAPHNAME"), grRow.getLong("GRAPHID"));
                    }
                }
                logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: graph map:: "+grMap);

                //remove already associated graphs from list
                sq = new SelectQueryImpl(new Table("DevicePackageToGraph"));
                // Joins this type's existing DevicePackageToGraph rows to GraphDetails so each
                // association can be turned back into a graph name.
                sq.addSelectColumn(new Column("DevicePackageToGraph", "*"));
                sq.addSelectColumn(new Column("GraphDetails", "*"));
                sq.addJoin(new Join("DevicePackageToGraph", "GraphDetails", new String[]{"GRAPHID"}, new String[]{"GRAPHID"}, 2));
                sq.setCriteria(new Criteria(new Column("DevicePackageToGraph", "DEVICETYPEID"), deviceTypeId, 0));
                dObj = DataAccess.get(sq);

                if (!dObj.isEmpty()) {

                    // Each name that is already associated is dropped from graphNameList.
                    // List.remove ignores names that are not in the list, so only the graphs still
                    // missing survive to be inserted.
                    Iterator<Row> it = dObj.getRows("DevicePackageToGraph");

                    while(it.hasNext()){

                        Row dpRow = it.next();
                        Row grRow = dObj.getRow("GraphDetails", dpRow);
                        String grName = grRow.getString("GRAPHNAME");
                        graphNameList.remove(grName);

                    }

                    logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: after removing graph rom list:: "+graphNameList);
                    DataObject dataObject = DataAccess.constructDataObject();

                    // Each remaining name becomes a new association row with DTINTERVAL 300.
                    // Example: if only SysUpTime is already linked, four rows are built here.
                    for(String  grName : graphNameList){

                        Long graphId = grMap.get(grName);
                        Row row = new Row("DevicePackageToGraph");
                        row.set("DEVICETYPEID", deviceTypeId);
                        row.set("GRAPHID", graphId);
                        row.set("DTINTERVAL", 300);
                        dataObject.addRow(row);

                    }

                    // Skips the write when every listed graph was already associated.
                    if(!dataObject.isEmpty()){
                        DataAccess.update(dataObject);
                    }

                } else {

                    // No association exists yet, so all five names are inserted. The list was
                    // never trimmed on this path, which is why the write needs no emptiness check.
                    logger.log(Level.SEVERE, "KempDTChanges::executeUpdate:: There is no monitor association available for this DT. Going to associate all the monitors:: "+graphNameList);
                    DataObject dataObject = DataAccess.constructDataObject();
                    for(String grName : graphNameList){

                        Long graphId = grMap.get(grName);
                        Row row = new Row("DevicePackageToGraph");
                        row.set("DEVICETYPEID", deviceTypeId);
                        row.set("GRAPHID", graphId);
                        row.set("DTINTERVAL", 300);
                        dataObject.addRow(row);

                    }
                    DataAccess.update(dataObject);

                }

                //update snapshot scale related graph details for monitors
                try{

                    // Dial rows for three of the graphs. This block has its own catch, so a failed
                    // write here is only printed and the OID column rows below are still written.
                    DataObject dataObject = DataAccess.constructDataObject();

                    Row snapDialGraphRow = new Row("SNAPSHOTDIALGRAPHS");
                    snapDialGraphRow.set("DEVICETYPEID", deviceTypeId);
                    snapDialGraphRow.set("GRAPHID", grMap.get("KemprSActiveConns"));
                    snapDialGraphRow.set("DIALTYPE", "number");
                    snapDialGraphRow.set("UNIT", "connection(s)");
                    dataObject.addRow(snapDialGraphRow);

                    snapDialGraphRow = new Row("SNAPSHOTDIALGRAPHS");
                    snapDialGraphRow.set("DEVICETYPEID", deviceTypeId);
                    snapDialGraphRow.set("GRAPHID", grMap.get("KempvSActiveConns"));
                    snapDialGraphRow.set("DIALTYPE", "number");
                    snapDialGraphRow.set("UNIT", "connection(s)");
                    dataObject.addRow(snapDialGraphRow);

                    snapDialGraphRow = new Row("SNAPSHOTDIALGRAPHS");
                    snapDialGraphRow.set("DEVICETYPEID", deviceTypeId);
                    snapDialGraphRow.set("GRAPHID", grMap.get("KempUCD5MinAvgCPUUtilization"));
                    snapDialGraphRow.set("DIALTYPE", "meter");
                    snapDialGraphRow.set("UNIT", "%");
                    dataObject.addRow(snapDialGraphRow);

                    DataAccess.update(dataObject);

                } catch (Exception e){
                    e.printStackTrace();
                }                
                
                
                //updation of Graphoid column info
                DataObject dataObject = DataAccess.constructDataObject();
                // OID column info for the two connection graphs. The column names come from
                // GraphConstants.getColumnAlias, and the OID strings are stored exactly as given.
                Long graphID = grMap.get("KempvSActiveConns");
                Row graphOIDColumInfoRow = new Row("GRAPHOIDCOLUMNINFO");
                graphOIDColumInfoRow.set("GRAPHID", graphID);
                graphOIDColumInfoRow.set(GraphConstants.getColumnAlias(GraphConstants.INDEXCOLUMN), ".1.3.6.1.4.1.12196.13.1.1.1");
                graphOIDColumInfoRow.set(GraphConstants.getColumnAlias(GraphConstants.DISPLAYCOLUMN), ".1.3.6.1.4.1.12196.13.1.1.13");
                dataObject.addRow(graphOIDColumInfoRow);
                
                graphID = grMap.get("KemprSActiveConns");
                graphOIDColumInfoRow = new Row("GRAPHOIDCOLUMNINFO");
                graphOIDColumInfoRow.set("GRAPHID", graphID);
                graphOIDColumInfoRow.set(GraphConstants.getColumnAlias(GraphConstants.INDEXCOLUMN), ".1.3.6.1.4.1.12196.13.2.1.5");
                graphOIDColumInfoRow.set(GraphConstants.getColumnAlias(GraphConstants.DISPLAYCOLUMN), ".1.3.6.1.4.1.12196.13.2.1.2");
                dataObject.addRow(graphOIDColumInfoRow);
                DataAccess.update(dataObject);
                

            }

        } catch (Exception e) {
            // Any exception in the steps above skips whatever remains and is only printed, not
            // rethrown to the caller.
            e.printStackTrace();
        } finally {
            // rs holds the last ResultSet assigned to it; errors while closing either resource are
            // ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Revert is a no-op: the category, vendor, association, dial and OID rows written above all
     * stay.
     */
    @Override
    public void executeRevert(Hashtable args) {}
}
