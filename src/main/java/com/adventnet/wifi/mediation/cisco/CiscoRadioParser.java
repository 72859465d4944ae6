/*
 * Turns an IOS running configuration into RadioBeans. parse splits the text into header blocks
 * with CiscoParser.toBlocks and keeps them; getRadioBeans then makes one bean per block whose
 * header radioIndex accepts. Each line under that header is split into words and passed to apply,
 * which matches it by keyword and word count and sets one bean field. parse must run before
 * getRadioBeans, or the list is empty. A repeated setting keeps its last line's value.
 */
package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.config.ConfigLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the radios of an IOS access point's running configuration, one RadioBean per interface
 * Dot11RadioN (radio index N; N 1 the 5 GHz radio, radio mode 1, else mode 0): shutdown, channel
 * (least-congested: automatic), rts threshold and retries, packet retries, fragment-threshold,
 * beacon period and dtim-period, preamble-short, antenna receive/transmit (right, left,
 * diversity), power local (maximum, or a value), speed (the basic- rates).
 */
public class CiscoRadioParser
{
	/**
	 * Empty until parse; each parse replaces it.
	 */
	private LinkedHashMap blocks = new LinkedHashMap();

	public void parse(String config)
	{
		blocks = CiscoParser.toBlocks(config);
	}

	public List getRadioBeans(Device device)
	{
		List beans = new ArrayList();
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			int radio = CiscoParser.radioIndex(header);
			if (radio == -1)
			{
				continue;
			}
			RadioBean bean = new RadioBean();
			bean.setRadioIndex(radio);
			// Only index 1 gets mode 1, so Dot11Radio2 would get mode 0.
			bean.setRadioMode((radio == 1) ? 1 : 0);
			// Set up front because the config shows only preamble-short, so a radio without that
			// line is long preamble.
			bean.setPreamble(RadioBean.PREAMBLE_LONG);
			List lines = (List) blocks.get(header);
			for (int i = 0; i < lines.size(); i++)
			{
				// Lines nested deeper, such as the settings under an ssid line, are fed too, but
				// only matching keyword and word-count pairs change the bean.
				apply(bean, CiscoParser.words((String) lines.get(i)));
			}
			beans.add(bean);
		}
		return beans;
	}

	private static void apply(RadioBean bean, String[] w)
	{
		if (w.length == 0)
		{
			return;
		}
		String key = w[0];
		String last = w[w.length - 1];
		if (w.length == 1 && "shutdown".equals(key))
		{
			bean.setEnableRadio(false);
		}
		else if (w.length == 2 && "channel".equals(key))
		{
			// "channel least-congested" turns on automatic selection; any other non-numeric value
			// changes nothing.
			if (last.startsWith("least"))
			{
				bean.setAutoChannelSelectionEnable(true);
			}
			else if (last.matches("\\d+"))
			{
				bean.setAutoChannelSelectionEnable(false);
				bean.setChannel(Integer.parseInt(last));
			}
		}
		else if (w.length == 3 && "rts".equals(key) && "threshold".equals(w[1]))
		{
			bean.setRTSThreshold(Integer.parseInt(last));
		}
		else if (w.length == 3 && "rts".equals(key) && "retries".equals(w[1]))
		{
			bean.setRTSRetries(Integer.parseInt(last));
		}
		else if (w.length == 3 && "packet".equals(key) && "retries".equals(w[1]))
		{
			bean.setDataRetries(Integer.parseInt(last));
		}
		else if (w.length == 2 && "fragment-threshold".equals(key))
		{
			bean.setFragmentationThreshold(Integer.parseInt(last));
		}
		else if (w.length == 3 && "beacon".equals(key) && "period".equals(w[1]))
		{
			bean.setBeaconPeriod(Integer.parseInt(last));
		}
		else if (w.length == 3 && "beacon".equals(key) && "dtim-period".equals(w[1]))
		{
			bean.setDTIMPeriod(Integer.parseInt(last));
		}
		else if (w.length == 1 && "preamble-short".equals(key))
		{
			bean.setPreamble(RadioBean.PREAMBLE_SHORT);
		}
		else if (w.length == 3 && "antenna".equals(key))
		{
			// Any word other than right or left counts as diversity.
			int antenna = "right".equals(last) ? RadioBean.ANTENNA_RIGHT : "left".equals(last) ? RadioBean.ANTENNA_LEFT : RadioBean.ANTENNA_DIVERSITY;
			if ("receive".equals(w[1]))
			{
				bean.setReceiveAntenna(antenna);
			}
			else if ("transmit".equals(w[1]))
			{
				bean.setTransmitAntenna(antenna);
			}
		}
		else if (w.length >= 3 && "power".equals(key) && "local".equals(w[1]))
		{
			// A value that is neither "maximum" nor an integer makes Integer.parseInt throw
			// NumberFormatException out of getRadioBeans.
			bean.setTransmitPower("maximum".equals(last) ? RadioBean.MAXIMUM_POWER : Integer.parseInt(last));
		}
		else if (w.length >= 2 && "speed".equals(key))
		{
			StringBuffer basic = new StringBuffer();
			StringBuffer enabled = new StringBuffer();
			for (int i = 1; i < w.length; i++)
			{
				String rate = w[i];
				// A basic rate also goes into the enabled list: "speed basic-1.0 11.0" gives basic
				// "1.0 " and enabled "1.0 11.0 ".
				if (rate.startsWith("basic-"))
				{
					rate = rate.substring("basic-".length());
					basic.append(rate).append(' ');
				}
				enabled.append(rate).append(' ');
			}
			DataRateSettings rates = new DataRateSettings();
			rates.setBasicDataRate(ConfigLoader.parseDataRates(basic.toString()));
			rates.setEnableDataRate(ConfigLoader.parseDataRates(enabled.toString()));
			bean.setDataRate(rates);
		}
	}
}
