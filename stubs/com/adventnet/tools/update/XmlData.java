// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.util.Hashtable;

/**
 * The description of a patch (its inf.xml): product, versions, description and the data of each
 * context by name.
 */
public class XmlData
{
	String productName;
	String productVersion;
	String patchVersion;
	String patchDescription;
	private final Hashtable contextTable = new Hashtable();

	public String getProductName() { return productName; }
	public String getProductVersion() { return productVersion; }
	public String getPatchVersion() { return patchVersion; }
	public String getPatchDescription() { return patchDescription; }

	/** UpdateData by context name. */
	public Hashtable getContextTable() { return contextTable; }
}
