package com.adventnet.me.opmanager.aiops.ziabot.util;

import com.adventnet.me.opmanager.aiops.ziabot.model.ZiaBotModel;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.zlabs.ziabb.BotFlow;
import com.zlabs.ziabb.ZiaBot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The chat bot of the web client: made from the flow in conf/ziabot/ZiaBotFlow.json on first use
 * (its nodes, and the links and forms of ZiaBotModel).
 * Without that file (or with a broken one) the bot is not initialized and its requests are
 * refused.
 */
public class ZiaBotUtil
{
	private static ZiaBotUtil instance;

	private ZiaBot ziaBot;
	private ZiaBotModel ziaBotModel;

	private ZiaBotUtil(File flowFile)
	{
		if (!flowFile.isFile())
		{
			OpManagerLogger.ZIA_OUT.log("ZiaBotUtil :: no bot flow at " + flowFile + "; the bot is off", 1);//No I18N
			return;
		}
		try
		{
			JSONObject flow = new JSONObject(new String(Files.readAllBytes(flowFile.toPath()), StandardCharsets.UTF_8));
			ziaBotModel = new ZiaBotModel(flow);
			ziaBot = new ZiaBot(new BotFlow(flow));
		}
		catch (Exception e)
		{
			ziaBot = null;
			OpManagerLogger.ZIA_ERR.fail("ZiaBotUtil :: the bot flow " + flowFile + " cannot be read", e);//No I18N
		}
	}

	public static synchronized ZiaBotUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ZiaBotUtil(new File(FileConstants.CONF_DIR + ZiaConstants.FLOW_FILE));
		}
		return instance;
	}

	public boolean isZiaBotInitialized()
	{
		return ziaBot != null;
	}

	public ZiaBot getZiaBot()
	{
		return ziaBot;
	}

	/** The links and forms of the flow file; null when the bot is off. */
	public ZiaBotModel getZiaBotModel()
	{
		return ziaBotModel;
	}

	/** The bot's reply to the chat's answer (an option ID, or a form's details), formatted for the client. */
	public JSONObject getNextReply(String requestId, String chatId) throws Exception
	{
		return formatBotResponse(ziaBot.reply(chatId, requestId), chatId);
	}

	/** The reply as the client reads it: the chat's ID and the reply, with "status" error when the bot replied with one. */
	public JSONObject formatBotResponse(JSONObject botResponse, String chatId)
	{
		JSONObject result = new JSONObject();
		result.put("chatId", chatId.substring(chatId.indexOf("#ChatID#") + "#ChatID#".length()));//No I18N
		result.put("status", botResponse.has("error") ? "error" : "success");//No I18N
		result.put("transcript", botResponse);//No I18N
		return result;
	}
}
