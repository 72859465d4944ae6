/*
 * Lets the user name a level and tick or clear the levels and sub-levels shown in a tree of check
 * boxes, then writes that tree to a level configuration file. The tree is read from
 * levelProperties, where each key maps to a "name#flag|name#flag|" string that lists one node's
 * children; customTreeNodes and createTree turn those strings into LevelInfo nodes, and
 * setLevelProperty must be called before them. Clicks on the tree toggle a node's flag and push
 * the new state down its subtree. The OK handler turns the tree back into the same strings through
 * updatePropertiesSettings and saves them either with XmlDumpConfig to a local path or through the
 * applet client's saveFile.
 */
package com.adventnet.snmp.ui;

import com.adventnet.builder.xmlparser.ParseHolder;
import com.adventnet.builder.xmlparser.XmlDumpConfig;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
Dialog for defining a user level. Shows the levels as a tree of check boxes
and saves the chosen settings as a level configuration file.
*/
class CustomizeLevel extends JDialog implements MouseListener
{
    /**
     * Only packs the dialog; the components are built later, when setVisible(true) calls init.
     */
    public CustomizeLevel()
	{
		pack();
	}
    //--------------------------------------------------------------------------
    /**
       constructor bean with argument passed as applet.
    */
    public CustomizeLevel(Applet aApplet) 
    { 
        // Keeps the applet, so getParameter reads applet parameters and the OK handler takes the
        // saveFile branch instead of writing a local file. init still runs only on
        // setVisible(true).
        applet = aApplet;
		pack();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
	/**
	 * Takes the applet from snmptasks.browser and builds the GUI at once. Because init copies
	 * levelName into the text field here, a later setLevelName call does not change what the field
	 * shows.
	 */
	public CustomizeLevel(SnmpTasks stasks,JComboBox jcUserDefined)
	{
		snmptasks = stasks;
		userDefinedCombo = jcUserDefined;
		applet = snmptasks.browser.applet;
		this.init();
	}
    
    //-------------------------------------------------------------------------
    /**
       marks the dialog as no longer running.
     */
    public void stop() 
    {
        // Only clears the running flag; nothing else reads it in this class.
        if (running == false) return;
        running = false;
    }
	
	public void start()
	{
        if (running) return;   
        running = true;
    }
    
    /**
       Instantiates internal components, lays them out and sets all default
       properties. Runs only once.
    */
    public void init() {
        // setVisible(true) calls init each time, so this guard keeps the components from being
        // built twice.
        if (initialized) return;
        // The preferred size is read before any component is added, so the fixed offsets set most
        // of the dialog's starting size.
        setSize(getPreferredSize().width + 217,getPreferredSize().height + 377);
		this.setTitle(SnmpUtils.getString("CustomizeLevel"));
        Container cframe = this.getContentPane ();
        cframe.setLayout(new BorderLayout());
    
		// initVariables must run first because the later steps use the components it creates. Any
		// exception skips the remaining steps, but initialized is still set, so init is not
		// retried.
		try { 
            initVariables(); 
            setUpGUI(cframe);
            setUpProperties();
			setUpConnections();
        } catch(Exception e) {
            showStatus(SnmpUtils.getString("Error in init method"),e);
        }

        initialized = true;
        // Opens row 0, the root, so that its children, the top-level levels, show when the dialog
        // appears.
        customTree.expandRow(0);
	}
    
    /**
     * Reads the parameter from the applet when one was given, otherwise from Utility.getParameter,
     * and casts that result to String.
     */
    public String getParameter(String name)
	{
        String norder = null;
        if(applet !=null)
            norder = applet.getParameter(name);
        else
            norder = (String)com.adventnet.apiutils.Utility.getParameter(name);
		return norder;
	}
    
	/**
	 * Set at the end of init, even after a setup failure, so that later calls to init return at
	 * once.
	 */
	private boolean initialized=false;
    private Applet applet = null;
    private boolean running=false;
 
    //Starting the member variables
    //
    JPanel Top= null;
    JPanel JPanel1 = null;
	JPanel JPanel2 = null;
    JScrollPane JScrollPane1 = null;
    JTree customTree = null;
    JTextField levelField = null;
    JLabel JLabel1 = null;
    JPanel JPanel3 = null;
    JButton okButton = null;
    JButton cancelButton = null;
       
    //Instantiating the local reference variables
    GridBagConstraints cons = new GridBagConstraints();
    Insets inset;
    DefaultListModel mibFileModel;
    DefaultListModel loadFileModel;
    DefaultTreeModel customTreeModel;
    DefaultMutableTreeNode top;
    TreeCellRenderer defaultCellRenderer;
	/**
	 * Holds the key to "name#flag|" strings that the tree is built from. The OK handler clears
	 * this same table and refills it from the current tree before saving.
	 */
	Hashtable levelProperties;
    String levelName = "";
    /**
     * Directory prefix for the file written when there is no applet; setPath sets it, and the
     * level name and status are appended to it.
     */
    String path;
    /**
     * Appended after an underscore to the level name to form the saved file's name.
     */
    String status = "";
    /**
     * Start and end of the XML that the applet branch builds by hand, using the same Configuration
     * and DefaultSettings names that the other branch passes to XmlDumpConfig.
     */
    private final String xmltext  = "<Configuration conversionType=\"Hash\">\n" + 
         "<DefaultSettings>";
    private final String xmltext1 = "</DefaultSettings>\n" +
    "</Configuration>" +"\n";
    SnmpTasks snmptasks;
    JComboBox userDefinedCombo = null;
    /**
     * When true, OK checks the name against the combo and adds it there before saving; when false,
     * both steps are skipped.
     */
    boolean isAdd = true;
    
    public void setProperties(Properties someProps)
 	{
		
	}
	
	public void initVariables()
	{
        
         Top= new JPanel();
         JPanel1 = new JPanel();
         JPanel2 = new JPanel();
         JScrollPane1 = new JScrollPane();
         customTree = new JTree();
		 
		 levelField = new JTextField();
		 JLabel1 = new JLabel();
         JPanel3 = new JPanel();
         okButton = new JButton();
         cancelButton = new JButton();

		// Copies levelName into the field, so setLevelName only has an effect if it is called
		// before init.
		levelField.setText(levelName);
		customTree.setShowsRootHandles(true);
    
}
    
	 /**
	  * Fills the one shared cons object before each add. GridBagLayout copies the constraints when
	  * a component is added, so reusing cons does not change components added earlier.
	  */
	 public void setConstraints(int x,int y, int w, int h, double wx, double wy,
     int anchor,int fill,Insets inset,int padx, int pady){

        this.cons.gridx = x;
        this.cons.gridy = y;
        this.cons.gridwidth = w;
        this.cons.gridheight = h;
        this.cons.weightx = wx;
        this.cons.weighty = wy;
        this.cons.anchor = anchor;
        this.cons.fill = fill;
        this.cons.insets = inset;
        this.cons.ipadx = padx;
        this.cons.ipady = pady;
    }
    
    public void setUpGUI(Container container)
	{
        container.add(this.Top,BorderLayout.CENTER);
        Top.setLayout(new GridBagLayout());
        
        inset = new Insets(0,0,0,0);
        this.setConstraints(0,0,1,1,0.1,0.1,GridBagConstraints.WEST,
            GridBagConstraints.BOTH,this.inset,0,0);
        Top.add(JPanel1,cons);
        
         JPanel1.setLayout(new GridBagLayout());
        
        //JPanel2 inside JPanel1
        inset = new Insets(0,0,0,0);
        this.setConstraints(0,0,1,1,0.1,0.1,GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,this.inset,0,0);
        JPanel1.add(JPanel2,cons);
        
         JPanel2.setLayout(new GridBagLayout());
        
       
        
        //Panel ScrollPane 1 
        inset = new Insets(5,5,0,0);
        // The tree's scroll pane goes below the label and the name field and spans both of their
        // columns. It is the only cell with weights, so it takes up the extra space.
        this.setConstraints(0,1,2,2,0.1,0.1,GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,this.inset,0,0);
        JPanel2.add(JScrollPane1,cons);
        JScrollPane1.getViewport().add(customTree);
        
        inset = new Insets(5,5,0,0);
        this.setConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,this.inset,0,3);
         JPanel2.add(levelField,cons);
      
          inset = new Insets(5,0,0,0);
        this.setConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,
            GridBagConstraints.NONE,this.inset,0,0);
        JPanel2.add(JLabel1,cons);
        
