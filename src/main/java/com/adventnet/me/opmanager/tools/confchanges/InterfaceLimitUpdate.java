/*
 * Sets the interface limits stored in InterfaceSettings to their defaults, or to a larger
 * MAX_INTF_COUNT read from the server parameters. A larger parameter raises only the probe limit
 * on a probe and only the standard limit elsewhere. Both rows are then rewritten with the chosen
 * values in one update. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;

public class InterfaceLimitUpdate implements DBMigrationIfc {

    @Override
    public void executeUpdate(Hashtable args) {
        int existingIntfCount = -1;
        int intfCountToUpdateEssential = 10000;
        int intfCountToUpdateProbe = 15000;
        try {
            NmsUtil.readServerParams();
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "InterfaceLimitUpdate.executeUpdate() :: Exception occurred while reading serverparameters.com", e);
            return;
        }
        // An absent parameter gives -1, which never exceeds a default; a non-numeric value makes
        // parseInt throw out of the method.
        existingIntfCount = NmsUtil.getParameter("MAX_INTF_COUNT") == null ? -1 : Integer.parseInt(NmsUtil.getParameter("MAX_INTF_COUNT"));
        OpManagerLogger.printLog(1, "InterfaceLimitUpdate :: MAX_INTF_COUNT : "+NmsUtil.getParameter("MAX_INTF_COUNT") +" | existingIntfCount : " + existingIntfCount);
        // Example: a probe with MAX_INTF_COUNT 20000 writes 20000 to MAX_INTF_COUNT_PROBE and
        // 10000 to MAX_INTF_COUNT, while the same value on a non-probe writes 20000 and 15000.
        if(NmsUtil.isProbe){
            if(existingIntfCount > 15000){
                intfCountToUpdateProbe = existingIntfCount;
            }
        }else if (existingIntfCount > 10000){
            intfCountToUpdateEssential = existingIntfCount;
        }

        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("InterfaceSettings"));
            sqi.addSelectColumn(new Column("InterfaceSettings", "*"));

            sqi.setCriteria(new Criteria(new Column("InterfaceSettings", "PROPNAME"), new String[]{"MAX_INTF_COUNT", "MAX_INTF_COUNT_PROBE"}, 8));
            DataObject dataObj = DataAccess.get(sqi);
            Iterator<Row> itr = dataObj.getRows("InterfaceSettings");
            while (itr.hasNext()) {
                // A row whose PROPNAME or PROPVAL is null throws on toString and is left
                // unchanged, and the other row is still processed.
                try {
                    Row row = itr.next();
                    String propName = row.get("PROPNAME").toString();
                    row.get("PROPVAL").toString();
                    if ("MAX_INTF_COUNT".equals(propName)) {
                        row.set("PROPVAL", String.valueOf(intfCountToUpdateEssential));
                    }
                    if ("MAX_INTF_COUNT_PROBE".equals(propName)) {
                        row.set("PROPVAL", String.valueOf(intfCountToUpdateProbe));
                    }
                    dataObj.updateRow(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The rows changed above are written back in one call, and a failure is only printed.
            DataAccess.update((DataObject) dataObj.clone());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void executeRevert(Hashtable args) {

    }
}
