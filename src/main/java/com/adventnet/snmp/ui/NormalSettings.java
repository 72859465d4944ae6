/*
 * Shows a dialog with a tree of check-box levels read from the level properties, and writes the
 * checked states back when OK is pressed. The key NORMAL holds the top levels as
 * "name#true|name#false|", and each level's name is a key holding its own children in the same
 * form. The first setVisible(true) builds the widgets, layout and tree once, so setLevelProperty
 * must be called before that. Clicking a node flips its box and copies the new state to its whole
 * subtree, and Cancel rebuilds the tree from the properties.
 */
package com.adventnet.snmp.ui;

import com.adventnet.builder.xmlparser.ParseHolder;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * NORMAL Settings
 */
class NormalSettings extends JDialog implements MouseListener
{

	/**
	 * This flag is set at the end of init even if setup threw, so a failed setup is not retried.
	 */
	private boolean initialized = false;

	private Applet applet = null;

	private boolean running = false;

	JPanel Top = null;

	JPanel JPanel1 = null;

	JPanel JPanel2 = null;

	JScrollPane JScrollPane1 = null;

	JTree normalTree = null;

	JPanel JPanel3 = null;

	JButton okButton = null;

	JButton cancelButton = null;

	/**
	 * One constraints object is reused for every add; GridBagLayout copies the constraints when a
	 * component is added, so later changes leave earlier components alone.
	 */
	GridBagConstraints cons = new GridBagConstraints();

	Insets inset;

	/**
	 * Holds the level strings that createTreeNodes reads and the OK handler writes; it is assigned
	 * by setLevelProperty.
	 */
	Hashtable levelProperties;

	DefaultMutableTreeNode top;

	DefaultTreeModel normalTreeModel;

	/**
	 * The tree's original renderer is kept so SettingsCellRenderer can draw nodes that hold no
	 * LevelInfo, such as the "Levels" root.
	 */
	TreeCellRenderer defaultCellRenderer;

	/**
	 * Method setVisible
	 * 
	 * 
	 * @param flag
	 */
	public void setVisible(boolean flag)
	{
		// Showing runs init (which does its work only the first time) and then start; hiding runs
		// stop. The running flag changes nothing else here.
		if (flag)
		{
			init();
			start();
		}
		else
		{
			stop();
		}
		super.setVisible(flag);
	}

	public void stop()
	{
		if (!running)
		{
			return;
		}
		running = false;
	}

	public void start()
	{
		if (running)
		{
			return;
		}
		running = true;
	}

	public void init()
	{
		if (initialized)
		{
			return;
		}
		// Adds fixed amounts to the preferred size left by the constructor's pack().
		setSize(getPreferredSize().width + 217,
				getPreferredSize().height + 341);
		setTitle(SnmpUtils.getString("NormalSettings"));
		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		// The order matters: initVariables creates the components that setUpGUI lays out and
		// setUpProperties styles and fills. An exception stops the remaining steps and is only
		// logged.
		try
		{
			initVariables();
			setUpGUI(container);
			setUpProperties();
			setUpConnections();
		}
		catch (Exception exception)
		{
			showStatus(SnmpUtils.getString("Error in init method"), exception);
		}
		initialized = true;
	}

	public String getParameter(String s)
	{
		Object obj = null;
		if (applet != null)
		{
			return applet.getParameter(s);
		}
		else
		{
			return ((String) com.adventnet.apiutils.Utility.getParameter(s));
		}
	}

