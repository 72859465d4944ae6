package com.adventnet.wifi.mediation.beans;

import java.util.ArrayList;

/**
 * A Bean class used for configuring the Ipsla monitors.
 */
public abstract class IpslaMonitorBean extends AbstractBean
{
   
    /**
     * Operation type codes returned by getIpslaOperationType in subclasses; they are not
     * consecutive.
     */
    public static final int UDP_ECHO        = 1;
    public static final int PATH_ECHO       = 2;
    public static final int VOIP_JITTER     = 9;

    /**
     * @ignore
     */
    ArrayList reactionTriggers;
    /**
     * Starts null until setOperationScheduler is called; the trigger list starts empty with room
     * for two.
     */
    AbstractBean operationScheduler;
    
    public IpslaMonitorBean()
    {
        reactionTriggers = new ArrayList(2);
        operationScheduler = null;
        // init is overridable, so a subclass's init runs here before that subclass's own field
        // initialisers and constructor body.
        init();    
    }

    /**
     * @ignore
     */ 
    public void init()
    {
      dataRow.setTableName("IpslaMonitorCtrlAdminTable");
    }

    /**
     * Sets the Operation Id of the IP SLA monitor.
     * @param operationId the operation ID of the Ipsla monitor object.
     */
    public void setOperationId(int operationId)
    {
      dataRow.set("operationId" , operationId);
    }
    
    /**
     * Gets the Operation Id of the IP SLA monitor.
     * @return the operation ID of the Ipsla monitor object.
     */
    public int getOperationId()
    {
        return dataRow.getInt("operationId");
    }

    /**
     *  Sets the polling period; a value of -1 leaves it unset.
     *  @param pollingPeriod - the time delay in seconds between successive polling between active 
     *  operations
     */
    public void setPollingPeriod(int pollingPeriod)
    {
        // -1 means "leave unset": the field stays absent, or keeps its earlier value.
        if(pollingPeriod != -1 )
        {
            dataRow.set("pollingPeriod" , pollingPeriod);
        }
    }
    /**
     * Returns an Integer, so it can be null when the period was never set.
     */
    public Integer getPollingPeriod()
    {
      return dataRow.getInteger("pollingPeriod");  
    }
 
    /**
     *  Sets the Owner of the entry configured on the device for the monitor.
     * @param owner the Username with which this entry will be recorded on the device.
     */
    public void setOwner(String owner)
    {
      dataRow.set("owner" , owner);
    }

    /**
     *  Sets the Tag for the entry configured on the device for the monitor.
     * @param tag - the additional tag with which the entry will be recorded on the device
     */
    public void setTag(String tag)
    {
      dataRow.set("tag" , tag);
    }

    /*
     * Sets the name of the operation on the device.
     * @param name of the operation
     */     
    public void setName(String name)
    {
        dataRow.set("name", name);
    }

    /*
     *  Sets the description for the operation performed on the device.
     *  @param the description for the entry put into operation
     */
    public void setDescription(String description)
    {
        dataRow.set("description", description);
    }

    public String getName()
    {
      return dataRow.getString("name");
    }
    
    public String getDescription()
    {
      return dataRow.getString("description");
    }

   /**
     *  Sets the Timeout interval to wait to receive or to consider that a response is lost.
     *  @param timeout the timeout interval
     */
    public void setTimeout(int timeout)
    {
      dataRow.set("timeout" , timeout);
    }

    /**
     * Gets the timeout Interval of the entry configured on the device.
     * @return timeoutInterval of the Monitor object.
     */
    public int getTimeout()
    {
      return dataRow.getInt("timeout");
    }

    /**
     * Sets the ReactionTriggers configuration or the monitors.
     * This corresponds to <code>IpslaReactionConfigBean</code>
     * @param reactionTriggers a <code>ArrayList</code> of <code>AbstractBean</code> object
     * which consists of the <code>IpslaReactionConfigBean</code>.
     * @see IpslaReactionConfigBean
     */
    public void setReactionTriggers(ArrayList reactionTriggers)
    {
       // Stores the caller's list itself; a null list replaces the empty default.
       this.reactionTriggers = reactionTriggers;
    }

    /**
     * Gets the ReactionTriggers configuration on the monitors.
     * This corresponds to <code>IpslaReactionConfigBean</code>
     * @return <code>ArrayList</code> of <code>AbstractBean</code> object
     * which consists of the <code>IpslaReactionConfigBean</code>.
     * @see IpslaReactionConfigBean
     */
    public ArrayList getReactionTriggers()
    {
       return reactionTriggers;
    }

    /**
     * Sets the operationScheduler object for the monitors.
     * This corresponds to <code>IpslaMonitorScheduler</code>.
     * @param operationScheduler the <code>AbstractBean</code> object which 
     * corresponds to <code>IpslaMonitorScheduler</code>.
     */
    public void setOperationScheduler(AbstractBean operationScheduler)
    {
      this.operationScheduler = operationScheduler;
    }

    public AbstractBean getOperationScheduler()
    {
      return operationScheduler;
    }

    /**
     * Each subclass supplies one of the type codes above, or -1 when it has none.
     */
    public abstract int getIpslaOperationType();

    public void setHistoryDetails()
    {
    }
     
}
