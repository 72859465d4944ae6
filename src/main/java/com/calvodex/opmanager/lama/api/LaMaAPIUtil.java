/*
 * Turns the results of calls to a remote API into the server's own alarms, audit entries, mail and
 * browser notifications, and checks segment schedules read from configuration before they are
 * used. Callers get the shared object through getInstance and pass a numeric response code to
 * alertAndAuditForErrors or to one of the success auditors. Each of those builds a Properties map
 * and hands it to the audit layer. The static login cache set by addToLoginCache is state shared
 * across calls, and sendMailAlert takes its recipient list from it, so it should be filled before
 * mail is sent. The static helpers push JSON status messages to every connected UI session, and
 * validateXMLFile returns false on the first rule a segment breaks.
 */
package com.calvodex.opmanager.lama.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.RelationalMailServer;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.lama.LamaLogger;
import com.calvodex.opmanager.lama.config.Holiday;
import com.calvodex.opmanager.lama.config.Segment;
import com.calvodex.opmanager.lama.config.SpecialDay;
import com.calvodex.opmanager.lama.config.TimeInterval;
import com.calvodex.opmanager.lama.config.WorkingPeriod;
import com.calvodex.server.pns.PNSProvider;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LaMaAPIUtil {

		/**
		 * Created lazily by getInstance; the constructor is private, so that method is the way to
		 * obtain an object.
		 */
		public static LaMaAPIUtil apiUtil = null;
		/**
		 * Holds whatever Properties object was last passed to addToLoginCache, by reference.
		 * sendMailAlert reads its comma-separated "emailIds" entry. Until the cache is replaced it
		 * is empty, so no recipients are found.
		 */
		public static Properties loginProps = new Properties();
		public static boolean startCentralScheduler = Boolean.FALSE;
		
		/**
		 * Synchronized so that two threads calling at once cannot each see null and build separate
		 * objects.
		 */
		public static synchronized LaMaAPIUtil getInstance() {
			if (apiUtil == null) {
				apiUtil = new LaMaAPIUtil();
			}
			return apiUtil;
		}

		private LaMaAPIUtil() {}
		/**
		 * Function to generate the alert & audit message for the failures of the API responses
		 * @param errorcode
		 */	
		public void alertAndAuditForErrors(int errorcode, String type) {
			
			// msg is the text for the code, looked up in the constants map. entity names the alarm
			// and audit category and is prefixed with "LAMA_" when the event is raised.
			String msg = "";
			String entity = "";
			Properties auditProps = new Properties();
			String subMsg = "";
			// The fixed fields are set first so they are already in the map if a later step
			// throws, because the finally block writes the entry on every path.
			try {
				auditProps.put("USERNAME", "System");
				auditProps.put("MOID", "-1");
				auditProps.put("TIME", System.currentTimeMillis()+"");
				auditProps.put("LEVEL", 3);
				// Codes 400 to 500 are login-time HTTP failures and share the login-failure
				// operation. 602 uses the partial-success operation, and every other listed code
				// uses the general API failure operation. The operation id is built by string
				// concatenation, so a key missing from auditOperations yields the text "null"
				// rather than an exception.
				switch (errorcode) {
				case 400:
					entity = "Login_Bad_Request";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(400);
					break;
					
				case 401:
					entity = "Login_Unauthorized_Token";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(401);
					break;
					
				case 403:
					entity = "Login_Forbidden_Request";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(403);
					break;
					
				case 405:
					entity = "Login_Method_Not_Found";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(405);
					break;
					
				case 500:
					entity = "Login_Internal_Server_Error";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(500);
					break;
					
				case 602:
					entity = "API_Partial_Success";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.partialsuccess") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(602);
					break;
					
				case 605:
					entity = "API_Technical_Error";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(605);
					break;
					
				case 606:
					entity = "API_Method_Unknown";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(606);
					break;
					
				case 607:
					entity = "API_ConcurrentUserLimit";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(607);
					break;
					
				case 701:
					entity = "API_Invalid_Login";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(701);
					break;
					
				case 702:
					entity = "API_user_Disabled";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(702);
					break;
					
				case 703:
					entity = "API_Invalid_Logout";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(703);
					break;
					
				case 704:
					entity = "API_Invalid_SequenceId";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(704);
					break;
					
				case 705:
					entity = "API_Invalid_Timestamp";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(705);
					break;
					
				case 706:
					entity = "API_Invalid_Request";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(706);
					break;
					
				case 707:
					entity = "API_Invalid_Metrickey";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(707);
					break;
					
				case 708:
					entity = "API_Invalid_MetricValue";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(708);
					break;
					
				case 709:
					entity = "API_Duplicate_Record";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(709);
					break;
					
				case 710:
					entity = "API_Payload_Size_Exceed";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(710);
					break;
					
				case 801:
					entity = "API_Invalid_Token";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(801);
					break;
					
				case 802:
					entity = "API_Authtoken_Expired";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(802);
					break;
					
				case 901:
					entity = "API_Invalid_Record";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(901);
					break;
					
				case 902:
					entity = "API_Invalid_VersionNo";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(902);
					break;
					
				case 903:
					entity = "API_Invalid_Syntax";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(903);
					break;
					
				case 904:
					entity = "API_Invalid_Url";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(904);
					break;
					
				case 905:
					entity = "API_Invalid_Content";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(905);
					break;
					
				case 906:
					entity = "API_AuthServer_Down";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(906);
					break;
					
				case 907:
					entity = "API_Password_RetryLimit";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(907);
					break;
					
				case 908:
					entity = "API_User_NotAllowed";
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					msg = LaMaAPIConstants.ERRORMSG_VS_CODE.get(908);
					break;
					
				// An unlisted code raises no event and returns at once. The return still runs the
				// finally block, so an audit entry is written with only the fixed fields and the
				// failure operation id, without DESCRIPTION or CLIENTADDRESS.
				default:
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.api.failure") + "");
					return ;
				}
				// type chooses the sentence that frames the code's message. Anything other than
				// "login", "logout" or "hwdata", null included, falls through to the last
				// template.
				if("login".equals(type)) {
					subMsg = NmsUtil.GetString("webclient.lama.login.failure.reason"); 
				}
				else if("logout".equals(type)) {
					subMsg = NmsUtil.GetString("webclient.audit.lama.logout.failure.reason");  
				}
				else if("hwdata".equals(type)) {
					subMsg = NmsUtil.GetString("webclient.lama.sendhwdata.failed.dueto");
				}
				else {
					subMsg = NmsUtil.GetString("webclient.lama.senddnwata.failed.dueto");
				}
				// MessageFormat places msg into the template's first argument. For example, code
				// 701 with type "login" puts the message mapped to 701 into the login failure
				// reason text, and the event is keyed "LAMA_API_Invalid_Login".
				String alarmMsg = MessageFormat.format(subMsg,msg);
				auditProps.put("DESCRIPTION", MessageFormat.format(subMsg,msg));
				// The event is raised at critical severity before the host lookup. If this call
				// throws, CLIENTADDRESS is never set, but the finally block still writes the audit
				// entry.
				OpManagerServerUtil.generateEvent("OpManager", OpManagerUtil.getInstance().getCriticalSeverity(), "LAMA_"+entity, "LAMAIntegration", alarmMsg, "LAMA_"+entity, "System", "LAMAIntegration");
				
				// Records the canonical host name of this machine. If the lookup fails, the
				// literal "localhost" is recorded instead, so the field is present whenever this
				// step is reached.
				try {
					auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
				} catch (Exception ex) {
					auditProps.put("CLIENTADDRESS", "localhost");
				}
			} catch (Exception ex) {
				LamaLogger.printErr(1,
						"LaMaAPIUtil :: alertAndAuditForErrors ::Exception occurred while getting alert & audit messages",
						ex);
			} finally {
				// Runs after the normal path, after the early return for unlisted codes and after
				// a caught exception, so an audit entry is attempted on every call.
				AuditUtil.getInstance().auditEntry(auditProps);
			}
		}
	
		/**
		 * function to generate audit message for successful login of LaMa
		 * @param responseCode
		 */
		public void auditForSuccessfulLogin(int responseCode) {
			// Only response code 601 produces an entry. For any other code the switch returns
			// before OPERATIONID is set, and the containsKey check in the finally block then skips
			// the audit, unlike alertAndAuditForErrors, which audits on every path.
			String msg = "";
			Properties auditProps = new Properties();
			auditProps.put("TIME", System.currentTimeMillis()+"");
			auditProps.put("USERNAME", "System");
			auditProps.put("MOID", "-1");
			try {
				switch(responseCode) {
				
				case 601:
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.login.success") + "");
					msg = NmsUtil.GetString("webclient.audit.lama.login.success");
					auditProps.put("DESCRIPTION", msg);
					auditProps.put("LEVEL", 3);
					try {
						auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
					} catch (Exception ex) {
						auditProps.put("CLIENTADDRESS", "localhost");
					}
					break;
					
				default:
					return ;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// OPERATIONID serves as the marker that the 601 branch ran, so the partly built
				// map from any other code is not written.
				if (auditProps.containsKey("OPERATIONID")) {
					AuditUtil.getInstance().auditEntry(auditProps);
				}
			}
		}
		
		/**
		 * function to generate Audit message for successful logout of LaMa
		 * @param responseCode
		 *
		*/
		public void auditForSuccessfulLogout(int responseCode) {
			// Follows the same flow as auditForSuccessfulLogin with the logout operation id and
			// message. A 601 code is audited; any other code leaves the map without OPERATIONID,
			// and nothing is written.
			String msg = "";
			Properties auditProps = new Properties();
			auditProps.put("TIME", System.currentTimeMillis()+"");
			auditProps.put("USERNAME", "System");
			auditProps.put("MOID", "-1");
			try {
				switch(responseCode) {
				
				case 601:
					auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.logout.success") + "");
					msg = NmsUtil.GetString("webclient.audit.lama.logout.success");
					auditProps.put("DESCRIPTION", msg);
					auditProps.put("LEVEL", 3);
					try {
						auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
					} catch (Exception ex) {
						auditProps.put("CLIENTADDRESS", "localhost");
					}
					break;
					
				default:
					return ;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (auditProps.containsKey("OPERATIONID")) {
					AuditUtil.getInstance().auditEntry(auditProps);
				}
			}
		}
		
		/**
		 * Function to generate audit message during common failures
		 * @param message
		 *
		*/
		public void auditForCommonFailures(String message) {
			try {
				// No CLIENTADDRESS is set here. Properties rejects null values, so a null message
				// throws at the DESCRIPTION put; the exception is caught below and no entry is
				// written.
				Properties auditProps = new Properties();
				auditProps.put("TIME", System.currentTimeMillis()+"");
				auditProps.put("USERNAME", "System");
				auditProps.put("MOID", "-1");
				auditProps.put("DESCRIPTION", message);
				auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.lama.common.failure") + "");
				auditProps.put("LEVEL", 3);
				AuditUtil.getInstance().auditEntry(auditProps);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
		
		/**
		 * Function to raise alarm with custom specified message & severity with additional category specifier
		 * @param msg - Custom message to set for the alarm
		 * @param severity - severity to set for the alarm
		 * @param entity - additional category specifier
		 *
		*/
		public void raiseAlarmWithCustomMessage(String msg, int severity, String entity) {
			try {
				// entity is prefixed with "LAMA_" and used both as the event's category and as its
				// key, so passing "Down" produces "LAMA_Down". This matches the naming used by
				// alertAndAuditForErrors. Exceptions are printed, not rethrown.
				OpManagerServerUtil.generateEvent("OpManager", severity, "LAMA_"+entity, "LAMAIntegration", msg, "LAMA_"+entity, "System", "LAMAIntegration");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void sendMailAlert(String mailSubject, String mailMessage) {
			try {
				// Reads the mail server settings with id 1. When none exist, the method logs and
				// sends nothing.
				Properties mailPrp = RelationalMailServer.getInstance().getMailServerSettings(1);
				if(mailPrp == null) {
					LamaLogger.printLog(1, "LaMaAPIUtil :: Skipping to send Mail as MailServer Property is missing");
					return;
				}
				String fromEmailId = mailPrp.getProperty("fromemailid");
				// When the settings have no sender, a fixed default sender is used.
				fromEmailId = fromEmailId == null ? "notification@mailer.example" :  fromEmailId;
				// Recipients come from the login cache. The string is split on commas without
				// trimming, so a value like "x, y" gives a second entry with a leading space. When
				// the entry is absent, a null array is passed to sendMail. A non-String value
				// fails the cast and is handled by the catch block.
				String toMailIDs = loginProps != null && loginProps.get("emailIds") != null ? (String)loginProps.get("emailIds") : null ;
				String[] mailArr = toMailIDs != null ? toMailIDs.split(",") : null;
				OpManagerUtil.getInstance().sendMail(null, mailMessage, "BOTH", null, mailSubject, mailArr, fromEmailId, "");
				// Logged only when sendMail returns without throwing; an exception skips this line
				// and is logged below instead.
				LamaLogger.printLog(4, "LaMaAPIUtil :: Mail has been sent successfully to the configured mailid(s)");
			} catch(Exception ex) {
				ex.printStackTrace();
				LamaLogger.printLog(4, "LaMaAPIUtil :: Mail has not been sent due to -->"+ex);
			}
		}
		
		public long getCurrentTimeInMillis(int hour, int min) {
			try {
				
				// Uses today's date in the Asia/Kolkata zone, not the server's default zone, and
				// replaces only the time. For example, hour 9 and min 30 give 09:30:00.000 of
				// today there, returned as epoch milliseconds.
				ZonedDateTime zdt = ZonedDateTime.now(ZoneId.of("Asia/Kolkata")).withHour(hour).withMinute(min).withSecond(0).withNano(0);
				
				return zdt.toInstant().toEpochMilli();
			} catch(Exception ex) {
				// Out-of-range values such as hour 24 or min 60 make withHour or withMinute throw,
				// and the exception is caught here, so -1 signals invalid input.
				ex.printStackTrace();
			}
			return -1;
		}
		/**
		 * Encrypts the given string with AES/CBC/PKCS5Padding using the Base64 encoded key
		 * and returns the Base64 encoded cipher text, or an empty string on failure.
		 */
		public String encrypt(String strToEncrypt, String privateKey) {
			
			try {
				// The decrypting side must use the same IV. With the IV fixed, a given key and
				// plaintext always give the same cipher text.
				byte[] iv = new byte[16]; //16 zero bytes
	   		 	IvParameterSpec ivspec = new IvParameterSpec(iv);
	   		// decode the base64 encoded string
		        byte[] decodedKey = Base64.getDecoder().decode(privateKey);
		        // rebuild key using SecretKeySpec
		        SecretKey originalKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");   		
	   		 	// The decoded key must be 16, 24 or 32 bytes for AES. Any other length makes init
	   		 	// throw InvalidKeyException, which is caught and turned into the empty-string
	   		 	// result. For example, a 24-character Base64 key ending in two padding characters
	   		 	// decodes to 16 bytes and selects AES-128.
	   		 	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, originalKey, ivspec);
	            // The plaintext is encoded as UTF-8 before encryption. The padded output, a
	            // multiple of 16 bytes, is then Base64 encoded so it can travel as text. A 5-byte
	            // input gives one 16-byte block and a 24-character result.
	            return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8)));
			} catch(IllegalArgumentException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e) {
				LamaLogger.printErr(1, "Error occured during encryption: ", e);
	        }
			catch(Exception ex) {
				// Failures not in the list above land here, including a null plaintext or key.
				// Callers can only tell that encryption failed from the empty result.
				LamaLogger.printErr(1, "Error occured during encryption: ", ex);
			}
			return "";
		}
		
		public static void addToLoginCache(Properties loginDetails) {
			// Stores the caller's object itself, so later changes the caller makes to it are seen
			// by sendMailAlert. Passing null leaves loginProps null, a case sendMailAlert checks
			// for.
			loginProps = loginDetails;
		}
		
		public static Properties getLoginCache() {
			// Returns the shared object itself, so edits by the caller change the cache.
			return loginProps;
		}
		
		public static void sendMessageToUI(String message) {
			try {
				LamaLogger.printLog(1, "LaMaIntegration :: sendMessageToUI : Going to generate message of Lama status" + message);
				// Wraps the text as {"lamaStatus": message} and pushes it to every connected
				// session. The overload taking a Map uses the key "lamaLoginStatus" so the UI can
				// tell the two apart. Failures are logged and not rethrown.
				JSONObject notifObj = new JSONObject();
				notifObj.put("lamaStatus", message);
				PNSProvider.sendToAllConnectedSessions(notifObj.toString()); 
				LamaLogger.printLog(1, "LaMaIntegration :: sendMessageToUI : Lama status has been sent successfully");
			}
			catch(Exception e){
				LamaLogger.printErr(1,"LaMaIntegration :: sendMessageToUI : Exception occurred while sending lama status", e);
			}		
		}
		public static void sendMessageToUI(Map loginStatusMap) {
			try {
				LamaLogger.printLog(1, "LaMaIntegration :: sendMessageToUI : Going to generate message of Lama login status" + loginStatusMap);
				// The map is converted to a nested JSON object before wrapping, so its entries
				// arrive as fields of lamaLoginStatus.
				JSONObject dataObj = APIUtil.getInstance().mapToJSONObject(loginStatusMap);
				JSONObject notifObj = new JSONObject();
				notifObj.put("lamaLoginStatus", dataObj);
				PNSProvider.sendToAllConnectedSessions(notifObj.toString()); 
				LamaLogger.printLog(1, "LaMaIntegration :: sendMessageToUI : Lama login status has been sent successfully");
			}
			catch(Exception e){
				LamaLogger.printErr(1,"LaMaIntegration :: sendMessageToUI : Exception occurred while sending lama login status", e);
			}		
		}
		
		 public boolean validateXMLFile(List<Segment> segments) {
			// Working and holiday months must be these three-letter abbreviations after trimming
			// and lower-casing, so " Jan" passes and "January" fails. Days follow the same rule
			// with the seven names below.
			String  months = "jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec";
			String[] monthsSplit = months.split(",");
			List<String> monthsInAYear = new ArrayList<String>(Arrays.asList(monthsSplit));
			String  days = "mon,tue,wed,thu,fri,sat,sun";
			String[] daysSplit = days.split(",");
			List<String> daysInAWeek = new ArrayList<String>(Arrays.asList(daysSplit));
			 try {
				 // Segments are checked in list order, and the first rule broken ends the whole
				 // check with false; an empty list returns true. Null fields, a null list or an
				 // empty workingHours list make a call throw, and the catch below also returns
				 // false.
				 for(Segment segment : segments) {
					 Map<String, String> tempHolidayMap = new HashMap<>();
					 String applicationId = segment.getApplicationId();
					 String exchangeId = segment.getExchangeId();
					 String deviceGroupName = segment.getDeviceGroupName();
					 String interfaceGroupName = segment.getInterfaceGroupName();
					 segment.getPollInterval();
					 
					 WorkingPeriod workingPeriod = segment.getWorkingPeriod();
					 String workingMonths = workingPeriod.getMonths();
					 String workingDays = workingPeriod.getDays();
					 List<TimeInterval> workingHours = workingPeriod.getTimeIntervals();
					 
					 //Validate the deviceGroupName and interfaceGroupName
					 if(!Pattern.matches("^([\\p{L}\\p{N}\\P{InBasicLatin}.!:@#$\\s\\-\\_\\\\\\/\\',])+$", deviceGroupName)) {
						 LamaLogger.printLog(4, "Validation failed due to deviceGroupName does not match the pattern -"+deviceGroupName+" for exchangeId ::"+exchangeId);
						 return Boolean.FALSE;
					 }
					 if(!Pattern.matches("^([\\p{L}\\p{N}\\P{InBasicLatin}.!:@#$\\s\\-\\_\\\\\\/\\',])+$", interfaceGroupName)) {
						 LamaLogger.printLog(4, "Validation failed due to interfaceGroupName does not match the pattern -"+interfaceGroupName+" for exchangeId ::"+exchangeId);
						 return Boolean.FALSE;
					 }
					 
					 // get(0) requires at least one working interval. An empty list throws
					 // IndexOutOfBoundsException, and the segment is rejected through the catch
					 // block.
					 if("".equals(applicationId) || "".equals(exchangeId) || "".equals(deviceGroupName) || "".equals(interfaceGroupName) || "".equals(workingMonths) || "".equals(workingDays)
							 || "".equals(workingHours.get(0).getStartTime()) || "".equals(workingHours.get(0).getEndTime())) {
						 LamaLogger.printLog(4, "Validation Failed due to major params for exchangeId :: "+exchangeId);
						 return Boolean.FALSE;
					 }
					 //Validating workingMonths
					 String[] workingMons = workingMonths.split(",");
					 for(String workingMonth : workingMons) {
						 if(!monthsInAYear.contains(workingMonth.trim().toLowerCase())) {
							 LamaLogger.printLog(4, "Validation Failed due to working months are not configured in required format"+workingMonth+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
					 }
					 //Validating workingdays
					 String[] workingDaysInStr = workingDays.split(",");
					 for(String workingDay : workingDaysInStr) {
						 if(!daysInAWeek.contains(workingDay.trim().toLowerCase())) {
							 LamaLogger.printLog(4, "Validation Failed due to working days are not configured in required format"+workingDay+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
					 }
					 //validation for workingHours timeintervals
					 for(TimeInterval workingTimeInterval : workingHours) {
						 String startTime = workingTimeInterval.getStartTime();
						 String endTime = workingTimeInterval.getEndTime();
						 if("".equals(startTime) || "".equals(endTime)) {
							 LamaLogger.printLog(4, "Validation Failed due to workingDays timeInterval configurations not done properly"+workingTimeInterval+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
						 // Accepts H:MM or HH:MM from 0:00 to 23:59, so "9:05" and "09:05" pass,
						 // while "24:00" and "9:5" fail. Each bound is checked on its own.
						 if(!Pattern.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$", startTime) || !Pattern.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$", endTime)) {
							 LamaLogger.printLog(4, "Validation failed due to workingDays timeInterval does not match the pattern -"+startTime+"  endTime -"+endTime+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
					 }
					 //.......Holiday validations.......
					 List<Holiday> holidays = segment.getHolidays();
					 // Each holiday needs a non-empty month from the abbreviation list and a
					 // non-empty comma list of day numbers.
					 for(Holiday holiday : holidays) {
						 String holidayMon = holiday.getMonth();
						 String holidayDates = holiday.getDates();
						 if("".equals(holidayMon) || "".equals(holidayDates)) {
							 LamaLogger.printLog(4, "Validation Failed due to Holiday configurations not done properly for exchangeId :: "+exchangeId);
							 return Boolean.FALSE;
						 }
						 if(!monthsInAYear.contains(holidayMon.trim().toLowerCase())) {
							 LamaLogger.printLog(4, "Validation Failed due to Holiday month configurations not done properly"+holidayMon+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
						 List<String> holidayDateList = new ArrayList<String>(Arrays.asList(holidayDates.split(",")));
						 for(String holidayDate : holidayDateList) {
							 // Dates are not trimmed, so "1, 2" fails on " 2". Each date must be 1
							 // to 31, with an optional leading zero for single digits, so "07"
							 // passes and "00" or "32" fail. The month's length is not consulted,
							 // so "31" is accepted with feb.
							 if(!Pattern.matches("(3[01]|[12][0-9]|0?[1-9])", holidayDate)) {
								 LamaLogger.printLog(4, "Validation failed due to SpecialDay date does not match the pattern for exchangeId ::"+exchangeId);
								 return Boolean.FALSE;
							 }
						 }
					 }
					 //........SpecialDay validations........
					 List<SpecialDay> specialDays = segment.getSpecialDays();
					 // Special days follow the holiday rules for month and dates and also carry
					 // their own time intervals, which use the working-hours time format. An empty
					 // interval list passes.
					 for(SpecialDay specialDay : specialDays) {
						 if("".equals(specialDay.getMonth()) || "".equals(specialDay.getDates())) {
							 LamaLogger.printLog(4, "Validation Failed due to SpecialDay configurations not done properly for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
						 if(!monthsInAYear.contains(specialDay.getMonth().trim().toLowerCase())) {
							 LamaLogger.printLog(4, "Validation Failed due to SpecialDay month configurations not done properly"+specialDay.getMonth()+" for exchangeId ::"+exchangeId);
							 return Boolean.FALSE;
						 }
						 List<String> dates = new ArrayList<>(Arrays.asList(specialDay.getDates().split(",")));
						 for(String date : dates) {
							 if(!Pattern.matches("(3[01]|[12][0-9]|0?[1-9])", date)) {
								 LamaLogger.printLog(4, "Validation failed due to SpecialDay date does not match the pattern for exchangeId ::"+exchangeId);
								 return Boolean.FALSE;
							 }
						 }
						 //validation for SpecialDay timeintervals
						 List<TimeInterval> timeIntervals = specialDay.getTimeIntervals();
						 for(TimeInterval timeInterval : timeIntervals) {
							 String startTime = timeInterval.getStartTime();
							 String endTime = timeInterval.getEndTime();
							 if("".equals(startTime) || "".equals(endTime)) {
								 LamaLogger.printLog(4, "Validation Failed due to specialDay timeInterval configurations not done properly for exchangeId ::"+exchangeId);
								 return Boolean.FALSE;
							 }
							 if(!Pattern.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$", startTime) || !Pattern.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$", endTime)) {
								 LamaLogger.printLog(4, "Validation failed due to SpecialDay timeInterval does not match the pattern :: startTime -"+startTime+"  endTime -"+endTime+" for exchangeId ::"+exchangeId);
								 return Boolean.FALSE;
							 }
						 }
					 }
				 }
			} catch(Exception ex) {
				// A runtime failure while reading a segment, such as a null getter result, is
				// logged and the segments are treated as invalid.
				LamaLogger.printErr(1, "Exception occurred at validateXMLFile -->",ex);
				return Boolean.FALSE;
			}
			
			 return Boolean.TRUE;
		 }
}
