package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SSIDConfigurationTemplate rows of a D-Link access point from an SSIDBean, the
 * reverse of the driver's reading of them: one SSID row (in the first SSID table of the model for
 * the main SSID, else in its SSID table) per radio of the bean's radio mode (all
 * radios when none has it) with the driver's codes for the authentication and encryption, and a
 * WEP key row for each key the bean sets.
 */
class SSIDConfigBuilder
{
	private final Device device;
	private final DLink_DWL_DOFetcher fetcher;

	SSIDConfigBuilder(Device device, DLink_DWL_DOFetcher fetcher)
	{
		this.device = device;
		this.fetcher = fetcher;
	}

	ConfigOperation build(SSIDBean bean) throws MediationException
	{
		boolean mainSsid = bean.isMainSSID();
		Row changed = (Row) bean.getData();
		AuthenticationSettings auth = bean.getAuthenticationDetails();
		EncryptionSettings enc = bean.getEncryptionDetails();
		boolean tkip = enc != null && enc.isTKIPEnabled();
		boolean aes = enc != null && enc.isAESCCMPEnabled();
		boolean wep = enc != null && enc.isWEPEnabled();

		DataObject data = new DataObject();
		List radios = selectRadios(bean.getRadioMode());
		for (int i = 0; i < radios.size(); i++)
		{
			RadioInterfaceInfo radio = (RadioInterfaceInfo) radios.get(i);
			// the main SSID has the first SSID table of the model, the others its SSID table
			Row ssidRow = new Row(mainSsid ? fetcher.getSsidTableNames()[0] : fetcher.getSsidTableName());
			ssidRow.copyValues(changed);
			ssidRow.set("radioIndex", Integer.valueOf(radio.getRadioIndex()));
			if (!ssidRow.isColumnPresent("ssidIndex"))
			{
				ssidRow.set("ssidIndex", Integer.valueOf(1));
			}
			if (bean.getVLANID() > 0)
			{
				ssidRow.set("VLANID", Integer.valueOf(bean.getVLANID()));
			}
			int authType = -1;
			if (auth != null)
			{
				authType = getAuthType(auth, mainSsid, tkip, aes);
				ssidRow.set("authType", Integer.valueOf(authType));
			}
			if (enc != null)
			{
				int encType = getEncType(authType, mainSsid, tkip, aes, wep);
				if (encType != -1)
				{
					ssidRow.set("encType", Integer.valueOf(encType));
				}
				ssidRow.set("enableEncry", Integer.valueOf((tkip || aes || wep) ? 1 : 0));
			}
			data.addRow(ssidRow);
			if (wep)
			{
				// the device counts its keys from 1
				ssidRow.set("transmitKey", Integer.valueOf(enc.getTransmitWEPKey() + 1));
				addWepRows(data, ssidRow, enc);
			}
		}
		return new ConfigOperation("SSIDConfigurationTemplate", data);
	}

	private List selectRadios(int radioMode) throws MediationException
	{
		List all = fetcher.fetchRadioInfo(device);
		List selected = new ArrayList();
		for (int i = 0; i < all.size(); i++)
		{
			if (((RadioInterfaceInfo) all.get(i)).getRadioMode() == radioMode)
			{
				selected.add(all.get(i));
			}
		}
		return selected.isEmpty() ? all : selected;
	}

	private int getAuthType(AuthenticationSettings auth, boolean mainSsid, boolean tkip, boolean aes)
	{
		if (auth.isNetworkEAPEnabled())
		{
			int type = fetcher.getWpaMixedAuthType(tkip, aes, false, false);
			return (type != -1) ? type : fetcher.getEapAuthTypes()[0];
		}
		String psk = auth.getWPAPSK();
		if (psk != null && psk.length() > 0)
		{
			int type = fetcher.getPskMixedAuthType(tkip, aes, false);
			return (type != -1) ? type : fetcher.getPskAuthTypes()[0];
		}
		if (auth.isOpenAuthEnabled() && auth.isSharedAuthEnabled())
		{
			return DLink_DWL_DOFetcher.getWpaAuthType();
		}
		if (auth.isSharedAuthEnabled())
		{
			return fetcher.getSharedAuthType(mainSsid);
		}
		return fetcher.getOpenAuthType(mainSsid);
	}

	private int getEncType(int authType, boolean mainSsid, boolean tkip, boolean aes, boolean wep)
	{
		if (tkip && aes)
		{
			return fetcher.getMixedEncType();
		}
		if (aes)
		{
			return fetcher.getAesType();
		}
		if (tkip)
		{
			return fetcher.getTkipType();
		}
		if (wep)
		{
			return fetcher.getEncTypeForAuth(authType, mainSsid);
		}
		return -1;
	}

	private void addWepRows(DataObject data, Row ssidRow, EncryptionSettings enc)
	{
		String table = fetcher.getWepTableName(data, ssidRow);
		for (int i = 0; i < 4; i++)
		{
			String key = enc.getWEPKeyValue(i);
			if (key == null)
			{
				continue;
			}
			Row row = new Row(table);
			row.set("radioIndex", ssidRow.get("radioIndex"));
			row.set("ssidIndex", ssidRow.get("ssidIndex"));
			row.set("keyIndex", Integer.valueOf(i + 1));
			row.set("WEPKeyVal", key);
			data.addRow(row);
		}
	}
}
