package com.adventnet.me.opmanager.aiops.ziabot.subroutines;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.zlabs.ziabb.BotMemory;
import com.zlabs.ziabb.BotState;
import com.zlabs.ziabb.BotSubRoutine;
import com.zlabs.ziabb.utils.BotException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Base of the bot's sub-routines: a node's keyword names the public method of the sub-routine
 * that answers it; the method takes the memory, the state and the strings chat ID and answer in
 * the order it declares them.
 */
public abstract class ZiaBotDefaultSubRoutineHandler implements BotSubRoutine
{
	@Override
	public abstract JSONObject reply(BotMemory memory, BotState botstate, String chatId, String userinput, String keyword) throws BotException;

	/** Calls the method named keyword; handlerName names the sub-routine in the failure. */
	protected JSONObject invokeHandler(String handlerName, String keyword, BotMemory memory, BotState botstate, String chatId, String userinput) throws BotException
	{
		for (Method method : getClass().getMethods())
		{
			if (!method.getName().equals(keyword) || method.getReturnType() != JSONObject.class)
			{
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			int strings = 0;
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++)
			{
				if (types[i] == BotMemory.class)
				{
					args[i] = memory;
				}
				else if (types[i] == BotState.class)
				{
					args[i] = botstate;
				}
				else if (types[i] == String.class && strings < 2)
				{
					args[i] = strings++ == 0 ? chatId : userinput;
				}
				else
				{
					fits = false;
				}
			}
			if (!fits)
			{
				continue;
			}
			try
			{
				return (JSONObject) method.invoke(this, args);
			}
			catch (InvocationTargetException e)
			{
				OpManagerLogger.ZIA_ERR.fail(handlerName + "." + keyword + " failed", e.getCause());//No I18N
				throw new BotException(handlerName + "." + keyword + " failed", e.getCause());//No I18N
			}
			catch (IllegalAccessException e)
			{
				throw new BotException(handlerName + "." + keyword + " is not callable", e);//No I18N
			}
		}
		throw new BotException(handlerName + " has no sub-routine " + keyword);//No I18N
	}
}
