/*
 * Removes selected entries from the NCM conf-files.xml during a configuration upgrade, but only on
 * server role 2 and, for most product types, only when the base build number is 125311 or higher.
 * updateChanges reads the base build from the NCMClientProps table, or from a startup property if
 * the table has none. It then loads both XML files into the static root elements and calls
 * parseXML, which deletes each destination ConfFile that matches a url listed in the source file.
 * Finally it writes the destination tree back over its file. getBuildVersionFromDB reads and
 * caches the current build, and parseXML uses it to decide whether four policy and device-group
 * files are kept.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.tools.confchanges.AbstractConfChanges;
import com.adventnet.nms.tools.confchanges.ConfNode;
import com.adventnet.nms.tools.confchanges.ConfUpgradeException;
import com.adventnet.nms.tools.confchanges.XMLUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NCMEEDataUpdater extends AbstractConfChanges {

	private static final Logger LOGGER = Logger.getLogger(NCMEEDataUpdater.class.getName());

	/**
	 * Both static roots are set by updateChanges before it calls parseXML, which reads them;
	 * parseXML must not run before they are set.
	 */
	private static Element element = null;
	private static Element destElement = null;

	String rootDir;
	String srcXMLPath;
	String destXMLPath;
	/**
	 * Stays null when the base build string is missing or not numeric.
	 */
	private Integer baseBuildNumber = null;
	/**
	 * Holds the cached result of getBuildVersionFromDB; it is -1 once a read has failed.
	 */
	private Integer currentBuildNumber = null;


	@Override
	public boolean updateChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException {
		// server role 2 is the NCM probe
		if(NmsUtil.getServerRole() != 2) {
			LOGGER.log(Level.INFO, "Returning from NCMEEDataUpdater without performing any action since installed product in not NCM Probe");
			return true;
		}
		Criteria cri= new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), "CENTRAL_BASE_BUILD_NO", 0);
		String baseBuild = null;
		try {
			DataObject dObj = DataAccess.get("NCMClientProps", cri);
			// An empty DataObject gives null, which sends the lookup on to the startup property.
			baseBuild = dObj.isEmpty()? null : (String)dObj.getFirstRow("NCMClientProps").get("PROPERTYVALUE");
			if (baseBuild == null){
				try {
					baseBuild = NCMEEUtil.getInstance().getBaseBuildNumberFromStartupProp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.log(Level.INFO, "Base Build No. : "+baseBuild);
		try {
			// If the string is null or not numeric, baseBuildNumber stays null; only NCMEE, OPMMSP
			// and RMM carry on past this point.
			baseBuildNumber = Integer.parseInt(baseBuild);
		} catch (Exception e) {
			if(!System.getProperty("proType").equals("NCMEE") && !System.getProperty("proType").equals("OPMMSP") && !System.getProperty("proType").equals("RMM")) {
				LOGGER.log(Level.INFO, "Return as Base Build No. is not valid");
				return true;
			}
		}
		// The product type checks short-circuit, so for NCMEE, OPMMSP and RMM the build is never
		// compared. For any other type a base build of 125300, for example, returns true and
		// changes nothing.
		if(!System.getProperty("proType").equals("NCMEE") && !System.getProperty("proType").equals("OPMMSP") && !System.getProperty("proType").equals("RMM") && baseBuildNumber < 125311) {
			LOGGER.log(Level.INFO, "Return as Base Build No. is less than the valid value");
			return true;
		}

		// productHome, when given, overrides the working directory as the install root.
		rootDir=System.getProperty("user.dir");
		if (productHome!=null)
			rootDir = productHome.getAbsolutePath();
		srcXMLPath = rootDir + File.separator+"conf"+File.separator+"OpManager"+File.separator+"ConfFileChangesForNCMEE.xml";
		destXMLPath = rootDir + File.separator+"conf"+File.separator+"ncm"+File.separator+"conf-files.xml";
		try {
			Document doc = XMLUtil.parse(new File(srcXMLPath));
			doc.getDocumentElement().normalize();
			element = doc.getDocumentElement();

			// doc now refers to the destination document, so the transform below saves the edited
			// destination tree and not the source.
			doc = XMLUtil.parse(new File(destXMLPath));
			doc.getDocumentElement().normalize();
			destElement = doc.getDocumentElement();

			parseXML();

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Overwrites conf-files.xml in place with the tree that parseXML has edited.
			StreamResult result = new StreamResult(destXMLPath);
			transformer.transform(source, result);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while doing NCMEEConfFile Changes ::: ",e);
			e.printStackTrace();
			// Returning false reports the failure to the upgrade framework; the destination file
			// is written only after parseXML succeeds.
			return false;
		}
		return true;
	}

	private void parseXML() throws Exception{
		LOGGER.log(Level.INFO, "Entered into parseXML() ::: ConfFileChangesForNCMEE");

		// Collects every ConfFile element at any depth under the source root.
		NodeList dataRemList = element.getElementsByTagName("ConfFile");
		if(dataRemList == null){
			return;
		}
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		for(int i = 0;i < dataRemList.getLength(); i++) {
			Node node = dataRemList.item(i);
			// Every source ConfFile needs a url attribute.
			String url = node.getAttributes().getNamedItem("url").getTextContent();
			String xpathExpression;
			XPathExpression expr;
			NodeList nodes;
			// The four listed files are kept unless proType is NCMEE, or proType is OPMMSP and the
			// database build is at least 125565. For example, OPMMSP on build 125500 keeps them.
			if(!System.getProperty("proType").equals("NCMEE") && (!System.getProperty("proType").equals("OPMMSP") || getBuildVersionFromDB() < 125565) && 
			   ("ncmclient/devicegroup/default_devicegroup.xml".equalsIgnoreCase(url)
				|| "devicemgmt/compliance/CiscoIOSPolicy.xml".equalsIgnoreCase(url)
				|| "devicemgmt/compliance/CiscoIOSCISPolicy.xml".equalsIgnoreCase(url)
				|| "devicemgmt/compliance/CiscoASACISPolicy.xml".equalsIgnoreCase(url)
			)){
				LOGGER.log(Level.INFO, "Skipping files for OPM setup");
			}
			else if (node.getNodeName().equals("ConfFile")) {
				// This relative path matches only direct ConfFile children of the destination root
				// whose url contains the source url as a substring. Only the first match is
				// removed.
				xpathExpression = "ConfFile[contains(@url,'"+url+"')]";
				expr = xpath.compile(xpathExpression);
				nodes= (NodeList) expr.evaluate(destElement, XPathConstants.NODESET);
				if(nodes.getLength() > 0){
					destElement.removeChild(nodes.item(0));
				}
			}
		}
		LOGGER.log(Level.INFO, "Process inside the ConfFileChangesForNCMEE has been completed successfully");
	}

	@Override
	public void revertChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException{
	}

	@Override
	public boolean isNodeUpdated() {
		return true;
	}
	/**
	 * Queries BuildDetails once per instance; later calls return the cached value.
	 */
	private int getBuildVersionFromDB(){	
		if(currentBuildNumber != null){
			return currentBuildNumber;
		}
		String query = "SELECT CURRENT_BUILD_VERSION FROM BuildDetails";
		try (
			Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(query);
		) {
			if (rs.next()) {
				String currentBuildVersion = rs.getString(1);
				if(currentBuildVersion != null) {
					try {
						LOGGER.log(Level.SEVERE, "CurrentBuildVersion :: "+currentBuildVersion);
						currentBuildNumber = Integer.parseInt(currentBuildVersion);
						return currentBuildNumber;
					} catch (Exception e) {
						// unparsable version falls back to -1 below
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when there is no row, the value is null, it cannot be parsed, or the query
		// fails. Since -1 is below 125565, OPMMSP setups then keep the four skipped files.
		currentBuildNumber = -1;
		return currentBuildNumber;
	}
}
