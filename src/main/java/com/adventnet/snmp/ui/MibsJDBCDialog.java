/*
 * Collects a JDBC driver name, URL, user name and password, then switches the owning SnmpTasks'
 * browser to loading MIBs from that database. Widgets are built lazily by init, which runs
 * initVariables, setUpGUI, setUpProperties and setUpConnections in that order and then sets a flag
 * so it never repeats. init is called from the SnmpTasks constructor and on every
 * setVisible(true). On OK the listener validates the fields, hands them to the browser's mibOps
 * and deletes the MIBs already in the tree. It then flags both the browser model and mibOps for
 * database loading, and only after that stores the values behind the getters and hides the dialog.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

  class MibsJDBCDialog extends JDialog
  {
    /**
     * Set at the end of init even when a setup step threw, so init is not retried after a failure.
     */
    private boolean initialized = false;
    private Applet applet = null;
    /**
     * Toggled by start and stop, each of which returns early when the flag already holds the
     * requested state.
     */
    private boolean running = false;
   
    JPanel Top = null;
    JPanel JPanel1 = null;
    JLabel JLabel1 = null;
    JTextField driverField = null;
    JLabel JLabel2 = null;
    JTextField urlField = null;
    JLabel JLabel3 = null;
    JTextField userNameField = null;
    JLabel JLabel4 = null;
    JTextField passwordField = null;
    JPanel JPanel2 = null;
    JButton okButton = null;
    JButton cancelButton = null;

    /**
     * Overwritten field by field in setConstraints before each add. GridBagLayout copies it on
     * add, so every widget keeps its own settings.
     */
    GridBagConstraints cons = new GridBagConstraints();
    Insets  inset; 

    /**
     * Only password starts as an empty string; the other three stay null until a setter runs or OK
     * succeeds.
     */
    String driverName,urlName,userName,password = "";
  
    public void stop()
    {
      if ( !running )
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
      // The preferred size is measured before setUpGUI adds any widgets, then widened by 361 and
      // heightened by 190 pixels.
      setSize(getPreferredSize().width + 361,getPreferredSize().height + 190);
      setTitle(SnmpUtils.getString("MibsJDBCDialog"));
      Container c = getContentPane(); 
      c.setLayout(new BorderLayout());
 
      // One try covers all four steps, so an exception in one skips the rest. The order matters
      // because the last three steps use the widgets created by initVariables.
      try
      {
	initVariables();  //Gets all the required variables
	setUpGUI(c);      //To Set up the GUI
	setUpProperties();//To Set up the properties for the components
	setUpConnections();//To Set up the connections for the components
      }
      catch(Exception  e)
      {
	showStatus(SnmpUtils.getString("Error in init method"),e);
      }
      initialized = true;
    }
    
    /**
     * Takes the value from the applet when one was passed to the constructor, otherwise from
     * Utility.getParameter cast to String.
     */
    public String getParameter(String name)
    {
       String value = null;

       if(applet != null)
       {
          value = applet.getParameter(name);
       }
       else
       {
          value = (String)com.adventnet.apiutils.Utility.getParameter(name);
       } 

       return value;
    }

    /**
     * Each widget's styling has its own try, so a failure is reported through showStatus and the
     * remaining widgets are still styled.
     */
    public void setUpProperties()
    {
      try
      {
	JLabel1.setFont(new Font("Dialog", 0, 12));
	JLabel1.setForeground(new Color(-16764109));
	JLabel1.setText(SnmpUtils.getString(" Driver Name"));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel1,e);
      }

      try
      {
	JLabel2.setText(SnmpUtils.getString(" URL"));
	JLabel2.setFont(new Font("Dialog", 0, 12));
	JLabel2.setForeground(new Color(-16764109));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel2,e);
      }

      try
      {
	JLabel3.setFont(new Font("Dialog", 0, 12));
	JLabel3.setForeground(new Color(-16764109));
	JLabel3.setText(SnmpUtils.getString(" User Name"));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel3,e);
      }

      try
      {
	JLabel4.setText(SnmpUtils.getString(" Password"));
	JLabel4.setFont(new Font("Dialog", 0, 12));
	JLabel4.setForeground(new Color(-16764109));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel4,e);
      }

      try
      {
	okButton.setFont(new Font("Dialog", 0, 12));
	okButton.setText(SnmpUtils.getString(" Ok"));
	okButton.setLabel(SnmpUtils.getString(" OK"));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+okButton,e);
      }

      try
      {
	cancelButton.setFont(new Font("Dialog", 0, 12));
	cancelButton.setText(SnmpUtils.getString(" Cancel"));
      }
      catch(Exception e)
      {
	showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+cancelButton,e);
      }

	
	// Adds 3 pixels to each button's preferred height while keeping its width.
	cancelButton.setPreferredSize(new Dimension(cancelButton.getPreferredSize().width + 0,cancelButton.getPreferredSize().height + 3));
	okButton.setPreferredSize(new Dimension(okButton.getPreferredSize().width + 0,okButton.getPreferredSize().height + 3));
	
    }

    public void initVariables()
    {
        Top = new JPanel();
	JPanel1 = new JPanel();
	JLabel1 = new JLabel();
	driverField = new JTextField();
	JLabel2 = new JLabel();
	urlField = new JTextField();
	JLabel3 = new JLabel();
	userNameField = new JTextField();
	JLabel4 = new JLabel();
	passwordField = new JTextField();
	JPanel2 = new JPanel();
	okButton = new JButton();
	cancelButton = new JButton();
    }
	
    /**
     * Copies all eleven arguments into the shared cons object, which the caller passes to add
     * before the next call overwrites it.
     */
    public void setConstraints(int gridx,int gridy,int gridwidth,int gridheight,double weightx,double weighty,int anchor,int fill,Insets inset,int ipadx,int ipady)
    {
	cons.gridx = gridx;
	cons.gridy = gridy;
	cons.gridwidth = gridwidth;
	cons.gridheight = gridheight;
	cons.weightx = weightx;
	cons.weighty = weighty;
	cons.anchor = anchor;
	cons.fill = fill;
	cons.insets = inset;
	cons.ipadx = ipadx;
	cons.ipady = ipady;
    }

    /**
     * Builds a four-row grid in JPanel1 inside Top. Labels sit in column 0, anchored west and not
     * stretched, and fields sit in column 1, stretching horizontally with weight 0.1. A fifth row
     * spans both columns and holds the centered OK and Cancel buttons.
     */
    public void setUpGUI(Container c)
    {
	c.add(Top,BorderLayout.CENTER);
	
	Top.setLayout(new GridBagLayout());
	inset = new Insets(0,0,0,0);
	setConstraints(0,0,1,1,0.1,0.1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
	Top.add(JPanel1,cons);
	
	JPanel1.setLayout(new GridBagLayout());
	inset = new Insets(5,5,0,0);
	setConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,inset,0,0);
	JPanel1.add(JLabel1,cons);
	
	inset = new Insets(5,5,5,5);
	setConstraints(1,0,1,1,0.1,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,2);
	JPanel1.add(driverField,cons);
	
	inset = new Insets(0,5,0,0);
	setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,inset,0,0);
	JPanel1.add(JLabel2,cons);
	inset = new Insets(0,5,5,5);
	setConstraints(1,1,1,1,0.1,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,2);
	JPanel1.add(urlField,cons);
	
	inset = new Insets(5,5,0,0);
	setConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,inset,0,0);
	JPanel1.add(JLabel3,cons);
	inset = new Insets(0,5,5,5);
	setConstraints(1,2,1,1,0.1,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,2);
	JPanel1.add(userNameField,cons);
	
	inset = new Insets(0,3,0,0);     
	setConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,inset,0,0);
	JPanel1.add(JLabel4,cons);
	inset = new Insets(0,5,5,5);
	setConstraints(1,3,1,1,0.1,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,2);
	JPanel1.add(passwordField,cons);
	
	inset = new Insets(0,0,0,0);
	setConstraints(0,4,2,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);
	JPanel1.add(JPanel2,cons);
	JPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
	JPanel2.add(okButton);
	JPanel2.add(cancelButton);
    }
    
    public void setUpConnections()
    {
	okButton_okButton_conn s1 = new okButton_okButton_conn();
	okButton.addActionListener(s1);
	cancelButton_cancelButton_conn s2 = new cancelButton_cancelButton_conn();
	cancelButton.addActionListener(s2);
    }

    public void showStatus(String name)
    {
	System.out.println("Internal Error :"+name);
    }
    
    /**
     * Both overloads print to standard output rather than showing anything in the dialog; this one
     * also prints the stack trace.
     */
    public void showStatus(String name,Exception e)
    {
	System.out.println("Internal Error :"+name);
	e.printStackTrace();
    }
    
    public String getDriverName()
    {
	return driverName;
    }
    
    /**
     * Each setter updates both the value its getter returns and the visible field. The field
     * exists only after init, so init must already have run.
     */
    public void setDriverName(String name)
    {
	driverName=name;
	driverField.setText(driverName);
    }
    
    public String getURL()
    {
	return urlName;
    }
    
    public void setURL(String name)
    {
	urlName=name;
	urlField.setText(urlName);
    }
    
    public String getUserName()
    {
	return userName;
    }
    
    public void setUserName(String name)
    {
	userName=name;
	userNameField.setText(userName);
    }
    
    public String getPassword()
    {
	return password;
    }
    
    public void setPassword(String name)
    {
	password=name;
	passwordField.setText(password);
    }
    
    /**
     * Neither this constructor nor the applet one calls init, so the widgets are built on the
     * first setVisible(true).
     */
    public MibsJDBCDialog() 
    {
       pack();
    }

    /**
     * Only this constructor sets dispose-on-close.
     */
    public MibsJDBCDialog(Applet applet) 
    {
       this.applet = applet;
       pack();
       setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    public void setProperties(Properties properties){}
 
    class okButton_okButton_conn implements ActionListener, Serializable
    {
      public void actionPerformed(ActionEvent e)
      {
	try 
        {
           // Values are trimmed before they are checked and stored, so a whitespace-only driver or
           // URL counts as empty.
           String driver=driverField.getText().trim();
	   String url=urlField.getText().trim();
	   String user=userNameField.getText().trim();
	   String pass=passwordField.getText().trim();
	      
           if(driver.trim().equals(""))
           {
              JOptionPane.showMessageDialog(null,SnmpUtils.getString("Please enter the Driver Name"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	      return;
           }

           if(url.trim().equals(""))
           {
	      JOptionPane.showMessageDialog(null,SnmpUtils.getString("Please enter the URL"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	      return;
           }

           // If this throws, the MIBs are not deleted, the loading flags stay unchanged and the
           // stored values keep their earlier contents.
           snmptasks.browser.mibOps.initJdbcParams(driver,url,user,pass);

	   if(snmptasks.browser != null)
	   {
	       try
               {
                   // A failure while deleting the MIBs already in the tree is ignored, so the
                   // switch to database loading still happens.
                   snmptasks.browser.browserModel.deleteMibs(snmptasks.browser.browserUi.tree);
               }
               catch(Exception emv)
               {
                    //do nothing
               }
	   }
	   
	   snmptasks.browser.browserModel.loadJdbc=true;
           snmptasks.browser.mibOps.setLoadFromDatabase(true);

	   // Only now, after every earlier step succeeded, do the new values become visible through
	   // the getters.
	   driverName=driver;
	   urlName=url;
	   userName=user;
	   password=pass;
	   setVisible(false);
	}
	catch(MibException ex)
        {
	    // The message text decides what is shown. SQLException messages are split into unknown
	    // database, no suitable driver, or the raw message. ClassNotFound points at the classpath,
	    // and CommunicationsException reports no connection. The dialog stays open in each case so
	    // the user can try again.
	    if(ex.getMessage().indexOf("java.sql.SQLException")!=-1)
	    {
		if(ex.getMessage().indexOf("Unknown database")!=-1)
	            JOptionPane.showMessageDialog(null,SnmpUtils.getString("DataBase Not Found"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
			else if(ex.getMessage().indexOf("No suitable driver")!=-1)
			     JOptionPane.showMessageDialog(null,SnmpUtils.getString("No suitable driver"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
			else
			     JOptionPane.showMessageDialog(null,ex.getMessage(),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	    }
	    else if(ex.getMessage().indexOf("java.lang.ClassNotFound")!=-1)
	    {
		JOptionPane.showMessageDialog(null,SnmpUtils.getString("Please check the classpath and try again."),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	    }
	    else if(ex.getMessage().indexOf("CommunicationsException")!=-1)
	    {
		JOptionPane.showMessageDialog(null,SnmpUtils.getString("Cannot connect to Database"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	    }
	    else
	    {
		    JOptionPane.showMessageDialog(null,ex.getMessage(),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	    }
	}
	catch(Exception ep)
        {
	      // Any other exception is reported as a failed database connection, whatever its cause.
	      JOptionPane.showMessageDialog(null,SnmpUtils.getString("Cannot connect to Database"),SnmpUtils.getString("Error"),JOptionPane.ERROR_MESSAGE);
	}
      }
    }
    
    class cancelButton_cancelButton_conn implements ActionListener, Serializable
    {
      public void actionPerformed(ActionEvent e)
      {
	setVisible(false);
      }
    }
    
    /**
     * Showing runs init, which builds widgets only once, and then start; hiding calls stop. OK and
     * Cancel both hide the dialog through this override.
     */
    public void setVisible(boolean flag)
    {
	if(flag) 
        {
            init(); 
            start();
        }
	else
	    stop();
	
	super.setVisible(flag);
    }

    SnmpTasks snmptasks = null;
    /**
     * Unlike the other constructors, this builds the widgets immediately, so the setters can be
     * used right after construction.
     */
    public MibsJDBCDialog(SnmpTasks tasks)
    {
	snmptasks = tasks;
	init();
    }
  }
