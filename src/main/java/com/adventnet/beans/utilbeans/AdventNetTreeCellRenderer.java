/*
 * Renders each tree row with one shared JLabel. It copies the tree's font and colours, swapping
 * foreground and background for selected rows. Icon and tooltip come from an AdventNetTreeNode
 * found directly or as a DefaultMutableTreeNode's user object, and the text comes from the node's
 * toString.
 */
package com.adventnet.beans.utilbeans;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class AdventNetTreeCellRenderer implements TreeCellRenderer
{

    public AdventNetTreeCellRenderer()
    {
        theLabel.setOpaque(true);
    }

    /**
     * Reused for every cell, so each call must reset icon, tooltip and colours, or values from the
     * previous row would remain.
     */
    JLabel theLabel = new JLabel();

    public Component getTreeCellRendererComponent(JTree tree, Object node,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                      boolean focus)
    {
        AdventNetTreeNode anode = null;
        theLabel.setFont(tree.getFont());
        if (selected)
        {
            theLabel.setForeground(tree.getBackground());
            theLabel.setBackground(tree.getForeground());
        }
        else
        {
            theLabel.setBackground(tree.getBackground());
            theLabel.setForeground(tree.getForeground());
        }
        if(node instanceof AdventNetTreeNode)
        {
            anode = (AdventNetTreeNode)node;
        }
        else
        {
            // Any other node type gets no icon and no tooltip.
            if(node instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode defnode = (DefaultMutableTreeNode)node;
                if(defnode.getUserObject() instanceof AdventNetTreeNode)
                {
                    anode = (AdventNetTreeNode)defnode.getUserObject();
                }
            }   
        }
        if(anode != null)
        {
            theLabel.setIcon(anode.getIcon());
        }
        else 
            theLabel.setIcon(null);

        if(anode != null)
        {
            theLabel.setToolTipText(anode.getToolTipText());
        }
        else
        {
            theLabel.setToolTipText(null);
        }                    

        // The text comes from the node passed in, not from the unwrapped AdventNetTreeNode.
        theLabel.setText(node.toString());

        return theLabel;
    }

}
