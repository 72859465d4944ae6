/*
 * Fills empty DISPLAYNAME values on Alert and on each archive table that MetaTable lists for
 * Event, copying up to the first 100 characters of the DISPLAYNAME of the ManagedObject whose NAME
 * equals SOURCE. The archive table names are collected first; then one UPDATE runs on Alert and
 * one on each archive table. Any failure stops the remaining updates and is rethrown as a
 * RuntimeException. Revert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class EventDisplayNameFix implements DBMigrationIfc {
    @Override
    public void executeUpdate(Hashtable args) {
        try {
            final SelectQuery sq = new SelectQueryImpl(new Table("MetaTable"));
            sq.addSelectColumn(new Column("MetaTable", "*"));
            final Criteria crit = new Criteria(Column.getColumn("MetaTable", "LOOKUPTABLENAME"), "Event", 0);
            sq.setCriteria(crit);
            final DataObject dObj = DataAccess.get(sq);
            final ArrayList<String> eventTables = new ArrayList<>();
            final Iterator it = dObj.getRows("MetaTable");
            while (it.hasNext()) {
                eventTables.add(((Row) it.next()).get("ARCHIVETABLENAME").toString());
            }
            PreparedStatement ps = null;
            // When no ManagedObject matches, the subquery yields NULL, so SUBSTRING gives NULL and
            // that row's DISPLAYNAME stays NULL.
            final String query = "update Alert set DISPLAYNAME = SUBSTRING((SELECT mo.DISPLAYNAME from ManagedObject mo where Alert.SOURCE=mo.NAME),1,100) where Alert.DISPLAYNAME is NULL";
            ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
            ps.executeUpdate();
            if (ps != null) {
                ps.close();
            }
            for (final String evtTable : eventTables) {
                // String.replace swaps every occurrence, so the Alert.SOURCE and Alert.DISPLAYNAME
                // qualifiers also point at the archive table.
                final String evtquery = query.replace("Alert", evtTable);
                ps = DBConnection.getInstance().getDatabaseConnection().prepareStatement(evtquery);
                ps.executeUpdate();
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void executeRevert(Hashtable args) {
    }
}
