package com.adventnet.me.itom.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.framework.utils.crypto.CryptoUtil;

/**
 * The server's secrets: random keys, encryption under a given key, and the secured key store
 * (conf/itom_secured_keys.conf under the server home). The store holds the external keys of each
 * module ("module.name" = value: checksums of shipped binaries, push-notification credentials, ...)
 * and the encryption (EAR) key of each module ("ear.module"), created on first use.
 */
public class ITOMSecurityUtil
{
	private static final Logger LOGGER = Logger.getLogger(ITOMSecurityUtil.class.getName());
	private static final String KEYS_FILE = "conf" + File.separator + "itom_secured_keys.conf"; //No I18N

	private static ITOMSecurityUtil instance = null;

	private final SecureRandom random = new SecureRandom();
	private Properties securedKeys = null;

	private ITOMSecurityUtil()
	{
	}

	public static synchronized ITOMSecurityUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ITOMSecurityUtil();
		}
		return instance;
	}

	private File getKeysFile()
	{
		return new File(System.getProperty("server.home", "."), KEYS_FILE); //No I18N
	}

	/** (Re)reads the secured key store. */
	public synchronized void loadSecuredKeys()
	{
		Properties props = new Properties();
		File file = getKeysFile();
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Cannot read the secured keys from " + file, e); //No I18N
				throw new IllegalStateException("Cannot read the secured keys from " + file, e); //No I18N
			}
		}
		securedKeys = props;
	}

	private synchronized Properties getSecuredKeys()
	{
		if (securedKeys == null)
		{
			loadSecuredKeys();
		}
		return securedKeys;
	}

	/** A random key of 32 hexadecimal digits. */
	public String getSecureRandomKey()
	{
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02X", b)); //No I18N
		}
		return sb.toString();
	}

	/** The external key of a module, or null when the store has none. */
	public String getExternalAuthKey(String module, String keyName)
	{
		return getSecuredKeys().getProperty(module + "." + keyName);
	}

	/** Removes an external key of a module from the store. */
	public synchronized void deleteExternalKeyInPPM(String module, String keyName)
	{
		Properties props = getSecuredKeys();
		if (props.remove(module + "." + keyName) != null)
		{
			storeFile(getKeysFile(), props, "ITOM secured keys"); //No I18N
		}
	}

	/** The encryption key of a module; a new random one is made and stored on first use. */
	public synchronized String getModuleSpecificEARKey(String module)
	{
		Properties props = getSecuredKeys();
		String key = props.getProperty("ear." + module); //No I18N
		if (key == null)
		{
			key = getSecureRandomKey();
			props.setProperty("ear." + module, key); //No I18N
			if (!storeFile(getKeysFile(), props, "ITOM secured keys")) //No I18N
			{
				props.remove("ear." + module); //No I18N
				throw new IllegalStateException("Cannot store the encryption key of " + module); //No I18N
			}
		}
		return key;
	}

	/** Encrypts the text under the key; null on failure. */
	public String encryptWithKey(String key, String plainText)
	{
		try
		{
			return EncryptAgent.getInstance().encrypt(key, plainText);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Encryption failed", e); //No I18N
			return null;
		}
	}

	/** Decrypts what encryptWithKey gave under the same key; null when it does not decrypt. */
	public String decryptWithKey(String key, String cipherText)
	{
		try
		{
			return CryptoUtil.decrypt(cipherText, 2, key);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Decryption failed", e); //No I18N
			return null;
		}
	}

	/** Decrypts a text encrypted under the encryption key of the module. */
	public String decrypt(String module, String cipherText)
	{
		return decryptWithKey(getModuleSpecificEARKey(module), cipherText);
	}

	/** Writes the properties to the file with the comment; false when it cannot be written. */
	public boolean storeFile(File file, Properties props, String comment)
	{
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, comment);
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Cannot write " + file, e); //No I18N
			return false;
		}
	}
}
