package com.adventnet.me.opmanager.server.util;

/**
 * The data-poll scheduler of the lite edition: its name (the key of its thread count in
 * conf/threads.conf), its thread count when that file gives none, and the server parameter
 * of the number of polls it runs at once, with its default.
 */
public class OPMLitePDUpdate
{
	public static final String lite_dataPoll = "LiteDataPoll";//No I18N
	public static final int default_lite_dataPoll = 2;
	public static final String runnable_count = "LITE_DATAPOLL_RUNNABLE_COUNT";//No I18N
	public static final int default_runnable_count = 5;

	private OPMLitePDUpdate()
	{
	}
}
