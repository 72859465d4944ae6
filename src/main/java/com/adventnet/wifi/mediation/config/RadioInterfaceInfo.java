package com.adventnet.wifi.mediation.config;

/**
 * A radio interface of an access point: its index on the device, the channel it runs on and its
 * physical layer (frequency hopping, direct sequence or OFDM; by default taken from the channel). The
 * channel tells the radio's band: channels 1 to 14 are 2.4 GHz (802.11b/g, radio mode 0), higher
 * ones 5 GHz (802.11a, radio mode 1).
 */
public class RadioInterfaceInfo
{
	private final int radioIndex;
	private final int channel;
	private final int phyType;

	public RadioInterfaceInfo(int radioIndex, int channel)
	{
		this(radioIndex, channel, (channel > 14) ? PHY_OFDM : PHY_DSSS);
	}

	/** @param phyType PHY_FHSS, PHY_DSSS or PHY_OFDM */
	public RadioInterfaceInfo(int radioIndex, int channel, int phyType)
	{
		this.radioIndex = radioIndex;
		this.channel = channel;
		this.phyType = phyType;
	}

	public static final int PHY_FHSS = 0;
	public static final int PHY_DSSS = 1;
	public static final int PHY_OFDM = 2;

	/** The radio's physical layer, PHY_FHSS, PHY_DSSS or PHY_OFDM; it names the channel column the radio takes. */
	public int getPhyType()
	{
		return phyType;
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
