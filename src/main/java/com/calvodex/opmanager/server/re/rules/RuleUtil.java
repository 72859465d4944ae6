package com.calvodex.opmanager.server.re.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Row;

/** Rule set storage: RULESET, RULESETREPRESENTATION, RULESETVSRULES and RULEDEFINITION. */
public class RuleUtil {
	private static final RuleUtil INSTANCE = new RuleUtil();

	public static RuleUtil getInstance() {
		return INSTANCE;
	}

	/** The row that ties a rule (RULEDEFINITION) to its rule set. */
	public Row addRuleSetVsRuleMapping(Object setId, Object ruleId) {
		Row row = new Row("RULESETVSRULES");//No I18N
		row.set("SETID", setId);//No I18N
		row.set("RULEID", ruleId);//No I18N
		return row;
	}

	/** The rule sets of these SETIDs with their rules and the logical group each one fills. */
	public List<RuleSet> getGroupDiscoveryRuleSetsList(long[] setIds) throws Exception {
		Map<Long, RuleSet> sets = new LinkedHashMap<Long, RuleSet>();
		if (setIds == null || setIds.length == 0) {
			return new ArrayList<RuleSet>();
		}
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < setIds.length; i++) {
			in.append(i == 0 ? "?" : ",?");//No I18N
		}
		String sql = "SELECT rs.SETID, rs.NAME, rr.REPRESENTATION, lg.GROUPTYPE, lg.GROUPID, rd.RULEKEYID, rd.OPERATORID, rd.RULEVALUE"//No I18N
				+ " FROM RULESET rs JOIN LOGICALGROUP lg ON lg.NAME = rs.NAME"//No I18N
				+ " LEFT JOIN RULESETREPRESENTATION rr ON rr.SETID = rs.SETID"//No I18N
				+ " LEFT JOIN RULESETVSRULES rv ON rv.SETID = rs.SETID"//No I18N
				+ " LEFT JOIN RULEDEFINITION rd ON rd.RULEID = rv.RULEID"//No I18N
				+ " WHERE rs.SETID IN (" + in + ") ORDER BY rs.SETID, rd.RULEID";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < setIds.length; i++) {
				ps.setLong(i + 1, setIds[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					long setId = rs.getLong(1);
					RuleSet set = sets.get(setId);
					if (set == null) {
						int repr = rs.getInt(3);
						set = new RuleSet(setId, rs.getString(2), rs.wasNull() ? 2 : repr, rs.getString(4), rs.getLong(5));
						sets.put(setId, set);
					}
					int keyId = rs.getInt(6);
					if (!rs.wasNull()) {
						Properties rule = new Properties();
						rule.put("key", String.valueOf(keyId));//No I18N
						rule.put("operator", Integer.valueOf(rs.getInt(7)));//No I18N
						String value = rs.getString(8);
						rule.put("value", value == null ? "" : value);//No I18N
						set.addRule(rule);
					}
				}
			}
		}
		return new ArrayList<RuleSet>(sets.values());
	}
}
