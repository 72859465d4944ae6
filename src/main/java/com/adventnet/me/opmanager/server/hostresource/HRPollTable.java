package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.HRCategoryObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.HRPollObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.HRProcessObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One host-resource table (HostResource.xml or its V2 file in conf/application): per OS type the
 * poll object with its commands, categories, entities and process searches. Read once at start.
 *
 * Layout read:
 * <pre>
 * &lt;HOSTRESOURCE&gt;
 *   &lt;POLL id="Linux" initialCommand=".." maxSessions="10" protocolClass="a.b.Cli"&gt;
 *     &lt;CATEGORY id="CPU" command="..." parseAll="false" ignoreLines="0"&gt;
 *       &lt;ENTITY id="CPU" storeValue="a+b" units="%" linesToSkip="0" entityToken="-1"&gt;
 *         &lt;PARSE name="a" line="1" token="2"/&gt;
 *       &lt;/ENTITY&gt;
 *     &lt;/CATEGORY&gt;
 *     &lt;PROCESS id="1" command="ps -ef"&gt;
 *       &lt;SEARCH id="BACKUP" token="8" matchCriteria="1" matchValue="backup"/&gt;
 *     &lt;/PROCESS&gt;
 *   &lt;/POLL&gt;
 * &lt;/HOSTRESOURCE&gt;
 * </pre>
 */
class HRPollTable
{
	private final Hashtable osVsPollObject = new Hashtable();
	private final Hashtable osVsProtocol = new Hashtable();

