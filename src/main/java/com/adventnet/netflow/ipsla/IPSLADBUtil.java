package com.adventnet.netflow.ipsla;

/**
 * The IP SLA report queries of the flow module's VoIP and WAN reports: executeQuery and
 * getDummyDataMap of the IP SLA module's query helper, whose report rows these are.
 */
public class IPSLADBUtil extends com.adventnet.me.opmanager.ipsla.IPSLADBUtil
{
}
