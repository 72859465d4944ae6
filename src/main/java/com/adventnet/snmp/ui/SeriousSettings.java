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

class SeriousSettings extends JDialog implements MouseListener{
  private boolean initialized = false;
  private Applet applet = null;
  private boolean running = false;
  JPanel Top = null;
  JPanel JPanel1 = null;
  JPanel JPanel2 = null;
  JScrollPane JScrollPane1 = null;
  JTree seriousTree = null;
  JPanel JPanel3 = null;
  JButton okButton = null;
  JButton  cancelButton = null;
  GridBagConstraints  cons = new GridBagConstraints();
  Insets inset;
  /**
   * The property store the tree is read from and written back to. It must be set through
   * setLevelProperty before the first setVisible(true), because the tree is built only once,
   * inside init().
   */
  Hashtable levelProperties;
  DefaultMutableTreeNode top;
  DefaultTreeModel seriousTreeModel;
  TreeCellRenderer defaultCellRenderer;

/**
*<p> Constructor. This is called when the applet or the bean is run as a stand alone
*/
  public SeriousSettings() {
    pack();
  }

/**
*<p> Constructor. This is called when the applet is run.
*/
    public SeriousSettings(Applet applet) {
      this.applet = applet;
      pack();
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
/**
*<p> shows the <code>SeriousSettings</code> dialog form
*/
  public void setVisible(boolean b) {
    if (b) {
      init();
      start();
    } else { stop(); }
    super.setVisible(b);
  }
/**
*<p> Called from the setVisible method to stop the dialog
*<p> @see setVisible
*/
  public void stop() {
    if (!running) { return; }
    running = false;
  }
/**
*Called from the setVisible method to start the dialog
*<p>@see setVisible
*/
  public void start() {
    if (running) { return; }
    running = true;
  }
/**
*<p> Initializes  the <code> SeriousSettings</code> dialog form .It calls the initVariables() to initialize all the components set
* the dialog. Then it calls the setUpGUI method to add these components to the dialog. Then it calls the setUpProperties(), setUpConnection()
* methods to configure itself.
*/
  public void init() {
    if (initialized) { return; }
    this.setSize(this.getPreferredSize().width+219, this.getPreferredSize().height+345);
    this.setTitle(SnmpUtils.getString("SeriousSettings"));
    Container contentPane = getContentPane();
    contentPane.setLayout(new  BorderLayout());
    try {
      initVariables();
      setUpGUI (contentPane);
      setUpProperties();
      setUpConnections();
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Error in init method"), e);
    }
    initialized = true;
  }
/**
*<p>fetches the Parameters
*<p> @param name name of the Parameter
* @return String value of the Parameter
*/

  public String getParameter(String name){
    // Should get a param from applet viewer, html file or command line
    String paramval = null;
    if(applet != null){
      paramval = applet.getParameter(name);
    }else{
      paramval = (String) com.adventnet.apiutils.Utility.getParameter(name);
    }
    return paramval;
  }
 /**
*<p>Sets up the GUI properties like font,text,background color for all the components.
*/
  public void setUpProperties(){
    try {
      JPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), SnmpUtils.getString("Serious Level"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP,new Font("Dialog", 0, 12), new Color(-16764109)));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JPanel2, e);
    }
    try {
      seriousTree.setBackground(new Color(-3355444));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + seriousTree, e);
    }
        // The string root is not a LevelInfo. The custom renderer therefore draws it with the
        // saved default renderer, and clicks on it change nothing.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Levels");
        seriousTreeModel = new DefaultTreeModel(root);
        seriousTree.setModel(seriousTreeModel);
        // Only the "SERIOUS" key is used as the top list of levels. Each level name found there is
        // in turn a key holding that level's children.
        String []levels = {"SERIOUS"};
        createTreeNodes(root,levels);

        // The default renderer must be captured before it is replaced, since SettingsCellRenderer
        // delegates non-LevelInfo nodes to it.
        defaultCellRenderer = seriousTree.getCellRenderer();
        SettingsCellRenderer cellRenderer = new SettingsCellRenderer();
        seriousTree.setCellRenderer(cellRenderer);
        seriousTree.addMouseListener(this);
    try {
      okButton.setText(SnmpUtils.getString("Ok"));
      okButton.setFont(new Font("Dialog", 0, 12));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + okButton, e);
    }
    try {
      cancelButton.setFont(new Font("Dialog", 0, 12));
      cancelButton.setText(SnmpUtils.getString("Cancel"));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ cancelButton, e);
    }
  }
