package com.adventnet.me.itom.framework.usermgmnt.scope;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The scope check of the REST API: each scope parameter of an operation names the validator
 * (a method of the scope handler OPMScopeHandler) that decides whether the user of the request
 * may act on the value the request gives for it.
 */
public class ScopeFWUtil
{
	/** The scope handler, whose validators take (ScopeValidationData, HttpServletRequest). */
	static final String SCOPE_HANDLER = "com.adventnet.me.itom.framework.usermgmnt.scope.OPMScopeHandler";//No I18N

	private static ScopeFWUtil instance = null;

	private ScopeFWUtil()
	{
	}

	public static synchronized ScopeFWUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ScopeFWUtil();
		}
		return instance;
	}

	/**
	 * Runs the validator of each scope parameter (name to validator method) that the request
	 * gives a value for, as the user of the request details (threadLocal: USERID, LOGIN_ID,
	 * USERNAME, ROLES, isClientRequest, isMSPCustomer). The answer: isAllowedToAccess, and
	 * paramName, the first parameter refused. A validator that is missing or fails refuses.
	 */
	public Map invokeScopeHandler(Map<String, String> scopeParams, Map threadLocal, HttpServletRequest request)
	{
		Map result = new HashMap();
		result.put("isAllowedToAccess", Boolean.TRUE);
		if (scopeParams == null || scopeParams.isEmpty())
		{
			return result;
		}
		Object handler;
		try
		{
			handler = Class.forName(SCOPE_HANDLER).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ScopeFWUtil.invokeScopeHandler() :: scope handler not available", e);//No I18N
			result.put("isAllowedToAccess", Boolean.FALSE);
			result.put("paramName", scopeParams.keySet().iterator().next());
			return result;
		}
		for (Map.Entry<String, String> e : scopeParams.entrySet())
		{
			String paramName = e.getKey();
			String value = request.getParameter(paramName);
			if (value == null)
			{
				continue;
			}
			boolean allowed;
			try
			{
				Method m = handler.getClass().getMethod(e.getValue(), ScopeValidationData.class, HttpServletRequest.class);
				allowed = Boolean.TRUE.equals(m.invoke(handler, getScopeData(paramName, value, threadLocal, request), request));
			}
			catch (InvocationTargetException ex)
			{
				OpManagerLogger.printErr(1, "ScopeFWUtil.invokeScopeHandler() :: validator " + e.getValue() + " failed for " + paramName, ex.getCause());//No I18N
				allowed = false;
			}
			catch (Exception ex)
			{
				OpManagerLogger.printErr(1, "ScopeFWUtil.invokeScopeHandler() :: no validator " + e.getValue() + " for " + paramName, ex);//No I18N
				allowed = false;
			}
			if (!allowed)
			{
				result.put("isAllowedToAccess", Boolean.FALSE);
				result.put("paramName", paramName);
				return result;
			}
		}
		return result;
	}

	private static ScopeValidationData getScopeData(String paramName, String value, Map threadLocal, HttpServletRequest request)
	{
		Map details = (threadLocal == null) ? new HashMap() : threadLocal;
		Long userId = toLong(details.get("USERID"));//No I18N
		Long loginId = toLong(details.get("LOGIN_ID"));//No I18N
		UserUtil users = UserUtil.getInstance();
		Object msp = request.getSession().getAttribute("isMSPCentralRequest");//No I18N
		return new ScopeValidationData(paramName, value, SecurityUtil.getRequestPath(request), (userId == null) ? -1L : userId.longValue(),
				(loginId == null && userId != null) ? users.getLoginIdFromUserId(userId) : loginId, (String) details.get("USERNAME"),//No I18N
				(details.get("ROLES") == null) ? "" : (String) details.get("ROLES"), (userId == null) ? new java.util.HashSet<String>() : ITOMAAAUtil.getPermissionsForUser(userId),//No I18N
				Boolean.parseBoolean((String) details.get("isClientRequest")), userId != null && users.isBVScopedUser(userId),//No I18N
				userId != null && users.isDeviceGroupScopedUser(userId), userId != null && users.isIntfGroupUser(userId),
				Boolean.parseBoolean((String) details.get("isMSPCustomer")), msp != null && Boolean.parseBoolean(String.valueOf(msp)));//No I18N
	}

	private static Long toLong(Object v)
	{
		if (v == null || "".equals(v.toString().trim()))
		{
			return null;
		}
		return Long.valueOf(v.toString().trim());
	}
}
