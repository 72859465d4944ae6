package com.adventnet.me.itom.framework.fos;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupConstants;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ITOMFosUtil {
	private static LogUser fosLogger = null;
	private boolean isMickeyFosEnabled = false;
	private boolean isPrimary = false;
	private Properties fosConfProps = null;
	private boolean isWindows = false;

	/**
	 * Calls the appropriate function (OS specific) to sync the files.
	 * 
	 * @param sourceDir
	 *            source
	 * @param destinationDir
	 *            destination
	 * @param files
	 *            the files to be copied.
	 * @param includeSubDir
	 *            whether sub directories are copied (robocopy only)
	 * @return true if all files were copied
	 */
	private boolean runCopyCommand(String sourceDir, String destinationDir, List<String> files, boolean includeSubDir) {
		fosLogger.log("Going to sync  files [" + files + "]  from [" + sourceDir + "]  to  [" + destinationDir + "]",
				3);
		// Robocopy exit codes are bit flags, so 0 to 7 all mean the copy finished (for example 1
		// means files were copied and 0 means nothing needed copying); only 8 and above count as a
		// failure here.
		if (isWindows) {
			int result = runRoboCopy(sourceDir, destinationDir, files, includeSubDir);
			fosLogger.log("runRoboCopy : result : " + result, 3);
			// robocopy: 8-15 partial failure, 16 fatal error
			if (result > 7 && result < 16) {
				fosLogger.log("Warning: Some of the files or directories could not be copied.  [" + sourceDir
						+ "] to the remote directory [" + destinationDir + "]", 3);
				return false;
			} else if (result == 16 || result == -1) {
				fosLogger.log("Error: Robocopy did not copy any files.  [" + sourceDir + "] to the remote directory ["
						+ destinationDir + "]", 3);
				return false;
			} else {
				fosLogger.log("Copied  files [" + files + "]  from [" + sourceDir + "] to the remote directory ["
						+ destinationDir + "]", 3);
				return true;
			}
		} else {
			int result = runRSync(sourceDir, destinationDir, files);
			// Unlike robocopy, rsync returns 0 only on full success. Any other value is a failure,
			// and 23 and 24 are only split out to log a softer warning.
			if (result == 0) {
				fosLogger.log("Copied  files [" + files + "]  from [" + sourceDir + "] to the directory ["
						+ destinationDir + "]", 3);
				return true;
			} else if (result == 23 || result == 24) {
				// rsync: partial transfer
				fosLogger.log("Warning: Some of the files or directories could not be copied.  [" + sourceDir
						+ "] to the directory [" + destinationDir + "]", 3);
				return false;
			} else {
				fosLogger.log("Error: RSync did not copy any files.  [" + sourceDir + "] to the directory ["
						+ destinationDir + "]", 3);
				return false;
			}
		}
	}

	public void updatePortsInFosParams(String webserverPort, String nfaPort) {
		Properties ports = new Properties();
		if (webserverPort != null) {
			Properties portProps = new Properties();
			portProps.setProperty("http.poll.connectorport", webserverPort);
			saveItomFosConf(portProps);
			List<String> portPropsFile = new ArrayList<String>();
			portPropsFile.add("Ports.properties");
			List<String> serverXmlFile = new ArrayList<String>();
			serverXmlFile.add("server.xml");

			// The two copies are joined with ||, so if Ports.properties fails to sync, server.xml
			// is not attempted. Either failure is only logged, and WEBSERVER_PORT is still
			// recorded below.
			if ((!runCopyCommand(FileConstants.CONF_DIR,
					getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "OpManager", portPropsFile,
					false))
					|| !runCopyCommand(PureUtils.rootDir + File.separator + "conf",
							getPeerOpmFolderPath() + File.separator + "conf", serverXmlFile, false)) {
				fosLogger.log("ItomFosUtil.updatePortsInFosParams() failed to sync server.xml or port.properties.",
						3);
			}
			// Only ports that were passed in (non-null) are written to the params. When both are
			// null, an empty set of properties is still passed to updateOrAddFosParams.
			ports.setProperty("WEBSERVER_PORT", webserverPort);
		}

		if (nfaPort != null) {
			List<String> nfaPortFile = new ArrayList<String>();
			nfaPortFile.add("nfa.properties");

			if (!runCopyCommand(
					PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow",
					getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "netflow",
					nfaPortFile, false)) {
				fosLogger.log("ItomFosUtil.updatePortsInFosParams() failed to sync netflow port file.", 3);
			}
			ports.setProperty("NETFLOW_PORT", nfaPort);
		}
		updateOrAddFosParams(ports);
	}

	public void notifySslUpdateToPeer() {
		Properties protocol = new Properties();
		// The protocol is taken from the current HTTPS setting and written in two places: the
		// shared FOS params, which the peer reads, and the local itom_fos.conf. Keep the two in
		// step.
		String updatedProtocol = (OpmStartupUtil.getInstance().isHttpsEnabled()) ? "https" : "http";
		fosLogger.log("ItomFosUtil.notifySslUpdateToPeer()  updatedProtocol  " + updatedProtocol, 3);
		protocol.setProperty("HTTP_POLL_PROTOCOL", updatedProtocol);
		updateOrAddFosParams(protocol);
		Properties protocolProps = new Properties();
		protocolProps.setProperty("http.poll.protocol", updatedProtocol);
		saveItomFosConf(protocolProps);
	}

	private List<String> getSSLFiles() {
		List<String> sslFiles = new ArrayList<String>();
		sslFiles.add("server.xml"); // No I18N
		sslFiles.add("itom.truststore"); // No I18N
		sslFiles.add("itom.keystore"); // No I18N
		return sslFiles;
	}

	/**
	 * The files come from the peer's conf directory and overwrite the local ones in conf, so local
	 * SSL settings end up matching the peer.
	 */
	private boolean pullSslFromPeer() {
		fosLogger.log("ITOMFosUtil.pullSslFromPeer() :: Pull ssl files from peer.", 3);
		boolean pulled = runCopyCommand(getPeerOpmFolderPath() + File.separator + "conf",
				PureUtils.rootDir + File.separator + "conf", getSSLFiles(), false);
		fosLogger.log("ITOMFosUtil.pullSslFromPeer() :: Pulled ssl from peer ? " + pulled, 3);
		return pulled;
	}

	/**
	 * Reads the failover template page and writes the finished page with its placeholders filled.
	 * Any error, including a missing template, is only logged, so the output file may be absent or
	 * left partly written.
	 */
	public void generateFosHtml() {
		try (BufferedReader reader = new BufferedReader(new FileReader(StartupConstants.FOS_TEMPLATE_HTML_FILE));
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(StartupConstants.FOS_HTML_FILE), StandardCharsets.UTF_8));) {
			String line;
			StringBuffer stringBuffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				// Every line is ended with a plain newline, whatever line ending the template file
				// used.
				stringBuffer.append(line).append("\n");
			}

			String htmlContent = stringBuffer.toString();
			htmlContent = htmlContent.replace("%title%", getProduct());
			// Each product flag picks the CSS display value "block" or "none", so only the logos
			// of the running product are shown.
			htmlContent = htmlContent.replace("%opm_logo%", (NmsUtil.isOPM) ? "block" : "none");
			htmlContent = htmlContent.replace("%opmplus_logo%", (NmsUtil.isOPMPLUS) ? "block" : "none");
			htmlContent = htmlContent.replace("%nfa_logo%", (NmsUtil.isNetFlow) ? "block" : "none");
			htmlContent = htmlContent.replace("%ncm_logo%", (NmsUtil.isNCM) ? "block" : "none");
			htmlContent = htmlContent.replace("%fwa_logo%", (NmsUtil.isFWA) ? "block" : "none");
			htmlContent = htmlContent.replace("%opu_logo%", (NmsUtil.isOpUtils) ? "block" : "none");
			htmlContent = htmlContent.replace("%msg1%", NmsUtil.GetString("webclient.fos.msg1"));
			htmlContent = htmlContent.replace("%msg2%", MessageFormat.format(NmsUtil.GetString("webclient.fos.msg2"),
					getProductDisplayName()));
			htmlContent = htmlContent.replace("%activeUrl%", activeServerUrl());
			writer.write(htmlContent);
		} catch (Exception e) {
			fosLogger.logException(e, 3);
		}
	}

	public String activeServerUrl() {

		String[] params = { "HTTP_POLL_PROTOCOL", "WEBSERVER_PORT", "VIRTUAL_IP",
				"VIRTUAL_ADDRESS_TYPE", "VIRTUAL_HOSTNAME" };

		Map<String, String> fosParamsValueFromDB = getFosParamsValueFromDB(params);

		String virtualIpInDB = fosParamsValueFromDB.get("VIRTUAL_IP");
		// The peer's details are used, the secondary's when this node is primary and the primary's
		// otherwise.
		Properties fosDetails = isPrimary() ? getSecondaryFosDetails() : getPrimaryFosDetails();
		String virtualAddress = fosDetails.getProperty("hostName");

		if (fosParamsValueFromDB.get("VIRTUAL_ADDRESS_TYPE").equals("VIRTUAL_IP")) {
			virtualAddress = fosParamsValueFromDB.get("VIRTUAL_IP");
		} else if (fosParamsValueFromDB.get("VIRTUAL_ADDRESS_TYPE").equals("VIRTUAL_HOSTNAME")) {
			virtualAddress = fosParamsValueFromDB.get("VIRTUAL_HOSTNAME");
		} else {
			virtualAddress = fosDetails.getProperty("hostName");
		}

		String hostNameOrVip = (isMickeyFosEnabled() && isVirtualIpEnabled() && virtualAddress != null) ? virtualAddress
				: virtualAddress;

		String activeServerUrl = fosParamsValueFromDB.get("HTTP_POLL_PROTOCOL") + "://" + hostNameOrVip
				+ ":" + fosParamsValueFromDB.get("WEBSERVER_PORT");
		return activeServerUrl;
	}

	/**
	 * A pending UPDATE flag takes precedence over an APPLY flag for this node. Returns false when
	 * neither flag is set.
	 */
	public boolean handleLicenseUpdate() {
		String isUpdated = getFosParamsValueFromDB(
				isPrimary() ? "UPDATE_LICENSE_IN_PRIMARY" : "UPDATE_LICENSE_IN_SECONDARY");
		fosLogger.log("ITOMFosUtil.handleLicenseUpdate() :: licenseUpdated :: " + isUpdated, 3);
		if (isUpdated != null) {
			return pullLicenseFromPeer();
		} else {
			String isApply = getFosParamsValueFromDB(
					isPrimary() ? "APPLY_LICENSE_IN_PRIMARY" : "APPLY_LICENSE_IN_SECONDARY");
			fosLogger.log("ITOMFosUtil.handleLicenseUpdate() :: isApply :: " + isApply, 3);
			if (isApply != null) {
				return applyLicense();
			}
		}
		return false;
	}

	private boolean applyLicense() {
		// The license is validated against the file staged in temp/temp_lic. That file is put
		// there either by the peer's push or by pullLicenseFromPeer.
		String rootDir = new File(PureUtils.rootDir).getAbsolutePath() + File.separator;
		File file = new File(PureUtils.rootDir + File.separator + "temp" + File.separator + "temp_lic" + File.separator
				+ "AdventNetLicense.xml");
		fosLogger.log("ItomFosUtil.applyLicense() : temp lic : " + file.getAbsolutePath(), 4);
		if (!file.exists()) {
			fosLogger.log("ItomFosUtil.applyLicense() : temp lic file does not exists. License not applied. ",
					3);
			return false;
		}
		boolean isApplied = FailOverUtil.doValidateLicense(rootDir, file.getAbsolutePath());
		fosLogger.log("ItomFosUtil.applyLicense() : Is license applied ? " + isApplied, 3);
		// The APPLY flag is cleared only on success, so a failed apply is attempted again on the
		// next call.
		if (isApplied) {
			deleteFromFosParam(isPrimary() ? "APPLY_LICENSE_IN_PRIMARY" : "APPLY_LICENSE_IN_SECONDARY");
		}
		return isApplied;
	}

	/**
	 * On success the peer is asked to apply the staged file (APPLY flag). On failure the peer is
	 * asked to pull the license itself later (UPDATE flag). The flag names are swapped by role so
	 * that they always address the peer.
	 */
	public boolean pushLicenseToPeer() {
		fosLogger.log("pushLicenseToPeer() : Going to pushing to peer.", 3);
		boolean pushed = runCopyCommand(FileConstants.LIB_DIR,
				getPeerOpmFolderPath() + File.separator + "temp" + File.separator + "temp_lic", getLicenseFiles(), false);
		fosLogger.log("pushLicenseToPeer() : License file push result ? " + pushed, 3);
		if (pushed) {
			fosLogger.log("ItomFosUtil.pushLicenseToPeer() copied license to peer", 3);
			updateOrAddFosParams(
					isPrimary() ? "APPLY_LICENSE_IN_SECONDARY" : "APPLY_LICENSE_IN_PRIMARY",
					"true");
			fosLogger.log("ItomFosUtil.pushLicenseToPeer() : successfully synced license to peer.", 3);
			return true;
		}
		fosLogger.log("ItomFosUtil.pushLicenseToPeer() failed to sync license file.", 3);
		updateOrAddFosParams(
				isPrimary() ? "UPDATE_LICENSE_IN_SECONDARY" : "UPDATE_LICENSE_IN_PRIMARY",
				"true");
		return false;
	}

	private List<String> getLicenseFiles() {
		List<String> licenseFile = new ArrayList<String>();
		licenseFile.add("AdventNetLicense.xml");
		return licenseFile;
	}

	protected boolean pullLicenseFromPeer() {
		fosLogger.log("ITOMFosUtil.pullLicenseFromPeer() :: Pull license from peer.", 3);
		boolean pulled = runCopyCommand(getPeerOpmFolderPath() + File.separator + "lib",
				PureUtils.rootDir + File.separator + "temp" + File.separator + "temp_lic", getLicenseFiles(), false);
		fosLogger.log("ITOMFosUtil.pullLicenseFromPeer() :: Pulled license from peer ? " + pulled, 3);
		boolean applied = false;
		if (pulled) {
			fosLogger.log("ItomFosUtil.pullLicenseFromPeer() : successfully copied license from peer. going to apply it locally", 3);
			applied = applyLicense();
			fosLogger.log("ItomFosUtil.pullLicenseFromPeer() : applied license locally ? " + applied, 3);
			// The UPDATE flag is removed only after the license has been applied locally, so a
			// failed copy or a failed apply leaves it set for a retry.
			if (applied) {
				deleteFromFosParam(isPrimary() ? "UPDATE_LICENSE_IN_PRIMARY" : "UPDATE_LICENSE_IN_SECONDARY");
			}
			return applied;
		}
		fosLogger.log("ItomFosUtil.pullLicenseFromPeer() failed to copy license file. Will retry later.", 3);
		return false;
	}

	/**
	 * Handles the failover part of a license update: pushes the new license to the peer and
	 * enables or disables the failover module depending on the flags in the result.
	 **/
	public void doFOSLicenseHandling(Properties result, boolean isRestart) {
		try {
			if (result.containsKey("fosLicenseUpdated") && isMickeyFosEnabled()) { // No I18N
				fosLogger.log("doFOSLicenseHandling() : successfully applied license. Pushing to peer.", 3); // No I18N
				pushLicenseToPeer();

			}

			// Enable and disable are exclusive, and enable is checked first. A restart happens
			// only when isRestart is true; otherwise the message tells the user that a restart is
			// needed.
			if (result.containsKey("enableFosModule")) { // No I18N
				fosLogger.log("doFOSLicenseHandling() : Existing license has no Failover component, but FOS was configured earlier. and new license applied has FOS component, so enable FOS module in background", 3); // No I18N
				File file = new File(FileConstants.MODULE_STARTSTOP_PROCESSORS_XML);

				// The start/stop processors file is restored from conf/itom_fos only when it is
				// missing. Files.copy throws if the target already exists.
				if (!file.exists()) {
					// restore the start/stop processors file from conf/itom_fos
					Path source = Paths
							.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" // No I18N
									+ File.separator + "module-startstop-processors.xml"); // No I18N
					// An IOException here is caught below, so addFosNode and the later steps are
					// skipped.
					java.nio.file.Files.copy(source, file.toPath());

				}
				addFosNode();
				deleteFromFosParam("FOS_LICENSE_DISABLED"); // No I18N

				// The license is pushed again after FOS_LICENSE_DISABLED is removed. This push
				// runs even if the earlier fosLicenseUpdated push already ran in this call.
				pushLicenseToPeer();
				FOSSelfMonitorUtil.getInstance().activateFosPD();
				result.setProperty("message", MessageFormat.format(NmsUtil.GetString("webclient.fos.license.enabled.restart.msg"),
						getProductDisplayName())); // No I18N

				if (isRestart) {
					ConsoleOut.println("Failover module has been enabled. \nRestarting the service to changes to take effect...");
					fosLogger.log("Restarting service to changes to take effect.", 3);
					ShutDownServer.restartService();
				}

			} else if (result.containsKey("disableFosModule")) { // No I18N
				removeFosNode();
				updateOrAddFosParams("FOS_LICENSE_DISABLED", "true"); // No I18N
				FOSSelfMonitorUtil.getInstance().inactivateFosPD();
				fosLogger.log("doFOSLicenseHandling() : successfully applied license without failover component. so disable the FOS functionality in background.", // No I18N
						3);
				result.setProperty("message", MessageFormat.format(NmsUtil.GetString("webclient.eval.fos.disabled.license.success"), // No I18N
						getProductDisplayName()));
				if (isRestart) {
					ConsoleOut.println("Failover module has been disabled. \nRestarting the service to changes to take effect...");
					fosLogger.log("Restarting service to changes to take effect.", 3);
					ShutDownServer.restartService();
				}
			}
		} catch(IOException e){
			fosLogger.logException(e, 3);
		}
	}

	public void removeVirtualIPOnShutDown() {
		// Does nothing unless FOS is enabled, the virtual IP is enabled and one is configured. The
		// interface name and netmask come from itom_fos.conf.
		if (isMickeyFosEnabled() && isVirtualIpEnabled() && getVirtualIP() != null) {
			boolean removeIP = removeIP(getVirtualIP(), fosConfProps.getProperty("publicIP.Ifname"),
					fosConfProps.getProperty("publicIP.netmask"));
			fosLogger.log("Removed virutal ip ?  " + removeIP, 3);
		}
	}

	public String getIPAddResponseMsg(int code) {
		// Code 5 has its own access-denied message. Every other code gets the generic failure text
		// with the support mail ID filled in.
		switch (code) {
		case 5:
			return NmsUtil.GetString("webclient.settings.fos.ipadd.accessdenied");
		}
		String supportMailId = StartupHandlerUtil.getInstance().getStartupProperties()
				.getProperty("SUPPORT_MAIL_ID");
		return MessageFormat.format(NmsUtil.GetString("webclient.fos.configure.vip.failed"), supportMailId);
	}

	public void sendTakeOverEmail() {

		if (!isMickeyFosEnabled()) {
			return;
		}
		// A missing fos.is.takeover property parses as false, so no mail is sent.
		Boolean isTakeOver = Boolean.valueOf(getFosConfProps().getProperty("fos.is.takeover"));
		fosLogger.log("sendTakeOverEmail() : isTakeOver : " + isTakeOver, 3);
		if (!isTakeOver) {
			return;
		}
		String subject = MessageFormat.format(NmsUtil.GetString("webclient.fos.takeover.mail.subject"),
				getProductDisplayName());
		// The down node is the one opposite this node's role, because this node is the one that
		// took over.
		String downNode = getFosHostName(!isPrimary());
		String takeOverNode = getFosHostName(isPrimary());
		String body = MessageFormat.format(NmsUtil.GetString("webclient.fos.takeover.mail.body"),
				getProductDisplayName(), downNode, takeOverNode, getUrlWithVIP(), getProduct());

		sendFOSNotificationEmail(subject, body);

		// The takeover flag is cleared after sending, so the mail goes out once per takeover.
		updateTakeOver(false);
	}

	public void immediateShutdownAction() {
		fosLogger.log("Entering immediateShutdownAction() ", 3); // No I18N  
		// The virtual IP and the virtual hostname are each released only if enabled, and this is
		// done before the shutdown status is reported to central.
		if (isVirtualIpEnabled()) {
			removeVirtualIPOnShutDown();
		}
		if (this.isVirtualHNEnabled() == true) {
			VirtualHostNameHandler.getInstance().removeCurrentVirtualHN();
		}
		sendProbeStatusToCentral(StartupHandlerUtil.getInstance().isPrimaryServer(), "SHUTDOWN");
	}

	public void createItomFosConf(boolean force) throws IOException {
		File fosConfFile = new File(FileConstants.ITOM_FOS_CONF);
		fosLogger.log("createItomFosConfTemplate() itom_fos.conf file exists :: ? " + fosConfFile.exists()
				+ "  :: force :: " + force, 3);
		// With force true, an existing itom_fos.conf is overwritten from the template and its
		// current values are lost.
		if (!fosConfFile.exists() || force) {
			java.nio.file.Files.copy(new File(FileConstants.ITOM_FOS_TEMPLATE_FILE).toPath(), fosConfFile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);

			fosLogger.log("createItomFosConfTemplate() itom_fos.conf file replaced :: ? " + fosConfFile.exists(),
					3);
		}

	}

	private void copyProductDat() {
		File macFalseDatFile = new File(
				PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos" + File.separator
						+ "product.dat"); // NO I18N
		File productDatFile = new File(FileConstants.LIB_DIR + "product.dat"); // No I18N
		boolean macDatFileExists = macFalseDatFile.exists();
		fosLogger.log("ITOMFosUtil.copyProductDat() :: conf/itom_fos/product.dat File exists :: " + macDatFileExists,
				3);
		// When conf/itom_fos/product.dat exists it replaces lib/product.dat. A failed copy is only
		// logged, and the existing file is kept.
		if (macDatFileExists) {
			try {
				java.nio.file.Files.copy(macFalseDatFile.toPath(), productDatFile.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				fosLogger.log(
						"ITOMFosUtil.copyProductDat() :: product.dat from conf/itom_fos.conf File replaced successfully.",
						3);
			} catch (Exception e) {
				fosLogger.log(
						"ITOMFosUtil.copyProductDat() :: Unable to replaced product.dat file from conf/itom_fos.conf successfully.",
						3);
				fosLogger.logException(e, 3);
			}
		}
	}

}
