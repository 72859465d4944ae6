/*
 * Shows a window describing one MIB entry (a node, a textual convention or a trap) and keeps it in
 * step with the user's choices. The constructor builds and shows the window, then wires the combo
 * box, the close button and the window's close action to this object. setMibOperations must be
 * called before a MibNode is described, because notification objects and table indexes are looked
 * up through it. For a leaf node the combo box lists its siblings, and picking one feeds back into
 * setMibNodeDescription through itemStateChanged. The state flag keeps the refill from triggering
 * further events.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.mibs.NotificationType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * this is a utility class for displaying information about a particular node
 * in Mib
 */

public class MibDescription implements ItemListener, ActionListener {
    /**
     * Window whose fields are filled in. It is set to null once the window is closed by the close
     * button or the frame, so the describe methods must not be called on this instance afterwards.
     */
    MibDescriptionUI descrui;

    boolean state = false;//keeps itemStateChanged() from reacting while the combo box is refilled
    MibOperations mibOperations = null;
    String description = "";
    /**
     * Scratch tokenizers and buffer reused by each call that normalises a description's
     * whitespace.
     */
    StringTokenizer st = null;
    StringTokenizer spaceToken = null;
    StringBuffer sb = null;
    Vector siblings = null;
    /**
     * When true, it forces the sibling combo box to be refilled on the next leaf display even if
     * state is already true.
     */
    boolean selectionChanged = false;
    /**
     * Static, so it is shared by every instance: set true when a window is built and false when
     * any window is closed.
     */
    static boolean visibilitystate = false;

