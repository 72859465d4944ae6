// Stand-in for the persistence platform's table-definition lookup (com.adventnet.db.persistence.metadata.util.MetaDataUtil):
// reads a table's definition from the PostgreSQL catalogue once and keeps it. Names are stored in lower case in the
// database (see conf/schema.sql); the names handed back are spelt as the schema file writes them.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MetaDataUtil {
	private static final Map<String, TableDefinition> DEFINITIONS = new ConcurrentHashMap<>();
	/** tables found missing; the schema is created at start, so they stay missing until clear() */
	private static final java.util.Set<String> MISSING = ConcurrentHashMap.newKeySet();

	private MetaDataUtil() {
	}

	/** The definition of a table, or null if the database has no such table. */
	public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
		if (tableName == null) {
			return null;
		}
		String key = tableName.toLowerCase();
		TableDefinition td = DEFINITIONS.get(key);
		if (td != null || MISSING.contains(key)) {
			return td;
		}
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			td = read(c.getMetaData(), key);
		} catch (SQLException e) {
			throw new MetaDataException("Cannot read the definition of table " + tableName, e);
		}
		if (td != null) {
			DEFINITIONS.put(key, td);
		} else {
			MISSING.add(key);
		}
		return td;
	}

	/** A foreign key by its constraint name, or null if the database has none of that name. */
	public static ForeignKeyDefinition getForeignKeyDefinitionByName(String name) throws MetaDataException {
		String table;
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT conrelid::regclass::text FROM pg_constraint WHERE contype = 'f' AND lower(conname) = lower(?)")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				table = rs.getString(1).replace("\"", "");
			}
		} catch (SQLException e) {
			throw new MetaDataException("Cannot look up foreign key " + name, e);
		}
		TableDefinition td = getTableDefinitionByName(table);
		for (ForeignKeyDefinition fk : td == null ? new ArrayList<ForeignKeyDefinition>() : td.getForeignKeyList()) {
			if (fk.getName().equalsIgnoreCase(name)) {
				return fk;
			}
		}
		return null;
	}

	private static TableDefinition read(DatabaseMetaData md, String table) throws SQLException {
		RelationalAPI api = RelationalAPI.getInstance();
		String schema = md.getConnection().getSchema();
		TreeMap<Integer, ColumnDefinition> cols = new TreeMap<>();
		try (ResultSet rs = md.getColumns(null, schema, table, null)) {
			while (rs.next()) {
				String def = rs.getString("COLUMN_DEF");
				boolean generated = "YES".equals(rs.getString("IS_AUTOINCREMENT")) || (def != null && def.startsWith("nextval("));
				ColumnDefinition cd = new ColumnDefinition(api.displayName(table), api.displayName(rs.getString("COLUMN_NAME")),
						dataType(rs.getString("TYPE_NAME")), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
						"YES".equals(rs.getString("IS_NULLABLE")), generated, generated ? null : def);
				cd.setDescription(rs.getString("REMARKS"));
				cols.put(rs.getInt("ORDINAL_POSITION"), cd);
			}
		}
		if (cols.isEmpty()) {
			return null;
		}
		TreeMap<Integer, String> pk = new TreeMap<>();
		try (ResultSet rs = md.getPrimaryKeys(null, schema, table)) {
			while (rs.next()) {
				pk.put(rs.getInt("KEY_SEQ"), api.displayName(rs.getString("COLUMN_NAME")));
			}
		}
		TableDefinition td = new TableDefinition(api.displayName(table), new ArrayList<>(cols.values()),
				pk.isEmpty() ? null : new PrimaryKeyDefinition(new ArrayList<>(pk.values())));
		Map<String, List<ForeignKeyColumnDefinition>> fks = new LinkedHashMap<>();
		Map<String, String> masters = new LinkedHashMap<>();
		try (ResultSet rs = md.getImportedKeys(null, schema, table)) {
			while (rs.next()) {
				String fkName = rs.getString("FK_NAME");
				String master = rs.getString("PKTABLE_NAME");
				masters.put(fkName, master);
				ColumnDefinition local = td.getColumnDefinitionByName(rs.getString("FKCOLUMN_NAME"));
				String refCol = api.displayName(rs.getString("PKCOLUMN_NAME"));
				ColumnDefinition ref = new ColumnDefinition(api.displayName(master), refCol, local.getDataType(), local.getSQLType(),
						local.getMaxLength(), false, false, null);
				fks.computeIfAbsent(fkName, k -> new ArrayList<>()).add(new ForeignKeyColumnDefinition(local, ref));
			}
		}
		for (Map.Entry<String, List<ForeignKeyColumnDefinition>> e : fks.entrySet()) {
			td.getForeignKeyList().add(new ForeignKeyDefinition(e.getKey(), td.getTableName(), api.displayName(masters.get(e.getKey())), e.getValue()));
		}
		return td;
	}

	/** The platform's name of a PostgreSQL column type (INTEGER for int4, CHAR for varchar and text, ...), as callers compare it. */
	private static String dataType(String pgType) {
		switch (pgType.toLowerCase()) {
		case "int2":
		case "int4":
		case "serial":
			return "INTEGER";
		case "int8":
		case "bigserial":
			return "BIGINT";
		case "varchar":
		case "bpchar":
		case "char":
		case "text":
			return "CHAR";
		case "bool":
			return "BOOLEAN";
		case "float8":
			return "DOUBLE";
		case "float4":
			return "FLOAT";
		case "numeric":
			return "DECIMAL";
		case "timestamp":
		case "timestamptz":
			return "TIMESTAMP";
		case "bytea":
			return "BLOB";
		default:
			return pgType.toUpperCase();
		}
	}

	/** Forgets the definitions read so far (after the schema changed). */
	public static void clear() {
		DEFINITIONS.clear();
		MISSING.clear();
	}

	/**
	 * The module whose data dictionary (conf/&lt;module&gt;/data-dictionary.xml under server.home) declares the
	 * table, or null if none does.
	 */
	public static String getModuleNameOfTable(String tableName) throws Exception {
		java.io.File[] moduleDirs = new java.io.File(System.getProperty("server.home", "."), "conf").listFiles(java.io.File::isDirectory);
		if (tableName == null || moduleDirs == null) {
			return null;
		}
		for (java.io.File moduleDir : moduleDirs) {
			java.io.File ddFile = new java.io.File(moduleDir, "data-dictionary.xml");
			if (!ddFile.isFile()) {
				continue;
			}
			for (TableDefinition td : com.adventnet.db.persistence.metadata.parser.DataDictionaryParser.getDataDictionary(ddFile.toURI().toURL()).getTableDefinitions()) {
				if (td.getTableName().equalsIgnoreCase(tableName)) {
					return moduleDir.getName();
				}
			}
		}
		return null;
	}
}
