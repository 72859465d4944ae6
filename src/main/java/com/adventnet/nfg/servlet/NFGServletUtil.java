package com.adventnet.nfg.servlet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The work of the sensor servlet (NFGServlet) on the sensors' rows: checks of a sensor's request,
 * its contact time, build, address, names and key, its flow and DPI statistics, the upgrade pack
 * sent to it and the DPI data files it uploads.
 */
public class NFGServletUtil
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
	private static final NFGServletUtil INSTANCE = new NFGServletUtil();

	public static NFGServletUtil getInstance()
	{
		return INSTANCE;
	}

	/** The folder the DPI engines' data files are saved to until they are loaded. */
	static File getDPIDataDir()
	{
		return new File(System.getProperty("server.home", "."), "NFAFiles" + File.separator + "dpi");
	}

	/** A request of a registered sensor carries its id and the unique key it was last given. */
	public boolean isValidSensor(String id, String uniqueID, String dataReg)
	{
		if (id == null || uniqueID == null)
		{
			LOGGER.log(Level.INFO, "{0} request without sensor id or key", dataReg);
			return false;
		}
		try
		{
			SensorBean sensor = SensorBean.getSensor(Long.parseLong(id.trim()));
			return sensor != null && uniqueID.equals(sensor.getUniqueID());
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** An install request must carry this server's sensor installation key. */
	public boolean isAuthenticatedReq(String installKey, boolean isDPI)
	{
		String key = SensorUtil.getInstance().getSensorInstallationKey();
		boolean valid = key != null && key.equals(installKey);
		LOGGER.log(Level.INFO, "install request of a {0} sensor, key valid: {1}", new Object[]{isDPI ? "DPI" : "flow", valid});
		return valid;
	}

	public void updateContactTime(String id, long time)
	{
		long sensorID = Long.parseLong(id.trim());
		if (SensorUtil.getInstance().updateSensor(sensorID, "LAST_CONTACTED_TIME", time))
		{
			SensorBean sensor = SensorBean.getSensor(sensorID);
			if (sensor != null)
			{
				sensor.setSensorContactTime(time);
			}
		}
	}

	/** Records the build a sensor reports when it differs from the one known. */
	public void checkBuildNo(long sensorID, Long buildNo)
	{
		SensorBean sensor = SensorBean.getSensor(sensorID);
		if (buildNo == null || (sensor != null && sensor.getSensorBuildNo() == buildNo))
		{
			return;
		}
		if (SensorUtil.getInstance().updateSensor(sensorID, "BUILD_NO", buildNo.longValue()) && sensor != null)
		{
			LOGGER.log(Level.INFO, "sensor {0} now runs build {1}", new Object[]{sensorID, buildNo});
			sensor.setSensorBuildNo(buildNo);
		}
	}

	/** Records the address a sensor now calls from when it moved. */
	public void checkSensorStatus(long sensorID, String remoteAddr)
	{
		SensorBean sensor = SensorBean.getSensor(sensorID);
		if (sensor == null || remoteAddr == null || remoteAddr.equals(sensor.getSensorIP()))
		{
			return;
		}
		String oldIP = sensor.getSensorIP();
		if (SensorUtil.getInstance().updateSensor(sensorID, "SENSOR_IP", remoteAddr))
		{
			LOGGER.log(Level.INFO, "sensor {0} moved from {1} to {2}", new Object[]{sensorID, oldIP, remoteAddr});
			sensor.setSensorIP(remoteAddr);
			replace(SensorUtil.sensorIPs, oldIP, remoteAddr);
			if (sensor.isNFG())
			{
				replace(SensorUtil.nfgIPs, oldIP, remoteAddr);
			}
			if (sensor.isDPI())
			{
				replace(SensorUtil.dpiIPs, oldIP, remoteAddr);
			}
			if (sensor.isSPDSensor())
			{
				replace(SensorUtil.spdIPs, oldIP, remoteAddr);
			}
		}
	}

	private static void replace(java.util.List ips, String oldIP, String newIP)
	{
		ips.remove(oldIP);
		if (!ips.contains(newIP))
		{
			ips.add(newIP);
		}
	}

	/** The display name of one role of a sensor (its row of NetFlow_Generator, NetFlow_DPI or SPEED_TEST_SENSOR). */
	public void updateSensorDispName(Long id, String name, String table)
	{
		if (!SensorUtil.NFG_TABLE_NAME.equals(table) && !SensorUtil.DPI_TABLE_NAME.equals(table) && !SensorUtil.SPD_TABLE_NAME.equals(table))
		{
			return;
		}
		if (executeUpdate("update " + table + " set DISPLAY_NAME = ? where SENSOR_ID = ?", name, id) > 0)
		{
			if (SensorUtil.NFG_TABLE_NAME.equals(table) && NFGDetails.getNFGDetails(id) != null)
			{
				NFGDetails.getNFGDetails(id).setDisplayName(name);
			}
			else if (SensorUtil.DPI_TABLE_NAME.equals(table) && DPIDetails.getDPIDetails(id) != null)
			{
				DPIDetails.getDPIDetails(id).setDisplayName(name);
			}
		}
	}

	public void updateSensorOS(Long id, String osType)
	{
		SensorUtil.getInstance().updateSensor(id, "SENSOR_OS", osType);
	}

	/** One sample of a flow generator's statistics (NFG_STATS), read back for its flow rate. */
	public void updateFlowCount(Long id, long time, long flowSent, long flowDrop, int totPkt, int procPkt, int mins)
	{
		executeUpdate("insert into NFG_STATS (SENSOR_ID, TIMESTAMP, FLOW_SENT, FLOW_DROP, TOT_PKT, PROC_PKT, MINS) values (?, ?, ?, ?, ?, ?, ?)",
			id, time, flowSent, flowDrop, (long) totPkt, (long) procPkt, (long) mins);
	}

	/** One sample of a DPI engine's statistics (DPI_ENGINE_STATS). */
	public void updateDPIStats(long sensorID, long time, long totPkt, long procPkt, long convCount, long mins)
	{
		executeUpdate("insert into DPI_ENGINE_STATS (SENSOR_ID, TIMESTAMP, TOT_PKT, PROC_PKT, CONV_COUNT, MINS) values (?, ?, ?, ?, ?, ?)",
			sensorID, time, totPkt, procPkt, convCount, mins);
	}

	/** The new unique key handed to a sensor, which its later requests must carry. */
	public void updateUniqueKey(String id, String unqKey)
	{
		long sensorID = Long.parseLong(id.trim());
		if (SensorUtil.getInstance().updateSensor(sensorID, "UNIQUE_ID", unqKey))
		{
			SensorBean sensor = SensorBean.getSensor(sensorID);
			if (sensor != null)
			{
				sensor.setUniqueID(unqKey);
			}
		}
	}

	/** Writes the sensors' upgrade pack (or its certificate) into the answer; false when there is none. */
	public boolean sendPPM(HttpServletResponse response, boolean isCertificate) throws IOException
	{
		File file = new File(isCertificate ? FileConstants.NFA_NPS_SMART_PPM_CERTIFICATE : FileConstants.NFA_NPS_SMART_PPM);
		if (!file.isFile())
		{
			LOGGER.log(Level.INFO, "{0} is not there to send", file);
			return false;
		}
		response.setContentType("application/octet-stream");
		response.setContentLengthLong(file.length());
		try (OutputStream out = response.getOutputStream())
		{
			Files.copy(file.toPath(), out);
		}
		return true;
	}

	/**
	 * Saves a data file a DPI engine uploads (as DPI_&lt;sensor id&gt;_&lt;time&gt;.txt, the name the DPI
	 * loader parses the engine from); refused when the engine is unknown, the file is larger than
	 * DPIUtil.MAX_SIZE or the engine already has DPIUtil.MAX_FILES files waiting.
	 */
	public void saveFile(Long id, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		File dir = getDPIDataDir();
		dir.mkdirs();
		String prefix = "DPI_" + id + "_";
		File[] waiting = dir.listFiles((d, n) -> n.startsWith(prefix));
		long size = request.getContentLengthLong();
		if (DPIDetails.getDPIDetails(id) == null || size > DPIUtil.MAX_SIZE || (waiting != null && waiting.length >= DPIUtil.MAX_FILES))
		{
			LOGGER.log(Level.INFO, "DPI data of engine {0} refused ({1} bytes)", new Object[]{id, size});
			response.addHeader("isFileSaved", "false");
			return;
		}
		File target = new File(dir, prefix + System.currentTimeMillis() + "." + DPIUtil.DPI_FILE_EXT);
		boolean withinSize = true;
		try (InputStream in = request.getInputStream(); OutputStream out = Files.newOutputStream(target.toPath()))
		{
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1)
			{
				total += n;
				if (total > DPIUtil.MAX_SIZE)
				{
					withinSize = false;
					break;
				}
				out.write(buf, 0, n);
			}
		}
		if (!withinSize)
		{
			Files.deleteIfExists(target.toPath());
			LOGGER.log(Level.INFO, "DPI data of engine {0} refused (larger than {1} bytes)", new Object[]{id, DPIUtil.MAX_SIZE});
			response.addHeader("isFileSaved", "false");
			return;
		}
		response.addHeader("isFileSaved", "true");
		LOGGER.log(Level.INFO, "DPI data of engine {0} saved to {1}", new Object[]{id, target});
	}

	private int executeUpdate(String sql, Object... params)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not run: " + sql, e);
			return 0;
		}
	}
}
