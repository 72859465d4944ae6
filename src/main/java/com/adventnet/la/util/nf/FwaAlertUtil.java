package com.adventnet.la.util.nf;

import java.util.List;
import java.util.Properties;

import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;

/**
 * The alarms of the firewall log module (alarm codes "FWA_..."): their entities are written as
 * the flow module's, &lt;id&gt;_&lt;alarm type&gt;_&lt;template id&gt;..._&lt;collector id&gt;.
 */
public class FwaAlertUtil
{
	private static final FwaAlertUtil INSTANCE = new FwaAlertUtil();

	private FwaAlertUtil()
	{
	}

	public static FwaAlertUtil getInstance()
	{
		return INSTANCE;
	}

	/** The notification templates (NotificationProfile ids) the alarm's entity names. */
	public List<Long> getTemplateIDsForFWAAlarm(Properties alertProps)
	{
		return NetFlowExtendedUtil.getInstance().getTemplateIDsForNFAAlarm(alertProps);
	}
}
