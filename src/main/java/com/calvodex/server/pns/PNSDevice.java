/*
 * Every field is final and set only by the constructor; there are no setters, and the registration
 * time has no getter, so toString is the only code that reads it.
 */
package com.calvodex.server.pns;

import java.sql.Timestamp;

/** A mobile device registered for push notifications: its id, push token, last registration, user and platform. */
public class PNSDevice {
	private final String deviceId;
	private final String token;
	private final Timestamp lastRegister;
	private final String loginId;
	private final boolean android;

	public PNSDevice(String deviceId, String token, Timestamp lastRegister, String loginId, boolean android) {
		this.deviceId = deviceId;
		this.token = token;
		this.lastRegister = lastRegister;
		this.loginId = loginId;
		this.android = android;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getToken() {
		return token;
	}

	public String getLoginId() {
		return loginId;
	}

	public boolean isAndroid() {
		return android;
	}

	@Override
	public String toString() {
		// Any device whose android flag is false is shown as ios.
		return "PNSDevice[" + deviceId + ", " + loginId + (android ? ", android" : ", ios") + ", registered " + lastRegister + "]";//No I18N
	}
}
