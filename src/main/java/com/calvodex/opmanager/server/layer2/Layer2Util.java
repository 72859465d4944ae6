package com.calvodex.opmanager.server.layer2;

public class Layer2Util {
	private static final Layer2Util INSTANCE = new Layer2Util();

	public static Layer2Util getInstance() {
		return INSTANCE;
	}
}
