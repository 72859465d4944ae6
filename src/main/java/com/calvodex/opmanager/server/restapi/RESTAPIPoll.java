/*
 * Polls one polled data item over REST. A provider calls init with the API definitions, then
 * setInstanceBuilder, login, processRequest and saveData, in that order. setInstanceBuilder turns
 * the stored credentials into the builder that executeAPI passes with each request. processRequest
 * runs the preProcessAPI, executeAPI and processResponse hooks for each API. The base hooks do
 * nothing, and this class never adds to resultObj, which saveData writes into the shared
 * CollectedInfo before handing it to StoreData.
 */
package com.calvodex.opmanager.server.restapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RESTAPIPoll {
    
    protected String type;
    protected String vType;
    protected PolledData pd;
    /**
     * API definitions to run, keyed by id; processRequest walks them in the map's own iteration
     * order.
     */
    protected Map<Long,RESTAPIObject> apiMap;
    protected RESTAPIInstanceBuilder builder=null;
    /**
     * Shared by every value that saveData records. Its agent and timestamp are fixed in the
     * constructor, so all values of one poll carry the time the poller was created.
     */
    protected CollectedInfo colInfo=new CollectedInfo();
    protected Map<String, RESTAPIResult> resultObj = new java.util.HashMap<>();
    protected Map<Long, RESTAPIResult> resultPdObj = new java.util.HashMap<>();
            
    public RESTAPIPoll(PolledData pd)
    {
        this.pd=pd;
        colInfo.setAgent(pd.getAgent());
        colInfo.setTime(System.currentTimeMillis());
    }
    
    public void init(Map<Long,RESTAPIObject> apiMap)
    {
        this.apiMap=apiMap;
    }
    
    public void setType(String type, String vType)
    {
        this.type=type;
        this.vType=vType;
    }

    /**
     * The default login always reports success. The provider goes on to processRequest only when
     * the returned text equals success, ignoring case.
     */
    public String login() throws Exception{
        return "success";
    }

    public boolean logout() throws Exception{
        return true;
    }
    
    /**
     * Builds the connection from stored credentials. The reporting server, or the agent when that
     * is null or empty, selects both the host to poll and the credential record for this group.
     * For example, a null reporting server with agent A uses A for both lookups.
     */
    public void setInstanceBuilder() throws Exception
    {   
        String groupName=pd.getGroupName();
        String reportServer=pd.getReportingServer();
        reportServer=reportServer!=null&&!reportServer.isEmpty()?reportServer:pd.getAgent();
        String hostName = APIUtil.getInstance().getPollUsing(reportServer);
        Map<String, Object> credentialDetails = RESTAPIUtil.getInstance().getRESTAPICredentialDetails(reportServer, groupName);
        Integer port = (Integer) credentialDetails.get("port");
        String protocol = (String) credentialDetails.get("protocol");
        String authType = (String) credentialDetails.get("authType");
        String model = (String) credentialDetails.get("model");
        Map<String,String> authParams=new HashMap<String,String>();
        authParams.put("authType",authType);
        // The auth type is compared ignoring case. Key auth sends only apiKey, and every other
        // type sends userName and password.
        if(authType.equalsIgnoreCase("RESTAPIKeyAuth"))
        {
              String apiKey = (String) credentialDetails.get("apiKey");
              authParams.put("apiKey", apiKey);
        }
        else
        {
           String userName = (String) credentialDetails.get("userName");
           String password = (String) credentialDetails.get("password");
           authParams.put("userName", userName);
           authParams.put("password", password);
        }
        // A missing timeout entry throws here, before builder is set, and the provider's catch
        // then ends this poll.
        String timeout = credentialDetails.get("timeout").toString();
        authParams.put("timeout",timeout);
        // The port is passed as text, so a null port becomes the string null.
        builder = new RESTAPIInstanceBuilder(hostName, port + "", protocol, model, authParams);
    }

    public void processRequest() throws Exception
    {   
        // A failure in one API's preProcessAPI or processResponse hook propagates out and stops
        // the remaining APIs, while executeAPI itself never throws.
        Iterator<Map.Entry<Long, RESTAPIObject>> apiIterator =apiMap.entrySet().iterator();
        while(apiIterator.hasNext())
        {       
            Map.Entry<Long,RESTAPIObject> apiEntry=apiIterator.next();
            RESTAPIObject restAPIObj=apiEntry.getValue();
            preProcessAPI(restAPIObj, pd);
            // A failed request yields null content, and processResponse is still called with it.
            String responseContent=executeAPI(restAPIObj);
            processResponse(restAPIObj, responseContent);   
        }
    }
    
    protected String executeAPI(RESTAPIObject restAPIObj)
    {
        String responseContent=null;
            try 
            {
                // Errors are logged with the API name and turned into a null result instead of
                // being thrown.
                responseContent=RESTAPIExecutor.getInstance().sendAPI(restAPIObj,builder);
            } 
            catch (Exception ex) 
            {
                RESTAPILogger.error("Exception occurred while executing the API"+restAPIObj.apiName,ex);
            }
            return responseContent;
    }

    protected void preProcessAPI(RESTAPIObject restAPIObj, PolledData pd)
    {
        
    }
    

    protected Map<String,RESTAPIResult> processResponse(RESTAPIObject restAPIObj,String responseContent)
    {  
        return null;
    }

    protected boolean saveData() {
        // Each entry maps instances to values of one data type. A failure in one entry is logged
        // and the rest are still stored.
        Iterator<Map.Entry<String,RESTAPIResult>> itr=resultObj.entrySet().iterator();
        RESTAPILogger.debug("RESTAPIPoll saveData ["+pd.getName()+"]"+resultObj);
		while(itr.hasNext()){
            try{
                Map.Entry<String,RESTAPIResult> entry=itr.next();
                RESTAPIResult result=entry.getValue();
                int dataType=result.dataType;
                Map dataMap=result.dataMap;
                MultiplePolledData mpd = null;
                if(pd.getIsMultiplePolledData()){
                    try{
                        mpd = (MultiplePolledData)pd;
                    }
                    catch(ClassCastException cce){
                        mpd = new MultiplePolledData();
                        mpd.setId(pd.getId());
                        mpd.setProperties(pd.getProperties());
                    }
                }
                // Values are looked up by the instance's string form, so dataMap keys must match
                // their toString. A failing instance is printed and skipped.
                for(Object instance:dataMap.keySet()){   //can be multiple
                  try{
                                    
                    String instanceString = instance.toString();
						// Type 2 stores text capped at 200 characters, type 1 a long, and anything
						// else a double. A 250-character value keeps its first 200.
						if(dataType==2){
							String value=dataMap.get(instanceString).toString();
							if(value.length()>200){
								value=value.substring(0, 200);
							}
							colInfo.setValue(pd,value,instanceString);
						}
						else if(dataType==1){
							// This cast unboxes only a Long; any other type, such as an Integer,
							// throws and skips the instance.
							long value=(long)dataMap.get(instance.toString());
							colInfo.setValue(pd,value,instanceString);
						}else{
							// Likewise, this cast needs a Double value.
							double value=(double)dataMap.get(instance.toString());                      
                        colInfo.setValue(pd,value,instanceString);
                    }
                  }
                  catch(Exception e){
                        e.printStackTrace();
                    }
                }
                             
            }
            catch(Exception ex){
                RESTAPILogger.error("Exception occurred while saving API data in collectedinfo",ex);
            } 
        }
        // StoreData is created once, after all result entries have been set into colInfo.
        if(!resultObj.isEmpty()){
            try{
                colInfo.getAllPolledData();
                new StoreData(colInfo);
            }
            catch(Exception ex){
                RESTAPILogger.error("Exception occurred while saving API data in collectedinfo",ex);
            }
        }
        // Returns true even when entries or the store failed; such failures show only in the log.
        return true;
    }
}
