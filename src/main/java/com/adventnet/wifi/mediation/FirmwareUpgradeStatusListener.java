package com.adventnet.wifi.mediation;

/**
 * FirmwareUpgradeStatusListener is used to know what is the status of the device when
 * attempted to do firmware upgrade to a device.
 *
 * @see FirmwareUpgradeEvent
 */
public interface FirmwareUpgradeStatusListener {

    /**
     * Called with the firmware upgrade status of the device.
     * @param status    This parameter holds the current status of the firmware upgrade.
     */
    public void firmwareUpdate(FirmwareUpgradeEvent status);

}
