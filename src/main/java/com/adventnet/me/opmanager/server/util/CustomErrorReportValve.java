/*
 * Replaces Tomcat's error report with two kinds of output. A 400 response that carries a security
 * exception in a request attribute becomes a localized JSON or text API error with status 200,
 * built from the parameter rule that was broken. Any other status, and a 400 without that
 * attribute, goes to an HTML error page. report works out the user's locale from the session or
 * from the API key cache and puts it in APIThreadLocal before generateResponseFromException writes
 * the body. Its finally block always clears that thread state and the current user, even on early
 * returns.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.iam.security.RollingWindowAccessInfoLock;
import com.adventnet.iam.security.UploadFileRule;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ErrorReportValve;
import org.json.JSONObject;

public class CustomErrorReportValve extends ErrorReportValve {
	@Override
	protected void report(Request request, Response response, Throwable throwable) {
		int statusCode = response.getStatus();
		if(statusCode == 400) {
			try {
				// The security layer stores its exception under the exception's class name. With
				// nothing stored, the 400 did not come from a rule check, so the generic page is
				// shown. A stored value of another type leaves the response untouched.
				Object ex  = request.getAttribute(IAMSecurityException.class.getName());
				if (ex == null) {
					invokeCustomErrorPage(request, response, throwable);
					return;
				}
				else if (!(ex instanceof IAMSecurityException)) {
					return;
				}
				IAMSecurityException iamException = (IAMSecurityException) ex;
				response.setContentType("application/json");
				// The security error is reported in the body, so the HTTP status is switched to
				// 200.
				response.setStatus(200);
				ParameterRule rule = iamException.getParameterRule();
				// When an embedded rule is present, it replaces the top-level rule as the source
				// of the message arguments built below.
				if(iamException.getEmbedParameterRule() != null) {
					rule = iamException.getEmbedParameterRule();
				}
				if(iamException.getJsonExceptionTrace()!=null) {
					List<JSONObject> exceptionTrace = iamException.getJsonExceptionTrace();
					String errorMsg = "";
					// Builds a path to the bad JSON element for the log. For example, the entries
					// (name "devices"), (index "2"), (name "id") give "devices " then "devices[2]
					// " then "devices[2] id ", which is finally logged as "devices[2]->id".
					for(JSONObject obj : exceptionTrace) {
						String type = (String) obj.get(JSONTemplateRule.JSON_EXCEPTION_TRACE.TYPE.name());
						String value = (String) obj.get(JSONTemplateRule.JSON_EXCEPTION_TRACE.VALUE.name());
						if(type.equals(JSONTemplateRule.JSON_ELEMENT_TYPE_INDICATOR.INDEX.name())) {
							errorMsg = errorMsg.trim();
							errorMsg  = errorMsg + "["+value+"] ";
						} else {
							errorMsg  = errorMsg + value + " ";
						}
					}
					errorMsg = errorMsg.trim().replaceAll(" ", "->");
					OpManagerLogger.printErr(1, iamException.getUri()+" call failed due to error in JSON parameter "+errorMsg, null);
				}
				HttpSession session = request.getSession(false);
				Properties props = new Properties();
				String userLocale = null;
				// A session request with no API key takes "sellang" from the session. An API key
				// (header first, then parameter) finds the user through the API cache, as does an
				// eeAuthKey header on probe installs. Any other request fails authentication
				// before anything else is written.
				String eeAuthKey = request.getHeader("eeAuthKey");
				String apiKey = request.getHeader("apiKey");
				if(apiKey==null || apiKey.isEmpty()) {
					apiKey = request.getParameter("apiKey");
				}
				if(session != null && apiKey == null) {
					userLocale = (String)session.getAttribute("sellang");
				}
				else if(apiKey != null || (NmsUtil.isOPMProbe_OR_OPMPlusProbe && eeAuthKey != null))  {
					// On probe installs, an eeAuthKey header replaces the result of the apiKey
					// lookup.
					OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);
					
					if (NmsUtil.isOPMProbe_OR_OPMPlusProbe && eeAuthKey != null) {
						apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", eeAuthKey);
					}
					if (apicache == null) {
						APIError.authFailed(request, response);
						return;
					}
					long userId = apicache.getUserId();
					Properties client = OpManagerDBUtil.getInstance().getWebClientStateProps(userId);
					// With no stored preference, the server default is used, joined as
					// language_country (for example "en" and "US" give "en_US").
					userLocale = client.getProperty("sellang", (NmsUtil.language + "_" + NmsUtil.country));
					AdventNetResourceBundle.getInstance().loadBundleForLocale(userLocale);
				}
				else  {
					APIError.authFailed(request, response);
					return;
				}
				
				if (userLocale == null) {
					userLocale = (NmsUtil.language + "_" + NmsUtil.country);
				}
				
				props.setProperty("userLocale", userLocale);
				
				// The locale is stored on the thread for code that runs later in this request. The
				// finally block removes it so the pooled thread does not carry it into another
				// request.
				APIThreadLocal.set(props);
				
				//Check added for Two Factor Authentication rolling throttling
				if(("URL_ROLLING_THROTTLES_LIMIT_EXCEEDED".equals(iamException.getErrorCode()) &&    //this error is thrown if the OTP recipient has already received alert beyond the configured limit.
						"/two_factor_auth".equals(iamException.getUri()) &&
						request.getSession().getAttribute("2FactorPrincipal")!=null &&    //checking whether authentication stage is still incomplete.
						"true".equals(request.getParameter("resendOTP")))){				    //resend request should include the parameter "resendOTP=true".

					// The resend-OTP limit case answers with the two-factor page instead of JSON.
					// It passes the remaining lock time in milliseconds through request
					// attributes.
					RollingWindowAccessInfoLock accessInfoLock = (RollingWindowAccessInfoLock)(Object)iamException.getAccessInfoLock();
					long remainingTime = accessInfoLock.getRemainingLockPeriodInMillis(System.currentTimeMillis());
					request.setAttribute("resend_limit_exceeded","true");
					request.setAttribute("resend_after",remainingTime);
					request.setContentType("text/html;charset=UTF-8");


					RequestDispatcher rd = request.getRequestDispatcher("/apiclient/ember/TFA.jsp");
					rd.forward(request, response);
					
				} else {
					// Without a rule, the placeholders get empty strings and zeros so the message
					// can still be formatted. The message arguments {0} to {8} are: name, regex,
					// data type, min and max occurrences, min and max length, array size, and file
					// size limit in KB.
					String parameterName = rule == null ? "" : rule.getParamName();
					String parameterRegex = rule == null ? "" : rule.getAllowedValueRegex();
					String paramDataType = rule == null ? "" : rule.getDataType();
					int minOccurences = rule == null ? 0 : rule.getMinOccurrences();
					int maxOccurrences = rule == null ? 0 : rule.getMaxOccurrences();
					int minLength = rule == null ? 0 : rule.getMinLength();
					int maxLength = rule == null ? 0 : rule.getMaxLength();
					String maxSize = rule == null ? "" : rule.getArraySize();
					long fileSizeInKB = 0;
					// The KB limit is filled in only for an oversized upload that has an upload
					// rule; otherwise {8} stays 0.
					if("FILE_SIZE_MORE_THAN_ALLOWED_SIZE".equals(iamException.getErrorCode()) && iamException.getUploadFileRule() != null){
						UploadFileRule fileRule = iamException.getUploadFileRule();
						fileSizeInKB = fileRule.getMaxSizeInKB();
					}
					Object[] msgArgs = {parameterName, parameterRegex, paramDataType, minOccurences, maxOccurrences, minLength, maxLength, maxSize, fileSizeInKB};
					generateResponseFromException(iamException, msgArgs, request, response);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				APIError.genError(request, response);
			} finally {
				APIThreadLocal.remove();
				CurrentUserDetails.removeCurrentUser();
			}
		}
		else {
			invokeCustomErrorPage(request, response, throwable);
		}
	}
	/**
	 * Maps the error code to a resource key, formats the message, and writes one of three forms.
	 * JSON {"error":{"message","errorcode"}} is used while errorCode still equals the exception's
	 * code. APIError.sendResponse is used when a framework supplied a numeric code. Plain message
	 * text is used otherwise.
	 */
	private void generateResponseFromException(IAMSecurityException iamException, Object[] msgArgs, Request request, Response response) throws Exception {
		JSONObject responseData = new JSONObject();
		JSONObject errorResponse =  new JSONObject();
		String errorCode = iamException.getErrorCode();
		// The default key is the prefix plus the error code. The codes checked below switch to
		// fixed keys instead.
		String errorMsgKey = "webclient.api.security."+iamException.getErrorCode();
		boolean customMsg = false;
		if(iamException.getErrorCode().equals("DEMO_NOT_ALLOWED")) {
			errorMsgKey ="webclient.api.demoopmanager.notauthmsg" ;
		}
		else if(iamException.getErrorCode().equals("URL_INVALID")) {
			errorMsgKey ="webclient.api.xml.urlincorrect" ;
		}else if(iamException.getErrorCode().equals("REST_API_NOT_ALLOWED")) {
			errorMsgKey = "webclient.api.json.internalapi";
		}else if(iamException.getErrorCode().equals("AUTHORIZATION_FAILED")) {
			errorMsgKey = "webclient.general.noprivilege";
			// A framework custom message is used as the text itself, not as a key. It also clears
			// errorCode, so the plain-text form is written unless a numeric code attribute is set
			// as well.
			if(request.getAttribute("ScopeFramework.authorizationError.customMsg") != null) {
				errorMsgKey = (String) request.getAttribute("ScopeFramework.authorizationError.customMsg");
				customMsg = true;
				errorCode = null;
			}
			if(request.getAttribute("ScopeFramework.authorizationError.errorCode") != null) {
				errorCode = String.valueOf((Integer) request.getAttribute("ScopeFramework.authorizationError.errorCode"));
			}
		}
		else if(iamException.getErrorCode().equals("AUTHENTICATION_FAILURE")) {
			errorMsgKey = "webclient.general.noprivilege";
			if(request.getAttribute("AuthFramework.authenticationError.customMsg") != null) {
				errorMsgKey = (String) request.getAttribute("AuthFramework.authenticationError.customMsg");
				customMsg = true;
				errorCode = null;
			}
			if(request.getAttribute("AuthFramework.authenticationError.errorCode") != null) {
				errorCode = String.valueOf((Integer) request.getAttribute("AuthFramework.authenticationError.errorCode"));
			}
		}
		String message = errorMsgKey;
		// Only the default key ends with the error code, so only it is formatted with msgArgs. For
		// example, URL_INVALID maps to "webclient.api.xml.urlincorrect", which does not end with
		// "URL_INVALID", so it is looked up without arguments.
		if(errorMsgKey.endsWith(iamException.getErrorCode())) {
			message = MessageFormat.format(NmsUtil.GetString(errorMsgKey), msgArgs);
		}else if(!customMsg) {
			message = NmsUtil.GetString(errorMsgKey);
		}
		// A lookup result equal to the key is treated as a missing entry, and the generic
		// INVALID_VALUE_NOT_ALLOWED template is used instead.
		if(message.equals(errorMsgKey) && !customMsg) {
			message = MessageFormat.format(NmsUtil.GetString("webclient.api.security.INVALID_VALUE_NOT_ALLOWED"), msgArgs);
		}
		// For example, AUTHORIZATION_FAILED with an errorCode attribute of 403 makes errorCode
		// "403". That no longer equals the exception's code, so APIError.sendResponse sends it
		// with code 403.
		if(iamException.getErrorCode().equals(errorCode)) {
			responseData.put("message", message);
			responseData.put("errorcode", errorCode);
			errorResponse.put("error", responseData);
			response.getWriter().println(errorResponse.toString());
		}
		else if(errorCode != null) {
			APIError.sendResponse(request, response, Integer.valueOf(errorCode), message);
		}
		else {
			response.getWriter().println(message);
		}
	}
	
	/**
	 * Shows the error page only while nothing has been committed or written. It sets the
	 * "errorcode" request attribute, and a localized "message" attribute chosen by status: 403,
	 * 404, 500 and 503 have their own keys, and every other status uses the generic one.
	 */
	private void invokeCustomErrorPage(Request request, Response response, Throwable throwable) {
		if (response.isCommitted()) {
			return;
		}
		
		int statusCode = response.getStatus();
		
		// For example, a 302 with no throwable is skipped, and so is a 404 whose body already has
		// bytes.
		if((throwable != null || statusCode >= 400) && response.getContentWritten() <= 0) {
			try 
			{
				request.setAttribute("errorcode", statusCode);
				
				String message = "";
				switch(statusCode) {
					case 403:
						message = NmsUtil.GetString("webclient.url.failure.reason403");
						break;
					case 404:
						message = NmsUtil.GetString("webclient.url.failure.reason404");
						break;
					case 500:
						message = NmsUtil.GetString("webclient.url.failure.reason500");
						break;
					case 503:
						message = NmsUtil.GetString("webclient.url.failure.reason503");
						break;
					default:
						message = NmsUtil.GetString("webclient.sdpod.errorprocessing");
						break;
				}
				request.setAttribute("message", message);
				
				RequestDispatcher rd = request.getRequestDispatcher("/apiclient/ember/errorPage.jsp");
				// Without a dispatcher for the JSP, a small built-in HTML page with localized
				// texts is written instead.
				if (rd != null) {
					rd.forward(request, response);
				} else {
					// No custom error page found, send a hardcoded HTML response
					StringBuilder sb = new StringBuilder();
					sb.append("<html>");
					sb.append("<head><title>" + NmsUtil.GetString("webclient.general.error") + "</title></head>");
					sb.append("<body>");
					sb.append("<h3>" + NmsUtil.GetString("webclient.sdpod.errorprocessing") + "</h3>");
					sb.append("<a href='/'>" + NmsUtil.GetString("webclient.login.back") + "</a>");
					sb.append("</body>");
					sb.append("</html>");
					
					response.setContentType("text/html");
					
					PrintWriter out = response.getWriter();
					out.write(sb.toString());
					out.close();
					
					OpManagerLogger.printErr(1, "Sending hardcoded HTML error response to client", null);
				}
				
				// Marks the error as reported so Tomcat does not produce its own report for it as
				// well.
				response.setErrorReported();
				OpManagerLogger.printErr(1, "Sending error response for request '" + 
                            request.getRequestURI() + "'. Error code: " + statusCode, throwable);
				
			} catch (Exception ex) {
				// If anything fails, use default Tomcat error handling
				super.report(request, response, null);
			}
		}
	}
}
