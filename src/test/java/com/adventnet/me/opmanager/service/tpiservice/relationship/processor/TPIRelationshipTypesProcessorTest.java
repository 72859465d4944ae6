/*
 * Checks that addRelationshipstoSDPOP stores in ITOM_TPI_RELATIONSHIP_MAPPING the ID the service
 * desk returns for a pushed relationship. serviceDesk starts an HTTP server on a free loopback
 * port that answers the CMDB CI paths. The test sets TPIRelationshipProcessor's static service,
 * RDB service and product ID fields before building the processor, then reads the mapping rows
 * back with rows.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A relationship pushed to the service desk (a local HTTP stand-in) is stored with the ID the
 * service desk gave it; when the service desk says it exists already, the existing one's ID is.
 */
public class TPIRelationshipTypesProcessorTest {

	/**
	 * Reads only the first three columns of each row, joined by '|'.
	 */
	private static List<String> rows(Statement st, String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				l.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			}
		}
		return l;
	}

	private static HttpServer serviceDesk() throws Exception {
		// Port 0 lets the system pick a free port; the test builds the server URL from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets status 200 and a JSON body chosen by the request: a wrong authtoken
		// header gets a failed status, a POST to CI 100's relationships gets success with ID 900,
		// any other POST gets a failure with code 4001, and any other method gets a listing in
		// which relationship 777 joins child CI 201 with type 5.
		server.createContext("/api/v3/cmdb/ci/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body;
			if (!"key1".equals(exchange.getRequestHeaders().getFirst("authtoken"))) {
				body = "{\"response_status\":{\"status\":\"failed\"}}";
			} else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/v3/cmdb/ci/100/relationships")) {
				body = "{\"response_status\":[{\"status\":\"success\",\"id\":\"900\"}]}";
			} else if ("POST".equals(exchange.getRequestMethod())) {
				body = "{\"response_status\":[{\"status\":\"failed\",\"messages\":[{\"status_code\":4001,\"message\":\"exists\"}]}]}";
			} else {
				body = "{\"response_status\":{\"status\":\"success\"},\"ci_relationships\":[{\"id\":\"777\",\"child_ci\":{\"id\":\"201\"},\"type\":{\"id\":\"5\"}}]}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void storesTheServiceDeskIDOfEachPushedRelationship() throws Exception {
		HttpServer server = serviceDesk();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ITOM_TPI_RELATIONSHIP_MAPPING");
			TPISettings settings = new TPISettings("SDPRESTAPI");
			settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			settings.setApikey("key1");
			TPIRelationshipProcessor.tpiService = new SDPService(new TPIServiceFactoryModel(settings, "OpManager"));
			TPIRelationshipProcessor.rdbService = new RDBService(null);
			// The rows are read back by TPIID = 7, the product ID set here.
			TPIRelationshipProcessor.integratedProductID = 7L;
			TPIRelationshipTypesProcessor processor = new TPIRelationshipTypesProcessor();

			// CI 100 to CI 200 with type 5: the POST succeeds, so relationship 11 should be stored
			// with 900.
			processor.addRelationshipstoSDPOP(100L, 200L, "5", new AbstractMap.SimpleEntry<>(11L, 3L));
			// the service desk has CI 101's relationship to CI 201 already
			processor.addRelationshipstoSDPOP(101L, 201L, "5", new AbstractMap.SimpleEntry<>(12L, 3L));

			// For CI 101 the POST fails with 4001; 777 appears only in the GET listing, where its
			// child 201 and type 5 are the ones pushed. The entry's value 3 is stored as the
			// relationship type ID in both rows.
			assertEquals(List.of("11|3|900", "12|3|777"), rows(st, "SELECT RELATIONSHIP_ID, RELATIONSHIP_TYPE_ID, TPI_RELATIONSHIP_ID"
					+ " FROM ITOM_TPI_RELATIONSHIP_MAPPING WHERE TPIID = 7 ORDER BY 1"));
		} finally {
			// Stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
