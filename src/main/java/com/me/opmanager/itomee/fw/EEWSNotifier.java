package com.me.opmanager.itomee.fw;

public class EEWSNotifier {
	private static final EEWSNotifier INSTANCE = new EEWSNotifier();

	public static EEWSNotifier getInstance() {
		return INSTANCE;
	}
}
