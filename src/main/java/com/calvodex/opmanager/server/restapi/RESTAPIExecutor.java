/*
 * Sends HTTP requests through Apache HttpClient and returns each response body as a String, or
 * null when the response has no entity. sendAPI picks sendGET, sendPOST (which also handles PUT)
 * or sendDelete from the request's method. Each of these builds a RequestBuilder, creates a fresh
 * client from getHttpClient with the timeout, host-name setting and credentials held in the
 * RESTAPIInstanceBuilder, adds parameters and headers from the RESTAPIObject, executes, and closes
 * the client in a finally block. Status code, Retry-After and selected headers are written back
 * into the builder, which callers read after the call.
 */
package com.calvodex.opmanager.server.restapi;

import com.calvodex.opmanager.server.restapi.configs.APIConfig;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class RESTAPIExecutor
{
    /**
     * Created once when the class loads; everything a request needs comes from the RESTAPIObject
     * and RESTAPIInstanceBuilder arguments, not from fields here.
     */
    private static RESTAPIExecutor apiExec;

    static
    {
        apiExec = new RESTAPIExecutor();
    }

    private RESTAPIExecutor()
    {

    }

    public static RESTAPIExecutor getInstance()
    {
        return apiExec;
    }

    /**
     * Any unrecognised code yields a GET builder, e.g. 7 gives GET, the same as
     * RESTAPIConstants.GET.
     */
    protected RequestBuilder getRequestBuilder(int requestType)
    {
        RequestBuilder requestBuilder = null;
        switch (requestType)
        {
            case RESTAPIConstants.POST:
                requestBuilder = RequestBuilder.post();
                break;
            case RESTAPIConstants.PUT:
                requestBuilder = RequestBuilder.put();
                break;
            case RESTAPIConstants.DELETE:
                requestBuilder = RequestBuilder.delete();
                break;
            default:
                requestBuilder = RequestBuilder.get();
                break;
        }
        return requestBuilder;
    }

    /**
     * Routing is by exact, case-sensitive match on restAPIObj.method, which must not be null:
     * "PUT" and "POST" go to sendPOST, "DELETE" to sendDelete and anything else, including "get",
     * to sendGET.
     */
    public String sendAPI(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder) throws Exception
    {
        if ( restAPIObj.method.contentEquals( "POST" ) || restAPIObj.method.contentEquals( "PUT" ) )
        {
            return sendPOST(restAPIObj, builder);
        }
        else if ( restAPIObj.method.contentEquals( "DELETE" ) )
        {
            return sendDelete(restAPIObj, builder);
        } else {
            return sendGET(restAPIObj, builder);
        }
    }

    /*
        Takes a Map object for getting the API Props
     */
    public String sendAPI( Map<String, Object> apiProps, String method ) throws Exception
    {
        HttpClient client = null;
        String content = null;
        try
        {
            // Only a method equal to "post" in any case sends POST; null, "PUT" or "DELETE" all
            // send GET.
            int requestMethod = (method != null && method.equalsIgnoreCase("post")) ? RESTAPIConstants.POST : RESTAPIConstants.GET;
            RequestBuilder requestBuilder = getRequestBuilder( requestMethod );
            String uri = (String) apiProps.get("url");
            requestBuilder = requestBuilder.setUri( uri );
            // All settings arrive as Strings: a missing flag parses as false, while a missing or
            // non-numeric timeout throws NumberFormatException before any client is built.
            Boolean ignoreHostNameVerifier = Boolean.parseBoolean( (String) apiProps.get( "ignoreHostNameVerifier" ));
            Boolean handleRedirects = Boolean.parseBoolean( (String) apiProps.get( "handleRedirects" ));
            int timeoutinSeconds = Integer.parseInt( (String) apiProps.get( "timeout" ) );
            // No credentials provider is passed here, so this path can authenticate only through
            // requestHeaders or requestParams.
            client = getHttpClient( requestBuilder, timeoutinSeconds, ignoreHostNameVerifier, null, handleRedirects );

            Map<String, Object> requestParams = (Map<String, Object>) apiProps.get( "requestParams" );
            if ( requestParams != null && !requestParams.isEmpty() )
                for ( String key : requestParams.keySet() )
                    requestBuilder = requestBuilder.addParameter( key, requestParams.get( key ).toString() );

            // Here, Header keys CANNOT be duplicated
            Map<String, Object> requestHeaders = (Map<String, Object>) apiProps.get( "requestHeaders" );
            if ( requestHeaders != null && !requestHeaders.isEmpty() )
                for ( Object key : requestHeaders.keySet() )
                    requestBuilder = requestBuilder.addHeader( key.toString(), requestHeaders.get( key ).toString() );

            HttpUriRequest request = requestBuilder.build();
            HttpResponse response = client.execute( request );
            // The body is read fully into a String and consumeQuietly then releases what remains
            // of the entity stream; content stays null when there is no response or entity.
            if ( response != null )
            {
                HttpEntity responseEntity = response.getEntity();
                if ( responseEntity != null )
                {
                    content = EntityUtils.toString( responseEntity );
                    EntityUtils.consumeQuietly( responseEntity );
                }
            }
        }
        catch ( Exception ex )
        {
            // The exception is printed and rethrown; the finally block still closes the client.
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            closeHttpClient(client);
        }
        return content;
    }


    /*
     Takes default timeout value for the given builder instead of restAPIObj.timeout
     */
    public String sendGET(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder) throws Exception
    {
        HttpClient client =   null;
        String content = null;
        try
        {
            RequestBuilder requestBuilder = getRequestBuilder(RESTAPIConstants.GET);
            String uri = builder.connectUrl + restAPIObj.url;
            requestBuilder = requestBuilder.setUri(uri);
            int timeoutinSeconds = builder.timeout;
            client = getHttpClient( requestBuilder, timeoutinSeconds, builder.ignoreHostNameVerifier, builder.provider, restAPIObj.handleRedirects );


            addPostDataToRequestBuilder( requestBuilder, restAPIObj );

            addHeadersToRequestBuilder( requestBuilder, restAPIObj );

            HttpUriRequest request = requestBuilder.build();

            HttpResponse response = null;
            // A non-null localContext is passed to execute, so context state the caller set up is
            // shared with this request.
            HttpContext localContext = builder.localContext;
            if ( builder.localContext != null )
            {
                response = client.execute( request, localContext);
            }
            else
            {
                response = client.execute( request );
            }

            if ( response != null )
            {
                HttpEntity responseEntity = response.getEntity();
                if ( responseEntity != null )
                {
                    content = EntityUtils.toString( responseEntity );
                    EntityUtils.consumeQuietly( responseEntity );
                }
                // Any status, including 4xx and 5xx, is stored rather than thrown; callers must
                // read builder.responseCode to tell success from failure.
                int respCode = response.getStatusLine().getStatusCode();
                builder.responseCode = respCode;

                // Only a numeric Retry-After is kept, e.g. "120" sets retryAfter to 120; when the
                // header is absent or not a number, retryAfter keeps whatever value it had before.
                Header header = response.getFirstHeader("Retry-After");
                if (header != null) {
                    try {
                        builder.retryAfter=Integer.valueOf(header.getValue());
                    } catch (NumberFormatException nfe) {
                        // Retry-After given as HTTP-date is not used here
                    }
                }
            }
        } catch ( Exception ex ) {
            throw ex;
        } finally {
            closeHttpClient(client);
        }
        return content;
    }

    /**
     * Delegates with no header key, so the builder's header and sessionUri are left untouched.
     */
    public String sendPOST( RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder ) throws Exception
    {
        return sendPOST( restAPIObj, builder, null);
    }
    public String sendPOST( RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder, String headerKey ) throws Exception
    {
        HttpClient client = null;
        String content = null;
        try
        {
            // One method serves both verbs: exactly "PUT" gives PUT, anything else POST.
            RequestBuilder requestBuilder = getRequestBuilder( "PUT".equals( restAPIObj.method ) ? RESTAPIConstants.PUT : RESTAPIConstants.POST );
            // The URL is used as given and must already be absolute; sendAPI(APIConfig) prefixes
            // connectUrl for this reason.
            requestBuilder = requestBuilder.setUri( restAPIObj.url );
            int timeoutinSeconds = builder.timeout;
            client = getHttpClient( requestBuilder, timeoutinSeconds, builder.ignoreHostNameVerifier, builder.provider, restAPIObj.handleRedirects );

            HttpContext localContext = builder.localContext;

            addPostDataToRequestBuilder( requestBuilder, restAPIObj );

            addHeadersToRequestBuilder( requestBuilder, restAPIObj );

            String requestBody = restAPIObj.requestBody;

            // A null body sends no entity; otherwise StringEntity applies the library's default
            // text/plain content type.
            if ( requestBody != null )
                requestBuilder.setEntity( new StringEntity( requestBody ) );

            HttpUriRequest request = requestBuilder.build();
            HttpResponse response = null;

            if ( localContext != null )
                response = client.execute( request, localContext );
            else
                response = client.execute( request );

            if ( response != null )
            {
                HttpEntity responseEntity = response.getEntity();

                if ( responseEntity != null )
                {
                    content = EntityUtils.toString( responseEntity );
                    EntityUtils.consumeQuietly( responseEntity );
                }
                int respCode = response.getStatusLine().getStatusCode();

                builder.responseCode=respCode;
                // Response headers are captured only when a header key is given: builder.header
                // gets the first header of that name, or null if absent, and sessionUri is
                // overwritten only when a Location header is present.
                if(headerKey!=null){
                    builder.header = response.getFirstHeader(headerKey);
                    if(response.getFirstHeader("Location")!=null){
                        String sessionUri = response.getFirstHeader("Location").getValue();
                        builder.sessionUri=sessionUri;
                    }
                }
            }
        } catch ( Exception e )
        {
            throw e;
        } finally
        {
            closeHttpClient(client);
        }
        return content;
    }

    public String sendDelete( RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder ) throws Exception
    {
        HttpClient client =  null;
        String content = null;
        try
        {
            RequestBuilder requestBuilder = getRequestBuilder( RESTAPIConstants.DELETE );
            // As in sendPOST, the URL is used as given and must be absolute.
            String uri = restAPIObj.url;
            requestBuilder = requestBuilder.setUri( uri );
            int timeoutinSeconds = builder.timeout;
            client = getHttpClient( requestBuilder, timeoutinSeconds, builder.ignoreHostNameVerifier, builder.provider, restAPIObj.handleRedirects );

            addPostDataToRequestBuilder( requestBuilder, restAPIObj );

            addHeadersToRequestBuilder( requestBuilder, restAPIObj );

            HttpUriRequest request = requestBuilder.build();

            HttpResponse response = null;
            HttpContext localContext = builder.localContext;
            if ( builder.localContext != null )
                response = client.execute( request, localContext );
            else
                response = client.execute( request );

            if ( response != null )
            {
                HttpEntity responseEntity = response.getEntity();
                if ( responseEntity != null )
                {
                    content = EntityUtils.toString( responseEntity );
                    EntityUtils.consumeQuietly( responseEntity );
                }

                int respCode = response.getStatusLine().getStatusCode();
                builder.responseCode = respCode;
            }
        } catch ( Exception ex )
        {
            ex.printStackTrace();
            throw ex;
        } finally
        {
            closeHttpClient(client);
        }
        return content;
    }

    /**
     * Builds a new client per call; the timeout in seconds is converted to milliseconds for the
     * connection request, connect and socket timeouts, e.g. 10 gives 10000 ms each, and 0 leaves
     * all three unbounded.
     */
    protected HttpClient getHttpClient(RequestBuilder requestBuilder, int timeoutinSeconds, boolean ignoreHostNameVerifier, CredentialsProvider provider, boolean handleRedirects ) throws Exception
    {
        RESTAPILogger.debug("RESTAPIExecutor Timeout ::: "+timeoutinSeconds + " (in seconds) will be set in HttpClient");
        // With ignoreHostNameVerifier set, the client accepts any server host name, turns off
        // content compression and uses the given credentials provider when it is non-null.
        if(ignoreHostNameVerifier) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutinSeconds * 1000)
                    .setConnectionRequestTimeout(timeoutinSeconds * 1000).setSocketTimeout(timeoutinSeconds * 1000).build();
            HttpClient client = null;
            HttpClientBuilder clientBuilder = HttpClients.custom();
            if( !handleRedirects )
                clientBuilder.disableRedirectHandling();
            if( provider != null )
            {
                client = clientBuilder.setHostnameVerifier(new AllowAllHostnameVerifier()).setDefaultRequestConfig(config).disableContentCompression().
                        setDefaultCredentialsProvider(provider).build();
            }
            else
            {
                client = clientBuilder.setHostnameVerifier(new AllowAllHostnameVerifier()).setDefaultRequestConfig(config).disableContentCompression().
                        build();
            }
            return client;
        }

        // On this path the credentials provider is not applied, so provider-based authentication
        // takes effect only when ignoreHostNameVerifier is true.
        RequestConfig requestConfig = RequestConfig
                .custom()
                .setConnectionRequestTimeout(timeoutinSeconds * 1000)
                .setConnectTimeout(timeoutinSeconds * 1000)
                .setSocketTimeout(timeoutinSeconds * 1000) // when setSocketTimeout(0), socket will never time out
                .build();
        HttpClient client = handleRedirects ?
                HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build() :
                HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).disableRedirectHandling().build();
        return client;
    }

    /**
     * Adds each entry as a request parameter using the value's toString; RequestBuilder.build
     * decides whether parameters go into the query string or the body.
     */
    private RequestBuilder addPostDataToRequestBuilder( RequestBuilder requestBuilder, RESTAPIObject restAPIObj )
    {
        Map<String, Object> data = restAPIObj.requestParams;
        if ( data != null && !data.isEmpty() )
        {
            for ( String key : data.keySet() )
            {
                requestBuilder = requestBuilder.addParameter( key, data.get( key ).toString() );
            }
        }
        return requestBuilder;
    }

    /**
     * Entries with a null value are skipped, so mapping a header name to null leaves that header
     * out of the request.
     */
    private RequestBuilder addHeadersToRequestBuilder( RequestBuilder requestBuilder, RESTAPIObject restAPIObj )
    {
        Map<String, String> data = restAPIObj.requestHeaders;
        if ( data != null && !data.isEmpty() )
        {
            for ( String key : data.keySet() )
            {
                if(data.get(key)!=null){
                    requestBuilder = requestBuilder.addHeader( key, data.get( key ) );
                }
            }
        }
        return requestBuilder;
    }

    /**
     * The cast and close sit inside a catch-all so closing never replaces the request's own
     * exception; a null client, left when getHttpClient failed, is absorbed the same way.
     */
    private void closeHttpClient(HttpClient client)
    {
        try
        {
            ((CloseableHttpClient) client).close();
        } catch ( Exception ex )
        {
        }
    }

    /**
     * Copies body, headers, parameters and the redirect setting from the APIConfig into a
     * RESTAPIObject.
     */
    private RESTAPIObject getRESTAPIObjectFromAPIConfig(APIConfig config ){
        RESTAPIObject object = new RESTAPIObject( config.getApiUrl(), config.getApiUrl(), config.getApiMethod() );
        object.requestBody = config.getRequestData();
        object.requestHeaders = config.getHeadersMap();
        object.requestParams = config.getRequestMap();
        object.handleRedirects = config.handleRedirects;
        return object;
    }

    /**
     * Non-GET URLs are made absolute here because sendPOST and sendDelete use the URL as given,
     * while a GET URL stays relative since sendGET prefixes connectUrl itself; the check is a
     * case-sensitive match with "GET".
     */
    public String sendAPI(APIConfig restAPIObj, RESTAPIInstanceBuilder builder ) throws Exception
    {
        // convert this to new object
        RESTAPIObject apiObject = getRESTAPIObjectFromAPIConfig( restAPIObj );
        if( !restAPIObj.getApiMethod().equals( RESTAPIConstants.GET_METHOD ) )
        {
            apiObject.url = builder.connectUrl + restAPIObj.getApiUrl();
        }
        return sendAPI( apiObject, builder );
    }
}
