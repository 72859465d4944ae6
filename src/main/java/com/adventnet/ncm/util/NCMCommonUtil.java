package com.adventnet.ncm.util;

import java.util.Collection;

/**
 * Small conversions shared by the module.
 */
public class NCMCommonUtil
{
	public static Long[] getAsLongArr(Collection values)
	{
		return NCMServerUtil.convertToLongArray(values);
	}
}
