/*
 * Top of the model tree for one poll: HRCategoryObject and HRProcessObject entries, each in its
 * own table keyed by string, plus the poll's initial command, session limit and protocol class
 * name. clone copies down through the categories, their entities and parse objects, and through
 * the processes and their search objects.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Enumeration;
import java.util.Hashtable;

public class HRPollObject implements Cloneable, java.io.Serializable
{
	private Hashtable categoryObjects = new Hashtable() ;
	private Hashtable processObjects = new Hashtable() ;

	private String initialCommand = null ;
	private String pollId = null;
	/**
	 * Defaults to 10 until setMaxSessions is called; no check is made on the value set.
	 */
	private int maxSessions = 10;
	private String protocolClass = null ;

	public HRPollObject()
	{
		
	}

    /**
     * Both tables are rebuilt the same way. A value of the wrong type in either makes the cast
     * throw ClassCastException, and so does a key that is not a String.
     */
    public Object clone()
    {
        try
        {
            HRPollObject newObj = (HRPollObject) super.clone();

            Hashtable newCats = new Hashtable() ;
            Enumeration keys = categoryObjects.keys() ;
            String key = null ;
            while(keys.hasMoreElements())
            {
                key = (String) keys.nextElement() ;
                newCats.put(key,((HRCategoryObject)categoryObjects.get(key)).clone()) ;
            }
            newObj.categoryObjects = newCats ;

            Hashtable newProcs = new Hashtable() ;
            keys = processObjects.keys() ;
            key = null ;
            while(keys.hasMoreElements())
            {
                key = (String) keys.nextElement() ;
                newProcs.put(key,((HRProcessObject)processObjects.get(key)).clone()) ;
            }
            newObj.processObjects = newProcs ;
            return newObj ;
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace() ;
            return null ;
        }
    }

	public void setPollId(String pollId)
	{
		this.pollId = pollId;
	}

	public String getPollId()
	{
		return pollId;
	}

	public void setInitialCommand (String cmd)
	{
		this.initialCommand = cmd ;
	}

	public String getInitialCommand ()
	{
		return this.initialCommand ;
	}

	public void setMaxSessions (int sessions)
	{
		this.maxSessions = sessions ;
	}

	public int getMaxSessions ()
	{
		return this.maxSessions ;
	}

	public void setProtocolClass(String protClass)
	{
		this.protocolClass = protClass ;
	}

	public String getProtocolClass()
	{
		return this.protocolClass ;
	}

	/**
	 * Both table getters return the live tables, so entries added through them are the same ones
	 * clone later copies.
	 */
	public Hashtable getAllCategoryObjects()
	{
		return this.categoryObjects ;
	}

	public Hashtable getAllProcessObjects()
	{
		return this.processObjects ;
	}

	/**
	 * A repeated key replaces the earlier object; Hashtable throws NullPointerException for a null
	 * key or object.
	 */
	public void setCategoryObject(String key,HRCategoryObject obj)
	{
		this.categoryObjects.put(key,obj) ;
	}

	public void setProcessObject(String key, HRProcessObject obj)
	{
		this.processObjects.put(key,obj) ;
	}

	public HRCategoryObject getCategoryObject(String key)
	{
		return (HRCategoryObject) this.categoryObjects.get(key) ;
	}

	public HRProcessObject getProcessObject(String key)
	{
		return (HRProcessObject) this.processObjects.get(key) ;
	}

    public void removeCategoryObject(String key)
    {
        categoryObjects.remove(key);
    }

        public void removeProcessObject(String key)
    {
        processObjects.remove(key);
    }

}
