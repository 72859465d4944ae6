package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

/**
 * The business views that network monitoring gives the users of an Active Directory domain
 * (ADAuthConfig, module 1, type BUSINESSVIEW; parameter "bvIds"), and their hand-over to a user
 * created by auto-login (USERTOBUSINESSVIEWMAPPINGS).
 */
public class OPMADCredentialHandler implements ADScopeHandler
{
	public static final int MODULE_ID = 1;
	private static final String BUSINESS_VIEW = "BUSINESSVIEW";//No I18N
	private static final OPMADCredentialHandler INSTANCE = new OPMADCredentialHandler();

	public static OPMADCredentialHandler getInstance()
	{
		return INSTANCE;
	}

	public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception
	{
		ADCredentialHandler.getInstance().addResources(domainId, filterIds, MODULE_ID, BUSINESS_VIEW, paramsMap.get("bvIds"));//No I18N
	}

	public void updateADAuthConfig(Map paramsMap, long domainId, long filterId) throws Exception
	{
		ADCredentialHandler.getInstance().deleteResources(domainId, filterId, MODULE_ID);
		ADCredentialHandler.getInstance().addResources(domainId, java.util.Collections.singletonList(filterId), MODULE_ID, BUSINESS_VIEW, paramsMap.get("bvIds"));//No I18N
	}

	/** The business views of the domain's filter (-1: all users); null when the users are not limited to some. */
	public Long[] getOPMADAuthConfig(long domainId, long filterId) throws Exception
	{
		return ADCredentialHandler.toLongs(ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, BUSINESS_VIEW));
	}

	/** The business view ids of the domain's filter, as shown when editing the domain. */
	public List<String> getDomainGroup(long domainId, long filterId) throws Exception
	{
		return ADCredentialHandler.getInstance().getResources(domainId, filterId, MODULE_ID, BUSINESS_VIEW);
	}

	/**
	 * Gives the login the business views. An administrator sees everything anyway, so only the
	 * other roles get the views as their scope.
	 */
	public void associateBV(long loginId, boolean isAdmin, Long[] bvIds) throws Exception
	{
		if (isAdmin || bvIds == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO USERTOBUSINESSVIEWMAPPINGS (LOGIN_ID, BV_ID) VALUES (?, ?) ON CONFLICT DO NOTHING"))//No I18N
		{
			for (Long bvId : bvIds)
			{
				ps.setLong(1, loginId);
				ps.setLong(2, bvId.longValue());
				ps.executeUpdate();
			}
		}
	}
}
