package com.calvodex.opmanager.server.restapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIErrorResponse;

/**
 * REST API monitoring: which devices are monitored through their REST API and with which credential
 * (RESTAPICREDENTIALMAP: MOID, CREDENTIALID), and the certificates of the HTTPS endpoints they are
 * reached at, kept in conf/restapi/truststore.p12 (password from the system property
 * restapi.truststore.password, "changeit" by default).
 */
public class RESTAPIUtil {
	private static final RESTAPIUtil INSTANCE = new RESTAPIUtil();

	static final String TRUSTSTORE = "conf" + File.separator + "restapi" + File.separator + "truststore.p12";//No I18N

	public static RESTAPIUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the certificate chain of an HTTPS endpoint in the REST API trust store (reached through the
	 * proxy of the https.proxyHost/https.proxyPort settings when set); http endpoints and failures
	 * leave it as it is.
	 */
	public synchronized void addCertificateFromURLWithProxy(String connectUrl) {
		if (connectUrl == null || !connectUrl.toLowerCase().startsWith("https")) {//No I18N
			return;
		}
		try {
			URL url = new URL(connectUrl);
			final X509Certificate[][] chain = new X509Certificate[1][];
			TrustManager capture = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType) {
					chain[0] = certs;
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			SSLContext context = SSLContext.getInstance("TLS");//No I18N
			context.init(null, new TrustManager[] { capture }, null);
			String proxyHost = System.getProperty("https.proxyHost");//No I18N
			Proxy proxy = (proxyHost == null || proxyHost.isEmpty()) ? Proxy.NO_PROXY
					: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.getInteger("https.proxyPort", 443)));//No I18N
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection(proxy);
			conn.setSSLSocketFactory(context.getSocketFactory());
			conn.setHostnameVerifier((host, session) -> true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				conn.connect();
			} finally {
				conn.disconnect();
			}
			if (chain[0] == null) {
				return;
			}
			File storeFile = new File(PureUtils.rootDir, TRUSTSTORE);
			char[] password = System.getProperty("restapi.truststore.password", "changeit").toCharArray();//No I18N
			KeyStore store = KeyStore.getInstance("PKCS12");//No I18N
			if (storeFile.exists()) {
				try (InputStream in = new FileInputStream(storeFile)) {
					store.load(in, password);
				}
			} else {
				store.load(null, password);
				storeFile.getParentFile().mkdirs();
			}
			for (int i = 0; i < chain[0].length; i++) {
				store.setCertificateEntry(url.getHost() + ":" + url.getPort() + "-" + i, (Certificate) chain[0][i]);
			}
			try (OutputStream out = new FileOutputStream(storeFile)) {
				store.store(out, password);
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot keep the certificate of " + connectUrl, e);//No I18N
		}
	}

	/**
	 * The credential a polled metric of a device is collected with: the credential named by the poll's
	 * group when there is one, else the credential mapped to the device.
	 */
	public Map<String, Object> getRESTAPICredentialDetails(String moName, String groupName) throws DataAccessException {
		try {
			if (groupName != null && !groupName.isEmpty()) {
				Map<String, Object> named = CredentialManager.getInstance().getRESTAPICredentialDetails(groupName);
				if (named != null && !named.isEmpty()) {
					return named;
				}
			}
			return CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(moName);
		} catch (Exception e) {
			throw new DataAccessException("Cannot read the REST API credential of " + moName, e);//No I18N
		}
	}

	/**
	 * A connection to a device's REST API: host, port, protocol and apiDeviceType from the
	 * connection properties, the credential from the auth parameters (authType, userName,
	 * password, apiKey, timeout; none when empty), the credential name and the other string
	 * properties kept with the builder.
	 */
	public RESTAPIInstanceBuilder createInstanceBuilder(Map<String, String> connectionProps, Map<String, String> authParams, Map<String, Object> addnlProps) throws Exception {
		String host = connectionProps.get("host");//No I18N
		String port = connectionProps.get("port");//No I18N
		String protocol = connectionProps.get("protocol");//No I18N
		String apiType = connectionProps.get("apiDeviceType");//No I18N
		RESTAPIInstanceBuilder builder = (authParams == null || authParams.get("authType") == null)//No I18N
				? new RESTAPIInstanceBuilder(host, port, protocol, apiType)
				: new RESTAPIInstanceBuilder(host, port, protocol, apiType, authParams);
		if (addnlProps != null) {
			Object credentialName = addnlProps.get("credentialName");//No I18N
			builder.credentialName = credentialName == null ? null : credentialName.toString();
			for (Map.Entry<String, Object> e : addnlProps.entrySet()) {
				if (e.getValue() instanceof String) {
					builder.apiAddnlProps.put(e.getKey(), (String) e.getValue());
				}
			}
		}
		return builder;
	}

	/**
	 * The API calls of each polled data (RESTAPIPollData: POLLID, APIID, APINAME, URL, METHOD,
	 * REQUESTBODY), in APIID order; polled data without calls are left out.
	 */
	public Map<Long, Map<Long, RESTAPIObject>> getRESTAPIPollData(Long[] pollIds) throws Exception {
		Map<Long, Map<Long, RESTAPIObject>> result = new LinkedHashMap<Long, Map<Long, RESTAPIObject>>();
		if (pollIds == null || pollIds.length == 0) {
			return result;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT POLLID, APIID, APINAME, URL, METHOD, REQUESTBODY FROM RESTAPIPollData WHERE POLLID = ANY (?) ORDER BY POLLID, APIID")) {//No I18N
			ps.setArray(1, conn.createArrayOf("bigint", pollIds));//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					RESTAPIObject api = new RESTAPIObject(rs.getString("APINAME"), rs.getString("URL"), rs.getString("METHOD"));//No I18N
					api.requestBody = rs.getString("REQUESTBODY");//No I18N
					result.computeIfAbsent(rs.getLong("POLLID"), k -> new LinkedHashMap<Long, RESTAPIObject>()).put(rs.getLong("APIID"), api);//No I18N
				}
			}
		}
		return result;
	}

	/**
	 * Stores a REST API credential (credentialName, protocol, port, timeout, model, authType and,
	 * by the auth type, apiKey or userName and password, the secrets encrypted under the module key
	 * CREDENTIAL_RESTAPIKEYAUTH or CREDENTIAL_RESTAPIUSERAUTH). A credential of that name is
	 * updated; with isEdit it must exist, else it is added.
	 */
	public void updateRESTAPICredential(Map<String, String> credProps, boolean isEdit) throws Exception {
		String name = credProps.get("credentialName");//No I18N
		String authType = credProps.get("authType");//No I18N
		boolean keyAuth = RESTAPIConstants.KEY_AUTH.equalsIgnoreCase(authType);
		ITOMSecurityUtil security = ITOMSecurityUtil.getInstance();
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try {
				Long credentialId = null;
				try (PreparedStatement ps = conn.prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ?")) {//No I18N
					ps.setString(1, name);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							credentialId = rs.getLong(1);
						}
					}
				}
				if (credentialId == null) {
					if (isEdit) {
						throw new Exception("No REST API credential named " + name);//No I18N
					}
					try (PreparedStatement ps = conn.prepareStatement("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES (?) RETURNING CREDENTIALID")) {//No I18N
						ps.setString(1, name);
						try (ResultSet rs = ps.executeQuery()) {
							rs.next();
							credentialId = rs.getLong(1);
						}
					}
				}
				for (String table : new String[] {"RESTAPICredential", "RESTAPIKeyAuth", "RESTAPIUserAuth"}) {//No I18N
					try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE CREDENTIALID = ?")) {//No I18N
						ps.setLong(1, credentialId);
						ps.executeUpdate();
					}
				}
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO RESTAPICredential (CREDENTIALID, PROTOCOL, PORT, TIMEOUT, MODEL, AUTHTYPE) VALUES (?, ?, ?, ?, ?, ?)")) {//No I18N
					ps.setLong(1, credentialId);
					ps.setString(2, credProps.get("protocol"));//No I18N
					ps.setObject(3, credProps.get("port") == null ? null : Integer.valueOf(credProps.get("port")));//No I18N
					ps.setObject(4, credProps.get("timeout") == null ? null : Integer.valueOf(credProps.get("timeout")));//No I18N
					ps.setString(5, credProps.get("model"));//No I18N
					ps.setString(6, authType);
					ps.executeUpdate();
				}
				if (keyAuth) {
					try (PreparedStatement ps = conn.prepareStatement("INSERT INTO RESTAPIKeyAuth (CREDENTIALID, APIKEY) VALUES (?, ?)")) {//No I18N
						ps.setLong(1, credentialId);
						ps.setString(2, security.encryptWithKey(security.getModuleSpecificEARKey(RESTAPIConstants.CREDENTIAL_RESTAPIKEYAUTH), credProps.get("apiKey")));//No I18N
						ps.executeUpdate();
					}
				} else {
					try (PreparedStatement ps = conn.prepareStatement("INSERT INTO RESTAPIUserAuth (CREDENTIALID, USERNAME, PASSWORD) VALUES (?, ?, ?)")) {//No I18N
						ps.setLong(1, credentialId);
						ps.setString(2, credProps.get("userName"));//No I18N
						ps.setString(3, security.encryptWithKey(security.getModuleSpecificEARKey(RESTAPIConstants.CREDENTIAL_RESTAPIUSERAUTH), credProps.get("password")));//No I18N
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(autoCommit);
			}
		}
	}

	/**
	 * The REST API monitors of a category (RESTAPIGraphDetails: GRAPHNAME, CATEGORY, APITYPE the
	 * poller group such as PALOALTO, POLLINTERVAL in minutes, ISMULTIPLE for monitors with an
	 * instance per entity), graph name to its properties (the column names); empty when none.
	 */
	public Map<String, Map<String, Object>> getRESTAPIGraphDetails(String category) throws Exception {
		Map<String, Map<String, Object>> graphs = new LinkedHashMap<String, Map<String, Object>>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT GRAPHNAME, CATEGORY, APITYPE, POLLINTERVAL, ISMULTIPLE FROM RESTAPIGraphDetails WHERE CATEGORY = ? ORDER BY GRAPHNAME")) {//No I18N
			ps.setString(1, category);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> graph = new HashMap<String, Object>();
					graph.put("GRAPHNAME", rs.getString(1));//No I18N
					graph.put("CATEGORY", rs.getString(2));//No I18N
					graph.put("APITYPE", rs.getString(3));//No I18N
					graph.put("POLLINTERVAL", rs.getInt(4));//No I18N
					graph.put("ISMULTIPLE", rs.getBoolean(5));//No I18N
					graphs.put(rs.getString(1), graph);
				}
			}
		}
		return graphs;
	}

	/**
	 * Adds the REST API monitors to the device: one polled data per monitor (protocol RESTAPI, the
	 * monitor's name as name and policy, its API type as group so that the poller of that type
	 * collects it). True when every monitor was added.
	 */
	public boolean addRESTAPIMonitors(Map<String, Map<String, Object>> graphProps, ManagedObject mo, String deviceName) {
		PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");//No I18N
		if (pollAPI == null) {
			RESTAPILogger.critical("PollAPI is not available; the REST API monitors of " + deviceName + " are not added");//No I18N
			return false;
		}
		boolean added = true;
		for (Map<String, Object> graph : graphProps.values()) {
			String graphName = (String) graph.get("GRAPHNAME");//No I18N
			try {
				PolledData pd = new PolledData();
				pd.setName(graphName);
				pd.setPolicyName(graphName);
				pd.setAgent(deviceName);
				pd.setParentObj(mo.getName());
				pd.setProtocol("RESTAPI");//No I18N
				pd.setGroupName((String) graph.get("APITYPE"));//No I18N
				Object interval = graph.get("POLLINTERVAL");//No I18N
				pd.setPeriod((interval instanceof Number ? ((Number) interval).intValue() : 5) * 60);
				pd.setIsMultiplePolledData(Boolean.TRUE.equals(graph.get("ISMULTIPLE")));//No I18N
				pd.setActive(true);
				added &= pollAPI.addPoll(pd);
			} catch (Exception e) {
				RESTAPILogger.error("Cannot add the REST API monitor " + graphName + " to " + deviceName, e);//No I18N
				added = false;
			}
		}
		return added;
	}

	/** Monitors a device through its REST API with this credential (replacing the credential it had). */
	public void addRestAPIForDevice(long moid, long credentialId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement del = conn.prepareStatement("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID = ?");//No I18N
				PreparedStatement ins = conn.prepareStatement("INSERT INTO RESTAPICREDENTIALMAP (MOID, CREDENTIALID) VALUES (?, ?)")) {//No I18N
			del.setLong(1, moid);
			del.executeUpdate();
			ins.setLong(1, moid);
			ins.setLong(2, credentialId);
			ins.executeUpdate();
		}
	}

	/** Maps a credential to a device found through a controller's API, unless the device already has one. */
	public void addRESTAPICredentialMap(long moid, long credentialId) throws Exception {
		if (isRestAPIDevice(moid)) {
			return;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ins = conn.prepareStatement("INSERT INTO RESTAPICREDENTIALMAP (MOID, CREDENTIALID) VALUES (?, ?)")) {//No I18N
			ins.setLong(1, moid);
			ins.setLong(2, credentialId);
			ins.executeUpdate();
		}
	}

	/** Whether a device is monitored through its REST API (has a credential mapped). */
	public boolean isRestAPIDevice(Long moid) throws Exception {
		if (moid == null) {
			return false;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM RESTAPICREDENTIALMAP WHERE MOID = ?")) {//No I18N
			ps.setLong(1, moid);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Runs the discovery calls against the endpoint of connectionProps (host, port, protocol,
	 * timeout in seconds, apiDeviceType) and gives each call's answer under its API name: the
	 * response text, or for a failed call its error (for MERAKI a MerakiAPIErrorResponse with the
	 * cloud's error list and Retry-After). Parameters of a GET go into the query string.
	 */
	public Map<String, Object> executeAPIDiscovery(Map<String, String> connectionProps, List<RESTAPIObject> restapiObjects) throws Exception {
		Map<String, Object> responses = new LinkedHashMap<String, Object>();
		int timeout = Integer.parseInt(connectionProps.getOrDefault("timeout", "30"));//No I18N
		String base = connectionProps.getOrDefault("protocol", "https") + "://" + connectionProps.get("host") + (connectionProps.get("port") != null ? ":" + connectionProps.get("port") : "");//No I18N
		boolean meraki = "MERAKI".equals(connectionProps.get("apiDeviceType"));//No I18N
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(timeout)).followRedirects(HttpClient.Redirect.NEVER).build();
		for (RESTAPIObject api : restapiObjects) {
			try {
				String url = api.url.startsWith("http://") || api.url.startsWith("https://") ? api.url : base + (api.url.startsWith("/") ? "" : "/") + api.url;//No I18N
				String method = api.method == null ? "GET" : api.method.toUpperCase();//No I18N
				if ("GET".equals(method) && !api.requestParams.isEmpty()) {//No I18N
					url += (url.contains("?") ? "&" : "?") + queryString(api.requestParams);//No I18N
				}
				HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(timeout));
				for (Map.Entry<String, String> header : api.requestHeaders.entrySet()) {
					request.header(header.getKey(), header.getValue());
				}
				String body = api.requestBody;
				if (body == null && !"GET".equals(method) && !api.requestParams.isEmpty()) {//No I18N
					body = new JSONObject(api.requestParams).toString();
					request.header("Content-Type", "application/json");//No I18N
				}
				request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
				HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() / 100 == 2) {
					responses.put(api.apiName, response.body());
				} else {
					RESTAPILogger.debug("[RESTAPIUtil] executeAPIDiscovery :: " + api.apiName + " answered " + response.statusCode());//No I18N
					responses.put(api.apiName, meraki ? merakiError(response) : "HTTP " + response.statusCode() + ": " + response.body());//No I18N
				}
			} catch (Exception e) {
				RESTAPILogger.error("[RESTAPIUtil] executeAPIDiscovery :: " + api.apiName + " failed", e);//No I18N
				responses.put(api.apiName, meraki ? new MerakiAPIErrorResponse(String.valueOf(e.getMessage())) : String.valueOf(e.getMessage()));
			}
		}
		return responses;
	}

	private static String queryString(Map<String, Object> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			Collection<?> values = param.getValue() instanceof Collection ? (Collection<?>) param.getValue() : java.util.Collections.singletonList(param.getValue());
			for (Object value : values) {
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));//No I18N
			}
		}
		return query.toString();
	}

	private static MerakiAPIErrorResponse merakiError(HttpResponse<String> response) {
		MerakiAPIErrorResponse parsed;
		try {
			JSONObject body = new JSONObject(response.body());
			parsed = body.has("errors") ? new MerakiAPIErrorResponse(body.getJSONArray("errors")) : new MerakiAPIErrorResponse("HTTP " + response.statusCode());//No I18N
		} catch (Exception notJson) {
			parsed = new MerakiAPIErrorResponse("HTTP " + response.statusCode());//No I18N
		}
		final MerakiAPIErrorResponse error = parsed;
		response.headers().firstValue("Retry-After").ifPresent(after -> {//No I18N
			try {
				error.setRetryAfter(Integer.parseInt(after.trim()));
			} catch (NumberFormatException ignored) {
				// a date instead of seconds: no retry delay is known
			}
		});
		return error;
	}

	/**
	 * Gives every Meraki controller (category MerakiController) the Meraki uplink monitors it does
	 * not have yet.
	 */
	public void populateMerakiUplinkPDForController(Map<String, Map<String, Object>> graphProps) throws Exception {
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT NAME FROM OpManagerObject WHERE CATEGORY = 'MerakiController'");//No I18N
				PreparedStatement has = conn.prepareStatement("SELECT 1 FROM PolledData WHERE AGENT = ? AND NAME = ?")) {//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String controller = rs.getString(1);
					Map<String, Map<String, Object>> missing = new LinkedHashMap<String, Map<String, Object>>();
					for (Map.Entry<String, Map<String, Object>> graph : graphProps.entrySet()) {
						has.setString(1, controller);
						has.setString(2, (String) graph.getValue().get("GRAPHNAME"));//No I18N
						try (ResultSet exists = has.executeQuery()) {
							if (!exists.next()) {
								missing.put(graph.getKey(), graph.getValue());
							}
						}
					}
					ManagedObject mo = missing.isEmpty() ? null : topoAPI.getByName(controller);
					if (mo != null) {
						addRESTAPIMonitors(missing, mo, controller);
					}
				}
			}
		}
	}
}
