package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.ServicesBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**
 * The vendor driver of a model (its DOFetcher, named by the className attribute of the model's
 * templates): turns configuration beans into template operations and reads the model's state
 * back into beans. The static methods find the device's driver and hand the request to it; a
 * driver answers for the kinds of bean its model supports and refuses the others. Drivers name
 * their entry points buildXxxConfig/fetchBeans or createXxxConfig/getBeans; the first ones hand
 * over to the second ones unless a driver overrides them.
 */
public abstract class ConfigBase
{
	/** The driver of the device's vendor and model. */
	public static ConfigBase getFetcher(Device device) throws MediationException
	{
		return TemplateParser.getInstance().getDOFetcher(device);
	}

	public static ConfigBase getDeviceFetcher(Device device) throws MediationException
	{
		return getFetcher(device);
	}

	/** The template operation that sets the bean's values on the device. */
	public static ConfigOperation createOperation(AbstractBean bean, Device device) throws MediationException
	{
		ConfigBase fetcher = getFetcher(device);
		if (bean instanceof ExpressBean)
		{
			return fetcher.buildExpressConfig(device, (ExpressBean) bean);
		}
		if (bean instanceof ServicesBean)
		{
			return fetcher.buildServicesConfig(device, (ServicesBean) bean);
		}
		if (bean instanceof RadiusBeanList)
		{
			return fetcher.buildRadiusListConfig(device, (RadiusBeanList) bean);
		}
		if (bean instanceof RadiusBean)
		{
			return fetcher.buildRadiusConfig(device, (RadiusBean) bean);
		}
		if (bean instanceof SSIDBean)
		{
			return fetcher.buildSsidConfig(device, (SSIDBean) bean);
		}
		if (bean instanceof ACLBean)
		{
			return fetcher.buildAclConfig(device, (ACLBean) bean);
		}
		if (bean instanceof VLANBean)
		{
			return fetcher.buildVlanConfig(device, (VLANBean) bean);
		}
		if (bean instanceof RadioBean)
		{
			return fetcher.buildRadioConfig(device, (RadioBean) bean);
		}
		if (bean instanceof FirmwareBean)
		{
			return fetcher.buildFirmwareConfig(device, (FirmwareBean) bean);
		}
		ConfigOperation operation = (bean == null) ? null : fetcher.fetchDataObject(device, bean);
		if (operation == null)
		{
			throw new MediationException("Configuration of " + (bean == null ? null : bean.getClass().getName()) + " not supported for " + device);
		}
		return operation;
	}

	/**
	 * The template operation of a bean of a kind only some drivers know (the IP SLA operations of
	 * a Cisco router, ...), or null when the driver does not know it.
	 */
	protected ConfigOperation fetchDataObject(Device device, AbstractBean bean) throws MediationException
	{
		return null;
	}

	public static ConfigOperation createFirmwareOperation(Device device, FirmwareBean bean) throws MediationException
	{
		return getFetcher(device).buildFirmwareConfig(device, bean);
	}

	/** The firmware version the device runs, as its driver reads it. */
	public static String getFirmwareVersion(Device device) throws MediationException
	{
		return getFetcher(device).fetchFirmwareVersion(device);
	}

	/** The beans of one detail type (RADIO 1, RADIUS 2, SSID 3, ACL 4, ...) read from the device. */
	public static AbstractBean[] getDetails(Device device, int detailType) throws MediationException
	{
		return getFetcher(device).fetchBeans(device, detailType);
	}

	public static AbstractBean[] loadBeans(Device device, int detailType) throws MediationException
	{
		return getDetails(device, detailType);
	}

	public ConfigOperation buildExpressConfig(Device device, ExpressBean bean) throws MediationException
	{
		return createExpressConfig(device, bean);
	}

	public ConfigOperation buildServicesConfig(Device device, ServicesBean bean) throws MediationException
	{
		return createServicesConfig(device, bean);
	}

	public ConfigOperation buildRadiusConfig(Device device, RadiusBean bean) throws MediationException
	{
		return createRadiusConfig(device, bean);
	}

	public ConfigOperation buildRadiusListConfig(Device device, RadiusBeanList bean) throws MediationException
	{
		return createRadiusConfigFromList(device, bean);
	}

	public ConfigOperation buildSsidConfig(Device device, SSIDBean bean) throws MediationException
	{
		return createSsidConfig(device, bean);
	}

	public ConfigOperation buildAclConfig(Device device, ACLBean bean) throws MediationException
	{
		return createAclConfig(device, bean);
	}

	public ConfigOperation buildVlanConfig(Device device, VLANBean bean) throws MediationException
	{
		return createVlanConfig(device, bean);
	}

