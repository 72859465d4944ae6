// Stand-in for the persistence platform's application paths (com.adventnet.persistence.internal.AppResources).
package com.adventnet.persistence.internal;

public final class AppResources {
	/** The server's home directory: the server.home system property, else the working directory. */
	public static final String SERVER_HOME = System.getProperty("server.home", System.getProperty("user.dir"));

	private AppResources() {
	}
}
