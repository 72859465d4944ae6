/*
 * Holds the settings for one collected entity: which lines and tokens to parse, how to store and
 * threshold the value, and what severity to raise. Parse positions are kept two ways: as three
 * parallel lists of names, line numbers and token indexes, and as a keyed table of HRParseObject
 * instances. Options can only be set for a name already in nameList, so addName or addToAllLists
 * must come first. HRCategoryObject holds these objects keyed by string and copies them through
 * clone.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class EntityObject implements
  Cloneable,
  java.io.Serializable
{
    /**
     * Option codes used by setParseOption and getParseOption; they are stored as decimal strings,
     * so IGNORE_CHARS_FROM becomes the Properties key "0".
     */
    public static final int  IGNORE_CHARS_FROM	=	0;
    public static final int  EXPRESSION		= 	1;

    String storeValue = null;
    String units = null;
    String thresholdName = null;
	String applyThresholdOver = null;
    String entityCategory = null;
    int linesToSkip = 0;
    boolean comparePreValue = false;
    /**
     * -1 in severity and entityToken means the value was never set.
     */
    int severity = -1;
    int entityToken = -1;

    String description = null;
    String entityId = null;
    String entityName = null;

    /**
     * nameList, lineList and tokenList are parallel: entry i of each describes one parse position,
     * and parseListCount counts positions only while all three stay the same length.
     */
    ArrayList nameList = new ArrayList();
    ArrayList lineList = new ArrayList();
    ArrayList tokenList = new ArrayList();
    /**
     * Maps a name from nameList to a Properties of option values, keyed by the option code's
     * string.
     */
    Hashtable optionsList = new Hashtable();
    int parseListCount = 0;
    boolean parseAll = false;
    boolean storeHistory = false;

    public EntityObject ()
    {
    }

    public  EntityObject (String entityId,String category,boolean parseAll)
    {
        this.entityId = entityId;
        this.entityCategory = category;
        this.parseAll = parseAll;
    }

    /**
     * Only parseObjects is rebuilt with cloned entries; super.clone() leaves the three lists and
     * optionsList referring to the same objects as the original, so adding to them on one object
     * shows on the other.
     */
    public Object clone()
    {
        try
        {
            EntityObject newObj = (EntityObject) super.clone();

            Hashtable newParseObjs = new Hashtable() ;
            Enumeration keys = parseObjects.keys() ;
            String key = null ;
            while(keys.hasMoreElements())
            {
                key = (String) keys.nextElement() ;
                newParseObjs.put(key,((HRParseObject)parseObjects.get(key)).clone()) ;
            }
            newObj.parseObjects = newParseObjs ;
            return newObj ;
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace() ;
            return null ;
        }
    }

    public void addName(String name)
    {
        nameList.add(name);
    }

    /**
     * An index at or past the end returns null; a negative index goes to ArrayList.get, which
     * throws IndexOutOfBoundsException.
     */
    public String getName (int index)
    {
        if (index < nameList.size())
        {
            return (String)nameList.get(index);
        }
        return null;
    }

    /**
     * Stores the line number given as a decimal string as an Integer, as getLine reads it.
     */
    public void addLine(String name)
    {
        // new Integer throws NumberFormatException for text that is not a decimal integer, such as
        // "3a", and lineList is left unchanged.
        lineList.add(new Integer(name));
    }

    public int getLine ( int index)
    {
        if (index < lineList.size())
        {
            return ((Integer)lineList.get(index)).intValue();
        }
        return -1;
    }

    public void addToken ( int token)
    {
        tokenList.add(  new Integer(token));
    }

    public int getToken ( int index)
    {
        if (index < tokenList.size())
        {
            return ((Integer)tokenList.get(index)).intValue();
        }
        return -1;
    }

    /**
     * Returns false and changes nothing for a name not in nameList, or for an option name other
     * than "ignoreCharsFrom" or "expression". A second call for the same name and option replaces
     * the earlier value; for example, setParseOption("used", "expression", "x") stores "x" under
     * key "1" for "used".
     */
    public boolean setParseOption ( String name ,String optionName,  String optionValue)
    {
        if ( !nameList.contains(name))
        {
            return false;    // name should exist in list for adding option
        }
        int key = -1;

        if ( optionName.equals("ignoreCharsFrom"))
        {
            key = IGNORE_CHARS_FROM ;
        }
        else if ( optionName.equals("expression"))
        {
            key = EXPRESSION ;
        }
        else
        {
            return false;
        }
        Properties options = (Properties) optionsList.get(name);
        if ( options == null)
        {
            options = new Properties();
            options.setProperty(Integer.toString(key), optionValue);
        }
        else
        {
            options.setProperty(Integer.toString(key), optionValue);
        }
        optionsList.put (name,options);
        return true;
    }

    public boolean doesOptionExist (String name )
    {
        return optionsList.containsKey(name);
    }

    /**
     * Precondition: the name must have options (see doesOptionExist), or the cast yields null and
     * getProperty throws NullPointerException. Returns null when the name has options but not this
     * one.
     */
    public String getParseOption( String name , int option)
    {
        return   ((Properties) optionsList.get(name)).getProperty(Integer.toString(option));
    }

    /**
     * Appends to all three lists in one step and returns the new count, or -1 once the lists have
     * drifted apart. Example: after addName("a") the sizes are 1, 0, 0, so addToAllLists("b", 2,
     * 0) makes them 2, 1, 1 and returns -1. After that, a balanced call raises -1 to 0, not to the
     * real count.
     */
    public int addToAllLists( String name, int line, int token)
    {
        nameList.add(name);
        lineList.add(new Integer (line));
        tokenList.add(new Integer (token));
        if (nameList.size() == lineList.size() && nameList.size() == tokenList.size())
        {
            parseListCount ++;
        }
        else
        {
            parseListCount = -1;
        }
        return parseListCount;
    }

    private Hashtable parseObjects = new Hashtable() ;
    private String severityName = null ;

    public void setParseObject(String key, HRParseObject object)
    {
        this.parseObjects.put(key,object) ;
    }

    public HRParseObject getParseObject(String key)
    {
        return (HRParseObject) this.parseObjects.get(key) ;
    }

    /**
     * Returns the live table, so changes made through it affect this object and are what clone
     * copies.
     */
    public Hashtable getAllParseObjects()
    {
        return this.parseObjects ;
    }

    public void setStoreValue (String val)
    {
        this.storeValue = val;
    }

    public String getStoreValue ()
    {
        return this.storeValue;
    }

    public void setUnits (String units)
    {
        this.units = units;
    }

    public String getUnits()
    {
        return units;
    }
    public String getThresholdName ()
    {
        return thresholdName;
    }

    public void setThresholdName (String name)
    {
        this.thresholdName = name;
    }
    public void setApplyThresholdOver(String applyOver)
    {
	this.applyThresholdOver = applyOver;
    }
    public String getApplyThresholdOver()
    {
	return applyThresholdOver;
    }

    public String getCategory ()
    {
        return this.entityCategory;
    }

    public void setCategory (String category)
    {
        this.entityCategory = category;
    }
    public int getLinesToSkip ()
    {
        return linesToSkip;
    }

    public void setLinesToSkip (int linesToSkip)
    {
        this.linesToSkip = linesToSkip;
    }

    public boolean getComparePreValue ()
    {
        return comparePreValue;
    }

    public void setComparePreValue ( boolean val)
    {
        this.comparePreValue = val;
    }

    public int getSeverity ()
    {
        return severity;
    }

    public void setSeverity ( int sevr)
    {
        this.severity = sevr;
    }

    public void setSeverityName(String sevrName)
    {
        this.severityName = sevrName;
    }


    public String getSeverityName()
    {
        return this.severityName ;
    }

    public int getEntityToken()
    {
        return entityToken;
    }


    public void setEntityToken(int token)
    {
        entityToken = token;
    }


    public String getDescription()
    {
        return description;
    }


    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEntityId ()
    {
        return entityId;
    }

    public void  setEntityId (String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityName ()
    {
        return entityName;
    }

    public void setEntityName (String entityName)
    {
        this.entityName = entityName;
    }

    public int getParseListCount()
    {
        return this.parseListCount;
    }

    public void setParseListCount(int listCount)
    {
        this.parseListCount = listCount;
    }

    public boolean getParseAll()
    {
        return parseAll;
    }

    public void setParseAll(boolean parseAll)
    {
        this.parseAll = parseAll;
    }

    public boolean getStoreHistory()
    {
        return storeHistory;
    }

    public void setStoreHistory(boolean storeHistory)
    {
        this.storeHistory = storeHistory;
    }

    public void removeParseObject(String key)
    {
        parseObjects.remove(key);
    }
}
