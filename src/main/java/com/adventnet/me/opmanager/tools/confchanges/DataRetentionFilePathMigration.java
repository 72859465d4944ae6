/*
 * Shortens every FILE_PATH in DataArchiveHistoricFiles so that it starts at its last
 * "DataRetention" segment. All rows are read and rewritten in memory as Records, and the table is
 * then emptied and refilled from them. An empty table skips the delete and insert altogether.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DataRetentionFilePathMigration implements DBMigrationIfc {
	/**
	 * Every exception, including the one rethrown after a rollback, ends in the outer catch and is
	 * only printed, so the caller never sees a failure.
	 */
	public void executeUpdate(Hashtable args) {
		try {
			OpManagerLogger.printLog(1, "Querying DataArchiveHistoricFiles");
			SelectQuery query = new SelectQueryImpl(new Table("DataArchiveHistoricFiles"));
			query.addSelectColumn(new Column("DataArchiveHistoricFiles", "*"));
			DataObject dataObject = DataAccess.get(query);
			List<Record> recordList = new ArrayList<>();
			if (!dataObject.isEmpty()) {
				Iterator rowIter = dataObject.getRows("DataArchiveHistoricFiles");
				while (rowIter.hasNext()) {
					Row eachRow = (Row) rowIter.next();
					String filePath = eachRow.getString("FILE_PATH");
					// For example, "/opt/app/DataRetention/x.zip" becomes "DataRetention/x.zip". A
					// path without that segment gives -1, and substring(-1) throws before any
					// delete runs.
					int dataRetentionIndex = filePath.lastIndexOf("DataRetention");
					filePath = filePath.substring(dataRetentionIndex);
					eachRow.set("FILE_PATH", filePath);
					// The Record is built after the set call, so it holds the shortened path.
					recordList.add(Record.from(eachRow.getColumns(), eachRow.getValues()));
				}
				OpManagerLogger.printLog(1, "Deleting DataArchiveHistoricFiles");
		    	DeleteQuery deleteQuery = new DeleteQueryImpl("DataArchiveHistoricFiles");
		        // All rows are deleted, then reinserted from the in-memory copy; both steps run in
		        // one transaction so a failed insert rolls back the delete.
		        DataAccess.getTransactionManager().begin();
		        try {
		        DataAccess.delete(deleteQuery);
		        OpManagerLogger.printLog(1, "Inserting updated DataArchiveHistoricFiles");
		        InsertQueryImpl iq = new InsertQueryImpl("DataArchiveHistoricFiles", 1000);
		        recordList.stream().collect(RecordCollectors.insertUsing(iq));
		        DataAccess.getTransactionManager().commit();
		        }
		        catch (Exception ex) {
		        	DataAccess.getTransactionManager().rollback();
		        	throw ex;
		        }
		        OpManagerLogger.printLog(1, "Insert finished successfully");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void executeRevert(Hashtable args) {
	}
}
