/*
 * Looks up an image for a path through a chain of fallbacks and returns the first one that loads,
 * or null. It first asks the given class for a classpath resource. Without an applet it then tries
 * the path as a local file. With an applet it tries URLs built from the document base host, then
 * the document base directory, then the code base directory. Every attempt goes through
 * getTheImage, and exceptions at each step are swallowed so the next fallback still runs.
 */
package com.adventnet.beans.utilbeans;

import com.sun.jimi.core.component.JimiCanvas;

import java.applet.Applet;
import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceUtility{

    private ResourceUtility(){
    }

    public static final ImageIcon findImage(String fullPath,Applet applet,Class aClass)
    {
		String relativePath  = fullPath;
		ImageIcon anImage = null;
		if(relativePath.equals(""))
			return null;		
		try
		{
	        	String alternatePath = relativePath;
		// A path such as "img/a.gif" becomes "/img/a.gif", so getResource resolves it from the
		// classpath root instead of the class's package; a bare name like "a.gif" stays
		// package-relative.
		if(relativePath.indexOf('/')>-1 && !relativePath.startsWith("/"))
	        {
			alternatePath = "/" + relativePath;
			
		}
		
		URL url = null;
		try
		{
			url = aClass.getResource(alternatePath);  // No I18N
		} 
		catch(Exception xcpt) { } 

		if( url != null ) 
		{
			anImage = getTheImage(url);
		}
		}
		catch(Exception e)
		{
		}
		if(anImage==null && applet ==null)
		{
		
		      try
		      {
				File file = new File(fullPath);
				if(file.exists())
				{
					// Backslashes become forward slashes so a Windows path fits in the file URL.
					String path = file.getAbsolutePath().replace('\\','/');
					URL url = new URL("file","",("//"+path) ); // No I18N
					if( url != null ) 
					{
			        	anImage = getTheImage(url);	
					}								
				}		    
			       }
				catch(Exception e){}
		}	
		
		if(anImage==null  && applet !=null)
        {
				//applet mode
				URL codebase = applet.getDocumentBase() ;
				int port = codebase.getPort() ;
				String host = codebase.getHost() ;		

			try
                	{
				URL myURL ;
				if(port != -1)
				{
					myURL = new URL("http://"+host+":"+String.valueOf(port)+"/"+fullPath) ; // No I18N
				}
				else
				{
					myURL = new URL("http://"+host+"/"+fullPath);  // No I18N
				}
				anImage = getTheImage(myURL);
				
                	}
                	catch(Exception e)
                	{                     
			}         
                	if(anImage == null)
                	{
                        	try
                        	{
                                	String docbase = applet.getDocumentBase().toString().replace('\\','/') ; // No I18N
 					int i = docbase.lastIndexOf("/") ; // No I18N
					if(i != -1)
					{
							docbase = docbase.substring(0,i+1) ;
					}
					anImage  = getTheImage( new URL(docbase+fullPath)) ; //No I18N
                        }	
                        catch(Exception e)
                        {
                        }

                	}
                	if(anImage ==null) 
	       	        {
				try
				{

					String docbase = applet.getCodeBase().toString().replace('\\','/') ;	
					int i = docbase.lastIndexOf("/") ;	
					if(i != -1)
					{
						docbase = docbase.substring(0,i+1) ;
					}
					anImage  = getTheImage( new URL(docbase+fullPath)) ; //No I18N					
				}
				catch(Exception e)
				{
				}
			}                               
		
		}
		return 	anImage;
   }

	private static ImageIcon getTheImage(URL url){
		ImageIcon anImage=null;
		// URLs ending in ".png" are decoded through JimiCanvas; all others go straight to
		// ImageIcon.
		if(url!= null && url.toString().endsWith(".png")){ //No I18N
			JimiCanvas jimiCanvas = null;
		    try{
				jimiCanvas = new JimiCanvas(url);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			Image image  = jimiCanvas.getImage();
			anImage = new ImageIcon(image);
		}else{
			anImage= new ImageIcon( url );
		}
			
		// ImageIcon reports -1 for a size it could not load, so such an icon counts as not found
		// and findImage moves to its next fallback.
		if(anImage !=null && (anImage.getIconHeight() == -1 ||anImage.getIconWidth() == -1 )) 
		{
			
			anImage = null;
		}
		return anImage;
	}
}
