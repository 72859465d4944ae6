/*
 * Holds one REST API call definition and runs it. The URL, headers, request parameters and post
 * body each exist twice: a skeleton that keeps placeholders, and a working copy that sendAPI fills
 * from the additional properties before each request. sendAPI takes each response from
 * RESTAPIExecutor or from the expiring cache. It parses the response with the configured
 * ResponseParser into responseMap and repeats per page while the pagination config asks for
 * another loop. setApiUrl, setPostattributes and the add methods write both copies, while the
 * plain map setters write only the working copy.
 */
package com.calvodex.opmanager.server.restapi.configs;

import com.calvodex.opmanager.server.restapi.RESTAPIExecutor;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.fw.ExpiringMapHandler;
import com.calvodex.opmanager.server.restapi.fw.RestAPIV2Util;
import com.calvodex.opmanager.server.restapi.parsers.response.ResponseParser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIConfig {

    public boolean handleRedirects = true;
    private String apiUrl;
    /**
     * Template URL that may hold brace placeholders. Only setApiUrl writes it, and sendAPI
     * rebuilds apiUrl from it.
     */
    private String skeletonUrl;
    private String apiMethod;
    /**
     * Header templates whose values starting with $ are resolved in sendAPI; headersMap holds what
     * is actually sent.
     */
    private Map<String, String> skeletonHeadersMap = new HashMap<>();
    private Map<String, String> headersMap = new HashMap<>();
    private JSONObject skeletonPostattributes = new JSONObject();
    private JSONObject postattributes = new JSONObject();
    private Map<String, Object> skeletonRequestMap = new HashMap<>();
    private Map<String, Object> requestMap = new HashMap<>();
    private boolean storeInCache = false;
    private ResponseParser apiResponseParser;
    private String responseData;
    /**
     * Rows parsed from all pages. sendAPI adds to it and never clears it, so keys that repeat are
     * stored under ROW_ names.
     */
    private Map responseMap = new HashMap();
    /**
     * Substrings that mark a response as failed even when it parsed.
     */
    private List<String> failureMsg = new ArrayList();
    private APIPaginationConfig pagination;

    /**
     * Converts an org.json tree into plain HashMaps and ArrayLists, recursing into every object
     * and array, and returns any other value as it is. For example, {"a":[1,{"b":2}]} becomes a
     * map whose key a holds a list of 1 and a map of b to 2.
     */
    public static Object traverseJSON(Object jsonElement){
        Map tempMap = null;
        List tempList = null;
        if (jsonElement instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) jsonElement;
            tempMap = new HashMap();
            for (String key : jsonObject.keySet()) {
                Object value = jsonObject.get(key);
                tempMap.put(key, traverseJSON(value));
            }
        } else if (jsonElement instanceof JSONArray) {
            tempList = new ArrayList();
            JSONArray jsonArray = (JSONArray) jsonElement;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                tempList.add(i,traverseJSON(value));
            }

        }else {
            return jsonElement;
        }

        // Only one of the two is set on this path, so the non-null one is returned.
        return tempMap==null ? tempList : tempMap;
    }

    /**
     * @return the responseMap
     */
    public Map getResponseMap() {
        return responseMap;
    }

    /**
     * @return the storeInCache
     */
    public boolean isStoreInCache() {
        return storeInCache;
    }

    /**
     * @param storeInCache the storeInCache to set
     */
    public void setStoreInCache(boolean storeInCache) {
        this.storeInCache = storeInCache;
    }

    /**
     * @param responseMap the responseMap to set
     */
    public void setResponseMap(Map responseMap) {
        this.responseMap = responseMap;
    }

    /**
     * @return the postattributes
     */
    public JSONObject getPostattributes() {
        return postattributes;
    }

    /**
     * @param postattributes the postattributes to set
     */
    public void setPostattributes(JSONObject postattributes) {
        // Both fields point to the same object at first. sendAPI later replaces postattributes
        // with a resolved copy and leaves the skeleton unchanged.
        this.postattributes = postattributes;
        this.skeletonPostattributes = postattributes;
    }

    /**
     * @return the pagination
     */
    public APIPaginationConfig getPagination() {

        return pagination;
    }

    /**
     * @param pagination the pagination to set
     */
    public void setPagination(APIPaginationConfig pagination) {

        this.pagination = pagination;
    }

    /**
     * @return the apiUrl
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * @param apiUrl the apiUrl to set
     */
    public void setApiUrl(String apiUrl) {

        // The skeleton keeps the placeholders, so each sendAPI pass can rebuild apiUrl from it.
        this.apiUrl = apiUrl;
        this.skeletonUrl = apiUrl;
    }

    /**
     * @return the apiMethod
     */
    public String getApiMethod() {
        return apiMethod;
    }

    /**
     * @param apiMethod the apiMethod to set
     */
    public void setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    /**
     * @return the headersMap
     */
    public Map<String, String> getHeadersMap() {
        return headersMap;
    }

    /**
     * @param headersMap the headersMap to set
     */
    public void setHeadersMap(Map<String, String> headersMap) {
        // Replaces only the working map; the skeleton headers that sendAPI resolves stay as they
        // were.
        this.headersMap = headersMap;
    }

    /**
     * Writes to both maps, so a $ value added here is resolved again on each sendAPI.
     */
    public void addHeadersMap(String key, String value) {
        this.headersMap.put(key, value);
        this.skeletonHeadersMap.put(key, value);
    }

    public void addHeadersMap(Map globalHeader) {
        this.headersMap.putAll(globalHeader);
        this.skeletonHeadersMap.putAll(globalHeader);
    }

    /**
     * @return the requestMap
     */
    public Map<String, Object> getRequestMap() {
        return requestMap;
    }

    /**
     * @param requestMap the requestMap to set
     */
    public void setRequestMap(Map<String, Object> requestMap) {
        // Replaces only the working map; the skeleton parameters that sendAPI resolves stay as
        // they were.
        this.requestMap = requestMap;
    }

    public void addRequestMap(String key, String value) {
        this.requestMap.put(key, value);
        this.skeletonRequestMap.put(key, value);
    }

    public void addRequestMap(Map globalParams) {
        this.requestMap.putAll(globalParams);
        this.skeletonRequestMap.putAll(globalParams);
    }

    /**
     * @return the apiResponseParser
     */
    public ResponseParser getApiResponseParser() {
        return apiResponseParser;
    }

    /**
     * @param apiResponseParser the apiResponseParser to set
     */
    public void setApiResponseParser(ResponseParser apiResponseParser) {
        this.apiResponseParser = apiResponseParser;
    }

    /**
     * @return the post attributes as a JSON string, or an empty string if there are none
     */
    public String getRequestData() {
        if (postattributes == null) {
            return "";
        } else {
            return postattributes.toString();
        }
    }

    

    /**
     * Parses the last response as a JSON array when its trimmed text starts with [, and as an
     * object otherwise. It converts the result with traverseJSON and lets the response parser map
     * it. A null response returns null, and text that is not valid JSON throws from the org.json
     * constructor.
     */
    public Map parseData(Properties additionalProperties) {

        Object object = null;
        if (responseData == null) {
            RESTAPILogger.critical("Response Data is NUll for API :: " + this.toString());
            return null;
        }
        if (responseData.trim().startsWith("[")){
            object = new JSONArray(responseData);
        }else{
            object = new JSONObject(responseData);
        }
        Object obj = traverseJSON(object);
        return (Map) this.apiResponseParser.parseData(obj, additionalProperties);
    }

    public String sendAPI(RESTAPIInstanceBuilder builder) {

        return sendAPI(builder, null);
    }

    /**
     * Runs the request once per page. Each pass resolves placeholders, takes the response from the
     * cache or the executor, merges the parsed rows into responseMap and updates the total row
     * count for pagination. It loops while hasNextpage is true and returns the raw text of the
     * last page, or an error text beginning with Error.
     */
    public String sendAPI(RESTAPIInstanceBuilder builder, Properties additionalProps) {
        int loop = 0;
        String[] cacheKey = null;
        do {
            // The current pagination values are exposed to placeholders as startIndex, rowsPerAPI
            // and pageNumber.
            if (pagination != null) {
                if (pagination.getStartIndexVal() != null) {
                   additionalProps.put("startIndex",pagination.getStartIndex());
                }
                if (pagination.getRowsPerAPIVal() != null) {
                    additionalProps.put("rowsPerAPI",pagination.getRowsPerAPI());
                }
                if (pagination.getCurrentPageNumberVal() != null) {
                   additionalProps.put("pageNumber", pagination.getPageNumber());
                }
            }
            RESTAPILogger.debug(MessageFormat.format("skeletonUrl used during the API Call :: {0}  ", skeletonUrl));
            if (additionalProps != null) {
                    // Each path segment holding a brace is replaced by the property named inside
                    // the braces, such as {id} by property id. Every segment, including an empty
                    // first one, is appended after a slash, and a missing property appends the
                    // text null.
                    if(skeletonUrl.contains("{")){
                        apiUrl = "";
						
						String paths[] = skeletonUrl.split("/");
						
						for(String path:paths){
							if(path.contains("{")){
								path = path.replace("{", "");
								path = path.replace("}", "");
								path = additionalProps.getProperty(path);
							}
							apiUrl = apiUrl+"/"+path;
						}
                    }
                    
                // The copy is made from the skeleton's JSON text, so placeholder values stay
                // intact for the next page or call.
                JSONObject tempAttr = new JSONObject(skeletonPostattributes.toString());
                postattributes = (JSONObject) setProperPostValues(tempAttr, additionalProps);

                // The page index in the key keeps the cached pages of the same URL apart.
                cacheKey = new String[]{builder.connectUrl, apiUrl, String.valueOf(loop)};

                // Resolve "$"-prefixed header values from the additional properties
                for (Map.Entry headerEntry : skeletonHeadersMap.entrySet()) {
                    // Non-auth headers take the property named by the header key itself, not by
                    // the text after the $. AUTHHEADER- keys are filled by RestAPIV2Util from the
                    // properties and the builder.
                    if (((String) headerEntry.getValue()).startsWith("$")) {
                        String headerkey = (String) headerEntry.getKey();
                        if (headerkey.startsWith("AUTHHEADER-")) {
                            RestAPIV2Util.setAuthorizationHeader(headerkey, additionalProps, headersMap, builder);
                        } else if (additionalProps.containsKey(headerkey)) {
                            headersMap.put(headerkey, (String) additionalProps.get(headerkey));

                        }
                    }
                }

                // Resolve "$"-prefixed request parameter values from the additional properties
                for (Map.Entry headerEntry : skeletonRequestMap.entrySet()) {
                    // Request parameters instead look up the property named by the value without
                    // its leading $, so $token reads property token. When that property is absent,
                    // the working entry is left as it was.
                    if (((String) headerEntry.getValue()).startsWith("$")) {
                        String headerKey = (String) headerEntry.getKey();
                        String headerValue = (String) headerEntry.getValue();
                        headerValue = headerValue.substring(1);
                        if (additionalProps.containsKey(headerValue)) {
                            requestMap.put(headerKey, additionalProps.getProperty(headerValue));
                        }
                    }
                }
            }

            RESTAPILogger.debug(MessageFormat.format("apiUrl used during the API Call :: {0}  ", apiUrl));

            try {
                if (isStoreInCache() && ExpiringMapHandler.getInstance().containsKey(cacheKey)) {
                    responseData = (String) ExpiringMapHandler.getInstance().get(cacheKey);
                    // A cache hit counts as a 200 response, so a parse failure does not replace it
                    // with the error text.
                    builder.responseCode = 200;
                } else if (apiUrl.equals("")) {
                    // An empty URL sends nothing and parses as an empty object.
                    responseData = "{}";
                    builder.responseCode = 200;
                } else {
                    responseData = RESTAPIExecutor.getInstance().sendAPI(this, builder);
                    RESTAPILogger.debug(MessageFormat.format("For API :: [{0}] , Headers [{1}] , Params :: [{2}] , Body [{3}] /n Response data :: [{4}]", apiUrl, headersMap.keySet(), requestMap, postattributes, responseData));
                }
                RESTAPILogger.critical(MessageFormat.format("Received responseCode is  {0}  Data from Server received data is {1}", Integer.valueOf(builder.responseCode), responseData));
                try {
                    if (apiResponseParser != null) {
                        Map tempData = parseData(additionalProps);
                        Iterator itr = tempData.keySet().iterator();
                        // Counts the entries present before this page; this count seeds the ROW_
                        // numbers for keys that collide.
                        long size = responseMap.size();
                        while (itr.hasNext()) {

                            String key = (String) itr.next();
                            if (!responseMap.containsKey(key)) {
                                responseMap.put(key, tempData.get(key));
                            } else {
                                // A key that already came from an earlier page is stored as
                                // ROW_<size> instead of overwriting it. For example, with 3
                                // entries present, a repeated key becomes ROW_3, or the next
                                // free ROW_ number if that one is taken.
                                while (responseMap.containsKey("ROW_" + size)) {
                                    size++;
                                }
                                responseMap.put("ROW_" + size, tempData.get(key));
                                size++;
                            }
                        }
                    }
                } catch (Exception e) {

                    RESTAPILogger.error("Error while fetching data from Response :: ", e);
                    // On a parse failure, only a non-200 code replaces the response with the error
                    // text; a 200 response keeps its raw data.
                    if (builder.responseCode != 200) {
                        RESTAPILogger.critical(MessageFormat.format("Received responseCode is  {0} Unable to get data from Server received data is {1}", Integer.valueOf(builder.responseCode), responseData));
                        responseData = "Error : Unable to get data from Server ";
                    }

                }

                if (!failureMsg.isEmpty()) {
                    for (String errMsg : failureMsg) {
                        // A registered failure substring anywhere in the response turns it into
                        // the error text, which also keeps it out of the cache.
                        if (responseData.contains(errMsg)) {
                            RESTAPILogger.critical("Unable to get data from Server :: " + responseData);
                            responseData = "Error : Unable to get data from Server ";
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                RESTAPILogger.critical("Error while getting data from Server :: " + responseData);
                responseData = "Error : Unable to get data from Server ";
                e.printStackTrace();
            }

            if (pagination != null && !responseMap.isEmpty()) {
                try {
                    // The parser's first row carries totalRowsInAPI. When it is the only row and
                    // holds only that key, it is dropped from the results but still read below. If
                    // ROW_0 is missing, the catch sets the total to 0.
                    Properties rowProps = (Properties) responseMap.get("ROW_0");
                    if (responseMap.size() == 1 && rowProps.size() == 1 && rowProps.containsKey("totalRowsInAPI")) {
                        responseMap.remove("ROW_0");
                    }

                    String maxRows = String.valueOf(rowProps.get("totalRowsInAPI"));
                    // String.valueOf turns a missing total into the text null, which is handled
                    // like a blank total and sets 0.
                    if (maxRows != null && !maxRows.trim().equals("") && !maxRows.equals("null")) {
                        pagination.setTotalRowsInAPI(Long.parseLong(maxRows));
                    } else {
                        pagination.setTotalRowsInAPI(0L);
                    }

                } catch (Exception e) {
                    RESTAPILogger.error("Exception while setting Pagination for API :: ", e);
                    pagination.setTotalRowsInAPI(0L);
                }
            }

            if (storeInCache && !responseData.startsWith("Error")) {
                // This page's raw response is cached under its key and parsed again on a hit. A
                // null cacheKey reaches the cache when additionalProps is null.
                ExpiringMapHandler.getInstance().put(cacheKey, responseData);
            }

            // Counts pages, and the count feeds the cache key.
            loop++;
        } while (hasNextpage());

        // After the last page, the total-row marker is removed from the first row so callers see
        // only data. A missing or non-Properties ROW_0 is ignored.
        if (!responseMap.isEmpty()) {
            try {
                ((Properties) responseMap.get("ROW_0")).remove("totalRowsInAPI");
            } catch (Exception e) {
            }
        }

        return responseData;
    }

    /**
     * Without pagination the request runs once; otherwise the pagination config decides.
     */
    private boolean hasNextpage() {

        if (pagination == null) {
            return false;
        }
        return pagination.needLoop();
    }

    /**
     * Rebuilds the post body recursively. Each string that starts with $ is replaced by the
     * property named after every $ is removed, so $siteId becomes property siteId, and a missing
     * property yields null.
     */
    private Object setProperPostValues(Object obj, Properties prop) {

        Object toBeReturned = null;
        if (obj instanceof JSONObject) {
            toBeReturned = new JSONObject();
            JSONObject jsonObject = (JSONObject) obj;
            for (String key : jsonObject.keySet()) {
                Object value = jsonObject.get(key);
                ((JSONObject) toBeReturned).put(key, setProperPostValues(value, prop));
            }
        } else if (obj instanceof JSONArray) {
            toBeReturned = new JSONArray();
            JSONArray jsonArray = (JSONArray) obj;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                ((JSONArray) toBeReturned).put(i, setProperPostValues(value, prop));

            }
        } else if (obj instanceof String) {
            String value = (String) obj;
            if (value.startsWith("$")) {
                value = value.replace("$", "");
                return prop.get(value);
            } else {
                return value;
            }
        } else {
            // Numbers, booleans and other non-string leaves are returned as they are.
            return obj;
        }
        return toBeReturned;
    }

    /**
     * Adds a substring that, when found in a response, marks that response as a failure.
     */
    public void addFailureMsg(String response) {
        this.failureMsg.add(response);
    }

    @Override
    public String toString() {
        return "APIConfig{" + "handleRedirects=" + handleRedirects + ", skeletonUrl='" + skeletonUrl + '\'' + ", apiMethod='" + apiMethod + '\'' + ", skeletonHeadersMap=" + skeletonHeadersMap + ", skeletonPostattributes=" + skeletonPostattributes + ", skeletonRequestMap=" + skeletonRequestMap + ", apiResponseParser=" + apiResponseParser + ", responseData='" + responseData + '\'' + ", responseMap=" + responseMap + ", pagination=" + pagination + '}';
    }
}
