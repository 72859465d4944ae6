// Stand-in for the server platform's FIPS-mode switch handler (com.zoho.mickey.fips.DefaultFIPSHandler):
// the platform calls preHandle before and postHandle after it moves the installation to FIPS mode; the
// platform's own part of that move has no work in this program.
package com.zoho.mickey.fips;

public class DefaultFIPSHandler {
	public DefaultFIPSHandler() throws Exception {
	}

	public void preHandle() {
	}

	public void postHandle() {
	}
}
