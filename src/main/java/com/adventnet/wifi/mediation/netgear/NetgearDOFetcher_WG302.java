/*
 * Builds config operations and reads beans for one device model by adjusting what the parent
 * fetcher produces. Radio configs take the parent's RadioConfigurationTable row and rewrite radio
 * mode, channel and rate, while radio beans reverse the rate scaling before conversion. Express
 * config and express beans share syncSystemTables, which copies the contact, name and location
 * fields between the ExpressBeanTable row and one row per system table, in the direction its flag
 * selects. getBeans dispatches on a numeric bean type and passes unknown types to the parent.
 */
package com.adventnet.wifi.mediation.netgear;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NetgearDOFetcher_WG302 extends NetgearDOFetcher_WG102 {
	public ConfigOperation createSsidConfig(Device device, SSIDBean ssidBean) throws MediationException {
		return createSsidConfigWith(device, ssidBean, new SsidHelper());
	}

	protected ConfigOperation createSsidConfigWith(Device device, SSIDBean ssidBean, SsidHelper ssidHelper)
			throws MediationException {
		ConfigOperation ssidConfig = super.createSsidConfigWith(device, ssidBean, ssidHelper);
		if (ssidConfig == null) {
			return null;
		}
		return ssidConfig;
	}
	
	public ConfigOperation createRadioConfig(Device device, RadioBean radioBean) throws MediationException {
		ConfigOperation targetConfigOperation = super.createRadioConfig(device, radioBean);
		if (targetConfigOperation == null) {
			return targetConfigOperation;
		}
		DataObject targetDO = targetConfigOperation.getDataObject();
		Row radioRow = targetDO.getFirstRow("RadioConfigurationTable");
		if (radioRow == null) {
			return targetConfigOperation;
		}
		// Only a radio mode of 0 is written back here; other modes keep whatever value the parent
		// put in the row.
		if (radioBean.getRadioMode() == 0) {
			radioRow.set("radioMode", 0);
		}
		// A channel of 0 drops the channel column from the row entirely instead of keeping 0.
		if (radioRow.getInt("channel") == 0) {
			radioRow.remove("channel");
		}
		if (!radioRow.isColumnPresent("dataRateSettingsObj")) {
			return targetConfigOperation;
		}

		DataRateSettings dataRateSettings = radioBean.getDataRate();
		if (dataRateSettings == null) {
			return targetConfigOperation;
		}

		// An optimization factor of 3 sets rate to 0 and ignores the basic rate list.
		if (dataRateSettings.getDataRateOptimizationFactor() == 3) {
			radioRow.set("rate", 0);
			return targetConfigOperation;
		}
		float[] basicDataRate = dataRateSettings.getBasicDataRate();
		if (basicDataRate == null || basicDataRate.length == 0) {
			return targetConfigOperation;
		}
		// The first basic rate is stored in thousandths and truncated to int, so 5.5 becomes 5500;
		// getRadioBeans divides by 1000 to undo this.
		radioRow.set("rate", (int)(basicDataRate[0] * 1000F));

		return targetConfigOperation;
	}

	public ConfigOperation createExpressConfig(Device device, ExpressBean bean) throws MediationException {
		DataObject dataObject = new DataObject();
		// The bean data must be the ExpressBeanTable row, because syncSystemTables reads that
		// table's first row to fill the system tables.
		dataObject.addRow((Row) bean.getData());
		syncSystemTables(dataObject, true);
		return new ConfigOperation("ExpressTemplate", dataObject);
	}

	public AbstractBean[] getBeans(Device device, int beanType) throws MediationException {
		List<AbstractBean> beans = new ArrayList<AbstractBean>(10);
		// Types 1, 3, 4, 7 and 10 return their bean list; type 8 only logs and returns the empty
		// list created here; any other type goes to the parent.
		if (beanType == 1)
			beans = getRadioBeans(device);
		else if (beanType == 3)
			beans = (new SsidHelper()).getSsidBeans(device);
		else if (beanType == 4)
			beans = getAclBeans(device);
		else if (beanType == 10)
			beans = getServicesBeans(device);
		else if (beanType == 8)
			Util.printLog("Neighbouring APs not supported for " + device.getDeviceName());
		else if(beanType == 7)
			beans = getExpressBeans(device);
		else {
			return super.getBeans(device, beanType);
		}
		return Util.returnAsArray(beans);
	}
	
	public List getRadioBeans(Device device) throws MediationException {
		List<RadioBean> radioBeanList = new ArrayList<RadioBean>(10);
		List<Row> radioRows = getRadioConfigRows(device);
		for (int i = 0; i < radioRows.size(); i++) {
			Row radioConfRow = (Row) radioRows.get(i);
			Util.printLog("Radio Row : " + radioConfRow);
			// The stored rate is divided by 1000 in place before conversion, so 5500 becomes 5.5.
			radioConfRow.set("rate", radioConfRow.getPrimFloat("rate") / 1000f);
			RadioBean radioBean = NetgearDOFetcher_WG102.toRadioBean(radioConfRow);
			// Model 702 always gets radio index 1.
			if (device.getModel() == 702) {
				radioBean.setRadioIndex(1);
			}
			// Without a macAddress column the MAC comes from the first system bean, and
			// getSystemBeans is called again for each such row.
			if (!radioConfRow.isColumnPresent("macAddress")) {
				List systemBeans = getSystemBeans(device);
				radioBean.setRadioMac((String) ((DataBean) systemBeans.get(0)).getData("macAddress"));
			} else {
				radioBean.setRadioMac(ConfigLoader.formatMacAddress(radioConfRow.getAsString("macAddress")," ", 4, ".",12));
			}
			radioBeanList.add(radioBean);
		}
		return radioBeanList;
	}
	
	protected String getMacPrefix(){
		return " ";
	}
	
	protected List getExpressBeans(Device device) throws MediationException {
		List<ExpressBean> expressBeanList = new ArrayList<ExpressBean>(10);
		// The template loaded by the parent gets the system-table values copied into its
		// ExpressBeanTable row before being wrapped.
		DataObject expressDO = super.loadExpressTemplate(device);
		syncSystemTables(expressDO, false);
		expressBeanList.add(new ExpressBean(expressDO.getFirstRow("ExpressBeanTable")));
		return expressBeanList;
	}
	
	/**
	 * When isSetConfig is true, one new row per system table is added holding the matching field
	 * from the ExpressBeanTable row; when false, the first row of each system table is copied into
	 * that row. The two arrays pair by index, so SysNameTable goes with sysName.
	 */
	private void syncSystemTables(DataObject dataObject,boolean isSetConfig){
		String[] tableNamesToCopy = { "SysContactTable", "SysNameTable",
		"SysLocationTable" };
		String[] fieldNamesToCopy = { "sysContact", "sysName", "sysLocation" };
		Row expressBeanRow = dataObject.getFirstRow("ExpressBeanTable");
		for (int i = 0; i < tableNamesToCopy.length; i++) {
			if(isSetConfig){
				Row sysNameRow = new Row(tableNamesToCopy[i]);
				dataObject.addRow(sysNameRow);
				sysNameRow.set(fieldNamesToCopy[i], expressBeanRow
					.getString(fieldNamesToCopy[i]));
			}
			else{
				expressBeanRow.copyValues(dataObject.getFirstRow(tableNamesToCopy[i]));				
			}
		}
	}
}
