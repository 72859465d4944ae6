package com.adventnet.rss.core;

import java.sql.Connection;
import java.sql.SQLException;

/** Supplies the feed poller with the database connection that holds the feed settings (FEED_* tables). */
public interface DBConnectionListener
{
	Connection getConnection() throws SQLException;
}
