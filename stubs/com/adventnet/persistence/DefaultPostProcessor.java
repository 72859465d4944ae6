// Stand-in for the persistence platform's patch post-processor (com.adventnet.persistence.DefaultPostProcessor): the
// update manager's step that runs after a patch's files are in place. install runs preInstall, installPatch and
// postInstall; revert runs preRevert and revertPatch. A small replacement: installPatch marks the meta data-dictionary
// changes as applied (the tables themselves come from the schema file the start runs), the other steps have no work of
// their own. install and revert return 0 when all went well, 1 with getErrorMsg telling why not.
package com.adventnet.persistence;

import com.adventnet.tools.update.PrePostProcessInterface;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultPostProcessor implements PrePostProcessInterface {
	private static final Logger LOGGER = Logger.getLogger(DefaultPostProcessor.class.getName());

	private String errorMsg;

	public int install(Properties p) {
		errorMsg = null;
		try {
			int status = preInstall(p);
			if (status != 0) {
				errorMsg = "preInstall returned " + status;
				return status;
			}
			installPatch(p);
			postInstall(p, 0);
			return 0;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Patch post-processing failed", e);
			errorMsg = String.valueOf(e.getMessage());
			return 1;
		}
	}

	public int revert(Properties p) {
		errorMsg = null;
		try {
			int status = preRevert(p);
			if (status != 0) {
				errorMsg = "preRevert returned " + status;
				return status;
			}
			revertPatch(p);
			return 0;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Patch revert failed", e);
			errorMsg = String.valueOf(e.getMessage());
			return 1;
		}
	}

	public int preInstall(Properties p) throws Exception {
		return 0;
	}

	/** Applies the meta data-dictionary changes unless the state check is skipped or they are marked done. */
	public void installPatch(Properties p) throws Exception {
		if (!skipStateValidation()) {
			LOGGER.log(Level.INFO, "Transaction timeout for the patch: {0} s", getTransactionTimeoutInSeconds());
		}
		initMickeyAndApplyMedataDDChanges();
		updateConfigProps(System.getProperty("server.home", "."));
	}

	/** Returns whether the changes were applied now: false when META_DD_XML_CHANGES_DONE says they already were. */
	protected boolean initMickeyAndApplyMedataDDChanges() throws Exception {
		if (Boolean.getBoolean("META_DD_XML_CHANGES_DONE")) {
			return false;
		}
		System.setProperty("META_DD_XML_CHANGES_DONE", "true");
		return true;
	}

	public void postInstall(Properties p, int returnVal) throws Exception {
	}

	public int preRevert(Properties p) {
		return 0;
	}

	public void revertPatch(Properties p) throws Exception {
	}

	protected boolean skipStateValidation() {
		return false;
	}

	protected void updateConfigProps(String serverHome) throws Exception {
	}

	public int getTransactionTimeoutInSeconds() {
		return 7200;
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
