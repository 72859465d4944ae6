/*
 * Routes an API request URL to a public method of the concrete subclass, chosen by the last path
 * segment, and calls it by reflection. processRequest matches the URI and looks up the method,
 * then sets cross-origin headers and builds JQGridRequestParams. It then either answers with an
 * authorization failure map or, after optional jqGrid preprocessing, invokes the method. A URL
 * whose method cannot be found is answered by APIError.unKnownURLErr.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.me.opmanager.server.api.handler.APIHandler;
import com.adventnet.ncm.api.APIError;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.NmsUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DefaultApiHandler implements APIHandler {

    /**
     * The logger to report info/errors.
     */
    private static final Logger LOGGER = Logger.getLogger(DefaultApiHandler.class.getName());
    String res = null;
    String tZone = null;
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    /**
     * Loaded per instance for the locale built on the line above; field initializers run in
     * textual order, so loc is already set when this line reads it.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    @Override
    public void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            // Example: "/client/api/json/ncm/getDevices" gives group 2 "json", group 3 "/ncm" and
            // group 4 "getDevices", because the greedy (/.*) takes every segment up to the last
            // slash.
            final Matcher m = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)").matcher(request.getRequestURI());
            final String methodName = m.matches() ? m.group(4) : "";
            // When the URI does not match, the name is empty, no method is found and the catch
            // below sends the unknown-URL error. Only public methods taking (ApiRequestParams,
            // HttpServletRequest, HttpServletResponse) are found by getMethod.
            final Method method = getClass().getMethod(m.matches() ? m.group(4) : "", ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Allow-Methods", "GET,POST"); //No I18N
            response.addHeader("Access-Control-Max-Age", "5000"); //No I18N
            ApiRequestParams params = new JQGridRequestParams(request, response, m.group(2), m.group(3), m.group(4), request.getParameter("jsoncallback"));
            HashMap details = new HashMap();
            // The check uses the resolved method name and the user id carried in params, so a
            // restricted user gets a failure map instead of the call.
            if (NCMUserMgmtUtil.getInstance().isAPIRestricted(methodName, params.csUId)) {
                details.put("isSuccess", false);
                details.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                params.resp.sendMapResponse(params, details);
            } else {
                String jqgridLoad = request.getParameter("jqgridLoad");
                // Only the exact string "true" enables jqGrid preprocessing, whose returned object
                // replaces params for the call.
                if (jqgridLoad != null && jqgridLoad.equals("true")) {
                    JQGridRESTApiModule jqInstance = new JQGridRESTApiModule();
                    params = jqInstance.processRequest(params);
                }
                method.invoke(this, new Object[]{params, request, response});
            }
        } catch (final NoSuchMethodException ex) {
            // Any other exception, including one thrown inside the invoked method and wrapped in
            // InvocationTargetException, propagates to the caller.
            APIError.unKnownURLErr(request, response);
        }
    }
}
