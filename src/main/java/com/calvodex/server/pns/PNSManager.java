/*
 * Keeps in-memory caches of registered phones and of each user's alarm preferences, filled from
 * the PushNotificationDevices, PNSStatus, PNSSeverity and PNSAssociation tables, and pushes alarms
 * to iOS devices through a Pushy APNs client and to Android devices through the FCM HTTP v1 API. A
 * single lazily built instance loads those caches, reads the APNs certificate and key from a
 * keystore, builds the APNs client and starts one consumer thread. Alerts enter through
 * addAlertToQueue, and the consumer hands each one to notifyAlert. notifyAlert filters devices by
 * the user's severities, chosen sources and scope, then groups them by login to pick a tone.
 * Registration, removal and settings calls update both the tables and the caches that notifyAlert
 * reads, and an FCM access token is refreshed by a timer started when the first Android device is
 * cached.
 */
package com.calvodex.server.pns;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.certificate.CertificateUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.eatthepath.pushy.apns.ApnsClient;
import com.eatthepath.pushy.apns.ApnsClientBuilder;
import com.eatthepath.pushy.apns.PushNotificationResponse;
import com.eatthepath.pushy.apns.util.ApnsPayloadBuilder;
import com.eatthepath.pushy.apns.util.SimpleApnsPayloadBuilder;
import com.eatthepath.pushy.apns.util.SimpleApnsPushNotification;
import com.eatthepath.pushy.apns.util.TokenUtil;
import com.eatthepath.pushy.apns.util.concurrent.PushNotificationFuture;
import com.google.auth.oauth2.GoogleCredentials;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caches are plain HashMaps shared by all methods. The registration, removal and settings
 * methods and notifyAlert synchronize on this instance, so a registration waits while an alert is
 * being sent. getDevices, removeOtherDevicesSilently, getNotificationSettingsForUser and
 * addAlertToQueue, among others, take no lock.
 */
public class PNSManager {

	/**
	 * Keystore holding the APNs client certificate and private key; it is opened once, with the
	 * password the constructor fetches before loadAPNSCertData runs.
	 */
	private String pnsKeystore = FileConstants.LIB_DIR + "OPM_APNS_Cert.p12";
	private String pnsKeystorePassword = null;
	private final int notification_threads = 5;
	private boolean production = true;
	/**
	 * Written by isPNSEnabled and set to true by addDevice; addAlertToQueue drops every alert
	 * while it is false, so nothing is queued when no device is cached.
	 */
	public static boolean pnsStatus = false; //Status of the PNS if enabled or not
	/**
	 * Both timeouts apply to each FCM HTTP connection, in milliseconds, and are replaced together
	 * by the PNSTimeout system property.
	 */
	private int readTimeout = 1000; //default value 1000 ms
	private int connectionTimeout = 1000; // default 1000 ms

	/**
	 * Keys are DEVICEID values from PushNotificationDevices; each cached device goes into this map
	 * or the Android one according to its ISANDROID flag.
	 */
	private HashMap<String, PNSDevice> pnsAppleDevices = new HashMap<String, PNSDevice>(); //<DeviceId vs PNSDevice>
	private HashMap<String, PNSDevice> pnsAndroidDevices = new HashMap<String, PNSDevice>(); //<DeviceId vs PNSDevice>
	/**
	 * Lists device ids per login. notifyAlert walks this map's keys to build each send, so a
	 * device missing from its login's list gets no alerts even if it sits in a platform map.
	 */
	private HashMap<String, ArrayList<String>> pnsLoginVsId = new HashMap<>(); // <User vs AddDeviceId>
	/**
	 * Filled only for business-view or device-group scoped users. When a login has a list, alerts
	 * reach it only for sources in that list; a missing entry means no scope filter.
	 */
	private HashMap<String, ArrayList<String>> scopeUserVsMO = new HashMap<>(); // <User vs List <MO>> - LoginID user to mo Mapping
	/**
	 * The key set is the severities a login subscribed to, and each value is the tone sent as the
	 * sound; a login with no entry receives no alerts at all.
	 */
	private HashMap<String, HashMap<Integer, String>> userVsSeverity = new HashMap<>(); // <User vs <Severity vs Tone>> - loginID to severity Mapping

	/**
	 * Source names a login picked; a missing entry means every source, which is how the "all"
	 * choice is stored.
	 */
	private HashMap<String, Vector<String>> userVsAssociation = new HashMap<>(); // <User vs ArrayList<Mo>> - Selected Devices for Notification
	/**
	 * Appended to notification titles; stays empty unless the constructor finds server role 1 or
	 * 2.
	 */
	private String roleName = "";
	private static PNSManager handle = null;

	/**
	 * Bearer token and send URL for FCM; both stay null until the first getAccessToken run on the
	 * refresh timer.
	 */
	private String fcm_auth_key = null;
	private String fcm_notify_url = null;

	/**
	 * Holds the FCM token refresh timer; a cancelled Timer cannot be rescheduled, so
	 * initAuthTokenRefresh always creates a new one.
	 */
	private Timer timer = null;
	/**
	 * Built from the service account JSON on the first token fetch; later fetches only refresh it.
	 */
	private GoogleCredentials googleCredentials = null;

	/**
	 * Bounded to 500 alerts; addAlertToQueue clears it on reaching that size instead of blocking
	 * the caller.
	 */
	BlockingQueue<Properties> queue = new LinkedBlockingQueue<Properties>(500);
	AppNotificationThread appThread = null;

	/**
	 * Set once by loadAPNSCertData; while it is null, checkExpiry returns -1.
	 */
	private Date expiryDate;

	// Pushy APNs client
	private ApnsClient apnsClient = null;
	/**
	 * Taken from the certificate's Topic detail and sent as the topic of each APNs notification.
	 */
	private String bundleId = null;
	private PrivateKey privateKey = null;
	private X509Certificate pnsCertificate = null;

	/**
	 * Static, and switched to BCFKS by the constructor when FIPS mode is on, before the keystore
	 * is loaded.
	 */
	private static String keystoreType = "pkcs12";

	/**
	 * Returns -1 when no Apple device is cached, so callers can tell "not in use" apart from a
	 * real day count.
	 */
	public int getAPNSExpiry() {
		if (this.pnsAppleDevices.size() > 0) {
			return this.checkExpiry();
		}
		return -1;
	}

	/**
	 * Returns the whole days left on the APNs certificate. It gives 0 once less than one day
	 * remains or the certificate has expired. It gives -1 when the expiry date was never loaded,
	 * because the null dereference is caught.
	 */
	public int checkExpiry() {
		try {
			// Integer division truncates: 60 hours left is 2.5 days, stored as 2; 20 hours left
			// gives 0, and an expired certificate gives a negative count that the next line turns
			// into 0.
			int expiry = (int) ((expiryDate.getTime() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L));
			return expiry >= 1 ? expiry : 0;
		} catch (Exception ex) {
			OpManagerLogger.MSERR.fail("Exception occured while checking expiry of APNS :", ex);
		}
		return -1;
	}

	/**
	 * The body runs only while expiryDate is null, so the keystore is read once per instance. With
	 * several aliases, the last one supplies the certificate, expiry and topic. The key comes from
	 * the last alias that holds a private key entry. Any failure, such as a missing file or
	 * password, is logged and leaves the unset fields null.
	 */
	private void loadAPNSCertData() {
		try {
			if(expiryDate == null) {
				KeyStore p12 = KeyStore.getInstance(keystoreType);
				try (FileInputStream keystoreStream = new FileInputStream(pnsKeystore)) {
					p12.load(keystoreStream, pnsKeystorePassword.toCharArray());
				}
				Enumeration<String> e = p12.aliases();
				// Entries are opened with the same password as the keystore itself.
				KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(pnsKeystorePassword.toCharArray());
				while (e.hasMoreElements()) {
					String alias = e.nextElement();
					KeyStore.Entry privateKeyEntry = p12.getEntry(alias, passwordProtection);
					pnsCertificate = (X509Certificate) p12.getCertificate(alias);
					Map certificateDetails = CertificateUtil.getInstance().getCertificateDetails(pnsCertificate);
					// Parses the text form of the certificate's expiry detail with the deprecated
					// Date(String) constructor; a format it cannot parse throws and lands in the
					// catch below.
					expiryDate = new Date(certificateDetails.get("ExpiryDate").toString());
					bundleId = (String) certificateDetails.get("Topic");
					if (privateKeyEntry instanceof KeyStore.PrivateKeyEntry) {
						privateKey = ((KeyStore.PrivateKeyEntry) privateKeyEntry).getPrivateKey();
					}
				}
			}
		} catch (Exception ex) {
			OpManagerLogger.MSERR.fail("Exception occured while loading Cert details of APNS :", ex);
		}
	}

