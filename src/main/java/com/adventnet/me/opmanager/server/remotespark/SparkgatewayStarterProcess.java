package com.adventnet.me.opmanager.server.remotespark;

import com.adventnet.nms.util.NmsUtil;

/**
 * The remote desktop gateway that serves the browser's remote desktop sessions on the RDP port.
 * It takes the web server's certificate, so it speaks secure web sockets exactly when the web
 * server runs on HTTPS.
 */
public class SparkgatewayStarterProcess
{
	/** The scheme of the gateway's web socket address, with its "://". */
	public static String getWebSocketProtocol()
	{
		return NmsUtil.isHttpsEnabled() ? "wss://" : "ws://";//No I18N
	}
}
