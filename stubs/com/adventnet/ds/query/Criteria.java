// Stand-in for the persistence platform's query condition (com.adventnet.ds.query.Criteria): a comparison of a
// column with a value (a value, an array/collection for IN and BETWEEN, another Column, a sub-query, or null),
// or two criteria joined by AND/OR. It is turned into SQL by the SQL generator and can also be checked against
// a Row held in memory (DataObject.getRows(table, criteria) and the like).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class Criteria implements QueryConstants, Serializable, Cloneable {
	private Column column;
	private Object value;
	private int comparator;
	private boolean caseSensitive = true;
	private Criteria leftCriteria;
	private Criteria rightCriteria;
	private String operator;

	/** An empty criteria, equal to other empty ones. */
	public Criteria() {
	}

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
	}

	private Criteria(Criteria left, String operator, Criteria right) {
		this.leftCriteria = left;
		this.operator = operator;
		this.rightCriteria = right;
	}

	public Criteria and(Criteria c) {
		return c == null ? this : new Criteria(this, "AND", c);
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	public Criteria and(Column column, Object value, int comparator, boolean caseSensitive) {
		return and(new Criteria(column, value, comparator, caseSensitive));
	}

	public Criteria or(Criteria c) {
		return c == null ? this : new Criteria(this, "OR", c);
	}

	public Criteria or(Column column, Object value, int comparator) {
		return or(new Criteria(column, value, comparator));
	}

	public Criteria or(Column column, Object value, int comparator, boolean caseSensitive) {
		return or(new Criteria(column, value, comparator, caseSensitive));
	}

	public Column getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getComparator() {
		return comparator;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public Criteria getLeftCriteria() {
		return leftCriteria;
	}

	public Criteria getRightCriteria() {
		return rightCriteria;
	}

	/** "AND" or "OR" for a compound criteria, null for a single comparison. */
	public String getOperator() {
		return operator;
	}

	/** The values of an IN/NOT_IN/BETWEEN value (array, primitive array, collection or one value) as a list. */
	public static List<Object> valuesOf(Object v) {
		List<Object> l = new ArrayList<>();
		if (v == null) {
			return l;
		}
		if (v.getClass().isArray()) {
			for (int i = 0, n = Array.getLength(v); i < n; i++) {
				l.add(Array.get(v, i));
			}
		} else if (v instanceof Collection) {
			l.addAll((Collection<?>) v);
		} else {
			l.add(v);
		}
		return l;
	}

	/**
	 * Checks this criteria against rows of several tables in memory: a comparison holds when one of the rows of its
	 * column's table (as rowsOfTable gives them) satisfies it.
	 */
	public boolean matches(java.util.function.Function<String, List<Row>> rowsOfTable) {
		if (column == null && operator == null) {
			return true;
		}
		if (operator != null) {
			boolean l = leftCriteria.matches(rowsOfTable);
			return "AND".equals(operator) ? l && rightCriteria.matches(rowsOfTable) : l || rightCriteria.matches(rowsOfTable);
		}
		for (Row r : rowsOfTable.apply(column.getTableAlias())) {
			if (matches(r)) {
				return true;
			}
		}
		return false;
	}

	/** Checks this criteria against a row in memory (a column the row has no value for counts as null). */
	public boolean matches(Row row) {
		if (column == null && operator == null) {
			return true;
		}
		if (operator != null) {
			boolean l = leftCriteria.matches(row);
			if ("AND".equals(operator)) {
				return l && rightCriteria.matches(row);
			}
			return l || rightCriteria.matches(row);
		}
		Object actual = column.getColumnName() != null ? row.get(column.getColumnName()) : row.get(column.getColumnIndex());
		Object v = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
		switch (comparator) {
		case EQUAL:
			return v == null ? actual == null : actual != null && compare(actual, v) == 0;
		case NOT_EQUAL:
			return v == null ? actual != null : actual == null || compare(actual, v) != 0;
		case LIKE:
		case NOT_LIKE:
		case CONTAINS:
		case NOT_CONTAINS:
		case STARTS_WITH: {
			if (actual == null || v == null) {
				return (comparator == NOT_LIKE || comparator == NOT_CONTAINS) && actual != null;
			}
			String p = String.valueOf(v);
			if (comparator == CONTAINS || comparator == NOT_CONTAINS) {
				p = "*" + p + "*";
			} else if (comparator == STARTS_WITH) {
				p = p + "*";
			}
			boolean m = wildcard(p).matcher(String.valueOf(actual)).matches();
			return comparator == NOT_LIKE || comparator == NOT_CONTAINS ? !m : m;
		}
		case GREATER_EQUAL:
			return actual != null && v != null && compare(actual, v) >= 0;
		case GREATER_THAN:
			return actual != null && v != null && compare(actual, v) > 0;
		case LESS_EQUAL:
			return actual != null && v != null && compare(actual, v) <= 0;
		case LESS_THAN:
			return actual != null && v != null && compare(actual, v) < 0;
		case IN:
		case NOT_IN: {
			boolean found = false;
			for (Object o : valuesOf(v)) {
				if (o == null ? actual == null : actual != null && compare(actual, o) == 0) {
					found = true;
					break;
				}
			}
			return comparator == IN ? found : !found;
		}
		case BETWEEN: {
			List<Object> b = valuesOf(v);
			return actual != null && b.size() == 2 && compare(actual, b.get(0)) >= 0 && compare(actual, b.get(1)) <= 0;
		}
		default:
			throw new IllegalArgumentException("Unknown comparator " + comparator);
		}
	}

	private Pattern wildcard(String p) {
		StringBuilder sb = new StringBuilder();
		for (char ch : p.toCharArray()) {
			if (ch == '*') {
				sb.append(".*");
			} else if (ch == '?') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(sb.toString(), caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
			}
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return String.valueOf(a).equalsIgnoreCase(String.valueOf(b)) ? 0 : 1;
		}
		if (a.getClass() == b.getClass() && a instanceof Comparable && !(a instanceof String)) {
			return ((Comparable) a).compareTo(b);
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
			} catch (NumberFormatException e) {
				// compared as text below
			}
		}
		String sa = String.valueOf(a), sb = String.valueOf(b);
		return caseSensitive ? sa.compareTo(sb) : sa.compareToIgnoreCase(sb);
	}

	@Override
	public Object clone() {
		try {
			Criteria c = (Criteria) super.clone();
			if (operator != null) {
				c.leftCriteria = (Criteria) leftCriteria.clone();
				c.rightCriteria = (Criteria) rightCriteria.clone();
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Criteria)) {
			return false;
		}
		return toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(toString());
	}

	@Override
	public String toString() {
		if (column == null && operator == null) {
			return "()";
		}
		if (operator != null) {
			return "(" + leftCriteria + " " + operator + " " + rightCriteria + ")";
		}
		Object v = value != null && value.getClass().isArray() ? valuesOf(value) : value;
		return "(" + column + " " + comparator + " " + v + (caseSensitive ? "" : " ci") + ")";
	}
}