	/**
	 * Devices load first so that isPNSEnabled and the expiry banner check see the Apple cache. The
	 * certificate loads before the APNs client, which needs its certificate and key. An exception
	 * skips the rest of this try, but the role tag and the consumer thread are still set up below.
	 */
	private PNSManager() {
		try {
			if(OpmCommonUtil.isFIPSModeEnabled()){
				keystoreType = "BCFKS";
			}
			// Must run before loadAPNSCertData, which opens the keystore with this password.
			pnsKeystorePassword = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "apnsKeystore");
			this.InitializeNotificationDevicesAndMapping();
			loadAPNSCertData();
			this.initApplePushNotification();
			this.isPNSEnabled();
			OpManagerLogger.MSERR.log("PNS : appleDevices : " + pnsAppleDevices + ", androidDevices : "+ pnsAndroidDevices, 4);
			if(pnsAppleDevices.size() > 0) {
				// The banner is shown when 10 or fewer days remain. That also covers 0 for an
				// expired certificate and -1 when the date could not be read.
				if(this.checkExpiry() <= 10) {
					MessageProvider.getInstance().unhideMessageForAction("APNS_ACTION");
				} else {
					MessageProvider.getInstance().hideMessageForAction("APNS_ACTION");
				}
			}
			// Runs last in the try, so if an earlier step throws, the 1000 ms defaults stay in
			// force.
			setReadAndConnectionTimeout();
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("PNS : Initializing.... Failed " + e.getMessage(), e);
		}
		// Role 1 gives the fixed "[Central]" tag and role 2 the region display name in brackets;
		// any other role keeps the empty tag.
		if (NmsUtil.getServerRole() == 1) {
			roleName = "[Central]";
		} else if (NmsUtil.getServerRole() == 2) {
			roleName = "[" + NOCServerCommAPI.getInstance().getRegionDisplayName() + "]";
		}
		// The constructor runs once per singleton, so exactly one consumer thread is started for
		// the queue.
		if(appThread == null){
			appThread = new AppNotificationThread();
			new Thread(appThread).start();
		}
	}

	private void setReadAndConnectionTimeout() {
		// A value such as "5000" sets both timeouts to 5000 ms; a value that is not an integer is
		// logged and both defaults are kept.
		if (System.getProperty("PNSTimeout") != null) {
			try{
				this.readTimeout = this.connectionTimeout =Integer.parseInt(System.getProperty("PNSTimeout"));
			} catch (Exception e) {
				OpManagerLogger.MSERR.fail("PNS : Setting Read and Connection Timeout failed " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; the first caller bears the
	 * constructor's database reads, keystore loading and client setup.
	 */
	public static synchronized PNSManager getInstance() {
		if (handle == null) {
			handle = new PNSManager();
		}
		return handle;
	}


	public boolean isPNSEnabled() {

		// Besides returning the result, this refreshes the static pnsStatus flag that gates the
		// alert queue.
		pnsStatus = (this.pnsAppleDevices.size()>0 || this.pnsAndroidDevices.size()>0);
		return pnsStatus;
	}


	//	This function will be invoked whenever sending an iOS push notification fails
	private void reinitializeAndConnect() {
		// Closes the current client and builds a new one from the certificate and key already in
		// memory. If closing throws, no new client is built and the old one stays in the field.
		try {
			OpManagerLogger.MSERR.log("IOS PushNotifications: reinitialize() connection..", 3);
			disconnectPushyClient();
			initApplePushNotification();
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("IOS PushNotifications: Re-Initialization Failed! ", e);
		}
	}

	private void disconnectPushyClient() throws Exception {
		// Blocks until the client's close future completes; after 60 seconds, get throws a
		// TimeoutException to the caller.
		if (apnsClient != null) {
			CompletableFuture completableFuture = new CompletableFuture<>();
			completableFuture = apnsClient.close();
			completableFuture.get(60 * 1000, TimeUnit.MILLISECONDS);
		}
	}

	// This function will be called whenever the server is started and when reinitializeAndConnect() is called.
	private void initApplePushNotification() {
		// Always targets the production APNs host. If the builder throws, for instance because the
		// certificate or key was not loaded, the failure is logged. apnsClient then keeps its
		// previous value, which is null at startup.
		try {
			apnsClient = new ApnsClientBuilder().setApnsServer(ApnsClientBuilder.PRODUCTION_APNS_HOST)
					.setClientCredentials(pnsCertificate, privateKey , pnsKeystorePassword).build();
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("IOS PushNotifications: Initialization Failed! ", e);
		}
	}

	// This function will be called whenever the server is started
	private void InitializeNotificationDevicesAndMapping() {
		// A null login loads the devices of every user whose notifications are enabled.
		InitializeNotificationDevicesAndMapping(null);
	}

	// This function will be called whenever the server is started and when a user's notification settings are updated.
	private void InitializeNotificationDevicesAndMapping(String loginId) {
		// Only adds to the caches. With a login, the device query is narrowed to that user, while
		// the severity and association queries always read every user's rows.
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("PushNotificationDevices"));
			sq.addSelectColumn(new Column("PushNotificationDevices", "*"));
			sq.addSelectColumn(new Column("PNSStatus", "*"));
			// With the ENABLED criteria, this join loads a device only if its login has a
			// PNSStatus row with ENABLED true, which keeps disabled users' devices out of the
			// caches.
			sq.addJoin(new Join("PushNotificationDevices", "PNSStatus", new String[]{"LOGINID"}, new String[]{"LOGINID"}, 2));
			Criteria cri=new Criteria(new Column("PNSStatus","ENABLED"),true,0);
			if (loginId!=null) {
				cri.and(new Criteria(new Column("PNSStatus","LOGINID"),loginId,0));
			}
			sq.setCriteria(cri);
			DataObject dObj = DataAccess.get(sq);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("PushNotificationDevices");
				while (itr.hasNext()) {
					Row pndRow = (Row) itr.next();
					Properties deviceProps = new Properties();
					deviceProps.setProperty("deviceId", pndRow.get("DEVICEID").toString());
					deviceProps.setProperty("loginID", pndRow.get("LOGINID").toString());
					deviceProps.setProperty("deviceToken", pndRow.get("DEVICETOKEN").toString());
					deviceProps.setProperty("isAndroid", pndRow.get("ISANDROID").toString());
					deviceProps.setProperty("lastRegister", pndRow.get("LASTREGISTER").toString());
					// An exception here goes to the outer catch, which also skips the remaining
					// devices and the severity and association tables.
					this.initializeDeviceProp(deviceProps);
				}
				OpManagerLogger.MSERR.log("PushNotifications: Initialization Device Cache!", 3);
			}

			SelectQuery selSevQuery = new SelectQueryImpl(new Table("PNSSeverity"));
			selSevQuery.addSelectColumn(new Column("PNSSeverity", "*"));
			dObj = DataAccess.get(selSevQuery);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("PNSSeverity");
				while (itr.hasNext()) {
					Row pndRow = (Row) itr.next();
					String loginID = pndRow.get("LOGINID").toString();
					// Severity is parsed to an int so that the map keys match the integer severity
					// notifyAlert parses from each alert.
					int severity = Integer.parseInt(pndRow.getString("SEVERITY"));
					String notificationTone = pndRow.getString("NOTIFICATION_TONE");
					if (userVsSeverity.get(loginID) == null) {
						userVsSeverity.put(loginID, new HashMap<Integer, String>());
					}
					userVsSeverity.get(loginID).put(severity,notificationTone);
				}
			}

			SelectQuery selAsQuery = new SelectQueryImpl(new Table("PNSAssociation"));
			selAsQuery.addSelectColumn(new Column("PNSAssociation", "*"));
			dObj = DataAccess.get(selAsQuery);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("PNSAssociation");
				while (itr.hasNext()) {
					Row pndRow = (Row) itr.next();
					String loginID = pndRow.get("LOGINID").toString();
					// Despite its name, this variable holds the associated source's DEVICENAME.
					String severity = pndRow.get("DEVICENAME").toString();
					if (userVsAssociation.get(loginID) == null) {
						userVsAssociation.put(loginID, new Vector<String>());
					}
					userVsAssociation.get(loginID).add(severity);
				}
			}

		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("PushNotifications: Initialization Failed! ", e);
		}
	}

	/**
	 * Adds the source names a scoped user may see to scopeUserVsMO. A business-view scoped user
	 * gets the member names of the groups behind the user's business views. A device-group scoped
	 * user gets the names of managed objects that pass that user's group filter. Names are
	 * appended to any list already cached; notifyAlert only tests membership, so repeats do not
	 * change what is sent.
	 */
	private void initializeUserCache(String userLoginId, long userId) {

		PreparedStatement ps = null;
		String query = "";
		try {
			if (UserUtil.getInstance().isBVScopedUser(userId)) {

				query = "SELECT distinct(GroupTable.MEMBERNAME),AaaLogin.LOGIN_ID FROM BusinessViewDetails"
						+ " inner join GroupTable on GroupTable.NAME=BusinessViewDetails.GROUPNAME"
						+ " inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID"
						+ " inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID";

				// With no login, joining PushNotificationDevices limits the result to users who
				// registered a device. initializeDeviceProp always passes a login, so it takes the
				// branch below.
				if(userLoginId == null) {
					query += " INNER JOIN PushNotificationDevices pnd on pnd.loginID=AaaLogin.login_id";
					ps = NmsUtil.relapi.getPreparedStatement(query);
				} else if (userLoginId != null) {
					// Appended after the last join, so the login filter becomes part of that
					// join's condition and binds the login id as a long.
					query += " AND AaaLogin.LOGIN_ID IN (?)";
					ps = NmsUtil.relapi.getPreparedStatement(query);
					ps.setLong(1, Long.parseLong(userLoginId));
				}

			} else if (UserUtil.getInstance().isDeviceGroupScopedUser(userId)) {
				query = "select distinct ManagedObject.NAME from ManagedObject ";
				query += GroupUserUtil.getInstance()
						.getQueryFilterForDevGroupUser("ManagedObject.MOID", Long.valueOf(userLoginId));
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}

			ResultSet rs = null;
			try {
				rs = ps.executeQuery();
				while (rs.next()) {
					String deviceName = rs.getString(1);
					String loginID = null;
					// The device-group query returns only names, so the login comes from the
					// argument; the business-view query supplies it in its second column.
					if (UserUtil.getInstance().isDeviceGroupScopedUser(userId)) {
						loginID = userLoginId;
					} else {
						loginID = rs.getString(2);
					}
					if (!scopeUserVsMO.containsKey(loginID)) {
						scopeUserVsMO.put(loginID, new ArrayList<String>());
					}
					scopeUserVsMO.get(loginID).add(deviceName);
				}
				OpManagerLogger.MSERR.log("PushNotifications: Initialization of user cache..  " + scopeUserVsMO.keySet(), 4);
			} catch (Exception e) {
				OpManagerLogger.MSERR.fail("PushNotifications: Initialization of user cache Failed :", e);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception ee) {
					OpManagerLogger.MSERR.fail("Exception occurred while closing connection : ", ee);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the user has no PNSStatus row or the lookup fails, so notifications count
	 * as on by default.
	 */
	public boolean getNotificationStatus(long loginID) {
		try {

			SelectQuery sq=new SelectQueryImpl(new Table("PNSStatus"));
			sq.addSelectColumn(new Column("PNSStatus","*"));
			sq.setCriteria(new Criteria(new Column("PNSStatus","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if (dObj.isEmpty()) {
				return true;
			} else {
				Row row = dObj.getRow("PNSStatus");
				return (Boolean)row.get("ENABLED");
			}
		} catch (DataAccessException dae) {
			OpManagerLogger.MSERR.fail("DataAccessException occurred while fetching Notification Status ", dae);
		}
		return true;
	}

	/**
	 * Builds a PNSDevice from string properties, caches it and, for scoped users, loads their
	 * source list. lastRegister must be epoch milliseconds as text. Parse and lookup failures
	 * propagate to the caller.
	 */
	private void initializeDeviceProp(Properties deviceProp) throws Exception {
		boolean isAndroid = Boolean.valueOf(deviceProp.getProperty("isAndroid"));
		// Removing the token before the log line below keeps it out of the logged properties; it
		// also takes it out of the caller's Properties object.
		String deviceToken = (String) deviceProp.remove("deviceToken");
		String loginID = deviceProp.getProperty("loginID");
		String deviceId = deviceProp.getProperty("deviceId");
		Timestamp lastRegister = new Timestamp(Long.valueOf(deviceProp.getProperty("lastRegister")));
		OpManagerLogger.MSERR.log("INFO : Initiating deviceProps ::: "+ deviceProp, 4 );
		PNSDevice device = new PNSDevice(deviceId, deviceToken, lastRegister, loginID, isAndroid);
		this.addDeviceToCache(device);
		long userId =  UserUtil.getInstance().getUserIdFromLoginId(Long.valueOf(loginID));
		// Only scoped users get a scopeUserVsMO entry; for everyone else the missing entry means
		// no source filtering.
		if(UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId) ) { // Scope user
			this.initializeUserCache(loginID, userId);
		} else { //For non scope user not required to store in the cache thats why skipping
			OpManagerLogger.MSERR.log("INFO : This is not customer login hence skipping to update this user in cache " + deviceProp, 4 );
		}
	}

	/**
	 * Inserts or updates the user's ENABLED flag; returns false only when the database call
	 * throws.
	 */
	private boolean updatePNSStatusForUser(String loginID, boolean isNotificationEnabled) {
		try {
			SelectQuery sq=new SelectQueryImpl(new Table("PNSStatus"));
			sq.addSelectColumn(new Column("PNSStatus","*"));
			sq.setCriteria(new Criteria(new Column("PNSStatus","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if(!dObj.isEmpty()){
				UpdateQuery updateQuery=new UpdateQueryImpl("PNSStatus");
				updateQuery.setCriteria(new Criteria(new Column("PNSStatus","LOGINID"),loginID,0));
				updateQuery.setUpdateColumn("ENABLED", isNotificationEnabled);
				DataAccess.update(updateQuery);
			} else {
				DataObject pndRowObj= DataAccess.constructDataObject();
				Row pndRow = new Row("PNSStatus");
				pndRow.set("LOGINID", loginID);
				pndRow.set("ENABLED", isNotificationEnabled);
				pndRowObj.addRow(pndRow);
				DataAccess.add(pndRowObj);
			}
			return true;
		} catch (DataAccessException dae) {
			OpManagerLogger.MSERR.fail("DataAccessException occured while updating PNSStatusForUser", dae);
		}
		return false;
	}

	/**
	 * Upserts by token. A token already stored keeps its DEVICEID and ISANDROID and is reassigned
	 * to the given login with a new LASTREGISTER; otherwise a new row is added. On success, the
	 * DEVICEID is written back into deviceProps for initializeDeviceProp to cache.
	 */
	private boolean updateDeviceToDB(Properties deviceProps) {
		String deviceToken = deviceProps.getProperty("deviceToken");
		boolean success = false;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("PushNotificationDevices"));
			sq.addSelectColumn(new Column("PushNotificationDevices", "*"));
			sq.setCriteria(new Criteria(new Column("PushNotificationDevices","DEVICETOKEN"),deviceToken,0));
			DataObject dObj = DataAccess.get(sq);
			if (!dObj.isEmpty()) {
				UpdateQuery updateQuery=new UpdateQueryImpl("PushNotificationDevices");
				updateQuery.setCriteria(new Criteria(new Column("PushNotificationDevices","DEVICETOKEN"),deviceToken,0));
				updateQuery.setUpdateColumn("LOGINID", deviceProps.getProperty("loginID"));
				updateQuery.setUpdateColumn("LASTREGISTER", deviceProps.getProperty("lastRegister"));
				DataAccess.update(updateQuery);
				deviceProps.setProperty("deviceId", dObj.getRow("PushNotificationDevices").getOriginalValue("DEVICEID").toString());
			} else {
				DataObject pndObj = DataAccess.constructDataObject();
				Row pndRow = new Row("PushNotificationDevices");
				pndRow.set("DEVICETOKEN", deviceToken);
				pndRow.set("LOGINID", deviceProps.getProperty("loginID"));
				pndRow.set("LASTREGISTER", deviceProps.getProperty("lastRegister"));
				pndRow.set("ISANDROID", deviceProps.getProperty("isAndroid"));
				pndObj.addRow(pndRow);
				DataAccess.add(pndObj);
				// The DEVICEID is read back from the row after it has been added.
				deviceProps.setProperty("deviceId", pndObj.getRow("PushNotificationDevices").getOriginalValue("DEVICEID").toString());
			}
			// Runs before addDevice caches the device, so a first-time user has no pnsLoginVsId
			// entry yet and receives the default severity.
			setDefaultCriticalSevForUser(deviceProps.getProperty("loginID"));
			updatePNSStatusForUser(deviceProps.getProperty("loginID"), true);
			success = true;
			OpManagerLogger.MSERR.log("SUCCESS : Device Notifications Register with deviceProps in DB " , 4 );
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("FAILURE : Device Notifications Register with deviceProps in DB ", e);
		}
		return success;
	}

	// This function will be called whenever a device id is added
	public synchronized void addDevice(Properties deviceProp) throws Exception {
		// lastRegister is stored as the current epoch milliseconds in text form, the format
		// initializeDeviceProp parses back into a Timestamp.
		deviceProp.setProperty("lastRegister", System.currentTimeMillis() + "");
		// The caches change only after the database write succeeds. An exception from
		// initializeDeviceProp reaches the caller after the row is already stored.
		if (updateDeviceToDB(deviceProp) ){
			this.initializeDeviceProp(deviceProp);
			PNSManager.pnsStatus = true; //Device Id will be added to the cache
		}
	}

	/**
	 * Gives a user with neither cached devices nor cached severities a single subscription:
	 * severity 1 with the "default" tone. It is saved to PNSSeverity by replacing any rows there.
	 */
	private void setDefaultCriticalSevForUser(String loginID){
		//Setting the Default criticality for the user
		//Invoked while registering the deviceToken
		int criticalSev = 1;
		//If we don't have any entry in the cache for this customer, then we will consider it as a new Customer
		//Default setting should be enabled for the New Customers.
		if( this.pnsLoginVsId.get(loginID) == null && this.userVsSeverity.get(loginID) == null){
			this.userVsSeverity.put(loginID, new HashMap<Integer, String>());
			this.userVsSeverity.get(loginID).put(criticalSev, "default");
			this.updateSeveritySettingsInDB(loginID, this.userVsSeverity.get(loginID));
		}
	}

	/**
	 * Adds the device to its platform map and its id to the login's list. An id already cached
	 * keeps its earlier PNSDevice object and is not added twice to the login's list.
	 */
	private void addDeviceToCache(PNSDevice device) {

		String deviceId = device.getDeviceId();
		boolean isAndroid = device.isAndroid();

		if( ! isAndroid && ! this.pnsAppleDevices.containsKey(deviceId) ) {
			//Add only if it is not present in the cache
			this.pnsAppleDevices.put(deviceId, device);
		} else if ((isAndroid) && (! this.pnsAndroidDevices.containsKey(deviceId))){
			// The refresh timer starts only when the Android map goes from empty to non-empty. Its
			// first run is immediate but happens on the timer thread, so the FCM token and URL
			// arrive asynchronously.
			if(this.pnsAndroidDevices.isEmpty()) {
				//If it is first device - add thread to refresh the auth token
				this.initAuthTokenRefresh();
			}
			this.pnsAndroidDevices.put(deviceId, device);
		}

		ArrayList<String> userDevices =  this.pnsLoginVsId.get(device.getLoginId());
		if (this.pnsLoginVsId.get(device.getLoginId()) == null){
			//If the user vs deviceId is not maintained in the cache
			userDevices = new ArrayList<String>();
		}
		if(!userDevices.contains(deviceId)) {
			//If the deviceId is not present in the user vs deviceId in cache
			userDevices.add(deviceId);
		}

		// The list is stored back every time, which also creates the entry for a login seen for
		// the first time.
		this.pnsLoginVsId.put(device.getLoginId(), userDevices);
		OpManagerLogger.MSERR.log("SUCCESS : updated new device properties in cache for " + deviceId , 4 );
	}

	/**
	 * Returns the DEVICEID for a token, or null when the token is unknown or the query fails.
	 */
	private String getDeviceIdByToken(String deviceToken){
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("PushNotificationDevices"));
			sq.addSelectColumn(new Column("PushNotificationDevices", "*"));
			sq.setCriteria(new Criteria(new Column("PushNotificationDevices","DEVICETOKEN"),deviceToken,0));
			DataObject dObj = DataAccess.get(sq);
			if (dObj.isEmpty()) return null;
			else {
				return dObj.getRow("PushNotificationDevices").getOriginalValue("DEVICEID").toString();
			}
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("PushNotifications: Exception occured while fetching DeviceId for Token :", e);
			return null;
		}
	}

	/**
	 * Drops the id from the login's list, then from the platform map and the database, and
	 * recomputes pnsStatus. Returns false only if an exception reaches this catch.
	 */
	public synchronized boolean removeDeviceDetails(String loginID,String deviceToken) {
		try {
			String deviceId = getDeviceIdByToken(deviceToken);
			removeUserMappingFordevice(loginID,deviceId);
			removeDeviceInDB(deviceId);
			isPNSEnabled();
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("PushNotifications: Exception Occured while removing Device :", e);
			return false;
		}
		return true;
	}

	/**
	 * Removes the id from whichever platform map holds it and deletes the row. It leaves
	 * pnsLoginVsId alone, so callers clear that mapping themselves. Removing the last Android
	 * device cancels the token refresh timer.
	 */
	public synchronized void removeDeviceInDB(String deviceId) {
		try {
			if (this.pnsAndroidDevices.containsKey(deviceId)){
				this.pnsAndroidDevices.remove(deviceId);
				checkAndStopFCMThread();
			} else if (this.pnsAppleDevices.containsKey(deviceId)){
				this.pnsAppleDevices.remove(deviceId);
			}
			DataAccess.delete("PushNotificationDevices",
					new Criteria(new Column("PushNotificationDevices", "DEVICEID"), deviceId,
							0));
			OpManagerLogger.MSERR.log("SUCCESS : Removed from the DB deviceId:" + deviceId, 4 );
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("FAILURE : Failed to remove the deviceId from DB : " + deviceId, e);
		}
	}

	/**
	 * Stored lists are changed in place; the put only stores the same list again.
	 */
	private void removeUserMappingFordevice(String loginID,String deviceId) {
		ArrayList<String> userDevices =  this.pnsLoginVsId.get(loginID);
		if(userDevices != null && userDevices.contains(deviceId)) {
			userDevices.remove(deviceId);
			this.pnsLoginVsId.put(loginID, userDevices);
		}
	}

	/**
	 * Removes the login's entry and its devices from both platform maps but keeps their database
	 * rows. At the next startup, the PNSStatus join loads them only if the user is enabled again.
	 * pnsStatus is not recomputed here.
	 */
	private void removeUserMappingForAllDevices(String loginID) {
		ArrayList<String> userDevices =  this.pnsLoginVsId.remove(loginID);
		String deviceId;
		if(userDevices != null) {
			for(Iterator<String> uditr = userDevices.iterator();uditr.hasNext();) {
				deviceId = uditr.next();
				if (this.pnsAndroidDevices.containsKey(deviceId)) {
					this.pnsAndroidDevices.remove(deviceId);
				} else if (this.pnsAppleDevices.containsKey(deviceId)) {
					this.pnsAppleDevices.remove(deviceId);
				}
				OpManagerLogger.MSERR.log("INFO : Removed from cache : " + deviceId, 4 );
			}
			checkAndStopFCMThread();
		}
	}

	/**
	 * Resolves the login's cached ids to PNSDevice objects. Ids found in neither platform map are
	 * skipped, and an unknown login gives an empty list.
	 */
	public List<PNSDevice> getDevices(String loginID){

		List<PNSDevice> devicesList = new ArrayList<PNSDevice>();
		ArrayList<String> devices =  this.pnsLoginVsId.get(loginID);
		String device;
		if (devices != null && devices.size() > 0) {
			for (Iterator<String> devitr = devices.iterator(); devitr.hasNext(); ) {
				device = devitr.next();
				if(this.pnsAppleDevices.containsKey(device)) {
					devicesList.add(this.pnsAppleDevices.get(device));
				} else if(this.pnsAndroidDevices.containsKey(device)) {
					devicesList.add(this.pnsAndroidDevices.get(device));
				}
			}
		}
		return devicesList;
	}

	/**
	 * Reads severity and tone straight from PNSSeverity, keyed by the severity's text form; used
	 * when the cache was cleared because notifications are off. Errors leave the map empty.
	 */
	private HashMap<String, String> getSeverityValues(String loginID) {
		HashMap<String, String> severityProps = new HashMap<>();
		try{
			SelectQuery sq=new SelectQueryImpl(new Table("PNSSeverity"));
			sq.addSelectColumn(new Column("PNSSeverity","*"));
			sq.setCriteria(new Criteria(new Column("PNSSeverity","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if(!dObj.isEmpty()){
				Iterator ite = dObj.getRows("PNSSeverity");
				while(ite.hasNext()){
					Row row = (Row)ite.next();
					severityProps.put(row.getString("SEVERITY"),row.getString("NOTIFICATION_TONE"));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return severityProps;
	}

	/**
	 * Returns the login's associated sources as names under "deviceName" and as name/display-name
	 * pairs under "displayNameList". Rows come from the ManagedObject side of the join, so an
	 * association whose name matches no managed object is not listed.
	 */
	private HashMap<String,Object> getDeviceValues(String loginID) {
		List<String> deviceList = new ArrayList<>();
		List<HashMap<String,String>> displayNameList = new ArrayList<>();
		HashMap<String, Object> toRet = new HashMap<>();
		try{
			SelectQuery sq=new SelectQueryImpl(new Table("PNSAssociation"));
			sq.addSelectColumn(new Column("PNSAssociation","*"));
			sq.addSelectColumn(new Column("ManagedObject", "*"));
			sq.addJoin(new Join("PNSAssociation", "ManagedObject", new String[]{"DEVICENAME"}, new String[]{"NAME"},  2));
			sq.setCriteria(new Criteria(new Column("PNSAssociation","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if(!dObj.isEmpty()) {
				Iterator ite = dObj.getRows("ManagedObject");
				while(ite.hasNext()) {
					Row row = (Row) ite.next();
					deviceList.add(row.get("NAME").toString());
					HashMap<String,String> temp = new HashMap<>();
					temp.put("deviceName",row.get("NAME").toString());
					temp.put("displayName",row.get("DISPLAYNAME").toString());
					displayNameList.add(temp);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		toRet.put("deviceName",deviceList);
		toRet.put("displayNameList",displayNameList);
		return toRet;
	}

	/**
	 * Enabled users are answered from the caches and disabled users from the tables, because
	 * disabling clears the caches but keeps the severity and association rows. The certificate
	 * state is then added. Under 1 day, including the -1 of an unknown date, gives "expired"; 4
	 * days, for example, gives "toExpire" with dateOfExpiry 4.
	 */
	public HashMap getNotificationSettingsForUser(String loginID){
		HashMap toRet = new HashMap<>();
		HashMap<String,Object> sevProps = new HashMap<>();
		try{
			boolean notificationEnabled = getNotificationStatus(Long.valueOf(loginID));
			if(notificationEnabled) {
				List<String> severityList = new ArrayList<>();
				sevProps.put("pnsSeverityProps", (userVsSeverity.get(loginID)==null)?new HashMap<>():userVsSeverity.get(loginID));
				if (userVsSeverity.get(loginID) != null) {
					for (int key : userVsSeverity.get(loginID).keySet()) {
						severityList.add(String.valueOf(key));
					}
				}
				toRet.put("severity", severityList);
			} else {
				HashMap<String, String> sevTableProps = this.getSeverityValues(loginID);
				sevProps.put("pnsSeverityProps", sevTableProps);
				toRet.put("severity", new ArrayList<>(sevTableProps.keySet()));
			}
			HashMap<String,Object> map = this.getDeviceValues(loginID);
			sevProps.put("pnsSelectedDevices",(List<HashMap<String,String>>)map.get("displayNameList"));
			toRet.put("settingProps",sevProps );
			toRet.put("notificationEnabled", notificationEnabled);
			toRet.put("selectedDevices" , (List<String>)map.get("deviceName"));
			if(this.checkExpiry() < 1) {
				toRet.put("errmsg" , "expired");
			} else if (this.checkExpiry() < 10) {
				toRet.put("errmsg" , "toExpire");
				toRet.put("dateOfExpiry", this.checkExpiry());
			}
		} catch (Exception e){
			OpManagerLogger.MSERR.fail("FAILURE : Unable to get the settings for the specified user:" + loginID, e);
		}
		return toRet;
	}

	/**
	 * Replaces the login's rows in tableName with one row per value in colVal, storing each value
	 * as text in colName, and returns those texts. A first value of "all" only deletes the rows
	 * and returns an empty vector. An empty list throws on get(0), which is logged and also yields
	 * an empty vector.
	 */
	private Vector<String> updateUserSettingsInDB(String loginID,String colName,List colVal,String tableName){
		Vector<String> toRet = new Vector<>();
		try{
			SelectQuery sq=new SelectQueryImpl(new Table(tableName));
			sq.addSelectColumn(new Column(tableName,"*"));
			sq.setCriteria(new Criteria(new Column(tableName,"LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			// Deleting first makes the call a full replacement rather than a merge.
			if(!dObj.isEmpty() || colVal.get(0).equals("all")){
				DataAccess.delete(tableName,new Criteria(new Column(tableName, "LOGINID"),loginID,0));
			}
			if(!colVal.get(0).equals("all")){
							DataObject pndRowObj= DataAccess.constructDataObject();
				for(Object value : colVal){
					Row pnsRow = new Row(tableName);
					pnsRow.set("LOGINID", loginID);
					pnsRow.set(colName, value+"");
					pndRowObj.addRow(pnsRow);
					toRet.add(value + "");
				}
				DataAccess.add(pndRowObj);
			}
		}catch(Exception e){
			OpManagerLogger.MSERR.fail("PushNotifications: Exception while updating Data for User :" + loginID, e);
		}
		return toRet;
	}

	/**
	 * Replaces the login's PNSSeverity rows with one row per map entry; a null map only deletes
	 * them.
	 */
	private void updateSeveritySettingsInDB(String loginID, HashMap<Integer,String> severityVsTone) {
		try{
			SelectQuery sq=new SelectQueryImpl(new Table("PNSSeverity"));
			sq.addSelectColumn(new Column("PNSSeverity","*"));
			sq.setCriteria(new Criteria(new Column("PNSSeverity","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if(!dObj.isEmpty()){
				DataAccess.delete("PNSSeverity", new Criteria(new Column("PNSSeverity","LOGINID"),loginID,0) );
			}
			DataObject pndRowObj= DataAccess.constructDataObject();
			if(severityVsTone != null){
				for(int key : severityVsTone.keySet()){
					Row pnsRow = new Row("PNSSeverity");
					pnsRow.set("LOGINID", loginID);
					pnsRow.set("SEVERITY", key);
					pnsRow.set("NOTIFICATION_TONE", severityVsTone.get(key));
					pndRowObj.addRow(pnsRow);
				}
				DataAccess.add(pndRowObj);
			}
		}catch(Exception e){
			OpManagerLogger.MSERR.fail("FAILURE : Exception occured while updating Severity Props :: ", e);
		}
	}

	/**
	 * Expects loginID as a String, devices as a List or null, severity as a non-null HashMap of
	 * severity to tone, and notificationEnabled as the text "true" or "false". Turning off saves
	 * the status and clears the user's caches, leaving severity and association rows in the
	 * tables. Turning on reloads the user's devices and replaces both settings.
	 */
	public synchronized boolean updateNotificationSettings(HashMap settingsProp) {
		String loginID = (String)settingsProp.get("loginID");
		List devices = (List)settingsProp.get("devices");
		HashMap<Integer,String> severityVsTone = ((HashMap)settingsProp.get("severity"));
		boolean isNotificationEnabled = Boolean.valueOf((String)settingsProp.get("notificationEnabled"));
		updatePNSStatusForUser(loginID,isNotificationEnabled);
		if(!isNotificationEnabled) {
			userVsSeverity.remove(loginID);
			userVsAssociation.remove(loginID);
			removeUserMappingForAllDevices(loginID);
			return true;
		} else {
			// The status row was just set to enabled, so the PNSStatus join now finds this user's
			// devices again after an earlier disable dropped them from the caches.
			InitializeNotificationDevicesAndMapping(loginID);
		}
		// The caller's map is cached by reference after being written to PNSSeverity. An empty map
		// clears the severities, which stops all alerts for the user.
		if(!severityVsTone.isEmpty()){
			userVsSeverity.remove(loginID);
			updateSeveritySettingsInDB(loginID, severityVsTone);
			userVsSeverity.put(loginID, severityVsTone);
		} else {
			userVsSeverity.remove(loginID);
			updateSeveritySettingsInDB(loginID, null);
		}
		// A null list leaves the association unchanged. A first element of "all" removes the
		// entry, meaning every source; otherwise the stored names are cached. A non-null list must
		// not be empty, since its first element is read.
		if(devices != null){
			userVsAssociation.remove(loginID);
			Vector<String> toRet = updateUserSettingsInDB(loginID,"DEVICENAME",devices,"PNSAssociation");
			if(!devices.get(0).equals("all")) userVsAssociation.put(loginID, toRet);
		}
		OpManagerLogger.MSERR.log("PNS : Updated the notification settings : " + settingsProp, 4 );

		return true;
	}

	/**
	 * Sends a silent notification about the given entity to the login's other cached Apple
	 * devices, skipping the one whose token was passed in.
	 */
	public void removeOtherDevicesSilently(Properties deviceProp) {
		String loginID = deviceProp.getProperty("loginID");
		String deviceToken = deviceProp.getProperty("deviceToken");
		String entityID = deviceProp.getProperty("entityID");
		String token;
		List<PNSDevice> otherDeviceWithSameUser = new ArrayList<>();
		ArrayList<String> devicesId = this.pnsLoginVsId.get(loginID);
		// pnsLoginVsId holds device ids, so each id is looked up in the Apple cache and its token
		// is compared. A login with no devices throws NullPointerException here.
		for(Iterator<String> itr = devicesId.iterator(); itr.hasNext();){
			token = itr.next();
			PNSDevice otherDevice = this.pnsAppleDevices.get(token);
			// Ids missing from the Apple map and the caller's own device are skipped; deviceToken
			// must not be null.
			if(otherDevice == null || deviceToken.equals(otherDevice.getToken())){
				continue;
			} else {
				otherDeviceWithSameUser.add(otherDevice);
			}
		}
		if(otherDeviceWithSameUser.isEmpty() == false){
			sendSilentNotificationToOthers(entityID,otherDeviceWithSameUser);
		}
	}

	/**
	 * The iOS form puts title, body and sound under aps, the shape buildApnsPayloadFromJson reads.
	 * The Android form is a data-only message like the one createAndroidAlertPayload builds.
	 */
	private JSONObject createTestPayLoad(Boolean isAndroid) {
		JSONObject jsonObj = new JSONObject();
		try {
			if (isAndroid) {
				JSONObject messageData = new JSONObject();
				messageData.put("title", "Test Notification");
				messageData.put("body", "Test notification is successful!");
				messageData.put("sound", "default");
				jsonObj.put("data", messageData);
			} else {
				JSONObject contentJSON = new JSONObject();
				contentJSON.put("sound", "default");
				contentJSON.put("mutable-content", 1);
				JSONObject bodyJSON = new JSONObject();
				bodyJSON.put("title", "Test Notification");
				bodyJSON.put("body", "Test notification is successful!");
				contentJSON.put("alert", bodyJSON);
				jsonObj.put("aps", contentJSON);
			}
		} catch (JSONException jse) {
			OpManagerLogger.MSERR.fail("FAILURE : Unable to create a Test Notification payload.", jse);
		}
		return jsonObj;
	}

	/**
	 * Builds the APNs JSON for an alarm. The category joins a clear prefix, used for severity
	 * below 5, with the action. Severity 2 with who "Unacknowledge" gives "CLEAR_ACK"; severity 5
	 * with any other who gives "UNACK". thread-id is the severity as text. Severity, deviceName,
	 * entityID and the optional alarmCategory are top-level keys, which become custom properties.
	 */
	private String createAlertPayLoad(Properties alert,String tone){
		String displayName = alert.getProperty("displayName");
		JSONObject jsonObj = new JSONObject();
		try{
			JSONObject contentJSON = new JSONObject();
			String actionCategory = "";
			// With org.json, a null tone removes the sound key instead of storing a null.
			contentJSON.put("sound", tone);
			contentJSON.put("mutable-content", 1);

			int severity = Integer.parseInt(alert.getProperty("severity"));
			if (severity < 5) {
				actionCategory = "CLEAR_";
			}
			actionCategory += "Unacknowledge".equals(alert.getProperty("who"))? "ACK" : "UNACK"; //who here denotes the current acknowledgement Status.
			contentJSON.put("category", actionCategory);
			JSONObject bodyJSON = new JSONObject();
			bodyJSON.put("title", displayName + roleName);

			String message = alert.getProperty("message");
			// Messages longer than 279 characters are cut to 279 and get "...", so a 300-character
			// message becomes 282 characters.
			if (message.length() > 279) {
				message = message.substring(0, 279) + "...";
			}
			bodyJSON.put("body", message);
			contentJSON.put("alert", bodyJSON);
			contentJSON.put("thread-id", severity + "");
			jsonObj.put("aps", contentJSON);
			jsonObj.put("severity", severity);
			if ("URL".equals(alert.getProperty("category"))) {
				jsonObj.put("alarmCategory", "URL");
			}
			jsonObj.put("deviceName", alert.getProperty("source"));
			jsonObj.put("entityID", alert.getProperty("entity") );
		} catch (JSONException jse) {
			OpManagerLogger.MSERR.log("FAILURE : Unable to create a payload string with " + alert, 3 );
		}
		return jsonObj.toString();
	}

	/**
	 * Handles one alert per platform in two passes. First it picks devices whose login subscribes
	 * to the alert's severity, whose association is missing or contains the source, and whose
	 * scope list is missing or contains the source. Then it walks pnsLoginVsId and sends each
	 * login's picked devices with that login's tone. The alert needs severity as integer text,
	 * plus source, message and displayName.
	 */
	public synchronized void notifyAlert(Properties alert) {
		int severity = Integer.parseInt(alert.getProperty("severity"));
		String source = alert.getProperty("source");

		if (this.pnsAndroidDevices.size() > 0) {
			List<String> androidDevices = new ArrayList<>();
			for (PNSDevice device : this.pnsAndroidDevices.values()) {
				// get login Id of the device
				String loginID = device.getLoginId();
				if (userVsSeverity.get(loginID) == null) {
					continue;
				}
				Set<Integer> selectedSeverity = userVsSeverity.get(loginID).keySet();
				if (selectedSeverity.contains(severity)) { //sending the alarm to the respective loginID based on their selected severity
					// get devices selected for this user.
					List<String> selectedDevices = userVsAssociation.get(loginID);
					// A null association list means the user chose all sources.
					if (selectedDevices == null || selectedDevices.contains(source)) {
						List<String> deviceList = scopeUserVsMO.get(loginID);
						if (deviceList != null) {
							if (deviceList.contains(source)) {
								//used for filtering the sending device to user based on the login id scope
								androidDevices.add(device.getDeviceId());
							}
						} else {
							androidDevices.add(device.getDeviceId());
						}
					}
				}
			}
			if (androidDevices.size() > 0) {
				// Fetching and group by tone and loginids
				for (String loginId : pnsLoginVsId.keySet()) {
					// Every login with severity settings gets a payload and a send call even when
					// none of its devices were picked; an empty token list simply sends nothing.
					List<String> devicesToneWise = new ArrayList<>();
					if (userVsSeverity.get(loginId) != null) {
						// Fetching respective tone for each loginid
						String tone = userVsSeverity.get(loginId).get(severity);
						// Fetching device id's of loginid's
						for(String deviceId : pnsLoginVsId.get(loginId)) {
							// Filtering android devices in the loginId vs deviceId
							if(androidDevices.contains(deviceId)) {
								// Only tokens are passed on, since the FCM request is built per
								// token.
								devicesToneWise.add( this.pnsAndroidDevices.get(deviceId).getToken());
							}
						}
						// Framing payload for respective tone
						JSONObject payload = createAndroidAlertPayload(alert, tone);
						sendPushNotificationToAndroid(devicesToneWise, payload);
					}
				}
			}
		}

		if (this.pnsAppleDevices.size() > 0) {
			List<PNSDevice> appleDevices = new ArrayList<PNSDevice>();
			for (PNSDevice device : this.pnsAppleDevices.values()){
				//get login Id of the device
				String loginID = device.getLoginId();
				if(userVsSeverity.get(loginID) == null){ //skip users without severity settings
					continue;
				}
				Set<Integer> selectedSeverity =  userVsSeverity.get(loginID).keySet();
				if( selectedSeverity.contains(severity)){ //sending the alarm to the respective loginID based on their selected severity
					//get devices selected for this user.
					List<String> selectedDevices = userVsAssociation.get(loginID);
					if(selectedDevices == null || selectedDevices.contains(source)){
						List<String> deviceList = scopeUserVsMO.get(loginID);
						if(deviceList != null){
							if(deviceList.contains(source)){ //used for filtering the sending device to user based on the login id scope
								appleDevices.add(device);
							}
						} else {
							appleDevices.add(device);
						}
					}
				}
			}
			if(appleDevices.size() > 0) {
				// Fetching and group by tone and loginids
				for (String loginId : pnsLoginVsId.keySet()) {
					// As on the Android side, logins without picked devices still reach send, with
					// an empty list.
					List<PNSDevice> devicesToneWise = new ArrayList<>();
					if (userVsSeverity.get(loginId) != null) {
						// Fetching respective tone for each loginid
						String tone = userVsSeverity.get(loginId).get(severity);
						// Fetching device id's of loginid's
						for(String deviceId : pnsLoginVsId.get(loginId)) {
							// Filtering apple devices in the loginId vs deviceId
							if(appleDevices.contains(this.pnsAppleDevices.get(deviceId))) {
								// The picked objects came from pnsAppleDevices itself, so contains
								// finds these same instances.
								devicesToneWise.add(this.pnsAppleDevices.get(deviceId));
							};
						}
						//Framing payload for respective tone
						String payloadStr = createAlertPayLoad(alert, tone);
						// send waits for each APNs response in turn while this synchronized method
						// holds the lock.
						send(payloadStr, devicesToneWise);
					}
				}
			}
		}

	}

	/**
	 * Builds a content-available payload whose top-level entityID becomes a custom property. The
	 * single quotes are accepted by the org.json parser in buildApnsPayloadFromJson, and
	 * JSONObject.quote escapes the value. A null entityID is sent as the text "null".
	 */
	private void sendSilentNotificationToOthers(String entityID, List<PNSDevice> otherDevices){
		String silentPayloadJSON = "{'aps':{'content-available':1},'entityID':" + JSONObject.quote(String.valueOf(entityID)) + "}";
		send(silentPayloadJSON, otherDevices);
		OpManagerLogger.MSERR.log("SUCCESS : Silent Notification sent to :" + otherDevices + " for the following entity ::: "+ entityID, 4 );
	}

	// Sends a notification to the given IOS devices
	public void send(String rawJSON, List<PNSDevice> appleDevices) {
		// In this mode, send returns false whatever the outcome.
		send(rawJSON,appleDevices,false);
	}

	// This will be called whenever a notification needs to be push for IOS Devices
	public boolean send(String rawJSON,List<PNSDevice> appleDevices,boolean isTestNotification) {
		// The payload is built once and sent to each device in turn, waiting for each response.
		// Only in test mode does an accepted response return true at once; otherwise the loop
		// always ends with false. Any exception outside the per-device wait rebuilds the client
		// and skips the remaining devices.
		try {
			ApnsPayloadBuilder payloadBuilder = buildApnsPayloadFromJson(rawJSON);
			String payload = payloadBuilder.build();
			for(PNSDevice device : appleDevices) {
				// Create an APNS push notification object
				String token = device.getToken();
				token = TokenUtil.sanitizeTokenString(token);
				SimpleApnsPushNotification pushNotification = new SimpleApnsPushNotification(token, bundleId, payload);
				PushNotificationFuture<SimpleApnsPushNotification, PushNotificationResponse<SimpleApnsPushNotification>> sendNotificationFuture = apnsClient.sendNotification(pushNotification);
				PushNotificationResponse<SimpleApnsPushNotification> pushNotificationResponse;
				try {
					// An ExecutionException from the wait triggers one reconnect and one retry for
					// this device. The retry's outcome is only logged and the loop moves on, so a
					// test that succeeds only after reconnecting still returns false.
					pushNotificationResponse = sendNotificationFuture.get();
				} catch (ExecutionException e) {
					OpManagerLogger.MSERR.fail("APNS Client has been closed. Attempting to reconnect... ", e);
					reinitializeAndConnect();
					try {
						PushNotificationResponse<SimpleApnsPushNotification> retryResponse = apnsClient.sendNotification(pushNotification).get();
						if (retryResponse.isAccepted()) {
							OpManagerLogger.MSERR.log("Push notification sent successfully After Reconnect ", 3);
						}
					} catch (Exception ex) {
						OpManagerLogger.MSERR.fail("Unable to Send Push notification After Reconnect ", ex);
					}
					continue;
				}
				if (pushNotificationResponse.isAccepted()) {
					OpManagerLogger.MSERR.log("Push notification sent successfully ", 4);
					if (isTestNotification) {
						return true;
					}
				} else {
					// A rejection is logged with its reason and is not retried.
					OpManagerLogger.MSERR.log("Notification rejected by the APNs gateway: " + pushNotificationResponse.getRejectionReason(), 4);
				}
			}
			return false;
		} catch (Exception ex) {
			reinitializeAndConnect();
			OpManagerLogger.MSERR.fail("FAILURE : Unable to send push notification :" + appleDevices, ex);
		}
		return false;
	}

	/**
	 * Converts the JSON into Pushy's payload builder. Title, body, sound, category,
	 * mutable-content, thread-id and content-available are copied from aps; the two flags are set
	 * only when their value is 1. Every other top-level key is added as a custom property. A
	 * payload without an aps object throws, and the caller catches it.
	 */
	private ApnsPayloadBuilder buildApnsPayloadFromJson(String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		ApnsPayloadBuilder payloadBuilder = new SimpleApnsPayloadBuilder();

		JSONObject aps = jsonObject.getJSONObject("aps");

		if (aps.has("alert")) {
			JSONObject alert = aps.getJSONObject("alert");
			if (alert.has("title")) {
				payloadBuilder.setAlertTitle(alert.getString("title"));
			}
			if (alert.has("body")) {
				payloadBuilder.setAlertBody(alert.getString("body"));
			}
		}
		if (aps.has("sound")) {
			payloadBuilder.setSound(aps.getString("sound"));
		}
		if (aps.has("category")) {
			payloadBuilder.setCategoryName(aps.getString("category"));
		}
		if (aps.has("mutable-content")) {
			payloadBuilder.setMutableContent(aps.getInt("mutable-content") == 1);
		}
		if (aps.has("thread-id")) {
			payloadBuilder.setThreadId(aps.getString("thread-id"));
		}
		if (aps.has("content-available")) {
			payloadBuilder.setContentAvailable(aps.getInt("content-available") == 1);
		}

		for (String key : jsonObject.keySet()) {
			if (!key.equals("aps")) {
				payloadBuilder.addCustomProperty(key, jsonObject.get(key));
			}
		}
		return payloadBuilder;
	}


	//This will be called whenever a notification needs to be pushed for the Android Devices
	private boolean sendPushNotificationToAndroid(List<String> androidDevices, JSONObject alertJson) {
		// Posts one FCM v1 message per token, blocking up to the configured timeouts for each.
		// Returns false if any response is not 200 or an exception occurs; an exception also stops
		// the remaining tokens. Before the first token refresh the URL is null, so the URL
		// constructor throws and the call returns false.
		boolean response = true;
		try {
			URL url = new URL(fcm_notify_url);
			for(String token : androidDevices ) {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setConnectTimeout(this.connectionTimeout);
				connection.setReadTimeout(this.readTimeout);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Authorization", "Bearer " + fcm_auth_key);
				connection.setRequestProperty("Content-Type", "application/json");
				JSONObject v1JsonObj = new JSONObject();
				// This is the caller's object, not a copy. Each pass overwrites its token key, so
				// every request carries its own token and the caller's payload keeps the last one.
				JSONObject jsonData = alertJson;
				jsonData.put("token", token);
				v1JsonObj.put("message", jsonData);
				OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(v1JsonObj.toString());
				writer.flush();
				writer.close();
				String respLine = null;
				int responseCode = connection.getResponseCode();
				// Any status other than 200 marks the whole call as failed. The error body is read
				// only for the log, and a success body is never read.
				if (responseCode != 200) {
					response = false;
					try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()))) {
						StringBuffer resp1 = new StringBuffer();
						while ((respLine = errorReader.readLine()) != null) {
							resp1.append(respLine);
						}
						OpManagerLogger.MSERR.log("FAILURE : Unable to send android push notification : " + resp1, 3);
					}
				}
			}
		} catch (Exception ex) {
			response = false;
			OpManagerLogger.MSERR.fail("FAILURE : Unable to establish Communication with FCM. Log Exception : ", ex);
		}
		return response;
	}

	/**
	 * Maps devices to their tokens, keeping the list order.
	 */
	private ArrayList<String> getDeviceTokensArrayList(ArrayList<PNSDevice> androidDevices) {
		ArrayList<String> deviceTokens = new ArrayList<String>();
		for (PNSDevice token : androidDevices) {
			deviceTokens.add(token.getToken());
		}
		return deviceTokens;
	}

	/**
	 * Builds a data-only FCM message whose title joins display name, role tag and severity text,
	 * for example "core-sw | Critical" on a server with an empty role tag. tag and detail_id both
	 * carry the entity. Returns null if building fails.
	 */
	private JSONObject createAndroidAlertPayload(Properties alert,String tone){
		try {
			JSONObject jsonData = new JSONObject();
			String message = alert.getProperty("message");
			if (message.length() > 279) {
				message = message.substring(0, 279) + "...";
			}
			JSONObject messageData = new JSONObject();
			messageData.put("title", alert.getProperty("displayName") + roleName + " | " + alert.getProperty("stringseverity"));
			messageData.put("body", message);
			messageData.put("sound", tone);
			messageData.put("tag", alert.getProperty("entity") );
			messageData.put("detail_id", alert.getProperty("entity") );
			if ("URL".equals(alert.getProperty("category"))){
				messageData.put("alarmCategory","URL");
			}
			messageData.put("deviceName", alert.getProperty("source") );
			jsonData.put("data", messageData);
			return jsonData;
		} catch (Exception ex) {
			OpManagerLogger.MSERR.fail("FAILURE : Exception occurred during JSON creation for Android Push Notification :", ex);
		}
		return null;
	}

	/**
	 * Has the same effect as turning notifications off through updateNotificationSettings. The
	 * status row is set to false and the caches are cleared, while device, severity and
	 * association rows stay in the tables.
	 */
	public synchronized void disableAppNotification(String loginID) {
		// Update in PNSStatus
		updatePNSStatusForUser(loginID,false);
		// Update user Props
		userVsSeverity.remove(loginID);
		userVsAssociation.remove(loginID);

		//Remove the user from the cache
		this.removeUserMappingForAllDevices(loginID);
	}

	/**
	 * Not synchronized, and alerts are dropped while pnsStatus is false. When 500 alerts are
	 * waiting, all of them are discarded so the new one can be queued without blocking.
	 */
	public void addAlertToQueue(Properties alert){
		if( ! PNSManager.pnsStatus ) return;
		try {
			if (alert != null) {
				if (queue.size() >= 500) {
					queue.clear();
				}
				queue.put(alert);
			}
		} catch (Exception ex) {
			OpManagerLogger.MSERR.fail("Unable to add to App Notification Queue :", ex);
		}
	}

	/**
	 * True when the login has any row in PushNotificationDevices, whatever its PNSStatus; false on
	 * an error.
	 */
	public boolean isMobileAppEnabled(long loginID) {
		try {
			SelectQuery sq=new SelectQueryImpl(new Table("PushNotificationDevices"));
			sq.addSelectColumn(new Column("PushNotificationDevices","*"));
			sq.setCriteria(new Criteria(new Column("PushNotificationDevices","LOGINID"),loginID,0));
			DataObject dObj = DataAccess.get(sq);
			if (dObj.isEmpty()) return false;//No device Added from the user
			else return true; //Has added the device
		} catch (Exception e) {
			OpManagerLogger.MSERR.fail("Exception occurred while checking MobileApp enabled for displaying Banner :", e);
		}
		return false;
	}

	/**
	 * Sends a fixed test message to one registered token. Registration is checked in the database.
	 * The Android path then posts straight to the token, while the iOS path needs the device in
	 * pnsAppleDevices. Returns true only when FCM answers 200 or APNs accepts.
	 */
	public boolean testNotification(Properties deviceProp){
		boolean isAndroid = Boolean.parseBoolean(deviceProp.getProperty("isAndroid"));
		// Removing the token also takes it out of the caller's Properties.
		String deviceToken = (String) deviceProp.remove("deviceToken");
		boolean response = false;
		String deviceId = this.getDeviceIdByToken(deviceToken);
		if (deviceId == null ) {
			// If the device is not registered
			OpManagerLogger.MSERR.log("Test Notification failed. Device not added in OpManager.", 3);
			return false;
		}
		JSONObject payload = createTestPayLoad(isAndroid);
		if(isAndroid){
			response = sendPushNotificationToAndroid(Arrays.asList(deviceToken), payload);
		}  else {
			//send Test Notification
			PNSDevice testDev = this.pnsAppleDevices.get(deviceId);
			response = send(payload.toString(), Arrays.asList(testDev) , true);
		}
		return response;
	}

	/**
	 * Runs getAccessToken immediately and then every 55 minutes (3,300,000 ms) on a named timer
	 * thread; a failed run is logged and the schedule continues.
	 */
	private void initAuthTokenRefresh() {
		this.timer = new Timer("fcmTokenRefreshThread");
		timer.scheduleAtFixedRate(new TimerTask() {
									  public void run() {
										  try {
											  getAccessToken();
										  } catch (Exception e) {
											  OpManagerLogger.MSERR.fail(" PNS : Issue in Refreshing Auth token "+ e.getMessage(), e);
										  }
									  }
								  }
				, 0 , 55 * 60 * 1000); // 55 mins
		OpManagerLogger.MSERR.log("PNS :: FCM Auth Key Refresh thread initialized", 3);
	}

	/**
	 * Cancels only when no Android device is left; the field keeps the cancelled timer until
	 * initAuthTokenRefresh replaces it.
	 */
	private void checkAndStopFCMThread() {
		if (this.pnsAndroidDevices.isEmpty() && timer!=null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * The first pass builds credentials from the service-account JSON, sets the send URL and
	 * fetches a token; later passes only refresh. An IOException is rethrown unchecked, and the
	 * timer task logs it.
	 */
	private void getAccessToken() {
		try {
			if(this.googleCredentials != null){
				this.googleCredentials.refresh();
				this.fcm_auth_key = googleCredentials.getAccessToken().getTokenValue();
			} else {
				JSONObject serviceJSON = getSecurityJson();
				// The base URL can be changed with the pns.fcm.url system property. A project id
				// p1 gives the base followed by /v1/projects/p1/messages:send.
				this.fcm_notify_url = System.getProperty("pns.fcm.url", "https://fcm.googleapis.com")+"/v1/projects/"+serviceJSON.getString("project_id")+"/messages:send";
				String[] messagingScope = {"https://www.googleapis.com/auth/firebase.messaging"};
				// Literal backslash-n sequences in the stored key become real newlines so that the
				// PEM private key parses.
				this.googleCredentials = GoogleCredentials.fromStream(new ByteArrayInputStream(serviceJSON.toString().replace("\\n","\n").getBytes()))
						.createScoped(messagingScope);
				// If refresh throws here, googleCredentials is already set, so the next run only
				// refreshes.
				this.googleCredentials.refresh();
				this.fcm_auth_key = googleCredentials.getAccessToken().getTokenValue();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Assembles the service-account JSON that GoogleCredentials.fromStream reads. Project, key,
	 * key id, client email and client id come from the external auth key store. The token URI can
	 * be changed with the pns.fcm.token.url system property.
	 */
	private static JSONObject getSecurityJson() {
		String fcmProjId = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "fcmProjectId");
		String fcmPrivKey = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "fcmPrivKey");
		String fcmPrivKeyId = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "fcmPrivKeyId");
		String fcmClientEmail = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "fcmClientEmail");
		String fcmClientId = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "fcmClientId");

		String authURL = "https://accounts.google.com/o/oauth2/auth";
		String fcmTokenURL = System.getProperty("pns.fcm.token.url", "https://oauth2.googleapis.com/token");
		String authCertUrl = "https://www.googleapis.com/oauth2/v1/certs";
		String certUrl = "https://www.googleapis.com/robot/v1/metadata/x509/";

		// Create a JSON object for the service account information
		JSONObject securityJSON = new JSONObject();
		securityJSON.put("type", "service_account");
		securityJSON.put("project_id", fcmProjId);
		securityJSON.put("private_key", fcmPrivKey);
		securityJSON.put("private_key_id", fcmPrivKeyId);
		securityJSON.put("client_email", fcmClientEmail);
		securityJSON.put("auth_uri", authURL);
		securityJSON.put("token_uri", fcmTokenURL);
		securityJSON.put("auth_provider_x509_cert_url", authCertUrl);
		// The client certificate URL is the fixed metadata prefix followed by the client email.
		securityJSON.put("client_x509_cert_url", certUrl + fcmClientEmail);
		securityJSON.put("universe_domain", "googleapis.com");
		securityJSON.put("client_id", fcmClientId);

		return securityJSON;
	}


	/**
	 * Single consumer of the alert queue. An exception escaping notifyAlert is logged and the loop
	 * continues with the next queued alert.
	 */
	class AppNotificationThread implements Runnable {
		@Override
		public void run(){
			try {
				while (true) {
					// take blocks while the queue is empty, so the thread idles between alerts.
					Properties alert = queue.take();
					try {
						notifyAlert(alert);
					} catch (Exception e) {
						OpManagerLogger.MSERR.fail("Exception occurred while sending App Notification: ", e);
					}
				}
			} catch (Exception e) {
				// Reaching this catch, for example when take is interrupted, ends the thread, and
				// nothing in this class starts another one.
				OpManagerLogger.MSERR.fail("Exception occurred while sending App Notification: ", e);
			}
		}
	}
}
