/*
 * Handles configuration backup and upload on a device, and the records kept around them in the
 * persistence layer. The REST connector is used when NCMConfigletDBUtil reports REST credentials,
 * and the CLI executor otherwise. A backup first marks the device INPROGRESS in
 * NCMOperationStateHolder. It then compares the fetched text with the latest stored version and
 * adds NCMVersion, NCMConfigFileVersion and NCMConfigFileMaxVersion rows only when the text
 * differs, followed by an audit record, the final state and a raised or cleared NCM_BACKUP event.
 * performStatusCheck reads those same state rows, so a device stays busy until a later status
 * replaces INPROGRESS, while the remaining methods read device facts and store execution results
 * and the licence state.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.executor.NCMConfigurationExecutor;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectionMgr;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnector;
import com.adventnet.ncm.devicemgmt.api.NCMBackupRestApi;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiResponse;
import com.adventnet.ncm.devicemgmt.api.NCMUploadRestApi;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device operations of the module and their bookkeeping: configuration backup and upload over
 * the device's REST connector, storing a new configuration version when the configuration
 * changed, the state of the operation running on each device (NCMOperationStateHolder), the
 * result of the last command execution (NCMExecutionInfo), and device facts for configlets.
 */
public class DeviceMgmtUtils
{
	private static final Logger LOGGER = Logger.getLogger(DeviceMgmtUtils.class.getName());

	/**
	 * Status value written while an operation runs; performStatusCheck treats a device as busy
	 * only when its stored OPERATIONSTATUS equals this exact string.
	 */
	public static final String IN_PROGRESS = "INPROGRESS";

	private static DeviceMgmtUtils instance = null;

	private DeviceMgmtUtils()
	{
	}

	/**
	 * Lazily builds the single shared instance; synchronized so that concurrent first calls create
	 * only one. The instance has no fields, so calls share state only through the database rows.
	 */
	public static synchronized DeviceMgmtUtils getInstance()
	{
		if(instance == null)
		{
			instance = new DeviceMgmtUtils();
		}
		return instance;
	}

	/**
	 * Writes in this class go through this persistence lookup, while most reads call DataAccess
	 * directly.
	 */
	private static Persistence persistence()
	{
		return NCMLookupUtil.getInstance().getPersistence();
	}

	private static Row getResourceRow(Long resourceId) throws Exception
	{
		// Returns the device's NCMResource row, or null when no row matches; getDeviceSummary
		// treats null as a device with no base facts.
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		return dobj.isEmpty() ? null : dobj.getFirstRow("NCMResource");
	}

	// ------------------------------------------------------------------ operation state

	private Row getStateRow(DataObject dobj, Long resourceId) throws Exception
	{
		// Matches the row whose RESOURCEID equals the id inside an already fetched DataObject, so
		// one query can serve many probes; null when the device has no state row.
		Row condition = new Row("NCMOperationStateHolder");
		condition.set("RESOURCEID", resourceId);
		return dobj.getRow("NCMOperationStateHolder", condition);
	}

