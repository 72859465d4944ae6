/*
 * One item's fields as a plain bean. date has a getter but no setter, and nothing in the class
 * assigns it, so getDate answers null.
 */
package com.adventnet.rss.impl;

import java.net.URL;
import java.util.Date;

/**
 * One item of an RSS 2.0 channel. A guid is a permanent link unless the feed says otherwise.
 */
public class Item
{
	private String title;
	private String description;
	private URL link;
	private String creator;
	private String guid;
	/**
	 * Starts as true, so isPermaLink answers true until setPermaLink(false) is called, even when
	 * no guid has been set.
	 */
	private boolean permaLink = true;
	private Date date;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public URL getLink() { return link; }
	public void setLink(URL link) { this.link = link; }

	/** The author. */
	public String getCreator() { return creator; }
	public void setCreator(String creator) { this.creator = creator; }

	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }

	public boolean isPermaLink() { return permaLink; }
	public void setPermaLink(boolean permaLink) { this.permaLink = permaLink; }

	public Date getDate() { return date; }
}
