package com.adventnet.wifi.mediation.xml;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <code>BaseElement</code> is base class to reads the element and hold the
 * element. All element class which wants to read the <code>Element</code>
 *
 * In nutshell, reading to element.
 */

public class BaseElement implements Serializable {

	/**
	 * holding xml element, It will be available for all child classes
	 */
	protected Element element = null;
	/**
	 * Value-type codes for getTextNode and convertValue; any code other than 0, 1 or 2 returns the
	 * raw string.
	 */
	public static final int INT_VALUE = 0;
	public static final int FLOAT_VALUE = 1;
	public static final int BOOLEAN_VALUE = 2;
	public static final int STRING_VALUE = 3;
	/**
	 * Cache of loaded classes shared by all elements; Hashtable makes concurrent access
	 * synchronized.
	 */
	private static Hashtable classCache = new Hashtable();
	/**
	 * Constructs the given element.
	 *
	 * @param element <code>Element</code> for which class needs to construct
	 */
	public BaseElement(Element element)
	{
		this.element = element;
	}

	/**
	 * Returns the element, if anyone need to interact with the
	 * element which is not provided in this class, It can be get and
	 * utilize the element
	 *
	 * @return element <code>Element</code>
	 */

	public  Element getElement()
	{
		return element;
	}

	/**
	* Returns the attribute for the given <code>attrName</code>
	*
	* @param attrName The name of the attribute whose value is
	*                 required.
	*
	* @return The attribute value.
	*/
	public String getAttribute(String attrName)
	{
		String value = null;

		// Checks first so that a missing attribute gives null, not the DOM's empty string.
		if (hasAttribute(attrName))
		{
			value = element.getAttribute(attrName);
		}
		return value;
	}


	/**
	 * Returns the int value for the <code>attrbuteName</code>
	 *
	 * @param attrName The name of the attribute whose value is
	 *                 required.
	 *
	 * @return The attribute value.
	 */
	public int getAttributeAsInt(String attrName)
	{
		// -1 means the attribute is absent. A present value that is not a number throws
		// NumberFormatException.
		int value = -1;
		if (hasAttribute(attrName))
		{
			String valueStr = element.getAttribute(attrName);
			value = Integer.parseInt(valueStr);
		}
		return value;
	}

	/**
	* Sets the attribute value for the specified attribute
	*
	* @param attrName The attribute name
	* @param attrValue The attribute value
	*/
	public void setAttribute(String attrName, String attrValue)
	{
		if ((attrName == null) || (attrValue == null))
		{
			return;
		}
		element.setAttribute(attrName, attrValue);
	}


	/**
	 * Checks the value for the given attribute name whether it is
	 * false or not. returns <code>false</code> only when the attribute value is false
	 * otherwise returns <code>true</code>
	 *
	 * @param attrName Attribute name
	 * @return <code>true</code> if attribute value is not false
	 */
	public boolean isFalse(String attrName)
	{
		// Absent or unrecognized values count as true; only "false" in any letter case returns
		// false.
		String trueAttr = getAttribute(attrName);
		if("false".equalsIgnoreCase(trueAttr))
		{
			return false;
		}
		return true;
	}

	/**
	* Checks the value for the given attribute name whether it is
	* true or not. returns <code>true</code> only when the attribute value is true
	* otherwise returns <code>false</code>
	*
	* @param attrName Attribute name
	* @return <code>true</code> if attribute value is true
	*/
	public boolean isTrue(String attrName)
	{
		String trueAttr = getAttribute(attrName);
		if("true".equalsIgnoreCase(trueAttr))
		{
			return true;
		}
		return false;
	}


	/**
	* Checks whether the specified attribute name is available
	* or not
	*
	* @param attrName the attribute name
	* @return <code>true</code> if attribute exists
	*         <code>false</code> if attribute doesn't exists
	*/
	public boolean hasAttribute(String attrName)
	{
		if (attrName == null)
		{
			return false;
		}
		return element.hasAttribute(attrName);
	}



	
	private String getTextNodeValue(String tagName)
	{
		return (String)getTextNode(tagName,true,STRING_VALUE);
	}

	
	/**
	 * Looks only at direct children named tagName and uses each child's first node if it is text.
	 * With getOne set it returns the first converted value or null; otherwise it returns a List,
	 * which may be empty.
	 */
	public Object getTextNode(String tagName, boolean getOne, int valueType)
	{
		List subTag = collectChildNodes(tagName,true,false);
		List textList = new ArrayList(10);

		for(int index = 0; index < subTag.size(); index++)
		{
			BaseElement base = (BaseElement)subTag.get(index);
			Element subTags = base.getElement();
			Node node = subTags.getFirstChild();
			if(node instanceof Text)
			{
				String data = ((Text) node).getNodeValue();
				if(getOne)
				{
					 return convertValue(valueType, data);
				}
				else
				{
					textList.add(convertValue(valueType, data));
				}
			}
		}
		if(getOne)
		{
			return null;
		}
		else
		{
			return textList;
		}
	}
	
