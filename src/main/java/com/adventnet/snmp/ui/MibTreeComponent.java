/*
 * Builds a panel with a Load MIB / UnLoad MIB toolbar above a split pane. The left side of the
 * split pane holds a MIB tree, and the right side shows the selected node's numeric OID, string
 * OID and tag text. A tree selection listener copies those details from the selected MibNode into
 * the two fields and the text area. getNumericObjectID and getStringObjectID later read the fields
 * back and append ".0" for scalar nodes. Toolbar clicks go through actionPerformed, which either
 * opens a reused load dialog or deletes the selected module and clears the right side.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.utils.LogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The <code>MibTreeComponent</code> is a <code>Panel</code> that includes
 * tree and a text component to display mib node information. 
 */
public class MibTreeComponent extends JPanel implements ActionListener
{
    /**
     * Read-only area showing the selected node's tag string; emptied when a module is unloaded.
     */
    JTextArea text;
    /**
     * Stays editable, so getNumericObjectID parses whatever the user typed here, not only what the
     * tree selection wrote.
     */
    JTextField oidField;
    JTextField stroidField;
    ToolBar toolbar = null;
    MibTree tree = null;

    /**
     * Constructs a <code>MibTreeComponent</code>. The title is not used.
     */
    public MibTreeComponent(String title)
    {
        JPanel rightpane = new JPanel();
        toolbar = setUpToolBar();
        this.tree = new MibTree();
        tree.setMinimumSize(new Dimension(140,100));
        tree.setPreferredSize(new Dimension(200,300));

        // Tree on the left and details on the right, with the divider starting 165 pixels from the
        // left edge.
        JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, rightpane);
        splitpane.setDividerSize(7);
        splitpane.setDividerLocation(165);

        //Create the Text Area
        text = new JTextArea("We'll display MIB node information here", 16, 70);
        text.setEditable(false);
        text.setLineWrap(true);

        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        // One constraints object serves all four cells; GridBagLayout.setConstraints copies it, so
        // each cell keeps its own values. That is why weightx, gridx, gridy and insets are
        // reassigned before every call, while fill stays BOTH throughout.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH; 
        JLabel oidlabel=new JLabel("OID ");
        // Labels take weight 0 so any extra width goes to the text fields in column 1.
        gbc.weightx=0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets=new Insets(5,0,5,0);
        gridbag.setConstraints(oidlabel, gbc);
        panel.add(oidlabel);
        oidField = new JTextField();
        gbc.weightx=1.0;                   //request any extra horizontal space
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets=new Insets(5,0,5,5);
        gridbag.setConstraints(oidField, gbc);
        panel.add(oidField);
        JLabel stroidlabel=new JLabel("String OID");
        gbc.weightx=0.0;
        gbc.gridx = 0;         //start of the next row 
        gbc.gridy = 1;
        gbc.insets=new Insets(5,0,5,0);
        gridbag.setConstraints(stroidlabel, gbc);
        panel.add(stroidlabel);
        stroidField = new JTextField();
        // Display-only, unlike oidField; it is filled from the tree selection and read back by
        // getStringObjectID.
        stroidField.setEditable(false);
        gbc.weightx=1.0;                   //request any extra horizontal space
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets=new Insets(5,0,5,5);
        gridbag.setConstraints(stroidField, gbc);
        panel.add(stroidField);

        JScrollPane scrollPane = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        rightpane.setLayout(new BorderLayout());
        rightpane.add(panel,BorderLayout.NORTH);
        rightpane.add(scrollPane,BorderLayout.CENTER);
        rightpane.setMinimumSize(new Dimension(300,300));
        rightpane.setPreferredSize(new Dimension(400,300));

        //setting up layout managers
        this.setLayout(new BorderLayout());

        //adding the components to this panel
        this.add (toolbar, BorderLayout.NORTH);
        this.add (splitpane, BorderLayout.CENTER);

