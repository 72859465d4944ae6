/*
 * Holds a command and the SearchObject checks to run on its output, keyed by string, plus the
 * number of leading lines to skip and a description. HRPollObject keeps these keyed by string and
 * copies them through clone.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Enumeration;
import java.util.Hashtable;

public class HRProcessObject implements Cloneable,java.io.Serializable
{
	private String processId = null;
	private String command = null ;
	private int ignoreLines = 0 ;
	private String description = null;
	private Hashtable searchObjects = new Hashtable() ;
	
	public HRProcessObject()
	{
		
	}

	/**
	 * Replaces the search table with one holding a clone of each SearchObject, so edits to
	 * searches on the copy leave the original's alone.
	 */
	public Object clone()
	{
		try
		{

			HRProcessObject newObj = (HRProcessObject) super.clone();

			Hashtable newSearchs = new Hashtable() ;
			Enumeration keys = searchObjects.keys() ;
			String key = null;
			while(keys.hasMoreElements())
			{
				key = (String) keys.nextElement() ;
				newSearchs.put(key, ((SearchObject)searchObjects.get(key)).clone() ) ;
			}
			newObj.searchObjects = newSearchs ;
			return newObj ;
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace() ;
			return null;
		}
	}
	public void setProcessId (String pId)
	{
		this.processId = pId ;
	}

	public String getProcessId()
	{
		return this.processId ;
	}	

	public void setCommand(String cmd)
	{
		this.command = cmd ;
	}

	public String getCommand()
	{
		return this.command ;
	}

	public void setIgnoreLines(int ignoreLines )
	{
		this.ignoreLines = ignoreLines ;
	}

	public int getIgnoreLines()
	{
		return this.ignoreLines ;
	}

    public void setDescription( String description)
    {
        this.description = description ;
    }

    public String getDescription()
    {
        return this.description ;
    }

    /**
     * Returns the live table; clone expects every key to be a String and every value a
     * SearchObject.
     */
    public Hashtable getAllSearchObjects()
    {
        return this.searchObjects ;
    }

    public SearchObject getSearchObject(String key)
    {
        return (SearchObject) this.searchObjects.get(key) ;
    }

    /**
     * A repeated key replaces the earlier search.
     */
    public void setSearchObject( String key,SearchObject obj)
    {
        this.searchObjects.put(key,obj) ;
    }

    public void removeSearchObject(String key)
    {
        searchObjects.remove(key);
    }
}
