/*
 * Fetches data over HTTP and HTTPS in three independent ways. The first is an instance path
 * through a named ITOM client that returns the body as a string for 2xx and 3xx statuses. The
 * second is a static path on Apache HttpClient that sends GET, POST, PUT or DELETE with optional
 * cookies, and then either returns the body text or writes it to a file. The third is an instance
 * path that runs a request on a caller-supplied client after an InstallCerts check. The int
 * constants get, post, put and delete select the request method in all three paths. Clients built
 * inside the static path are closed there, while callers of the client-taking methods keep
 * ownership of their client.
 */
package com.adventnet.fa.server.download;

import com.adventnet.me.opmanager.certificate.downloadmgr.SSLUtil;

import itom.framework.http.ITOMHttpClient;
import itom.framework.http.ITOMHttpClientBuilder;
import itom.framework.http.ITOMHttpRequest;
import itom.framework.http.ITOMHttpResponse;
import itom.framework.http.attr.NVPair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public class DownloadManager {

    private static Logger logger = Logger.getLogger(DownloadManager.class.getName());

    /**
     * Null until getInstance first runs; it is public and mutable, so any caller may also replace
     * it.
     */
    public static DownloadManager dwnmgr = null;

    /**
     * Response timeout in milliseconds applied to each ITOM request: 3 * 60 * 1000 = 180000 ms,
     * three minutes.
     */
    private static int reponseTimeout = 3 * 60 * 1000;

    /**
     * Method codes compared with == in getHttpResponse, getData and connectURL. They are public
     * and not final, so reassigning one changes which request a code selects. An unknown code
     * becomes GET in connectURL and gets only the default headers in getHttpResponse. In getData
     * it leaves no response, so reading fails and null is returned.
     */
    public static int get = 1;
    public static int post = 2;
    public static int put = 3;
    public static int delete = 4;

    /**
     * 60000 ms, used as the pool-wait, connect and socket timeout of clients built by
     * setHttpClient.
     */
    private static final int CONNECTION_TIMEOUT = (60 * 1000); //1 min

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DownloadManager getInstance() {
        if (dwnmgr == null) {
            dwnmgr = new DownloadManager();
        }
        return dwnmgr;
    }

    /**
     * Sends a GET (method code 1) with no raw string body and returns the body text or null.
     */
    public String getURLData(String sourceFile, Properties postformdata, Properties headers, boolean isContentLenCheckReq, boolean httpsHandReq) {
        return getURLData(sourceFile, postformdata, headers, isContentLenCheckReq, httpsHandReq, 1, null);
    }

    /**
     * Runs the request through the ITOM client named download-manager. The whole body comes back
     * as a string only when the status is from 200 to 399. Any other status, a null response, or
     * any exception yields null after an INFO log line, so callers cannot tell these cases apart.
     */
    public String getURLData(String sourceFile, Properties postformdata, Properties headers, boolean isContentLenCheckReq, boolean httpsHandReq, int reqMethod, String postString) {
        // The check sits outside the try, so a null source throws IllegalArgumentException to the
        // caller instead of being logged and turned into null.
        if (sourceFile == null) {
            throw new IllegalArgumentException("The source file cannot be null");
        }
        String dataString = null;
        int loopCounter;
        InputStream in = null;
        ITOMHttpResponse response = null;
        // The client is looked up by name on each call and is not closed here; only the response
        // and its stream are closed in finally.
        ITOMHttpClient client = ITOMHttpClientBuilder.getDefaultClient("download-manager");
        // The request starts as a GET with the three-minute timeout. getHttpResponse calls no
        // method setter on it and only adds headers, query parameters or a body.
        ITOMHttpRequest request = ITOMHttpRequest.create()
                .Get(sourceFile)
                .setTimeout(reponseTimeout);
        try {
            logger.log(Level.INFO, "Going to establish connecton.... "); // No I18N
            String userAgent = "CalvoDex Firewall Analyzer";
            // An empty table replaces null, so a header list is always built and passed to
            // setHeaders.
            if (headers == null) {
                headers = new Properties();
            }
            // The call runs inside the try, so connection and I/O failures reach the catch blocks
            // below.
            response = getHttpResponse(client, request, postformdata, headers, reqMethod, postString);

            if (response != null) {

                int httpstatus = response.getStatusCode();

                // Redirect statuses count as success here, the same range that isValidResponse
                // uses.
                if (httpstatus >= 200 && httpstatus < 400) {
                    in = response.getInputStream();

                    try {
                        if (in != null) {
                            logger.log(Level.INFO, "Reading the stream of the url ..."); // No I18N

                            loopCounter = 0;
                            // With the content-length check on, the loop waits while the stream
                            // reports no available bytes. It sleeps at most six times for 10 s
                            // each, 60 s in total, and only while Content-Length is absent or not
                            // positive. A positive Content-Length, available bytes, or the sixth
                            // retry reaches the break.
                            while (isContentLenCheckReq && in.available() < 1) {
                                if (loopCounter < 6) {
                                    if (response.getHeader("Content-Length") == null || response.getHeaderAsInt("Content-Length") <= 0) //No I18N
                                    {
                                        loopCounter++;
                                        Thread.sleep(10000);
                                        continue;
                                    }
                                }
                                break;
                            }
                        }
                    } catch (InterruptedException iex) {
                        // An interrupt only ends the waiting loop; the body is still read below.
                        logger.log(Level.INFO, "The Patch Download thread in sleep exception : {0}", iex.getMessage());    //No I18N
                    }
                    // Reading is skipped only when there is no stream and no content is reported.
                    // Otherwise the body is taken from getResponseAsString rather than from the
                    // stream held in in.
                    if (in == null && !response.isContentAvailable()) {
                        logger.log(Level.INFO, "The in stream is empty for the url {0}", sourceFile);
                    } else {
                        dataString = response.getResponseAsString();
                    }
                } else {
                    logger.log(Level.INFO, "Status code : {0}", httpstatus);
                }
            }
        } catch (FileNotFoundException | ConnectException fexp) {
            // Every failure is logged at INFO and swallowed, so callers only see a null result.
            logger.log(Level.INFO, "Error occurred while getting  the file data : {0} : ", new Object[]{fexp});
        } catch (SocketException ex) {
            logger.log(Level.INFO, "Error occurred while getting  the file data  : {0}: ", new Object[]{ex});
        } catch (IOException ex) {
            logger.log(Level.INFO, "Error occurred while getting  the file data  : {0} : ", new Object[]{ex});
        } catch (Exception exp) {
            logger.log(Level.INFO, "Runtime Exception has been occurred while getting data from URL : {0} : ", new Object[]{exp});
        } finally {
            // The stream is closed first. A failure while closing it is logged and does not stop
            // the response from being closed after it.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "Error while closing input streams {0}", ex);
            }
            if (response != null) {
                response.close();
            }
        }

        return dataString;
    }

    /**
     * Applies SSLUtil's default headers first. Then, by method code, it adds the caller's headers
     * with either query parameters (GET) or form data or a string body (POST), and executes the
     * request open. PUT, DELETE and unknown codes receive neither caller headers nor parameters,
     * only the defaults. The returned response stays open, so the caller must close it, as
     * getURLData does in its finally.
     */
    private ITOMHttpResponse getHttpResponse(ITOMHttpClient client, ITOMHttpRequest request, Properties postformdata, Properties headers, int reqMethod, String postString) throws Exception {
        SSLUtil sslutil = SSLUtil.getInstance();
        request.setHeaders(sslutil.getDefaultHeaders());
        List<NVPair> postdataNVPair = null;
        List<NVPair> headersNVPair = null;
        // Null form data leaves postdataNVPair null, and the GET branch passes that null on as it
        // is.
        if (postformdata != null) {
            postdataNVPair = getPostFormData(postformdata);

        }
        if (headers != null) {
            headersNVPair = getPostFormData(headers);
        }
        if (reqMethod == get) {
            request.setHeaders(headersNVPair).addQueryParams(postdataNVPair);
        } else if (reqMethod == post) {
            // A null body becomes empty, but it is only sent when postformdata itself was null.
            if (postString == null) {
                postString = "";
            }
            request.setHeaders(headersNVPair);
            // Any non-null form table, even an empty one, yields a non-null list. In that case
            // postString is ignored and only form data is added.
            if (postdataNVPair != null) {
                request.addFormData(postdataNVPair);
            } else {
                request.setStringBody(postString);
            }
        }
        //removed here for all requests so that the default Content-Length header is not sent
        request.removeHeader("Content-Length"); //No I18N
        return client.executeOpen(request);
    }

    /**
     * Turns each key and value into an NVPair in the table's enumeration order, and returns an
     * empty list, never null, for null or empty input. Keys and values are cast to String, so a
     * non-String entry throws ClassCastException. Because get is used, entries that exist only in
     * a defaults table are left out.
     */
    private List<NVPair> getPostFormData(Properties formdata) {
        List<NVPair> post_form_data = new ArrayList();//No I18N
        if (formdata != null) {
            int size = formdata.size();
            if (size > 0) {
                Enumeration iterate = formdata.keys();
                while (iterate.hasMoreElements()) {

                    String key = (String) iterate.nextElement();
                    String value = (String) formdata.get(key);

                    post_form_data.add(new NVPair(key, value));
                }
            }

        }
        return post_form_data;

    }

    /**
     * Copies the stream into destinationFile in 8192-byte chunks, creating missing parent
     * directories first. A null destination writes nothing and does not read the stream. The
     * output file is closed in finally, and the input stream is left for the caller to close.
     */
    private static void writeFile(InputStream in, String destinationFile) throws IOException, FileNotFoundException, Exception {
        FileOutputStream outFile = null;
        OutputStream fos = null;
        try {
            if (destinationFile != null) {
                File fname = new File(destinationFile).getParentFile();
                // getParentFile returns null for a bare file name; such a file is then created
                // relative to the working directory.
                if (fname != null && !fname.exists()) {
                    fname.mkdirs();
                }

                outFile = new FileOutputStream(destinationFile);
                final int MAX_BUF_SIZE = 8192;
                byte[] buf = new byte[MAX_BUF_SIZE];
                int len;
                while ((len = in.read(buf)) != -1) {
                    outFile.write(buf, 0, len);    //No I18N
                }
                logger.log(Level.INFO, "Writing completed for the file : {0}", destinationFile.replace("\\", "\\\\"));
            }

        } finally {
            try {
                if (outFile != null) {
                    outFile.close();
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, "Error occurred while closing output stream  {0}", ex);
            }
        }
    }

    /**
     * Passes an empty form table, so no query parameters are added, and asks for the body as text
     * rather than a file.
     */
    public static String getData(String url, Properties headers, int type, String postData) throws NoSuchAlgorithmException, KeyManagementException {
        return getData(url, new Properties(), headers, type, postData, false, null);
    }

    /**
     * Builds one Apache request for the method code, with fixed JSON headers plus selected caller
     * headers. If headers hold a Properties under Cookie, it sends through a client built on a
     * cookie store; otherwise it uses a DefaultHttpClient. It then writes the body to outFileName
     * or joins it into a string. Non-200 statuses are only logged, and their body is still read
     * and returned. Any exception is logged and yields null.
     */
    public static String getData(String url, Properties postformdata, Properties headers, int type, String postData, boolean isFileWriteReq, String outFileName) throws NoSuchAlgorithmException, KeyManagementException {
        DefaultHttpClient httpClient = null;
        CloseableHttpClient cookieClient = null;
        String outputValue = null;
        try {
            if (url != null) {
                logger.log(Level.INFO, "Going to Access : API  = " + url.replaceAll("(?<=://)[^/]+", "xxxxxxxxxxx"));
            } else {
                logger.log(Level.INFO, "URL Value is null");
            }
            httpClient = new DefaultHttpClient();
            // verifiedClient returns a new client that shares this one's connection manager and
            // parameters. If it returns null, the execute call below throws and the outer catch
            // returns null.
            httpClient = verifiedClient(httpClient);
            Object o = null;
            if (type == get) {

                // Each form entry becomes a query parameter; setParameter replaces a parameter of
                // the same name already present in the URL.
                URIBuilder builder = new URIBuilder(url);
                if (postformdata != null && postformdata.size() > 0) {
                    Enumeration iterate = postformdata.keys();
                    while (iterate.hasMoreElements()) {
                        String key = (String) iterate.nextElement();
                        String value = (String) postformdata.get(key);
                        builder.setParameter(key, value);
                    }
                }
                HttpGet getRequest = new HttpGet(builder.build());
                // A null headers table throws NullPointerException on this line, and the outer
                // catch turns that into a null result.
                if (headers.containsKey("Authorization")) {
                    getRequest.setHeader("Authorization", (String) headers.get("Authorization"));
                }
                // The lookup key is content-Type with a lowercase c. Properties keys are
                // case-sensitive, so an entry stored as Content-Type is not copied.
                if (headers.containsKey("content-Type")) {
                    getRequest.setHeader("Content-Type", (String) headers.get("content-Type"));
                }

                getRequest.addHeader("accept", "application/json");

                // The Cookie entry must itself be a Properties of cookie names to values, plus
                // optional Domain, path and SameSite keys. Those attribute keys, HttpOnly and any
                // name starting with ccsrftoken are never sent as cookies.
                if (headers != null && headers.containsKey("Cookie")) {
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    Properties cookieProps = (Properties) headers.get("Cookie");
                    for (String key : cookieProps.stringPropertyNames()) {
                        if (key.equalsIgnoreCase("Domain") || key.equalsIgnoreCase("path") || key.equalsIgnoreCase("SameSite") || key.equalsIgnoreCase("HttpOnly") || key.startsWith("ccsrftoken")) {
                            continue;
                        }
                        String value = cookieProps.getProperty(key);
                        BasicClientCookie cookie = new BasicClientCookie(key, value);
                        // Every cookie built from the table gets the same Domain, path and
                        // SameSite value.
                        if (cookieProps.containsKey("Domain")) {
                            cookie.setDomain((String) cookieProps.get("Domain"));
                        }
                        if (cookieProps.containsKey("path")) {
                            cookie.setPath((String) cookieProps.get("path"));
                        }
                        if(cookieProps.containsKey("SameSite")) {
		              cookie.setAttribute("SameSite", (String) cookieProps.get("SameSite"));
		        }
                        cookieStore.addCookie(cookie);
                    }
                    // This client is built with HttpClientBuilder defaults and none of
                    // verifiedClient's scheme setup, and it is closed in finally.
                    cookieClient = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build();
                    o = cookieClient.execute(getRequest);
                } else {
                    o = httpClient.execute(getRequest);
                }

            } else if (type == post) {

                // For POST the form entries also go into the query string, not the body; the body
                // is postData alone.
                URIBuilder builder = new URIBuilder(url);
                if (postformdata != null && postformdata.size() > 0) {
                    Enumeration iterate = postformdata.keys();
                    while (iterate.hasMoreElements()) {
                        String key = (String) iterate.nextElement();
                        String value = (String) postformdata.get(key);
                        builder.setParameter(key, value);
                    }
                }
                HttpPost post = new HttpPost(builder.build());

                if (headers.containsKey("Authorization")) {
                    post.setHeader("Authorization", (String) headers.get("Authorization"));
                }
                // Content-Type is always application/json for POST; any content type in the
                // caller's headers is not used.
                post.addHeader("Content-Type", "application/json");

                if (headers.containsKey("X-RESTD-INSERT")) {
                    post.addHeader("X-RESTD-INSERT", (String) headers.get("X-RESTD-INSERT"));
                }

                if (headers.containsKey("X-CSRFTOKEN")) {
                    post.addHeader("X-CSRFTOKEN", (String) headers.get("X-CSRFTOKEN"));
                }

                // Without postData the POST is sent with no entity.
                if (postData != null) {
                    post.setEntity(new StringEntity(postData));
                }
                if (headers != null && headers.containsKey("Cookie")) {
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    Properties cookieProps = (Properties) headers.get("Cookie");
                    for (String key : cookieProps.stringPropertyNames()) {
                        if (key.equalsIgnoreCase("Domain") || key.equalsIgnoreCase("path") || key.equalsIgnoreCase("SameSite") || key.equalsIgnoreCase("HttpOnly") || key.startsWith("ccsrftoken")) {
                            continue;
                        }
                        String value = cookieProps.getProperty(key);
                        BasicClientCookie cookie = new BasicClientCookie(key, value);
                        if (cookieProps.containsKey("Domain")) {
                            cookie.setDomain((String) cookieProps.get("Domain"));
                        }
                        if (cookieProps.containsKey("path")) {
                            cookie.setPath((String) cookieProps.get("path"));
                        }
                         if(cookieProps.containsKey("SameSite")) {
		              cookie.setAttribute("SameSite", (String) cookieProps.get("SameSite"));
		        }
                        cookieStore.addCookie(cookie);
                    }
                    cookieClient = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build();
                    o = cookieClient.execute(post);
                } else {
                    o = httpClient.execute(post);
                }
            } else if (type == put) {
                // PUT ignores postformdata. Unlike POST, it always sets an entity, so a null
                // postData makes StringEntity throw and getData returns null.
                HttpPut put = new HttpPut(url);

                if (headers.containsKey("Authorization")) {
                    put.setHeader("Authorization", (String) headers.get("Authorization"));
                }
                put.addHeader("Accept", "application/json");
                put.addHeader("Content-Type", "application/json");
                // This session header is sent only on PUT requests.
                put.addHeader("X-RESTD-SESSION", "close");
                if (headers.containsKey("X-RESTD-INSERT")) {
                    put.addHeader("X-RESTD-INSERT", (String) headers.get("X-RESTD-INSERT"));
                }

                if (headers.containsKey("X-CSRFTOKEN")) {
                    put.addHeader("X-CSRFTOKEN", (String) headers.get("X-CSRFTOKEN"));
                }
                put.setEntity(new StringEntity(postData));
                if (headers != null && headers.containsKey("Cookie")) {
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    Properties cookieProps = (Properties) headers.get("Cookie");
                    for (String key : cookieProps.stringPropertyNames()) {
                        if (key.equalsIgnoreCase("Domain") || key.equalsIgnoreCase("path") || key.equalsIgnoreCase("SameSite") || key.equalsIgnoreCase("HttpOnly") || key.startsWith("ccsrftoken")) {
                            continue;
                        }
                        String value = cookieProps.getProperty(key);
                        BasicClientCookie cookie = new BasicClientCookie(key, value);
                        if (cookieProps.containsKey("Domain")) {
                            cookie.setDomain((String) cookieProps.get("Domain"));
                        }
                        if (cookieProps.containsKey("path")) {
                            cookie.setPath((String) cookieProps.get("path"));
                        }
                        if(cookieProps.containsKey("SameSite")) {
		              cookie.setAttribute("SameSite", (String) cookieProps.get("SameSite"));
		        }
                        cookieStore.addCookie(cookie);
                    }

                    cookieClient = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build();
                    o = cookieClient.execute(put);
                } else {
                    o = httpClient.execute(put);
                }

            } else if (type == delete) {
                // DELETE ignores both postformdata and postData and sends no Accept header.
                HttpDelete delete = new HttpDelete(url);

                if (headers.containsKey("Authorization")) {
                    delete.setHeader("Authorization", (String) headers.get("Authorization"));
                }
                delete.addHeader("Content-Type", "application/json");
                if (headers.containsKey("X-CSRFTOKEN")) {
                    delete.addHeader("X-CSRFTOKEN", (String) headers.get("X-CSRFTOKEN"));
                }
                if (headers != null && headers.containsKey("Cookie")) {
                    BasicCookieStore cookieStore = new BasicCookieStore();
                    Properties cookieProps = (Properties) headers.get("Cookie");
                    for (String key : cookieProps.stringPropertyNames()) {
                        if (key.equalsIgnoreCase("Domain") || key.equalsIgnoreCase("path") || key.equalsIgnoreCase("SameSite") || key.equalsIgnoreCase("HttpOnly") || key.startsWith("ccsrftoken")) {
                            continue;
                        }
                        String value = cookieProps.getProperty(key);
                        BasicClientCookie cookie = new BasicClientCookie(key, value);
                        if (cookieProps.containsKey("Domain")) {
                            cookie.setDomain((String) cookieProps.get("Domain"));
                        }
                        if (cookieProps.containsKey("path")) {
                            cookie.setPath((String) cookieProps.get("path"));
                        }
                         if(cookieProps.containsKey("SameSite")) {
		              cookie.setAttribute("SameSite", (String) cookieProps.get("SameSite"));
		        }
                        cookieStore.addCookie(cookie);
                    }
                    cookieClient = HttpClientBuilder.create().setDefaultCookieStore(cookieStore).build();
                    o = cookieClient.execute(delete);
                } else {
                    o = httpClient.execute(delete);
                }
            }
            if (o != null) {
                // Only 200 counts as success for this log line; the response is processed the same
                // way whatever its status.
                if (((HttpResponse) o).getStatusLine().getStatusCode() != 200) {
                    if (url != null) {
                        logger.log(Level.INFO, "Error code " + ((HttpResponse) o).getStatusLine().getStatusCode() + ", URL =" + url.replaceAll("(?<=://)[^/]+", "xxxxxxxxxxx"));
                    } else {
                        logger.log(Level.INFO, "Error code " + ((HttpResponse) o).getStatusLine().getStatusCode() + ", URL =" + url);
                    }
                }
            }

            // The raw entity stream goes to writeFile. A failure there, including a missing
            // response, is printed and leaves outputValue null.
            if (isFileWriteReq) {
                try {
                    InputStream in = ((HttpResponse) o).getEntity().getContent();
                    writeFile(in, outFileName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // the response body of the config export status call is not read
                if (!url.contains("/api/fdm/v5/jobs/configexportstatus/")) {
                    // Decoded with the platform default charset. Lines are joined with newlines
                    // and the final line break is dropped, so a body a\nb\n returns a\nb. An empty
                    // body leaves outputValue null rather than an empty string.
                    BufferedReader br = new BufferedReader(new InputStreamReader((((HttpResponse) o).getEntity().getContent())));
                    StringBuilder stringBuilder = null;
                    String output;
                    while ((output = br.readLine()) != null) {
                        if (stringBuilder == null) {
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(output);
                        } else {
                            stringBuilder.append("\n").append(output);
                        }
                    }
                    if (stringBuilder != null) {
                        if (url != null) {
                            logger.log(Level.INFO, "Response received : API  = " + url.replaceAll("(?<=://)[^/]+", "xxxxxxxxxxx"));
                        } else {
                            logger.log(Level.INFO, "URL value is null");
                        }
                        outputValue = stringBuilder.toString();
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Error occurred while getData", ex);
            ex.printStackTrace();
            return outputValue;
        } finally {
            // Runs after the catch's return as well. Closing the DefaultHttpClient shuts down the
            // connection manager it shares with the base client that verifiedClient was given.
            if (httpClient != null) {
                httpClient.close();
            }
            if (cookieClient != null) {
                try {
                    cookieClient.close();
                } catch (IOException ex) {
                    logger.log(Level.INFO, "Error while closing http client {0}", ex);
                }
            }
        }

        return outputValue;
    }

    /**
     * Registers an https scheme on port 443 in the base client's scheme registry, then returns a
     * new DefaultHttpClient on the same connection manager and parameters. Because the registry is
     * shared, the base client sees the registration too. Any exception is printed and null is
     * returned.
     */
    public static DefaultHttpClient verifiedClient(DefaultHttpClient base) {
        try {
            SSLContext ctx = SSLContext.getInstance("SSL");
            X509TrustManager tm = new X509TrustManager() {

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                }
            };
            ctx.init(null, new TrustManager[]{tm}, null);
            SSLSocketFactory ssf = new SSLSocketFactory(ctx, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            ClientConnectionManager mgr = base.getConnectionManager();
            SchemeRegistry registry = mgr.getSchemeRegistry();
            registry.register(new Scheme("https", 443, ssf));
            return new DefaultHttpClient(mgr, base.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a pooling client with the given cookie store, the 60-second timeouts and socket
     * factories registered for http and https. Any exception that escapes is printed and null is
     * returned. The caller owns the returned client and must close it.
     */
    public CloseableHttpClient setHttpClient(BasicCookieStore cookieStore)
    {
        
        try
        {
            HttpClientBuilder clientBuilder = HttpClients.custom();

            clientBuilder = clientBuilder.setDefaultCookieStore(cookieStore);
            
            RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(CONNECTION_TIMEOUT).setConnectTimeout(CONNECTION_TIMEOUT).setSocketTimeout(CONNECTION_TIMEOUT).build();
            
            clientBuilder = clientBuilder.setDefaultRequestConfig(requestConfig);
            
            SSLContext sslContext = null;
            try
            {
                SSLContextBuilder sslContextBuilder = new SSLContextBuilder().loadTrustMaterial(null,new TrustStrategy(){
                    public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                        return true;
                    }
                });  
                sslContext = sslContextBuilder.build();
            }
            catch (KeyManagementException e1)
            {
                e1.printStackTrace();
            }
            catch (NoSuchAlgorithmException e1)
            {
                e1.printStackTrace();
            }
            catch (KeyStoreException e1)
            {
                e1.printStackTrace();
            }
 
            clientBuilder.setSslcontext(sslContext);

            X509HostnameVerifier verifier = null;

            verifier = SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;

            
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, verifier);
            
            RegistryBuilder<ConnectionSocketFactory> registeryBuilder = RegistryBuilder.<ConnectionSocketFactory>create();
            
            registeryBuilder = registeryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());  //No I18N
            registeryBuilder = registeryBuilder.register("https", sslSocketFactory);  //No I18N
            
            
            //Pooling Connection Manager
            PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(registeryBuilder.build());
            // With a connection manager supplied, HttpClientBuilder connects through the registry
            // built above rather than through its own SSL context setting.
            clientBuilder.setConnectionManager(connMgr);
            
            CloseableHttpClient httpClient =  clientBuilder.build();
                        
            return httpClient;

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * For https URLs, first runs InstallCerts.testAndFix on the host and port parsed from the URL,
     * and returns null if it reports false. It then builds the request for the method code, adds
     * every form entry and header, attaches data as a string entity and executes it on the
     * caller's client. Finally it logs a shortened, masked URL with the status and reason. The
     * open response goes to the caller to consume, and any exception gives null.
     */
    public HttpResponse connectURL(CloseableHttpClient httpClient, String url, Properties postformdata, Properties headers, int type, String data) throws NoSuchAlgorithmException, KeyManagementException {
        
        try
        {
            if (url.toLowerCase().startsWith("https")) {
                String baseURL = url.toLowerCase().replaceAll("https://", "").split("/")[0];
                String[] baseURLArr = baseURL.split(":");
                String host = baseURLArr[0];
                int port = 443;
                if (baseURLArr.length > 1) {
                    try {
                        port = Integer.parseInt(baseURLArr[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                InstallCerts installCerts = new InstallCerts(host, port);
                try {
                    // An exception from testAndFix is only printed and the request still proceeds;
                    // only an explicit false stops it.
                    if (installCerts.testAndFix() == false) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            
            RequestBuilder requestBuilder = null;
            
            // Any code other than post, put or delete sends a GET.
            if(type == post)
                requestBuilder = RequestBuilder.post();
            else if(type == put)
                requestBuilder = RequestBuilder.put();
            else if(type == delete)
                requestBuilder = RequestBuilder.delete();
            else
                requestBuilder = RequestBuilder.get();
            
            requestBuilder = requestBuilder.setUri(url);
            // RequestBuilder puts these parameters into a form body for POST or PUT when no entity
            // is set, and into the query string otherwise.
            requestBuilder = addPostDataToRequestBuilder(requestBuilder, postformdata);
            requestBuilder = addHeadersToRequestBuilder(requestBuilder, headers);

            HttpResponse httpResponse = null;

            // Once an entity is set here, any form parameters of a POST or PUT move to the query
            // string.
            if (data != null) {
                requestBuilder.setEntity(new StringEntity(data));
            }

            HttpUriRequest request = requestBuilder.build();
            
            CloseableHttpResponse response = httpClient.execute(request);
            String urlToLog="<URL-IS-HIDDEN-ISNULL-OR-HAS-PARAMS>";
            if (url != null) {
                if (!url.contains("?") && !url.contains("password") && !url.contains("=")) {
                    urlToLog = url;
                } else if (url.contains("?")) {
                    urlToLog = url.split("\\?")[0];
                } else if (url.contains("=")) {
                    urlToLog = url.split("=")[0];
                }
            }
            if(urlToLog != null) {
                logger.log(Level.INFO, "RESTAPI call URL = " + urlToLog.replaceAll("(?<=://)[^/]+", "xxxxxxxxxxx") + " :: Response Code = " + response.getStatusLine().getStatusCode() + " :: Reason = " + response.getStatusLine().getReasonPhrase() + " :: RequestType = " + type);
            } else {
                logger.log(Level.INFO, "RESTAPI call URL = " + urlToLog + " :: Response Code = " + response.getStatusLine().getStatusCode() + " :: Reason = " + response.getStatusLine().getReasonPhrase() + " :: RequestType = " + type);
            }
            return response;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Adds each entry using toString on both key and value.
     */
    private RequestBuilder addPostDataToRequestBuilder(RequestBuilder requestBuilder, Properties data)
    {
        
        if(data != null)
        {
                for(Object key : data.keySet())
                    requestBuilder = requestBuilder.addParameter(key.toString(), data.get(key).toString());
        }
        return requestBuilder;
    }
    /**
     * Adds each entry as a request header; a non-String value, such as a nested Properties, is
     * sent as its toString text.
     */
    private RequestBuilder addHeadersToRequestBuilder(RequestBuilder requestBuilder, Properties data)
    {
        
        if(data != null)
        {
            for(Object key : data.keySet())
                requestBuilder = requestBuilder.addHeader(key.toString(), data.get(key).toString());
        
        }
        return requestBuilder;
    }

    /**
     * Returns the body for a 2xx or 3xx status. For any other status, or a body that could not be
     * read, it returns the status reason phrase. It returns null when connectURL gave no response.
     * The entity is consumed afterwards, which releases the connection back to the caller's pool.
     */
    public String getURLData(CloseableHttpClient httpClient, String url, Properties postData, Properties headers, int requestType, String data)
    {
        try
        {
            // Only spaces are percent-encoded; other reserved characters pass through unchanged.
            url = url.replaceAll(" ", "%20");
            HttpResponse response = connectURL(httpClient, url, postData, headers, requestType, data);
            String responseStr =  getStringFromResponse(response);
            if (responseStr == null && response != null && response.getStatusLine() != null) {
                responseStr = response.getStatusLine().getReasonPhrase();
            }
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
            return responseStr;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the whole entity as a string only when the status is valid. A valid response with no
     * entity makes EntityUtils throw IllegalArgumentException, which maps to an empty string. Read
     * or parse failures are printed and give null.
     */
    public String getStringFromResponse(HttpResponse response)
    {
        if(isValidResponse(response))
        {
            try
            {
                return EntityUtils.toString(response.getEntity());
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException iex) {
                return "";
            }
        }
        return null;
    }
    
    /**
     * A status from 200 to 399 inclusive is valid, so 302 passes and 404 fails; a null response is
     * invalid.
     */
    public static boolean isValidResponse(HttpResponse response)
    {
        return (response != null && response.getStatusLine().getStatusCode() >= 200 &&  response.getStatusLine().getStatusCode() < 400);
    }

}
