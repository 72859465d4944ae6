/*
 * Holds one key, value and criteria string triple that describes a single match test. The syslog
 * XML parser builds these from CRITERIA elements and writes them back out as the same three
 * attributes.
 */
package com.adventnet.nms.syslog.common.model;

import java.io.Serializable;

public class MatchCriteriaObject implements Cloneable, Serializable
{
	String matchKey = null;
	String matchValue = null;
	String matchCriteria = null;
	
		
	public MatchCriteriaObject()
	{
		
	}
	public MatchCriteriaObject(String mkey,String mval,String mcrt)
	{
		this.matchKey = mkey;
		this.matchValue = mval;
		this.matchCriteria = mcrt;
	}
	public String getMatchKey()			{ return matchKey;			}
	public String getMatchValue()		{ return matchValue;		}
	public String getMatchCriteria()	{ return matchCriteria;		}
	
	public void setMatchKey(String mkey) 			{ matchKey = mkey; 			}
	public void setMatchValue(String mval) 			{ matchValue = mval;		}
	public void setMatchCriteria(String mcrt) 		{ matchCriteria = mcrt;		}
	
	/**
	 * Copies the three string references into a new object, which is enough because strings are
	 * immutable.
	 */
	public Object clone()
	{	
		return new MatchCriteriaObject(this.matchKey,this.matchValue,this.matchCriteria);
		
	}
	
}
