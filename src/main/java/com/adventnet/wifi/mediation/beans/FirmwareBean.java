package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.FirmwareBeanConstants;
import com.adventnet.wifi.mediation.FirmwareUpgradeStatusListener;
import com.adventnet.wifi.mediation.TftpCredentials;

/**
 * A Bean for the firmware configuration.
 */

public class FirmwareBean extends AbstractBean implements FirmwareBeanConstants
{
    /**
     * Stays null until setTftpCredentails is called.
     */
    TftpCredentials tftpCredentials = null; 
    private String imageFilePath ;
    private String bootFilePath  ;
    
    
    /**
       @ignore
     */
    private static String[] templateConstants2 = {"firmware_upgrade","reload"};
    /**
     * Polling defaults: 60 for the interval and 10 retries, kept until
     * registerForFirmwareUpgradeStatus replaces both.
     */
    private int retryInterval = 60;
    private FirmwareUpgradeStatusListener statusListener;
    private int maxRetriesCount = 10;
  
    /**
       Gets the TFTP Credentials .
       @return TftpCredentials .
     */
    public TftpCredentials getTftpCredentials ()
    {
      return tftpCredentials;
      
    }
	
    /**
       Sets the TFTP Credentials .
       @param credentials the TFTP credentials.
     */   
    public void setTftpCredentails (TftpCredentials credentials)
    {
	this.tftpCredentials = credentials;	
    }
    
    /**
       @ignore
       Gets the imageFilePath of the firmware image
       @return image file path 
     */
    public String getImageFilePath()
    {
        return imageFilePath;
    }

    /**
       @ignore
       Sets the imageFilePath of the firmware image
       @param imageFilePath image file path 
     */
    public void setImageFilePath(String imageFilePath)
    {	      
        this.imageFilePath = imageFilePath;
    }

    /**
       @ignore
       Gets the Boot file path 
       @return bootFilePath.
     */ 
    
    public String getBootFilePath()
    {
         return bootFilePath;  
    }   

    /**
       @ignore
       Sets the BootFilePath. 
       @param bootFilePath
       a string representing the boot file path.
     */  
    public void setBootFilePath(String bootFilePath)
    {
        this.bootFilePath = bootFilePath;
    }
    
     /**
       Gets the names of the template variables.
       @return a string array of the variable names.
       @ignore
     */
    public String[] getTemplateConstants()
    {
        // Returns the shared static array itself, so a caller that writes into it changes it for
        // every FirmwareBean.
        return templateConstants2;
    }
    
    /**
       Registers the listener for the firmware upgrade status.
       @param listener the listener notified of the firmware upgrade status
       @param retryInterval the polling interval for firmware upgrade status
       @param maxRetriesCount the number of retries for the firmware upgrade status
    */
    public void registerForFirmwareUpgradeStatus(FirmwareUpgradeStatusListener listener, int retryInterval, int maxRetriesCount)
    {
        // The listener and both polling values are replaced together; a null listener is stored as
        // given, and the two numbers are not range-checked.
        statusListener = listener;
        this.retryInterval = retryInterval;
        this.maxRetriesCount = maxRetriesCount;
    }

    /**
       Gets the polling interval applicable for firmware upgrade status detection
       @return the polling interval for firmware upgrade status
     */
    public int getRetryInterval()
    {
        return retryInterval;
    }

    /**
       Gets the number of retries the Mediation shall attempt for the firmware upgrade status.
       @return the number of retries the Mediation shall attempt for the firmware upgrade status
    */
    public int getMaxRetriesCount()
    {
        return maxRetriesCount;
    }

    /**
       Gets the registered firmware upgrade status listener.
       @return the status listener, or null if none is registered.
    */
    public FirmwareUpgradeStatusListener getStatusListener()
    {
        // Null until registerForFirmwareUpgradeStatus has been called.
        return statusListener;
    }
}
