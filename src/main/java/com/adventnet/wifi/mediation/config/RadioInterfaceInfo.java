package com.adventnet.wifi.mediation.config;

/**
 * A radio interface of an access point: its index on the device and the channel it runs on. The
 * channel tells the radio's band: channels 1 to 14 are 2.4 GHz (802.11b/g, radio mode 0), higher
 * ones 5 GHz (802.11a, radio mode 1).
 */
public class RadioInterfaceInfo
{
	private final int radioIndex;
	private final int channel;

	public RadioInterfaceInfo(int radioIndex, int channel)
	{
		this.radioIndex = radioIndex;
		this.channel = channel;
	}

	public int getRadioIndex()
	{
		return radioIndex;
	}

	public int getIndex()
	{
		return radioIndex;
	}

	public int getChannel()
	{
		return channel;
	}

	/** 1 (802.11a) for a 5 GHz channel, else 0 (802.11b/g). */
	public int getRadioMode()
	{
		return (channel > 14) ? 1 : 0;
	}

	public int getRadioType()
	{
		return getRadioMode();
	}

	public String toString()
	{
		return "Radio " + radioIndex + " channel " + channel;
	}
}
