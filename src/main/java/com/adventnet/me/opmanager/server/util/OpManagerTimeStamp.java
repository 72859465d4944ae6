package com.adventnet.me.opmanager.server.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A point in time as the report queries write it into SQL: yyyy-MM-dd HH:mm:ss.SSS in the
 * server's time zone.
 */
public class OpManagerTimeStamp extends Timestamp
{
	private static final long serialVersionUID = 1L;

	public OpManagerTimeStamp(long time)
	{
		super(time);
	}

	public String toString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(this);//No I18N
	}
}
