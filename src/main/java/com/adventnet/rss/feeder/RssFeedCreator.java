package com.adventnet.rss.feeder;

import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;

import java.util.Vector;

/**
 * The <CODE>RssFeedCreator</CODE> dynamically creates the String buffer,
 * which contains the <CODE>RSS</CODE> feed of <CODE>Channel</CODE> object.
 * RSS 2.0 specification has been used for constructing this RSS feed.
 */
public class RssFeedCreator
{
	/**
	 * Constructs an empty <CODE>RssFeedCreator</CODE> object.
	 */
	public RssFeedCreator()
	{
	}
	/**
	 * Returns a StringBuffer object, which contains the XML or RSS 2.0 feed,
	 * that contains the the <CODE>Channel</CODE> object. The <CODE>Channel</CODE>
	 * object inturn holds the collection of the <CODE>Item</CODE> objects, referring 
	 * to the <CODE>items</CODE> in the <CODE>RSS</CODE> feed. 
	 * 
	 * @param channel <CODE>Channel</CODE> Channel object which contains actual values
	 * that need to be posted to the <CODE>RSS</CODE> feed.
	 */
	public StringBuffer createRssFeed(Channel channel )
 	{
		StringBuffer buffer = new StringBuffer( );
		
		// The declaration text is written exactly as held here, ahead of the rss root element, and
		// each line ends with CR LF like every other line this class emits.
		String xmlVer = "<?xml version=\"1.0\"?>\r\n";
		String startStr = "<rss version=\"2.0\">\r\n";
		String endStr="</rss>\r\n";
		
		buffer.append( xmlVer );
		buffer.append( startStr );
			
		// A null channel yields no channel element, so the result is then just the declaration and
		// an empty rss element.
		StringBuffer chBuf = createChannelBuffer( channel );
		if ( chBuf != null )
		{
			buffer.append( chBuf );
		}
		
		buffer.append( endStr );
		
		return buffer;
 	}
 	/**
 	 * Returns the string form of the given value with the XML special
 	 * characters replaced by their entity references, for use as element text.
 	 */
 	private static String escapeXml(Object value)
 	{
 		// String.valueOf turns a null into the text "null" rather than throwing, but every caller
 		// checks for null before calling.
 		String str = String.valueOf( value );
 		// Sized to the input length because the output is at least that long; each replaced
 		// character only makes it longer.
 		StringBuffer out = new StringBuffer( str.length() );
 		for ( int i = 0; i < str.length(); i++ )
 		{
 			char c = str.charAt( i );
 			switch ( c )
 			{
 				// Ampersand is handled like the other characters, one character at a time, so an
 				// existing entity such as "&lt;" becomes "&amp;lt;". For example "a<b & c" becomes
 				// "a&lt;b &amp; c".
 				case '&': out.append( "&amp;" ); break;
 				case '<': out.append( "&lt;" ); break;
 				case '>': out.append( "&gt;" ); break;
 				// Quotes are escaped too, so the same text can be placed inside an attribute
 				// value, as the guid element does.
 				case '"': out.append( "&quot;" ); break;
 				case '\'': out.append( "&apos;" ); break;
 				default: out.append( c );
 			}
 		}
 		return out.toString();
 	}
 	/**
 	 * Creates the <CODE>StringBuffer</CODE> object, which contains the
 	 * RSS version of the values in the <CODE>Channel</CODE> object.
 	 * Returns null if the channel is null.
 	 */
 	private StringBuffer createChannelBuffer(Channel ch)
 	{
 		// The null result tells createRssFeed to leave out the channel element.
 		if ( ch == null )
 		{
 			return null;
 		}
 		
 		StringBuffer chBuffer = new StringBuffer( );
 		
 		//create first tag element
 		chBuffer.append( "<channel>\r\n" );
 		//construct title tag
 		if ( ch.getTitle() != null )
 		{
 			chBuffer.append( "<title>" );
 			chBuffer.append( escapeXml( ch.getTitle() ) );
 			chBuffer.append( "</title>\r\n" );
 		}
 		
 		// The site value is written through its toString form, so whatever that returns becomes
 		// the link text.
 		if ( ch.getSite() != null )
 		{
 			//construct location tag
 			chBuffer.append( "<link>" );
 			chBuffer.append( escapeXml( ch.getSite().toString() ) );
 			chBuffer.append( "</link>\r\n" );
 		}
 		if ( ch.getDescription() != null )
 		{
 			//construct description tag for the channel
 			chBuffer.append( "<description>" );
 			chBuffer.append( escapeXml( ch.getDescription() ) );
 			chBuffer.append( "</description>\r\n" );
 		}
 		if ( ch.getCopyright() != null )		
 		{
			chBuffer.append( "<copyright>" );			
			chBuffer.append( escapeXml( ch.getCopyright() ) );	
			chBuffer.append( "</copyright>\r\n" );	 			
 		}
		if ( ch.getCreator() != null )		
 		{
			chBuffer.append( "<managingEditor>" );			
			chBuffer.append( escapeXml( ch.getCreator() ) );	
			chBuffer.append( "</managingEditor>\r\n" );	 			
 		}
		if ( ch.getPublisher() != null )		
 		{
			chBuffer.append( "<webMaster>" );			
			chBuffer.append( escapeXml( ch.getPublisher() ) );	
			chBuffer.append( "</webMaster>\r\n" );	 			
 		}
		// pubDate and lastBuildDate are written as the getters return them; no date format is
		// applied here.
		if ( ch.getPubDate( ) != null )		
 		{
			chBuffer.append( "<pubDate>" );			
			chBuffer.append( escapeXml( ch.getPubDate( ) ) );	
			chBuffer.append( "</pubDate>\r\n" );	 			
 		}
		if ( ch.getLastBuildDate( ) != null )
		{
			chBuffer.append( "<lastBuildDate>" );			
			chBuffer.append( escapeXml( ch.getLastBuildDate( ) ) );	
			chBuffer.append( "</lastBuildDate>\r\n" );
		}
		if ( ch.getDocs() != null )
		{
			chBuffer.append( "<docs>" );			
			chBuffer.append( escapeXml( ch.getDocs( ) ) );	
			chBuffer.append( "</docs>\r\n" );
		}
		// Construct the ttl Tag for the channel
		chBuffer.append( "<ttl>" );		
		// Get the ttl time set for this channel
		chBuffer.append( ch.getTtl( ) );	
		
		// The ttl element is always written, even when no ttl was set, because getTtl is appended
		// without any check.
		chBuffer.append( "</ttl>\r\n" );
		//for constructing the list of items in the RSS Tag
		if ( (ch.getItems( ) != null) && ( ch.getItems( ).size( ) > 0 ) )
		{
			// The items are cast to Vector, so the channel's item collection must be a Vector or
			// this cast throws ClassCastException.
			StringBuffer itemBuf = createItemBuffer( (Vector) ch.getItems( ) );
			if ( itemBuf != null )
			{
				chBuffer.append( itemBuf );
			}
		}
		//end the channel tag			
		chBuffer.append( "</channel>\r\n" );
	
		return chBuffer;
 	}
 	/**
	 * Creates the <CODE>StringBuffer</CODE> object, which contains the
	 * RSS version of the list of <CODE>Item</CODE> objects in the given
	 * vector. Returns null if the vector is null or empty.
	 */
	private StringBuffer createItemBuffer(Vector coll)
	{
		// Both null and empty input give null, so the caller appends nothing for items.
		if ( coll == null )
		{
			return null;
		}
		
		StringBuffer itemBuffer = new StringBuffer( );
		
		int size = coll.size( );			
		if ( size > 0 )
		{							
			for ( int i = 0; i < size; i++ )
			{
				//get each item from the vector
				Item item = (Item) coll.get( i );
				
				//further construct this item's content in RSS (XML)
				StringBuffer itemBuf = createItemBuffer( item );
				// Null entries in the vector are skipped by the single-item overload, so they add
				// no item element.
				if ( itemBuf != null )
				{
					itemBuffer.append( itemBuf );
				}				
			}
			return itemBuffer;
		}
		else
		{
			// The empty case gives null rather than an empty buffer.
			return null;
		}
	}
	/**
	 * Creates the <CODE>StringBuffer</CODE> object, which contains the
	 * RSS version of the <CODE>Item</CODE> object. The <CODE>Item</CODE> represents
	 * the RSS item.
	 * 
	 */
	private StringBuffer createItemBuffer(Item item) 
	{
		// A null item gives null, so the vector loop can leave it out.
		if ( item == null )
		{
			return null;
		}
		
		StringBuffer itemBuf = new StringBuffer( );
		//construct first item tag
		itemBuf.append( "<item>\r\n" );
		//construction item title
		if ( item.getTitle() != null )
		{
			itemBuf.append( "<title>" );
			itemBuf.append( escapeXml( item.getTitle() ) );
			itemBuf.append( "</title>\r\n" );
		}
		if ( item.getLink() != null )
		{
			itemBuf.append( "<link>" );
			itemBuf.append( escapeXml( item.getLink( ) ) );
			itemBuf.append( "</link>\r\n" );
		}
		if ( item.getDescription() != null )
 		{
			itemBuf.append( "<description>" );			
			itemBuf.append( escapeXml( item.getDescription() ) );	
			itemBuf.append( "</description>\r\n" );	 
			
 		}
		if ( item.getCreator( ) != null )
		{
			itemBuf.append( "<author>" );
			itemBuf.append( escapeXml( item.getCreator( ) ) );
			itemBuf.append( "</author>\r\n" );
		}		

		// A guid element is written only when a guid value is present. isPermaLink is then always
		// written as "true" or "false", taken from the boolean getter.
		if( item.getGuid( ) != null)
		{
			itemBuf.append( "<guid " );
		    
			//Appending the isPermaLink attribute of the guid element
			itemBuf.append("isPermaLink=\"");
			itemBuf.append( item.isPermaLink( ) );	
			itemBuf.append("\">");
			
			//Appending the guid
			itemBuf.append( escapeXml( item.getGuid( ) ) );	
			
			
			itemBuf.append( "</guid>\r\n" );
		}
		
				 
		if ( item.getDate() != null )
		{
			itemBuf.append( "<pubDate>" );
			// The date is written using its toString form, not a formatted RSS date.
			itemBuf.append( escapeXml( item.getDate( ).toString( ) ) );
			itemBuf.append( "</pubDate>\r\n" );
		}		
		//end the item tag
		itemBuf.append( "</item>\r\n" );
		
	
		
		return itemBuf;
	}

}
