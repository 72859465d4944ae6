// Stand-in for the versioning library's component (com.zoho.versioning.Component): a product part with a
// name and a version that patches are matched against.
package com.zoho.versioning;

public interface Component {
	String name();

	String version();

	int compare(String version1, String version2);

	PatchType getPatchType(String version);
}
