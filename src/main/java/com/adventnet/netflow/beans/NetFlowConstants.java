package com.adventnet.netflow.beans;

public class NetFlowConstants {


	public NetFlowConstants() {
	}
	static final long CLEANUP_10MIN = 3 *            // num hours
	1000L *           // num milliseconds in a second
	60L *             // num seconds in a minute
	60L;              // num minutes in an hour

	static final long CLEANUP_HOURLY = 3 *            // num days
	1000L *           // num milliseconds in a second
	60L *             // num seconds in a minute
	60L *             // num minutes in an hour
	24L;              // num hours in a day

	static final long CLEANUP_6HOUR = 21 *            // num days
	1000L *           // num milliseconds in a second
	60L *             // num seconds in a minute
	60L *             // num minutes in an hour
	24L;              // num hours in a day

	static final long CLEANUP_24HOUR = 90 *            // num days
	1000L *           // num milliseconds in a second
	60L *             // num seconds in a minute
	60L *             // num minutes in an hour
	24L;              // num hours in a day

	static final long CLEANUP_WEEKLY = 1;

	static final long CRUCHING_SCALE = 10;


	public static final long ESP_FILTER=1;
	public static final long ACCESSCONTROLL_FILTER=4;


	public static final long GRE_FILTER=5;

	/* To track device, interface, interface and group and ip address */
	public static final long DEVICE=0;
	public static final long INTERFACE=1;
	public static final long INTERFACEGROUP=2;
	public static final long IPGROUP=3;
	public static final String GET_IPADDRESS="ipaddress";
	public static final String GET_IPNAMES="dnsname";
	public static final String FLOW_TYPE_IN="IN";	
	public static final String FLOW_TYPE_OUT="OUT";	
	public static final String FLOW_TYPE_BOTH="BOTH";	
	public static final String TRAFFIC_TYPE_VOLUME="volume";
	public static final String TRAFFIC_TYPE_SPEED="speed";
	public static final String TRAFFIC_TYPE_UTILIZATION="percentage";	
	public static final String TRAFFIC_TYPE_PACKETS="packets";

	public static final long OUTPUT_INTERFACE_SUPRESSION=2;
	public static final long INPUT_INTERFACE_SUPRESSION=3;

}
