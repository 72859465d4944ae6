package com.adventnet.netutils.fw.nmap.utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.ipam.IPAMConstant;
import com.adventnet.nms.util.FileConstants;

/**
 * Runs an nmap command in the nmap directory and waits for it; a binary whose checksum does not
 * match is not run.
 */
public class NmapCmdExecutor
{
	private static final Logger LOGGER = Logger.getLogger(NmapCmdExecutor.class.getName());

	public void runNmapCommand(List<String> commandList) throws Exception
	{
		if (NmapUtil.getInstance().isNmapFileModified())
		{
			LOGGER.log(Level.WARNING, "NmapCmdExecutor: nmap checksum does not match, not running {0}", commandList);
			return;
		}
		List<String> command = new ArrayList<String>(commandList);
		String os = System.getProperty("os.name", "");
		if (os.toLowerCase(Locale.ENGLISH).indexOf("windows") != -1)
		{
			command.add(0, FileConstants.WIN_SYS_ROOT + "cmd.exe");
			command.add(1, "/C");
		}
		command.removeAll(Arrays.asList("", " ", null));
		LOGGER.log(Level.INFO, "NmapCmdExecutor: running {0}", command);
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(new File(IPAMConstant.NMAP_DIR));
		builder.redirectErrorStream(true);
		Process process = builder.start();
		try (InputStream out = process.getInputStream())
		{
			byte[] buffer = new byte[4096];
			while (out.read(buffer) != -1)
			{
				// nmap's console output is not needed: the results are in its XML file
			}
			process.waitFor();
		}
		finally
		{
			process.destroy();
		}
	}
}
