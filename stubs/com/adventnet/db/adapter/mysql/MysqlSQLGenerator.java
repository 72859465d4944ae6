// Stand-in for the persistence platform's SQL generator for MySQL (com.adventnet.db.adapter.mysql.MysqlSQLGenerator):
// the statement the PostgreSQL generator writes, put into MySQL syntax: identifiers quoted with back ticks, no
// "::text" casts (MySQL compares a number with a pattern as text itself), ILIKE as LIKE (MySQL's default
// collation compares without case). Quoted literals are left as they are.
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;

public class MysqlSQLGenerator extends SQLGenerator {

	@Override
	public String getSQLForSelect(Query query) throws QueryConstructionException {
		return toMysql(super.getSQLForSelect(query));
	}

	static String toMysql(String sql) {
		StringBuilder out = new StringBuilder(sql.length());
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'') {
				// a literal, '' inside it standing for one quote
				int j = i + 1;
				while (j < n) {
					if (sql.charAt(j) == '\'') {
						if (j + 1 < n && sql.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				out.append(sql, i, Math.min(j + 1, n));
				i = j + 1;
			} else if (c == '"') {
				int j = i + 1;
				StringBuilder name = new StringBuilder();
				while (j < n) {
					if (sql.charAt(j) == '"') {
						if (j + 1 < n && sql.charAt(j + 1) == '"') {
							name.append('"');
							j += 2;
							continue;
						}
						break;
					}
					name.append(sql.charAt(j));
					j++;
				}
				out.append('`').append(name.toString().replace("`", "``")).append('`');
				i = j + 1;
			} else if (sql.startsWith("::text", i)) {
				i += "::text".length();
			} else if (sql.regionMatches(true, i, " ILIKE ", 0, 7)) {
				out.append(" LIKE ");
				i += 7;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}
}
