/*
 * Builds localized error messages from resource keys through NmsUtil.GetString and writes them out
 * as API error responses with numeric codes. Most void methods pass the request, a code and a
 * message to sendResponse, which picks a JSON or XML response from the request path and lets that
 * response object format and write the error. The String methods return only the message text, and
 * a second sendResponse writes a JSON body the caller has built. The codes used are 5000 for
 * general and authentication failures, 5002 for an unknown URL, 5004 for a blocked URL, 5005 for a
 * wrong method, 5012 for a locked database, 5013 for an internal API, 4999 for maintenance and
 * 16000 for probe failures.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class APIError {	
    public static String genErrMsg(){
        return (NmsUtil.GetString("webclient.api.xml.generr"));
    }
    
    /**
     * A null key gives the "not available" message; any other value, an empty one included, gives
     * the authentication-failed message.
     */
    public static String authFailMsg(String apiKey){
        if(apiKey==null) return(NmsUtil.GetString("webclient.api.xml.apikeynotavialable"));
        return(NmsUtil.GetString("webclient.api.xml.authfailed"));
    } 
    
    public static String pluginAuthFailMsg(String authtoken){
        if(authtoken==null) return(NmsUtil.GetString("webclient.api.xml.authtokennotavialable"));
        // The token is filled into the placeholder of the message pattern.
        return(MessageFormat.format(NmsUtil.GetString("webclient.api.xml.pluginauthfailed"), authtoken));
    } 
    public static String unKnownURLErrMsg(){
        return(NmsUtil.GetString("webclient.api.xml.urlincorrect"));
    }
    
    public static String opmeeAuthenticationFailed(){
        return(NmsUtil.GetString("webclient.opmee.centralcall.authfailure.bothkeys"));
    }
    
    public static String opmEssentialAuthenticationFailed(){
        return(NmsUtil.GetString("webclient.opmee.centralcall.authfailure.essentialcheck"));
    }
    
    public static String urlBlockedMsg(){
        return (NmsUtil.GetString("webclient.api.xml.blockedurl"));
    }
    
    public static String unSupportedMethodMsg(String method){
        return (MessageFormat.format(NmsUtil.GetString("webclient.api.xml.unsupportedmethod"),method));
    }
    
    public static void genError(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request, response,5000,genErrMsg());
    }

    public static void authFailed(HttpServletRequest request,HttpServletResponse response){
        String apiKey = request.getHeader("apiKey");
    	// The header takes precedence; the apiKey parameter is used only when the header is
    	// missing or empty.
    	if(apiKey==null || apiKey.isEmpty()){
    		apiKey = request.getParameter("apiKey");
    	}
        sendResponse(request,response,5000,authFailMsg(apiKey));
    } 
    
    public static void pluginAuthFailed(HttpServletRequest request,HttpServletResponse response){
        // The plugin token is read from the APM_AUTHTOKEN request parameter, while
        // tpiPluginAuthFailed reads it from the TPI_SERVICENOW header.
        sendResponse(request,response,5000,pluginAuthFailMsg((request.getParameter("APM_AUTHTOKEN"))));
    } 
    
    public static void tpiPluginAuthFailed(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,pluginAuthFailMsg((request.getHeader("TPI_SERVICENOW"))));
    } 

    public static void unKnownURLErr(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5002,unKnownURLErrMsg());
    } 
    
    public static void urlBlocked(HttpServletRequest request,HttpServletResponse response){
    	sendResponse(request,response,5004, urlBlockedMsg());
    }
    
    public static void unSupportedMethod(HttpServletRequest request,HttpServletResponse response){
        // The message names the other method: a POST request reports GET, and any other method
        // reports POST.
        sendResponse(request,response,5005,unSupportedMethodMsg((request.getMethod().equals("POST"))?"GET":"POST"));
    }
    
    public static void unAuthorizedAccess(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.general.noprivilege"));
    }

    public static void opmeeRequestInvalid(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.opmee.centralcall.authfailure"));
    }
    
    
    public static void opmeeAuthenticationFailed(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.opmee.centralcall.authfailure.bothkeys"));
    }
    
    public static void opmEssentialAuthenticationFailed(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.opmee.centralcall.authfailure.essentialcheck"));
    }
    
    public static void opmeeRequestSharedFolderDisconnected(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.enterprise.sharedfolder.disconnected"));
    }
    
    public static void opmeeRequestDBDisconnected(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5000,NmsUtil.GetString("webclient.opmee.centralcall.disconnection"));
    }
    
    public static String dbLockedMsg(){
        return NmsUtil.GetString("webclient.api.json.dblocked");
    }
    
    public static void dbLocked(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,5012,dbLockedMsg());
    }
    
    public static String internalAPIMsg(){
        return NmsUtil.GetString("webclient.api.json.internalapi");
    }
    public static void internalAPI(HttpServletRequest request,HttpServletResponse response){
    	sendResponse(request,response,5013,internalAPIMsg());
    }
    
    public static void maintenanceMode(HttpServletRequest request,HttpServletResponse response){
        sendResponse(request,response,4999,NmsUtil.GetString("webclient.api.json.maintenance"));
    }
    
    /**
     * Chooses the response format from the request URI and writes the error through that
     * APIResponse.
     */
    public static void sendResponse(HttpServletRequest request,HttpServletResponse response,int respCode,String msg){
    	
    	String uri = request.getRequestURI();
    	// Runs of slashes are collapsed before the prefix check, so "/api//json/devices" becomes
    	// "/api/json/devices" and still gets a JSON response.
    	Boolean uriContainsDoubleSlash = Pattern.compile("(.*)//(.*)").matcher(uri).matches();
    	if(uriContainsDoubleSlash){
    		uri = uri.replaceAll("(/)+", "/");
    	}
    	// Only the three JSON API prefixes get JSON; every other path gets XML.
    	APIResponse resp = (uri.startsWith("/api/json") 
    						|| uri.startsWith("/client/api/json") || uri.startsWith("/apmplugin/api/json")
    			        ) ? new JsonResponse() : new XmlResponse(); 
        resp.sendResponse(response,resp.getErrorResponse(respCode, msg));        
    }
    
    /**
     * Writes a JSON body the caller has built, encoded as UTF-8. The code is added into respBody
     * itself, so a body holding only "message":"x" sent with 5000 goes out as an "error" object
     * holding both message and code. Write failures propagate to the caller.
     */
    public static void sendResponse(HttpServletResponse response,int respCode,JSONObject respBody) throws Exception{
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        JSONObject jsonResponse = new JSONObject();
        respBody.put("code", respCode);        
        jsonResponse.put("error",respBody);              
        response.getWriter().write(jsonResponse.toString());        
    }
    
    public static void urlBlockedForBase(HttpServletRequest request, HttpServletResponse response){
    	sendResponse(request,response,5500, urlBlockedMsgForBase());
    }
    
    public static String urlBlockedMsgForBase(){
    	// The standard edition reads a different resource key for the blocked-URL message than
    	// other editions.
    	if(NmsUtil.isOPMStandardEdition) {
    	return (NmsUtil.GetString("webclient.api.xml.blockedurl.standardedition"));
    	}
    	else {
    	return NmsUtil.GetString("webclient.api.standardedition.blockedurl");
    	}
    }

    public static void urlBlockedForLite(HttpServletRequest request, HttpServletResponse response){
        sendResponse(request,response,5800, urlBlockedMsgForLite());
    }
    
    public static String urlBlockedMsgForLite(){
        	return (NmsUtil.GetString("webclient.api.xml.blockedurl.liteedition"));
    }
    
    public static void probeNotReachable(HttpServletRequest request, HttpServletResponse response){
        sendResponse(request,response,16000,NmsUtil.GetString("ncmee.apierror.probeNotRunning"));
    }
    
    /**
     * Uses the same code, 16000, as the overload above, but sends the caller's message instead of
     * the resource text.
     */
    public static void probeNotReachable(HttpServletRequest request, HttpServletResponse response, String message){
        sendResponse(request,response,16000,message);
    }
    
    public static void probeRequestFailed(HttpServletRequest request, HttpServletResponse response){
        sendResponse(request,response,16000,NmsUtil.GetString("webclient.vimonitor.editinfo.remoteerr"));
    }
}
