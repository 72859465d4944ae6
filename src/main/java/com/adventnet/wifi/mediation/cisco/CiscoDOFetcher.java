/*
 * Turns configuration beans for a Cisco access point into ConfigOperation objects (a template name
 * plus a DataObject of Rows), and reads device state back into beans by running templates through
 * ConfigExecutor and parsing their output. Builders such as the VLAN, RADIUS, SSID, services and
 * system builders only reshape bean data. The ACL and radio builders first query the device for
 * radio interface indexes, VLAN bridge groups or supported power levels. fetchBeans dispatches on
 * a bean type number: some types run a dedicated template, and the rest parse the running
 * configuration. The class keeps no fields, so calls share no state beyond the device.
 */
package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.TftpCredentials;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.ServicesBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.ConfigResultParser;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.RadioInterfaceFetcher;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.CommandSpec;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.CommandParseResult;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class has no fields, so each method works only from its arguments and from what the device
 * returns during the call.
 */
public class CiscoDOFetcher extends ConfigBase {

	public ConfigOperation buildVlanConfiguration(Device dev,
			VLANBean vlan) {

		String tableName = "VLANTable";
		// Operation type 3 sends the same columns to Delete_VLANTable instead of VLANTable. Every
		// type uses one template, so the table name is the only thing that changes.
		if (vlan.getOperationType() == 3) {
			tableName = "Delete_VLANTable";
		}
		Row newVlanRow = new Row(tableName);

		// Subinterface names join an interface number and the VLAN ID; radio mode 1 and VLAN 20
		// give "1.20" here and "0.20" for the ethernet side, whose interface number is fixed at 0.
		String radio_subif_vlan = vlan.getRadioMode() + "." + vlan.getVLANID();
		newVlanRow.set("ethernet_subif_vlan", "0" + "." + vlan.getVLANID());
		newVlanRow.set("radio_subif_vlan", radio_subif_vlan);
		newVlanRow.set("vlanID", vlan.getVLANID());
		newVlanRow.set("vlanName", vlan.getVLANName());
		DataObject dataObj = new DataObject();
		dataObj.addRow(newVlanRow);

		String template = "VLANConfigurationTemplate";
		return new ConfigOperation(template, dataObj);
	}

	public ConfigOperation buildRadiusConfiguration(Device dev,
			RadiusBean bean) {
		String radiusServerTemplate = "RadiusServerConfiguration";
		DataObject dataObject = new DataObject();
		dataObject.addRow(toRadiusRow(bean));
		return new ConfigOperation(radiusServerTemplate, dataObject);
	}

	/**
	 * Each bean in the list becomes one RadiusServerTable row under a single template; an empty
	 * list yields an operation whose DataObject has no rows.
	 */
	public ConfigOperation buildRadiusConfigurationList(Device dev,
			RadiusBeanList bean) {
		List radiusBeanList = bean.getRadiusBeanList();
		DataObject dataObject = new DataObject();
		for (int i = 0; i < radiusBeanList.size(); i++) {
			dataObject.addRow(toRadiusRow((RadiusBean) radiusBeanList.get(i)));
		}
		return new ConfigOperation("RadiusServerConfiguration", dataObject);
	}

	/**
	 * Shared by the single and list builders so both produce identical rows.
	 */
	static Row toRadiusRow(RadiusBean bean) {
		Row row = new Row("RadiusServerTable");
		row.set("hostName", bean.getIPAddress());

		// A value of -1 marks a port as unset, and the column is then left out of the row.
		if (bean.getAuthPort() != -1)
			row.set("authPort", bean.getAuthPort());
		if (bean.getAccountingPort() != -1)
			row.set("acctPort", bean.getAccountingPort());

		// Timeout, secret key and retries are written only for operation type 1; other types send
		// just the host, the ports and isDelete.
		if (bean.getOperationType() == 1) {

			if (bean.getTimeout() != -1)
				row.set("timeOut", bean.getTimeout());
			if (bean.getSecretKey() != null)
				row.set("key", bean.getSecretKey());
			if (bean.getRetries() != -1)
				row.set("retries", bean.getRetries());
		}

		// isDelete is always set: "no " (with its trailing space) for operation type 3, otherwise
		// an empty string.
		if (bean.getOperationType() == 3)
			row.set("isDelete", "no ");
		else
			row.set("isDelete", "");

		return row;
	}

	/**
	 * Runs GetInterfaceIndex and reads the range printed in the "radio_index" output. For example
	 * "<0-1>" gives start 0 and end 1, so the list is ["0", "1"]. With no "<a-b>" text the list
	 * comes back empty. Non-numeric bounds make Integer.parseInt throw NumberFormatException.
	 */
	private List getRadioInterfaceIndexes(Device dev) throws MediationException {
		List rIndexList = new ArrayList(5);
		int i = 0;

		ConfigOperation co = new ConfigOperation("GetInterfaceIndex",
				new DataObject());
		ConfigResult result = ConfigExecutor.execute(co, dev);
		HashMap attributeResult = result.getAttributeResult();

		CmdResult cmdResult = (CmdResult) attributeResult.get("radio_index");
		String output = cmdResult.getCommandOutput();
		Pattern p = Pattern.compile("<(.*)?-(.*)>");
		Matcher m = p.matcher(output);
		if (m.find() == false)
			return rIndexList;

		int startIndex = Integer.parseInt(m.group(1));
		int endIndex = Integer.parseInt(m.group(2));

		for (int index = startIndex; index <= endIndex; index++) {
			// startIndex + i always equals index, so the list holds every value from start to end
			// in ascending order.
			rIndexList.add(i, String.valueOf(startIndex + i));
			i++;
		}
		return rIndexList;
	}