    public MibDescription() {
        if (descrui == null) {
            descrui = new MibDescriptionUI();
        }
        // Size and centring are applied before the window is shown, so it appears at its final
        // place.
        descrui.setIconImage(createImageIcon("describe.png").getImage());
        descrui.setSize(450, 490);

        Utils.centerWindow(descrui);
        descrui.setVisible(true);
        descrui.JComboBox1.addItemListener(this);
        descrui.closebutton.addActionListener(this);
        descrui.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                descrui.dispose();
                descrui = null;
                visibilitystate = false;
            }
        });
        visibilitystate = true;
    }

    /**
     * Resolves images/ plus the file name relative to this class's package on the classpath. Any
     * read failure is swallowed, which leaves the image null.
     */
    ImageIcon createImageIcon(String filename) {
        String path = "images/";
        BufferedImage bimg = null;
        try (InputStream in = getClass().getResourceAsStream(path + filename)) {
            bimg = ImageIO.read(in);
        } catch (Exception e) {
            //ignore
        }
        return new ImageIcon(bimg);
    }

    /**
     * Fills every field from the node, resets the fields that do not apply, and repopulates the
     * sibling combo box when the node is a leaf.
     */
    public void setMibNodeDescription(MibNode node) {

        descrui.nodetxt.setText(node.toString());
        descrui.pathtxt.setText(node.getOIDString());
        descrui.pathtxt.setCaretPosition(0);
        descrui.objectidtxt.setText(node.getNumberedOIDString());
        descrui.objectidtxt.setCaretPosition(0);
        descrui.moduletxt.setText(node.getModuleName());
        if (node.getSyntax() != null) {
            descrui.syntaxtxt.setText(node.getSyntax().getDescription());
            descrui.syntaxtxt.setCaretPosition(0);
        }
        else {
            descrui.syntaxtxt.setText("");
        }
        descrui.statustxt.setText(node.getStatus());
        descrui.accesstxt.setText(node.printAccess());
        descrui.macrotxt.setText(node.getMacroType());
        descrui.referencetxt.setText(node.getReference());
        descrui.defvaltxt.setText(node.getDefval());
        Vector v = null;
        String indexes = " ";

        if (node != null) {
            // Resolves the node's name to an OID and asks mibOperations whether it is a
            // notification; only then is the objects field filled.
            NotificationType nT = mibOperations.getNotificationType(mibOperations.getSnmpOID(node.toString()));
            if (nT != null) {            //If notification type
                v = new Vector();
                v = nT.getObjects();
                // Joins the notification objects after the leading space, with the separator only
                // between items; objects A and B give " A ,  B".
                for (int i = 0; i < v.size(); i++) {
                    if (i == v.size() - 1) {            //To prevent unnecessary comma
                        indexes = indexes + v.get(i);
                    }
                    else {
                        indexes = indexes + v.get(i) + " ,  ";
                    }
                }
            }
        }
        descrui.objectstxt.setText(indexes);

        MibNode leaf = null;

        // A table or entry takes its indexes from its next leaf node, and a column uses itself;
        // any other node gets an empty index field.
        if (node.isTableEntry() || node.isTable())
            leaf = node.getNextLeafNode();
        else if (node.isTableColumn())
            leaf = node;

        if (leaf != null) {
            descrui.indextxt.setText("");
            v = leaf.getIndexes(mibOperations);
            if (v != null) {
                String indetxtstr = "";

                if (v.size() > 0) {

                    descrui.indextxt.setText(v.elementAt(0).toString());

                    // The first index is written directly and each later one is prefixed by three
                    // spaces; indexes A and B give "A   B".
                    for (int i = 1; i < v.size(); i++) {
                        indetxtstr += "   " + v.elementAt(i).toString();
                    }

                    descrui.indextxt.setText(descrui.indextxt.getText() + indetxtstr);
                    descrui.indextxt.setCaretPosition(0);

                }

            }
        }
        else {
            descrui.indextxt.setText("");
        }

        if (node.isLeaf()) {

            siblings = new Vector();
            // Siblings are the children of the parent, so the node itself is among them and can be
            // selected below.
            siblings = node.getParent().getChildList();

            if (selectionChanged) {
                state = false;
            }

            // Refilling fires item events, but state is false during the refill, so
            // itemStateChanged ignores them; state becomes true only after the node is selected.
            if (state == false) {

                if (descrui.JComboBox1.getItemCount() != 0)
                    descrui.JComboBox1.removeAllItems();

                for (int i = 0; i < siblings.size(); i++) {
                    descrui.JComboBox1.addItem(siblings.elementAt(i));
                } //for

                descrui.JComboBox1.setSelectedItem(node);

                state = true;
            } //if
        } //if
        else {
            // Leaving a leaf clears the combo box and resets state, so the next leaf always gets a
            // fresh sibling list.
            state = false;
            if (descrui.JComboBox1.getItemCount() != 0)
                descrui.JComboBox1.removeAllItems();
        }

        description = node.getDescription();

        if (description == null) {
            descrui.descrtxt.setText("");
        }
        else if (description != null) {

            // Splits on newlines, then on whitespace, and rejoins every word with single spaces
            // after a leading space; "Line one\n   two" becomes " Line one two ".
            st = new StringTokenizer(description, "\n");
            sb = new StringBuffer(" "); //it is important to provide the space

            while (st.hasMoreTokens()) {
                spaceToken = new StringTokenizer(st.nextToken());
                while (spaceToken.hasMoreTokens()) {
                    sb.append(spaceToken.nextToken() + " ");
                }
            }
            if (sb != null) {
                description = new String(sb);
            }
            // The text area is seeded with one space and the normalised text is appended, so the
            // shown text starts with two spaces.
            descrui.descrtxt.setText(" ");
            descrui.descrtxt.setLineWrap(true);
            descrui.descrtxt.append(description); //text area
            descrui.descrtxt.setCaretPosition(0);
        }

    }

    /**
     * Handles textual conventions and traps, which have no OID path, module or combo box siblings;
     * those fields are blanked and the combo box is emptied. Other node data leaves the window
     * unchanged.
     */
    public void setMibNodeDescription(NodeData nd) {
        if (nd.isMibTC()) {

            state = false;
            if (descrui.JComboBox1.getItemCount() != 0)
                descrui.JComboBox1.removeAllItems();

            descrui.nodetxt.setText(" ");
            descrui.pathtxt.setText(" ");
            descrui.macrotxt.setText(" ");
            descrui.moduletxt.setText(" ");
            descrui.defvaltxt.setText(" ");
            descrui.objectidtxt.setText(" ");

            descrui.syntaxtxt.setText(nd.mibTC.getSyntax().getDescription());
            descrui.syntaxtxt.setCaretPosition(0);
            descrui.accesstxt.setText(" ");
            descrui.statustxt.setText(nd.mibTC.getStatus());
            descrui.referencetxt.setText(" ");
            descrui.indextxt.setText("");
            description = nd.mibTC.getTCDescription();
            if (description != null) {
                st = new StringTokenizer(description, "\n");

                sb = new StringBuffer(" "); //space has to be there
                while (st.hasMoreTokens()) {
                    // Splitting only on spaces and tabs keeps any carriage return inside a word,
                    // unlike the default delimiters used for MibNode descriptions.
                    spaceToken = new StringTokenizer(st.nextToken(), " \t");
                    while (spaceToken.hasMoreTokens()) {
                        sb.append(spaceToken.nextToken() + " ");
                    }
                }

                if (sb != null) {
                    description = new String(sb);
                }

                descrui.descrtxt.setLineWrap(true);
                // setText replaces the content, so this text keeps just the single leading space
                // from the buffer.
                descrui.descrtxt.setText(description);
                descrui.descrtxt.setCaretPosition(0);

            }
            else {
                descrui.descrtxt.setText("");
            }
        }
        else if (nd.isMibTrap()) {
            state = false;
            if (descrui.JComboBox1.getItemCount() != 0)
                descrui.JComboBox1.removeAllItems();

            descrui.nodetxt.setText(" ");
            descrui.pathtxt.setText(" ");
            descrui.moduletxt.setText(" ");
            descrui.macrotxt.setText(" ");
            descrui.defvaltxt.setText(" ");
            descrui.objectidtxt.setText(" ");
            descrui.syntaxtxt.setText("");
            descrui.accesstxt.setText(" ");
            descrui.statustxt.setText(" ");
            descrui.referencetxt.setText(" ");
            descrui.indextxt.setText("");

            description = nd.mibTrap.getDescription();
            if (description != null) {
                st = new StringTokenizer(description, "\n");

                sb = new StringBuffer(" ");
                while (st.hasMoreTokens()) {
                    spaceToken = new StringTokenizer(st.nextToken(), " \t");
                    while (spaceToken.hasMoreTokens()) {
                        sb.append(spaceToken.nextToken() + " ");
                    }
                }

                if (sb != null) {
                    description = new String(sb);
                }

                descrui.descrtxt.setLineWrap(true);
                descrui.descrtxt.setText(description);
                descrui.descrtxt.setCaretPosition(0);

            }
            else {
                descrui.descrtxt.setText("");
            }
        }
    }

    public void setMibOperations(MibOperations mibOperations) {
        this.mibOperations = mibOperations;
    }

    /**
     * Reacts only after a refill has finished. state is cleared first so the nested call refills
     * the combo box with the selected node's siblings and selects it, and then it is set back to
     * true.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (state == true) {
            state = false;
            setMibNodeDescription((MibNode)descrui.JComboBox1.getSelectedItem());
            state = true;
        }
    }

    /**
     * Triggered by the close button; it does the same teardown as closing the window, and the null
     * check makes a repeated click a no-op.
     */
    public void actionPerformed(ActionEvent ae) {
        if (descrui != null) {
            descrui.setVisible(false);
            descrui.dispose();
            descrui = null;
            visibilitystate = false;
        }
    }

}
