package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.JiraService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;
import com.adventnet.nms.util.NmsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler of the Jira Service Management integration (the settings of product JIRA): its service,
 * the Jira version saved with the settings (property JiraOPVersion), and the host name that the
 * issues link back to this server with.
 */
public class JiraTPIHandler implements TPIHandlerInterface {

	public static final String PRODUCT_NAME = "JIRA"; //No I18N
	static final String VERSION_PROP = "JiraOPVersion"; //No I18N
	static final String HOST_PROP = "OpmHostName"; //No I18N

	private static JiraTPIHandler handle;

	private JiraService service;
	private Logger tpilogout = Logger.getLogger(JiraTPIHandler.class.getName());
	private Logger tpilogerr = Logger.getLogger(JiraTPIHandler.class.getName());

	public static synchronized JiraTPIHandler getInstance() {
		if (handle == null) {
			handle = new JiraTPIHandler();
		}
		return handle;
	}

	/**
	 * The host name or IP that the issues' links to this server use: the one saved with the
	 * settings (property OpmHostName), else this server's host name; null when neither is known.
	 */
	public static String getHostNameorIP() {
		JiraService s = getInstance().getService();
		String host = s != null && s.getTpiSettings() != null ? s.getTpiSettings().getTPIPropValueWithKey(HOST_PROP) : null;
		if (host != null && !host.trim().isEmpty()) {
			return host.trim();
		}
		return NmsUtil.localHostName != null && !NmsUtil.localHostName.isEmpty() ? NmsUtil.localHostName : null;
	}

	@Override
	public void setService(TPIService tpiService) {
		this.service = (JiraService) tpiService;
	}

	/** The service of the saved JIRA settings, made on first use; null when none are saved. */
	@Override
	public synchronized JiraService getService() {
		if (service == null) {
			TPIService made = TPIServiceFactory.getService(PRODUCT_NAME);
			service = made instanceof JiraService ? (JiraService) made : null;
		}
		return service;
	}

	@Override
	public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
		this.tpilogout = tpiLogout;
		this.tpilogerr = tpiLogerr;
	}

	/**
	 * Asks the Jira server for its version and, when it differs from the saved one, saves it with
	 * the settings.
	 */
	public void checkAndUpdateJiraVersion(String savedVersion) throws TPIException {
		JiraService s = getService();
		if (s == null || s.getTpiSettings() == null) {
			return;
		}
		String version = s.getServerVersion();
		if (version.equals(savedVersion)) {
			return;
		}
		TPISettings settings = s.getTpiSettings();
		TPIProps prop = settings.getTPIPropWithKey(VERSION_PROP);
		if (prop == null) {
			settings.getTpiProps().add(new TPIProps(VERSION_PROP, version));
		} else {
			prop.setValue(version);
		}
		s.setTpiSettings(TPIDao.getInstance().updateTPIService(settings));
		tpilogout.log(Level.INFO, "JiraTPIHandler :: Jira version {0} saved (was {1})", new Object[]{version, savedVersion});
	}
}
