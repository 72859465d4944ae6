package com.adventnet.wifi.mediation.beans;

/**
 * Scheduler settings for a monitor, kept in IpslaSchedulerTable.
 */
public class IpslaMonitorScheduler extends AbstractBean
{
    /**
     * Returned by getSchedulePeriod when the stored period is -1.
     */
    public static final int DEFAULT_SCHEDULE_PERIOD = 10;
    public IpslaMonitorScheduler()
    {
        init();
    }

    /** 
     * @ignore
     */
    public void init()
    {
      dataRow.setTableName("IpslaSchedulerTable");
    }

    /**
        Configures the <code>lifeTime</code> for which the probes run on the node.
        @param lifetime time in seconds.
    */
    public void setLifeTime(long lifetime)
    {
      dataRow.set("lifeTime",lifetime);
    }
    
    /**
        Configures the <code>startTime</code> after which the probes will be enabled on
        the node.
        @param startTime time in seconds.
    */
    public void setStartTime(long startTime)
    {
      dataRow.set("startTime",startTime);
    }
    
    public long getStartTime()
    {
        // Read as a primitive long, unlike getOperationStartTime, which can return null.
        return dataRow.getPrimLong("startTime");
    }
    
    /**
        Configures the <code>Operation Start  Time</code> of the probes.
        @param hostName the operation start time
    */
    public void setOperationStartTime(Long hostName)
    {
        dataRow.set("operationStartTime",hostName);
    }

   /**
     * Gets the operation start time.
     *@return the operation start time.
     */
    public Long getOperationStartTime()
    {
        return dataRow.getLong("operationStartTime");
    }

   /**
     * Gets the Lifetime of the operation in seconds.
     * @return lifetime which is <code>long</code>.
     */
     public long getLifeTime()
     {
       return dataRow.getPrimLong("lifeTime");
     }

     public int getAgeout()
     {
        return dataRow.getInt("ageout");
     }
     /**
     *The amount of time between when this test is entered into the active table
     *and when the test is actually started.
     *@param schedulePeriod time in seconds.
     */
     public void setSchedulePeriod(int schedulePeriod)
     {
        dataRow.set("schedulePeriod",schedulePeriod);
     }
     public int getSchedulePeriod()
     {
       // A stored -1 means "not set" and becomes DEFAULT_SCHEDULE_PERIOD, so 10 is returned rather
       // than -1.
       int schedulePeriod=dataRow.getInt("schedulePeriod");
       if(schedulePeriod == -1)
       {
         return DEFAULT_SCHEDULE_PERIOD;
       }
       else
       {
         return schedulePeriod;
       }
     }

     /**
     * How long after operation goes active that the operation will stay in
     * an active state.
     * The ageout period is specified in seconds.
     */
      public void  setAgeout(int ageout)
      {
        dataRow.set("ageout",ageout);
      }
      /**
       * This boolean attribute sets if  an operation should
       * be run every 24 hours or not.
       * @param runDaily
       */
       public void setAsRunDaily(boolean runDaily)
       {
          // The flag is stored as 1 for true and 2 for false, never 0.
          if(runDaily)
          {
            dataRow.set("runDaily",1);
          }
          else
          {
            dataRow.set("runDaily",2);
          } 
        }
}
