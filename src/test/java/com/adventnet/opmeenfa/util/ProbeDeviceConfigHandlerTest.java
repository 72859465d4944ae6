/*
 * Checks that ProbeDeviceConfigHandler sends a changed row to the central server configured in
 * NOCServerCommAPI, and sends it again after a refused attempt. A local HTTP server answers 503 to
 * the first request and 200 afterwards, counting every request it gets. The NOC details are
 * written to a temporary file named by the noc.details.file property.
 */
package com.adventnet.opmeenfa.util;

import static org.junit.Assert.assertEquals;

import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The changed rows a probe gathers are sent to its central server (a local stand-in), again when the central server did not take them. */
public class ProbeDeviceConfigHandlerTest {

	@Test
	public void rowsTheCentralServerDidNotTakeAreSentAgain() throws Exception {
		// Keeps the NOC details this test writes in a fresh temporary directory.
		System.setProperty("noc.details.file", Files.createTempDirectory("probeconfig").resolve("NOCServerDetails.xml").toString());
		AtomicInteger requests = new AtomicInteger();
		// Port 0 on the loopback address lets the system pick a free port, which is read back
		// below.
		HttpServer central = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The request body is read before replying, and -1 sends the response with no body.
		central.createContext("/servlets/EEDataTransfer", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// the central server is down at first
			exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 503 : 200, -1);
			exchange.close();
		});
		central.start();
		try {
			NOCServerCommAPI api = NOCServerCommAPI.getInstance();
			// Points the central server at the local one over http, and update() is then called
			// with these details in place.
			api.updateNOCDetails("Details", "NOCServerName", "127.0.0.1");
			api.updateNOCDetails("Details", "NOCServerPort", String.valueOf(central.getAddress().getPort()));
			api.updateNOCDetails("Details", "Protocol", "http");
			api.update();
			// Queues one row of the NetFlow_Interface table for sending.
			ProbeDeviceConfigHandler.getInstance().addToRuntimeConfigSender("NetFlow_Interface", 990991L);
			// Waits up to 150 times 100 ms, about 15 seconds, for the second request.
			for (int i = 0; i < 150 && requests.get() < 2; i++) {
				Thread.sleep(100);
			}
			// Exactly two requests: the refused send and one resend.
			assertEquals(2, requests.get());
		} finally {
			// Stops the server at once, without waiting for open exchanges.
			central.stop(0);
		}
	}
}
