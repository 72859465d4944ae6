/*
 * Holds only int constants that callers pass as the moduleID of ITOMEEDataTransfer.sendData, which
 * stores it as the envelope's notification type, and as the key of registerForNotification in
 * NOCServerCommAPI and SPPNOCHandler. Those listener maps keep one listener per id, so a new
 * constant must not reuse a value already listed here: two modules would then share one listener
 * slot, and the later registration would replace the earlier one.
 */
package com.me.opmanager.extranet.remote.communication.fw;

/**
 * The module ids of the data that a central server and its probes exchange (the notification type
 * of an envelope). A probe takes the ids between 200 and 600 from its central server; a central
 * server takes those between 300 and 600 from its probes (GetModuleListener registers them).
 */
public class DataTransferID {
	/**
	 * Ids 218 to 230 lie below the 300 floor that the central server takes, so by the ranges above
	 * they travel only from the central server to its probes. The values 226 and 227 are not used.
	 */
	public static final int EE_SETTINGS = 218;
	public static final int DEVICE_TEMPLATE_EDIT = 219;
	public static final int SYSLOG_RULE_SELECTION = 220;
	public static final int THRESHOLD_TEMPLATE = 221;
	public static final int TRAP_PARSER_EDIT = 222;
	public static final int CATEGORY_ADD = 223;
	public static final int CATEGORY_DELETE = 224;
	public static final int STANDBY_CENTRAL = 225;
	public static final int SCRIPT_TEMPLATE_DELETE = 228;
	public static final int SCRIPT_TEMPLATE_EDIT = 229;
	public static final int PPM_DOWNLOAD = 230;
	/**
	 * From 319 on, the ids fall in the 300 to 600 band that both roles take, so these can be sent
	 * in either direction.
	 */
	public static final int DEVICE_TEMPLATE_ADD = 319;
	public static final int GRAPH = 320;
	public static final int CUSTOM_FIELD = 321;
	public static final int SYSLOG_RULE = 322;
	public static final int EVENT_LOG_RULE_ADD = 323;
	public static final int EVENT_LOG_RULE_EDIT = 324;
	public static final int TRAP_PARSER = 325;
	public static final int TRAP_PARSER_DELETE = 326;
	public static final int SERVICE_ADD = 328;
	public static final int NT_SERVICE_ADD = 329;
	public static final int SCRIPT_TEMPLATE_ADD = 341;
	public static final int MAX_IDS = 345;
	public static final int ARCHIVE_RERUN = 349;
	public static final int INTERFACE_TEMPLATE = 359;
	public static final int EVENT_LOG_FILE = 362;
	public static final int EVENT_LOG_RULE = 363;
	public static final int CUSTOM_MONITOR_DELETE = 390;
	public static final int USER = 400;
	public static final int USER_CONTACT = 401;
	public static final int DOMAIN = 402;
	public static final int RADIUS_SERVER = 403;
	public static final int USER_PASSWORD = 404;
	public static final int EXTERNAL_KEYS = 405;
	public static final int TRUSTED_CERTIFICATES = 406;
	public static final int ROLE = 407;
	public static final int DATA_SYNC = 408;
	public static final int DEVICE_TEMPLATE_THRESHOLDS = 409;
	public static final int MAIL_SERVER_SETTINGS = 410;
	public static final int SMS_SERVER_SETTINGS = 411;
	public static final int PROXY_SERVER_SETTINGS = 412;
	public static final int REBRANDING = 413;
	public static final int OAUTH_PROVIDER = 414;
	public static final int USER_MIGRATION = 420;
	public static final int USER_ENTITY_MIGRATION = 421;
	public static final int USER_ENTITY_SYNC = 422;
	public static final int USER_VISIBLE_MODULES = 423;
	public static final int PROBE_DETAILS = 450;
	public static final int MSP_REQUEST = 530;
	public static final int CUSTOMER_DETAILS = 531;
	public static final int MSP_REQUEST_DETAILS = 532;
	public static final int DOMAIN_DELETE = 533;
	public static final int DOMAIN_EDIT = 534;
	public static final int PASSWORD_POLICY = 535;
	public static final int USER_LANGUAGE = 536;
	public static final int MSP_LICENSE_COUNT = 537;
	/**
	 * The numbers in the names of these four do not match their values (ON_DEMAND_REQUEST_233 is
	 * 550), so senders and listeners must use the constants and not the number in the name.
	 */
	public static final int ON_DEMAND_REQUEST_233 = 550;
	public static final int ON_DEMAND_REQUEST_234 = 551;
	public static final int ON_DEMAND_REQUEST_235 = 552;
	public static final int ON_DEMAND_REQUEST_265 = 553;
	public static final int GROUP_ADD = 554;
	public static final int GROUP_UPDATE = 555;
	public static final int GROUP_DELETE = 556;
	public static final int CENTRAL_NAT_DETAILS = 557;
	public static final int PERF_GROUP_DATA = 560;
	public static final int LAMA_GROUP_NAMES = 562;
	public static final int MONITOR_ASSOCIATION = 565;
	public static final int CUSTOM_FIELDS_GRAPH_MAP = 569;
	public static final int ADAPTIVE_THRESHOLD_DELETE = 570;
	public static final int HEALTH_CHECK_RETRY = 572;
	public static final int SERVICE_RESTART = 573;
	public static final int PPM_DOWNLOAD_CANCEL = 574;
	public static final int PPM_DOWNLOAD_REFRESH = 575;
	public static final int PPM_DOWNLOAD_RETRY = 577;
	public static final int SKIP_FAILOVER_SWITCH = 578;
	public static final int FORECAST_RULE = 581;
	/**
	 * ROWS_582, ROWS_591 and ROWS_592 carry their own value in the name.
	 */
	public static final int ROWS_582 = 582;
	public static final int SEVERITY_COLORS = 583;
	public static final int ROWS_591 = 591;
	public static final int ROWS_592 = 592;
	public static final int GROUP_BULK_SYNC = 594;
	public static final int HISTORIC_DATA_SYNC = 596;
	/**
	 * At 1503 this id lies above both of the 200 to 600 ranges named in the class comment.
	 */
	public static final int LOGGED_ON_USERS = 1503;

	/**
	 * The class only holds constants and is never instantiated.
	 */
	private DataTransferID() {
	}
}
