/*
 * Only setters: the parser fills the channel through them, and reading the values back is left to
 * implementations such as Channel.
 */
package com.adventnet.rss.core;

import java.net.URL;
import java.util.Collection;

/**
 * An RSS channel as the parser fills it.
 */
public interface ChannelIF
{
	void setTitle(String title);

	void setDescription(String description);

	/**
	 * Channel stores this as its site link.
	 */
	void setLocation(URL location);

	void setCopyright(String copyright);

	void setCreator(String creator);

	void setPublisher(String publisher);

	void setDocs(String docs);

	void setItems(Collection items);
}
