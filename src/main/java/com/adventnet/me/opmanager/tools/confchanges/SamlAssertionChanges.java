/*
 * Upgrade step that runs only when system_properties.conf defines ACS_URL or NAT_Name. In that
 * case it copies the SAML service provider's ACS URL, with "/sso_login" removed, into
 * SystemSettings as SAML_NAT_URL. updateChanges returns false on any exception, including a
 * missing or unreadable conf file, and true otherwise; isNodeUpdated always reports true.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.tools.confchanges.AbstractConfChanges;
import com.adventnet.nms.tools.confchanges.ConfNode;
import com.adventnet.nms.tools.confchanges.ConfUpgradeException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SamlAssertionChanges extends AbstractConfChanges {

	private static final Logger LOGGER = Logger.getLogger(SamlAssertionChanges.class.getName());

	@Override
	public boolean updateChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException {
		
		LOGGER.log(Level.INFO, "SamlAssertionUrl.updateChanges() :: Entered");
		Properties properties = new Properties();
		// The conf file is looked up under productHome, or under the JVM working directory when
		// productHome is null.
		String rootDir = System.getProperty("user.dir");
		if(productHome!=null){
			rootDir = productHome.getAbsolutePath();
		}
		File confFile = new File(rootDir+File.separator+"conf"+File.separator+"system_properties.conf");
		try (FileInputStream inputStream = new FileInputStream(confFile)){
			properties.load(inputStream);
			
			if (properties.containsKey("ACS_URL") || properties.containsKey("NAT_Name")) {
				// system_properties.conf workaround file is there. So applying changes for sso nat url 
				LOGGER.log(Level.INFO, "SamlAssertionUrl.updateChanges() :: System_property_Workaround_exists. Going to perform changes");
				SelectQuery spSelQuery = new SelectQueryImpl(new Table("SAMLSP"));
		        spSelQuery.addSelectColumn(Column.getColumn(null, "*"));
		        DataObject samlSPDObj = DataAccess.get(spSelQuery);
		        Row spRow = samlSPDObj.getRow("SAMLSP");
		        
		        String curAcsUrl = (String) spRow.get("ACS_URL");
		        // replace removes every occurrence, so "/base/sso_login" becomes "/base".
		        String acsUrl = curAcsUrl.replace("/sso_login", "");
				
		        DataObject dObj = new WritableDataObject();
				Row row = new Row("SystemSettings");
				row.set("PROPNAME", "SAML_NAT_URL");
				row.set("PROPVAL", acsUrl);
				dObj.addRow(row);
				// DataAccess.add inserts a new SystemSettings row rather than updating an existing
				// SAML_NAT_URL entry.
				DataAccess.add(dObj);
				LOGGER.log(Level.INFO, "SamlAssertionUrl.updateChanges() :: AssertionUrl updated successfully");
			}
		}catch(Exception e){
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "SamlAssertionUrl.updateChanges() :: Exception occurred during updateChanges ",e );
			return false;
		}
		// This is also reached when neither key is present: nothing is written, yet the step
		// reports success.
		return true;
	}

	@Override		
	public boolean isNodeUpdated() {
		return true;
	}

}
