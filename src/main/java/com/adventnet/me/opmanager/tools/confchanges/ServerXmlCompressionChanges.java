/*
 * Updates server.xml under the product's conf folder during an upgrade. It first backs the file up
 * into UpdateManagerUtil's backup folder. It then adds compression attributes to the first
 * connector without SSLEnabled and to the first connector with SSLEnabled='true', turning
 * compression="force" into "on". Last, it removes the first UpgradeProtocol child of the SSL
 * connector. Each helper parses the file again and writes it back, so each step sees the previous
 * step's edits. On any exception, and in revertChanges, the backup is copied over the file that
 * editedServerXmlFile records.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.tools.confchanges.AbstractConfChanges;
import com.adventnet.nms.tools.confchanges.ConfNode;
import com.adventnet.nms.tools.confchanges.ConfUpgradeException;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.UpdateManagerUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerXmlCompressionChanges extends AbstractConfChanges {

    private static final Logger LOGGER = Logger.getLogger(ServerXmlCompressionChanges.class.getName());

    /**
     * Set by updateChanges and read by revertServerXML so a revert restores the same path that was
     * edited; while null, revert falls back to PureUtils.rootDir/conf/server.xml.
     */
    private File editedServerXmlFile = null;

    @Override
    public boolean updateChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException {
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.updateChanges() :: Entered");
        // Uses productHome when given, otherwise the JVM working directory, as the root holding
        // conf/server.xml.
        String rootDir = System.getProperty("user.dir");
        if (productHome != null) {
            rootDir = productHome.getAbsolutePath();
        }
        //If server.xml is present, take a backup of it, add the compression attributes if not present
        //for both the non-SSL and SSL connectors and remove the UpgradeProtocol tag of the SSL connector
        File serverXmlFile = new File(rootDir + File.separator + "conf" + File.separator + "server.xml");
        editedServerXmlFile = serverXmlFile;
        String expression = "";
        if (serverXmlFile.exists()) {
            LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.updateChanges() :: server.xml exists. Going to perform changes");
            // The backup has to exist before the first edit so that revertServerXML in the catch
            // has the original content to restore; the copy's outcome isn't checked here.
            this.backupServerXml(serverXmlFile);

            try {

                // Matches only connectors that have no SSLEnabled attribute, so a connector with
                // SSLEnabled="false" matches neither this selector nor the SSL one.
                expression = "//Connector[not(@SSLEnabled)]";
                doServerXmlCompressionChanges(serverXmlFile, expression);

                expression = "//Connector[@SSLEnabled='true']";
                doServerXmlCompressionChanges(serverXmlFile, expression);

                expression = "//Connector[@SSLEnabled='true']";
                // Uses the same selector as the previous call, and because
                // removeUpgradeProtocolTag parses the file again it works on the document that
                // already holds the compression edits.
                removeUpgradeProtocolTag(serverXmlFile, expression);

                LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.updateChanges() :: server.xml changes done successfully");
                // Returns true once all three steps finish without an exception, even when none of
                // them had anything to change.
                return true;
            } catch (Exception e) {
            	LOGGER.log(Level.SEVERE, "ServerXmlCompressionChanges.updateChanges() :: Exception occurred during updateChanges ", e);
                // Reverting restores the backup over the server.xml edited above.
                revertServerXML();
            }
        } else {
            LOGGER.log(Level.SEVERE, "ServerXmlCompressionChanges.updateChanges() :: server.xml does not exists. Hence, not going to perform any changes");
        }

        // Reached when server.xml is missing or after a failure has been reverted.
        return false;
    }

    @Override
    public boolean isNodeUpdated() {
        // Reports the node as updated no matter what updateChanges did.
        return true;
    }

    @Override
    public void revertChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException {
        // Depends on backupServerXml having run; without the backup file the revert is skipped.
        this.revertServerXML();
    }

    /**
     * Adds compression attributes in HTTP connector in server.xml based on SSL
     * enabled
     *
     * @param expression
     */
    public void doServerXmlCompressionChanges(File serverXmlFile, String expression) throws Exception {
        // Each call reads the file from disk and writes it back only if an attribute changed, so
        // running it twice is harmless: the second run finds compression already present and not
        // "force".
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: Entered for following expression " + expression);

        Document serverXmlDocument = XmlUtil.parseXML(serverXmlFile);

        //Create an XPath object
        javax.xml.xpath.XPathFactory xpathFactory = javax.xml.xpath.XPathFactory.newInstance();
        javax.xml.xpath.XPath xpath = xpathFactory.newXPath();
        try {
            //using xPath query to get the node            
            javax.xml.xpath.XPathExpression expr = xpath.compile(expression);
            NodeList nodeList = (NodeList) expr.evaluate(serverXmlDocument, javax.xml.xpath.XPathConstants.NODESET);
            // Only the first matching connector is edited; any later connectors matching the same
            // selector are left alone, and an empty list yields null here.
            Node node = nodeList != null ? nodeList.item(0) : null;
            Transformer xformer = null;
            if (node != null) {
                Element itemElement = (Element) node;
                // A missing compression attribute adds all four attributes, while an existing one
                // is only changed when its value is "force"; any other value, such as "off", and
                // the other three attributes stay untouched.
                boolean isCompressionAttrAvailable = itemElement.hasAttribute("compression");
                if (!isCompressionAttrAvailable) {
                    LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attributes are not available, Hence adding it");

                    itemElement.setAttribute("compression", "on");
                    itemElement.setAttribute("compressibleMimeType", "text/html,text/xml,text/javascript,application/x-javascript,application/javascript,text/css,image/gif");
                    itemElement.setAttribute("compressionMinSize", "1024");
                    itemElement.setAttribute("noCompressionUserAgents", "gozilla, traviata");

                    //write the updated document to file
                    xformer = TransformerFactory.newInstance().newTransformer();
                    // The default transformer serializes the whole DOM back over the same path,
                    // replacing the file's previous contents.
                    xformer.transform(new DOMSource(serverXmlDocument), new StreamResult(new File(serverXmlFile.getAbsolutePath())));
                    LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attributes added successfully");

                } else {
                    LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attributes are available, Hence checking if compression is set to 'force'");
                    String compValue = itemElement.getAttribute("compression");

                    // The comparison is case-sensitive, so a value of "FORCE" is not rewritten.
                    if (compValue.equals("force")) {
                        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attribute value is 'force', Hence updating it to 'on'");
                        itemElement.setAttribute("compression", "on");

                        //write the updated document to file
                        xformer = TransformerFactory.newInstance().newTransformer();
                        xformer.transform(new DOMSource(serverXmlDocument), new StreamResult(new File(serverXmlFile.getAbsolutePath())));
                        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attribute updated to 'on' successfully");
                    } else {
                        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: compression attribute already set to 'on'");
                    }
                }
            } else {
                LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: No matching node available for this expression");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ServerXmlCompressionChanges.doServerXmlCompressionChanges() :: Exception occurred during server.xml update ", e);
            // Rethrown so that updateChanges catches it and restores the backup.
            throw e;
        }

    }

    /**
     * Removes UpgradeProtocol tag if present inside the connector having
     * SSLEnabled = true in server.xml
     *
     * @param expression
     */
    public void removeUpgradeProtocolTag(File serverXmlFile, String expression) throws Exception {
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: Entered for following expression " + expression);

        Document serverXmlDocument = XmlUtil.parseXML(serverXmlFile);
        javax.xml.xpath.XPathFactory xpathFactory = javax.xml.xpath.XPathFactory.newInstance();
        javax.xml.xpath.XPath xpath = xpathFactory.newXPath();

        boolean isUpgradeProtocolFound = false;
        try {
            javax.xml.xpath.XPathExpression expr = xpath.compile(expression);
            NodeList nodeList = (NodeList) expr.evaluate(serverXmlDocument, javax.xml.xpath.XPathConstants.NODESET);
            Node connectorNode = nodeList != null ? nodeList.item(0) : null;
            if (connectorNode != null) {

                Transformer xformer = null;
                // The child list includes text and whitespace nodes, and only the node name test
                // picks out UpgradeProtocol elements; the break after the first removal stops the
                // loop before the live list shifts under index i.
                NodeList childNodes = connectorNode.getChildNodes();

                if (childNodes.getLength() > 0) {
                    LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: HTTPS connector tag has child nodes");
                }

                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node node = childNodes.item(i);
                    if ("UpgradeProtocol".equals(node.getNodeName())) {

                        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: UpgradeProtocol tag found, hence going to delete it");
                        connectorNode.removeChild(node);
                        isUpgradeProtocolFound = true;
                        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: UpgradeProtocol tag deletion successful");
                        break;
                    }
                }

                // Nothing was removed, so the file is left unwritten.
                if (!isUpgradeProtocolFound) {
                    LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: UpgradeProtocol tag is not found in the expression");
                    return;
                }

                //write the updated document to file
                xformer = TransformerFactory.newInstance().newTransformer();
                xformer.transform(new DOMSource(serverXmlDocument), new StreamResult(new File(serverXmlFile.getAbsolutePath())));
            } else {
                LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: No matching node available for this expression");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ServerXmlCompressionChanges.removeUpgradeProtocolTag() :: Exception occurred during server.xml UpgradeProtocol tag ", e);
            throw e;
        }

    }

    /**
     * Taking backup of server.xml
     *
     * @param serverXmlFile server.xml
     */
    private void backupServerXml(File serverXmlFile) {
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.backupServerXml() :: Taking backup of server.xml file");
        // The same backup path is rebuilt in revertServerXML, so both must point at
        // conf/server.xml_bkp under the backup folder.
        File destPath = new File(UpdateManagerUtil.getBackUpDir() + File.separator + "conf" + File.separator + "server.xml_bkp");
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.backupServerXml() :: Copying files from {0} to {1} ", new Object[]{serverXmlFile.getAbsolutePath(), destPath.getAbsolutePath()});
        OpmPostInvocationUtil.getInstance().copyFile(serverXmlFile.getAbsolutePath(), destPath.getAbsolutePath());
        LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.backupServerXml() :: server.xml file backup taken successfully");
    }

    /**
     * Reverting server.xml to actual format
     */
    private void revertServerXML() {
        File backupServerXmlFile = new File(UpdateManagerUtil.getBackUpDir() + File.separator + "conf" + File.separator + "server.xml_bkp");
        if (backupServerXmlFile.exists()) {
            // Restores to the path updateChanges edited when known, so a revert run on a fresh
            // instance targets PureUtils.rootDir instead of productHome.
            File serverXmlFile = editedServerXmlFile != null ? editedServerXmlFile : new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "server.xml");
            LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.revertServerXML() :: Copying server.xml from {0} to {1} ", new Object[]{backupServerXmlFile.getAbsolutePath(), serverXmlFile.getAbsolutePath()});

            OpmPostInvocationUtil.getInstance().copyFile(backupServerXmlFile.getAbsolutePath(), serverXmlFile.getAbsolutePath());
            LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.revertServerXML() :: server.xml reverted successfully.");
        } else {
            LOGGER.log(Level.INFO, "ServerXmlCompressionChanges.revertServerXML() :: Backup server.xml does not exists. Hence skipping revert.");
        }
    }
}