        //Setting up the listeners for the tree
        TreeSelectionListener treeSelectionListener = new TreeSelectionListener () {
            // Only a NodeData node whose user object is a MibNode updates the right side; any
            // other selection leaves the previous details showing.
            public void valueChanged(TreeSelectionEvent selectionEvent) 
            {
                TreePath treePath = selectionEvent.getPath();
                Object treenode=treePath.getLastPathComponent();
                if (treenode instanceof NodeData)
                {
                    Object userObject=((NodeData)treenode).getUserObject();
                    if (userObject instanceof MibNode)
                    {
                        MibNode mn = (MibNode) userObject;
                        text.setText(mn.toTagString());
                        oidField.setText(mn.getNumberedOIDString());
                        stroidField.setText(mn.getOIDString());
                        // Caret offset 1 brings the view back near the top. setCaretPosition
                        // throws IllegalArgumentException when the text is shorter than one
                        // character, and that is ignored here.
                        try{text.setCaretPosition(1);}catch(IllegalArgumentException iae){}
                        catch(Exception exception){}
                    }
                }
            }
        };

        // The listener goes on the inner tree component reached through tree.tree, not on the
        // MibTree wrapper.
        tree.tree.addTreeSelectionListener(treeSelectionListener);
        // Row 0 is the root, so its first level of children is visible at startup.
        tree.tree.expandRow(0); //To expand the first node in the tree
    }

    /**
     * Filled by setUpToolBar in label order, one slot per button.
     */
    JButton[] buttons=new JButton[2];
    /**
     * The four arrays are parallel and indexed alike. A false flag would put a line separator
     * before that button, and every button reports to this panel's actionPerformed.
     */
    ToolBar setUpToolBar()
    {
        String buttonLabels[] = { "Load MIB", "UnLoad MIB"};
        String buttonToolTips[] = { "Load MIB Module", "UnLoad MIB Module(s)"};
        String buttonIconFiles[] = { "loadmib.png", "unloadmib.png"};
        boolean buttonFlags[] = {true,true};
        ImageIcon buttonIcons[]=null;
        buttonIcons=createImageIcon(buttonIconFiles);

        ToolBar tb= new ToolBar (false);

        for (int i=0; i < buttonIcons.length; i++)
        {
            if (!buttonFlags[i]) tb.addLineSeparator();
            buttons[i] = tb.addButton(buttonLabels[i], buttonIcons[i], buttonToolTips[i]);
            buttons[i].addActionListener(this);
        }
        return tb;
    }

    /**
     * Reads each image from the images/ folder relative to this class's package. The result keeps
     * the input's length; a missing resource or unreadable image is swallowed and leaves that slot
     * null, so callers must accept null icons.
     */
    ImageIcon[] createImageIcon(String[] icons)
    {
        ImageIcon[] imageIcons=new ImageIcon[icons.length];
        String imagepath = new String("images" + "/"); 
        for (int i=0; i<icons.length;i++)
        {
            try
            {
                try (InputStream in = getClass().getResourceAsStream(imagepath+icons[i]))
                {
                    BufferedImage icon = ImageIO.read(in);
                    imageIcons[i] = new ImageIcon(icon);
                }
            }
            catch(Exception e){ }
        }
        return imageIcons;
    }

    /**
     * Created on the first Load MIB click and shown again on later clicks instead of being
     * rebuilt.
     */
    LoadDialog load=null;
    /**
     * Compares the action command with the same strings used as button labels in setUpToolBar.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("Load MIB"))
        {
            //Loading the specified Mibs
            if (load == null)
            {
              Frame currentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
                if(currentFrame == null)
                {
                    currentFrame = new Frame();
                }
                // The dialog gets this panel's MibTree and an empty Vector, and is placed at 50,50
                // with size 450 by 200.
                load = new LoadDialog(tree,"Load Mib Dialog",new Vector());
                load.setBounds(50,50,450,200);
            }
            load.setVisible(true);
        }
        else if(e.getActionCommand().equals("UnLoad MIB"))
        {
            try
            {
                //Unloading the selected Mibs
                if (tree != null)
                {
                    // Only the single selected module is deleted, looked up by its name. With no
                    // selection nothing is removed, but the three display fields are still
                    // cleared.
                    if (tree.getSelectedMibModule() != null)
                        tree.deleteMib(tree.getSelectedMibModule().getName());
                    text.setText("");
                    oidField.setText("");
                    stroidField.setText("");
                }
            }
            catch(Exception ee)
            {
                logErrorMessage("Unloading MibModule(s) Failed: "+ee);
            }
        }
    }

    /**
     * This method returns the <code>MibTree</code> associated with this 
     * <code>MibTreeComponent</code>.
     */
    public MibTree getTree()
    {
        return tree;
    }

    /**
     * This method returns the selected <code>MibModule</code> in the 
     * <code>MibTree</code> associated with this <code>MibTreeComponent</code>.
     */
    public MibModule getSelectedModule()
    {
        return this.tree.getSelectedMibModule();
    }

    /**
     * This method returns the selected <code>MibModule</code>s in the 
     * <code>MibTree</code> associated with this <code>MibTreeComponent</code>.
     */
    public MibModule[] getSelectedModules()
    {
        return this.tree .getSelectedMibModules();
    }

    /**
     * This method returns the <code>MibModule</code>s of the 
     * <code>MibTree</code> associated with this <code>MibTreeComponent</code>
     * as a <code>String</code>.
     */
    public String getMibModules()
    {
        return this.tree.getMibModules();
    }

    /**
     * This method returns the <code>Numeric SnmpOID</code> that is selected and specified in the
     * <code>JTextField</code> associated with this <code>MibTreeComponent</code>.
     */
    public String getNumericObjectID()
    {
        // Parses the field through the tree's mibOps and looks up the matching node; a blank field
        // returns null. A scalar node's OID not already ending in ".0" gets ".0" appended, so a
        // scalar printing as 1.3.6.1.2.1.1.3 becomes 1.3.6.1.2.1.1.3.0. Other nodes, or OIDs
        // already ending in ".0", return the SnmpOID's own string form. Any exception is logged
        // and yields null.
        try
        {
            String oid=oidField.getText();
            if (oid == null || oid.trim().equals(""))
                return null;
            SnmpOID snmpoid=tree.mibOps.getSnmpOID(oid);
            MibNode mn = tree.mibOps.getMibNode(snmpoid);
            String objectID=snmpoid.toString();
            if(mn!=null && mn.isScalar() && !objectID.endsWith(".0"))
                return objectID+".0";
            else
                return objectID;
        }
        catch(Exception e)
        {
            logErrorMessage("Error getting OID: "+e);
        }
        return null;
    }

    /**
     * This method returns the <code>String SnmpOID</code> 
     * that is selected and specified in the
     * <code>JTextField</code> associated with this <code>MibTreeComponent</code>.
     */
    public String getStringObjectID()
    {
        // Unlike getNumericObjectID, this returns the field's own text, not the parsed SnmpOID's
        // string. The parse is used only to find the node and test whether it is scalar, in which
        // case ".0" is appended unless already present.
        try
        {
            String oid=stroidField.getText();
            if (oid == null || oid.trim().equals(""))
                return null;
            boolean scalar = false;
            SnmpOID snmpoid=tree.mibOps.getSnmpOID(oid);
            MibNode mn = tree.mibOps.getMibNode(snmpoid);
            if(mn!=null && mn.isScalar() && !oid.endsWith(".0"))
                scalar = true;
            if(!scalar)
                return oid;
            else
                return oid+".0";
        }
        catch(Exception e)
        {
            logErrorMessage("Error getting OID: "+e);
        }
        return null;
    }

    /**
     * Sends through LogManager when it reports log clients, otherwise prints to standard error;
     * logInfoMessage follows the same rule with standard output.
     */
    void logErrorMessage(String message)
    {
        if(LogManager.getLogClients() != null)
            LogManager.logErrorMessage(message);
        else
            System.err.println(message);
    }

    void logInfoMessage(String message)
    {
        if(LogManager.getLogClients() != null)
            LogManager.logInfoMessage(message);
        else
            System.out.println(message);
    }
}
