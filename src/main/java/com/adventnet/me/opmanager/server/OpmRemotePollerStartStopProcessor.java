package com.adventnet.me.opmanager.server;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.nms.util.NmsUtil;

/**
 * The remote poller's start and stop with the server: once the server has started, the poller
 * process is launched (OpmRemotePoller acts only with ENABLE_REMOTE_POLLER and LEE_ENABLED), and in
 * that poller process (server parameter REMOTE_POLLER, its port REMOTE_POLLER_PORT) the listener for
 * its shutdown line is started; when the server stops, the poller process is shut down.
 */
public class OpmRemotePollerStartStopProcessor implements ModuleStartStopProcessor
{
	public void initialize() throws Exception
	{
	}

	public void preStartProcess() throws Exception
	{
	}

	public void postStartProcess() throws Exception
	{
		OpmRemotePoller poller = OpmRemotePoller.getInstance();
		poller.startRemotePoller();
		if (NmsUtil.isRemotePoller)
		{
			String port = NmsUtil.getParameter("REMOTE_POLLER_PORT");//No I18N
			if (port != null)
			{
				poller.setPort(Integer.parseInt(port.trim()));
			}
			poller.listenForShutDown();
		}
	}

	public void stopProcess() throws Exception
	{
		OpmRemotePoller.getInstance().shutDownRemotePoller();
	}
}
