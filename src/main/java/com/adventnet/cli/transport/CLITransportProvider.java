package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A connection that carries a CLI session's characters (telnet, SSH). */
public interface CLITransportProvider
{
	/** Connects (and for SSH authenticates) as the options say. */
	void open(CLIProtocolOptions options) throws Exception;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close();
}
