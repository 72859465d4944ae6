package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OAuth 2.0 client of an integration (the cloud service desk): the registered client, the
 * token and authorisation endpoints of its accounts server, and the token response (access and
 * refresh token). getAccessToken() refreshes the access token at the token endpoint with the
 * refresh token once it has expired.
 */
public class OauthClient {

	private static final Logger LOGGER = Logger.getLogger(OauthClient.class.getName());
	/** An access token is refreshed this long before it expires. */
	private static final long EXPIRY_MARGIN_MILLIS = 60 * 1000L;

	private final String clientId;
	private final String clientSecret;
	private final String tokenServerUrl;
	private final String authServerUrl;
	private final String identifier;
	private final String scopes;
	private final String redirectURI;
	private final CloseableHttpClient httpClient;
	private JSONObject tokenResponse;
	private long expiresAt;

	private OauthClient(Builder builder) {
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
		this.tokenServerUrl = builder.tokenServerUrl;
		this.authServerUrl = builder.authServerUrl;
		this.identifier = builder.identifier;
		this.scopes = builder.scopes;
		this.redirectURI = builder.redirectURI;
		this.httpClient = builder.httpClient != null ? builder.httpClient : HttpClients.createDefault();
		setTokenResponse(builder.tokenResponse);
	}

	public JSONObject getTokenResponse() {
		return tokenResponse;
	}

	private synchronized void setTokenResponse(JSONObject response) {
		this.tokenResponse = response;
		long expiresIn = response != null ? response.optLong("expires_in", 3600L) : 0L; //No I18N
		long issuedAt = response != null ? response.optLong("issued_at", System.currentTimeMillis()) : 0L; //No I18N
		if (response != null && !response.has("issued_at")) { //No I18N
			response.put("issued_at", issuedAt); //No I18N
		}
		this.expiresAt = issuedAt + expiresIn * 1000L;
	}

	/** The access token, refreshed first when it has expired (or is about to). */
	public synchronized String getAccessToken() throws TPIException {
		if (tokenResponse == null) {
			throw new TPIException("No authorisation was granted to " + identifier); //No I18N
		}
		if (!tokenResponse.has("access_token") || System.currentTimeMillis() + EXPIRY_MARGIN_MILLIS >= expiresAt) { //No I18N
			refreshToken();
		}
		return tokenResponse.getString("access_token"); //No I18N
	}

	/** Trades the refresh token for a new access token at the token endpoint. */
	public synchronized void refreshToken() throws TPIException {
		String refreshToken = tokenResponse != null ? tokenResponse.optString("refresh_token", null) : null; //No I18N
		if (refreshToken == null || refreshToken.isEmpty()) {
			throw new TPIException("No refresh token for " + identifier); //No I18N
		}
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("grant_type", "refresh_token")); //No I18N
		form.add(new BasicNameValuePair("refresh_token", refreshToken)); //No I18N
		form.add(new BasicNameValuePair("client_id", clientId)); //No I18N
		form.add(new BasicNameValuePair("client_secret", clientSecret)); //No I18N
		if (redirectURI != null) {
			form.add(new BasicNameValuePair("redirect_uri", redirectURI)); //No I18N
		}
		if (scopes != null) {
			form.add(new BasicNameValuePair("scope", scopes)); //No I18N
		}
		HttpPost post = new HttpPost(tokenServerUrl);
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpResponse response = httpClient.execute(post)) {
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : ""; //No I18N
			JSONObject json = new JSONObject(body);
			if (response.getStatusLine().getStatusCode() >= 300 || !json.has("access_token")) { //No I18N
				throw new TPIException("Token refresh of " + identifier + " refused: " + json.optString("error", body), response.getStatusLine().getStatusCode()); //No I18N
			}
			json.put("refresh_token", json.optString("refresh_token", refreshToken)); //No I18N
			json.remove("issued_at"); //No I18N
			setTokenResponse(json);
		} catch (IOException | JSONException ex) {
			LOGGER.log(Level.WARNING, "OauthClient :: token refresh at " + tokenServerUrl + " failed", ex); //No I18N
			throw new TPIException("Token refresh of " + identifier + " failed: " + ex.getMessage()); //No I18N
		}
	}

	/** The client built from its registration, endpoints and (optionally) a token response obtained before. */
	public static class Builder {

		private final String clientId;
		private final String clientSecret;
		private final String tokenServerUrl;
		private final String authServerUrl;
		private final String identifier;
		private String scopes;
		private String redirectURI;
		private CloseableHttpClient httpClient;
		private JSONObject tokenResponse;

		public Builder(String clientId, String clientSecret, String tokenServerUrl, String authServerUrl, String identifier) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.tokenServerUrl = tokenServerUrl;
			this.authServerUrl = authServerUrl;
			this.identifier = identifier;
		}

		public Builder setScopes(String scopes) {
			this.scopes = scopes;
			return this;
		}

		public Builder setHTTPClient(CloseableHttpClient httpClient) {
			this.httpClient = httpClient;
			return this;
		}

		public Builder setRedirectURI(String redirectURI) {
			this.redirectURI = redirectURI;
			return this;
		}

		public Builder setTokenRepsonse(JSONObject tokenResponse) {
			this.tokenResponse = tokenResponse != null ? new JSONObject(tokenResponse.toString()) : null;
			return this;
		}

		public OauthClient build() {
			return new OauthClient(this);
		}
	}
}
