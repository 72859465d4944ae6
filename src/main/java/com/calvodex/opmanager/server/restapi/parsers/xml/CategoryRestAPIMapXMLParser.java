package com.calvodex.opmanager.server.restapi.parsers.xml;

public class CategoryRestAPIMapXMLParser {
	private static final CategoryRestAPIMapXMLParser INSTANCE = new CategoryRestAPIMapXMLParser();

	public static CategoryRestAPIMapXMLParser getInstance() {
		return INSTANCE;
	}
}
