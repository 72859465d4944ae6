/*
 * Adapts a CLI-driven access point to the generic mediation layer. Build methods turn beans into
 * ConfigOperation objects, each naming a template and carrying a DataObject of rows. Fetch methods
 * run templates through ConfigExecutor and parse the returned command text into beans.
 * getApDetails dispatches on a numeric details constant to one fetch path. Several build methods
 * read current device state first (RADIUS list, ACL MACs, express IP settings), so one change can
 * issue more than one device command. fetchSingleResult and fetchConfigResults are the shared
 * execute-and-extract helpers, and the system-details row supplies both the radio MAC and the data
 * bean.
 */
package com.adventnet.wifi.mediation.a3com;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataBean;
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
import com.adventnet.wifi.mediation.config.ConfigBuilder;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.ConfigResolver;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.KeyValueSection;
import com.adventnet.wifi.mediation.parser.ResponseParser;
import com.adventnet.wifi.mediation.parser.SectionReader;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Radio mode, transmit power and antenna codes are translated in both directions inside this
 * class, so changing one direction's mapping without the other breaks a fetch-then-apply round
 * trip.
 */
public class A3comDOFetcher extends ConfigBase {

	@Override
	public ConfigOperation buildRadiusConfig(final Device device, final RadiusBean base) throws MediationException {
		// Wraps the single bean in a one-element list so single and list RADIUS changes share one
		// code path.
		final RadiusBeanList radiusList = new RadiusBeanList();
		radiusList.addRadiusBean(base);
		return buildRadiusListConfig(device, radiusList);
	}

	@Override
	public ConfigOperation buildRadiusListConfig(final Device device, final RadiusBeanList radiusList) throws MediationException {
		// Reads the device's current RADIUS servers (details constant 2, one GetRadiusDetails
		// command) and gives both the requested and the current lists to ConfigBuilder.
		return ConfigBuilder.buildRadiusOperation(radiusList, ConfigBuilder.toRadiusBeanList(this.getApDetails(device, 2)));
	}

	/**
	 * Set the radioType for Radio Configuration
	 * 
	 * @param row
	 *            the radio row
	 * @param radioMode
	 *            the radio mode
	 */
	protected void applyRadioType(final Row row, final int radioMode) {
		// Mode 0 maps to radioType 2 and mode 1 to radioType 1; any other mode leaves whatever
		// radioType the row already holds.
		if (radioMode == 0) {
			row.set("radioType", 2);
		} else if (radioMode == 1) {
			row.set("radioType", 1);
		}
	}

	@Override
	public ConfigOperation buildRadioConfig(final Device device, final RadioBean base) {
		final DataObject retDO = new DataObject();
		final Row radioRow = (Row) base.getData();
		final int mode = base.getRadioMode();
		this.applyRadioType(radioRow, mode);
		// The column is written only when the row already carries it, and its value is a text
		// prefix: "no " for an enabled radio, an empty string for a disabled one.
		if (radioRow.isColumnPresent("shutdown")) {
			String shutdown = "";
			if (base.isRadioEnabled()) {
				shutdown = "no ";
			}
			radioRow.set("shutdown", shutdown);
		}
		final int channel = base.getChannel();
		// Auto wins only when the row has an autoChannel value and the bean has auto selection on;
		// otherwise the bean's numeric channel replaces an existing channel value, and a row with
		// neither keeps no channel.
		if (radioRow.get("autoChannel") != null && base.isAutoChannelSelectionEnabled()) {
			radioRow.set("channel", "auto");
		} else if (radioRow.get("channel") != null) {
			radioRow.set("channel", channel);
		}
		// These helpers read values the row already holds or the bean's settings, and may remove
		// columns, so they must run before the row is added to the DataObject.
		this.applyTransmitPower(base, radioRow);
		this.applyDataRate(base, radioRow, mode);
		this.applyTransmitAntenna(base, radioRow, mode);
		retDO.addRow(radioRow);
		Util.printLog(" DataObject is ::: " + retDO);
		return new ConfigOperation("RadioConfigurationTemplate", retDO);
	}

	/**
	 * Replaces the integer code already in the row, not the bean's value, with a keyword: -3 half,
	 * -4 quarter, -2 min, and any other code (for example -1) full; a row without the column is
	 * left as is.
	 */
	private void applyTransmitPower(final RadioBean base, final Row radioRow) {
		final Integer value = (Integer) radioRow.get("transmitPower");
		if (value == null) {
			return;
		}
		final int intValue = value.intValue();
		if (intValue == -3) {
			radioRow.set("transmitPower", "half");
		} else if (intValue == -4) {
			radioRow.set("transmitPower", "quarter");
		} else if (intValue == -2) {
			radioRow.set("transmitPower", "min");
		} else {
			radioRow.set("transmitPower", "full");
		}
	}

