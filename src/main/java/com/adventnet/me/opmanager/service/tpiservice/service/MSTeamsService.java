package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The Microsoft Teams integration: posts to the channels of the selected teams through the Graph
 * API with the access token of the OAuth profile that its settings name (property OAuthID, a row
 * of OAuthProviderDetails).
 */
public class MSTeamsService extends TPIService {

	public static final String OAUTH_ID = "OAuthID"; //No I18N
	static final String OAUTH_TABLE = "OAuthProviderDetails"; //No I18N

	public MSTeamsService(TPIServiceFactoryModel model) {
		super(model);
	}

	@Override
	protected void construct() {
		initializeHTTPClient();
	}

	@Override
	protected void destroy() {
		getHttpClient().closeClient();
	}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt) {
		getTpilogout().log(Level.INFO, "MSTeamsService :: settings changed {0}", evt.getPropertyName());
	}

	/** The ID of the OAuth profile the settings name, or null. */
	public Long getOAuthID() {
		String id = getTpiSettings() != null ? getTpiSettings().getTPIPropValueWithKey(OAUTH_ID) : null;
		try {
			return id != null ? Long.valueOf(id.trim()) : null;
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Makes the HTTP client and checks that the OAuth profile of the settings exists and holds an
	 * access token; the failure says which is missing.
	 */
	public void initializeOAuthClient() throws TPIException {
		initializeHTTPClient();
		Long oauthID = getOAuthID();
		if (oauthID == null) {
			throw new TPIException("No OAuth profile is mapped to the Microsoft Teams integration"); //No I18N
		}
		Map<String, Object> criteria = new HashMap<>();
		criteria.put("OAUTH_ID", oauthID); //No I18N
		List<Map<String, Object>> rows = getDBHandler().queryRecordWithCriteria(OAUTH_TABLE, criteria, this);
		if (rows == null || rows.isEmpty()) {
			throw new TPIException("The OAuth profile " + oauthID + " of the Microsoft Teams integration does not exist"); //No I18N
		}
		Object token = rows.get(0).get("ACCESS_TOKEN"); //No I18N
		if (token == null || String.valueOf(token).isEmpty()) {
			throw new TPIException("The OAuth profile " + oauthID + " has no access token; authorize it again"); //No I18N
		}
		getTpilogout().log(Level.INFO, "MSTeamsService :: OAuth profile {0} ready", oauthID);
	}
}
