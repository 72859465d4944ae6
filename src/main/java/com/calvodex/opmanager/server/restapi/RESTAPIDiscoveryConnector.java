package com.calvodex.opmanager.server.restapi;

/**
 * Discovers a device through its REST API: logs in with the credential of the connection builder,
 * then runs the discovery calls. An API type whose calls need more than the executor's plain
 * request overrides executeAPI.
 */
public abstract class RESTAPIDiscoveryConnector {
	protected RESTAPIInstanceBuilder builder;

	public void setInstanceBuilder(RESTAPIInstanceBuilder builder) {
		this.builder = builder;
	}

	/** Logs in; answers the device's status or error message. */
	public abstract String login() throws Exception;

	public String executeAPI(RESTAPIObject apiObj) {
		try {
			return RESTAPIExecutor.getInstance().sendAPI(apiObj, builder);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception while executing the API " + apiObj.apiName, ex);
			return null;
		}
	}
}
