package com.adventnet.fa.server.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks that an HTTPS server can be reached with the server's trust store (javax.net.ssl.trustStore)
 * and, when its certificate is not trusted yet, adds the certificate the server presents to that
 * store.
 */
public class InstallCerts {
	private static final Logger LOGGER = Logger.getLogger(InstallCerts.class.getName());
	private static final int TIMEOUT = 10000;

	private final String host;
	private final int port;

	public InstallCerts(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** True when a TLS session with the server can be made, after adding its certificate when needed. */
	public boolean testAndFix() throws Exception {
		KeyStore ks = loadTrustStore();
		SavingTrustManager tm = new SavingTrustManager(defaultTrustManager(ks));
		if (handshake(tm)) {
			return true;
		}
		String file = System.getProperty("javax.net.ssl.trustStore");//No I18N
		if (tm.chain == null || tm.chain.length == 0 || file == null) {
			return false;
		}
		ks.setCertificateEntry(host + "-" + port, tm.chain[0]);//No I18N
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();//No I18N
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, pass);
		}
		LOGGER.log(Level.INFO, "Added the certificate of {0}:{1} to {2}", new Object[] {host, port, file});//No I18N
		return handshake(new SavingTrustManager(defaultTrustManager(ks)));
	}

	private boolean handshake(X509TrustManager tm) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");//No I18N
		ctx.init(null, new TrustManager[] {tm}, null);
		try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket()) {
			socket.connect(new java.net.InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			socket.startHandshake();
			return true;
		} catch (SSLException e) {
			return false;
		}
	}

	private static KeyStore loadTrustStore() throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		String file = System.getProperty("javax.net.ssl.trustStore");//No I18N
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();//No I18N
		if (file != null && new File(file).exists()) {
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, pass);
			}
		} else {
			ks.load(null, null);
		}
		return ks;
	}

	private static X509TrustManager defaultTrustManager(KeyStore ks) throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks.size() > 0 ? ks : null);
		for (TrustManager t : tmf.getTrustManagers()) {
			if (t instanceof X509TrustManager) {
				return (X509TrustManager) t;
			}
		}
		throw new IllegalStateException("No X509 trust manager");//No I18N
	}

	/** Keeps the chain the server presented, then lets the real trust manager judge it. */
	private static final class SavingTrustManager implements X509TrustManager {
		private final X509TrustManager tm;
		private X509Certificate[] chain;

		SavingTrustManager(X509TrustManager tm) {
			this.tm = tm;
		}

		public X509Certificate[] getAcceptedIssuers() {
			return tm.getAcceptedIssuers();
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			tm.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			this.chain = chain;
			tm.checkServerTrusted(chain, authType);
		}
	}
}