	public void setUpProperties()
	{
		// Each component is styled in its own try block, so one failure is logged without skipping
		// the rest.
		try
		{
			JPanel2
					.setBorder(new TitledBorder(new EtchedBorder(0), SnmpUtils
							.getString("Normal Level"), 0, 2, new Font(
							"Dialog", 0, 12), new Color(-16764109)));
		}
		catch (Exception exception)
		{
			showStatus(SnmpUtils
					.getString("Exception while setting properties for bean ")
					+ JPanel2, exception);
		}
		try
		{
			normalTree.setBackground(new Color(-3355444));
		}
		catch (Exception exception1)
		{
			showStatus(SnmpUtils
					.getString("Exception while setting properties for bean ")
					+ normalTree, exception1);
		}
		// The tree is filled here, during init, from levelProperties under the key NORMAL; a
		// malformed entry throws out of this method to init's catch.
		DefaultMutableTreeNode defaultmutabletreenode = new DefaultMutableTreeNode(
				"Levels");
		normalTreeModel = new DefaultTreeModel(defaultmutabletreenode);
		normalTree.setModel(normalTreeModel);
		createTreeNodes(defaultmutabletreenode, new String[] { "NORMAL" });
		// The original renderer is saved before it is replaced, since the new renderer delegates
		// to it.
		defaultCellRenderer = normalTree.getCellRenderer();
		SettingsCellRenderer settingscellrenderer = new SettingsCellRenderer();
		normalTree.setCellRenderer(settingscellrenderer);
		// The dialog itself handles clicks on the tree to toggle the check boxes.
		normalTree.addMouseListener(this);
		try
		{
			okButton.setText(SnmpUtils.getString("Ok"));
			okButton.setFont(new Font("Dialog", 0, 12));
		}
		catch (Exception exception2)
		{
			showStatus(SnmpUtils
					.getString("Exception while setting properties for bean ")
					+ okButton, exception2);
		}
		try
		{
			cancelButton.setFont(new Font("Dialog", 0, 12));
			cancelButton.setText(SnmpUtils.getString("Cancel"));
		}
		catch (Exception exception3)
		{
			showStatus(SnmpUtils
					.getString("Exception while setting properties for bean ")
					+ cancelButton, exception3);
		}
	}

	public void initVariables()
	{
		Top = new JPanel();
		JPanel1 = new JPanel();
		JPanel2 = new JPanel();
		JScrollPane1 = new JScrollPane();
		normalTree = new JTree();
		JPanel3 = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
	}

