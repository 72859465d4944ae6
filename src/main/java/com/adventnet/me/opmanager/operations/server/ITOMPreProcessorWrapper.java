/*
 * Adapts PPMPreProcessor to the update tool's pre/post interface by forwarding every call to it.
 * The only addition is that the revert status passes through the backup handler's listener under
 * the PPMPreProcessor class name.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.tools.update.PrePostProcessInterface;
import com.calvodex.itom.backup.VssBackupHandler;

import java.util.Properties;

public class ITOMPreProcessorWrapper implements PrePostProcessInterface{    
    /**
     * Static, so each new wrapper replaces the one instance that all wrappers share.
     */
    private static PPMPreProcessor preProcessor;
    
    
    public ITOMPreProcessorWrapper(){
        preProcessor=new PPMPreProcessor();
    }
    @Override
    public int install(Properties p) {
       return preProcessor.install(p);
    }

    @Override
    public int revert(Properties p) {
    	int status = preProcessor.revert(p);
    	status = VssBackupHandler.getInstance().upgradeRevertListener(status, PPMPreProcessor.class.getName());
        return status;
    }
    
    @Override
    public String getErrorMsg() {
        return preProcessor.getErrorMsg();
    }
    @Override
    public Object[] getFilesToModify() {
        return preProcessor.getFilesToModify();
    }
    @Override
    public boolean isFilesToBeBackedUp() {
       return preProcessor.isFilesToBeBackedUp();
    }
}
