package com.adventnet.me.opmanager.server.api.handler.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Device requests of the second API version: the traffic graphs of interfaces exported as PDF.
 */
public class DeviceV2ApiHandler
{
	/**
	 * Writes the traffic graphs (one entry per interface: InterfaceDisplayName and graphData, the
	 * series of time and value) as a PDF download of the response, under the period label.
	 */
	public void exportIntfTrafficPdf(List interfacesTraffic, HttpServletResponse response, String period, String periodLabel, String reportType) throws Exception
	{
		CustomReportParams params = new CustomReportParams();
		params.reportName = reportType;
		params.timePeriod = periodLabel;
		Map data = new HashMap();
		data.put("AllTrafficDetails", interfacesTraffic);//No I18N
		String file = CustomReportUtil.getInstance().generateZChart(new JSONObject(data), null, params, null);
		if (file == null)
		{
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		File pdf = new File(file);
		try
		{
			response.setContentType("application/pdf");//No I18N
			response.setHeader("Content-Disposition", "attachment; filename=\"" + reportType.replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf\"");//No I18N
			response.setContentLength((int) pdf.length());
			try (InputStream in = new FileInputStream(pdf); OutputStream out = response.getOutputStream())
			{
				in.transferTo(out);
			}
		}
		finally
		{
			if (!pdf.delete())
			{
				OpManagerLogger.printLog(2, "DeviceV2ApiHandler :: temporary file " + pdf + " not deleted");//No I18N
			}
		}
	}
}
