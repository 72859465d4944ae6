/*
 * Converts between the syslog configuration XML tree and vectors of SLMatchObject in both
 * directions. getMatchIds walks the root's element children named MATCH and turns each one into an
 * SLMatchObject. Its MatchCriteriaObject vector is built from every element child of that MATCH.
 * constructXmlNode reverses this, building a SYSLOG-CONFIG root with MATCH and CRITERIA children
 * that carry the same attributes. Only the criteria vector takes part, so the lists filled by
 * setCriteria are neither read nor written. A single shared instance is reached through
 * getInstance.
 */
package com.adventnet.nms.syslog.common.utils;

import com.adventnet.nms.syslog.common.model.MatchCriteriaObject;
import com.adventnet.nms.syslog.common.model.SLMatchObject;
import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 *Object representation of the syslog configuration XML document
 */
public class SyslogXmlParser
{
	private static SyslogXmlParser handle = null;
	
	public static SyslogXmlParser getInstance()
	{
		// Creates the instance on the first call and returns that same one on every later call.
		if (handle == null)
			handle = new SyslogXmlParser();
		
		return handle;
	}
	
	/**
	* returns the Vector containing the MATCH sub-nodes from the original <br>
	* document	
	*/
	public Vector getMatchIds(XMLNode root)
	{		
		Vector match_vec 	= new Vector();
		// Only direct children of root are examined; MATCH elements nested deeper are not found.
		Vector matches 		= root.getChildNodes();
		Enumeration em_mat 	= matches.elements();
		
		while(em_mat.hasMoreElements() == true)
		{
			XMLNode node =  (XMLNode)em_mat.nextElement();
			
			// node type 1 is an element node
			if((node.getNodeType()==1) &&	node.getNodeName().equals("MATCH")) 
			{				
				// ID has no default, so a MATCH without it yields a null match id.
				String mid 			= (String)node.getAttribute("ID");			
				String severityName = "";				
				// Defaults apply when the attributes are absent: an empty severity name and the
				// condition OR.
				String condition 	= "OR";
				Object 		valsv 	= null;
				Object 		valc 	= null;				
				
				valsv = node.getAttribute("severity");
				
				if(valsv != null)
					severityName = (String)valsv;
				
				valc = node.getAttribute("condition");
				
				if(valc != null)
					condition = (String)valc;
				
				//SLMatchObject is the serialized class representing the MATCH
				SLMatchObject smo = new SLMatchObject();				
				smo.setMatchId(mid);
				smo.setSeverityName(severityName);
				smo.setConditionStr(condition);
				
				Vector criterias = node.getChildNodes();
				Enumeration em_crt = criterias.elements();
				
				while(em_crt.hasMoreElements() == true)
				{
					XMLNode crt = (XMLNode)em_crt.nextElement();
					
					// Every element child counts as a criterion whatever its name; non-element
					// children are skipped.
					if(crt.getNodeType()==1)
					{						
						Object valcrt 		= null;
						String matchkey 	= (String)crt.getAttribute("matchKey");
						String matchvalue 	= (String)crt.getAttribute("matchValue");
						// A criterion without matchCriteria gets equals, while a missing key or
						// value stays null.
						String matchcriteria= "equals";						
						
						valcrt = crt.getAttribute("matchCriteria");
						
						if(valcrt != null)
						{
							matchcriteria = (String)valcrt;
						}
						
						MatchCriteriaObject mco = new MatchCriteriaObject(matchkey, matchvalue, matchcriteria);
						
						smo.addMatchCriteriaObject(mco);
					}
				}
				
				match_vec.addElement(smo);
			}
		}
		
		return match_vec;
	}
	
	/**
	* Construct Xml node from Vector of serialized match objects.
	*
	* @param match_vec Vector that contains the all the objects
	* @return construct XMl node
	*/
	public XMLNode constructXmlNode(Vector match_vec)
	{
		XMLNode root = new XMLNode();
		
		//set node name and type
		root.setNodeName("SYSLOG-CONFIG");
		root.setNodeType(1);
		
		Enumeration em_mat = match_vec.elements();
		
		while(em_mat.hasMoreElements() == true)
		{
			SLMatchObject smo =  (SLMatchObject)em_mat.nextElement();
					
			XMLNode node = new XMLNode();			
			node.setNodeName("MATCH");
			node.setNodeType(1);
			
			node.setAttribute("ID", smo.getMatchId());
			// Severity and condition are written as stored, so a MATCH parsed without them comes
			// back with an empty severity and the condition OR.
			node.setAttribute("severity", smo.getSeverityName());
			node.setAttribute("condition", smo.getConditionStr());
			
			root.addChildNode(node);
			
			Enumeration em_cri = smo.getMatchCriteriaObjects().elements();
			
			while(em_cri.hasMoreElements() == true)
			{				
				MatchCriteriaObject mco = (MatchCriteriaObject)em_cri.nextElement();				
				
				XMLNode nod = new XMLNode();				
				nod.setNodeName("CRITERIA");
				nod.setNodeType(1);
				
				nod.setAttribute("matchKey", mco.getMatchKey());
				nod.setAttribute("matchValue", mco.getMatchValue());
				nod.setAttribute("matchCriteria", mco.getMatchCriteria());
				
				node.addChildNode(nod);
			}
		}
		
		return root;
	}
}