		 //Panel JPanel3 
        inset = new Insets(0,0,0,0);
        this.setConstraints(0,1,1,1,0,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,this.inset,0,0);
       // The button row sits under JPanel2 in JPanel1 and stretches only horizontally.
       JPanel1.add(JPanel3,cons);
        
         //Add the buttons to JPanel3
		JPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
  		JPanel3.add(okButton);
        JPanel3.add(cancelButton);
		   
    }
    
    public void setUpConnections()
	{
		// Called last in init, so the buttons respond only after the components exist and have
		// their properties set.
		okButton_okButton_conn okButton_okButton_connListener = new okButton_okButton_conn();
		okButton.addActionListener(okButton_okButton_connListener);
		
		cancelButton_cancelButton_conn cancelButton_cancelButton_connListener = new cancelButton_cancelButton_conn();
		cancelButton.addActionListener(cancelButton_cancelButton_connListener);
	}

    /**
     * Reports only to standard output; the user sees nothing.
     */
    public void showStatus(String status){
        System.out.println("Internal Error :" + status); 
    }
    
    public void showStatus(String s,Exception e){
        System.out.println("Internal Error :" + s); 
        e.printStackTrace();
    }
    
  /**
   * This method fills the given DefaultMutableTreeNode from the level properties.
   * It reads the settings for each given key, creates the LevelInfo objects for
   * them and hence creates the appropriate tree.
   */
   public void customTreeNodes(DefaultMutableTreeNode aTop,String[] testValues)
	{
		
		// Each given key, such as the "Levels" key that OK writes, names a "name#flag|" list. Each
		// token becomes a child of aTop, and createTree recurses from there.
		for(int i = 0;i<testValues.length;i++)
		{
			String setSetting = ParseHolder.getString(testValues[i],levelProperties,"");
			StringTokenizer st = new StringTokenizer(setSetting,"|");
			while(st.hasMoreTokens())
			{
				createTree(aTop, st.nextToken());
			}
		}
		
	}
	
   /**
    * It parses through the levelInfo string and from the same
    * creates the appropriate nodes in the tree.
    */
   public void createTree(DefaultMutableTreeNode aTop,String levelInfo)
   {
		// A token must contain '#'. For "Admin#true", the node's name is "Admin" and its flag is
		// "true"; a token without '#' makes the second nextToken throw NoSuchElementException.
		StringTokenizer st1 = new StringTokenizer(levelInfo,"#");
			String splitInfo = st1.nextToken();
			DefaultMutableTreeNode infoNode = new DefaultMutableTreeNode(new LevelInfo(splitInfo,st1.nextToken()));
			aTop.add(infoNode);
			// The node's own name is then looked up as a key for its children. An empty string
			// gives the tokenizer no tokens, so that node stays a leaf.
			String testSettings = ParseHolder.getString(splitInfo,levelProperties,"");
			if(testSettings == null) return;
			 
			StringTokenizer st4 = new StringTokenizer(testSettings,"|");
			while(st4.hasMoreTokens())
			{
				// Recurses depth first, so children are added in the order their tokens appear,
				// which is the order updatePropertiesSettings writes them.
				createTree(infoNode, st4.nextToken());
			}
	
	}
   
    /**
     * This method sets the component properties, creates the renderer of the tree
     * and also adds a mouseListener.
     */ 
    public void setUpProperties()
    {
    
		  
		try {
            JPanel2.setBorder(new TitledBorder(new EtchedBorder
			(EtchedBorder.RAISED),SnmpUtils.getString("User Defined Level"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.TOP,
			new Font("Dialog", Font.PLAIN, 12),new Color(-16764109)));
        } catch (Exception exc){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ JPanel2,exc);
            }
			
		try {
            customTree.setBackground(new Color(-3355444));
        } catch (Exception exc){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ customTree,exc);
            }
              
          // The default renderer must be read before it is replaced; otherwise the delegation to
          // it in SettingsCellRenderer would call the new renderer itself.
          defaultCellRenderer = customTree.getCellRenderer();
          SettingsCellRenderer rend = new SettingsCellRenderer();
          customTree.setCellRenderer(rend);
		  // The dialog handles clicks on the tree itself through mouseClicked, since the check
		  // boxes are only painted and do not receive events.
		  customTree.addMouseListener(this);
           		
        try {
            JLabel1.setForeground(new Color(-16764109));
            JLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
            JLabel1.setText(SnmpUtils.getString(" Level Name"));
        } catch (Exception exc){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ JLabel1,exc);
            }
		
        try {
            okButton.setText(SnmpUtils.getString("Ok"));
            okButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		    okButton.setLabel(SnmpUtils.getString("OK"));
        } catch (Exception exc){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ okButton,exc);
            }
								
		try {
            cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
            cancelButton.setText(SnmpUtils.getString("Cancel"));
        } catch (Exception exc){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ cancelButton,exc);
            }
        // Makes both buttons three pixels taller than their computed preferred height.
        cancelButton.setPreferredSize(new Dimension(cancelButton.getPreferredSize().width + 0,
        cancelButton.getPreferredSize().height + 3));
        okButton.setPreferredSize(new Dimension(okButton.getPreferredSize().width + 0,
        okButton.getPreferredSize().height + 3));
         
     }
    /**
     * custom TreeCellRenderer class.
     * Inherits JCheckBox and implements the TreeCellRenderer interface.
     */
	 public class SettingsCellRenderer extends JCheckBox implements TreeCellRenderer 
     {
       public SettingsCellRenderer() { }

        /**
         * Shows LevelInfo nodes as check boxes; other nodes use the default renderer.
         */
	
       public Component getTreeCellRendererComponent(JTree tree,
            Object obj, boolean isSelected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) 
		{
				
			 // Every node in this tree must be a DefaultMutableTreeNode, or this cast throws
			 // ClassCastException.
			 Object o = ((DefaultMutableTreeNode)obj).getUserObject();
			 if(o instanceof LevelInfo)
			 {
				// One JCheckBox is reused for every row, so text, check state and background are
				// reset on each call. Underscores show as spaces, so "Read_Only" is drawn as "Read
				// Only".
				this.setText(((LevelInfo)o).toString().replace('_',' '));
				this.setSelected(((LevelInfo)o).isSelected());
				this.setBackground(new Color(-3355444));
       			return this;
			 }
             else
             {
                // Nodes without a LevelInfo, such as the root holding a String, are drawn with the
                // renderer saved in setUpProperties.
                return (defaultCellRenderer.getTreeCellRendererComponent(tree,obj,isSelected,expanded,leaf,row,hasFocus));
             }
		}
    }
    	
   //MouseListener methods 
   
   /**
    * Mouse Handling
    */

   public void mouseClicked(MouseEvent me)
   {
			  
		TreePath tp;
		JTree tree = null;
        // Returns null when the click is below or beside every row, and then nothing changes. A
        // click anywhere on a row toggles it, not only a click on the box.
        tp = customTree.getPathForLocation(me.getX(), me.getY());
	if (tp != null) {
		     Object obj = tp.getLastPathComponent();
			 Object o = ((DefaultMutableTreeNode)obj).getUserObject();
			 tree = (JTree)me.getSource();
			 if(o instanceof LevelInfo){
				//if this is a leaf node, toggle its status and quit
				if ( tree.getModel().isLeaf( obj ) ) {
					 ( (LevelInfo) o ).toggleSelection();
  					 TreeCellRenderer r = tree.getCellRenderer();
					 Component c = r.getTreeCellRendererComponent(tree, obj, true, false, true, 0, true);
				 }
				else {
                    ( (LevelInfo) o ).toggleSelection();
	                 TreeCellRenderer r = tree.getCellRenderer();
 					 Component c = r.getTreeCellRendererComponent(tree, obj, true, false, true, 0, true);
					 // A parent's new state is copied to all of its descendants, so ticking a
					 // level ticks its whole subtree.
					 changeStatusOfSubTree(obj,tree);
				  } 
		     }
            // Needed because changing a LevelInfo flag does not notify the tree model, so the rows
            // would otherwise show the old state.
            customTree.repaint();
		 }	 
	}
	
	public void mousePressed(MouseEvent e) { }
   	public void mouseReleased(MouseEvent e) { }
   	public void mouseEntered(MouseEvent e) { }
   	public void mouseExited(MouseEvent e) { }
  	
	/**
	 * Updates the selection of all nodes below the given node from its state.
	 * @param obj the parent node
	 * @param tree the tree holding the node
	 */
	 private void changeStatusOfSubTree(Object obj,JTree tree)
	 {
	 	DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)obj;
		
		// The tree's model must be a DefaultTreeModel, or this cast throws ClassCastException.
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		int childCount = treeModel.getChildCount(obj);
		for(int i = 0 ;i < childCount ;i++)
		{
			Object child = treeModel.getChild(obj,i);
			// Every node below a LevelInfo node must also hold a LevelInfo.
			LevelInfo li = (LevelInfo)((DefaultMutableTreeNode)child).getUserObject();
			if(treeModel.isLeaf(child))
			{
				// The parent was toggled just before this runs, so each child follows its new
				// state: a selected parent selects the whole subtree, while an unselected parent
				// always clears the whole subtree.
				if(((LevelInfo)((DefaultMutableTreeNode)obj).getUserObject()).isSelected()) {
				   li.setSelection(true) ;
				   }
				else{
				   li.setSelection(false);
				  } 
				TreeCellRenderer r = tree.getCellRenderer();
				Component c = r.getTreeCellRendererComponent(tree, child, true, false, true, 0, true);
		   }							   
			 else {
				 if(((LevelInfo)((DefaultMutableTreeNode)obj).getUserObject()).isSelected()) {
                    li.setSelection(true);
				 }
				 else {
					 li.setSelection(false);
				     } 
				 TreeCellRenderer r = tree.getCellRenderer();
				 Component c = r.getTreeCellRendererComponent(tree, child, true, false, true, 0, true);
				 // Recurses only into non-leaf children, after setting the child itself, so the
				 // whole subtree ends up with the top node's state.
				 changeStatusOfSubTree(child,tree);
			  }
		}	
	}
	/**
	 * Class LevelInfo
	 */
	private class LevelInfo
	{
		String levelName;
		/**
		 * The flag is kept as the text read from the settings string rather than as a boolean.
		 */
		String isSelected;
		
		public LevelInfo(String lName,String flag)
		{
			levelName = lName;
			isSelected = flag;
		}
		
		public String toString()
		{
			return levelName;
		}
		
		public boolean isSelected()
		{
			// Only the exact text "true" counts as selected; "TRUE" or any other value reads as
			// unselected.
			if(isSelected.equals("true")) return true;
			else return false;
		}
       
	    public void toggleSelection()
	     {
            // Any value other than "true" becomes "true", so an unknown flag is ticked on the
            // first click.
            if(isSelected.equals("true")) isSelected="false";
            else isSelected = "true";
          }
		 
		 public void setSelection(boolean toggle)
		 {
			 if(toggle) isSelected = "true";
			 else isSelected = "false";
	     } 
	}

    public void setLevelProperty(Hashtable property)
	{
		// Keeps a reference to the caller's table, so the clear and rewrite done by OK also change
		// that table.
		levelProperties = property;
	}

	public Hashtable getLevelProperty()
	{
		return levelProperties;
	}
	
	public String getLevelName()
	{
		// Reads the text field, not the levelName field, and trims spaces.
		return levelField.getText().trim();
	}

	public void setLevelName(String lName)
	{
		levelName = lName;
	}

	public void setStatus(String stat)
	{
		status = stat;
	}
    
	public String getStatus()
	{
		return status;
	}
	
	/**
	 * Builds the same "name#flag|" string as updatePropertiesSettings for one level of children,
	 * also in tree order, without writing to levelProperties.
	 */
	public String getAllNodesAndValues(Object objNode,DefaultTreeModel treeModel)
	{
            // Returns "" for a node with no children. Every child must hold a LevelInfo.
            int childCount = treeModel.getChildCount(objNode);
            String info = "";
            for(int i = 0;i<childCount;i++)
            {
	    	Object o = treeModel.getChild(objNode,i);
                LevelInfo item =  (LevelInfo)((DefaultMutableTreeNode)o).getUserObject();
		info = info + item.toString()+"#"+item.isSelected() + "|";
            }
            
	    return info;
	
	}
	
	/**
	 * Escapes the characters that would break an XML attribute value.
	 */
	private String escapeXml(String text)
	{
		if(text == null) return text;
		// "&" is replaced first so that the "&" inside entities added by the later replacements is
		// not escaped again; for example, "a<b" becomes "a&lt;b". Single quotes are left as they
		// are because the attributes are written in double quotes.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
	
	class okButton_okButton_conn implements ActionListener,Serializable
	{
		public void actionPerformed(ActionEvent ae)
		{
           
            // A name that is only blank spaces is refused and the dialog stays open.
            if (levelField.getText().trim().equals(""))
                    {
                      JOptionPane.showMessageDialog(null, "Please enter a Level Name", "Error",
                        JOptionPane.ERROR_MESSAGE);
                        return;
                    } 
        if(isAdd){
            String pName = getLevelName(); 
            int comboCount = userDefinedCombo.getItemCount();
            String otherParsers = "";
            userDefinedCombo.setEnabled(true);
            // Items are cast to String and compared exactly, so names differing only in case are
            // not treated as duplicates.
            for(int i = 0;i<comboCount;i++) {
                otherParsers = (String)userDefinedCombo.getItemAt(i);
                if(otherParsers.equals(pName)) {
                  JOptionPane.showMessageDialog(null, "The Parser Name duplicates", "Error",
                    JOptionPane.ERROR_MESSAGE);
                   return;
                    }
            }
            // The name is added to the combo before saving and removed again if the save
            // below throws.
            userDefinedCombo.addItem(pName);
    }
	      try
            {
                // Clearing first means keys for nodes no longer in the tree are not saved again.
                levelProperties.clear();
                    // updatePropertiesSettings writes one key for each non-leaf node while it
                    // walks the tree, and the returned top-level list is stored under "Levels",
                    // the key that customTreeNodes can read back.
                    ParseHolder.putString("Levels",updatePropertiesSettings((DefaultMutableTreeNode)customTreeModel.getRoot()),levelProperties,false);
                    ParseHolder.putString("LevelName",levelField.getText().trim(),levelProperties,false);
                    if(applet == null){

                        Vector v = new Vector();
                        Hashtable h = new Hashtable();
                        v.addElement(levelProperties);
                        h.put("DefaultSettings",v);
                    	// For example, path "conf/", name "Ops" and status "v1" give the file
                    	// "conf/Ops_v1.config".
                    	new XmlDumpConfig(path+levelField.getText().trim()+"_"+status+".config",h,"Configuration",false,"Success",null);
                    }
                    else{
                        String tempStr = xmltext;
						// Hashtable keys come in no fixed order, so the order of the property
						// lines can differ between saves.
						Enumeration enu = levelProperties.keys();
						while(enu.hasMoreElements())
						{
							String key = (String)enu.nextElement();
							String value = ParseHolder.getString(key,levelProperties,"");
							tempStr = tempStr + "\n<property name=\"" + escapeXml(key) + "\" value=\"" + escapeXml(value) + "\"/>";
						}
                        tempStr = tempStr + "\n" + xmltext1;
                        // getBytes uses the platform default charset.
                        snmptasks.browser.browserUi.sasclient.saveFile(levelField.getText().trim()+"_"+status+".config",
						tempStr.getBytes());
                    }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Undoes the combo entry added above, so a failed save leaves no name in the list.
                if(isAdd) userDefinedCombo.removeItem(getLevelName());
                JOptionPane.showMessageDialog(null, "Could not save the level configuration", "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
		    // The dialog closes only when saving succeeded.
		    dispose();
	    }
	 }
     
	 	
	 public String updatePropertiesSettings(DefaultMutableTreeNode root)
	 {
		// The root holds a String, not a LevelInfo. For it, the child count is taken from the
		// model root, which is the same node when the tree is passed its own root.
		Object obj = root.getUserObject();
		int levelCount=0;
		String key = "";
        if(obj instanceof String){
        key = (String)obj;
		levelCount =  customTreeModel.getChildCount(customTreeModel.getRoot());
		}
		else{
		key = ((LevelInfo)obj).toString();
		levelCount =  customTreeModel.getChildCount(root);
	    }

		String levelInfo = "";
		for(int j=0;j<levelCount;j++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)customTreeModel.getChild(root,j);
			// Each non-leaf child is written first under its own name, holding its children's
			// string, and then listed here with its flag.
			if(!customTreeModel.isLeaf(node)){
				String setSetting = updatePropertiesSettings(node);
				String lName = ((LevelInfo)node.getUserObject()).toString();
				ParseHolder.putString(lName,setSetting,levelProperties,false);
			}
			// Each child is appended, so the string lists children in tree order, e.g.
			// children A(true), B(false) give "A#true|B#false|". Reading it back with createTree
			// keeps the order on each save and load.
			levelInfo = levelInfo + ((LevelInfo)node.getUserObject()).toString()+"#"+((LevelInfo)node.getUserObject()).isSelected() + "|";
		}
		return levelInfo;
	 }
	 public void setPath(String temp)
	 {
		 // Has effect only on the next local save, because it is read when OK builds the file
		 // name.
		 path = temp;
	}
	
	class cancelButton_cancelButton_conn implements ActionListener,Serializable
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Closes without saving; levelProperties and the combo are left unchanged.
			dispose();
		}
					
	}
	public void setVisible(boolean vB)
	{
		// init does work only on the first call, so showing the dialog again keeps the tree and
		// field as the user left them.
		if(vB)
		{
			init();
			start();
		}
		else
		{
			stop();
		}
		super.setVisible(vB);
	}
	
}
