package com.adventnet.me.opmanager.server.mfw;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.adventnet.me.opmanager.certificate.OPMTrustManager;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import itom.framework.http.ITOMHttpSSLConfig;

/**
 * Work done on the server's own outgoing connections outside the start: after a certificate was
 * added to the server's truststore, the trust manager is read again and installed for
 * HttpsURLConnection and the shared HTTP client, as the start (OpmServer) does.
 */
public class OpmPreprocessor
{
	public void setOPMTrustManager()
	{
		OPMTrustManager.getInstance().reload();
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");//No I18N
			sslContext.init(null, new TrustManager[] { OPMTrustManager.getInstance() }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			ITOMHttpSSLConfig.getInstance().setTrustManagerSSLContext(sslContext);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpmPreprocessor.setOPMTrustManager :: cannot install the trust manager", e);//No I18N
		}
	}
}
