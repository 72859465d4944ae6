package com.adventnet.me.appmanager;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Starts and stops the application-monitoring plug-in through the scripts of its bin folder.
 */
public class AppManagerProcess
{
	private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N

	private static File script(String name)
	{
		return new File(CommonUtil.APM_HOME + CommonUtil.FS + "bin" + CommonUtil.FS + name + (WINDOWS ? ".bat" : ".sh"));//No I18N
	}

	/** Starts the plug-in in the background. */
	public void callMain(String[] args) throws Exception
	{
		File start = script("startApplicationsManager");//No I18N
		if (!start.isFile())
		{
			throw new IllegalStateException("The plug-in start script is missing: " + start);//No I18N
		}
		ProcessBuilder pb = new ProcessBuilder(start.getAbsolutePath());
		if (args != null)
		{
			for (String arg : args)
			{
				pb.command().add(arg);
			}
		}
		pb.directory(new File(CommonUtil.APM_HOME));
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.start();
		APMPluginLogger.critical("AppManagerProcess : plug-in started with " + start);//No I18N
	}

	/** Stops the plug-in and waits at most the given seconds for it to end. */
	public void shutDown(int waitSeconds) throws Exception
	{
		File stop = script("shutdownApplicationsManager");//No I18N
		if (!stop.isFile())
		{
			throw new IllegalStateException("The plug-in shutdown script is missing: " + stop);//No I18N
		}
		ProcessBuilder pb = new ProcessBuilder(stop.getAbsolutePath());
		pb.directory(new File(CommonUtil.APM_HOME));
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		Process p = pb.start();
		if (!p.waitFor(waitSeconds, TimeUnit.SECONDS))
		{
			p.destroy();
		}
		new File(CommonUtil.APM_HOME + CommonUtil.FS + "working" + CommonUtil.FS + "am.lock").delete();//No I18N
	}
}
