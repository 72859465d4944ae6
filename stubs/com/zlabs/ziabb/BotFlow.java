/*
 * Stands in for a conversation flow of the chat-bot library (com.zlabs.ziabb), which no registry
 * serves: {"name": ..., "start": nodeId, "nodes": [node, ...]} (see BotNode).
 */
package com.zlabs.ziabb;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BotFlow
{
	private final String name;
	private final String start;
	private final Map<String, BotNode> nodes = new LinkedHashMap<String, BotNode>();

	public BotFlow(JSONObject flow)
	{
		name = flow.optString("name", "mainbot");
		start = flow.getString("start");
		JSONArray list = flow.getJSONArray("nodes");
		for (int i = 0; i < list.length(); i++)
		{
			BotNode node = new BotNode(list.getJSONObject(i));
			nodes.put(node.getId(), node);
		}
		if (!nodes.containsKey(start))
		{
			throw new IllegalArgumentException("The start node " + start + " is not in the flow");
		}
	}

	public String getName()
	{
		return name;
	}

	public BotNode getStartNode()
	{
		return nodes.get(start);
	}

	/** The node of the ID; null when the flow has none. */
	public BotNode getBotNode(String id)
	{
		return id != null ? nodes.get(id) : null;
	}
}
