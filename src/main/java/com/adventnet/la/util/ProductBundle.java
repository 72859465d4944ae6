/*
 * Hands out one shared instance that looks up the message bundle on every call, in the language
 * held by NetFlowUtil.Localevalue at that moment.
 */
package com.adventnet.la.util;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The product's messages (resources/ApplicationResources) in the server's language.
 */
public class ProductBundle
{
	private static final ProductBundle INSTANCE = new ProductBundle();

	public static ProductBundle getInstance()
	{
		return INSTANCE;
	}

	public ResourceBundle getBundle()
	{
		// ResourceBundle caches loaded bundles, so repeated calls are cheap; a bundle missing for
		// the language falls back to the default one.
		return ResourceBundle.getBundle("resources/ApplicationResources", new Locale(NetFlowUtil.Localevalue));
	}
}
