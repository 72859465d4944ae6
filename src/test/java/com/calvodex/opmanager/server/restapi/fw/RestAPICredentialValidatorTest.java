/*
 * Before the class runs, writes a CategoryMapping.xml and one model JSON under a temporary
 * server.home, starts an HttpServer that checks the login, and saves three credentials. The test
 * then calls checkCredentials for each case and compares the returned map's text. Teardown stops
 * the server and deletes the saved credentials.
 */
package com.calvodex.opmanager.server.restapi.fw;

import static org.junit.Assert.assertEquals;

import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDb;

/**
 * A REST credential is tested against a local stand-in of the device's API: the login of the model's configuration
 * (conf/wlc/restapi of the server folder) with the credential's user passes for the right password and fails for a
 * wrong one; a model the mapping does not name is reported as such.
 */
public class RestAPICredentialValidatorTest {

	private static HttpServer device;

	@BeforeClass
	public static void start() throws Exception {
		Path home = Files.createTempDirectory("restcred");
		// The model files are looked up under server.home, so this temporary folder is where they
		// are read from; the property is not reset afterwards.
		System.setProperty("server.home", home.toString());
		Path dir = Files.createDirectories(home.resolve("conf").resolve("wlc").resolve("restapi"));
		// Maps category Firewall and model CredTestBox, version DEFAULT, to the file
		// credtestbox.json; any other model name has no entry.
		Files.writeString(dir.resolve("CategoryMapping.xml"), "<CategoryMapping><Category name=\"Firewall\"><Model name=\"CredTestBox\">"
				+ "<Version name=\"DEFAULT\" file=\"credtestbox.json\"/></Model></Category></CategoryMapping>");
		// Login is a call to /login with user and pass filled from the credential, and
		// session.token from the answer is kept as token; logout goes to /logout.
		Files.writeString(dir.resolve("credtestbox.json"), "{\"login\": {\"url\": \"/login\", \"params\": {\"user\": \"$userName\", \"pass\": \"$password\"},"
				+ " \"response\": [{\"path\": \"session\", \"data\": [{\"column\": \"token\", \"key\": \"token\"}]}]}, \"logout\": {\"url\": \"/logout\"}}");
		device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.createContext("/", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			// Every path but /login passes; /login needs user admin and password secret, and a
			// request without a query is tested as the text "null".
			boolean ok = !exchange.getRequestURI().getPath().equals("/login") || (query.contains("user=admin") && query.contains("pass=secret"));
			byte[] body = (ok ? "{\"session\": {\"token\": \"T1\"}}" : "denied").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		device.start();
		// Each entry is a credential name, its password and its model; the third has no model, so
		// a null value goes into the map.
		for (String[] c : new String[][] {{"credtest-good", "secret", "CredTestBox"}, {"credtest-bad", "wrong", "CredTestBox"}, {"credtest-nomodel", "secret", null}}) {
			Map<String, String> cred = new HashMap<String, String>();
			cred.put("credentialName", c[0]);
			cred.put("protocol", "http");
			cred.put("port", String.valueOf(device.getAddress().getPort()));
			cred.put("timeout", "5");
			cred.put("authType", "RESTAPIUserAuth");
			cred.put("model", c[2]);
			cred.put("userName", "admin");
			cred.put("password", c[1]);
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		if (device != null) {
			device.stop(0);
		}
		TestDb.sql("DELETE FROM CredentialManager WHERE CREDENTIALNAME IN ('credtest-good', 'credtest-bad', 'credtest-nomodel')");
	}

	@Test
	public void loginDecidesTheCredential() throws Exception {
		RestAPICredentialValidator validator = new RestAPICredentialValidator();
		assertEquals("{SUCCESS=CREDENTIAL_PASS}", validator.checkCredentials("credtest-good", "127.0.0.1", "CredTestBox", "Firewall").toString());
		assertEquals("{ERROR=CREDENTIAL_FAILED}", validator.checkCredentials("credtest-bad", "127.0.0.1", "CredTestBox", "Firewall").toString());
		assertEquals("{ERROR=MODEL_NOT_AVAILABLE}", validator.checkCredentials("credtest-good", "127.0.0.1", "OtherBox", "Firewall").toString());
		// With no model on the credential, the model passed to checkCredentials is used, and the
		// right password passes.
		assertEquals("a credential without a model", "{SUCCESS=CREDENTIAL_PASS}", validator.checkCredentials("credtest-nomodel", "127.0.0.1", "CredTestBox", "Firewall").toString());
		// credtest-none was never saved.
		assertEquals("{ERROR=CREDENTIAL_NOT_EXIST}", validator.checkCredentials("credtest-none", "127.0.0.1", "CredTestBox", "Firewall").toString());
	}
}
