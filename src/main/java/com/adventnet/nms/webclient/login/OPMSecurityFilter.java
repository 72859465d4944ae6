/*
 * Gates access to static files and download paths by session, role, permission and product
 * edition, and adds security response headers before the request continues down the servlet chain.
 * init reads the configuration flags once and builds the fixed part of the
 * Content-Security-Policy. For each request, doFilter loads the security settings until the
 * modules have started and refreshes the HSTS flag. It then sets the Permissions-Policy,
 * Referrer-Policy and CSP headers, collapses repeated slashes in the path and runs a fixed series
 * of prefix checks. A refused request gets a short HTML error body written straight to the
 * response and returns without calling the chain; otherwise HSTS is set on secure requests and the
 * chain continues. The CSP header is put together from the prefix built at init, a connect-src
 * built for each request, frame-src from getFrameSrcTag and frame-ancestors from
 * fetchFrameAncestorUrls.
 */
package com.adventnet.nms.webclient.login;

import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.dataarchiver.historic.DumpHistoricDataUtil;
import com.adventnet.me.opmanager.server.dataarchiver.historic.HistoricDataConstants;
import com.adventnet.me.opmanager.server.remotespark.SparkgatewayStarterProcess;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.RMMEndpointsUtil;
import com.adventnet.me.opmanager.server.util.SecurityRecommendations;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.urlmonitor.UrlDataUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class OPMSecurityFilter implements Filter
{
    /**
     * Shared by all requests; every block decision is logged at INFO with the refused path, so
     * denied requests can be traced in the log.
     */
    private static Logger logger = Logger.getLogger(OPMSecurityFilter.class.getName());
    /**
     * Saved in init and read there only, for the allowedIframeAPIList init parameter.
     */
    private FilterConfig fConfig = null; 
    /**
     * Comma-split values of the allowedIframeAPIList init parameter; fixed after init.
     */
    private List<String> allowedIframeAPIList = null;
    Pattern urlPattern = null;
    /**
     * Compiled in init with DOTALL, so it matches text spanning line breaks that contains a '<',
     * one or more non-'>' characters and a '>', for example "a\n<b>c".
     */
    Pattern htmlPattern = null;
    /**
     * Tri-state HSTS flag. While it is null, no Strict-Transport-Security header is sent. It is
     * refreshed only outside maintenance mode and standby, so during those states it keeps its
     * last value.
     */
    Boolean isHstsEnabled = null;
    /**
     * Set from ADD_CSP_HEADER; while false, setCSPHeader adds no Content-Security-Policy header.
     */
    private boolean addCSPHeader = false;
    /**
     * Extra connect-src source added to every CSP header. It holds OFFLINEMAP_TOMCATURL only when
     * ENABLE_OFFLINE_MAP is "true"; otherwise it is the empty string, which leaves just an extra
     * space in the directive.
     */
    private String offlineMapURL="";
    /**
     * Set in init from RESTRICT_FRAME_SRC and ALLOWED_FRAME_SRC_URL; allowedFrameSrcUrls stays
     * null when that parameter is absent.
     */
    private boolean restrictFrameSrc=false;
    private String allowedFrameSrcUrls=null;
    /**
     * Each flag enables its header only when the matching parameter is "true" in any letter case.
     */
    private boolean setPermissionPolicy = false;
    private boolean setReferrerPolicy = false;
    /**
     * Static CSP prefix built once by loadCSPHeaders during init; setCSPHeader sends a header only
     * while it is non-null.
     */
    private String loadedCSPHeader = null;
    private String concludedCSPHeader = null;
    /**
     * True only when LANGUAGE and COUNTRY join to "zh_CN". It selects the regional variants of
     * img-src, font-src, script-src and connect-src, which add extra map hosts.
     */
    private boolean checkLocaleRegion = false;
    /**
     * Rewritten by getFrameSrcTag on every request, so these instance fields hold the values read
     * for the most recent request.
     */
    String frameSrcMapUrls=null;
    boolean isframeSrcMapUrlsUpdated = false;
    /**
     * setCSPHeader declares local variables with these names, so the values passed to
     * fetchFrameAncestorUrls come from those locals and not from these fields.
     */
    String frameAncestorMapUrls = null;
    boolean isframeAncestorUrlUpdated = false;
	String frameAncestorTag = null;
    /**
     * Becomes true once the security settings map has been loaded after
     * NmsUtil.webNMSModulesStarted is set; until then doFilter reloads the map on each request.
     */
    private boolean loadSecuritySettingsMapsOnce = false;
    /**
     * Each of the three disable flags drops one directive from the static CSP prefix: default-src,
     * script-src or style-src.
     */
    private boolean disableDefaultSrc = false;
    private boolean disableScriptSrc = false;
    private boolean disableStyleSrc = false;
    @Override
        public void init(FilterConfig config) throws ServletException
        {
            OPMSecurityFilter.logger.log(Level.INFO, "OPMSecurityFilter initialized ...");
            fConfig = config;
            htmlPattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
            // The init parameter must be present, because split on a null value throws and init
            // then fails. Values are not trimmed, so "a, b" gives "a" and " b".
            allowedIframeAPIList = Arrays.asList(fConfig.getInitParameter("allowedIframeAPIList").split(","));
            // equalsIgnoreCase on the literal means that a missing parameter or any value other
            // than "true" leaves the flag false.
            addCSPHeader = "true".equalsIgnoreCase(NmsUtil.getParameter("ADD_CSP_HEADER"));
            restrictFrameSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("RESTRICT_FRAME_SRC"));
            if(NmsUtil.getParameter("ALLOWED_FRAME_SRC_URL")!=null){
                this.allowedFrameSrcUrls=NmsUtil.getParameter("ALLOWED_FRAME_SRC_URL");
            }
            setPermissionPolicy = "true".equalsIgnoreCase(NmsUtil.getParameter("SET_PERMISSION_POLICY"));
            setReferrerPolicy = "true".equalsIgnoreCase(NmsUtil.getParameter("SET_REFERRER_POLICY"));
            // For LANGUAGE "en" and COUNTRY "US" this is "en_US", so checkLocaleRegion is false. A
            // missing parameter concatenates as "null", which can never equal "zh_CN".
            String localeRegion = NmsUtil.getParameter("LANGUAGE") + "_" + NmsUtil.getParameter("COUNTRY") ;
            checkLocaleRegion = (localeRegion.equals("zh_CN"))?true:false;
            disableDefaultSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_DEFAULT_SRC_ATTRIBUTES"));
            disableScriptSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_SCRIPT_SRC_ATTRIBUTES"));
            disableStyleSrc = "true".equalsIgnoreCase(NmsUtil.getParameter("DISABLE_STYLE_SRC_ATTRIBUTES"));
            // Must run after the flag reads above, because loadCSPHeaders reads disableDefaultSrc,
            // disableStyleSrc, disableScriptSrc and checkLocaleRegion. Called earlier, it would
            // see every flag still false and build the full default prefix.
            loadedCSPHeader = loadCSPHeaders();
		    String isOfflineMapEnabled = NmsUtil.getParameter("ENABLE_OFFLINE_MAP");
            // The null check comes first, so a missing ENABLE_OFFLINE_MAP leaves offlineMapURL as
            // the empty string.
            if(isOfflineMapEnabled !=null && isOfflineMapEnabled.equalsIgnoreCase("true")) {
                this.offlineMapURL = NmsUtil.getParameter("OFFLINEMAP_TOMCATURL");
            }
            
        }

    @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
            // The settings load is retried on every request until the modules have started. It is
            // skipped completely while maintenance mode is active.
            if(!loadSecuritySettingsMapsOnce && !StartupHandlerUtil.getInstance().isMaintenanceModeActive())
            {
                SecurityRecommendations.getInstance().loadSecuritySettingsMap();
                if (NmsUtil.webNMSModulesStarted) { // settings count as loaded only once the WebNMS modules have started
                    // When the HSTS recommendation has not been presented, enableHSTS is forced to
                    // "false". Secure requests then get max-age=0 below instead of no header at
                    // all.
                    if (!SecurityRecommendations.getInstance().isEnableHSTSPresented() ){
                        OpManagerServerUtil.systemSettingsProps.put("enableHSTS", "false");
                    }
                    loadSecuritySettingsMapsOnce = true;
                }
            }
            // The casts assume an HTTP container; a plain ServletRequest would throw
            // ClassCastException here, outside the try block.
            HttpServletRequest req = (HttpServletRequest)request;
            HttpServletResponse res = (HttpServletResponse)response;
            try{
                // The flag is refreshed only outside maintenance mode. When isMickeyFosEnabled is
                // true, it is refreshed only while the server is not in standby. Otherwise the
                // value already in isHstsEnabled is reused.
                if(!StartupHandlerUtil.getInstance().isMaintenanceModeActive() && (!ITOMFosUtil.getInstance().isMickeyFosEnabled() || !ITOMFosUtil.getInstance().isInStandbyMode())) { 
					String hstsEnabled = (String) OpManagerServerUtil.systemSettingsProps.get("enableHSTS");
					if (hstsEnabled != null) {
						// Boolean.valueOf gives true only for "true" in any case, so a value such
						// as "yes" turns HSTS off and leads to max-age=0.
						isHstsEnabled = Boolean.valueOf(hstsEnabled);
                    }
                }

                // The path must already be stored under this request attribute. If it is null, the
                // first contains or matcher call on it throws, and the catch below wraps that in a
                // ServletException.
                String uri = (String)req.getAttribute("ZSEC_REQUEST_PATH");
                // All three headers are set before any access check, so blocked responses carry
                // them too. The CSP is computed from the path as received, before slashes are
                // collapsed.
                setPermissionPolicy(req, res);
                setReferrerPolicy(req, res);
                setCSPHeader(req, res,uri);
                // matches requires the whole path to fit the pattern, so this is true when two
                // slashes appear next to each other anywhere in the path.
                Boolean uriContainsDoubleSlash = Pattern.compile("(.*)//(.*)").matcher(uri).matches();
                if(uriContainsDoubleSlash)
                {
                    // Collapses every run of slashes into one: "//logs///a.txt" becomes
                    // "/logs/a.txt", so all prefix checks below see the single-slash form.
                    uri = uri.replaceAll("(/)+", "/");
                    logger.log(Level.INFO, "OPMSecurityFilter.doFilter() :: URL Contains Double Slash :: URL is : "+uri);
                }
                // Every path in this group needs a session. Unless skipUserCheck is set further
                // down, it also needs a userId and must pass the role and permission checks.
                if(uri.startsWith("/logs/") || uri.startsWith("/AppManager/logs/") || uri.startsWith("/images/") || uri.startsWith("/users/") || uri.startsWith("/webclient/") || uri.startsWith("/support/") || uri.startsWith("/server/") || uri.startsWith("/bin/Configure_Failover_Server.bat") || uri.startsWith("/saml/generateSPMetaData"))
                {
                    boolean skipUserCheck = false;
                    BufferedWriter out = null;
                    // getSession(false) never creates a session; it returns null when the client
                    // has none.
                    HttpSession session = req.getSession(false);
                    // These files are refused before the session check, so even an administrator
                    // gets error 5050. For example, "/logs/sysenvout_1.txt" and
                    // "/logs/sysenvout_1.txt.lck" both match.
                    if(Pattern.compile("^/logs/sysenvout_(.*).(txt|txt.lck)$").matcher(uri).matches()) {
                        logger.log(Level.INFO, "URL BLOCKED : Access to {0} file is restricted.", uri);
                        // Every refusal in this filter follows this shape. The HTML body goes
                        // straight to the output stream and no status is set, so the client sees
                        // the default 200. The return skips chain.doFilter, so the requested
                        // resource is never served.
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:" + NmsUtil.GetString("webclient.general.noprivilege") + "</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    // A session is required even for the image paths that are later exempted from
                    // the user check.
                    if(session == null)
                    {
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED :Unable to fetch session. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : Session Expired. Re-login and try again</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    
                    // In online demo mode, log and support files are refused to every user, before
                    // any role check.
                    if((uri.startsWith("/logs/") || uri.startsWith("/AppManager/logs/") || uri.startsWith("/support/")) && OnLineDemoXMLParser.getInstance().isOnLineDemo())
                    {
                        logger.log(Level.INFO, "URL BLOCKED : Access to log files is restricted.");
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }

                    // Only image and webclient paths can set skipUserCheck. All other prefixes in
                    // this group always go through the user checks below.
                    if(uri.startsWith("/images/") || uri.startsWith("/webclient/"))
                    {
                        // These shared icons and layer-2 map images need only a session, with no
                        // userId or permission check.
                        if(uri.startsWith("/images/layer2map/") || uri.startsWith("/images/deviceicons/") || uri.startsWith("/images/logo32x32.ico") || uri.startsWith("/images/icon_attention.gif")){
                            skipUserCheck = true;
                        }
                        // Rack images skip the user check only when isOPM or isOPMPLUS is set;
                        // otherwise they fall through to the full user checks.
                        if((uri.startsWith("/images/racks/front") || uri.startsWith("/images/racks/rear") || uri.startsWith("/images/racks/peripherals")) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS)){
                            skipUserCheck = true;
                        }
                        // Map-related images skip the general user checks and get their own
                        // product and permission checks instead.
                        if(uri.startsWith("/images/DeviceImage/") || uri.startsWith("/images/maps/") || uri.startsWith("/images/GMaps/"))
                        {
                            skipUserCheck = true;
                            // Product gate: these paths are blocked unless isOPM or isOPMPLUS is
                            // set, except DeviceImage paths when isNetFlow is set. With only
                            // isNetFlow, "/images/maps/a.png" is blocked and
                            // "/images/DeviceImage/a.png" goes on.
                            if(!NmsUtil.isOPM && !NmsUtil.isOPMPLUS && !(uri.startsWith("/images/DeviceImage/") && NmsUtil.isNetFlow))
                            {
                                logger.log(Level.INFO,"URL BLOCKED : Access to these specific files is restricted. BLOCKED URL is : "+uri);
                                out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                                out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                                out.flush();
                                out.close();
                                return;
                            }
                            Long userId = null;
                            boolean isOPMEnabled = false;
                            if(session.getAttribute("userId") != null)
                            {
                                // The userId is read through toString, so both Long and String
                                // attributes parse. A non-numeric value throws
                                // NumberFormatException, which the catch wraps into a
                                // ServletException.
                                userId = Long.parseLong(session.getAttribute("userId").toString());
                                Set<Integer> enabledModuleIds = OpManagerServerUtil.getEnabledModuleIds(userId);
                                // Whether module id 1 is among the user's enabled modules sets
                                // isOPMEnabled, which the permission checks below rely on.
                                isOPMEnabled = enabledModuleIds.contains(1);
                            }
                            // The file-name and permission checks run only when the session holds
                            // a userId.
                            if(userId != null)                         
                            {
                                // The GMaps pattern accepts only Gstatus or Group_Gstatus followed
                                // by one digit from 1 to 7 and ".png", for example
                                // "/images/GMaps/Group_Gstatus4.png".
                                boolean isDevImgRegex = Pattern.compile("^/images/DeviceImage/[a-zA-Z0-9_.]+.(?:jpg|jpeg|png|JPG|JPEG|PNG|gif|GIF)$").matcher(uri).matches();
                                boolean isMapImgRegex = Pattern.compile("^/images/maps?/[\\w.-]+.(?:jpg|jpeg|png|JPG|JPEG|PNG|gif|GIF)$").matcher(uri).matches();
                                boolean isGMapRegex = Pattern.compile("^/images/GMaps/(Group_Gstatus|Gstatus)[1-7].png$").matcher(uri).matches();
                                // Blocks when the name matches and either module 1 is disabled or
                                // mapsRead is missing. The exception is a DeviceImage file under
                                // isNetFlow with mapsRead. Example: a user with mapsRead but
                                // module 1 disabled passes for "/images/DeviceImage/r1.png" under
                                // isNetFlow, and is blocked for "/images/maps/m.png".
                                if((isDevImgRegex || isMapImgRegex || isGMapRegex) && userId!=null && (!isOPMEnabled || !ITOMAAAUtil.checkUserPermission(userId, "mapsRead")) && !(isDevImgRegex && NmsUtil.isNetFlow && ITOMAAAUtil.checkUserPermission(userId, "mapsRead")))
                                {
                                    logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized & Power user. BLOCKED URL is : "+uri+"userId :"+userId);
                                    out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                                    out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                                    out.flush();
                                    out.close();
                                    return;
                                }
                            }
                        }
                    }

                    // General user checks, reached for all paths in this group except the exempt
                    // images above.
                    if(!skipUserCheck)
                    {
                        String userId = (String)session.getAttribute("userId");
                        // A session without a userId is reported as an expired session, the same
                        // as a missing session.
                        if(userId == null)
                        {
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            logger.log(Level.INFO, "URL BLOCKED :Unable to fetch user ID. BLOCKED URL is : "+uri);
                            out.write("<html><h>Error : Session Expired. Re-login and try again</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        
                        // On MSP central, blocks unless the MSP user type is "MSP" and the role
                        // list contains "Administrator". If either getMSPUserType or the role
                        // attribute is null, this check does not block.
                        if(NmsUtil.isMSPCentral)
                        {
                                String userType = UserUtil.getInstance().getMSPUserType(Long.valueOf(userId));
                                List<String> role = (List<String>)session.getAttribute("role");
                                if(userType!=null && role!=null && !(userType.equals("MSP") && role.contains("Administrator")))
                                {
                                    logger.log(Level.INFO, "URL BLOCKED : Access to log files is restricted for Customer Administrator/Operator user. BLOCKED URL is : "+uri+"userId :"+userId);
                                    out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                                    out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                                    out.flush();
                                    out.close();
                                    return;
                                }
                        }

                        boolean isBVOrDeviceGrpScopedUser = UserUtil.getInstance().isBVOrDeviceGrpScopedUser(Long.valueOf(userId));
                        // Boolean.parseBoolean(null) is false, so a missing isAuthorized attribute
                        // counts as unauthorized.
                        Boolean isAuthorized = Boolean.parseBoolean((String)session.getAttribute("isAuthorized"));
                        // Scoped or unauthorized users may open only their own folder under
                        // /users/. With userId 5, "/users/5/a.png" passes, while "/users/7/a.png"
                        // and "/users/50/a.png" are blocked, because the trailing slash in the
                        // prefix stops "5" from matching "50".
                        if((isBVOrDeviceGrpScopedUser || !isAuthorized) && uri.startsWith("/users/") && !uri.startsWith("/users/"+userId+"/")){
                            logger.log(Level.INFO, "URL BLOCKED : Access to log files is restricted for UnAuthorized user. BLOCKED URL is : "+uri+"userId :"+userId);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        
                        List<String> role = (List<String>)session.getAttribute("role");
                        Boolean isNCM = Boolean.parseBoolean((String)session.getAttribute("isNCM"));
                        // When the isNCM session flag is true, a user whose role list holds
                        // "ROAdmin" is refused every file under /server/.
                        if(isNCM && uri.startsWith("/server/") && role.contains("ROAdmin")){
                            logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized & Power user. BLOCKED URL is : "+uri+"userId :"+userId);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        
                        // Log and support files need all core modules enabled, no OPM restriction
                        // permission, administrator status, no ROAdmin status and no opuRestricted
                        // permission. Failing any one of the five conditions blocks the request.
                        if((uri.startsWith("/logs/") || uri.startsWith("/AppManager/logs/") || uri.startsWith("/support/")) && (!UserUtil.getInstance().isAllCoreModulesEnabled(Long.valueOf(userId)) || ITOMAAAUtil.checkUserHasAnyPermission(Long.valueOf(userId), ITOMAAAUtil.OPM_RESTRICTION_PERMISSIONS) || !UserUtil.getInstance().isAdministratorUser(Long.valueOf(userId)) || UserUtil.getInstance().isROAdmin(Long.valueOf(userId)) || ITOMAAAUtil.checkUserPermission(Long.valueOf(userId), "opuRestricted")))
                        {
                            logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized & Power user. BLOCKED URL is : "+uri+"userId :"+userId);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        if(uri.startsWith("/saml/generateSPMetaData"))
                        {
                            // Generating SAML service-provider metadata is refused on the listed
                            // editions and in online demo mode. Otherwise it needs userMgmtWrite
                            // together with every module enabled.
                            boolean samlNotAllowedProducts = NmsUtil.isOPMStandardEdition || NmsUtil.isFWAStdEdition || NmsUtil.isRMMEdition || OnLineDemoXMLParser.getInstance().isOnLineDemo();
                            boolean samlPrivilegedUsers = ITOMAAAUtil.checkUserPermission(Long.valueOf(userId), "userMgmtWrite") && UserUtil.getInstance().isAllModulesEnabled(Long.valueOf(userId));
                            if(samlNotAllowedProducts || !samlPrivilegedUsers)
                            {
                                logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized user. BLOCKED URL is : "+uri+"userId :"+userId);
                                out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                                out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                                out.flush();
                                out.close();
                                return;
                            }
                        }
                    }
                }

                // Everything under /ancillary/ is refused, whether or not a session exists.
                if(uri.startsWith("/ancillary/")){
                    BufferedWriter out = null;
                    logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                    out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                    out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                    out.flush();
                    out.close();
                    return;
                }
                
                if(uri.startsWith("/DataRetention")){
                    // Data retention downloads are refused outright while DUMP_HISTORIC_DATA is
                    // false.
                    if(!HistoricDataConstants.DUMP_HISTORIC_DATA){
                        BufferedWriter out = null;
                        logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050: DataRetention is currently Disabled (OR) DataRetention is not supported for this Edition. Hence download is blocked</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    // The caller authenticates with either an "apiKey" header or an "id" header; a
                    // request with neither is refused.
                    String apiKey = req.getHeader("apiKey");
                    String centralKey = req.getHeader("id");
                    if(apiKey == null && centralKey == null){
                        BufferedWriter out = null;
                        logger.log(Level.INFO, "URL BLOCKED as API Key is NULL. BLOCKED URL is : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050: URL BLOCKED as API Key is NULL </h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    boolean isAuthorizedApiKey = false;
                    // apiKey takes precedence: when it is present, the id header is ignored. The
                    // id header is checked only when apiKey is absent and NmsUtil.isProbe is set,
                    // so an id alone on a non-probe server is refused below.
                    if(apiKey != null){
                        OpManagerAPICache apiCache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);
                        if(apiCache != null && apiCache.isRestAPIAccessEnabled()){
                            long userID = APIUtil.getInstance().getUserID(apiKey);
                            boolean isOPMEnabled = OpManagerServerUtil.getEnabledModuleIds(userID).contains(1);
                            // All five conditions must hold: adminAccess, not BV or device-group
                            // scoped, no customerAdminAccess, not an interface group user, and
                            // module 1 enabled.
                            isAuthorizedApiKey = ITOMAAAUtil.checkUserPermission(userID, "adminAccess") && !UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userID) && !ITOMAAAUtil.checkUserPermission(userID,"customerAdminAccess") && !UserUtil.getInstance().isIntfGroupUser(userID) && isOPMEnabled;
                        }
                        else{
                            logger.log(Level.SEVERE, "DATA RETENTION :: API Key is not valid (OR) Rest API Access is not enabled for the user");
                        }
                    }else if(centralKey != null && NmsUtil.isProbe){
                        isAuthorizedApiKey = DumpHistoricDataUtil.authenticateCentralApiKey(centralKey, uri);
                    }

                    // isAuthorizedApiKey starts false, so an unknown key, a key without REST
                    // access or a failed id authentication all end here.
                    if(!isAuthorizedApiKey){
                        BufferedWriter out = null;
                        logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                }

                // Sample CSV downloads and the two map pages get product and per-file permission
                // checks. The /html/ CSV files are checked again by the /html/ block further down.
                if(uri.startsWith("/apiclient/fluidicv2/sampleFiles/SampleMapFile.csv") || Pattern.compile("^/html/(sample|SampleDeviceDisplayName|SampleDeviceNotes|SampleInterfaceNotes).csv$").matcher(uri).matches() || Pattern.compile("^/apiclient/fluidicv2/(map|regionmap).html$").matcher(uri).matches()){
                    // These prefix tests tell which of the two map pages matched, because the
                    // product and permission rules differ between them.
                    boolean regionMapRegex = uri.startsWith("/apiclient/fluidicv2/regionmap.html");
                    boolean mapHtmlRegex = uri.startsWith("/apiclient/fluidicv2/map.html");
                    BufferedWriter out = null;
                    // isOPMStandardEdition and isMSPProbe block both map pages even when the OPM
                    // flags are set. Without isOPM or isOPMPLUS, only map.html under isNetFlow
                    // gets through.
                    if((regionMapRegex || mapHtmlRegex) && ((!(NmsUtil.isOPM || NmsUtil.isOPMPLUS) && !(NmsUtil.isNetFlow && mapHtmlRegex)) || NmsUtil.isOPMStandardEdition || NmsUtil.isMSPProbe)){
                        logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized user. BLOCKED URL is : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    Long userId = null;
                    boolean isOPMEnabled = false;
                    HttpSession session = req.getSession(false);
                    if(session.getAttribute("userId") != null)
                    {
                        // Parsed with toString like the image check above, so the attribute type
                        // does not matter as long as its text is numeric.
                        userId = Long.parseLong(session.getAttribute("userId").toString());
                        Set<Integer> enabledModuleIds = OpManagerServerUtil.getEnabledModuleIds(userId);
                        isOPMEnabled = enabledModuleIds.contains(1);
                    }
                    if(userId != null)
                    {
                        // Permissions by file: sample.csv needs discoveryWrite;
                        // SampleDeviceDisplayName.csv needs configurationWrite without
                        // customerAdminAccess; the notes files need configurationWrite or
                        // monitoringWrite and no BV or device-group scope; SampleMapFile.csv needs
                        // mapsWrite without customerAdminAccess. Every file also needs module 1
                        // enabled.
                        boolean isUnauthorisedURL = false;
                        if(uri.startsWith("/html/sample.csv")  && (!isOPMEnabled || !ITOMAAAUtil.checkUserPermission(userId, "discoveryWrite"))){
                            isUnauthorisedURL = true;
                        }
                        else if(uri.startsWith("/html/SampleDeviceDisplayName.csv") && (!isOPMEnabled || !ITOMAAAUtil.checkUserPermission(userId, "configurationWrite") || ITOMAAAUtil.checkUserPermission(userId, "customerAdminAccess"))){
                            isUnauthorisedURL = true;
                        }
                        else if((uri.startsWith("/html/SampleDeviceNotes.csv") || uri.startsWith("/html/SampleInterfaceNotes.csv")) && (!isOPMEnabled || !(ITOMAAAUtil.checkUserPermission(userId, "configurationWrite") || ITOMAAAUtil.checkUserPermission(userId, "monitoringWrite")) || UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId))){
                            isUnauthorisedURL = true;
                        }
                        else if(uri.startsWith("/apiclient/fluidicv2/sampleFiles/SampleMapFile.csv") && (!isOPMEnabled || NmsUtil.isOPMStandardEdition || NmsUtil.isMSPProbe || !ITOMAAAUtil.checkUserPermission(userId, "mapsWrite") || ITOMAAAUtil.checkUserPermission(userId, "customerAdminAccess"))){
                            isUnauthorisedURL = true;
                        }
                        else if((regionMapRegex || mapHtmlRegex) && ((!isOPMEnabled && !(NmsUtil.isNetFlow && mapHtmlRegex)) || !ITOMAAAUtil.checkUserPermission(userId, "mapsRead") || ITOMAAAUtil.checkUserPermission(userId, "customerAdminAccess"))){
                            isUnauthorisedURL = true;
                        }
                        if(isUnauthorisedURL){
                            logger.log(Level.INFO, "URL BLOCKED : Access to files is restricted for UnAuthorized user. BLOCKED URL is : "+uri+"userId :"+userId);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                    }
                }
                // Under /html/, only fos.html and maintenance.html are exempt from this block, so
                // they need no session.
                if(uri.startsWith("/html/") && !uri.startsWith("/html/fos.html") && !uri.startsWith("/html/maintenance.html"))
                {
                    // getExtension returns the text after the last dot. "/html/a.js" gives "js"
                    // and is blocked, "/html/report" gives "" and is blocked, and "/html/x.HTML"
                    // passes because the comparison ignores case.
                    if(!FilenameUtils.getExtension(uri).equalsIgnoreCase("csv") && !FilenameUtils.getExtension(uri).equalsIgnoreCase("html")){
                        BufferedWriter out = null;
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : URL BLOCKED - Access to files is restricted</h></html>");
                        out.flush();
                        out.close();
                        return;

                    }
                    BufferedWriter out = null;
                    HttpSession session = req.getSession(false);
                    // Every other .html or .csv page under /html/ needs a session but no userId,
                    // except SampleUrlFile.csv below.
                    if(session == null)
                    {
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED :Unable to fetch session. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : Session Expired. Re-login and try again</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    // The URL sample file needs a userId, module 1, monitoringWrite and no BV or
                    // device-group scope. It is refused on the Lite edition, or whenever URL
                    // monitoring is restricted.
                    if(Pattern.compile("^\\/html\\/SampleUrlFile.csv$").matcher(uri).matches())
                    {
                        Long userId = null;
                        boolean isOPMEnabled = false;
                        if(session.getAttribute("userId") != null)
                        {
                            userId = Long.parseLong(session.getAttribute("userId").toString());
                            Set<Integer> enabledModuleIds = OpManagerServerUtil.getEnabledModuleIds(userId);
                            isOPMEnabled = enabledModuleIds.contains(1);
                        }
                        if(userId == null)
                        {
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                            out.write("<html><h>Error : URL BLOCKED - Access to files is restricted</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        if(NmsUtil.isOPMLiteEdition || UrlDataUtils.isURLMonitoringRestricted() ||  ( !isOPMEnabled || !ITOMAAAUtil.checkUserPermission(userId, "monitoringWrite") || UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId)) )
                        {
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                            out.write("<html><h>Error : URL BLOCKED - Access to files is restricted</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                    }
                }
                
                // Under /Customers/, only the report logo gif named in the check is served, and
                // only to a session whose role list contains "Administrator"; every other path is
                // refused.
                if(uri.startsWith("/Customers/")){
                    HttpSession session = req.getSession(false);
                    List<String> role = (List<String>)session.getAttribute("role");
                    if((!uri.endsWith("opmanager_logo_report.gif")) || (!role.contains("Administrator")))
                    {
                        BufferedWriter out = null;
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED for access. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : URL BLOCKED - Access to files is restricted</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                }
                if(uri.startsWith("/user_data/") || uri.startsWith("/apiclient/fluidicv2/sounds/"))
                {
                    BufferedWriter out = null;
                    HttpSession session = req.getSession(false);
                    // These paths need a session with a userId but no further permission.
                    if((session == null) || (session.getAttribute("userId") == null))
                    {
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED :Unable to fetch session. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : Session Expired. Re-login and try again</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                }
                if(uri.startsWith("/agent/"))
                {
                    BufferedWriter out = null;
                    // Only a numbered query configuration zip is allowed.
                    // "/agent/conf/12/queryconf.zip" passes, while "/agent/conf/ab/queryconf.zip"
                    // and "/agent/bin/x" are refused.
                    if(!Pattern.compile("^\\/agent\\/conf\\/[0-9]+\\/queryconf.zip$").matcher(uri).matches())
                    {
                        logger.log(Level.INFO, "URL BLOCKED for access : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                }
                
                if(uri.startsWith("/temp/")){
                    BufferedWriter out = null;
                    // Only PNG files are served from /temp/, and the suffix check is
                    // case-sensitive, so ".PNG" is refused.
                    if(!uri.endsWith(".png")){
                        logger.log(Level.INFO, "URL BLOCKED : Access to these specific files is restricted. BLOCKED URL is : "+uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:"+NmsUtil.GetString("webclient.general.noprivilege")+"</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    HttpSession session = req.getSession(false);
                    if(session == null)
                    {
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        logger.log(Level.INFO, "URL BLOCKED :Unable to fetch session. BLOCKED URL is : "+uri);
                        out.write("<html><h>Error : Session Expired. Re-login and try again</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                    // Starts at -1, and stays -1 when the session has no userId; that value is
                    // what reaches the permission checks below.
                    Long userId = -1L;
                    boolean isOPMEnabled = false;
                    if(session.getAttribute("userId") != null)
                    {
                        userId = Long.parseLong(session.getAttribute("userId").toString());
                        Set<Integer> enabledModuleIds = OpManagerServerUtil.getEnabledModuleIds(userId);
                        isOPMEnabled = enabledModuleIds.contains(1);
                    }
                    // Realtime image names: the RTData prefix in either theme, then one or two
                    // hyphens, then 1 to 15 digits and ".png". A 16-digit number does not match.
                    boolean isRTDataURLRegex = Pattern.compile("^\\/temp\\/RTData\\/(opmanager|opmanagerDarkTheme)(-{1,2})([\\d]{1,15}).png$").matcher(uri).matches();
                    // Numbered report images need isOPM or isOPMPLUS, module 1 enabled and
                    // reportsRead.
                    if (Pattern.compile("^\\/temp\\/opmanager-([\\d]+).png$").matcher(uri).matches()) {
                        if (!(NmsUtil.isOPM || NmsUtil.isOPMPLUS) || (!(isOPMEnabled && ITOMAAAUtil.checkUserPermission(userId, "reportsRead")))) {
                            logger.log(Level.INFO, "URL BLOCKED : Access to this specific file is restricted for this product. BLOCKED URL is : " + uri);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:" + NmsUtil.GetString("webclient.general.noprivilege") + "</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                    } 
                    else if (isRTDataURLRegex || Pattern.compile("^\\/temp\\/RTData\\/(opmanager-|opmanagerDarkTheme-)(embed-)([\\d]{1,15}).png$").matcher(uri).matches()) {
                        // Allowed editions: isOPM without the MSP, central, Lite or Standard
                        // flags, or isOPMPLUS without isOPMPlusCentral. Any other combination is
                        // refused.
                        if (!((NmsUtil.isOPM && !(NmsUtil.isMSPEdition || NmsUtil.isOPMCentral || NmsUtil.isOPMLiteEdition || NmsUtil.isOPMStandardEdition)) || (NmsUtil.isOPMPLUS && !(NmsUtil.isOPMPlusCentral)))) {
                            logger.log(Level.INFO, "URL BLOCKED : Access to this specific file is restricted for this product. BLOCKED URL is : " + uri);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:" + NmsUtil.GetString("webclient.general.noprivilege") + "</h></html>");
                            out.flush();
                            out.close();
                            return;
                        }
                        else if (isRTDataURLRegex && (!(isOPMEnabled) || (!(ITOMAAAUtil.checkUserPermission(userId, "dashboardRead") || ITOMAAAUtil.checkUserPermission(userId, "monitoringRead"))))) {
                            logger.log(Level.INFO, "URL BLOCKED : Access to this specific file is restricted for this product. BLOCKED URL is : " + uri);
                            out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                            out.write("<html><h>Error 5050:" + NmsUtil.GetString("webclient.general.noprivilege") + "</h></html>");
                            out.flush();
                            out.close();
                            return;    
                        }
                    }
                    else {
                        // Any other PNG under /temp/ that matches none of the three patterns is
                        // refused.
                        logger.log(Level.INFO, "URL BLOCKED : Access to this specific file is restricted for this product. BLOCKED URL is : " + uri);
                        out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));
                        out.write("<html><h>Error 5050:" + NmsUtil.GetString("webclient.general.noprivilege") + "</h></html>");
                        out.flush();
                        out.close();
                        return;
                    }
                }

                // Sent only on secure requests, since browsers ignore this header over plain HTTP.
                // max-age 31536000 is 365 × 86400 seconds, one year; max-age=0 tells the browser
                // to drop a policy it stored earlier.
                if ((isHstsEnabled != null) && (req.isSecure())) {
                    if (isHstsEnabled) {
                        res.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");
                    } else {
                        res.setHeader("Strict-Transport-Security", "max-age=0; includeSubDomains");
                    }
                }
            }
            catch(Exception ex){
                // Wraps every exception from the checks and writes, IOException included.
                // chain.doFilter sits outside the try, so exceptions from later filters and the
                // servlet propagate unwrapped.
                throw new ServletException(ex);
            }
            // Reached only when no check above returned early.
            chain.doFilter(request, response);

        }

    /**
     * Adds a fixed Permissions-Policy only when SET_PERMISSION_POLICY is enabled; the request is
     * not consulted.
     */
    private void setPermissionPolicy(HttpServletRequest req, HttpServletResponse res) {
        if(setPermissionPolicy)
        {
            // Every listed feature is denied with an empty allowlist "()", except geolocation,
            // which is allowed for the page's own origin.
            String permissionPolicy="accelerometer=(), ambient-light-sensor=(), autoplay=(), bluetooth=(), browsing-topics=(), camera=(), display-capture=(), document-domain=(), encrypted-media=(), fullscreen=(), gamepad=(), geolocation=(self), gyroscope=(), hid=(), identity-credentials-get=(), idle-detection=(), local-fonts=(), magnetometer=(), microphone=(), midi=(), otp-credentials=(), payment=(), picture-in-picture=(), publickey-credentials-create=(), publickey-credentials-get=(), screen-wake-lock=(), serial=(), speaker-selection=(), storage-access=(), usb=(), web-share=(), window-management=(), xr-spatial-tracking=() ";
            res.setHeader("Permissions-Policy", permissionPolicy);
        }
    }

    private void setReferrerPolicy(HttpServletRequest req, HttpServletResponse res) {
        if(setReferrerPolicy)
        {
            // With "origin", only the scheme, host and port of the page are sent as referrer,
            // never its path or query.
            res.setHeader("Referrer-Policy", "origin");
        }
    }

    /**
     * Builds, once at init, the part of the CSP that does not depend on the request. Each
     * directive ends with "; ", so simple concatenation gives a valid directive list.
     */
    private String loadCSPHeaders() {
        String concludedSrc = null;
        StringBuilder staticCSPLoader = new StringBuilder();
        // An empty string removes the directive completely. With all three disable flags set, the
        // prefix starts with "object-src 'none'; ...".
        String defaultSrcScript = (disableDefaultSrc)?"":" default-src 'self'; ";
        String initialSrc = "object-src 'none'; worker-src 'self' data: blob: ; base-uri 'self'; manifest-src 'none'; media-src 'self'  https://static.zohocdn.com; ";
        String getStyleSrcTag = (disableStyleSrc)?"":"style-src 'self' 'unsafe-inline' https://css.zohostatic.com https://css.zohocdn.com https://fonts.googleapis.com http://fonts.googleapis.com; ";
        String getScriptSrcTag = (disableScriptSrc)?"":getScriptSrcTag();

        // The zh_CN variant adds extra map hosts to img-src and font-src; the two variants
        // otherwise list the same sources.
        if(checkLocaleRegion)
        {
            concludedSrc = " img-src 'self' https://static.zohocdn.com https://css.zohocdn.com https://salesiq.zohopublic.com https://salesiq.zohopublic.com.cn https://maps.gstatic.com https://maps.zoho.eu https://maps.googleapis.com http://maps.googleapis.com http://maps.gstatic.com  data: blob: https://webapi.amap.com https://vdata.amap.com http://webapi.amap.com https://us4-files.zohopublic.com https://us4-files.zohopublic.com.cn  https://c-webapi.amap.com  http://c-webapi.amap.com; font-src 'self' data: https://css.zohostatic.com https://css.zohocdn.com https://fonts.gstatic.com  https://js.zohostatic.com http://fonts.gstatic.com https://webapi.amap.com http://webapi.amap.com; ";
        }
        else
        {
            concludedSrc = " img-src 'self' https://static.zohocdn.com https://css.zohocdn.com https://salesiq.zohopublic.com https://salesiq.zohopublic.com.cn https://maps.gstatic.com https://maps.zoho.eu https://maps.googleapis.com http://maps.googleapis.com http://maps.gstatic.com  data: blob: https://us4-files.zohopublic.com https://us4-files.zohopublic.com.cn ; font-src 'self' data: https://css.zohostatic.com https://css.zohocdn.com https://fonts.gstatic.com  https://js.zohostatic.com http://fonts.gstatic.com; ";
        }
        // Output order: default-src, the fixed object, worker, base, manifest and media
        // directives, style-src, script-src, then img-src and font-src.
        return staticCSPLoader.append(defaultSrcScript)
            .append(initialSrc)
            .append(getStyleSrcTag)
            .append(getScriptSrcTag)
            .append(concludedSrc).toString();
    }

    /**
     * Both variants allow 'unsafe-inline' and 'unsafe-eval'. The zh_CN variant lists the same
     * sources plus extra map hosts.
     */
    private String getScriptSrcTag() {
        String returnScriptDirective = null;
        if(checkLocaleRegion)
        {
            returnScriptDirective = "script-src 'self' 'unsafe-inline' 'unsafe-eval'  https://salesiq.zoho.com https://accounts.zoho.com https://www.calvodex.com  https://cdnjs.cloudflare.com https://js.zohocdn.com https://static.zohocdn.com http://cdnjs.cloudflare.com https://salesiq.zoho.com.cn https://maps.zoho.eu https://maps.googleapis.com  http://maps.googleapis.com https://webapi.amap.com https://restapi.amap.com http://webapi.amap.com; ";
        }
        else
        {
            returnScriptDirective = "script-src 'self' 'unsafe-inline' 'unsafe-eval'  https://salesiq.zoho.com https://accounts.zoho.com https://www.calvodex.com  https://cdnjs.cloudflare.com https://js.zohocdn.com https://static.zohocdn.com http://cdnjs.cloudflare.com https://salesiq.zoho.com.cn https://maps.zoho.eu https://maps.googleapis.com  http://maps.googleapis.com; ";
        }
        return returnScriptDirective;
    }

    /**
     * Adds the full Content-Security-Policy, built fresh for each request from the init-time
     * prefix, connect-src, frame-src and frame-ancestors.
     */
    private void setCSPHeader(HttpServletRequest req, HttpServletResponse res,String uri) {
        // Runs only when ADD_CSP_HEADER is set, outside maintenance mode and not in standby. It is
        // also skipped when the path is contained in the login page literal, such as that exact
        // path.
        if(addCSPHeader && !"/apiclient/ember/Login.jsp".contains(uri) && !StartupHandlerUtil.getInstance().isMaintenanceModeActive() && (!ITOMFosUtil.getInstance().isMickeyFosEnabled() || !ITOMFosUtil.getInstance().isInStandbyMode())) 
        {
            StringBuilder setCSP = new StringBuilder();
            String getSparkGatewayUrl= null;
            String concludedCSPHeader = null;
            
            // The WebSocket protocol prefix, the host name the client used and the RDP port are
            // concatenated. For server name nms1 and port 8443, the result is that prefix followed
            // by "nms1:8443".
            getSparkGatewayUrl = SparkgatewayStarterProcess.getWebSocketProtocol()+req.getServerName()+":"+NmsUtil.getRdpPort();
            
            if (checkLocaleRegion) {
                // connect-src is rebuilt on each request into a local variable, so concurrent
                // requests on different hosts do not share it.
                concludedCSPHeader = "connect-src 'self' https://salesiq.zohopublic.com  https://salesiq.zohopublic.com.cn ws://vts.zohopublic.com ws://vts.zohopublic.com.cn wss://vts.zohopublic.com wss://vts.zohopublic.com.cn https://vts.zohopublic.com https://vts.zohopublic.com.cn http://vts.zohopublic.com http://vts.zohopublic.com.cn "+getSparkGatewayUrl+" "+this.offlineMapURL+" https://maps.zoho.eu https://maps.googleapis.com https://maps.zoho.com https://js.zohostatic.com https://css.zohostatic.com http://maps.googleapis.com https://vdata.amap.com https://vdata01.amap.com https://vdata02.amap.com https://vdata03.amap.com https://vdata04.amap.com; ";
            } else {
                // Besides the fixed hosts, connect-src includes the WebSocket URL above and
                // offlineMapURL, which is empty unless offline maps are enabled.
                concludedCSPHeader = "connect-src 'self' https://salesiq.zohopublic.com  https://salesiq.zohopublic.com.cn ws://vts.zohopublic.com ws://vts.zohopublic.com.cn wss://vts.zohopublic.com wss://vts.zohopublic.com.cn https://vts.zohopublic.com https://vts.zohopublic.com.cn http://vts.zohopublic.com http://vts.zohopublic.com.cn "+getSparkGatewayUrl+" "+this.offlineMapURL+" https://maps.zoho.eu https://maps.googleapis.com https://maps.zoho.com https://js.zohostatic.com https://css.zohostatic.com http://maps.googleapis.com; ";
            }

            // Configured frame-ancestor URLs and whether they were updated are read from the
            // security settings on every request, so changes take effect without a restart.
            String frameAncestorMapUrls = SecurityRecommendations.getInstance().getSecuritySettingsValue("frameAncestorUrls");
            boolean isframeAncestorUrlUpdated= SecurityRecommendations.getInstance().getsecuritySettingsEnabledMap("isframeAncestorUrlUpdated");
            Properties dcServerProps = RMMEndpointsUtil.getInstance().getDCServerPort();
            String host = dcServerProps.getProperty("host");
	    	String protocol = dcServerProps.getProperty("protocol");
			String port = dcServerProps.getProperty("port");
			String rmmServerUrl =protocol+"://"+host+":"+port;

            // The ncmdevice and SSO pages may be framed by the same origin only. This is tested by
            // whether the path is contained in those literal paths.
            boolean ancestorForSelf = ("/api/json/ncmdevice/t".contains(uri) || "/client/api/json/ncmdevice/t".contains(uri)||"/apiclient/ember/AppManagerSSO.jsp".contains(uri));
            String frameAncestorTag = fetchFrameAncestorUrls(frameAncestorMapUrls,isframeAncestorUrlUpdated,ancestorForSelf,uri,rmmServerUrl,res);
                // loadedCSPHeader is set in init and concludedCSPHeader is assigned in both
                // branches above. frameAncestorTag may be empty, which leaves no frame-ancestors
                // directive.
                if(loadedCSPHeader != null && concludedCSPHeader != null)
                {
                    // Final order: the static prefix, connect-src, frame-src, then
                    // frame-ancestors.
                    setCSP.append(loadedCSPHeader).append(concludedCSPHeader).append(getFrameSrcTag(req)).append(frameAncestorTag);
                    res.setHeader("Content-Security-Policy", setCSP.toString());
                }
        }
    }

    /**
     * Chooses the frame-ancestors directive from three things: whether the settings were updated,
     * the RMM edition flag, and whether the path is a same-origin page or one of the listed embed
     * pages. On non-RMM editions, the same-origin pages also get X-Frame-Options SAMEORIGIN.
     */
    private String fetchFrameAncestorUrls(String frameAncestorMapUrls, boolean isframeAncestorUrlUpdated,boolean ancestorForSelf,String uri,String rmmServerUrl,HttpServletResponse res) {
        String frameAncestorTagVal = null;
        // The embed view, embed widget and map page are the paths that may be framed from the
        // configured URLs.
        boolean ignoreAncestorTagforListed = ("/embedView.do".contains(uri) || "/embedWidget".contains(uri)||"/apiclient/ember/googleMap.jsp".contains(uri));

		// When the settings were not updated on a non-RMM edition, same-origin pages get 'self',
		// the listed embed pages get no directive and every other page gets 'none'.
		if  (!isframeAncestorUrlUpdated) {  
                  if (!NmsUtil.isRMMEdition){
                        if (ancestorForSelf) {
                            res.setHeader("X-Frame-Options", "SAMEORIGIN");
                        }
		      frameAncestorTagVal = (ancestorForSelf) ? "frame-ancestors 'self' ; ":(!ignoreAncestorTagforListed)? "frame-ancestors 'none' ; ":"";
                  }
                  else{
                        // The RMM edition without updated settings emits no frame-ancestors
                        // directive.
                        frameAncestorTagVal = "";
                  }
	    } 
        else { 
                if(!NmsUtil.isRMMEdition){              
                    // An updated but empty list gives 'self' for the same-origin pages and 'none'
                    // for all others, the listed embed pages included.
                    if(frameAncestorMapUrls.trim().isEmpty()){  
                        if (ancestorForSelf) {
                            res.setHeader("X-Frame-Options", "SAMEORIGIN");
                        }
                        frameAncestorTagVal = (ancestorForSelf) ? "frame-ancestors 'self' ; ": "frame-ancestors 'none' ; ";
                    }
                    else {
                        // Commas become spaces, which CSP needs as separators: "a.com,b.com"
                        // becomes "a.com b.com".
                        frameAncestorMapUrls = frameAncestorMapUrls.replace(",", " ").trim();
                        if (ancestorForSelf) {
                            res.setHeader("X-Frame-Options", "SAMEORIGIN");
                        }
                        // The configured URLs apply only to the listed embed pages, next to
                        // 'self'. Same-origin pages stay 'self' and every other page is 'none'.
                        frameAncestorTagVal = (ancestorForSelf) ? "frame-ancestors 'self' ; " : (ignoreAncestorTagforListed) ? "frame-ancestors 'self' " + frameAncestorMapUrls + " ; " : "frame-ancestors 'none' ; ";
                    }
                }
                else{
                    if(frameAncestorMapUrls.trim().isEmpty()){
                        // On the RMM edition, the RMM server origin may always frame pages,
                        // together with 'self'.
                        frameAncestorTagVal = "frame-ancestors 'self' "+rmmServerUrl+" ; ";
                    }
                    else{
                        frameAncestorMapUrls = frameAncestorMapUrls.replace(",", " ").trim();
                        // The RMM edition adds the configured URLs only for the listed embed
                        // pages; all other pages keep 'self' plus the RMM origin.
                        frameAncestorTagVal = (ignoreAncestorTagforListed) ? "frame-ancestors 'self' "+rmmServerUrl+" "+frameAncestorMapUrls+" ; ": "frame-ancestors 'self' "+rmmServerUrl+" ; ";    
                         
                    }
                    
                }    
			} 
            return frameAncestorTagVal;		

    }

    /**
     * Builds the frame-src directive. Until the frame-src settings are marked updated it returns
     * "frame-src *; ", which allows any frame source.
     */
    private String getFrameSrcTag(HttpServletRequest req) {
        String frameSrcTag = null;
        String frameSrcApmTag = null;
        this.frameSrcMapUrls = SecurityRecommendations.getInstance().getSecuritySettingsValue("frameSrcUrls");
        this.isframeSrcMapUrlsUpdated= SecurityRecommendations.getInstance().getsecuritySettingsEnabledMap("isframeSrcUrlUpdated");
        if (isframeSrcMapUrlsUpdated) {
                // Example: "x.com,y.com" becomes "x.com y.com", appended after the fixed sources.
                // An empty result keeps only 'self' and the fixed hosts.
                frameSrcMapUrls=frameSrcMapUrls.replace(",", " ").trim();
            if ( frameSrcMapUrls.trim().isEmpty() ){
                frameSrcTag = "frame-src 'self' https://creator.zohopublic.com https://creatorl.zohopublic.com https://creatorapp.zohopublic.com ";
            }
            else{
                frameSrcTag = "frame-src 'self' https://creator.zohopublic.com https://creatorl.zohopublic.com https://creatorapp.zohopublic.com "+frameSrcMapUrls;
            }

            if(AppManagerAuthUtil.isAppManagerInstalled()) {
                // When AppManagerAuthUtil reports an installation, its URL, built from the
                // request's server name and scheme plus "/", is also allowed as a frame source.
                frameSrcApmTag=AppManagerAuthUtil.getURL("",req.getServerName(),req.getScheme())+"/ ";
                return  frameSrcTag+" "+frameSrcApmTag+"; ";
            }
            else {
                return frameSrcTag+"; ";
            }
        }
        return "frame-src *; ";
    }

    /**
     * Nothing is held that needs releasing.
     */
    @Override
        public void destroy()
        {

        }

    /**
     * Writes a JSON error body of the form {"error":{"code":errCode,"message":message}}. For
     * example, 401 and "Denied" give {"error":{"code":401,"message":"Denied"}}. No HTTP status is
     * set here.
     */
    public void sendErrorResponse(HttpServletResponse res, int errCode, String message)
    {
        try 
        {
            JSONObject obj = new JSONObject();
            obj.put("code", errCode);
            obj.put("message", message);
            JSONObject result = new JSONObject();
            result.put("error", obj);
            // The content type is set before the output stream is obtained, so the header is in
            // place before any body bytes are written.
            res.setContentType("application/json; charset=UTF-8");
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(res.getOutputStream()));
            out.write(result.toString());
            out.flush();
            out.close();
        } 
        catch (Exception e) 
        {
            // Failures are only logged, so the caller cannot tell whether the body was written.
            logger.log(Level.INFO, "Exception occured while sending error response",e);
        }
    }
}
