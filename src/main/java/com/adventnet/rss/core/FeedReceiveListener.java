package com.adventnet.rss.core;

import java.util.EventListener;

/** Told by the feed poller of each feed received and of each failed pass. */
public interface FeedReceiveListener extends EventListener
{
	void processFeed(RssEvent event);

	void errorOccured(RssEvent event);
}
