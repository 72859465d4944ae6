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
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccessException;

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
}
