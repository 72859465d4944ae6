package com.adventnet.nms.topo.discovery.model;

import java.io.Serializable;

/**
 * This class represents the different possible values for the 'DISCOVERYSTATE' column in the Network table.<br>
 * 
 *<br>
 *<b>Discovery States of management domains:</b>
 *<br>
 * 	<li>SHALLOW_DISCOVERY_STARTED (1) </li>
 * 	<li>SHALLOW_DISCOVERY_COMPLETED (2) </li>
 * 	<li>DEEP_DISCOVERY_STARTED (3) </li>
 * 	<li>DEEP_DISCOVERY_COMPLETED (4) </li>
 * 	<li>REDISCOVERY_STARTED (5) </li>
 * 	<li>REDISCOVERY_COMPLETED (6) </li>
 * 	<li>YET_TO_BEGIN (7) </li>
 * <br>
 * <b>Types of network discovery:</b>
 * <br>
 * 	<li>SHALLOW_DISCOVERY (10)</li>
 * 	<li>DEEP_DISCOVERY (11)</li>
 * 	<li>REDISCOVERY (12)</li>
 */
public final class NetworkDiscoveryStateConstants implements Serializable
{
	/**
	 * Represents the Shallow Discovery start
	 */
	public static final int SHALLOW_DISCOVERY_STARTED=1;
	/**
	 * Represents the start of Deep Discovery
	 */
	public static final int DEEP_DISCOVERY_STARTED= 3;
	/**
	 * Represents the start of Rediscovery
	 */
	public static final int REDISCOVERY_STARTED = 5;
	/**
	 * Represents the completion of Shallow Discovery
	 */
	public static final int SHALLOW_DISCOVERY_COMPLETED = 2;
	/**
	 * Represents the completion of Deep Discovery
	 */
	public static final int DEEP_DISCOVERY_COMPLETED = 4;
	/**
	 * Represents the end of Rediscovery
	 */
	public static final int REDISCOVERY_COMPLETED = 6;
	/**
	 * Represents the State when discovery yet to begin
	 */
	public static final int YET_TO_BEGIN = 7;
	/**
	 * Represents the Shallow Discovery 
	 */
	public static final int SHALLOW_DISCOVERY = 10;
	/**
	 * Represents the Deep Discovery
	 */
	public static final int DEEP_DISCOVERY = 11;
	/**
	 * Represents the Rediscovery
	 */
	public static final int REDISCOVERY = 12;
}
