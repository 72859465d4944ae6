// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * What a patch holds for one context (product part): its file groups and the files it marks for
 * deletion.
 */
public class UpdateData
{
	private final Vector contextVector = new Vector();
	private final Set filesMarkedForDelete = new LinkedHashSet();

	/** The FileGroups of the context. */
	public Vector getContextVector() { return contextVector; }

	public Set getFilesMarkedForDelete() { return filesMarkedForDelete; }
}
