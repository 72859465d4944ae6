package com.adventnet.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Localized messages of the server: the ApplicationResources bundle merged from every module
 * under lib/resources, in the server's default locale. A key with no message is returned as it
 * is.
 */
public final class I18N {
	private static final Logger OUT = Logger.getLogger(I18N.class.getName());
	private static final String BUNDLE = "ApplicationResources";

	private I18N() {
	}

	public static String getMsg(String key) {
		String msg = key;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, Locale.getDefault(), new HierarchicalResourceBundleControl());
			msg = bundle.getString(key);
		} catch (MissingResourceException mre) {
			OUT.log(Level.FINE, "No message for key {0}", key);
		} catch (RuntimeException | ExceptionInInitializerError | NoClassDefFoundError ex) {
			OUT.log(Level.WARNING, "Cannot load the message bundle " + BUNDLE, ex);
		}
		return msg;
	}
}
