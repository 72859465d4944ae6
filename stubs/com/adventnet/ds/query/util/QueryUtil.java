// Stand-in for the persistence platform's query helpers (com.adventnet.ds.query.util.QueryUtil): select queries kept
// in the database (table SelectQuery: the generated QUERYID and the query itself, serialized, in QUERY; a query that
// ships with the schema is written there as java.beans XML, the constructors and setters that build it), criteria
// templates, and column types of criteria.
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QueryUtil {
	private static final Pattern TEMPLATE = Pattern.compile("\\$\\{(.+)\\}");

	private QueryUtil() {
	}

	private static byte[] serialize(SelectQuery query) throws DataAccessException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(query);
		} catch (IOException e) {
			throw new DataAccessException("Cannot store query " + query + ": " + e.getMessage(), e);
		}
		return b.toByteArray();
	}

	/** The row of table SelectQuery holding the query with the given QUERYID (and no other rows). */
	public static DataObject getSelectQueryDO(Long queryId) throws DataAccessException {
		return DataAccess.get("SelectQuery", new Criteria(new Column("SelectQuery", "QUERYID"), queryId, QueryConstants.EQUAL));
	}

	/** The query stored under the given QUERYID. */
	public static SelectQuery getSelectQuery(Long queryId) throws DataAccessException {
		DataObject d = getSelectQueryDO(queryId);
		if (d.isEmpty()) {
			throw new DataAccessException("No select query with QUERYID " + queryId);
		}
		java.io.InputStream stored = new java.io.BufferedInputStream((java.io.InputStream) d.getFirstValue("SelectQuery", "QUERY"));
		try {
			stored.mark(1);
			boolean xml = stored.read() == '<';
			stored.reset();
			if (xml) {
				try (java.beans.XMLDecoder in = new java.beans.XMLDecoder(stored)) {
					return (SelectQuery) in.readObject();
				}
			}
		} catch (IOException e) {
			throw new DataAccessException("Cannot read select query " + queryId + ": " + e.getMessage(), e);
		}
		try (ObjectInputStream in = new ObjectInputStream(stored)) {
			return (SelectQuery) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new DataAccessException("Cannot read select query " + queryId + ": " + e.getMessage(), e);
		}
	}

	/** Adds a new SelectQuery row holding the query to the DataObject; its QUERYID is generated when the DataObject is written. */
	public static Row addSelectQueryIntoDO(SelectQuery query, DataObject dataObject) throws DataAccessException {
		Row r = new Row("SelectQuery");
		r.set("QUERY", serialize(query));
		dataObject.addRow(r);
		return r;
	}

	/** Puts the query in the SelectQuery row of the given QUERYID in the DataObject (DataAccess.update writes it). */
	public static void updateDOWithSelectQuery(DataObject dataObject, SelectQuery query, Long queryId) throws DataAccessException {
		dataObject.set("SelectQuery", "QUERY", serialize(query),
				new Criteria(new Column("SelectQuery", "QUERYID"), queryId, QueryConstants.EQUAL));
	}

	/** A copy of the criteria whose values written "${name}" are replaced by the value of name in the map. */
	public static Criteria getTemplateReplacedCriteria(Criteria criteria, Map values) {
		if (criteria == null) {
			return null;
		}
		Criteria c = (Criteria) criteria.clone();
		replace(c, values);
		return c;
	}

	private static void replace(Criteria c, Map values) {
		if (c.getOperator() != null) {
			replace(c.getLeftCriteria(), values);
			replace(c.getRightCriteria(), values);
			return;
		}
		if (c.getValue() instanceof String) {
			Matcher m = TEMPLATE.matcher((String) c.getValue());
			if (m.matches()) {
				if (!values.containsKey(m.group(1))) {
					throw new IllegalArgumentException("No value for template " + c.getValue() + " in " + values.keySet());
				}
				c.setValue(values.get(m.group(1)));
			}
		}
	}

	/** Sets the java.sql.Types type of each column of the criteria from the definition of its table among the given ones. */
	public static void setTypeForCriteria(Criteria criteria, List tables) throws MetaDataException {
		if (criteria == null) {
			return;
		}
		if (criteria.getOperator() != null) {
			setTypeForCriteria(criteria.getLeftCriteria(), tables);
			setTypeForCriteria(criteria.getRightCriteria(), tables);
			return;
		}
		Column col = criteria.getColumn();
		if (col == null) {
			return;
		}
		for (Object o : tables) {
			Table t = (Table) o;
			if (t.getTableAlias().equalsIgnoreCase(col.getTableAlias())) {
				TableDefinition td = MetaDataUtil.getTableDefinitionByName(t.getTableName());
				ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(col.getColumnName());
				if (cd != null) {
					col.setType(cd.getSQLType());
				}
			}
		}
	}
}
