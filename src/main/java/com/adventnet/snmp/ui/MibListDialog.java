/*
 * Shows a dialog with two lists of MIB module names and returns the user's choice as one
 * '|'-joined string. The left list is filled from a MibFiles.store file, read from the local
 * configuration directory or fetched through the browser's SASClient when the MibBrowser runs in
 * an applet. Add and Remove move names into and out of the right-hand load list, and Ok turns that
 * list into the string that getFilesToLoad returns. init must run before updateList,
 * setFilesToLoad or any button handler, because it creates the components and both list models
 * they use.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Components are plain fields built by initVariables, laid out by setUpGUI, styled by
 * setUpProperties and wired by setUpConnections, always in that order inside init.
 */
class MibListDialog extends JDialog
{
    /**
     * Set at the end of init, even after a failure, so later calls from setVisible(true) or the
     * constructor do nothing.
     */
    private boolean initialized = false;
    private Applet applet = null;

    /**
     * Toggled only by start and stop; no other code in this class reads it.
     */
    private boolean running	=	false;
    JPanel Top = null;
    JPanel JPanel1 = null;
    JPanel JPanel2 = null;
    JButton removeButton = null;
    JButton addButton = null;
    JScrollPane JScrollPane1 = null;
    javax.swing.JList fileList = null;
    JScrollPane JScrollPane2 = null;
    javax.swing.JList loadList = null;
    JPanel JPanel3 = null;
    JButton okButton = null;
    JButton cancelButton = null;
    /**
     * A single shared constraints object that setConstraints overwrites before each add;
     * GridBagLayout copies the constraints when a component is added, so reuse does not disturb
     * earlier components.
     */
    GridBagConstraints cons = new GridBagConstraints();

    Insets inset;
    /**
     * Created in setUpProperties; holds the names chosen for loading and is read by the Ok
     * handler.
     */
    DefaultListModel loadFileModel;
    /**
     * Created in setUpProperties; updateList fills it with module names from the store file.
     */
    DefaultListModel mibFileModel;
    /**
     * Stays null until Ok is pressed or setFilesToLoad is called; Cancel leaves it unchanged.
     */
    String mibFileList;
    MibBrowser mibbrowser;
    MibTree tree;

    /**
     * Written as the first int of the request sent to the SAS client; a reply is accepted only if
     * its first int equals GET_FILE_RESP.
     */
    static int GET_FILE_REQ = 0x03;
    static int GET_FILE_RESP = 0x04;

    /**Constructs the MibFileList window without a MibBrowser or MibTree.
     */
    public MibListDialog()
    {
        pack();
    }

