/*
 * Models one MATCH entry: an id, a severity name, a condition string and a vector of
 * MatchCriteriaObject criteria, which is what the XML parser reads and writes. A second,
 * index-aligned set of lists filled by setCriteria, along with numeric severity and condition
 * fields, stands apart from that vector. clone copies only the id, the severity name, the
 * condition string and a deep copy of the criteria vector.
 */
package com.adventnet.nms.syslog.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * SLMatchObject represents a
 * MATCH node of the syslog configuration
 */
public class SLMatchObject implements Cloneable, Serializable
{
	private String 	matchId 			= null;
	private String 	severityName 		= null;
	/**
	 * Stays -1 until setSeverity is called; clone carries over neither this value nor the
	 * condition below.
	 */
	private int 	severity 			= -1;
	private int 	condition 			= 30;
	private ArrayList 	matchKeys 			= new ArrayList();
	private ArrayList 	matchValues 		= new ArrayList();
	private ArrayList 	matchCriterias 		= new ArrayList();
	private ArrayList 	allCriterias 		= new ArrayList();
	private Vector 		matCrtVect 			= new Vector();
	
	public String getMatchId() 			{ return matchId; 			}
	public void setMatchId(String mid) 	{ matchId = mid;			}
	public int getSeverity() 			{ return severity; 			}
	public void setSeverity(int sev) 	{ severity = sev;			}
	private String sevName = "";
	public void setSeverityName(String sevname) { sevName = sevname;}
	public String getSeverityName() 			{ return sevName;	}
	private String conStr = "";
	public void setConditionStr(String constr) 	{ conStr = constr;	}
	public String getConditionStr() 			{ return conStr;	}
	public void setCondition(int cond) 	{ condition = cond;			}
	public int getCondition() 			{ return condition;			}
	
	/**
	 * Appends to all four lists at once, so index i refers to the same criterion in each list; key
	 * host, value a and crit 2 add the entry host#a#2.
	 */
	public void setCriteria(String key, String value, int crit)
	{
		matchKeys.add(key);
		matchValues.add(value);
		matchCriterias.add(String.valueOf(crit));
		allCriterias.add(key+"#"+value+"#"+String.valueOf(crit));
	}
	public ArrayList getAllMatchKeys()			{ return matchKeys;	}
	public String getMatchValue(int index)		{ return (String)matchValues.get(index);}
	/**
	 * Parses the stored text back to an int; an index past the number of setCriteria calls throws.
	 */
	public int getMatchCriteria(int index)	{ return Integer.parseInt((String)matchCriterias.get(index));}
	public ArrayList getAllCriterias()			{ return allCriterias;}
		
	public Vector getMatchCriteriaObjects()	{ return matCrtVect; }
	/**
	 * Keeps the given vector itself rather than a copy, so later changes by the caller show up
	 * here.
	 */
	public void setMatchCriteriaObjects(Vector mc) 	{ matCrtVect = mc; }
	public void addMatchCriteriaObject(MatchCriteriaObject mc) { matCrtVect.addElement(mc); 	}
	public boolean removeMatchCriteriaObject(MatchCriteriaObject mc) { return matCrtVect.removeElement(mc); }
	
	/**
	 * Yields null when no id has been set.
	 */
	public String toString() { return matchId; }
	
	public Object clone()
	{
		SLMatchObject smo = new SLMatchObject();
		
		smo.setMatchId(this.matchId);
		smo.setSeverityName(this.sevName);
		smo.setConditionStr(this.conStr);
		
		Vector vec = new Vector();
		int count = matCrtVect.size();
		
		for(int i=0; i<count; i++)
		{
			// Each criterion is cloned, so edits to the copy's criteria leave this object's
			// criteria untouched.
			vec.addElement(((MatchCriteriaObject)matCrtVect.elementAt(i)).clone());
		}
		
		smo.setMatchCriteriaObjects(vec);
		
		return smo;
	}
}
