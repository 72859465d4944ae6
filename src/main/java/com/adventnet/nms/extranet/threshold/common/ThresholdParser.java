/*
 * Turns an XML node whose child elements describe thresholds into ThresholdData objects, or only
 * into their names. Each THRESHOLD child gives a name and a type. Each element below it gives a
 * severity level name, mapped to a number through SeverityInfo, with a threshold value and a rearm
 * value. Both methods catch every exception, print it to standard error and return what was
 * gathered before it.
 */
package com.adventnet.nms.extranet.threshold.common;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ThresholdParser implements Serializable
{
    SeverityInfo sevInfo = null;
    /**
     * Builds one ThresholdData per THRESHOLD element, in document order; non-element children are
     * skipped at both levels.
     */
    public ArrayList getThresholdObjects(XMLNode xmlNode)
    {
        ArrayList thresholdList = new ArrayList();
        ThresholdData tData = null;
        sevInfo = SeverityInfo.getInstance();
        try
        {
            XMLNode node = xmlNode;
            String parentNodeName=node.getNodeName();

            Vector thresholdRecords = node.getChildNodes();
            String name ="";
            String type = "";
            Enumeration enumGenInfo = thresholdRecords.elements();
            while(enumGenInfo.hasMoreElements())
            {
                XMLNode eachNode=(XMLNode)enumGenInfo.nextElement();
                // 1 is the element node type
                if(eachNode.getNodeType() == 1)
                {
                    if(eachNode.getNodeName().equals("THRESHOLD") && !(eachNode.getNodeName().equals("null")))
                    {
                        String thrName = (String) eachNode.getAttribute("NAME");
                        String thrType = (String) eachNode.getAttribute("TYPE");
                        tData = new ThresholdData(thrName)
                        {
                            public String toString()
                            {
                                return getThresholdName();
                            }
                        };
                        // A TYPE other than these two exact lowercase words leaves the type at -1.
                        if (thrType.equals("increasing"))
                            tData.setThresholdType(ThresholdData.INCREASING);
                        if (thrType.equals("decreasing"))
                            tData.setThresholdType(ThresholdData.DECREASING);

                        Vector levelDetails = eachNode.getChildNodes();
                        Enumeration enumLev = levelDetails.elements();
                        while(enumLev.hasMoreElements())
                        {
                            XMLNode nodes = (XMLNode)enumLev.nextElement();
                            if(nodes.getNodeType()== 1)
                            {
                                // Every element child is read as a level, whatever its tag. A
                                // value that is not an integer makes parseInt throw, and the catch
                                // then returns the list without this threshold or any later one.
                                Hashtable levAttribs = nodes.getAttributeList();
                                String levName = (String) levAttribs.get("LEVEL-NAME");
                                int sevLevel = sevInfo.getValue(levName);
                                // This call creates the level's entry with a -1 rearm placeholder,
                                // and the next call overwrites that placeholder. A level name that
                                // repeats writes both values into the same entry again.
                                tData.setThresholdValue(sevLevel, Integer.parseInt((String)levAttribs.get("THRESHOLD-VALUE")));
                                tData.setThresholdRearmValue(sevLevel, Integer.parseInt((String)levAttribs.get("REARM-VALUE")));
                            }
                        }
                        thresholdList.add(tData);
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.err.println(NmsUtil.GetString("Error while parsing and loading the Threshold Xml."));
            e.printStackTrace();

            return thresholdList;
        }

        return thresholdList;
    }


    /**
     * Reads only the NAME attribute of each THRESHOLD element, so malformed level values cannot
     * make it fail.
     */
    public Vector getThresholdNames(XMLNode xmlNode)
    {
        Vector thresholdList = new Vector();
        ThresholdData tData = null;
        sevInfo = SeverityInfo.getInstance();
        try
        {
            XMLNode node = xmlNode;
            String parentNodeName=node.getNodeName();

            Vector thresholdRecords = node.getChildNodes();
            String name ="";
            String type = "";
            Enumeration enumGenInfo = thresholdRecords.elements();
            while(enumGenInfo.hasMoreElements())
            {
                XMLNode eachNode=(XMLNode)enumGenInfo.nextElement();
                if(eachNode.getNodeType() == 1&&eachNode.getNodeName().equals("THRESHOLD") && !(eachNode.getNodeName().equals("null")))
                    thresholdList.addElement((String) eachNode.getAttribute("NAME"));
            }
        }
        catch(Exception e)
        {
            System.err.println(NmsUtil.GetString("Error while parsing and loading the Threshold Xml."));
            e.printStackTrace();
        }

        return thresholdList;
    }
}