	HRPollTable(String fileName)
	{
		File file = new File(FileConstants.CONF_APPLICATION_DIR + fileName);
		if (!file.exists())
		{
			OpManagerLogger.printLog(2, "HRPollTable :: " + file + " not present, no host resource entries loaded");//No I18N
			return;
		}
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			for (Element poll : children(root, "POLL"))
			{
				HRPollObject po = new HRPollObject();
				po.setPollId(poll.getAttribute("id"));
				if (poll.hasAttribute("initialCommand"))
				{
					po.setInitialCommand(poll.getAttribute("initialCommand"));
				}
				if (poll.hasAttribute("maxSessions"))
				{
					po.setMaxSessions(Integer.parseInt(poll.getAttribute("maxSessions").trim()));
				}
				if (poll.hasAttribute("protocolClass"))
				{
					po.setProtocolClass(poll.getAttribute("protocolClass"));
				}
				for (Element cat : children(poll, "CATEGORY"))
				{
					HRCategoryObject co = new HRCategoryObject();
					co.setCategoryId(cat.getAttribute("id"));
					co.setCommand(cat.getAttribute("command"));
					co.setParseAll(Boolean.parseBoolean(cat.getAttribute("parseAll")));
					co.setIgnoreLines(intAttr(cat, "ignoreLines", 0));
					for (Element ent : children(cat, "ENTITY"))
					{
						EntityObject eo = new EntityObject(ent.getAttribute("id"), co.getCategoryId(), co.getParseAll());
						eo.setStoreValue(ent.getAttribute("storeValue"));
						if (ent.hasAttribute("units"))
						{
							eo.setUnits(ent.getAttribute("units"));
						}
						eo.setLinesToSkip(intAttr(ent, "linesToSkip", co.getIgnoreLines()));
						eo.setEntityToken(intAttr(ent, "entityToken", -1));
						for (Element parse : children(ent, "PARSE"))
						{
							eo.addToAllLists(parse.getAttribute("name"), intAttr(parse, "line", -1), intAttr(parse, "token", -1));
						}
						co.setEntityObject(eo.getEntityId(), eo);
					}
					po.setCategoryObject(co.getCategoryId(), co);
				}
				for (Element proc : children(poll, "PROCESS"))
				{
					HRProcessObject pro = new HRProcessObject();
					pro.setProcessId(proc.getAttribute("id"));
					pro.setCommand(proc.getAttribute("command"));
					pro.setIgnoreLines(intAttr(proc, "ignoreLines", 0));
					for (Element search : children(proc, "SEARCH"))
					{
						SearchObject so = new SearchObject();
						so.setProcessId(pro.getProcessId());
						so.setCommand(pro.getCommand());
						so.setIgnoreLines(pro.getIgnoreLines());
						so.setSearchId(search.getAttribute("id"));
						so.setToken(intAttr(search, "token", -1));
						so.setMatchCriteria(intAttr(search, "matchCriteria", SearchObject.EQUALS));
						so.setMatchValue(search.getAttribute("matchValue"));
						pro.setSearchObject(so.getSearchId(), so);
					}
					po.setProcessObject(pro.getProcessId(), pro);
				}
				osVsPollObject.put(po.getPollId(), po);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "HRPollTable :: cannot read " + file, e);//No I18N
		}
	}

	private static Vector<Element> children(Element parent, String tag)
	{
		Vector<Element> list = new Vector<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equalsIgnoreCase(n.getNodeName()))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	private static int intAttr(Element e, String name, int def)
	{
		String v = e.getAttribute(name);
		return (v == null || v.trim().length() == 0) ? def : Integer.parseInt(v.trim());
	}

	HRPollObject getPollObject(String osType)
	{
		return osType == null ? null : (HRPollObject) osVsPollObject.get(osType);
	}

	/** The protocol class of the OS, made once and shared; null when the OS or class is unknown. */
	synchronized PerformDataCollectionIfc getProtocolClass(String osType)
	{
		HRPollObject po = getPollObject(osType);
		if (po == null || po.getProtocolClass() == null)
		{
			return null;
		}
		PerformDataCollectionIfc ifc = (PerformDataCollectionIfc) osVsProtocol.get(osType);
		if (ifc == null)
		{
			try
			{
				ifc = (PerformDataCollectionIfc) Class.forName(po.getProtocolClass().trim()).getDeclaredConstructor().newInstance();
				osVsProtocol.put(osType, ifc);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(2, "HRPollTable :: cannot create protocol class " + po.getProtocolClass() + " for " + osType, e);//No I18N
			}
		}
		return ifc;
	}

	String getInitialCommand(String osType)
	{
		HRPollObject po = getPollObject(osType);
		return po == null ? null : po.getInitialCommand();
	}

	String getMaxSessions(String osType)
	{
		HRPollObject po = getPollObject(osType);
		return po == null ? null : String.valueOf(po.getMaxSessions());
	}

	/** True when some OS of this table has a process entry with this id. */
	boolean isProcessId(String processId)
	{
		for (Enumeration en = osVsPollObject.elements(); en.hasMoreElements();)
		{
			if (((HRPollObject) en.nextElement()).getProcessObject(processId) != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The searches of the process asked for by processList (process id first, then search ids);
	 * with only the process id, all its searches. Null when the OS has no such process.
	 */
	Vector getSearchObjects(String osType, String processId, Vector processList)
	{
		HRPollObject po = getPollObject(osType);
		HRProcessObject pro = po == null ? null : po.getProcessObject(processId);
		if (pro == null)
		{
			return null;
		}
		Vector searchObjects = new Vector();
		if (processList == null || processList.size() <= 1)
		{
			searchObjects.addAll(pro.getAllSearchObjects().values());
			return searchObjects;
		}
		for (int i = 1; i < processList.size(); i++)
		{
			SearchObject so = pro.getSearchObject((String) processList.elementAt(i));
			if (so != null)
			{
				searchObjects.add(so);
			}
		}
		return searchObjects;
	}

	/** The entities of the category on this OS; null when the OS or category is unknown. */
	Vector getEntitiyObjectsForOsAndCategory(String osType, String categoryId)
	{
		HRPollObject po = getPollObject(osType);
		HRCategoryObject co = po == null ? null : po.getCategoryObject(categoryId);
		return co == null ? null : new Vector(co.getAllEntityObjects().values());
	}

	/** Category id and process id to command for the OS; null when the OS is unknown. */
	Properties getCategoryIdVsCmdForOs(String osType)
	{
		HRPollObject po = getPollObject(osType);
		if (po == null)
		{
			return null;
		}
		Properties catIdVsCmd = new Properties();
		for (Enumeration en = po.getAllCategoryObjects().elements(); en.hasMoreElements();)
		{
			HRCategoryObject co = (HRCategoryObject) en.nextElement();
			if (co.getCommand() != null)
			{
				catIdVsCmd.setProperty(co.getCategoryId(), co.getCommand());
			}
		}
		for (Enumeration en = po.getAllProcessObjects().elements(); en.hasMoreElements();)
		{
			HRProcessObject pro = (HRProcessObject) en.nextElement();
			if (pro.getCommand() != null)
			{
				catIdVsCmd.setProperty(pro.getProcessId(), pro.getCommand());
			}
		}
		return catIdVsCmd;
	}
}
