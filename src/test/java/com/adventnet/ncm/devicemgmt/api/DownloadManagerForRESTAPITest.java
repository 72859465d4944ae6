/*
 * Before each test, starts an HTTP server on a free loopback port with three contexts. login
 * echoes the body and sets a session cookie. config answers 200 only with both the session cookie
 * and an X-Token header, echoing the query. cookies echoes the Cookie header it got. Each test
 * calls connectURL on the DownloadManagerForRESTAPI singleton and checks the response code, body,
 * message, validity and the cookies parsed from or sent with the request. The server is stopped
 * after each test, so the next one binds a fresh port.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the device REST client against a small HTTP server on 127.0.0.1 standing in for a device.
 */
public class DownloadManagerForRESTAPITest {

    private HttpServer device;
    /**
     * Scheme, host and port of the server, set once the port is known.
     */
    private String base;

    @Before
    public void startDevice() throws Exception {
        device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/login", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Attributes after the first semicolon are expected to be dropped when the cookie is
            // parsed; only name and value are checked.
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/; HttpOnly");
            reply(exchange, 200, new String(body, StandardCharsets.UTF_8));
        });
        device.createContext("/config", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            // The Cookie header must be exactly name=value plus a semicolon, the form in which the
            // client joins cookies; a missing cookie or token gets 401.
            if (!"session=abc123;".equals(cookie) || !"t1".equals(token)) {
                reply(exchange, 401, "no session");
                return;
            }
            // Echoing the query shows how the parameter map was encoded onto the URL.
            reply(exchange, 200, "hostname r1\n" + exchange.getRequestURI().getQuery());
        });
        // String.valueOf turns a missing header into the text null rather than failing.
        device.createContext("/cookies", exchange -> reply(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"))));
        device.start();
        base = "http://127.0.0.1:" + device.getAddress().getPort();
    }

    @After
    public void stopDevice() {
        device.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void loginCookieIsReadAndSentBack() throws Exception {
        DownloadManagerForRESTAPI client = DownloadManagerForRESTAPI.getInstance();

        // Arguments in order: URL, parameter map, request body, headers, method.
        CloseableHttpResponse login = client.connectURL(base + "/login", null, "{\"username\":\"admin\"}", null, DownloadManagerForRESTAPI.POST);
        assertTrue(DownloadManagerForRESTAPI.isValidResponse(login));
        // The response text ends with an added newline, so the echoed body is compared with one
        // appended, as in every body check below.
        assertEquals("{\"username\":\"admin\"}\n", login.getResponseString());
        List<Cookie> cookies = login.getCookies();
        assertEquals(1, cookies.size());
        assertEquals("session", cookies.get(0).getName());
        assertEquals("abc123", cookies.get(0).getValue());

        Properties headers = new Properties();
        headers.setProperty("X-Token", "t1");
        // The cookies parsed from the login are passed back as the last argument, and the map's
        // format=text reaches the server as the query.
        CloseableHttpResponse config = client.connectURL(base + "/config", Collections.singletonMap("format", "text"), null, headers, DownloadManagerForRESTAPI.GET, cookies);
        assertEquals(200, config.getResponseCode());
        assertEquals("hostname r1\nformat=text\n", config.getResponseString());
    }

    @Test
    public void everyCookieIsSent() throws Exception {
        List<Cookie> cookies = java.util.Arrays.asList(new Cookie("session", "abc123"), new Cookie("csrf", "t1"));
        CloseableHttpResponse sent = DownloadManagerForRESTAPI.getInstance().connectURL(base + "/cookies", null, null, null, DownloadManagerForRESTAPI.GET, cookies);
        // Both cookies go in one header, each as name=value with its own trailing semicolon and no
        // space between them.
        assertEquals("session=abc123;csrf=t1;\n", sent.getResponseString());
    }

    @Test
    public void refusedCallIsNotAValidResponse() throws Exception {
        // Empty headers mean no X-Token and no cookie, so the server refuses with 401.
        CloseableHttpResponse config = DownloadManagerForRESTAPI.getInstance().connectURL(base + "/config", null, null, new Properties(), DownloadManagerForRESTAPI.GET);
        assertEquals(401, config.getResponseCode());
        assertFalse(DownloadManagerForRESTAPI.isValidResponse(config));
        // For the refused call the body is read from getResponseMessage, again ending with a
        // newline.
        assertEquals("no session\n", config.getResponseMessage());
    }
}
