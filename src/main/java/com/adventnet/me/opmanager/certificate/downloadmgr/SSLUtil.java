package com.adventnet.me.opmanager.certificate.downloadmgr;

import itom.framework.http.attr.NVPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the server's downloads over HTTPS.
 */
public class SSLUtil
{
	private static final SSLUtil INSTANCE = new SSLUtil();

	public static SSLUtil getInstance()
	{
		return INSTANCE;
	}

	/** Headers sent with every download: the client name and that any content type is taken. */
	public List<NVPair> getDefaultHeaders()
	{
		List<NVPair> headers = new ArrayList<NVPair>();
		headers.add(new NVPair("User-Agent", "Java/" + System.getProperty("java.version")));//No I18N
		headers.add(new NVPair("Accept", "*/*"));//No I18N
		return headers;
	}
}
