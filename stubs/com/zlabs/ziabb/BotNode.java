/*
 * Stands in for a node of a flow of the chat-bot library (com.zlabs.ziabb), which no registry
 * serves. A node either says its message with its options (each leading to a node), or hands the
 * chat to a sub-routine (class and keyword); "next" is where a free answer or a sub-routine goes on.
 */
package com.zlabs.ziabb;

import org.json.JSONArray;
import org.json.JSONObject;

public class BotNode
{
	private final JSONObject node;

	BotNode(JSONObject node)
	{
		this.node = node;
	}

	public String getId()
	{
		return node.getString("id");
	}

	public String getMessage()
	{
		return node.optString("message", "");
	}

	public JSONArray getOptions()
	{
		return node.optJSONArray("options") != null ? node.getJSONArray("options") : new JSONArray();
	}

	/** The node the option leads to; null when the node has no such option. */
	public String getNextOf(String optionId)
	{
		JSONArray options = getOptions();
		for (int i = 0; i < options.length(); i++)
		{
			JSONObject option = options.getJSONObject(i);
			if (option.optString("id").equals(optionId))
			{
				return option.optString("next", null);
			}
		}
		return null;
	}

	public String getNext()
	{
		return node.optString("next", null);
	}

	public String getHandler()
	{
		return node.optString("handler", null);
	}

	public String getKeyword()
	{
		return node.optString("keyword", null);
	}
}
