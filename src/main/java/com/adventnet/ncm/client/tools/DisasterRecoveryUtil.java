package com.adventnet.ncm.client.tools;

import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * Where exported device configurations are kept: a local folder or an SMB share given as
 * smb://[domain;]user:password@host/path (the "CONFIG_EXPORT_LOCATION" module setting).
 */
public class DisasterRecoveryUtil
{
	private static DisasterRecoveryUtil instance = null;

	private DisasterRecoveryUtil()
	{
	}

	public static synchronized DisasterRecoveryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DisasterRecoveryUtil();
		}
		return instance;
	}

	/**
	 * The export location: the setting, else the config_export folder under the server home.
	 * For a local folder, create says to make it when missing.
	 */
	public String getStorageLocation(boolean create)
	{
		String location = NCMClientUtil.getInstance().getClientProps("CONFIG_EXPORT_LOCATION");
		if(location == null || location.trim().isEmpty())
		{
			location = NCMServerUtil.SERVER_HOME + File.separator + "ncm" + File.separator + "config_export";
		}
		location = location.trim();
		if(create && !location.startsWith("smb"))
		{
			new File(location).mkdirs();
		}
		return location;
	}

	/**
	 * The parts of an SMB location: domainName (may be empty), userName, password, host and path
	 * (from the "/" after the host).
	 */
	public Properties getSMBDetailsformURL(String url)
	{
		String rest = url.substring(url.indexOf("://") + 3);
		int at = rest.lastIndexOf('@');
		String credentials = at < 0 ? "" : rest.substring(0, at);
		String location = at < 0 ? rest : rest.substring(at + 1);
		String domain = "";
		int semicolon = credentials.indexOf(';');
		if(semicolon >= 0)
		{
			domain = credentials.substring(0, semicolon);
			credentials = credentials.substring(semicolon + 1);
		}
		int colon = credentials.indexOf(':');
		String user = colon < 0 ? credentials : credentials.substring(0, colon);
		String password = colon < 0 ? "" : URLDecoder.decode(credentials.substring(colon + 1), StandardCharsets.UTF_8);
		int slash = location.indexOf('/');
		Properties props = new Properties();
		props.setProperty("domainName", domain);
		props.setProperty("userName", user);
		props.setProperty("password", password);
		props.setProperty("host", slash < 0 ? location : location.substring(0, slash));
		props.setProperty("path", slash < 0 ? "/" : location.substring(slash));
		return props;
	}

	/**
	 * Makes the folder on the SMB share (and its parents) when it does not exist.
	 */
	public void createSharedFolder(String url) throws Exception
	{
		Properties props = getSMBDetailsformURL(url);
		CIFSContext context = SingletonContext.getInstance().withCredentials(new NtlmPasswordAuthenticator(props.getProperty("domainName"), props.getProperty("userName"), props.getProperty("password")));
		String folder = url.endsWith("/") ? url : url + "/";
		try(SmbFile dir = new SmbFile(folder, context))
		{
			if(!dir.exists())
			{
				dir.mkdirs();
			}
		}
	}
}
