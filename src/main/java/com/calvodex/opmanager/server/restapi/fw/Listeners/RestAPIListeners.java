package com.calvodex.opmanager.server.restapi.fw.Listeners;

import com.calvodex.opmanager.server.restapi.configs.TableConfig;

import java.util.Properties;

/**
 * Told of the rows a discovery table produced, to store or act on them.
 */
public interface RestAPIListeners {
	boolean processData(Properties responseRows, TableConfig config, Properties additionalProps);
}
