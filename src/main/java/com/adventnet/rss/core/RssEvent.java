package com.adventnet.rss.core;

/** A feed poller event: the channel received (null on an error) and a message. */
public class RssEvent
{
	private final ChannelIF channel;
	private final String message;

	public RssEvent(ChannelIF channel, String message)
	{
		this.channel = channel;
		this.message = message;
	}

	public ChannelIF getChannel()
	{
		return channel;
	}

	public String getMessage()
	{
		return message;
	}
}
