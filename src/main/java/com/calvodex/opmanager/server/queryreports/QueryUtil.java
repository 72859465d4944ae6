package com.calvodex.opmanager.server.queryreports;

public class QueryUtil {
	private static final QueryUtil INSTANCE = new QueryUtil();

	public static QueryUtil getInstance() {
		return INSTANCE;
	}
}
