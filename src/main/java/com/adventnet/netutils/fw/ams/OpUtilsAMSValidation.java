package com.adventnet.netutils.fw.ams;

import java.io.File;

/**
 * An utility class for checking the AMS validation
 *
 */
public class OpUtilsAMSValidation {

    /**
     * This method will validate the AMS configuration
     * @return true if conf/Plugin.properties does not exist, false otherwise
     *
     */
    public boolean validateAMS(){
        File pluginConfFile = new File("conf" + File.separator + "Plugin.properties");
        if (pluginConfFile.exists()) {
            return false;
        }
        return true;
    }


}
