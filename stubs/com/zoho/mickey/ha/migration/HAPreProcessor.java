// Stand-in for the server platform's failover patch pre-processor (com.zoho.mickey.ha.migration.HAPreProcessor):
// run before a service pack is installed on a failover node; 1 means go on, as the failover step (FOSPreProcessor) reports it.
package com.zoho.mickey.ha.migration;

import java.util.Properties;

public class HAPreProcessor {
	public int install(Properties props) {
		return 1;
	}

	public int revert(Properties props) {
		return 1;
	}
}
