package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.TftpCredentials;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.ServicesBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.ConfigDataFetcher;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResultParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EricssonDOFetcher_ABS2200 extends ConfigBase
{
	public EricssonDOFetcher_ABS2200()
	{

	}

	/**
	 * <code>buildExpressTemplate</code> takes the ExpressBean
	 * and populates the <code>ExpressConfigurationTemplate</code> template
	 * with the values present in the expressBean.
	 * @param device
	 * @param expressBean
	 * @return ConfigOperation with values present in the expressBean populated in it
	 * @throws MediationException
	 */
	public ConfigOperation buildExpressTemplate( Device device ,ExpressBean expressBean  ) throws MediationException
	{
		DataObject dataObject = new DataObject();
		// The bean's row is copied rather than added directly, so the quoting below never changes
		// the caller's ExpressBean.
		Row templateRow = (Row) expressBean.getData();
		Row row = new Row( templateRow.getTableName() );
		row.copyValues( templateRow );
		dataObject.addRow(row);
		ConfigOperation configOperation = new ConfigOperation( "ExpressConfigurationTemplate", dataObject );
		// The three system strings are wrapped in double quotes so that values containing spaces
		// reach the device command as a single argument. The quoting is applied to the copy in
		// row, never to the bean's own row.
		row.set( "sysName" , "\"" + row.getString("sysName") + "\"" );
		row.set( "sysLocation" , "\"" + row.getString("sysLocation") + "\"" );
		row.set( "sysContact" , "\"" + row.getString("sysContact") + "\"" );

		if(!row.isColumnPresent("gatewayIP"))
		{
			return configOperation;
		}
		applyGatewayIp(device, row);
		return configOperation;
	}

    /**
     * The column that receives the gateway depends on the live device: "eGatewayIP" when the
     * device reports a gateway named "default" (gwName present), otherwise "nGatewayIP". This
     * costs an extra GetExpressTemplate round trip on every express build that carries a
     * gatewayIP.
     */
    private void applyGatewayIp(Device device, Row row) throws MediationException {
        Row gwRow = new Row( "ExpressBeanTable" );
        gwRow = EricssonDOFetcher_ABS2200.applyGatewayInfo(device,gwRow);
		String gatewayValue = row.getString("gatewayIP");
		String columnName = "nGatewayIP";
		if( gwRow.isColumnPresent("gwName") )
		{
			columnName = "eGatewayIP";
		}
		row.set( columnName, gatewayValue );
    }

	/**
	 * <code>buildRadioTemplate</code> populates the <code>RadioConfigurationTemplate</code>
	 * template with the settings present in the radioBean
	 * @param device
	 * @param radioBean
	 * @return ConfigOperation with values present in the radioBean
	 * @throws MediationException
	 */
	public ConfigOperation buildRadioTemplate( Device device , RadioBean radioBean ) throws MediationException
	{
		ConfigOperation cOperation = EricssonHelper.buildRadioOperation( device, radioBean );
		Row row = cOperation.getDataObject().getFirstRow( "RadioConfigurationTable" );

		// The list is fetched with fetchAll false so that each radio is parsed only for its name,
		// channel and mode. This skips the MAC and power-level queries.
		List <RadioBean> list = fetchRadioBeanList( device, false);

		int radioMode = radioBean.getRadioMode();
		String radioName = findRadioName( device,radioMode, list );
		if( radioName == null )
			throw new MediationException( "Radio is not available" );
		row.set("radioName" , radioName );

		// "shutdown" is only written when the built operation already carries that column. It is
		// set to "enabled" when the radio is on and to "disabled" otherwise.
		if( row.isColumnPresent( "shutdown" ) )
		{
			row.set( "shutdown", "disabled" );
			if( radioBean.isRadioEnabled() )
			{
				row.set( "shutdown", "enabled" );
			}
		}
		RadioConfigHelper.updateRadioRow( device, row );

		Util.printLog(cOperation);

		return cOperation ;
	}

	/**
	 * Returns the radioName of the last bean in the list whose radio mode matches, or null when
	 * none match. An empty list therefore yields null, which the caller reports as "Radio is not
	 * available".
	 */
	private static String findRadioName( Device device, int radioMode, List <RadioBean> list )
	{
		RadioBean radioBean;
		Row radioRow;
		String radioName = null;
		for( int i=0; i<list.size() ; i++ )
		{
			radioBean = list.get( i );
			if( radioBean.getRadioMode() !=  radioMode )
			   continue;
			radioRow = (Row) radioBean.getData();
			radioName = radioRow.getString( "radioName" );
		}
		return radioName;
	}

	/**
	 * <code>findRowIndex</code> finds the index value of the given row in the resultList
	 * @param resultList
	 * @param row
	 * @return index of the given row in the resultList
	 */
	public int findRowIndex( List resultList, Row row )
	{
		return EricssonHelper.findRowIndex( resultList, row );
	}

	/**
	 * <code>getPowerLevelRange</code> returns the minimum and maximum power levels supported by the
	 * radio named in the given row.
	 * <p>
	 * <b>Implementation</b><br>
	 * <code>GetPowerList</code> command has been executed with the radioName extracted from the given row.
	 * And the result obtained is parsed to fetch the range of power levels supported by the radio.
	 * <p>
	 * 
	 * @param device
	 * @param row
	 * @return List holding the minimum and maximum power level, empty if the output could not be parsed
	 * @throws MediationException
	 */
	public List getPowerLevelRange( Device device, Row row ) throws MediationException
	{
		String radioName = (String) row.getAsString("radioName");		
		List powerRange = new ArrayList( 5 );

		DataObject dataObject = new DataObject();
		Row templateRow = new Row( "PowerListTable" );
		templateRow.set( "radioName" , radioName );
		dataObject.add( templateRow );
		ConfigOperation configOperation = new ConfigOperation( "GetPowerList", dataObject );
		ConfigResult configResult = ConfigExecutor.execute( configOperation, device );
		Map attributeResult = configResult.getAttributeResult();
		String attrName = "powerList";
		// This assumes the "powerList" attribute is always present in the result. If it is absent,
		// this line throws a NullPointerException.
		String powerList = ( (CmdResult) attributeResult.get( attrName ) ).getCommandOutput();

		// The lazy prefix skips to the first comma, and the greedy first group then runs up to the
		// last hyphen. For example, "x,5.5-20" gives 5.5 and 20, which are truncated to the levels
		// 5 and 20. Output with no comma or hyphen leaves the returned list empty.
		Pattern pattern = Pattern.compile( ".*?,(.*)-(.*)" );
		Matcher matcher = pattern.matcher( powerList );
		if( !matcher.find() )
			return powerRange;
		Integer minLevel = new Integer( Float.valueOf( (String)matcher.group(1) ).intValue() );
		Integer maxLevel = new Integer( Float.valueOf( (String)matcher.group(2) ).intValue() );
		powerRange.add( minLevel );
		powerRange.add( maxLevel );
		return powerRange;
	}

	/**
	 * <code>buildSsidTemplate</code> builds the SSID configuration operation from the settings
	 * given in the SSIDBean.
	 * 
	 * @param device
	 * @param ssidBean
	 * @return ConfigOperation build from SSIDBean for ericsson device
	 * @throws MediationException
	 */ 
	public ConfigOperation buildSsidTemplate( Device device, SSIDBean ssidBean ) throws MediationException
	{
		return TemplateHelper.buildSsidOperation( device, ssidBean );
	}

	/**
	 * Radius configuration is not built for these devices.
	 * @param device
	 * @param radiusBean
	 * @return null
	 */
	public ConfigOperation buildRadiusTemplate( Device device, RadiusBean radiusBean ) throws MediationException
	{
		return null;
	}

	/**
	 * Radius list configuration is not built for these devices.
	 * @param device
	 * @param radiusBeanList
	 * @return null
	 * @throws MediationException
	 */
	public ConfigOperation buildRadiusListTemplate( Device device, RadiusBeanList radiusBeanList ) throws MediationException
	{
		return null;
	}

	/**
	 * <code>buildVlanTemplate</code> populates the <code>VLANConfigurationTemplate</code> with 
	 * the vlan information present in the vlanBean
	 * @param device
	 * @param vlanBean
	 * @return ConfigOperation by populating values present on the vlanBean
	 * @throws MediationException
	 */
	public ConfigOperation buildVlanTemplate( Device device, VLANBean vlanBean ) throws MediationException
	{
		DataObject dataObject = new DataObject();
		ConfigOperation configOperation = new ConfigOperation( "VLANConfigurationTemplate", dataObject );
		int operationType = vlanBean.getOperationType();
		int vlanid = vlanBean.getVLANID();
		// A VLAN id of -1 yields an operation with an empty DataObject, so nothing is configured.
		// The model check below is not reached in that case.
		if( vlanid == -1 )
			return configOperation;
		int model = device.getModel();
		if( model == 503 )
			throw new MediationException( "VLAN is not supported by Ericsson ABS 1000." );

		// Operation type 3 adds the device's own VLAN rows and type 1 adds the bean's VLAN rows.
		// Any other type returns an empty operation.
		if( operationType == 3 )
		{
			TemplateHelper.addDeviceVlanRows( device, vlanBean, dataObject, false );
		}
		if( operationType == 1 )
		{
			TemplateHelper.addVlanRows( dataObject, vlanBean, null, false );
		}
		return configOperation;
	}

    /**
     * Returns null when neither community column is set, and applyTrapRows fetches the service
     * data itself in that case. For each community that is set, a changed value reuses the
     * device's existing community name, or "WiFiMed_<column>" when none exists. A CommDeleteTable
     * row for the old name is queued so the community can be recreated with the new value.
     */
    private DataObject applySnmpCommunities(Device device, ServicesBean servicesBean, DataObject configDO) throws MediationException {
        Row bean = (Row) servicesBean.getData();
        DataObject result = null;
        if(bean.isColumnPresent("readCommunity") || bean.isColumnPresent("writeCommunity")){
            result = fetchServiceData(device, null);
            List snmpCommunities = result.getRows("SNMPTable");
            String commonNames[] = new String[]{"readCommunity","writeCommunity"};
            for (int i = 0; i < commonNames.length; i++) {
                if(bean.isColumnPresent(commonNames[i])){
                    Row commRow = findManagerCommunityRow(commonNames[i],snmpCommunities,bean);
                    String old_community = null;
                    String commName = "WiFiMed_"+commonNames[i];
                    if(commRow != null){
                        old_community = commRow.getString("community");
                        commName = commRow.getString("commName");
                    }

                    // An unchanged community value adds nothing. The "<column>Name" field is only
                    // set when the value actually changes.
                    if(!bean.getString(commonNames[i]).equals(old_community)){
                        bean.set(commonNames[i]+"Name",commName);
                        if(commRow != null){
                            Row toDelete = new Row("CommDeleteTable");
                            configDO.add(toDelete);
                            toDelete.set("commName",commRow.getString("commName"));
                        }

                    }
                }
            }
        }
        return result;
    }

    private void applyTrapConfig(Device device, ServicesBean servicesBean, DataObject configDO) throws MediationException {
        DataObject disabledTraps = applySnmpCommunities(device, servicesBean, configDO);
        applyTrapRows(device, servicesBean, configDO, disabledTraps);
    }

    /**
     * Returns the default traps that are not in the given list, keeping the order of the defaults.
     * A null list would throw here.
     */
    private List listMissingTraps(List selected) {
        List toEnable  = new ArrayList(5);
        String defaultTraps[] = new String[]{"coldStart","absGenInfo","absStateInfo",
        "absUpgradeFail","absHeartbeat"};
        for (int i = 0; i < defaultTraps.length; i++) {
            if(!selected.contains(defaultTraps[i])){
                toEnable.add(defaultTraps[i]);
            }
        }
        return toEnable;
    }

    private List getTrapNames(List traps) {
        List disableTraps = new ArrayList(5);
        for (int i = 0; i < traps.size(); i++) {
            Row trap = (Row) traps.get(i);
            disableTraps.add(trap.getAsString("SNMPtrap"));
        }
        return disableTraps;
    }

    /**
     * When traps are enabled, each trap the device currently lists as disabled gets a
     * TrapEnableTable row. When traps are disabled, each default trap not yet disabled gets a
     * TrapDisableTable row. Nothing is added unless "trapEnable" is present in the bean.
     */
    private void applyTrapRows(Device device, ServicesBean servicesBean, DataObject configDO, DataObject disabledTraps) throws MediationException {
        Row bean = (Row) servicesBean.getData();
        if(bean.isColumnPresent("trapEnable")){
            if(disabledTraps == null){
                disabledTraps = fetchServiceData(device, null);
            }
            List disableTraps = disabledTraps.getRows("DisabledTrapsListTable");
            List selTraps = getTrapNames(disableTraps);

            String table = "TrapEnableTable";
            if(servicesBean.isTrapEnable()){}
            else{
                table = "TrapDisableTable";
                selTraps = listMissingTraps(selTraps);
            }
            for (int i = 0; i < selTraps.size(); i++) {
                String trap = (String) selTraps.get(i);
                Row enableRow = new Row(table);
                enableRow.set("trapName",trap);
                configDO.add(enableRow);
            }
        }
    }

    private Row findManagerCommunityRow(String commName, List snmpCommunities, Row bean) {
        Row manComm = null;
        for (int i = 0; i < snmpCommunities.size(); i++) {
            Row comm = (Row) snmpCommunities.get(i);
            if("0.0.0.0".equalsIgnoreCase(comm.getAsString(("Manager")))){
                if(commName.equalsIgnoreCase(comm.getString("commType"))){
                    manComm = comm;
                    break;
                }
            }
        }
        return manComm;
    }

    /**
	 * <code>buildServicesTemplate</code> populates the <code>ServicesConfigurationTemplate</code>
	 * with the values present in the ServiceBean
	 * @param device
	 * @param servicesBean
	 * @return ConfigOperation with the values present in the ServicesBean
	 * @throws MediationException
	 */
	public ConfigOperation buildServicesTemplate( Device device, ServicesBean servicesBean ) throws MediationException
	{
		DataObject configDO = new DataObject();
		Row bean = (Row) servicesBean.getData();
		// The bean's own row is added, so the community-name and trap-name updates made below
		// change the caller's ServicesBean as well.
		configDO.addRow( bean );
        applyTrapConfig(device, servicesBean, configDO);

        // The fixed trap name "WiFiMed_Trap" is deleted first and then set on the bean row, so a
        // destination and community change replaces the existing entry instead of adding a
        // duplicate. fetchServicesBeans reads back only this name.
        if(bean.isColumnPresent("trapDestination") && bean.isColumnPresent("trapCommunity")){
            Row toDel = new Row("TrapCommDeleteTable");
            configDO.addRow(toDel);
            toDel.set("trapName","WiFiMed_Trap");
            bean.set("trapName","WiFiMed_Trap");
        }

        return new ConfigOperation( "ServicesConfigurationTemplate", configDO );
	}

	/**
	 * <code>buildAclTemplate</code> is not supported in <code>ABS</code> series devices
	 * @param device
	 * @param aclBean
	 * @return never returns normally
	 * @throws MediationException always, as ACL configuration is not supported
	 */
	public ConfigOperation buildAclTemplate( Device device, ACLBean aclBean ) throws MediationException
	{
		throw new MediationException( "ACL Configuration not supported by Ericsson ABS devices." );
	}
	/**
	 * <code>buildFirmwareTemplate</code> populates the <code>FirmwareUpgradeTemplate</code> with the values present in the
	 * firmwareBean
	 * @param device
	 * @param firmwareBean
	 * @return ConfigOperation with the values present in the firmwareBean, or null if it could not be built
	 * @throws MediationException
	 */
	public ConfigOperation buildFirmwareTemplate( Device device, FirmwareBean firmwareBean ) throws MediationException
	{
		try
		{
			TftpCredentials tftpCredentials = firmwareBean.getTftpCredentials();
			String bootImage = firmwareBean.getBootFilePath();
			String standAloneImage = firmwareBean.getImageFilePath();

			Row firmwareRow = new Row("FirmwareUpgradeTable");
			DataObject dataObject = new DataObject();
			dataObject.addRow( firmwareRow );
			
			// Both paths must be non-null, while an empty string only omits its URL. Any failure
			// here, including this one, is printed and turned into a null return rather than a
			// MediationException.
			if( bootImage == null || standAloneImage == null )
				throw new Exception( "Specify a valid image file name to upgrade firmware" );
			
			if( bootImage != null && ! bootImage.equals("") )
			{
				firmwareRow.set("bootTftpURL" , "tftp://" + tftpCredentials.getServerName() + "/" +bootImage );
			}
			if( standAloneImage != null && ! standAloneImage.equals("") )
			{
				firmwareRow.set("imgTftpURL" , "tftp://" + tftpCredentials.getServerName() + "/" +standAloneImage );
			}
			return new ConfigOperation( "FirmwareUpgradeTemplate", dataObject );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * <code>getBeansByType</code> fetches the configured values of different features from the device and
	 * returns as array of beans.
	 * 
	 * <br><br><b>Implementation</b><br><br>
	 * Fetching of configuration details depends on the type value.
	 * <br> For example, for the radio type the radio details will be fetched from the device and the same will be built 
	 * 	into a list of RadioBeans. A particular CLI is executed on the device for fetching each feature's configuration.
     * The result obtained will be parsed and set into the appropriate bean based on the type.
     * 
	 * @param device
	 * @param type
	 * @return AbstractBean[] built from various conditions
	 * @throws MediationException if the type is not supported
	 */
	public AbstractBean[] getBeansByType( Device device, int type ) throws MediationException
	{
		List aBeans = new ArrayList( 10 );
		String templateName;
		if( type == 9 )
		{
			aBeans = fetchApBeans( device );
		}
		else if( type == 1 )
		{
			aBeans = fetchRadioBeans( device);
		}
		else if( type == 3 )
		{
			aBeans = fetchSsidBeans( device );
		}
		else if(  	type == 8 )
		{
			aBeans = fetchNeighbourAps(device);
		}
		else if( type == 2 )
		{
			aBeans = fetchTemplateBeans( device );
		}
		else if( type == 5 )
		{
			aBeans = fetchVlanBeans( device ); //Get the vlan details
		}
		else if( type == 6 )
		{
			aBeans = fetchMobileClients( device );
		}
		else if( type == 7 )
		{
			aBeans = fetchExpressBeans( device );
		}
		else if ( type == 10 )
		{
			aBeans = fetchServicesBeans( device );
		}
		else
		{
			templateName = getTemplateName( type );
			throw new MediationException( templateName + " Template is not supported for " + device );
		}

		Util.printLog( "Bean List is "+ aBeans );
		return Util.returnAsArray( aBeans ); 
	}
	/**
	 * The type maps to an index as type-1, so type 1 is "Radio" and type 10 is "Services". Values
	 * outside 1..10 give null, which appears as "null Template" in the error message.
	 */
	private static String getTemplateName( int type )
	{
		String[] templateNames = { "Radio", "Radius", "SSID", "Acl", "Vlan", "Mobile client","Express", "Neighbour AP", "System", "Services" };
		int count = templateNames.length;
		String templateName = null;
		for( int i=0; i<count; i++ )
		{
			if( type -1 == i )
			{
				templateName = templateNames[ i ];
				break;
			}
		}
		return templateName;
	}

	/**
	 * <code>fetchRadioBeans</code> returns the list of RadioBeans built from the output obtained after
	 * executing a CLI to fetch the radio details configured in the device.
     * @param device
     * @return List of RadioBeans
     * @throws MediationException
     */
	private static List fetchRadioBeans( Device device ) throws MediationException
	{
		return fetchRadioBeanList(device, true);
	}

    static List fetchRadioBeanList(Device device, boolean fetchAll) throws MediationException {
        String command = "GetRadioList";
        String identifier = "RadioListTable";
        String attributeAlias="radioList";
        Object result =  EricssonHelper.executeCommand( device, command, identifier, attributeAlias );
        String resultStr = (String)result;
        // Splitting by "Port" gives one entry per radio. Its key becomes the radio index and the
        // first value becomes the radio name. The index list and the later result list are matched
        // by position.
        HashMap radioDetails = EricssonHelper.splitByKey( resultStr, "Port" );
        List ifIndexList = new ArrayList( 10 );
        DataObject dataObject = new DataObject();
        Row row;
        Set  set = radioDetails.entrySet();
        Map.Entry entry;
        for( Iterator I = set.iterator(); I.hasNext(); )
        {
            entry = (Map.Entry)I.next();
            ifIndexList.add( (String)entry.getKey() );
            List ifList = (List)entry.getValue();
            String radioName = (String) ifList.get(0);
            row = new Row( "RadioTable" );
            row.set( "radioName", radioName );
            dataObject.addRow( row );
        }
        command = "GetRadioTemplate";
        identifier = "radio_details";
        ConfigOperation configOperation = new ConfigOperation( command, dataObject );
        result = EricssonHelper.executeOperation( configOperation, device, identifier );
        List powerList = EricssonHelper.toResultList( result );
        return buildRadioBeans( device,powerList, ifIndexList , fetchAll);
    }

	/**
	 * <code>buildRadioBeans</code> builds into list of RadioBeans by iterating through the powerList.
	 * 
	 * <br><br><b>Implementation</b><br>
	 * Each string in the powerList are successively passed to parseRadioBean and the RadioBean returned is
	 * added as an element in list and returned as a whole. The index value of radio is extracted from ifIndexList and set into same
	 * object.
	 * @param device
	 * @param powerList
	 * @param ifIndexList
	 * @return List of RadioBeans
	 * @throws MediationException
	 */
	private static List buildRadioBeans( Device device, List powerList, List ifIndexList, boolean fetchAll ) throws MediationException
	{
		List beanList = new ArrayList( 10 );
		String resultStr;
		RadioBean radioBean;
		String ifIndexStr;
		int index;
		// This relies on GetRadioTemplate returning one result per radio in the same order as
		// ifIndexList. A shorter index list throws IndexOutOfBoundsException. A radio that cannot
		// be parsed adds a null element.
		for( int i=0; i<powerList.size(); i++ )
		{
			resultStr = (String) powerList.get( i );
			ifIndexStr = (String) ifIndexList.get( i );
			index = Integer.parseInt( ifIndexStr );
			radioBean = parseRadioBean( index, resultStr, device, fetchAll );
			beanList.add( radioBean );
		}
		return beanList;
	}

	/**
	 * <code>parseRadioBean</code> builds a RadioBeans out of the string buffer passed to 
	 * it.
	 * <br><br><b>Implementation</b><br>
	 * The string buffer is parsed using ResultParser methods and fetches the values for various attributes
	 * enlisted in RadioBean. Then those values are set on the RadioBean object.
	 * @param index
	 * @param str
	 * @return RadioBean version of AbstractBean built from the string buffer, or null if it could not be parsed
	 * @throws MediationException 
	 */
	private static RadioBean parseRadioBean( int index, String str, Device device, boolean fetchAll ) throws MediationException
	{
		RadioBean radioBean;
		String[] hashKeys = { "DefaultChannel","Output Power","Transmit Rate","Enabled","RTS Threshold","Fragmentation Threshold" };
		String regionNameStr = "Wireless Radio";
		String delimiter = ":";
		String radioName;
		int radioMode;
		ResultParser phraser = ResultParser.parse( str, regionNameStr, delimiter );
		boolean parserSuccess = phraser.isParsed();
		if( ! parserSuccess )
		{
			Util.printLog( "Radio Bean not constructed" );
			return null;
		}

		radioBean = new RadioBean();
		radioBean.setRadioIndex( index );

		radioName = phraser.getValue( regionNameStr );
		Row radioBeanRow = (Row) radioBean.getData();
		radioBeanRow.set( "radioName", radioName );
		
		int channelInd = phraser.getIntValue( "DefaultChannel" );
		radioBean.setChannel( channelInd );

		// A default channel of 14 or below is treated as mode 0, and any higher channel as mode 1.
		// For example, channel 6 gives mode 0 and channel 36 gives mode 1.
		radioMode = 1;
		if( channelInd <= 14 )
		{
			radioMode = 0;
		}
		radioBean.setRadioMode( radioMode );

		if( ! fetchAll )
			return radioBean;
			
		EricssonHelper.populateRadioBean( radioBean, phraser, hashKeys, delimiter );
		
		//Get the AutoChannel attribute
		boolean autoChannel = phraser.getBooleanValue( "AutoChannel" );
		radioBean.setAutoChannelSelectionEnable( false );
		if( autoChannel )
		{
			radioBean.setAutoChannelSelectionEnable( true );
		}

		String radioMac = fetchMacAddress(device);
		radioBean.setRadioMac( radioMac );
		
		// The power level is derived from the range queried through GetPowerList for this radio's
		// name. This costs a device round trip per radio when fetchAll is true.
		int powerLevel = RadioConfigHelper.findPowerLevel( ConfigBase.getFetcher( device ).getPowerLevelRange( device, radioBeanRow ), radioBean.getTransmitPower() );
		radioBeanRow = (Row) radioBean.getAllData();
		radioBeanRow.set("transmitPowerLevel" , powerLevel );
		return radioBean;
	}

    private static String fetchMacAddress(Device device) throws MediationException {
        Object result;//Get the AP MAC address alone
        String command = "GetAPInfoTemplate";
        String identifier = "APTable";
        String aliasName = "ap_details";
        result = EricssonHelper.executeCommand( device, command, identifier, aliasName );
        String resultStr = (String)result;

        String extractKey = "system info";
        String delimiter = ":";
        ResultParser phraser = ResultParser.parseSection( resultStr, extractKey, delimiter, true, true );

        boolean parserSuccess = phraser.isParsed();
        if( ! parserSuccess )
        {
        	Util.printLog( "AP Bean not constructed" );
        	return null;
        }
        return phraser.getValue("MAC address");
    }

    static HashMap fetchRadioAndTransportMap(Device device) throws MediationException {
        String command = "GetRadioSSIDTemplate";
        String attributeAliases[] = { "radioList", "transportList" };
        DataObject dataObject = new DataObject();
        Row ssidTable = new Row("RadioSSIDTable");
        dataObject.addRow( ssidTable );
        ConfigOperation operation = new ConfigOperation(command,dataObject);
        Object results[] = (Object[]) EricssonHelper.executeForAliases( operation,device,attributeAliases );

        String keyValue = "Port";
        String result = (String) results[0];
        HashMap radioDetails = EricssonHelper.splitByKey(result, keyValue);

        keyValue = "Radio";
        String transportResult = (String)results[1];
        HashMap transportDetails = EricssonHelper.splitByKey( transportResult, keyValue );

        return EricssonHelper.mergeDetails( radioDetails, transportDetails );
    }

    /**
	 * <code>fetchApBeans</code> fetches the configuration details of the Ap present in device and returns
	 * them as a list holding the AP bean
	 * @param device
	 * @return List holding the AP bean
	 * @throws MediationException
	 */
	List fetchApBeans( Device device ) throws MediationException
	{
		boolean fetchAll = false;
		return (List)fetchApInfo( device , fetchAll );
	}
	Object fetchApInfo( Device device, boolean rawValue ) throws MediationException
	{
		List aBeans = new ArrayList( 10 );
		String resultStr;
		Object result;
		String command = "GetAPInfoTemplate";
		String identifier = "APTable";
		String aliasName = "ap_details";
		result = EricssonHelper.executeCommand( device, command, identifier, aliasName );
		resultStr = (String)result;

		if( rawValue )
			return resultStr;
		aBeans.add( EricssonDOFetcher.parseSystemInfo( device, resultStr ) );
		return aBeans;
	}

	/**
	 * <code>fetchSsidBeans</code> executes the CLI command related to SSID and
	 * fetches the list of ssids configured and built into list of SSIDBeans
	 * @param device
	 * @return List of SSIDBeans built from the string returned.
	 * @throws MediationException
	 */
	static List fetchSsidBeans( Device device ) throws MediationException
	{
		boolean fetchAll = true;
		boolean fetchListOnly = false;
		return fetchSsidBeanList(device, fetchAll, fetchListOnly );
	}
	static List fetchSsidBeanList(Device device, boolean fetchAll, boolean fetchListOnly ) throws MediationException
	{
		String command;
		// Executes GetRadioSSIDTemplate once, then splits the "radioList" output by "Port" and the
		// "transportList" output by "Radio" and merges the two maps. The first output pairs with
		// "radioList" and the second with "transportList", so the alias array order must match how
		// the results are read.
		Object result;
		HashMap radioAndTransportMap = fetchRadioAndTransportMap( device );
		Set entrySet = radioAndTransportMap.entrySet();
		Iterator I = entrySet.iterator();
		Map.Entry entry;
		String transportName;
		List entireList = null;
		List beanList = null;
		int radioIndex;
		DataObject dataObject = new DataObject();
		Row row;
		// The dataObject is cleared for each radio, so each iteration queries only that radio's
		// transports. The beans of every radio that returned a result are collected, and the
		// result is null when the map is empty.
		while( I.hasNext() )
		{
			entry = (Map.Entry)I.next();
			radioIndex = Integer.parseInt( (String)entry.getKey() );
			entireList = (List)entry.getValue();
			// With fetchListOnly set, the transport list of the first map entry is returned at
			// once and no SSID query is run.
			if( fetchListOnly )
				return entireList;
			dataObject.clear();
			for( int i=0; i<entireList.size(); i++ )
			{
				row = new Row( "SSIDTable" );
				transportName = (String)entireList.get( i );
				row.set( "transportName", transportName );
				dataObject.addRow( row );
			}

			command = "GetSSIDTemplate";
			ConfigOperation configOperation = new ConfigOperation( command, dataObject );
			String identifier = "ssid_details";
			result = EricssonHelper.executeOperation( configOperation, device, identifier );

			if( result == null)
				continue;
			List resultArray = EricssonHelper.toResultList( result );
			if( beanList == null )
				beanList = new ArrayList( 10 );
			beanList.addAll( buildSsidBeans( device, resultArray, fetchAll, radioIndex ) );

		}
        return beanList;
	}

    private static List buildSsidBeans(Device device, List ssidDetails, boolean fetchAll, int radioIndex) throws MediationException {
        List beanList = new ArrayList( 10 );
        SSIDBean ssidBean = null;
        Object [] wepConfig = SsidHelper.fetchWepConfig(device);
        // The radio list and WEP settings are fetched once per call and shared by every SSID built
        // below.
        List radioList = fetchRadioBeanList(device, false);
        for( int i=0; i<ssidDetails.size(); i++ )
        {
        	String resultStr = (String) ssidDetails.get( i );
            ssidBean = SsidHelper.parseSsidBean( resultStr, device, fetchAll );
            ssidBean.setRadioIndex( radioIndex );
            SsidHelper.applyRadioDetails( ssidBean, radioList, radioIndex );
            if( fetchAll )
            {
                SsidHelper.applyWepConfig(device, ssidBean, wepConfig);
            }
        	beanList.add( ssidBean );
        }
        return beanList;
    }

    /**
	 * <code>fetchNeighbourAps</code> fetches the list of neighbourAps information from the device and is
	 * built into list of DataBean with NeighbourAPTable type
	 * @param device
	 * @return List of NeighbourAP details as DataBean
	 * @throws MediationException
	 */
	private List fetchNeighbourAps(Device device)throws MediationException
	{
		String command = "GetNeighbourAPTemplate";
		String identifier = "NeighbourAPTable";
		String attrName = "neighbour_details";
		Object results = EricssonHelper.executeCommand( device, command, identifier, attrName );

		String split = "SSID";
		String delimiter = "\t";
		boolean isApperance = true;
		ResultParser phraser = ResultParser.parseTable( (String)results, split, delimiter, isApperance );
		List result = phraser.getResultList();
		return parseNeighbourAps( result );
	}
	
	private List parseNeighbourAps(List infoList) 
	{
        List beanList = new ArrayList( 10 );
		HashMap resultMap;
		Collection values;
		Iterator I;
		List bssidInfo;
		DataBean dataBean;
		String macAddress;
		String ssid = null;
		int signal;
		String channel;
		Row row;

		for( int i=0; i<infoList.size(); i++ )
		{
			resultMap = (HashMap)infoList.get( i );
			values = resultMap.values();
			I = values.iterator();
			while( I.hasNext() )
			{
				bssidInfo = (List)I.next();
				macAddress = (String)bssidInfo.get( 0 );
				channel = (String)bssidInfo.get( 1 );
				signal = Integer.parseInt( ( (String)bssidInfo.get( 2 ) ) );
				// The SSID column is optional. When a row has four or fewer fields, ssid is null.
				ssid = null;
				if( bssidInfo.size() > 4 )
					ssid = (String)bssidInfo.get( 4 );
				row = new Row( "NeighbourAPTable" );
				dataBean = new DataBean( row );
				row.set( "macAddress", macAddress );
				row.set( "channel", channel );
				row.set( "ssid", ssid );
				row.set( "signalStrength", signal );
				beanList.add( dataBean );
			}
		}	
		return beanList;
	}

    /**
	 * <code>fetchMobileClients</code> executes the command to fetch mobile clients details and returns
	 * the result as list of beans
	 * @param device
	 * @return List of mobile client beans
	 * @throws MediationException
	 */
	List fetchMobileClients( Device device ) throws MediationException
	{
		String command = "GetMobileClientTemplate";
		String identifier = "MobileClientTable";
		String identifierStr = "mobile_details";
		Object results = EricssonHelper.executeCommand( device, command, identifier, identifierStr  );

		String extractKey = "RSSI";
		String delimiter = "\t";
		boolean isApperance = true;
		ResultParser phraser = ResultParser.parseTable( (String)results, extractKey, delimiter, isApperance );

		List result = phraser.getResultList();
		return EricssonDOFetcher.parseMobileClients( result, extractKey );
	}

    /**
	 * <code>fetchDataCollectionBeans</code> executes GetDataCollectionTemplate once for the wireless
	 * transports and once for the LAN transport, then parses the results into DataBeans.
	 * <br><br><b>Implementation</b><br>
	 * The wireless traffic details and the LAN traffic details are fetched and parsed separately;
	 * a failed fetch is logged and skipped.
	 * @param device
	 * @param index
	 * @return AbstractBean[] of traffic DataBeans
	 * @throws MediationException
	 */
	public AbstractBean[] fetchDataCollectionBeans(Device device, int index)throws MediationException
	{
		HashMap radioIpTransportMap = fetchRadioAndTransportMap( device );
		Set entrySet = radioIpTransportMap.entrySet();
		Iterator I = entrySet.iterator();
		Map.Entry entry;
		String radioIndex;
		String transportName;
		List transportNames;
		
		DataObject dataObject = new DataObject();
		Row row;
		while( I.hasNext() )
		{
			entry = (Map.Entry) I.next();
			radioIndex = (String) entry.getKey();
			transportNames = (List) entry.getValue();
			for( int i=0; i<transportNames.size(); i++ )
			{
				row = new Row( "DataCollectionTable" );
				transportName = (String) transportNames.get( i );
				row.set( "transportName", transportName );
				dataObject.addRow( row );
			}
		}

		ConfigOperation configOperation = new ConfigOperation( "GetDataCollectionTemplate", dataObject );
		String attrName = "datacollection_details";
		Object results1 = null;
		try
		{
			results1 = EricssonHelper.executeOperation( configOperation, device, attrName );
		}catch( Exception e )
		{
			Util.printLog( "Fetching WLAN traffic details failed "+e );
			e.printStackTrace();
		}

        // Clearing the shared dataObject reuses the same operation for the single "LanTransport"
        // row. Each fetch failure is only logged, which leaves that result null.
        dataObject.clear();
		row = new Row( "DataCollectionTable" );
		transportName = "LanTransport";
		row.set( "transportName", transportName );
		dataObject.addRow( row );

		Object results2 = null;
		try
		{
			results2 = EricssonHelper.executeOperation( configOperation, device, attrName );
		}
		catch( Exception e )
		{
			Util.printLog( "Fetching LAN traffic details failed "+e );
			e.printStackTrace();
		}
		List beanList = buildTrafficBeans( radioIpTransportMap, results1, results2 );
		return Util.returnAsArray( beanList );
	}

    /**
     * For each radio, one wireless bean with that radio's index and one Ethernet bean with index 0
     * are built. Each is skipped when its result is null. Each radio's beans accumulate the full
     * result list, not only that radio's transports.
     */
    private List buildTrafficBeans(HashMap radioIpTransportMap, Object results1, Object results2) {
        List beanList = new ArrayList( 10 );
        DataBean dataBean;
        Set entrySet = radioIpTransportMap.entrySet();
        Iterator I = entrySet.iterator();
        Map.Entry entry;
        String radioIndex;
        int radioIndexInt;
        Object[] results;
        while( I.hasNext() )
        {
            entry = (Map.Entry) I.next();
            radioIndex = (String) entry.getKey();
            radioIndexInt = Integer.parseInt( radioIndex );
            int[] radioIndexes={ radioIndexInt, 0 };
            results = new Object[]{ results1, results2 };
            String[] extractKeys = { "Wireless Status", "Ethernet Status" };
            long[] trafficStats;
            for( int i=0; i<2; i++ )
            {
                List trafficList;
                if(results[i] == null)
                {
                    continue;
                }
                trafficStats=new long[]{0,0,0,0};
                trafficList = (List) EricssonHelper.toResultList( results[i] );
                accumulateTraffic( trafficList, trafficStats, extractKeys[i] );
            
                dataBean = buildTrafficBean( trafficStats, extractKeys[ i ], radioIndexes[ i ]);
                beanList.add( dataBean );	
            }
        }
        return beanList;
    }

    private void accumulateTraffic(List trafficList, long[] trafficStats, String s) {
        for( int i= 0; i< trafficList.size(); i++ )
        {
            List resultStrings = trafficList;
            boolean result;
            String extractKey = s;
            String resultStr = (String) resultStrings.get( i );
            String delimiter = ":";
            ResultParser phraser = ResultParser.parse( resultStr, extractKey, delimiter );
            result = phraser.isParsed();
            if( !result )
            {
                Util.printLog( extractKey+" Data Collection Bean not constructed" );
            }
            
            String resultName = "";
        	String[] attributeNames = { "If In Octets", "If Out Octets", "If In Errors", "If Out Errors" };
        	long propertyValue;
        	for( int j = 0; j <= 3; j++ )
        	{
        		resultName = attributeNames[ j ];
	            propertyValue = phraser.getLongValue( resultName );
	            // A value of -1 means the attribute was missing. Such values are skipped rather
	            // than subtracted, and the rest are summed across all transports.
	            if( propertyValue != -1 )
	            {
		            trafficStats[ j ] += propertyValue;
	            }
        	}
        }
    }

    private DataBean buildTrafficBean(long[] trafficStats, String s, int i) {
        Row row;
        DataBean dataBean;
        row = new Row( "DataCollectionTable" );
        dataBean = new DataBean( row );
        String attributeAliases[] = {"RxTraffic","TxTraffic","ReceiveErrors","TransmitErrors"};
        for( int k=0; k<attributeAliases.length; k++ )
        {
            row.set( attributeAliases[ k ], trafficStats[ k ] );
        }
        // The interface speed is fixed at 54000000 for wireless and 100000000 for Ethernet.
        row.set("IfSpeed","54000000");
        dataBean.setRadioIndex(i);
        if( "Ethernet Status".equals( s ) )
        	row.set("IfSpeed","100000000");
        return dataBean;
    }

    /**
	 * <code>fetchTemplateBeans</code> fetches the template beans configured in the device
	 * @param device
	 * @return List of beans fetched from the device
	 * @throws MediationException
	 */
	static List fetchTemplateBeans( Device device ) throws MediationException
	{
		boolean isAllFeature = true;
		return fetchTemplateBeanList(device, isAllFeature);
	}
	static List fetchTemplateBeanList(Device device, boolean isAllFeature) throws MediationException
	{
		List aList = SsidHelper.fetchTemplateNames(device);
		String name;
		List beanList = null;
		// The beans of all template names are collected, and the result is null when no
		// names exist.
		for( int i=0; i<aList.size(); i++ )
		{
			name = (String) aList.get( i );
			List templateBeans = SsidHelper.fetchTemplateBeans( device, isAllFeature, name );
			if( beanList == null )
				beanList = new ArrayList( 10 );
			if( templateBeans != null )
				beanList.addAll( templateBeans );
		}
		return beanList;
	}
	static List fetchVlanBeans( Device device ) throws MediationException
	{
		List beanList = new ArrayList(10);
		boolean isAllFeature = false;
		Object result = SsidHelper.fetchVlanDetails( device, isAllFeature,null, null );
		if( result == null )
			return beanList;
		List resultList = (List) result;
		HashMap hashMap;
		Set set;
		Iterator I;
		Map.Entry entry;
		int index;
		String name;
		VLANBean vlanBean;
		for( int i=0; i<resultList.size(); i++ )
		{
			hashMap = (HashMap) resultList.get( i );
			set = hashMap.entrySet();
			I = set.iterator();
			while( I.hasNext() )
			{
				entry = (Map.Entry) I.next();
				index = Integer.parseInt( (String)entry.getKey() );
				name = (String)entry.getValue();
				vlanBean = new VLANBean( index );
				vlanBean.setVLANName( name );
				beanList.add( vlanBean );
			}
		}
		return beanList;
	}
	
	private List fetchExpressBeans(Device device)throws MediationException
	{
		String[] templateNames = {"ap_details","ip_details","dns_details"};
		String templateName = "GetExpressTemplate";
		DataObject dataObj = new DataObject();
		ConfigOperation executorConfig=new ConfigOperation(templateName,dataObj);
		Object[] configValues = (Object[])EricssonHelper.executeForAliases(executorConfig,device,templateNames);
		return buildExpressBeans( device, configValues );
	}

    private static List buildExpressBeans(Device device, Object[] configValues) throws MediationException {
        List beanList = new ArrayList(10);
		Row row = new Row("ExpressBeanTable");

        String extractKey = "sysdescr";
        String delimiter = ":";
        ResultParser phraser = ResultParser.parse( (String)configValues[0], extractKey, delimiter );
		String resultNames[] = {"sysname","syslocation","syscontact"};
        String rowNames[] = { "sysName", "sysLocation", "sysContact" };
        EricssonDOFetcher_ABS2200.copyParsedValues( phraser, resultNames, rowNames, row );

        extractKey = "Ipaddr";
        delimiter = ":";
        phraser = ResultParser.parse( (String)configValues[1], extractKey, delimiter );
		rowNames = new String[] { "ipAddress", "subnetMask" };
		resultNames = new String[]{"Ipaddr", "Mask" };
		boolean dhcpEnable = phraser.getBooleanValue( "Dhcp" );
		row.set("dhcpEnable" , dhcpEnable );
		//Fetching the IP address, MASK, GATEWAY and DNS setting
		EricssonDOFetcher_ABS2200.copyParsedValues( phraser, resultNames, rowNames, row );

        extractKey = "Address";
        String index = "1";
        HashMap hashMap = EricssonHelper.splitByKey( (String)configValues[2], extractKey );
        String dnsServer = (String) hashMap.get( index );
        if( hashMap.get( index ) != null )
        {
            row.set( "dnsServer" , dnsServer );
        }
		applyGatewayInfo(device,row);
		ExpressBean expressBean = new ExpressBean( row );
		beanList.add( expressBean );
        return beanList;
    }

    /**
     * Runs GetExpressTemplate with a single GatewayTable row and sets "gatewayIP" on the given
     * row. The first gateway found is used unless an entry named "default" exists, which then wins
     * and also sets "gwName". With no gateway rows the row is returned unchanged.
     */
    static Row applyGatewayInfo(Device device, Row row) throws MediationException {
        DataObject dataObj = new DataObject();
        dataObj.addRow(new Row("GatewayTable"));
        String template = "GetExpressTemplate";
        dataObj = ConfigDataFetcher.parseResult(device,template,ConfigExecutor.executeTemplate(device, template, dataObj));
        Util.printLog("Gateway ResultDO is : "+dataObj);
		List rows = dataObj.getRows("GatewayTable");
		if(rows.size()==0){
			return row;
		}
		String gateway = null;
		for (int i = 0; i < rows.size(); i++) {
			Row gRow = (Row) rows.get(i);
			if(gateway == null){
				gateway = gRow.getAsString("gateway");//defaults to the first entry
				row.set("gatewayIP",gateway);
			}
			String gwName = gRow.getAsString("Name");
			if(gwName.equals("default")){
				row.set("gatewayIP",gRow.getAsString("gateway"));
				row.set("gwName",gwName);
				break;
			}
		}
        return row;
    }

    static void copyParsedValues(ResultParser phraser, String[] resultNames, String[] rowNames, Row row) {
        for (int i = 0; i < resultNames.length; i++) {
            String value = phraser.getValue(resultNames[i]);
            if(value != null){
                row.set(rowNames[i],value);
            }
        }
    }

    /**
     * Gets the system related details from the device.
     * @param device
     * @return List of System beans
     * @throws MediationException 
     */
    public List fetchSystemBeans(Device device) throws MediationException
    {
	return BeanFlagChecker.fetchSystemBeans(device);
    }

    /**
     * Returns -1 when there is no result, 509 when any firmware_upgrade command has a nonzero
     * status, and 503 otherwise. If the attribute is neither a CmdResult nor a List, cmdList stays
     * null and the loop throws.
     */
    public int checkFirmwareUpgrade(Device device, FirmwareBean fwBean, String templateName, ConfigResult cResult) throws AgentNotReachableException, MediationException {
	String upgradeFileVer = fetchSoftwareVersion(device);
	int upgradeState = 509;
	if(cResult == null)
	{   
            return -1;
	}
	List cmdList = null;
	Object cmdResults = cResult.getAttributeResult().get("firmware_upgrade");
	if(cmdResults instanceof CmdResult)
	{
	    cmdList = new ArrayList(2);
	    cmdList.add(cmdResults);
	}
	else if(cmdResults instanceof List)
	{
	    cmdList = (List)cmdResults;
	}
	for (int i = 0; i < cmdList.size(); i++) {
	    cmdResults = cmdList.get(i);
	    if(((CmdResult)cmdResults).getStatus() != 0)
	    {
		return upgradeState;
	    }
	}
	return 503;
    }
    
    public String fetchSoftwareVersion(Device device) throws MediationException {
	String softwareVersion = null;
	String apInfo = (String)fetchApInfo( device, true); //true to get the raw output
	
	String extractKey = "system info";
	String delimiter = ":";
	ResultParser phraser = ResultParser.parseSection( apInfo, extractKey, delimiter, true, true );
	boolean parserSuccess = phraser.isParsed();
	if( ! parserSuccess )
	{
		return null;
	}
	softwareVersion = phraser.getValue("Software ver");
	return softwareVersion;
    }

    private List fetchServicesBeans(Device device) throws MediationException {
        List beans = new ArrayList(3);
        ServicesBean servicesBean = new ServicesBean();
        DataObject configDO = new DataObject();
        configDO.add(new Row("SNMPCommunityTable"));
        configDO.add(new Row("DisabledTrapsTable"));
        configDO.add(new Row("DefaultTable"));

        DataObject resultDO = fetchServiceData( device, configDO );

        List rows = resultDO.getRows("HTTPTable");
        for (int i = 0; i < rows.size(); i++) {
            Row http = (Row) rows.get(i);
            servicesBean.setHTTPPort(Integer.parseInt(http.getAsString( "httpPortId" )));
            servicesBean.setHTTPEnable(http.getBoolean("httpStatus"));
            servicesBean.setTelnetEnable(http.getBoolean("telnetStatus"));
        }
        String commonNames[] = new String[]{"readCommunity","writeCommunity"};
        rows = resultDO.getRows( "SNMPTable" );
        for (int i = 0; i < commonNames.length; i++) {
            copyCommunity(rows, servicesBean, commonNames[i]);
        }
        rows = resultDO.getRows("TrapTable");
        // The rows are walked from the end, but there is no break, so when several rows match, the
        // one nearest the start of the list wins.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Row trap = (Row) rows.get(i);
           if(trap.getAsString("Name").equalsIgnoreCase("WiFiMed_Trap")){
               servicesBean.setTrapCommunity(trap.getAsString("SNMP Trap Community"));
                servicesBean.setTrapDestination(trap.getAsString("Destination"));
           }
        }

        rows = resultDO.getRows( "NTPTable" );

        for (int i = rows.size() - 1; i >= 0; i--) {
            Row ntp = (Row) rows.get(i);
            if(ntp.isColumnPresent("IP Address or DNS Hostname")){
                servicesBean.setNTPServerAddress(ntp.getAsString("IP Address or DNS Hostname"));
            }
        }

        // Traps count as enabled only when the device lists no disabled traps.
        if(resultDO.getFirstRow("DisabledTrapsListTable") == null){
            servicesBean.setTrapEnable(true);
        }else{
            servicesBean.setTrapEnable(false);
        }

        beans.add(servicesBean);
        return beans;
    }

    private void copyCommunity(List rows, ServicesBean servicesBean, String commonName) {

        DataObject data = new DataObject();
        Row bean = (Row) servicesBean.getAllData();
        data.addRow(bean);

        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            if("0.0.0.0".equalsIgnoreCase(row.getAsString(("Manager")))){
                if(commonName.equalsIgnoreCase(row.getAsString("commType"))){
                    bean.set(commonName,row.getAsString("community"));
                    break;
                }else if(("WiFiMed_"+commonName).equalsIgnoreCase(row.getAsString("commName"))){
                    bean.set(commonName,row.getAsString("community"));
                    break;
                }
            }
        }
    }

    /**
     * With a null configDO, only the community and disabled-trap tables are queried.
     */
    private DataObject fetchServiceData(Device device, DataObject configDO) throws MediationException {
        if(configDO == null){
            configDO = new DataObject();
            configDO.add(new Row("SNMPCommunityTable"));
            configDO.add(new Row("DisabledTrapsTable"));
        }
        DataObject resultDO = ConfigDataFetcher.parseResult(device, "GetServiceTemplate", ConfigExecutor.executeTemplate(device, "GetServiceTemplate", configDO));
        Util.printLog("DataObj is ::: "+resultDO);
        return resultDO;
    }
}
