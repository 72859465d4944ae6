/*
 * A startup check that fails when a probe installation's build number is higher than its central
 * server's. invoke runs checkCentralBuild, which reads both numbers from a one-time properties
 * file. A mismatch sets errorCode 1 and the check status, and setValues then formats localized
 * error and solution messages with the two numbers. A missing file, missing keys or any exception
 * lets the check pass.
 */
package com.adventnet.start.checks;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class GeneralEEChecks extends StartupChecks{
	private Properties buildNoProps = null;
	private int errorCode = 0;
	private int centralBuildNo = 0;
	private int probeBuildNo = 0;
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	
	@Override
    protected void invoke() throws Exception {
		LOGGER.info("GeneralEEChecks");
		if(!checkCentralBuild())
		{
			errorCode = 1;
			setStatus(errorCode);
			return;
		}
	}

	private boolean checkCentralBuild() {
		try
		{
			Properties p = NmsUtil.loadInterfacesList();
	    	String serverRoleImpl =  p.getProperty("serverRole");
			// Only installations whose configured server role is the probe initializer class are
			// checked. Every other role passes immediately.
			if(!"com.me.opmanager.extranet.remote.operations.probe.InitializeProbe".equals(serverRoleImpl))
			{
				return true;
			}
			initializeBuildProps();
	    	if(buildNoProps == null || buildNoProps.isEmpty())
	    	{
	    		return true;
	    	}
	    	else
	    	{
	    		// A missing key makes parseInt throw NumberFormatException, which is caught and
	    		// treated as a pass. For example, central 100 and probe 105 fail, while equal
	    		// numbers pass.
	    		centralBuildNo = Integer.parseInt(buildNoProps.getProperty("CENTRAL_BUILD_NO"));
	    		probeBuildNo = Integer.parseInt(buildNoProps.getProperty("PROBE_BUILD_NO"));
	    		if( probeBuildNo > centralBuildNo )
	    		{
	    			return false;
	    		}
	    		return true;
	    	}
		}
		catch(Exception e)
		{
		}
		return true;
	}

	private boolean checkStateFolderSize() {
		try
    	{
			boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
			String stateDir = PureUtils.rootDir + File.separator + "state";
			long folderSize = FileUtils.sizeOfDirectory(new File(stateDir));
            long minFreeSpaceRequired = 5368709120L;
            if(folderSize <= minFreeSpaceRequired)
    		{
    			return true;
    		}
            return false;
    	}
    	catch(Exception e)
    	{
    		return true;
    	}
	}

	/**
	 * The file is deleted in finally whether or not it loaded, with deleteOnExit as a fallback, so
	 * the comparison runs only on the first start after the file appears. If the file is missing,
	 * reader stays null and the close attempt throws, which is swallowed.
	 */
	private void initializeBuildProps() {
		File f = null;
		FileReader reader = null;
		try
		{
			f = new File(FileConstants.EE_BUILDNO_PROPERTIES);
			f.setReadable(true);
			f.setExecutable(true);
			if(f.exists())
			{
				buildNoProps = new Properties();
				reader = new FileReader(f);
				buildNoProps.load(reader);
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
			}
			
			// the build number file is consumed once read
			try
			{
				f.delete();
				if(f.exists())
				{
					f.deleteOnExit();
				}
			}
			catch(Exception e)
			{
			}
		}
		
	}
	
	@Override
	public void setValues() {
		super.setValues();
		LOGGER.log(Level.INFO, "GeneralEEChecks.setValues() :: errorCode :: "+errorCode);
		switch (errorCode) {
			case 1:
			{
				
				// Message arguments are ordered probe build first, then central build.
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_centralbuildnumber_mismatch"), Integer.toString(probeBuildNo), Integer.toString(centralBuildNo)));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_upgrade_central"), Integer.toString(probeBuildNo)));
			}
			break;
			default:
			break;
		}
	}
}
