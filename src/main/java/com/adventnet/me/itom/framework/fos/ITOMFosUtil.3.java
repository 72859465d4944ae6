package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

public class ITOMFosUtil {

	private static StartupHandlerUtil shUtil = null;

	private static RelationalAPI relApi = null;

	private static LogUser fosLogger = null;

	private boolean isPrimary = false;

	public boolean updateOrAddFosParams(String paramName, String paramValue) {
		String updateQuery = "UPDATE FosParams SET PARAM_VALUE=? WHERE PARAM_NAME=?";
		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(updateQuery);) {
				stmt.setString(1, paramValue);
				stmt.setString(2, paramName);
				// No row matched the name, so the parameter is new and is inserted instead of
				// updated.
				if (stmt.executeUpdate() == 0) {
					return addToFosParams(paramName, paramValue);
				}
				return true;
			}
		} catch (SQLException ex) {
			fosLogger.log("ITOMFosUtil.updateFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			// Swallows the SQL failure and still reports true, so callers cannot tell a failed
			// write from a successful one.
			return true;
		} finally {
			// Runs on every path, including early returns and errors, so the cached parameters are
			// reloaded from the table after any write attempt.
			loadFosParams();
		}
	}

	public boolean deleteFromFosParam(String paramName) {
		String deleteQuery = "DELETE FROM FosParams WHERE PARAM_NAME = ?";
		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(deleteQuery);) {
				stmt.setString(1, paramName);
				stmt.executeUpdate();
				fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: ParamName : [" + paramName
						+ "] , ParamValue : deleted successfully. ", 3);
				return true;
			}
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			return false;
		} finally {
			// Reloads the cached parameters even when the delete failed, keeping the cache in step
			// with whatever the table now holds.
			loadFosParams();
		}
	}

	public boolean deleteFromFosParam(List<String> paramNames) {
		// An empty list would build "IN ()", which is invalid SQL, so it returns success without
		// touching the table.
		if (paramNames.isEmpty()) {
			return true;
		}

		StringBuilder deleteQuery = new StringBuilder("DELETE FROM FosParams ");

		// Builds one placeholder per name, e.g. three names give "WHERE PARAM_NAME IN ( ?, ?, ?)".
		for (int i = 0; i < paramNames.size(); i++) {
			if (i == 0) {
				deleteQuery.append(" WHERE PARAM_NAME IN ( ?");
			} else {
				deleteQuery.append(", ?");
			}
		}
		deleteQuery.append(")");

		try (Connection conn = relApi.getConnection();) {
			try (PreparedStatement stmt = conn.prepareStatement(deleteQuery.toString());) {
				// Bind indexes are 1-based, so the name at list position i goes to placeholder i +
				// 1.
				for (int i = 0; i < paramNames.size(); i++) {
					stmt.setString(i + 1, paramNames.get(i));
				}
				stmt.executeUpdate();
				fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: ParamName : [" + paramNames
						+ "] , ParamValue : deleted successfully. ", 3);
				return true;
			}
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.deleteFromFosParam() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
			return false;
		} finally {
			// Reloads the cached parameters whether or not the bulk delete succeeded.
			loadFosParams();
		}
	}

	public void pushInstantNotification(String monitorName, int severity, String message) {
		try {
			// Severity 1 maps to critical, 2 and 3 to warning, and any other value to information.
			String level = severity == 1 ? NmsUtil.GetString("webclient.alarm.critical")
					: (severity == 2 || severity == 3 ? NmsUtil.GetString("webclient.alarm.warning")
							: NmsUtil.GetString("webclient.admin.syslogrules.information"));

			Properties props = new Properties();
			props.put("showInstantNotification", level + " | " + message);
			JSONObject json = APIUtil.getInstance().propertiesToJSONObject(props);
			// A Properties object is used as the map, so none of these values may be null or put()
			// throws.
			Map notificationDetails = new Properties();
			notificationDetails.put("data", json.toString());
			notificationDetails.put("showAdminOnly", Boolean.FALSE);
			notificationDetails.put("oneTimeNotification", true);
			OpManagerInfoFetcher.getInstance().addInstantAlert(monitorName, notificationDetails);
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		}
	}

	public String getFOSSMAlertMessage(String monitorName, String alertMsg) {
		if (monitorName.startsWith("SharedFolderAccess")) {
			alertMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getSharedFolder());
		} else if ("PeerStatus".equals(monitorName)) {
			alertMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getProductDisplayName(), getPeerIP());
		}
		return alertMsg;
	}

	public String getFOSSMClearMessage(String monitorName, String alertMsg) {
		String clrMsg = "";
		if (monitorName.startsWith("SharedFolderAccess")) {
			clrMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getSharedFolder());
		} else if ("PeerStatus".equals(monitorName)) {
			clrMsg = MessageFormat.format(NmsUtil.GetString(alertMsg), getProductDisplayName(), getPeerIP());
		}
		return clrMsg;
	}

	protected String getFosParamsValue(String paramName) {
		Properties props = getFosParams();
		if (props != null && !props.isEmpty()) {
			return props.getProperty(paramName);
		}
		return null;
	}

	public String getFosParamsValueFromDB(String paramName) {
		String query = "SELECT PARAM_VALUE FROM FOSParams WHERE PARAM_NAME=?";
		String paramValue = null;
		ResultSet resultSet = null;
		try (Connection con = relApi.getConnection();) {
			try (PreparedStatement ps = con.prepareStatement(query);) {
				ps.setString(1, paramName);
				resultSet = ps.executeQuery();
				// Only the first matching row is read, so a duplicated name yields the value the
				// database returns first.
				while (resultSet.next()) {
					paramValue = resultSet.getString(1);
					break;
				}
			}
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					fosLogger.logException(ex, 3);
				}
			}
		}
		return paramValue;
	}

	protected Map<String, String> getFosParamsValueFromDB(String[] paramName) {

		Map<String, String> paramMap = new HashMap<String, String>();
		// One bind placeholder per requested parameter name
		StringBuilder questionMark = new StringBuilder();
		// An empty array leaves the builder empty, and deleteCharAt(-1) then throws before any
		// query is built.
		for (String param : paramName) {
			questionMark.append("?,");
		}
		// Drops the trailing comma, e.g. three names give "?,?,?".
		String questionMarkString = questionMark.deleteCharAt(questionMark.length() - 1).toString();
		String query = "SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams WHERE PARAM_NAME IN  (" + questionMarkString
				+ ")";
		fosLogger.log("ITOMFosUtil.getFosParamsValueFromDB() :: query : " + query, 3);
		ResultSet resultSet = null;
		try {
			try (Connection con = relApi.getConnection();) {
				try (PreparedStatement ps = con.prepareStatement(query);) {
					int index = 1;
					for (String param : paramName) {
						ps.setString(index++, param);
					}
					resultSet = ps.executeQuery();
					while (resultSet.next()) {
						// Names with no row are simply absent from the map, and a duplicated name
						// keeps the last row read.
						paramMap.put(resultSet.getString(1), resultSet.getString(2));
					}
				}
			}
		} catch (Exception ex) {
			fosLogger.logException(ex, 3);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					fosLogger.logException(ex, 3);
				}
			}
		}
		return paramMap;
	}

	public void auditFosStarted(boolean isPrimary) {
		String fosMode = isPrimary ? NmsUtil.GetString("webclient.audit.mickey.fos.primary")
				: NmsUtil.GetString("webclient.audit.mickey.fos.secondary");
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.start"), fosMode,
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.start", auditMsg);
	}

	public void auditFosDown(boolean isPrimary) {
		String fosMode = isPrimary ? NmsUtil.GetString("webclient.audit.mickey.fos.primary")
				: NmsUtil.GetString("webclient.audit.mickey.fos.secondary");
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.stop"), fosMode,
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.stop", auditMsg);
	}

	public void auditFosMonitorMode(boolean isPrimary) {
		String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.audit.mickey.fos.msg.monitor"),
				getProductDisplayName(), getFosHostName(isPrimary));
		addAuditEntry("webclient.audit.mickey.fos.operation.monitor", auditMsg);
	}

	public void auditFosSharedFolderWriteOperation(String auditMsg) {
		addAuditEntry("webclient.audit.mickey.fos.sharedfolder.write.operation", auditMsg);
	}

	private void addAuditEntry(String operation, String auditMsg) {
		Properties auditProps = new Properties();
		// An operation missing from the map is concatenated as the string "null".
		auditProps.put("OPERATIONID", getOperationMap().get(operation) + "");
		auditProps.put("TIME", System.currentTimeMillis() + "");
		auditProps.put("USERNAME", "System");
		auditProps.put("CLIENTADDRESS", FailOverUtil.getLocalHostName());
		auditProps.put("MOID", "-1");
		auditProps.put("DESCRIPTION", auditMsg);
		// This one value is stored as an Integer, while every other entry is a String.
		auditProps.put("LEVEL", 3);
		AuditUtil.getInstance().auditEntry(auditProps);
	}

	// Fetches the mail server settings from the alive peer and stores them locally
	public void syncMailServerSettings() {
		InputStream is = null;
		try {
			// A null address means no live peer, and the local mail settings are then left
			// unchanged.
			String isAlive = ITOMFosDbUtil.getOtherNodeIP(true);
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: alivePeer :: " + isAlive, 4);
			if (isAlive != null) {
				String[] nvp = new String[] { "operation=fetchMailServerSettings" };
				is = sendRequest(!isPrimary(), nvp);
				String mailDetails = readResponse(is);
				fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: mailSettings received", 4);
				JSONObject json = new JSONObject(mailDetails);
				fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: mailJson.length :: " + json.length(), 4);
				// An empty JSON reply saves nothing, so existing local settings are kept rather
				// than cleared.
				if (json.length() > 0) {
					Properties mailProps = new Properties();
					Iterator itr = json.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						// getString throws if a value is not a string, and the whole sync is then
						// abandoned.
						mailProps.setProperty(key, json.getString(key));
					}
					shUtil.saveMailSettingsInStartupProperties(mailProps, false);
				}
			}
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: completed :: ", 4);
		} catch (Exception ex) {
			fosLogger.log("ITOMFosUtil.updateMailServerSettings() :: Error occured ", 3);
			fosLogger.logException(ex, 3);
		} finally {
			try {
				if (is != null) {
					// readResponse has already closed this stream, and a second close here is only
					// a fallback for failures raised before that.
					is.close();
				}
			} catch (Exception ex) {
				fosLogger.logException(ex, 3);
			}
		}
	}

	protected void sendFOSNotificationEmail(String subject, String mailContent) {
		Properties mailProperties = shUtil.getMailProperties();
		// With no mail settings configured, no notification is sent.
		if (mailProperties != null) {
			// Replaces any "to" address in the stored settings with the notification recipients.
			mailProperties.setProperty("to", getNotificationEmailIds());
			shUtil.sendEmail(mailProperties, subject, mailContent);
		}
	}

	public String readResponse(InputStream is) throws IOException {
		StringBuilder mailSettings = new StringBuilder("");
		String mailDetails = null;
		try {
			// Uses the platform default charset to decode the response.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try (br) {
				String line = null;
				while ((line = br.readLine()) != null) {
					// readLine strips line breaks, so a multi-line response is joined into one
					// string.
					mailSettings.append(line);
				}
				mailDetails = mailSettings.toString();
			}
		} finally {
			// The stream is closed even if reading fails, and try (br) has already closed it on
			// the normal path.
			if (is != null) {
				is.close();
			}
		}
		return mailDetails;
	}
}
