package com.adventnet.me.fileaccess;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes files of the server's installation.
 */
public interface FileAccessAPI
{
	public boolean isFileExists(String path);

	public InputStream readFile(String path) throws IOException;

	public void writeFile(String path, byte[] content) throws IOException;

	/** Deletes the file; false when it could not be deleted. */
	public boolean deleteFile(String path) throws IOException;
}