	public ConfigOperation buildAclConfiguration(Device dev, ACLBean bean)
			throws MediationException {

		// The radio indexes are needed before any row is built, because enable and disable rows
		// are emitted once per radio.
		List rIndexList = getRadioInterfaceIndexes(dev);

		if (rIndexList.size() == 0) {
			throw new MediationException("Failed to determine RadioInterface Index ");
		}

		int[] radioIndex = new int[rIndexList.size()];
		for (int i = 0; i < rIndexList.size(); i++) {
			radioIndex[i] = Integer.parseInt((String) rIndexList.get(i));
		}

		DataObject dataObject = new DataObject();

		// Operation type 4 disables ACL on every radio and then adds a single DeleteMACFilter row.
		// It skips the VLAN lookup and the MAC list rows entirely.
		if (bean.getOperationType() == 4) {
			for (int i = 0; i < radioIndex.length; i++) {
				Row disableAclRow = new Row("DisableACL");
				disableAclRow.set("radioType", radioIndex[i]);
				dataObject.addRow(disableAclRow);
			}
			Row deleteMacFilter = new Row("DeleteMACFilter");
			// The row carries one placeholder column, so it is not empty when added.
			deleteMacFilter.set("1", "dummyValue");
			dataObject.addRow(deleteMacFilter);
		} else {

			boolean aclEnabled = bean.isACLEnabled();

			Iterator vlans = null;
			HashMap vlansMap = null;
			// A failed VLAN lookup is only logged, and vlansMap stays null. The helpers then emit
			// just the per-radio ACL row, with no per-VLAN rows.
			try {
				vlansMap = CiscoParser.getVlanMap(dev);
				vlans = vlansMap.keySet().iterator();

			} catch (MediationException ex) {
				System.out.println("Error: Could not get VLANs "
						+ "to process Access Control Filter.");
				Util.printLog(ex.getMessage());
			}

			// MAC filter rows are added before the enable or disable rows, so they come first in
			// the DataObject.
			addAclRows(bean, dataObject, vlansMap, radioIndex);

			if (aclEnabled) {
				for (int i = 0; i < radioIndex.length; i++) {
					addEnableAclRows(dataObject, bean, vlansMap, vlans,
							radioIndex[i]);
				}
			} else {
				// Operation type 1 is excluded because addAclRows already added disable rows for
				// every radio in that case, and repeating them would duplicate rows.
				if (bean.getOperationType() != 1) {
					for (int i = 0; i < radioIndex.length; i++) {
						addDisableAclRows(bean, dataObject, vlansMap,
								radioIndex[i]);
					}
				}
			}

		}
		Util.printLog("ACL DataObject:   " + dataObject);
		return new ConfigOperation("ACLConfiguration", dataObject);
	}

	/**
	 * Builds one EnableACL row for this radio, then one EnableACL_VLAN row per entry in vlansMap.
	 * The map's key is the VLAN ID and its value is the bridge-group action. With radio 1 and VLAN
	 * "10", the row gets vlanInterface "1.10" and vlanEthInterface "0.10".
	 */
	private static void addEnableAclRows(DataObject dataObject, ACLBean bean,
			HashMap vlansMap, Iterator vlans, int radioIndex) {

		// Default action 0 maps to "permit"; any other value maps to "deny".
		int globalAction = bean.getDefaultAction();

		Row enableAcl = new Row("EnableACL");
		if (globalAction == 0) {
			enableAcl.set("globalAction", "permit");
		} else {
			enableAcl.set("globalAction", "deny");
		}
		enableAcl.set("radioType", radioIndex);
		dataObject.addRow(enableAcl);

		if (vlansMap == null)
			return;

		// Keys come straight from vlansMap, so rows follow the HashMap's iteration order.
		Iterator vlansKeys = vlansMap.keySet().iterator();
		while (vlansKeys != null && vlansKeys.hasNext()) {

			String vlanId = (String) vlansKeys.next();
			String action = (String) vlansMap.get(vlanId);

			Row enableAcl_vlan = new Row("EnableACL_VLAN");
			enableAcl_vlan.set("vlanInterface", radioIndex + "." + vlanId);
			enableAcl_vlan.set("vlanEthInterface", "0" + "." + vlanId);
			enableAcl_vlan.set("bridge-group", action);
			dataObject.addRow(enableAcl_vlan);
		}
	}

	/**
	 * Adds the broadcast filter row and one row per allowed and per disallowed MAC address. For
	 * operation type 1 it first disables ACL on every radio. Also for type 1, when either MAC list
	 * is non-empty, it deletes the existing filter for the bean's radio mode. Both MAC lists must
	 * be non-null.
	 */
	private static DataObject addAclRows(ACLBean bean, DataObject dataObject,
			HashMap vlansMap, int[] radioIndex) {

		int operation_type = bean.getOperationType();

		List allowedMac = bean.getAllowedMACList();
		List disallowedMac = bean.getDisallowedMACList();
		int size1 = allowedMac.size();
		int size2 = disallowedMac.size();

		if (operation_type == 1) {

			for (int i = 0; i < radioIndex.length; i++) {
				addDisableAclRows(bean, dataObject, vlansMap, radioIndex[i]);
			}

			if ((size1 > 0) || (size2 > 0)) {
				Row deleteFilterRow = new Row("DeleteFilter");
				deleteFilterRow.set("radioType", bean.getRadioMode());
				dataObject.addRow(deleteFilterRow);
			}
		}

		addBcFilterRow(bean, dataObject);

		for (int i = 0; i < size1; i++) {

			Row addAllowedMacAdd = new Row("AddAllowedMACAddress");
			addAllowedMacAdd.set("mac-address", (String) allowedMac.get(i));
			dataObject.addRow(addAllowedMacAdd);
		}
		for (int i = 0; i < size2; i++) {

			Row addDisallowedMacAddr = new Row("AddDisallowedMACAddress");
			addDisallowedMacAddr.set("mac-address", (String) disallowedMac
					.get(i));
			dataObject.addRow(addDisallowedMacAddr);
		}
		return dataObject;
	}

