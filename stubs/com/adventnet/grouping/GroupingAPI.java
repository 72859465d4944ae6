// Stand-in for the platform's grouping module (com.adventnet.grouping): groups of resources.
package com.adventnet.grouping;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The groups of resources: each group (AaaGroups: GROUPID, GROUPNAME, GROUPMEMBERTABLENAME) keeps
 * its members in its member table, whose GROUPALIAS column holds the group's COLUMNVALUE and whose
 * MEMBERALIAS column the member's RESOURCEID (GroupMetaData).
 */
public interface GroupingAPI
{
	/** The AaaGroups and GroupMetaData rows of the groups the member (a key row with RESOURCEID) is in; null when none. */
	public DataObject getGroups(Row member) throws GroupingException;
}
