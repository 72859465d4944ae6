// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.common.api.SUMAPIManager): what the
// update client tells the server of the installation: product, version (General ProductName
// and ProductVersion of SmartUpdateManager.xml), the patches installed (Patch/specs.xml).
package com.adventnet.tools.sum.common.api;

import java.io.File;

import com.adventnet.tools.sum.common.util.SUMParser;
import com.adventnet.tools.sum.common.util.SUMUtil;
import com.adventnet.tools.update.installer.VersionProfile;

public class SUMAPIManager
{
	private static SUMAPIManager instance = null;

	public static synchronized SUMAPIManager getInstance()
	{
		if (instance == null)
		{
			instance = new SUMAPIManager();
		}
		return instance;
	}

	public String getProductName()
	{
		return SUMParser.getInstance().getGeneralProps().getProperty("ProductName");
	}

	public String getProductVersion(String productName)
	{
		return SUMParser.getInstance().getGeneralProps().getProperty("ProductVersion");
	}

	private String[] versions()
	{
		File specs = new File(SUMUtil.getSUMHome() + File.separator + "Patch" + File.separator + "specs.xml");
		if (!specs.exists())
		{
			return null;
		}
		try
		{
			VersionProfile vp = VersionProfile.getInstance();
			vp.readDocument(specs.getPath(), false, false);
			return vp.getTheVersions();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The last patch installed, null when none. */
	public String getCurrentPatchVersion()
	{
		String[] v = versions();
		return v == null ? null : v[v.length - 1];
	}

	public String getCurrentPatchDisplayVersion()
	{
		return getCurrentPatchVersion();
	}

	/** The contexts of the product the patches are for. */
	public String[] getCurrentPatchContexts()
	{
		String c = SUMParser.getInstance().getGeneralProps().getProperty("Contexts");
		return c == null ? new String[0] : c.split(",");
	}

	public String getModuleName(String productName, String productVersion)
	{
		return SUMParser.getInstance().getGeneralProps().getProperty("ModuleName", productName);
	}

	/** Feature packs installed: none are tracked. */
	public String[] getFeaturePackVersions()
	{
		return new String[0];
	}

	public String[] getIndependentFeaturePackVersions()
	{
		return new String[0];
	}

	public void dispose()
	{
	}
}