	/**
	 * Mirror of addEnableAclRows: one DisableACL row for the radio, then one DisableACL_VLAN row
	 * per VLAN, using the same interface naming.
	 */
	private static void addDisableAclRows(ACLBean bean, DataObject dataObject,
			HashMap vlansMap, int radioIndex) {

		Row disableAcl = new Row("DisableACL");
		disableAcl.set("radioType", radioIndex);
		dataObject.addRow(disableAcl);

		if (vlansMap == null)
			return;

		Iterator vlansKeys = vlansMap.keySet().iterator();
		while (vlansKeys != null && vlansKeys.hasNext()) {

			String vlanId = (String) vlansKeys.next();
			String action = (String) vlansMap.get(vlanId);

			Row disableAcl_Vlan = new Row("DisableACL_VLAN");
			disableAcl_Vlan.set("vlanInterface", radioIndex + "." + vlanId);
			disableAcl_Vlan.set("vlanEthInterface", "0" + "." + vlanId);
			disableAcl_Vlan.set("bridge-group", action);
			dataObject.addRow(disableAcl_Vlan);
		}
	}

	/**
	 * The broadcast filter uses the same default-action mapping as EnableACL, 0 to "permit" and
	 * anything else to "deny".
	 */
	private static DataObject addBcFilterRow(ACLBean Bean, DataObject dataObject) {

		Row broadcastFilt = new Row("AddBCFilter");

		int globalAction0 = Bean.getDefaultAction();

		if (globalAction0 == 0) {
			broadcastFilt.set("globalAction", "permit");
		} else {
			broadcastFilt.set("globalAction", "deny");
		}
		dataObject.addRow(broadcastFilt);
		return dataObject;
	}

	/**
	 * Returns a two-element list: index 0 holds the parsed Integer power values and index 1 the
	 * suffix they came from. The suffix is also the key of the CmdResult in attRes, and a missing
	 * key throws NullPointerException at getCommand.
	 */
	private static List getPowerList(HashMap attRes, String suffix) {
		CmdResult cmdResult = (CmdResult) attRes.get(suffix);
		Util.printLog("Command is " + cmdResult.getCommand());

		String output = cmdResult.getCommandOutput();

		// Output is parsed with "of:" as the start marker and "maximum" as the delimiter, and
		// extractPowerValues flattens the result into integers.
		CommandParseResult parseRes = parseCommandOutput(output, "of:",
				"maximum", " ");
		Util.printLog("Output is " + output);
		List powerList = extractPowerValues(parseRes);
		List powerRes = new ArrayList(2);
		powerRes.add(0, powerList);
		powerRes.add(1, suffix);

		// When "plain" yields nothing, the values are retried under "ofdm". If the ofdm result is
		// also empty, "cck" is queried and its result is returned.
		if ("plain".equals(suffix) && (powerList == null || powerList.size() == 0)) {
			Util.printLog("PowerList is Empty, Radio Type is G");
			powerRes = getPowerList(attRes, "ofdm");
			List ofdmList = (List) powerRes.get(0);
			if (ofdmList == null || ofdmList.size() == 0) {
				Util.printLog("PowerList is Empty, Using cck");
				powerRes = getPowerList(attRes, "cck");
				return powerRes;
			}

		}
		return powerRes;

	}

	/**
	 * Validates the bean's transmit power against the levels the radio reports, and writes "suffix
	 * value" into transmitPower. Radio mode 1 queries radio 1, and every other mode queries radio
	 * 0.
	 */
	public void applyTransmitPower(Device dev, RadioBean bean, Row row)
			throws MediationException {
		int radioId = 0;
		if (bean.getRadioMode() == 1)
			radioId = 1;
		List powerList = getRadioPowerLevels(dev, radioId);
		int givenPower = bean.getTransmitPower();
		int givenPowerLevel = RadioConfigHelper.getPowerLevel(givenPower);
		String suffix = (String) powerList.get(1);
		// A "plain" result carries no keyword, so for power 20 the value written is " 20", whereas
		// an ofdm radio gets "ofdm 20".
		if ("plain".equals(suffix)) {
			suffix = "";
		}
		Util.printLog("power suffix: " + suffix);
		Util.printLog("power Level : " + givenPowerLevel);
		// When RadioConfigHelper gives no level for the power, the power must appear exactly in
		// the reported list, or the call throws.
		if (givenPowerLevel == -1) {
			List plList = (List) powerList.get(0);
			int indexOf = plList.indexOf(new Integer(givenPower));
			if (indexOf == -1)
				throw new MediationException("The given power level : "
						+ givenPower + "  is not in the supported list : "
						+ plList);
			else {
				row.set("transmitPower", suffix + " " + givenPower);
			}
		} else {
			// A power of -1 asks for the radio's maximum instead of a numeric value.
			if (givenPower == -1) {
				row.set("transmitPower", suffix + " " + "maximum");
			} else {
				Integer intPower = RadioConfigHelper.getPowerValue(
						(List) powerList.get(0), givenPower, givenPowerLevel);
				Util.printLog("Power value . : " + intPower);
				row.set("transmitPower", suffix + " " + intPower);
			}
		}
	}

