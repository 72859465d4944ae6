/*
 * Seeds CurrentPollStatistics rows under fixed poll ids, then asks SQLTransactionLogRecommendation
 * for the impact of each poll id with one shared template, and checks either the filled-in
 * message, the $DB list in the impact props, or the backup text. Poll 990001 mixes named instances
 * with _Total, 990002 holds four names, 990003 has no rows, and 990004 holds only _Total.
 */
package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

/**
 * The impact of a filling transaction log names the databases of the SQL Server instance that its
 * poll last collected, the aggregate _Total left out.
 */
public class SQLTransactionLogRecommendationTest {

	@Test
	public void namesTheDatabasesOfTheInstance() throws Exception {
		// Nothing removes these rows after the test, so the delete lets a rerun insert the same
		// keys again.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM CurrentPollStatistics WHERE POLLID IN (990001, 990002)");
			st.execute("INSERT INTO CurrentPollStatistics (POLLID, INSTANCE, VAL) VALUES (990001, 'sales', 1), (990001, '_Total', 3), (990001, 'hr', 2),"
					+ " (990002, 'a', 1), (990002, 'b', 1), (990002, 'c', 1), (990002, 'd', 1)");
		}
		RecommendationTemplate template = new RecommendationTemplate();
		template.setImpactMessage("Logs of $DB fill up");
		template.setImpactMessageBackup("No databases");
		SQLTransactionLogRecommendation recommendation = SQLTransactionLogRecommendation.getInstance();

		// The alert and rule are passed as null, so the result rests only on the poll id and the
		// template.
		ImpactResult two = recommendation.getImpact(null, null, template, 990001, "SNMP", "MSSQL");
		// The rows went in as sales, _Total, hr; the expected "hr, sales" has _Total dropped and
		// the names sorted and joined with ", ".
		assertEquals("Logs of hr, sales fill up", two.getMessage());

		ImpactResult four = recommendation.getImpact(null, null, template, 990002, "SNMP", "MSSQL");
		// Besides the message text, the names come back as a list under the $DB key, here all four
		// of poll 990002 in order.
		assertEquals(List.of("a", "b", "c", "d"), four.getImpactProps().get("$DB"));

		// No row was inserted for poll 990003, so there is no database to name and the backup
		// impact text is returned.
		assertEquals("No databases", recommendation.getImpact(null, null, template, 990003, "SNMP", "MSSQL").getMessage());

		// an instance whose poll collected only the aggregate _Total has no database to name
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM CurrentPollStatistics WHERE POLLID = 990004");
			st.execute("INSERT INTO CurrentPollStatistics (POLLID, INSTANCE, VAL) VALUES (990004, '_Total', 3)");
		}
		assertEquals("No databases", recommendation.getImpact(null, null, template, 990004, "SNMP", "MSSQL").getMessage());
	}
}
