package com.adventnet.me.itom.framework.credential;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;

/**
 * The stored credentials. Each credential has its name in CredentialManager; a REST API credential
 * keeps its protocol, port, timeout, model and kind of authentication in RESTAPICredential, and
 * its secret in RESTAPIKeyAuth (API key) or RESTAPIUserAuth (user name and password), encrypted
 * under the module key CREDENTIAL_RESTAPIKEYAUTH or CREDENTIAL_RESTAPIUSERAUTH. A device uses the
 * credential mapped to it in RESTAPICREDENTIALMAP.
 */
public class CredentialManager
{
	private static final String KEY_AUTH = "RESTAPIKeyAuth";//No I18N

	private static final String DETAILS_SQL = "SELECT CredentialManager.CREDENTIALID, CredentialManager.CREDENTIALNAME, RESTAPICredential.PROTOCOL, RESTAPICredential.PORT, RESTAPICredential.TIMEOUT, RESTAPICredential.MODEL, RESTAPICredential.AUTHTYPE FROM CredentialManager INNER JOIN RESTAPICredential ON RESTAPICredential.CREDENTIALID=CredentialManager.CREDENTIALID ";//No I18N

	private static CredentialManager instance = new CredentialManager();

	public static CredentialManager getInstance()
	{
		return instance;
	}

	/** The REST API credential of this name; an empty map when there is none. */
	public Map<String, Object> getRESTAPICredentialDetails(String credentialName) throws Exception
	{
		return read(DETAILS_SQL + "WHERE CredentialManager.CREDENTIALNAME = ?", credentialName);//No I18N
	}

	/** The REST API credential mapped to the device of this name; an empty map when it has none. */
	public Map<String, Object> getRESTAPICredentialDetailsForDevice(String moName) throws Exception
	{
		return read(DETAILS_SQL + "INNER JOIN RESTAPICREDENTIALMAP ON RESTAPICREDENTIALMAP.CREDENTIALID=CredentialManager.CREDENTIALID INNER JOIN ManagedObject ON ManagedObject.MOID=RESTAPICREDENTIALMAP.MOID WHERE ManagedObject.NAME = ?", moName);//No I18N
	}

	private Map<String, Object> read(String sql, String value) throws Exception
	{
		Map<String, Object> details = new HashMap<String, Object>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return details;
				}
				long credentialId = rs.getLong(1);
				details.put("credentialId", credentialId);//No I18N
				details.put("credentialName", rs.getString(2));//No I18N
				details.put("protocol", rs.getString(3));//No I18N
				details.put("port", rs.getInt(4));//No I18N
				details.put("timeout", rs.getInt(5));//No I18N
				details.put("model", rs.getString(6));//No I18N
				String authType = rs.getString(7);
				details.put("authType", authType);//No I18N
				details.put("type", "RESTAPI");//No I18N
				if (KEY_AUTH.equalsIgnoreCase(authType))
				{
					readKey(con, credentialId, details);
				}
				else
				{
					readUser(con, credentialId, details);
				}
			}
		}
		details.values().removeIf(v -> v == null);
		return details;
	}

	private void readKey(Connection con, long credentialId, Map<String, Object> details) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT APIKEY FROM RESTAPIKeyAuth WHERE CREDENTIALID = ?"))//No I18N
		{
			ps.setLong(1, credentialId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					details.put("apiKey", decrypt("CREDENTIAL_RESTAPIKEYAUTH", rs.getString(1)));//No I18N
				}
			}
		}
	}

	private void readUser(Connection con, long credentialId, Map<String, Object> details) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT USERNAME, PASSWORD FROM RESTAPIUserAuth WHERE CREDENTIALID = ?"))//No I18N
		{
			ps.setLong(1, credentialId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					details.put("userName", rs.getString(1));//No I18N
					details.put("password", decrypt("CREDENTIAL_RESTAPIUSERAUTH", rs.getString(2)));//No I18N
				}
			}
		}
	}

	private String decrypt(String module, String cipherText)
	{
		if (cipherText == null)
		{
			return null;
		}
		ITOMSecurityUtil security = ITOMSecurityUtil.getInstance();
		return security.decryptWithKey(security.getModuleSpecificEARKey(module), cipherText);
	}
}
