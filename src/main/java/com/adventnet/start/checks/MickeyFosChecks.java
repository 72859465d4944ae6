/*
 * Runs the FOS startup checks for this server and, when one fails, turns the recorded error code
 * into a user-facing message, optionally watching for the problem to clear. invoke walks the
 * checks in a fixed order and stops at the first failure, storing its code in errorCode and the
 * folder paths it used in fields. setValues later reads those fields to pick message and solution
 * strings from NmsUtil resource keys. For codes that can recover, invokeWatchDog starts a Timer
 * whose FOSWatchDog task re-runs only the check matching errorCode and restarts the service once
 * it passes, so all three rely on invoke having run first on the same instance.
 */
package com.adventnet.start.checks;

import com.adventnet.me.itom.framework.fos.FOSConstants;
import com.adventnet.me.itom.framework.fos.ITOMFosDbUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.zoho.framework.utils.OSCheckUtil;
import com.zoho.mickey.ha.HAUtil;
import com.zoho.mickey.ha.IPHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MickeyFosChecks extends StartupChecks
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	/**
	 * Zero means no check has failed; setValues and the watchdog both branch on this value, so it
	 * must keep the code of the first failing check.
	 */
	private int errorCode = 0;
	/**
	 * Set only in the Windows branch of invoke, so codes 1 and 9, which are also raised only
	 * there, always find it filled when the watchdog re-checks it.
	 */
	private String peerOpmFolderPath = null;
	/**
	 * Assigned before the OS-specific checks and reused by the watchdog's shared-folder access
	 * re-check.
	 */
	private String sharedFolder = null;
    private ITOMFosUtil itomFosUtil;
	/**
	 * Created anew by each invokeWatchDog call that passes the code filter and cancelled by its
	 * own task just before the restart.
	 */
	private java.util.Timer watchDog = null;
	/**
	 * Static so that setValues can quote both build numbers in the mismatch message after
	 * isBuildNumberMismatch has stored them.
	 */
	private static String buildNumberInFile = null;
	private static String buildNumberInDB = null;

	/**
	 * Codes stored in errorCode by invoke; value 7 (missing license component) has no constant
	 * here and is assigned as a literal.
	 */
	public class StartupErrorCode {
		public static final int PEER_FOLDER_WRITE_ACCESS = 1;
		public static final int REMOTE_SHARED_FOLDER = 2;
		public static final int SHARED_FOLDER_READ_ACCESS = 3;
		public static final int SHARED_FOLDER_WRITE_ACCESS = 4;
		public static final int BUILD_NUMBER_MISMATCH = 5;
		public static final int VIRTUAL_IP_PINGABLE = 6;
		public static final int CENTRAL_PRIMARY_STATUS = 8;
		public static final int CORRECTLY_SHARED_FOLDER = 9;
		public static final int PEER_URL_REACHABILITY = 10;
		public static final int ROBOCOPY_NOT_SUPPORTED = 11;
		public static final int ROBOCOPY_SHARE_NOT_FOUND = 12;
		public static final int ROBOCOPY_ENABLE_ERROR = 13;
        public static final int SSH_CONNECTION = 14;
        public static final int SSHFS_AVAILABILITY = 15;
        public static final int SSH_AND_MOUNT_SHARED_DIR = 16;

    }

	// Error codes that can resolve on their own; the watchdog restarts the server once they do.
	private static final List<Integer> ALLOWED_ERROR_CODES_FOR_WATCHDOG = Collections.unmodifiableList(
			Arrays.asList(StartupErrorCode.PEER_FOLDER_WRITE_ACCESS, StartupErrorCode.SHARED_FOLDER_READ_ACCESS, StartupErrorCode.SHARED_FOLDER_WRITE_ACCESS,
                    StartupErrorCode.VIRTUAL_IP_PINGABLE, StartupErrorCode.CENTRAL_PRIMARY_STATUS, StartupErrorCode.CORRECTLY_SHARED_FOLDER, StartupErrorCode.PEER_URL_REACHABILITY,
					StartupErrorCode.SSH_CONNECTION, StartupErrorCode.SSHFS_AVAILABILITY, StartupErrorCode.SSH_AND_MOUNT_SHARED_DIR));

	public MickeyFosChecks()
	{
        this.itomFosUtil = ITOMFosUtil.getInstance();
	}

	@Override
	protected void invoke() throws Exception
	{
		// Each failure below sets its code and calls setStatus(1) before returning, so later
		// checks are skipped and only the first failing code is kept.
		if (!isFOSComponentAvailable())
		{
			// FOS component not available in the license
			errorCode = 7;
			setStatus(1);
			return;
		}
		if (isBuildNumberMismatch())
		{
			errorCode = StartupErrorCode.BUILD_NUMBER_MISMATCH;
			setStatus(1);
			return;
		}
		// A failed ping lookup counts as a clash, because isVirtualIpPingable returns true when it
		// throws.
		if (this.itomFosUtil.isVirtualIpEnabled() && this.itomFosUtil.getVirtualIP() != null && isVirtualIpPingable())
		{
			errorCode = StartupErrorCode.VIRTUAL_IP_PINGABLE;
			setStatus(1);
			return;
		}

		if (!isCentralPrimaryAlive())
		{
			errorCode = StartupErrorCode.CENTRAL_PRIMARY_STATUS;
			setStatus(1);
			return;
		}

		// Only checked when the peer answers a ping and is registered in the database; the failure
		// is then specific to its web URL, not to the peer host being down.
		if (this.itomFosUtil.isSecondaryActivated() && IPHandler.ping(this.itomFosUtil.getPeerIP()) && ITOMFosDbUtil.getOtherNodeIP(true) != null && !this.itomFosUtil.isPeerURLReachable())
		{
			errorCode = StartupErrorCode.PEER_URL_REACHABILITY;
			setStatus(1);
			return;
		}
		this.sharedFolder = this.itomFosUtil.getSharedFolder();
		// Windows peers are reached through file shares, so the checks below test folder access;
		// the Linux branch further down tests SSH and SSHFS instead.
		if (OSCheckUtil.isWindows())
		{

			// enableEncryptedRobocopy sets its own errorCode (11, 12 or 13), or leaves it at zero
			// for exceptions whose message matches neither text.
			if (!enableEncryptedRobocopy())
			{
				setStatus(1);
				return;
			}
			this.peerOpmFolderPath = this.itomFosUtil.getPeerOpmFolderPath();
			// Peer folder checks run only while the peer is up; a down peer cannot be expected to
			// expose its folder.
			if (this.itomFosUtil.isSecondaryActivated() && IPHandler.ping(this.itomFosUtil.getPeerIP()))
			{
				if (!this.itomFosUtil.checkFolderWriteAccess(this.peerOpmFolderPath))
				{
					errorCode = StartupErrorCode.PEER_FOLDER_WRITE_ACCESS;
					setStatus(1);
					return;
				}
				else if (!isCorrectFolderShared(this.peerOpmFolderPath))
				{
					errorCode = StartupErrorCode.CORRECTLY_SHARED_FOLDER;
					setStatus(1);
					return;
				}
			}
			// A shared folder that isRemote rejects fails with code 2, which is not in the
			// watchdog list and therefore needs a manual restart after it is corrected.
			if (this.sharedFolder != null && !this.itomFosUtil.isRemote(this.sharedFolder))
			{
				errorCode = StartupErrorCode.REMOTE_SHARED_FOLDER;
				setStatus(1);
				return;
			}
			if (this.sharedFolder != null)
			{
				// The returned Properties hold Boolean values under hasReadAccess and
				// hasWriteAccess; read is tested first, so a folder lacking both reports code 3.
				Properties accessResult = this.itomFosUtil.checkFolderAccess(this.sharedFolder);

				if (!Boolean.valueOf((boolean) accessResult.get("hasReadAccess")))
				{
					errorCode = StartupErrorCode.SHARED_FOLDER_READ_ACCESS;
					setStatus(1);
					return;
				}

				if (!Boolean.valueOf((boolean) accessResult.get("hasWriteAccess")))
				{
					errorCode = StartupErrorCode.SHARED_FOLDER_WRITE_ACCESS;
					setStatus(1);
					return;
				}
			}
		}
		// Linux and Windows branches are independent ifs; on any one host only one of them is
		// expected to match.
		if (OSCheckUtil.isLinux())
        {
			if (this.itomFosUtil.isSecondaryActivated() && IPHandler.ping(this.itomFosUtil.getPeerIP()))
            {
				if (!this.itomFosUtil.testSSHConnection(FOSConstants.ServerType.PEER_SERVER)) {
					errorCode = StartupErrorCode.SSH_CONNECTION;
					setStatus(1);
					return;
				}
            }
			// SSHFS must be present before the shared directory can be mounted, hence the
			// availability check comes first and returns on failure.
			if (sharedFolder != null) {
                if(!this.itomFosUtil.isSSHFSAvailable()) {
                    errorCode = StartupErrorCode.SSHFS_AVAILABILITY;
                    setStatus(1);
                    return;
                }
                if(!this.itomFosUtil.checkSSHAndMountSharedDirectoryInLocal()) {
                    errorCode = StartupErrorCode.SSH_AND_MOUNT_SHARED_DIR;
					setStatus(1);
                }
			}
		}
	}

	@Override
	public void invokeWatchDog()
	{
		// Only codes in ALLOWED_ERROR_CODES_FOR_WATCHDOG start a timer, and that list matches the
		// cases handled by isRestartRequired one for one; codes 2, 5, 7 and 11 to 13 never trigger
		// an automatic restart.
		if (!isAllowedErrorCode()) {
			LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : Skipping FOS watchdog since the errorCode " + errorCode + " is not allowed :: ");
			return;
		}
		watchDog = new java.util.Timer();
		int defaultIntervalInMins = 1;
		try {
			// An unset or empty property keeps the one-minute default, and a non-numeric value is
			// swallowed by the empty catch below with the same result.
			String intervalInMins = StartupHandlerUtil.getInstance().getStartupProperties().getProperty("FOS_WATCHDOG_INTERVAL_IN_MIN", "");
			defaultIntervalInMins = "".equals(intervalInMins) ? defaultIntervalInMins : Integer.parseInt(intervalInMins);
		} catch (Exception e) {
		}

		LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : defaultIntervalInMins :: " + defaultIntervalInMins);
		// Example: a property value of 5 gives 5 * 60 * 1000 = 300000 ms, so the first check runs
		// after five minutes and then every five minutes.
		long interval = defaultIntervalInMins * 60 * 1000;
		watchDog.scheduleAtFixedRate(new FOSWatchDog(), interval, interval);
		LOGGER.log(Level.INFO, "MickeyFosChecks.invokeWatchDog() : invoked ");
	}


			/**
			 * Only a node configured with fos.central.standby=true depends on a serving node being
			 * recorded in the database; every other node treats the central primary as alive.
			 */
			private boolean isCentralPrimaryAlive()
			{
				if (Boolean.valueOf(this.itomFosUtil.getFosConfProps().getProperty("fos.central.standby", "false")))
				{
					return ITOMFosDbUtil.getServingNodeIP() != null;
				}
				return true;
			}

	/**
	 * A primary decides from its own license; a standby asks the peer when the database names one
	 * and falls back to its local license and database flag otherwise.
	 */
	private boolean isFOSComponentAvailable()
	{
		if ((StartupHandlerUtil.getInstance()).isPrimaryServer())
		{
			// When the FOS disabled lock file exists, the check passes so that startup is not
			// blocked by a component that is switched off.
			if ((new File(FOSConstants.FOS_DISABLED_LOCK_FILE)).exists())
			{
				LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: FOS is disabled , so skipping this check");
				return true;
			}

			boolean isComponentAvailable = (LicenseUtil.getInstance()).isAddonEnabled("FailOver");
			LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: FOS Component in PrimaryServer license :: " + isComponentAvailable);
			return isComponentAvailable;
		}

			// A database error is logged and treated like an absent peer, which leads to the local
			// fallback at the end.
			String otherNodeIP = null;
			try
			{
				otherNodeIP = ITOMFosDbUtil.getOtherNodeIP(true);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable()  :: Error occured.", e);
			}
			if (otherNodeIP != null)
			{
				String[] params = {"operation=getfailover"};
				InputStream stream = null;
		try
		{
			stream = this.itomFosUtil.sendRequest(true, params);
			// Boolean.valueOf yields true only for the text "true" ignoring case, so any other or
			// null response counts as not licensed.
			boolean isComponentAvailable = Boolean.valueOf(this.itomFosUtil.readResponse(stream)).booleanValue();
			LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: fosComponent in Primary license :: " + isComponentAvailable);
			return isComponentAvailable;
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable() :: Unable to check fos component from primary server, so check in local license..", e);
					// Any failure to reach the peer falls back to the local check; the finally
					// block still closes the stream before this value is returned.
					return checkFosComponentLocallyWhilePrimaryDown();
		}
				finally
				{
					if (stream != null)
					{
						try
						{
							stream.close();
						}
						catch (IOException e)
						{
							LOGGER.log(Level.INFO, "MickeyFosChecks.isFOSComponentAvailable()  :: Error occured.", e);
			}
		}
				}
			}
		return checkFosComponentLocallyWhilePrimaryDown();
	}

	/**
	 * Used on a standby when the peer cannot be asked, combining a database flag written through
	 * the primary with the local license.
	 */
	private boolean checkFosComponentLocallyWhilePrimaryDown()
	{
		String fosDisabledInPrimary = this.itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED");
		LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: check db entry : [FOS_LICENSE_DISABLED] :: " + fosDisabledInPrimary);
		// Any non-null value blocks the component, whatever its text, even "false".
		if (fosDisabledInPrimary != null)
		{

			LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: If fos disabled licence applied via primary. ");
			return false;
		}

		boolean isComponentAvailable = (LicenseUtil.getInstance()).isAddonEnabled("FailOver");

		LOGGER.log(Level.INFO, "MickeyFosChecks.checkFosComponentWhilePrimaryDown() :: FOS Component in local standby license :: " + isComponentAvailable);
		return isComponentAvailable;
	}

	/**
	 * Reports whether the virtual IP already answers pings from another host, which invoke treats
	 * as an address clash.
	 */
	private boolean isVirtualIpPingable()
	{
		try
		{
			String otherNodeIP = ITOMFosDbUtil.getOtherNodeIP(true);
			// If the database already names another node, the address is assumed to belong to that
			// setup and no clash is reported.
			if (otherNodeIP != null)
			{
				return false;
			}
			return this.itomFosUtil.isIPAddressPingable(this.itomFosUtil.getVirtualIP());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "MickeyFosChecks.isVirtualIpPingable() error occurred.", e);
			// Any error is treated as pingable, so invoke fails startup with code 6 rather than
			// risk binding an address in use.
			return true;
		}
	}

	/**
	 * Compares the build number of the installed files with CURRENT_BUILD_VERSION from the
	 * database and stores both in the static fields for setValues.
	 */
	private boolean isBuildNumberMismatch()
	{
		buildNumberInFile = NmsWrapperUtil.getBuildNumber();
		buildNumberInDB = (OpmCommonUtil.getInstance()).getBuildDetailsFromDB().getProperty("CURRENT_BUILD_VERSION");

		LOGGER.log(Level.INFO, "MickeyFosChecks.isBuildNumberMismatchWithPrimary() :: buildNumberInFile  :: " + buildNumberInFile + " :: buildNumberInDB  :: " + buildNumberInDB);

		// A null on either side counts as no mismatch, so a missing database entry never blocks
		// startup here.
		if (buildNumberInFile != null && buildNumberInDB != null && !buildNumberInFile.equals(buildNumberInDB)) {
			return true;
		}

		return false;
	}

	/**
	 * Confirms that the shared peer path is a product installation by looking for its FOS
	 * configuration file; for a path P it tests P/conf/itom_fos.conf.
	 */
	private boolean isCorrectFolderShared(String peerOpmFolderPath)
	{
		if ((new File(
				peerOpmFolderPath + File.separator + "conf" + File.separator + "itom_fos.conf"))
				.exists())
		{
			return true;
		}

		LOGGER.log(Level.INFO, "MickeyFosChecks.isCorrectFolderShared() :: Wrong folder path is shared hence returning false");
		return false;
	}

	/**
	 * Returns true when encrypted robocopy is not requested or could be enabled; on false,
	 * errorCode holds the reason for setValues, except for unmatched exceptions.
	 */
	private boolean enableEncryptedRobocopy()
	{
		try
		{
			Properties fosConfProps = this.itomFosUtil.getFosConfProps();
			boolean isEncryptKeyEnabled = Boolean.valueOf(fosConfProps.getProperty("enable.encrypted.robocopy", "false"));
			LOGGER.log(Level.INFO, "MickeyFosChecks.enableEncryptedRobocopy() :: isEncryptKeyEnabled : " + isEncryptKeyEnabled);
			if (!isEncryptKeyEnabled)
			{
				return true;
			}
			if (HAUtil.isWinShareEncryptionSupported())
			{
				LOGGER.log(Level.INFO, "MickeyFosChecks.enableEncryptedRobocopy() :: is Encrypted Robocopy supported : True");
				// Both results count as success: true means encryption was just enabled on the
				// share named by repl.remoteinstallationDir, false that it was already on.
				if (HAUtil.encryptWindowsShare(fosConfProps.getProperty("repl.remoteinstallationDir", "OpManager")))
				{
					LOGGER.log(Level.INFO,
							"MickeyFosChecks.enableEncryptedRobocopy() :: Encrypted robocopy is enabled in this server");
				}
				else
				{
					LOGGER.log(Level.INFO,
							"MickeyFosChecks.enableEncryptedRobocopy() :: Encrypted robocopy is already enabled");
				}
			}
			else
			{
				LOGGER.log(Level.INFO,
						"MickeyFosChecks.enableEncryptedRobocopy() :: Encryption is not supported in this server");
				errorCode = StartupErrorCode.ROBOCOPY_NOT_SUPPORTED;
				return false;
			}
		}
		catch (Exception e)
		{
			// getMessage() may be null for some exceptions, which then matches neither text; the message
			// texts matched decide between codes 12 and 13, and any other failure leaves errorCode
			// unchanged while still failing the check.
			if (String.valueOf(e.getMessage()).toLowerCase().contains("windows share with name"))
			{
				errorCode = StartupErrorCode.ROBOCOPY_SHARE_NOT_FOUND;
			}
			else if (String.valueOf(e.getMessage()).toLowerCase()
					.contains("exception occurred while setting encryption for windows share"))
			{
				errorCode = StartupErrorCode.ROBOCOPY_ENABLE_ERROR;
			}
			LOGGER.log(Level.INFO, "enableEncryptedRobocopy() :: Exception occurred " + e);
			return false;
		}
		return true;
	}

	@Override
	public void setValues()
	{
		// The base class values are set first, then the error-specific message and solution
		// overwrite nothing for code zero, since the switch has no case for it.
		super.setValues();

		LOGGER.log(Level.INFO, "MickeyFosChecks.setValues() :: errorCode :: " + errorCode);

		boolean isPrimaryServer = (StartupHandlerUtil.getInstance()).isPrimaryServer();
		String installationDirName = this.itomFosUtil.getFosConfProps().getProperty("repl.remoteinstallationDir", "OpManager");
		// Roles are relative to this server: on a primary the peer is "secondary", which selects
		// keys such as webclient.start.fos.secondary.opmfolder.permission.msg.
		String peerRole = isPrimaryServer ? "secondary" : "primary";
		String masterRole = isPrimaryServer ? "primary" : "secondary";
		String peerServer = NmsUtil.GetString("webclient.audit.mickey.fos." + peerRole);
		String masterServer = NmsUtil.GetString("webclient.audit.mickey.fos." + masterRole);

		switch (errorCode) {
			case StartupErrorCode.PEER_FOLDER_WRITE_ACCESS:
				LOGGER.log(Level.INFO, "MickeyFosChecks.setValues() :: peerOpmFolderPath :: " + peerOpmFolderPath);
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos." + peerRole + ".opmfolder.permission.msg"), peerOpmFolderPath));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos." + peerRole + ".opmfolder.permission.solution"), productDisplayName, peerOpmFolderPath));
				break;
			case StartupErrorCode.REMOTE_SHARED_FOLDER:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.remote.sharedfolder.remote.msg"), this.itomFosUtil.getSharedFolder()));

				break;
			case StartupErrorCode.SHARED_FOLDER_READ_ACCESS:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.access.sharedfolder.msg"), this.itomFosUtil.getSharedFolder()));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.solution"), productDisplayName));
				break;
			case StartupErrorCode.SHARED_FOLDER_WRITE_ACCESS:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.msg"), this.itomFosUtil.getSharedFolder()));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.permission.sharedfolder.solution"), productDisplayName));
				break;
			case StartupErrorCode.BUILD_NUMBER_MISMATCH:
				// A primary quotes both build numbers and offers no solution text; a standby gets
				// a generic message with upgrade guidance instead.
				if (isPrimaryServer)
				{
					setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch"), product, buildNumberInFile, buildNumberInDB));
					break;
				}
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch_standby"), product));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_buildnumber_mismatch_standby"), productDisplayName));
				break;
			case StartupErrorCode.VIRTUAL_IP_PINGABLE:
			// Codes 1001, 1002 and 1004 are never assigned inside this class; they only arrive
			// through setErrorCode, and 1001 shares the virtual IP clash text with code 6.
			case 1001:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.clash.msg"), this.itomFosUtil.getVirtualIP()));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.clash.solution"), productDisplayName));
				break;
			case 7:
				setErrorMessage(NmsUtil.GetString("webclient.start.fos.license.msg"));
				// The license quote link is shown only on a standby; a primary gets the message
				// alone.
				if (!(StartupHandlerUtil.getInstance()).isPrimaryServer())
				{
					setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.license.solution"), startupHandlerUtil.getFosAddonGetQuoteLink(), productDisplayName));
				}
				break;
			case StartupErrorCode.CENTRAL_PRIMARY_STATUS:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.central.primary.down.msg"), productDisplayName, this.itomFosUtil.getFosHostName(true)));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.central.primary.down.solution"), productDisplayName));
				break;
			case StartupErrorCode.CORRECTLY_SHARED_FOLDER:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.opmfolder.wrongpath.msg"), peerServer, masterServer, productDisplayName));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.opmfolder.wrongpath.solution"), productDisplayName, peerServer, masterServer));
				break;
			case StartupErrorCode.PEER_URL_REACHABILITY:
				// formPeerURL may return null when the configuration cannot be read, and
				// MessageFormat then prints the text "null" in the message.
				String peerURL = formPeerURL();
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.notreachable.msg"), peerServer, peerURL));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.notreachable.solution"), peerServer, masterServer));
				break;
			case StartupErrorCode.ROBOCOPY_NOT_SUPPORTED:
				setErrorMessage(NmsUtil.GetString("webclient.fos.encrypted.robocopy.not.supported"));
				break;
			case StartupErrorCode.ROBOCOPY_SHARE_NOT_FOUND:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.fos.encrypted.robocopy.share.not.found"), installationDirName));
				break;
			case StartupErrorCode.ROBOCOPY_ENABLE_ERROR:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.fos.encrypted.robocopy.enable.error"), installationDirName));
				break;
            case StartupErrorCode.SSH_CONNECTION:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.fos.linux.configure.ssh.failed.msg"), peerServer));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.fos.linux.configure.ssh.failed.solution"),productDisplayName, peerServer));
                break;
            case StartupErrorCode.SSHFS_AVAILABILITY:
                setErrorMessage(NmsUtil.GetString("webclient.fos.linux.configure.SSHFS.failed.msg"));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.fos.linux.configure.SSHFS.failed.solution"),productDisplayName));
                break;
            case StartupErrorCode.SSH_AND_MOUNT_SHARED_DIR:
				// This local sharedFolder shadows the field and is re-read from the database
				// parameter SHARED_FOLDER_PATH, whose host is then quoted in the solution.
				String sharedFolder = itomFosUtil.getFosParamsValueFromDB("SHARED_FOLDER_PATH");
                String sharedHost = itomFosUtil.getLinuxSharedHost(sharedFolder);
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.fos.linux.configure.SSHFS.localMount.failed.msg"), sharedFolder));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.fos.linux.configure.SSHFS.localMount.failed.solution"), sharedHost, productDisplayName));
                break;
			case 1002:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.error.msg"), this.itomFosUtil.getVirtualIP()));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.error.solution"), productDisplayName));
				break;
			case 1004:
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.vip.bind.ifdown.msg"), this.itomFosUtil.getVirtualIP()));
                break;
            // Unknown codes, including zero, leave the error message and solution untouched.
            default:
                break;
		}
	}

	/**
	 * Lets other startup code store a code, including the 1001 to 1004 values that only setValues
	 * understands; the watchdog ignores those since they are not in the allowed list.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Runs on the Timer thread and reads errorCode and the folder fields left by invoke, without
	 * synchronisation.
	 */
	class FOSWatchDog extends java.util.TimerTask {
		@Override
		public void run() {
			if (isRestartRequired()) {
				LOGGER.log(Level.INFO, "FOSWatchDog() : : Going to restart the current server as the error code " + errorCode + " has been resolved");
				// Cancelling before the restart stops any further runs of this task while the
				// service goes down.
				watchDog.cancel();
				ShutDownServer.restartService();
			}
		}
	}

	private String formPeerURL() {
		String URL = null;
		try {
			Properties fosConfProps = this.itomFosUtil.getFosConfProps();
			String peerServer = this.itomFosUtil.getPeerIP();
			String protocol = fosConfProps.getProperty("http.poll.protocol");
			String webServerPort = fosConfProps.getProperty("http.poll.connectorport");

			URL = protocol + "://" + peerServer + ":" + webServerPort;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "MickeyFosChecks.formPeerURL() : : Failed to form Peer URL", e);
		}
		return URL;
	}

	private boolean isAllowedErrorCode() {
		return ALLOWED_ERROR_CODES_FOR_WATCHDOG.contains(this.errorCode);
	}

	/**
	 * Returns true only when the check that first failed now passes; codes with no case here yield
	 * false, so the timer keeps running without restarting.
	 */
	private boolean isRestartRequired() {
		boolean isRestartRequired = false;
		switch (errorCode) {
			case StartupErrorCode.PEER_FOLDER_WRITE_ACCESS:
				isRestartRequired = checkPeerFolderWriteAccess();
				break;
			case StartupErrorCode.SHARED_FOLDER_READ_ACCESS:
			case StartupErrorCode.SHARED_FOLDER_WRITE_ACCESS:
				isRestartRequired = checkSharedFolderAccess();
				break;
            case StartupErrorCode.VIRTUAL_IP_PINGABLE:
				isRestartRequired = checkifVirtualIpAvailable();
				break;
			case StartupErrorCode.CENTRAL_PRIMARY_STATUS:
				isRestartRequired = checkCentralPrimaryStatus();
				break;
			case StartupErrorCode.CORRECTLY_SHARED_FOLDER:
				isRestartRequired = checkFolderIsCorrectlyShared();
				break;
			case StartupErrorCode.PEER_URL_REACHABILITY:
				isRestartRequired = checkPeerURLReachability();
				break;
			case StartupErrorCode.SSH_CONNECTION:
				isRestartRequired = checkSSHConnection();
				break;
			case StartupErrorCode.SSHFS_AVAILABILITY:
                isRestartRequired = checkSSHFSAvailability();
				break;
			case StartupErrorCode.SSH_AND_MOUNT_SHARED_DIR:
                isRestartRequired = checkSSHAndMountSharedDirectory();
				break;
		}
		return isRestartRequired;
	}

	private boolean checkPeerFolderWriteAccess() {
		return this.itomFosUtil.checkFolderWriteAccess(peerOpmFolderPath);
	}

	private boolean checkFolderIsCorrectlyShared() {
		return isCorrectFolderShared(peerOpmFolderPath);
	}

	/**
	 * A restart is due only when both read and write access are granted again.
	 */
	private boolean checkSharedFolderAccess() {
		Properties accessResult = this.itomFosUtil.checkFolderAccess(sharedFolder);
		return ((boolean) accessResult.get("hasReadAccess")) && ((boolean) accessResult.get("hasWriteAccess"));
	}

	/**
	 * Unlike isVirtualIpPingable, this ignores the database peer entry and considers the clash
	 * cleared as soon as the address stops answering.
	 */
	private boolean checkifVirtualIpAvailable() {
		return !this.itomFosUtil.isIPAddressPingable(this.itomFosUtil.getVirtualIP());
	}

	/**
	 * Applies the same rule invoke used, so a node not configured as central standby always
	 * passes.
	 */
	private boolean checkCentralPrimaryStatus() {
		return isCentralPrimaryAlive();
	}

	private boolean checkPeerURLReachability() {
		return this.itomFosUtil.isPeerURLReachable();
	}

	private boolean checkSSHConnection() {
		return this.itomFosUtil.testSSHConnection(FOSConstants.ServerType.PEER_SERVER);
	}

	private boolean checkSSHFSAvailability() {
		return this.itomFosUtil.isSSHFSAvailable();
	}

	private boolean checkSSHAndMountSharedDirectory() {
		return this.itomFosUtil.checkSSHAndMountSharedDirectoryInLocal();
	}
}
