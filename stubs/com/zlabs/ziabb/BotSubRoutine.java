/*
 * Stands in for the sub-routine type of the chat-bot library (com.zlabs.ziabb), which no registry
 * serves: the code that a node of the flow hands the chat to, by keyword.
 */
package com.zlabs.ziabb;

import com.zlabs.ziabb.utils.BotException;

import org.json.JSONObject;

public interface BotSubRoutine
{
	/** The reply of the node; a reply with "forward" ("bot:::nodeId") moves the chat to that node. */
	public JSONObject reply(BotMemory memory, BotState botstate, String chatId, String userinput, String keyword) throws BotException;
}
