package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import com.adventnet.me.itom.framework.supportanalysis.SupportAnalysisTool;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.calvodex.opmanager.server.diagnostics.GenerateThreadDump;

/**
 * Writes a dump of the threads of the server (state, locks and stack of each) into the
 * support-analysis folder, for the support information file.
 */
public class ThreadDumpTask implements Runnable
{
	public void run()
	{
		File dump = new File(SupportAnalysisTool.LOGS_DIR + "supportAnalysis" + File.separator + "threaddump_" + System.currentTimeMillis() + ".txt");//No I18N
		try (PrintWriter out = new PrintWriter(new FileWriter(dump)))
		{
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
			{
				GenerateThreadDump.printThread(out, info);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ThreadDumpTask :: cannot write the thread dump " + dump, e);//No I18N
		}
	}
}
