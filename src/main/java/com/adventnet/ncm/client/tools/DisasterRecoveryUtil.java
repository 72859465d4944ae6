package com.adventnet.ncm.client.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * Where exported device configurations are kept: a local folder or an SMB share given as
 * smb://[domain;]user:password@host/path (the "CONFIG_EXPORT_LOCATION" module setting).
 */
public class DisasterRecoveryUtil
{
	private static DisasterRecoveryUtil instance = null;

	private DisasterRecoveryUtil()
	{
	}

	public static synchronized DisasterRecoveryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DisasterRecoveryUtil();
		}
		return instance;
	}

	/**
	 * The export location: the setting, else the config_export folder under the server home.
	 * For a local folder, create says to make it when missing.
	 */
	public String getStorageLocation(boolean create)
	{
		String location = NCMClientUtil.getInstance().getClientProps("CONFIG_EXPORT_LOCATION");
		if(location == null || location.trim().isEmpty())
		{
			location = NCMServerUtil.SERVER_HOME + File.separator + "ncm" + File.separator + "config_export";
		}
		location = location.trim();
		if(create && !location.startsWith("smb"))
		{
			new File(location).mkdirs();
		}
		return location;
	}

	/**
	 * The parts of an SMB location: domainName (may be empty), userName, password, host and path
	 * (from the "/" after the host).
	 */
	public Properties getSMBDetailsformURL(String url)
	{
		String rest = url.substring(url.indexOf("://") + 3);
		int at = rest.lastIndexOf('@');
		String credentials = at < 0 ? "" : rest.substring(0, at);
		String location = at < 0 ? rest : rest.substring(at + 1);
		String domain = "";
		int semicolon = credentials.indexOf(';');
		if(semicolon >= 0)
		{
			domain = credentials.substring(0, semicolon);
			credentials = credentials.substring(semicolon + 1);
		}
		int colon = credentials.indexOf(':');
		String user = colon < 0 ? credentials : credentials.substring(0, colon);
		String password = colon < 0 ? "" : URLDecoder.decode(credentials.substring(colon + 1), StandardCharsets.UTF_8);
		int slash = location.indexOf('/');
		Properties props = new Properties();
		props.setProperty("domainName", domain);
		props.setProperty("userName", user);
		props.setProperty("password", password);
		props.setProperty("host", slash < 0 ? location : location.substring(0, slash));
		props.setProperty("path", slash < 0 ? "/" : location.substring(slash));
		return props;
	}

	/**
	 * Makes the folder on the SMB share (and its parents) when it does not exist.
	 */
	public void createSharedFolder(String url) throws Exception
	{
		Properties props = getSMBDetailsformURL(url);
		CIFSContext context = SingletonContext.getInstance().withCredentials(new NtlmPasswordAuthenticator(props.getProperty("domainName"), props.getProperty("userName"), props.getProperty("password")));
		String folder = url.endsWith("/") ? url : url + "/";
		try(SmbFile dir = new SmbFile(folder, context))
		{
			if(!dir.exists())
			{
				dir.mkdirs();
			}
		}
	}

	/**
	 * The ASSOCIATED_DG input of the ExportConfigurationWF schedule names its device group; it is
	 * made to hold the select query id of that group (NCMDeviceGroup.SELECTQUERYID). A group that
	 * does not exist leaves the input as it is.
	 */
	public void updateSelectQueryIDForDG(String deviceGroup) throws Exception
	{
		if(deviceGroup == null || deviceGroup.trim().isEmpty())
		{
			return;
		}
		Criteria byName = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), deviceGroup.trim(), QueryConstants.EQUAL);
		DataObject groupDO = DataAccess.get("NCMDeviceGroup", byName);
		if(groupDO.isEmpty() && deviceGroup.trim().matches("\\d+"))
		{
			groupDO = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), Long.valueOf(deviceGroup.trim()), QueryConstants.EQUAL));
		}
		if(groupDO.isEmpty() || groupDO.getFirstValue("NCMDeviceGroup", "SELECTQUERYID") == null)
		{
			return;
		}
		String queryId = String.valueOf(groupDO.getFirstValue("NCMDeviceGroup", "SELECTQUERYID"));
		DataObject inputDO = getExportTaskInput("ASSOCIATED_DG");
		if(inputDO.isEmpty())
		{
			return;
		}
		Row input = inputDO.getFirstRow("Default_Task_Input");
		input.set("VARIABLE_VALUE", queryId);
		inputDO.updateRow(input);
		DataAccess.update(inputDO);
	}

	/**
	 * The select query kept in the ASSOCIATED_DEVICES input of the ExportConfigurationWF schedule
	 * is rewritten to pick the given devices by resource id.
	 */
	public void updateSelectQueryIDForDevices(List resourceIds) throws Exception
	{
		if(resourceIds == null)
		{
			return;
		}
		DataObject inputDO = getExportTaskInput("ASSOCIATED_DEVICES");
		if(inputDO.isEmpty())
		{
			return;
		}
		Long queryId = Long.valueOf(String.valueOf(inputDO.getFirstValue("Default_Task_Input", "VARIABLE_VALUE")).trim());
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIds.toArray(new Long[0]), QueryConstants.IN));
		DataObject queryDO = QueryUtil.getSelectQueryDO(queryId);
		QueryUtil.updateDOWithSelectQuery(queryDO, sq, queryId);
		DataAccess.update(queryDO);
	}

	private DataObject getExportTaskInput(String variableName) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Default_Task_Input"));
		sq.addSelectColumn(new Column("Default_Task_Input", "*"));
		sq.addJoin(new Join("Default_Task_Input", "Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("Task_Input", "TaskEngine_Task", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
		Criteria task = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), "ExportConfigurationWF", QueryConstants.EQUAL);
		sq.setCriteria(task.and(new Criteria(new Column("Default_Task_Input", "VARIABLE_NAME"), variableName, QueryConstants.EQUAL)));
		return DataAccess.get(sq);
	}
}
