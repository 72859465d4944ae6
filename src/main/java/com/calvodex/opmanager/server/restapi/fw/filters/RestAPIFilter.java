package com.calvodex.opmanager.server.restapi.fw.filters;

import com.calvodex.opmanager.server.restapi.configs.TableConfig;

import java.util.Properties;

/**
 * Decides whether one row of a discovery table is kept.
 */
public interface RestAPIFilter {
	boolean processData(TableConfig tableConfig, Properties currentRow);
}
