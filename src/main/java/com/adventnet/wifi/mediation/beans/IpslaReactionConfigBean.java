/*
 * Describes one reaction trigger for a monitor operation as a single row. The row holds the
 * watched metric (thresholdName), how the threshold is judged (thresholdType with optional X and Y
 * counts), rising and falling limits, the reaction type and per-event trigger flags. The
 * no-argument constructor targets IpslaMonReactAdminTable and defaults the metric to RTT. The int
 * constructor targets IpslaLatestReactTable, sets rowStatus to 4 and skips init.
 * setRisingThreshold, setFallingThreshold and the counts given to setThresholdType treat -1 as not
 * given and leave the column untouched.
 */
package com.adventnet.wifi.mediation.beans;

public class IpslaReactionConfigBean extends AbstractBean
{
    /**
     * Reaction types; TRAP_AND_TRIGGER equals TRAP_ONLY plus TRIGGER_ONLY (2 + 4 = 6).
     */
    public static final int NO_ACTION         = 0;
    public static final int TRAP_ONLY         = 2;
    public static final int TRIGGER_ONLY      = 4;
    public static final int TRAP_AND_TRIGGER  = 6;
    
    /**
     * Threshold types, passed as the first argument of setThresholdType.
     */
    public static final int NEVER_REACT       = 1;
    public static final int IMMEDIATE         = 2;
    public static final int CONSECUTIVE       = 3;
    public static final int XofY              = 4;
    public static final int AVERAGE           = 5;

    /**
     * Threshold names, meaning the watched metric, for setThresholdName or the int constructor.
     */
    public static final int RTT               = 1;
    public static final int JITTER_SD_AVG     = 2;
    public static final int JITTER_DS_AVG     = 3;
    public static final int PACKETLOSS_SD     = 4;
    public static final int PACKETLOSS_DS     = 5;
    public static final int MOS               = 6;



    //setTriggerForTimeout
    public static final int TIMEOUT           = 7;
    //setTriggerForConnectionLoss
    public static final int CONNECTION_LOSS   = 8;
    //setTriggerForVerifyError
    public static final int VERIFY_ERROR      = 9;


    /**
     * Further threshold names; their values do not continue the numbering of the block above.
     */
    public static final int LATENCY_DS_MAX = 25;
    public static final int LATENCY_SD_MAX = 26;
    public static final int LATENCY_DS_AVG = 27;
    public static final int LATENCY_SD_AVG = 28;
    public static final int JITTER_AVG     = 10; // for jitter trigger of udp-jitter

    public IpslaReactionConfigBean()
    {
        init();
        setThresholdName(RTT);
    }

    /**
     * init is not called here, so the table stays IpslaLatestReactTable instead of
     * IpslaMonReactAdminTable.
     */
    public IpslaReactionConfigBean(int thresholdName)
    {
        dataRow.setTableName("IpslaLatestReactTable");
        dataRow.set("thresholdName", thresholdName);
        dataRow.set("rowStatus", 4);
    }

    public void init()
    {
        dataRow.setTableName("IpslaMonReactAdminTable");
    }

    /**
     * Each of the three trigger flags is stored as 1 when true and 2 when false, never as a
     * boolean.
     */
    public void setTriggerForConnectionLoss(boolean flag)
    {
        if(flag)
        {
            dataRow.set("enableConnLossTrigger", 1);
        }
        else
        {
            dataRow.set("enableConnLossTrigger", 2);
        }
    }
    
    public void setTriggerForTimeout(boolean flag)
    {
        if(flag)
        {
            dataRow.set("enableTimeoutTrigger", 1);
        }
        else
        {
            dataRow.set("enableTimeoutTrigger", 2);
        }

    }

    /*
     * Used to set the type of threshold this triggers reaction on the trigger.
     * @param thresholdType the type of threshold to be set
     * @param count x & y count of the monitered thresholds
     */

    public void setThresholdType(int thresholdType, int[] count)
    {
        // The type is always written; the counts are optional.
        dataRow.set("thresholdType", thresholdType);
        int x = -1 , y=-1;
        // Trace: {3, 5} sets X=3 and Y=5; {3} sets X only; {-1, 5} sets neither, because Y is only
        // read once X has been set; null or an empty array sets neither.
        if(count != null && count.length > 0 )
        {
            x = count[0];
            if(x != -1)
            {
                dataRow.set("thresholdXCount", x);
                if(count.length > 1)
                {
                y = count[1];
                if(y != -1)
                    dataRow.set("thresholdYCount", y);
                }
            }
        }
    }

    /** Set the Falling threshold that needs be set on the device on the Reaction configs. 
     */
    public void setFallingThreshold(int fallingThreshold)
    {
        // A value of -1 means no limit was given, so the column keeps whatever it held rather than
        // being cleared.
        if( fallingThreshold != -1)
        {
            dataRow.set("fallingThreshold", fallingThreshold);
        }
    }

    /** Set the Rising threshold that needs be set on the device on the Reaction configs.
     */
    public void setRisingThreshold(int risingThreshold)
    {
        if( risingThreshold != -1)
          dataRow.set("risingThreshold", risingThreshold);
    }
    /**
     * Read back boxed as Integer from the same column the setter writes.
     */
    public Integer getRisingThreshold()
    {
        return dataRow.getInteger("risingThreshold");
    }
    
    public Integer getFallingThreshold()
    {
        return dataRow.getInteger("fallingThreshold");
    }

    /**
     * Set the type of reaction that needs to be set on the device for the Reaction Trigger
     */
    public void setReactionType(int reactType)
    {
        dataRow.set("reactionType", reactType);
    }

    public void setTriggerForVerifyError(boolean flag)
    {
        if(flag)
        {
            dataRow.set("enableVerifyErrorTrigger", 1);
        }
        else
        {
            dataRow.set("enableVerifyErrorTrigger", 2);
        }

    
    }

    public int getReactionType()
    {
        return dataRow.getInt("reactionType");
    }

    public void setThresholdName(int thresholdName)
    {
        dataRow.set("thresholdName" , thresholdName);
    }
    public int getThresholdName()
    {
        return dataRow.getInt("thresholdName");
    }

    public void setReactConfigIndex(int reactIndex)
    {
        dataRow.set("reactConfigIndex", reactIndex);
    }

    public String toString()
    {
        // The row goes to standard output; the returned text is empty.
        System.out.println(" == ");
        System.out.println(" "+ dataRow);
        System.out.println(" == ");
        return "";
    }
}
