package com.adventnet.wifi.mediation;

/**
 * FirmwareBeanConstants are used to hold the values for the firmware upgrade and reload of the Access Point.
 * Use these constants to set the firmware upgrade and reload  values in the bean.
 *
 * @see FirmwareBean
 */

public interface FirmwareBeanConstants {

    /**
     * This is used to upgrade the firmware of the Access Point.
     */
    public String FIRMWARE_UPGRADE = "firmware_upgrade";


    /**
     * This is used to reload (reboot) the Access Point after upgrading its firmware.
     */
    public String FIRMWARE_RELOAD = "firmware_reload";

}