	/**
	 * A value that cannot be parsed gives null instead of throwing. Boolean parsing never fails
	 * and gives false for anything but "true".
	 */
	private Object convertValue(int valueType, String valueStr)
	{
		try {
			if(valueType == INT_VALUE)
			{
				return new Integer(valueStr);
			}
			else if(valueType == FLOAT_VALUE)
			{
				return new Float(valueStr);
			} 
			else if(valueType == BOOLEAN_VALUE)
			{
				return new Boolean(valueStr);
			} 
			else
			{
				return valueStr;
			}
		}
		catch(Exception ex)
		{
			return null;
		}
		
	}
	


	public boolean hasTextNode(String tagName)
	{
		if(getTextNodeValue(tagName) == null)
		{
			return false;
		}
		return true;
	}

	public String getTextNodeAsString(String tagName)
	{
		return getTextNodeValue(tagName);
	}

	public List getTextNodesAsList(String tagName)
	{
		return (List)getTextNode(tagName,false,STRING_VALUE);
	}

	public int getTextNodeAsInt(String tagName)
	{
		String textVal = getTextNodeValue(tagName);
		if(textVal == null)
		{
			return -1;
		}
		// -1 means the tag is missing. Text that is not a number throws NumberFormatException.
		return Integer.parseInt(textVal);
	}




	/**
	 * Returns the tag name
	 *
	 * @return String tag name
	 */
	public String getTagName()
	{
		return getElement().getTagName();
	}

	/**
	 * gets the first child sub tag.
	 *
	 * @param tagName
	 * @return BaseElement
	 */
	public BaseElement getFirstChild(String tagName)
	{
		List childList = getChildSubTagsByName(tagName);

		if(childList == null || childList.size() == 0)
		{
			return null;
		}
		return (BaseElement)childList.get(0);
	}



	/**
	 * Returns the List which contains the child tags of this element.
	 *
	 * @return List child nodes.
	 */
	public List getChildNodes()
	{
		return getChildNodes(null,true);
	}

	public List getChildSubTagsByName(String tagName)
	{
		return getChildNodes(tagName,true);
	}
	
	public String toString()
	{
		return element.toString();
	}

	
	public List getChildNodes(String tagName, boolean matchTag)
	{
		return collectChildNodes(tagName,matchTag,true);
	}
	
	private List collectChildNodes(String tagName, boolean matchTag, boolean isReturnBaseElement)
	{
		NodeList nodeList = null;
		// matchTag true or a null tagName scans only direct children; otherwise
		// getElementsByTagName searches all descendants.
		if (matchTag == true || tagName == null) {
			nodeList = element.getChildNodes();
		} else {
			nodeList = element.getElementsByTagName(tagName);
		} 
		
		List childNodeList = new ArrayList();
		int length = nodeList.getLength();
		for(int index = 0; index < length; index++)
		{
			Node node = nodeList.item(index);
			if(node instanceof Element)
			{
				if (tagName != null && matchTag && !tagName.equals(node.getNodeName())) {
					continue;
				}
				BaseElement baseElement = null;
				try
				{
					// Tries a class named after the tag in getPackage() with an (Element)
					// constructor. Any failure falls back to a plain BaseElement, so subclass
					// casts by callers depend on such a class existing.
					if(isReturnBaseElement) {
						baseElement = createChildElement(getPackage(),node.getNodeName(),node);
					}
				}catch(Exception ex)
				{}
				
				if(baseElement == null) {
					baseElement = new BaseElement((Element)nodeList.item(index));
				}
				childNodeList.add(baseElement);
			}
		}
		return childNodeList;
	}
	
	/**
	 * Subclasses can override this to change where tag-named wrapper classes are looked up.
	 */
	protected String getPackage()
	{
		return "com.adventnet.wifi.mediation.xml";
	}

	private BaseElement createChildElement(String packageName, String nodeName, Node reflectionNode)
		throws Exception
	{
		final String fqName = new StringBuffer().append(packageName).append(".").append(nodeName).toString();
		Class baseClass = getClassObject(fqName);
		Class elementClass = getClassObject("org.w3c.dom.Element");
		Constructor constructor = baseClass.getConstructor(elementClass);
		return (BaseElement)constructor.newInstance(reflectionNode);
	}
		
	public BaseElement createElement(String tagName)
		throws Exception
	{
		final Document doc = getElement().getOwnerDocument();
		Element newChild = doc.createElement(tagName);
		return new BaseElement(newChild);
	}

