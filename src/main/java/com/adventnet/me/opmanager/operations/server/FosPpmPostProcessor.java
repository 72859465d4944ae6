/*
 * Post-processing step for update install and revert on a failover setup. When the system property
 * isMickeyFosEnabled is not true, install returns 1 after only clearing the progress file and
 * updating the upgrade status. Otherwise it stops the tray icon, refreshes a self-signed HTTPS
 * certificate, and temporarily adds a fos.conf.file entry to the customer config around the
 * superclass install. On success it writes flags into the FOSParams table for the primary and
 * secondary nodes. revert checks FOS.isEnabled instead and passes the superclass result through
 * the backup handler's revert listener.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.certificate.CertificateUtil;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.FOSPostProcessor;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.calvodex.itom.backup.VssBackupHandler;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FosPpmPostProcessor extends FOSPostProcessor{
	
    private static final Logger LOGGER = Logger.getLogger(FosPpmPostProcessor.class.getName());

	@Override
	public String getErrorMsg() 
	{
		return super.getErrorMsg();
	}

	@Override
	public Object[] getFilesToModify() 
	{
		return super.getFilesToModify();
	}

	/**
	 * A superclass result of 1 is treated as success. Only then are the FOSParams flags written
	 * and the status update issued.
	 */
	@Override
	public int install(Properties props) 
	{
		LOGGER.info("Entering FosPpmPostProcessor.install()");
		LOGGER.info("FosPpmPostProcessor :: isMickeyFosEnabled : "+System.getProperty("isMickeyFosEnabled"));
		if(!Boolean.getBoolean("isMickeyFosEnabled"))
		{
			LOGGER.info("FosPpmPostProcessor :: FOS is not enabled in current setup. Hence skipping the fos ppm POST handling");
			if(Boolean.getBoolean("isPPM"))
			{
				ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();				
			}
			OpmPostInvocationUtil.getInstance().handleUpgradeManagerStatusUpdate();
			return 1;
		}
		// The progress UI is updated only when the mode property parses as true.
		if(Boolean.valueOf(props.getProperty("mode"))) 
		{
			UpdateManagerUtil.updateInstallUIProgress(99, "", "Replicating files to failover setup..");
		} 
		
		OpmPostInvocationUtil.getInstance().trayIcon("stop");
		
		// The certificate refresh and the temporary customer-config entry both have to be in place
		// before super.install runs.
		regenerateSelfSignedCertificate();
		addFosEntryInCustomerConfig();
		
		int returnVal = super.install(props);
		LOGGER.info("FosPpmPostProcessor :: super.install returnVal :: "+returnVal);
		// The entry is removed whatever super.install returned, so the temporary configuration
		// line does not stay in the file.
		boolean fosEntryRemoved = removeFosEntryInCustomerConfig();
		if(1 == returnVal) 
		{
			// The HA flag is written only when a FOS processor was actually renamed and the
			// customer-config cleanup succeeded.
			if(replaceFOSWithHA() && fosEntryRemoved){
				// The flag is named for the other node. On the primary it reads ..._IN_SECONDARY,
				// and on the secondary it reads ..._IN_PRIMARY.
				addToFosParams(isPrimary() ? "MODULE_STARTSTOP_PROCESSSORS_UPDATE_IN_SECONDARY" : "MODULE_STARTSTOP_PROCESSSORS_UPDATE_IN_PRIMARY", "true");
			}

			addToFosParams("CONF_UPDATE_IN_PRIMARY", "true");
			addToFosParams("CONF_UPDATE_IN_SECONDARY", "true");
			if(Boolean.getBoolean("isPPM"))
			{
				ExePpmCommonUtil.getInstance().checkAndDeleteProgressFile();
				handleTrayIconSync();
			}			
			OpmPostInvocationUtil.getInstance().handleUpgradeManagerStatusUpdate();
		}
		// Reached on both success and failure of super.install, so the tray icon stopped earlier
		// is always started again when no exception escapes.
		OpmPostInvocationUtil.getInstance().trayIcon("start");
		return returnVal;
	}

	/**
	 * Writes a tray-icon sync flag for the other node, but only when the base build is below
	 * 128234. For the three listed editions, setups whose serverRole is the probe initializer are
	 * skipped.
	 */
	private void handleTrayIconSync()
	{
		String edition = System.getProperty("proType");
		LOGGER.info("FosPpmPostProcessor.handleTrayIconSync :: edition :: "+edition);
		
		if(edition.equals("Enterprise") || edition.equals("OPMMSP") || edition.equals("OPMPLUSEnterprise") )
		{
			if("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(NmsUtil.loadInterfacesList().getProperty("serverRole")))
			{
				LOGGER.info("FosPpmPostProcessor.handleTrayIconSync :: Skipping as its OPM Probe or MSP Probe");
				return;
			}
			
		}
		
		try
		{
			// A missing or non-numeric baseBuildNumber throws here; the catch below logs it and no
			// flag is written.
			int baseBuildNumber = Integer.valueOf(System.getProperty("baseBuildNumber"));
			LOGGER.info("FosPpmPostProcessor.handleTrayIconSync :: baseBuildNumber :: "+baseBuildNumber);
			if(baseBuildNumber < 128234)
			{
				addToFosParams(isPrimary() ? "SYNC_TRAYICON_IN_SECONDARY" : "SYNC_TRAYICON_IN_PRIMARY", "true");
				LOGGER.info("FosPpmPostProcessor.handleTrayIconSync :: updated sync tray icon props");
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"FosPpmPostProcessor.handleTrayIconSync :: Skipping as its OPM Probe or MSP Probe",e);
		}
	}
	
	/**
	 * Regenerates the certificate only when HTTPS is on and the current certificate is
	 * self-signed. Any failure is printed and otherwise ignored.
	 */
	private void regenerateSelfSignedCertificate()
	{
		if(!NmsUtil.isHttpsEnabled())
		{
			LOGGER.info("FosPpmPostProcessor.regenerateSelfSignedCertificate() :: Skipping this as https is not enabled.");
			return;
		}
		try
		{
			Boolean selfSigned = CertificateUtil.getInstance().isSelfSigned();
			LOGGER.info("FosPpmPostProcessor.regenerateSelfSignedCertificate() :: isHTTPS :: selfSigned :: "+selfSigned);
			if(selfSigned)
			{
				OPMCertificateManager.getInstance().generateSelfSignedCerts();
				LOGGER.info("FosPpmPostProcessor.regenerateSelfSignedCertificate() :: success.");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The new row's ID is computed inside the insert as one more than the current maximum, so a
	 * table whose largest ID is 7 gets 8. SQL errors are printed and not passed on.
	 */
	private void addToFosParams(String paramName,String paramValue)
	{
		LOGGER.info("addToFosParams() :: paramName  ["+paramName+"] paramValue ["+paramValue+"]");
		String insertQuery = "INSERT INTO FOSParams VALUES ((SELECT MAX(ID)+1 from FOSParams), ?,?)";
		try	
		{
				try (Connection con = RelationalAPI.getInstance().getConnection();PreparedStatement insertPS = con.prepareStatement(insertQuery);) {
				insertPS.setString(1,paramName);
				insertPS.setString(2,paramValue);
				insertPS.execute();
				LOGGER.info("addToFosParams() :: ParamName : ["+paramName+"] , ParamValue : ["+paramValue+"] added successfully. ");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LOGGER.info("addToFosParams() :: Error occured ");
		}
	}

	@Override
	public boolean isFilesToBeBackedUp() 
	{
		return super.isFilesToBeBackedUp();
	}

	/**
	 * Returns 1 without reverting when failover is off, and 9 when the check itself throws.
	 * Otherwise the tray icon is stopped around super.revert.
	 */
	@Override
	public int revert(Properties props) 
	{
		LOGGER.info("Entering FosPpmPostProcessor.revert()");
		try
		{
			if(!FOS.isEnabled())
			{
				LOGGER.info("FosPpmPostProcessor :: FOS is not enabled in current setup. Hence skipping the POST  revert fos ppm handling");
				return 1;
			}
		}
		catch (Exception e) 
		{
			LOGGER.info("FosPpmPostProcessor :: Exception in checking if failover is enabled : revert");
			return 9;
		}
		OpmPostInvocationUtil.getInstance().trayIcon("stop");
		int returnVal =  super.revert(props);
		OpmPostInvocationUtil.getInstance().trayIcon("start");
		// The listener receives the revert result together with this class's name, and its return
		// value replaces that result.
		returnVal = VssBackupHandler.getInstance().upgradeRevertListener(returnVal, FosPpmPostProcessor.class.getName());
		return returnVal;
	}
	
	/**
	 * Returns empty properties when the conf file is absent or cannot be read.
	 */
	private Properties loadFOSProperties(){
		Properties props = new Properties();
		File propsFile = new File(FileConstants.ITOM_FOS_CONF);
		if (propsFile.exists()){
			try(FileInputStream fs = new FileInputStream(propsFile)){
				props.load(fs);
			}catch(Exception e){
				LOGGER.log(Level.INFO, "FosPpmPostProcessor.loadFOSProperties() :: Error occured.", e);
				e.printStackTrace();
			}
		}
		return props;
	}

	/**
	 * The node counts as primary when fos.primary.server equals ipaddr in the FOS conf file,
	 * ignoring case.
	 */
	private boolean isPrimary(){
		Properties itomFosConfProps = loadFOSProperties();
		boolean isPrimary = (itomFosConfProps.getProperty("fos.primary.server")).equalsIgnoreCase(itomFosConfProps.getProperty("ipaddr"));
		LOGGER.log(Level.INFO, "FosPpmPostProcessor.isPrimary() :: isPrimary :: "+isPrimary);
		return isPrimary;
	}

	/**
	 * Appends a fos.conf.file configuration element to the document root on every call.
	 * removeFosEntryInCustomerConfig removes every such element.
	 */
	private void addFosEntryInCustomerConfig(){
		try{
			File configFile = new File(FileConstants.CUSTOMER_CONFIG_XML);
			Document doc = XmlUtil.parseXML(configFile);
			if (doc != null){
				Element fosConfig = doc.createElement("configuration");
				fosConfig.setAttribute("name", "fos.conf.file");
				fosConfig.setAttribute("value", "conf/itom_fos.conf");
				doc.getDocumentElement().appendChild(fosConfig);
				XmlUtil.saveDocument(doc, configFile);
				LOGGER.log(Level.INFO, "FosPpmPostProcessor.addFosEntryInCustomerConfig() :: Saved FOS entry in customer-config.xml");
			}
		}catch (Exception e){
			LOGGER.info("FosPpmPostProcessor.addFosEntryInCustomerConfig() :: error occurred while adding entry in customer-config.xml");
			e.printStackTrace();
		}
	}

    /**
     * Renames only the first ModuleStartStopProcessor whose PROCESSOR_NAME is FOS, saves the file
     * and returns true. It returns false when no such element exists, when parsing yields null, or
     * on error.
     */
    private boolean replaceFOSWithHA()
    {
        try
        {
			File configFile = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);
			Document doc = XmlUtil.parseXML(configFile);
			if (doc != null){
                NodeList nodeList = doc.getElementsByTagName("ModuleStartStopProcessor");
                for (int i =0 ; i<nodeList.getLength(); i++)
                {
                    Element configElement = (Element) nodeList.item(i);
                    String attributeValue = configElement.getAttribute("PROCESSOR_NAME");
                    if("FOS".equals(attributeValue))
                    {
                        configElement.setAttribute("PROCESSOR_NAME", "HA");
                        configElement.setAttribute("CLASSNAME", "com.zoho.mickey.ha.HAImpl");
                        XmlUtil.saveDocument(doc, configFile);
                        LOGGER.info("Replacement of FOS with HA in module_startstop-processors.xml done successfully");
                        return true;
                    }
                }
                return false;
            }
        }
        catch (Exception e)
        {
            LOGGER.info("FosPpmPostProcessor.replaceFOSWithHA() : Error occurred while replacing FOS with HA");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true after saving even when no fos.conf.file entry was found. It returns false only
     * when parsing yields null or an exception occurs.
     */
    private boolean removeFosEntryInCustomerConfig()
    {
        try
        {
            File configFile = new File(FileConstants.CUSTOMER_CONFIG_XML);
            Document doc = XmlUtil.parseXML(configFile);
            if(doc == null)
            {
                return false;
            }
            NodeList nodeList = doc.getElementsByTagName("configuration");
            // the node list is live, so walk it backwards while removing entries
            for(int i = nodeList.getLength() - 1; i >= 0; i--)
            {
                Element configElement = (Element) nodeList.item(i);
                String name = configElement.getAttribute("name");

                if("fos.conf.file".equals(name))
                {
                    configElement.getParentNode().removeChild(configElement);
                }
            }
            LOGGER.info("FosPpmPostProcessor.removeFosEntryInCustomerConfig() : fos.conf.file entry removed from customer-config.xml");
            XmlUtil.saveDocument(doc, configFile);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
