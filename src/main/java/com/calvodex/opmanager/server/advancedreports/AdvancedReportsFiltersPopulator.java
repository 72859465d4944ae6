package com.calvodex.opmanager.server.advancedreports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * The values a filter of an advanced report column offers when the module metadata names a
 * populator for it (filterPropertiesPopulator) instead of fixed values: "TABLE.COLUMN" offers the
 * distinct values of that column in the database, in order, each with its translated display name.
 */
public class AdvancedReportsFiltersPopulator {

	private static final Pattern TABLE_COLUMN = Pattern.compile("^([A-Za-z_][A-Za-z0-9_]*)\\.([A-Za-z_][A-Za-z0-9_]*)$");//No I18N

	/** A list of maps (value, displayName); empty when the populator is not a table column or cannot be read. */
	public static List populateFilterValues(String populator) {
		List values = new ArrayList();
		Matcher m = populator == null ? null : TABLE_COLUMN.matcher(populator.trim());
		if (m == null || !m.matches()) {
			OpManagerLogger.printLog(2, "AdvancedReportsFiltersPopulator :: unknown populator " + populator);//No I18N
			return values;
		}
		String column = m.group(2);
		String sql = "SELECT DISTINCT " + column + " FROM " + m.group(1) + " WHERE " + column + " IS NOT NULL ORDER BY " + column;//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Map value = new HashMap();
				value.put("value", rs.getObject(1));
				value.put("displayName", NmsUtil.GetString(rs.getString(1)));
				values.add(value);
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(2, "AdvancedReportsFiltersPopulator :: cannot read the values of " + populator, e);//No I18N
		}
		return values;
	}
}
