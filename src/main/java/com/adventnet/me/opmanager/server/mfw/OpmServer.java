/*
 * Starts the server in a fixed order. It applies instance changes, installs a process-wide SSL
 * trust setup, schedules disk-space monitoring and runs the startup checks. If those checks ask
 * for maintenance, it stops there; otherwise it creates the tftp directory, sets isSuperInvoked
 * and hands over to the superclass startup. Afterwards it sets the bindaddress property, may
 * schedule a repeating notification-server setup, and writes the uninstall properties. shutDown
 * reads isSuperInvoked, so superclass shutdown runs only when superclass startup was reached.
 */
package com.adventnet.me.opmanager.server.mfw;

import com.adventnet.me.metracker.MeTrackUninstallUploads;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.certificate.OPMTrustManager;
import com.adventnet.me.opmanager.server.aws.ITOMAWSInstanceHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.server.websocket.NSInitializer;
import com.me.opmanager.server.OpmDiskSpaceMonitor;
import com.zoho.mickey.startup.MEServer;

import itom.framework.http.ITOMHttpClientManager;
import itom.framework.http.ITOMHttpSSLConfig;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class OpmServer extends MEServer {
	private static final Logger OUT = Logger.getLogger(OpmServer.class.getName());
	/**
	 * Static flag, set just before super.startServer, so even a startup that throws inside the
	 * superclass still gets the superclass shutdown; it stays false after a maintenance return.
	 */
	private static boolean isSuperInvoked = false;
	public OpmServer() {
		OUT.log(Level.INFO, "Creating new OpmServer instance");
	}
	/**
	 * Sets OPMTrustManager to HttpClientConnection
	 * 
	 */
	private void setOPMTrustManager() {
		// Fills the truststore first, then builds an SSL context whose only trust manager is
		// OPMTrustManager; null key managers and a null random let the JSSE provider use its
		// defaults.
		OPMCertificateManager.getInstance().populateTruststoreWithCACerts();
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[] { OPMTrustManager.getInstance() }, null);
			// Replaces the JVM-wide default factory, so every later HttpsURLConnection without its
			// own factory uses this trust manager.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			ITOMHttpSSLConfig.getInstance().setTrustManagerSSLContext(sslContext);// Initializes Apache HttpClient
			// Runs after the context is handed to the SSL config, so a client manager first
			// created here picks up that context.
			ITOMHttpClientManager.getInstance();
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public void startServer(Properties startupNotifyProps) throws Throwable {
		ITOMAWSInstanceHandler.getInstance().performAWSInstanceChanges();
		this.setOPMTrustManager();
		new OpmDiskSpaceMonitor().createMickeyDiskSpaceScheduler();
		// A true result means maintenance mode, and the method returns with isSuperInvoked still
		// false.
		boolean showMaintenance = StartupCheckHandler.getInstance().doInitialCheck();
		if (showMaintenance) {
			return;
		}
		createTFTP();
		isSuperInvoked = true;
		OPMCertificateManager.getInstance();
		super.startServer(startupNotifyProps);

		try {
			// On failure the property is left unset, and the error is only logged.
			System.setProperty("bindaddress", InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			OUT.log(Level.INFO, "OpmServer() :: Error occured while binding HostName, server will be started and connected using localhost.", e);
		}

		/**
		 * Initializes notification server for OPM and OPM+ if HTTPS is enabled
		 */
		if (((NmsUtil.isOPM) || (NmsUtil.isOPMPLUS)) && (NmsUtil.isCentral || System.getProperty("os.name").indexOf("Windows") != -1) && NmsUtil.isHttpsEnabled()) {
			try {
				// Runs only for OPM or OPM+ on a central server or on Windows, with HTTPS on; the
				// non-daemon timer fires at once, then every 30 * 60 * 1000 = 1,800,000 ms (30
				// minutes).
				Timer notificationServer = new Timer("WebsocketServer");
				notificationServer.schedule(new TimerTask() {
					@Override
					public void run() {
						NSInitializer.getInstance().initializeNotificationServer();
					}
				}, 0, (30 * 60 * 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MeTrackUninstallUploads.writeUninstallProps(null);
	}

	@Override
	public void shutDown(boolean normal) {
		StartupCheckHandler.getInstance().shutDown();	
		if(isSuperInvoked) {
			// Passes normal through only when there was no startup failure and the license popup
			// was not terminated; otherwise it reports an abnormal shutdown.
			super.shutDown(!StartupHandlerUtil.getInstance().isMickeyFailure() && !NmsUtil.isLicensePopupTerminated ? normal : false);
		}
	}
	
	private void createTFTP() {
		try {
			// Builds the path from the server.home system property; mkdirs also creates missing
			// parents, and errors are only printed.
			File tftp = new File(System.getProperty("server.home") + File.separator + "tftp_files");
			if(!tftp.exists()) {
				tftp.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
