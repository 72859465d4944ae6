package com.adventnet.netutils.fw.sql.tools;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the "sqlfor" attribute of a native SQL entry: it may only name databases the server
 * runs on (postgres, mssql, mysql).
 */
public class ValidateNativeSQL
{
	private static final ValidateNativeSQL INSTANCE = new ValidateNativeSQL();
	private static final List<String> DATABASES = Arrays.asList("postgres", "mssql", "mysql");

	public static ValidateNativeSQL getInstance()
	{
		return INSTANCE;
	}

	/** Throws IllegalArgumentException naming the first database that is not one of them. */
	public void validateSQLFORAttribute(List dbNames)
	{
		for (Object name : dbNames)
		{
			if (!DATABASES.contains(String.valueOf(name).toLowerCase()))
			{
				throw new IllegalArgumentException("Unknown database \"" + name + "\" in the sqlfor attribute; expected one of " + DATABASES);
			}
		}
	}
}
