/*
 * Startup check for a standby server that fails when the build number from NmsWrapperUtil differs
 * from CURRENT_BUILD_VERSION stored in the database. invoke records error code 1 and status 1 on a
 * mismatch, and setValues then turns that code into a localized error message and solution.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

//Class to perform pre startup checks for standby server.
public class PreStandbyChecks extends StartupChecks {
    
    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    private int errorCode = 0;
    
    @Override
    protected void invoke() throws Exception {
        if (isBuildNumberMismatchWithPrimary()) {
            errorCode = 1;
            setStatus(1);
            return;
        }
    }
    
    /**
     * A null value on either side counts as no mismatch, so the check passes when a build number
     * is unavailable.
     */
    private boolean isBuildNumberMismatchWithPrimary() {
        
        String buildNumberInFile = NmsWrapperUtil.getBuildNumber();
        String buildNumberInDB = OpmCommonUtil.getInstance().getBuildDetailsFromDB().getProperty("CURRENT_BUILD_VERSION");
        LOGGER.log(Level.INFO, "PreStandbyChecks.isBuildNumberMismatchWithPrimary() :: buildNumberInFile  :: "+buildNumberInFile+" :: buildNumberInDB  :: "+buildNumberInDB);
        // For example, a file build "1260" and a database build "1250" is a mismatch, while equal
        // strings or any null is not.
        if (buildNumberInFile != null  && buildNumberInDB != null  && !buildNumberInFile.equals(buildNumberInDB)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValues() {
        super.setValues();
        LOGGER.log(Level.INFO, "PreStandbyChecks.setValues() :: errorCode :: "+errorCode);
        // Only code 1 sets a message here; with code 0, the values set by super.setValues are left
        // as they are.
        switch (errorCode) {
            case 1:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch_standby"), product));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_buildnumber_mismatch_standby"), productDisplayName));
                break;
        }
    }
    
}
