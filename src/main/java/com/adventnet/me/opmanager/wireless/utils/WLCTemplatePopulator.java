package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.me.opmanager.server.devicetype.DevicePackageFileImporter;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Populates the wireless LAN controller templates (conf/DO WLCTemplates.xml) once: after a
 * population the server parameter WLC_POPULATE_TEMPLATE is set to false.
 */
public class WLCTemplatePopulator
{
	private static WLCTemplatePopulator populator = new WLCTemplatePopulator();

	public static WLCTemplatePopulator getInstance()
	{
		return populator;
	}

	public boolean populateWLCTemplates(String fileName)
	{
		return DevicePackageFileImporter.importFile(new File(FileConstants.CONF_DO_DIR + File.separator + fileName));
	}

	/** Marks the templates populated, in memory and in conf/serverparameters.conf when the file is there. */
	public void updateWLCTemplatePopulator()
	{
		WLCConstants.POPULATE_WLC_TEMPLATE = false;
		NmsUtil.setParameter("WLC_POPULATE_TEMPLATE", "false");    //No I18N
		File params = new File(FileConstants.SERVERPARAMETERS_CONF);
		if(!params.exists())
		{
			return;
		}
		try
		{
			List<String> lines = Files.readAllLines(params.toPath(), StandardCharsets.UTF_8);
			boolean replaced = false;
			for(int i = 0; i < lines.size(); i++)
			{
				if(lines.get(i).trim().matches("WLC_POPULATE_TEMPLATE([\\s=:].*)?"))    //No I18N
				{
					lines.set(i, "WLC_POPULATE_TEMPLATE false");    //No I18N
					replaced = true;
				}
			}
			if(!replaced)
			{
				lines.add("WLC_POPULATE_TEMPLATE false");    //No I18N
			}
			Files.write(params.toPath(), lines, StandardCharsets.UTF_8);
		}
		catch(Exception ex)
		{
			OpManagerLogger.printErr(1, "WLCTemplatePopulator :: unable to update " + params, ex);    //No I18N
		}
	}
}
