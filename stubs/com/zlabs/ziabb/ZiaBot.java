/*
 * Stands in for the bot of the chat-bot library (com.zlabs.ziabb), which no registry serves: it
 * walks its flow for each chat, keeping the chat's node (BotState) and answers (BotMemory), and
 * hands the nodes with a handler to that sub-routine class.
 */
package com.zlabs.ziabb;

import com.zlabs.ziabb.utils.BotException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ZiaBot
{
	/** Jumps followed at most for one answer, so that a loop of forwards ends. */
	static final int MAX_FORWARDS = 10;

	private final BotFlow flow;
	private final BotMemory memory = new BotMemory();
	private final BotState state = new BotState();
	private final Map<String, BotSubRoutine> handlers = new ConcurrentHashMap<String, BotSubRoutine>();

	public ZiaBot(BotFlow flow)
	{
		this.flow = flow;
	}

	public BotFlow getFlow()
	{
		return flow;
	}

	public BotMemory getMemory()
	{
		return memory;
	}

	public BotState getState()
	{
		return state;
	}

	/** Puts the chat at the start of the flow and returns its reply. */
	public JSONObject start(String chatId) throws BotException
	{
		return enter(chatId, flow.getStartNode(), null);
	}

	/**
	 * Takes the chat's answer at its node: an option moves it to the option's node, any other
	 * answer is saved under the node's ID and moves it to the node's next one.
	 */
	public JSONObject reply(String chatId, String userinput) throws BotException
	{
		BotNode node = flow.getBotNode(state.getState(chatId));
		if (node == null)
		{
			return start(chatId);
		}
		String next = node.getNextOf(userinput);
		if (next == null)
		{
			next = node.getNext();
		}
		memory.save(chatId, node.getId(), userinput);
		BotNode target = flow.getBotNode(next);
		if (target == null)
		{
			throw new BotException("The node " + node.getId() + " does not go on with " + userinput);
		}
		return enter(chatId, target, userinput);
	}

	private JSONObject enter(String chatId, BotNode node, String userinput) throws BotException
	{
		for (int jumps = 0; ; jumps++)
		{
			state.setState(chatId, node.getId());
			JSONObject reply;
			if (node.getHandler() != null)
			{
				reply = handler(node.getHandler()).reply(memory, state, chatId, userinput, node.getKeyword());
			}
			else
			{
				reply = new JSONObject().put("message", node.getMessage()).put("options", node.getOptions());
			}
			String forward = reply.optString("forward", null);
			if (forward == null || jumps >= MAX_FORWARDS)
			{
				return reply.put("nodeId", node.getId());
			}
			BotNode target = flow.getBotNode(forward.substring(forward.indexOf(":::") + 3));
			if (target == null)
			{
				throw new BotException("Forward to an unknown node: " + forward);
			}
			node = target;
		}
	}

	private BotSubRoutine handler(String className) throws BotException
	{
		BotSubRoutine handler = handlers.get(className);
		if (handler == null)
		{
			try
			{
				handler = (BotSubRoutine) Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new BotException("No sub-routine " + className, e);
			}
			handlers.put(className, handler);
		}
		return handler;
	}
}
