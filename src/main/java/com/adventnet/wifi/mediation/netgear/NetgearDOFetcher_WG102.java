/*
 * Converts between this Netgear access point's template-driven table rows and the mediation beans.
 * getBeans dispatches on a type code to readers that fetch a named template through
 * TemplateDataFetcher and turn table rows into beans. The create*Config methods build a DataObject
 * of rows and wrap it in a ConfigOperation named after the template to apply. Value codes are
 * mirrored across both directions: transmit power and data rate go through index-aligned tables,
 * and preamble, shutdown and ACL status use fixed codes. supportedRadioModes sets how many ACL
 * rows are written, and getMacPrefix sets MAC formatting on reads; subclasses can override both.
 */
package com.adventnet.wifi.mediation.netgear;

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
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetgearDOFetcher_WG102 extends ConfigBase
{
  /**
   * Created once in the constructor; it serves SSID and VLAN reads in getBeans and builds the
   * RADIUS row, while createSsidConfig makes a fresh builder per call.
   */
  ConfigTemplateBuilder templateBuilder;
  
  public NetgearDOFetcher_WG102()
  {
    templateBuilder = new ConfigTemplateBuilder();
  }
  
  public ConfigOperation createRadiusConfig(Device agent, RadiusBean sB) throws MediationException
  {
    // A single server is wrapped in a one-element list so both RADIUS entry points share
    // createRadiusConfigFromList.
    RadiusBeanList sBList = new RadiusBeanList();
    sBList.addRadiusBean(sB);
    return createRadiusConfigFromList(agent, sBList);
  }
  
  public ConfigOperation createRadiusConfigFromList(Device agent, RadiusBeanList sBList) throws MediationException
  {
    List beanList = sBList.getRadiusBeanList();
    // Only a null list is rejected; an empty list still reaches createRadiusRow.
    if(beanList == null)
      throw new MediationException("No RadiusServers Present");
    Row r = templateBuilder.createRadiusRow(agent, beanList);
    DataObject dO = new DataObject();
    dO.add(r);
    Util.printLog("RadiusDO to configure is "+dO);
    return new ConfigOperation("RadiusServerConfiguration", dO);
  }
  
  public ConfigOperation createSsidConfig(Device agent, SSIDBean ssidBean) throws MediationException
  {
    
      // A new builder is made on each call instead of reusing templateBuilder, and subclasses can
      // override createSsidConfigWith to change how the operation is built.
      return  createSsidConfigWith(agent, ssidBean, new ConfigTemplateBuilder());
    
  }
  
  protected ConfigOperation createSsidConfigWith(Device element, SSIDBean ssidBean, ConfigTemplateBuilder configTemplateBuilder2) throws MediationException
  {
    return configTemplateBuilder2.createSsidOperation(element, ssidBean);
  }
  
  public ConfigOperation createAclConfig(Device element, ACLBean aclBean) throws MediationException
  {
    DataObject aclDO = new DataObject();
    // The delete row is seeded first and passed to fetchWith along with the ACL template; the
    // DataObject it returns replaces aclDO and receives every later row.
    Row deleteAclRow = new Row("DeleteACLTable");
    int index = 1;
    deleteAclRow.set("macAddress", ConfigLoader.encodeMac("000000000000"));
    deleteAclRow.set("aclIndex", index);
    aclDO.add(deleteAclRow);
    aclDO = TemplateDataFetcher.fetchWith(element, "ACLConfigurationTemplate", aclDO, null, false);
    Util.printLog("Retrieved ACL DO is "+aclDO);
    int keyModel = element.getModel();
    // Models 701 and 702 reject an ACL for radio mode 1 before any status rows are built.
    if(keyModel == 701 || keyModel==702){
    	String modelAsString = TemplateParser.getInstance().getModelAsString(element);
    	// radio mode 1 is radio A
    	if(aclBean.getRadioMode() == 1){
    		throw new MediationException("Radio A not supported by Netgear Model : "+modelAsString);
    	}
    }
    // Status 2 means enabled and 0 means disabled; toAclBeans reads 2 back as enabled.
    int disable = 0;
    if(aclBean.isACLEnabled())
    {
      disable = 2;
    }
    // One ACLTable status row is added per supported mode: one row with the mode array {1}, two
    // with {1, 2}.
    int[] supportedRadioModes=supportedRadioModes();  
    for(int i=0;i<supportedRadioModes.length;i++){
    		Row aclRow = new Row("ACLTable");
    		aclDO.add(aclRow);
    		aclRow.set("status", disable);
    		aclRow.set("radioMode", supportedRadioModes[i]);
    }
    // All three clauses require a non-empty disallowed list, so any blocked MAC throws whatever
    // the default action is.
    if( ((aclBean.getDefaultAction() == 0)&&(aclBean.getDisallowedMACList().size() !=0 )) ||
    		((aclBean.getDefaultAction() == 1)&&(aclBean.getDisallowedMACList().size() !=0 )) ||
    		(aclBean.getDisallowedMACList().size() !=0)){ 
    	String modelAsString = TemplateParser.getInstance().getModelAsString(element);
    	throw  new MediationException("Blocking Mac addresses not supported in "+modelAsString);
    }
    
   /* Only the allowed address list can be configured here. */
    if(aclBean.getOperationType() == 1){
    	// Allowed MAC rows are written only for operation type 1; other types send just the delete
    	// row and the status rows.
    	addAllowedMacRows(aclDO,aclBean,supportedRadioModes);
    }
    Util.printLog("Configure DO is "+aclDO);
    return new ConfigOperation("ACLConfigurationTemplate", aclDO);
  }

	/**
	 * Writes one AllowedMacTable row per MAC per radio mode, each with aclIndex 9999, so two MACs
	 * with modes {1, 2} give four rows; a null list adds nothing.
	 */
	private static void addAllowedMacRows(DataObject aclDO, ACLBean aclBean,int[] supportedRadioModes) {
		List allowedAddressList = aclBean.getAllowedMACList();
		if(allowedAddressList == null){
			return;
		}
		for (int i = 0; i < allowedAddressList.size(); i++) {
			String actualAddress =(String) allowedAddressList.get(i);
			// Each MAC goes through reformatMac and then encodeMac, the same encoding applied to
			// the delete row's MAC.
			String address = ConfigLoader.reformatMac(actualAddress, ".", 2, "");
			address = ConfigLoader.encodeMac(address);
			for(int j=0;j<supportedRadioModes.length;j++){
				Row row = new Row("AllowedMacTable");
				row.set("macAddress", address);
				row.set("radioMode", supportedRadioModes[j]);
				row.set("aclIndex", 9999);
				aclDO.add(row);
			}
		}
	}
  
  public ConfigOperation createVlanConfig(Device element, VLANBean vlanBean) throws MediationException
  {
    return null;
  }
  
  public ConfigOperation createRadioConfig(Device element, RadioBean radioBean) throws MediationException
  {
	DataObject radioDO = new DataObject();  
	Row row = (Row)radioBean.getData();
	// A new row of the same table receives the bean's values, and every change below is made to
	// this row rather than to the bean's row.
	Row modifyRow = new Row(row.getTableName());
	modifyRow.copyValues(row);
    radioDO.addRow(modifyRow);
	ConfigOperation configOperation = new ConfigOperation("RadioConfigurationTemplate",radioDO);
	int radioMode = radioBean.getRadioMode();
	int keyModel = element.getModel();
	// radio mode 1 is radio A, 0 is radio B/G
	if(keyModel != 703 && radioMode == 1){
		// Every model except 703 rejects radio mode 1.
		TemplateParser parser = TemplateParser.getInstance();
		String modelAsString = parser.getModelAsString(element);
		throw new MediationException("Radio A not supported for "+modelAsString);
	}
	// Bean mode 0 is stored as device radioMode 1, while mode 1 keeps the value copied from the
	// bean's row.
	if(radioMode == 0){
		modifyRow.set("radioMode", 1);
	}
    if(modifyRow.isColumnPresent("shutdown"))
    {
      // Enabled writes shutdown 1 and disabled writes 2, matching toRadioBean, which treats only 1
      // as enabled.
      int enableRadio=2;
      if(radioBean.isRadioEnabled())
      {
        enableRadio=1;
      }
      modifyRow.set("shutdown", enableRadio);
    }
	if(modifyRow.isColumnPresent("autoChannel")){
		// With auto selection on, channel 0 is written, and toRadioBean treats channel 0 as auto;
		// with it off, the copied channel stays.
		if(radioBean.isAutoChannelSelectionEnabled()){
			modifyRow.set("channel", 0);
		}
	}
    if(modifyRow.isColumnPresent("preamble")){
    	// Bean preamble 2 becomes device 0 and any other value becomes 1, the inverse of how
    	// toRadioBean reads it.
    	int preamble=1;
    	if(radioBean.getPreamble()==2){
    		preamble=0;
    	}
    	modifyRow.set("preamble",preamble);
    }
	if(modifyRow.isColumnPresent("transmitPower")){
		// The power read here is the bean-level value already in the copied row, and it is
		// converted in place.
		int transmitPower =modifyRow.getInt("transmitPower");
		// Bean power values -1, -3, -4 and -2 map to device codes 0, 1, 2 and 4. Any other value
		// becomes -1.
		transmitPower =convertTransmitPower(transmitPower,true);
		modifyRow.set("transmitPower", transmitPower);
	}
	if(modifyRow.isColumnPresent("dataRateSettingsObj")){
		DataRateSettings drSettings=radioBean.getDataRate();
		// Without data rate settings or a basic rate, the operation is returned with rate left as
		// copied; the other columns have already been set by then.
		if(drSettings==null){
			return configOperation;
		}
		// Optimization factor 3 is written as rate 0, which getRadioBeans and toRadioBean read
		// back as factor 3.
		if(drSettings.getDataRateOptimizationFactor() == 3){
			modifyRow.set("rate", 0);
		}
		else{
			float[] basicDataRate = drSettings.getBasicDataRate();
			if(basicDataRate == null){
				return configOperation;
			}
			// Only the first basic rate is sent, as its index in the rate table: 11.0 becomes 6
			// and 54.0 becomes 12.
			int conversionValue = ((Integer)convertDataRate(new Float(basicDataRate[0]), true)).intValue();
			modifyRow.set("rate", conversionValue);
		}
	}
    return configOperation;
  }
  
  public ConfigOperation createExpressConfig(Device element, ExpressBean expressBean)  throws MediationException
  {
    DataObject dObj = new DataObject();
    // The bean's own row object goes into the DataObject unchanged, unlike radio config, which
    // builds a new row.
    Row dRow=(Row)expressBean.getData();
    dObj.addRow(dRow);
    return new ConfigOperation("ExpressTemplate", dObj); 
  }
  /**
   * Each type code selects one reader; an unknown code leaves the empty list, which is passed to
   * Util.returnAsArray.
   */
  public AbstractBean[] getBeans(Device element, int beanType) throws MediationException
  {
    List beanList = new ArrayList(10);
    if(beanType == 1)
    {
      beanList = getRadioBeans(element);
    }
    else if(beanType == 6)
    {
      beanList = getMobileClients(element);
    }
    else if(beanType == 4)
    {
      beanList = getAclBeans(element);
    }
    else if(beanType == 3)
    {
      beanList = templateBuilder.getSsidBeans(element);
    }
    else if(beanType == 2)
    {
      beanList = templateBuilder.getVlanBeans(element);
    }
    else if(beanType == 7)
    {
    	beanList=getExpressBeans(element);
    }
    else if(beanType == 8)
    {
      beanList = getNeighbourAps(element);
    }
    else if(beanType == 9)
    {
   	 	beanList = getSystemBeans(element);
    }
    else if(beanType == 10)
    {
    	beanList = getServicesBeans(element);
    }
    return Util.returnAsArray(beanList);
  }
  
  public List getRadioBeans(Device element) throws MediationException
  {
    List rBeans = new ArrayList(4);
    // Only the first radio row becomes a bean, so the template must yield at least one row.
    List radioRows = getRadioConfigRows(element);
    Row r =(Row)radioRows.get(0);
    // The device stores rate as an index into the convertDataRate table. Index 0 is kept as 0.0,
    // which toRadioBean reads as automatic rate, and other indexes become Mbps, e.g. 3 becomes
    // 5.5.
    int rowIntVal = r.getInt("rate");
    Float dataRate = new Float(0.0F);
    if(rowIntVal == 0)
    {
      dataRate = new Float(0.0F);
    }else
    {
    dataRate = ((Float)convertDataRate(new Integer(rowIntVal), false));  
    }
    r.set("rate", dataRate);
    RadioBean rBean = toRadioBean(r);
    applyRadioMac(element,rBean);
    rBeans.add(rBean);
    return rBeans;
  }

/**
 * Fetches SystemTemplate again through getSystemBeans and copies its formatted MAC onto the radio
 * bean; with no system beans, the radio MAC is left unset.
 */
private void applyRadioMac(Device element, RadioBean rBean) throws MediationException {
	List systemBeans = getSystemBeans(element);
	if(systemBeans == null || systemBeans.size() == 0){
		return;
	}
	String radioMac =(String) ((DataBean)systemBeans.get(0)).getData("macAddress");
	rBean.setRadioMac(radioMac);
}
    
  protected List getRadioConfigRows(Device element) throws MediationException
  {
    List reqdTables = new ArrayList(1);
    reqdTables.add("RadioConfigurationTable");
    DataObject dO = loadTemplate(element, "RadioConfigurationTemplate", reqdTables);
    return dO.getRows("RadioConfigurationTable");
  }
  
  /**
   * Fetches the template once and logs the first required table that has no rows, returning at
   * that point; callers receive the fetched DataObject whether or not the tables have rows.
   */
  protected DataObject loadTemplate(Device element, String fileName, List reqdTables) throws MediationException
  {
	DataObject dO=TemplateDataFetcher.fetch(element, fileName);
    for(int i=0; i<reqdTables.size(); i++)
    {
      String tableName=(String)reqdTables.get(i);
      if(dO.isRowsPresent(tableName)==false)
      {
      	Util.printLog("No rows present in "+tableName);
        return dO;
      }
    }
    return dO;
  }
  
  /**
   * Builds a bean from one device row. The radioMode column becomes the radio index, while the
   * bean's radio mode is derived from the channel.
   */
  protected static RadioBean toRadioBean(Row r)
  {
    RadioBean rB = new RadioBean();
    rB.setRadioIndex(r.getInt("radioMode"));
    boolean enableRadio=false;
    if(r.getInt("shutdown")==1)
    {
      enableRadio=true;
    }
    rB.setEnableRadio(enableRadio);
    boolean autoChannelSelection=false;
    // Auto channel is set if the autoChannel flag is true or the channel is 0.
    if(r.getBoolean("autoChannel"))
    {
      autoChannelSelection=true;
    }
    if(r.getInt("channel")==0)
    {
      autoChannelSelection=true;
    }
    rB.setAutoChannelSelectionEnable(autoChannelSelection);
    // channels up to 14 are radio B/G (0), others radio A (1)
    int radioMode=1;
    // For example, channel 6 gives mode 0 and channel 36 gives mode 1; channels 0 and -1 also
    // count as mode 0.
    if(r.getInt("channel")<=14)
    {
      radioMode=0;
    }
    rB.setRadioMode(radioMode);
    int transmitPower=r.getInt("transmitPower");
    // Device codes 0, 1, 2 and 4 become -1, -3, -4 and -2, and any other code becomes -1.
    transmitPower=convertTransmitPower(transmitPower, false);
    rB.setTransmitPower(transmitPower);
    DataRateSettings dataRate=new DataRateSettings();
    rB.setDataRate(dataRate);
    // The rate column must already hold Mbps, as set by getRadioBeans; 0 means automatic, and any
    // other value becomes the single basic rate.
    float dataRateInFloat=r.getPrimFloat("rate");
    if(dataRateInFloat==0)
    {
      dataRate.optimizeDataRate(3);
    }
    else
    {
      float[] baseRate=new float[1];
      baseRate[0]=dataRateInFloat;
      dataRate.setBasicDataRate(baseRate);
    }
    // Preamble is read only for mode 0 radios: device 0 gives 2, and anything else gives 1.
    if(radioMode!=1)
    {
      int preamble=1;
      if(r.getInt("preamble")==0)
      {
        preamble=2;  
      }
      rB.setPreamble(preamble);
    }
    // A channel of -1 leaves the bean's channel unset.
    if(r.getInt("channel")!=-1)
    {
      rB.setChannel(r.getInt("channel"));	
    }
    rB.setRTSThreshold(r.getInt("RTSThreshold"));
    rB.setFragmentationThreshold(r.getInt("fragmentThreshold"));
    rB.setBeaconPeriod(r.getInt("beaconPeriod"));
    rB.setDTIMPeriod(r.getInt("DTIMPeriod"));
    return rB;
  }
  
  /**
   * Looks up the value in one of two index-aligned arrays and returns the entry at the same index
   * in the other. So 2 from the device gives -4, and -4 to the device gives 2; no match gives -1.
   */
  private static int convertTransmitPower(int in, boolean toDevice)
  {
    int[] power = { -1, -3, -4, -2 };
    int[] powerF = { 0, 1, 2, 4 };
    int[] modePwr = toDevice ? powerF : power;
    int[] modePwrFnl = toDevice ? power : powerF;
    for (int i = 0; i < power.length; i++) {
      if (in == modePwr[i])
      {
        return modePwrFnl[i];
      }
    }
    return -1;
  }
  
  /**
   * The device encodes a rate as its index in this table. When reading, an Integer index returns
   * its Float, e.g. 7 gives 12.0; when writing, a Float returns its Integer index, e.g. 24.0 gives
   * 9. Out-of-range indexes and unlisted rates give null. The argument must be an Integer when
   * reading and a Float when writing, or the cast fails.
   */
  private static Object convertDataRate(Object in, boolean toDevice)
  {
    float[] dataRateOrig = { 0.0F, 1.0F, 2.0F, 5.5F, 6.0F, 9.0F, 11.0F, 12.0F, 18.0F, 24.0F, 36.0F, 48.0F, 54.0F, 108.0F };
    
    for (int i = 0; i < dataRateOrig.length; i++) {
      if (!toDevice)
      {
        if (((Integer)in).intValue() == i)
        {
          return new Float(dataRateOrig[i]);
        }
      }
      else if (((Float)in).floatValue() == dataRateOrig[i])
      {
        return new Integer(i);
      }
    }
    return null;
  }
  
  private List getMobileClients(Device element) throws MediationException
  {
    DataObject dataObject = TemplateDataFetcher.fetch(element, "MobileClientTemplate");
    Util.printLog("DataObject : "+dataObject);
    return toMobileClientBeans(dataObject);
  }
  
  private List toMobileClientBeans(DataObject dataObject)
  {
    List beanList = new ArrayList(10);
    // A missing MobileClientTable gives an empty list.
    List rows = dataObject.getRows("MobileClientTable");
    if(rows == null)
     return beanList;
    for(int i=0; i<rows.size(); i++)
    {
      Row row = (Row)rows.get(i);
      String retrievedMac = row.getString("macAddress");
	  // Each client's MAC is reformatted with getMacPrefix, its radioMode is forced to 1, and its
	  // clientIndex is its 0-based position in the table.
	  retrievedMac = ConfigLoader.reformatMac(retrievedMac, getMacPrefix(),4, ".");
      row.set("macAddress", retrievedMac);
      row.set("radioMode", 1);
      row.set("clientIndex", i);
      MobileClientBean bean = new MobileClientBean(row);
      beanList.add(bean);
    }
   Util.printLog("MobileClient Bean List : "+beanList);
    return beanList;
  }
  
  private List getNeighbourAps(Device element) throws MediationException
  {
    List beanList = new ArrayList(10);
    DataObject dO = TemplateDataFetcher.fetch(element, "GetNeighbourAPTemplate");
    Util.printLog("Neighbour AP DataObject : "+dO);
    List rows = dO.getRows("NeighbourAPTable");
    // A missing NeighbourAPTable yields a null list, and the empty bean list is returned.
    if(rows == null)
      return beanList;
    for(int i=0; i<rows.size(); i++)
    {
      Row r = (Row)rows.get(i);
      DataBean nAPBean = new DataBean(r);
      beanList.add(nAPBean);
    }
    return beanList;
  }
  
  protected List getExpressBeans(Device element) throws MediationException
  {
	List beanList=new ArrayList(10);
	DataObject dO=loadExpressTemplate(element);
    // Only the first ExpressBeanTable row is used, giving a one-element list.
    Row eRow = dO.getFirstRow("ExpressBeanTable");
    ExpressBean expressBean=new ExpressBean(eRow);
    beanList.add(expressBean);
	return beanList;
  }
  
  /**
   * Kept as a separate protected step so subclasses can change how express data is loaded.
   */
  protected DataObject loadExpressTemplate(Device element) throws MediationException
  {
	DataObject dO=TemplateDataFetcher.fetch(element, "ExpressTemplate");
	Util.printLog("Express DataObject : "+dO);
	return dO;
  }
  
  protected List getSystemBeans(Device element) throws MediationException
  {
    List beans = new ArrayList(10);
    DataObject dO =TemplateDataFetcher.fetch(element, "SystemTemplate");
      Util.printLog("System DO : "+dO);
      Row systemRow = dO.getFirstRow("SystemTable");
      // The MAC is reformatted, and the firmware version and model string are filled in from the
      // device, before the bean is built.
      systemRow.set("macAddress", ConfigLoader.reformatMacToLength(systemRow.getAsString("macAddress"), " ", 4, ".", 12));
      systemRow.set("firmwareVersion", getFirmwareVersion(element));
      TemplateParser parser = TemplateParser.getInstance();
      String modelAsString = parser.getModelAsString(element);
	  systemRow.set("model", modelAsString);
	  try{
		String sysUptime=systemRow.getString("sysUpTime");
		// Uptimes under a day lack the day part, so "0 day, " is prepended for the pattern to
		// match: "3 hours, 4 minutes, 5 seconds." becomes "0 day, 3 hours, 4 minutes, 5 seconds.".
		int dayIndex=sysUptime.indexOf("day");
		if(dayIndex==-1){
			sysUptime="0 day, "+sysUptime;
		}
        sysUptime = ConfigLoader.formatByPattern(sysUptime,"(.*)day[s]?,\\s+(.*)hour[s]?,\\s+(.*)minute[s]?,\\s+(.*)second[s]?." );
        systemRow.set("sysUpTime", sysUptime);
	  }
      catch(Exception e){
        // Any failure while reformatting uptime is logged and the bean is still built, with
        // sysUpTime as it stood when the failure happened.
        Util.printLog("Exception in getting sys up time.");
        e.printStackTrace();
      }
      DataBean systemBean = new DataBean(systemRow); 
      beans.add(systemBean);
      Util.printLog("System Bean : "+systemBean);
    return beans;
  }

  public List getAclBeans(Device element) throws MediationException
  {
    List reqdTables = new ArrayList(1);
    reqdTables.add("ACLTable");
    reqdTables.add("AllowedMacTable");
    DataObject dataObject = loadTemplate(element, "ACLReadTemplate", reqdTables);
    return toAclBeans(dataObject);
  }
  
  /**
   * Each ACLTable row yields one bean, enabled only for status 2; status 3 stops the scan and
   * returns the beans built so far.
   */
  protected List toAclBeans(DataObject dataObject) throws MediationException
  {
    List beanList = new ArrayList(2);
    List aclRows = dataObject.getRows("ACLTable");
    for(int i=0; i<aclRows.size(); i++)
    {
      Row aclRow = (Row)aclRows.get(i);
      int status = aclRow.getInt("status");
      ACLBean aclBean=new ACLBean();
      if(status==3)
      {
        return beanList;
      }
      boolean aclStatus=false;
      if(status==2)
      {
        aclStatus=true;
      }
      aclBean.setEnableACL(aclStatus);
      // AllowedMacTable is not filtered by radio mode, so every bean gets the MACs from all its
      // rows.
      List allowedMacRows=dataObject.getRows("AllowedMacTable");
      List macList=extractMacs(aclBean,allowedMacRows);
      aclBean.setAllowedMACList(macList);    
      beanList.add(aclBean);
    }
    return beanList;
  }
  
  /**
   * MACs are reformatted with getMacPrefix, nulls are skipped and duplicates dropped, keeping
   * first-seen order; a null row list gives an empty list.
   */
  protected List extractMacs(ACLBean aclBean, List allowedMacRows)
  {
    List macList=new ArrayList(10);
    if(allowedMacRows == null)
      return macList;
    for(int i=0; i<allowedMacRows.size(); i++)
    {
      Row r = (Row)allowedMacRows.get(i);
      String retrievedMac = r.getString("macAddress");
      retrievedMac = ConfigLoader.reformatMac(retrievedMac, getMacPrefix(),4, ".");
      if(retrievedMac !=null ){
	      if(!macList.contains(retrievedMac)){
	    	  macList.add(retrievedMac);
	      }
      }
    }
    return macList; 
  } 
  
  public int updateFirmware(Device element, FirmwareBean fw, String param, ConfigResult cfgRslt) throws AgentNotReachableException, MediationException
  { 
	// firmware update is not supported
	return -1;
  }

  public String fetchFirmwareVersion(Device element) throws MediationException
  {
    String cmdToGetVersion = FirmwareConfig.getVersionOutput(element);
    // Captures the run of digits and dots that ends the version output, ignoring trailing
    // whitespace, e.g. "Version 2.1.4 " gives "2.1.4".
    Pattern pattern = Pattern.compile(".*?([\\d\\.]*)\\s*$");
    Matcher matcher = pattern.matcher(cmdToGetVersion);
    String version=null;
    if(matcher.find())
    {
      version = matcher.group(1);
    }
    Util.printLog("Current Firmware version : "+version);
    return version.trim();
  }
  
  public ConfigOperation createFirmwareConfig(Device element, FirmwareBean fw) throws MediationException
  {    
    return null;
  }
  
  public List getDeviceBeans(Device element) throws MediationException
  {
    return null;
  }
  
  /**
   * Prefix handed to reformatMac when reading MACs in extractMacs and toMobileClientBeans;
   * subclasses override it to change that formatting.
   */
  protected String getMacPrefix(){
	return "";  
  }
  
  public ConfigOperation createServicesConfig(Device element, ServicesBean servicesBean)  throws MediationException
  {
    DataObject sObj = new DataObject();
    // The bean's row is sent as is to ServicesConfigurationTemplate, mirroring getServicesBeans,
    // which wraps the first ServicesTable row.
    Row sRow=(Row)servicesBean.getData();
    sObj.addRow(sRow);
    return new ConfigOperation("ServicesConfigurationTemplate", sObj); 
  }
  
  public List getServicesBeans(Device element) throws MediationException
  {
	 List beanList=new ArrayList(3);
	 DataObject servicesDataObj=TemplateDataFetcher.fetch(element, "ServicesConfigurationTemplate");
	Util.printLog("Services dataObj : "+servicesDataObj);
	Row servicesRow=servicesDataObj.getFirstRow("ServicesTable");
	ServicesBean servicesBean=new ServicesBean(servicesRow);
	beanList.add(servicesBean);
	 return beanList;
  }
  
  /**
   * Every DataCollectionTable row becomes a bean, and an Ethernet row, if present, is renamed into
   * that table with radioIndex 0 and appended last.
   */
  public AbstractBean[] getDataCollectionBeans(Device element, int beanType) throws MediationException
  {
    DataObject dO = TemplateDataFetcher.fetch(element, "DataCollectionTemplate");
    Util.printLog("DataObj is "+dO);
    List dataBeansList = dO.getRows("DataCollectionTable");
    List beanList = new ArrayList(10);
    for (int i = 0; i < dataBeansList.size(); i++) {
      Row row = (Row)dataBeansList.get(i);
      DataBean daBean = new DataBean(row);
      beanList.add(daBean);
    }
    Row ethernetRow = dO.getFirstRow("EthernetDataCollectionTable");
    if(ethernetRow!=null)
    {
      ethernetRow.setTableName("DataCollectionTable");
      ethernetRow.set("radioIndex", 0);
      DataBean eDataBean=new DataBean(ethernetRow);
      beanList.add(eDataBean);
    }
    return Util.returnAsArray(beanList);
  }
  
  /**
   * createAclConfig writes status and allowed-MAC rows once per mode returned here, and this class
   * returns mode 1 alone.
   */
  protected int[] supportedRadioModes()
  {
	 return new int[]{1};   
  }
}
