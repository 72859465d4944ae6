package com.adventnet.me.opmanager.server.widgets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDBUtils;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The custom network path widget: the network paths whose monitors the widget was set up with
 * (WidgetMonitorDetails of its association), each with its name, source, destination, port and
 * status.
 */
public class NetworkPathWidget
{
	public WidgetResponse getWidgetResponse(WidgetParams params)
	{
		WidgetResponse response = new WidgetResponse();
		List<Properties> paths = new ArrayList<Properties>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT DISTINCT mo.MOID, mo.NAME FROM WidgetMonitorDetails w INNER JOIN PolledData pd ON w.MONITORID = pd.ID INNER JOIN ManagedObject mo ON pd.AGENT = mo.NAME WHERE w.ASSOCIATIONID = ? AND mo.TYPE = ? ORDER BY mo.NAME"))//No I18N
		{
			ps.setObject(1, params.reportID);
			ps.setString(2, "NetworkPath");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Properties path = NetworkPathDBUtils.getInstance().getNetworkPathProps(rs.getString(2), rs.getLong(1));
					if (path != null)
					{
						paths.add(path);
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NetworkPathWidget :: network paths of widget " + params.reportID + " not read", e);//No I18N
		}
		Map data = new HashMap();
		data.put("networkPaths", paths);//No I18N
		response.reportData = data;
		response.additionalRespData = new HashMap();
		response.additionalRespData.put("WidgetType", params.loadType);//No I18N
		return response;
	}
}
