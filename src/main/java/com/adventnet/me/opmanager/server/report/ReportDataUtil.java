package com.adventnet.me.opmanager.server.report;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Who may see and change reports and report widgets. Reading an advanced report needs the module
 * it is made from: device, interface, service, URL and alarm modules (1-5) need network
 * monitoring, the address management modules (12, 13) the OpUtils module and address read
 * access, the application monitoring module (7) the installed integration. Changing one needs
 * an administrator who is not read-only, or the user who made it; a default report (none made
 * it) only the administrator. Query reports (any SELECT on the database) are for administrators
 * with complete access.
 */
public class ReportDataUtil
{
	private static final ReportDataUtil INSTANCE = new ReportDataUtil();

	public static ReportDataUtil getInstance()
	{
		return INSTANCE;
	}

	private Long currentUser()
	{
		return APIUtil.getInstance().getUserId();
	}

	private boolean isWriteAdmin(Long userId)
	{
		return UserUtil.getInstance().isAdministratorUser(userId) && !UserUtil.getInstance().isROAdmin(userId);
	}

	/** Whether the user may see reports of the module: NCM (configuration) or SPM (switch ports). */
	public boolean checkModuleStatusForReports(String module, Long userId)
	{
		if ("SPM".equals(module))//No I18N
		{
			return isModuleEnabled("OpUtils", userId) && ITOMAAAUtil.checkUserPermission(userId, "spmRead");//No I18N
		}
		return isModuleEnabled(module, userId);
	}

	private boolean isModuleEnabled(String module, Long userId)
	{
		return Boolean.TRUE.equals(UserUtil.getInstance().getUserModuleMap(userId).get(module)) && !LicenseUtil.getInstance().isModuleExpired(module);
	}

	/** Whether the user of the request may see reports of the advanced report module. */
	public boolean checkAdvReportModuleIDPermission(String moduleId)
	{
		Long userId = currentUser();
		switch (moduleId == null ? "" : moduleId.trim())
		{
		case "7"://No I18N
			return AppManagerAuthUtil.isAppManagerInstalled();
		case "12"://No I18N
		case "13"://No I18N
			return Boolean.TRUE.equals(UserUtil.getInstance().getUserModuleMap(userId).get("OpUtils")) && ITOMAAAUtil.checkUserPermission(userId, "ipamRead");//No I18N
		default:
			return Boolean.TRUE.equals(UserUtil.getInstance().getUserModuleMap(userId).get("OpManager"));//No I18N
		}
	}

	/** Whether the user of the request may see the advanced report, by the module it is made from. */
	public boolean checkAdvReportModulePermissionForReportId(long reportId)
	{
		String moduleId = null;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT VALUECOLUMN FROM AddnlReportParams WHERE ID = ? AND KEYCOLUMN = ?"))//No I18N
		{
			ps.setLong(1, reportId);
			ps.setString(2, "moduleId");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					moduleId = rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportDataUtil :: cannot read the module of report " + reportId, e);//No I18N
			return false;
		}
		return moduleId == null || checkAdvReportModuleIDPermission(moduleId);
	}

	/** Whether the user of the request may see the advanced widget (its WidgetDataSource report). */
	public boolean checkAdvWidgetModulePermission(DataObject widgetObject, Row widgetRow) throws Exception
	{
		Row source = widgetObject.getRow("WidgetDataSource");//No I18N
		if (source == null || source.get("REPORTID") == null)
		{
			return true;
		}
		return checkAdvReportModulePermissionForReportId(Long.parseLong(source.get("REPORTID").toString()));
	}

	public boolean advancedWidgetReadPermission()
	{
		Long userId = currentUser();
		return UserUtil.getInstance().isAdministratorUser(userId) || ITOMAAAUtil.checkUserPermission(userId, "reportsRead");//No I18N
	}

	/** Whether the user of the request may change the widget made by ownerId. */
	public boolean advancedWidgetWritePermission(Long ownerId)
	{
		Long userId = currentUser();
		return isWriteAdmin(userId) || (ownerId != null && ownerId.equals(userId) && !UserUtil.getInstance().isROAdmin(userId));
	}

