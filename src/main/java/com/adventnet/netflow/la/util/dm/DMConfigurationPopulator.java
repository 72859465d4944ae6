/*
 * Parses an XML resource into a Vector of DMTaskGroupConfig objects. The string overload loads and
 * parses the resource, and the element overload then walks the TaskGroup elements. Each group is
 * built by getTaskGroup, which builds its Task elements through getTask. getTask builds the
 * Pre-Process, Process and Post-Process children through getProcess, which fills SQL maps through
 * getSQL and parameters through getParameters.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DMConfigurationPopulator
{	
	Document document; 
    private static final Logger SYSOUT = Logger.getLogger("systemprint");
	
	private static DMConfigurationPopulator parser = null;
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static DMConfigurationPopulator getInstance()
	{
		if (parser == null)
		{
			parser = new DMConfigurationPopulator();
		}
		
		return parser;
	}
	/**
	 * Returns null when the resource cannot be found; a parse error is printed and rethrown.
	 */
	public Vector getDMConfiguration(String fileName) throws Exception
	{
		
		DocumentBuilder dBuild = null;
		Document doc = null;
		Node rootNode = null;
		try 
		{			
			dBuild = XmlUtil.getSafeDocumentBuilder();
			SYSOUT.info("fileName:"+fileName);
			InputStream is=null;
			// When the system property threadLoader is "true", the thread's context class loader
			// resolves the name. Otherwise this class resolves it, and a name without a leading
			// slash is taken as relative to this package.
			if ("true".equals(System.getProperty("threadLoader")) ) {
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
			}else{
				is = this.getClass().getResourceAsStream(fileName);
			}
			if (is == null) {
			     SYSOUT.info("InputStream is null..."+is);
				return null;
			 }
			doc =  dBuild.parse(is);
			rootNode = doc.getDocumentElement();
					
		} 		
		catch (Exception e) 
		{			
			e.printStackTrace();
			throw e;
		}
		// A parse failure is rethrown above, so rootNode is set when this point is reached.
		return getDMConfiguration((Element)rootNode);
		
		
	}
	
	/**
	 * Maps the CDATA text of each given element to a Vector of the key attributes of its
	 * Parameters/Parameter children, in document order, and returns null for an empty list. If an
	 * element has several CDATA sections the last one wins, and an element with none gives a null
	 * key. Two elements with the same text share one entry, holding the later element's keys at
	 * the earlier position. Example: <Sql><![CDATA[select 1]]><Parameters><Parameter
	 * key="a"/></Parameters></Sql> yields {"select 1" -> ["a"]}.
	 */
	LinkedHashMap getSQL(NodeList sqlNodes)
	{
		int size = sqlNodes.getLength();
		if(size == 0)
			return null;
		
		LinkedHashMap sqls = new LinkedHashMap(size);
		
		for(int j=0;j<sqlNodes.getLength();j++)
		{
			Element element = (Element)sqlNodes.item(j);	
			Vector params = new Vector();
			String sql = null;
			NodeList nodes = element.getChildNodes();
			for(int i=0;i<nodes.getLength();i++)
			{			
				Node node =(Node) nodes.item(i);
				switch(node.getNodeType())
				{
					case Node.CDATA_SECTION_NODE:
						sql = ((CDATASection)node).getData();
						break;
				
				case Node.ELEMENT_NODE:
					Element nodeElement = (Element)node;
					if(nodeElement.getTagName().equals("Parameters"))
					{				
						// Parameter elements at any depth under Parameters are included; a
						// Parameter without a key adds nothing.
						NodeList paramNodes = nodeElement.getElementsByTagName("Parameter");
						for(int l=0; l<paramNodes.getLength(); l++)
						{
							Element paramElement = (Element)paramNodes.item(l);	
							NamedNodeMap attrs = paramElement.getAttributes();
							for (int m=0; m<attrs.getLength(); m++ ) 
							{
								Attr attr = (Attr)attrs.item(m);
								if(attr.getName().equals("key"))
								{
									params.addElement(attr.getValue());
								}
							} 
						}
					}
					
					break;
				}
			}
			sqls.put(sql,params);
		
		}
			
		return sqls;
	}
	
	/**
	 * Reads the name and handler attributes, then fills the parameters and the Sql and it-sql maps
	 * from the element's whole subtree.
	 */
	DMProcessConfig getProcess(Element element)
	{
		DMProcessConfig process = new DMProcessConfig();
		String classname = null;
		NamedNodeMap attrs = element.getAttributes();
		for (int i=0; i<attrs.getLength(); i++ ) 
			{
				Attr attr = (Attr)attrs.item(i);
				if(attr.getName().equals("name"))
				{
					process.setName(attr.getValue());
				}
				else if(attr.getName().equals("handler"))
				{
					process.setProcessHandler(attr.getValue());
				}
			} 
		
		// getParameters searches every descendant, so Parameter elements with both a key and a
		// value inside Sql blocks also become process parameters.
		setProcessParameters(element,process);
		
		NodeList sqlNodes = element.getElementsByTagName("Sql");
		// A process with no Sql or it-sql elements gets null from getSQL for that map.
		LinkedHashMap sql = getSQL(sqlNodes);
		process.setProcessSQL(sql);
		
		process.setItSQL(getSQL(element.getElementsByTagName("it-sql")));

		return process;
		
	}
	
	/**
	 * Copies the known attributes onto a new DMTaskConfig, then handles only direct child
	 * elements, so Process elements nested deeper are not picked up by this loop.
	 */
	DMTaskConfig getTask(Element element)
	{
		DMTaskConfig task = new DMTaskConfig();
		NamedNodeMap attrs = element.getAttributes();
		for (int i=0; i<attrs.getLength(); i++ ) 
		{
			Attr attr = (Attr)attrs.item(i);
			
			if(attr.getName().equals("intervalUnit")) 
				{
					task.setIntervalUnit(attr.getValue());
				}
			if(attr.getName().equals("interval")) 
			{
				String strInt = attr.getValue();
				// A non-numeric interval is printed and skipped, so setInterval is not called for
				// it.
				try {
					long interval = Long.parseLong(strInt);
					task.setInterval(interval);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			} 
				
			if(attr.getName().equals("type"))
			{
				task.setType(attr.getValue());
			}
			
			if(attr.getName().equals("classname"))
			{
				task.setClassName(attr.getValue());
			}
				if(attr.getName().equals("name"))
				{
					task.setName(attr.getValue());
				}
				
			// scheduleOnNeed can only be switched on here; any value other than "true", ignoring
			// case, leaves the default.
			if (attr.getName().equals("scheduleOnNeed") && attr.getValue().equalsIgnoreCase("true")) {
				task.setScheduleOnNeed(true);
			}
				
			
		}
		
		NodeList nodes = element.getChildNodes();
		for(int i=0;i<nodes.getLength();i++)
		{
			Node node = nodes.item(i);
			switch(node.getNodeType())
			{
				case Node.ELEMENT_NODE:			
					Element nodeElement = (Element)node;
					if(nodeElement.getTagName().equals("Post-Process"))
					{				
						task.addPostProcess(getProcess(nodeElement));
					}
					if(nodeElement.getTagName().equals("Process"))
					{
						task.addProcess(getProcess(nodeElement));
					}
					if(nodeElement.getTagName().equals("Pre-Process"))
					{
						task.addPreProcess(getProcess(nodeElement));
					}
					if(nodeElement.getTagName().equals("Parameters"))
					{
						setTaskParameters(nodeElement,task);
					}
			}
			
		}
		
		
		return task;
	}
	
	/**
	 * Task and Configuration elements are collected from the whole subtree of the group, not just
	 * its direct children.
	 */
	DMTaskGroupConfig getTaskGroup(Element element)
	{
		DMTaskGroupConfig taskGroup = new DMTaskGroupConfig();
		
				
		NodeList taskNodes = element.getElementsByTagName("Task");
		for(int j=0;j<taskNodes.getLength();j++){
			Element nodeElement = (Element)taskNodes.item(j);
			taskGroup.addTask(getTask(nodeElement));
		}
		
		Properties conf = new Properties();
		NodeList confNodes = element.getElementsByTagName("Configuration");
		
			// The attributes of every Configuration element go into one Properties object, so a
			// later element overwrites an earlier value for the same attribute. ExcludeDataSpace
			// is matched ignoring case but stored under that exact key.
			for(int j=0;j<confNodes.getLength();j++)
			{
				Element nodeElement = (Element)confNodes.item(j);
				NamedNodeMap attrs = nodeElement.getAttributes();
				for (int i=0; i<attrs.getLength(); i++ ) 
				{
					Attr attr = (Attr)attrs.item(i);
					if(attr.getName().equals("classname"))
					{
						conf.setProperty("classname",attr.getValue());
					}
					else if(attr.getName().equals("name"))
					{
						conf.setProperty("name",attr.getValue());
					}
					else if(attr.getName().equals("start_immediately"))
					{
						conf.setProperty("start_immediately",attr.getValue());
					}
					else if(attr.getName().equals("tx"))
					{
						conf.setProperty("tx",attr.getValue());
					}
					else if(attr.getName().equals("scheduler"))
					{
						conf.setProperty("scheduler",attr.getValue());
					}  
                                            else if("ExcludeDataSpace".equalsIgnoreCase(attr.getName())){
                                                conf.setProperty("ExcludeDataSpace", attr.getValue());
                                            }
				}
			}
		
		taskGroup.setConfiguration(conf);
		
		return taskGroup;
	}
	
	/**
	 * Each TaskGroup element at any depth below the root becomes one entry, in document order; an
	 * empty Vector results when there are none.
	 */
	Vector getDMConfiguration(Element element)
	{
			Vector taskGroups = new Vector();
		
			NodeList taskGroupNodes = element.getElementsByTagName("TaskGroup");
			for(int j=0;j<taskGroupNodes.getLength();j++)
			{
				Element nodeElement = (Element)taskGroupNodes.item(j);
				taskGroups.addElement(getTaskGroup(nodeElement));
			}
		
			
			return taskGroups;
	}
	
		private void setTaskParameters(Element element,DMTaskConfig task)
		{
			// Properties is a Hashtable, so keys reach the task in hash order, not document order.
			Properties prop = getParameters(element);
			Enumeration enu = prop.keys();
			while(enu.hasMoreElements())
			{
				String key = (String)enu.nextElement();
				String value = prop.getProperty(key);
				if(key != null && value != null)
				{
					task.setParameter(key,value);
				}
			}
		}

		private void setProcessParameters(Element element,DMProcessConfig process)
		{
			Properties prop = getParameters(element);
			Enumeration enu = prop.keys();
			while(enu.hasMoreElements())
			{
				String key = (String)enu.nextElement();
				String value = prop.getProperty(key);
				if(key != null && value != null)
				{
					process.setParameter(key,value);
				}
			}
		}
		
		/**
		 * A Parameter counts only when it has both a key and a value. A repeated key keeps the
		 * later value: key a with values 1 then 2 leaves a=2.
		 */
		private Properties getParameters(Element element)
		{
			NodeList paramNodes = element.getElementsByTagName("Parameter");
			Properties prop = new Properties();

			for(int l=0; l<paramNodes.getLength(); l++)
			{
				Element paramElement = (Element)paramNodes.item(l);	
				NamedNodeMap attrs = paramElement.getAttributes();
				String key = null;
				String value = null;
				for (int m=0; m<attrs.getLength(); m++ ) 
				{
					Attr attr = (Attr)attrs.item(m);
					if(attr.getName().equals("key"))
					{
						key = attr.getValue();
						
					}
					if(attr.getName().equals("value"))
					{
						value = attr.getValue();
					}
				} 
				if(key != null && value != null)
				{
					prop.put(key,value);
				}
			}
			return prop;
		}
	
}