	public ConfigOperation buildRadioConfig(Device device, RadioBean bean) throws MediationException
	{
		return createRadioConfig(device, bean);
	}

	public ConfigOperation buildFirmwareConfig(Device device, FirmwareBean bean) throws MediationException
	{
		return createFirmwareConfig(device, bean);
	}

	public ConfigOperation createExpressConfig(Device device, ExpressBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createServicesConfig(Device device, ServicesBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createRadiusConfig(Device device, RadiusBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createRadiusConfigFromList(Device device, RadiusBeanList bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createSsidConfig(Device device, SSIDBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createAclConfig(Device device, ACLBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createVlanConfig(Device device, VLANBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createRadioConfig(Device device, RadioBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public ConfigOperation createFirmwareConfig(Device device, FirmwareBean bean) throws MediationException
	{
		throw notSupported(device, bean);
	}

	public AbstractBean[] fetchBeans(Device device, int detailType) throws MediationException
	{
		return getBeans(device, detailType);
	}

	public AbstractBean[] getBeans(Device device, int detailType) throws MediationException
	{
		return getApDetails(device, detailType);
	}

	public AbstractBean[] getApDetails(Device device, int detailType) throws MediationException
	{
		throw new MediationException("Details of type " + detailType + " not supported for " + device);
	}

	/** The radios the driver reads from the device; its radio interfaces unless it reads beans. */
	public List getRadioBeans(Device device) throws MediationException
	{
		return fetchRadioInfo(device);
	}

	/**
	 * The driver's code of how a firmware upgrade that ran went (503 the device is booting the
	 * new image, ...), or -1 when the driver cannot tell.
	 */
	public int upgradeFirmware(Device device, FirmwareBean bean, String tftpServer, ConfigResult result) throws AgentNotReachableException, MediationException
	{
		return -1;
	}

	public String fetchFirmwareVersion(Device device) throws MediationException
	{
		throw new MediationException("Reading the firmware version not supported for " + device);
	}

	/** The device's radio interfaces (RadioInterfaceInfo), as its driver reads them. */
	public List fetchRadioInfo(Device device) throws MediationException
	{
		return getRadioInterfaces(device);
	}

	/** The radio interfaces of RadioConfigurationTemplate, unless the driver reads them otherwise. */
	public List getRadioInterfaces(Device device) throws MediationException
	{
		return BeanFlagChecker.findRadioInterfaces(device, false);
	}

	/**
	 * The channel range of the device's radio for the radio row (its lowest and highest channel),
	 * empty when the driver does not know it.
	 */
	public List getChannelList(Device device, Row radioRow) throws MediationException
	{
		return new java.util.ArrayList();
	}

	/**
	 * The transmit power range of the device's radio for the radio row (its lowest and highest
	 * power), empty when the driver does not know it.
	 */
	public List getPowerLevelRange(Device device, Row radioRow) throws MediationException
	{
		return new java.util.ArrayList();
	}

	/** The radio interfaces the radio mode is looked up in: fetchRadioInfo unless the driver reads them otherwise. */
	public List fetchRadioInterfaces(Device device) throws MediationException
	{
		return fetchRadioInfo(device);
	}

	/** The radio interface of the radio mode as getRadioInfoForMode finds it, or null when none. */
	public RadioInterfaceInfo resolveRadioInterface(Device device, int radioMode) throws MediationException
	{
		List radios = fetchRadioInterfaces(device);
		for (int i = 0; i < radios.size(); i++)
		{
			RadioInterfaceInfo radio = (RadioInterfaceInfo) radios.get(i);
			if (radio.getRadioMode() == radioMode)
			{
				return radio;
			}
		}
		if (!radios.isEmpty() && (radioMode == 2 || radios.size() == 1))
		{
			return (RadioInterfaceInfo) radios.get(0);
		}
		return null;
	}

	/**
	 * The radio interface of the device that runs in the radio mode (0 802.11b/g, 1 802.11a); for
	 * the dual mode (2) or a device with a single radio, its first radio.
	 */
	public RadioInterfaceInfo getRadioInfoForMode(Device device, int radioMode) throws MediationException
	{
		RadioInterfaceInfo radio = resolveRadioInterface(device, radioMode);
		if (radio == null)
		{
			throw new MediationException("No radio of mode " + radioMode + " on " + device);
		}
		return radio;
	}

	public RadioInterfaceInfo getRadioInterfaceInfo(Device device, int radioMode) throws MediationException
	{
		return getRadioInfoForMode(device, radioMode);
	}

	private static MediationException notSupported(Device device, AbstractBean bean)
	{
		return new MediationException(bean.getClass().getName() + " configuration not supported for " + device);
	}
}