	/**
	 * The devices free for a new operation: those with no operation in progress.
	 */
	public Long[] performStatusCheck(Long[] resourceIds) throws Exception
	{
		// Null or empty input returns an empty array instead of running an IN query with no
		// values.
		if(resourceIds == null || resourceIds.length == 0)
		{
			return new Long[0];
		}
		// A single IN query fetches the state rows of all the devices; each id is then probed in
		// memory through getStateRow.
		DataObject dobj = DataAccess.get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceIds, QueryConstants.IN));
		List<Long> free = new ArrayList<>();
		for(Long id : resourceIds)
		{
			Row row = getStateRow(dobj, id);
			// No state row, or any status other than INPROGRESS, counts as free. Example: for ids
			// {1,2,3} where 2 is INPROGRESS and 3 has no row, the result is {1,3}, kept in input
			// order; a duplicate id appears as often as it was given.
			if(row == null || !IN_PROGRESS.equals(row.get("OPERATIONSTATUS")))
			{
				free.add(id);
			}
		}
		return free.toArray(new Long[0]);
	}

	public Long[] performStatusCheck(Collection resourceIds) throws Exception
	{
		// Converts the collection with NCMServerUtil.convertToLongArray and reuses the array form.
		return performStatusCheck(NCMServerUtil.convertToLongArray(resourceIds));
	}

	/**
	 * Marks the operation as running on the devices.
	 */
	public void setInprogressStatusForOperation(Long[] resourceIds, String userName, String operation) throws Exception
	{
		// Each device is written on its own with nature MAIN_OPERATION, so an exception part way
		// through leaves the earlier devices marked. This method does not check for an operation
		// already in progress; performStatusCheck does that.
		for(Long id : resourceIds)
		{
			setOperationStatus_WorkOnSameThread(id, operation, IN_PROGRESS, userName, "MAIN_OPERATION");
		}
	}

	/**
	 * Records the state (INPROGRESS, SUCCESS, FAILURE, INTERRUPTED) of the operation on the device.
	 */
	public void setOperationStatus_WorkOnSameThread(Long resourceId, String operation, String status, String userName, String operationNature) throws Exception
	{
		Persistence persistence = persistence();
		DataObject dobj = DataAccess.get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		// Read, then write: an existing row is changed in place, and a missing one is created with
		// this RESOURCEID.
		Row row = getStateRow(dobj, resourceId);
		boolean add = row == null;
		if(add)
		{
			row = new Row("NCMOperationStateHolder");
			row.set("RESOURCEID", resourceId);
		}
		row.set("OPERATIONTYPE", operation);
		row.set("OPERATIONSTATUS", status);
		row.set("OPERATIONNATURE", operationNature);
		row.set("INVOKEDBY", userName);
		// LASTOPERATIONTIME is refreshed on every status change, INPROGRESS included.
		row.set("LASTOPERATIONTIME", new Timestamp(System.currentTimeMillis()));
		// Only a SUCCESS status for a Backup (operation compared ignoring case) stamps
		// LASTBACKUPOPERATIONTIME, and it stores epoch milliseconds rather than a Timestamp; a
		// failed backup keeps the previous value.
		if("Backup".equalsIgnoreCase(operation) && "SUCCESS".equals(status))
		{
			row.set("LASTBACKUPOPERATIONTIME", System.currentTimeMillis());
		}
		// A new row is added through a fresh DataObject; an existing one is updated through the
		// DataObject it was read from.
		if(add)
		{
			DataObject addDO = persistence.constructDataObject();
			addDO.addRow(row);
			persistence.add(addDO);
		}
		else
		{
			dobj.updateRow(row);
			persistence.update(dobj);
		}
	}

	/**
	 * The state of the device's latest operation, "" when none ran.
	 */
	public String getDeviceStatus(Long resourceId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMOperationStateHolder", new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		// Only the first row's status is read; an empty result or a null status gives "", so
		// callers can compare without null checks.
		Object status = dobj.isEmpty() ? null : dobj.getFirstValue("NCMOperationStateHolder", "OPERATIONSTATUS");
		return status == null ? "" : String.valueOf(status);
	}

	// ------------------------------------------------------------------ execution info

	public void deleteExecutionInfo(Long resourceId) throws Exception
	{
		// Removes every NCMExecutionInfo row of the device, whatever its contents.
		persistence().delete(new Criteria(new Column("NCMExecutionInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
	}

	/**
	 * Stores the device's reply to the last execution ("isSuccess", "statusMsg", "response").
	 */
	public void updateExecutionInfo(Long resourceId, Map response) throws Exception
	{
		// Deleting before adding means the device keeps only the row written here after this call;
		// the delete and the add are separate persistence calls.
		deleteExecutionInfo(resourceId);
		Persistence persistence = persistence();
		DataObject dobj = persistence.constructDataObject();
		Row row = new Row("NCMExecutionInfo");
		row.set("RESOURCEID", resourceId);
		// Only Boolean.TRUE counts as success; a missing key or the string "true" stores false.
		row.set("IS_SUCCESS", Boolean.TRUE.equals(response.get("isSuccess")));
		// Non-null values are stored as their String.valueOf text, and missing keys leave the
		// column null.
		row.set("STATUS_MSG", response.get("statusMsg") == null ? null : String.valueOf(response.get("statusMsg")));
		row.set("RESPONSE", response.get("response") == null ? null : String.valueOf(response.get("response")));
		row.set("UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
		dobj.addRow(row);
		persistence.add(dobj);
	}

	// ------------------------------------------------------------------ backup and upload

	public void backupConfiguration(Long resourceId, String userName, String changedBy, String annotation) throws Exception
	{
		// Delegates with a null operation info map.
		backupConfiguration(resourceId, userName, changedBy, annotation, null);
	}

	/**
	 * Takes the running configuration from the device over its REST connector (over the CLI when it
	 * has no REST credentials) and stores it as a new version when it differs from the latest one.
	 * The outcome is audited and kept as the device's backup state.
	 */
	public void backupConfiguration(Long resourceId, String userName, String changedBy, String annotation, Map operationInfo) throws Exception
	{
		// The device is marked INPROGRESS before any contact with it, so performStatusCheck
		// reports it busy for the whole backup.
		setOperationStatus_WorkOnSameThread(resourceId, "Backup", IN_PROGRESS, userName, "MAIN_OPERATION");
		// status stays FAILURE until storeVersion returns, so the catch block always records
		// FAILURE.
		String status = "FAILURE";
		String message;
		try
		{
			String configuration;
			// REST path: an unsuccessful response becomes an NCMException carrying its status
			// message, which the catch below handles like any other failure.
			if(NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId))
			{
				NCMBackupRestApi backup = new NCMBackupRestApi(resourceId);
				NCMRestApiResponse response = backup.execute();
				if(!response.isSuccess())
				{
					throw new NCMException("Backup failed: " + response.getStatusMsg());
				}
				configuration = backup.getConfiguration();
			}
			else
			{
				// CLI path: the executor fetches the Running configuration.
				configuration = NCMConfigurationExecutor.getInstance().backupConfig(resourceId, "Running");
			}
			// The text is stored as UTF-8 bytes, the same form storeVersion compares byte for
			// byte. changedBy falls back to the user name when it is null.
			boolean stored = storeVersion(resourceId, "Running", configuration.getBytes(StandardCharsets.UTF_8), changedBy == null ? userName : changedBy, annotation);
			status = "SUCCESS";
			message = stored ? "Configuration backup completed; a new version is stored" : "Configuration backup completed; the configuration has not changed";
		}
		catch(Exception e)
		{
			// Failure path: the audit record, the FAILURE state and an event with severity 2 are
			// written before the original exception is rethrown. The firmware vulnerability
			// scheduling at the end is then skipped.
			message = e.getMessage();
			NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Backup", status, userName, message);
			setOperationStatus_WorkOnSameThread(resourceId, "Backup", status, userName, "MAIN_OPERATION");
			raiseBackupAlert(resourceId, 2, "Configuration backup failed: " + message);
			throw e;
		}
		// The success bookkeeping sits after the try block, so an exception from these calls is
		// not reported as a failed backup.
		NCMAudit.getInstance().addOperationAuditRecord(resourceId, "Backup", status, userName, message);
		setOperationStatus_WorkOnSameThread(resourceId, "Backup", status, userName, "MAIN_OPERATION");
		// Using SeverityInfo's clear severity ends an earlier backup failure event for the device.
		raiseBackupAlert(resourceId, SeverityInfo.getInstance().getClear(), message);
		// the backed-up device is checked against the firmware vulnerability data
		Properties fvCheck = new Properties();
		// These properties travel with the resource into the scheduler queue, with push_to_central
		// set to FALSE.
		fvCheck.put("push_to_central", Boolean.FALSE);
		NCMPrioritizedScheduler.getScheduler(NCMPrioritizedScheduler.FIRMWARE_VULNERABLE_BACKUP_SCH).addResource(resourceId, fvCheck);
	}

	/**
	 * Raises the device's NCM_BACKUP alarm (a failed backup) or clears it (a backup that worked); the
	 * alert observer hands it on to the NCM alert listener, which raises or closes the service-desk
	 * tickets of "&lt;device&gt;_NCM_Backup_Failure". A clear for a device with no alarm raises none.
	 */
	private void raiseBackupAlert(Long resourceId, int severity, String message)
	{
		// The resource name is both the event source and the base of source +
		// "_NCM_Backup_Failure", so the raise and the clear for one device carry the same values.
		// When there is no name, no event is sent.
		String source = NCMClientUtil.getInstance().getResourceName(resourceId);
		if(source != null)
		{
			OpManagerServerUtil.generateEvent(source, severity, source + "_NCM_Backup_Failure", null, message, "NCM_BACKUP", source, "NCM_EVENT", (String) null);
		}
	}

	/**
	 * Stores the configuration as the latest version of the device's file of that type when it
	 * differs from the latest stored one; true when a version was added.
	 */
	private boolean storeVersion(Long resourceId, String fileType, byte[] contents, String changedBy, String annotation) throws Exception
	{
		Persistence persistence = persistence();
		Long latest = VersionUtils.getInstance().getMaxVersionId(resourceId, fileType);
		// The new bytes are compared with the contents of the latest version; an identical
		// configuration adds nothing and returns false, so repeated backups of an unchanged device
		// create no versions.
		if(latest != null && Arrays.equals(VersionUtils.getInstance().getFileContentsForVersionId(latest), contents))
		{
			return false;
		}
		Object fileId = null;
		int versionNo = 1;
		// Finds the device's configuration file of this type by joining the NCMResourceConfigFile
		// link to NCMConfigFile on FILE_ID.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		sq.setCriteria(cri.and(new Column("NCMConfigFile", "FILE_TYPE"), fileType, QueryConstants.EQUAL));
		DataObject files = persistence.get(sq);
		// First configuration of this type: creates an NCMConfigFile row, reads the FILE_ID it was
		// assigned, and links that file to the device.
		if(files.isEmpty())
		{
			DataObject add = persistence.constructDataObject();
			Row file = new Row("NCMConfigFile");
			file.set("FILE_TYPE", fileType);
			file.set("FILE_FORMAT", "Text");
			add.addRow(file);
			// The DataObject returned by add carries the generated values, which is why it is
			// reassigned before FILE_ID is read.
			add = persistence.add(add);
			fileId = add.getFirstValue("NCMConfigFile", "FILE_ID");
			DataObject link = persistence.constructDataObject();
			Row resFile = new Row("NCMResourceConfigFile");
			resFile.set("RESOURCEID", resourceId);
			resFile.set("FILE_ID", fileId);
			link.addRow(resFile);
			persistence.add(link);
		}
		else
		{
			fileId = files.getFirstValue("NCMConfigFile", "FILE_ID");
			// The next number is one past the latest version's VERSION_NO; for example, VERSION_NO
			// 4 gives 5. With no latest version, or no number on it, numbering stays at 1.
			if(latest != null)
			{
				DataObject v = DataAccess.get("NCMVersion", new Criteria(new Column("NCMVersion", "VERSION_ID"), latest, QueryConstants.EQUAL));
				Object no = v.isEmpty() ? null : v.getFirstValue("NCMVersion", "VERSION_NO");
				versionNo = no == null ? 1 : ((Number) no).intValue() + 1;
			}
		}
		DataObject versionDO = persistence.constructDataObject();
		Row version = new Row("NCMVersion");
		version.set("VERSION_NO", versionNo);
		version.set("FILE_CONTENTS", contents);
		version.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		// BASELINE marks the first stored version, and CHANGED marks every later one.
		version.set("CHANGE_TYPE", latest == null ? "BASELINE" : "CHANGED");
		version.set("CHANGED_BY", changedBy);
		version.set("ANNOTATION", annotation);
		versionDO.addRow(version);
		// Reassigned for the same reason as the file row, so the generated VERSION_ID can be read.
		versionDO = persistence.add(versionDO);
		Object versionId = versionDO.getFirstValue("NCMVersion", "VERSION_ID");

		// Links the new version to its configuration file.
		DataObject linkDO = persistence.constructDataObject();
		Row fileVersion = new Row("NCMConfigFileVersion");
		fileVersion.set("FILE_ID", fileId);
		fileVersion.set("VERSION_ID", versionId);
		linkDO.addRow(fileVersion);
		persistence.add(linkDO);

		// The max-version pointer is replaced by a delete followed by an add, so the file keeps
		// one NCMConfigFileMaxVersion row, and it points at the version just added.
		persistence.delete(new Criteria(new Column("NCMConfigFileMaxVersion", "FILE_ID"), fileId, QueryConstants.EQUAL));
		DataObject maxDO = persistence.constructDataObject();
		Row max = new Row("NCMConfigFileMaxVersion");
		max.set("FILE_ID", fileId);
		max.set("MAX_VERSION_ID", versionId);
		maxDO.addRow(max);
		persistence.add(maxDO);
		return true;
	}

	/**
	 * Uploads a configuration to the device over its REST connector, or over the CLI when it has no REST credentials. The map gives the
	 * configuration per file type ("Running", "Startup"; text or bytes); with rollback the
	 * configuration is a stored version being put back.
	 */
	public void uploadConfiguration(Long resourceId, Map operationInfo, boolean isRollback) throws Exception
	{
		// A null or empty map is rejected before any contact with the device.
		if(operationInfo == null || operationInfo.isEmpty())
		{
			throw new NCMException("Nothing to upload");
		}
		// The transport is chosen once for every entry in the map.
		boolean rest = NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId);
		for(Object key : operationInfo.keySet())
		{
			Object value = operationInfo.get(key);
			// byte[] values are decoded as UTF-8; any other value is turned into text with
			// String.valueOf.
			String contents = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
			if(!rest)
			{
				// CLI path: the executor operation name is built from the key; for example, key
				// Startup gives "UploadStartupConfig". A failure is audited and rethrown, which
				// stops the remaining entries.
				String operation = isRollback ? "Rollback" : "Upload";
				try
				{
					NCMConfigurationExecutor.getInstance().uploadConfig(resourceId, "Upload" + key + "Config", contents.getBytes(StandardCharsets.UTF_8));
				}
				catch(Exception e)
				{
					NCMAudit.getInstance().addOperationAuditRecord(resourceId, operation, "FAILURE", null, e.getMessage());
					throw e;
				}
				NCMAudit.getInstance().addOperationAuditRecord(resourceId, operation, "SUCCESS", null, operation + " of " + key + " configuration completed");
				continue;
			}
			// REST path: the key is sent as the file type. The result is audited either way, and a
			// failure throws, so entries after a failed one are not uploaded. Entries follow the
			// map's key order.
			NCMRestApiResponse response = new NCMUploadRestApi(resourceId, String.valueOf(key), contents).execute();
			String operation = isRollback ? "Rollback" : "Upload";
			NCMAudit.getInstance().addOperationAuditRecord(resourceId, operation, response.isSuccess() ? "SUCCESS" : "FAILURE", null, response.isSuccess() ? operation + " of " + key + " configuration completed" : response.getStatusMsg());
			if(!response.isSuccess())
			{
				throw new NCMException(operation + " failed: " + response.getStatusMsg());
			}
		}
	}

	/**
	 * Puts the latest stored configuration of one type onto the device as the other type (for
	 * example Running as Startup).
	 */
	public void uploadCurrentConfigAndCheckResult(Long resourceId, String fromType, String toType) throws Exception
	{
		// Takes the latest stored version of fromType; when none is stored it throws before any
		// upload.
		Long versionId = VersionUtils.getInstance().getMaxVersionId(resourceId, fromType);
		if(versionId == null)
		{
			throw new NCMException("No " + fromType + " configuration of the device is stored");
		}
		HashMap map = new HashMap();
		// The version bytes go in under toType and uploadConfiguration decodes them as UTF-8;
		// because isRollback is false, the audit records read Upload.
		map.put(toType, VersionUtils.getInstance().getFileContentsForVersionId(versionId));
		uploadConfiguration(resourceId, map, false);
	}

	/**
	 * The operations the device's REST connector supports; none without a connector.
	 */
	public List getSupportedOperations(Long resourceId)
	{
		DeviceRESTAPIConnector connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
		// With no connector the result is an empty list; otherwise it is a new list of the keys of
		// the connector's supported-operation map.
		return connector == null ? new ArrayList() : new ArrayList(connector.getSupportedOperations().keySet());
	}

	/**
	 * Records the state of the module licence (NCMClientProps "NCM_LICENSE_STATE": VALID or
	 * EXPIRED).
	 */
	public void updateLCDetails()
	{
		try
		{
			// EXPIRED when LicenseUtil reports the NCM module expired, VALID otherwise.
			String state = LicenseUtil.getInstance().isModuleExpired("NCM") ? "EXPIRED" : "VALID";
			Persistence persistence = persistence();
			// A delete followed by an add leaves one NCM_LICENSE_STATE row; any exception is
			// logged and swallowed, so callers carry on.
			persistence.delete(new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), "NCM_LICENSE_STATE", QueryConstants.EQUAL));
			DataObject dobj = persistence.constructDataObject();
			Row row = new Row("NCMClientProps");
			row.set("PROPERTYNAME", "NCM_LICENSE_STATE");
			row.set("PROPERTYVALUE", state);
			dobj.addRow(row);
			persistence.add(dobj);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to record the licence state", e);
		}
	}

	// ------------------------------------------------------------------ device facts

	/**
	 * Facts of the device for configlet scripts: imgfile, macaddr, serialno, ostype, osversion,
	 * model, series, devicetype, template, vendor and protocol.
	 */
	public HashMap getDeviceSummary(Long resourceId)
	{
		HashMap summary = new HashMap();
		// An exception at any step is logged, and the entries gathered up to that point are still
		// returned.
		try
		{
			// Without an NCMResource row, the template, vendor and protocol are still looked up.
			Row row = getResourceRow(resourceId);
			if(row != null)
			{
				putIfSet(summary, "imgfile", row.get("IMAGEFILENAME"));
				putIfSet(summary, "macaddr", row.get("MACADDRESS"));
				putIfSet(summary, "serialno", row.get("SERIALNUMBER"));
				putIfSet(summary, "ostype", row.get("OSTYPE"));
				putIfSet(summary, "osversion", row.get("OSVERSION"));
				putIfSet(summary, "model", row.get("MODEL"));
				putIfSet(summary, "series", row.get("SERIES"));
				putIfSet(summary, "devicetype", row.get("DISPLAYTYPE"));
			}
			putIfSet(summary, "template", getDeviceTemplateNameForResource(resourceId));
			putIfSet(summary, "vendor", getVendorName(resourceId));
			putIfSet(summary, "protocol", getMgmtProtocolName(resourceId));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the summary of resource " + resourceId, e);
		}
		return summary;
	}

	private static void putIfSet(Map map, String key, Object value)
	{
		// A null value leaves the key absent instead of mapping it to null; other values are
		// stored as text.
		if(value != null)
		{
			map.put(key, String.valueOf(value));
		}
	}

	public String getVendorName(Long resourceId) throws Exception
	{
		// Joins the device info through NCMVendorDevice on DEVICETEMPLATEID to NCMVendor, and
		// returns the first vendor DISPLAYNAME, or null when the inner joins find nothing.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
		sq.addSelectColumn(new Column("NCMVendorDevice", "*"));
		sq.addSelectColumn(new Column("NCMVendor", "*"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.INNER_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = persistence().get(sq);
		return dobj.containsTable("NCMVendor") ? (String) dobj.getFirstValue("NCMVendor", "DISPLAYNAME") : null;
	}

	/**
	 * The display name of the device's template (NCMResourcesInfo to NCMDeviceTemplate), or null.
	 */
	public String getDeviceTemplateNameForResource(Long resourceId)
	{
		// Errors are logged and give null, so getDeviceSummary simply leaves the template out.
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
			sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
			sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
			sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			DataObject dobj = persistence().get(sq);
			return dobj.containsTable("NCMDeviceTemplate") ? (String) dobj.getFirstValue("NCMDeviceTemplate", "DISPLAYNAME") : null;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the template of resource " + resourceId, e);
			return null;
		}
	}

	public String getPersonalityNameForResource(Long resourceId)
	{
		return NCMServerUtil.getPersonality(resourceId);
	}

	/**
	 * The line ending the device expects (NCMPersonality.EOL, "\r\n" when not set).
	 */
	public String getEolForPersonality(String personalityName)
	{
		try
		{
			// The personality is looked up by name, and only the first row's EOL is used; a lookup
			// error is logged and also gives "\r\n".
			DataObject dobj = DataAccess.get("NCMPersonality", new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personalityName, QueryConstants.EQUAL));
			Object eol = dobj.isEmpty() ? null : dobj.getFirstValue("NCMPersonality", "EOL");
			return eol == null ? "\r\n" : String.valueOf(eol);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the line ending of " + personalityName, e);
			return "\r\n";
		}
	}

	/**
	 * The management protocol of the device (TELNET, SSH, SNMP, ...), or null.
	 */
	public String getMgmtProtocolName(Long resourceId) throws Exception
	{
		return NCMServerUtil.getMgmtProtocolName(resourceId);
	}

	/**
	 * The names of the device's interfaces.
	 */
	public List getInterfaceList(Long resourceId) throws Exception
	{
		List list = new ArrayList();
		DataObject dobj = DataAccess.get("NCMResourceInterfaceInfo", new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		// Names are collected in the order the rows come back, without sorting, and null names are
		// kept.
		Iterator itr = dobj.getRows("NCMResourceInterfaceInfo");
		while(itr.hasNext())
		{
			list.add(((Row) itr.next()).get("INTERFACENAME"));
		}
		return list;
	}

	/**
	 * The VLAN ids of the device (NCMResourceVlanInfo).
	 */
	public List getVlans(Long resourceId) throws Exception
	{
		List list = new ArrayList();
		DataObject dobj = DataAccess.get("NCMResourceVlanInfo", new Criteria(new Column("NCMResourceVlanInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		// VLANID values are added as stored, without conversion or sorting.
		Iterator itr = dobj.getRows("NCMResourceVlanInfo");
		while(itr.hasNext())
		{
			list.add(((Row) itr.next()).get("VLANID"));
		}
		return list;
	}

	/**
	 * The device's custom column values (NCMResourceCustomColumn COLUMNVALUE1 .. 3), in order.
	 */
	public List getCustomColValues(Long resourceId) throws Exception
	{
		List list = new ArrayList();
		DataObject dobj = DataAccess.get("NCMResourceCustomColumn", new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		if(!dobj.isEmpty())
		{
			Row row = dobj.getFirstRow("NCMResourceCustomColumn");
			// With a row, the list always has exactly three entries, and null becomes ""; for
			// example, A, null, C gives [A, "", C]. With no row, the list is empty.
			for(int i = 1; i <= 3; i++)
			{
				Object value = row.get("COLUMNVALUE" + i);
				list.add(value == null ? "" : String.valueOf(value));
			}
		}
		return list;
	}

	/**
	 * True when the address is among the known ones (case ignored).
	 */
	public boolean checkEmailAddrExists(String address, List existing)
	{
		// A null address or a null list gives false.
		if(address == null || existing == null)
		{
			return false;
		}
		for(Object e : existing)
		{
			// Both sides are trimmed and compared ignoring case, so a value with surrounding
			// spaces and different capitals still matches; null entries in the list are skipped.
			if(e != null && address.trim().equalsIgnoreCase(String.valueOf(e).trim()))
			{
				return true;
			}
		}
		return false;
	}
}
