package com.adventnet.me.opmanager.certificate;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Keeps the server's certificates: its truststore (the CA certificates of the JRE and the
 * certificates trusted on purpose) and its own self-signed key pair.
 */
public class OPMCertificateManager
{
	private static final Logger LOGGER = Logger.getLogger(OPMCertificateManager.class.getName());

	/** A new certificate of the server is used only after a restart. */
	public static boolean restartRequired = false;

	private static final String SERVER_ALIAS = "server";//No I18N

	private static final OPMCertificateManager INSTANCE = new OPMCertificateManager();

	public static OPMCertificateManager getInstance()
	{
		return INSTANCE;
	}

	private static String trustStorePassword()
	{
		return System.getProperty("javax.net.ssl.trustStorePassword", "");//No I18N
	}

	private synchronized void addToTrustStore(List<Certificate> certs) throws Exception
	{
		OPMKeystore trustStore = new OPMKeystore(FileConstants.OPMANAGER_TRUSTSTORE, trustStorePassword());
		for (Certificate cert : certs)
		{
			if (trustStore.getKeyStore().getCertificateAlias(cert) != null)
			{
				continue;
			}
			String alias = cert instanceof X509Certificate
					? ((X509Certificate) cert).getSubjectX500Principal().getName() + "_" + ((X509Certificate) cert).getSerialNumber().toString(16)//No I18N
					: "cert_" + cert.hashCode();//No I18N
			trustStore.setCertificateEntry(alias.toLowerCase(), cert);
		}
		trustStore.saveKeystore();
		OPMTrustManager.getInstance().reload();
	}

	/** Copies the CA certificates of the JRE into the truststore (those not there yet). */
	public void populateTruststoreWithCACerts()
	{
		File cacerts = new File(System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts");//No I18N
		try (InputStream in = new FileInputStream(cacerts))
		{
			KeyStore jre = KeyStore.getInstance(KeyStore.getDefaultType());
			jre.load(in, null);
			List<Certificate> certs = new ArrayList<Certificate>();
			for (String alias : Collections.list(jre.aliases()))
			{
				if (jre.isCertificateEntry(alias))
				{
					certs.add(jre.getCertificate(alias));
				}
			}
			addToTrustStore(certs);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "OPMCertificateManager : cannot copy the CA certificates of the JRE", e);//No I18N
		}
	}

	public void addTrustedCertificates(Certificate[] certs) throws Exception
	{
		List<Certificate> list = new ArrayList<Certificate>();
		Collections.addAll(list, certs);
		addToTrustStore(list);
	}

	/**
	 * Trusts the certificate chain that the HTTPS server of the URL presents. With reload the
	 * default HTTPS connections of the JVM trust it at once.
	 */
	public void trustCertificateFromURL(String url, boolean reload) throws Exception
	{
		final List<Certificate> chain = new ArrayList<Certificate>();
		X509TrustManager capture = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] c, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] c, String authType)
			{
				Collections.addAll(chain, c);
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		};
		SSLContext ctx = SSLContext.getInstance("TLS");//No I18N
		ctx.init(null, new TrustManager[] {capture}, null);
		HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
		con.setSSLSocketFactory(ctx.getSocketFactory());
		con.setHostnameVerifier((host, session) -> true);
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		try
		{
			con.connect();
		}
		finally
		{
			con.disconnect();
		}
		if (chain.isEmpty())
		{
			throw new IllegalStateException("No certificate was presented by " + url);//No I18N
		}
		addToTrustStore(chain);
		if (reload)
		{
			SSLContext trusting = SSLContext.getInstance("TLS");//No I18N
			trusting.init(null, new TrustManager[] {OPMTrustManager.getInstance()}, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
		}
	}

	/**
	 * Makes a new self-signed key pair for the server in its keystore with the JDK's keytool,
	 * named for the host name and the full host name of this machine.
	 */
	public synchronized void generateSelfSignedCerts() throws Exception
	{
		InetAddress local = InetAddress.getLocalHost();
		String host = local.getHostName();
		String fqdn = local.getCanonicalHostName();
		String password = System.getProperty("javax.net.ssl.keyStorePassword", "");//No I18N
		File keyStore = new File(FileConstants.OPMANAGER_KEYSTORE);
		File newStore = new File(keyStore.getPath() + ".new");//No I18N
		newStore.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";//No I18N
		ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", SERVER_ALIAS,//No I18N
				"-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA", "-validity", "3650",//No I18N
				"-dname", "CN=" + fqdn, "-ext", "SAN=dns:" + host + (fqdn.equals(host) ? "" : ",dns:" + fqdn),//No I18N
				"-storetype", "PKCS12", "-keystore", newStore.getPath(), "-storepass", password, "-keypass", password);//No I18N
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		Process p = pb.start();
		if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0 || !newStore.isFile())
		{
			p.destroy();
			throw new IllegalStateException("keytool could not make the self-signed certificate");//No I18N
		}
		if (keyStore.exists() && !keyStore.delete())
		{
			throw new IllegalStateException("The old keystore cannot be replaced: " + keyStore);//No I18N
		}
		if (!newStore.renameTo(keyStore))
		{
			throw new IllegalStateException("The new keystore cannot be moved to " + keyStore);//No I18N
		}
		restartRequired = true;
		LOGGER.log(Level.INFO, "OPMCertificateManager : self-signed certificate made for {0}", fqdn);//No I18N
	}
}
