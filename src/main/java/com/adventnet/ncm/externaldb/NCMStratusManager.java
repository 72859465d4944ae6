/*
 * Fetches Stratus server data for a named module. getData first imports the server's certificate
 * chain once and records that in the IS_STRATUS_URL_TRUSTED system property. FVD modules are then
 * delegated to NCMStratusDataManager, while template and EOL modules have their meta.json URL
 * built by getUrl and downloaded by getJsonString. An unrecognised module returns null.
 */
package com.adventnet.ncm.externaldb;

import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.ncm.api.NCMStratusDataManager;
import com.adventnet.ncm.api.NCMStratusSyncConstants;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.util.SystemProperties;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

/**
 * 
 *Get data from Stratus server
 */
public class NCMStratusManager
{
	/**
	 * Logs under the RESTApiQueryUtil category, not under this class's name.
	 */
	private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());

	//This method is used to import certificate of stratus server, trusting stratus server
	private static void trustStratusUrl() throws Exception
	{
		// The flag defaults to false; once it is stored as true, later calls skip the connection
		// entirely.
		boolean isStratusUrlTrusted = Boolean.parseBoolean(SystemProperties.getInstance().get("IS_STRATUS_URL_TRUSTED", "false"));
		if (!isStratusUrlTrusted)
		{
			try
			{
				// Only a certificate chain that the server's truststore and host-name check accept
				// is imported; an unknown certificate fails the connect.
				HttpsURLConnection con = (HttpsURLConnection) new URL(NCMStratusSyncConstants.STRATUS_SERVER_URL + "/meta.json").openConnection();
				// Connect and read each give up after 15 seconds.
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				con.connect();
				OPMCertificateManager.getInstance().addTrustedCertificates(con.getServerCertificates());
				con.disconnect();
				// The flag is stored only after the certificates have been added. On any failure
				// it stays false, the error is only logged, getData carries on, and the next call
				// tries again.
				SystemProperties.getInstance().put("IS_STRATUS_URL_TRUSTED", "true");
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "@@@ Exception while trusting stratus url on server startup @@@\n" + e);
			}
		}
	}

	public static Object getData(String module) throws Exception
	{
		Object response = null;
		trustStratusUrl();

		switch (module)	
		{
			case "FVD_DUMP":
				response = NCMStratusDataManager.getData("FVD_DUMP"); //No I18N
			break;

			case "FVD_VENDOR":
				response = NCMStratusDataManager.getData("FVD_VENDOR"); //No I18N
			
			break;

			case "FVD_FIX":
				response = NCMStratusDataManager.getData("FVD_FIX"); //No I18N
			break;

			case "DEVICE_TEMPLATE":
				response = getJsonString(getUrl("DEVICE_TEMPLATE", "meta.json")); //No I18N
			break;

			case "EOL_DAILY_UPDATE":
				response = getJsonString(getUrl("EOL_DAILY_UPDATE", "meta.json")); //No I18N
			break;

			case "EOL_MANUAL_UPDATE":
				response = getJsonString(getUrl("EOL_MANUAL_UPDATE", "meta.json")); //No I18N
			break;

			// An unknown module falls through with response still null.
			default :
			break;
		}
		return response;
	}

	public static String getJsonString(String url) throws NCMStratusServerException, Exception
	{
		String responseJson = HttpUtil.connectAndGetValueFromURL(url);
		// A null download is reported as file-not-found (code 11), with the URL passed as the
		// error parameters.
		if (responseJson == null)
		{
			throw new NCMStratusServerException(NCMStratusServerException.ERROR_CODE_EXTERNAL_DB_FILE_NOT_FOUND,url);
		}
		return responseJson;
	}

	public static String getUrl(String module, String filePath) throws NCMStratusServerException, Exception
	{
		String moduleDirectoryLoc = "";
		String updatedUrl = "";
		switch (module)	
		{
			case "EOL_DAILY_UPDATE":
				moduleDirectoryLoc = "EOL/Daily_Update"; //No I18N
			break;	

			case "EOL_MANUAL_UPDATE":
				moduleDirectoryLoc = "EOL/Manual_Update"; //No I18N
			break;

			case "FVD_DUMP":
				moduleDirectoryLoc = "FVD/Dump_Data"; //No I18N
			break;

			case "FVD_VENDOR":
				moduleDirectoryLoc = "FVD/Vendor_Data/Schema_1.3"; //No I18N
			break;

			case "FVD_FIX":
				moduleDirectoryLoc = "FVD/Cve_Fix/Schema_1.3"; //No I18N
			break;

			case "DEVICE_TEMPLATE":
				moduleDirectoryLoc = "Device_Template"; //No I18N
			break;

			// An unknown module leaves the directory empty, which yields STRATUS_SERVER_URL + "//"
			// + filePath.
			default :
			break;
		}
			try
			{
				// Example: EOL_DAILY_UPDATE with meta.json gives
				// STRATUS_SERVER_URL/EOL/Daily_Update/meta.json.
				updatedUrl = NCMStratusSyncConstants.STRATUS_SERVER_URL+"/"+moduleDirectoryLoc+"/"+filePath;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception in getAcutalFileDownloadCreatorUrl - Not able to get actual URL",e); //No I18N
				e.printStackTrace();
			}

		return updatedUrl;
	}
}
