package com.calvodex.opmanager.server.restapi.fw;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

/**
 * Helpers of REST API monitoring: the value preprocessors that the vendor configurations name,
 * the credentials of a device, the authorization headers of a request, the device template of a
 * device found through an API, and forwarding stored rows to the central server from a probe.
 */
public class RestAPIV2Util {
	private static final Logger LOGGER = Logger.getLogger("RESTAPI");//No I18N

	/** The category and vendor of a device template (device type). */
	private static final String TEMPLATE_SQL = "SELECT cd.CATEGORYNAME, dv.VENDORID FROM DevicePackage dp LEFT JOIN DevicePackageToCategory dc ON dc.DEVICETYPEID = dp.DEVICETYPEID LEFT JOIN CategoryDefinition cd ON cd.CATEGORYID = dc.CATEGORYID LEFT JOIN DevicePackageToVendor dv ON dv.DEVICETYPEID = dp.DEVICETYPEID WHERE dp.DEVICETYPE = ?";//No I18N

	/**
	 * Applies a preprocessor to a value: GETIP resolves a name to its address, GETDNS an address to
	 * its name (both keep the input when it does not resolve), APPENDPROBEID adds "_probeId" to a name
	 * on a probe of the MSP edition. A preprocessor this server does not know keeps the value as it is.
	 */
	public static Object preProcessData(String method, Object[] values, Properties additionalProps) {
		Object value = (values == null || values.length == 0) ? null : values[0];
		if (value == null || method == null) {
			return value;
		}
		String text = value.toString();
		switch (method.trim().toUpperCase()) {
			case "GETIP"://No I18N
				try {
					return InetAddress.getByName(text).getHostAddress();
				} catch (Exception e) {
					return text;
				}
			case "GETDNS"://No I18N
				try {
					return InetAddress.getByName(text).getCanonicalHostName();
				} catch (Exception e) {
					return text;
				}
			case "APPENDPROBEID"://No I18N
				if (NmsUtil.isMSPEdition && NmsUtil.getServerRole() == 2) {
					return text + "_" + NOCServerCommAPI.getInstance().getProbeID();
				}
				return text;
			default:
				LOGGER.log(Level.FINE, "No preprocessor {0}; value kept", method);//No I18N
				return value;
		}
	}

	/** The REST API credential mapped to a device (credentialId, port, protocol, timeout, ...), null when it has none. */
	public static Properties getCredentialsForDevice(String moName) throws Exception {
		return toProperties(CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(moName));
	}

	/** A REST API credential by name, for discovering a device with it; null when there is no such credential. */
	public static Properties getCredentialsForDevice(String deviceName, String credentialName) throws Exception {
		return toProperties(CredentialManager.getInstance().getRESTAPICredentialDetails(credentialName));
	}

	/**
	 * Sets the header that an "AUTHHEADER-scheme" entry of a configuration asks for, from the credential:
	 * Basic (user name and password), Bearer (API key as token), otherwise the API key under the header
	 * named by the scheme.
	 */
	public static void setAuthorizationHeader(String headerKey, Properties additionalProps, Map<String, String> headersMap, RESTAPIInstanceBuilder builder) {
		String scheme = headerKey.substring("AUTHHEADER-".length());//No I18N
		String userName = first(additionalProps.getProperty("userName"), builder.apiCredential == null ? null : builder.apiCredential.userName);//No I18N
		String password = first(additionalProps.getProperty("password"), builder.apiCredential == null ? null : builder.apiCredential.password);//No I18N
		String apiKey = first(additionalProps.getProperty("apiKey"), builder.apiCredential == null ? null : builder.apiCredential.apiKey);//No I18N
		if ("Basic".equalsIgnoreCase(scheme)) {//No I18N
			if (userName != null) {
				String token = Base64.getEncoder().encodeToString((userName + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
				headersMap.put("Authorization", "Basic " + token);//No I18N
			}
		} else if ("Bearer".equalsIgnoreCase(scheme)) {//No I18N
			if (apiKey != null) {
				headersMap.put("Authorization", "Bearer " + apiKey);//No I18N
			}
		} else if (apiKey != null) {
			headersMap.put(scheme, apiKey);
		}
	}

	/** Gives a device found through an API the device template (type) the configuration names, with its category and vendor. */
	public static void applyDeviceTemplate(String moName, String templateName) throws Exception {
		if (templateName == null || templateName.trim().isEmpty()) {
			return;
		}
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		ManagedObject mo = topoAPI.getByName(moName);
		if (!(mo instanceof OpManagerObject) || templateName.equals(mo.getType())) {
			return;
		}
		OpManagerObject opmObj = (OpManagerObject) mo;
		opmObj.setType(templateName);
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement(TEMPLATE_SQL)) {
			ps.setString(1, templateName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					if (rs.getString(1) != null) {
						opmObj.setCategory(rs.getString(1));
					}
					if (rs.getObject(2) != null) {
						opmObj.setVendorID(rs.getLong(2));
					}
				}
			}
		}
		topoAPI.updateObject(mo);
	}

	/** On a probe, sends rows just stored (operation 0 add, else update) to the central server under a module id. */
	public static void sendData(DataObject data, int moduleId, int operation, int priority) {
		if (NmsUtil.getServerRole() == 2) {
			ITOMEEDataTransfer.getInstance().sendData(data, moduleId, operation, priority);
		}
	}

	/** On a probe, sends the criteria of rows just deleted (operation 4) to the central server under a module id. */
	public static void sendData(Criteria deleteCriteria, int moduleId, int operation, int priority) {
		if (NmsUtil.getServerRole() == 2) {
			ITOMEEDataTransfer.getInstance().sendDeleteCriteria(deleteCriteria, moduleId, priority);
		}
	}

	private static Properties toProperties(Map<String, Object> details) {
		if (details == null || details.isEmpty()) {
			return null;
		}
		Properties props = new Properties();
		for (Map.Entry<String, Object> entry : details.entrySet()) {
			if (entry.getValue() != null) {
				props.setProperty(entry.getKey(), entry.getValue().toString());
			}
		}
		return props;
	}

	private static String first(String a, String b) {
		return (a != null && !a.isEmpty()) ? a : b;
	}
}
