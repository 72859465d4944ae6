/*
 * Applies and reverts configuration-file changes during an update, driven by ConfFileChanges.xml
 * in the conf directory, which the constructor parses once into the shared element field.
 * updateChanges walks every conf_changes entry whose buildnumber is above the previous build and
 * installs each named file through UpdateConfChanges, in document order. revertChanges gathers the
 * same entries in reverse order, merges them into one temporary conf file and reverts that file in
 * a single call. Both methods then run the process_unit classes, with the action string selecting
 * update or revert.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.tools.confchanges.AbstractConfChanges;
import com.adventnet.nms.tools.confchanges.UpdateConfChanges;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfFileChanges
{
	/**
	 * Root of the parsed document, set only by the constructor. If parsing fails it stays null;
	 * the tag lookup then throws, the exception is caught, and both loops run zero times.
	 */
	public Element element;
	public ConfFileChanges()
	{
		readXMLDocument();
	}
		
	/**
	 * Returns the result of the last install call, or 1 when no entry qualifies. For example, with
	 * prevBuildNo 100 and entries at builds 90, 105 and 110, the files for 105 and 110 are
	 * installed in that order and the result for 110 is returned.
	 */
	public int updateChanges(int prevBuildNo , Properties p)
	{
		int ret = 0;
		String confFilelistAttrValue = "conf_changes";
		NodeList confList = getConfFileChangesNodeList(confFilelistAttrValue);
		int countCheck = 0 ;
		for (int i = 0; confList != null && i < confList.getLength(); i++)
		{
			Node e = confList.item(i);
			if (e.getNodeType() == Node.ELEMENT_NODE && e.getNodeName().equals("conf_changes")) 
			{
				// There is no catch in this method, so a missing or non-numeric buildnumber throws
				// NumberFormatException out of updateChanges.
				int buildno = Integer.parseInt(((Element)e).getAttribute("buildnumber"));
						
				String fileName = new String();
				if(buildno > prevBuildNo)
				{
					fileName = ((Element)e).getAttribute("confile");						
					System.out.println("INSIDE APPLY fileName ===="+ fileName);
					// The same Properties object is passed to every install, so BaseBuild is
					// always the build being upgraded from.
					p.setProperty("BaseBuild",prevBuildNo+"");
					ret = install(p, fileName);
					countCheck++;
				}
			}
		}
		if(countCheck == 0)
		{
			ret = 1;
		}
		System.out.println("ConfFileChanges:updateChanges conf_changes completed.");
		// When the marker file exists in the root directory, the PPM_APPLY process units are
		// skipped. The conf_changes work above has already been done by then.
		if(!(new File(PureUtils.rootDir + File.separator + "empowernobackup.txt").exists())) {
			confFilelistAttrValue = "PPM_APPLY";
			executeProcessUnit(confFilelistAttrValue,prevBuildNo);
		}
		return ret;
	}
	
	/**
	 * Unlike updateChanges, this makes at most one revert call, using a temporary file built from
	 * every qualifying entry. The PPM_REVERT process units run even when nothing qualified.
	 */
	public int revertChanges(int prevBuildNo,Properties p)
	{
		int ret = 0;
		String confFilelistAttrValue = "conf_changes";
		NodeList confList = getConfFileChangesNodeList(confFilelistAttrValue);
		int rootLength = confList == null ? 0 : confList.getLength();
		int countCheck = 0 ;
		List confFileList = Collections.synchronizedList(new ArrayList());
		CreateTempConfFileToRevert createTempConfFileToRevert = new CreateTempConfFileToRevert();
		// Iterates from the last entry to the first. With entries at 105 and 110 above prevBuildNo
		// 100, the list becomes [file of 110, file of 105], so later changes are undone first.
		for (int i = rootLength -1; i  >= 0; i--)
		{
			Node e = confList.item(i);
			if (e.getNodeType() == Node.ELEMENT_NODE && e.getNodeName().equals("conf_changes")) 
			{
				int buildno = Integer.parseInt(((Element)e).getAttribute("buildnumber"));
				String fileName = new String();
				if(buildno > prevBuildNo)
				{
					fileName = ((Element)e).getAttribute("confile");
					System.out.println("INSIDE REVERT fileName ===="+ fileName);
					confFileList.add(fileName);
					countCheck++;
				}
			}
		}
		if(countCheck == 0)
		{
			ret = 1;
		}
		else
		{
			// If no temporary file name comes back, ret stays 0 and no revert or delete happens.
			String tempConfFile = createTempConfFileToRevert.getTempConfFileName(confFileList);
			System.out.println("TempConfFile ====>" + tempConfFile);
			if(tempConfFile!=null)
			{
				ret = revert(p,tempConfFile);
				deleteTempConfFile(tempConfFile);
			}
		}
		confFilelistAttrValue = "PPM_REVERT";
		executeProcessUnit(confFilelistAttrValue,prevBuildNo);
		return ret;
	}
	private void deleteTempConfFile(String fileName)
	{
		System.out.println("Deleting TempConfFile.");
		// The name is joined to the conf directory by plain concatenation, so it must be relative
		// to that directory.
		File tempCnfFile = new File(FileConstants.CONF_DIR + fileName);
		try
		{
				if(tempCnfFile.exists())
				{
					tempCnfFile.delete();
				}
			System.out.println("Deleted successfully.");
		}
		catch(Exception ex)
		{
			System.err.println("Problem in deleteing TempConfFile."+ex.getMessage());
			ex.printStackTrace(); 
		}

	}
	
	private void readXMLDocument()
	{
			try
			{
				String userDir = System.getProperty("user.dir");
				String source = FileConstants.CONF_DIR+"ConfFileChanges.xml";
				File file = new File(source);
				DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
				db.setErrorHandler(new SAXErrorHandler());
				Document doc = db.parse(file);
				// normalize merges adjacent text nodes before the root is kept for later tag
				// lookups.
				doc.getDocumentElement().normalize();
				element = doc.getDocumentElement();
						
			}catch(Exception e)
			{
				System.out.println("Exception while forming the XML ELEMENT by reading the ConfFileChanges.xml ===" + e.getMessage());
				e.printStackTrace();
			}
	}
	private NodeList getConfFileChangesNodeList(String tagName)
	{
		try
		{
			// getElementsByTagName matches descendants at any depth, not only direct children of
			// the root.
			return element.getElementsByTagName(tagName);
		}catch(Exception e)
		{
			System.out.println("Exception while reading the ConfFileChanges.xml ===" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Loads each process_unit classname by reflection and instantiates it with its no-argument
	 * constructor. It calls update for PPM_APPLY and revert for PPM_REVERT; any other action does
	 * nothing.
	 */
	private void executeProcessUnit(String action , int prevBuildNo )
	{
		try
		{
			NodeList processUnitList = getConfFileChangesNodeList("process_unit");
			if (processUnitList == null) return;
			System.out.println("ConfFileChanges::executeProcessUnit count:"+processUnitList.getLength());
			// The catch block sits outside this loop, so an exception from one unit stops all the
			// units after it.
			for (int i = 0; i < processUnitList.getLength(); i++)
			{
				Node e = processUnitList.item(i);
				if (e.getNodeType() == Node.ELEMENT_NODE && e.getNodeName().equals("process_unit")) 
				{
					String classname = ((Element)e).getAttribute("classname");
					System.out.println("ClassName in processunit====>"+classname);
					Class cl = Class.forName(classname);
					Class confChangesObj= Class.forName("com.adventnet.nms.tools.confchanges.AbstractConfChanges");
					// Classes that do not extend AbstractConfChanges are skipped without any
					// message.
					if(confChangesObj.isAssignableFrom(cl))
					{
						AbstractConfChanges obj = (AbstractConfChanges) cl.newInstance();
						
						if(obj == null)
						{
							System.out.println(" Class could not instantiated "+classname);
						}
						else if(action.equals("PPM_APPLY"))
						{
							System.out.println("ClassName which is about to execute is ===>"+classname);
							obj.update(null,null,null,null,prevBuildNo);
						}
						else if(action.equals("PPM_REVERT"))
						{
							obj.revert(null,null,null,null,prevBuildNo);
						}
					}
				}
			}
			
		}
		catch(Exception e)
		{
			System.out.println("Exception occurred while executing process unit changes :"+e.getMessage());
			e.printStackTrace();
		} 
		
	}
	/**
	 * The file name is set through a static setter before the instance call, so this
	 * setter-then-call order must be kept for each file.
	 */
	public int install(Properties p,String fileName)
	{
		UpdateConfChanges uc= new UpdateConfChanges();
		UpdateConfChanges.setFileName(fileName);
		return uc.install(p);
	}
	public int revert(Properties p,String fileName)
	{
		UpdateConfChanges uc= new UpdateConfChanges();
		UpdateConfChanges.setFileName(fileName);
		return uc.revert(p);
			
	}

	/**
	 * Expects the base build number, patch version and context as arguments. It runs only the
	 * apply path, with mode set to "false".
	 */
	public static void main(String[] args)
	{
		if(args.length < 3)
		{
			System.out.println("Usage: <BaseVersion> <PatchVersion> <Context> \n"+"ConfFileChanges are NOT done.");
			return;
		}

		Properties p= new Properties();
		p.setProperty("patchversion",args[1]);
		p.setProperty("context",args[2]);
		p.setProperty("product","AdventNet CalvoDex OpManager");
		p.setProperty("mode","false");
		p.setProperty("home",System.getProperty("user.dir"));
		System.setProperty( "JAVAHOME", "dummy" );
		System.setProperty("subProductName",args[2]);
		new ConfFileChanges().updateChanges(Integer.parseInt(args[0]), p);
	}
}
