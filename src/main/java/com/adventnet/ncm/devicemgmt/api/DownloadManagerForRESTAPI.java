/*
 * Sends HTTP requests through one shared instance, made on first getInstance call, and returns
 * each reply wrapped in a CloseableHttpResponse or as its body text. The overload chains fill in
 * defaults: GET, no body, no cookies and zero timeouts. They end in the eight-argument connectURL,
 * which appends encoded query data, copies headers, chooses timeouts, sets the method, relaxes
 * certificate checks for https URLs, builds a Cookie header, writes any non-GET body, then
 * connects and reads status, message, stream and headers. The getURLData overloads and
 * getStringFromResponse turn a valid response into text and close any other. Building the instance
 * first adds PATCH, by reflection, to the methods HttpURLConnection accepts.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DownloadManagerForRESTAPI {

    private static final Logger LOGGER = Logger.getLogger(DownloadManagerForRESTAPI.class.getName());
    /**
     * Both timeouts are read from system properties once, at class load, with defaults of 10000 ms
     * to connect and 60000 ms to read; a non-numeric property value makes Integer.parseInt throw
     * during class initialization.
     */
    private static final int CONNECTION_TIMEOUT = System.getProperty("REST_API_CONNECTION_TIMEOUT") != null ? Integer.parseInt(System.getProperty("REST_API_CONNECTION_TIMEOUT")) : 10000;
    private static final int READ_TIMEOUT = System.getProperty("REST_API_READ_TIMEOUT") != null ? Integer.parseInt(System.getProperty("REST_API_READ_TIMEOUT")) : 60000;
    /**
     * Created by the first getInstance call and then reused, so the PATCH registration in the
     * constructor runs once per class loader.
     */
    private static DownloadManagerForRESTAPI downloadManager = null;
    
    /**
     * Codes for the requestType argument; getRequestString maps 2 to 5 to method names and any
     * other value, including 1, to "GET".
     */
    public static final int GET     = 1;
    public static final int POST    = 2;
    public static final int PUT     = 3;
    public static final int DELETE  = 4;
    public static final int PATCH   = 5;
    
    static{
        LOGGER.severe("Default HTTPConnection timeout :: "+CONNECTION_TIMEOUT+" Read Timeout :: "+READ_TIMEOUT);
    }
    
    /**
     * Registering PATCH rewrites a static array inside HttpURLConnection, so when it succeeds,
     * every HttpURLConnection in the JVM accepts "PATCH", not only this class's.
     */
    private DownloadManagerForRESTAPI(){allowMethods("PATCH");}
    
    public static DownloadManagerForRESTAPI getInstance(){
        if(downloadManager == null){
            downloadManager = new DownloadManagerForRESTAPI();
        }
        return downloadManager;
    }
    
    
    public CloseableHttpResponse connectURL(String url, Map<String, String> queryData, Properties headers) throws IOException {
        return this.connectURL(url, queryData, null, headers, GET);
    }

    public CloseableHttpResponse connectURL(String url, Map<String, String> queryData, Properties headers, int requestType) throws IOException {
        return this.connectURL(url, queryData, null, headers, requestType);
    }

    public CloseableHttpResponse connectURL(String urlString, Map<String, String> queryData, String jsonRequest, Properties headers, int requestType) throws IOException {
        return this.connectURL(urlString, queryData, jsonRequest, headers, requestType, null);
    }

    /**
     * Passing 0 for both timeouts makes the full overload fall back to CONNECTION_TIMEOUT and
     * READ_TIMEOUT.
     */
    public CloseableHttpResponse connectURL(String urlString, Map<String, String> queryData, String jsonRequest, Properties headers, int requestType, List<Cookie> cookies) throws IOException {
        return this.connectURL(urlString,queryData, jsonRequest, headers, requestType, 0, 0, cookies);
    }
    /**
     * @param urlString --> Url String
     * @param queryData --> Query Data Map
     * @param jsonRequest --> Body (not sent for GET)
     * @param headers --> Headers
     * @param requestType --> GET,POST,PUT,DELETE,PATCH
     * @param connectionTimeout --> Connection Timeout in millis. (If value is 0 the default is used)
     * @param readTimeout --> Connection Read Timeout in millis. (If value is 0 the default is used)
     * @param cookies --> Cookies
     * @return --> CloseableHTTPResponse (HTTPResponse + Connection), or null if the request failed
     */
    public CloseableHttpResponse connectURL(String urlString, Map<String, String> queryData, String jsonRequest, Properties headers, int requestType, int connectionTimeout, int readTimeout, List<Cookie> cookies) throws IOException {
        URL url;
        // A null URL returns null without opening a connection, the same value callers get for a
        // failed request.
        if(urlString == null) {
            return null;
        }
        
        
        //Adding Params to URL
        urlString = addQueryDataToURL(urlString, queryData);
        String requestTypeStr = getRequestString(requestType);
        // A malformed URL string makes this throw MalformedURLException, which propagates to the
        // caller instead of becoming a null result.
        url = new URL(urlString);
        // openConnection does not connect yet; headers, timeouts and method must all be set before
        // connect or getOutputStream is called.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
        addHeadersToConnection(connection, headers);
        
        int httpConnectionTimeout;
        int httpReadTimeout;
        
        // Zero means use the default: connectionTimeout 0 with readTimeout 5000 gives 10000 ms to
        // connect and 5000 ms to read; negative values make the setters below throw
        // IllegalArgumentException.
        httpConnectionTimeout = connectionTimeout != 0 ? connectionTimeout : CONNECTION_TIMEOUT;
        httpReadTimeout = readTimeout != 0 ? readTimeout : READ_TIMEOUT;
        
        connection.setConnectTimeout(httpConnectionTimeout);
        connection.setReadTimeout(httpReadTimeout);

        // setRequestMethod throws ProtocolException for a method HttpURLConnection does not list,
        // so PATCH works only if allowMethods succeeded.
        connection.setRequestMethod(requestTypeStr);
        
        // If trust setup fails it is only logged, and the request goes on with the connection's
        // default SSL settings.
        if (urlString.toLowerCase().startsWith("https")) {
            try {
                makeConnectionTrustAll((HttpsURLConnection) connection);
            } catch (Exception ex) {
                LOGGER.severe("Issue occurred while trusting url :: "+ex.getMessage());
            }
        }

        // Cookies are joined as "name=value;" with no spaces, e.g. a=1 and b=2 give "a=1;b=2;"; an
        // empty list sets no header, and this header replaces any "Cookie" entry passed in
        // headers.
        if(cookies != null){
            StringBuilder cookieHeader = new StringBuilder();
            for(Cookie cookie:cookies){
                cookieHeader.append(cookie.getName()+"="+cookie.getValue()+";");
            }
            if(cookieHeader.length() > 0){
                connection.setRequestProperty("Cookie",cookieHeader.toString());
            }
        }

        // Only non-GET requests enable output; a null jsonRequest sends none. getBytes uses the
        // platform default charset, and opening the output stream connects implicitly.
        if (requestType != GET) {
            connection.setDoInput(true);
            connection.setDoOutput(true);

            if (jsonRequest != null) {
                try (DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream())) {
                    dataOutputStream.write(jsonRequest.getBytes());
                    dataOutputStream.flush();
                } catch (IOException e) {
                    LOGGER.severe("Exception occurred while writing body to the request." + e.getMessage());
                    // A write failure is rethrown to the caller, unlike failures after this point,
                    // which are logged and turned into null.
                    throw e;
                }
            }

        }

        // get the contents of the url
        try {
            String urlToLog = getUrlToLog(urlString);
            
            // When a body was already written the connection is open, and connect() then does
            // nothing.
            connection.connect();
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            InputStream inputStream;
            try{
                // getInputStream throws IOException for an error status, such as 404 or 500; the
                // error stream is then used, and the message is replaced by the text
                // CloseableHttpResponse.getErrorString reads from the connection.
                inputStream = connection.getInputStream();
            }catch(IOException e){
                inputStream = connection.getErrorStream();
                responseMessage = CloseableHttpResponse.getErrorString(connection);
            }
            HashMap<String, List<String>> responseHeaders = new HashMap<>(connection.getHeaderFields());
            CloseableHttpResponse closeableHttpResponse = new CloseableHttpResponse(responseCode, responseMessage, inputStream, responseHeaders);
            LOGGER.log(Level.SEVERE, "NCM RESTAPI call URL = "+urlToLog+" :: Response Code = "+closeableHttpResponse.getResponseCode()+" :: Reason = "+ closeableHttpResponse.getResponseMessage() + " :: RequestType = "+requestTypeStr);
            return closeableHttpResponse;
        } catch (Exception e) {
            // Any failure here, such as a read timeout, is logged and yields null; the exception
            // message goes through getUrlToLog because it may contain the URL and its parameters.
            LOGGER.log(Level.SEVERE, "Error occurred while getting data from url :: " + getUrlToLog(e.getMessage()), e);
            return null;
        }
    }
    
    private String getUrlToLog(String urlString){
        if(urlString == null){
            return null;
        }
        
        String urlToLog = "<URL-IS-HIDDEN-ISNULL-OR-HAS-PARAMS>";
        if(urlString.contains("?") || (urlString.contains("password") || urlString.contains("="))){
            if(urlString.contains("?")){
                urlToLog = urlString.split("\\?")[0];
            } else  if(urlString.contains("=")){
                urlToLog = urlString.split("=")[0];
            }
        }else{
            urlToLog = urlString;
        }
        return urlToLog;
        
    }
    
    private String getRequestString(int requestType){
        switch (requestType) {
            case 2:
                return "POST";
            case 3:
                return "PUT";
            case 4:
                return "DELETE";
            case 5:
                return "PATCH";
            default:
                break;
        }
        return "GET";
    }
    
    private String addQueryDataToURL(String url, Map<String, String> data){
        
        if(data != null && !data.isEmpty()){
            String queryString = data
                    .entrySet()
                    .stream()
                    .map(entry -> {
                        try {
                            return URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            return entry.getKey() + "="+entry.getValue();
                        }
                    })
                    .collect(Collectors.joining("&"));

            if(url.contains("?")){
                url = url + "&" + queryString;
            }else{
                url = url + "?" + queryString;
            }
        }
        return url;
    }
    
    private void addHeadersToConnection(HttpURLConnection connection, Properties data){
        if(data != null){
            // Keys and values go through toString; setRequestProperty replaces an earlier value
            // for the same key rather than adding a second one.
            data.forEach((key, value) -> connection.setRequestProperty(key.toString(), value.toString()));
        }
    }

    public String getURLData(String url){
        return this.getURLData(url, null, null);
    }

    public String getURLData(String url, Map<String, String> data){
        return getURLData(url, data, null);
    }

    public String getURLData(String url, Map<String, String> data, Properties headers){
        return getURLData(url, data, headers, GET);
    }

    public String getURLData(String url, Map<String, String> data, Properties headers, int requestType){
        return getURLData(url, data, null, headers, requestType);
    }

    public String getURLData(String url, Map<String, String> data, String jsonRequest, Properties headers, int requestType){
        return this.getURLData(url, data, jsonRequest, headers, requestType, null);
    }

    /**
     * IOException from connectURL, such as a malformed URL or a failed body write, yields null
     * here, the same as a failed or invalid response.
     */
    public String getURLData(String url, Map<String, String> data, String jsonRequest, Properties headers, int requestType, List<Cookie> cookies){
        CloseableHttpResponse response;
        try {
            response = this.connectURL(url, data, jsonRequest, headers, requestType, cookies);
        } catch (IOException e) {
            return null;
        }
        return getStringFromResponse(response);
    }

    /**
     * Returns the body only when isValidResponse approves it; any other non-null response is
     * closed here, and a failure while closing is only logged.
     */
    public String getStringFromResponse(CloseableHttpResponse response) {
        if(isValidResponse(response)){
            return response.getResponseString();
        }
        if(response != null){
            try {
                response.close();
            } catch (IOException e) {
                LOGGER.severe("Exception occurred while closing the response.");
            }
        }
        return null;
    }
    
    public static boolean isValidResponse(CloseableHttpResponse response){
        return response != null && response.isValidResponse();
    }

    /**
     * Gives this connection an SSL context whose trust manager performs no checks and a hostname
     * verifier that always returns true, so any server certificate and host name are accepted; the
     * JVM-wide default socket factory is left unchanged.
     */
    private void makeConnectionTrustAll(HttpsURLConnection httpsURLConnection) throws NoSuchAlgorithmException, KeyManagementException{
        TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager(){
                @Override
                public X509Certificate[] getAcceptedIssuers(){
                    return null;
                }
                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType){
                }
                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType){
                }
            }
        };
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
        httpsURLConnection.setHostnameVerifier((String hostname, SSLSession session)->true);
    }
    
    /**
     * Clears the final modifier of HttpURLConnection's static "methods" field through Field's
     * "modifiers" field, then replaces the array with the old entries plus the new ones;
     * LinkedHashSet keeps their order and drops duplicates. Only NoSuchFieldException and
     * IllegalAccessException are caught and logged; other exceptions leave the constructor.
     */
    private static void allowMethods(String... methods) {
        try {
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");

            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);

            methodsField.setAccessible(true);

            String[] oldMethods = (String[]) methodsField.get(null);
            Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
            methodsSet.addAll(Arrays.asList(methods));
            String[] newMethods = methodsSet.toArray(new String[0]);

            methodsField.set(null/*static field*/, newMethods);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOGGER.warning("PATCH requests are not available on this Java version :: " + e);
        }
    }

}
