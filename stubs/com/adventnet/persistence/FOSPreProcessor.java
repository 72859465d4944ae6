// Stand-in for the persistence platform's failover patch step (com.adventnet.persistence.FOSPreProcessor), which
// before a patch readies the other node of the failover pair for it. A small replacement: this installation has no
// second node to ready, so install and revert have nothing left to do and report success (1).
package com.adventnet.persistence;

import java.util.Properties;

import com.adventnet.tools.update.PrePostProcessInterface;

public class FOSPreProcessor implements PrePostProcessInterface {
	private String errorMsg;

	public int install(Properties props) {
		errorMsg = null;
		return 1;
	}

	public int revert(Properties props) {
		errorMsg = null;
		return 1;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/** The step changes no file of its own. */
	public Object[] getFilesToModify() {
		return new Object[0];
	}

	public boolean isFilesToBeBackedUp() {
		return false;
	}
}
