package com.calvodex.opmanager.server.re.group;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;

/**
 * Turns the criteria of a logical group into the query of its members. Each rule names a rule key
 * (RULEKEYS.RULEKEYID; its TABLENAME and COLUMNNAME say which column of which topology table, joined
 * on NAME, it tests), an operator (OPERATORS.OPERATORID; its OPERATOR text says the comparison) and a
 * value. The query returns the member name and display name, and for interfaces the parent device.
 */
public class LogicalGroupRuleEvaluator {
	private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");//No I18N

	/**
	 * The member query of the rules in ruleSet ("PROPERTIES": a list of Properties key, operator,
	 * value), all of them ("and") or any ("or") matching, limited to one customer and probe when both
	 * are given. Reading the result closes the statement; null when the rules cannot be read.
	 */
	public PreparedStatement getRuleProperties(Properties ruleSet, String groupType, String logicalForm, String customerID, String probeID) {
		List rules = (ruleSet == null) ? null : (List) ruleSet.get("PROPERTIES");//No I18N
		Connection conn = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			Map<Integer, String[]> keys = readKeys(conn);
			Map<Integer, String> operators = readOperators(conn);

			StringBuilder from = new StringBuilder("ManagedObject mo");//No I18N
			String select;
			if ("interface".equals(groupType)) {//No I18N
				from.append(" JOIN SnmpInterface base ON base.NAME = mo.NAME");//No I18N
				select = "SELECT mo.NAME, mo.DISPLAYNAME, base.PARENTNODE";//No I18N
			} else if ("group".equals(groupType)) {//No I18N
				from.append(" JOIN LOGICALGROUP base ON base.NAME = mo.NAME");//No I18N
				select = "SELECT mo.NAME, mo.DISPLAYNAME";//No I18N
			} else {
				from.append(" JOIN TopoObject base ON base.NAME = mo.NAME");//No I18N
				select = "SELECT mo.NAME, mo.DISPLAYNAME";//No I18N
			}
			Map<String, String> aliases = new HashMap<String, String>();
			List<String> conditions = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			if (rules != null) {
				for (Object o : rules) {
					Properties rule = (Properties) o;
					String[] key = keys.get(Integer.valueOf(String.valueOf(rule.get("key"))));//No I18N
					String op = operators.get(toInt(rule.get("operator")));//No I18N
					if (key == null || op == null) {
						throw new IllegalArgumentException("Unknown rule key or operator in " + rule);//No I18N
					}
					String column = alias(key[0], aliases, from) + "." + key[1];
					conditions.add(condition(column, op, String.valueOf(rule.get("value")), params));//No I18N
				}
			}
			StringBuilder sql = new StringBuilder(select).append(" FROM ").append(from);//No I18N
			List<String> where = new ArrayList<String>();
			if (!conditions.isEmpty()) {
				where.add("(" + String.join("and".equalsIgnoreCase(logicalForm) ? " AND " : " OR ", conditions) + ")");//No I18N
			} else {
				where.add("1 = 0");//No I18N
			}
			if (customerID != null && probeID != null) {
				where.add("mo.SITEID = ? AND mo.PROBEID = ?");//No I18N
				params.add(Long.valueOf(customerID));
				params.add(Long.valueOf(probeID));
			}
			sql.append(" WHERE ").append(String.join(" AND ", where));//No I18N
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ps.closeOnCompletion();
			return ps;
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ignored) {
				}
			}
			return null;
		}
	}

	/** Closes a statement made by getRuleProperties and its connection. */
	public static void close(PreparedStatement ps) {
		try {
			Connection conn = ps.getConnection();
			ps.close();
			conn.close();
		} catch (SQLException ignored) {
		}
	}

	private static int toInt(Object o) {
		return (o instanceof Number) ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
	}

	private static String alias(String table, Map<String, String> aliases, StringBuilder from) {
		if ("ManagedObject".equalsIgnoreCase(table)) {//No I18N
			return "mo";//No I18N
		}
		String a = aliases.get(table.toLowerCase(Locale.ROOT));
		if (a == null) {
			a = "k" + aliases.size();//No I18N
			aliases.put(table.toLowerCase(Locale.ROOT), a);
			from.append(" LEFT JOIN ").append(table).append(' ').append(a).append(" ON ").append(a).append(".NAME = mo.NAME");//No I18N
		}
		return a;
	}

	/** One comparison; the operator text (or the last part of its resource key) says which. */
	static String condition(String column, String operator, String value, List<Object> params) {
		String op = operator.toLowerCase(Locale.ROOT);
		op = op.substring(op.lastIndexOf('.') + 1).replaceAll("[^a-z]", "");//No I18N
		String text = "LOWER(CAST(" + column + " AS VARCHAR))";//No I18N
		switch (op) {
			case "equals": case "equal": case "is"://No I18N
				params.add(value.toLowerCase(Locale.ROOT));
				return text + " = ?";//No I18N
			case "notequals": case "notequal": case "doesnotequal": case "isnot"://No I18N
				params.add(value.toLowerCase(Locale.ROOT));
				return "(" + column + " IS NULL OR " + text + " <> ?)";//No I18N
			case "startswith": case "beginswith"://No I18N
				params.add(like(value) + "%");
				return text + " LIKE ?";//No I18N
			case "endswith"://No I18N
				params.add("%" + like(value));
				return text + " LIKE ?";//No I18N
			case "contains"://No I18N
				params.add("%" + like(value) + "%");
				return text + " LIKE ?";//No I18N
			case "doesnotcontain": case "notcontains"://No I18N
				params.add("%" + like(value) + "%");
				return "(" + column + " IS NULL OR " + text + " NOT LIKE ?)";//No I18N
			case "greaterthan"://No I18N
				params.add(new BigDecimal(value.trim()));
				return "CAST(" + column + " AS NUMERIC) > ?";//No I18N
			case "lessthan"://No I18N
				params.add(new BigDecimal(value.trim()));
				return "CAST(" + column + " AS NUMERIC) < ?";//No I18N
			default:
				throw new IllegalArgumentException("Unknown rule operator " + operator);//No I18N
		}
	}

	private static String like(String value) {
		return value.toLowerCase(Locale.ROOT).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");//No I18N
	}

	private static Map<Integer, String[]> readKeys(Connection conn) throws SQLException {
		Map<Integer, String[]> keys = new HashMap<Integer, String[]>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT RULEKEYID, TABLENAME, COLUMNNAME FROM RULEKEYS"); ResultSet rs = ps.executeQuery()) {//No I18N
			while (rs.next()) {
				String table = rs.getString(2);
				String column = rs.getString(3);
				if (table != null && column != null && IDENT.matcher(table).matches() && IDENT.matcher(column).matches()) {
					keys.put(rs.getInt(1), new String[] {table, column});
				}
			}
		}
		return keys;
	}

	private static Map<Integer, String> readOperators(Connection conn) throws SQLException {
		Map<Integer, String> ops = new LinkedHashMap<Integer, String>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT OPERATORID, OPERATOR FROM OPERATORS"); ResultSet rs = ps.executeQuery()) {//No I18N
			while (rs.next()) {
				ops.put(rs.getInt(1), rs.getString(2));
			}
		}
		return ops;
	}
}
