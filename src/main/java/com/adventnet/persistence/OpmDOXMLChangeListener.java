/*
 * Screens data-object XML changes before they are applied. A static initializer loads two things
 * once: a list of file paths from SkipPPMDOXMLList.conf and flags from DashboardUVH.properties.
 * skipXML checks a file against both to decide whether the whole file is skipped. preInvoke edits
 * the diff's insert, update and delete action maps in place for a few specific files, so chosen
 * rows are kept as they are.
 */
package com.adventnet.persistence;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.migration.DefaultDOXMLChangeListener;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;
import com.adventnet.persistence.xml.DVHandlerTemplate;
import com.adventnet.persistence.xml.DynamicValueHandlerRepositry;
import com.adventnet.persistence.xml.UIPagesPPMDynamicValueHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpmDOXMLChangeListener extends DefaultDOXMLChangeListener {

	private static final Logger LOGGER = Logger.getLogger(OpmDOXMLChangeListener.class.getName());
	
	/**
	 * Entries are compared exactly with the file name passed to skipXML.
	 */
	private static List<String> skipList = new ArrayList<String>();
	
	private static Properties dashboardUvhProp = new Properties();
	static {
		loadDashboardUVH();
		loadSkipTables();
	}
	
	public static void loadDashboardUVH() {
		InputStream input = null;
		try {
			String doConfPropFilePath = "conf" + File.separator + "OpManager" + File.separator + "DashboardUVH.properties";
			// The path is joined to rootDir with no separator, so rootDir must already end with
			// one.
			input = new FileInputStream(PureUtils.rootDir + doConfPropFilePath);
			dashboardUvhProp.load(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)  {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject doXmlChangeNotifyObject) throws Exception {
		DataObject diffDO = doXmlChangeNotifyObject.getXMLDiffDO();
		// This runs for every file. Delete actions on the AaaModuleService table are dropped, so
		// those rows survive any update.
		Map newRows = ((WritableDataObject) diffDO).getActionsFor("delete");
		if (newRows != null) {
			newRows.remove("AaaModuleService");
		}
		// Paths are compared exactly, as relative paths with forward slashes.
		if (xmlFileName.equals("conf/OpManager/do/UIPages.xml")) {
			Map handlingRows = ((WritableDataObject) diffDO).getActionsFor("delete");
			if (handlingRows != null) {
				handlingRows.remove("UIPages");
			}
			handlingRows = ((WritableDataObject) diffDO).getActionsFor("update");
			if (handlingRows != null) {
				// When UIPages.xml brings updates, the handler already registered for
				// MsgGroupToPage:PAGE_ID is given a UIPagesPPMDynamicValueHandler. It is not added
				// if no handler is registered.
				if (DynamicValueHandlerRepositry.dynamicHandlers.containsKey("MsgGroupToPage:PAGE_ID")) {
					DVHandlerTemplate dvTemp = DynamicValueHandlerRepositry.dynamicHandlers.get("MsgGroupToPage:PAGE_ID");
					dvTemp.setDynamicValueHandler(new UIPagesPPMDynamicValueHandler());
				}
			}
		}

		if (xmlFileName.equals("conf/OpManager/do/MenuTabs.xml")) {
			Map handlingRows = ((WritableDataObject) diffDO).getActionsFor("delete");
			if (handlingRows != null) {
				handlingRows.remove("MenuTabToRole");
			}
		}
		if (xmlFileName.equals("conf/Authorization/auth-policy.xml")) {
			WritableDataObject dObj = (WritableDataObject) diffDO;
			// Insert, update and delete actions on AaaAuthorizedRole whose ACCOUNT_ID is
			// "trialuserlogin/System" are removed, so that role assignment is left unchanged.
			if (dObj.getModifiedTables().contains("AaaAuthorizedRole")) {
				if (dObj.getActionsFor("insert") != null && dObj.getActionsFor("insert").containsKey("AaaAuthorizedRole")) {
					List<ActionInfo> actions = (List<ActionInfo>)dObj.getActionsFor("insert").get("AaaAuthorizedRole");
					if (actions != null && !actions.isEmpty()) {
						actions.removeIf(act -> ("trialuserlogin/System".equals(act.getValue().get("ACCOUNT_ID"))));
					}
				}
				if (dObj.getActionsFor("update") != null && dObj.getActionsFor("update").containsKey("AaaAuthorizedRole")) {
					List<ActionInfo> actions = (List<ActionInfo>)dObj.getActionsFor("update").get("AaaAuthorizedRole");
					if (actions != null && !actions.isEmpty()) {
						actions.removeIf(act -> ("trialuserlogin/System".equals(act.getValue().get("ACCOUNT_ID"))));
					}
				}
				if (dObj.getActionsFor("delete") != null && dObj.getActionsFor("delete").containsKey("AaaAuthorizedRole")) {
					List<ActionInfo> actions = (List<ActionInfo>)dObj.getActionsFor("delete").get("AaaAuthorizedRole");
					if (actions != null && !actions.isEmpty()) {
						actions.removeIf(act -> ("trialuserlogin/System".equals(act.getValue().get("ACCOUNT_ID"))));
					}
				}
			}
		}
		if (xmlFileName.equals("conf/ncm/ncmclient/admin/usermgmt/user_mgmt_views.xml")) {
			WritableDataObject dObj = (WritableDataObject) diffDO;
			// Only delete actions are filtered here, and only those whose LOGIN_ID is
			// "trialuserlogin" are dropped.
			if (dObj.getModifiedTables().contains("NCMUserDevicesInfo")) {
				if (dObj.getActionsFor("delete") != null && dObj.getActionsFor("delete").containsKey("NCMUserDevicesInfo")) {
					List<ActionInfo> actions = (List<ActionInfo>)dObj.getActionsFor("delete").get("NCMUserDevicesInfo");
					if (actions != null && !actions.isEmpty()) {
						actions.removeIf(act -> ("trialuserlogin".equals(act.getValue().get("LOGIN_ID"))));
					}
				}
			}
		}
		// The result is always true; all filtering is done by changing the diff's action lists in
		// place.
		return true;
	}

	private static void loadSkipTables() {
		File skipTables = new File(FileConstants.CONF_DIR+"SkipPPMDOXMLList.conf");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(skipTables));
			String str;
			while ((str = reader.readLine()) != null ) {
				// Comment lines and empty lines are ignored. Lines are not trimmed, so a trailing
				// space stays part of the entry and stops it matching.
				if(!str.startsWith("#")&&!str.isEmpty()) {
					skipList.add(str);
				}
			}	

			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}catch (Exception e) {
			}
		}
	
	}
	
	@Override
	public boolean skipXML(String fileToBeUpdated) throws Exception 
	{
		LOGGER.log(Level.INFO, "OpmDOXMLChangeListener fileToBeUpdated ::::"+fileToBeUpdated);
		if(skipList.contains(fileToBeUpdated)) {
    		return true;
    	}
		// A missing key defaults to "false". Only "true" in any letter case skips the file: "TRUE"
		// skips, "yes" does not.
		if (dashboardUvhProp.getProperty(fileToBeUpdated, "false").equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
}
