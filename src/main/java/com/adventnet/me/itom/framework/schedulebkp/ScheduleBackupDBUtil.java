package com.adventnet.me.itom.framework.schedulebkp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Queries over the backup audit table (BackupDetails: one row per backup run, STATUS STARTED until the run
 * ends).
 */
public class ScheduleBackupDBUtil {

    private static final ScheduleBackupDBUtil INSTANCE = new ScheduleBackupDBUtil();

    public static ScheduleBackupDBUtil getInstance() {
        return INSTANCE;
    }

    /** The audit rows of the backups still running. */
    public SelectQuery getBackupAudit() {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("BackupDetails"));
        sq.addSelectColumn(Column.getColumn("BackupDetails", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("BackupDetails", "STATUS"), "STARTED", QueryConstants.EQUAL));
        return sq;
    }
}
