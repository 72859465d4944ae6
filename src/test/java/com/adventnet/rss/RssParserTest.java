/*
 * Parses a fixed RSS 2.0 feed into a Channel and its Items, checking entity decoding, item order,
 * the guid and its isPermaLink flag. A malformed item link or channel link must make the parse
 * fail with ParseException, with the channel case traced to a MalformedURLException in the cause
 * chain. A feed written by RssFeedCreator must parse back to the same title and items. The parser
 * factory is fixed in the class setup before any parse runs.
 */
package com.adventnet.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.rss.feeder.RssFeedCreator;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;
import com.adventnet.rss.parser.RssParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RssParserTest {

	/**
	 * The channel title holds an &amp; entity. The first item has a link and a guid marked
	 * isPermaLink="false"; the second has no link and a guid without the attribute.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
			+ "<title>Alerts &amp; news</title><link>http://127.0.0.1/feed</link><description>d</description>"
			+ "<item><title>one</title><link>http://127.0.0.1/1</link><guid isPermaLink=\"false\">g1</guid></item>"
			+ "<item><title>two</title><guid>g2</guid></item>"
			+ "</channel></rss>";

	/**
	 * Crimson (on the classpath for XMLWriter) registers itself as the JAXP parser factory and
	 * lacks setFeature; the JDK's factory is named here as the server's start must name it.
	 */
	@BeforeClass
	public static void useJdkParser() {
		// JAXP's DocumentBuilderFactory.newInstance reads this system property; it is set for the
		// whole JVM and is not restored afterwards.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	private static Channel parse(String xml) throws Exception {
		// The XML text is encoded as UTF-8 bytes before parsing.
		return (Channel) new RssParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void parsesChannelAndItemsInOrder() throws Exception {
		Channel channel = parse(FEED);
		assertEquals("Alerts & news", channel.getTitle());
		assertEquals("http://127.0.0.1/feed", channel.getSite().toString());
		// The items are copied into a list for index access; the assertions expect document order.
		List<Item> items = new ArrayList<Item>(channel.getItems());
		assertEquals(2, items.size());
		assertEquals("one", items.get(0).getTitle());
		assertEquals("g1", items.get(0).getGuid());
		assertFalse(items.get(0).isPermaLink());
		// no isPermaLink attribute: the RSS default (a permanent link) stays
		assertTrue(items.get(1).isPermaLink());
	}

	/** A malformed item link drops the whole channel, which the parser reports as a parse error. */
	@Test(expected = com.adventnet.rss.core.ParseException.class)
	public void malformedItemLinkFailsTheParse() throws Exception {
		parse(FEED.replace("http://127.0.0.1/1", "not a url"));
	}

	@Test
	public void aMalformedChannelLinkIsTheReportedCause() throws Exception {
		try {
			parse(FEED.replace("http://127.0.0.1/feed", "not a url"));
			fail();
		} catch (com.adventnet.rss.core.ParseException e) {
			// Walks the cause chain until it reaches a MalformedURLException or runs out, so the
			// cause may be wrapped at any depth.
			Throwable cause = e;
			while (cause != null && !(cause instanceof java.net.MalformedURLException)) cause = cause.getCause();
			assertNotNull(cause);
		}
	}

	@Test
	public void createdFeedParsesBackToTheSameItems() throws Exception {
		Channel channel = parse(FEED);
		// The created feed escapes & again as &amp; and starts with the XML declaration.
		String text = new RssFeedCreator().createRssFeed(channel).toString();
		assertTrue(text.contains("<title>Alerts &amp; news</title>"));
		assertTrue(text.startsWith("<?xml version=\"1.0\"?>"));
		Channel again = parse(text);
		assertEquals(channel.getTitle(), again.getTitle());
		assertEquals(2, again.getItems().size());
		// isPermaLink=false of the first item survives the write-and-parse round trip.
		assertFalse(((Item) new ArrayList(again.getItems()).get(0)).isPermaLink());
	}
}
