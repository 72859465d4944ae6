// Stand-in for the persistence platform's batch INSERT (com.adventnet.ds.query.InsertQueryImpl): rows of one table
// that DataAccess.add(InsertQueryImpl) writes together.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.List;

public class InsertQueryImpl implements Query {
	private final String tableName;
	private final int batchSize;
	private List<Row> rows = new ArrayList<>();

	public InsertQueryImpl(String tableName, int batchSize) {
		this.tableName = tableName;
		this.batchSize = batchSize;
	}

	public String getTableName() {
		return tableName;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void addRow(Row row) {
		if (!row.getTableName().equalsIgnoreCase(tableName)) {
			throw new IllegalArgumentException("Row of " + row.getTableName() + " in an insert into " + tableName);
		}
		rows.add(row);
	}

	public List<Row> getRows() {
		return rows;
	}

	@Override
	public Object clone() {
		try {
			InsertQueryImpl q = (InsertQueryImpl) super.clone();
			q.rows = new ArrayList<>(rows);
			return q;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
