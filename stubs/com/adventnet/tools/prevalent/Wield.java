// Stand-in for the licensing library's licence checker (com.adventnet.tools.prevalent.Wield): no
// licence is ever valid here, so every check fails.
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Wield
{
	private static Wield instance = null;

	public static synchronized Wield getInstance()
	{
		if (instance == null)
		{
			instance = new Wield();
		}
		return instance;
	}

	public void setLocale(String language, String country)
	{
	}

	public void setBundleName(String bundle)
	{
	}

	public void setSearchPath(String path)
	{
	}

	/** Validates the licence of the product; none validates. */
	public void validateInvoke(String product, String homeDir, boolean showUI, String libDir, boolean exitOnFailure)
	{
	}

	/** Whether the licence validated: never. */
	public boolean isBare()
	{
		return false;
	}

	public Properties getModuleProperties(String module)
	{
		return null;
	}

	public String getProductName()
	{
		return null;
	}

	public String getProductVersion()
	{
		return null;
	}

	/** R (registered), T (trial) or F (free): none, as there is no licence. */
	public String getUserType()
	{
		return null;
	}

	public String getUserName()
	{
		return null;
	}

	public int getEvaluationDays()
	{
		return 0;
	}

	public String getEvaluationExpiryDate()
	{
		return null;
	}
}
