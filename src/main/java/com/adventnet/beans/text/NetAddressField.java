package com.adventnet.beans.text;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of text fields joined by a separator, each accepting a limited
 * number of characters from a set of valid entries.
 */
public class NetAddressField extends JPanel
{
	/**
	 * Panel of textNo fields with a separator between them. Each field accepts at most digitCount
	 * characters, drawn only from the valid entries.
	 */
	private boolean initialized = false;
	private Applet applet = null;
	JPanel Top = null;
	JTextField JTextField1 = null;
	GridBagConstraints cons = new GridBagConstraints();

	Insets inset;
	private boolean refreshFlag = false;
	private String[] values = new String[0];
	private int textNo = 1;
	private Vector textVec = new Vector();
	private int digitCount = 2;
	private String seperator = ".";
	private String text="";


	/**
	 * Constructor the application
	 */

	public NetAddressField()
	{
		init();
	}

	/**
	 * Constructor of the applet instance
	 */

	public NetAddressField( Applet applet )
	{
		this.applet = applet;
		init();
	}


	public void addActionListener( ActionListener l )
	{
		for( int i = 0; i < textVec.size(); i++ )
		{
			((JTextField)textVec.elementAt(i)).addActionListener( l );
		}
	}

	public void clearText()
	{
		// Removes the components but keeps textVec, so getText still reads the old fields until
		// drawTextField rebuilds them.
		Top.removeAll();
	}

	private void drawTextField()
	{
		int col = 0;
		if( textVec.size() > 0 )
		{
			// Old fields are dropped along with any action listeners added to them, so listeners
			// must be added again after setTextFields.
			textVec.clear();
		}
		// Adds textNo-1 pairs of field and separator, then one last field. With textNo 3 the
		// columns run 0 field, 1 separator, 2 field, 3 separator, 4 field.
		for( int i = 0; i < textNo-1; i++ )
		{
			textVec.add( new JTextField() );
			initializeText( ((JTextField)textVec.lastElement()) );
			setConstraints(col  ,0, 1, 1, 1.0, 1.0, 10, 1, inset, 0, 0);
			col++;
			Top.add( (JTextField)textVec.elementAt(i),  cons );
			setConstraints(col ,0, 1, 1, 0.0, 0.0, 10, 0, inset, 0, 0);
			col++;
			Top.add( new JLabel(seperator),  cons );
		}
		textVec.add( new JTextField() );
		setConstraints(col  ,0, 1, 1, 1.0, 1.0, 10, 1, inset, 0, 0);
		Top.add( (JTextField)(textVec.elementAt(textVec.size()-1)),  cons );

		initializeText( ((JTextField)textVec.lastElement()) );
	}

	public int getDigits()
	{
		return this.digitCount;
	}

	public String getParameter( String name )
	{
		if( applet != null)
		{
			return this.applet.getParameter( name );
		}
		// Without an applet only the HOST and PORT names return built-in defaults; every other
		// name returns "".
		if( name.equals( "HOST" ))
		{
			return "localhost";
		}
		else if( name.equals( "PORT" ) )
		{
			return "8001";
		}
		return  "";
	}

	public String getSeperator()
	{
		return this.seperator;
	}

	public String getText()
	{

		// When any field is empty this returns the last value that was built or set, not the
		// fields' current text.
		if( !noEmptyString())
		{
			return text;
		}

		text  = "";
		for( int i = 0; i < textVec.size()-1; i++ )
		{
			text = text + ((JTextField)textVec.elementAt(i)).getText();
			text = text + this.seperator;
		}

		text = text + ((JTextField)textVec.lastElement()).getText();
		return text;
	}

	public int getTextFields()
	{
		return this.textNo;
	}

	public String[] getValidEntries()
	{
		return values;
	}
	/**
	 *Initializes the Container
	 */
	public void init()
	{
		if ( this.initialized )
		{
			return;
		}

		this.setPreferredSize( new java.awt.Dimension( getPreferredSize().width+74, getPreferredSize().height+54 ));
		this.setSize( getPreferredSize() );
		java.awt.Container container1 = this;
		container1.setLayout(new BorderLayout());

		try
		{
			initVariables();
			setUpGUI( container1 );
		}
		catch( Exception exception )
		{
			this.showStatus( "Error in init method" , exception );
		}
		this.initialized = true;
	}

	/**
	 *  Initialize all the variables for this container
	 *
	 *@exception  Exception  Description of the Exception
	 */
	public void initVariables() throws Exception
	{
		Top = new javax.swing.JPanel();
		JTextField1 = new javax.swing.JTextField();
	}

	public void initializeText( JTextField text )
	{
		//Listeners
		JTextField textField1 = text;
		textField1.addKeyListener( new
			JTextField1_JTextField1_conn1(this) );
	}




	public static void main( java.lang.String[] args)
	{
		JFrame frm = new JFrame();
		frm.getContentPane().add( new NetAddressField() );
		frm.getContentPane().setSize( 400,400 );
		frm.setVisible(true);
	}

