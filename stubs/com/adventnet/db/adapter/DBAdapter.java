// Stand-in for the persistence platform's database adapter (com.adventnet.db.adapter.DBAdapter), here always PostgreSQL.
package com.adventnet.db.adapter;

public class DBAdapter {
	private final SQLGenerator sqlGenerator;
	private final DBInitializer dbInitializer = new DBInitializer();

	public DBAdapter(SQLGenerator sqlGenerator) {
		this.sqlGenerator = sqlGenerator;
	}

	public SQLGenerator getSQLGenerator() {
		return sqlGenerator;
	}

	public DBInitializer getDBInitializer() {
		return dbInitializer;
	}

	/**
	 * Whether the database is one the program runs itself (bundled). The database here is a PostgreSQL server
	 * started outside the program (see the README), so no.
	 */
	public boolean isBundledDB() {
		return false;
	}
}
