/*
 * Adapts one kind of access point to the mediation layer. On the configuration side it turns ACL,
 * radio, SSID and express beans into ConfigOperation objects, which are a template name plus a
 * DataObject of rows. On the polling side it builds get templates, runs them through
 * EricssonConfigHelper.execute, and parses the text replies with ResponseParser into beans.
 * fetchBeans picks the poll method from a type code. The ACL and SSID builders poll the device
 * first: deletes are queued from the polled MAC lists, and unchanged WEP keys are filled from the
 * polled SSID settings. The class keeps no fields, so all state passes through the Row and
 * DataObject instances handed between methods.
 */
package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.ResponseParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EricssonDOFetcher extends ConfigBase  {
	
	
	
	public ConfigOperation configureVlan(Device device, VLANBean vlanBean)throws MediationException   {
		return null;
	}

	public ConfigOperation configureRadius(Device device, RadiusBean radiusBean) throws MediationException {
		return null;
	}

	public ConfigOperation configureRadiusList(Device device,RadiusBeanList radiusBeanList) throws MediationException {
		return null;
	}

	public ConfigOperation configureFirmware(Device device,FirmwareBean firmwareBean) throws MediationException {
		return null;
	}

	public int upgradeFirmware(Device device, FirmwareBean firmwareBean,	String firmwareTFTPServer, ConfigResult cfgResult)	throws AgentNotReachableException, MediationException {
		return -1;
	}

	public String getModelName(Device device)throws MediationException {
		return null;
	}
	
	
	/*********************** Configuration   ****************/
	
	public ConfigOperation buildAclTemplate(Device device,ACLBean aclB) throws MediationException {
		// The returned operation always holds one ACLTable row, plus one row per MAC address to
		// delete or add.
		String templateName = "ACLConfigurationTemplate";
		DataObject dataObject = new DataObject();
		String tableName = "ACLTable";
		Row aclRow = new Row(tableName);
		dataObject.addRow(aclRow);

		// disableACL is always present, and enableACL is added only when the bean has ACL enabled,
		// so the template sees both flags for an enabled bean.
		aclRow.set("disableACL", "");
		if (aclB.isACLEnabled()) {
			aclRow.set("enableACL", "");
		}
		// Case by case this condition is true for every operation type except 2. Type 1 therefore
		// first queues deletes of every MAC the device now holds and then adds the new ones; type
		// 2 only adds.
		if ((aclB.getOperationType() == 1)
				|| (aclB.getOperationType() != 2)
				|| (aclB.getOperationType() == 4)) {
			addDeleteMacFilters(device, dataObject, aclB);
		}
		if ((aclB.getOperationType() == 1)
				|| (aclB.getOperationType() == 2)) {
			addAddMacFilters(device, aclB, dataObject);
		}

		// Codes other than 0 and 1 leave defaultAction unset. The same 0/1 meanings are produced
		// when polling, from the Policy flag in parseAclBean.
		if (aclB.getDefaultAction() == 0) {
			aclRow.set("defaultAction", "allow");
		}
		if (aclB.getDefaultAction() == 1) {
			aclRow.set("defaultAction", "deny");
		}

		Util.printLog(" DataObject is :: " + dataObject);
		ConfigOperation configOperation = new ConfigOperation(templateName,
				dataObject);
		return configOperation;
	}

	private void addDeleteMacFilters(Device device, DataObject dataObject,
			ACLBean aclBean) throws MediationException {
		// fetchAclBeans always returns a one-element list, but that element is null when the
		// device reply did not match, hence the check below.
		List fetchAclBeans = fetchAclBeans(device);
		ACLBean peerBean = (ACLBean) fetchAclBeans.get(0);
		if (peerBean == null) {
			return;
		}
		List allowedMACList = peerBean.getAllowedMACList();
		List disallowedMACList = peerBean.getDisallowedMACList();
		// MACs are taken from both the allowed and the disallowed lists of the polled bean, so
		// every filter now on the device gets a DeleteMACFilter row.
		if (allowedMACList.size() > 0) {
			addDeleteMacRows(dataObject, allowedMACList);
		}
		if (disallowedMACList.size() > 0) {
			addDeleteMacRows(dataObject, disallowedMACList);
		}
	}

	/**
	 * Adds one DeleteMACFilter row per list entry, keeping each MAC exactly as the poll stored it;
	 * an empty list adds nothing.
	 */
	private static void addDeleteMacRows(DataObject dataObject, List macList) {
		for (int i = 0; i < macList.size(); i++) {
			String mac = (String) macList.get(i);
			String tableName = "DeleteMACFilter";
			Row deleteMacFilterRow = new Row(tableName);
			deleteMacFilterRow.set("mac-address", mac);
			dataObject.addRow(deleteMacFilterRow);
		}
	}

	private static void addAddMacFilters(Device device, ACLBean aclBean,
			DataObject dataObject) throws MediationException {
		List allowedMACList = aclBean.getAllowedMACList();
		List disallowedMACList = aclBean.getDisallowedMACList();
		// Any disallowed MAC fails the whole operation before a single AddMACFilter row is added,
		// so only allow-lists can be pushed.
		if (disallowedMACList.size() > 0) {
			throw new MediationException(
					"Blocking MAC addresses not supported by Ericsson HN294 APs");
		}
		if (allowedMACList == null) {
			return;
		}
		for (int i = 0; i < allowedMACList.size(); i++) {
			String tableName = "AddMACFilter";
			Row addMacFilterRow = new Row(tableName);
			// Each MAC is reformatted through ConfigLoader.regroup, with '.' and ':' as separator
			// arguments and a group size of 2, before it goes into the row.
			String mac = ConfigLoader.regroup(
					allowedMACList.get(i).toString(), ".", 2, ":");
			addMacFilterRow.set("mac-address", mac);
			dataObject.addRow(addMacFilterRow);
		}
	}

	public ConfigOperation buildRadioTemplate(Device device,RadioBean radioBean) throws MediationException {
		// EricssonConfigHelper builds the base operation; this method only adjusts its first
		// RadioConfigurationTable row.
		ConfigOperation radioConfig = EricssonConfigHelper.buildRadioOperation(device, radioBean);
		DataObject dataObject = radioConfig.getDataObject();
		Row tableRow = dataObject.getFirstRow("RadioConfigurationTable");
		// shutdown is written only when the helper already put that column in the row: "true" by
		// default, and "false" when the bean has the radio enabled.
		if (tableRow.isColumnPresent("shutdown")) {
			tableRow.set("shutdown", "true");
			if (radioBean.isRadioEnabled()) {
				tableRow.set("shutdown", "false");
			}
		}
		dataObject.addRow(tableRow);
		// RadioConfigHelper.applyRadioSettings works on the same Row object, so its changes reach
		// the returned operation.
		RadioConfigHelper.applyRadioSettings(device, tableRow);
		return radioConfig;
	}

	public int compareRows(List pollRows, Row configRow) {
		return EricssonConfigHelper.compareRows(pollRows, configRow);
	}

	public ConfigOperation buildSsidTemplate(Device device,SSIDBean ssidBean) throws MediationException {

		// Only operation type 2 builds a row. Types 1 and 3 throw, and any other type returns the
		// operation with an empty DataObject.
		int confInterface = ssidBean.getOperationType();

		DataObject dobj = new DataObject();
		ConfigOperation op= new ConfigOperation("SSIDConfigurationTemplate", dobj);

		if (confInterface == 2) {
			List prevsettings = fetchSsidBeans(device);
			// The current device settings are read first so that WEP keys marked as unchanged can
			// be filled in. When the poll did not match, the list is empty and no peer bean is used.
			SSIDBean peerBean = prevsettings.isEmpty() ? null : (SSIDBean) prevsettings.get(0);
			String tableName = "SSIDConfigurationTable";
			Row r = new Row(tableName);
			r.set("ssid", ssidBean.getSSID());
			// Defaults to "false" and is switched to "true" only when the bean enables broadcast.
			r.set("broadcastSSID", "false");
			if (ssidBean.isBroadcastEnabled()) {
				r.set("broadcastSSID", "true");
			}

			// Authentication goes first; it may throw for unsupported modes before any encryption
			// columns are written.
			setAuthenticationRow(ssidBean, r, peerBean);

			setEncryptionRow(ssidBean, r, peerBean);

			dobj.addRow(r);

		} else if ((confInterface == 1) || (confInterface == 3)) {
			throw new MediationException("SSIDConfig Operation Type "
					+ ssidBean.getOperationType() + " not supported");
		}

		return op;
	}

	private void setAuthenticationRow(SSIDBean ssidBean, Row ssidRow,SSIDBean peerSsidBean) throws MediationException {
		// Encryption settings are read here only to reject 802.1x combined with WEP, TKIP or
		// AES-CCMP.
		AuthenticationSettings auth = ssidBean.getAuthenticationDetails();
		EncryptionSettings encryptionDetails = ssidBean.getEncryptionDetails();
		if (auth == null) {
			return;
		}
		// Open type 2 writes OpenAuth "1" and shared type 8 writes OpenAuth "2". When both are
		// set, the shared value wins because it is written last. These are the same codes
		// setAuthenticationType produces when polling auth values 1, 2 or 3.
		if (auth.getOpenAuthenticationType() == 1) {
			throw new MediationException(
					"Disable Open Authentication not supported by Ericsson HN294");
		}
		if (auth.getOpenAuthenticationType() == 2) {
			ssidRow.set("OpenAuth", "1");
		}

		if (auth.getSharedAuthenticationType() == 7) {
			throw new MediationException(
					"Disable Shared Authentication not supported by Ericsson HN294");
		}
		if (auth.getSharedAuthenticationType() == 8) {
			ssidRow.set("OpenAuth", "2");
		}

		if (auth.isNetworkEAPEnabled()) {
			if (encryptionDetails.isWEPEnabled()) {
				throw new MediationException(
						"802.1x Authentication not supported by Ericsson HN294 APs");
			}
			if ((encryptionDetails.isTKIPEnabled())
					|| (encryptionDetails.isAESCCMPEnabled())) {
				throw new MediationException(
						"WPA Authentication not supported by Ericsson HN294 APs");
			}
		}

		if (auth.isWPAPSKEnabled()) {
			throw new MediationException(
					"WPA-PSK Authentication not supported by Ericsson HN294 APs");
		}

		if (auth.isMACAuthEnabled()) {
			throw new MediationException(
					"MAC Authentication not supported by Ericsson HN294 APs");
		}
	}

	private void setEncryptionRow(SSIDBean ssidBean, Row ssidRow,
			SSIDBean peerSsidBean) throws MediationException {
		EncryptionSettings encryptionDetails = ssidBean.getEncryptionDetails();
		if (encryptionDetails == null) {
			return;
		}
		// WepEncryption starts as "disabled" and keeps that value unless WEP is enabled and a key
		// value is non-null. The key type of the last such key then overwrites it.
		ssidRow.set("WepEncryption", "disabled");
		if (!encryptionDetails.isWEPEnabled()) {
			return;
		}

		if (encryptionDetails.getTransmitWEPKey() != -1) {
			// The bean's transmit key is zero-based and the template's is one-based: key 0 becomes
			// 1, and -1 means no transmit key is written.
			ssidRow.set("transmitKey", encryptionDetails.getTransmitWEPKey() + 1);
		}

		String[] wepKeyAll = encryptionDetails.getWEPKeyValues();
		for (int i = 0; i < wepKeyAll.length; i++) {
			String wepKey = null;
			// A length of -1 skips the slot. -2 marks a key left unchanged, which is copied from
			// the polled peer settings when those exist.
			int wepKeyLen = encryptionDetails.getWEPKeyLength(i);
			if (wepKeyLen != -1) {
				if (wepKeyLen == -2) {
					if (peerSsidBean != null) {
						EncryptionSettings peerEn = peerSsidBean
								.getEncryptionDetails();
						setWepKeyFromPeer(peerEn, ssidRow, i);
					}
				}

				if (wepKeyAll[i] != null) {
					String wepKeyType = getWepKeyType(wepKeyLen);
					ssidRow.set("WepEncryption", wepKeyType);
					if ("64bit".equals(wepKeyType)) {
						// The key is passed to ConfigLoader.regroup with a group size of 2 and a
						// length argument of 10 for 64bit or 26 for 128bit. Any other type already
						// threw in getWepKeyType.
						wepKey = ConfigLoader.regroup(wepKeyAll[i], " ", 2, "-",10);
					} else if ("128bit".equals(wepKeyType)) {
						wepKey = ConfigLoader.regroup(wepKeyAll[i], " ", 2, "-",26);
					}

					// The column name joins the key type and the one-based slot: slot 0 with a
					// 64bit key gives "64bitWepKey1".
					String attributeName = wepKeyType + "WepKey" + (i + 1);
					ssidRow.set(attributeName, wepKey);
				}
			}
		}
	}

	private static void setWepKeyFromPeer(EncryptionSettings encryptionDetails, Row ssidRow,int wepIndex) throws MediationException {
		// The key type comes from the last peer slot whose length is not -1. The value written is
		// a fixed 10- or 26-character string regrouped like a real key, and it goes into the
		// column for the requested wepIndex.
		String[] wepKeyAll = encryptionDetails.getWEPKeyValues();
		String wepKey = null;
		String wepKeyType = null;
		for (int i = 0; i < wepKeyAll.length; i++) {
			int wepKeyLen = encryptionDetails.getWEPKeyLength(i);
			if (wepKeyLen != -1) {
				wepKeyType = getWepKeyType(wepKeyLen);
				if ("64bit".equals(wepKeyType)) {
					String key = "0000000000";
					wepKey = ConfigLoader.regroup(key, " ", 2, "-",	10);
				} else if ("128bit".equals(wepKeyType)) {
					String key = "00000000000000000000000000";
					wepKey = ConfigLoader.regroup(key, " ", 2, "-",	26);
				}
			}
		}

		String attributeName = wepKeyType + "WepKey" + (wepIndex + 1);
		ssidRow.set(attributeName, wepKey);
	}

	private static String getWepKeyType(int wepKeyLen) throws MediationException {
		// Length codes 3 and 0 map to "64bit" and 1 maps to "128bit". Every other code, including
		// the -2 marker, throws MediationException.
		if ((wepKeyLen == 3) || (wepKeyLen == 0)) {
			return "64bit";
		}
		if (wepKeyLen == 1) {
			return "128bit";
		}
		throw new MediationException("SSIDConfig WEP Key Len " + wepKeyLen
				+ " not supported");
	}

	public ConfigOperation buildExpressTemplate(Device device,ExpressBean expressBean) throws MediationException {
		DataObject dataObject = new DataObject();
		// The bean's own row is sent as it is. When it carries any of the four system columns, a
		// SystemTable copy of all its values is added as well.
		Row tableRow = (Row) expressBean.getData();
		dataObject.addRow(tableRow);
		if ((tableRow.isColumnPresent("sysLocation"))
				|| (tableRow.isColumnPresent("sysUpTime"))
				|| (tableRow.isColumnPresent("sysContact"))
				|| (tableRow.isColumnPresent("sysName"))) {
			String tableName = "SystemTable";
			Row newRow = new Row(tableName);
			newRow.copyValues(tableRow);
			dataObject.addRow(newRow);
		}
		return new ConfigOperation(	"ExpressConfigurationTemplate", dataObject);
	}
	
	
	
	/*********************** Polling   ********************************/
	public AbstractBean[] fetchBeans(Device device, int type) throws MediationException {
		// The empty list starting value is what type 8 returns, so neighbouring APs yield an empty
		// array with only a log line, while unknown types throw.
		List beans = new ArrayList(10);
		if (type == 1) {
			beans = fetchRadioBeans(device);
		}else if (type == 9) {
			beans = fetchApInfo(device);
		} else if (type == 3) {
			beans = fetchSsidBeans(device);
		} else if (type == 6) {
			beans = fetchMobileClients(device);
		} else if (type == 8) {
			Util.printLog("Neighbouring APs not supported for "	+ device.getDeviceName());
		} else if (type == 4) {
			beans = fetchAclBeans(device);
		} else if (type == 7) {
			beans = fetchExpressBeans(device);
		} else {
			throw new MediationException("Configuration :" + type	+ "Not supported");
		}

		Util.printLog("Bean List is " + beans);

		return Util.returnAsArray(beans);
	}

	public static ConfigOperation buildGetTemplate(Device device, String templateName, String tableName) {
		// A get template needs only a single empty row naming the table; the template name decides
		// what the device is asked for.
		Row r = new Row(tableName);
		DataObject dobj = new DataObject();
		dobj.addRow(r);
		return new ConfigOperation(templateName, dobj);
	}

	List fetchApInfo(Device device) throws MediationException {
		List result = new ArrayList(10);
		String opName = "GetAPInfoTemplate";
		String tableName = "APTable";
		ConfigOperation op = buildGetTemplate(device, opName, tableName);
		// The third argument picks which reply detail EricssonConfigHelper returns as text;
		// parsing it may give no bean, and then the list stays empty.
		String response = (String) EricssonConfigHelper.execute(op, device, "ap_details");
		DataBean db = parseSystemInfo(device, response);
		if (db != null) {
			result.add(db);
		}
		return result;
	}

	static DataBean parseSystemInfo(Device device, String rawData) throws MediationException {
		// The base row comes from SystemTemplate data and is fetched before the reply is checked;
		// sysContact is dropped from it.
		DataObject dobj = TemplateDataFetcher.fetchTemplateData(device,"SystemTemplate");
		String tableName = "SystemTable";
		Row r = dobj.getFirstRow(tableName);
		r.remove("sysContact");
		DataBean db = new DataBean(r);
		String matchString = "system info";
		// ResponseParser splits the "system info" block on ':'. When the block is missing, null is
		// returned and fetchApInfo adds nothing.
		ResponseParser rp = ResponseParser.parse(rawData, matchString, ":", true,	true);
		if (!rp.isMatched()) {
			Util.printLog("AP Bean not constructed");
			return null;
		}

		String model = TemplateParser.getInstance().getModelAsString(device);
		r.set("model", model);
		r.set("vendor", rp.getString("Vendor"));
		r.set("macAddress", rp.getString("MAC address"));
		r.set("firmwareVersion", rp.getString("Software ver"));
		int settype = 1;
		// Only the exact model string "Ericsson HN294dp" sets aprole 5; every other model gets 1.
		if (model.equals("Ericsson HN294dp")) {
			settype = 5;
		}
		r.set("aprole", settype);

		try {
			String upTime = r.getString("sysUpTime");
			// Replies under a day carry no day part, so one is prefixed to suit the regex. For
			// example "3 hours, 2 minutes, 1 second." becomes "0 day, 3 hours, 2 minutes, 1
			// second.".
			if (upTime.indexOf("day") == -1) {
				upTime = "0 day, " + upTime;
			}
			String format = "(.*)day[s]?,\\s+(.*)hour[s]?,\\s+(.*)minute[s]?,\\s+(.*)second[s]?.";
			upTime = ConfigLoader.formatUpTime(upTime, format);
			r.set("sysUpTime", upTime);
		} catch (Exception e) {
			Util.printLog("Exception in getting sys up time.");
			e.printStackTrace();
		}

		Util.printLog("System details row : " + r);

		return db;
	}

	private static List fetchSsidBeans(Device device) throws MediationException {
		List ssidBeans = new ArrayList(10);
		String opName = "GetRadioTemplate";
		String tableName = "RadioTable";
		ConfigOperation op = buildGetTemplate(device, opName, tableName);
		// SSID and radio polling issue the same GetRadioTemplate with the same "radio_details"
		// reply, each parsing the "port wireless show" block its own way.
		String rawData = (String) EricssonConfigHelper.execute(op, device, "radio_details");
		SSIDBean bean = parseSsidBean(device, rawData);
		if (bean == null) {
			return ssidBeans;
		}
		ssidBeans.add(bean);
		return ssidBeans;
	}

	private static SSIDBean parseSsidBean(Device device, String rawData) throws MediationException {
		SSIDBean bean = new SSIDBean();
		String matchString = "port wireless show";
		ResponseParser rp = ResponseParser.parse(rawData, matchString, "=");
		if (!rp.isMatched()) {
			Util.printLog("SSID Bean not constructed");
			return null;
		}
		int channel = rp.getInt("DefaultChannel");
		bean.setRadioMode(1);
		// Channel numbers up to 14 give radio mode 0 and higher ones give 1; for example channel 6
		// gives 0 and channel 36 gives 1.
		if (channel <= 14) {
			bean.setRadioMode(0);
		}
		String ssid = rp.getString("SSID");
		boolean broadcast = rp.getBoolean("SSIDBroadcastEnable");
		int authAlog = rp.getInt("AuthentAlgorithms");
		setAuthenticationType(bean, authAlog);
		applyWepEncryption(device, bean, rp);

		bean.setSSID(ssid);
		bean.setBroadcast(broadcast);
		// A single SSID is reported, always on radio index 1.
		bean.setRadioIndex(1);
		return bean;
	}

	private static void setAuthenticationType(SSIDBean ssid, int auth) {
		AuthenticationSettings settings = new AuthenticationSettings();
		ssid.setAuthenticationDetails(settings);
		// Auth values 1 and 3 become open type 2 and 2 becomes shared type 8; any other value
		// leaves the new settings at their defaults.
		if ((auth == 1) || (auth == 3)) {
			settings.setOpenAuthenticationType(2);
		} else if (auth == 2) {
			settings.setSharedAuthenticationType(8);
		}
	}

	private static void applyWepEncryption(Device device, SSIDBean bean, ResponseParser rp) {
		EncryptionSettings settings = new EncryptionSettings();
		bean.setEncryptionDetails(settings);

		// The returned value is discarded; EricssonConfigHelper.fillEncryptionSettings reads the
		// parser itself.
		rp.getString("WepEncryption");
		EricssonConfigHelper.fillEncryptionSettings(device, settings, rp);
	}

	private static List fetchRadioBeans(Device device) throws MediationException {
		List radioBeans = new ArrayList(4);
		String opName = "GetRadioTemplate";
		String tableName = "RadioTable";
		ConfigOperation op = buildGetTemplate(device, opName, tableName);
		String rawData = (String) EricssonConfigHelper.execute(op, device, "radio_details");
		RadioBean bean = parseRadioBean(device, rawData);
		if (bean == null) {
			return radioBeans;
		}

		radioBeans.add(bean);
		return radioBeans;
	}

	private static RadioBean parseRadioBean(Device device, String rawData) throws MediationException {
		String[] matchStringKeys = {"DefaultChannel", "TxPower", "BasicRates","WirelessDisable", "RtsThreshold", "FragmentationThreshold"};

		String matchString = "port wireless show";
		ResponseParser rp = ResponseParser.parse(rawData, matchString, "=");
		if (!rp.isMatched()) {
			Util.printLog("Radio Bean not constructed");
			return null;
		}
		RadioBean bean = new RadioBean();
		// The six keys listed above are handed to EricssonConfigHelper.fillRadioBean; MAC, beacon
		// and DTIM values are then read separately.
		EricssonConfigHelper.fillRadioBean(bean, rp, matchStringKeys, "=");

		bean.setRadioMac(rp.getString("MAC"));
		bean.setRadioIndex(1);
		bean.setBeaconPeriod(rp.getInt("BeaconInterval"));
		bean.setDTIMPeriod(rp.getInt("DTIMPeriod"));

		ConfigBase fetcher = ConfigBase.getDeviceFetcher(device);
		// The device's fetcher supplies a channel list, which RadioConfigHelper.getPowerLevel
		// combines with the polled transmit power into a power level. That level is written
		// straight into the bean's data row.
		List data = fetcher.getChannelList(device, (Row) null);
		int maxPowerLevel = RadioConfigHelper.getPowerLevel(data, bean.getTransmitPower());
		Row radioRow = (Row) bean.getAllData();
		radioRow.set("transmitPowerLevel", maxPowerLevel);
		return bean;
	}

	public List getChannelList(Device d, Row r) {
		// Always returns 1 and 64 as Integer objects and ignores both arguments.
		List list = new ArrayList(10);
		list.add(new Integer(1));
		list.add(new Integer(64));
		return list;
	}

	List fetchMobileClients(Device device) throws MediationException {
		List result = new ArrayList(10);
		String opName = "GetMobileClientTemplate";
		String tableName = "MobileClientTable";
		ConfigOperation op = buildGetTemplate(device, opName, tableName);
		String rawData = (String) EricssonConfigHelper.execute(op, device, "mobile_details");
		String matchString = "Association Time";
		// The pipe is escaped because this separator argument is used as a regex. The rows come
		// back as maps of column lists.
		ResponseParser rp = ResponseParser.parse(rawData, matchString, "\\|", true);
		List parsedResult = rp.getRows();
		return parseMobileClients(parsedResult, matchString);
	}

	static List parseMobileClients(List parsedResult, String matchString) {
		List result = new ArrayList(10);
		// A null result from the parser yields an empty client list rather than an exception.
		if (parsedResult == null) {
			return result;
		}
		for (int j = 0; j < parsedResult.size(); j++) {
			HashMap map = (HashMap) parsedResult.get(j);
			for (Iterator ir = map.values().iterator(); ir.hasNext();) {
				List row = (List) ir.next();
				// Column 0 of each row is taken as the client MAC address.
				String mac = (String) row.get(0);
				String tableName = "MobileClient";
				Row clientRow = new Row(tableName);
				clientRow.set("macAddress", mac);
				// With the "Association Time" header passed by fetchMobileClients this test is
				// false, so only the MAC is filled.
				if ("RSSI".equalsIgnoreCase(matchString)) {
					clientRow.set("signalStrength", Integer.parseInt((String) row	.get(1)));
				}
				result.add(new MobileClientBean(clientRow));
			}
		}
		return result;
	}

	public AbstractBean[] fetchDataCollectionBeans(Device device, int interfaceType) throws MediationException {
		List dataBeans = new ArrayList(10);
		String[] interfaceNames = {"eth", "wlan" };
		// The execute result is cast as a list of per-interface replies at index 0 and the
		// ethernet reply text at index 1.
		String[] opDetailsName = { "interface_details", "eth_index" };
		DataObject dobj = new DataObject();
		// One DataCollectionTable row per interface name, eth then wlan, followed by an
		// EthernetTable row, all in one operation.
		for (int i = 0; i < interfaceNames.length; i++) {
			String tableName = "DataCollectionTable";
			Row getRow = new Row(tableName);
			String attributeName = "interfaceType";
			getRow.set(attributeName, interfaceNames[i]);
			dobj.addRow(getRow);
		}
		String tableName = "EthernetTable";
		Row getRow = new Row(tableName);
		dobj.addRow(getRow);
		ConfigOperation op = new ConfigOperation("DataCollectionTemplate", dobj);
		Object[] ops = (Object[]) EricssonConfigHelper.execute(op, device, opDetailsName);
		String ethResponse = (String) ops[1];
		List etherInterfaceInfo = (List) ops[0];
		for (int i = 0; i < etherInterfaceInfo.size(); i++) {
			String ifraceInfo = (String) etherInterfaceInfo.get(i);
			DataBean receivedBean = parseDataCollection(ifraceInfo, device,	ethResponse);
			// The first interface reply that fails to parse ends the loop; beans gathered before
			// it are still returned.
			if (receivedBean == null) {
				return Util.returnAsArray(dataBeans);
			}
			dataBeans.add(receivedBean);
		}
		return Util.returnAsArray(dataBeans);
	}

	private DataBean parseDataCollection(String ifaceInfo, Device device, String ethResponse) {
		String tableName = "DataCollectionTable";
		Row dataRow = new Row(tableName);
		DataBean dataBean = new DataBean(dataRow);
		String matchString = "Ethernet Status";
		ResponseParser rp = ResponseParser.parse(ifaceInfo, matchString, ":", true);
		if (!rp.isMatched()) {
			Util.printLog("Data Collection Bean not constructed");
			return null;
		}
		// rowColumns and responseLabels are paired by index; the loop bound 3 matches their four
		// entries. For example "If In Octets" fills RxTraffic.
		String[] rowColumns = {"RxTraffic", "TxTraffic", "ReceiveErrors","TransmitErrors" };

		String[] responseLabels = {"If In Octets", "If Out Octets", "If In Errors","If Out Errors" };
		for (int i = 0; i <= 3; i++) {
			String value = rp.getString(responseLabels[i]);
			dataRow.set(rowColumns[i], value);
		}
		// The ethernet interface needs a second parse of the ethernet reply for its SNMP index and
		// speed. The wlan interface gets index 1 and a fixed speed of "54000000", and any other
		// description keeps only the counters.
		if ("eth".equalsIgnoreCase(rp.getString("Description"))) {
			matchString = "port ethernet show";
			rp = ResponseParser.parse(ethResponse, matchString, "=", true);
			if (!rp.isMatched()) {
				Util.printLog("Data Collection Bean not constructed");
				return null;
			}
			dataBean.setRadioIndex(rp.getInt("SnmpIfIndex"));
			dataRow.set("IfSpeed", rp.getInt("SnmpIfSpeed"));
		} else if ("wlan".equalsIgnoreCase(rp.getString("Description"))) {
			dataBean.setRadioIndex(1);
			dataRow.set("IfSpeed", "54000000");
		}

		return dataBean;
	}

	private List fetchAclBeans(Device device) throws MediationException {
		List aclBeans = new ArrayList(10);
		String[] opDetailsName = {"acl_maclist", "enable_acl" };

		String tableName = "ACLTable";
		Row getRow = new Row(tableName);
		DataObject dobj = new DataObject();
		dobj.addRow(getRow);
		Util.printLog(" DataObject is " + dobj);
		String opName = "GetACLTemplate";
		ConfigOperation op = new ConfigOperation(opName, dobj);
		// The two detail names fix the reply order: index 0 is the MAC list and index 1 the
		// enable/policy configuration.
		Object[] ops = (Object[]) EricssonConfigHelper.execute(op, device, opDetailsName);
		ACLBean aclBean = parseAclBean((String) ops[0], (String) ops[1]);

		// The bean is added even when parseAclBean returned null, so callers get a list of one
		// possibly-null entry.
		aclBeans.add(aclBean);
		return aclBeans;
	}

	private ACLBean parseAclBean(String resAclList, String resConfig) {
		ACLBean bean = new ACLBean();
		String matchString = "Configuration";
		ResponseParser rp = ResponseParser.parse(resConfig, matchString, ":");
		if (!rp.isMatched()) {
			Util.printLog("ACL Bean not constructed");
			return null;
		}
		// Enable maps straight to the ACL flag. A true Policy gives default action 0 and a false
		// one gives 1, the codes buildAclTemplate turns into allow and deny.
		boolean aclEnable = rp.getBoolean("Enable");
		bean.setEnableACL(false);
		if (aclEnable) {
			bean.setEnableACL(true);
		}
		boolean defAction = rp.getBoolean("Policy");
		bean.setDefaultAction(1);
		if (defAction) {
			bean.setDefaultAction(0);
		}
		matchString = "Allowed";
		rp = ResponseParser.parse(resAclList, matchString, "|");
		// When the list parse gives no parser, the bean is returned with its allowed and
		// disallowed lists left unset.
		if (rp == null) {
			return bean;
		}
		List allowedList = rp.getRows();
		List allowedMacList = new ArrayList(10);

		bean.setAllowedMACList(allowedMacList);
		List blockedMacList = new ArrayList(10);
		bean.setDisallowedMACList(blockedMacList);
		for (int i = 0; i < allowedList.size(); i++) {
			Iterator readyfToBreak = ((HashMap) allowedList.get(i)).values().iterator();
			while (readyfToBreak.hasNext()) {
				List rowVal = (List) readyfToBreak.next();
				// Column 0 is the MAC, passed through regroup with ':' and '.' arguments and a
				// group size of 4. Column 1 goes through Boolean.valueOf, so any text other than
				// "true", in any case, puts the MAC on the blocked list.
				String mact = ConfigLoader.regroup((String) rowVal.get(0),":", 4, ".");
				Boolean allowed = Boolean.valueOf((String) rowVal.get(1));
				if (allowed.booleanValue()) {
					allowedMacList.add(mact);
				} else {
					blockedMacList.add(mact);
				}
			}
		}
		return bean;
	}

	private List fetchExpressBeans(Device device) throws MediationException {
		List expressBeans = new ArrayList(10);
		String[] opDetailsName = {"dns_details", "gw_details" };
		String tableName = "SystemTable";
		DataObject dataObj = TemplateDataFetcher.fetchTemplateData(device,"SystemTemplate");
		// The SystemTemplate row, minus sysUpTime, seeds a new ExpressBeanTable row in the same
		// DataObject. It must be added before addExpressIpInfo, which looks that row up by table
		// name.
		Row dobj = dataObj.getFirstRow(tableName);
		dobj.remove("sysUpTime");
		tableName = "ExpressBeanTable";
		Row getRow = new Row(tableName);
		dataObj.add(getRow);
		getRow.copyValues(dobj);
		// IP details are written into the express row before the DNS and gateway replies are
		// parsed, because setGatewayIp reads ipAddress from that row.
		addExpressIpInfo(device, dataObj);
		String opName = "GetExpressTemplate";
		ConfigOperation operation = new ConfigOperation(opName, dataObj);
		Object[] ops = (Object[]) EricssonConfigHelper.execute(operation, device,opDetailsName);
		setDnsServer(getRow, (String) ops[0]);
		setGatewayIp(getRow, (String) ops[1]);
		ExpressBean expressBean = new ExpressBean(getRow);
		expressBeans.add(expressBean);
		return expressBeans;
	}

	private static void addExpressIpInfo(Device device,DataObject templateData)
			throws MediationException {
		String tableName = "ExpressBeanTable";
		Row beanRow = templateData.getFirstRow(tableName);
		String opName = "GetExpressInterfaceList";
		String matchString = "Transport";
		tableName = "InterfaceListTable";
		String interInfo = (String) EricssonConfigHelper.executeGet(device, opName, tableName,"ip_list");
		Iterator it = EricssonConfigHelper.parseTable(interInfo, matchString)	.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			List value = (List) entry.getValue();
			// The first interface entry whose columns contain "lanip1" supplies its column 0 as
			// the interface name; when none matches, no InterfaceInfoTable row is added.
			if (!value.contains("lanip1")) {
				continue;
			}
			String interfaceName = (String) value.get(0);
			tableName = "InterfaceInfoTable";
			Row lanRow = new Row(tableName);
			lanRow.set("interfaceName", interfaceName);
			templateData.addRow(lanRow);
			break;
		}
		opName = "GetExpressInterfaceInfo";
		// The whole template DataObject, including the express row and any interface row, is sent
		// as the operation data.
		ConfigOperation oper = new ConfigOperation(opName, templateData);
		String res = (String) EricssonConfigHelper.execute(oper, device, "ip_details");
		matchString = "Ipaddr";
		ResponseParser rp = ResponseParser.parse(res, matchString, ":");
		// An unmatched reply only logs, leaving ipAddress, subnetMask and dhcpEnable unset in the
		// express row.
		if (!rp.isMatched()) {
			Util.printLog("Error occured in parsing Express IP details."+ "No match string found");
			return;
		}
		String ipAddress = rp.getString("Ipaddr");
		String netMask = rp.getString("Mask");
		boolean dhcp = rp.getBoolean("Dhcp");
		beanRow.set("ipAddress", ipAddress);
		beanRow.set("subnetMask", netMask);
		beanRow.set("dhcpEnable", dhcp);
	}

	private static void setDnsServer(Row expressRow, String response)throws MediationException {
		Map map = EricssonConfigHelper.parseTable(response, "Priority");
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Entries are keyed by priority text. The one whose key parses to 1 gives its column 0
			// as the DNS server, and a non-numeric key makes Integer.parseInt throw.
			if (Integer.parseInt((String) entry.getKey()) == 1) {
				List value = (List) entry.getValue();
				String dnsServer = (String) value.get(0);
				expressRow.set("dnsServer", dnsServer);
				break;
			}
		}
	}

	private static void setGatewayIp(Row expressRow, String response)throws MediationException {
		Map map = EricssonConfigHelper.parseTable(response, "Interface");
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int i = Integer.parseInt((String) entry.getKey());
			List value = (List) entry.getValue();
			String gw = (String) value.get(3);
			String ipAddress = expressRow.getAsString("ipAddress");
			ipAddress = ipAddress.substring(0, ipAddress.lastIndexOf("."));
			if (gw.indexOf(ipAddress) == 0) {
				expressRow.set("gatewayIP", gw);
				break;
			}
		}
	}

	public List getConfigs(Device d) throws MediationException {
		// The list of supported configurations is decided by BeanFlagChecker for this device.
		return BeanFlagChecker.getConfigs(d);
	}

	public String getDeviceType(Device d) {
		return null;
	}
}
