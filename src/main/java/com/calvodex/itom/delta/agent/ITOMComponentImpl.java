package com.calvodex.itom.delta.agent;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.zoho.versioning.Component;
import com.zoho.versioning.PatchType;

/**
 * Reports this product's name and build version to the versioning layer; comparison and patch type
 * are left neutral.
 */
public class ITOMComponentImpl implements Component{
    /**
     *Function returns name of the component
     *@return String
     */

    @Override
    public String name() {
        return "AdventNet CalvoDex OpManager";
    }

    /**
     * Function returns version of the component
     * @return String
     */
    @Override
    public String version() {
        // Build number is read from the about properties file on every call, not cached.
        return OpmCommonUtil.getBuildNumber(FileConstants.ABOUT_PROPERTIES);
    }

    @Override
    public int compare(String arg0, String arg1) {
        // Treats any two version strings as equal.
        return 0;
    }

    @Override
    public PatchType getPatchType(String arg0) {
        return null;
    }
}
