/*
 * Adapts the parent Netgear fetcher for this model by overriding radio, SSID and bean reads. Radio
 * config reuses the parent's operation and then recodes its radioMode column. SSID reads and
 * writes go through SsidConfigurator, and two radio modes are reported for ACL rows.
 */
package com.adventnet.wifi.mediation.netgear;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NetgearDOFetcher_WAG302 extends NetgearDOFetcher_WG302  {

	public ConfigOperation createRadioConfig(Device element, RadioBean radioBean) throws MediationException {
		ConfigOperation configOperation = super.createRadioConfig(element, radioBean);
		if(configOperation == null){
			return configOperation;
		}
		
		String rcTableName = "RadioConfigurationTable";
		// Bean radio mode 1 keeps device value 1, and every other mode, such as 0, is written as
		// 2, overwriting the radioMode the parent set.
		int index = 2;
		if (radioBean.getRadioMode() == 1) {
			index = 1;	
        }
		Row rcRow = configOperation.getDataObject().getFirstRow(rcTableName);
		rcRow.set("radioMode", index);
		return configOperation;
	}

	public ConfigOperation createSsidConfig(Device element, SSIDBean ssidBean) throws MediationException {
        SsidConfigurator configurator=new SsidConfigurator();
        return configurator.createSsidOperation(element, ssidBean);
    }

	/**
	 * Types 1, 4, 3 and 7 are read here, with SSIDs coming from SsidConfigurator rather than the
	 * template builder; any other type is left entirely to the parent.
	 */
	@Override
	  public AbstractBean[] getBeans(Device element, int beanType) throws MediationException
	  {
	    List beanList =new ArrayList(10);
	    if(beanType == 1)
	    {
	      beanList = super.getRadioBeans(element);
	      Util.printLog("Radio Bean List : : "+beanList);
	    }
	    else if(beanType == 4)
	    {
	    	beanList = super.getAclBeans(element);
	    }
	    else if(beanType == 3)
	    {
	    	SsidConfigurator configurator=new SsidConfigurator();
	        beanList = configurator.getSsidBeans(element);
	    }
	    else if(beanType == 7)
        {
        	beanList=getExpressBeans(element);
        }
        else
        {
     		return super.getBeans(element, beanType);
	    }
	    
	    return Util.returnAsArray(beanList);
	  }
	
	/**
	 * Two modes are returned, so ACL writers that loop over this array emit status and allowed-MAC
	 * rows for both 1 and 2.
	 */
	protected int[] supportedRadioModes()
	{
		return new int[]{1, 2};   
	}
}
