package com.adventnet.nms.extranet.utils.common;

import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.apache.crimson.util.XmlChars;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlParseUtil
{
    // read the attributes of an element into a Properties table, decoding escaped characters
    public static Properties loadAttributes (Element el)
    {

        Properties propTable = new Properties();
        NamedNodeMap nm = el.getAttributes();

        for(int i = 0; i < nm.getLength(); i++)
        {
            Node attrData = nm.item(i);

            String oldVal = attrData.getNodeValue();
            StringBuffer checkedVal = new StringBuffer(oldVal.length());

            int startPt=0, hex=0;
            // Reverses encodeStringForXml: "&#x" is followed by the digit count, then "A", then
            // that many decimal digits. For example "&#x13A10" gives char 10.
            while ((startPt=oldVal.indexOf("&#x")) != -1)
            {
                checkedVal.append(oldVal.substring(0, startPt));
                String remainder = oldVal.substring(startPt+3);
                hex = Integer.parseInt(remainder.substring(0, remainder.indexOf("A")));
                remainder = remainder.substring(remainder.indexOf("A")+1);
                int intVal = Integer.parseInt(remainder.substring(0,hex));
                oldVal=remainder.substring(hex);
                checkedVal.append((char) intVal);
            }
            checkedVal.append(oldVal);

            String attrName = attrData.getNodeName();
            // Removes the prefix that createNode adds to names that are not valid XML names.
            if (attrName.startsWith("MSPPREFIX"))
                attrName = attrName.substring((new String("MSPPREFIX")).length());
            propTable.put(attrName.trim(), checkedVal.toString());
        }
        return propTable;
    }

    // Here we take the properties in a table, and build an element that
    // houses those properties.  We return that element
    public static Element createNode (Properties propTable, String nodeName)
    {
        return (createNode(getDefaultDoc(), propTable, nodeName));
    }

    public static Element createNode (Document doc, Properties propTable, String nodeName)
    {

        Element retNode = doc.createElement(nodeName);
        Enumeration outerList = propTable.keys();
        while(outerList.hasMoreElements())
        {
            String key=(String) outerList.nextElement();
            String val = propTable.getProperty(key);

            //make sure that all attribute names are valid
            if (!XmlChars.isLetter(key.charAt(0)) || key.startsWith("MSPPREFIX"))
                key = "MSPPREFIX"+key;

            retNode.setAttribute(key, encodeStringForXml(val));
        }
        return retNode;
    }

    private static String encodeStringForXml (String oldVal)
    {
        StringBuffer checkedVal = new StringBuffer(oldVal.length());
        for (int i=0; i < oldVal.length(); i++)
        {
            char newChar = oldVal.charAt(i);
            // Characters that are not allowed in XML, meaning control characters below 0x20,
            // surrogates and code points above 0xFFFD, are written in the length-prefixed decimal
            // form that loadAttributes decodes. Tab, newline and an '&' that begins the marker
            // text are encoded as well.
            if (newChar < 0x20 ||
                    (newChar > 0xD7FF && newChar < 0xE000) ||
                    newChar > 0xFFFD ||
                    oldVal.startsWith("&#x", i))
            {
                checkedVal.append("&#x");
                String natVal = String.valueOf((int)newChar);
                checkedVal.append(natVal.length());
                checkedVal.append("A");
                checkedVal.append(natVal);
            }
            else
            {
                checkedVal.append(newChar);
            }
        }
        return new String (checkedVal);
    }


    /**
     * Convert the name and value attributes of the child elements into a Properties table.
     */
    public static Properties getProperties(Element parentNode)
    {


        Properties props = new Properties();
        NodeList nl = parentNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node sc = nl.item(i);
            int t = sc.getNodeType();
            if(t == sc.ELEMENT_NODE)
            {
                Hashtable h = loadAttributes((Element) sc);
                // Expects the child elements written by createNodeFromProperties, with "name" and
                // "value" attributes. A child without "name" makes Properties.put throw
                // NullPointerException.
                props.put( h.get("name"), h.get("value") );
            }
        }
        return props;
    }


    /**
     * Convert a properties object into an xml element
     * Element is named nodeName
     * Each property is a child element of name: attribute name and value: attribute value
     * @param propTable - input properties table
     * @param nodeName name of top level xml node
     * @return the created element
     *
     **/
    public static Element createNodeFromProperties(Properties propTable, String nodeName)
    {
        return (createNodeFromProperties(getDefaultDoc(), propTable, nodeName));
    }

    /**
     * Convert a properties object into an xml element
     * Element is named nodeName
     * Each property is a child element of name: attribute name and value: attribute value
     * @param propTable - input properties table
     * @param nodeName name of top level xml node
     * @return the created element
     *
     **/
    public static Element createNodeFromProperties(Document doc, Properties propTable, String nodeName)
    {

        Element retNode = createNode(doc, new Properties(),  nodeName);

        Enumeration outerList = propTable.keys();
        while(outerList.hasMoreElements())
        {
            Properties p = new Properties();
            String key=(String) outerList.nextElement();
            String val = propTable.getProperty(key);
            p.put("name", key);
            p.put("value", val);

            retNode.appendChild(createNode(doc, p, "Property"));
        }

        return retNode;
    }
    public String toString()
    {
        return "$Id: XmlParseUtil.java,v 1.9 2003/08/13 15:46:29 devuser Exp $";
    }


    private static Document defaultDoc = null;
    /**
     * Created lazily without synchronization, and shared by every createNode call made without a
     * document. It is null if creation failed.
     */
    private static Document getDefaultDoc()
    {
        if(defaultDoc == null)
        {
            defaultDoc = createNewDocument();
        }
        return defaultDoc;
    }

    /**
     * Create a new xml document.
     * @return A new empty XML document, or null if it could not be created.
     */
    public static Document createNewDocument()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.newDocument();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] getBytes( Element e ) throws Exception
    {
        BufferedWriter out = null;

        if(e == null)
        {
            return null;
        }

        try
        {

            // Requires the owner to be a Crimson XmlDocument; any other DOM implementation throws
            // ClassCastException, which is rethrown here with only its message.
            XmlDocument xd = (XmlDocument)e.getOwnerDocument();
            StringWriter sw = new StringWriter();
            out = new BufferedWriter( sw );
            xd.write( out );
            String str = sw.toString();
            return UTF8Parser.parse( str );

        }
        catch(Exception ex)
        {
            throw new Exception( ex.getMessage() );
        }
    }

    public static Element getXmlDocument( File f ) throws Exception
    {

        try
        {

            XmlDocument doc = XmlDocument.createXmlDocument( Resolver.createInputSource(f) , true);
            Element e = doc.getDocumentElement();
            e.normalize();
            return e;
        }
        catch(Exception ex)
        {
            throw new Exception( ex.getMessage() );
        }
    }

    public static Element getXmlDocument( File f , boolean isValidate) throws Exception
    {

        try
        {

            XmlDocument doc = XmlDocument.createXmlDocument( Resolver.createInputSource(f) , isValidate);
            Element e = doc.getDocumentElement();
            e.normalize();
            return e;
        }
        catch(Exception ex)
        {
            throw new Exception( ex.getMessage() );
        }
    }

    // get the first element child of the input element
    public static Element getFirstChild(Element inElement)
    {
        NodeList childNodes = inElement.getChildNodes();
        int numChildren = childNodes.getLength();
        Element retNode = null;
        for (int i=0; i<numChildren; i++)
        {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                retNode = (Element) child;
                break;
            }
        }
        return retNode;
    }

    static public Element getElement(byte[] byteArray)
    {
          Element rootEl = null;
          if ((byteArray != null) && (byteArray.length > 0))
          {
                InputSource in = null;
                DocumentBuilderFactory dbf = null;
                DocumentBuilder db = null;
                Document doc = null;
                try
                {
                      dbf = DocumentBuilderFactory.newInstance();
                      dbf.setValidating(false);
                      db = dbf.newDocumentBuilder();
                      // Every external entity, including the DTD, resolves to empty input, so
                      // parsing never fetches external files and runs without the DTD.
                      db.setEntityResolver(new EntityResolver()
                      {
                          public InputSource resolveEntity(String publicId, String systemId)
                          {
                              return new InputSource(new StringReader(""));
                          }
                      });
                      char[] convertedArray = UTF8Parser.parse(byteArray);
                      CharArrayReader caReader = new CharArrayReader(convertedArray, 0, convertedArray.length);
                      InputSource is = new InputSource(caReader);
                      in = is;
                      // The cast requires the parser factory to return Crimson documents; a
                      // failure is only printed, and null is returned.
                      doc = ((XmlDocument) (db.parse(in)));
                      rootEl = doc.getDocumentElement();
                      rootEl.normalize();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
          }
          return rootEl;
    }

    // encoding is the name of the character set used for the written file
    public static void saveDocument(XmlDocument document, File file, String encoding, String doctypeSystem)
    {
        Transformer transformer = null;
        try
        {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            if (doctypeSystem != null)
            {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctypeSystem);
            }
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.transform( new DOMSource(document.getDocumentElement()), new StreamResult(file) );
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void saveDocument(XmlDocument document, String file)
    {
        try
        {
            File f = new File(file);
            String encoding = null;
            if (f.exists())
            {
                InputSource is = Resolver.createInputSource(f);
                encoding = is.getEncoding();
                if (is.getCharacterStream() != null)
                    is.getCharacterStream().close();
                if (is.getByteStream() != null)
                    is.getByteStream().close();
            }

            // Throws if the document has no doctype, which is caught here, so nothing is saved.
            String doctypeSystem = document.getDoctype().getSystemId();
            doctypeSystem = getDTDName(doctypeSystem);

            // Uses the encoding declared in the existing file on disk, or UTF-8 if there is no
            // file or none is reported.
            if (encoding == null)
                encoding = "UTF-8";
            saveDocument(document, f, encoding, doctypeSystem);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the part from the last "../" onward, for example "x/../../a.dtd" gives "../a.dtd".
     * Otherwise it keeps only the part after the last '/' or '\'.
     */
    private static String getDTDName(String DoctypeSystem)
    {
        String newName = DoctypeSystem;

        int index = DoctypeSystem.lastIndexOf("../");
        if (index >= 0)
            newName = DoctypeSystem.substring(index);
        else
        {
            int fileSepIndex = DoctypeSystem.lastIndexOf("/");
            if(fileSepIndex < 0)
            {
                fileSepIndex = DoctypeSystem.lastIndexOf("\\");
            }
            if(fileSepIndex >= 0)
            {
                newName = DoctypeSystem.substring(fileSepIndex+1);
            }
        }
        return newName;
    }

}
