/*
 * Runs a batch of caller-built REST requests through a device connector and collects one result
 * per request. invokeApi sends each NCMRestApiObject in list order through executeGenericOperation
 * and lets the connector post-process the body. It files each outcome in an
 * NCMGenericRestApiResponse keyed by request URL. A failed request is recorded in its own entry
 * and does not stop the others.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMGenericRestApi extends NCMRestApi {

    private static final Logger LOGGER = Logger.getLogger(NCMGenericRestApi.class.getName());

    /**
     * Filled through the constructor or addRestApiObject before invokeApi runs.
     */
    List<NCMRestApiObject> restApiObjects = new ArrayList<>();

    public NCMGenericRestApi(Long resourceId) {
        super(resourceId);
    }

    public NCMGenericRestApi(Long resourceId, NCMRestApiObject restApiObject) {
        super(resourceId);
        this.restApiObjects.add(restApiObject);
    }

    public List<NCMRestApiObject> getRestApiObjects() {
        return restApiObjects;
    }

    public void addRestApiObject(NCMRestApiObject restApiObj) {
        this.restApiObjects.add(restApiObj);
    }

    @Override
    void initData(DeviceRESTAPIConnector connector) {
    }

    /**
     * The overall response is marked successful even when single requests fail, because
     * per-request success lives in each entry. An empty list gives an unsuccessful response with a
     * null map. Requests sharing a URL overwrite each other, and the last one wins.
     */
    @Override
    NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector) {
        if(restApiObjects==null || restApiObjects.isEmpty()) {
            return new NCMGenericRestApiResponse(false, "No RestApi Objects found in the request object", null);
        }
        NCMGenericRestApiResponse response = new NCMGenericRestApiResponse(true, "");
        for(NCMRestApiObject restApiObject:restApiObjects){
            String statusMsg="";
            boolean success; String responseStr; String apiURL = restApiObject.getUrl();

            try {

                CloseableHttpResponse httpResponse = connector.executeGenericOperation(restApiObject);
                // An invalid reply is closed and raised with its status code and message, or as
                // code 13 when no reply came back. The catch below records either as a failed
                // entry.
                if(!DownloadManagerForRESTAPI.isValidResponse(httpResponse)){
                    if(httpResponse != null) {
                        responseStr = httpResponse.getResponseMessage();
                        httpResponse.close();
                        throw new DeviceRestAPIConnectionException(httpResponse.getResponseCode(), responseStr);
                    }
                    throw new DeviceRestAPIConnectionException(13);
                }

                try {
                String rsp;
                try{
                    // If the body cannot be read, the status message is used as the response text.
                    rsp = httpResponse.getResponseString();
                } catch(Exception ignored){
                    rsp = httpResponse.getResponseMessage();
                }

                success = true;
                responseStr = connector.processCommandResponse(rsp, restApiObject);

                // The first value of this header, when present, is appended after " :::: ".
                if(httpResponse.getHeader("NCM_EXTRA_RESPONSE") != null) {
                    String extraResponse = httpResponse.getHeader("NCM_EXTRA_RESPONSE").get(0);
                    if (extraResponse != null) {
                        responseStr = responseStr + " :::: " + extraResponse;
                    }
                }
                } finally {
                    httpResponse.close();
                }
            }
            catch (Exception e){
                success = false;
                statusMsg = e.getMessage();
                responseStr = e.getMessage();
                LOGGER.log(Level.SEVERE, "DeviceRestAPIConnectionException , " + e.getMessage(), e);
            }

            NCMRestApiResponseObject responseObj = new NCMRestApiResponseObject(success, statusMsg, responseStr);
            response.addResponse(apiURL, responseObj);
        }
        return response;
    }
}
