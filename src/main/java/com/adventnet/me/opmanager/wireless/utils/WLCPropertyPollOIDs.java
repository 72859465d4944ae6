package com.adventnet.me.opmanager.wireless.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The access point properties of one kind of controller: those with one value per access point
 * (read with a GET) and those with several (a walk under the access point, joined with commas,
 * e.g. the channel of each radio).
 */
public class WLCPropertyPollOIDs
{
	private final List<WLCOIDProps> singleOidProps = new ArrayList<WLCOIDProps>();
	private final List<WLCOIDProps> multipleOidProps = new ArrayList<WLCOIDProps>();

	public List<WLCOIDProps> getSingleOidProps()
	{
		return singleOidProps;
	}

	public List<WLCOIDProps> getMultipleOidProps()
	{
		return multipleOidProps;
	}
}
