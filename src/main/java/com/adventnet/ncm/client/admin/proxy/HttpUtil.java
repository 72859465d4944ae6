/*
 * Fetches the text of a URL, or downloads a file into a directory, over either a direct connection
 * or an HTTP proxy chosen from the client properties DIRECT_CONNECTION_TO_INTERNET, PROXY_HOST and
 * PROXY_PORT. In proxy mode each call first resets the JDK's authentication cache and installs a
 * JVM-wide Authenticator holding PROXY_USERNAME and PROXY_PASSWORD, then opens the connection
 * through the proxy. testStratusServerConnectivity runs the text fetch against
 * STRATUS_SERVER_URL_TO_CHECK and keeps the outcome in a static flag. downloadFile forces https,
 * needs a 200 reply, names the file from the headers or URL, and keeps the written file inside the
 * target directory.
 */
package com.adventnet.ncm.client.admin.proxy;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.util.NCMClientUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;

/**
 * This Util class has methods for connecting to an internet URL.
 */
public class HttpUtil {

    /**
     * Created on the first getInstance call; the class keeps no per-instance state, so the
     * instance serves only to reach downloadFile.
     */
    private static HttpUtil proxyUtil = null;
    private static boolean isInternetConnAvailable = false;
    /**
     * Result of the most recent testStratusServerConnectivity call; false until that method has
     * run.
     */
    private static boolean isStratusConnAvailable = false;
    /** The address whose answer tells the update server is reachable (setting ncm.stratus.check.url, a system property). */
    public static final String STRATUS_SERVER_URL_TO_CHECK = System.getProperty("ncm.stratus.check.url", "https://status-server.example/meta.json");
    private static Logger logger = Logger.getLogger(HttpUtil.class.getName());

    /**
     * Gets the Instance of HTTPUtil class which is this class.
     * @return an Object of HttpUtil
     */
    public static HttpUtil getInstance() {
        if (proxyUtil == null) {
            proxyUtil = new HttpUtil();
      }
      return proxyUtil;
    }

    /**
     * Checks whether Stratus Server is reachable or not.
     *
     * @return boolean <code>true</code> if <code>STRATUS_SERVER_URL_TO_CHECK</code> is reachable.
     *         <code>false</code> if <code>STRATUS_SERVER_URL_TO_CHECK</code> can't be reached.
     * @throws Exception
     */
    public static boolean testStratusServerConnectivity() throws Exception {
        String url = HttpUtil.STRATUS_SERVER_URL_TO_CHECK;

        // Any non-null answer counts as reachable, including an empty body, which the fetch
        // returns as an empty string; every failure comes back as null and gives false.
        isStratusConnAvailable = connectAndGetValueFromURL(url) != null ? true : false;
        return isStratusConnAvailable;
    }

    
    /**
     * Reads the client properties afresh on every call, so a changed proxy setting applies to the
     * next fetch.
     */
    public static String connectAndGetValueFromURL(String urlStr) throws Exception {
        Properties proxyProp = NCMClientUtil.getInstance().getAllClientProps();
        return connectAndGetValueFromURL(urlStr, proxyProp);
    }

    /**
     * Checks the validity of Passed URL and returns its contents.
     *
     * @return String by connecting to the <code>urlStr</code> param
     *         <code>null</code> if the connection fails.
     */
    private static String connectAndGetValueFromURL(String urlStr, Properties proxyProp) {
        String returnString = null;
        String fullStr = null;
        URLConnection connection = null;
        String isDirectConnection = null;
        String proxyServerName = null;
        int proxyServerPort = 0;
        Proxy proxy = null;

        try {
                 isDirectConnection = proxyProp.getProperty("DIRECT_CONNECTION_TO_INTERNET");
                 proxyServerName = proxyProp.getProperty("PROXY_HOST");
                 // The port is parsed before the mode is checked, so a non-numeric PROXY_PORT
                 // throws here even for a direct connection and the call ends in the outer
                 // handler.
                 proxyServerPort = new Integer(proxyProp.getProperty("PROXY_PORT"));
                 final String proxyUserName1 = proxyProp.getProperty("PROXY_USERNAME");
                 final String proxyPassword1 = proxyProp.getProperty("PROXY_PASSWORD");
                
                // Only the exact string true means a direct connection; any other value, such as
                // TRUE or false, takes the proxy path.
                if (!isDirectConnection.equals("true")) {
                    // A fresh cache drops credentials the JDK HTTP handler remembered from earlier
                    // requests, so the Authenticator below is asked again and changed proxy
                    // credentials take effect.
                    AuthCacheValue.setAuthCache(new sun.net.www.protocol.http.AuthCacheImpl());
    
                    // The default Authenticator is JVM-wide, so it answers only a proxy's
                    // challenge; a server asking for a login gets no proxy credentials.
                    Authenticator.setDefault(new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return getRequestorType() != RequestorType.PROXY ? null : new PasswordAuthentication(proxyUserName1, proxyPassword1.toCharArray());
                        }
                    });
                }

