/*
 * Handles config backup and restore against a switch's web API, using the shared
 * DeviceRESTAPIConnector flow. initRestParams builds the base URL in restParams. initLoginSession
 * posts credentials to /logincheck and keeps the session cookies in a field and a CSRF header in
 * restParams under "auth_params". Backup, restore and generic calls reuse both, so login must
 * succeed first; before that the headers are null and uploadConfig returns false. The backup reply
 * is JSON, and its results.config array is returned as text.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.ParseException;
import org.json.JSONObject;

public class FortiSwitchOSRESTAPIConnector  extends DeviceRESTAPIConnector {
	
	
	private static final Logger LOGGER = Logger.getLogger(FortiSwitchOSRESTAPIConnector.class.getName());

	/**
	 * Only the first character of the /logincheck body is compared with these codes, so a body
	 * starting with "1" counts as success and one starting with "0" as wrong credentials.
	 */
	private static final int LOGIN_CODE_WRONG_CREDENTIALS = 0;
    private static final int LOGIN_CODE_SUCCESSFUL_LOGIN = 1;
    private static final int LOGIN_CODE_ADMIN_LOCKED_OUT = 2;
    private static final int LOGIN_CODE_TWO_WAY_AUTHENTICATION = 3;
    
    /**
     * Set on a successful login and sent again with backup and restore requests; it stays null
     * until initLoginSession gets a success code.
     */
    private List<Cookie> cookies = null;
	
	public FortiSwitchOSRESTAPIConnector(Long resourceId) {
		super(resourceId);
	}

	@Override
	void initRestParams(Map<String, Object> connParams) {
		restParams.putAll(connParams);
		if(connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			restParams.put("domain_url",connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
		}
	}

	@Override
	boolean initLoginSession() {
		// Returns true only when the body starts with the success code and a cookie named like
		// ccsrftoken is found; every other path ends in false, with exceptions logged by the outer
		// catch.
		try
	       {
			 
	        Properties authParam = new Properties();
	        String domainUrl = (String) restParams.get("domain_url");
	        String url = domainUrl + "/logincheck";
	        LOGGER.severe("############## initLoginSession url ::::  "+url);
	        HashMap<String, String> postData = new HashMap<>();
	        postData.put("username", String.valueOf(restParams.get("username")));
	        postData.put("secretkey", String.valueOf(restParams.get("password")));
	        postData.put("ajax", "1");

	            try(CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, postData, null,  2)) {

	                if (httpResponse != null && httpResponse.getResponseCode() == 200) {
	                    String rsp = httpResponse.getResponseString();
	                    LOGGER.severe("############## initLoginSession rsp ::::  "+rsp);
	                    LOGGER.severe("############## rsp.startsWith(\"1\") checking ::::  ");
	                    if(rsp.startsWith(String.valueOf(LOGIN_CODE_SUCCESSFUL_LOGIN))) {
	                    	
	                    	cookies = httpResponse.getCookies();
	                        // The first cookie whose name contains ccsrftoken becomes the
	                        // X-CSRFTOKEN header with its double quotes stripped. If no cookie
	                        // matches, the loop ends and the method returns false even though the
	                        // device accepted the login.
	                        for(Cookie cooky: cookies) {
	                        	String name= cooky.getName();
	                        	if(name.contains("ccsrftoken")) {
	                        	LOGGER.severe("############## name inside ::::  "+name);
	                          name="X-CSRFTOKEN";
	                          authParam.put(name, cooky.getValue().replace("\"", ""));
	                          restParams.put("auth_params", authParam);
	                          return true;
	                        	}
	                        }
	                    }
	                    else if(rsp.startsWith(String.valueOf(LOGIN_CODE_TWO_WAY_AUTHENTICATION))){
	                        LOGGER.severe("Two way authentication is not supported yet. :: "+restParams.get("domain") +" :: api = /logincheck :: response = "+rsp);
	                    }
	                    else if(rsp.startsWith(String.valueOf(LOGIN_CODE_WRONG_CREDENTIALS))) {
	                        LOGGER.severe("Wrong Credentials. Login Failed. :: "+restParams.get("domain") +" :: api = /logincheck :: response = "+rsp);
	                    }
	                    else if(rsp.startsWith(String.valueOf(LOGIN_CODE_ADMIN_LOCKED_OUT))) {
	                        LOGGER.severe("Admin user is locked out. Login Failed. :: "+restParams.get("domain") +" :: api = /logincheck :: response = "+rsp);
	                    }
	                    else
	                        LOGGER.severe("Device did not responded properly :: "+restParams.get("domain") +" :: api = /logincheck :: response = "+rsp);
	                } else {
	                    // A null reply or non-200 status is raised as code 2, but the outer catch
	                    // below turns it into a logged false.
	                    throw new DeviceRestAPIConnectionException(2);
	                }
	            } catch (ConnectException e) {
	                throw new DeviceRestAPIConnectionException(2, e.getMessage());
	            } catch (IOException e) {
	                LOGGER.severe("Exception while closing httpsResponse");
	            }
	            return false;
	           
	    
	       }
	        
	        catch (Exception e)
	        {
	            LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
	            return false;
	        }
	}

	@Override
	public Properties getExtraHeaders() {
		Properties properties = new Properties();		
		properties.put("Accept-Encoding","gzip"); 
		return properties;
	}
	
	@Override
    public List<Cookie> getCookies() {
        return cookies;
    }

	@Override
	String getBackupURL() {
		return restParams.get("domain_url")+"/api/v2/execute/backup/full-config";
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		return new HashMap<>();
	}

	@Override
	Properties getBackupHeaders() {
		// Returns the X-CSRFTOKEN properties set by login, or null before a successful login.
		return (Properties) restParams.get("auth_params");
	}
	
	@Override
	String backupConfig(String url , HashMap<String, String> postData, Properties headers){
		
		// Sends the login cookies with the CSRF header so the request runs in the same session.
		return DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, null, headers, 1,cookies);
	}

	@Override
	void logout() {

	}
	
	/**
	 * Returns the results.config array serialized as text. A missing key or a body that is not
	 * JSON gives null; for example, {"results":{}} gives null.
	 */
	@Override
	String processPostBackup(String backupResponseData) {
		
		try {
			JSONObject backupObject = new JSONObject(backupResponseData);
			if (!backupObject.has("results")) {
				return null;
			}
			JSONObject resultObject = backupObject.getJSONObject("results");
			if (!resultObject.has("config")) {
				return null;
			}
			return resultObject.getJSONArray("config").toString();
		}
		catch(Exception e) {
			LOGGER.severe("Exception occurred while processing backup data.");
		}
		return null;
	}
	
	/**
	 * Needs fileContents and the X-CSRFTOKEN header from login; without either it returns false
	 * before sending anything.
	 */
	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		Properties headers = (Properties) restParams.get("auth_params");
		if(fileContents==null || headers==null || !headers.containsKey("X-CSRFTOKEN")){
			return false;
		}
		boolean success = false;
		
		try {
			HashMap<String, String> postData = new HashMap<>();
			String url = restParams.get("domain_url")+"/api/v2/execute/restore/config";
			JSONObject json = new JSONObject();
			// The config text is Base64-encoded, using the platform default charset in getBytes,
			// and sent as the "config" field of a JSON body.
			json.put("config", new String(Base64.getEncoder().encode(fileContents.getBytes())));
			String response = DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, json.toString(), headers,
					2, cookies);
			// Success means only that a non-null reply came back; its content is not checked.
			if (response != null) {
				success = true;
			}
		} catch (ParseException e) {
			LOGGER.log(Level.SEVERE, "Exception while uploadConfig :: ", e);
		}  catch (Exception e) {
			throw new DeviceRestAPIConnectionException(9, e.getMessage());
		}
		return success;
	}

	@Override
	HashMap<String, String> getLoginPostParameters() {
		return new HashMap<>();
	}

	@Override
	Properties getAuthHeaders() {
		return (Properties) restParams.get("auth_params");
	}
	
	/**
	 * Copies the shared map before removing the interfaces entry, so the shared map is left
	 * unchanged.
	 */
	@Override
	public Map<String, Map<String, Object>> getSupportedOperations()
	{
		Map<String, Map<String, Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
		operationsMap.remove(NCMRESTSupportedOperations.INTERFACES.getOperationName());
		return operationsMap;

	}
	
	@Override
	public String processCommandResponse(String response, NCMRestApiObject restApiObj)
	{
		return response;
	
	}

}
