package com.adventnet.me.itom.framework.usermgmnt;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The password state of the super administrator: while the account still has the installation's
 * default password ("admin"), its API calls are blocked until the password is changed.
 */
public class UserPasswordManager
{
	private static final Logger LOGGER = Logger.getLogger(UserPasswordManager.class.getName());

	private static final String DEFAULT_PASSWORD = "admin";//No I18N

	/** True while the super administrator's local password is the default one. */
	public static volatile boolean lockSuperAdminAccount = isDefaultPasswordInUse();

	private static boolean isDefaultPasswordInUse()
	{
		try
		{
			String superAdmin = ITOMAAAUtil.getSuperAdminUserName();
			return superAdmin != null && ITOMAAAUtil.verifyLocalAuth(superAdmin, DEFAULT_PASSWORD);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Password state of the super administrator not read", e);
			return false;
		}
	}
}
