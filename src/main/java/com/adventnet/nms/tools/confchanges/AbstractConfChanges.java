package com.adventnet.nms.tools.confchanges;

import java.io.File;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;

/**
 * A change of the configuration that a patch applies (and takes back on revert). update and
 * revert fill in the conf, product and backup directories that are not given.
 */
public abstract class AbstractConfChanges
{
	/** Build number of the product before the patch. */
	protected int prevBuildNo = -1;

	public abstract boolean updateChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException;

	/** Takes the change back; a change that leaves nothing to take back keeps this. */
	public void revertChanges(ConfNode node, File productConfHome, File productHome, File backupDir) throws ConfUpgradeException
	{
	}

	/** Whether the node this change was given has been updated by it. */
	public abstract boolean isNodeUpdated();

	public boolean update(ConfNode node, File productConfHome, File productHome, File backupDir, int prevBuildNo) throws ConfUpgradeException
	{
		this.prevBuildNo = prevBuildNo;
		return updateChanges(node, productConfHome != null ? productConfHome : new File(FileConstants.CONF_DIR), productHome != null ? productHome : new File(PureUtils.rootDir), backupDir != null ? backupDir : new File(FileConstants.CONF_BACKUP_DIR));
	}

	public void revert(ConfNode node, File productConfHome, File productHome, File backupDir, int prevBuildNo) throws ConfUpgradeException
	{
		this.prevBuildNo = prevBuildNo;
		revertChanges(node, productConfHome != null ? productConfHome : new File(FileConstants.CONF_DIR), productHome != null ? productHome : new File(PureUtils.rootDir), backupDir != null ? backupDir : new File(FileConstants.CONF_BACKUP_DIR));
	}
}
