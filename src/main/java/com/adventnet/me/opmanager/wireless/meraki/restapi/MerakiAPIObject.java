/*
 * Wraps one MerakiAPINames call as a GET request for the REST layer. The constant's name becomes
 * the request name, which the executor queue uses to find this call's entry in the response map,
 * and the URL is resolved by the enum. Every constructor sets the API key and User-Agent headers.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.util.Map;

public class MerakiAPIObject extends RESTAPIObject {
    private MerakiAPINames merakiAPIName = null;
    
    public MerakiAPIObject(MerakiAPINames apiName, String apiKey, final Map<String,String> urlBlockParams, Map<String, Object> requestParams) {
        super(apiName.name(), apiName.getUrl(urlBlockParams), "GET");
        this.merakiAPIName = apiName;
        this.requestHeaders.put("X-Cisco-Meraki-API-Key", apiKey);
        this.requestHeaders.put("User-Agent","OpManager CalvoDex");
        this.requestParams.putAll(requestParams);
    }
    
    public MerakiAPIObject(MerakiAPINames apiName, String apiKey, final Map<String,String> urlBlockParams){
        super(apiName.name(), apiName.getUrl(urlBlockParams), "GET");
        this.merakiAPIName = apiName;
        this.requestHeaders.put("X-Cisco-Meraki-API-Key", apiKey);
        this.requestHeaders.put("User-Agent","OpManager CalvoDex");
    }
    
    /**
     * Takes the raw template, so a constant with placeholders keeps its braces in the URL here
     * instead of throwing.
     */
    public MerakiAPIObject(MerakiAPINames apiName, String apiKey){
        super(apiName.name(), apiName.getUrl(), "GET");
        this.merakiAPIName = apiName;
        this.requestHeaders.put("X-Cisco-Meraki-API-Key", apiKey);
        this.requestHeaders.put("User-Agent","OpManager CalvoDex");
    }
    
    public void setRequestParams(String key, String value){
        this.requestParams.put(key, value);
    }
    
    public Object getRequestParams(String key){
        return this.requestParams.get(key);
    }
    
    /**
     * Returns the resolved URL, not the template.
     */
    public String getAPIURLKey(){
        return this.url;
    }
    
    public MerakiAPINames getMerakiAPIName(){
        return this.merakiAPIName;
    }
    
}
