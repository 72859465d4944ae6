package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

import com.adventnet.me.itom.framework.supportanalysis.SupportAnalysisTool;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Writes a dump of the threads of the server (state, locks and stack of each) into the
 * support-analysis folder, for the support information file.
 */
public class ThreadDumpTask implements Runnable
{
	public void run()
	{
		File dump = new File(SupportAnalysisTool.LOGS_DIR + "supportAnalysis" + File.separator + "threaddump_" + System.currentTimeMillis() + ".txt");//No I18N
		try (FileWriter fw = new FileWriter(dump))
		{
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
			{
				// toString ends the stack after its first frames with "\t...": the other frames, and the
				// monitors they locked, take its place in the same form
				String text = info.toString();
				int cut = text.lastIndexOf("\t...\n");//No I18N
				if (cut >= 0)
				{
					StringBuilder rest = new StringBuilder();
					StackTraceElement[] stack = info.getStackTrace();
					for (int i = text.substring(0, cut).split("\n\tat ", -1).length - 1; i < stack.length; i++)//No I18N
					{
						rest.append("\tat ").append(stack[i]).append('\n');//No I18N
						for (MonitorInfo mi : info.getLockedMonitors())
						{
							if (mi.getLockedStackDepth() == i)
							{
								rest.append("\t-  locked ").append(mi).append('\n');//No I18N
							}
						}
					}
					text = text.substring(0, cut) + rest + text.substring(cut + 5);
				}
				fw.write(text);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ThreadDumpTask :: cannot write the thread dump " + dump, e);//No I18N
		}
	}
}
