package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * One integration service: its settings, loggers, database access and HTTP clients. A subclass
 * starts its work in construct() and stops it in destroy(); a change of the server's settings
 * (for example "proxyProps") arrives through propertyChange.
 */
public abstract class TPIService implements PropertyChangeListener {

	private final Logger tpilogout = Logger.getLogger(TPIConfHandler.OUT_LOGGER);
	private final Logger tpilogerr = Logger.getLogger(TPIConfHandler.ERR_LOGGER);
	private TPISettings tpiSettings;
	private String integratedProduct = TPIConstants.SupportedProducts.OpManager.toString();
	private OpManagerHTTPClient httpClient;
	private OpManagerHTTPClient httpClientWithProxy;

	protected TPIService() {
	}

	protected TPIService(TPIServiceFactoryModel model) {
		if (model != null) {
			this.tpiSettings = model.getTpiSettings();
			if (model.getIntegratedProduct() != null) {
				this.integratedProduct = model.getIntegratedProduct();
			}
		}
		construct();
	}

	protected abstract void construct();

	protected abstract void destroy();

	protected abstract void propertyChangeConstruct(PropertyChangeEvent evt);

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		propertyChangeConstruct(evt);
	}

	public TPISettings getTpiSettings() {
		return tpiSettings;
	}

	public void setTpiSettings(TPISettings tpiSettings) {
		this.tpiSettings = tpiSettings;
	}

	public String getIntegratedProduct() {
		return integratedProduct;
	}

	public Logger getTpilogout() {
		return tpilogout;
	}

	public Logger getTpilogerr() {
		return tpilogerr;
	}

	public TPIDaoInterface getDBHandler() {
		return TPIDao.getInstance();
	}

	public TPIConfHandler getConfHandler() {
		return TPIConstants.getCommonConfHandler();
	}

	public synchronized OpManagerHTTPClient getHttpClient() {
		if (httpClient == null) {
			initializeHTTPClient();
		}
		return httpClient;
	}

	public synchronized OpManagerHTTPClient getHttpClientWithProxy() {
		return httpClientWithProxy;
	}

	public synchronized void initializeHTTPClient() {
		httpClient = new OpManagerHTTPClient();
	}

	public synchronized void initializeHTTPClientWithProxy(ProxyProps proxyProps) {
		httpClientWithProxy = proxyProps != null ? new OpManagerHTTPClient(proxyProps) : null;
	}

	/**
	 * The server's proxy settings (status, host, port, username, password, excludedHosts as a
	 * comma list) as ProxyProps; null when there are none or status is not "true".
	 */
	public static ProxyProps propsToProxyprops(Properties props) {
		if (props == null || !"true".equals(props.getProperty("status"))) { //No I18N
			return null;
		}
		List<String> excluded = new ArrayList<>();
		for (String host : props.getProperty("excludedHosts", "").split(",")) { //No I18N
			if (!host.trim().isEmpty()) {
				excluded.add(host.trim());
			}
		}
		int port;
		try {
			port = Integer.parseInt(props.getProperty("port", "-1").trim()); //No I18N
		} catch (NumberFormatException ex) {
			port = -1;
		}
		return new ProxyProps(props.getProperty("host"), port, props.getProperty("username"), props.getProperty("password"), excluded); //No I18N
	}

	/** The server address without a trailing slash, for paths to be appended. */
	protected static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
