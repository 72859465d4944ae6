package testsupport;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Plain SQL on the test database (nmsdb_test) for setting up and reading back the rows a job test needs. */
public final class TestDb {

	private TestDb() {
	}

	public static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** Each row of the query as its columns joined by "|". */
	public static List<String> rows(String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				l.add(sb.toString());
			}
		}
		return l;
	}
}
