// Stand-in for the management framework's shared resource bundle (com.adventnet.management.i18n.AdventNetResourceBundle):
// one bundle for the whole server; loadBundleForLocale switches it to the language a user picked
// ("de_DE", "ja_JP", ...).
package com.adventnet.management.i18n;

import java.util.Locale;

public class AdventNetResourceBundle {
	private static final AdventNetResourceBundle INSTANCE = new AdventNetResourceBundle();
	private volatile Locale locale = Locale.getDefault();

	private AdventNetResourceBundle() {
	}

	public static AdventNetResourceBundle getInstance() {
		return INSTANCE;
	}

	public void loadBundleForLocale(String localeName) {
		if (localeName == null || localeName.trim().isEmpty()) {
			return;
		}
		String[] parts = localeName.trim().split("[_-]");
		locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}
}
