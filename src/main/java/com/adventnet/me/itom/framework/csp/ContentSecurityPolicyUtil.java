/*
 * Builds the Content-Security-Policy header for the login page and sets it on the response. The
 * default, script and style directive groups can each be dropped by a server parameter that is
 * read once when the class loads. The image, font, connect, media, object, worker, base, manifest
 * and frame-ancestors directives are fixed. The frame-src directive depends on whether the
 * app-manager integration is requested and installed. When isRmmEdition is true, no header is set
 * at all.
 */
package com.adventnet.me.itom.framework.csp;

import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.nms.util.NmsUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentSecurityPolicyUtil {
    private static String defaultConcludedDirectives = null;
    /**
     * Only a parameter value of "true", in any letter case, removes its directive; an absent or
     * other value keeps it. These flags are read once, so changing a parameter needs a restart to
     * take effect.
     */
    private static boolean disableDefaultSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_DEFAULT_SRC_ATTRIBUTES"));
    private static boolean disableScriptSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_SCRIPT_SRC_ATTRIBUTES"));
    private static boolean disableStyleSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_STYLE_SRC_ATTRIBUTES"));

    public static void setCSPForLoginJSP(HttpServletRequest request, HttpServletResponse response, boolean isRmmEdition, boolean showCSPwithAPM) {

        StringBuilder staticCSPLoader = new StringBuilder();
        String disableDefaultSrcTag = disableDefaultSrc ? "" : "default-src 'self'; ";
        String disableScriptSrcTag = disableScriptSrc ? "" : "script-src 'self' 'unsafe-inline' 'unsafe-eval' https://salesiq.zoho.com https://js.zohocdn.com https://static.zohocdn.com https://iplocation.zoho.com ; ";
        String disableStyleSrcTag = disableStyleSrc ? "" : "style-src 'self' 'unsafe-inline' https://css.zohocdn.com; ";
        // This is a static field that every call overwrites with the same text, so concurrent
        // requests write identical values.
        defaultConcludedDirectives = "img-src 'self' https://static.zohocdn.com; "
                + "font-src 'self' https://css.zohocdn.com; " +
                "connect-src 'self' https://salesiq.zohopublic.com https://salesiq.zohopublic.com.cn  " +
                " ws://vts.zohopublic.com ws://vts.zohopublic.com.cn wss://vts.zohopublic.com wss://vts.zohopublic.com.cn " +
                "https://vts.zohopublic.com https://vts.zohopublic.com.cn " +
                "http://vts.zohopublic.com http://vts.zohopublic.com.cn ; " +
                "media-src 'none' ; " +
                "object-src 'none'; " +
				"worker-src 'none'; " +     
				"base-uri 'none'; " +
				"manifest-src 'none'; " +
                "frame-ancestors 'none' ; ";
		if(!isRmmEdition) {
            String frameSrcDirective = null;
            if(showCSPwithAPM && AppManagerAuthUtil.isAppManagerInstalled()) {
                // The only frame source allowed is the app-manager URL, built from the request's
                // own server name and scheme.
                frameSrcDirective = "frame-src " + AppManagerAuthUtil.getURL("",request.getServerName(), request.getScheme()) + " ; ";
            } else {
                frameSrcDirective = "frame-src 'none' ; ";
            }
            // Each piece ends in "; ", so appending in this order gives a well-separated header. A
            // disabled group adds nothing.
            response.setHeader("Content-Security-Policy", staticCSPLoader.append(disableDefaultSrcTag).append(disableScriptSrcTag).append(disableStyleSrcTag).append(defaultConcludedDirectives).append(frameSrcDirective).toString());
        }

    }


}
