/*
 * Provides static helpers that locate the bundled tracetcp executable, check it before runs and
 * validate destination strings. On the first check, the file's MD5 is compared with a stored key
 * and the result is cached. After a match, later checks compare only the file's modified time with
 * the value recorded at that match. This state is static, so every poller in the JVM shares it.
 * Destinations are accepted as DNS names, host names or IPv4 dotted quads, except names shaped
 * like executable or archive file names.
 */
package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

public class TraceTCPUtil {
    private static final String DNS_NAME_REGEX = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}";
    private static final String IPV4_REGEX = "^(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(?:\\.(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}";
    private static final String HOSTNAME = "^(?!:\\/\\/)(?=.{1,253}$)(?!.?\\.\\..?)[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*\\.?$";
    private static final String EXECUTABLE_FILES_REGEX = ".*\\.(?i)(exe|bat|sh|bin|zip)";

    private static final Pattern DNS_NAME_PATTERN = Pattern.compile(DNS_NAME_REGEX);
    private static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);
    private static final Pattern EXECUTABLE_FILE_PATTERN = Pattern.compile(EXECUTABLE_FILES_REGEX);

    private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME);

    /**
     * This is set only when the checksum matches, and it is the reference for all later
     * modified-time checks.
     */
    private static long lastModified;
    /**
     * Holds three states: null means not yet checked, true means a mismatch, and false means a
     * match. Nothing resets it, so a mismatch persists for the life of the JVM.
     */
    private static Boolean checkSumModified = null;

    public static String osname = System.getProperty("os.name");

    private static File getFile() {
        return new File(FileConstants.NETWORK_PATH_DIR+"tracetcp.exe");
    }

    static String getCmd() throws IOException {
        return getFile().getCanonicalPath();
    }

    /**
     * After a mismatch it returns true at once, without comparing times. In other cases the
     * checksum alert is called with true when the time is unchanged and with false when it
     * differs.
     */
    public static boolean hasModifiedTimeChanged() throws  IOException {
        // the checksum is verified once; afterwards only the file's modified time is compared
        if(checkSumModified == null) {
            if(hasCheckSumChanged()) {
                return true;
            }
        } else if(checkSumModified) {
            return true;
        }
        File tracetcpexe = getFile();
        boolean hasModified = lastModified != tracetcpexe.lastModified();
        NetworkPathFaultUtil.getInstance().generateChecksumAlert(!hasModified);
        return hasModified;
    }

    /**
     * Compares the file's MD5 hex string with the external auth key. A mismatch raises the
     * checksum alert, and a match records the file's current modified time.
     */
    public static boolean hasCheckSumChanged() throws IOException {
        File tracetcpexe = getFile();
        String md5Val = getFileChecksum(tracetcpexe);
        String networkPathKey = ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "networkPathKey");
        if(!networkPathKey.equals(md5Val)) {
            checkSumModified = true;
        } else {
            lastModified = tracetcpexe.lastModified();
            checkSumModified = false;
        }
        NetworkPathFaultUtil faultUtil = NetworkPathFaultUtil.getInstance();
        if(checkSumModified) {
            faultUtil.generateChecksumAlert(false);
        }
        return checkSumModified;
    }

    /**
     * The stream is closed in finally. IOException from opening or reading propagates to the
     * caller.
     */
    private static String getFileChecksum(File file) throws IOException {
        InputStream is = null;
        String md5Str = "";
        try {
            is = new FileInputStream(file);
            md5Str = DigestUtils.md5Hex(is);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return md5Str;
    }

    static boolean isValidDestination(String destination) {
        destination = destination.trim();
        Matcher m = DNS_NAME_PATTERN.matcher(destination);
        boolean isDNSName = m.matches();
        if (isDNSName) {
            m = EXECUTABLE_FILE_PATTERN.matcher(destination);
            if (m.matches()) {
                return false;
            }
            return true;
        }
        if(HOSTNAME_PATTERN.matcher(destination).matches()) {
			m = EXECUTABLE_FILE_PATTERN.matcher(destination);
			if(m.matches()) {
				return false;
			}
			return true;
		}
        m = IPV4_PATTERN.matcher(destination);
        return m.matches();
    }
}
