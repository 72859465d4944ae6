/*
 * Stands in for the conversation state of the chat-bot library (com.zlabs.ziabb), which no
 * registry serves: the node of the flow each chat is at.
 */
package com.zlabs.ziabb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BotState
{
	private final Map<String, String> nodes = new ConcurrentHashMap<String, String>();

	/** The ID of the node the chat is at; null before it starts. */
	public String getState(String chatId)
	{
		return nodes.get(chatId);
	}

	public void setState(String chatId, String nodeId)
	{
		nodes.put(chatId, nodeId);
	}
}
