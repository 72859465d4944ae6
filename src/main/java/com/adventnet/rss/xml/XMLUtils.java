package com.adventnet.rss.xml;

/**
 * <p>
 * <code>XMLUtils</code> class the basic class that used to generate and parse
 * the XML.
 * </p>
 */

public class XMLUtils {
	private static final String TRUE_STRING=new String("T");
	private static final String FALSE_STRING=new String("F");

	/**
	 * A null value counts as false.
	 */
	public static boolean booleanValue(final Object val){
		if(val == null){
			return false;
		}
		if(val.toString().equalsIgnoreCase(TRUE_STRING)){
			return true;
		}
		else{ 
			// Any value other than "T" (any case) or "true" (any case), such as "yes" or "1",
			// yields false.
			return new Boolean(val.toString());
		}
	}

	/**
	 * Produces the short form that booleanValue reads back as the same boolean.
	 */
	public static String trueFalse(final boolean value){
		if(value){
			return TRUE_STRING;
		}
		else{
			return FALSE_STRING;
		}
	}

	public static XMLNode getXMLNode(final String name){
		final XMLNode node = new XMLNode();
		node.setNodeName(name);
		// 1 marks an element node
		node.setNodeType(1);
		return node;
	}
}
