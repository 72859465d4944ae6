package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.itom.framework.oauth.OAuthUtil;
import com.adventnet.me.opmanager.server.eventdb.servicedesk.AssetSyncObserver;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;

import org.json.JSONObject;

/**
 * Brings up the third-party integrations when the server starts: the OAuth profiles (and the
 * refresh of their tokens) first, then, for each integration with saved settings, the start-up
 * tasks of TPIStartupHandler on a thread of their own (the cloud service desk and the webhooks
 * start theirs when their service is set), and the observer that pushes device changes to the
 * integrations' CMDBs. The relationship database (RDB) service comes first: the service desk's
 * start-up reads it, and it schedules the relationship collection. The cloud service desk gets its
 * OAuth client as SDPODTPIHandler.setServiceModel builds it, from the refresh token of its saved
 * settings (APIKEY); -Dsdpod.accounts.url= names another accounts server than its domain's.
 */
public class TPIServiceStarter implements Runnable {

	private static TPIServiceStarter instance;

	public static synchronized TPIServiceStarter getInstance() {
		if (instance == null) {
			instance = new TPIServiceStarter();
		}
		return instance;
	}

	@Override
	public void run() {
		OAuthUtil.loadAllOAuthDetails();
		TPIService rdb = TPIServiceFactory.getService("RDB"); //No I18N
		if (rdb != null) {
			RDBHandler.getInstance().setService(rdb);
		}
		start("SDP", SDPTPIHandler.getInstance().getService()); //No I18N
		start("SERVICENOW", ServiceNowTPIHandler.getInstance().getService()); //No I18N
		start("JIRA", JiraTPIHandler.getInstance().getService()); //No I18N
		start("MSTeams", MSTeamsTPIHandler.getInstance().getService()); //No I18N
		TPIService sdpod = TPIServiceFactory.getService("SDPOD"); //No I18N
		if (sdpod != null) {
			// set with or without saved settings: the ticketing code asks the service for them
			if (sdpod.getTpiSettings() != null) {
				((SDPODService) sdpod).setSdpOauthClient(sdpodOauthClient((SDPODService) sdpod));
			}
			SDPODTPIHandler.getInstance().setService(sdpod);
		}
		TPIService webhook = TPIServiceFactory.getService("Webhook"); //No I18N
		if (webhook != null) {
			WebhookTPIHandler.getInstance().setService(webhook);
		}
		AssetSyncObserver.getInstance();
	}

	private static OauthClient sdpodOauthClient(SDPODService service) {
		TPISettings settings = service.getTpiSettings();
		TPIProps domain = settings.getTPIPropWithKey("OnDemandDomain"); //No I18N
		String accounts = System.getProperty("sdpod.accounts.url", SDPODConstants.ACCOUNTS_URL_MAP.get(domain != null ? domain.getValue() : ".com")); //No I18N
		return new OauthClient.Builder(service.getConfHandler().getSdp_oauth_client_id(), service.getConfHandler().getSdp_oauth_client_token(), accounts + "/oauth/v2/token", //No I18N
				accounts + "/oauth/v2/auth", "SDPOD").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL") //No I18N
				.setHTTPClient(service.getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html") //No I18N
				.setTokenRepsonse(new JSONObject().put("refresh_token", settings.getApikey())).build(); //No I18N
	}

	private static void start(String serviceName, TPIService service) {
		if (service != null && service.getTpiSettings() != null) {
			new Thread(new TPIStartupHandler(serviceName), "TPIStartup-" + serviceName).start(); //No I18N
		}
	}
}
