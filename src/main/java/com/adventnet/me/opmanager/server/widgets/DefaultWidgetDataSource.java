/*
 * Base for widget data sources. Subclasses must build the widget themselves. Editing falls back to
 * a generic edit page, while saving and association do nothing by default. For scoped users,
 * access is checked against the widget's default business view or logical group.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DefaultWidgetDataSource implements WidgetDataSource {

	@Override
	public abstract WidgetResponse generateWidget(WidgetParams widgetPrms) throws DataNotFoundException;
	
	@Override
	public EditWidgetResponse showEdit(final Long widgetAssocID, final HttpServletRequest request, final HttpServletResponse response, final EditWidgetResponse widgetResponse) throws WidgetException {
    	widgetResponse.setPage("editWidget");
		return widgetResponse;
	}
	
	@Override
	public void saveEdit(final Long widgetAssocID, final HttpServletRequest request, final HttpServletResponse response) throws WidgetException {
	}

	@Override
	public void associateWidget(Object widgetAssocID, Long widgetID, DataObject associationDO) throws WidgetException {
	}
	
	@Override
	public boolean checkUserAccess(Long widgetAssocID, long userId) {
		try {
			if(UserUtil.getInstance().isBVScopedUser(userId)) {
				DataObject BVObject = DataAccess.get("ReportDefaultBV",new Criteria(new Column("ReportDefaultBV", "REPORTID"), widgetAssocID, 0)); 
				Row row = BVObject.getRow("ReportDefaultBV");
				if(row != null) {
					// Access holds only if the user's login maps to a business view whose
					// GROUPNAME equals the widget's BVNAME; a null first result denies it.
					String sqlquery = "Select BusinessViewDetails.NAME from BusinessViewDetails inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID =? and BusinessViewDetails.GROUPNAME=?";
					PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(sqlquery);
					ps.setLong(1, userId);
					ps.setString(2, row.get("BVNAME").toString());
					if(OpManagerDBUtil.getInstance().executeQueryAndReturnFirstResult(ps) == null) {
						return false;
					}
				}
				return true;
			} else if(UserUtil.getInstance().isIntfGroupUser(userId) || UserUtil.getInstance().isDeviceGroupScopedUser(userId)) {
				DataObject groupObject = DataAccess.get("ReportDefaultLogicalGroup",new Criteria(new Column("ReportDefaultLogicalGroup", "REPORTID"), widgetAssocID, 0));
				Row row = groupObject.getRow("ReportDefaultLogicalGroup");
				if(row == null) {
					return true;
				}
				// The login ID comes from the current API context, not from userId. A user who is
				// both an interface and a device group user is checked as an interface user.
				long loginId = APIUtil.getInstance().getLoginId();
				String userGroupType = UserUtil.getInstance().isIntfGroupUser(userId) ?"interface":"device";
				return GroupUserUtil.getInstance().isAuthorisedLogicalGroup(loginId,row.getLong("LOGICALGROUPID"),userGroupType);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
