package com.adventnet.me.opmanager.certificate;

import com.adventnet.nms.util.FileConstants;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust of the server's outgoing TLS connections: the certificates of its truststore
 * (FileConstants.OPMANAGER_TRUSTSTORE, which OPMCertificateManager fills with the CA certificates
 * of the JRE and the certificates the administrator trusted). Reloaded by reload().
 */
public class OPMTrustManager implements X509TrustManager
{
	private static final OPMTrustManager INSTANCE = new OPMTrustManager();

	private volatile X509TrustManager delegate;

	private OPMTrustManager()
	{
		reload();
	}

	public static OPMTrustManager getInstance()
	{
		return INSTANCE;
	}

	/** Reads the truststore again; with no usable truststore nothing is trusted. */
	public void reload()
	{
		try
		{
			KeyStore ks = new OPMKeystore(FileConstants.OPMANAGER_TRUSTSTORE, System.getProperty("javax.net.ssl.trustStorePassword", "")).getKeyStore();//No I18N
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					delegate = (X509TrustManager) tm;
					return;
				}
			}
		}
		catch (Exception e)
		{
			delegate = null;
		}
	}

	private X509TrustManager delegate() throws CertificateException
	{
		X509TrustManager d = delegate;
		if (d == null)
		{
			throw new CertificateException("The truststore of the server could not be read");//No I18N
		}
		return d;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		delegate().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		delegate().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		X509TrustManager d = delegate;
		return d == null ? new X509Certificate[0] : d.getAcceptedIssuers();
	}
}
