// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The definitions of the trees: a tree type keeps its nodes in the table NODETABLE (columns
 * CONTAINERNAME, the tree within the type; RESOURCEID, the node's resource; PARENTID, its parent's
 * resource), the resources being rows of KEYTABLE with the key column RESOURCEID.
 */
public class TreeManagerUtility
{
	/** Node table of the trees of the topology (TopoTree). */
	public static final String TOPO_NODE_TABLE = "BaseTopoTreeNode";

	/** The definition of a tree type, as a TreeDefinition row (TREETYPE, NODETABLE, KEYTABLE). */
	public static DataObject getTreeDefinition(String treeType) throws MetaDataException, TreeException
	{
		if (!"TopoTree".equals(treeType))
		{
			throw new TreeException("No tree of type " + treeType);
		}
		if (MetaDataUtil.getTableDefinitionByName(TOPO_NODE_TABLE) == null)
		{
			throw new TreeException("The node table " + TOPO_NODE_TABLE + " of " + treeType + " is not defined");
		}
		DataObject def = DataAccess.constructDataObject();
		Row row = new Row("TreeDefinition");
		row.set("TREETYPE", treeType);
		row.set("NODETABLE", TOPO_NODE_TABLE);
		row.set("KEYTABLE", "NCMDevices");
		try
		{
			def.addRow(row);
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to make the definition of " + treeType, e);
		}
		return def;
	}

	/** The node table of a definition (the topology's when the definition names none). */
	public static String getNodeTable(DataObject def)
	{
		try
		{
			Object v = def == null ? null : def.getFirstValue("TreeDefinition", "NODETABLE");
			return v == null ? TOPO_NODE_TABLE : v.toString();
		}
		catch (Exception e)
		{
			return TOPO_NODE_TABLE;
		}
	}

	/** The key table of a definition. */
	public static String getKeyTable(DataObject def)
	{
		try
		{
			Object v = def == null ? null : def.getFirstValue("TreeDefinition", "KEYTABLE");
			return v == null ? "NCMDevices" : v.toString();
		}
		catch (Exception e)
		{
			return "NCMDevices";
		}
	}
}
