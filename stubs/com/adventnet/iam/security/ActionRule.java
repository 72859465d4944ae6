// Stand-in for a URL rule of the web application firewall's security configuration
// (com.adventnet.iam.security.ActionRule): the rule's custom attributes (authMode, demo, exposed_api, ...) and
// whether its file uploads are read only after authentication.
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;

public class ActionRule
{
	private final Map<String, String> customAttributes;
	private final boolean fileUploadAfterAuthentication;

	public ActionRule(Map<String, String> customAttributes, boolean fileUploadAfterAuthentication)
	{
		this.customAttributes = (customAttributes == null) ? new HashMap<String, String>() : new HashMap<String, String>(customAttributes);
		this.fileUploadAfterAuthentication = fileUploadAfterAuthentication;
	}

	/** The value of the custom attribute of this name; null when the rule has none. */
	public String getCustomAttribute(String name)
	{
		return customAttributes.get(name);
	}

	public boolean fileUploadAfterAuthentication()
	{
		return fileUploadAfterAuthentication;
	}
}
