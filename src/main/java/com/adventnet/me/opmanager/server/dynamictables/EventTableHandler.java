package com.adventnet.me.opmanager.server.dynamictables;

/**
 * The archive tables of the events (the family "Event" of the DynamicTableHandler).
 */
public class EventTableHandler
{
	/** The family the event tables are registered under in MetaTable. */
	public static final String EVENT_TABLE = "Event";//No I18N

	/** The most event tables (the newest) one report query reads. */
	public static final int TABLE_COUNT_FOR_REPORY_QRY = 31;
}
