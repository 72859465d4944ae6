package com.adventnet.start.checks;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;

/**
 * One check of the server start. invoke does the check and sets a non-zero status when the
 * server must not start; setValues then gives the message, the solution and whom to contact
 * that the maintenance page shows. A check may also watch for the cause to go away
 * (invokeWatchDog) and restart the server then.
 */
public abstract class StartupChecks
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N

	/** Names of the product for the messages (PRODUCT_NAME, PRODUCT_DISPLAY_NAME parameters). */
	protected String product = parameter("PRODUCT_NAME", "Server");//No I18N
	protected String productDisplayName = parameter("PRODUCT_DISPLAY_NAME", product);//No I18N
	/** Where the logs can be sent for help (LOGS_UPLOAD_LINK parameter). */
	protected String logsUploadLink = parameter("LOGS_UPLOAD_LINK", "");//No I18N
	protected StartupHandlerUtil startupHandlerUtil = StartupHandlerUtil.getInstance();

	private int status = 0;
	private String errorMessage = null;
	private String solutionDetails = null;
	private String contactSupportMsg = null;
	private boolean sendMailOnly = false;
	/** The heading of the maintenance page; the generic one when null. */
	protected String pageHeading = null;
	/** Log lines that show the cause, and the stack trace of the failure, for the maintenance page. */
	private String logContent = null;
	private String errorStackTrace = null;

	private static String parameter(String name, String defaultValue)
	{
		try
		{
			String v = NmsUtil.getParameter(name);
			return v == null || v.trim().length() == 0 ? defaultValue : v.trim();
		}
		catch (Throwable t)
		{
			return defaultValue;
		}
	}

	/** Does the check; sets a non-zero status when the server must not start. */
	protected abstract void invoke() throws Exception;

	/** Sets the texts of a failed check; subclasses call it first and then set their own. */
	public void setValues()
	{
		errorMessage = NmsUtil.GetString("UnableToStartMessage");//No I18N
		solutionDetails = NmsUtil.GetString("SolutionDetails");//No I18N
		contactSupportMsg = NmsUtil.GetString("ContactSupportMsg");//No I18N
	}

	/** Starts watching for the cause of the failure to go away; nothing by default. */
	public void invokeWatchDog()
	{
	}

	/**
	 * Runs the check: true when the server may start. A check that throws fails with status 1.
	 * On failure the texts are set.
	 */
	public final boolean runCheck()
	{
		status = 0;
		try
		{
			invoke();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, getClass().getSimpleName() + " :: check failed with an exception", e);//No I18N
			status = 1;
		}
		if (status != 0)
		{
			setValues();
			LOGGER.log(Level.INFO, "{0} :: status {1} : {2}", new Object[] {getClass().getSimpleName(), status, errorMessage});//No I18N
		}
		return status == 0;
	}

	/** The failure is only mailed to the administrator; the start is not held for it. */
	public void setSendMailOnly(boolean sendMailOnly)
	{
		this.sendMailOnly = sendMailOnly;
	}

	public boolean isSendMailOnly()
	{
		return sendMailOnly;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public String getProduct()
	{
		return product;
	}

	public String getProductDisplayName()
	{
		return productDisplayName;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setSolutionDetails(String solutionDetails)
	{
		this.solutionDetails = solutionDetails;
	}

	public String getSolutionDetails()
	{
		return solutionDetails;
	}

	public void setContactSupportMsg(String contactSupportMsg)
	{
		this.contactSupportMsg = contactSupportMsg;
	}

	public String getContactSupportMsg()
	{
		return contactSupportMsg;
	}

	public void setPageHeading(String pageHeading)
	{
		this.pageHeading = pageHeading;
	}

	public String getPageHeading()
	{
		return pageHeading;
	}

	public void setLogContent(String logContent)
	{
		this.logContent = logContent;
	}

	public String getLogContent()
	{
		return logContent;
	}

	public void setErrorStackTrace(String errorStackTrace)
	{
		this.errorStackTrace = errorStackTrace;
	}

	public String getErrorStackTrace()
	{
		return errorStackTrace;
	}
}
