package com.adventnet.rss.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * The class XMLWriter writes the <code>ProjectInformation</code> into
 * an XML file.
 * </p>
 */

public class XMLWriter {
  
  private Document doc = null;
  private Element rootElement = null;

  /**
   * Creates an object of the class XMLWriter
   */

  public XMLWriter () {
    // If the parser cannot be created, the failure is only printed, leaving doc and rootElement
    // null for later callers.
    try {
      final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      final DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.newDocument();
      // create the root element of the document
      rootElement = doc.createElement("ProjectInformation");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the element <code>ProjectInformation</code> into a file denoted
   * by the given name
   * @param fileName name of the file
   */

  public void write (final String fileName) {
    OutputStreamWriter writer = null;
    try {
      // Output is always encoded as ISO-8859-1 regardless of platform default.
      writer = new OutputStreamWriter( new FileOutputStream (fileName), "ISO-8859-1");
      // The root is attached here rather than in the constructor, only on the first call to write
      // on one instance.
      if (rootElement.getParentNode() == null) {
        doc.appendChild(rootElement);
      }
      // The cast assumes the DOM implementation behind DocumentBuilderFactory is Crimson; with any
      // other parser it throws ClassCastException, which the catch below only logs.
      final XmlDocument xdoc = (XmlDocument)doc;
      xdoc.write(writer);
    } catch (Exception e) {
      System.err.println("Error in writing the file: "+fileName);
      e.printStackTrace();
    } finally {
      try {
        if (writer != null) {
          writer.flush();
          writer.close();  
        }
      } catch (IOException ex) {
        System.err.println("Exception while writing file : " + fileName + " : " + ex);
      }
    }
  }

  /**
   * Retrieves the root element
   * @return root element  
   */
  
  public Element getRootElement () {
    return rootElement;
  }
  
 /**
   * Retrieves the xml document
   * @return xml document  
   */
  
  public Document getDocument() {
	  return doc;
  }

}
