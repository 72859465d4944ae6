/*
 * Builds a small tree by selecting a node and then adding under it, and checks the tree's string
 * form. A second tree parsed from that string must write it back unchanged. The test then moves a
 * node with cut and paste, and checks delete and undelete.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdventNetTreeTest {

	private static AdventNetTreeNode child(AdventNetTreeNode n, int i) {
		return (AdventNetTreeNode) n.getChildAt(i);
	}

	@Test
	public void treeIsWrittenAndReadAsAStringAndNodesMove() {
		AdventNetTree t = new AdventNetTree();
		t.selectNode(t.root);
		t.addNode("net", null);
		t.selectNode(t.root);
		t.addNode("hosts", null);
		t.selectNode(child(t.root, 0));
		t.addNode("10.0.0.0", null);
		String v = t.getTreeValues();
		// Each child is written as >, its text and a comma, its own children, then <. The root is
		// written bare and has no closing mark.
		assertEquals("AdventNet,>net,>10.0.0.0,<<>hosts,<", v);
		AdventNetTree u = new AdventNetTree();
		u.setTreeValues(v);
		assertEquals(v, u.getTreeValues());

		t.selectNode(child(t.root, 1));
		t.cutNode();
		t.selectNode(child(t.root, 0));
		t.pasteNode();
		// After the paste, hosts is the second child of net, closed inside net's own >...<.
		assertEquals("AdventNet,>net,>10.0.0.0,<>hosts,<<", t.getTreeValues());
		// Here deleteNode removes hosts, the node just pasted, and not net.
		t.deleteNode();
		assertEquals("AdventNet,>net,>10.0.0.0,<<", t.getTreeValues());
		t.unDeleteNode();
		assertEquals("AdventNet,>net,>10.0.0.0,<>hosts,<<", t.getTreeValues());
	}
}
