/*
 * Checks AlarmsOneAlertObserver.listenAlert against a local HTTP server. The test stores settings
 * for the alarmsone product pointing at that server, sends one acknowledge and then one update,
 * and reads what the server received from a queue. The first post must carry the updated alarm's
 * entity and severity with the API key header, and no second post may follow.
 */
package com.adventnet.me.opmanager.server.alarmsone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/**
 * With the alarm-forwarding integration on, a cleared or updated alarm is posted as JSON with
 * the integration's keys to the server its settings name (a local HTTP server here); an alarm
 * acknowledged is not forwarded.
 */
public class AlarmsOneAlertObserverTest {

	@Test
	public void alarmsAreForwardedToTheConfiguredServer() throws Exception {
		BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
		// Port 0 lets the system choose a free port, read back when the server URL is stored.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/alarms", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				// Each request's body and apikey header are queued as a pair for the test thread
				// to take.
				received.add(new String[] { new String(in.readAllBytes(), StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("apikey") });
			}
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				// Removes any earlier alarmsone settings so only this row, with STATUS 1, is read.
				st.execute("DELETE FROM TPISettings WHERE PRODUCTNAME = 'alarmsone'");
				st.execute("INSERT INTO TPISettings (PRODUCTNAME, SERVERURL, APIKEY, PASSWORD, STATUS) VALUES ('alarmsone', 'http://127.0.0.1:" + server.getAddress().getPort() + "/alarms', 'key-1', 'app-1', 1)");
			}
			AlarmsOneAlertObserver observer = new AlarmsOneAlertObserver();
			Alert ack = new Alert();
			ack.setEntity("aoTest_ack");
			observer.listenAlert(new AlertActionInformer(AlertActionInformer.ACKNOWLEDGE, ack));
			Alert down = new Alert();
			down.setEntity("aoTest_down");
			down.setSource("router-1");
			down.setSeverity(1);
			observer.listenAlert(new AlertActionInformer(AlertActionInformer.UPDATE, down));

			// Waits up to 10 s; the acknowledge was sent first, so this post must be the update.
			String[] post = received.poll(10, TimeUnit.SECONDS);
			assertTrue("the alarm reaches the server", post != null);
			JSONObject alarm = new JSONObject(post[0]);
			assertEquals("aoTest_down", alarm.getString("entity"));
			assertEquals("1", alarm.getString("severity"));
			assertEquals("key-1", post[1]);
			// A further half-second wait that finds nothing shows the acknowledge was not posted.
			assertEquals("only the update is forwarded", null, received.poll(500, TimeUnit.MILLISECONDS));
		} finally {
			// Stops the server and removes the settings even when an assertion fails.
			server.stop(0);
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM TPISettings WHERE PRODUCTNAME = 'alarmsone'");
			}
		}
	}
}