	/**
	 * Check the Radio Mode
	 * 
	 * @param base
	 *            the RadioBean details
	 * @return false if the radio mode is 0, true otherwise
	 */
	protected boolean isRadioActive(final RadioBean base) {
		// Mode 0 counts as inactive; applyDataRate uses this to drop the rate column instead of
		// sending one.
		if (base.getRadioMode() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Sends only the first basic rate, truncated to an int, so a basic list of 5.5 and 11 sends 5.
	 * A null rate object or an empty array leaves the row unchanged.
	 */
	protected void applyDataRate(final RadioBean base, final Row radioRow, final int mode) {
		final DataRateSettings dataRate = base.getDataRate();
		if (dataRate == null) {
			return;
		}
		if (!this.isRadioActive(base)) {
			radioRow.remove("rate");
			return;
		}
		final float[] baseRates = dataRate.getBasicDataRate();
		if (baseRates.length == 0) {
			return;
		}
		radioRow.set("rate", (int) baseRates[0]);
	}

	/**
	 * Mode 1 drops the antenna column entirely. Codes 2, 1 and 3 become "A", "B" and "both", which
	 * mirrors applyOutputAntenna; any other code keeps the row's existing value.
	 */
	protected void applyTransmitAntenna(final RadioBean base, final Row radioRow, final int mode) {
		if (!radioRow.isColumnPresent("transmitAntenna")) {
			return;
		}
		if (mode == 1) {
			radioRow.remove("transmitAntenna");
			return;
		}
		final int antennaValue = base.getTransmitAntenna();
		if (antennaValue == 2) {
			radioRow.set("transmitAntenna", "A");
		} else if (antennaValue == 1) {
			radioRow.set("transmitAntenna", "B");
		} else if (antennaValue == 3) {
			radioRow.set("transmitAntenna", "both");
		}
	}

	@Override
	public ConfigOperation buildSsidConfig(final Device device, final SSIDBean base) throws MediationException {
		// Only operation type 2 is accepted; any other type throws before any command is sent, and
		// the work is delegated to ConfigHelper with this fetcher.
		if (base.getOperationType() != 2) {
			throw new MediationException("SSIDs can not be added or deleted");
		}
		return ConfigHelper.buildSsidOperation(this, base, device);
	}

	@Override
	public ConfigOperation buildAclConfig(final Device device, final ACLBean base) throws MediationException {
		// The ACLTable row carries either an enableACL or a disableACL column with an empty value,
		// never both. A defaultAction of 0 sends "allowed" and any other value sends "denied".
		final DataObject dataObject = new DataObject();
		final Row aclRow = new Row("ACLTable");
		dataObject.addRow(aclRow);
		if (base.isACLEnabled()) {
			aclRow.set("enableACL", "");
		} else {
			aclRow.set("disableACL", "");
		}
		if (base.getDefaultAction() == 0) {
			aclRow.set("defaultAction", "allowed");
		} else {
			aclRow.set("defaultAction", "denied");
		}
		// Queries the device's current ACL and adds one DeleteMACFilter row per MAC already
		// configured, so this change always costs an extra GetACLDetails command.
		this.addCurrentAclMacs(device, dataObject, base);
		dataObject.removeTable("DeleteMacFilter");
		// New MAC rows are added only for operation type 1; other types send just the ACLTable row
		// and whatever delete rows remain.
		if (base.getOperationType() == 1) {
			addMacTableRows(base, dataObject);
		}
		Util.printLog(" DataObject is :: " + dataObject);
		return new ConfigOperation("ACLConfiguration", dataObject);
	}

	private void addCurrentAclMacs(final Device device, final DataObject dataObject, final ACLBean base) {
		// fetchAclBean returns null on any failure, in which case no delete rows are added.
		final ACLBean currentBean = this.fetchAclBean(device);
		if (currentBean == null) {
			return;
		}
		// Both the allowed and the disallowed lists of the current bean produce delete rows; a
		// null list contributes none.
		addMacDeleteRows(dataObject, currentBean.getAllowedMACList());
		addMacDeleteRows(dataObject, currentBean.getDisallowedMACList());
	}

	private void addMacDeleteRows(final DataObject dataObject, final List macList) {
		if (macList == null) {
			return;
		}
		for (int i = 0; i < macList.size(); ++i) {
			// Uses the opposite separator arguments to those parseAclDetails uses on read, so a
			// MAC fetched from the device goes back in the device's own form.
			final String mac = ConfigLoader.convertMacFormat((String) macList.get(i), ".", 2, "-");
			final Row aclFilterRow = new Row("DeleteMACFilter");
			aclFilterRow.set("mac-address", mac);
			dataObject.addRow(aclFilterRow);
		}
	}

	private static void addMacTableRows(final ACLBean base, final DataObject dataObject) {
		addMacRows(base.getAllowedMACList(), dataObject, "allowed");
		addMacRows(base.getDisallowedMACList(), dataObject, "denied");
	}

	/**
	 * Each MAC becomes one MACAddressTable row tagged "allowed" or "denied". It uses toString, so
	 * non-String list elements are accepted, whereas addMacDeleteRows casts to String.
	 */
	private static void addMacRows(final List macList, final DataObject dataObject, final String operation) {
		if (macList == null) {
			return;
		}
		for (int i = 0; i < macList.size(); ++i) {
			final Row aclFilterRow = new Row("MACAddressTable");
			aclFilterRow.set("mac-address", ConfigLoader.convertMacFormat(macList.get(i).toString(), ".", 2, "-"));
			aclFilterRow.set("operation", operation);
			dataObject.addRow(aclFilterRow);
		}
	}

	@Override
	public AbstractBean[] getApDetails(final Device device, final int detailsConstant) throws MediationException {
		// Constants: 1 radios, 2 RADIUS, 3 SSIDs, 4 ACL, 6 mobile clients, 7 express, 9 system
		// data, 10 services; any other value throws. For 4, a failed ACL fetch adds null, so the
		// list holds a single null element.
		List dataList = new ArrayList(10);
		if (detailsConstant == 1) {
			// Passes false so getRadioInterface builds full RadioBean objects rather than
			// RadioInterfaceInfo.
			dataList = this.collectRadioBeans(this.getInterfaceIndices(device), device, false);
		} else if (detailsConstant == 4) {
			dataList.add(this.fetchAclBean(device));
		} else if (detailsConstant == 6) {
			dataList = this.fetchMobileClients(device);
		} else if (detailsConstant == 2) {
			dataList = this.fetchRadiusList(device);
		} else if (detailsConstant == 3) {
			dataList = new ConfigHelper().fetchSsidBeans(this, device);
		} else if (detailsConstant == 10) {
			dataList = this.fetchServiceBeans(device);
		} else if (detailsConstant == 7) {
			dataList = this.fetchExpressBeans(device);
		} else {
			if (detailsConstant != 9) {
				throw new MediationException("AP Details Constant " + detailsConstant + " not supported");
			}
			dataList = this.fetchDataBeans(device);
		}
		Util.printLog("List is " + dataList);
		return Util.returnAsArray(dataList);
	}

	private List fetchRadiusList(final Device device) throws MediationException {
		final String commandName = "GetRadiusDetails";
		final DataObject dataObject = new DataObject();
		// The command takes an empty DataObject, and only the "radius_details" attribute of the
		// result is parsed.
		return this.parseRadiusDetails((String) fetchSingleResult(new ConfigOperation(commandName, dataObject), device, "radius_details"));
	}

	/**
	 * The label is used both as the record key and as the per-record IP lookup in
	 * buildRadiusBeans, so overriding it here keeps record splitting and lookup in step.
	 */
	protected String getHostIpLabel() {
		return "Host/IP";
	}

	List parseRadiusDetails(final String value) {
		Util.printLog("Radius is " + value);
		// The start header is a regex that allows any whitespace between the three words; keys and
		// values are split on a colon.
		final KeyValueSection section = new KeyValueSection(value, "Radius\\s+?Server\\s+Information", null, ":");
		section.setRecordKey(this.getHostIpLabel());
		final SectionReader reader = new SectionReader(section);
		reader.parse();
		final List radiusMap = reader.getRecordList();
		Util.printLog("Radius Map is " + radiusMap);
		return this.buildRadiusBeans(reader, radiusMap);
	}

	/**
	 * Builds one bean per record that has a Host/IP value; records without one are skipped, so the
	 * list can be shorter than the records. Port, Retransmit and Timeout are read by the same
	 * record index, and a null record list yields an empty list.
	 */
	List buildRadiusBeans(final SectionReader reader, final List result) {
		final List radiusList = new ArrayList(5);
		if (result == null) {
			return radiusList;
		}
		for (int i = 0; i < result.size(); ++i) {
			final HashMap row = (HashMap) result.get(i);
			final String ipAddress = reader.getStringAt(this.getHostIpLabel(), i);
			if (ipAddress != null) {
				final RadiusBean bean = new RadiusBean();
				bean.setIPAddress(ipAddress);
				bean.setAuthPort(reader.getIntAt("Port", i, null));
				bean.setRetries(reader.getIntAt("Retransmit", i, null));
				bean.setTimeout(reader.getIntAt("Timeout", i, null));
				radiusList.add(bean);
			}
		}
		return radiusList;
	}

	@Override
	public List getRadioBeans(final Device device) throws MediationException {
		// Passes true, so this returns RadioInterfaceInfo objects holding only index and channel,
		// not RadioBean objects.
		return this.collectRadioBeans(this.getInterfaceIndices(device), device, true);
	}

	/**
	 * Protected hook for parsing an interface index; a non-numeric index throws
	 * NumberFormatException to the caller.
	 */
	protected int parseIntValue(final String value) {
		return Integer.parseInt(value);
	}

	/**
	 * Parses one interface's command output. It returns null when the "Wireless Interface
	 * Information" section is absent, RadioInterfaceInfo when isConfigResult is true, and
	 * otherwise a RadioBean.
	 */
	public Object getRadioInterface(final Device device, String index, final String result, final boolean isConfigResult) throws MediationException {
		RadioBean base = null;
		final KeyValueSection section = new KeyValueSection(result, "Wireless Interface Information", null, ":");
		final SectionReader reader = new SectionReader(section);
		if (!reader.parse()) {
			return null;
		}
		int channel = -1;
		int retries = -1;
		// Parsed before the branch so both kinds of result carry the interface index.
		final int ifIndex = this.parseIntValue(index);
		if (!isConfigResult) {
			base = new RadioBean();
			base.setRadioIndex(ifIndex);
		}
		boolean autoChannel = false;
		int parseInt = -1;
		// When the Channel text is not a plain integer, the radio is marked auto-channel and
		// reader.getInt supplies the channel instead.
		try {
			parseInt = Integer.parseInt(reader.getString("Channel"));
		} catch (Exception t) {
			autoChannel = true;
			parseInt = reader.getInt("Channel");
		}
		channel = parseInt;
		// The config-result form stops here; status, thresholds, rates, antenna, preamble and
		// power are not parsed.
		if (isConfigResult) {
			return new RadioInterfaceInfo(ifIndex, channel);
		}
		this.applyChannel(base, parseInt, autoChannel);
		// The radio is disabled only when Status reads Disable, in any case; otherwise the bean
		// keeps its default enabled state.
		if ("Disable".equalsIgnoreCase(reader.getString("Status"))) {
			base.setEnableRadio(false);
		}
		// All four thresholds come from their labels through getInt, as they appear in the
		// device's interface output.
		base.setBeaconPeriod(reader.getInt("Beacon Interval"));
		base.setRTSThreshold(reader.getInt("RTS Threshold"));
		base.setFragmentationThreshold(reader.getInt("Fragmentation Threshold"));
		base.setDTIMPeriod(reader.getInt("DTIM Interval"));
		this.applyBasicRates(base, reader);
		this.applyOutputAntenna(base, reader);
		this.applyPreamble(base, reader);
		String transpower = null;
		// The regex keeps the leading word characters, so "HALF (50%)" becomes "HALF". The match
		// is case-sensitive: FULL -1, HALF -3, QUARTER -4, MIN -2, anything else -2. A null value
		// makes the matcher call throw, which is printed and leaves the bean's default power.
		try {
			transpower = reader.getString("Transmit Power");
			final String patternStr = "(\\w*).*";
			final Pattern pattern = Pattern.compile(patternStr);
			final Matcher matcher = pattern.matcher(transpower);
			if (matcher.find()) {
				transpower = matcher.group(1);
				Util.printLog("Transmit Power is " + transpower);
			}
			if (transpower.equals("FULL")) {
				base.setTransmitPower(-1);
			} else if (transpower.equals("HALF")) {
				base.setTransmitPower(-3);
			} else if (transpower.equals("QUARTER")) {
				base.setTransmitPower(-4);
			} else if (transpower.equals("MIN")) {
				base.setTransmitPower(-2);
			} else {
				base.setTransmitPower(-2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base;
	}

	/**
	 * Returns the system row's macAddress whatever the mode, so every radio on the device gets the
	 * same MAC.
	 */
	protected String getMacAddress(final Row systemRow, final int primaryMode) {
		return systemRow.getString("macAddress");
	}

	/**
	 * LONG maps to 2 and SHORT to 1, ignoring case; any other text leaves the bean's preamble
	 * unchanged.
	 */
	protected void applyPreamble(final RadioBean base, final ResponseParser reader) {
		final String preambleStr = reader.getString("Preamble Length");
		if ("LONG".equalsIgnoreCase(preambleStr)) {
			base.setPreamble(2);
		} else if ("SHORT".equalsIgnoreCase(preambleStr)) {
			base.setPreamble(1);
		}
	}

	/**
	 * The inverse of applyTransmitAntenna: "A" 2, "B" 1, "diversity" 3, where code 3 is written
	 * back to the device as "both". A missing or unknown label leaves the bean unchanged.
	 */
	protected void applyOutputAntenna(final RadioBean base, final ResponseParser reader) {
		final String antenna = reader.getString("Output Antenna");
		if (antenna == null) {
			return;
		}
		if (antenna.equalsIgnoreCase("A")) {
			base.setTransmitAntenna(2);
		} else if (antenna.equalsIgnoreCase("B")) {
			base.setTransmitAntenna(1);
		} else if (antenna.equalsIgnoreCase("diversity")) {
			base.setTransmitAntenna(3);
		}
	}

	private void applyBasicRates(final RadioBean base, final SectionReader reader) {
		// String.valueOf turns an absent value into the text "null" before parsing; the parsed
		// list becomes the basic rates, and applyDataRate later sends only the first of them.
		final String speedList = String.valueOf(reader.getValue(this.getMaxStationRateLabel()));
		final float[] rates = ConfigLoader.parseDataRates(speedList);
		final DataRateSettings dataRate = new DataRateSettings();
		dataRate.setBasicDataRate(rates);
		base.setDataRate(dataRate);
	}

	protected String getMaxStationRateLabel() {
		return "Max Station Data Rate";
	}

	/**
	 * Mode is set to 1, then lowered to 0 when the channel is 14 or below; channel 6 gives mode 0,
	 * channel 36 gives mode 1.
	 */
	private void applyChannel(final RadioBean base, final int channel, final boolean autoChannel) {
		base.setChannel(channel);
		base.setRadioMode(1);
		if (channel <= 14) {
			base.setRadioMode(0);
		}
		base.setAutoChannelSelectionEnable(autoChannel);
	}

	/**
	 * Any exception, including a failed command or a parse error, is printed and turned into null.
	 * buildAclConfig then skips delete rows, and getApDetails adds null to its list.
	 */
	protected ACLBean fetchAclBean(final Device device) {
		ACLBean base = null;
		try {
			final Row aclRow = new Row("ACLTable");
			final DataObject dataObject = new DataObject();
			dataObject.addRow(aclRow);
			Util.printLog(" DataObject is " + dataObject);
			final String result = (String) fetchSingleResult(new ConfigOperation("GetACLDetails", dataObject), device, "acl_details");
			base = this.parseAclDetails(result);
			Util.printLog("ACL Details : " + base.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return base;
	}

	private ACLBean parseAclDetails(final String result) {
		final ACLBean base = new ACLBean();
		// The first section runs from "show authentication" to "Filter Table". When it is absent,
		// a bean with default settings and no MAC lists is returned.
		final KeyValueSection section = new KeyValueSection(result, "show authentication", "Filter Table", ":");
		final SectionReader reader = new SectionReader(section);
		if (!reader.parse()) {
			Util.printLog("No Match String present, ACLBean not constructed");
			return base;
		}
		Util.printLog("Fetched ACL Details : " + reader.getValueMap());
		// Any value other than DISABLED enables the ACL. A missing label makes equals throw, which
		// fetchAclBean turns into a null result.
		if (reader.getString("MAC Authentication Server").equals("DISABLED")) {
			base.setEnableACL(false);
		} else {
			base.setEnableACL(true);
		}
		// ALLOWED maps to 0 and DENIED to 1; any other text leaves the bean's default action.
		if (reader.getString("Address Filtering").equals("ALLOWED")) {
			base.setDefaultAction(0);
		} else if (reader.getString("Address Filtering").equals("DENIED")) {
			base.setDefaultAction(1);
		}
		// A second pass over the whole text starts at "Status" and splits on a space, reading each
		// filter line as a MAC key and a status value.
		final KeyValueSection statusSection = new KeyValueSection(result, "Status", null, " ");
		final SectionReader statusReader = new SectionReader(statusSection);
		if (!statusReader.parse()) {
			Util.printLog("No Match String present, ACLBean AllowedMacList not constructed");
			return base;
		}
		final Map machashMap = statusReader.getValueMap();
		final List allowedList = new ArrayList(10);
		// Both lists are set on the bean before they are filled, so once the Status section parses
		// they are empty rather than null when no MAC matches.
		base.setAllowedMACList(allowedList);
		final List deniedList = new ArrayList(10);
		base.setDisallowedMACList(deniedList);
		final Set set = machashMap.entrySet();
		final Iterator itr = set.iterator();
		while (itr.hasNext()) {
			final Map.Entry entry = (Map.Entry) itr.next();
			final String key = (String) entry.getKey();
			final Object valueObj = entry.getValue();
			if (!(valueObj instanceof String)) {
				continue;
			}
			final String val = (String) valueObj;
			List list = null;
			// Only ALLOWED and DENIED values are kept; other lines and non-String values are
			// skipped. Entry order follows the map's iteration order.
			if (val.equals("ALLOWED")) {
				list = allowedList;
			} else if (val.equals("DENIED")) {
				list = deniedList;
			}
			if (list == null) {
				continue;
			}
			// Uses the same conversion arguments as normalizeMacAddress, so ACL MACs and the
			// system MAC share one format.
			list.add(ConfigLoader.convertMacFormat(key, "-", 4, "."));
		}
		return base;
	}

	/**
	 * Finds the "<...>" text that follows the echoed "show interface wireless ?" help and treats
	 * its first two numbers as an inclusive range. For example "1-2" gives start 1, a length of 2
	 * - 1 + 1 = 2, and {"1","2"}.
	 */
	public String[] getInterfaceIndices(final Device device) throws MediationException {
		final DataObject dataObject = new DataObject();
		final String result = (String) fetchSingleResult(new ConfigOperation("GetInterfaceIndex", dataObject), device, "index");
		Util.printLog("Command Result :" + result);
		final String indexNumbers = extractInterfaceRange(result);
		// Comma, space and hyphen are all delimiters. No match leaves the text null and the
		// tokenizer throws NullPointerException; a single number makes the second nextToken throw
		// NoSuchElementException.
		final StringTokenizer tokenizer = new StringTokenizer(indexNumbers, ", -");
		final int start = Integer.parseInt(tokenizer.nextToken());
		final String[] retVal = new String[Integer.parseInt(tokenizer.nextToken()) - start + 1];
		for (int i = 0; i < retVal.length; ++i) {
			retVal[i] = String.valueOf(start + i);
		}
		return retVal;
	}

	private static String extractInterfaceRange(final String result) {
		String indexNumbers = null;
		// Matches the echoed help command, a newline and optional whitespace, then captures
		// everything after "<" up to the next ">".
		final Pattern pattern = Pattern.compile("show\\s+interface\\s+wireless\\s+\\?\\s*\\n\\s*\\<([^>]*)");
		final Matcher matcher = pattern.matcher(result);
		if (matcher.find()) {
			// The loop keeps the last capture group; this pattern has one group, so the result is
			// group 1.
			for (int i = matcher.groupCount(), j = 1; j <= i; ++j) {
				indexNumbers = matcher.group(j);
			}
		}
		return indexNumbers;
	}

	// Collect the radio config/data from the same CLI command response.
	// type equal to true collects only the interface index and channel.
	public List collectRadioBeans(final String[] indices, final Device device, final boolean type) throws MediationException {
		final List radioList = new ArrayList(10);
		final List interfaceResultList = this.fetchInterfaceOutputs(indices, device);
		// The system row is fetched once and shared by every radio; its MAC is applied only to
		// RadioBean results.
		final Row systemRow = this.fetchSystemRow(device);
		// Output i is paired with indices[i], so the executor's output list must follow the row
		// order of fetchInterfaceOutputs. Items may be CmdResult objects or plain strings. Null
		// outputs and unparsed interfaces are dropped, so the list can be shorter than indices.
		for (int i = 0; i < interfaceResultList.size(); ++i) {
			final Object item = interfaceResultList.get(i);
			Object tempObj = null;
			String value = null;
			if (item instanceof CmdResult) {
				value = ((CmdResult) item).getCommandOutput();
			} else {
				value = (String) item;
			}
			if (value != null) {
				tempObj = this.getRadioInterface(device, indices[i], value, type);
				if (tempObj instanceof RadioBean) {
					((RadioBean) tempObj).setRadioMac(this.getMacAddress(systemRow, ((RadioBean) tempObj).getRadioMode()));
				}
			}
			if (tempObj != null) {
				radioList.add(tempObj);
			}
		}
		return radioList;
	}

	/**
	 * Sends one InterfaceTable row per index in a single GetInterfaceDetails operation; the
	 * commands array is used only for its length.
	 */
	protected List fetchInterfaceOutputs(final String[] indices, final Device device) throws MediationException {
		final String[] commands = new String[indices.length];
		final DataObject dataObject = new DataObject();
		for (int i = 0; i < commands.length; ++i) {
			final Row interfaceRow = new Row("InterfaceTable");
			interfaceRow.set("interface_details", indices[i]);
			dataObject.addRow(interfaceRow);
		}
		final Object resultObj = fetchSingleResult(new ConfigOperation("GetInterfaceDetails", dataObject), device, "interface_details");
		// A single non-list result is wrapped in a one-element list. It may be null when the
		// attribute is missing, and collectRadioBeans then skips it.
		if (resultObj instanceof List) {
			return (List) resultObj;
		}
		final List list = new ArrayList(2);
		list.add(resultObj);
		return list;
	}

	@Override
	public int upgradeFirmware(final Device device, final FirmwareBean base, final String filename, final ConfigResult result) throws AgentNotReachableException, MediationException {
		final String version = this.fetchFirmwareVersion(device);
		final int stat = 509;
		if (result != null) {
			final Object firmwareResult = result.getAttributeResult().get("firmware_upgrade");
			if (firmwareResult instanceof CmdResult && ((CmdResult) firmwareResult).getStatus() == 0) {
				return 503;
			}
		}
		return -1;
	}

	public String fetchFirmwareVersion(final Device device) throws MediationException {
		final Row firmwareRow = new Row("FirmwareTable");
		DataObject retDO = new DataObject();
		retDO.addRow(firmwareRow);
		// Executes the template, then resolves the raw output into rows; the version comes from
		// the first FirmwareDetailsTable row, or null when that row or its version column is
		// missing.
		retDO = ConfigResolver.resolve(device, "GetFirmwareDetails", ConfigExecutor.executeTemplate(device, "GetFirmwareDetails", retDO));
		Util.printLog("ResultDO is ::: " + retDO);
		final Row detailsRow = retDO.getFirstRow("FirmwareDetailsTable");
		if (detailsRow != null && detailsRow.isColumnPresent("version")) {
			return detailsRow.getAsString("version");
		}
		return null;
	}

	@Override
	public ConfigOperation buildFirmwareConfig(final Device device, final FirmwareBean base) throws MediationException {
		return FirmwareConfig.buildOperation(device, base);
	}

	protected List fetchMobileClients(final Device device) throws MediationException {
		final DataObject dataObject = new DataObject();
		final Row mobileRow = new Row("MobileClientTable");
		dataObject.addRow(mobileRow);
		// The returned text holds all station tables together; parseMobileClients splits it by
		// radio standard.
		final String result = (String) fetchSingleResult(new ConfigOperation("GetMobileClientTemplate", dataObject), device, "mobile_details");
		Util.printLog("Mobile Clients : " + result);
		return this.parseMobileClients(result);
	}

	protected List parseMobileClients(final String result) throws MediationException {
		final ArrayList mobileList = new ArrayList(10);
		// Each table is parsed from the same output, and clients are appended in the order a, b,
		// g.
		final String[] tableNames = { "802.11a", "802.11b", "802.11g" };
		int radioMode = 0;
		for (int i = 0; i < tableNames.length; ++i) {
			// The 802.11a table gets radio mode 1; the b and g tables get mode 0.
			if (i == 0) {
				radioMode = 1;
			} else {
				radioMode = 0;
			}
			final List hashList = this.extractStationList(result, tableNames[i] + " Station Table");
			this.addMobileClients(hashList, mobileList, radioMode);
		}
		return mobileList;
	}

	protected List extractStationList(final String result, final String begin) {
		// Reads multiple records from the given header up to the "Station Table" end text,
		// starting a new record at each "Station Address".
		final KeyValueSection section = new KeyValueSection(result, begin, "Station Table", ":");
		section.setMultipleRecords(true);
		section.setRecordKey("Station Address");
		final SectionReader reader = new SectionReader(section);
		reader.parse();
		final List mobileList = reader.getRecordList();
		Util.printLog("Mobile List is " + mobileList);
		return mobileList;
	}

	/**
	 * Null beans are skipped. The list passed in is appended to and returned, so the caller and
	 * the return value share one list.
	 */
	protected List addMobileClients(final List hashList, final List mobileList, final int radioMode) throws MediationException {
		for (int j = 0; j < hashList.size(); ++j) {
			final MobileClientBean bean = this.buildMobileClientBean((HashMap) hashList.get(j), radioMode);
			if (bean != null) {
				mobileList.add(bean);
			}
		}
		return mobileList;
	}

	/**
	 * A station whose Associated value is FALSE, in any case, is dropped; a missing Associated
	 * value keeps the station. Only its MAC is copied into the client row.
	 */
	private MobileClientBean buildMobileClientBean(final HashMap map, final int radioMode) {
		if (map == null) {
			return null;
		}
		final Row clientRow = new Row("MobileClient");
		clientRow.set("macAddress", map.get("Station Address"));
		if ("FALSE".equalsIgnoreCase((String) map.get("Associated"))) {
			return null;
		}
		final MobileClientBean bean = new MobileClientBean(clientRow);
		bean.setRadioMode(radioMode);
		return bean;
	}

	@Override
	public ConfigOperation buildVlanConfig(final Device device, final VLANBean base) throws MediationException {
		return null;
	}

	/**
	 * Returns the first extracted value: a String taken from a CmdResult, or a List as stored. It
	 * returns null when the attribute is absent or of another type.
	 */
	public static Object fetchSingleResult(final ConfigOperation command, final Device device, final String attribute) throws MediationException {
		final List resultList = fetchConfigResults(command, device, new String[] { attribute });
		if (resultList == null || resultList.size() == 0) {
			return null;
		}
		return resultList.get(0);
	}

	/**
	 * A nonzero executor status throws before any attribute is read. Attributes that are absent or
	 * of other types are skipped, so the returned list can be shorter than attributes and its
	 * positions may not line up with them.
	 */
	public static List fetchConfigResults(final ConfigOperation command, final Device device, final String[] attributes) throws MediationException {
		final ConfigResult result = ConfigExecutor.execute(command, device);
		Util.printLog("Config result : " + result);
		if (result.getStatus() != 0) {
			throw new MediationException("Failed to fetch configuration details for device " + device.getDeviceName());
		}
		final HashMap attributeMap = result.getAttributeResult();
		final List returnList = new ArrayList(10);
		for (int i = 0; i < attributes.length; ++i) {
			final Object item = attributeMap.get(attributes[i]);
			if (item instanceof CmdResult) {
				returnList.add(((CmdResult) item).getCommandOutput());
			} else if (item instanceof List) {
				// Lists are added as they are; their items may still be CmdResult objects, which
				// collectRadioBeans unwraps.
				returnList.add((List) item);
			}
		}
		return returnList;
	}

	@Override
	public ConfigOperation buildServicesConfig(final Device device, final ServicesBean base) throws MediationException {
		final DataObject retDO = new DataObject();
		final Row sysrow = (Row) base.getData();
		retDO.addRow(sysrow);
		if (sysrow.isColumnPresent("telnetEnable")) {
			final Row telnetRow = new Row("TelnetTable");
			telnetRow.set("telnetEnable", sysrow.getBoolean("telnetEnable"));
			retDO.add(telnetRow);
		}
		return new ConfigOperation("ServicesConfigurationTemplate", retDO);
	}

	/**
	 * Merges the NTP and HTTP/telnet rows, when present, into the SNMP row and wraps it in one
	 * ServicesBean. The TrapTable and SNMPTable rows are dereferenced without a null check, so
	 * both must be in the resolved result.
	 */
	protected List fetchServiceBeans(final Device device) throws MediationException {
		final List beanList = new ArrayList(3);
		DataObject retDO = new DataObject();
		final Row squeryRow = new Row("ServiceTable");
		retDO.addRow(squeryRow);
		retDO = ConfigResolver.resolve(device, "GetServiceTemplate", ConfigExecutor.executeTemplate(device, "GetServiceTemplate", retDO));
		Util.printLog("ResultDO is ::: " + retDO);
		final Row serviceRow = retDO.getFirstRow("SNMPTable");
		final Row trapRow = retDO.getFirstRow("TrapTable");
		this.copyTrapSettings(serviceRow, trapRow);
		final Row ntpRow = retDO.getFirstRow("NTPTable");
		if (ntpRow != null) {
			serviceRow.copyValues(ntpRow);
		}
		final Row httpTelnetRow = retDO.getFirstRow("HTTPTelnetTable");
		if (httpTelnetRow != null) {
			serviceRow.copyValues(httpTelnetRow);
		}
		beanList.add(new ServicesBean(serviceRow));
		return beanList;
	}

	/**
	 * Only the trap entry with trapId 1 is copied. Destination and community are copied only when
	 * both are present; the status becomes trapEnable.
	 */
	private void copyTrapSettings(final Row serviceRow, final Row trapRow) {
		if (trapRow.getInt("trapId") == 1) {
			if (trapRow.isColumnPresent("trapIpAddress") && trapRow.isColumnPresent("trapCommunity")) {
				serviceRow.set("trapDestination", trapRow.getString("trapIpAddress"));
				serviceRow.set("trapCommunity", trapRow.getString("trapCommunity"));
			}
			if (trapRow.isColumnPresent("trapStatus")) {
				serviceRow.set("trapEnable", trapRow.getBoolean("trapStatus"));
			}
		}
	}

	@Override
	public ConfigOperation buildExpressConfig(final Device device, final ExpressBean base) throws MediationException {
		final DataObject retDO = new DataObject();
		final Row sysRow = (Row) base.getData();
		retDO.addRow(sysRow);
		final Row ipRow = new Row("IPAddressTable");
		if (sysRow.isColumnPresent("gatewayIP")) {
			if (sysRow.isColumnPresent("ipAddress") && sysRow.isColumnPresent("subnetMask")) {
				ipRow.set("ipAddress", sysRow.getString("ipAddress"));
				ipRow.set("subnetMask", sysRow.getString("subnetMask"));
			} else {
				final ExpressBean currentBean = (ExpressBean) this.fetchExpressBeans(device).get(0);
				ipRow.set("ipAddress", currentBean.getIPAddress());
				ipRow.set("subnetMask", currentBean.getSubnetMask());
			}
			ipRow.set("gatewayIP", sysRow.getString("gatewayIP"));
		}
		if (sysRow.isColumnPresent("dnsServer")) {
			ipRow.set("dnsServer", sysRow.getString("dnsServer"));
		}
		if (sysRow.isColumnPresent("dhcpEnable")) {
			ipRow.set("dhcpEnable", sysRow.getBoolean("dhcpEnable"));
		}
		retDO.add(ipRow);
		return new ConfigOperation("ExpressBeanConfigTemplate", retDO);
	}

	/**
	 * Merges the optional DNS row into the system details row and renames it ExpressBeanTable
	 * before wrapping it. The result always holds one bean, which buildExpressConfig relies on
	 * when it reads index 0.
	 */
	protected List fetchExpressBeans(final Device device) throws MediationException {
		final List beanList = new ArrayList(5);
		DataObject retDO = new DataObject();
		final Row squeryRow = new Row("ExpressBeanTable");
		retDO.addRow(squeryRow);
		retDO = ConfigResolver.resolve(device, "GetExpressBeanTemplate", ConfigExecutor.executeTemplate(device, "GetExpressBeanTemplate", retDO));
		Util.printLog("ResultDO is ::: " + retDO);
		final Row expressRow = retDO.getFirstRow("SystemDetailsTable");
		final Row dnsRow = retDO.getFirstRow("DNSTable");
		if (dnsRow != null) {
			expressRow.copyValues(dnsRow);
		}
		expressRow.setTableName("ExpressBeanTable");
		beanList.add(new ExpressBean(expressRow));
		return beanList;
	}

	/**
	 * Builds one DataBean from the system row; the uptime text is reformatted using a regex that
	 * captures days, hours, minutes and seconds, and the model and vendor names come from
	 * TemplateParser.
	 */
	private List fetchDataBeans(final Device device) throws MediationException {
		final List dataList = new ArrayList(5);
		final Row mainRow = this.fetchSystemRow(device);
		final String uptime = mainRow.getString("sysUpTime");
		mainRow.set("sysUpTime", ConfigLoader.formatUpTime(uptime, "(.*?)day[s]*,(.*?)hours,(.*?)minutes,(.*?)seconds"));
		final String model = TemplateParser.getInstance().getModelAsString(device);
		mainRow.set("model", model);
		final String vendor = TemplateParser.getInstance().getVendorName(device.getVendor());
		mainRow.set("vendor", vendor);
		dataList.add(new DataBean(mainRow));
		return dataList;
	}

	/**
	 * Shared by radio collection and data beans; the MAC is normalized here once, so both callers
	 * see the same format. A missing SystemTable row makes normalizeMacAddress throw.
	 */
	private Row fetchSystemRow(final Device device) throws MediationException {
		DataObject dataObject = new DataObject();
		final Row systemRow = new Row("SysDetailsTable");
		dataObject.addRow(systemRow);
		dataObject = ConfigResolver.resolve(device, "GetSysDetailsTemplate", ConfigExecutor.executeTemplate(device, "GetSysDetailsTemplate", dataObject));
		Util.printLog("ResultDO is ::: " + dataObject);
		final Row mainRow = dataObject.getFirstRow("SystemTable");
		this.normalizeMacAddress(mainRow);
		return mainRow;
	}

	/**
	 * Rewrites the MAC only when the column is present, using the same conversion as
	 * parseAclDetails.
	 */
	protected void normalizeMacAddress(final Row mainRow) {
		if (mainRow.isColumnPresent("macAddress")) {
			final String macAddress = mainRow.getString("macAddress");
			mainRow.set("macAddress", ConfigLoader.convertMacFormat(macAddress, "-", 4, "."));
		}
	}
}
