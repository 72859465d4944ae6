/*
 * Runs REST requests against a device for one resource and turns device replies into selectable
 * lists for configuration parameters. Request types are normalised to codes 1 to 4 (GET, POST,
 * PUT, DELETE). Each request is built as an NCMRestApiObject and run through an NCMGenericRestApi
 * bound to the resource id. getDataSources fetches several URLs in one execute call and reshapes
 * each reply into a JSONArray keyed by URL. mergeParamDataSource then walks a parameter map tree
 * and attaches filtered lists under "datasource". For CLI-driven sources, getCLIDataSource returns
 * the raw reply text and addCLIDataSourceToParam parses and attaches it.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Util class to define diff operations of rest api connector
 */
public class DeviceRESTAPIConnectorUtil {
    private static final Logger LOGGER=Logger.getLogger(DeviceRESTAPIConnectorUtil.class.getName());
    /**
     * Created on the first getInstance call; the class keeps no other per-instance state, so every
     * caller shares this one object.
     */
    private static DeviceRESTAPIConnectorUtil instance=null;
    
    public static final String OPERATION_BACKUP="Backup";
    public static final String OPERATION_UPLOAD="Upload";
    public static final String OPERATION_GENERAL="General";
    public static final String OPERATION_SCRIPT_EXECUTION="ScriptExecution";
    public static final String OPERATION_GET_HARDWARE="GetHardwareProp";
    public static final String OPERATION_SYNC_CONFIG="CopyRunningToStartup";
    public static final String OPERATION_ENABLE_CHANGE_DETECTION="EnableChangeTracking";
    public static final String OPERATION_DISABLE_CHANGE_DETECTION="DisableChangeTracking";

    /**
     * The percent-encoded form of the '|' character, for building URLs that carry a pipe.
     */
    public static final String ENCODED_PIPELINE="%7C";

    public static final String REST_TEMPLATE_FORTIOSV6 = "FortiOS";
    
    /**
     * Key that names the chosen authorization type; its values are the Session and Token constants
     * below.
     */
    public static final String AUTHORIZATION_SELECTED_AUTH_TYPE = "authtype";
    public static final String AUTHORIZATION_TYPE_SESSION_BASED = "Session";
    public static final String AUTHORIZATION_TYPE_TOKEN_BASED = "Token";

    public static final String MASKED_PASSWORD_VALUE = "PASSWORD_CANT_BE_SHOWN_FOR_SECURITY_PURPOSE";
    
    private DeviceRESTAPIConnectorUtil(){
        
    }
    