                URL url = null;
                InputStream ins = null;
                HttpURLConnection urlc = null;

                if (isDirectConnection.equals("true")) {
                    try {
                        url = new URL(urlStr);
                        // NO_PROXY bypasses any JVM-wide proxy settings, so the request goes
                        // straight to the host.
                        urlc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                      }
                      catch (Exception exp) {

                        logger.log(Level.SEVERE, "Exception while opening through direct connection to Creator",exp);
                        exp.printStackTrace();
                        return null;
                      }
                } 
                else {

                    try {
                        url = new URL(urlStr);
                        final SocketAddress addr = new InetSocketAddress(proxyServerName, proxyServerPort);
                        proxy = new Proxy(Proxy.Type.HTTP, addr);
                        // The proxy is given only as host and port; credentials come from the
                        // Authenticator installed above when the proxy answers with a challenge.
                        urlc = (HttpURLConnection) url.openConnection(proxy);
                      }
                      catch (Exception exp) {
                        logger.log(Level.SEVERE, "Exception while opening through proxy connection to Creator",exp);
                        exp.printStackTrace();
                        return null;
                      }
                } 

              try {
                urlc.setDoInput(true);
                urlc.setDoOutput(true);
                urlc.setRequestMethod("GET");
                urlc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
                // getInputStream sends the request; an HTTP error status of 400 or above makes it
                // throw, so such replies also yield null rather than an error body.
                ins = urlc.getInputStream();
              }
              catch (Exception ee) {
                logger.log(Level.SEVERE, "Exception while opening the inputstream of creatorURL",ee);                    
                return null;
              }

