/*
 * A plain holder that the parser fills through the ChannelIF setters; its getters expose the
 * values to readers. pubDate, lastBuildDate and ttl have getters but no setters, and nothing in
 * the class assigns them, so they read as null, null and 0.
 */
package com.adventnet.rss.impl;

import com.adventnet.rss.core.ChannelIF;

import java.net.URL;
import java.util.Collection;

/**
 * An RSS 2.0 channel: its descriptive elements and its items. The site is the channel's link.
 */
public class Channel implements ChannelIF
{
	private String title;
	private String description;
	private URL site;
	private String copyright;
	private String creator;
	private String publisher;
	private String pubDate;
	private String lastBuildDate;
	private String docs;
	private int ttl;
	/**
	 * Kept as the same reference that was passed in. It may be null, which toString reports as 0
	 * items.
	 */
	private Collection items;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public URL getSite() { return site; }
	/**
	 * The value passed as location is stored in site, so it is read back through getSite.
	 */
	public void setLocation(URL location) { this.site = location; }

	public String getCopyright() { return copyright; }
	public void setCopyright(String copyright) { this.copyright = copyright; }

	/** The managing editor. */
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }

	/** The web master. */
	public String getPublisher() { return publisher; }
	public void setPublisher(String publisher) { this.publisher = publisher; }

	public String getPubDate() { return pubDate; }

	public String getLastBuildDate() { return lastBuildDate; }

	public String getDocs() { return docs; }
	public void setDocs(String docs) { this.docs = docs; }

	/** Minutes the channel may be cached. */
	public int getTtl() { return ttl; }

	public Collection getItems() { return items; }
	public void setItems(Collection items) { this.items = items; }

	public String toString()
	{
		// Example: a channel titled News with no link and two items prints as Channel[News, null,
		// 2 items].
		return "Channel[" + title + ", " + site + ", " + (items == null ? 0 : items.size()) + " items]";
	}
}
