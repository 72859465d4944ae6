package com.adventnet.me.opmanager.server.api;

import java.util.Map;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;

/**
 * Helpers of the alarm lists and reports.
 */
public class AlarmApiUtil
{
	/** Event type of the alarms raised by flow analysis (see HelpUtil). */
	public static final String NFA_EVENT_TYPE = "NFA_ALERTS";//No I18N

	/** Module id of flow analysis (OpManagerServerUtil.getEnabledModuleIds). */
	private static final int NFA_MODULE_ID = 3;

	private static final AlarmApiUtil INSTANCE = new AlarmApiUtil();

	private AlarmApiUtil()
	{
	}

	public static AlarmApiUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The condition that keeps out of an alarm query (table alias given) the alarms of flow
	 * analysis when that module is not installed; empty when nothing is kept out.
	 */
	public String getProductFilterAlertQuery(String tableAlias)
	{
		return OpManagerServerUtil.getEnabledModuleIds().contains(NFA_MODULE_ID) ? "" : nfaFilter(tableAlias);
	}

	/**
	 * As getProductFilterAlertQuery, also keeping out the flow analysis alarms when the user may
	 * not see that module.
	 */
	public String getProductFilterAlertQuery(String tableAlias, Long userId)
	{
		if (userId == null)
		{
			return getProductFilterAlertQuery(tableAlias);
		}
		Map<String, Boolean> visible = UserUtil.getInstance().getUserVisibleModuleMap(userId);
		return Boolean.TRUE.equals(visible.get("isNFAVisible")) ? "" : nfaFilter(tableAlias);//No I18N
	}

	private static String nfaFilter(String tableAlias)
	{
		return "(" + tableAlias + ".EVENTTYPE IS NULL OR " + tableAlias + ".EVENTTYPE <> '" + NFA_EVENT_TYPE + "')";//No I18N
	}
}
