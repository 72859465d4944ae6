package com.adventnet.me.itom.framework;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.NmsUtil;

/**
 * What product of the suite this server is and in which set-up it runs, taken from the server
 * parameters, and the request details of an API call.
 *
 * Product ids: 1 network monitoring, 2 configuration management, 3 firewall analysis, 4 flow
 * analysis, 5 address and port management, 6 network monitoring plus. Contexts: 0 standalone, 1
 * central, 2 probe (or collector), 5 managed-service central, 6 managed-service probe.
 */
public class FrameworkUtil
{
	public static boolean isOPM = NmsUtil.isOPM;
	public static boolean isOPMPLUS = NmsUtil.isOPMPLUS;
	public static boolean isOPMPlus = NmsUtil.isOPMPLUS;
	public static boolean isNCM = NmsUtil.isNCM;
	public static boolean isNCMEE = NmsUtil.isNCMEE;
	public static boolean isNetFlow = NmsUtil.isNetFlow;
	public static boolean isNetFlowDE = NmsUtil.isNetFlowDE;
	public static boolean isFWA = NmsUtil.isFWA;
	public static boolean isFWADistributed = NmsUtil.isFWADistributed;
	public static boolean isOpUtils = NmsUtil.isOpUtils;
	public static boolean isRMM = NmsUtil.isRMMEdition;

	/** Threads a pool gets when threads.conf does not name it. */
	private static final int DEFAULT_THREAD_COUNT = 2;

	public static int getProductId()
	{
		if (NmsUtil.isOPMPLUS)
		{
			return 6;
		}
		if (NmsUtil.isNCM)
		{
			return 2;
		}
		if (NmsUtil.isFWA)
		{
			return 3;
		}
		if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE)
		{
			return 4;
		}
		if (NmsUtil.isOpUtils)
		{
			return 5;
		}
		return 1;
	}

	public static int getProductContext()
	{
		if (NmsUtil.isMSPCentral || NmsUtil.isRMMCentral)
		{
			return 5;
		}
		if (NmsUtil.isMSPProbe || NmsUtil.isRMMProbe)
		{
			return 6;
		}
		if (NmsUtil.isCentral || NmsUtil.getServerRole() == NmsUtil.CENTRAL)
		{
			return 1;
		}
		if (NmsUtil.isProbe || NmsUtil.getServerRole() == NmsUtil.PROBE)
		{
			return 2;
		}
		return 0;
	}

	/** The threads of the named pool (conf/threads.conf), 2 when it is not named there. */
	public static int getThreadCount(String poolName)
	{
		Object count = OpmCommonUtil.getInstance().readTheConfFile().get(poolName);
		return count instanceof Integer && ((Integer) count).intValue() > 0 ? ((Integer) count).intValue() : DEFAULT_THREAD_COUNT;
	}

	/**
	 * Sets the details of the API request the thread serves: the user of the key (USERID,
	 * LOGIN_ID, USERNAME, ...), the client address and whether the web client made the request.
	 * false when the key is not known.
	 */
	public static boolean setAPIThreadLocal(String apiKey, HttpServletRequest request, boolean isClientRequest)
	{
		OpManagerAPICache cache = apiKey == null ? null : (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);//No I18N
		if (cache == null)
		{
			return false;
		}
		Properties details = cache.getProperties();
		details.setProperty("clientAddress", request.getRemoteAddr());//No I18N
		details.setProperty("CLIENTADDRESS", request.getRemoteAddr());//No I18N
		details.setProperty("isClientRequest", String.valueOf(isClientRequest));//No I18N
		details.setProperty("TIME", String.valueOf(System.currentTimeMillis()));//No I18N
		// the thread may have served another user before (a web server's worker thread)
		CurrentUserDetails.removeCurrentUser();
		APIThreadLocal.set(details);
		return true;
	}
}
