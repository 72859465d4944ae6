/*
 * Converts between a wireless access point's configuration templates and the mediation bean
 * objects. fetchBeans picks a fetch routine by an integer bean class; each routine reads template
 * tables through TemplateDataFetcher and wraps the rows in beans. The build*Config methods go the
 * other way, putting a modified bean's rows into a DataObject tied to a named template inside a
 * ConfigOperation. fetchRadioInfo is queried again on every call and drives every per-radio step:
 * ACL status rows, ACL MAC probing, refresh rows and the radio mode of each SSID. Protected
 * getters supply table names, status codes and auth or encryption codes, so subclasses can change
 * them without touching the parsing and building logic.
 */
package com.adventnet.wifi.mediation.dlink;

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
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DLink_DWL_DOFetcher extends ConfigBase {

	/**
	 * Puts the express bean's data, cast to Row, into a new DataObject as its only row, tied to
	 * the express template.
	 */
	public ConfigOperation buildExpressConfig(Device device, ExpressBean modifiedBean)
	throws MediationException {

		DataObject pBuildDataObject=new DataObject();
		pBuildDataObject.addRow((Row)modifiedBean.getData());

		return (new ConfigOperation("ExpressBeanConfigTemplate",pBuildDataObject));
	}

	/**
	 * Only the first ExpressBeanTable row is used, so the returned list holds one bean.
	 */
	private List fetchExpressBeans(Device device) throws MediationException {
		List fetchedBeansList = new ArrayList(10);
		AbstractBean fetchedBean=null;
		DataObject xmlDataObj = TemplateDataFetcher.fetch(device,"ExpressBeanConfigTemplate");
		Util.printLog("DataObj  is "+xmlDataObj);
		Row data = xmlDataObj.getFirstRow("ExpressBeanTable");

		fetchedBean = new ExpressBean(data);
		fetchedBeansList.add(fetchedBean); 
		return fetchedBeansList;
	}

	public ConfigOperation buildServicesConfig(Device device, ServicesBean modifiedBean)
	throws MediationException {

		DataObject pBuildDataObject=new DataObject();
		pBuildDataObject.addRow((Row)modifiedBean.getData());

		return (new ConfigOperation("ServicesConfigTemplate",pBuildDataObject));
	}

	private List fetchServicesBeans(Device device) throws MediationException {
		List fetchedBeansList = new ArrayList(10);
		AbstractBean fetchedBean=null;
		DataObject xmlDataObj = TemplateDataFetcher.fetch(device,"ServicesConfigTemplate");
		Util.printLog("DataObj  is "+xmlDataObj);
		Row data = xmlDataObj.getFirstRow("ServicesTable");
		// NTPEnable is derived from whether the NTPServerAddress column is present at all, not
		// from its value; it is first forced to false so that a row with no server column reports
		// NTP as off.
		data.set("NTPEnable", false);
		if(data.isColumnPresent("NTPServerAddress")){
			data.set("NTPEnable", true);
		}
		fetchedBean = new ServicesBean(data);
		fetchedBeansList.add(fetchedBean); 
		return fetchedBeansList;
	}

	/**
	 * Like the express and services builders, this sends the bean's row unchanged, here to the
	 * radius template.
	 */
	public ConfigOperation buildRadiusConfig(Device device,
			RadiusBean modifiedBean) throws MediationException {
		DataObject pBuildDataObject=new DataObject();
		pBuildDataObject.addRow((Row)modifiedBean.getData());

		return (new ConfigOperation("RadiusConfigurationTemplate",pBuildDataObject));

	}

	public ConfigOperation buildRadiusListConfig(Device device,
			RadiusBeanList modifiedBean) throws MediationException {
		return null;
	}

	/**
	 * SSID building is handed to SSIDConfigBuilder, which is given both the device and this
	 * fetcher instance.
	 */
	public ConfigOperation buildSsidConfig(Device device, SSIDBean modifiedBean)
	throws MediationException {
		SSIDConfigBuilder beanBuilder = new SSIDConfigBuilder(device,this);
		return beanBuilder.build(modifiedBean);
	}

	/**
	 * One empty ACLTable row is created first because fillAclTable reuses it as the row for the
	 * first radio. Operation types 3 and 4 add only masked MAC rows from the device, type 1
	 * rebuilds the table from the bean, and any other type sends just the empty ACLTable row.
	 */
	public ConfigOperation buildAclConfig(Device device, ACLBean modifiedBean)
	throws MediationException {

		DataObject pBuildData = new DataObject();
		pBuildData.addRow(new Row("ACLTable")); 

		if(modifiedBean.getOperationType() == 4 || modifiedBean.getOperationType() == 3){
			addAclMacRows(device, pBuildData);
		}

		else if(modifiedBean.getOperationType()==1)
		{
			fillAclTable(device,pBuildData,modifiedBean);
		}

		Util.printLog("ACL DataObject is : "+pBuildData);
		return (new ConfigOperation("ACLConfigurationTemplate",pBuildData));
	}

	/**
	 * fetchAclMacData with mask set returns every stored non-zero entry with its MAC replaced by
	 * the encoded all-zero value. The rows are added from last to first, so for entries 1, 2 and 3
	 * the DataObject gets 3, 2, 1.
	 */
	private void addAclMacRows(Device device, DataObject pBuildData)
	throws MediationException {

		List macRows=fetchAclMacData(device,true,false).getRows("ACLMacTable"); 
		for(int i=macRows.size()-1;i>=0;i--)
		{
			Row addRow=(Row)macRows.get(i);
			pBuildData.addRow(addRow);
		}
	}

	/**
	 * Chooses which MAC list is written and which ACL status code goes on each radio's ACLTable
	 * row, using the device's status codes from getAclStatusCodes.
	 */
	private void fillAclTable(Device device, DataObject pBuildData, ACLBean modifiedBean) throws MediationException {

		List allowedList = modifiedBean.getAllowedMACList();
		List disallowedList = modifiedBean.getDisallowedMACList();
		int[] arrStatus=getAclStatusCodes(device);

		// Stays -1 when neither MAC list is written; the per-radio loop then derives the status
		// from isACLEnabled instead.
		int defaultACLStatus=-1;


		// The two conditions exclude each other for any defaultAction value, so at most one list
		// is written. Example: defaultAction 1 with an empty allowed list and two disallowed MACs
		// takes this branch and writes the disallowed MACs with the second status code.
		if((modifiedBean.getDefaultAction()==0 && disallowedList.size() != 0) || 
				(modifiedBean.getDefaultAction()==1 && allowedList.size()==0 && disallowedList.size() != 0)){
			defaultACLStatus=arrStatus[1];
			addMacRows(device, pBuildData,disallowedList);
		}
		// Example: defaultAction 0 with no disallowed MACs and three allowed MACs writes the
		// allowed list with the first status code. A defaultAction other than 0 or 1 matches
		// neither branch.
		if((modifiedBean.getDefaultAction()==1 && allowedList.size() !=0) || 
				(modifiedBean.getDefaultAction()==0 && disallowedList.size()==0 && allowedList.size() !=0)){
			defaultACLStatus=arrStatus[0];
			addMacRows(device, pBuildData,allowedList);
		}

		// The first radio reuses the ACLTable row created in buildAclConfig and each further radio
		// gets a new one, giving one status row per radio in radio order.
		List radioConfigList = fetchRadioInfo(device);

		//iterate the no of interfaces and update the ACL table accordingly
		for(int i=0;i < radioConfigList.size(); i++){

			RadioInterfaceInfo rConfigInfo = (RadioInterfaceInfo)radioConfigList.get(i);
			Row pBuildDataRow=null;
			if(i==0)
				pBuildDataRow = pBuildData.getFirstRow("ACLTable");
			else {
				pBuildDataRow = new Row("ACLTable");
				pBuildData.add(pBuildDataRow);
			}
			pBuildDataRow.set("radioIndex",rConfigInfo.getRadioIndex());
			// With no list chosen, the third status code is used, which buildAclBean reads back as
			// ACL disabled, unless the bean has ACL enabled. Then the first code is used, or the
			// second when defaultAction is 0.
			if(defaultACLStatus==-1){
				int aclStatusVal=arrStatus[2];
				if(modifiedBean.isACLEnabled()){
					// This call is inside the radio loop, so the masked MAC rows are fetched and
					// added once for each radio.
					addAclMacRows(device, pBuildData); 
					aclStatusVal=arrStatus[0];
					if(modifiedBean.getDefaultAction()==0){
						aclStatusVal=arrStatus[1];
					}
				}
				pBuildDataRow.set("aclStatus",aclStatusVal);
			}else{
				pBuildDataRow.set("aclStatus",defaultACLStatus);
			}
		}
	}

	/**
	 * Overwrites the device's existing ACL slots with the given MACs radio by radio and appends
	 * rows for MACs beyond those slots. The slot rows come from fetchAclMacData with the flag set
	 * that also returns the first empty slot. If no slot rows are fetched, nothing is added.
	 */
	private void addMacRows(Device device, DataObject pBuildData,List macList) throws MediationException {
		if(macList==null){
			return;
		}
		List macTableRows=fetchAclMacData(device,false,true).getRows("ACLMacTable");
		int currRadioIndex=-1;
		int prevRadioIndex=-1;
		int macIndex=0;
		Row macRow=null;
		for(int i=0; i<macTableRows.size();i++){
			Row row=(Row)macTableRows.get(i);
			int radioInd=row.getInt("radioIndex");
			// The first row seeds prevRadioIndex, so a change is detected only between consecutive
			// rows with different radio indexes; this assumes each radio's slot rows come back
			// together.
			if(prevRadioIndex==-1){
				prevRadioIndex=radioInd;
			}
			// On a radio change, MACs that did not fit in the previous radio's slots are appended.
			// macRow still holds the previous radio's last row, so its radio index is the one
			// used, and the MAC counter then restarts for the new radio.
			if(prevRadioIndex!=radioInd){
				addRemainingMacRows(pBuildData, macList,  macRow, macIndex);
				macIndex=0;
			}

			currRadioIndex=radioInd;
			prevRadioIndex=currRadioIndex;
			macRow=null;	
			// Example: a radio with slots 1, 2 and 3 and a list of four MACs gets MACs 0 to 2 in
			// those slots, and MAC 3 is appended later with aclIndex 4.
			if(macIndex < macList.size()){
				macRow=row;
				String eachMac=(String)macList.get(macIndex);
				// The dotted MAC from the bean is run through regroup and then encodeMac, the same
				// conversion addMacRow applies to appended MACs.
				eachMac=ConfigLoader.encodeMac(ConfigLoader.regroup(eachMac, ".", 4, ""));
				macRow.set("macAddress",eachMac);
			}else{
				// A slot beyond the list length is cleared with the encoded all-zero MAC. Every
				// such slot gets aclIndex list size plus one, so for a one-MAC list slots 2 and 3
				// both carry aclIndex 2.
				macRow=row;
				macRow.set("aclIndex",macList.size() + 1);
				macRow.set("macAddress",ConfigLoader.encodeMac("000000000000"));
			}
			macIndex++;
			pBuildData.addRow(macRow);
			// After the last slot row, the remaining MACs of the last radio are appended, since no
			// later radio change would trigger it.
			if((i+1) == macTableRows.size()){
				addRemainingMacRows(pBuildData, macList,  macRow, macIndex);
			}
		}
	}

	/**
	 * Appends the list entries from macIndex onward for the radio of the given row, with aclIndex
	 * set to the one-based list position j+1.
	 */
	private void addRemainingMacRows(DataObject pBuildData, List macList, Row macRow, int macIndex){
		for(int j=macIndex; j<macList.size(); j++){
			String eachMac=(String)macList.get(j);
			addMacRow(pBuildData, macRow.getInt("radioIndex"), j+1, eachMac);
		}
	}
	private void addMacRow(DataObject pBuildData, int radioIndex, int aclIndex, String eachMac){
		Row macRow=new Row("ACLMacTable");
		macRow.set("radioIndex",radioIndex);
		macRow.set("aclIndex",aclIndex);
		eachMac=ConfigLoader.encodeMac(ConfigLoader.regroup(eachMac, ".", 4, ""));
		macRow.set("macAddress",eachMac);
		pBuildData.addRow(macRow);
	}
	public ConfigOperation buildVlanConfig(Device device, VLANBean modifiedBean)
	throws MediationException {
		return null;
	}

	/**
	 * The bean's row is copied into a new Row, so setting radioIndex here does not add that column
	 * to the bean's own row. The index comes from getRadioInfoForMode for the bean's radio mode.
	 */
	public ConfigOperation buildRadioConfig(Device device, RadioBean modifiedBean)
	throws MediationException {

		DataObject pBuildDataObject=new DataObject();

		Row dataRow=(Row)modifiedBean.getData();
		Row radioRow = new Row(dataRow.getTableName());
		radioRow.copyValues(dataRow);
		radioRow.set("radioIndex",getRadioInfoForMode(device,modifiedBean.getRadioMode()).getRadioIndex());
		pBuildDataObject.addRow(radioRow);

		applyDataRate(radioRow,modifiedBean);

		return (new ConfigOperation("RadioConfigurationTemplate",pBuildDataObject));
	}

	/**
	 * Converts the bean's DataRateSettings into the template's dataRate string. This is the
	 * reverse of applyRadioDataRate.
	 */
	private void applyDataRate(Row radioRow,RadioBean modifiedBean){

		if(!((Row)modifiedBean.getData()).isColumnPresent("dataRateSettingsObj")){
			return;
		}

		DataRateSettings dataRate=modifiedBean.getDataRate();
		if(dataRate==null){
			return;
		}
		// An optimization factor of 3 is written as "auto", matching the "Auto" text that
		// applyRadioDataRate maps back to factor 3.
		if(dataRate.getDataRateOptimizationFactor()==3){
			radioRow.set("dataRate","auto");
			return;
		}

		float[] basicDataRate=dataRate.getBasicDataRate();
		if(basicDataRate==null || basicDataRate.length==0){
			return;
		}
		// Only the first basic rate is sent. A whole number loses its fraction, so 11.0f becomes
		// "11", while 5.5f stays "5.5" because it does not match the trailing-zero pattern.
		String rate=String.valueOf(basicDataRate[0]);
		if(Pattern.matches(".*\\.0*",rate)){
			rate=String.valueOf((int)Float.parseFloat(rate));
		}
		radioRow.set("dataRate",rate);
	}

	/**
	 * Each supported class code maps to one fetch routine. A code outside the list, such as 5,
	 * leaves retlst null, and that null is what is passed to Util.returnAsArray.
	 */
	public AbstractBean[] fetchBeans(Device device, int beanClass)
	throws MediationException {

		List retlst = null;
		if(beanClass==1)
			retlst = fetchRadioBeans(device);
		else if(beanClass==2)
			retlst = fetchRadiusBeans(device);
		else if(beanClass==3)
			retlst = fetchSsidBeansAll(device);
		else if(beanClass==4)
			retlst = fetchAclBeans(device);
		else if(beanClass == 6) {
			retlst = fetchMobileClientBeans(device);
		}					
		else if(beanClass==7)
			retlst = fetchExpressBeans(device);
		else if(beanClass==9)
			retlst = fetchSystemBeans(device);
		else if(beanClass==8)
			retlst = fetchNeighbourApBeans(device);
		else if(beanClass == 10)
			retlst = fetchServicesBeans(device);
		return(Util.returnAsArray(retlst));

	}

	public ConfigOperation buildFirmwareConfig(Device device,
			FirmwareBean modifiedBean) throws MediationException {
		return FirmwareConfig.buildConfig(device,modifiedBean);
	}


	public String fetchFirmwareVersion(Device device) throws MediationException {
		return FirmwareConfig.fetchVersion(device);
	}

	/**
	 * After FirmwareConfig.upgrade returns, the result is the fixed value 503, whatever the image
	 * and result arguments hold; the image and confResult arguments are not read.
	 */
	public int applyFirmware(Device device, FirmwareBean modifiedBean,
			String image, ConfigResult confResult)	
	throws AgentNotReachableException, MediationException {
		FirmwareConfig.upgrade(device);
		return 503;
	}

	public String getEnableCommand(Device device) {
		return "enable\r";
	}

	/**
	 * Every RadiusTable row becomes one RadiusBean, in the order the rows were returned.
	 */
	protected List fetchRadiusBeans(Device device) throws MediationException {
		List fetchedBeansList = new ArrayList(10);
		AbstractBean fetchedBean=null;
		DataObject xmlDataObj = TemplateDataFetcher.fetch(device,"RadiusConfigurationTemplate");
		List RadiusObjectList=xmlDataObj.getRows("RadiusTable");
		for(int i=0; i<RadiusObjectList.size();i++){
			Row data = (Row)RadiusObjectList.get(i);
			fetchedBean = new RadiusBean(data);
			fetchedBeansList.add(fetchedBean);
		}
		return fetchedBeansList;
	}

	/**
	 * Builds one RadioBean per RadioConfigurationTable row, deriving its radio mode from the
	 * channel and reformatting its MAC.
	 */
	protected List fetchRadioBeans(Device device) throws MediationException {
		List fetchedBeansList = new ArrayList(10);
		DataObject xmlDataObj = new DataObject();
		xmlDataObj = TemplateDataFetcher.fetch(device,"RadioConfigurationTemplate");
		Util.printLog("Radio DataObject : "+xmlDataObj);
		List radioList=xmlDataObj.getRows("RadioConfigurationTable");
		for(int c=0;c<radioList.size();c++){
			Row data = (Row)radioList.get(c);
			RadioBean bean = new RadioBean(data);
			int channel_bandmode = bean.getChannel();
			int mode = 1;
			// The channel number decides the mode: channel 6 gives mode 0, and channel 36 is above
			// 16 so it keeps mode 1.
			if(channel_bandmode <= 16){
				mode = 0;
			}
			bean.setRadioMode(mode);
			String radioMac = bean.getRadioMac();
			if(radioMac != null){
				// insertSeparator is called with 4 and "." so the radio MAC takes the dotted form
				// used elsewhere in this class for MAC addresses.
				radioMac = ConfigLoader.insertSeparator(radioMac, 4, ".");
				bean.setRadioMac(radioMac);	
			}
			applyRadioDataRate(bean,data);
			fetchedBeansList.add(bean);
		}
		Util.printLog("Radio Bean List  :   "+fetchedBeansList);
		return fetchedBeansList;
	}

	/**
	 * A missing or null dataRate leaves the bean's data rate unset. "Auto" in any letter case
	 * becomes optimization factor 3, and any other text is parsed as a float, so "11" becomes a
	 * basic rate of 11.0; non-numeric text throws NumberFormatException.
	 */
	protected void applyRadioDataRate(RadioBean bean,Row dataRow){
		if(!dataRow.isColumnPresent("dataRate")){
			return;
		}
		String dataRateStr=dataRow.getString("dataRate");
		if(dataRateStr==null){
			return;
		}
		DataRateSettings dataRate=new DataRateSettings();
		if("Auto".equalsIgnoreCase(dataRateStr)){
			dataRate.optimizeDataRate(3);	
		}else{
			float rate=Float.parseFloat(dataRateStr);
			dataRate.setBasicDataRate(new float[]{rate});
		}
		bean.setDataRate(dataRate);
	}


	/**
	 * The fetch is limited to ACLTable; parseAclBean then decides whether MAC rows are needed. The
	 * list always holds one ACLBean.
	 */
	private List fetchAclBeans(Device device) throws MediationException{
		List aclBeans=new ArrayList(3);
		ColumnSelector colSelector = new ColumnSelector();
		colSelector.addTable("ACLTable");
		DataObject rDataObject = TemplateDataFetcher.fetch(device,"ACLConfigurationTemplate",colSelector);
		ACLBean aclBean=parseAclBean(device,rDataObject);
		aclBeans.add(aclBean);
		return aclBeans;
	}

	/**
	 * MAC rows are fetched only when the stored status is not the third code, the one buildAclBean
	 * reads as disabled. They are fetched unmasked and without the empty slot, then merged into
	 * the ACL DataObject before the bean is built.
	 */
	private ACLBean parseAclBean(Device device,DataObject rDataObject) throws MediationException{
		Row aclRow = rDataObject.getFirstRow("ACLTable");
		int aclStatus = aclRow.getInt("aclStatus");
		int[] arrAclStatus=getAclStatusCodes(device);
		if(aclStatus == arrAclStatus[2])
		{
			buildAclBean(rDataObject,arrAclStatus);
		}
		else
		{
			DataObject macObject=fetchAclMacData(device,false,false);
			Util.printLog("ACL MAC DO "+macObject);
			rDataObject.add(macObject);
			Util.printLog("Fetched ACL DO is "+rDataObject);
		}
		return buildAclBean(rDataObject,arrAclStatus);
	}



	/**
	 * Reads each radio's MAC entries one index at a time, from aclIndex 1 to 256, and stops at the
	 * first entry whose MAC is all zeros. mask_var replaces each returned MAC with the encoded
	 * all-zero value. add_phatom_flag also returns that first empty entry.
	 */
	protected DataObject fetchAclMacData(Device device,boolean mask_var,boolean add_phatom_flag) throws MediationException {


		String templateName="ACLConfigurationTemplate";
		String tableName="ACLMacTable";
		ColumnSelector colSelector = new ColumnSelector();
		colSelector.addTable(tableName);
		DataObject rDataObject=new DataObject();
		DataObject resultObject=new DataObject();
		List radioConfigList = fetchRadioInfo(device);
		for(int i=0;i < radioConfigList.size(); i++){
			RadioInterfaceInfo rConfigInfo = (RadioInterfaceInfo)radioConfigList.get(i);
			for(int j=1;j < 257; j++){
				Row macRow = new Row(tableName);
				rDataObject.add(macRow);
				macRow.set("radioIndex",rConfigInfo.getRadioIndex());
				macRow.set("aclIndex",j);
				// The request DataObject is replaced by the fetch result each time, and the key
				// row added just before carries the radio and ACL index being read.
				rDataObject = TemplateDataFetcher.fetch(device,templateName,rDataObject,colSelector);
				String macAddress=macRow.getString("macAddress");
				// formatMac puts the MAC in dotted form so it can be compared with the literal
				// empty value on the next line.
				macAddress = ConfigLoader.formatMac(macAddress);
				if(!"0000.0000.0000".equalsIgnoreCase(macAddress)){
					if(!mask_var){
						macRow.set("macAddress",macAddress);
					}
					else{
						macRow.set("macAddress",ConfigLoader.encodeMac("000000000000"));
					}
					resultObject.add(macRow);
					// The table is removed after each stored entry, so the next request carries
					// only the next index's key row.
					rDataObject.removeTable(tableName);
				}else{
					// Example: a radio with entries at indexes 1 and 2 is read at indexes 1, 2 and
					// 3. Index 3 is empty, so the loop ends; with the flag set, the result holds
					// three rows for that radio. A radio with no empty slot returns all 256 rows.
					if(add_phatom_flag)
						resultObject.add(macRow);
					break;
				}
			}
		}
		return resultObject;
	}


	/**
	 * Collects the distinct non-null MACs in row order, so a MAC stored on several radios appears
	 * once. The third status code gives a disabled ACL with no lists. The first code gives
	 * defaultAction 1 with an allowed list, and any other code gives defaultAction 0 with a
	 * disallowed list, mirroring the codes fillAclTable writes.
	 */
	private ACLBean buildAclBean(DataObject rDataObject,int arrAclStatus[]){
		List macList = new ArrayList(10);
		List macRows=rDataObject.getRows("ACLMacTable");
		Row aclRow = rDataObject.getFirstRow("ACLTable");
		for(int i=0; i<macRows.size();i++)
		{
			Row macRow=(Row)macRows.get(i);
			String macAddress=macRow.getString("macAddress");
			if(macAddress!=null && !macList.contains(macAddress)){
				macList.add(macAddress);
			}
		}
		int aclStatus = aclRow.getInt("aclStatus");
		ACLBean aclBean=new ACLBean();
		if(aclStatus == arrAclStatus[2]){
			aclBean.setEnableACL(false);
		}else if(aclStatus == arrAclStatus[0]){
			aclBean.setDefaultAction(1);
			aclBean.setAllowedMACList(macList);
		}else{
			aclBean.setDefaultAction(0);
			aclBean.setDisallowedMACList(macList);
		}
		return aclBean;
	}

	protected List fetchSystemBeans(Device device) throws MediationException{
		List fetchedBeans=new ArrayList(10);
		DataObject refreshDO=TemplateDataFetcher.fetch(device,"SystemTemplate");
		Row aclStatusRow=refreshDO.getFirstRow("SystemTable");
		// The system MAC is passed through regroup with a space, 4 and ".", and written back into
		// the same row before it is wrapped in a DataBean.
		aclStatusRow.set("macAddress",ConfigLoader.regroup(aclStatusRow.getString("macAddress")," ", 4, "."));
		String sysUpTime=aclStatusRow.getString("sysUpTime");
		// Uptime text without the word "day" is given a "0 day, " prefix so that the days group of
		// the pattern passed to formatUpTime can match. For example, "3 hours, 2 minutes, 1
		// seconds." becomes "0 day, 3 hours, 2 minutes, 1 seconds.".
		if(sysUpTime.indexOf("day") == -1){
			sysUpTime="0 day, "+sysUpTime;
		}
		sysUpTime=ConfigLoader.formatUpTime(sysUpTime,"(.*?)days?,\\s+(.*?)hours,\\s+(.*?)minutes,\\s+(.*?)seconds.");
		aclStatusRow.set("sysUpTime",sysUpTime);
		fetchedBeans.add(new DataBean(aclStatusRow));
		return fetchedBeans;
	}

	/**
	 * This method refreshes the mobile client template and fetches the mobile client data.
	 * Only associated clients with a non-zero MAC address are returned.
	 * @param device device object
	 * @return A {@link List} object containing list of {@link MobileClientBean} objects.
	 */
	private List fetchMobileClientBeans(Device device) throws MediationException {
		//first refresh the mobile client template.
		refreshTemplate(device, "MobileClientRefreshTemplate");		
		//fetch all the mobile clients.
		DataObject DataObj = TemplateDataFetcher.fetch(device, "MobileClientTemplate");
		Util.printLog("Fetched Mobile Client DO is " + DataObj);
		List mobileClientList = DataObj.getRows("MobileClientTable");
		return filterMobileClients(mobileClientList);
	}//fetchMobileClientBeans

	/**
	 * This method filters the MobileClientBeans by checking whether the client is associated with this Access Point.
	 * If the MobileClientRow does not have "isAssociated" column then it is returned.
	 * Clients with the MAC address 0000.0000.0000 are skipped.
	 * @param mcList list of all MobileClientRow objects.
	 * @return a {@link List} containing the filtered MobileClientBean objects.
	 */
	private List filterMobileClients(List mcList) {

		// A null input gives an empty list rather than null.
		List filteredList = new ArrayList(10);
		if(mcList == null)
			return filteredList;
		//filter the clients which are associated to this Access Point.
		for( int i = 0 ; i < mcList.size() ; i++ ){
			Row mobileClientRow = (Row)mcList.get(i);
			if( mobileClientRow.isColumnPresent("isAssociated") == false || 
					mobileClientRow.getBoolean("isAssociated") == true ){
				String mac = mobileClientRow.getString("macAddress");
				// The MAC is put into dotted form before the zero check, and that formatted value
				// is what the bean receives.
				mac = ConfigLoader.formatMac(mac);
				if(mac.equals("0000.0000.0000")){
					continue;
				}
				mobileClientRow.set("macAddress",mac);
				filteredList.add(new MobileClientBean(mobileClientRow));
			}//if(isAssociated) 
		} //for(allMobileClients)

		return filteredList;
	}//filterMobileClients

	/**
	 * To refresh a template.
	 * @param device The Device object.
	 * @param templateName The template name.
	 */
	private void refreshTemplate(Device device, String templateName){
		// Runs the refresh template with one RefreshTable row per radio and, while it runs, raises
		// the SNMP timeout to 15000 when it is 10000 or less.
		DataObject DataObj = new DataObject();
		// -1 marks that the timeout was never read, so the finally block only restores a value
		// that was actually saved.
		int timeout = -1;
		try{
			//raise a low timeout while the template is refreshed
			timeout = device.getSNMPCredentials().getTimeout();
			if( timeout <= 10000){
				device.getSNMPCredentials().setTimeout(15000);
			}
			//one refresh row per radio interface
			addRadioRows(device,DataObj,"RefreshTable");
			// Any exception, including a MediationException from reading radio info, is logged and
			// dropped, so the callers go on to their fetch whether or not the refresh ran.
			ConfigExecutor.execute(device,templateName,DataObj);
		}catch(Exception e){
			Util.printLog("Unharmful Exception, Skip this");
			e.printStackTrace();     
		}finally{
			if(timeout !=-1) device.getSNMPCredentials().setTimeout(timeout);
		}
	}

	/**
	 * To fetch neighbour AP beans.
	 * @param device The Device object
	 * @throws MediationException 
	 */
	private List fetchNeighbourApBeans(Device device) throws MediationException{
		String templateName="NeighbourAPTemplate";

		//refresh the neighbour AP data before fetching it
		refreshTemplate(device,"NeighbourAPRefreshTemplate");
		DataObject DataObj = TemplateDataFetcher.fetch(device,templateName);


		List neighbourBeans = new ArrayList(5);
		List macRowList = DataObj.getRows("NeighbourAPTable");
		// Every NeighbourAPTable row is kept; only its MAC is reformatted, and the row is wrapped
		// in a plain DataBean.
		for(int i=0;i<macRowList.size();i++){			
			Row macRow = (Row)macRowList.get(i);
			//convert the neighbour AP mac address to the 0000.0000.0000 format
			String nbrMac = macRow.getAsString("macAddress");
			nbrMac = ConfigLoader.formatMac(nbrMac);
			macRow.set("macAddress",nbrMac);
			DataBean neighbourBean = new DataBean(macRow); 
			neighbourBeans.add(neighbourBean);
		}
		return neighbourBeans;
	}

	/**
	 * To add the radio index table row to the given fetching/building dataobject for the given table name.
	 * @param device The Device object
	 * @param DataObj The DataObject to which the row should be added
	 * @param tableName The name of the table of the added rows
	 * @throws MediationException 
	 */
	private void addRadioRows(Device device, DataObject DataObj,String tableName) throws MediationException{
		// Each added row carries only radioIndex, one row per radio in the order fetchRadioInfo
		// returns them.
		List radioConfigList = fetchRadioInfo(device);
		//iterate the no of interfaces and update the radioTable accordingly
		for(int i=0;i < radioConfigList.size(); i++){
			RadioInterfaceInfo rConfigInfo = (RadioInterfaceInfo)radioConfigList.get(i);
			Row RefreshRow = new Row(tableName);
			RefreshRow.set("radioIndex",rConfigInfo.getRadioIndex());
			DataObj.add(RefreshRow);
		}
	}

	/**
	 * Fetches only the channel column of RadioConfigurationTable and pairs each row's radioIndex
	 * with its channel. Nothing is cached, so each call queries the device again; a single ACL
	 * build can call it several times through fetchAclMacData.
	 */
	public List fetchRadioInfo(Device device) throws MediationException{
		String templateName="RadioConfigurationTemplate";
		ColumnSelector colSelector = new ColumnSelector();
		colSelector.addColumn("RadioConfigurationTable","channel");
		DataObject radioObject = TemplateDataFetcher.fetch(device,templateName,colSelector);
		Util.printLog("RadioInfo DO is "+radioObject);
		List radioList=radioObject.getRows("RadioConfigurationTable");
		List radioConfigList=new ArrayList(3);
		for(int i=0;i < radioList.size(); i++){
			Row rRow = (Row)radioList.get(i);
			int mode_type = rRow.getInt("channel");
			int radioIdx = rRow.getInt("radioIndex");			

			RadioInterfaceInfo rConfigInfo = new RadioInterfaceInfo(radioIdx,mode_type);
			radioConfigList.add(rConfigInfo);			

		}
		return radioConfigList;

	}

	/**
	 * The full SSID fetch reads security data and skips disabled multi-SSID entries.
	 */
	protected List fetchSsidBeansAll(Device device) throws MediationException {
		return fetchSsidBeans(device, true);
	}

	protected List fetchSsidBeans(Device device,boolean fetchSecurityFlag)	throws MediationException {
		return fetchSsidBeansFiltered(device,fetchSecurityFlag,true);
	}

	/**
	 * Without security, the fetch is limited to MultiSSIDStateTable and the ssid and mSSIDEnable
	 * columns of each SSID table. With security, the whole template is read, or the DataObject
	 * from getSsidDataObject when it is not null. Each row is then given guestMode, radioMode,
	 * ssidIndex and mainSSID before it becomes a bean.
	 */
	protected List fetchSsidBeansFiltered(Device device,boolean fetchSecurityFlag,boolean ignoreMultiSsid) throws MediationException {
		List fetchedBeansList = new ArrayList(10);
		DataObject xmlDataObj=null;
		String templateName="SSIDConfigurationTemplate";

		List radioConfigList=fetchRadioInfo(device);

		if(!fetchSecurityFlag){
			String[] ssidTables=getSsidTableNames();
			ColumnSelector colSelector=new ColumnSelector();
			colSelector.addTable("MultiSSIDStateTable");
			for(int i=0;i < ssidTables.length; i++){
				String tableName=ssidTables[i];
				colSelector.addTable(tableName);
				colSelector.addColumn(tableName,"ssid");
				colSelector.addColumn(tableName,"mSSIDEnable");
			}
			xmlDataObj =TemplateDataFetcher.fetch(device,templateName,colSelector);
		}else{
			DataObject builderDO=getSsidDataObject(device,radioConfigList);
			if(builderDO==null){
				xmlDataObj=TemplateDataFetcher.fetch(device,templateName);
			}else{
				xmlDataObj=TemplateDataFetcher.fetch(device,templateName,builderDO,null);
			}
		}
		Util.printLog("SSID DataObject  :   "+xmlDataObj);
		String[] ssidTables=getSsidTableNames();
		for(int i=0;i < ssidTables.length; i++){
			String tableName=ssidTables[i];
			List ssidList = xmlDataObj.getRows(tableName);
			Row ssidRow =null;
			for( int j=0 ; j < ssidList.size() ; j++ ) {
				ssidRow = (Row)ssidList.get(j);
				// Only the first row of each table gets guestMode, taken from the
				// SSIDBroadcastTable row with the same radio index; later rows keep whatever the
				// fetch gave them.
				if(!ssidRow.isColumnPresent("guestMode") && j==0){
					ssidRow.set("guestMode",isGuestMode(xmlDataObj,ssidRow));
				}
				// radioMode is set to the matching radio's channel number, or -1 when no radio has
				// the row's index.
				ssidRow.set("radioMode",findRadioChannelMode(radioConfigList,ssidRow));
				// A row without ssidIndex is treated as index 1, which isMainSsid then reports as
				// the main SSID for SSIDTable rows.
				if(!ssidRow.isColumnPresent("ssidIndex")){
					ssidRow.set("ssidIndex",1);
				}
				ssidRow.set("mainSSID",isMainSsid(xmlDataObj,ssidRow));
				SSIDBean ssidBean=buildSsidBean(device,xmlDataObj,ssidRow,fetchSecurityFlag,ignoreMultiSsid);
				if(ssidBean!=null){
					fetchedBeansList.add(ssidBean);
				}
			}
		}
		return fetchedBeansList;

	}

	/**
	 * Returns the first MultiSSIDStateTable row with the same radio index, or null when there is
	 * none.
	 */
	private Row findMultiSsidState(DataObject xmlDataObj, Row currentRow){
		List list=xmlDataObj.getRows("MultiSSIDStateTable");
		for(int i=0;i<list.size();i++){
			Row row=(Row)list.get(i);
			if(row.getInt("radioIndex")==currentRow.getInt("radioIndex")){
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns null for entries that must be skipped; otherwise it assembles a per-SSID DataObject
	 * and builds the bean from it.
	 */
	private SSIDBean buildSsidBean(Device device,DataObject xmlDataObj,Row ssidRow,boolean fetchSecurityFlag,boolean ignoreMultiSsid){

		//skip bean creation for disabled multi-SSID entries
		if(ignoreMultiSsid){
			// An mSSIDEnable of 0 drops the entry whatever its other settings.
			if(ssidRow.isColumnPresent("mSSIDEnable") && ssidRow.getInt("mSSIDEnable")==0){
				return null;
			}
			Row multiSsidState=findMultiSsidState(xmlDataObj,ssidRow);
			if(multiSsidState!=null){
				boolean mainSsid=true;
				if(ssidRow.isColumnPresent("mainSSID")){
					mainSsid=ssidRow.getBoolean("mainSSID");
				}
				// A secondary SSID is dropped when its radio's globalmSSIDEnable is 0. A row
				// without mainSSID counts as main, so it is kept.
				if(!mainSsid && multiSsidState!=null && multiSsidState.getInt("globalmSSIDEnable")==0){
					return null;
				}
			}
		}

		DataObject ssidDataObject = new DataObject();

		addSsidRows(ssidDataObject,ssidRow);		

		if(fetchSecurityFlag){
			addAuthRows(ssidDataObject,ssidRow,xmlDataObj.getFirstRow("EAPRadiusList"));
			addEncryptionRows(device,xmlDataObj,ssidDataObject,ssidRow);
		}
		return buildSsidBeanFromData(ssidDataObject);
	}

	/**
	 * The copy is always named SSIDTable, whatever table the source row came from. The SSID's
	 * VLANID is added as its own VLANTable row.
	 */
	private void addSsidRows(DataObject ssidDataObject,Row ssidRow){

		Row newRow = new Row("SSIDTable");
		ssidDataObject.addRow(newRow);
		newRow.copyValues(ssidRow);

		int vlanId=newRow.getInt("VLANID");
		Row vlanRow=new Row("VLANTable");
		vlanRow.set("VLANID",vlanId);
		ssidDataObject.addRow(vlanRow);
	}

	/**
	 * Sets the auth columns for the SSID's authType; the checks run in order and the first match
	 * wins.
	 */
	private void addAuthRows(DataObject ssidDataObject,Row ssidRow,Row eapRadiusRow){
		Row authRow = new Row("AuthenticationTable");
		ssidDataObject.addRow(authRow);
		int authType = ssidRow.getInt("authType");

		// Arrays.binarySearch only gives correct results on arrays sorted ascending, so overrides
		// of getEapAuthTypes and getPskAuthTypes must return sorted arrays.
		boolean IsEAPAuth=Arrays.binarySearch(getEapAuthTypes(), authType)>=0;
		boolean IsPSKAuth=Arrays.binarySearch(getPskAuthTypes(), authType)>=0;
		boolean main_SSID=ssidRow.getBoolean("mainSSID");

		// Example: authType 3 matches neither the open nor the shared code and sets both openAuth
		// 2 and sharedAuth 8; authType 6 is a PSK code and sets an empty wpapsk.
		if(authType==getOpenAuthType(main_SSID)){
			authRow.set("openAuth",2);
		} else if((authType==getSharedAuthType(main_SSID))){
			authRow.set("sharedAuth",8);
		} else if(authType==getWpaAuthType()){
			authRow.set("openAuth",2);
			authRow.set("sharedAuth",8);
		} else if(IsPSKAuth){
			authRow.set("wpapsk","");
		} else if(IsEAPAuth){
			authRow.set("networkEAP",13);
			// For EAP types, the first EAPRadiusList row of the fetched data is copied into this
			// SSID's DataObject under its own table name.
			Row newRow = new Row(eapRadiusRow.getTableName());
			newRow.copyValues(eapRadiusRow);
			ssidDataObject.addRow(newRow);                               
		}
	}


	/**
	 * Sets WEP, mixed, AES or TKIP encryption columns from the row's authType, encType and
	 * enableEncry values, then clears the cipher flags when encryption is off.
	 */
	private void addEncryptionRows(Device device,DataObject xmlDataObj,DataObject ssidDataObject,Row ssidRow){
		Row encRow = new Row("EncryptionTable");
		ssidDataObject.addRow(encRow);

		int authType = ssidRow.getInt("authType");
		int encType=ssidRow.getInt("encType");

		boolean IsEAPAuth=Arrays.binarySearch(getEapAuthTypes(), authType)>=0;
		boolean main_SSID=ssidRow.getBoolean("mainSSID");
		int enableEncry=getEncryptionEnabled(ssidRow);

		// WEP keys are added only for open or shared auth and only when the enableEncry column is
		// present with value 1; a missing column gives -1 from getEncryptionEnabled and skips this
		// branch.
		if(((authType==getOpenAuthType(main_SSID)) || (authType==getSharedAuthType(main_SSID)))&& enableEncry==1){
			int transmitKey=ssidRow.getInt("transmitKey");
			// The stored transmit key is decreased by one, so 1 becomes 0, matching the 0 to 3
			// keyIndex values that addWepKeys writes.
			transmitKey--;
			encRow.set("transmitKey",transmitKey);
			addWepKeys(ssidDataObject,xmlDataObj,ssidRow);
		}else if(encType==getEncTypeForAuth(authType,main_SSID) && enableEncry==1 ){
			int transmitKey=ssidRow.getInt("transmitKey");
			transmitKey--;
			encRow.set("transmitKey",transmitKey);
			addWepKeys(ssidDataObject,xmlDataObj,ssidRow);
		}else if(encType==getMixedEncType()){
			encRow.set("TKIP",true);
			encRow.set("AES",true);

		}else if(encType==getAesType()){
			encRow.set("AES",true);

		}else if(encType==getTkipType()){
			encRow.set("TKIP",true);

		}
		// An enableEncry of 0 overrides any cipher chosen above: TKIP and AES are removed and
		// enableEncry 0 is written.
		if(ssidRow.getInt("enableEncry")==0){
			encRow.set("enableEncry",0);
			encRow.remove("TKIP");
			encRow.remove("AES");
		}
	}

	/**
	 * Only SSIDTable rows with an ssidIndex other than 1 use MultiWEPTable; every other row,
	 * including rows from other tables, uses PrimaryWEPTable.
	 */
	protected String getWepTableName(DataObject xmlObj,Row ssidRow){
		String tableName=ssidRow.getTableName();
		String wepTable="PrimaryWEPTable";
		if("SSIDTable".equalsIgnoreCase(tableName)){
			int ssidIndex=ssidRow.getInt("ssidIndex");
			if(ssidIndex!=1){
				wepTable="MultiWEPTable";
			}
		}
		return wepTable;
	}

	/**
	 * Collects the WEP rows for the SSID's radio and, when the WEP row has ssidIndex, for the same
	 * SSID index.
	 */
	protected List getWepRows(DataObject xmlDataObj,Row ssidRow){
		int radioIndex=ssidRow.getInt("radioIndex");
		int ssidIndex=ssidRow.getInt("ssidIndex");
		String tableName=getWepTableName(xmlDataObj,ssidRow);
		List list=xmlDataObj.getRows(tableName);
		List returnList=new ArrayList(6);
		boolean match=false;
		for(int i=0;i<list.size();i++){
			Row row=(Row)list.get(i);
			int radio=row.getInt("radioIndex");
			// Rows of the same radio but another SSID index are skipped without ending the run.
			if(radio==radioIndex){
				if(row.isColumnPresent("ssidIndex")){
					int ssid=row.getInt("ssidIndex");
					if(ssid!=ssidIndex){
						continue;
					}
				}
				returnList.add(row);
				match=true;
				continue;
			}
			// The scan stops at the first row of another radio after a match, assuming a radio's
			// rows are contiguous. For example, radio indexes 1, 1, 2, 1 searched for radio 1
			// return only the first two rows.
			if(match){
				break;
			}
		}
		return returnList;
	}

	private void addWepKeys(DataObject ssidDataObject,DataObject xmlDataObj,Row ssidRow){
		//only four WEP key rows are set, further rows of the table are ignored
		List wepList=getWepRows(xmlDataObj,ssidRow);
		int transmitKey=ssidRow.getInt("transmitKey");
		transmitKey--;
		// Exactly four key rows are added, with keyIndex 0 to 3, even when fewer WEP rows were
		// found.
		for(int i=0;i<4;i++){
			Row newRow=selectWepRow(ssidRow,wepList,i,transmitKey);
			newRow.set("keyIndex",i);
			ssidDataObject.add(newRow);
		}
	}

	/**
	 * For the main SSID, slot i gets the i-th WEP row when it exists. For other SSIDs, only the
	 * slot equal to the zero-based transmit key gets the first WEP row; with a stored transmit key
	 * of 3, slot 2 is filled. All other slots get a placeholder row with -1 length and value.
	 */
	private Row selectWepRow(Row ssidRow,List wepList,int loopIndex,int transmitKey){
		boolean main_ssid=ssidRow.getBoolean("mainSSID");
		if(main_ssid && wepList.size()>loopIndex){
			return prepareWepRow(wepList,loopIndex);
		}else if(!main_ssid && loopIndex==transmitKey){
			return prepareWepRow(wepList,0);
		}else{
			Row row=new Row("WEPTable");
			row.set("WEPKeyLen",-1);
			row.set("WEPKeyVal",-1);
			return row;
		}
	}

	private Row prepareWepRow(List list,int index){
		Row row=(Row)list.get(index);
		// The fetched row itself is renamed and changed, not copied, so the same object in the
		// fetched DataObject also becomes a WEPTable row.
		row.setTableName("WEPTable");
		row.set("WEPKeyLen",computeWepKeyLength(row));
		return row;
	}

	/**
	 * Maps the key string length to a code: 10 characters give 3, 26 give 1, 32 give 2, and any
	 * other length gives -1.
	 */
	private int computeWepKeyLength(Row wepRow){
		String keyString=wepRow.getAsString("WEPKeyVal");
		if(keyString.length()==10){
			return 3;
		}else if(keyString.length()==26){
			return 1;
		}else if(keyString.length()==32){
			return 2;
		}else{
			return -1;
		}

	}

	/**
	 * setMainSSID is called only for a true mainSSID; otherwise the bean keeps whatever default
	 * SSIDBean sets.
	 */
	private SSIDBean buildSsidBeanFromData(DataObject ssidDataObject){
		Util.printLog("Fetched SSID DataObject : "+ssidDataObject);
		Row newRow=ssidDataObject.getFirstRow("SSIDTable");
		boolean mainSsid=newRow.getBoolean("mainSSID");
		SSIDBean ssidBean = new SSIDBean(ssidDataObject);
		if(mainSsid){
			ssidBean.setMainSSID(true);
		}
		return ssidBean;
	}

	/**
	 * These code getters are the points subclasses can override. In this class, the mainSSID
	 * argument does not change the returned code.
	 */
	protected int getOpenAuthType(boolean mainSSID){
		return 1;
	}

	protected int getSharedAuthType(boolean mainSSID){
		return 2;
	}

	protected static int getWpaAuthType(){
		return 3;
	}

	protected int[] getEapAuthTypes(){	
		return new int[]{5,7,9};
	}

	protected int[] getPskAuthTypes(){
		return new int[]{4,6,8};
	}

	protected int getEncTypeForAuth(int authType,boolean mainSSID){

		return -1;
	}

	protected int getTkipType(){
		return 3;
	}

	protected int getAesType(){
		return 2;
	}

	protected int getMixedEncType(){
		return 1;
	}

	/**
	 * The first matching rule wins. TKIP, AES and tkip all true give 9, TKIP with AES gives 5,
	 * TKIP with tkip gives 7, TKIP with aes gives 4, and anything without TKIP gives -1.
	 */
	protected int getWpaMixedAuthType(boolean isTkipEnable,boolean isAesEnable,boolean tkip,boolean aes){
		if(isTkipEnable && isAesEnable && tkip){
			return 9;
		}
		if(isTkipEnable && isAesEnable){
			return 5;
		}
		if(isTkipEnable && tkip){
			return 7;
		}
		if(isTkipEnable && aes){
			return 4;
		}
		return -1;

	}

	/**
	 * The first matching rule wins. TKIP, AES and psk give 8, TKIP with AES gives 4, TKIP with psk
	 * gives 6, and every other combination gives -1.
	 */
	protected int getPskMixedAuthType(boolean isTkipEnable,boolean isAesEnable,boolean psk){
		if(isTkipEnable && isAesEnable && psk){
			return 8;
		}

		if(isTkipEnable && isAesEnable){
			return 4;
		}

		if(isTkipEnable && psk){
			return 6;
		}

		return -1;
	}


	/**
	 * Only an SSIDTable row with ssidIndex 1 is the main SSID; rows from any other table never
	 * are.
	 */
	protected boolean isMainSsid(DataObject xmlObj,Row ssidRow){
		String tableName=ssidRow.getTableName();
		int index=ssidRow.getInt("ssidIndex");
		if("SSIDTable".equalsIgnoreCase(tableName) && index==1){
			return true;
		}
		return false;
	}

	/**
	 * fetchSsidBeansFiltered walks these tables in order, both to build its column selector and to
	 * read rows.
	 */
	protected String[] getSsidTableNames(){
		return new String[]{"SSIDTable"};
	}

	/**
	 * Returning null makes fetchSsidBeansFiltered read the whole SSID template instead of a
	 * prepared request.
	 */
	protected DataObject getSsidDataObject(Device device,List radioConfigList) throws MediationException{
		return null;
	}

	/**
	 * Uses the first SSIDBroadcastTable row with the same radio index; with no such row, the SSID
	 * is not in guest mode.
	 */
	private boolean isGuestMode(DataObject xmlDataObj,Row ssidRow){
		int radioIndex=ssidRow.getInt("radioIndex");
		List list=xmlDataObj.getRows("SSIDBroadcastTable");
		for(int i=0;i<list.size();i++){
			Row row=(Row)list.get(i);
			int r1=row.getInt("radioIndex");
			if(r1==radioIndex){
				return row.getBoolean("guestMode");
			}
		}
		return false;
	}

	protected String getSsidTableName(){
		return "SSIDTable";
	}

	/**
	 * Index 0 is the code for an allow list, index 1 for a deny list and index 2 for disabled, as
	 * fillAclTable and buildAclBean use them.
	 */
	protected int[] getAclStatusCodes(Device device){
		return new int[]{1,2,3};
	}
	
	/**
	 * Returns the channel of the radio whose index matches the row's radioIndex, or -1 when none
	 * matches.
	 */
	private int findRadioChannelMode(List radioConfigList, Row ssidRow){
		int radio_index=ssidRow.getInt("radioIndex");
		for(int i=0;i < radioConfigList.size(); i++){
			RadioInterfaceInfo rConfigInfo = (RadioInterfaceInfo)radioConfigList.get(i);
			if(rConfigInfo.getRadioIndex() == radio_index){
				return rConfigInfo.getChannel(); 
			}    
		}
		return -1;
	}

	/**
	 * A missing enableEncry column gives -1, which fails the enableEncry==1 checks in
	 * addEncryptionRows.
	 */
	protected int getEncryptionEnabled(Row ssidRow){

		if(ssidRow.isColumnPresent("enableEncry")){
			return ssidRow.getInt("enableEncry");
		}
		return -1;
	}

	protected int getFallbackEncType(boolean mainSSID,boolean isEAPAuth){
		return -1;
	}
}
