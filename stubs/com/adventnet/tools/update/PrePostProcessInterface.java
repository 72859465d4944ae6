// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.util.Properties;

/**
 * A step a patch runs before or after its files are installed (and when it is reverted). install
 * and revert return 0 when all went well; getErrorMsg tells why not.
 */
public interface PrePostProcessInterface
{
	public int install(Properties p);

	public int revert(Properties p);

	public String getErrorMsg();

	/** The files the step changes, to be backed up first. */
	public Object[] getFilesToModify();

	/** Whether the files of getFilesToModify are to be backed up before the step runs. */
	public boolean isFilesToBeBackedUp();
}
