package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.FirmwareUpgradeEvent;
import com.adventnet.wifi.mediation.FirmwareUpgradeStatusListener;
import com.adventnet.wifi.mediation.TftpCredentials;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

/**
 * Follows a firmware upgrade after its template ran and tells the bean's listener how it ended.
 */
public class FirmwareConfig
{
	/**
	 * The device's text about its firmware (version column of the FirmareVersionTable row of
	 * FirmwareVersionTemplate), for example "Release 2.1.4".
	 */
	/** The firmware version the device reports, without surrounding blanks. */
	public static String fetchVersion(Device device) throws MediationException
	{
		return getVersionOutput(device).trim();
	}

	/**
	 * The upgrade request: FirmwareUpgradeTemplate with one FirmwareTable row holding the TFTP
	 * server (tftpServer, tftpPort), the image (imageFile) and the boot file (bootFile).
	 */
	public static ConfigOperation buildConfig(Device device, FirmwareBean bean) throws MediationException
	{
		TftpCredentials tftp = bean.getTftpCredentials();
		if (tftp == null)
		{
			throw new MediationException("No TFTP server given for the firmware of " + device);
		}
		Row row = new Row("FirmwareTable");
		row.set("tftpServer", tftp.getServerName());
		row.set("tftpPort", Integer.valueOf(tftp.getPort()));
		row.set("imageFile", bean.getImageFilePath());
		if (bean.getBootFilePath() != null)
		{
			row.set("bootFile", bean.getBootFilePath());
		}
		DataObject data = new DataObject();
		data.addRow(row);
		ConfigOperation operation = new ConfigOperation(DeviceConfigurer.FIRMWARE_UPGRADE_TEMPLATE, data);
		operation.setBean(bean);
		return operation;
	}

	public static ConfigOperation createFirmwareOperation(Device device, FirmwareBean bean) throws MediationException
	{
		return buildConfig(device, bean);
	}

	public static ConfigOperation buildFirmwareOperation(Device device, FirmwareBean bean) throws MediationException
	{
		return buildConfig(device, bean);
	}

	/**
	 * How the upgrade command went by the result of its template: 503 (the device boots the new
	 * image) when every command of it succeeded, 509 when it failed, -1 when the result does not
	 * tell (no result, commands not sent).
	 */
	public static int getUpgradeStatus(ConfigResult result)
	{
		if (result == null)
		{
			return -1;
		}
		switch (result.getStatus())
		{
			case ConfigResult.SUCCESS:
				return 503;
			case ConfigResult.FAILURE:
			case ConfigResult.PARTIAL_SUCCESS:
				return 509;
			default:
				return -1;
		}
	}

	public static ConfigOperation buildOperation(Device device, FirmwareBean bean) throws MediationException
	{
		return buildConfig(device, bean);
	}

	public static ConfigOperation configure(Device device, FirmwareBean bean) throws MediationException
	{
		return buildConfig(device, bean);
	}

	public static String fetchFirmwareVersion(Device device) throws MediationException
	{
		return fetchVersion(device);
	}

	public static Row fetchUpgradeStatus(Device device) throws MediationException
	{
		return readFirmwareStatusRow(device);
	}

	public static String fetchFirmwareVersionString(Device device) throws MediationException
	{
		return fetchVersion(device);
	}

	public static Row fetchFirmwareStatusRow(Device device) throws MediationException
	{
		return readFirmwareStatusRow(device);
	}

	public static String readFirmwareVersion(Device device) throws MediationException
	{
		return fetchVersion(device);
	}

	/**
	 * The device's FirmwareStatusTable row (FirmwareStatusTemplate): firmwareUpgradeStatus, the
	 * device's code of how the last upgrade went, and firmwareVersion. A device that gives no row
	 * gives one with status -1.
	 */
	public static Row readFirmwareStatusRow(Device device) throws MediationException
	{
		Row row = TemplateDataFetcher.fetch(device, "FirmwareStatusTemplate").getFirstRow("FirmwareStatusTable");
		if (row == null)
		{
			row = new Row("FirmwareStatusTable");
			row.set("firmwareUpgradeStatus", Integer.valueOf(-1));
		}
		return row;
	}

	/** Restarts the device (RebootTemplate) so that it runs the image it loaded. */
	public static ConfigResult upgrade(Device device) throws MediationException
	{
		return ConfigExecutor.execute(new ConfigOperation("RebootTemplate", new DataObject()), device);
	}

	public static String getVersionOutput(Device device) throws MediationException
	{
		Row row = TemplateDataFetcher.fetch(device, "FirmwareVersionTemplate").getFirstRow("FirmareVersionTable");
		String version = (row == null) ? null : row.getAsString("version");
		if (version == null)
		{
			throw new MediationException("The firmware version of " + device + " was not read");
		}
		return version;
	}

	/**
	 * Nothing happens without a listener on the bean. A failed upgrade request is reported at once
	 * (FWUPGRADE_FAILED); otherwise the device's firmware version is read every retry interval
	 * (seconds), at most the bean's retry count of times: a version other than the old one ends in
	 * FWUPGRADE_COMPLETED_SUCCESSFULLY, a device that never answers in DEVICE_NOT_REACHABLE, and an
	 * unchanged version in FWUPGRADE_NOT_TAKEN_PLACE.
	 */
	public static void notifyUpgrade(Device device, FirmwareBean bean, String oldVersion, ConfigResult result)
	{
		FirmwareUpgradeStatusListener listener = bean.getStatusListener();
		if (listener == null)
		{
			return;
		}
		Row row = new Row("FirmwareUpgradeStatus");
		row.set("device", device);
		row.set("bean", bean);
		row.set("olderVersion", oldVersion);
		if (result == null || result.getStatus() == ConfigResult.FAILURE || result.getStatus() == ConfigResult.NOT_EXECUTED)
		{
			row.set("status", Integer.valueOf(FirmwareUpgradeEvent.FWUPGRADE_FAILED));
			listener.firmwareUpdate(new FirmwareUpgradeEvent(row));
			return;
		}
		int status = FirmwareUpgradeEvent.DEVICE_NOT_REACHABLE;
		for (int i = 0; i < bean.getMaxRetriesCount(); i++)
		{
			try
			{
				Thread.sleep(bean.getRetryInterval() * 1000L);
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				break;
			}
			String version;
			try
			{
				version = ConfigBase.getFirmwareVersion(device);
			}
			catch (Exception ex)
			{
				// the device restarts with the new image and does not answer for a while
				Util.printLog("Firmware version of " + device + " not read: " + ex.getMessage());
				continue;
			}
			finally
			{
				DeviceSessionReleaser.releaseSession(device);
			}
			status = FirmwareUpgradeEvent.FWUPGRADE_NOT_TAKEN_PLACE;
			if (version != null && !version.equals(oldVersion))
			{
				row.set("newVersion", version);
				status = FirmwareUpgradeEvent.FWUPGRADE_COMPLETED_SUCCESSFULLY;
				break;
			}
		}
		row.set("status", Integer.valueOf(status));
		listener.firmwareUpdate(new FirmwareUpgradeEvent(row));
	}
}
