// Stand-in for the persistence platform's per-thread write context (com.adventnet.persistence.internal.Operation):
// properties added here travel with the change notices (OperationInfo) of this thread's next write.
package com.adventnet.persistence.internal;

import java.util.Properties;

public final class Operation {
	private static final ThreadLocal<Properties> PROPERTIES = new ThreadLocal<>();

	private Operation() {
	}

	public static void addMessageProperty(String name, Object value) {
		Properties p = PROPERTIES.get();
		if (p == null) {
			p = new Properties();
			PROPERTIES.set(p);
		}
		p.put(name, value);
	}

	/** The properties added since the last write of this thread, and forgets them. */
	public static Properties takeMessageProperties() {
		Properties p = PROPERTIES.get();
		PROPERTIES.remove();
		return p == null ? new Properties() : p;
	}
}
