// Stand-in for the server platform's failover share helper (com.zoho.mickey.ha.HAUtil): encrypting the
// Windows share of the installation applies to Windows (SMB 3) only; on this platform it is not
// supported and nothing is encrypted.
package com.zoho.mickey.ha;

public class HAUtil {
	private HAUtil() {
	}

	public static boolean isWinShareEncryptionSupported() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/** Turns on SMB encryption of the share through PowerShell; true when it succeeded. */
	public static boolean encryptWindowsShare(String shareName) throws Exception {
		if (!isWinShareEncryptionSupported()) {
			return false;
		}
		Process p = new ProcessBuilder("powershell", "-Command", "Set-SmbShare", "-Name", shareName, "-EncryptData", "$true", "-Force")
				.redirectErrorStream(true).start();
		return p.waitFor() == 0;
	}
}