	/**
	 * Runs RadioIdentificationTemplate for one radio type and starts the power lookup with the
	 * "plain" key, falling back as getPowerList describes.
	 */
	public static List getRadioPowerLevels(Device dev, int radioType)
			throws MediationException {

		String rowName = "RadioIdentificationTable";
		String template = "RadioIdentificationTemplate";
		DataObject rowObject = new DataObject();

		Row idngEntry = new Row(rowName);

		idngEntry.set("radioType", radioType);
		rowObject.add(idngEntry);

		ConfigOperation co = new ConfigOperation(template, rowObject);
		ConfigResult result = ConfigExecutor.execute(co, dev);
		HashMap attRes = result.getAttributeResult();

		return getPowerList(attRes, "plain");

	}

	/**
	 * Every string in every value list of every map becomes an Integer, in map order. A null parse
	 * result gives an empty list, and a non-numeric string throws NumberFormatException.
	 */
	private static List extractPowerValues(CommandParseResult parseRes) {
		if (parseRes == null)
			return new ArrayList(0);
		List maps = parseRes.getValueMaps();
		List txvalues = new ArrayList(10);

		for (int i = 0; i < maps.size(); i++) {
			HashMap map = (HashMap) maps.get(i);

			for (Iterator etr = map.values().iterator(); etr.hasNext();) {
				List vals = (List) etr.next();
				for (int j = 0; j < vals.size(); j++) {
					txvalues.add(Integer.valueOf((String) vals.get(j)));
				}
			}
		}
		return txvalues;
	}

	/**
	 * Updates the bean's own row column by column. Each setting is applied only when its column is
	 * already present, and the row is then wrapped for RadioConfigurationTemplate.
	 */
	public ConfigOperation buildRadioConfiguration(Device dev, RadioBean bean)
			throws MediationException {

		Row newRadioRow = (Row) bean.getData();

		int radioModeInt = bean.getRadioMode();

		applyDataRate(bean.getDataRate(), newRadioRow);

		// When auto channel is on, "least-congested" is written first, so the following block sees
		// it and leaves the channel alone.
		if (newRadioRow.isColumnPresent("autoChannel")
				&& bean.isAutoChannelSelectionEnabled()) {
			newRadioRow.set("channel", "least-congested");
		}

		if (!("least-congested".equals(newRadioRow.get("channel")))
				&& newRadioRow.isColumnPresent("channel")) {
			// -95 marks automatic channel selection
			if (bean.getChannel() == -95) {
				newRadioRow.set("channel", "least-congested");
			} else {
				Util.printLog("Channel : " + bean.getChannel());
				newRadioRow.set("channel", bean.getChannel());
			}
		}
		if (newRadioRow.isColumnPresent("preamble")) {
			// Preamble 1 writes an empty preambleShort and any other value writes "no "; the
			// result goes into preambleShort, not into the preamble column that was checked.
			if (bean.getPreamble() == 1) {
				newRadioRow.set("preambleShort", "");
			} else {
				newRadioRow.set("preambleShort", "no ");
			}
		}

		applyTransmitAntenna(bean.getTransmitAntenna(), newRadioRow);
		applyReceiveAntenna(bean.getReceiveAntenna(), newRadioRow);

		applyShutdown(bean.isRadioEnabled(), newRadioRow);

		// Only a row that already holds an Integer transmitPower triggers the device query in
		// applyTransmitPower; a value of another type would fail this cast.
		Integer transmitPower = (Integer) newRadioRow.get("transmitPower");
		if (transmitPower != null) {
			applyTransmitPower(dev, bean, newRadioRow);
		}

		DataObject dataObject = new DataObject();

		dataObject.addRow(newRadioRow);
		System.out.println("Radio DataObject :" + dataObject);

		return new ConfigOperation("RadioConfigurationTemplate", dataObject);

	}

	/**
	 * An enabled radio gets "no " and a disabled one gets an empty string, so the template renders
	 * the negated or the plain form of the same command.
	 */
	private void applyShutdown(boolean enabled, Row row) {
		if (!row.isColumnPresent("shutdown"))
			return;

		if (enabled)
			row.set("shutdown", "no ");
		else
			row.set("shutdown", "");
	}

	/**
	 * Antenna codes 1, 2 and 3 become left, right and diversity; any other code writes null into
	 * the column.
	 */
	private void applyTransmitAntenna(int txAntenna, Row newRadioRow) {
		if (!newRadioRow.isColumnPresent("transmitAntenna"))
			return;
		newRadioRow.set("transmitAntenna", antennaName(txAntenna));
	}

	private void applyReceiveAntenna(int rxAntenna, Row newRadioRow) {
		if (!newRadioRow.isColumnPresent("receiveAntenna"))
			return;
		newRadioRow.set("receiveAntenna", antennaName(rxAntenna));
	}

	private void applyDataRate(DataRateSettings dataRate, Row tableRow) {
		if (!tableRow.isColumnPresent("dataRateSettingsObj"))
			return;

		// Optimization factors 1, 2 and 3 use the factor's string form. Any other factor spells
		// out the rates: basic rates get a "basic-" prefix, enabled rates follow, zeros are
		// skipped and every entry is followed by two spaces. For example, basic {1.0, 2.0} and
		// enabled {5.5, 0.0} give "basic-1.0  basic-2.0  5.5  ".
		if (dataRate.getDataRateOptimizationFactor() != 2
				&& dataRate.getDataRateOptimizationFactor() != 1
				&& dataRate.getDataRateOptimizationFactor() != 3) {
			StringBuffer buf = new StringBuffer(50);
			float[] basic = dataRate.getBasicDataRate();
			float[] support = dataRate.getEnableDataRate();
			if (basic != null) {
				for (int i = 0; i < basic.length; i++) {
					if (basic[i] != 0.0)
						buf.append("basic-" + basic[i] + "  ");
				}
			}
			if (support != null) {
				for (int i = 0; i < support.length; i++) {
					if (support[i] != 0.0)
						buf.append(support[i] + "  ");
				}
			}
			tableRow
					.set("rate", buf.toString());
		} else {
			tableRow
					.set("rate", dataRate.getDataRateOptimizationFactorAsString());
		}
	}

