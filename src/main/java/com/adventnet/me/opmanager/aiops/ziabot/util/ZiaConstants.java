package com.adventnet.me.opmanager.aiops.ziabot.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the chat bot.
 */
public class ZiaConstants
{
	/** Option IDs that submit a form; their answer is the form's details instead of the option. */
	public static final List<String> FORMSLIST = Collections.unmodifiableList(Arrays.asList("SuppressAlarmsForm"));//No I18N

	/** The flow of the bot, under the conf folder. */
	public static final String FLOW_FILE = "ziabot" + java.io.File.separator + "ZiaBotFlow.json";//No I18N
}
