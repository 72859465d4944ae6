// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree.query;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;

/**
 * A query of the resources of a subtree: once compiled against the tree definition, it selects
 * the key table rows of the node and of the nodes under it.
 */
public interface TreeQuery extends SelectQuery
{
	public void compile(DataObject treeDefinition) throws QueryConstructionException;
}
