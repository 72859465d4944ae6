package com.adventnet.rss.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an RSS document into a channel.
 */
public interface RssParserIF
{
	ChannelIF parse(InputStream instream) throws IOException, ParseException;
}
