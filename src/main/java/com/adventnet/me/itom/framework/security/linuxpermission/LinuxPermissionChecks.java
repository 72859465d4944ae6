package com.adventnet.me.itom.framework.security.linuxpermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.nms.util.FileConstants;

/**
 * Folder permissions of an installation on Linux. When the installation is restricted to its
 * owner, conf/linuxpermission.props exists: files are then made executable for the owner only
 * (chmod u+x), and the folders it names (key "folders" before the start, "postStartFolders"
 * after it, comma separated, relative to the installation) must be readable and writable by the
 * user the server runs as and not writable by others. A folder that is not is logged, so the
 * start goes on and the log says what to fix.
 */
public class LinuxPermissionChecks
{
	private static final Logger LOGGER = Logger.getLogger(LinuxPermissionChecks.class.getName());
	private static final String PROPS_FILE = FileConstants.CONF_DIR + "linuxpermission.props";//No I18N

	private static LinuxPermissionChecks instance = new LinuxPermissionChecks();

	public static LinuxPermissionChecks getInstance()
	{
		return instance;
	}

	public static boolean isLinuxPropsFileExists()
	{
		return new File(PROPS_FILE).isFile();
	}

	/** Before the start: checks the folders of key "folders". */
	public void checkFolderPermissions()
	{
		check("folders");//No I18N
	}

	/** After the start: checks the folders of key "postStartFolders" (those the start creates). */
	public void checkFolderPermissionsPostStart()
	{
		check("postStartFolders");//No I18N
	}

	private void check(String key)
	{
		if (!System.getProperty("os.name", "").toLowerCase().contains("linux") || !isLinuxPropsFileExists())//No I18N
		{
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(PROPS_FILE))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Cannot read " + PROPS_FILE, e);//No I18N
			return;
		}
		String folders = props.getProperty(key, "");
		for (String name : folders.split(","))
		{
			name = name.trim();
			if (name.isEmpty())
			{
				continue;
			}
			File folder = new File(FileConstants.ROOT_DIR + name);
			if (!folder.isDirectory())
			{
				LOGGER.log(Level.WARNING, "Folder {0} does not exist", folder);//No I18N
				continue;
			}
			if (!folder.canRead() || !folder.canWrite())
			{
				LOGGER.log(Level.SEVERE, "The server's user cannot read and write folder {0}", folder);//No I18N
			}
			try
			{
				Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(folder.toPath(), LinkOption.NOFOLLOW_LINKS);
				if (permissions.contains(PosixFilePermission.OTHERS_WRITE))
				{
					LOGGER.log(Level.SEVERE, "Folder {0} is writable by every user", folder);//No I18N
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Cannot read the permissions of " + folder, e);//No I18N
			}
		}
	}
}
