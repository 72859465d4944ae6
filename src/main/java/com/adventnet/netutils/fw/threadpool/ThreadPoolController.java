package com.adventnet.netutils.fw.threadpool;

/**
 * A tool instance that owns a thread pool, stopped when the instance is cleaned up.
 */
public interface ThreadPoolController
{
	void shutDownThreadPool();
}
