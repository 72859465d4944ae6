package com.adventnet.rss.reader;

/** One server's feeds to fetch: its login settings (with the feeds) and its proxy, if any. */
public class FeedObject
{
	private FeedLoginParams feedLoginParams;
	private FeedProxyParams feedProxyParams;

	public FeedLoginParams getFeedLoginParams()
	{
		return feedLoginParams;
	}

	public void setFeedLoginParams(FeedLoginParams feedLoginParams)
	{
		this.feedLoginParams = feedLoginParams;
	}

	public FeedProxyParams getFeedProxyParams()
	{
		return feedProxyParams;
	}

	public void setFeedProxyParams(FeedProxyParams feedProxyParams)
	{
		this.feedProxyParams = feedProxyParams;
	}
}