	public void appendChild(BaseElement base)
	{
		Document parentDoc = getElement().getOwnerDocument();
		Document childDoc = base.getElement().getOwnerDocument();
		
		// A node from another document must be imported first; appending it directly would throw
		// WRONG_DOCUMENT_ERR. Importing copies the node, so the original is left untouched.
		if(parentDoc == childDoc) {
			getElement().appendChild(base.getElement());
			return;
		}
		
		Node importNode = parentDoc.importNode(base.getElement(),true);
		getElement().appendChild(importNode);
	}


	/**
	 * Removes the matched node from the document. 
	 * Construction of <code>include Properties Object</code>
	 * -------------------------------------------------
	 *  nodeName => the tag name of the node which contains the exact name to compare
	 *  value    => the value to compare with.
	 *
	 * for example,
	 * <Mib>
	 *     <name>routelkpid</name>
	 *     <oid_value>1.4.1.1.1.0.0.0.0.0</oid_value>
	 *     <type>45678</type>
	 *     <Status>active</Status>
	 * </Mib>
	 *
	 * in above case, node name is oid_value, it will compare whether the text value of oid_value <br>
	 * equals to the include:value
	 *
	 * Construction of <code>exclude Properties Object</code>
	 * -------------------------------------------------
	 *  nodeName => the tag name of the node which contains the exact name to compare
	 *  value    => the value which needs to be checked whether exist or not
	 *
	 * for example,
	 * <Mib>
	 *     <name>mac</name>
	 *     <oid_value>1.4.1.1.1.0</oid_value>
	 *     <type>45678</type>
	 *     <Status>active</Status>
	 * </Mib>
	 *
	 * in above case, node name is name, it will check whether the text values of name <br>
	 * do not contain the exclude:value.
	 *
	 * @param include <code>Properties</code> object
	 * @param exclude <code>Properties</code> object
	 *
	 */

	public void removeMatchedNode(Properties include, Properties exclude)
	{
		// The child list is taken once, so removing nodes during the loop does not shift the
		// index.
		List fullMibList = getChildNodes();
		int mibListSize = fullMibList.size();
		
		// include must not be null and must contain "value", or equals throws
		// NullPointerException.
		String nodeName = include.getProperty("nodeName");
		String value = include.getProperty("value");
		
		for(int index = 0; index < mibListSize; index++) 
		{
			BaseElement base = (BaseElement)fullMibList.get(index);

			List texts = base.getTextNodesAsList(nodeName);
			int names = texts.size();
			boolean found = false;
			for(int counter = 0; counter < names; counter++)
			{
				String textContent = (String)texts.get(counter);
				if(textContent == null)
				{
					continue;
				}
				if(value.equals(textContent))
				{
					try 
					{
						getElement().removeChild(base.getElement());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					found = true;
					break;
				}
			}
			if(exclude != null && found == false)
			{
				String excludeNodeName = exclude.getProperty("nodeName");
				String excludeValue = exclude.getProperty("value");
				List values = base.getTextNodesAsList(excludeNodeName);
				int excludeSize = values.size();
				String contentStr = "";
				for(int counter=0; counter < excludeSize; counter++)
				{
					contentStr += (String)values.get(counter)+"#";
				}
				// The exclude values are joined with "#" and searched as a substring, so a partial
				// match also counts as present. Nodes with no exclude children are kept.
				if(excludeSize > 0 && contentStr.indexOf(excludeValue) < 0)
				{
					try 
					{
						getElement().removeChild(base.getElement());
						found = true; 
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			// Nodes that are kept are searched in turn, so matching works at any depth.
			if(found == false)
			{
				base.removeMatchedNode(include,exclude);
			}
		}
	}
	
	/**
	 * Extracts the inner texts for the matched node and then <br> 
	 * removed from the parent node. <br>Node structure <code><tagName>text</tagName></code>
	 * @param tagName
	 * @return List matched node text list. 
	 */

	private List extractChildTexts(String tagName)
	{
		List texts = new ArrayList(3);
		List matches = getChildSubTagsByName(tagName);
		int matchedSize = matches.size();
		for(int index = 0; index < matchedSize; index++)
		{
			BaseElement base = (BaseElement)matches.get(index);
			Element es = base.getElement();
			Node txtNode = es.getFirstChild();
			if(txtNode instanceof Text)
			{
				String textContent = ((Text) txtNode).getNodeValue();
				texts.add(textContent);
				try 
				{
					getElement().removeChild(es);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return texts;
	}
	
	public Class getClassObject(String className)
		throws Exception
	{
		Class classObj = (Class)classCache.get(className);
		if(classObj == null)
		{
			classObj = Class.forName(className);
			classCache.put(className,classObj);
		}
		return classObj;
	}
}
