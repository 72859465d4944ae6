package com.adventnet.me.itom.framework.restapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * The restrictions on REST API calls: the internal APIs a remote-management central may still
 * call (RMM_ALLOWED_APIS server parameter, comma separated request paths), the APIs open to
 * external callers on an MSP central (MSP_EXTERNAL_APIS), and the check of the request
 * parameters: a value carrying script markup is refused (JSON values with quotes pass).
 */
public class APIRestrictionValidator
{
	private static APIRestrictionValidator instance = null;

	/** markup that runs script in a page: script-like tags, javascript: URLs, event handler attributes */
	private static final Pattern SCRIPT = Pattern.compile("(?i)(<\\s*/?\\s*(script|iframe|object|embed|svg|img|body|meta|link|style)\\b)|(javascript\\s*:)|(<[^>]*\\bon\\w+\\s*=)");//No I18N

	private APIRestrictionValidator()
	{
	}

	public static synchronized APIRestrictionValidator getInstance()
	{
		if (instance == null)
		{
			instance = new APIRestrictionValidator();
		}
		return instance;
	}

	private static List<String> paths(String param)
	{
		String value = NmsUtil.getParameter(param);
		if (value == null || value.trim().isEmpty())
		{
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>();
		for (String p : value.split(","))
		{
			if (!p.trim().isEmpty())
			{
				list.add(p.trim());
			}
		}
		return list;
	}

	public List<String> getAllowedAPIList()
	{
		return paths("RMM_ALLOWED_APIS");//No I18N
	}

	public List<String> getExternalMSPRestApisList()
	{
		return paths("MSP_EXTERNAL_APIS");//No I18N
	}

	/** Refuses (IAMSecurityException PATTERN_NOT_MATCHED) a parameter value with markup or script. */
	public void performAPIValidation(HttpServletRequest request, APIOperation operation)
	{
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			if (values == null)
			{
				continue;
			}
			for (String value : values)
			{
				if (value != null && SCRIPT.matcher(value).find())
				{
					OpManagerLogger.printLog(1, "APIRestrictionValidator :: parameter " + name + " of " + operation.getModulePath() + "/" + operation.getName() + " refused");//No I18N
					throw new IAMSecurityException("PATTERN_NOT_MATCHED", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));//No I18N
				}
			}
		}
	}
}
