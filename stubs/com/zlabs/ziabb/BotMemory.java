/*
 * Stands in for the conversation memory of the chat-bot library (com.zlabs.ziabb), which no
 * registry serves: what each chat has answered so far, by key, kept in this process.
 */
package com.zlabs.ziabb;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BotMemory
{
	private final Map<String, Map<String, Object>> chats = new ConcurrentHashMap<String, Map<String, Object>>();

	/** A copy of what the chat has saved; null when it has saved nothing. */
	public Map load(String chatId)
	{
		Map<String, Object> saved = chats.get(chatId);
		return saved != null ? new HashMap<String, Object>(saved) : null;
	}

	public void save(String chatId, String key, Object value)
	{
		chats.computeIfAbsent(chatId, k -> new ConcurrentHashMap<String, Object>()).put(key, value);
	}

	public void clear(String chatId)
	{
		chats.remove(chatId);
	}
}
