package com.calvodex.opmanager.server.diagnostics;

public class GenerateThreadDump {
	private static final GenerateThreadDump INSTANCE = new GenerateThreadDump();

	public static GenerateThreadDump getInstance() {
		return INSTANCE;
	}
}
