package com.calvodex.opmanager.server.layer2;

public class Layer2DBHandler {
	private static final Layer2DBHandler INSTANCE = new Layer2DBHandler();

	public static Layer2DBHandler getInstance() {
		return INSTANCE;
	}
}
