package com.adventnet.me.itom.framework.fos;

import com.adventnet.nms.util.FileConstants;

/**
 * Files and kinds of hosts of the failover set-up. The lock files are left by a change made
 * while the server ran (failover enabled or disabled, licence or web port changed) and are
 * handled, then deleted, at the next start.
 */
public class FOSConstants
{
	/** The hosts the failover set-up connects to over SSH: the other node, the shared folder host. */
	public enum ServerType
	{
		PEER_SERVER,
		SHARED_FOLDER
	}

	public static final String FOS_ENABLED_LOCK_FILE = FileConstants.CONF_DIR + "fos_enabled.lock";//No I18N
	public static final String FOS_DISABLED_LOCK_FILE = FileConstants.CONF_DIR + "fos_disabled.lock";//No I18N
	public static final String LICENSE_UPDATED_LOCK_FILE = FileConstants.CONF_DIR + "fos_license_updated.lock";//No I18N
	public static final String HTTP_PORT_UPDATED_LOCK_FILE = FileConstants.CONF_DIR + "fos_http_port_updated.lock";//No I18N
	public static final String HTTPS_PORT_UPDATED_LOCK_FILE = FileConstants.CONF_DIR + "fos_https_port_updated.lock";//No I18N
	/** Where the file replication between the nodes writes its log, unless repl.log names another. */
	public static final String REPLICATION_LOG_PATH = FileConstants.LOGS_DIR + "fos_replication.log";//No I18N
}
