/*
 * Holds per-URL results of a batch REST call beside an overall success flag and message. Entries
 * are added by URL through addResponse, and getSingleResponse serves callers that sent one
 * request.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.NCMException;

import java.util.HashMap;
import java.util.Set;

public class NCMGenericRestApiResponse extends NCMRestApiResponse {

    /**
     * Keyed by request URL; the three-argument constructor may set it to null.
     */
    private HashMap<String, NCMRestApiResponseObject> responseMap = null;

    public NCMGenericRestApiResponse(boolean success, String statusMsg) {
        super(success, statusMsg);
        responseMap = new HashMap<>();
    }

    public NCMGenericRestApiResponse(boolean success, String statusMsg, HashMap<String, NCMRestApiResponseObject> responseMap) {
        super(success, statusMsg);
        this.responseMap = responseMap;
    }

    public HashMap<String, NCMRestApiResponseObject> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(HashMap<String, NCMRestApiResponseObject> responseMap) {
        this.responseMap = responseMap;
    }

    public void addResponse(String url, NCMRestApiResponseObject response){
        responseMap.put(url, response);
    }

    /**
     * An empty map yields an entry built from the overall status, with the message reused as the
     * response text. Exactly one entry returns that entry. A null map or more than one entry
     * throws NCMException.
     */
    public NCMRestApiResponseObject getSingleResponse() throws NCMException {
        if(responseMap != null && responseMap.size() == 0){
            return  new NCMRestApiResponseObject(this.isSuccess(), this.getStatusMsg(), this.getStatusMsg());
        }
        if( responseMap != null && responseMap.size() == 1)
            return responseMap.values().iterator().next();
        else throw new NCMException("Either there is no response or more than one response. Cannot return single response in this case.");
    }

    public NCMRestApiResponseObject get(String url) {
        return this.responseMap.get(url);
    }

    public Set<String> keySet() {
        return this.responseMap.keySet();
    }
}
