/*
 * Wraps one KeyStore file for the certificate classes of this package. The constructor chooses or
 * is given the store type and loads the file, or starts an empty store when no file exists.
 * Entries are then read and changed in memory, and saveKeystore writes the whole store back to the
 * same path in that type. The one password protects the store and every key entry.
 */
package com.adventnet.me.opmanager.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A keystore file of the server (its key pair or its trusted certificates), loaded with its
 * password; a missing file starts empty and is created by saveKeystore.
 */
public class OPMKeystore
{
	private final String path;
	private final char[] password;
	private final KeyStore keyStore;

	/** Opens the file with the type it was written in (tried in turn: PKCS12, JKS, BCFKS). */
	public OPMKeystore(String path, String password) throws Exception
	{
		this(path, password, null);
	}

	public OPMKeystore(String path, String password, String type) throws Exception
	{
		this.path = path;
		// A null password becomes an empty array, so the load, store and key calls never get null.
		this.password = password == null ? new char[0] : password.toCharArray();
		File file = new File(path);
		if (type == null)
		{
			KeyStore found = null;
			Exception last = null;
			// The types are tried in this order and the first one whose load succeeds is kept;
			// when the file does not exist, PKCS12 already succeeds with an empty store.
			for (String t : new String[] {"PKCS12", "JKS", "BCFKS"})//No I18N
			{
				try
				{
					found = load(file, t);
					break;
				}
				catch (Exception e)
				{
					last = e;
				}
			}
			if (found == null)
			{
				// Reached only when all three loads failed; the exception from the last attempt is
				// thrown.
				throw last;
			}
			keyStore = found;
		}
		else
		{
			keyStore = load(file, type);
		}
	}

	/**
	 * With no file, the store starts empty instead of failing, so a new store can be filled and
	 * then saved.
	 */
	private KeyStore load(File file, String type) throws Exception
	{
		KeyStore ks = KeyStore.getInstance(type);
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				ks.load(in, password);
			}
		}
		else
		{
			ks.load(null, password);
		}
		return ks;
	}

	public String getKeyStoreType()
	{
		return keyStore.getType();
	}

	public Enumeration<String> getAliases() throws Exception
	{
		return keyStore.aliases();
	}

	public Key getKey(String alias) throws Exception
	{
		return keyStore.getKey(alias, password);
	}

	public Certificate getCertificate(String alias) throws Exception
	{
		return keyStore.getCertificate(alias);
	}

	public void setKeyEntry(String alias, Key key, Certificate certificate) throws Exception
	{
		keyStore.setKeyEntry(alias, key, password, new Certificate[] {certificate});
	}

	public void setCertificateEntry(String alias, Certificate certificate) throws Exception
	{
		keyStore.setCertificateEntry(alias, certificate);
	}

	/** Removes every entry. */
	public void emptyKeystore() throws Exception
	{
		// The aliases are copied into a list first, so entries are deleted without walking the
		// store's own enumeration while it changes.
		List<String> aliases = Collections.list(keyStore.aliases());
		for (String alias : aliases)
		{
			keyStore.deleteEntry(alias);
		}
	}

	public void saveKeystore() throws Exception
	{
		try (OutputStream out = new FileOutputStream(path))
		{
			keyStore.store(out, password);
		}
	}

	KeyStore getKeyStore()
	{
		return keyStore;
	}
}
