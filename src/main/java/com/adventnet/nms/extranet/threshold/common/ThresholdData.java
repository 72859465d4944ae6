/*
 * Holds a named threshold as three parallel arrays: severity levels, the threshold value for each
 * and the rearm value for each. The setters create the arrays on first use. After that they either
 * overwrite the entry for a known severity or splice a new one in at the index getNewPosition
 * finds, which keeps the severities ascending if they already are. removeSeverity shrinks all
 * three arrays together, and clone copies them so the copy shares no array with the original.
 */
package com.adventnet.nms.extranet.threshold.common;

import java.io.Serializable;

public class ThresholdData implements Cloneable, Serializable
{
    /**
     * The copy is a new plain ThresholdData named by toString(). The type goes straight into the
     * field, so an unset -1 stays -1 without passing the setter's check.
     */
    public Object clone()
    {
        ThresholdData object = new ThresholdData(toString());
        object.sevValues = copyValues(sevValues);
        object.thresHoldValues = copyValues(thresHoldValues);
        object.thresHoldRearmValues = copyValues(thresHoldRearmValues);
        object.type = getThresholdType();
        return object;
    }

    /**
     * A null source gives null, so a clone of an object with no severities set has none either.
     */
    int[] copyValues (int[] source)
    {
        if (source == null)
            return null;
        int[] copy = new int[source.length];

        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    public ThresholdData(String name)
    {
        this.name = name;
    }

    public String getThresholdName()
    {
        return name;
    }

    public void setThresholdName(String name)
    {
        this.name = name;
    }

    public int getThresholdType()
    {
        return type;
    }

    public void setThresholdType(int type) throws IllegalArgumentException
    {
        // Only the two constants are accepted; anything else throws and leaves the previous type
        // unchanged.
        if ((INCREASING == type) || (DECREASING == type))
        {
            this.type=type;
        }
        else
        {
            throw new IllegalArgumentException("Invalid Argument for ThresholdType : "+type);
        }
    }

    /**
     * Gives -1 for an absent severity, the same value the setters store as a placeholder. Call it
     * only after a setter has run, since getPosition reads sevValues.length.
     */
    public int getThresholdValue(int sevLevel)
    {
        int index = getPosition(sevLevel);
        if (index != -1)
            return thresHoldValues[index];
        else
            return -1;
    }

    public void setThresholdValue(int sevLevel, int thresValue)
    {
        // On the first value all three arrays get one slot, and the rearm slot holds -1 until
        // setThresholdRearmValue fills it.
        if (sevValues == null)
        {
            sevValues     = new int[1];
            sevValues[0]  = sevLevel;
            thresHoldValues = new int[1];
            thresHoldValues[0] = thresValue;
            thresHoldRearmValues = new int[1];
            thresHoldRearmValues[0] = -1;
        }
        else
        {
            int index = getPosition(sevLevel);
            if (index != -1)
                thresHoldValues[index] = thresValue;
            else
            {
                int pos = getNewPosition(sevLevel);
                addNewSeverity(pos, sevLevel, thresValue, -1);
            }
        }
    }

    public int getThresholdRearmValue(int sevLevel)
    {
        int index = getPosition(sevLevel);
        if (index != -1)
            return thresHoldRearmValues[index];
        else
            return -1;
    }

    public void setThresholdRearmValue(int sevLevel, int thresValue)
    {
        if (sevValues == null)
        {
            sevValues     = new int[1];
            sevValues[0]  = sevLevel;
            thresHoldValues = new int[1];
            thresHoldValues[0] = -1;
            thresHoldRearmValues = new int[1];
            thresHoldRearmValues[0] = thresValue;
        }
        else
        {
            int index = getPosition(sevLevel);
            if (index != -1)
                thresHoldRearmValues[index] = thresValue;
            else
            {
                int pos = getNewPosition(sevLevel);
                addNewSeverity(pos, sevLevel, -1, thresValue);
            }
        }
    }

    /**
     * Returns the live array, not a copy, so any change to it must keep its length equal to the
     * other two arrays.
     */
    public int[] getSeverities()
    {
        return sevValues;
    }

    private int getPosition(int sev)
    {
        for (int i=0; i < sevValues.length ; i++)
        {
            if (sevValues[i] == sev)
                return i;
        }
        return -1;
    }

    /**
     * Gives the index of the first entry greater than sev, or the length when the new level should
     * be appended. With {2, 5}, 3 gives 1 and 7 gives 2.
     */
    private int getNewPosition (int sev)
    {
        for (int i=0; i < sevValues.length ; i++)
        {
            if (sevValues[i] > sev)
                return i;
        }
        return sevValues.length;
    }

    /**
     * Grows all three arrays by one. A pos at or past the old length appends; otherwise the entry
     * at pos moves to pos+1, the new one takes pos, and later entries shift up. Inserting 3 at pos
     * 1 into {2, 5} gives {2, 3, 5}.
     */
    private void addNewSeverity (int pos, int sevLevel, int thresValue, int thresRearmValue)
    {
        int tempLength = sevValues.length;
        int[] tempSev = sevValues;
        int[] tempThr = thresHoldValues;
        int[] rearm = thresHoldRearmValues;

        sevValues    = new int[tempLength + 1];
        thresHoldValues = new int[tempLength + 1];
        thresHoldRearmValues = new int[tempLength + 1];

        if (pos >= tempLength)
        {
            for (int i = 0 ; i < tempLength; i++)
            {
                sevValues[i] =  tempSev[i];
                thresHoldValues[i] = tempThr[i] ;
                thresHoldRearmValues[i] = rearm[i];
            }
            sevValues[pos] = sevLevel;
            thresHoldValues[pos] = thresValue;
            thresHoldRearmValues[pos] = thresRearmValue;
        }
        else
        {
            for (int i = 0 ; i < tempLength; i++)
            {
                if (i < pos)
                {
                    sevValues[i] =  tempSev[i];
                    thresHoldValues[i] = tempThr[i] ;
                    thresHoldRearmValues[i] = rearm[i];
                }
                else if (i > pos)
                {
                    sevValues[i+1] = tempSev[i];
                    thresHoldValues[i+1] = tempThr[i];
                    thresHoldRearmValues[i+1] = rearm[i];
                }
                else if (i == pos)
                {
                    sevValues[i] = sevLevel;
                    sevValues[i+1] = tempSev[i];
                    thresHoldValues[i] = thresValue;
                    thresHoldValues[i+1] = tempThr[i];
                    thresHoldRearmValues[i] = thresRearmValue;
                    thresHoldRearmValues[i+1] = rearm[i];
                }
            }
        }
    }

    /**
     * Entries before pos keep their index, later ones move down one slot, and the entry at pos is
     * dropped.
     */
    private void removeForSeverity(int pos, int sevLevel)
    {
        int tempLength = sevValues.length;
        int[] tempSev = sevValues;
        int[] tempThr = thresHoldValues;
        int[] rearm = thresHoldRearmValues;

        sevValues    = new int[tempLength - 1];
        thresHoldValues = new int[tempLength - 1];
        thresHoldRearmValues = new int[tempLength - 1];

        for (int i = 0 ; i < tempLength; i++)
        {
            if (i < pos)
            {
                sevValues[i] =  tempSev[i];
                thresHoldValues[i] = tempThr[i] ;
                thresHoldRearmValues[i] = rearm[i];
            }
            else if (i > pos)
            {
                sevValues[i - 1] = tempSev[i];
                thresHoldValues[i - 1] = tempThr[i];
                thresHoldRearmValues[i-1] = rearm[i];
            }
        }
    }

    /**
     * Returns false and leaves the arrays untouched when the level is absent. Removing the last
     * level leaves empty arrays rather than null, so later setters take the insert path with pos
     * 0.
     */
    public boolean removeSeverity(int sevLevel)
    {
        int index = getPosition(sevLevel);
        if (index != -1)
            removeForSeverity(index, sevLevel);
        else
            return false;
        return true;
    }

    public String toString()
    {
        return name;
    }

    private String name = null;
    private int type = -1;

    public static final int INCREASING = 1;
    public static final int DECREASING = 2;

    public int[] sevValues = null;
    public int[] thresHoldValues = null;
    public int[] thresHoldRearmValues = null;
}
