package com.calvodex.opmanager.lama.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of the status codes the LaMa API answers (HTTP codes of the login, the API's own
 * codes of a data push).
 */
public class LaMaAPIConstants {
	public static final Map<Integer, String> ERRORMSG_VS_CODE;

	static {
		Map<Integer, String> m = new HashMap<Integer, String>();
		m.put(400, "LaMa login failed: bad request");//No I18N
		m.put(401, "LaMa login failed: the token is not authorized");//No I18N
		m.put(403, "LaMa login failed: the request is forbidden");//No I18N
		m.put(405, "LaMa login failed: method not allowed");//No I18N
		m.put(500, "LaMa login failed: internal server error");//No I18N
		m.put(602, "LaMa accepted only part of the data");//No I18N
		m.put(605, "LaMa API technical error");//No I18N
		m.put(606, "LaMa API method unknown");//No I18N
		m.put(607, "LaMa concurrent user limit reached");//No I18N
		m.put(701, "LaMa API invalid login");//No I18N
		m.put(702, "LaMa API user disabled");//No I18N
		m.put(703, "LaMa API invalid logout");//No I18N
		m.put(704, "LaMa API invalid sequence id");//No I18N
		m.put(705, "LaMa API invalid timestamp");//No I18N
		m.put(706, "LaMa API invalid request");//No I18N
		m.put(707, "LaMa API invalid metric key");//No I18N
		m.put(708, "LaMa API invalid metric value");//No I18N
		m.put(709, "LaMa API duplicate record");//No I18N
		m.put(710, "LaMa API payload size exceeded");//No I18N
		m.put(801, "LaMa API invalid token");//No I18N
		m.put(802, "LaMa API auth token expired");//No I18N
		m.put(901, "LaMa API invalid record");//No I18N
		m.put(902, "LaMa API invalid version number");//No I18N
		m.put(903, "LaMa API invalid syntax");//No I18N
		m.put(904, "LaMa API invalid URL");//No I18N
		m.put(905, "LaMa API invalid content");//No I18N
		m.put(906, "LaMa authentication server is down");//No I18N
		m.put(907, "LaMa password retry limit reached");//No I18N
		m.put(908, "LaMa user is not allowed");//No I18N
		ERRORMSG_VS_CODE = Collections.unmodifiableMap(m);
	}
}
