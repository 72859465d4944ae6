/*
 * Writes new resource names into the NCMResource table when run, from a map of resource IDs to
 * names. run loads the ID and name of the mapped resources in one query and sets each found row's
 * name from the map. It then persists the batch and sends a grid update notification. On a
 * qualifying installation and server role it also forwards a copy of the changed data. Every
 * exception is caught and logged, so the runnable never throws.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

class HostNameUpdateScheduleThread implements Runnable {

    private static Logger logger = Logger.getLogger(HostNameUpdateScheduleThread.class.getName());
    HashMap map = null;

    public HostNameUpdateScheduleThread(HashMap map) throws JSONException {
        this.map = map;
    }

    @Override
    public void run() {
        try {
            // The criteria is built from the map's keys, so only resources named in the map are
            // loaded.
            Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResource"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            queryImpl.setCriteria(criteria);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(queryImpl);
            Row res_row = null;
            DataObject clonedObj;
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                res_row = new Row("NCMResource");
                res_row.set("RESOURCEID", key);
                res_row = dobj.findRow(res_row);
                // IDs in the map that have no row in the result are skipped rather than inserted.
                if (res_row == null) {
                    continue;
                }
                res_row.set("RESOURCENAME", map.get(key));
                dobj.updateRow(res_row);
            }
            // Snapshot taken before persistence.update, holding the rows as changed in memory, and
            // forwarded further down.
            clonedObj = (DataObject) dobj.clone();
            persistence.update(dobj);
            NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMResource");
            if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2){
                // A failure to forward is only printed and does not undo the update already
                // persisted above.
                try {
                    NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, "Exception in HostNameUpdateScheduleThread while updating HostName", e);
        }
    }
}
