// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A group of files of a patch: the plain files, the jars and the files the patch deletes
 * (paths relative to the product home).
 */
public class FileGroup
{
	private final Vector fileNames = new Vector();
	private final Vector jarNames = new Vector();
	private final Set deletedFiles = new LinkedHashSet();

	void addFile(String name) { fileNames.addElement(name); }
	void addJar(String name) { jarNames.addElement(name); }
	void addDeleted(String name) { deletedFiles.add(name); }

	public Vector getFileNameVector() { return fileNames; }

	public Vector getJarNameVector() { return jarNames; }

	public Set getDeletedFiles() { return deletedFiles; }
}