	/**
	 * Copies every argument into the shared cons field; callers pass cons to add right after.
	 */
	public void setConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
			double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady)
	{
		cons.gridx = gridx;
		cons.gridy = gridy;
		cons.gridwidth = gridwidth;
		cons.gridheight = gridheight;
		cons.weightx = weightx;
		cons.weighty = weighty;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = insets;
		cons.ipadx = ipadx;
		cons.ipady = ipady;
	}

	public void setUpGUI(Container container)
	{
		// Top fills the dialog, and JPanel1 inside it has the tree panel in row 0 and the button
		// row in row 1. Row 0 has weight and fills both ways, so it takes all spare space; row 1
		// has zero weight and only stretches horizontally.
		container.add(Top, "Center");
		Top.setLayout(new GridBagLayout());
		inset = new Insets(0, 0, 0, 0);
		setConstraints(0, 0, 1, 1, 0.10000000000000001D, 0.10000000000000001D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, inset, 0, 0);
		Top.add(JPanel1, cons);
		JPanel1.setLayout(new GridBagLayout());
		inset = new Insets(0, 0, 0, 0);
		setConstraints(0, 0, 1, 1, 0.10000000000000001D, 0.10000000000000001D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, inset, 0, 0);
		JPanel1.add(JPanel2, cons);
		JPanel2.setLayout(new GridBagLayout());
		inset = new Insets(0, 0, 0, 0);
		setConstraints(0, 0, 1, 1, 0.10000000000000001D, 0.10000000000000001D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, inset, 0, 0);
		JPanel2.add(JScrollPane1, cons);
		// The tree goes in the scroll pane's viewport so it scrolls when it outgrows the panel.
		JScrollPane1.getViewport().add(normalTree);
		inset = new Insets(0, 0, 0, 0);
		setConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, inset, 0, 0);
		JPanel1.add(JPanel3, cons);
		JPanel3.setLayout(new FlowLayout(1, 5, 5));
		JPanel3.add(okButton);
		JPanel3.add(cancelButton);
	}

	public void setUpConnections()
	{
		// The listeners are inner classes, so they use this dialog's tree, model and properties
		// directly.
		okButton_okButton_conn okbutton_okbutton_conn = new okButton_okButton_conn();
		okButton.addActionListener(okbutton_okbutton_conn);
		cancelButton_cancelButton_conn cancelbutton_cancelbutton_conn = new cancelButton_cancelButton_conn();
		cancelButton.addActionListener(cancelbutton_cancelbutton_conn);
	}

	public void showStatus(String s)
	{
		System.out.println("Internal Error :" + s);
	}

	/**
	 * Logs to standard output and prints the stack trace; nothing is shown to the user.
	 */
	public void showStatus(String s, Exception exception)
	{
		System.out.println("Internal Error :" + s);
		exception.printStackTrace();
	}

	public NormalSettings()
	{
		// pack() runs while the content pane is still empty; init later adds fixed amounts to this
		// size.
		pack();
	}

	public NormalSettings(Applet applet1)
	{
		applet = applet1;
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	class okButton_okButton_conn implements ActionListener, Serializable
	{
		public void actionPerformed(ActionEvent actionevent)
		{
			// Hiding first also runs stop. The loop then saves each top-level node's children
			// under that node's name, and the list of top-level nodes under NORMAL, matching the
			// two keys createTreeNodes reads. Only the direct children of top-level nodes are
			// written.
			setVisible(false);
			DefaultTreeModel normalTreeModel = (DefaultTreeModel) normalTree
					.getModel();
			Object root = normalTreeModel.getRoot();
			int numberOfLevels = normalTreeModel.getChildCount(root);
			String allLevels = "";
			for (int i = 0; i < numberOfLevels; i++)
			{
				Object levelInfo = normalTreeModel.getChild(root, i);
				// Each child of the root is cast to hold a LevelInfo; createTreeNodes adds only
				// such nodes.
				LevelInfo levelInformation = (LevelInfo) ((DefaultMutableTreeNode) levelInfo)
						.getUserObject();
				String key = levelInformation.toString();
				// Each entry is appended. Levels A(true) then B(false) give "A#true|B#false|", so
				// sibling order is kept across save and reload.
				allLevels = allLevels + levelInformation.toString() + "#"
						+ levelInformation.isSelected() + "|";
				ParseHolder.putString(key, getAllNodesAndValues(levelInfo,
						normalTreeModel), levelProperties, false);
			}
			ParseHolder.putString("NORMAL", allLevels, levelProperties, false);
		}
	}

	class cancelButton_cancelButton_conn implements ActionListener,
			Serializable
	{
		public void actionPerformed(ActionEvent actionevent)
		{
			setVisible(false);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) normalTreeModel
					.getRoot();
			// Throws away the current nodes, including toggles that OK did not save, and rebuilds
			// them from levelProperties. reload() then tells the tree its structure changed so it
			// redraws.
			root.removeAllChildren();
			createTreeNodes(root, new String[] { "NORMAL" });
			normalTreeModel.reload();
		}
	}

	private void createTreeNodes(DefaultMutableTreeNode treeRoot,
			String levels[])
	{
		LevelInfo levelInfo = null;
		DefaultMutableTreeNode normalSetting = null;
		String stGiven = "";
		StringTokenizer st1 = null;
		String levelInformation = "";
		StringTokenizer st2 = null;
		String childLevelInformation = "";
		StringTokenizer st3 = null;
		for (int i = 0; i < levels.length; i++)
		{
			// For example, NORMAL = "A#true|B#false|" and A = "A1#false|" give root children A
			// (checked) and B (unchecked), with A1 unchecked under A. StringTokenizer skips empty
			// tokens, so a trailing "|" or an empty value adds nothing.
			stGiven = ParseHolder.getString(levels[i], levelProperties, "");
			st1 = new StringTokenizer(stGiven, "|");
			while (st1.hasMoreTokens())
			{
				levelInformation = st1.nextToken();
				st2 = new StringTokenizer(levelInformation, "#");
				String levelName = st2.nextToken();
				// A token without a "#" part makes nextToken throw NoSuchElementException, which
				// ends the whole build.
				String isSelected = st2.nextToken();
				levelInfo = new LevelInfo(levelName, isSelected);
				normalSetting = new DefaultMutableTreeNode(levelInfo);
				treeRoot.add(normalSetting);
				// stGiven is reused for the child list; st1 already tokenizes the earlier string,
				// so the outer loop is unaffected.
				stGiven = ParseHolder.getString(levelName, levelProperties, "");
				st3 = new StringTokenizer(stGiven, "|");
				while (st3.hasMoreTokens())
				{
					childLevelInformation = st3.nextToken();
					st2 = new StringTokenizer(childLevelInformation, "#");
					levelName = st2.nextToken();
					isSelected = st2.nextToken();
					levelInfo = new LevelInfo(levelName, isSelected);
					// Children are not looked up further, so the tree stops two levels below the
					// root.
					normalSetting.add(new DefaultMutableTreeNode(levelInfo));
				}
			}
		}
	}

	public class SettingsCellRenderer extends JCheckBox implements
			TreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			// A single check box is reconfigured and returned for each LevelInfo node. The sel and
			// hasFocus flags are ignored, so selected nodes look the same as the others.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object object = node.getUserObject();
			if (object instanceof LevelInfo)
			{
				// Underscores become spaces only on screen; the stored name, which is used as a
				// property key, keeps them.
				setText(((LevelInfo) object).toString().replace('_', ' '));
				setSelected(((LevelInfo) object).isSelected());
				setBackground(new Color(-3355444));
				return this;
			}
			else
			{
				return defaultCellRenderer.getTreeCellRendererComponent(tree,
						value, sel, expanded, leaf, row, hasFocus);
			}
		}
	}

	/**
	 * Method mouseClicked. Handles the mouse Clicks. Toggle the checkbox of the
	 * the node. If the clicked node is has children, it will toggle the entire
	 * subtree
	 * 
	 * @param mousevent
	 */
	public void mouseClicked(MouseEvent mousevent)
	{
		// Any mouse button and any click count toggles. A point outside every node gives null and
		// nothing happens. The root holds a String rather than a LevelInfo, so clicking it only
		// repaints.
		TreePath selectionPath = normalTree.getPathForLocation(mousevent.getX(),
				mousevent.getY());
		if (selectionPath != null)
		{
			Object object = selectionPath.getLastPathComponent();
			Object obj = ((DefaultMutableTreeNode) object).getUserObject();
			JTree tree = (JTree) mousevent.getSource();
			if (obj instanceof LevelInfo)
			{
				if (tree.getModel().isLeaf(object))
				{
					((LevelInfo) obj).toggleSelection();
					// The returned component is not used; the repaint below is what redraws the
					// new state.
					tree.getCellRenderer().getTreeCellRendererComponent(tree,
							object, true, false, true, 0, true);
				}
				else
				{
					((LevelInfo) obj).toggleSelection();
					tree.getCellRenderer().getTreeCellRendererComponent(tree,
							object, true, false, true, 0, true);
					// For a branch node, the new state is then pushed down to every descendant.
					changeStatusOfSubTree(object, tree);
				}
			}
			normalTree.repaint();
		}
	}

	/**
	 * Method changeStatusOfSubtree. Changes the status of the subtree
	 * 
	 * @param object
	 * @param tree
	 */
	private void changeStatusOfSubTree(final Object object, JTree tree)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
		DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
		// Recursive: each child takes the state of object, its parent, and a non-leaf child then
		// passes that same state down. So unchecking A also unchecks A1 and everything under A1;
		// only non-leaf children recurse.
		int numberOfLevels = treeModel.getChildCount(object);
		for (int i = 0; i < numberOfLevels; i++)
		{
			Object levelInfo = treeModel.getChild(object, i);
			LevelInfo levelInformation = (LevelInfo) (((DefaultMutableTreeNode) levelInfo)
					.getUserObject());
			if (treeModel.isLeaf(levelInfo))
			{
				if (((LevelInfo) ((DefaultMutableTreeNode) object)
						.getUserObject()).isSelected())
				{
					levelInformation.setSelection(true);
				}
				else
				{
					levelInformation.setSelection(false);
				}
				tree.getCellRenderer().getTreeCellRendererComponent(tree,
						levelInfo, true, false, true, 0, true);
			}
			else
			{
				if (((LevelInfo) ((DefaultMutableTreeNode) object)
						.getUserObject()).isSelected())
				{
					levelInformation.setSelection(true);
				}
				else
				{
					levelInformation.setSelection(false);
				}

				tree.getCellRenderer().getTreeCellRendererComponent(tree,
						levelInfo, true, false, true, 0, true);
				changeStatusOfSubTree(levelInfo, tree);
			}
		}
	}

	/**
	 * 
	 * Class LevelInfo. This wrapper class has information about the level , and
	 * selection status that will used for storing the data for proterties
	 * 
	 */
	private class LevelInfo
	{
		/**
		 * The name is also the key under which this level's children are stored.
		 */
		String levelName;

		/**
		 * The state is held as text so it can be written back unchanged in the "name#true" form.
		 * Only exactly "true" counts as checked, and any other text toggles to "true".
		 */
		String isSelected;

		public LevelInfo(String levelName, String isSelected)
		{
			this.levelName = levelName;
			this.isSelected = isSelected;
		}

		/**
		 * Method toString.
		 * 
		 * @return String
		 */
		public String toString()
		{
			return levelName;
		}

		/**
		 * Method isSelected
		 * 
		 * @return boolean
		 */
		public boolean isSelected()
		{
			if (isSelected.equals("true"))
			{
				return true;
			}
			return false;
		}

		/**
		 * Method toggleSelection
		 */
		public void toggleSelection()
		{
			if (isSelected.equals("true"))
			{
				isSelected = "false";
			}
			else
			{
				isSelected = "true";
			}
		}

		/**
		 * Method setSelection. sets the selection
		 * 
		 * @param b
		 */
		public void setSelection(boolean b)
		{
			if (b)
			{
				isSelected = "true";
			}
			else
			{
				isSelected = "false";
			}
		}

	}

	/**
	 * Method mouseEntered.
	 * 
	 * @param mousevent
	 */
	public void mouseEntered(MouseEvent mousevent)
	{
	}

	/**
	 * Method mouseExited.
	 * 
	 * @param mousevent
	 */
	public void mouseExited(MouseEvent mousevent)
	{
	}

	/**
	 * Method mousePressed.
	 * 
	 * @param mousevent
	 */
	public void mousePressed(MouseEvent mousevent)
	{
	}

	/**
	 * Method mouseReleased.
	 * 
	 * @param mousevent
	 */
	public void mouseReleased(MouseEvent mousevent)
	{
	}

	/**
	 * Method setLevelProperty. Set the levelProperties
	 * 
	 * @param properties
	 */
	public void setLevelProperty(Properties properties)
	{
		// Properties is a Hashtable, so it is stored as one. It must be set before the first
		// setVisible(true), since the tree is built from it then.
		levelProperties = properties;
	}

	/**
	 * Method getLevelProperty. Gets the Level Property
	 * 
	 * @return Hashtable
	 */
	public Hashtable getLevelProperty()
	{
		return levelProperties;
	}

	/**
	 * Encodes only the direct children, in tree order, e.g. A(true), B(false) give
	 * "A#true|B#false|". A node with no children gives "".
	 */
	public String getAllNodesAndValues(Object treeRoot,
			DefaultTreeModel treeModel)
	{
		int numberOfLevels = treeModel.getChildCount(treeRoot);
		String allLevels = "";
		for (int i = 0; i < numberOfLevels; i++)
		{
			Object levelInfo = treeModel.getChild(treeRoot, i);
			LevelInfo levelInformation = (LevelInfo) ((DefaultMutableTreeNode) levelInfo)
					.getUserObject();
			allLevels = allLevels + levelInformation.toString() + "#"
					+ levelInformation.isSelected() + "|";
		}
		return allLevels;
	}

	public void setProperties(Properties properties)
	{
	}
}
