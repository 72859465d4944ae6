/*
 * Works out which schedules, templates, bulk executions, change rules, terminal devices, reports,
 * device groups, filters and regexes a user may see. It also traces drafts, config versions, files
 * and resource policies back to device resource IDs, so access can be checked per device. Each
 * lookup builds a SelectQuery and runs it either through Persistence, reading rows from the
 * returned DataObject, or through RelationalAPI with a connection that is closed in a finally
 * block. Every method except getIPAddressForUser catches its exceptions, logs them and returns an
 * empty or partly filled list, null or false. isDiffVersionsAllowedForUser checks the draft and
 * version lookups against the user's resource set.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMScopeUtil
{

	/**
	 * Lazily created shared instance. It is volatile so that a thread passing the unsynchronized
	 * null check in getInstance sees a fully constructed object; the class has no instance fields.
	 */
	private static volatile NCMScopeUtil instance = null;
	private static final Logger LOGGER = Logger.getLogger(NCMScopeUtil.class.getName());

	/**
	 * Report identifiers. getAvailableReportsForUser returns a role-dependent subset of these
	 * strings, and because they are public, callers can compare returned entries against them.
	 */
	public static final String HARDWARE_REPORT = "HardwareInventoryReport_RTab";
	public static final String FIRM_INV_REPORT = "OSVersionReport_RTab";
	public static final String DEV_INV_REPORT = "DeviceModelReport_RTab";
	public static final String DEV_STATUS_REPORT = "DeviceStatusReport_RTab";
	public static final String DEV_MGMT_REPORT = "DeviceManagementStatusReport_RTab";
	public static final String OPER_AUDIT_REPORT = "OperationAuditReport_RTab";
	public static final String CONFLICT_REPORT = "ConflictReport_RTab";
	public static final String CONFIG_CHANGES_REPORT = "ConfigChangesReport_RTab";
	public static final String CONFIG_CHANGES_TREND_REPORT = "ConfigChangeTrendReport_RTab";
	public static final String ANNOTATION_REPORT = "AnnotationReport_RTab";
	public static final String FIRM_CVE_REPORT = "FirmVulCveReport_RTab";
	public static final String FIRM_DEVICE_REPORT = "FirmVulDeviceReport_RTab";
	public static final String FIRM_VERSION_REPORT = "FirmVulVersionReport_RTab";
	public static final String USER_ACCESS_REPORT = "UserAccessReport_RTab";
	public static final String USER_UPLOAD_REPORT = "UserUploadRequestReport_RTab";
	public static final String USER_AUDIT_REPORT = "UserAuditReportView_RTab";
	public static final String EOL_EOS_REPORT = "DeviceEOLReport_RTab";
	public static final String COMPLIANCE_REPORT = "ComplianceReport_RTab";
	public static final String PCI_REPORT = "PCIReviewReport_RTab";
	public static final String CUSTOM_REPORT = "CustomReports_RTab";
	public static final String CLI_TEMPLATE_HISTORY_REPORT = "CustomTemplateResultView";
	public static final String REST_TEMPLATE_HISTORY_REPORT = "RestApiCustomTemplateResultView";
	public static final String DEV_COMPLIANCE_REPORT = "Device_ComplianceReport";
	public static final String POLICY_COMPLIANCE_REPORT = "Policy_ComplianceReport";
	public static final String CONFIG_DIFF_REPORT= "ConfigDiffView_RTab";
	public static final String FIRMWARE_REPORT= "FirmwareVulnerabilityReport_RTab";
	public static final String DISCOVERY_REPORT = "DiscoveryReport_RTab";
	public static final String BACKUP_STATUS_REPORT = "BackupStatusReport_RTab";
	public static final String FV_FIX_TREND_REPORT = "FvFixTrendReport_RTab";
	public static final String FV_FIX_TREND_CVE_REPORT = "FvFixTrendCveReport_RTab";
	public static final String FV_DEVICE_VULN_HISTORY_REPORT = "FvDeviceVulnHistoryReport_RTab";
	public static final String OS_VERSION_HISTORY_REPORT = "OsVersionHistoryReport_RTab";
	public static final String DEVICE_CREDENTIAL_PROFILES_REPORT = "DeviceCredentialProfilesReport_RTab";
	public static final String DEVICE_CREDENTIALS_REPORT = "DeviceCredentialsReport_RTab";
	public static final String DEVICE_AUDIT_REPORT = "DeviceAuditReport_RTab";
	public static final String NCM_COMP_CHECK_SCH_REPORT_VIEW = "NCMCompCheckSchReportView";
	public static final String DEVICE_RECENT_CONFIG_CHANGES = "Device_RecentConfigChanges";
	public static final String CONSENT_AUDIT_REPORT = "ConsentAuditReportView_RTab";
	public static final String SECURITY_AUDIT_REPORT = "SecurityAudit_Report";
	public static final String CONFIG_ANALYSIS_REPORT = "ConfigurationAanlysis_Report";

	private NCMScopeUtil () {

	}
	
	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * test repeated inside the synchronized block stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static NCMScopeUtil getInstance () {
	        if (instance == null) {
	            synchronized (NCMScopeUtil.class) {
	                instance = (instance == null) ? new NCMScopeUtil() : instance;
	            }
	        }
	        return instance;
	}
	
	/**
	 * Returns all config execution IDs available for a particular user
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getUserConfigletAudits( Long userID )
			throws Exception
	{
		// Collects the EXECUTION_ID of every NCMBulkExecution row whose LOGIN_NAME equals the
		// user's login name, reading row by row from a raw DataSet rather than a DataObject.
		ArrayList<Long> resultList = new ArrayList();
		DataSet ds = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMBulkExecution" ) );
			sq.addSelectColumn( new Column( "NCMBulkExecution", "EXECUTION_ID" ) );

			// Executions are matched by login name, so the ID is turned into a name first; if this
			// lookup throws, the outer catch returns the still empty list.
			String userName = NCMUserMgmtUtil.getInstance().getLoginName( userID );

			Criteria cri = new Criteria( new Column( "NCMBulkExecution",
					"LOGIN_NAME" ), userName, QueryConstants.EQUAL );
			sq.setCriteria( cri );

			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;

			try
			{
				conn = relapi.getConnection();

				// Query and iteration failures are caught by the inner catch, so the method
				// returns whatever IDs were added before the error.
				ds = relapi.executeQuery( sq, conn );
				while ( ds.next() )
				{
					resultList.add( ( Long ) ds.getValue( "EXECUTION_ID" ) );
				}
			}
			catch ( Exception e )
			{
				LOGGER.log( Level.SEVERE, "Exception is:", e );
			}
			finally
			{
				// Both closes sit in finally so the DataSet and connection are released even when
				// executeQuery or ds.next throws; ds is declared outside the try so it is
				// reachable here, and it is still null if the query never ran.
				NCMServerUtil.closeDataSet( ds );
				NCMServerUtil.closeConnection( conn );
			}

		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in isConfigletAuditAvailableForUser : ", e );
		}

		return resultList;

	}

	/**
	 * Returns all config templates available for a particular user
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getUserConfiglets( Long userID )
			throws Exception
	{

		ArrayList<Long> resultList = new ArrayList();
		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMTemplate" ) );
			sq.addSelectColumn( new Column( "NCMTemplate", "TEMPLATE_ID" ) );
			sq.addSelectColumn( new Column( "NCMTemplate", "OWNER_NAME" ) );

			String userName = NCMUserMgmtUtil.getInstance().getLoginName( userID );
			// Which templates count as allowed is decided wholly by getAllowedTemplateCriteria,
			// which is given both the login name and the ID.
			sq.setCriteria( CustomTemplateUtil.getInstance().getAllowedTemplateCriteria( userName, userID ) );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( sq );

			Row tempRow = null;

			Iterator itr = dobj.getRows( "NCMTemplate" );
			while ( itr.hasNext() )
			{
				tempRow = ( Row ) itr.next();
				// OWNER_NAME is fetched with each row, but only TEMPLATE_ID goes into the result.
				resultList.add( ( Long ) tempRow.get( "TEMPLATE_ID" ) );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in isConfigletAvailableForUser : ", e );
		}

		return resultList;
	}

	/**
	 * Returns all config schedules available for a particular user
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getSchedulesForUser( Long userID )
			throws Exception
	{
		ArrayList<Long> resultList = new ArrayList();
		try
		{
			// The query runs only when isAdminServer is false; otherwise the method returns an
			// empty list without touching the database.
			boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer( userID );
			if ( !isAdminServer )
			{
				SelectQuery sq = new SelectQueryImpl( new Table( "NCMSchedule" ) );
				sq.addSelectColumn( new Column( "NCMSchedule", "SCHEDULE_ID" ) );
				sq.addSelectColumn( new Column( "NCMSchedule", "LOGIN_ID" ) );
				// All four joins are inner joins, so a schedule lacking a matching Schedule,
				// Scheduled_Task, Task_Input or AaaLogin row is left out even if it is public.
				Join join1 = new Join( "NCMSchedule", "Schedule", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, Join.INNER_JOIN );
				sq.addJoin( join1 );
				Join join2 = new Join( "NCMSchedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, Join.INNER_JOIN );
				sq.addJoin( join2 );
				Join join3 = new Join( "NCMSchedule", "Task_Input", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, Join.INNER_JOIN );
				sq.addJoin( join3 );
				Join join4 = new Join( "NCMSchedule", "AaaLogin", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" },
						Join.INNER_JOIN );
				sq.addJoin( join4 );
				try
				{
					Criteria cri = new Criteria( new Column( "AaaLogin", "LOGIN_ID" ), userID, QueryConstants.EQUAL );
					sq.setCriteria( cri );
				}
				catch ( Exception ex )
				{
					LOGGER.log( Level.SEVERE, "Exception while setting schedule list criteria", ex );
				}
				try
				{
					// The owner condition is ORed with IS_PUBLIC = true, giving owned-or-public
					// schedules; the else branch is reached when setting the owner condition
					// failed above, and then only public schedules match.
					if ( sq.getCriteria() != null )
					{
						sq.setCriteria( sq.getCriteria().or(
								new Criteria( new Column( "NCMSchedule", "IS_PUBLIC" ), true, QueryConstants.EQUAL ) ) );
					}
					else
					{
						sq.setCriteria( new Criteria( new Column( "NCMSchedule", "IS_PUBLIC" ), true, QueryConstants.EQUAL ) );
					}
				}
				catch ( Exception ex )
				{
					LOGGER.log( Level.SEVERE, "Exception while setting schedule list criteria for public schedules", ex );
				}
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
				DataObject dObj = persistence.get( sq );

				Row row = null;

				Iterator itr = dObj.getRows( "NCMSchedule" );
				while ( itr.hasNext() )
				{
					row = ( Row ) itr.next();
					// Example: if user 5 owns schedule 10 and schedule 11 is public, both IDs come
					// back for user 5, while schedule 12, owned by user 6 and not public, does
					// not.
					Long scheduleID = ( Long ) row.get( "SCHEDULE_ID" );
					resultList.add( scheduleID );
				}
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getSchedulesForUser : ", e );
		}

		return resultList;
	}

	/**
	 * Returns all change rules available for a particular user
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public ArrayList getChangeRulesForUser( Long userID )
			throws Exception
	{
		ArrayList<Long> resultList = new ArrayList();
		try
		{
			// The base query comes from RESTApiQueryUtil and must yield NCMChangeMgmtRule rows
			// carrying RULE_ID, since that is what the loop reads.
			SelectQuery sq = RESTApiQueryUtil.getInstance().getChangeRulesQuery();

			boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer( userID );
			// Non-admin users are limited to rules whose CREATED_BY is their login name; for admin
			// users the base query runs without an added condition.
			if ( !isAdminServer )
			{
				String userName = NCMUserMgmtUtil.getInstance().getLoginName( userID );
				Criteria criteria = new Criteria( new Column( "NCMChangeMgmtRule", "CREATED_BY" ), userName,
						QueryConstants.EQUAL );
				sq.setCriteria( criteria );
			}
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			Row row = null;

			Iterator itr = dObj.getRows( "NCMChangeMgmtRule" );
			while ( itr.hasNext() )
			{
				row = ( Row ) itr.next();
				Long ruleID = ( Long ) row.get( "RULE_ID" );
				resultList.add( ruleID );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getChangeRulesForUser : ", e );
		}

		return resultList;
	}

	/**
	 * Returns all Resource IDs from the drafts
	 * @param draftArr
	 * @return
	 * @throws Exception
	 */
	public ArrayList getResourcesForDrafts( long[] draftArr )
			throws Exception
	{

		ArrayList<Long> resultList = new ArrayList();
		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMResourceDraft" ) );
			sq.addSelectColumn( new Column( "NCMResourceDraft", "*" ) );

			// One IN condition fetches the rows for all given drafts in a single query.
			Criteria criteria = new Criteria( new Column( "NCMResourceDraft", "DRAFT_ID" ), draftArr, QueryConstants.IN );
			sq.setCriteria( criteria );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			Row row = null;

			Iterator itr = dObj.getRows( "NCMResourceDraft" );
			while ( itr.hasNext() )
			{
				row = ( Row ) itr.next();
				Long resourceID = ( Long ) row.get( "RESOURCEID" );
				// Several drafts can belong to one resource, so IDs are de-duplicated: drafts 5
				// and 6 both on resource 100 yield [100], not [100, 100].
				if ( !resultList.contains( resourceID ) )
				{
					resultList.add( resourceID );
				}
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourcesForDrafts : ", e );
		}

		return resultList;
	}

	/**
	 * Returns the Resource ID of a particular Draft
	 * 
	 * @param draftID
	 * @return
	 * @throws Exception
	 */
	public Long getResourceForDraft( Long draftID )
			throws Exception
	{
		ArrayList<Long> resultList = new ArrayList();
		Long resourceID = null;
		try
		{
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			// A Row carrying only DRAFT_ID serves as the lookup key for persistence.get on
			// NCMResourceDraft.
			Row row = new Row( "NCMResourceDraft" );
			row.set( "DRAFT_ID", draftID );
			DataObject dObj = persistence.get( "NCMResourceDraft", row );

			if ( dObj != null && dObj.containsTable( "NCMResourceDraft" ) )
			{
				// Null is returned when no draft row matches or the lookup throws.
				resourceID = ( Long ) dObj.getFirstValue( "NCMResourceDraft", "RESOURCEID" );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourceForDraft : ", e );
		}

		return resourceID;
	}

	/**
	 * Returns the TERMINALDEVICEID of each terminal device the user may use. For non-admin users
	 * these are devices they created or marked Everyone; for admin users, devices they created
	 * plus any whose VISIBILITY is not Self. Example: among another user's devices marked
	 * Everyone, Self and some third value, an admin gets the first and third, a non-admin only the
	 * first.
	 */
	public ArrayList getCustomTerminalDevicesForUser( Long userID )
			throws Exception
	{
		ArrayList<Long> resultList = new ArrayList();
		try
		{

			String userName = NCMUserMgmtUtil.getInstance().getLoginName( userID );

			boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer( userID );

			SelectQuery sq = new SelectQueryImpl( new Table( "NCMTerminalDevices" ) );
			sq.addSelectColumn( new Column( "NCMTerminalDevices", "TERMINALDEVICEID" ) );
			sq.addSelectColumn( new Column( "NCMTerminalDevices",
					"CREATEDBY" ) );
			// A left join keeps devices that belong to no terminal group.
			sq.addJoin(
					new Join( "NCMTerminalDevices", "NCMTerminalDeviceGroups",
							new String[] { "TERMINALGROUPID" },
							new String[] { "TERMINALGROUPID" }, Join.LEFT_JOIN ) );
			if ( !isAdminServer )
			{
				sq.setCriteria( new Criteria(
						new Column( "NCMTerminalDevices", "CREATEDBY" ),
						userName, QueryConstants.EQUAL ).or( new Column( "NCMTerminalDevices",
								"VISIBILITY" ), "Everyone", QueryConstants.EQUAL ) );
			}
			else
			{
				sq.setCriteria( new Criteria(
						new Column( "NCMTerminalDevices", "CREATEDBY" ),
						userName, QueryConstants.EQUAL ).or( new Column( "NCMTerminalDevices",
								"VISIBILITY" ), "Self", QueryConstants.NOT_EQUAL ) );
			}
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			Row row = null;

			Iterator itr = dObj.getRows( "NCMTerminalDevices" );
			while ( itr.hasNext() )
			{
				row = ( Row ) itr.next();
				Long deviceID = ( Long ) row.get( "TERMINALDEVICEID" );
				resultList.add( deviceID );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourcesForDrafts : ", e );
		}

		return resultList;
	}

	/**
	 * Returns the resource ID from a particular Resource policy
	 * @param resPolicyID
	 * @return
	 * @throws Exception
	 */
	public Long getResourceFromResPolicy( Long resPolicyID )
			throws Exception
	{

		Long resourceID = null;

		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMResourcePolicyMap" ) );
			sq.addSelectColumn( new Column( "NCMResourcePolicyMap", "RESOURCE_POLICY_ID" ) );
			sq.addSelectColumn( new Column( "NCMResourcePolicyMap", "RESOURCEID" ) );
			// Maps one resource policy to the device it is attached to; the result is null when
			// the policy ID matches no row or the query throws.
			sq.setCriteria(
					new Criteria( new Column( "NCMResourcePolicyMap", "RESOURCE_POLICY_ID" ), resPolicyID, QueryConstants.EQUAL ) );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			if ( dObj != null && dObj.containsTable( "NCMResourcePolicyMap" ) )
			{
				resourceID = ( Long ) dObj.getFirstValue( "NCMResourcePolicyMap", "RESOURCEID" );

			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourceFromResPolicy : ", e );
		}
		return resourceID;
	}

	/**
	 * Returns resource ID of the config file that holds a particular version
	 * @param versionId
	 * @return
	 * @throws Exception
	 */
	public Long getResourceIdFromVersion( Long versionId )
			throws Exception
	{

		Long resourceID = null;

		try
		{
			SelectQuery query = new SelectQueryImpl( new Table( "NCMResourceConfigFile" ) );
			query.addSelectColumn( new Column( "NCMResourceConfigFile", "*" ) );
			// Although this is a left join, the VERSION_ID condition is on the joined table, so
			// config files without that version drop out and only the file holding the version
			// remains.
			query.addJoin( new Join( "NCMResourceConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" },
					new String[] { "FILE_ID" }, Join.LEFT_JOIN ) );
			Criteria cri = new Criteria( new Column( "NCMConfigFileVersion", "VERSION_ID" ), versionId, QueryConstants.EQUAL );
			query.setCriteria( cri );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( query );

			if ( dobj != null && dobj.containsTable( "NCMResourceConfigFile" ) )
			{
				// Returns that file's RESOURCEID, or null when the version is unknown or the query
				// throws.
				resourceID = ( Long ) dobj.getFirstValue( "NCMResourceConfigFile", "RESOURCEID" );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourceIdFromVersion : ", e );
		}
		return resourceID;
	}

	/**
	 * Returns resource IDs of the config files that hold the given versions
	 * @param versionIds
	 * @return
	 * @throws Exception
	 */
	public ArrayList getResourceIdsFromVersion( long[] versionIds )
			throws Exception
	{

		ArrayList resultList = new ArrayList();

		try
		{
			SelectQuery query = new SelectQueryImpl( new Table( "NCMResourceConfigFile" ) );
			query.addSelectColumn( new Column( "NCMResourceConfigFile", "*" ) );
			query.addJoin( new Join( "NCMResourceConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" },
					new String[] { "FILE_ID" }, Join.LEFT_JOIN ) );
			// Same lookup as getResourceIdFromVersion, done for many versions at once through an
			// IN list; unlike getResourcesForDrafts, the collected IDs are not de-duplicated here.
			Criteria cri = new Criteria( new Column( "NCMConfigFileVersion", "VERSION_ID" ), versionIds, QueryConstants.IN );
			query.setCriteria( cri );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( query );

			Row row = null;

			if ( dobj.containsTable( "NCMResourceConfigFile" ) )
			{
				Iterator itr = dobj.getRows( "NCMResourceConfigFile" );
				while ( itr.hasNext() )
				{
					row = ( Row ) itr.next();
					Long resourceID = ( Long ) row.get( "RESOURCEID" );
					resultList.add( resourceID );
				}
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourceIdFromVersion : ", e );
		}
		return resultList;
	}

	/**
	 * Builds the report tab list for a user: 24 reports for everyone, then extras by role. Power
	 * users also get the PCI, device compliance and custom reports. Users who are neither power
	 * users nor operators also get EOL/EOS, device compliance, user upload and custom reports.
	 * Operators who are not power users get only the base 24.
	 */
	public ArrayList getAvailableReportsForUser( Long userID )
	{
		ArrayList reportList = new ArrayList();
		try
		{
			reportList.add( HARDWARE_REPORT );
			reportList.add( FIRM_INV_REPORT );
			reportList.add( DEV_INV_REPORT );
			reportList.add( DEV_STATUS_REPORT );
			reportList.add( DEV_MGMT_REPORT );
			reportList.add( OPER_AUDIT_REPORT );
			reportList.add( OS_VERSION_HISTORY_REPORT );
			reportList.add( DEVICE_CREDENTIALS_REPORT );
			reportList.add( DEVICE_CREDENTIAL_PROFILES_REPORT );
			reportList.add( CONFLICT_REPORT );
			reportList.add( CONFIG_CHANGES_REPORT );
			reportList.add( CONFIG_CHANGES_TREND_REPORT );
			reportList.add( ANNOTATION_REPORT );
			reportList.add( FIRM_CVE_REPORT ); //firmVulCveReport
			reportList.add( FIRM_DEVICE_REPORT );//firmVulDeviceReport
			reportList.add( FIRM_VERSION_REPORT );//firmVulVersionReport
			reportList.add( COMPLIANCE_REPORT );
			reportList.add( CLI_TEMPLATE_HISTORY_REPORT );
			reportList.add( REST_TEMPLATE_HISTORY_REPORT );
			reportList.add( POLICY_COMPLIANCE_REPORT  );
			reportList.add( CONFIG_DIFF_REPORT  );
			reportList.add( FIRMWARE_REPORT  );
			reportList.add( BACKUP_STATUS_REPORT  );
			reportList.add( FV_DEVICE_VULN_HISTORY_REPORT );
			// The role checks run after the base entries are added, so if either throws, the catch
			// returns just the 24 base reports.
			if ( NCMUserMgmtUtil.getInstance().isPowerUser( userID ) )
			{
				reportList.add( PCI_REPORT );
				reportList.add( DEV_COMPLIANCE_REPORT );
				reportList.add( CUSTOM_REPORT );

			}
			else if ( !NCMUserMgmtUtil.getInstance().isOperator( userID ) )
			{
				reportList.add( EOL_EOS_REPORT );
				reportList.add( DEV_COMPLIANCE_REPORT );
				reportList.add( USER_UPLOAD_REPORT );
				reportList.add( CUSTOM_REPORT );
			}

		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getAvailableReportsForUser : ", e );
		}

		return reportList;
	}
	
	/**
	 * Returns IDs of resources from which a particular Label(s) should be disassociated, so that the user access can be verified for it.
	 * @param labelID
	 * @param fileIDList
	 * @return
	 */
	  public ArrayList getResIDsForLabelDissociate(Long labelID, List fileIDList)
	  {
	    ArrayList resList = new ArrayList();
	    try
	    {
	      // Null, not an empty list, comes back for a null or empty fileIDList, while an empty
	      // list means the query found nothing or failed.
	      if ((fileIDList == null) || (fileIDList.isEmpty())) {
	        return null;
	      }
	      SelectQuery sq = RESTApiQueryUtil.getInstance().associateLabelConfigQuery(null);
	      
	      Long[] fileIDs = (Long[])fileIDList.toArray(new Long[fileIDList.size()]);
	      // Index 0 seeds the condition and the loop ORs in one FILE_ID-and-LABEL_ID pair per
	      // further file, with the comparison code 0 passed as given. Example: files [11, 12] and
	      // label 7 give (FILE_ID 11 and LABEL_ID 7) or (FILE_ID 12 and LABEL_ID 7).
	      Criteria mainCriteria = new Criteria(new Column("NCMConfigFileVersionLabel", "FILE_ID"), fileIDs[0], 0);
	      mainCriteria = mainCriteria.and(new Column("NCMConfigFileVersionLabel", "LABEL_ID"), labelID, 0);
	      for (int i = 1; i < fileIDList.size(); i++)
	      {
	        Criteria subCriteria = new Criteria(new Column("NCMConfigFileVersionLabel", "FILE_ID"), fileIDs[i], 0);
	        subCriteria = subCriteria.and(new Column("NCMConfigFileVersionLabel", "LABEL_ID"), labelID, 0);
	        mainCriteria = mainCriteria.or(subCriteria);
	      }
	      sq.setCriteria(mainCriteria);
	      
	      DataSet ds = null;
	      
	      RelationalAPI relapi = RelationalAPI.getInstance();
	      Connection conn = null;
	      try
	      {
	        conn = relapi.getConnection();
	        ds = relapi.executeQuery(sq, conn);
	        
	        LOGGER.log(Level.FINEST, "Dataset is:" + ds);
	        while (ds.next()) {
	          // Each returned row adds its RESOURCEID as read, without a cast or de-duplication.
	          resList.add(ds.getValue("RESOURCEID"));
	        }
	      }
	      catch (Exception e)
	      {
	        LOGGER.log(Level.SEVERE, "Exception is:", e);
	      }
	      finally
	      {
	        NCMServerUtil.closeDataSet(ds);
	        NCMServerUtil.closeConnection(conn);
	      }
	    }
	    catch (Exception e)
	    {
	      LOGGER.log(Level.SEVERE, "### Exception in getAvailableReportsForUser : ", e);
	    }
	    return resList;
	  }
	
	/**
	 * Checks whether all resources behind the two compared configs (drafts or versions) are available to the user.
	 */
	public boolean isDiffVersionsAllowedForUser( Long userID, String leftConfigType, String rightConfigType, Long leftConfigID,
			Long rightConfigID )
	{
		try
		{
			// The user's reachable resources are the key set of this map; if it is empty the
			// answer is false at once.
			LinkedHashMap userResource = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser( userID, false );
			ArrayList userResourceList = new ArrayList( userResource.keySet() );
			if ( userResourceList == null || userResourceList.isEmpty() )
			{
				return false;
			}
			List draftIDs = new ArrayList();
			List versionIDs = new ArrayList();

			if ( leftConfigType == null || rightConfigType == null || leftConfigID == null || rightConfigID == null )
			{
				return false;
			}
			// In the mixed branches the right ID goes to whichever list the left ID did not take,
			// so a type that is neither DRAFT nor VERSION is handled according to the other side.
			// Example: left VERSION and right FOO reach the last branch, so FOO's ID is looked up
			// as a draft.
			if ( leftConfigType.equals( "DRAFT" ) && rightConfigType.equals( "DRAFT" ) )
			{
				draftIDs.add( leftConfigID );
				draftIDs.add( rightConfigID );
			}
			else if ( leftConfigType.equals( "VERSION" ) && rightConfigType.equals( "VERSION" ) )
			{
				versionIDs.add( leftConfigID );
				versionIDs.add( rightConfigID );
			}
			else if ( leftConfigType.equals( "DRAFT" ) )
			{
				draftIDs.add( leftConfigID );
				versionIDs.add( rightConfigID );
			}
			else
			{
				versionIDs.add( leftConfigID );
				draftIDs.add( rightConfigID );
			}

			if ( draftIDs != null && !draftIDs.isEmpty() )
			{

				// removeAll strips every resource the user may reach, so anything left is outside
				// the user's scope. Example: user resources {100, 200} and draft resources [100,
				// 300] leave [300], so the answer is false.
				ArrayList resList = NCMScopeUtil.getInstance()
						.getResourcesForDrafts( RESTApiQueryUtil.getInstance().getAslongArray( draftIDs ) );
				resList.removeAll( userResourceList );

				if ( resList.size() > 0 )
				{
					return false;
				}
			}

			if ( versionIDs != null && !versionIDs.isEmpty() )
			{
				// The same subtraction is applied to the resources behind the versions; true is
				// returned only when neither list has anything left over.
				ArrayList resList = NCMScopeUtil.getInstance()
						.getResourceIdsFromVersion( RESTApiQueryUtil.getInstance().getAslongArray( versionIDs ) );
				resList.removeAll( userResourceList );

				if ( resList.size() > 0 )
				{
					return false;
				}
			}

			return true;
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getAvailableReportsForUser : ", e );
			return false;
		}

	}

	/**
	 * Finds the login ID of whoever ran the Nipper bulk execution stored in the given folder,
	 * joining LOGIN_NAME to AaaLogin.NAME. The result is null when no execution has that folder,
	 * its login name has no AaaLogin row, or the query throws.
	 */
	public Long getCreatedUserForNipperScheduleAudit( String foldername )
	{
		Long createdUser = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "NCMNipperBulkExecution" ) );
			sq.addSelectColumn( new Column( "NCMNipperBulkExecution", "LOGIN_NAME" ) );
			sq.addSelectColumn( new Column( "AaaLogin", "LOGIN_ID" ) );
			sq.addJoin( new Join( "NCMNipperBulkExecution", "AaaLogin", new String[] { "LOGIN_NAME" }, new String[] { "NAME" },
					Join.LEFT_JOIN ) );

			sq.setCriteria( new Criteria( new Column( "NCMNipperBulkExecution", "FOLDER_NAME" ), foldername, QueryConstants.EQUAL ) );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			if ( dObj != null && dObj.containsTable( "AaaLogin" ) )
			{
				createdUser = ( Long ) dObj.getFirstValue( "AaaLogin", "LOGIN_ID" );

			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "Exception while getting created user for nipper report schedule audit", e );
		}
		return createdUser;
	}

	/**
	 * Finds the login ID that owns the schedule whose result audit stored the given report file,
	 * after checking that the file path stays inside the given folder under the server home.
	 */
	public Long getCreatedUserForScheduleAudit( String folderLocation, String fileName )
	{
		Long createdUser = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl( new Table( "Schedule_Audit" ) );
			sq.addSelectColumn( new Column( "Schedule_Audit", "AUDIT_ID" ) );
			sq.addSelectColumn( new Column( "NCMScheduleResultAudit", "AUDIT_ID" ) );
			sq.addSelectColumn( new Column( "NCMScheduleResultAudit", "FILEPATH" ) );
			sq.addSelectColumn( new Column( "NCMSchedule", "SCHEDULE_ID" ) );
			sq.addSelectColumn( new Column( "NCMSchedule", "LOGIN_ID" ) );
			sq.addSelectColumn( new Column( "Schedule", "SCHEDULE_ID" ) );
			// Schedule_Audit is linked to its result record and, through Schedule, to NCMSchedule,
			// whose LOGIN_ID is the value returned.
			Join join1 = new Join( "Schedule_Audit", "NCMScheduleResultAudit", new String[] { "AUDIT_ID" },
					new String[] { "AUDIT_ID" }, 2 );
			sq.addJoin( join1 );
			Join join2 = new Join( "Schedule_Audit", "Schedule", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" },
					1 );
			sq.addJoin( join2 );
			Join join3 = new Join( "Schedule", "NCMSchedule", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" },
					2 );
			sq.addJoin( join3 );
			String folderHome = NCMServerUtil.SERVER_HOME + File.separator + folderLocation;
			String filePath = folderLocation + "/" + fileName;
			String winFilePath = null;
			// On Windows the stored path may use backslashes in the folder part, so a second
			// candidate is built with only the folder separators converted; the slash before the
			// file name stays.
			if ( System.getProperty( "os.name" ).indexOf( "Windows" ) != -1 )
			{
				winFilePath = folderLocation.replace( "/", "\\" ) + "/" + fileName;
			}
			// Reject file names that resolve outside the report folder
			File file = new File( NCMServerUtil.SERVER_HOME + File.separator + filePath );
			// Canonical paths resolve .. segments, so a name such as ../../other.txt ends up
			// outside folderHome, fails the prefix test, and null is returned before any query
			// runs.
			String canonicalPath = file.getCanonicalPath();
			String folderPath = new File( folderHome ).getCanonicalPath();
			if ( !canonicalPath.startsWith( folderPath ) )
			{
				LOGGER.log( Level.SEVERE, "### Invalid file path ###" );
				return null;
			}
			// The stored FILEPATH is relative: folder location, slash, file name, with the Windows
			// variant ORed in when present.
			Criteria cri = new Criteria( new Column( "NCMScheduleResultAudit", "FILEPATH" ), filePath, QueryConstants.EQUAL );
			sq.setCriteria( cri );
			if ( winFilePath != null )
			{
				sq.setCriteria( sq.getCriteria().or(
						new Criteria( new Column( "NCMScheduleResultAudit", "FILEPATH" ), winFilePath, QueryConstants.EQUAL ) ) );
			}
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get( sq );

			if ( dObj != null && dObj.containsTable( "NCMSchedule" ) )
			{
				// The first NCMSchedule LOGIN_ID is returned; the result stays null if no audit
				// matches or anything throws, including getCanonicalPath.
				createdUser = ( Long ) dObj.getFirstValue( "NCMSchedule", "LOGIN_ID" );

			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getAvailableReportsForUser : ", e );
		}
		return createdUser;
	}

	/**
	 * Returns the ADDRESS of each NCMResource row that the user's device criteria let through, or
	 * an empty list when none match; unlike the other methods it does not catch, so query errors
	 * reach the caller.
	 */
	public ArrayList getIPAddressForUser( Long loginID )
			throws Exception
	{

		ArrayList ipList = new ArrayList();
		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();

		Criteria criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser( loginID );
		sq.setCriteria( criteria );
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

		DataObject dobj = persistence.get( sq );

		if ( dobj != null && dobj.containsTable( "NCMResource" ) )
		{
			Row resRow = null;
			Iterator itr = dobj.getRows( "NCMResource" );

			while ( itr.hasNext() )
			{
				resRow = ( Row ) itr.next();
				ipList.add( ( String ) resRow.get( "ADDRESS" ) );
			}
		}

		return ipList;
	}

	/**
	 * Asks RESTApiQueryUtil for the user's device groups, passing the login ID and the public-only
	 * flag in a request map. The group data is then read back from that same map under DG_INFO,
	 * while the returned map is only checked for being empty.
	 */
	public boolean isDeviceGroupAllowed( Long userID, String deviceGroupID, Boolean showOnlyPublic )
	{
		try
		{
			HashMap map = new HashMap();
			map.put( "LoginId", userID );
			map.put( "SHOW_ONLY_PUBLIC_DEVICE_GROUP", showOnlyPublic );
			HashMap dg_map = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser( map );

			if ( dg_map == null || dg_map.isEmpty() )
			{
				return false;
			}

			HashMap userDGMap = ( HashMap ) map.get( "DG_INFO" );

			if ( userDGMap == null || userDGMap.isEmpty() )
			{
				return false;
			}

			ArrayList<String> userDGList = new ArrayList( userDGMap.keySet() );
			// The group ID is compared as a String against the DG_INFO keys; no match gives false.
			if ( userDGList.contains( deviceGroupID ) )
			{
				return true;
			}
			return false;
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getDeviceGroupDetails : ", e );
			return false;
		}

	}
	
	/**
	 * Same lookup as isDeviceGroupAllowed, but for a list of group IDs; every requested group must
	 * be among the user's groups, and any exception, including a null list, gives false.
	 */
	public boolean isDeviceGroupsAllowed( Long userID, ArrayList<String> deviceGroupIDs, Boolean showOnlyPublic )
	  {
	    try
	    {
	      HashMap map = new HashMap();
	      map.put("LoginId", userID);
	      map.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", showOnlyPublic);
	      HashMap dg_map = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(map);
	      if ((dg_map == null) || (dg_map.isEmpty())) {
	        return false;
	      }
	      HashMap userDGMap = (HashMap)map.get("DG_INFO");
	      if ((userDGMap == null) || (userDGMap.isEmpty())) {
	        return false;
	      }
	      ArrayList<String> userDGList = new ArrayList(userDGMap.keySet());
 	      // removeAll changes the caller's own list in place. Example: requesting ["1","2","3"]
 	      // when the user has "1" and "3" leaves ["2"] in the caller's list and returns false.
 	      deviceGroupIDs.removeAll(userDGList);
	      if (deviceGroupIDs.size() > 0) {
	        return false;
	      }
	      return true;
	    }
	    catch (Exception e)
	    {
	      LOGGER.log(Level.SEVERE, "### Exception in isDeviceGroupsAllowed : ", e);
	    }
	    return false;
	  }

	/**
	 * Returns the resource ID from a particular File ID
	 * For Instance if we want to find device Id from device config hsitory of the user this API can be used
	 * @param fileId
	 * @return
	 * @throws Exception
	 */
	public Long getResourceIdFromFileId( Long fileId )
			throws Exception
	{

		Long resourceID = null;

		try
		{
			// The query starts from NCMConfigFileVersion and inner-joins NCMConfigFile and
			// NCMResourceConfigFile. A file ID with no version rows therefore gives no match and
			// null, as do an unknown ID and a failed query.
			SelectQuery query = new SelectQueryImpl( new Table( "NCMConfigFileVersion" ) );
			query.addSelectColumn( new Column( "NCMResourceConfigFile", "RESOURCEID" ) );
			query.addJoin( new Join( "NCMConfigFileVersion", "NCMConfigFile", new String[] { "FILE_ID" },
					new String[] { "FILE_ID" }, Join.INNER_JOIN ) );
			query.addJoin( new Join( "NCMConfigFile", "NCMResourceConfigFile", new String[] { "FILE_ID" },
					new String[] { "FILE_ID" }, Join.INNER_JOIN ) );
			Criteria cri = new Criteria( new Column( "NCMResourceConfigFile", "FILE_ID" ), fileId, QueryConstants.EQUAL );
			query.setCriteria( cri );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( query );

			if ( dobj != null && dobj.containsTable( "NCMResourceConfigFile" ) )
			{
				resourceID = ( Long ) dobj.getFirstValue( "NCMResourceConfigFile", "RESOURCEID" );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception in getResourceIdFrom File Id : ", e );
		}
		return resourceID;
	}

	/**
	 * Grants access only when the filter's LOGIN_ID equals userID; an unknown filter or a failed
	 * lookup leaves loginID null and gives false.
	 */
	public boolean isFilterAllowedForUser( Long userID, Long filter_id )
	{
		Long loginID = null;
		try
		{
			SelectQuery query = new SelectQueryImpl( new Table( "NCMDeviceFilters" ) );
			query.addSelectColumn( new Column( "NCMDeviceFilters", "FILTER_ID" ) );
			query.addSelectColumn( new Column( "NCMDeviceFilters", "LOGIN_ID" ) );
			Criteria cri = new Criteria( new Column( "NCMDeviceFilters", "FILTER_ID" ), filter_id,
					QueryConstants.EQUAL );
			query.setCriteria( cri );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( query );

			if ( dobj != null && dobj.containsTable( "NCMDeviceFilters" ) )
			{
				loginID = ( Long ) dobj.getFirstValue( "NCMDeviceFilters", "LOGIN_ID" );
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception while checking filter details for user : ", e );
		}
		if ( loginID != null )
		{
			return userID.equals( loginID );
		}
		else
		{
			return false;
		}

	}

	/**
	 * Checks that the user created every regex in the array: the query returns only requested
	 * regexes whose CREATED_BY is the user's login name, and each requested ID must appear among
	 * them.
	 */
	public boolean isRegexAllowedForUser( Long userID, Long[] regexes )
	{
		try
		{
			SelectQuery query = new SelectQueryImpl( new Table( "NCMRegex" ) );
			query.addSelectColumn( new Column( "NCMRegex", "REGEX_ID" ) );
			query.addSelectColumn( new Column( "NCMRegex", "CREATED_BY" ) );
			String username = NCMUserMgmtUtil.getInstance().getLoginName( userID );

			Criteria cri = new Criteria( new Column( "NCMRegex", "REGEX_ID" ), regexes, QueryConstants.IN );
			cri = cri.and( new Criteria( new Column( "NCMRegex", "CREATED_BY" ), username, QueryConstants.EQUAL ) );
			query.setCriteria( cri );

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.get( query );

			if ( dobj != null && dobj.containsTable( "NCMRegex" ) )
			{
				ArrayList ownedList = new ArrayList();
				Iterator itr = dobj.getRows( "NCMRegex" );
				while ( itr.hasNext() )
				{
					ownedList.add( ( ( Row ) itr.next() ).get( "REGEX_ID" ) );
				}
				// Example: for regexes [3, 4] where the user created only 3, only row 3 comes
				// back, so 4 is missing and the answer is false. If no row matches at all,
				// containsTable fails and the method falls through to false.
				for ( Long regexId : regexes )
				{
					if ( !ownedList.contains( regexId ) )
					{
						return false;
					}
				}
				return true;
			}
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.SEVERE, "### Exception while checking regex details for user : ", e );
		}
		return false;
	}

}