    public static DeviceRESTAPIConnectorUtil getInstance(){
        if(instance==null){
            instance=new DeviceRESTAPIConnectorUtil();
        }
        return instance;
    }
        
    
    /**
     * An Integer is returned as is, with no range check, so Integer 7 comes back as 7. A String
     * goes through getRequestType, so "2" gives 2 and "PUT" gives 3. Any other type fails with a
     * ClassCastException.
     */
    public int getCheckRequestType(Object requestType)throws DeviceRestAPIConnectionException{
        if(requestType instanceof Integer){
            return (int)requestType;
        }
        return getRequestType((String)requestType);
    }
    /**
     * A numeric string is parsed first; if parsing fails, the method-name mapping is used instead.
     * The 1 to 4 range is then enforced, so "9" throws with code 8 and parameter 9. "PATCH" maps
     * to 1 and is accepted as GET. A null string reaches the switch in the fallback and ends in a
     * NullPointerException.
     */
    public int getRequestType(String requestTypeStr)throws DeviceRestAPIConnectionException{
       int requestType =1;
       try{
           requestType = Integer.parseInt(requestTypeStr);
       }catch(Exception e){
          requestType = getRequestType(requestTypeStr,true);
       }
       if(requestType>=1 && requestType<=4) return requestType;
       throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_INVALID_REQUEST_TYPE, requestType);
    }
    /**
     * Matching is exact and case-sensitive, so "get" falls through to 1 like any unknown name.
     * This path never yields a value outside 1 to 4. The boolean only selects this overload and is
     * not read.
     */
    public int getRequestType(String requestTypeStr, boolean stringValue)throws DeviceRestAPIConnectionException{
       switch(requestTypeStr){
            case "GET":return 1;
            case "POST":return 2;
            case "PUT":return 3;
            case "DELETE": return 4;
      }
      return 1;
    }
    /**
     * Sends one request and returns its single response. The response path and type are set before
     * execute so the request carries them.
     */
    public NCMRestApiResponseObject execAPIURL(Long resourceId,String apiURL,HashMap<String, String> postData, String post_Json_data,String responseType, String responsePath,Integer requestType) throws Exception{
        NCMRestApiObject restApiobj = new NCMRestApiObject(apiURL,requestType, post_Json_data, postData);
        NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId,restApiobj);
        restApiobj.setResponsePath(responsePath);
        restApiobj.setResponseType(responseType);
        NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
        return response.getSingleResponse();
    }
     /**
      * Sends one request with form data and no JSON body. The response type and path keep whatever
      * defaults NCMRestApiObject has.
      */
     public NCMRestApiResponseObject execAPIURL(Long resourceId,String apiURL,HashMap<String, String> postData,Integer requestType) throws Exception{
        NCMRestApiObject restApiobj = new NCMRestApiObject(apiURL,requestType, null, postData);
        NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId,restApiobj);
        NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
        return response.getSingleResponse();
    }
    
    /**
     * Fails with NCMException when the resource has no stored REST credentials. Otherwise it
     * queues one GET per URL on a single NCMGenericRestApi, so all of them run in one execute
     * call. Only URLs whose request succeeded with a non-empty body appear in the result. An empty
     * set returns an empty object without contacting the device.
     */
    public JSONObject getDataSources(Long resourceId,Set<String> datasourceSet)throws Exception{
        if(!NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)){
            throw new NCMException("REST Credentials not provided");
        }
        JSONObject returnJSON = new JSONObject();
        NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);
        Iterator<String> datasourceItr = datasourceSet.iterator();
        while(datasourceItr.hasNext()){
            String apiURL = datasourceItr.next();
            NCMRestApiObject restApiObj=new NCMRestApiObject(apiURL,1);
            restApi.addRestApiObject(restApiObj);
        }
        if(restApi.getRestApiObjects().size()>0){
            NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
            if(response!=null){
                Set<String> uniqueSet=response.keySet();
                for(String url : uniqueSet){
                    NCMRestApiResponseObject responseObj = response.get(url);
                    Boolean status = responseObj.isSuccess();
                    if(status){
                        String responseStr = responseObj.getResponse();
                        if(responseStr!=null && responseStr.length()>0){
                            try{
                                    // A reply that is already a JSON array is stored unchanged.
                                    returnJSON.put(url, new JSONArray(responseStr));
                            }catch(Exception e){
                                try{
                                    JSONObject dsObjects = new JSONObject(responseStr);
                                    JSONArray arrayJSON = new JSONArray();
                                    // An object with exactly one key whose value is an array, such
                                    // as {"results":[...]}, is unwrapped and that array is stored.
                                    if (dsObjects.keySet().size()==1){
                                        Object jsonArrObj = dsObjects.get(dsObjects.keys().next());
                                        if (jsonArrObj instanceof JSONArray){
                                            returnJSON.put(url, (JSONArray)jsonArrObj);
                                            continue;
                                        }
                                    }
                                    // Otherwise each key becomes one list entry. An object value
                                    // gets a "dsKey" field, so {"a":{"x":1}} gives
                                    // [{"x":1,"dsKey":"a"}]. A non-object value becomes a
                                    // placeholder, so {"b":5} gives
                                    // {"q_origin_key":"b","name":"b"}.
                                    for(String dsKey : dsObjects.keySet()){
                                        try{
                                            JSONObject dsObject = dsObjects.getJSONObject(dsKey);
                                            dsObject.put("dsKey", dsKey);
                                            arrayJSON.put(dsObject);    
                                        }
                                        catch(Exception exe){
                                            JSONObject dsObject = new JSONObject();
                                            dsObject.put("q_origin_key", dsKey);
                                            dsObject.put("name", dsKey);
                                            arrayJSON.put(dsObject);
                                        }
                                    }
                                    returnJSON.put(url, arrayJSON);
                                }
                                catch(Exception e2){
                                    // A body that is neither an array nor an object is logged and
                                    // skipped; the remaining URLs are still processed.
                                    LOGGER.log(Level.SEVERE, "Device response must be in a JSONObjecy / JSONArray format",e2);
                                }

                            }
                        }
                    }
                }
            }
        }

        return returnJSON;
    }
    /**
     * Enriches the parameter map in place. A map that has "dsArray" and is not flagged with
     * isCLIDS "true" gets a "datasource" array of {dsName, dsList} entries. Any inline "options"
     * come first, then one entry per dsArray item whose URL was fetched. Nested "children" are
     * then handled recursively. Exceptions are logged, not thrown.
     */
    public void mergeParamDataSource(Map dbParam,JSONObject dataSources){
        if (dbParam!=null){
            if (dbParam.containsKey("dsArray") && !"true".equalsIgnoreCase((String)dbParam.get("isCLIDS"))){
                try{
                    JSONArray paramDataSourceJSON = new JSONArray();
                    boolean removeoptions=false;
                    try{
                        if(dbParam.containsKey("options") && dbParam.get("options") instanceof JSONArray){
                            JSONArray optionsArr=(JSONArray)dbParam.get("options");
                            if(optionsArr.length()>0){
                            JSONObject json=new JSONObject();
                            json.put("dsName", "");
                            
                            // Each option is rewritten in place: its name moves to q_origin_key
                            // and its displayName becomes name. For example,
                            // {name:"p1",displayName:"Port 1"} becomes {name:"Port
                            // 1",q_origin_key:"p1",displayName:"Port 1"}. The entry's dsName is
                            // left empty.
                            for (int i = 0; i < optionsArr.length(); i++) {
                                JSONObject jsonObject = optionsArr.getJSONObject(i);
                                jsonObject.put("q_origin_key", jsonObject.get("name"));
                                jsonObject.put("name", jsonObject.get("displayName"));
                            }
                                json.put("dsList", optionsArr);
                                paramDataSourceJSON.put(json);
                                removeoptions=true;
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.SEVERE,"Exception is:",e);
                    }
                    JSONArray dsArray = (JSONArray) dbParam.get("dsArray");
                    for (int i = 0; i < dsArray.length(); i++) {
                        JSONObject jsonObject = dsArray.getJSONObject(i);
                        String dsurl=jsonObject.getString("url");
                        // A URL missing from dataSources, for example because its fetch failed,
                        // contributes no entry.
                        if (dataSources.has(dsurl)){
                            JSONObject json=new JSONObject();
                            json.put("dsName", jsonObject.get("displayName"));
                            JSONArray dsREsultArray = dataSources.getJSONArray(dsurl);
                            // The item's own q_origin_key and name values are handed to
                            // filterJSONArray to shape the fetched list before it is stored.
                            HashMap<String, String> fields = new HashMap<String, String>();
                            fields.put("q_origin_key", jsonObject.getString("q_origin_key"));
                            fields.put("name", jsonObject.getString("name"));
                            dsREsultArray = NCMAPIUtil.getInstance().filterJSONArray(dsREsultArray, fields);
                            json.put("dsList", dsREsultArray);
                            paramDataSourceJSON.put(json);
                        }
                    }
                    // Replaces any earlier "datasource" value. "options" is removed only after it
                    // has been converted and stored here.
                    dbParam.put("datasource", paramDataSourceJSON);
                    if(removeoptions)
                        dbParam.remove("options");
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE,"Exception is:",e);
                }
            }
            if (dbParam.containsKey("children")){
                try{
                    List children = (List)dbParam.get("children");
                    // Each child's own call catches its exceptions. Only a child that is not a Map
                    // stops the loop for the remaining siblings.
                    for (int index=0;index<children.size();index++){
                        Map paramObj = (Map)children.get(index);
                        mergeParamDataSource(paramObj, dataSources);
                    }
                }
                catch(Exception e){
                    LOGGER.log(Level.SEVERE,"Exception is:",e);
                }
            }
        }
    }
    /**
     * Uses only the first dsArray entry's URL, with the request type read from cliDSRT. The
     * response type defaults to TEXT and the path to empty. It returns the raw reply text, or null
     * when there is no response, the call is unsuccessful, or any exception is thrown inside the
     * try. A missing dsArray or URL throws before the try.
     */
    public String getCLIDataSource(Long resourceId,Map param){
         String responseType = "TEXT";
         String responsePath = "";
         if (param.containsKey("RESPONSE_TYPE")){
             responseType = (String)param.get("RESPONSE_TYPE");
         }
         if (param.containsKey("RESPONSE_PATH")){
             responsePath = (String)param.get("RESPONSE_PATH");
         }
         String requestTypeStr = (String)param.get("cliDSRT");
        JSONArray dsArray = (JSONArray) param.get("dsArray");
        JSONObject ds = dsArray.getJSONObject(0);
        String apiURL = ds.getString("url");
        try{
            String templateContent = (String)param.get("CLITEMPLATE");
            JSONObject post_json_data = null;
            // Each template line becomes one element of "cmds", so "show a\nshow b" gives
            // {"cmds":["show a","show b"]}. A '\r' from CRLF input stays on its line. Without a
            // template no body is sent.
            if (templateContent!=null){
                post_json_data = new JSONObject();
                String[] configlines = templateContent.split("\n");
                JSONArray jsonArray = new JSONArray();
                for(int i=0;i<configlines.length;i++){
                    jsonArray.put(configlines[i]);
                }
                post_json_data.put("cmds", jsonArray);
            }
            NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);
            NCMRestApiObject restApiObj = new NCMRestApiObject(apiURL,getRequestType(requestTypeStr),(post_json_data==null?null:post_json_data.toString()),(String)null);
            restApiObj.setResponsePath(responsePath);
            restApiObj.setResponseType(responseType);
            restApi.addRestApiObject(restApiObj);
            NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
            if (response==null){
                return null;
            }
            NCMRestApiResponseObject responseObj = response.getSingleResponse();
            if (!responseObj.isSuccess()){
                return null;
            }
            return responseObj.getResponse();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Parses the reply text as a JSON array and filters it with the first dsArray entry's
     * q_origin_key and name values. It then sets "datasource" to one {dsName, dsList} entry. Since
     * the put comes last, any failure, such as text that is not an array, is printed and leaves
     * dbParam unchanged.
     */
    public void addCLIDataSourceToParam(Map dbParam,String dataSource){
        try{
            JSONArray paramDataSourceJSON = new JSONArray();
            JSONArray dsArray = (JSONArray) dbParam.get("dsArray");
            JSONObject jsonObject = dsArray.getJSONObject(0);
            JSONObject json=new JSONObject();
            json.put("dsName", jsonObject.get("displayName"));
            JSONArray dsREsultArray = new JSONArray(dataSource);
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("q_origin_key", jsonObject.getString("q_origin_key"));
            fields.put("name", jsonObject.getString("name"));
            dsREsultArray = NCMAPIUtil.getInstance().filterJSONArray(dsREsultArray, fields);
            json.put("dsList", dsREsultArray);
            paramDataSourceJSON.put(json);
            dbParam.put("datasource", paramDataSourceJSON);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
