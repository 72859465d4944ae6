package com.adventnet.wifi.mediation.beans;

/**
 * None of its setters store anything, so this bean always carries an empty configuration.
 */
public class IpslaHistoryDetails extends  AbstractBean
{
    public IpslaHistoryDetails()
    {

    }

    /**  Not implemented; has no effect.
     */
    public void setBucketsSize()
    {
    }
    
    /**  Not implemented; has no effect.
     */
    public void setHoursOfStatsKept()
    {
    }

    /**  Not implemented; has no effect.
     */
    public void setDistributionsOfStatisticsSize()
    {
    } 
}
