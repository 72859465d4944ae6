/*
 * Takes one PCI review through its states against the database. A reviewer is registered, a bulk
 * review of a new device is added, the reviewer marks it, and the reviewer is removed once no
 * schedule still names them. Each step is checked by reading the state tables directly. tearDown
 * deletes the rows the test made, by schedule name, reviewer login and device id, even if the test
 * stopped partway.
 */
package com.adventnet.ncm.client.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Configuration (PCI) reviews: a review of a device is pending until its reviewer marks it reviewed; a
 * reviewer who still has a scheduled review cannot be removed.
 */
public class PCIReviewUtilTest {

	/**
	 * A fixed login id for the reviewer, which also keys the cleanup of the reviewer and review
	 * rows.
	 */
	private static final long LOGIN = 987654321L;
	/**
	 * This is a Long rather than a long: if the test fails before the insert, tearDown's delete
	 * reads RESOURCEID = null and matches no row.
	 */
	private Long resourceId;

	private static String value(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query yields no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'pci-test-schedule'");
			st.execute("DELETE FROM NCMPCIReviewer WHERE LOGIN_ID = " + LOGIN);
			st.execute("DELETE FROM NCMBulkPCIReview WHERE REVIEWER_ID = " + LOGIN);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void aReviewIsPendingUntilItsReviewerMarksIt() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			resourceId = Long.valueOf(value(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'pci-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID"));
			PCIReviewUtil util = PCIReviewUtil.getInstance();
			util.addPCIReviewer(LOGIN, "reviewer@localhost");
			Long reviewId = util.addBulkPCIReview(LOGIN, "reviewer@localhost", Arrays.asList(resourceId), "admin");
			// Adding the review sets the device's state holder to PENDING with one open review; ||
			// joins both columns so one comparison checks both.
			assertEquals("PENDING 1", value(st, "SELECT REVIEW_STATE || ' ' || PENDING_COUNT FROM NCMPCIReviewStateHolder WHERE RESOURCEID = " + resourceId));

			// reviewPCI takes its inputs as a raw map keyed by these names.
			Map review = new HashMap();
			review.put("USER_ID", LOGIN);
			review.put("REVIEW_ID", reviewId);
			review.put("RESOURCEID", resourceId);
			review.put("REVIEW_COMMENTS", "looks fine");
			review.put("deviceDeleted", Boolean.FALSE);
			util.reviewPCI(review);
			assertEquals("REVIEWED looks fine", value(st, "SELECT STATUS || ' ' || REVIEW_COMMENTS FROM NCMBulkPCIReviewStatus WHERE REVIEW_ID = " + reviewId));
			assertEquals("REVIEWED", value(st, "SELECT STATUS FROM NCMBulkPCIReview WHERE REVIEW_ID = " + reviewId));
			// Marking the review updates three tables: the per-device status with its comment, the
			// bulk review itself, and the state holder, whose pending count drops from 1 to 0.
			assertEquals("REVIEWED 0", value(st, "SELECT REVIEW_STATE || ' ' || PENDING_COUNT FROM NCMPCIReviewStateHolder WHERE RESOURCEID = " + resourceId));

			String schedule = value(st, "INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('pci-test-schedule') RETURNING SCHEDULE_ID");
			st.execute("INSERT INTO NCMSchedulePCIReview (SCHEDULE_ID, REVIEWER_ID) VALUES (" + schedule + ", " + LOGIN + ")");
			try {
				util.removePCIReviewer(LOGIN);
				fail("a reviewer with a scheduled review was removed");
			} catch (Exception e) {
				// While NCMSchedulePCIReview names the reviewer, removal is refused with this
				// message key.
				assertEquals("jsp.commonstr.DeleteReviewerAlert", e.getMessage());
			}
			// the schedule removed, its reviewer may go
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_ID = " + schedule);
			util.removePCIReviewer(LOGIN);
			// After removal the reviewer row is gone, so the lookup returns null.
			assertEquals(null, value(st, "SELECT LOGIN_ID FROM NCMPCIReviewer WHERE LOGIN_ID = " + LOGIN));
		}
	}
}
