/*
 * Wraps the outcome of one HTTP call: status code, message, an optional body stream and an
 * optional header map, with cookies parsed from the Set-Cookie header when the object is built.
 * The body is read lazily by getResponseString, which caches the text and closes the stream in its
 * finally block after the first read attempt. getErrorString is a static helper that reads a
 * connection's error stream with the same line-reading routine. close only closes the body stream.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CloseableHttpResponse implements Closeable {

    private static final Logger LOGGER = Logger.getLogger(CloseableHttpResponse.class.getName());

    private final int responseCode;
    private final String responseMessage;
    private final InputStream inputStream;
    private final HashMap<String, List<String>> headers;

    /**
     * Stays null when no header map was given or it has no Set-Cookie entry; getCookies turns that
     * into an empty list.
     */
    private List<Cookie> cookies;
    /**
     * Holds the body text after the first successful read, so later calls skip the stream.
     */
    private String responseString;

    CloseableHttpResponse(int responseCode) {
        this(responseCode, null);
    }

    CloseableHttpResponse(int responseCode, String responseMessage) {
        this(responseCode, responseMessage, null);
    }

    CloseableHttpResponse(int responseCode, String responseMessage, InputStream inputStream) {
        this(responseCode, responseMessage, inputStream, null);
    }

    /**
     * Cookie parsing runs only when a header map is passed; the shorter constructors all pass null
     * headers, so their responses carry no cookies.
     */
    CloseableHttpResponse(int responseCode, String responseMessage, InputStream inputStream, HashMap<String, List<String>> headers) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.inputStream = inputStream;
        this.headers = headers;

        if (headers != null) {
            initializeCookieStore();
        }
    }

    /**
     * Uses only the first key matching "Set-Cookie" case-insensitively, and each of its values
     * becomes one Cookie. For example, "SID=abc; Path=/" is cut at the first ";" to "SID=abc",
     * then split at the first "=" into name "SID" and value "abc". A value with no "=" gets the
     * name "Cookie" and, since equalIndex + 1 is 0, keeps its whole text as the value. Entries
     * that throw are logged, mapped to null and dropped by the nonNull filter.
     */
    private void initializeCookieStore() {
        headers.entrySet()
                .stream()
                .filter(entry -> "Set-Cookie".equalsIgnoreCase(entry.getKey()))
                .findFirst()
                .ifPresent(entry -> cookies = entry
                        .getValue()
                        .stream()
                        .map(cookieValue -> {
                            try {
                                cookieValue = cookieValue.split(";")[0].trim();
                                int equalIndex = cookieValue.indexOf("=");
                                String cookieName = equalIndex == -1 ? "Cookie" : cookieValue.substring(0, equalIndex);
                                String actualValue = cookieValue.substring(equalIndex + 1);
                                return new Cookie(cookieName, actualValue);
                            } catch (Exception e) {
                                LOGGER.severe("Exception occurred while reading cookies from the response. :: " + e.getMessage());
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()));
    }

    public boolean isValidResponse() {
        // Counts 2xx and 3xx as valid, so 302 gives true and 400 gives false.
        return getResponseCode() >= 200 && getResponseCode() < 400;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public static String getErrorString(HttpURLConnection connection) throws Exception {
        try (InputStream errorStream = connection.getErrorStream()) {
            return getStringFromStream(errorStream);
        }
    }

    /**
     * Reads with the platform default charset and adds "\n" after every line, including the last,
     * so "\r\n" endings and a missing final newline are not preserved.
     */
    private static String getStringFromStream(InputStream stream) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        String temp;
        StringBuilder sb = new StringBuilder();

        while ((temp = in.readLine()) != null) {
            sb.append(temp).append("\n");
        }

        return sb.toString();
    }

    /**
     * Returns the cached text if present. Otherwise it reads the whole stream once and closes it
     * in the finally block, whether the read succeeded or not. A failed read is logged, leaves the
     * cache empty and returns null.
     */
    public String getResponseString() {
        if (responseString != null) {
            return responseString;
        }

        if (inputStream != null) {
            try {
                responseString = getStringFromStream(inputStream);
                return responseString;
            } catch (Exception e) {
                LOGGER.severe("Exception occurred while reading the input stream. :: " + e.getMessage());
            } finally {
                try {
                    close();
                } catch (IOException e) {
                    LOGGER.severe("Exception occurred while closing the input stream. :: " + e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Appends under the exact name given, so repeated calls build a list of values. A null name or
     * value is ignored. The header map from the four-argument constructor must be non-null.
     */
    public void setHeader(String headerName, String headerValue) {
        if (headerName != null && headerValue != null) {
            if (!headers.containsKey(headerName)) {
                headers.put(headerName, new ArrayList<>());
            }

            headers.get(headerName).add(headerValue);
        }
    }

    public List<String> getHeader(String headerName) {
        // Lookup uses the exact key, so it is case-sensitive, unlike the cookie scan.
        return headers != null ? headers.get(headerName) : null;
    }

    public List<Cookie> getCookies() {
        return cookies != null ? cookies : new ArrayList<>();
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

}
