package com.adventnet.me.opmanager.server.mfw;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.mfw.ServerFailureException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.checks.StartupCheckHandler;
import com.adventnet.start.checks.StartupChecks;
import com.adventnet.start.checks.StartupLogUtil;

/**
 * Stops the start of the server on a failure found while starting: the failure (its code and
 * message) is written to the start-up log and shown on the maintenance page, and the start is
 * held.
 */
public class ServerFailureHandlerImpl
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N

	public void handle(final ServerFailureException failure)
	{
		LOGGER.log(Level.SEVERE, "ServerFailureHandlerImpl :: start stopped, code " + failure.getErrorCode(), failure);//No I18N
		StartupLogUtil.getInstance().writeStartupAction("ServerFailureHandlerImpl :: start stopped, code " + failure.getErrorCode() + " : " + failure.getMessage(), true);//No I18N
		StartupChecks check = new StartupChecks()
		{
			@Override
			protected void invoke()
			{
				setStatus(failure.getErrorCode());
			}

			@Override
			public void setValues()
			{
				super.setValues();
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + failure.getErrorCode()), productDisplayName, failure.getMessage()));//No I18N
			}
		};
		check.runCheck();
		StartupCheckHandler.getInstance().showMaintanenceModePage(check);
	}
}
