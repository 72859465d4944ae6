// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree.query;

import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.TreeManagerUtility;
import com.adventnet.tree.manager.TreeManagerImpl;

/**
 * The query of the subtree under a key (to a depth, -1 for all) in a tree of a tree type.
 */
public class TreeQueryImpl extends SelectQueryImpl implements TreeQuery
{
	private final String treeType;
	private final Row treeIdentifier;
	private final Row key;
	private final int depth;

	public TreeQueryImpl(String treeType, Row treeIdentifier, Row key, int depth)
	{
		super(new Table(key.getTableName()));
		this.treeType = treeType;
		this.treeIdentifier = treeIdentifier;
		this.key = key;
		this.depth = depth;
	}

	public void compile(DataObject treeDefinition) throws QueryConstructionException
	{
		String keyTable = TreeManagerUtility.getKeyTable(treeDefinition);
		try
		{
			List<Object> ids = new TreeManagerImpl(treeDefinition).getDescendantIds(treeIdentifier, key.get("RESOURCEID"), depth);
			ids.add(0, key.get("RESOURCEID"));
			addSelectColumn(new Column(keyTable, "*"));
			setCriteria(new Criteria(new Column(keyTable, "RESOURCEID"), ids.toArray(), 8));
		}
		catch (Exception e)
		{
			throw new QueryConstructionException("Unable to make the " + treeType + " query under " + key, e);
		}
	}
}