	private boolean noEmptyString(){
		String s;
		if( textVec.size() == 0 )
		{
			return false;
		}
		for( int i = 0; i < textVec.size(); i ++ )
		{
			if( ((JTextField)textVec.elementAt(i)).getText().equals("") )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 *  Remove the Action listener from all the text fields which were added to the container
	 *
	 *@param  l ActionListener
	 */
	public void removeActionListener( ActionListener l )
	{
		for( int i = 0; i < textVec.size(); i++ )
		{
			((JTextField)textVec.elementAt(i)).removeActionListener( l );
		}
	}


	/**
	 *  Sets the constraints to be used to add a component to the container
	 *
	 *@param  gridx          GridBagLayout param
	 *@param  gridy          GridBagLayout param
	 *@param  gridwidth      GridBagLayout param
	 *@param  gridheight     GridBagLayout param
	 *@param  weightx        GridBagLayout param
	 *@param  weighty        GridBagLayout param
	 *@param  anchor         GridBagLayout param
	 *@param  fill           GridBagLayout param
	 *@param  insets         GridBagLayout param
	 *@param  ipadx          GridBagLayout param
	 *@param  ipady          GridBagLayout param
	 */
	public void setConstraints (int gridx,int gridy,int gridwidth,int gridheight,double weightx,double weighty,int anchor,int fill,Insets insets,int ipadx,int ipady)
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

	public void setDigits( int n)
	{
		this.digitCount = n;
	}

	public void setSeperator(String s)
	{
		this.seperator = s;
	}

	public void setText( String s )
	{
		StringTokenizer tok = new StringTokenizer( s, seperator );
		String targ = "";
		// The text is applied only when it has exactly one token per field and every token passes
		// validation, and nothing is written if any token fails. Text is not stored after a
		// count mismatch.
		if( tok.countTokens() == textVec.size() )
		{
			for( int i = 0; i < textVec.size(); i++ )
			{
				targ = (String)tok.nextElement();
				if( !validCharacters( targ ) )
				{
					return;
				}
				if( targ.length() > this.getDigits() )
				{
					return;
				}
			}

			tok = new StringTokenizer( s, seperator );
			for( int i = 0; i < textVec.size(); i++ )
			{
				targ = (String)tok.nextElement();
				((JTextField)(textVec.elementAt(i))).setText( targ );
			}
			// This assignment is skipped when a token fails validation, because those paths return
			// earlier.
			text = s;
		}
	}

	public void setTextFields( int n )
	{
		this.clearText();
		this.textNo = n;
		this.drawTextField();
	}

	public void setUpGUI(java.awt.Container container1) throws Exception
	{
		container1.add("Center", Top);
		Top.setLayout( new GridBagLayout() );
		inset = new java.awt.Insets( 0, 0, 0, 0 );
		setConstraints(0  ,0, 1, 1, 1.0, 1.0, 10, 1, inset, 0, 0);
		Top.add( JTextField1,  cons );
		textVec.add( JTextField1 );
		initializeText( JTextField1 );
	}
	/**
	 *  Method which sets the valid values which can be entered in the text field
	 */
	public void setValidEntries( String[] s)
	{
		this.values = s;
	}

	public void showStatus(String s) {
        System.out.println("Internal Error :"+s);
	}

    public void showStatus(String s, Exception e) {
        System.out.println("Internal Error :"+s);
        e.printStackTrace();
	}

	/**
	 *  Checks that every character of the string is one of the valid entries
	 *
	 *@param  s  the string to check
	 */

	private boolean validCharacters( String s )
	{
		char[] arr = s.toCharArray();
		String ch = "";
		boolean validChar = false;
		for( int i = 0; i < arr.length; i++ )
		{
			ch = new String( new char[] { arr[i] } );
			validChar = false;
			// Every valid entry is compared with a single character, so entries longer than one
			// character never match.
			for( int j = 0; validChar == false && j < values.length ; j++)
			{
				if( values[ j ].equals( ch ) )
				{
					validChar = true;
				}
			}
			if( !validChar )
			{
				return validChar;
			}
		}
		// An empty string returns false, so setText refuses empty segments.
		return validChar;
	}

	/**
	 *  check if the key which is pressed is a valid character
	 *
	 */

	private void validate( KeyEvent ke )
	{
		// Editing, navigation and Enter keys always pass. Any other key is consumed unless the field is
		// still below digitCount characters and the key's character is a valid entry.
		switch( ke.getKeyCode() )
		{
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_END:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_KP_LEFT:
			case KeyEvent.VK_KP_RIGHT:
			case KeyEvent.VK_ENTER:
				return;
			default:
				if( ((JTextField)ke.getComponent()).getText().length()  < this.getDigits() )
				{
					String ch = new String( new char[] { ke.getKeyChar() } );
					for( int i = 0; i < values.length ; i++)
					{
						if( values[ i ].equals( ch ) )
						{
							return;
						}
					}
				}
				// The listener runs for pressed, released and typed events, so each one is
				// consumed or let through on the same test.
				ke.consume();
				return;
		}
	}


    // Listeners

	static class JTextField1_JTextField1_conn1 extends java.awt.event.KeyAdapter implements Serializable
	{
	    private final NetAddressField this$0;


	    /**
	     * Constructor for the JTextField1_JTextField1_conn1 object
	     *
	     * @param oSrc  the field whose keys are validated
	     */
	    JTextField1_JTextField1_conn1( NetAddressField oSrc )
	    {
	        this$0 = oSrc;
	    }


	    @Override
	    public void keyPressed( KeyEvent kev )
	    {
	        this$0.validate( kev );
	    }


	    @Override
	    public void keyReleased( KeyEvent kev )
	    {
	        this$0.validate( kev );
	    }


	    @Override
	    public void keyTyped( KeyEvent kev )
	    {
	        this$0.validate( kev );
	    }
	}


}
