package com.adventnet.beans.utilbeans;

import com.adventnet.apiutils.Utility;

import java.applet.Applet;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree bean whose structure can be read and set as a string
 */
public class AdventNetTree extends JTree 
{
	/**
	 * Tree independant node object and used within for containing datas
	 */
	public AdventNetTreeNode root = null;

	private AdventNetTreeNode deletedNode = null;

	private AdventNetTreeNode cutFromParent = null;

	private AdventNetTreeNode deletedFromParent = null;

	/**
	 * Starts as a placeholder node, so pasteNode before any cut adds a node named "Cut".
	 */
	private AdventNetTreeNode cuttedNode = new AdventNetTreeNode("Cut",false);

	public DefaultTreeModel treeModel = null;

	private Applet applet = null;

	public AdventNetTree() 
	{
		try {
			init();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public AdventNetTree(Applet applet) 
	{
		setApplet(applet);
		try {
			init();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the node to this node under the currently 
	 * selected node
	 */
	public void addNode( AdventNetTreeNode node ) 
	{
		DefaultMutableTreeNode selectedNode = getSelectedNode();
		if( selectedNode != null) 
		{
			selectedNode.add( node );
			treeModel.reload();
		}
		else 
		{
			System.out.println( "Can't add a Node without a Parent. Please select a Node and retry" );
		}
	}

	/**
	 * Add the new node with name and icon under the currently selected node
	 */
	public void addNode( String name , String iconPath ) 
	{
		addNode( getNode( name , iconPath ) );
	}

	/**
	 * Removes the selected node from the tree and keeps it for a later paste
	 */
	public void cutNode() 
	{
		AdventNetTreeNode selectedNode = getSelectedNode();
		if( selectedNode == null )
		{
			System.out.println("No Node selected...");
			return;
		}
		if( selectedNode.isRoot() ) 
		{
			System.out.println("Cannot Delete Root Node...");
			return;
		}

		AdventNetTreeNode parent = (AdventNetTreeNode) selectedNode.getParent();
		treeModel.removeNodeFromParent(selectedNode);
		treeModel.reload( root );
		// The parent is kept so unDeleteNode can put the node back under it.
		cuttedNode = selectedNode;
		cutFromParent = parent;
	}

	/**
	 * Deletes the currently selected node and  doesn't belong to the tree
	 */
	public void deleteNode() 
	{
		// When nothing or the root is selected cutNode only reports it and nothing is deleted.
		AdventNetTreeNode selectedNode = getSelectedNode();
		if( selectedNode == null || selectedNode.isRoot() )
		{
			cutNode();
			return;
		}
		cutNode();
		deletedNode = cuttedNode;
		deletedFromParent = cutFromParent;
		cuttedNode = null;
	}

	private ImageIcon getImageIcon( String value) 
	{
		// Null, empty and "." all mean no icon; a failed image lookup also gives null.
		if( value != null && (!value.equals("")) && (!value.equals(".")) ) 
		{
			ImageIcon node_icon = null;
			try {
				node_icon = Utility.findImage(value, applet);
				return node_icon;
			}
			catch(Exception e) 
			{
				return null;
			}
		} 
		else 
		{
			return null;
		}
	}

	/**
	 * create the specified node and return the value
	 */
	public AdventNetTreeNode getNode(String name , String iconPath) 
	{
		AdventNetTreeNode node = new AdventNetTreeNode( true );
		node.setName(name);
		node.setIconPath(iconPath);
		node.setIcon(getImageIcon(iconPath));
		return node;
	}

	/**
	 * returns the treenode that is currently selected
	 */
	public AdventNetTreeNode getSelectedNode() 
	{
		AdventNetTreeNode node = null;
		try {
			// A selection of another node type is caught here and returns null.
			node = (AdventNetTreeNode) getLastSelectedPathComponent();
		} catch( Exception e) {
			System.out.println("Exception getting the Selected Node");
		}
		return node;
	}

	/**
	 * Encodes the tree as a string. Each node is written as "name,iconPath" in
	 * depth-first order; '>' comes before a first child or a next sibling and
	 * each '<' goes back up one level.
	 */
	public String getTreeValues() 
	{
		StringBuffer result = new StringBuffer();

		String name=null;
		String iconPath=null;
		AdventNetTreeNode node = null;
		AdventNetTreeNode tempNode;

		node = root;
		while(true)
		{
			name=null;
			iconPath=null;

			name = node.getName();
			if(name!=null)
				result.append(name+",");

			iconPath = node.getIconPath();
			if( iconPath != null )
				result.append(iconPath);
			
			// A leaf closes its own level with '<' before moving to a sibling or climbing up.
			if(node.getChildCount() < 1) 
			{
				if(node.isRoot()) 
				{
					break;
				}
				else 
				{
					result.append("<");
				}
			}
			else 
			{
				result.append(">");
				node = (AdventNetTreeNode)node.getFirstChild();
				continue;
			}
			tempNode = (AdventNetTreeNode)node.getNextSibling();
			// Climbs until an ancestor has a next sibling, writing one '<' per level left;
			// reaching root ends the walk.
			while ( tempNode == null) 
			{
				tempNode = (AdventNetTreeNode)node.getParent();
				if(tempNode.isRoot()) 
				{
					break;
				}
				node = tempNode;
				tempNode = (AdventNetTreeNode)node.getNextSibling();
				result.append("<");
			}
			if(!tempNode.isRoot()) 
			{
				result.append(">");
				node = tempNode;
			}
			else 
			{
				break;
			}
		}
		return result.toString();
	}

	private void init() throws Exception 
	{
		root = getNode("AdventNet",(String)null);
		treeModel = new DefaultTreeModel( root );
		setModel( treeModel );
		setCellRenderer(new AdventNetTreeCellRenderer());
	}

	public static void main(String[] args) 
	{
		JApplet applet = new JApplet();
		AdventNetTree tree = new AdventNetTree();
		applet.getContentPane().add(tree,"Center");
		applet.setSize(300,300);
		applet.setVisible(true);
		JFrame frame = new JFrame();
		frame.getContentPane().add(applet,"Center");
		frame.setSize(300,300);
		frame.setVisible(true);
	}

	/**
	 * Paste the cutted node to the currently seleced node - as a child
	 */
	public void pasteNode() 
	{
		if(cuttedNode == null)
			return;
		AdventNetTreeNode selnode = getSelectedNode();
		if(selnode == null)
			return;
		AdventNetTreeNode cutnode = cuttedNode;
		// add() moves the node out of any parent it still has in this tree.
		selnode.add(cutnode);
		reloadSelectNode( selnode , cutnode);
		cuttedNode = null;
	}

	/**
	 * Reload the current selected node 
	 */
	public void reloadSelectNode() 
	{
		AdventNetTreeNode selnode = getSelectedNode();
		reloadSelectNode(selnode,selnode);
	}

	/**
	 * Reloads and selects the given node
	 */
	public void reloadSelectNode( AdventNetTreeNode selnode ) 
	{
		try
		{
                    treeModel.reload (selnode );
                    selectNode(selnode);
		} 
                catch (Exception e) 
                {
		    e.printStackTrace();
		}
	}

	public void reloadSelectNode( AdventNetTreeNode selnode, 
			AdventNetTreeNode selectnode) 
	{
		// On a failed reload the node is selected twice: in the catch and again after it.
		try
		{
                   treeModel.reload (selnode );                    
		} 
                catch (Exception e) 
                {
                    selectNode(selectnode);
		}
		selectNode(selectnode);                 
	}

	/*
	 * Selects the given node
	 */
	public void selectNode(AdventNetTreeNode node) 
	{
		TreeNode[] paths  =node.getPath(); 
		TreePath tpath = new TreePath(paths);
		setSelectionPath(tpath);
	}

	public void setApplet(Applet app) 
	{
		this.applet = app;
	}

	/**
	 * Set the currently selected node as per the given name
	 */
	public void setSelectedNodeValues(String name) 
	{
		AdventNetTreeNode node = getSelectedNode();
		node.setName(name);
		reloadSelectNode();
	}

	/**
	 * Set the currently selected node as per the given name and it's icon path
	 */
	public void setSelectedNodeValues(String name,String iconPath) 
	{
		AdventNetTreeNode node = getSelectedNode();
		node.setName(name);
		node.setIconPath(iconPath);
		node.setIcon(getImageIcon(iconPath));
		reloadSelectNode();
	}

	/**
	 * Consistant with this method -  getTreeValues()
	 * So that it shows the tree structure as specified in the str.
	 * works like the loops which you saw in getTreeValues() function.
	 * Here when you come across the '<' , you go back up that many levels from the current node.
	 */
	public void setTreeValues(String str) 
	{
		if(str == null)
			return;
		String entry = null;
		String icon = null;
		int index1 = 0;
		int index = 0;
		int minindex = 0;
		AdventNetTreeNode node = null;
		AdventNetTreeNode cnode = null;
		getMinSelectionRow();
		// str cannot be null here, so only a blank string turns into the single root "Help".
		if(str==null)
			str="Help";
		else if(str.trim().equals(""))
			str="Help";
		AdventNetTreeNode tempNode =null;
		int k = 0;
		int n = str.length();
		node = new AdventNetTreeNode(true);
		cnode = new AdventNetTreeNode(true);

		// Stops one short of the end, so a trailing '<' or one-character last entry is never read.
		while(k<(n-1) )
		{
			// Each '<' climbs one level; reaching root ends parsing, so text after the closing
			// '<'s is ignored.
			if( (k != 0) && (str.charAt(k) == '<') )
			{
				while(str.charAt(k) == '<')
				{
					tempNode = node;
					if(tempNode.isRoot())
					{
						k = n;
						break;
					}
					node = (AdventNetTreeNode)node.getParent();
					k++;
					if(k>=(n-1))
						break;
				}
				if(k>=(n-1))
					break;
				continue;
			}
			if(str.charAt(k) == '>')
				k++;
			index = str.indexOf('>',k);
			if(index == -1)
			{
				index = n;
			}
			index1 = str.indexOf('<',k);
			if(index1 == -1)
			{
				index1 = n;
			}
			// An entry ends at whichever '>' or '<' comes first, or at the end of the string.
			minindex = index;

			if(index1 < index)
				minindex = index1;
			if( k >= minindex )
			{
				entry = null;
				icon = null;
			}
			else
			{
				entry = str.substring(k,minindex).trim();
				icon = null;
			}

			if(k==0)
			{	
				node = root;
				node.removeAllChildren();
				if(entry!=null)
				{
					StringTokenizer st = new StringTokenizer(entry,",");
					if(st.hasMoreTokens())
						node.setName(st.nextToken());
					else
						node.setName("");
					if(st.hasMoreTokens())
					{
						icon = st.nextToken();
					   	node.setIconPath(icon);
						node.setIcon(getImageIcon(icon));
					}
					else
					{
						node.setIconPath("");
						node.setIcon(null);
					}	
				}
			}
			else
			{
				cnode = new AdventNetTreeNode(true);
				if(entry != null)
				{
					StringTokenizer st1 = new StringTokenizer(entry,",");
					if(st1.hasMoreTokens())
						cnode.setName(st1.nextToken());
					else
						cnode.setName("");
					if(st1.hasMoreTokens())
					{
						icon = st1.nextToken();
						cnode.setIconPath(icon);
						cnode.setIcon(getImageIcon(icon));
					}
					else
					{
						cnode.setIconPath("");
					}
				}
				// Each new entry becomes a child of the current node and then the current node, so
				// '>' only separates and '<' alone climbs.
				node.add(cnode);
				node = (AdventNetTreeNode)node.getLastChild();
			}
			k = minindex;
		}
		treeModel.reload(root);
		selectNode(root);
	}

	/**
	 * Returns the Dynamic representation of the tree using getTreeValues()
	 */
	public String toString() 
	{
		return getTreeValues();
	}
	
	/**
	 * Restores the last deleted node under its original parent
	 */
	public void unDeleteNode() 
	{
		if(deletedNode == null)
			return;
		if(deletedFromParent== null)
			return;
		// Selecting the old parent first makes pasteNode add the node back under it.
		selectNode(deletedFromParent);
		cuttedNode = deletedNode;
		pasteNode();
		deletedFromParent =null;
		deletedNode =null;
		return;
	}
}
