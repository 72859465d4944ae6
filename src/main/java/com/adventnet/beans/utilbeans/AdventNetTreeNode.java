package com.adventnet.beans.utilbeans;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class extends the DefaultMutableTreeNode class and is used as the user object in the Nodes of the AdventNetTree. The parent class
 * DefaultMutableTreeNode is a tree node with branching facilities (used in most tree implementations).
 */

public class AdventNetTreeNode extends DefaultMutableTreeNode{

    /**  
     * String variable "name" represents the name of the node as would be shown on the label of the tree Node .
     */ 
    public String name    = null;

    /** 
     * String variable "iconPath" represents the path of the icon.
     */
    public String iconPath = null;

    /** 
     * Default Constructor.
     */ 
    public AdventNetTreeNode(){
        // Creates a leaf with no user object and no icon.
        this(null,false,null);
    }

    /**
     * Constructor to set the userObject of the node.
     */
    public AdventNetTreeNode(Object o){
        this(o,false,null);
    }

    /**
     * Constructor to set the userObject of the node.
     */
    public AdventNetTreeNode(Object o,boolean allowschildren){
        this(o,allowschildren,null);
    }

    /**
     * Constructor to set the userObject of the node.
     */
    public AdventNetTreeNode(Object o,boolean allowschildren,Icon icon){
        // All other constructors funnel here, so the icon is assigned in one place; allowsChildren
        // defaults to false, so such nodes reject added children unless the flag is passed.
        super(o,allowschildren);
        this.icon=icon;
    }

    /**
     * Constructor to set the userObject of the node.
     */
    public AdventNetTreeNode(boolean allowschildren){
        this(null,allowschildren,null);
    }

    /**
     * Returns the Icon.
     * @return icon
     */
    public Icon getIcon(){
        return icon;
    }

    /**
     * Returns the IconPath.
     * @return iconPath
     */
    public String getIconPath(){
        return iconPath;
    }

    /**
     * Returns the name of the node.
     * @return name
     */
    public String getName(){
        return name;
    }

    /**
     * Returns Text shown as the Tooltip for this Node.
     * @return tooltiptext
     */
    public String getToolTipText(){
        return tooltiptext; 
    }       

    /**
     * This method enables you to set the an image to be used as icon for the user Node.
     * @param newIcon, the icon that has to be set on the Node.
     */   
    public void setIcon(Icon newIcon){
        icon=newIcon;
    }

    /**
     * Sets the path for the icon image.
     * @param newIconPath, path of the icon that has to be set for the Node.
     * @see AdventNetTreeNode#setIcon(Icon)
     */ 
    public void setIconPath(String newIconPath){
        iconPath=newIconPath;
    }

    /**
     * Sets the name for the Node.
     * @param newName, name of the node.
     */
    public void setName(String newName){
        name=newName; 
        // The node's label comes from the user object, so the name is copied there too; setting
        // only the field would leave the displayed text unchanged.
        setUserObject(newName);
    }

    /**
     * Sets the ToolTip Text for the Node.
     */
    public void setToolTipText(String newText){
        tooltiptext=newText;
    }

    /**
     * Icon of the User node.
     */   
    private Icon icon      = null;

    /**
     * Text to be used as Tooltip.
     */
    private String tooltiptext = null;
}
