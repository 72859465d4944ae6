/*
 * Tests the LogaTicket action against a loopback HTTP server that records each request and answers
 * both the service desk servlet and the ServiceNow incident table. Each test runs the action twice
 * on alarms for one entity: first with severity 1, then with severity 5 and a later modTime. It
 * checks the raise request, the stored ticket and the close or resolve request, in that order. The
 * waits poll the recorded forms or the database rather than assume the work is done when runAction
 * returns. Setup registers only the service desk; the ServiceNow test registers its own settings,
 * and teardown removes both.
 */
package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An alarm's log-a-ticket action raises a request on the on-premises service desk (a stand-in
 * on 127.0.0.1) with the alarm's fields and keeps its ID for the alarm; the alarm's clear closes
 * that request and forgets it. With ServiceNow, the alarm's incident is kept and resolved alike.
 */
public class LogaTicketTest {

	private static final String ENTITY = "tickets-test-dev_Status";
	private HttpServer server;
	/**
	 * Handler threads add while awaitForm iterates on the test thread, so CopyOnWriteArrayList
	 * lets a scan run while a request is being recorded.
	 */
	private final List<String> forms = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/servlets/RequestServlet", ex -> {
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			forms.add(form);
			// An AddRequest form is answered with work order 990417, which the test expects as the
			// stored ticket ID and in the close form; any other form gets a close reply.
			String body = form.contains("operation=AddRequest")
					? "<operation><operationstatus>Success</operationstatus><message>Request added successfully</message><workorderid>990417</workorderid></operation>"
					: "<operation><operationstatus>Success</operationstatus><message>Request closed successfully</message></operation>";
			answer(ex, body);
		});
		server.createContext("/api/now/table/incident", ex -> {
			// ServiceNow bodies are kept raw, as JSON, after the method and path, so awaitForm can
			// tell a POST create from a PATCH on the sys_id.
			forms.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Every incident call, create or update, returns sys_id sn990417, the ID the second
			// test expects to be kept.
			answer(ex, "{\"result\":{\"sys_id\":\"sn990417\"}}");
		});
		server.start();
		// Sets the shared NmsUtil.relapi only when it is still null, leaving one set earlier in
		// place.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setApikey("key1");
		settings.setStatus(1);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		removeTickets();
	}

	/**
	 * Sends status 200 with the exact UTF-8 byte length and closes the body stream, which ends the
	 * exchange.
	 */
	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void removeTickets() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Both ticket tables are cleared by the test entity, in setup and in teardown alike.
			st.execute("DELETE FROM ProcessTicket WHERE ENTITY = '" + ENTITY + "'");
			st.execute("DELETE FROM ServiceNowTicketDetails WHERE ENTITY = '" + ENTITY + "'");
		}
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		removeTickets();
		SDPTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		ServiceNowTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SERVICENOW");
	}

	/**
	 * Reads one column of the test entity's ProcessTicket row, or null when no row exists; the
	 * column name is joined into the SQL, so only fixed names are passed.
	 */
	private static String ticketOf(String column) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement q = c.prepareStatement("SELECT " + column + " FROM ProcessTicket WHERE ENTITY = ?")) {
			q.setString(1, ENTITY);
			try (ResultSet rs = q.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Returns the first recorded form containing the text, rescanning the whole list each round,
	 * and fails after 100 rounds of 100 ms with every form in the message.
	 */
	private String awaitForm(String operation) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (String form : forms) {
				if (form.contains(operation)) {
					return form;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(operation + " not sent: " + forms);
	}

	/**
	 * Every alarm shares the fixed createTime 990417000; the ServiceNow lookup keys on entity and
	 * that createTime, so both calls of a test find the same ticket.
	 */
	private static Alert alarm(int severity, long modTime) {
		Alert alert = new Alert();
		Properties p = new Properties();
		p.setProperty("entity", ENTITY);
		p.setProperty("source", "tickets-test-dev");
		p.setProperty("message", "Device not responding");
		p.setProperty("severity", String.valueOf(severity));
		p.setProperty("EVENTTYPE", "Device down");
		p.setProperty("ALARMCODE", "Device_Down");
		p.setProperty("createTime", "990417000");
		p.setProperty("modTime", String.valueOf(modTime));
		alert.setProperties(p);
		return alert;
	}

	@Test
	public void raisesThenClosesTheAlarmsRequest() throws Exception {
		LogaTicket action = new LogaTicket();
		Properties p = new Properties();
		p.setProperty("profileID", "990417");
		// The assertions expect $source and $message replaced by the alarm's source and message.
		p.setProperty("subject", "$source is down");
		p.setProperty("message", "$message");
		p.setProperty("ticketCategory", "Network");
		p.setProperty("ticketPriority", "High");
		p.setProperty("ticketCloseNotes", "Alarm cleared");
		action.setProperties(p);

		action.runAction(alarm(1, 990417500L));
		String add = awaitForm("operation=AddRequest");
		assertTrue(add, add.contains("TECHNICIAN_KEY=key1") && add.contains("subject=tickets-test-dev is down") && add.contains("description=Device not responding")
				&& add.contains("category=Network") && add.contains("priority=High"));
		String id = null;
		// The ID is polled because the row is written after the request is sent; the first read
		// comes after one sleep.
		for (int i = 0; i < 50 && id == null; i++) {
			Thread.sleep(100);
			id = ticketOf("ID");
		}
		assertEquals("990417", id);
		// TIME holds the raising alarm's modTime, 990417500.
		assertEquals("990417500", ticketOf("TIME"));

		// The second call carries severity 5 and a later modTime, and the test then expects a
		// close for the kept work order.
		action.runAction(alarm(5, 990418000L));
		String close = awaitForm("operation=CloseRequest");
		assertTrue(close, close.contains("workOrderID=990417") && close.contains("closeComment=Alarm cleared"));
		// Waits until the row is gone; the loop stops at the first null read.
		for (int i = 0; i < 50 && id != null; i++) {
			Thread.sleep(100);
			id = ticketOf("ID");
		}
		assertNull(id);
	}

	@Test
	public void raisesThenResolvesTheAlarmsIncident() throws Exception {
		TPISettings settings = new TPISettings("SERVICENOW");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setUserName("admin");
		settings.setPassword("pw1");
		settings.setStatus(1);
		TPIDao.getInstance().removeTPIService("SERVICENOW");
		// Points ServiceNow settings at the same server; the action's productName SERVICENOW is
		// what the assertions expect to send the ticket there instead of the service desk.
		ServiceNowTPIHandler.getInstance().setService(new ServiceNowService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		LogaTicket action = new LogaTicket();
		Properties p = new Properties();
		p.setProperty("profileID", "990418");
		p.setProperty("productName", "SERVICENOW");
		p.setProperty("subject", "$source is down");
		p.setProperty("message", "$message");
		p.setProperty("ticketCloseNotes", "Alarm cleared");
		action.setProperties(p);

		action.runAction(alarm(1, 990417500L));
		String add = awaitForm("POST /api/now/table/incident ");
		assertTrue(add, add.contains("\"short_description\":\"tickets-test-dev is down\"") && add.contains("\"description\":\"Device not responding\""));
		// Polls up to about five seconds for the incident's sys_id under the entity and the
		// alarms' createTime.
		for (int i = 0; i < 50 && action.getServiceNowTicketID(ENTITY, "990417000") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("sn990417", action.getServiceNowTicketID(ENTITY, "990417000"));

		action.runAction(alarm(5, 990418000L));
		// The trailing space pins the path's end, so the match requires a PATCH to exactly the
		// kept sys_id.
		String resolve = awaitForm("PATCH /api/now/table/incident/sn990417 ");
		assertTrue(resolve, resolve.contains("\"close_notes\":\"Alarm cleared\""));
	}
}
