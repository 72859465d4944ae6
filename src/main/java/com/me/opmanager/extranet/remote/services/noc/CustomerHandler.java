package com.me.opmanager.extranet.remote.services.noc;

public class CustomerHandler {
	private static final CustomerHandler INSTANCE = new CustomerHandler();

	public static CustomerHandler getInstance() {
		return INSTANCE;
	}
}
