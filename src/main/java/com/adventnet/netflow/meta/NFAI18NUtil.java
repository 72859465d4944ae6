package com.adventnet.netflow.meta;

import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;

/**
 * Messages of the flow module in the server's language, with their arguments filled in.
 */
public class NFAI18NUtil
{
	private static final NFAI18NUtil INSTANCE = new NFAI18NUtil();

	public static NFAI18NUtil getInstance()
	{
		return INSTANCE;
	}

	/** The message of the key with {0}, {1}, ... replaced by the arguments. */
	public String getNbaString(String key, Object... args)
	{
		return MessageFormat.format(NmsUtil.GetString(key), args);
	}
}