	private String antennaName(int antennaType) {
		if (antennaType == 1)
			return "left";
		if (antennaType == 2)
			return "right";
		if (antennaType == 3)
			return "diversity";

		return null;
	}

	public ConfigOperation buildSsidConfiguration(Device dev, SSIDBean bean)
			throws MediationException {

		String templateName = null;
		DataObject dataObject = null;
		int operation = bean.getOperationType();

		// Operation types 1 and 2 share the configuration template, type 3 uses the delete
		// template, and every other type throws before any template is chosen.
		if (operation == 1 || operation == 2) {
			templateName = "SSIDConfigurationTemplate";
			dataObject = getBeanBuilder().buildConfigObject(bean, dev);
		} else if (operation == 3) {
			templateName = "SSIDDeleteTemplate";
			dataObject = getBeanBuilder().buildDeleteObject(bean, dev);
		} else {
			throw new MediationException("Invalid OperationType " + operation
					+ " Assigned ");
		}

		return new ConfigOperation(templateName, dataObject);
	}

	/**
	 * Returns the VLAN ID of the first loaded SSID bean whose SSID equals this one. It returns -1
	 * when nothing matches, when no beans load, or when any exception occurs, including a null
	 * SSID on the argument.
	 */
	public static int findSsidVlanId(SSIDBean ssid, Device dev) {
		try {
			String ssidValue = ssid.getSSID();

			AbstractBean array[] = ConfigBase.loadBeans(dev, 3);
			if (array == null)
				return -1;
			for (int i = 0; i < array.length; i++) {
				SSIDBean bean = (SSIDBean) array[i];
				if (ssidValue.equals(bean.getSSID())) {
					return bean.getVLANID();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	private AbstractBean[] fetchMobileClients(Device dev)
			throws MediationException {
		String template = "MobileClientTemplate";

		String tableName = "MobileClientTable";

		DataObject dataObject = TemplateDataFetcher.fetchTemplate(dev, template);

		Util.printLog(dataObject);
		// Radio modes are filled in after the beans are built, since they come from a separate
		// radio interface query.
		List mobileClients = toMobileClientBeans(dataObject);
		assignRadioModes(dev, mobileClients);

		return Util.returnAsArray(mobileClients);
	}

	/**
	 * Keeps only rows whose associationID is neither -1 nor 2008 and whose clientRole is 0. It
	 * normalizes each kept row's IP address with ConfigLoader before wrapping the row in a
	 * MobileClientBean.
	 */
	private List toMobileClientBeans(DataObject dataObject) {
		List objects = new ArrayList(10);

		List rows = dataObject.getRows("MobileClientTable");
		for (int i = 0; i < rows.size(); i++) {

			Row row = (Row) rows.get(i);

			int associationType = row.getInt("associationID");
			if (associationType != -1 && associationType != 2008) {
				int clientRole = row.getInt("clientRole");

				if (clientRole != 0)
					continue;

				String ipAddress = row.getString("ipAddress");
				row
						.set("ipAddress", ConfigLoader
								.normalizeAddress(ipAddress));

				objects.add(new MobileClientBean(row));
				continue;
			}
		}
		return objects;
	}

	/**
	 * Matches each client's radio index to a radio interface and copies that interface's radio
	 * mode. Clients with no match keep their mode. Any failure is printed and swallowed, so the
	 * clients are still returned.
	 */
	private void assignRadioModes(Device dev, List mobileClients) {

		if (mobileClients == null || mobileClients.size() == 0) {
			return;
		}

		try {
			List radioInterfaces = RadioInterfaceFetcher.getRadioInterfaceList(
					dev, false);

			for (int i = 0; i < mobileClients.size(); i++) {
				MobileClientBean client = (MobileClientBean) mobileClients
						.get(i);
				int radioIndex = client.getRadioIndex();
				RadioInterfaceInfo info = RadioInterfaceFetcher.findRadioInfo(
						radioInterfaces, radioIndex);
				if (info != null) {
					client.setRadioMode(info.getRadioMode());
				}

			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Bean types 6, 10 and 7 run their own templates. Types 2, 1, 3 and 4 all parse the running
	 * configuration with different parsers, and any other type throws.
	 */
	public AbstractBean[] fetchBeans(Device dev, int beanType)
			throws MediationException {

		if (beanType == 6) {
			return fetchMobileClients(dev);
		}

		if (beanType == 10) {
			List beans = fetchServicesBeans(dev);
			return Util.returnAsArray(beans);
		}

		if (beanType == 7) {
			List beans = fetchExpressBeans(dev);
			return Util.returnAsArray(beans);
		}

		try {

			DataObject obj = new DataObject();

			ConfigOperation co = new ConfigOperation("GetConfigurationTemplate",
					obj);

			ConfigResult result = ConfigExecutor.execute(co, dev);

			// A non-zero status from the executor is treated as failure before any output is read.
			if (result.getStatus() != 0)
				throw new MediationException(
						"Failed to fetch configuration details for device "
								+ dev.getDeviceName());

			HashMap attributeResult = result.getAttributeResult();

			Collection key = attributeResult.values();

			String output = null;
			// The first CmdResult whose command name contains "show_running_config" supplies the
			// text; non-CmdResult values are skipped. With several matches, which one wins depends
			// on HashMap iteration order.
			for (Iterator iterator = key.iterator(); iterator.hasNext();) {
				Object value = iterator.next();

				if (!(value instanceof CmdResult)) {
					continue;
				}

				String cmd = ((CmdResult) value).getCommand();
				if (cmd != null && cmd.indexOf("show_running_config") != -1) {
					output = ((CmdResult) value).getCommandOutput();
					break;
				}

			}

			if (output == null) {
				throw new MediationException("Failed to retrieve configuration "
						+ dev.getDeviceName());
			}

			if (beanType == 2) {
				CiscoParser cmdParser = new CiscoParser();
				cmdParser.parse(output);
				return Util.returnAsArray(cmdParser.getBeanList());
			} else if (beanType == 1) {
				CiscoRadioParser cmdParser = new CiscoRadioParser();
				cmdParser.parse(output);
				return Util.returnAsArray(cmdParser.getRadioBeans(dev));
			} else if (beanType == 3) {
				// Only the SSID path goes through the overridable createCommandParser hook; type 2
				// always uses a plain CiscoParser.
				CiscoParser cmdParser = createCommandParser();
				cmdParser.parse(output);
				return Util.returnAsArray(cmdParser.getSsidBeans());
			}

			else if (beanType == 4) {

				CiscoSystemParser cmdParser = new CiscoSystemParser();
				return Util.returnAsArray(cmdParser.parse(output));

			} else {
				throw new MediationException("Invalid Argument "
						+ beanType);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			rethrowAsMediation(ex);
			return new AbstractBean[0];
		}
	}

	/**
	 * Always throws: a MediationException is rethrown unchanged, and any other exception is
	 * wrapped in a new one.
	 */
	private static void rethrowAsMediation(Exception ex)
			throws MediationException {
		if (ex instanceof MediationException) {
			throw (MediationException) ex;
		}

		throw new MediationException(ex);
	}

	public List fetchDeviceList(Device dev) throws MediationException {
		return RadioInterfaceFetcher.fetchDevices(dev);

	}

	/**
	 * The same mode string is returned for every device.
	 */
	public String getEnableMode(Device dev) {
		return "enable";
	}

	protected CiscoParser createCommandParser() {
		return new CiscoParser();
	}

	protected CiscoDataHelper getBeanBuilder() {
		return CiscoDataHelper.getInstance();
	}

	public ConfigOperation buildFirmwareUpgrade(Device dev, FirmwareBean bean)
			throws MediationException {
		try {

			TftpCredentials tftpCredentials = bean.getTftpCredentials();
			String tftpServer = tftpCredentials.getServerName();
			int port = tftpCredentials.getPort();
			String imageFileName = bean.getImageFilePath();

			String schememetaData = "tftp://";
			schememetaData = schememetaData + tftpServer;

			// A null or empty image name raises a plain Exception, which the catch below turns
			// into a MediationException.
			if ((imageFileName == null) || (imageFileName.equals(""))) {
				throw new Exception(
						"Specify a valid image file name to upgrade firmware");
			}
			imageFileName = schememetaData + "/" + imageFileName;

			Row row = new Row("FirmwareUpgradeTable");
			DataObject dataObject = new DataObject();
			row.set("tftpURL", imageFileName);
			dataObject.addRow(row);

			ConfigOperation co = new ConfigOperation(
					"FirmwareUpgradeTemplate", dataObject);
			return co;
		} catch (Exception ex) {
			ex.printStackTrace();
			rethrowAsMediation(ex);
			return null;
		}
	}

	/**
	 * Takes the status parsed from the upgrade result. Only when that status is -1 does it fall
	 * back to comparing the installed version with imgID. The version query runs on every call,
	 * even when its value goes unused.
	 */
	public int getFirmwareUpgradeStatus(Device dev, FirmwareBean bean,
			String imgID, ConfigResult result)
			throws AgentNotReachableException, MediationException {

		int status = FirmwareConfig.getUpgradeStatus(result);
		String version = fetchFirmwareVersion(dev);

		if (status == -1) {
			status = compareVersions(version, imgID);
		}
		return status;
	}

	/**
	 * Equal strings give 509 and different strings give 503. A null installed version throws
	 * NullPointerException.
	 */
	public int compareVersions(String installedVersion, String expectedVersion) {
		if (!installedVersion.equals(expectedVersion)) {
			return 503;
		}
		return 509;
	}

	/**
	 * Unlike fetchBeans, it picks the CmdResult by its id containing "show version" rather than by
	 * command name. It returns an empty string when no "Version" text is found.
	 */
	public String fetchFirmwareVersion(Device dev) throws MediationException {

		String version = "";
		try {

			DataObject obj = new DataObject();

			ConfigOperation co = new ConfigOperation(
					"GetFirmwareDetailsTemplate", obj);

			ConfigResult result = ConfigExecutor.execute(co, dev);

			if (result.getStatus() != 0)
				throw new MediationException(
						"Failed to fetch configuration details for device "
								+ dev.getDeviceName());

			HashMap attributeResult = result.getAttributeResult();

			Collection key = attributeResult.values();

			String output = null;
			for (Iterator iterator = key.iterator(); iterator.hasNext();) {
				Object value = iterator.next();

				if (!(value instanceof CmdResult)) {
					continue;
				}

				String cmd = ((CmdResult) value).getCommand();
				String id = ((CmdResult) value).getId();
				if (id != null && id.indexOf("show version") != -1) {
					output = ((CmdResult) value).getCommandOutput();
					break;
				}
			}

			if (output == null) {
				throw new MediationException("Failed to retrieve configuration "
						+ dev.getDeviceName());
			}

			// The greedy group runs to the last comma on the matching line, since "." does not
			// cross a newline. For example, "Version X.Y, more" yields "X.Y".
			Pattern p1 = Pattern.compile("Version\\s+(.+)?,");
			Matcher m1 = p1.matcher(output);
			if (m1.find()) {
				version = m1.group(1);
			}

			return version;

		} catch (Exception ex) {
			ex.printStackTrace();
			rethrowAsMediation(ex);
		}

		return version;
	}

	public static SSIDBean findSsidBean(Device dev, String ssid, int radioMode) {
		return findSsidBeanWithFallback(dev, ssid, radioMode, false);
	}

	/**
	 * An SSID that matches on both name and radio mode is returned at once. Otherwise the first
	 * name-only match is returned, but only when allowFallback is true. Any exception, such as a
	 * null SSID on a loaded bean, returns null.
	 */
	public static SSIDBean findSsidBeanWithFallback(Device dev, String ssid,
			int radioMode, boolean allowFallback) {

		List potentialBeans = new ArrayList(10);
		try {
			AbstractBean[] beans = ConfigBase.loadBeans(dev, 3);
			for (int i = 0, len = beans.length; i < len; i++) {

				SSIDBean bean = (SSIDBean) beans[i];
				String ssIdentifier = bean.getSSID();
				int radioModeForssid = bean.getRadioMode();

				if ((ssIdentifier.equals(ssid))
						&& (radioModeForssid == radioMode)) {
					return bean;
				} else if ((ssIdentifier.equals(ssid))) {
					potentialBeans.add(bean);
				}
			}

			if ((potentialBeans.size() >= 1) && allowFallback) {
				return (SSIDBean) potentialBeans.get(0);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private static CommandParseResult parseCommandOutput(String output,
			String startString, String delimiter, String endString) {

		CommandSpec Spec = new CommandSpec(output, startString, delimiter,
				endString);
		// The spec is built before the null check. A null output returns null, which
		// extractPowerValues treats as no values.
		if (output == null) {
			Util.printLog("Command execution failed"); // No I18N
			Util.printLog("Error occured in getting command output"); // No I18N
			return null;
		}
		CommandParseResult parseres = new CommandParseResult(Spec);
		parseres.parse();
		// A result without a match is still returned, so the caller reads whatever value maps it
		// holds rather than getting null.
		if (!parseres.hasMatch()) {
			Util.printLog("No Match String present"); // No I18N
			return parseres;
		}
		return parseres;
	}

	/**
	 * Picks the community string for one access type and stores it under the column named by
	 * community. Here "readCommunity" looks for RO rows and any other name for RW rows. The first
	 * row of that type with view "iso" wins. Otherwise the last row of that type with no view
	 * column is used. SNMPEnable is set to true whenever the list is non-empty, even if no row
	 * matches.
	 */
	private void applySnmpCommunity(List snmpList, ServicesBean service,
			String community) {
		if ((snmpList == null) || (snmpList.size() == 0)) {
			return;
		}

		Row commRow = (Row) service.getAllData();
		String iso = "iso";
		String type = "RW";
		String selectedComm = null;
		String commKey = community;
		String selectedCommNoView = null;
		if ("readCommunity".equalsIgnoreCase(community)) {

			type = "RO";
		}
		for (int i = 0; i < snmpList.size(); i++) {
			commRow.set("SNMPEnable", true);
			Row row = (Row) snmpList.get(i);
			String commType = row.getString("type"); // RO/RW
			if (type.equalsIgnoreCase(commType)) {
				String view = row.getString("view");
				if (iso.equals(view)) {
					selectedComm = row.getString("community");
					break;
				}
				if (!row.isColumnPresent("view")) {
					selectedCommNoView = row.getString("community");
				}
			}
		}
		if (selectedComm == null)
			selectedComm = selectedCommNoView;
		if (selectedComm == null)
			return;
		commRow.set(commKey, selectedComm);
		commRow.set("SNMPEnable", true);
	}

	public ConfigOperation buildServicesConfiguration(Device deviceObject,
			ServicesBean bean) throws MediationException {
		DataObject dataObject = new DataObject();
		dataObject.addRow((Row) bean.getData());
		return new ConfigOperation("ServicesConfigurationTemplate", dataObject);
	}

	/**
	 * Reads SNMP, trap, HTTP and NTP settings from a single GetServiceTemplate run and folds them
	 * into one ServicesBean. Each feature starts disabled, except traps.
	 */
	private List fetchServicesBeans(Device dev) throws MediationException {
		ServicesBean bean = new ServicesBean();
		String templateName = "GetServiceTemplate";
		DataObject dataObject = new DataObject();
		Row filterRow = new Row("ServiceTable");
		dataObject.add(filterRow);
		ConfigResult result = ConfigExecutor.execute(dev, templateName,
				dataObject);

		DataObject resultDO = ConfigResultParser
				.fetchData(dev, templateName, result);

		Util.printLog("ResultDO is ::: " + resultDO);

		/*
		 * This list has rows of particular snmp community type - RO/RW
		 */
		List snmpList = resultDO.getRows("SnmpServerTable");

		bean.setSNMPEnable(false);
		String readCommunity = "readCommunity";
		String writeCommunity = "writeCommunity";
		String[] choice = { readCommunity, writeCommunity };

		// Read is resolved before write, so a device with only an RW community ends up with that
		// string copied into the read community as well.
		applySnmpCommunity(snmpList, bean, choice[0]);
		applySnmpCommunity(snmpList, bean, choice[1]);

		if ((bean.getReadCommunity() == null)
				&& (bean.getWriteCommunity() != null))
			bean.setReadCommunity(bean.getWriteCommunity());

		bean.setTrapEnable(true);
		Row snmpRow = resultDO.getFirstRow("SnmpTrapEnableTable");

		// Any row in SnmpTrapEnableTable turns traps off; traps stay enabled only when that table
		// is empty.
		if (snmpRow != null)
			bean.setTrapEnable(false);

		snmpRow = resultDO.getLastRow("SnmpTrapTable");

		if (snmpRow != null) {
			bean.setTrapDestination(snmpRow.getAsString("ipAddress"));
			bean.setTrapCommunity(snmpRow.getAsString("community"));
		}

		List httpRowList = resultDO.getRows("HttpTable");

		bean.setHTTPEnable(false);
		// A "server" row enables HTTP on port 80. A "port" row sets the port from portid and stops
		// the loop, so rows after it are not read.
		for (int i = 0; i < httpRowList.size(); i++) {
			Row httpRow = (Row) httpRowList.get(i);

			if ("server".equalsIgnoreCase(httpRow.getAsString("value"))) {
				bean.setHTTPEnable(true);
				bean.setHTTPPort(80);
			}

			if ("port".equalsIgnoreCase(httpRow.getAsString("value"))) {
				bean.setHTTPPort(Integer.parseInt(httpRow.getAsString("portid")));
				bean.setHTTPEnable(true);
				break;
			}

		}

		Row ntpRow = resultDO.getFirstRow("NTPTable");
		bean.setNTPEnable(false);
		if (ntpRow != null) {
			bean.setNTPServerAddress(ntpRow.getAsString("ipAddress"));
			bean.setNTPEnable(true);
		}

		List list = new ArrayList(3);
		list.add(bean);
		Util.printLog("ServicesBean is :" + bean);
		return list;
	}

	/**
	 * The bean's row is sent unchanged as the single row of the system configuration template.
	 */
	public ConfigOperation buildSystemConfiguration(Device dev, ExpressBean bean)
			throws MediationException {
		DataObject dataObj = new DataObject();
		dataObj.addRow((Row) bean.getData());
		String template = "SystemConfigurationTemplate";
		return new ConfigOperation(template, dataObj);
	}

	/**
	 * Merges the system name, location, contact, gateway, DNS and BVI1 IP rows into one row, which
	 * it renames ExpressBeanTable and wraps in a single ExpressBean.
	 */
	private List fetchExpressBeans(Device dev) throws MediationException {
		List list = new ArrayList(5);
		String templateName = "GetExpressBeanTemplate";
		DataObject dataObject = new DataObject();

		Row filterRow = new Row("SystemTable");
		dataObject.addRow(filterRow);

		ConfigResult result = ConfigExecutor.execute(dev, templateName,
				dataObject);

		DataObject resultDO = ConfigResultParser.fetchData(dev, templateName,
				result);

		Util.printLog("ResultDO is ::: " + resultDO);

		Row mainRow = resultDO.getFirstRow("SystemNameTable");
		// A device with no SystemNameTable row starts from an empty row, so the other tables
		// can still be merged into it.
		if (mainRow != null) {
			mainRow.set("sysName", mainRow.getString("sysName"));
		} else {
			mainRow = new Row("SystemNameTable");
		}

		Row allRows = resultDO.getFirstRow("SystemLocationTable");
		if (allRows != null) {
			mainRow.copyValues(allRows);
		}
		allRows = resultDO.getFirstRow("SystemContactTable");
		if (allRows != null) {
			mainRow.copyValues(allRows);
		}
		allRows = resultDO.getFirstRow("GatewayIPTable");
		if (allRows != null) {
			mainRow.copyValues(allRows);
		}
		allRows = resultDO.getFirstRow("DNSServerTable");
		if (allRows != null) {
			mainRow.copyValues(allRows);
		}

		List ipTableRows = resultDO.getRows("IPTable");
		for (int i = 0; i < ipTableRows.size(); i++) {
			Row row = (Row) ipTableRows.get(i);
			// Each IP row starts with dhcpEnable false. A row for an interface other than BVI1 is
			// cleared before merging. The BVI1 row gets dhcpEnable true and loses its interface
			// column.
			if (row != null) {
				row.set("dhcpEnable", false);

				if (row.isColumnPresent("interface")) {
					if (!("BVI1".equalsIgnoreCase(row.getAsString("interface"))))
						row.clear();
					else {
						row.set("dhcpEnable", true);
						row.remove("interface");
					}
				}
				// A row with no address falls back to scanning the raw configuration to decide
				// whether the interface uses DHCP.
				if (row.get("ipAddress") == null) {
					applyDhcpEnable(result, row);
				}
				mainRow.copyValues(row);
			}
		}
		mainRow.setTableName("ExpressBeanTable");
		ExpressBean expressBean = new ExpressBean(mainRow);
		list.add(expressBean);
		return list;
	}

	/**
	 * Reads the "express_config" output, where a missing key throws NullPointerException. If no
	 * BVI1 block is found, the row keeps its current dhcpEnable value.
	 */
	private void applyDhcpEnable(ConfigResult configResult, Row row) {
		HashMap attributeResult = configResult.getAttributeResult();

		CmdResult cmdResult = (CmdResult) attributeResult.get("express_config");
		String output = cmdResult.getCommandOutput();

		// Matches "interface BVI1" after a newline and followed by CRLF. The lazy group then
		// captures everything up to the first '?', '=' or '!' character, which ends the interface
		// block.
		Pattern p = Pattern.compile(
				"\\n(interface\\s+BVI1)\\r\\n(.*?)[?=!]",
				Pattern.DOTALL);
		Matcher m = p.matcher(output);
		if (m.find() == false)
			return;

		String str = m.group(2);

		p = Pattern.compile(
				"ip\\s+address\\s+dhcp\\s+client-id\\s+FastEthernet0\\r\\n.*",
				Pattern.DOTALL);
		m = p.matcher(str);

		// Within that block, dhcpEnable becomes true only when a DHCP address line naming
		// FastEthernet0 as client-id appears and is followed by CRLF.
		row.set("dhcpEnable", false);
		if (m.find()) {
			row.set("dhcpEnable", true);
		}
	}

}
