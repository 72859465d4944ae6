/*
 * Holds per-device connection state for REST API calls: the base URL built from protocol, host and
 * port, the timeout, credentials, HTTP context and the results that RESTAPIExecutor writes back
 * after each request (status code, Retry-After, a captured header and session URI). Each
 * constructor computes connectUrl and then passes it to
 * RESTAPIUtil.addCertificateFromURLWithProxy; only the first parses auth parameters. The discovery
 * API map is filled lazily by loading, through reflection, the container class that
 * RESTAPIConstants lists for apiType, so RESTAPIConstants.initializeConnectors must have run
 * first.
 */
package com.calvodex.opmanager.server.restapi;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.protocol.HttpContext;

public class RESTAPIInstanceBuilder
{
    /**
     * Read by every RESTAPIExecutor send method and converted to milliseconds there;
     * initCredential can override it from authParams.
     */
    public int timeout = 10;  // default timeout in seconds
    public String port = "80";
    public String protocol = "http";
    public String host = null;
    public String apiType = null;
    public String connectUrl = null;
    public String sessionUri = null;
    public String credentialName = null;
    public String childCredentials = null;
    public APICredential apiCredential= null;

    public CredentialsProvider provider = null;

    /**
     * Defaults to true, so unless a caller clears it the executor builds clients that accept any
     * host name.
     */
    public boolean ignoreHostNameVerifier = true;
    public HttpContext localContext = null;
    public CookieStore cookieStore = null;
    protected RESTAPIContainer container = null;
    public Header header = null;

    public String discoveryType = null;
    public String ipmiVendor = null;
    /**
     * Overwritten by the executor after each request with the latest status; 200 here and
     * retryAfter's 0 are only the values before any call.
     */
    public int responseCode = 200;
    public int retryAfter = 0;
    /**
     * Insertion-ordered until replaced by the map the container returns or one passed to
     * setDiscoveryAPIMap.
     */
    private Map<String, RESTAPIObject> allDicoveryAPIMap = new LinkedHashMap<String, RESTAPIObject>();
    public Map<String, String> apiAddnlProps = new HashMap<String, String>(); // Can be set by connectors/plugins initialize method - any misc props can be stored in this map, requires getters and setters if this needs to be accessed from other referrers
    // prop names and value need to be agreed b/w connector and plugins

    /**
     * urls and headers can be dynamic and needs to be replaced in the call on need - hence creating a place holder to hold the values for dynamic data
     */
    public Map<String, String> requestHeaders = new HashMap<String, String>();
    public Map<String, Object> responseDataHolder = new HashMap<String, Object>(); //data that are added here needs to be cleared once the data is extracted for each iteration

    /**
     * @param authParams should have the following keys - authType,userName,password,apiKey
     */
    public RESTAPIInstanceBuilder(String host, String port, String protocol, String apiType, Map<String, String> authParams) throws Exception
    {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.apiType = apiType;
        this.connectUrl = protocol + "://" + host + ":" + port;
        initCredential( authParams );
        RESTAPIUtil.getInstance().addCertificateFromURLWithProxy( connectUrl );
    }

    public RESTAPIInstanceBuilder(String host, String port, String protocol, String apiType ) throws Exception
    {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.apiType = apiType;
        this.connectUrl = protocol + "://" + host + ":" + port;
        RESTAPIUtil.getInstance().addCertificateFromURLWithProxy(connectUrl);
    }

    public RESTAPIInstanceBuilder(String host, String port, String protocol, String apiType,Integer timeout ) throws Exception
    {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.apiType = apiType;
        this.connectUrl = protocol + "://" + host + ":" + port;
        // Unboxing means a null timeout throws NullPointerException here.
        this.timeout=timeout;
        RESTAPIUtil.getInstance().addCertificateFromURLWithProxy(connectUrl);
    }

    private void initCredential( Map<String, String> authParams )
    {
        // authParams must contain authType, since a null value makes the switch throw
        // NullPointerException; a non-numeric timeout throws NumberFormatException, which escapes
        // the constructor.
        String authType = authParams.get("authType");
        apiCredential = new APICredential(authType);
        String timeOut = authParams.get("timeout");
        if(timeOut!=null)
        {
            timeout = Integer.parseInt(timeOut);
        }
        // An unknown auth type leaves userName, password and apiKey null.
        switch (authType)
        {
            case RESTAPIConstants.USER_AUTH:
                apiCredential.userName = authParams.get("userName");
                apiCredential.password = authParams.get("password");
                break;
            case RESTAPIConstants.KEY_AUTH:
                apiCredential.apiKey = authParams.get("apiKey");
                break;
        }
    }

    public void initDiscoveryAPIContainers()
    {
        try
        {
            if(this.apiType==null)
            {
                return;
            }
            String className = RESTAPIConstants.getContainer( this.apiType );

            if ( className == null )
            {
                RESTAPILogger.critical( "No containers defined for API TYPE: " + this.apiType);
                return;
            }

            // The container class must declare a constructor taking this builder, and
            // setAccessible lets it be non-public; any failure is logged rather than thrown, and
            // the map keeps its earlier contents.
            Class<?> cons = Class.forName( className );
            Constructor<RESTAPIContainer> declaredConstructor = (Constructor<RESTAPIContainer>) cons.getDeclaredConstructor( RESTAPIInstanceBuilder.class );
            declaredConstructor.setAccessible( true );

            this.container = declaredConstructor.newInstance( this );
            this.allDicoveryAPIMap = container.getAPIs();
        } catch ( Exception ex )
        {
            RESTAPILogger.error( "Exception occurred while initializing the API containers", ex );
        }
    }

    public Map<String, RESTAPIObject> getDiscoveryAPIMap() throws Exception
    {
        // Initialisation is retried on each call while the map is empty, including when a
        // container returned no APIs.
        if ( this.allDicoveryAPIMap.isEmpty() )
        {
            initDiscoveryAPIContainers();
        }
        return this.allDicoveryAPIMap;
    }

    public void setDiscoveryAPIMap( Map<String, RESTAPIObject> allDicoveryAPIMap ) throws Exception
    {
        this.allDicoveryAPIMap = allDicoveryAPIMap;
    }

    /**
     * Returns a raw map with exactly two keys whose values may be null.
     */
    public Map getBuilderMap()
    {
        Map builderMap = new HashMap();

        builderMap.put("credentialName", this.credentialName);
        builderMap.put("childCredentials", this.childCredentials);
        return builderMap;
    }

    /**
     * Non-static inner class, so each instance belongs to a builder; which fields are filled
     * depends on authType, as set in initCredential.
     */
    public class APICredential
    {
        public String authType;
        public String userName;
        public String password;
        public String apiKey;

        APICredential( String authType )
        {
            this.authType = authType;
        }
    }
}