	/** As advancedWidgetWritePermission(ownerId); a new widget (isNew) needs report read access and no read-only administrator. */
	public boolean advancedWidgetWritePermission(Long ownerId, boolean isNew)
	{
		if (!isNew)
		{
			return advancedWidgetWritePermission(ownerId);
		}
		Long userId = currentUser();
		return isWriteAdmin(userId) || (!UserUtil.getInstance().isROAdmin(userId) && ITOMAAAUtil.checkUserPermission(userId, "reportsRead"));//No I18N
	}

	/** Whether the user of the request may change the report: its maker or an administrator. */
	public boolean advancedReportWritePermission(Long reportId)
	{
		Long userId = currentUser();
		if (isWriteAdmin(userId))
		{
			return true;
		}
		Long owner = getReportOwner(reportId);
		return owner != null && owner.equals(userId) && !UserUtil.getInstance().isROAdmin(userId);
	}

	public boolean advancedReportWritePermission(Long reportId, boolean isNew)
	{
		return isNew ? advancedWidgetWritePermission(null, true) : advancedReportWritePermission(reportId);
	}

	/** Whether the user of the request may show the advanced report as a widget. */
	public boolean reportAsWidgetPermission(long reportId)
	{
		return checkAdvReportModulePermissionForReportId(reportId) && advancedWidgetReadPermission();
	}

	/** Query reports: for administrators with complete access. */
	public boolean validateQueryReportPermission()
	{
		return UserUtil.getInstance().isCompleteAccessAdminUser(currentUser());
	}

	/** Whether the report exists and the user of the request may see it (a report made by another user only for an administrator). */
	public boolean validateReportId(Long reportId, HttpServletRequest request)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT ReportDefinition.ID, CustomReport.USERID FROM ReportDefinition LEFT JOIN CustomReport ON CustomReport.ID = ReportDefinition.ID WHERE ReportDefinition.ID = ?"))//No I18N
		{
			ps.setObject(1, reportId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					if (request != null)
					{
						request.setAttribute("ScopeFramework.authorizationError.customMsg", NmsUtil.GetString("webclient.reports.invalidReportId"));//No I18N
					}
					return false;
				}
				long owner = rs.getLong(2);
				Long userId = currentUser();
				return rs.wasNull() || owner == userId.longValue() || UserUtil.getInstance().isAdministratorUser(userId);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportDataUtil :: cannot check report " + reportId, e);//No I18N
			return false;
		}
	}

	/** Application monitoring reports: not in the free, lite and standard editions. */
	public boolean checkAPMReportsCompatibleEditions()
	{
		return !NmsUtil.isFreeEdition && !NmsUtil.isOPMLiteEdition && !NmsUtil.isOPMStandardEdition;
	}

	/**
	 * Whether the user may fetch application monitoring data: with full access there, or with read
	 * access when readAccess is enough; with adminAllowed an administrator always may.
	 */
	public boolean checkAPMAuthorizationForReports(long userId, boolean readAccess, boolean adminAllowed)
	{
		if (adminAllowed && UserUtil.getInstance().isAdministratorUser(userId))
		{
			return true;
		}
		String role = UserCacheUtil.getInstance().getAPMRole(userId, APIUtil.getInstance().getUserNameWithDomainName(userId));
		return AppManagerAuthUtil.apm_FULLACCESSPRIVILEGE.equals(role) || (readAccess && AppManagerAuthUtil.apm_READONLYPRIVILEGE.equals(role));
	}

	private Long getReportOwner(Long reportId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT USERID FROM CustomReport WHERE ID = ?"))//No I18N
		{
			ps.setObject(1, reportId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					long owner = rs.getLong(1);
					return rs.wasNull() ? null : owner;
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportDataUtil :: cannot read the maker of report " + reportId, e);//No I18N
		}
		return null;
	}
}
