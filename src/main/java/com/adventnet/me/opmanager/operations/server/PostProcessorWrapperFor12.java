/*
 * Adapts OpmPatchPostProcessor to the update tool's interface and sets system properties around
 * install and revert that the wrapped processor can read. These are the backup directory, an
 * isPostProcessor flag present only during the call, and isRemotePgSQL for a PostgreSQL database
 * this server does not start.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.tools.update.PrePostProcessInterface;
import com.calvodex.itom.backup.VssBackupHandler;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class PostProcessorWrapperFor12 implements PrePostProcessInterface {

    /**
     * Static, so the instance made by the latest constructor call is shared by all wrappers.
     */
    private static OpmPatchPostProcessor postProcessor;

    public PostProcessorWrapperFor12() {
        createInstance();

    }

    private void createInstance() {
        postProcessor = new OpmPatchPostProcessor();
    }

    @Override
    public String getErrorMsg() {
        return postProcessor.getErrorMsg();
    }

    @Override
    public Object[] getFilesToModify() {
        return postProcessor.getFilesToModify();
    }

    @Override
    public int install(Properties p) {
        // For patchversion "7" and no context this gives Patch/7/BE, joined with the platform's
        // separator.
        Path backupDirPath = Paths.get("Patch", p.getProperty("patchversion"), p.getProperty("context", "BE"));
        System.setProperty("backUpDir", backupDirPath.toString());
        System.setProperty("isPostProcessor", "true");
        // isRemotePgSQL stays set after install and is cleared only by revert.
        if (Boolean.getBoolean("isPgsql") && !Boolean.getBoolean("isStartDBServer")) {
            System.setProperty("isRemotePgSQL", "true");
        }
        int status = postProcessor.install(p);
        System.clearProperty("isPostProcessor");
        return status;
    }

    @Override
    public boolean isFilesToBeBackedUp() {
        return postProcessor.isFilesToBeBackedUp();
    }

    @Override
    public int revert(Properties p) {
        System.setProperty("isPostProcessor", "true");
        int status = postProcessor.revert(p);
        // The status comes from the wrapped revert and may be changed by the backup handler's
        // listener; both flags are cleared afterwards.
        status = VssBackupHandler.getInstance().upgradeRevertListener(status, PostProcessorWrapperFor12.class.getName());
        System.clearProperty("isPostProcessor");
        System.clearProperty("isRemotePgSQL");
        return status;
    }
}