    /**Constructs this MibFileList window for the given applet.
     *No MibTree is available in this context
     */
    public MibListDialog(Applet app)
    {
	applet = app;
	pack();
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**Contructs the MibFileList window with reference to the MibBrowser or MibTree GUI instance
     */
    public MibListDialog(Object mb)
    {
	// An argument of any other type leaves both references null, so updateList reads the local
	// store file.
	if (mb instanceof MibBrowser)
	    mibbrowser=(MibBrowser)mb;
	else if (mb instanceof MibTree)
	    tree=(MibTree)mb;
	// init has to come first because it creates mibFileModel, which updateList clears and fills.
	init();
	updateList();
    }

    /**Shows or hides the GUI
     */
    public void setVisible(boolean b)
    {
	if(b)
	{
	    init();
	    start();
	}
	else
	{
	    stop();
	}
	super.setVisible(b);
    }

    /**Marks this window as stopped when it is closed.
     */
    public void stop() 
    {
	if(!running)
	    return;
	running = false;
    }

    /**Marks this window as started.
     */
    public void start() 
    {       
	if(running)
	    return;
	running = true;
    }

    /**GUI initialization
     */
    public void init()
    {
	if (initialized)
	    return;
	// Adds fixed padding to a preferred size measured before any component is added to the content
	// pane.
	setSize(getPreferredSize().width+529,getPreferredSize().height+361);
	setTitle(SnmpUtils.getString("MibListDialog"));
	Container rootPane=getContentPane();
	rootPane.setLayout(new BorderLayout());
	// An exception in any step skips the remaining steps, and initialized is still set below, so
	// init never retries.
	try
	{
	    initVariables();
	    setUpGUI(rootPane);
	    setUpProperties();
	    setUpConnections();
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Error in init method"),ex);
	}
	initialized = true;
    }

    /**To get the parameter specified in the applet
     */
    public String getParameter(String key)
    { 
	String param=null;
	if(applet != null)
	    param=applet.getParameter(key);
	else
	{
	    param=(String)com.adventnet.apiutils.Utility.getParameter(key);
	}
	return param;
    }
    
    /**Sets the properties of the GUI components
     */
    public void setUpProperties() 
    {
	// Each component gets its own try block, so a failure on one does not stop the others from
	// being styled.
	try
	{    
	    JPanel2.setBorder(new BevelBorder(BevelBorder.RAISED));
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JPanel2,ex);
	}
	try
	{   
	    removeButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
	    removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	    removeButton.setBorder(new BevelBorder(BevelBorder.RAISED));	
	    removeButton.setText(SnmpUtils.getString("   Remove   "));
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+removeButton,ex);
	}
	try
	{   
	    addButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
	    addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	    addButton.setText(SnmpUtils.getString("Add"));    
	    addButton.setBorder(new BevelBorder(BevelBorder.RAISED));		
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + addButton,ex);
	}
	try
	{
	    fileList.setBorder(new BevelBorder(BevelBorder.LOWERED));		
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + fileList,ex);
	}
	// The models are created outside the try blocks, and the add and remove handlers and
	// updateList depend on them.
	mibFileModel=new DefaultListModel();
	fileList.setModel(mibFileModel);
	
	try
	{
	    loadList.setBorder(new BevelBorder(BevelBorder.LOWERED));		
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + loadList,ex);
	}
	loadFileModel=new DefaultListModel();
	loadList.setModel(loadFileModel);
	
	try
	{   
	    okButton.setText(SnmpUtils.getString("Ok"));
	    okButton.setFont(new Font("Dialog", Font.PLAIN, 12));		
	}
	catch(Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + okButton,ex);
	}
	try
	{   
	    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
	    cancelButton.setText(SnmpUtils.getString("Cancel"));		
	}
	catch (Exception ex)
	{
	    showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + cancelButton,ex);
	}
	// Only the height grows, by 4 pixels, so a button whose preferred height is 25 becomes 29.
	cancelButton.setPreferredSize(new Dimension(cancelButton.getPreferredSize().width+0,cancelButton.getPreferredSize().height+4));
	okButton.setPreferredSize(new Dimension(okButton.getPreferredSize().width+0,okButton.getPreferredSize().height+4));

    }

    /**Creates the GUI components
     */
    public void initVariables()
    {
	Top = new JPanel();
	JPanel1 = new JPanel();
	JPanel2 = new JPanel();
	removeButton = new JButton();
	addButton = new JButton();
	JScrollPane1 = new JScrollPane();
	fileList = new javax.swing.JList();
	JScrollPane2 = new JScrollPane();
	loadList = new javax.swing.JList();
	JPanel3 = new JPanel();
	okButton = new JButton();
	cancelButton = new JButton();
    }

    /**
     * Fills every field of the shared cons object; anchor and fill take GridBagConstraints codes
     * such as 10 for CENTER and 1 for BOTH.
     */
    public void setConstraints(int x,int y,int wdth,int hgth,double wx,double wy,int anchor,int fill,Insets ins, int padx,int pady)
    {
	cons.gridx=x;
	cons.gridy=y;
	cons.gridwidth=wdth;
	cons.gridheight=hgth;
	cons.weightx=wx;
	cons.weighty=wy;
	cons.anchor=anchor;
	cons.fill=fill;
	cons.insets=ins;
	cons.ipadx=padx;
	cons.ipady=pady;
    }
    
    /**To set up the GUI of this window
     */
    public void setUpGUI(Container container)
    {
	container.add(Top,BorderLayout.CENTER);
	Top.setLayout(new GridBagLayout());
	inset=new Insets(0,0,0,0);

	setConstraints(0,0,1,1,.1,.1,10,1,inset,0,0);
	Top.add(JPanel1,cons);
	JPanel1.setLayout(new GridBagLayout());
	inset=new Insets(0,0,0,0);

	setConstraints(0,0,1,1,.1,.1,10,1,inset,0,0);
	JPanel1.add(JPanel2,cons);
	JPanel2.setLayout(new GridBagLayout());
	inset=new Insets(0,2,5,2);

	// The remove button sits in column 2, row 1, anchored NORTH (11), while the add button above
	// it is anchored SOUTH (15), so the two meet between the lists.
	setConstraints(2,1,1,1,0.,.1,11,0,inset,0,5);
	JPanel2.add(removeButton,cons);
	inset=new Insets(0,2,5,2);

	// ipadx 46 widens the add button; the file list spans rows 0–1 in column 1 and the load list
	// does the same in column 3.
	setConstraints(2,0,1,1,0.,.1,15,0,inset,46,5);
	JPanel2.add(addButton,cons);
	inset=new Insets(0,0,0,0);

	setConstraints(1,0,1,2,.1,.1,10,1,inset,0,0);
	JPanel2.add(JScrollPane1,cons);
	JScrollPane1.getViewport().add(fileList);
	inset=new Insets(0,0,0,0);

	setConstraints(3,0,1,2,.1,.1,10,1,inset,0,0);
	JPanel2.add(JScrollPane2,cons);
	JScrollPane2.getViewport().add(loadList);
	inset=new Insets(0,0,0,0);

	// The Ok/Cancel row goes under the list panel, anchored WEST (17) and filled HORIZONTAL (2).
	setConstraints(0,1,1,1,0.,0.,17,2,inset,0,0);
	JPanel1.add(JPanel3,cons);
	JPanel3.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	JPanel3.add(okButton);
	JPanel3.add(cancelButton);
    }

    /**To set up the action listeners of GUI Components 
     */
    public void setUpConnections()
    {
	removeButton_loadList_conn aremoveButton_loadList_conn = new removeButton_loadList_conn();
	removeButton.addActionListener(aremoveButton_loadList_conn);
	okButton_okButton_conn aokButton_okButton_conn = new  okButton_okButton_conn();
	okButton.addActionListener(aokButton_okButton_conn);
	cancelButton_cancelButton_conn acancelButton_cancelButton_conn = new  cancelButton_cancelButton_conn();
	cancelButton.addActionListener(acancelButton_cancelButton_conn);
	addButton_loadList_conn aaddButton_loadList_conn = new addButton_loadList_conn();
	addButton.addActionListener(aaddButton_loadList_conn);
    }

    /**
     * Messages go only to standard output; the two-argument form also prints the stack trace.
     */
    public void showStatus(String status) 
    {
	System.out.println("Internal Error :"+ status); 
    }

    public void showStatus(String status, Exception ex)
    {
	System.out.println("Internal Error :" + status);
	ex.printStackTrace();
    }

    class addButton_loadList_conn implements ActionListener, Serializable
    {
	public void actionPerformed(ActionEvent e)
	{
	    // Each selected name is cast to String and copied to the load list only if it is not
	    // already there, so pressing Add twice adds nothing new.
	    Object[] list=  fileList.getSelectedValues();
	   
	    if(list.length!=0)
	    {
		for(int i=0;i<list.length;i++)
		{
		    String obj=(String)list[i];
		    if(!loadFileModel.contains(list[i]))
		    {
			loadFileModel.addElement(obj);
		    }
		}
	    }
	    else
	    {
		Object obj=fileList.getSelectedValue();
		if(obj!=null)
		{
		    loadFileModel.addElement(obj);
		}
	    }
	}
    }

    class okButton_okButton_conn implements ActionListener, Serializable
    {
	public void actionPerformed(ActionEvent e)
	{
	    // The dialog is hidden before the result string is built.
	    setVisible(false);
	    Enumeration en=null;
	    // If the user chose nothing, every name in the left list is returned instead.
	    if(loadFileModel.getSize()>0)
	    {
		en=loadFileModel.elements();
	    }
	    else
	    {
		en=mibFileModel.elements();
	    }
	    mibFileList="";
	    while(en.hasMoreElements())
	    {
		// Prepending reverses the order and leaves a trailing separator: load list A, B gives
		// "B|A|".
		mibFileList=(String)en.nextElement()+"|"+mibFileList;
	    }
	}
    }
    
    /**
     * Returns null if neither Ok nor setFilesToLoad has run yet.
     */
    public String getFilesToLoad()
    {
	return mibFileList;
    }

    public void setFilesToLoad(String s)
    {
	mibFileList=s;
	// Empty tokens are skipped, so "A|B|" adds A and B; existing entries are neither cleared nor
	// checked for duplicates.
	StringTokenizer tokenizer=new StringTokenizer(s,"|");
	while(tokenizer.hasMoreTokens())
	{
	    String st=tokenizer.nextToken();
	    loadFileModel.addElement(st);
	}
    }

    /**Sets up the files which are in the MibFiles.store file in the list
     */
    public void updateList()
    {
 	// Only the Object constructor calls this method, and it sets mibbrowser only when given a
 	// MibBrowser, so a MibTree argument leaves it null here and the local store file is read.
 	if((mibbrowser == null) || (mibbrowser.applet == null))
	{
	    BufferedReader reader=null;
	    boolean end=true;
	    String line = null;
	    StringTokenizer tokenizer=null;
	    try 
	    {
		// A missing file returns before the list is cleared, so the current names stay.
		reader = new BufferedReader(new FileReader(MibBrowser.getConfDir()+"MibFiles.store"));
	    }
	    catch (FileNotFoundException exc) 
	    {
		return;
	    }
	    mibFileModel.clear();
	    while(end==true)
	    {
		try
		{
		    line=reader.readLine();
		    if(line!=null)
		    {
			tokenizer=new StringTokenizer(line,"|");
			// Only lines with exactly two '|'-separated tokens count, and only the first token
			// (the module name) is kept.
			if(tokenizer.countTokens()==2)
			{
			    String moduleName = tokenizer.nextToken();
			    if(!mibFileModel.contains(moduleName))
			    {
				// Inserting at index 0 puts later lines first: lines "A|a.mib" then "B|b.mib" show
				// as B, A.
				mibFileModel.insertElementAt(moduleName,0);
			    }
			}
		    }
		    else
		    {
			end=false;
		    }
				
		}
		catch(Exception e)
		{
		    logErrorMessage(SnmpUtils.getString("Error in Reading the File: ")+" "+e);
		}
	    }
	    try
	    {
		reader.close();
	    }
	    catch(IOException e)
	    {
	    }
	}
	else if ((mibbrowser.applet != null))
	{
	    DataOutputStream dataOut=null;
	    ByteArrayOutputStream byteOut=null;
	    byte request[]=null;
	    String fileName="MibFiles.store";
	    try 
	    {
		byteOut=new ByteArrayOutputStream();
		dataOut=new DataOutputStream(byteOut);
			
		// The request is an int type code followed by the store file name in modified UTF-8.
		dataOut.writeInt(GET_FILE_REQ);
		dataOut.writeUTF(fileName);
		request=byteOut.toByteArray();
	    }
	    catch (IOException io) 
	    {
		logErrorMessage(SnmpUtils.getString("Error in opening the file : ")+" "+io.getMessage());
		return;
	    }
	    // When the applet parameter PROTOCOL is "2", the file is not fetched and the list keeps
	    // its contents.
	    if((mibbrowser.applet!=null)&&((mibbrowser.applet.getParameter("PROTOCOL")!=null)&&((mibbrowser.applet.getParameter("PROTOCOL")).trim()).equals("2")))
	    {
		return;
	    }
	    // A fetch happens only when a client exists and SASClient allows file reads and writes; a
	    // null reply leaves the list unchanged.
	    if((mibbrowser.browserUi.sasclient!=null)&&SASClient.isFileReadWrite())
	    {
		byte[] response=null;
		response=mibbrowser.browserUi.sasclient.clientCall(request);
		if(response==null)
		{
		    return;
		}
		DataInputStream dataIn =new DataInputStream(new ByteArrayInputStream(response));
		String mibtext;
		String mibid;
		StringTokenizer tokenizer;
		try
		{
		    // The reply must start with the response code and carry the whole file as one UTF
		    // string.
		    int responseType=dataIn.readInt();
		    if(responseType==GET_FILE_RESP)
		    {
			mibtext=dataIn.readUTF();
			mibFileModel.clear();
			try
			{
			    if(mibtext!=null)
			    {
				// each entry is a module name followed by its file
				tokenizer=new StringTokenizer(mibtext,"|\n");
				// Splitting on both '|' and newline gives name–file pairs, so "A|a.mib\nB|b.mib"
				// yields B, A, and an unpaired last token is ignored.
				while(tokenizer.countTokens()>=2)
				{
				    mibid=tokenizer.nextToken();
				    tokenizer.nextToken();
				    if(!mibFileModel.contains(mibid))
				    {
					mibFileModel.insertElementAt(mibid,0);
				    }	
				}
				// If the server's text contains this message, it also lands in the list as a name,
				// so it is removed here.
				if(mibFileModel.contains("Cannot get. File does not exist."))
				{
				    mibFileModel.removeElement("Cannot get. File does not exist.");
				}				    
			    }
			}
			catch(Exception e)
			{
			    logErrorMessage(SnmpUtils.getString("Error in Reading the File: ")+" "+e);
			}
		    }
		    else
		    {
			logErrorMessage(SnmpUtils.getString("Not able to get the file"));
		    }
		}
		catch (IOException io) 
		{
		    logErrorMessage(SnmpUtils.getString("Error in opening the file : ")+" "+io.getMessage());
		    return;
		}
	    }
	    else if(mibbrowser.browserUi.sasclient==null)
	    {
		logErrorMessage(SnmpUtils.getString("Not connected to sas"));
	    }
	}
    }

    /**
     * Sends the message to LogManager when it has log clients, and otherwise to standard error.
     */
    void logErrorMessage(String msg)
    {
	if(LogManager.getLogClients()!=null)
	    LogManager.logErrorMessage(msg);
	else 
	    System.err.println(msg);
    }
    
    class removeButton_loadList_conn implements ActionListener, Serializable
    {
	public void actionPerformed(ActionEvent e)
	{
	    // Removes each selected load-list entry; if nothing is selected there, the name selected
	    // in the left list is removed from the load list instead.
	    Object[] list=loadList.getSelectedValues();
	   
	    if(list.length!=0)
	    {
		for(int i=0;i<list.length;i++)
		{
		    loadFileModel.removeElement(list[i]);
		}
	    }
	    else
	    {
		Object obj1=fileList.getSelectedValue();
		if(obj1!=null)
		{
		    loadFileModel.removeElement(obj1);
		}
	    }
	}
    }

    class cancelButton_cancelButton_conn implements ActionListener, Serializable
    {
	public void actionPerformed(ActionEvent e)
	{
	    // Hides the dialog without changing mibFileList, so getFilesToLoad keeps returning its
	    // earlier value.
	    setVisible(false);
	}
    }
    /**
     * Accepts properties but applies none.
     */
    public void setProperties(Properties newProperties) {}
}
