/*
 * Describes one match test: which token to compare, how to compare it and against what value, what
 * severity and description to use, and whether to generate an event. It holds no matching logic of
 * its own; the criteria constants are the codes stored in matchCriteria.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

public class SearchObject implements Cloneable,java.io.Serializable
{
	/**
	 * Codes 0 to 4 for matchCriteria; EQUALS is the default.
	 */
	public static final int EQUALS  = 0 ;
	public static final int CONTAINS = 1;
	public static final int STARTS_WITH = 2;
	public static final int ENDS_WITH = 3 ;
	public static final int EQUALS_IGNORE_CASE = 4 ;



	String processId = null;
	String command = null;

	int ignoreLines  = 0;

	String searchId = null;
	String description = null;
	/**
	 * Events are on by default; the field is read and written through getGenerateEvent and
	 * setGenerateEvent.
	 */
	boolean genarateEvent  = true;

	int token = -1;

	int matchCriteria = EQUALS ;

	/**
	 * Kept apart from matchCriteria: setting one does not update the other.
	 */
	String matchCriteriaString = null ;

	String matchValue = null;

	/**
	 * -1 in severity and token means the value was never set.
	 */
	int severity = -1;
	
	public SearchObject()
	{
	}

	/**
	 * Every field is a primitive or a String, so the field-by-field copy from super.clone() is
	 * enough for the clone to be changed independently.
	 */
	public Object clone()
	{
		try
		{
			return (SearchObject) super.clone() ;
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace() ;	
			return null ;
		}
	}

	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public String getProcessId()
	{
		return processId;
	}


	public void setCommand (String cmd)
	{
		this.command = cmd;
	}
	
	public String getCommand()
	{
		return command ;
	}

	public void setIgnoreLines (int ignoreLines)
	{
		this.ignoreLines = ignoreLines ;
	}

	public int getIgnoreLines ()
	{
		return ignoreLines ;
	}

	public void setSearchId (String searchId)
	{
		this.searchId = searchId ;
	}

	public String getSearchId ()
	{
		return searchId ;
	}

	public void setDescription (String desc)
	{
		this.description = desc ;
	}

	public String getDescription()
	{
		return description ;
	}


	public void setGenerateEvent(boolean gen)
	{
		this.genarateEvent = gen ;
	}

	public boolean getGenerateEvent ()
	{
		return genarateEvent ; 
	}

	public void setToken(int token)
	{
		this.token = token ;
	}

	public int getToken()
	{
		return token ;
	}

	public void setMatchCriteria(int matchCriteria)
	{
		this.matchCriteria = matchCriteria;
	}

	public int getMatchCriteria ()
	{
		return matchCriteria ;
	}

	public void setMatchValue( String value)
	{
		this.matchValue = value ;
	}

	public String getMatchValue ()
	{
		return matchValue ;
	}

	public int getSeverity ()
	{
		return severity ;
	}

	public void setSeverity ( int sevr)
	{
		this.severity = sevr ;
	}

    private String severityName = null ;
    public void setSeverityName( String name)
    {
        this.severityName = name ;
    }
    public String getSeverityName()
    {
        return this.severityName ;
    }

    public void setMatchCriteriaString ( String matchCriteriaString)
    {
        this.matchCriteriaString = matchCriteriaString ;
    }

    public String getMatchCriteriaString()
    {
        return this.matchCriteriaString;
    }

}
