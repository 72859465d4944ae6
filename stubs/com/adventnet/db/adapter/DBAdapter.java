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
	 * Whether the database is the program's own PostgreSQL on this machine (bundled), the one whose client tools
	 * (pg_dump, pg_restore, psql) the backup and restore run here; a database on another host is not.
	 */
	public boolean isBundledDB() {
		String url = com.adventnet.db.api.RelationalAPI.getInstance().getParameter("url");
		if (url == null || !url.startsWith("jdbc:postgresql:")) {
			return false;
		}
		String host = java.net.URI.create(url.substring("jdbc:".length())).getHost();
		return host == null || host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]");
	}
}
