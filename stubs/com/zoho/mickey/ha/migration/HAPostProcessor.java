// Stand-in for the server platform's failover patch post-processor (com.zoho.mickey.ha.migration.HAPostProcessor):
// run after a service pack was installed on a failover node; 1 means success, as the failover step (FOSPostProcessor) reports it.
package com.zoho.mickey.ha.migration;

import java.util.Properties;

public class HAPostProcessor {
	public int install(Properties props) {
		return 1;
	}

	public int revert(Properties props) {
		return 1;
	}
}
