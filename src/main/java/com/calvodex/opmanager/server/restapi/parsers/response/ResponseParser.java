package com.calvodex.opmanager.server.restapi.parsers.response;

import java.util.Properties;

/**
 * Turns the body of an API response into rows: a map of "ROW_n" to the row's properties.
 */
public interface ResponseParser {
	Object parseData(Object response, Properties additionalProps);
}
