/*
 * Groups the EntityObject settings that share one command, keyed by string, together with that
 * command's unit, line-skip count and parse-all flag. HRPollObject holds these, and clone copies
 * each entity so that a cloned category's entity table can be edited without touching the
 * original's.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Enumeration;
import java.util.Hashtable;

public class HRCategoryObject implements Cloneable, java.io.Serializable
{

    private String categoryId = null;
    private String command = null;
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    private String unit = new String() ;
    private boolean parseAll = false;
    private int ignoreLines = 0;
    private String description = null;
    private Hashtable entityObjects = new Hashtable();

    public HRCategoryObject ()   {}

    /**
     * Builds a new table holding a clone of every EntityObject; each of those clones in turn
     * copies its own parse objects.
     */
    public Object clone()
    {
        try
        {

            HRCategoryObject newObj = (HRCategoryObject) super.clone();

            Hashtable newEntities = new Hashtable() ;
            Enumeration keys = entityObjects.keys() ;
            String key = null ;
            while(keys.hasMoreElements())
            {
                key = (String) keys.nextElement() ;
                newEntities.put(key,((EntityObject)entityObjects.get(key)).clone()) ;
            }
            newObj.entityObjects = newEntities ;
            return newObj ;

        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace() ;
            return null ;
        }

    }

    public void setCategoryId( String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getCategoryId()
    {
        return this.categoryId ;
    }

    /**
     * Also copies the unit into every EntityObject held now. Entities added later through
     * setEntityObject keep their own units, so call this after adding them if they should share
     * it.
     */
    public void setUnit(String unit)
    {
        this.unit = unit ;
        Enumeration keys = this.entityObjects.keys() ;
        String key =  null ;
        EntityObject tmp = null ;
        while(keys.hasMoreElements())
        {
            key = (String) keys.nextElement() ;
            tmp = (EntityObject) this.entityObjects.get(key) ;
            tmp.setUnits(unit) ;
        }
    }

    public String getUnit()
    {
        return this.unit ;
    }

    public void setCommand(String cmd)
    {
        this.command = cmd ;
    }

    public String getCommand()
    {
        return this.command ;
    }

    public void setParseAll(boolean parseAll)
    {
        this.parseAll = parseAll ;
    }

    public boolean getParseAll()
    {
        return this.parseAll ;
    }

    public void  setIgnoreLines(int ignoreLines)
    {
        this.ignoreLines = ignoreLines ;
    }

    public int getIgnoreLines()
    {
        return this.ignoreLines ;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return this.description ;
    }

    /**
     * Returns the live table; clone casts every key to String and every value to EntityObject, so
     * anything else put into it makes clone throw ClassCastException.
     */
    public Hashtable getAllEntityObjects()
    {
        return this.entityObjects ;
    }

    public EntityObject getEntityObject(String key)
    {
        return (EntityObject)this.entityObjects.get(key) ;
    }

    public void setEntityObject(String key ,EntityObject obj){
        this.entityObjects.put(key,obj) ;
    }

    public void removeEntityObject(String key)
    {
        entityObjects.remove(key);
    }

}