              // The reader uses the platform default charset, and readLine strips line ends, so
              // lines are joined with nothing between them: a body of the two lines a and b comes
              // back as ab.
              BufferedReader in = new BufferedReader(new InputStreamReader(ins)); 
              String ss = null;
              fullStr = "";
              while ((ss = in.readLine()) != null) {
                   fullStr += ss;
              }
            } catch (Exception ex) {
              if (isDirectConnection.equals("true")) {
                  logger.log(Level.SEVERE, "Problem found in Direct Connection",ex);
              } 
              else {
                  logger.log(Level.SEVERE, "Problem found in Proxy Connection",ex);
              }
              ex.printStackTrace();
              return null;
            }
              returnString = fullStr;
             
              return returnString;
    }

    public String downloadFile(String fileURL, String saveDir) throws Exception {
        Properties proxyProp = NCMClientUtil.getInstance().getAllClientProps();
        String isDirectConnection = null;
        String proxyServerName = null;
        String saveFilePath = null;
        int proxyServerPort = 0;
        Proxy proxy = null;
        isDirectConnection = proxyProp.getProperty("DIRECT_CONNECTION_TO_INTERNET");
        proxyServerName = proxyProp.getProperty("PROXY_HOST");
        proxyServerPort = new Integer(proxyProp.getProperty("PROXY_PORT"));
        final String proxyUserName1 = proxyProp.getProperty("PROXY_USERNAME");
        final String proxyPassword1 = proxyProp.getProperty("PROXY_PASSWORD");
      
        if (!isDirectConnection.equals("true")) {
            AuthCacheValue.setAuthCache(new sun.net.www.protocol.http.AuthCacheImpl());
    
            Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return getRequestorType() != RequestorType.PROXY ? null : new PasswordAuthentication(proxyUserName1,proxyPassword1.toCharArray());
            }
            });
        }
       
        URL url = null;
        HttpURLConnection httpConn = null;
        try {
            if(fileURL!=null && fileURL.startsWith("http") && !fileURL.startsWith("https")) {
           	 fileURL = fileURL.replaceFirst("http", "https");
            }
        }
        catch(Exception e) {
        	
        }
        
        if (isDirectConnection.equals("true")) {
            try {
                url = new URL(fileURL);
                httpConn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            }
            catch (Exception exp) {     
                logger.finest("Exception while opening through direct connection to Creator" + exp);
                exp.printStackTrace();       
            }
        } 
        else {
            try {
                url = new URL(fileURL);
                final SocketAddress addr = new InetSocketAddress(proxyServerName,proxyServerPort);
                proxy = new Proxy(Proxy.Type.HTTP, addr);
                httpConn = (HttpURLConnection) url.openConnection(proxy);
            }
            catch (Exception exp) {
                logger.finest("Exception while opening through proxy connection to Creator" + exp);
                exp.printStackTrace();
              }
        }
        // Reading the response code sends the request; any reply other than 200, such as 404 or a
        // redirect that was not followed, ends in the NCMException below.
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                String fileName = "";
                String disposition = httpConn.getHeaderField("Content-Disposition");

                if (disposition != null) {
                    // extracts file name from header field
                   int index = disposition.indexOf("filename=");

                    // The index must be above 0, so a header that begins with filename= is ignored
                    // and the name stays empty.
                    if (index > 0) {
                        // Skips the nine characters of filename= plus the opening quote, and drops
                        // the last character as the closing quote: for attachment;
                        // filename="cfg.zip" the index is 12 and substring(22, 29) gives cfg.zip.
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                    }
                } else {
                    // extracts file name from URL
                    fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
                }
              // opens input stream from the HTTP connection
              InputStream inputStream = httpConn.getInputStream();
              File saveFileHome = new File(saveDir);
              // An empty file name makes this path the directory itself, which then fails the
              // containment check below.
              saveFilePath = saveFileHome.getAbsolutePath() + File.separator + fileName;

              // Canonical form resolves .. and symbolic links, so a name such as ../x.zip points
              // outside saveDir and is rejected below.
              saveFilePath = new File(saveFilePath).getCanonicalPath();

              // the saved file must lie inside the save directory, not in a sibling sharing its prefix
              String saveHomePath = saveFileHome.getCanonicalPath();
              if (!saveHomePath.endsWith(File.separator)) {
                  // With the separator added, /data/dl/ matches /data/dl/a.zip but not
                  // /data/dl2/a.zip.
                  saveHomePath = saveHomePath + File.separator;
              }
            if ((saveFilePath == null) || (!saveFilePath.startsWith(saveHomePath))) {
                    logger.log(Level.SEVERE, "Parent directory and save file directory mismatched");
                // The outer handler below logs this exception and passes it on to the caller.
                throw new Exception("Parent directory and save file directory mismatched");
              }
              // An existing file of the same name is overwritten.
              FileOutputStream outputStream = new FileOutputStream(saveFilePath);

              try {
                  int bytesRead = -1;
                  // Copies in 4096-byte chunks, writing only the bytesRead filled bytes of the
                  // last, shorter chunk.
                  byte[] buffer = new byte[4096];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                catch (Exception e) {
                // A read failure part-way through removes the truncated file; the outer handler
                // below logs the exception and passes it on to the caller.
                outputStream.close();
                new File(saveFilePath).delete();
                throw e;
                }
                finally
                {
                    if(outputStream != null)
                    {
                        outputStream.close();
                    }
                    if(inputStream != null)
                    {
                        inputStream.close();
                    }
                }

              }
              catch (Exception e)
              {
                logger.log(Level.SEVERE, "Problem found in fetching file", e);
                throw e;
              }
              logger.finest("File downloaded");
        } else {
              logger.finest("No file to download. Server replied HTTP code: "+ responseCode);
              // A non-200 reply reaches the caller as an NCMException carrying the status code,
              // for example 404.
              throw new NCMException("No file to download. Server replied HTTP code: " + responseCode);
            }

        httpConn.disconnect();
        // Returns the canonical path actually written, which can differ in form from saveDir
        // joined with the name.
        return saveFilePath;
    }

    /**
     * Checks If the <code>Internet</code> is available or not.
     *
     * @return boolean <code>true</code> if <code>Internet</code> is available.
     *         <code>false</code> if <code>Internet</code> can't be accessed.
     */
    public static boolean IsInternetConnectionAvailable() {
        // Reports the stored flag only; no network check runs here.
        return isInternetConnAvailable;
    }
}
