/*
 * Converts between the generic mediation beans and template-driven table rows for a device. Each
 * build* method turns a bean into a ConfigOperation, which pairs a template name with a DataObject
 * of rows. getBeans dispatches on an integer type code to fetch* methods. Those methods read a
 * DataObject through TemplateDataFetcher and wrap its rows in beans. SSID work goes to
 * ProximDataReader, radio rows to RadioConfigHelper and firmware to FirmwareConfig. The SSID and
 * radio builds first resolve a radio interface from the bean's radio mode and throw
 * MediationException when none is found.
 */
package com.adventnet.wifi.mediation.proxim;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.ServicesBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.TemplateFiller;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProximDOFetcher extends ConfigBase {
	/**
	 * Shared instance, created on the first getInstance call and returned on every later call.
	 */
	private static ProximDOFetcher instance;

	static ProximDOFetcher getInstance() {
		if (instance == null) {
			instance = new ProximDOFetcher();
		}

		return instance;
	}

	/**
	 * Returns null; no RADIUS write operation is built by this class.
	 */
	public ConfigOperation buildRadiusConfig(Device device, RadiusBean radius)
			throws MediationException {
		return null;
	}

	public ConfigOperation buildRadiusListConfig(Device device,
			RadiusBeanList radiusBeanList) throws MediationException {
		return null;
	}

	public ConfigOperation buildSsidConfig(Device device, SSIDBean ssidBean)
			throws MediationException {
		// The bean's radio mode picks the radio interface, and that interface's index is what
		// ProximDataReader uses to build the SSID operation.
		int beanFlag = ssidBean.getRadioMode();

		RadioInterfaceInfo rif = resolveRadioInterface(device, beanFlag);

		if (rif == null) {
			throw new MediationException("Failed to determine RadioInterface Index ");
		}

		int radioIndex = rif.getIndex();

		ProximDataReader reader = new ProximDataReader(device, ssidBean, radioIndex, this);

		return reader.build();
	}

	public ConfigOperation buildAclConfig(Device device, ACLBean aclBean)
			throws MediationException {

		// Only operation type 1 adds MacAddressTable rows. They are appended after the template
		// fill, so the returned DataObject holds the control row first and the MAC rows after it.
		int opType = aclBean.getOperationType();
		DataObject dob = new DataObject();
		String templateName = "ACLConfiguration";
		addAclControlRow(aclBean, dob);
		// The template fill runs before MAC rows exist; on operation type 4 the fill sees only the
		// disabled control row.
		applyTemplate(device, dob, templateName);

		if (opType == 1) {
			addMacAddressRows(aclBean, dob);
		}

		return new ConfigOperation(templateName, dob);
	}

	private void addMacAddressRows(ACLBean aclBean, DataObject dob) {
		// The allowed list is used when it has entries; a null or empty allowed list falls back to
		// the disallowed list, and if that is null no rows are added.
		List macList = aclBean.getAllowedMACList();

		if ((macList == null || macList.size() == 0)) {
			macList = aclBean.getDisallowedMACList();
		}

		if (macList == null) {
			return;
		}

		for (int i = 0; i < macList.size(); i++) {
			Row macRow = new Row("MacAddressTable");
			// Each MAC is reformatted and wrapped in single quotes before it is stored, and every
			// MAC row gets index 0.
			String mac = ConfigLoader.formatMac((String) macList.get(i), ".", 2, ":");
			macRow.set("macAddress", "'" + mac + "'");
			macRow.set("index", 0);
			dob.add(macRow);
		}
	}

	/**
	 * On operation type 4 adds the control row as disabled and returns.
	 */
	private void addAclControlRow(ACLBean aclBean, DataObject dob) {
		Row aclRow = new Row("ACLControlTable");
		// Starting values enable 2 and defaultOperation 1 are what an operation type 4 request
		// sends.
		int enable = 2;
		int defAction = 1;
		aclRow.set("enable", enable);
		aclRow.set("defaultOperation", defAction);
		if (aclBean.getOperationType() == 4) {
			dob.add(aclRow);
			return;
		}

		if (aclBean.isACLEnabled()) {
			enable = 1;
		}

		// A non-empty allowed list gives defaultOperation 1; a null or empty one gives 2. For
		// example, three allowed MACs yield 1, while only disallowed MACs yield 2.
		if (aclBean.getAllowedMACList() != null && aclBean.getAllowedMACList().size()!=0) {
			defAction = 1;
		} else {
			defAction = 2;
		}

		aclRow.set("enable", enable);
		aclRow.set("defaultOperation", defAction);
		dob.add(aclRow);
	}

	private void applyTemplate(Device device, DataObject dob, String aclTemplateName) throws MediationException {
		// Loads the named template for this device and fills it from the DataObject's rows.
		Template temp = TemplateParser.getInstance().getTemplate(device, aclTemplateName);
		TemplateFiller filler = new TemplateFiller(device, dob, temp, false);
		filler.fill();
	}

	public ConfigOperation buildVlanConfig(Device device, VLANBean VLANBean)
			throws MediationException {
		return null;
	}

	public ConfigOperation buildRadioConfig(Device device,
			RadioBean radioInterfaceBean) throws MediationException {

		int beanFlag = radioInterfaceBean.getRadioMode();

		RadioInterfaceInfo rif = resolveRadioInterface(device, beanFlag);

		if (rif == null) {
			throw new MediationException("Failed to determine RadioInterface Index ");
		}

		// The bean's own row is edited in place and becomes the single row of the operation, so
		// the bean's data also carries these changes after the call.
		Row configRow = (Row) radioInterfaceBean.getData();
		// radioMode is overwritten with the resolved interface index, not the bean's radio mode.
		configRow.set("radioMode", new Integer(rif.getIndex()));

		if (configRow.isColumnPresent("shutdown")) {
			if (radioInterfaceBean.isRadioEnabled()) {
				configRow.set("shutdown", 1);
			} else {
				configRow.set("shutdown", 2);
			}
		}

		if (configRow.isColumnPresent("autoChannel")) {
			if (radioInterfaceBean.isAutoChannelSelectionEnabled()) {
				configRow.set("autoChannel", 1);
			} else {
				configRow.set("autoChannel", 2);
			}
		}

		// This runs after the autoChannel block and overrides it whenever a channel column exists.
		// A channel of -95 sets autoChannel 1 and leaves channel unchanged; any other value, e.g.
		// 36, sets autoChannel 2 and channel 36.
		if (configRow.isColumnPresent("channel")) {
			if (radioInterfaceBean.getChannel() == -95) {
				configRow.set("autoChannel", 1);
			} else {
				configRow.set("autoChannel", new Integer(2));
				configRow.set("channel", radioInterfaceBean.getChannel());
			}
		}

		RadioConfigHelper.normalizeRow(device, configRow);
		RadioConfigHelper.applyRadioLimits(device, configRow);

		DataObject dob = new DataObject();
		dob.addRow(configRow);

		return new ConfigOperation("RadioConfigurationTemplate", dob);
	}

	public List getRadioInterfaces(Device device) throws MediationException {
		// Passing null supplies no radio indices to BeanFlagChecker.
		return BeanFlagChecker.checkBeanFlags(device, null);
	}

	public AbstractBean[] getBeans(Device device, int type)
			throws MediationException {
		List<AbstractBean> beans = new ArrayList<AbstractBean>(10);
		// Type codes: 4 ACL, 1 radio, 3 SSID, 6 mobile clients, 2 RADIUS, 10 services, 7 express.
		// ACL and SSID return their arrays directly; any other code converts the empty starting
		// list.
		if (type == 4) {
			return fetchAcls(device);
		} else if (type == 1) {
			beans = fetchRadioConfigs(device);
		} else if (type == 3) {
			return fetchSsids(device);
		} else if (type == 6) {
			beans = fetchMobileClients(device);
		} else if (type == 2) {
			beans = fetchRadiusServers(device);
		} else if (type == 10) {
			beans = fetchServices(device);
		} else if (type == 7) {
			beans = fetchExpress(device);
		}

		return Util.returnAsArray(beans);
	}

	public List fetchRadiusServers(Device device) throws MediationException {
		List<RadiusBean> rbl = new ArrayList<RadiusBean>(10);
		String templateName = "RadiusServerConfiguration";
		DataObject dob = TemplateDataFetcher.fetchDataObject(device, templateName);
		Util.printLog("Fetcher DO is " + dob);

		List rows = dob.getRows("RadiusServerTable");

		if (rows == null || rows.size() == 0) {
			return rbl;
		}

		for (int i = 0; i < rows.size(); i++) {
			Row row = (Row) rows.get(i);
			RadiusBean radiusBean = ProximDataReader.toRadiusBean(row);

			// Null beans are skipped, and duplicates are dropped by RadiusBean equality. No rows
			// gives an empty list.
			if (radiusBean != null && !rbl.contains(radiusBean)) {
				rbl.add(radiusBean);
			}
		}
		return rbl;
	}

	public List fetchMobileClients(Device device) throws MediationException {
		List<MobileClientBean> bean = new ArrayList<MobileClientBean>(10);

		String templateName = "MobileClientTemplate";

		DataObject dob = TemplateDataFetcher.fetchDataObject(device, templateName);
		Util.printLog("Fetcher DO is " + dob);

		List rows = dob.getRows("MobileClientTable");

		// Here an empty read returns null rather than an empty list.
		if (rows == null || rows.size() == 0) {
			return null;
		}

		for (int i = 0; i < rows.size(); i++) {
			Row row = (Row) rows.get(i);
			// Only rows whose type column is 1 become client beans.
			if (row.getInt("type") != 1) {
				continue;
			}

			computeSignalQuality(row);

			bean.add(new MobileClientBean(row));
		}

		// Radio modes are filled in after every bean exists, in one BeanFlagChecker call.
		setRadioModes(device, bean);

		return bean;
	}

	private void computeSignalQuality(Row row) {
		int noise = row.getInt("noise");
		int signal = row.getInt("signalStrength");
		// Quality is signal minus noise: signal -40 and noise -90 give 50.
		row.set("signalQuality", (signal - noise));
		row.set("macAddress", ConfigLoader.formatMac(row.getString("macAddress"), " ", 4, ":"));
	}

	private void setRadioModes(Device device, List beans) {
		if (beans == null || beans.size() == 0) {
			return;
		}

		try {
			// Radio indices are collected in bean order so results can be matched back by
			// position.
			int[] radioIndices = new int[beans.size()];
			for (int i = 0; i < beans.size(); i++) {
				MobileClientBean bean = (MobileClientBean) beans.get(i);
				radioIndices[i] = bean.getRadioIndex();
			}

			List<RadioInterfaceInfo> rifInfoList = BeanFlagChecker.checkBeanFlags(device, radioIndices);

			// Results pair with beans by list position. The loop is bounded by the result size, so
			// beans beyond it keep their radio mode unchanged.
			for (int i = 0; i < rifInfoList.size(); i++) {
				RadioInterfaceInfo rifInfo = (RadioInterfaceInfo) rifInfoList.get(i);
				MobileClientBean bean = (MobileClientBean) beans.get(i);
				bean.setRadioMode(rifInfo.getRadioMode());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public List fetchRadioConfigs(Device device) throws MediationException {
		String templateName = "RadioConfigurationTable";
		ColumnSelector selector = null;
		return RadioConfigHelper.fetchRadioConfigs(device, selector);
	}

	private SSIDBean[] fetchSsids(Device device) throws MediationException {
		// ProximDataReader reads the SSID rows and builds the beans.
		return (SSIDBean[]) new ProximDataReader(device, this).fetchSsidBeans();
	}

	private ACLBean[] fetchAcls(Device device) throws MediationException {
		String templateName = "ACLReadTemplate";
		DataObject dob = TemplateDataFetcher.fetchDataObject(device, templateName);
		Util.printLog("DataObject is " + dob);

		ACLBean aclBean = new ACLBean();

		List<String> aclMacAddress = new ArrayList<String>(10);
		List macRows = dob.getRows("MacAddressTable");
		for (int i = 0; macRows != null && i < macRows.size(); i++) {
			Row row = (Row) macRows.get(i);
			String mac = row.getString("macAddress");

			if (mac != null) {
				// Read MACs are reformatted with "." as the output separator, and null MACs are
				// dropped.
				aclMacAddress.add(ConfigLoader.formatMac(mac, " ", 4, "."));
			}
		}

		// Expects the read to contain an ACLControlTable row; enable 2 means disabled, and any
		// other value leaves ACL enabled.
		Row aclRow = dob.getFirstRow("ACLControlTable");

		aclBean.setEnableACL(true);
		if (aclRow.getInt("enable") == 2) {
			aclBean.setEnableACL(false);
		}

		// defaultOperation 1 means the collected MACs are an allow list with default action 1. Any
		// other value makes them a deny list with default action 0.
		if (aclRow.getInt("defaultOperation") == 1) {
			aclBean.setDefaultAction(1);
			aclBean.setAllowedMACList(aclMacAddress);
		} else {
			aclBean.setDefaultAction(0);
			aclBean.setDisallowedMACList(aclMacAddress);
		}

		List ssidRows = dob.getRows("SSIDTable");

		// Any SSID row with enable 2 disables ACL in the bean, whatever the control row said.
		for (int i = 0; ssidRows != null && i < ssidRows.size(); i++) {
			Row row = (Row) ssidRows.get(i);
			int ssidACL = row.getInt("enable");
			if (ssidACL == 2) {
				aclBean.setEnableACL(false);
				break;
			}
		}

		return new ACLBean[] { aclBean };
	}

	public ConfigOperation buildFirmwareConfig(Device device,
			FirmwareBean firmwareBean) throws MediationException {
		return FirmwareConfig.buildFirmwareOperation(device, firmwareBean);
	}

	public String fetchFirmwareVersion(Device device) throws MediationException {
		String firmwareVersion = FirmwareConfig.fetchFirmwareVersionString(device);

		// Captures the three dotted numbers after a "v": "v4.0.10 build" yields "4.0.10". No match
		// throws MediationException.
		Pattern pattern = Pattern.compile("v(\\d*\\.\\d*\\.\\d*)");
		Matcher matcher = pattern.matcher(firmwareVersion);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			throw new MediationException(
					"Failed to find the firmware version from the string " + firmwareVersion);
		}
	}

	public int getFirmwareStatus(Device device, FirmwareBean bean,
			String uploadKeyReturnedByCopyFearureOperationResponse,
			ConfigResult result) throws AgentNotReachableException,
			MediationException {
		int firmwareCopyStatus = 503;

		int rowCount = -1;
		Row statusRow = null;

		{
			// The result depends only on this fetched row. firmwareUpgradeStatus 1 maps to 504, 2
			// to 508, 3 to 503, and 4 or any other value to 509.
			statusRow = FirmwareConfig.fetchFirmwareStatusRow(device);
			int firmwareStatus = statusRow.getInt("firmwareUpgradeStatus");
			String firmwareVersion = statusRow.getString("firmwareVersion");

			// map the device's upgrade status to a result code
			if (firmwareStatus == 1) {
				firmwareCopyStatus = 504;
			} else if (firmwareStatus == 2) {
				firmwareCopyStatus = 508;
			} else if (firmwareStatus == 3) {
				firmwareCopyStatus = 503;
			} else if (firmwareStatus == 4) {
				firmwareCopyStatus = 509;
			} else {
				firmwareCopyStatus = 509;
			}
		}

		return firmwareCopyStatus;
	}

	private Row buildTrapRow(DataObject dob, Row sourceRow) {
		Row trapRow = new Row("TrapTable");

		Row trapRowInTable = dob.getFirstRow("TrapTable");

		int index = 0;

		// The index stays 0 unless the device's current first TrapTable row has trapIndex 1, in
		// which case 1 is reused. An existing index of 3 still yields 0.
		if (trapRowInTable != null && trapRowInTable.getInt("trapIndex") == 1) {// trapindex may be 1 for existing row
			index = trapRowInTable.getInt("trapIndex");
		}

		trapRow.set("trapIndex", index);
		trapRow.set("trapDestination", sourceRow.get("trapDestination"));
		trapRow.set("trapCommunity", sourceRow.get("trapCommunity"));

		return trapRow;
	}

	public ConfigOperation buildServicesConfig(Device device,
			ServicesBean sbean) throws MediationException {
		DataObject dob = new DataObject();

		Row records = (Row) sbean.getData();

		// A trap row is built only when the services row carries a trap column. It needs the
		// device's current TrapTable, read with a selector limited to that table. The trap row is
		// added before the services row.
		if (records.isColumnPresent("trapCommunity") || records.isColumnPresent("trapDestination")) {
			ColumnSelector selector = new ColumnSelector();
			selector.selectTable("TrapTable");
			DataObject currentDataObjectFromGET = TemplateDataFetcher.fetchDataObject(device, "ServicesConfigurationTemplate", selector);

			Row trapRow = buildTrapRow(currentDataObjectFromGET, records);

			dob.add(trapRow);
		}

		dob.addRow(records);

		return new ConfigOperation("ServicesConfigurationTemplate", dob);
	}

	private List fetchServices(Device device) throws MediationException {
		DataObject dobj = TemplateDataFetcher.fetchDataObject(device, "ServicesConfigurationTemplate");
		Util.printLog("Services dataObj : " + dobj);
		Row servicesRow = dobj.getFirstRow("ServicesTable");

		Row trapRow = dobj.getFirstRow("TrapTable");

		if (trapRow != null) {
			// Copies the trap values into the services row so that one bean carries both. A
			// ServicesTable row must be present.
			servicesRow.copyValues(trapRow);
		}

		return wrapServicesBean(servicesRow);
	}

	private List wrapServicesBean(Row servicesRow) {
		// Always holds exactly one ServicesBean.
		List beanList = new ArrayList(3);

		ServicesBean sb = new ServicesBean(servicesRow);
		beanList.add(sb);
		return beanList;
	}

	private Row buildIpAddressRow(DataObject dob, Row sourceRow) {
		Row trapRow = new Row("IPAddressTable");

		Row trapRowInTable = dob.getFirstRow("IPAddressTable");

		int index = 0;

		// Same rule as trap rows: index 0, or 1 when the current first IPAddressTable row already
		// has index 1.
		if (trapRowInTable != null && trapRowInTable.getInt("networkIPIndex") == 1) {// networkIPIndex may be 1 for existing row
			index = trapRowInTable.getInt("networkIPIndex");
		}

		trapRow.set("networkIPIndex", index);
		trapRow.set("ipAddress", sourceRow.get("ipAddress"));
		trapRow.set("subnetMask", sourceRow.get("subnetMask"));

		return trapRow;
	}

	public ConfigOperation buildExpressConfig(Device device,ExpressBean eb)throws MediationException{
		DataObject dob = new DataObject();

		Row records = (Row) eb.getData();

		// Unlike the services build, both ipAddress and subnetMask must be present before an
		// IPAddressTable row is built from the current device values.
		if (records.isColumnPresent("ipAddress") && records.isColumnPresent("subnetMask")) {
			ColumnSelector selector = new ColumnSelector();
			selector.selectTable("IPAddressTable");
			DataObject currentDataObjectFromGET = TemplateDataFetcher.fetchDataObject(device, "SystemConfigurationTemplate", selector);
			Row ipRow = buildIpAddressRow(currentDataObjectFromGET, records);
			dob.add(ipRow);
		}

		dob.addRow(records);

		return new ConfigOperation("SystemConfigurationTemplate", dob);
	}


	private List fetchExpress(Device device) throws MediationException {
		List list = new ArrayList(3);
		DataObject dobj = TemplateDataFetcher.fetchDataObject(device, "SystemConfigurationTemplate");
		Util.printLog("Services dataObj : " + dobj);
		Row mainTable = dobj.getFirstRow("ExpressBeanTable");

		Row ipRow = dobj.getFirstRow("IPAddressTable");

		if (ipRow != null) {
			// Merges the IP address values into the ExpressBeanTable row, which must be present,
			// and returns a single ExpressBean.
			mainTable.copyValues(ipRow);
		}

		list.add(new ExpressBean(mainTable));
		return list;
	}
}