/**
*<p>Initializes all the components
*/
  public void initVariables(){
    Top = new JPanel();
    JPanel1 = new JPanel();
    JPanel2 = new JPanel();
    JScrollPane1 = new JScrollPane();
    seriousTree = new JTree();
    JPanel3 = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();
  }
/**
*<p>This method is used to specify the various constraints fot the components.
* @param x int the value for the gridx
* @param y int the value for the gridy
* @param w int the value for the gridwidth
* @param h int the value for the gridheight
* @param rx double the weightx value
* @param ry double the weighty value
* @param a int the anchor vlaue
* @param f int the fill variable value
* @param ins Insets the value for the inset
* @param ix int the value for the ipadx
* @param iy int the value for the ipady
*/
  public void setConstraints(int x,int y,int w,int h, double rx,double ry, int a,int f,Insets ins,int ix,int iy){
    cons.gridx=x;
    cons.gridy=y;
    cons.gridwidth=w;
    cons.gridheight=h;
    cons.weightx=rx;
    cons.weighty=ry;
    cons.anchor=a;
    cons.fill=f;
    cons.insets=ins;
    cons.ipadx=ix;
    cons.ipady=iy;
  }
/**
*<p>This method adds and positions the components in their place.
* @param contentPane the Container object on which the components should be placed
*/
  public void setUpGUI(Container contentPane){

    contentPane.add(Top, "Center");
    Top.setLayout(new  GridBagLayout());
    inset = new Insets(0, 0, 0, 0);
    this.setConstraints(0,0,1,1,0.1d,0.1d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
    Top.add(JPanel1, cons);
    JPanel1.setLayout(new  GridBagLayout());
    inset = new Insets(0, 0, 0, 0);
    this.setConstraints(0,0,1,1,0.1d,0.1d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
    JPanel1.add(JPanel2, cons);
    JPanel2.setLayout(new  GridBagLayout());
    inset = new Insets(0, 0, 0, 0);
    this.setConstraints(0,0,1,1,0.1d,0.1d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
    JPanel2.add(JScrollPane1, cons);
    JScrollPane1.getViewport().add(seriousTree);
    inset = new Insets(0, 0, 0, 0);
    this.setConstraints(0,1,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);
    JPanel1.add(JPanel3, cons);
    JPanel3.setLayout(new  FlowLayout(FlowLayout.CENTER, 5, 5));
    JPanel3.add(okButton);
    JPanel3.add(cancelButton);
  }
/**
*Sets up the listeners on the buttons
*/
  public void setUpConnections(){
    okButton_okButton_conn okButton_conn = new okButton_okButton_conn();
    okButton.addActionListener(okButton_conn);
    cancelButton_cancelButton_conn cancelButton_conn = new cancelButton_cancelButton_conn();
    cancelButton.addActionListener(cancelButton_conn);
  }
/**
* prints out the status
* @param msg String the  message to print.
*/
  public void showStatus(String msg){
    System.out.println("Internal Error :"+msg);
  }
  /**
* shows the status of the exception
* @param msg String the  message to print.
* @param e the Exception (which occurred) to print
*/
  public void showStatus(String msg, Exception e){
    System.out.println("Internal Error :"+msg);
    e.printStackTrace();
  }
/**
*Called when okButton is pressed.It sets the properties for the different  levels and stroes this into the levelProperties
*/
  class okButton_okButton_conn implements ActionListener  , Serializable
    {
      public void actionPerformed(ActionEvent e) {
                // The dialog is hidden first. The stored values are then read back from the tree
                // model, which still holds the user's choices.
                setVisible(false);



        DefaultTreeModel seriousTreeModel = (DefaultTreeModel)seriousTree.getModel();
        Object root = seriousTreeModel.getRoot();
        String levelNodesAndValues = "";
        int count = seriousTreeModel.getChildCount(root);
        String level ;
        for(int i=0;i<count;i++){
          Object node = seriousTreeModel.getChild(root,i);
          DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)node;
          LevelInfo li = (LevelInfo) objectNode.getUserObject();
          level = li.toString();
          // Each entry is appended, so the stored order matches the tree order. For children
          // A,B this gives "A#false|B#true|". Loading appends in read order, so the order is kept
          // across save-and-reload cycles.
          levelNodesAndValues = levelNodesAndValues+li.toString()+"#"+li.isSelected()+"|";
          // Only the direct children of each level are written under the level's name; deeper
          // nodes are not saved. The level's own flag goes into the SERIOUS entry written below.
          ParseHolder.putString(level,getAllNodesAndValues(node,seriousTreeModel),levelProperties,false);

        }

        // Now putting serious levels along with nodes and values in the super properties
        ParseHolder.putString("SERIOUS",levelNodesAndValues,levelProperties,false);



      }
    }

/**
*Called when cancelButton is pressed. Hides the dialog.
*/
  class cancelButton_cancelButton_conn implements ActionListener  , Serializable
    {
      public void actionPerformed(ActionEvent e) {
      setVisible(false);
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("Levels");
      createTreeNodes(root,new String[]{"SERIOUS"});
      seriousTreeModel.setRoot(root);
      }
    }

   private void createTreeNodes(DefaultMutableTreeNode superNode,String []levels){
                Object object = null;
        String nodesandvalues ;
        Object basicLevelinfo = null;
        for(int i=0; i<levels.length; i++){
          // Stored format: entries separated by "|", each "name#true" or "name#false". For
          // example, SERIOUS="Minor#true|" and Minor="Disk#false|". Empty tokens are skipped, so a
          // trailing "|" is harmless.
          nodesandvalues = ParseHolder.getString(levels[i],levelProperties,"");
          StringTokenizer st = new StringTokenizer(nodesandvalues,"|");
          while(st.hasMoreTokens()){
            String basicLevel = st.nextToken();
            StringTokenizer st1 = new StringTokenizer(basicLevel,"#");
            // Every entry must have both a name and a flag. An entry without "#" makes the second
            // nextToken throw NoSuchElementException, which propagates out of init.
            LevelInfo levelInfo = new LevelInfo(st1.nextToken(),st1.nextToken());



            DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(levelInfo);
            superNode.add(parentNode);
            // The level name is looked up again as its own key, so a level name must not be reused
            // for an unrelated property.
            String NodesandValues = ParseHolder.getString(levelInfo.toString(),levelProperties,"");
            StringTokenizer st2 = new StringTokenizer(NodesandValues,"|");
            while(st2.hasMoreTokens()){
              String nodeAndValue = st2.nextToken();
              StringTokenizer st3 = new StringTokenizer(nodeAndValue,"#");
              DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new LevelInfo(st3.nextToken(),st3.nextToken()));
              parentNode.add(childNode);

            }

          }

        }
       }
       /**
        * One checkbox instance is reused for every LevelInfo cell. Its text and state are reset on
        * each call, so nothing carries over between rows.
        */
       public class SettingsCellRenderer extends JCheckBox implements TreeCellRenderer
  {
     public SettingsCellRenderer()
     {
     }

     public Component  getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus)
     {
       Object renderObject = ((DefaultMutableTreeNode)value).getUserObject();

       if(renderObject instanceof LevelInfo)
       {

         LevelInfo levelInfo = (LevelInfo)renderObject;

         // Underscores in stored names are shown as spaces. Only the label changes; the stored
         // name is untouched.
         this.setText(levelInfo.toString().replace('_',' '));
                this.setSelected(levelInfo.isSelected());

         this.setBackground(new Color(-3355444));
         return this;
       }
       return defaultCellRenderer.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);

     }
  }
   public void mouseClicked(MouseEvent event){
    TreePath path = seriousTree.getPathForLocation(event.getX(),event.getY());

    if(path == null)
    {
      return;
    }
    Object node = path.getLastPathComponent();
    Object renderObject = ((DefaultMutableTreeNode)node).getUserObject();
    JTree tree = (JTree)event.getSource();




    if(renderObject instanceof LevelInfo)
    {
      // A leaf toggles alone. A level with children toggles itself and then pushes its new state
      // down into the whole subtree.
      if(tree.getModel().isLeaf(node)){
        LevelInfo levelInfo = (LevelInfo) renderObject;
        levelInfo.toggleSelection();
        tree.getCellRenderer().getTreeCellRendererComponent(tree,node,true,false,true,0,true);

      }else{
        LevelInfo levelInfo = (LevelInfo) renderObject;
        levelInfo.toggleSelection();
        tree.getCellRenderer().getTreeCellRendererComponent(tree,node,true,false,true,0,true);
        changeStatusOfSubTree(node,tree);

      }
    }
    // The repaint is what makes the changed flags visible; the renderer calls above only restyle
    // the shared checkbox.
    seriousTree.repaint();


  }
   private void changeStatusOfSubTree(Object node,JTree tree){
    DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)node;
    DefaultTreeModel seriousTreeModel = (DefaultTreeModel)tree.getModel();
    int count = seriousTreeModel.getChildCount(node);
    for(int i=0;i<count;i++){
        Object child = seriousTreeModel.getChild(node,i);
        LevelInfo li1 = (LevelInfo)((DefaultMutableTreeNode)child).getUserObject();

        if(seriousTreeModel.isLeaf(child)){
                // When the parent is now selected, each child is selected too. When the parent is
                // deselected, every child is cleared.
                if(((LevelInfo)((DefaultMutableTreeNode)node).getUserObject()).isSelected())
                        li1.setSelection(true);
                else
                        li1.setSelection(false);

                tree.getCellRenderer().getTreeCellRendererComponent(tree,child,true,false,true,0,true);
        }else{
                if(((LevelInfo)((DefaultMutableTreeNode)node).getUserObject()).isSelected())
                        li1.setSelection(true);
                else
                        li1.setSelection(false);
                tree.getCellRenderer().getTreeCellRendererComponent(tree,child,true,false,true,0,true);

                // Recursion descends one level per call, so the depth equals the tree depth read
                // from the properties.
                changeStatusOfSubTree(child,tree);
        }
    }
   }

  /**
   * The selection is kept as a string. Only the exact value "true" counts as selected; any other
   * stored text reads as false and toggles to "true".
   */
  private class LevelInfo{
       String levelName,isSelected;
       public LevelInfo(String levelName,String isSelected){
         this.levelName = levelName;
         this.isSelected =isSelected;



       }
       public String toString(){
         return levelName;
       }
       public boolean isSelected(){
         if(isSelected.equals("true"))
                return true;
         return false;
       }
       public void toggleSelection(){
                if(isSelected.equals("true"))
                        isSelected = "false";
                else isSelected = "true";
       }
       public void setSelection(boolean b){
                if(b)
                        isSelected = "true";
                else
                        isSelected = "false";
       }
  }


   public void mouseEntered(MouseEvent e){
   }
   public void mouseExited(MouseEvent e){
   }
  public void mousePressed(MouseEvent e){
   }
  public void mouseReleased(MouseEvent e){
  }
