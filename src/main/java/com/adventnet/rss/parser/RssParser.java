package com.adventnet.rss.parser;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.core.ParseException;
import com.adventnet.rss.core.RssParserIF;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;
import com.adventnet.rss.xml.XMLDataReader;
import com.adventnet.rss.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <CODE>RssParser</CODE> class implements the <CODE>RssParserIF</CODE> interface,
 * thereby it provides the implementation of the parse() method specified by the
 * <CODE>RssParserIF</CODE> interface.
 */
public class RssParser implements RssParserIF
{
	/**
	 * This method is used to provide a new <CODE>ChannelIF</CODE> object, corresponding
	 * to the RSS data stream.
	 *
	 * @param instream 	InputStream that holds the dataStream of characters.
	 */
		public ChannelIF parse(InputStream instream ) throws IOException, ParseException
	{
		XMLDataReader reader = null;
		ChannelIF  channel = null;
		try
		{
			// Any failure while reading or walking the stream, including a runtime exception, is
			// wrapped into a ParseException.
			reader = new XMLDataReader(instream);
			if(reader != null)
			{
				// Only element nodes named channel, matched without regard to case, are used. If
				// several are present, the last one wins.
				Vector childNodes = reader.getRootChildNodes();
				System.out.println("The vector size is "+childNodes.size());

				for (Enumeration en = childNodes.elements(); en.hasMoreElements();) 
				{
					XMLNode rowNode = (XMLNode) en.nextElement();
					System.out.println(rowNode.toString());
					// node type 1 is an element node
					if(rowNode.getNodeType() == 1)
					{
						if(rowNode.getNodeName().equalsIgnoreCase("channel"))
						{
							channel = getChannelObject(rowNode);
						}
					}
				}
				// This runs inside the try, so a stream with no channel element fails here and
				// surfaces as a ParseException rather than as a null return.
				System.out.println(channel.toString());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ParseException(ex);
		}
		// A failure inside getChannelObject surfaces above as a ParseException carrying its cause.
		return channel;			
	}

	/**
	 * This method is used to construct a <CODE>Channel</CODE> object, from the XMLNode object
	 * constructed from the RSS stream data. Throws a RuntimeException wrapping the cause if parsing the node fails.
	 *
	 * @param channelNode Channel node object of type XMLNode.
	 */
	private ChannelIF getChannelObject(XMLNode channelNode)
	{
		// Elements are matched by name without regard to case. Child elements not listed below are
		// ignored.
		ChannelIF channel = new Channel();
		Collection itemObjects = null;
		try
		{
			if(channelNode != null)
			{
				Vector childNodes = channelNode.getChildNodes();
				System.out.println("The vector size is "+childNodes.size());

				for (Enumeration en = childNodes.elements(); en.hasMoreElements();) 
				{
					XMLNode rowNode = (XMLNode) en.nextElement();
					if(rowNode.getNodeType() == 1)
					{
						if(rowNode.getNodeName().equalsIgnoreCase("title"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setTitle(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("description"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setDescription(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("link"))
						{
							String nodeValue = rowNode.getNodeValue();
							// A link that is not a valid URL throws MalformedURLException. That is
							// caught below and rethrown, so the whole channel fails to parse.
							channel.setLocation(new URL(nodeValue));
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("copyright"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setCopyright(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("managingEditor"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setCreator(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("webMaster"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setPublisher(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("pubDate"))
						{
							// The pubDate, lastBuildDate and ttl values are read but not stored on
							// the channel.
							String nodeValue = rowNode.getNodeValue();
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("lastBuildDate"))
						{
							String nodeValue = rowNode.getNodeValue();
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("docs"))
						{
							String nodeValue = rowNode.getNodeValue();
							channel.setDocs(nodeValue);
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("ttl"))
						{
							String nodeValue = rowNode.getNodeValue();
						}
						else if(rowNode.getNodeName().equalsIgnoreCase("item"))
						{
							Vector itemNodes = rowNode.getChildNodes();
							// The collection is created only when the first item element is found,
							// so a channel without items never has setItems called.
							if(itemObjects == null)
							{
								itemObjects = new Vector();
							}
							Item item = new Item();
							
							for (Enumeration e = itemNodes.elements(); e.hasMoreElements();) 
							{
								XMLNode itemNode = (XMLNode) e.nextElement();
								if(itemNode.getNodeType() == 1)
								{
									if(itemNode.getNodeName().equalsIgnoreCase("title"))
									{
										String nodeValue = itemNode.getNodeValue();
										item.setTitle(nodeValue);
									}
									else if(itemNode.getNodeName().equalsIgnoreCase("description"))
									{
										String nodeValue = itemNode.getNodeValue();
										item.setDescription(nodeValue);
									}
									else if(itemNode.getNodeName().equalsIgnoreCase("link"))
									{
										String nodeValue = itemNode.getNodeValue();
										// A malformed item link aborts parsing of the entire
										// channel, not just that item.
										item.setLink(new URL(nodeValue));
									}
									else if(itemNode.getNodeName().equalsIgnoreCase("author"))
									{
										String nodeValue = itemNode.getNodeValue();
										item.setCreator(nodeValue);
									}
									else if(itemNode.getNodeName().equalsIgnoreCase("pubDate"))
									{
										String nodeValue = itemNode.getNodeValue();
									}
									else if(itemNode.getNodeName().equalsIgnoreCase("guid"))
									{
										String nodeValue = itemNode.getNodeValue();
										item.setGuid(nodeValue);
										// The isPermaLink attribute is matched exactly: only the
										// text "true" sets true, and any other value sets false.
										// When the attribute is absent, the item's default is left
										// as it is.
										String boolstr = (String)itemNode.getAttribute("isPermaLink");

										if(boolstr !=null)
										{
											if(boolstr.equals("true")) 
												item.setPermaLink(true);
											else
												item.setPermaLink(false);
										}
									}
								}
							}
							System.out.println("The guid is "+item.getGuid());
							// Items are added in document order, and each item element creates a
							// new Item even if it is empty.
							itemObjects.add(item);
						}
					}
				}
				if(itemObjects != null)
				{
					channel.setItems(itemObjects);
				}
				return channel;
			}
			return channel;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

}
