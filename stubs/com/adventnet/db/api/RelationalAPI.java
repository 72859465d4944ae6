// Stand-in for the persistence platform's database entry point (com.adventnet.db.api.RelationalAPI): hands out JDBC
// connections to the PostgreSQL database named in conf/database_params.conf, runs queries as SQL with their values as
// parameters, and on the first connection creates the tables of conf/schema.sql (CREATE TABLE IF NOT EXISTS).
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelationalAPI {
	private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
	public static final String PARAMS_FILE = "database_params.conf";
	public static final String SCHEMA_FILE = "schema.sql";
	private static RelationalAPI instance;

	private final Properties params;
	private final DBAdapter adapter;
	private final Map<String, String> displayNames = new HashMap<>();
	private String schema;
	private boolean schemaCreated;
	private boolean coldStart;

	private RelationalAPI(Properties params) {
		this.params = params;
		this.adapter = new DBAdapter(new SQLGenerator());
	}

	public static synchronized RelationalAPI getInstance() {
		if (instance == null) {
			instance = new RelationalAPI(loadParams(null));
		}
		return instance;
	}

	/**
	 * Connects to the database named in confDir/database_params.conf (or, where confDir holds none, the settings
	 * file shipped on the class path) and creates the schema; the start calls this once.
	 */
	public static synchronized RelationalAPI initialize(String confDir) throws SQLException {
		instance = new RelationalAPI(loadParams(confDir));
		instance.getConnection().close();
		return instance;
	}

	private static Properties loadParams(String confDir) {
		Properties p = new Properties();
		try (InputStream in = open(confDir, PARAMS_FILE)) {
			if (in == null) {
				throw new IllegalStateException("conf/" + PARAMS_FILE + " is missing");
			}
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read conf/" + PARAMS_FILE, e);
		}
		return p;
	}

	private static InputStream open(String confDir, String name) throws IOException {
		if (confDir != null && new File(confDir, name).isFile()) {
			return new FileInputStream(new File(confDir, name));
		}
		return RelationalAPI.class.getClassLoader().getResourceAsStream("conf/" + name);
	}

	/** A value of the settings file (url, username, databasename, DBName, StartDBServer, ...). */
	public String getParameter(String name) {
		return params.getProperty(name);
	}

	public DBAdapter getDBAdapter() {
		return adapter;
	}

	/**
	 * A connection to the database; the caller closes it. Inside a transaction begun through
	 * DataAccess.getTransactionManager() it is the transaction's connection, which close() leaves open.
	 */
	public Connection getConnection() throws SQLException {
		Connection tx = LocalTransactionManager.current();
		if (tx != null) {
			return LocalTransactionManager.unclosable(tx);
		}
		return newConnection();
	}

	Connection newConnection() throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", params.getProperty("username", ""));
		p.setProperty("password", params.getProperty("password", ""));
		// strings bound as parameters take the type of the column they are compared with or written to
		p.setProperty("stringtype", "unspecified");
		Connection c = DriverManager.getConnection(params.getProperty("url"), p);
		createSchema(c);
		return c;
	}

	private synchronized void createSchema(Connection c) throws SQLException {
		if (schemaCreated) {
			return;
		}
		boolean auto = c.getAutoCommit();
		c.setAutoCommit(false);
		try (Statement st = c.createStatement()) {
			// several programs (the server, test runs) may create it at once
			st.execute("SELECT pg_advisory_xact_lock(20260301)");
			try (java.sql.ResultSet rs = st.executeQuery("SELECT count(*) FROM information_schema.tables WHERE table_schema = current_schema()")) {
				rs.next();
				coldStart = rs.getLong(1) == 0;
			}
			for (String sql : schema().split(";\\s*(\\n|$)")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
			c.commit();
		} catch (SQLException e) {
			c.rollback();
			throw e;
		} finally {
			c.setAutoCommit(auto);
		}
		schemaCreated = true;
		LOGGER.info("Schema conf/" + SCHEMA_FILE + " applied to " + params.getProperty("url"));
	}

	private synchronized String schema() {
		if (schema == null) {
			try (InputStream in = open(null, SCHEMA_FILE)) {
				schema = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read conf/" + SCHEMA_FILE, e);
			}
			Matcher m = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*").matcher(schema.replaceAll("(?m)--.*$", ""));
			while (m.find()) {
				displayNames.putIfAbsent(m.group().toLowerCase(), m.group());
			}
		}
		return schema;
	}

	/** True when the schema was created in an empty database by this program. */
	public boolean isColdStart() {
		return coldStart;
	}

	/** A table or column name as the schema file spells it (the database keeps it in lower case). */
	public String displayName(String name) {
		schema();
		String d = displayNames.get(name.toLowerCase());
		return d == null ? name : d;
	}

	/** Runs a query and returns its open result; closing the DataSet closes its statement, not the connection. */
	public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
		PreparedStatement ps = adapter.getSQLGenerator().prepareSelect(connection, query);
		try {
			return new DataSet(ps.executeQuery(), ps);
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}

	/** Runs SQL text (that the program wrote itself) and returns its open result. */
	public DataSet executeQuery(String sql, Connection connection) throws SQLException {
		Statement st = connection.createStatement();
		try {
			return new DataSet(st.executeQuery(sql), st);
		} catch (SQLException e) {
			st.close();
			throw e;
		}
	}

	/** The SELECT statement of a query with its values written in as literals. */
	public String getSelectSQL(Query query) throws QueryConstructionException {
		return adapter.getSQLGenerator().getSQLForSelect(query);
	}

	/** Runs one SQL statement on a connection of its own. */
	public void execute(String sql) throws SQLException {
		try (Connection c = getConnection(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}
}