/**
*<p>Sets the levelProperties. This properties contains all the levels and their information
*<p>@param p Properties the  levels property
*/
  public void setLevelProperty(Properties p){
    // The tree is built from these properties only on the first show. Setting new properties later
    // does not rebuild it, but OK still writes into the new object.
    levelProperties = p;
  }
/**
* returns the levelProperties
*@return Hashtable the levelProperties
*/
  public Hashtable getLevelProperty(){
    return levelProperties;
  }
/**
*<p>Returns all the nodes and their values  in a  string under this node.
*<p> @param node Object  the node which is currently selected
* @param levelModel DefaultTreeModel  the level model
*@return String String containing all the nodes and their values.
*/
public String getAllNodesAndValues(Object node,DefaultTreeModel levelModel){
        DefaultTreeModel seriousTreeModel = levelModel;
        String nodesAndValues = "";
        // Only immediate children are listed, each appended, and the result keeps a trailing "|".
        // For children X(true),Y(false) it returns "X#true|Y#false|"; no children gives "".
        int count = seriousTreeModel.getChildCount(node);
        for(int i=0;i<count;i++){
          Object child = seriousTreeModel.getChild(node,i);
          DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)child;
          LevelInfo li = (LevelInfo) objectNode.getUserObject();
          nodesAndValues = nodesAndValues+li.toString()+"#"+li.isSelected()+"|";
        }

        return nodesAndValues;

        }

  /**
   * <p>Sets the properties of SeriousSettings.<br>
   */
  public void setProperties (Properties properties) {
  }

}
