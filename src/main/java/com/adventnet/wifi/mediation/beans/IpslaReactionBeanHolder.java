package com.adventnet.wifi.mediation.beans;

/**
 * Holder bean with no operation type of its own.
 */

public class IpslaReactionBeanHolder extends IpslaMonitorBean
{
    public IpslaReactionBeanHolder()
    {
    } 
    public int getIpslaOperationType()
    {
        // -1 matches none of the type codes in IpslaMonitorBean.
        return -1;
    }
}
