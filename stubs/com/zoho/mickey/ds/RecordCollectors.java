// Stand-in for the server platform's record collectors (com.zoho.mickey.ds.RecordCollectors): insertUsing
// collects a stream of records as rows of the insert query's table and writes them through
// DataAccess.add, one batch of the query's batch size at a time; the result is the number of rows.
package com.zoho.mickey.ds;

import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collector;

public final class RecordCollectors {
	private RecordCollectors() {
	}

	public static Collector<Record, ?, Integer> insertUsing(InsertQueryImpl query) {
		return Collector.of(ArrayList<Record>::new, List::add, (a, b) -> {
			a.addAll(b);
			return a;
		}, records -> {
			int batch = Math.max(1, query.getBatchSize());
			for (int from = 0; from < records.size(); from += batch) {
				InsertQueryImpl q = new InsertQueryImpl(query.getTableName(), batch);
				for (Record r : records.subList(from, Math.min(records.size(), from + batch))) {
					Row row = new Row(query.getTableName());
					for (int i = 0; i < r.columns().size(); i++) {
						row.set(r.columns().get(i), r.values().get(i));
					}
					q.addRow(row);
				}
				try {
					DataAccess.add(q);
				} catch (DataAccessException e) {
					throw new IllegalStateException("Insert into " + query.getTableName() + " failed", e);
				}
			}
			return records.size();
		});
	}
}
