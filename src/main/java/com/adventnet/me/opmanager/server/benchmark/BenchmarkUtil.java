package com.adventnet.me.opmanager.server.benchmark;

import com.adventnet.nms.util.NmsUtil;

/**
 * Whether usage data may be uploaded: each upload has a server parameter of its own (as
 * "metrackupload"); an upload is on unless its parameter is "false".
 */
public class BenchmarkUtil
{
	private static final BenchmarkUtil INSTANCE = new BenchmarkUtil();

	private BenchmarkUtil()
	{
	}

	public static BenchmarkUtil getInstance()
	{
		return INSTANCE;
	}

	public boolean isUploadDataenable(String uploadName)
	{
		String value = NmsUtil.getParameter(uploadName);
		return value == null || !"false".equalsIgnoreCase(value.trim());
	}
}
