/*
 * Base class for per-device REST connectors. init logs out any existing session, loads the
 * device's stored REST credentials (defaulting the protocol to https), hands them to the subclass
 * through initRestParams, and requires initLoginSession to succeed. executeGenericOperation then
 * joins restParams' domain_url with the request path, merges extra headers, auth headers and login
 * post parameters, and sends the request through DownloadManagerForRESTAPI; backupConfig follows a
 * similar flow that subclasses drive. processCommandResponse reshapes JSON replies into a row
 * table or indented text according to the request's response type and path.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class  DeviceRESTAPIConnector 
{
    private static final Logger LOGGER = Logger.getLogger(DeviceRESTAPIConnector.class.getName());
	
	public static final String USERNAME 			= "username";
	public static final String USER 				= "user";
	public static final String PASSWORD				= "password";
	public static final String CLIENT_TOKEN			= "client_token";
	public static final String API_TOKEN			= "api_token";
	public static final String PROTOCOL				= "protocol";
	public static final String DOMAIN				= "domain";
	public static final String DOMAIN_URL			= "domain_url";
	public static final String DOMAIN_URL_INTERNAL	= "domain_internal";
	public static final String AUTH_PARAMS			= "auth_params";
	public static final String OPERATION			= "operation";
	public static final String RESOURCE_ID			= "resourceId";
	public static final String FILE_TYPE			= "fileType";
	public static final String FILE_CONTENTS		= "fileContents";
	public static final String API_URL 				= "apiURL";
	public static final String BACKUP_ENABLED		= "backupEnabled";
	public static final String POST_JSON_DATA		= "postJSONData";
	public static final String POST_DATA			= "postData";		
	public static final String REQUEST_TYPE			= "requestType";
	public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String NCM_EXTRA_RESPONSE   = "NCM_EXTRA_RESPONSE";
	public int configDiffMailDelay					= 10; 
	
	/**
	 * executeGenericOperation reads the DOMAIN_URL entry from this map, so it must be filled
	 * before any request; a missing entry makes the URL start with the text "null".
	 */
	Map<String, Object> restParams 	= new HashMap<>();
	/**
	 * Device identifier used to look up stored credentials in getDeviceConnectionParams.
	 */
	Long 				resourceId 	= null;
	String fileType, fileContents, operation;

        
        public DeviceRESTAPIConnector(Long resourceId)
        {
            this.resourceId = resourceId;               
        }
        
        
        
	public String getOperation() {
			return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getFileType() {
			return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileContents() {
			return fileContents;
	}
	public void setFileContents(String fileContents) {
		this.fileContents = fileContents;
	}


	/**
	 * Copies the stored credential map, so adding the default protocol leaves the map from the DB
	 * utility unchanged. "https" is added only when no protocol key exists.
	 */
	public final Map<String, Object> getDeviceConnectionParams() {

		Map<String, Object> cliConnectionParams = new HashMap<>(NCMConfigletDBUtil.getInstance().getRestCredentialsForDevice(resourceId));

		if( ! cliConnectionParams.containsKey(PROTOCOL) )
		{
			cliConnectionParams.put(PROTOCOL, "https");
		}

		return cliConnectionParams;
	}
	
	abstract void 	initRestParams( Map<String, Object> connParams );
	abstract boolean 			   	initLoginSession() throws DeviceRestAPIConnectionException;
	abstract void 					logout();
        /**
         * Public route to the package-private logout, so callers outside the package can end a
         * session.
         */
        public void logoutAnyExistingSession(){logout();}
	abstract String					getBackupURL();
	abstract HashMap<String, String>	getBackupParameters();
	abstract String 				backupConfig(String url, HashMap<String, String> postParams, Properties headerParams);
	abstract String 				processPostBackup( String backupResponse );
	abstract Properties 			getAuthHeaders();
	public abstract Map<String, Map<String, Object>> getSupportedOperations();


	/**
	 * The order matters: the old session is cleared before new parameters are read, and login runs
	 * only after initRestParams has filled restParams. A false login result becomes
	 * DeviceRestAPIConnectionException code 3; exceptions from the other steps propagate
	 * unchanged.
	 */
	public final void init() throws Exception {
		
                logoutAnyExistingSession();
		Map<String, Object> connParams = getDeviceConnectionParams();
		
		LOGGER.severe("############## connParams::::  "+ getParamsForLogging(connParams));
		
		initRestParams( connParams );
		if( ! initLoginSession() )
		{
			throw new DeviceRestAPIConnectionException(3);
		}
    }


	// Copy of the connection parameters with secrets removed, safe for logging
	private Map<String, Object> getParamsForLogging(Map<String, Object> connParams) {

		Map<String, Object>	cloned = new HashMap<>(connParams);
                cloned.remove("enablepassword");
                cloned.remove(PASSWORD);
		cloned.remove(CLIENT_TOKEN);
                cloned.remove(API_TOKEN);
		cloned.remove("access_token");	
		return cloned;
	}

	
	/**
	 * Runs on a request's post JSON before it is sent. The base returns the input unchanged,
	 * including null.
	 */
	public String processJSONDataForGeneralOperation( String json, NCMRestApiObject restApiObj ) throws DeviceRestAPIConnectionException
	{
		return json;
	}

	
	/**
	 * Chooses processing by response type; a null type becomes "", which falls to the default and
	 * returns the raw response. Any exception, such as a body that is not JSON, is logged and the
	 * raw response is returned.
	 */
	public String processCommandResponse( String response, NCMRestApiObject restApiObj ) 
	{
		String processed = null;
		try
		{
            String responseType = "";
            if(restApiObj.getResponseType()!=null)
            {
                responseType = restApiObj.getResponseType();
            }

			switch(responseType)
			{

			case "JSON_TO_TABLE":
				JSONObject devResponse 	= new JSONObject(response);
				String responsePath = restApiObj.getResponsePath(); 
				// The body is parsed before this check, so invalid JSON still ends in the catch
				// and returns the raw text.
				if(responsePath == null || responsePath.isEmpty())
				{
					return response;
				}
				// The path is a JSON array of step objects, one per nesting level, walked from
				// step 0.
				JSONArray jsonPathInfo 	= new JSONArray(responsePath);
				JSONArray jsonTable		= new JSONArray(); 
				getJSONTable(jsonTable , devResponse, null, jsonPathInfo, 0);
				processed = jsonTable.toString(2);
                break;
            case "JSON_TO_TEXT":
                StringBuilder builder = new StringBuilder();
                // Starts at indentation 1, so top-level keys get two leading spaces.
                getIntendTextForJson(builder,new JSONObject(response),1);
            	processed = builder.toString();
                break;
            default:
                processed = response;
            }
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in process Command Response :: ",e);
			processed = response;
		}

		return processed;
	}


    /**
     * Supplies the cookies sent with each request in executeGenericOperation; the base sends none.
     */
    public List<Cookie> getCookies() {
        return null;
    }
    
        /**
         * Walks jsonInput one path step per level, copying rowObject into a fresh row so sibling
         * branches do not share columns. For example, path
         * [{"key":"items"},{"type":"array"},{"values":["name","id"]}] over
         * {"items":[{"name":"a","id":1}]}: step 0 descends into items, step 1 visits each element,
         * and step 2 copies name and id, then emits {"name":"a","id":1} because it is the last
         * step.
         */
        public void getJSONTable(JSONArray jsonTable , Object jsonInput, JSONObject rowObject, JSONArray jsonPathInfoArr, int pathIndex)
    {
        JSONObject currentRowObject = new JSONObject();
        if(rowObject != null)
        {
            for(String key : rowObject.keySet()) 
            {
                Object nextObj = rowObject.get(key);
                currentRowObject.put(key, nextObj);
            }
        }
        // The copy happens before this check, so a call past the last step just returns; the call
        // that runs the final step is the one that adds the row.
        if(pathIndex>=jsonPathInfoArr.length())
        {
            return;
        }
        JSONObject jsonPathInfo = jsonPathInfoArr.getJSONObject(pathIndex);
        if(jsonPathInfo.has("type") && "array".equalsIgnoreCase(jsonPathInfo.getString("type")))
        {
            // An array step casts the input, so a non-array at this level throws;
            // processCommandResponse catches that and returns the raw response.
            JSONArray inputArrObj = (JSONArray)jsonInput;
            // With "index", only that element is followed; otherwise every element is walked with
            // the same parent row.
            if(jsonPathInfo.has("index")) {
                    int index = jsonPathInfo.getInt("index");
                    Object nextObj = inputArrObj.get(index);
                    getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
            }
            else {
                    for(int i=0 ; i< inputArrObj.length(); i++)
                    {
                            Object nextObj = inputArrObj.get(i);
                            getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
                    }
            }
        }
        else 
        {
            JSONObject inputObj = (JSONObject)jsonInput;
            boolean addKeyColumn = jsonPathInfo.has("keyColumn");
            String keyColumn = "";
            if(addKeyColumn) {
                    keyColumn = jsonPathInfo.getString("keyColumn");
            }
            if(jsonPathInfo.has("key")){
                Object nextObj = inputObj.get(jsonPathInfo.getString("key"));
                if(addKeyColumn) {
                    currentRowObject.put(keyColumn, jsonPathInfo.getString("key"));
                }
                if(jsonPathInfo.has("values")) {
                    JSONArray valuesKeys = jsonPathInfo.getJSONArray("values");
                    for(int i = 0 ; i < valuesKeys.length(); i++)
                    {
                        // A values entry is either a field name, copied under the same name, or an
                        // object mapping input field to column name; {"hostname":"Device"} stores
                        // the input's hostname as column Device. Fields absent from the input are
                        // skipped.
                        if(valuesKeys.get(i) instanceof JSONObject)
                        {
                                JSONObject valueObj = (JSONObject) valuesKeys.get(i);
                                for(String key : valueObj.keySet()) 
                                {
                                    String nextStr = valueObj.getString(key);
                                    if(inputObj.has(key)) 
                                    {
                                        currentRowObject.put(nextStr, (Object)inputObj.get(key));
                                    }
                                }
                        }
                        else 
                        {
                                if(inputObj.has(valuesKeys.getString(i))) 
                                {
                                        currentRowObject.put(valuesKeys.getString(i), (Object)inputObj.get(valuesKeys.getString(i)));
                                }
                        }
                    }
                }
                // Values are copied before descending, so they appear in every row produced below
                // this step.
                getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
            }
            else if(jsonPathInfo.has("values")){
                if(jsonPathInfo.has("values")) {
                    JSONArray valuesKeys = jsonPathInfo.getJSONArray("values");
                    for(int i = 0 ; i < valuesKeys.length(); i++)
                    {
                        if(valuesKeys.get(i) instanceof JSONObject)
                        {
                            JSONObject valueObj = (JSONObject) valuesKeys.get(i);
                            for(String key : valueObj.keySet()) 
                            {
                                String nextStr = valueObj.getString(key);
                                if(inputObj.has(key)) 
                                {
                                    currentRowObject.put(nextStr, (Object)inputObj.get(key));
                                }
                            }
                        }
                        else 
                        {
                            if(inputObj.has(valuesKeys.getString(i))) 
                            {
                                currentRowObject.put(valuesKeys.getString(i), (Object)inputObj.get(valuesKeys.getString(i)));
                            }
                        }
                    }
                }
            }else if(jsonPathInfo.has("valueobj")){
                // "valueobj" copies every field of the object into the row without descending
                // further.
                for(String key : inputObj.keySet()) 
                {
                    Object nextObj = inputObj.get(key);
                    currentRowObject.put(key, nextObj);
                }
            }
            else{
                // With "isDS", each key becomes a one-column row under keyColumn (empty name if
                // none given), and the method returns without adding the current row.
                if(jsonPathInfo.has("isDS")) {
                    for(String key : inputObj.keySet()) 
                    {
                        JSONObject temp = new JSONObject();
                        temp.put(keyColumn, key);
                        jsonTable.put(temp);
                    }
                    return;
                }
                // Each key is written to keyColumn when given, and its value is walked by the next
                // step; each child call copies the row first, so overwriting the key column here
                // does not affect rows already emitted.
                for(String key : inputObj.keySet()) 
                {
                    Object nextObj = inputObj.get(key);
                    if(addKeyColumn) {
                            currentRowObject.put(keyColumn, key);
                    }
                    getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
                }
            }
        }
        // When this is the last step, exactly one row is added here, even after iterating keys or
        // elements, except in the isDS case.
        if(pathIndex == jsonPathInfoArr.length()-1)
        {
            jsonTable.put(currentRowObject);
        }
        return;
    }

	public final CloseableHttpResponse executeGenericOperation(NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException
	{
		String apiURL = restApiObj.getUrl();
		// A missing URL fails with code 5; missing call parameters fail with code 7 below.
		if(apiURL == null)
		{
			throw new DeviceRestAPIConnectionException(5);
		}
		ArrayList<String> missingParams = getMissingCallParameters( apiURL );
		
		if( ! missingParams.isEmpty() )
		{
			throw new DeviceRestAPIConnectionException(7, missingParams);
		}
		
		int    requestType 	= restApiObj.getRequestType();
		Properties authHeaders  = getAuthHeaders();
		if(authHeaders  == null)
		{
			authHeaders  = new Properties(); 
		}
		
		Properties headers 	= getExtraHeaders( requestType );
		if( headers == null )
		{
			headers = new Properties(); 
		}
		
		// Auth headers are merged last, so they replace any extra header with the same name.
		headers.putAll( authHeaders );
		String jsonData = restApiObj.getPostJsonData();
		// A non-null post body is parsed here, so it must be valid JSON. When it has
		// PROCESS_IN_CONNECTOR, the normal request is skipped and processInConnector handles it;
		// the base returns null.
		if(jsonData != null) {
		    JSONObject jsonObject = new JSONObject(jsonData);
		    if(jsonObject.has("PROCESS_IN_CONNECTOR")) {
			return processInConnector(restApiObj);
		    }
		}
		String postJSONData = (String)processJSONDataForGeneralOperation(jsonData, restApiObj);
		// The processed body replaces the original on restApiObj, so the request object holds what
		// is sent.
		restApiObj.setPostJsonData(postJSONData);
		String domainURL = (String) restParams.get(DOMAIN_URL);
		String completeURL = domainURL + apiURL; 
		HashMap<String, String> postData = null;
		if( restApiObj.getPostData() != null)
		{
		    // The request's own map is used, so login parameters are added to it in place and
		    // replace same-named request values.
		    postData = (HashMap<String, String>) restApiObj.getPostData();
		}
		HashMap<String, String> loginPostData = getLoginPostParameters();
		loginPostData  = processLoginPostParameters(loginPostData,requestType);
		if( postData != null)
		{
		    if( loginPostData != null ) {
			postData.putAll( loginPostData );
		    }
		}
		else 
		{
		    // With no request post data, the login map is used as is, possibly null.
		    postData = loginPostData;
		}
                int connectionTimeout = restApiObj.getConnectionTimeout();
                int readTimeout = restApiObj.getReadTimeout();
		try 
		{
			CloseableHttpResponse response;
                  
			response = (CloseableHttpResponse) DownloadManagerForRESTAPI.getInstance().connectURL( completeURL , postData, postJSONData, headers, requestType,connectionTimeout,readTimeout,getCookies());
			// The success flag is passed to postExecutionOperation before the response is
			// returned.
			postExecutionOperation(DownloadManagerForRESTAPI.isValidResponse(response), requestType, restApiObj);
			return response;
		} 
		catch (IOException e) 
		{
			// An IOException from the connection becomes code 9, carrying its message.
			throw new DeviceRestAPIConnectionException(9, e.getMessage());
		}
	}
	
	public	CloseableHttpResponse processInConnector(NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException {
	    return null;
	}
	
	private ArrayList<String> getMissingCallParameters(String apiURL) 
	{
		
		ArrayList<String> missingParams 	= new ArrayList<String>();
		
		return missingParams;
	}

	public void postExecutionOperation(boolean isSuccess, int requestType, NCMRestApiObject restApiObj) {
	    
	}

	public Properties getExtraHeaders()
	{
		return null;
	}
	
	/**
	 * The base ignores the request type and delegates to the no-argument version, so subclasses
	 * may override either one.
	 */
	public Properties getExtraHeaders( int requestType )
	{
		return getExtraHeaders();
	}
	
	/**
	 * Gets the URL, backup parameters and headers from the subclass, merges login parameters over
	 * the backup parameters in place, then passes the raw reply to processPostBackup.
	 * processLoginPostParameters is not applied here.
	 */
	public String backupConfig()
	{
		String url		= getBackupURL();
		HashMap<String, String> postData 	= getBackupParameters();
		HashMap<String, String> loginPostData 	= getLoginPostParameters();
		if( postData != null)
		{
		    if( loginPostData != null ) {
			postData.putAll( loginPostData );
		    }
		}
		else 
		{
		    postData = loginPostData;
		}
		Properties headers = getBackupHeaders();
		
		String backupResponseData = backupConfig( url, postData, headers );
		
		return processPostBackup( backupResponseData );
	}


	abstract Properties getBackupHeaders();
	
	abstract boolean uploadConfig() throws DeviceRestAPIConnectionException;
	
	public NCMRestApiObject getInterfaceApiObject()
	{
		return null;
	}
	public JSONArray processInterfaceResponse(String responseStr){
		return null;
	}
    /**
     * An array writes nothing itself; each element is written at the same indentation. Each object
     * key starts a new line indented two spaces per level, and a scalar value appends " : value".
     * For example, {"a":{"b":1}} at level 1 gives "\n  a\n    b : 1".
     */
    public void getIntendTextForJson(StringBuilder builder, Object json,int indentation) {
        if(json instanceof JSONArray) {
            JSONArray array = (JSONArray)json;
            for(int i = 0 ; i < array.length(); i++)
            {
                Object jsonObj = array.get(i);
                getIntendTextForJson(builder,jsonObj,indentation);
            }
        }else if(json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)json;
            for(String key : jsonObj.keySet()) 
            {
                Object jsonO = jsonObj.get(key);
                builder.append("\n");
                for(int i = 0; i < indentation; i++) {
                    builder.append("  ");
                }
                builder.append(key);
                getIntendTextForJson(builder,jsonO,indentation+1);
            }
            return;
        }else {
            builder.append(" : ").append(json.toString());
        }
    }
    
   /**
    * Lets a subclass adjust login post parameters per request type inside executeGenericOperation;
    * the base returns the map unchanged.
    */
   public HashMap<String, String> processLoginPostParameters( HashMap<String, String> loginPostParams, int requestType )
	{
		return loginPostParams;
	}


	abstract HashMap<String,String> getLoginPostParameters();
}
