package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a command in a thread of its own: when finished, result says whether it ran, exitValue
 * is its exit code and stdout / stderr hold what it printed.
 */
public class RunCmd extends Thread
{
	private final String cmd;

	public volatile boolean finished = false;
	public volatile boolean result = false;
	public volatile int exitValue = -1;
	public final StringBuffer stdout = new StringBuffer();
	public final StringBuffer stderr = new StringBuffer();

	public RunCmd(String cmd)
	{
		this.cmd = cmd;
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			Process p = Runtime.getRuntime().exec(cmd.trim().split("\\s+"));
			Thread err = new Thread(() -> read(new BufferedReader(new InputStreamReader(p.getErrorStream())), stderr));
			err.start();
			read(new BufferedReader(new InputStreamReader(p.getInputStream())), stdout);
			exitValue = p.waitFor();
			err.join();
			result = true;
		}
		catch (Exception e)
		{
			stderr.append(e.toString());
			result = false;
		}
		finally
		{
			finished = true;
		}
	}

	private static void read(BufferedReader in, StringBuffer out)
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				out.append(line).append('\n');
			}
			in.close();
		}
		catch (Exception e)
		{
			out.append(e.toString());
		}
	}
}
