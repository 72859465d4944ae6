/*
 * Collects written bytes until a newline, then logs them as one record at the given level; flush
 * logs any partial line too. Writes and flushes are synchronized because they share the line
 * buffer.
 */
package com.adventnet.me.opmanager.operations.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stream whose text goes to a logger, one record per line (for System.out and System.err of
 * the patch installer).
 */
public class LoggingOutputStream extends OutputStream
{
	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level)
	{
		this.logger = logger;
		this.level = level;
	}

	public synchronized void write(int b) throws IOException
	{
		if (b == '\n')
		{
			flushLine();
		}
		else
		{
			line.write(b);
		}
	}

	public synchronized void flush() throws IOException
	{
		flushLine();
	}

	private void flushLine()
	{
		if (line.size() == 0)
		{
			return;
		}
		String text = new String(line.toByteArray(), Charset.defaultCharset());
		line.reset();
		// Strips the carriage return of a CRLF ending, so "ok\r\n" logs "ok"; a lone "\r" then
		// leaves nothing to log.
		if (text.endsWith("\r"))
		{
			text = text.substring(0, text.length() - 1);
		}
		if (!text.isEmpty())
		{
			logger.log(level, text);
		}
	}
}
