package com.adventnet.netutils.fw.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Localized messages of the tools module: the key is looked up in the server's message bundle
 * and its {0}, {1}, ... placeholders are filled with the arguments.
 */
public class I18nUtil
{
	private static final Logger LOGGER = Logger.getLogger(I18nUtil.class.getName());

	public static String getMsg(String key, Object... args)
	{
		return format(I18N.getMsg(key), args);
	}

	public static String getString(String key)
	{
		return getMsg(key);
	}

	public static String getAdminMsg(String key, Object... args)
	{
		return getMsg(key, args);
	}

	/** Message in the locale of the server's operating system (mails, syslog). */
	public static String getOSLocaleMsg(String key, Object... args)
	{
		return getMsg(key, args);
	}

	/** Message in English (API error texts). */
	public static String getENMsg(String key, Object... args)
	{
		return getMsg(key, args);
	}

	public static Locale getOSLocale()
	{
		return Locale.getDefault();
	}

	/** Arguments as stored in the alert tables ("[a]@@@[b]", each a list of MAC addresses) without the brackets of each. */
	public static String getProperI18Args(String args)
	{
		if (args == null || args.equals("null"))
		{
			return "";
		}
		String[] parts = args.trim().split("@@@", -1);
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			parts[i] = part.startsWith("[") && part.endsWith("]") ? part.substring(1, part.length() - 1) : part;
		}
		return String.join("@@@", parts);
	}

	/** Remembers the language the user chose (table OpUtilsUserLocale). */
	public static void setUserLocaleInDB(long userId, String lang)
	{
		try
		{
			DataObject dobj = DataAccess.get("OpUtilsUserLocale", new Criteria(Column.getColumn("OpUtilsUserLocale", "USERID"), Long.valueOf(userId), 0));
			Row row = dobj.getRow("OpUtilsUserLocale");
			if (row == null)
			{
				row = new Row("OpUtilsUserLocale");
				row.set("USERID", Long.valueOf(userId));
				row.set("LANGUAGE", lang);
				dobj.addRow(row);
				DataAccess.add(dobj);
			}
			else
			{
				row.set("LANGUAGE", lang);
				DataAccess.update(row);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot store the language of user " + userId, ex);
		}
	}

	private static String format(String msg, Object[] args)
	{
		if (args == null || args.length == 0 || msg == null)
		{
			return msg;
		}
		try
		{
			return MessageFormat.format(msg, args);
		}
		catch (IllegalArgumentException ex)
		{
			return msg;
		}
	}
}
