package com.adventnet.netflow.billing;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Bandwidth bills: the 95th percentile skips the top 5 % of the samples, in and out taken apart
 * (the larger one billed) or merged into one set, and the total adds both directions.
 */
public class BillingUtilTest {

	@AfterClass
	public static void dropSamples() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS billdata_test CASCADE");
		}
	}

	@BeforeClass
	public static void samples() throws Exception {
		System.setProperty("dbType", "postgres");
		System.setProperty("calc95UsingAvailableRows", "true");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS billdata_test CASCADE");
			st.execute("CREATE TABLE billdata_test (COLLECTION_TIME BIGINT, INOCTETS BIGINT, OUTOCTETS BIGINT)");
			// 20 samples: in 1..20 (times 100), out 2..40 (times 100)
			for (int i = 1; i <= 20; i++) {
				st.execute("INSERT INTO billdata_test VALUES (" + i + ", " + (i * 100) + ", " + (i * 200) + ")");
			}
		}
	}

	@Test
	public void percentileOfTheBusierDirection() {
		// 20 samples: 5 % of them (one) is skipped in each direction; out is the larger
		assertEquals(3800, BillingUtil.getInstance().inOutDiff(1, "billdata_test", 95));
		// at 90 % two are skipped
		assertEquals(3600, BillingUtil.getInstance().inOutDiff(1, "billdata_test", 90));
	}

	@Test
	public void percentileOfBothDirectionsTogether() {
		// 40 merged samples, two skipped: 4000 and 3800 go, 3600 is billed
		assertEquals(3600, BillingUtil.getInstance().inOutMerge(1, "billdata_test", 95));
	}

	@Test
	public void totalOfBothDirections() {
		assertEquals(21000 + 42000, BillingUtil.getInstance().uploadDownloadTotal("billdata_test"));
	}

	@Test
	public void daysFromOneMorningToTheNext() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 4, 9, 0, 0);
		long start = c.getTimeInMillis();
		c.set(2024, Calendar.MARCH, 5, 10, 0, 0);
		assertEquals(1, BillingUtil.getInstance().getDiffOfDays(start, c.getTimeInMillis()));
	}
}
