/*
 * Exercises DBPersistence over a DBAdaptor that wraps a connection from RelationalAPI, and checks
 * what was stored with raw SQL through the TestDb helpers. Each test first adds login 8101 and
 * then adds feed URLs under it. The @After step removes that login row so the next test can insert
 * the same id again.
 */
package com.adventnet.rss.db;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;
import com.adventnet.rss.reader.FeedURL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The feed settings store keeps a product's feed login (password not in clear) and its feed URLs, reads them back
 * together, and deletes URLs by id.
 */
public class DBPersistenceTest {

	@After
	public void cleanUp() throws Exception {
		// Runs after each test, whether it passes or fails, so id 8101 is free again for the next
		// addFeedLoginParams.
		sql("DELETE FROM FEED_LOGIN_PARAMS WHERE LOGIN_ID = 8101");
	}

	@Test
	public void storesAndReadsFeedsOfAProduct() throws Exception {
		DBAdaptor adaptor = new DBAdaptor(RelationalAPI.getInstance().getConnection());
		DBPersistence store = new DBPersistence(adaptor);
		FeedLoginParams login = new FeedLoginParams();
		login.setFeedLoginID(8101);
		login.setProductName("T3Product");
		login.setProtocol("http");
		login.setRemoteHost("127.0.0.1");
		login.setRemotePort(8060);
		login.setUserName("feeder");
		login.setPassword("s3cret");
		store.addFeedLoginParams(login);
		// Adds two URLs, 8101 and 8102, under the one login; deleting 8102 afterwards leaves only
		// alarms8101, which the joined string below expects.
		for (long id : new long[] {8101, 8102}) {
			FeedURL url = new FeedURL();
			url.setFeedID(id);
			url.setFeedLoginID(8101);
			url.setFeedName("alarms" + id);
			url.setFeedUrl("/rss/alarms" + id + ".xml");
			store.addFeedUrl(url);
		}
		store.deleteFeedUrl(8102);

		// No row holds the password in clear text, yet the read-back below yields s3cret, so
		// getFeedObjects turns the stored form back into the original.
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM FEED_LOGIN_PARAMS WHERE PASSWORD = 's3cret'"));
		// The one login stored for T3Product comes back as one FeedObject, whose login params
		// carry the URLs that remain.
		Collection feeds = store.getFeedObjects("T3Product");
		assertEquals(1, feeds.size());
		FeedLoginParams read = ((FeedObject) feeds.iterator().next()).getFeedLoginParams();
		List<String> urls = new ArrayList<>();
		for (Object o : read.getFeedURLObjects()) {
			urls.add(((FeedURL) o).getFeedName() + "=" + ((FeedURL) o).getFeedUrl());
		}
		// Joins host, port, user, password and the name=url pairs into one string so that one
		// assertEquals checks the whole round trip.
		assertEquals("127.0.0.1:8060 feeder/s3cret [alarms8101=/rss/alarms8101.xml]",
				read.getRemoteHost() + ":" + read.getRemotePort() + " " + read.getUserName() + "/" + read.getPassword() + " " + urls);
		adaptor.releaseConnection();
	}

	@Test
	public void aRenamedFeedIsUpdatedByItsId() throws Exception {
		DBAdaptor adaptor = new DBAdaptor(RelationalAPI.getInstance().getConnection());
		DBPersistence store = new DBPersistence(adaptor);
		FeedLoginParams login = new FeedLoginParams();
		login.setFeedLoginID(8101);
		login.setProductName("T3Product");
		store.addFeedLoginParams(login);
		FeedURL url = new FeedURL();
		url.setFeedID(8103);
		url.setFeedLoginID(8101);
		url.setFeedName("alarms");
		url.setFeedUrl("/rss/alarms.xml");
		store.addFeedUrl(url);
		url.setFeedName("events");
		// updateFeedUrl finds the row by FeedID 8103, so the name changes in place instead of a
		// second row being added.
		store.updateFeedUrl(url);

		assertEquals(List.of("events"), rows("SELECT FEED_NAME FROM FEED_URL WHERE FEED_ID = 8103"));
		// This login was stored without a remote host, and the count of 0 shows its HOST column
		// stays null.
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM FEED_LOGIN_PARAMS WHERE LOGIN_ID = 8101 AND HOST IS NOT NULL"));
		adaptor.releaseConnection();
	}
}
