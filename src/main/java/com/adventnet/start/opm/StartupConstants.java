package com.adventnet.start.opm;

import com.adventnet.nms.util.FileConstants;

/**
 * Files of the start: the status page a standby node of a failover pair shows, made from its
 * template.
 */
public class StartupConstants
{
	public static final String FOS_TEMPLATE_HTML_FILE = FileConstants.CONF_DIR + "fos_template.html";//No I18N
	public static final String FOS_HTML_FILE = FileConstants.HTML_DIR + "fos.html";//No I18N
}
