package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.nms.tools.confchanges.AbstractConfChanges;
import com.adventnet.nms.tools.confchanges.ConfNode;
import com.adventnet.nms.tools.confchanges.ConfUpgradeException;

import java.io.File;

/**
 * The conf change that the patch post-processor runs before the install, without a conf node. The
 * tree gives it no node and no file to change, so it updates nothing and says so.
 */
public class ProcessorBasedMigration extends AbstractConfChanges {

	private boolean nodeUpdated = false;

	@Override
	public boolean updateChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException {
		nodeUpdated = false;
		return nodeUpdated;
	}

	@Override
	public boolean isNodeUpdated() {
		return nodeUpdated;
	}
}
