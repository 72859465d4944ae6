package com.adventnet.me.opmanager.certificate;

import com.adventnet.nms.util.FileConstants;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's own certificate and the details of a certificate.
 */
public class CertificateUtil
{
	private static final CertificateUtil INSTANCE = new CertificateUtil();

	/** UID attribute of a subject name, printed by its OID. */
	private static final Pattern UID = Pattern.compile("(?:^|,)\\s*(?:UID|OID\\.0\\.9\\.2342\\.19200300\\.100\\.1\\.1|0\\.9\\.2342\\.19200300\\.100\\.1\\.1)=([^,]+)");//No I18N

	public static CertificateUtil getInstance()
	{
		return INSTANCE;
	}

	/** true when the certificate of the server's key pair is signed by its own key. */
	public Boolean isSelfSigned() throws Exception
	{
		OPMKeystore ks = new OPMKeystore(FileConstants.OPMANAGER_KEYSTORE, System.getProperty("javax.net.ssl.keyStorePassword", ""));//No I18N
		for (String alias : Collections.list(ks.getAliases()))
		{
			if (!ks.getKeyStore().isKeyEntry(alias))
			{
				continue;
			}
			Certificate cert = ks.getCertificate(alias);
			if (!(cert instanceof X509Certificate))
			{
				return Boolean.FALSE;
			}
			X509Certificate x509 = (X509Certificate) cert;
			if (!x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal()))
			{
				return Boolean.FALSE;
			}
			try
			{
				x509.verify(x509.getPublicKey());
				return Boolean.TRUE;
			}
			catch (Exception e)
			{
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * ExpiryDate (the Date the certificate ends), Topic (the UID of the subject, which push
	 * certificates carry as their bundle id), Subject and Issuer.
	 */
	public Map getCertificateDetails(X509Certificate cert)
	{
		Map details = new HashMap();
		details.put("ExpiryDate", cert.getNotAfter());//No I18N
		String subject = cert.getSubjectX500Principal().getName();
		details.put("Subject", subject);//No I18N
		details.put("Issuer", cert.getIssuerX500Principal().getName());//No I18N
		Matcher m = UID.matcher(subject);
		if (m.find())
		{
			details.put("Topic", m.group(1).trim());//No I18N
		}
		return details;
	}
}
