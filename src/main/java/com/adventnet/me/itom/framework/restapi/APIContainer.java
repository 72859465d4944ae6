package com.adventnet.me.itom.framework.restapi;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.mfw.StartupSettings;

/**
 * The REST API operations the server offers: each module path of the start settings
 * ("api &lt;path&gt; &lt;class&gt;") with the operations its handler class serves. An operation of a
 * DefaultAPIHandler is a public method (APIRequestParams, HttpServletRequest, HttpServletResponse)
 * named as the operation; for other handlers, a public method of that name. Reading operations
 * (get..., list..., fetch...) are the ones allowed in demo mode. An operation carries no
 * permissions of its own, so every signed-in user may call it; its scope parameters (parameter to
 * validator of the scope handler) are those of conf/RestApiScope.properties.
 */
public class APIContainer
{
	private static APIContainer instance = null;

	/** module path to handler class name */
	private final Map<String, String> modules = new HashMap<String, String>();
	/** module path + "/" + operation to the operation, filled as the operations are asked for */
	private final Map<String, APIOperation> operations = new ConcurrentHashMap<String, APIOperation>();
	/** request parameter to the scope handler's validator of its value */
	private final Map<String, String> scopeParams = new HashMap<String, String>();

	private APIContainer()
	{
		Properties scope = new Properties();
		try (InputStream in = APIContainer.class.getClassLoader().getResourceAsStream("conf/RestApiScope.properties"))//No I18N
		{
			scope.load(in);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIContainer :: no scope parameters", e);//No I18N
		}
		for (String name : scope.stringPropertyNames())
		{
			scopeParams.put(name, scope.getProperty(name).trim());
		}
		for (String[] api : StartupSettings.get("api"))//No I18N
		{
			if (api.length > 1)
			{
				modules.put(api[0], api[1]);
			}
		}
	}

	public static synchronized APIContainer getInstance()
	{
		if (instance == null)
		{
			instance = new APIContainer();
		}
		return instance;
	}

	/**
	 * The operation of the module path (e.g. /alarm) and name, whatever the version part of the URL
	 * (/v1, /v2 or none); null when no handler serves it.
	 */
	public APIOperation getOperation(String modulePath, String name, String version)
	{
		if (modulePath == null || name == null || name.isEmpty())
		{
			return null;
		}
		String key = modulePath + "/" + name;
		APIOperation op = operations.get(key);
		if (op != null)
		{
			return op;
		}
		String className = modules.get(modulePath);
		if (className == null || !serves(className, name))
		{
			return null;
		}
		op = new APIOperation("GENERAL", modulePath, name, isReadOperation(name), "false", scopeParams, null, null, null);//No I18N
		operations.put(key, op);
		return op;
	}

	private static boolean serves(String className, String name)
	{
		try
		{
			Class<?> handler = Class.forName(className);
			for (Method m : handler.getMethods())
			{
				if (!m.getName().equals(name) || !Modifier.isPublic(m.getModifiers()) || m.getDeclaringClass() == Object.class)
				{
					continue;
				}
				Class<?>[] p = m.getParameterTypes();
				boolean apiMethod = p.length == 3 && p[0] == APIRequestParams.class && p[1] == HttpServletRequest.class && p[2] == HttpServletResponse.class;
				if (apiMethod || !isDefaultHandler(handler))
				{
					return true;
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			OpManagerLogger.printLog(1, "APIContainer :: handler class " + className + " not found");//No I18N
		}
		return false;
	}

	private static boolean isDefaultHandler(Class<?> handler)
	{
		for (Class<?> c = handler; c != null; c = c.getSuperclass())
		{
			if ("com.adventnet.me.opmanager.server.api.handler.DefaultAPIHandler".equals(c.getName()))//No I18N
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isReadOperation(String name)
	{
		return name.startsWith("get") || name.startsWith("list") || name.startsWith("fetch");//No I18N
	}

	/**
	 * Whether the operation, called on a central server for one probe (eeProbeID), runs in the
	 * context of that probe: set by the operation's ALLOW_IN_PROBE_CONTEXT property.
	 */
	public static boolean isAPIAllowedInContext(APIOperation operation)
	{
		return operation != null && operation.getBooleanProp("ALLOW_IN_PROBE_CONTEXT");//No I18N
	}
}
