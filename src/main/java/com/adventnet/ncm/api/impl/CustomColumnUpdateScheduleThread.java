/*
 * Writes three custom column values per resource into the NCMResourceCustomColumn table. The map
 * passed to the constructor has resource ids as keys and lists of at least three values. run()
 * loads the existing rows for those ids in one query, updates the rows that exist and collects new
 * rows for ids that have none, then persists the updates and the additions separately. On a valid
 * NCMEE installation with a matching server role, both change sets are passed to
 * sendCustomToCentral. Every exception is logged inside run and never reaches the caller.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

class CustomColumnUpdateScheduleThread implements Runnable {

    private static Logger logger = Logger.getLogger(CustomColumnUpdateScheduleThread.class.getName());

    /**
     * Keyed by resource id. Each value is cast to ArrayList, and its first three entries become
     * COLUMNVALUE1 to COLUMNVALUE3. The constructor stores the caller's map itself, not a copy.
     */
    HashMap map = null;

    public CustomColumnUpdateScheduleThread(HashMap hashmap) throws JSONException {
        this.map = hashmap;
    }

    @Override
    public void run() {
        try {

            // A single query fetches the existing rows for all the map's keys, so the loop finds
            // each row in memory with getRow instead of querying once per resource.
            Criteria criteria = new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourceCustomColumn"));
            queryImpl.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
            queryImpl.setCriteria(criteria);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject custColDOBJ = persistence.get(queryImpl);

            Iterator it = map.keySet().iterator();
            // New rows are kept in a separate data object so that additions go through
            // persistence.add while changed rows go through persistence.update.
            DataObject custColaddDOBJ = new WritableDataObject();

            while (it.hasNext()) {
                Row resCustCol_row = null;
                Object key = it.next();
                resCustCol_row = custColDOBJ.getRow("NCMResourceCustomColumn", new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), key, 0));

                ArrayList list = (ArrayList) map.get(key);
                // Each list needs at least three entries. With fewer, an IndexOutOfBoundsException
                // is thrown here and caught by the outer handler, and nothing is persisted for any
                // resource, since all writes happen after the loop.
                logger.log(Level.FINEST, "Column values -> Column1 : " + list.get(0) + " Column2 : " + list.get(1) + " Column3 : " + list.get(2));

                if (resCustCol_row != null) {
                    logger.log(Level.FINEST, "Updating custom column for resource : " + key);
                    String column1 = list.get(0).toString();
                    String column2 = list.get(1).toString();
                    String column3 = list.get(2).toString();
                    // NA merging: when at least one incoming value differs from the localized NA
                    // string, each NA value keeps the stored column value. For example, incoming
                    // [A, NA, C] over stored [X, Y, Z] writes [A, Y, C]. When all three are NA,
                    // this branch is skipped and all three columns are set to NA.
                    if (!column1.equals(NmsUtil.GetString("jsp.commonstr.NA")) || !column2.equals(NmsUtil.GetString("jsp.commonstr.NA")) || !column3.equals(NmsUtil.GetString("jsp.commonstr.NA"))) {
                        logger.log(Level.FINEST, "Not all column values are null");
                        column1 = column1.equals(NmsUtil.GetString("jsp.commonstr.NA")) ? (resCustCol_row.get("COLUMNVALUE1")).toString() : list.get(0).toString();
                        column2 = column2.equals(NmsUtil.GetString("jsp.commonstr.NA")) ? (resCustCol_row.get("COLUMNVALUE2")).toString() : list.get(1).toString();
                        column3 = column3.equals(NmsUtil.GetString("jsp.commonstr.NA")) ? (resCustCol_row.get("COLUMNVALUE3")).toString() : list.get(2).toString();
                    }
                    resCustCol_row.set("COLUMNVALUE1", column1);
                    resCustCol_row.set("COLUMNVALUE2", column2);
                    resCustCol_row.set("COLUMNVALUE3", column3);
                    custColDOBJ.updateRow(resCustCol_row);
                } else {
                    logger.log(Level.FINEST, "New resource added in custom column : " + key);
                    resCustCol_row = new Row("NCMResourceCustomColumn");
                    resCustCol_row.set("RESOURCEID", key);
                    resCustCol_row.set("COLUMNVALUE1", list.get(0).toString());
                    resCustCol_row.set("COLUMNVALUE2", list.get(1).toString());
                    resCustCol_row.set("COLUMNVALUE3", list.get(2).toString());
                    custColaddDOBJ.addRow(resCustCol_row);
                }
            }
            DataObject custColUpdateDOBJ = null;
            // The update runs only when some row was changed. The clone is taken before the update
            // call and is the update set sent to central; it stays null when nothing was updated.
            if (custColDOBJ.getUpdatedRows("NCMResourceCustomColumn").hasNext()) {
                custColUpdateDOBJ = (DataObject) custColDOBJ.clone();
                persistence.update(custColDOBJ);
            }
            // The table appears in custColaddDOBJ only once the loop has added at least one new
            // row for an id with no stored row.
            if (custColaddDOBJ.containsTable("NCMResourceCustomColumn")) {
                persistence.add(custColaddDOBJ);
            }
            logger.log(Level.FINEST, "Custom columns updated successfully...");
            if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2) {
                // Forwarding errors are caught here, separately, because the local update and add
                // have already been persisted at this point.
                try {
                    NCMEEDataCollector.getInstance().sendCustomToCentral(custColUpdateDOBJ, custColaddDOBJ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, "Exception in CustomColumnUpdateScheduleThread while updating HostName", e);
        }
    }

}
