package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The endpoint-management server this server works with in the RMM edition: where it is
 * (RmmParams DC_SERVER_PROTOCOL, DC_SERVER_HOST, DC_SERVER_PORT) and the users its requests act
 * for (the API key in their RMM-Authorization header).
 */
public class RMMEndpointsUtil
{
	private static final RMMEndpointsUtil INSTANCE = new RMMEndpointsUtil();

	private RMMEndpointsUtil()
	{
	}

	public static RMMEndpointsUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * protocol, host and port of the endpoint-management server; this machine over https on
	 * port 8383 while none is set.
	 */
	public Properties getDCServerPort()
	{
		Properties props = new Properties();
		props.setProperty("protocol", "https");//No I18N
		props.setProperty("host", "127.0.0.1");//No I18N
		props.setProperty("port", "8383");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PARAM_NAME, PARAM_VALUE FROM RmmParams WHERE PARAM_NAME IN ('DC_SERVER_PROTOCOL', 'DC_SERVER_HOST', 'DC_SERVER_PORT')"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				String value = rs.getString(2);
				if (value == null || value.trim().isEmpty())
				{
					continue;
				}
				switch (rs.getString(1))
				{
					case "DC_SERVER_PROTOCOL"://No I18N
						props.setProperty("protocol", value.trim());//No I18N
						break;
					case "DC_SERVER_HOST"://No I18N
						props.setProperty("host", value.trim());//No I18N
						break;
					default:
						props.setProperty("port", value.trim());//No I18N
						break;
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "RMMEndpointsUtil.getDCServerPort :: cannot read the endpoint server", e);//No I18N
		}
		return props;
	}

	/** The id of the user whose API key the header carries; null for an unknown or empty key. */
	public Long getUserIDForAPIKey(String apiKey)
	{
		if (apiKey == null || apiKey.trim().isEmpty())
		{
			return null;
		}
		long id = APIUtil.getInstance().getUserID(apiKey.trim());
		return id < 0 ? null : id;
	}
}
