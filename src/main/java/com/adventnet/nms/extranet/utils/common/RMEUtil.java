/*
 * Static helpers that join strings with commas and split them back, walk a Hashtable's keys in
 * sorted order with one chosen key first, and turn a count of seconds into a readable duration.
 * The methods share no state.
 */
package com.adventnet.nms.extranet.utils.common;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class RMEUtil
{
    /**
     * Null or empty input gives null, not an empty string. Each element is cast to String, so any
     * other element type throws ClassCastException.
     */
    public static String getString(ArrayList al)
    {
        if (al == null || al.size() == 0)
        return null;
        StringBuffer temp=new StringBuffer(al.size()*10);
        for (int i=0;i<al.size();i++)
        {
            if (i != 0)
                temp.append(",");
            temp.append((String)al.get(i));
        }
        return temp.toString();
    }

    public static String getString(String[] values)
    {
        if (values == null || values.length == 0)
            return null;

        StringBuffer sb = new StringBuffer(values.length * 20);
        for(int i = 0; i < values.length; i++)
        {
            if(i != 0)
                sb.append(",");
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * StringTokenizer skips empty fields, so "a,,b" gives two elements. A value that contains a
     * comma does not survive a round trip through getString.
     */
    public static String[] getArray(String str)
    {
        if (str == null || str.equals(""))
            return null;
        String[] array = null;
        StringTokenizer st = new StringTokenizer(str, ",");
        array = new String[st.countTokens()];
        int index=0;
        while(st.hasMoreTokens())
            array[index++] = (String)st.nextElement();
        return array;
    }

    public static Enumeration getSortedEnumeration(Hashtable ht, final String first)
    {
        AbstractList keys = new ArrayList(ht.keySet());
        // Sorts a copy of the keys, so the Hashtable itself is not changed. The key equal to first
        // sorts before all others, and a pair with a non-String key compares as 1.
        Collections.sort(keys, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if (o1 instanceof String && o2 instanceof String)
                {
                    if (first == null)
                        return ((String)o1).compareTo((String)o2);
                    return ((String)o1).equals(first)?-1:(
                                ((String)o2).equals(first)?1:((String)o1).compareTo((String)o2));
                }
                return 1;
            }
        });
        final Iterator iter = keys.iterator();
        return new Enumeration()
        {
            public boolean hasMoreElements()
            {
                return iter.hasNext();
            }
            public Object nextElement()
            {
                Object tmp = iter.next();
                // Each key is removed from the copied key list only, as it is returned.
                iter.remove();
                return tmp;
            }
        };
    }

    public static Enumeration getSortedEnumeration(Hashtable ht)
    {
        return getSortedEnumeration(ht, null);
    }

    public static String getFormatedTimeString(long time)
    {
        long tmpTime = time;
        if(time < 60)
            return time + " second(s)";
        else
        {
            long seconds = time % 60;
            long minutes = time / 60;
            if(minutes < 60)
            {
                if(seconds != 0)
                    return minutes + " minute(s) " + seconds + " second(s)";
                else
                    return minutes + " minute(s)";
            }
            else
            {
                // From here the names shift: hours holds the leftover minutes and minutes holds
                // whole hours, and seconds are dropped. For 3720 seconds, minutes is 62, so hours
                // becomes 2 and minutes 1, meaning 1 hour and 2 minutes.
                long hours = minutes % 60;
                minutes = minutes / 60;
                if(minutes < 24)
                {
                    if(hours != 0)
                        return minutes + " hour(s)" + hours + " minute(s) ";
                    else
                        return minutes + " hour(s)";
                }
                else
                {
                    // The names shift again: days holds the leftover hours and hours holds whole
                    // days. For 90000 seconds there are 25 hours, giving 1 day and 1 hour.
                    long days = minutes % 24;
                    hours = minutes / 24;
                    if(days != 0)
                        return hours + " day(s)" + days + " hour(s)";
                    else
                        return hours + " day(s)";
                }
            }
        }
    }
}
