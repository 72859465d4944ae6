package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

/**
 * Start-time helpers of the web server settings: the default server.xml kept in
 * conf/server_bkp_xml replaces a corrupted conf/server.xml.
 */
public class OpmStartupUtil
{
	public static final String SERVER_XML_BACKUP = FileConstants.CONF_DIR + "server_bkp_xml" + File.separator + "server.xml";//No I18N

	private static final OpmStartupUtil INSTANCE = new OpmStartupUtil();

	private OpmStartupUtil()
	{
	}

	public static OpmStartupUtil getInstance()
	{
		return INSTANCE;
	}

	/** Puts the default server.xml in place of conf/server.xml. */
	public void updateAndReplaceServerXML() throws IOException
	{
		Files.copy(new File(SERVER_XML_BACKUP).toPath(), new File(FileConstants.SERVER_XML).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public boolean isHttpsEnabled()
	{
		return NmsUtil.isHttpsEnabled();
	}
}
