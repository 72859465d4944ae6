/*
 * Runs FeedPoller against an HttpServer on a free loopback port that mimics a form login: posted
 * credentials earn a session cookie, and the feed path serves RSS only when that cookie is sent
 * back. A listener collects parsed feeds and errors into two lists, which the assertions read
 * after fetchRss returns. The last test instead stores the same settings through DBPersistence. It
 * then lets the poller thread load them by product name and poll on an interval until STOP_THREAD.
 */
package com.adventnet.rss.poller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.core.RssEvent;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;
import com.adventnet.rss.reader.FeedURL;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FeedPollerTest {
	/**
	 * A one-item RSS 2.0 channel titled Builds; the tests compare only the title.
	 */
	private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Builds</title><description>d</description>"
			+ "<item><title>One</title><link>http://127.0.0.1/1</link></item></channel></rss>";

	private HttpServer server;
	/**
	 * Filled by the listener; most tests call fetchRss directly, so both lists are complete by the
	 * time it returns.
	 */
	private final List<RssEvent> received = new ArrayList<RssEvent>();
	private final List<RssEvent> errors = new ArrayList<RssEvent>();

	@Before
	public void start() throws Exception {
		// Crimson (on the class path for XMLWriter) registers itself as the JAXP parser and lacks
		// setFeature; the JDK's own parser is the one the readers are written for.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// Port 0 lets the system pick a free port; feeds() reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/login", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only this exact body passes, with the user and pass labels and admin/secret in that
			// order; any other body gets a 401.
			if (body.equals("user=admin&pass=secret")) {
				ex.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
				reply(ex, 200, "ok");
			} else {
				reply(ex, 401, "no");
			}
		});
		server.createContext("/app/feed.xml", ex -> {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			// Without exactly SID=abc in the Cookie header, the feed path answers 403 with a body
			// that is not XML.
			reply(ex, "SID=abc".equals(cookie) ? 200 : 403, "SID=abc".equals(cookie) ? RSS : "denied");
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * The content length is the byte count of the UTF-8 body, so the header matches what is
	 * written; closing the stream ends the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private FeedPoller poller() {
		FeedPoller poller = new FeedPoller();
		poller.setFeedReceiveListener(new FeedReceiveListener() {
			public void processFeed(RssEvent event) {
				received.add(event);
			}

			public void errorOccured(RssEvent event) {
				errors.add(event);
			}
		});
		return poller;
	}

	/**
	 * Builds the one-element Vector of FeedObject that fetchRss takes. Context path /app and login
	 * URL /login join to the /app/login context, and the relative feed.xml joins to /app/feed.xml.
	 */
	private Vector feeds(String password) {
		FeedLoginParams login = new FeedLoginParams();
		login.setProtocol("http");
		login.setRemoteHost("127.0.0.1");
		login.setRemotePort(server.getAddress().getPort());
		login.setContextPath("/app");
		login.setLoginUrl("/login");
		login.setLabelUser("user");
		login.setLabelPass("pass");
		login.setUserName("admin");
		login.setPassword(password);
		FeedURL url = new FeedURL();
		url.setFeedUrl("feed.xml");
		Vector urls = new Vector();
		urls.add(url);
		login.setFeedURLObjects(urls);
		FeedObject obj = new FeedObject();
		obj.setFeedLoginParams(login);
		Vector v = new Vector();
		v.add(obj);
		return v;
	}

	@Test
	public void logsInAndHandsTheParsedFeedToTheListener() {
		poller().fetchRss(feeds("secret"));
		assertEquals(1, received.size());
		assertEquals("Builds", ((Channel) received.get(0).getChannel()).getTitle());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void aContextPathEndingInASlashIsJoinedOnce() {
		Vector v = feeds("secret");
		((FeedLoginParams) ((FeedObject) v.get(0)).getFeedLoginParams()).setContextPath("/app/");
		poller().fetchRss(v);
		assertEquals(1, received.size());
	}

	@Test
	public void aRefusedLoginIsReportedAsAnError() {
		// The password wrong makes the login return 401, so nothing reaches processFeed and
		// exactly one error event is raised.
		poller().fetchRss(feeds("wrong"));
		assertTrue(received.isEmpty());
		assertEquals(1, errors.size());
	}

	/** The poller thread reads the product's stored feed settings and polls them until it is stopped. */
	@Test
	public void threadPollsTheStoredFeedsOfTheProductUntilStopped() throws Exception {
		// Clears ids 8201 first so leftover rows from an earlier aborted run cannot clash with the
		// inserts below.
		com.adventnet.rss.db.DBAdaptor adaptor = new com.adventnet.rss.db.DBAdaptor(com.adventnet.db.api.RelationalAPI.getInstance().getConnection());
		com.adventnet.rss.db.DBPersistence store = new com.adventnet.rss.db.DBPersistence(adaptor);
		store.deleteFeedUrl(8201);
		store.deleteFeedLoginParams(8201);
		// Reuses the login settings that feeds() builds, which already point at this test's server
		// port.
		FeedLoginParams login = (FeedLoginParams) ((FeedObject) feeds("secret").get(0)).getFeedLoginParams();
		login.setFeedLoginID(8201);
		login.setProductName("FPTProduct");
		store.addFeedLoginParams(login);
		FeedURL url = new FeedURL();
		url.setFeedID(8201);
		url.setFeedLoginID(8201);
		url.setFeedName("builds");
		url.setFeedUrl("feed.xml");
		store.addFeedUrl(url);
		FeedPoller poller = poller();
		// The poller thread gets its own connection through this callback, not through the adaptor
		// above.
		poller.setDBConnectionListener(() -> com.adventnet.db.api.RelationalAPI.getInstance().getConnection());
		poller.setCriteria("FPTProduct");
		// With a 100 ms interval, the loop waits up to 100 × 50 ms = 5 s for two deliveries, which
		// needs at least one repeat poll.
		poller.setPollingInterval(100);
		try {
			poller.start();
			for (int i = 0; i < 100 && received.size() < 2; i++) {
				Thread.sleep(50);
			}
		} finally {
			// The finally block stops the thread and removes the rows even if waiting fails; join
			// waits at most 5 s, so the isAlive check below shows whether the thread really ended.
			poller.STOP_THREAD();
			poller.join(5000);
			store.deleteFeedUrl(8201);
			store.deleteFeedLoginParams(8201);
			adaptor.releaseConnection();
		}
		assertTrue("polled again after its interval: " + received.size(), received.size() >= 2);
		assertEquals("Builds", ((Channel) received.get(0).getChannel()).getTitle());
		assertTrue(errors.isEmpty());
		assertTrue(!poller.isAlive());
	}
}
