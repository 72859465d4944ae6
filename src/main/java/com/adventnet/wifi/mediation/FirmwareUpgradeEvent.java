package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.relational.Row;

/**
 * FirmwareUpgradeEvent is used to hold the firmware upgrade status of a device when
 * attempted to do firmware upgrade to a device.
 *
 * @see FirmwareUpgradeStatusListener
 */
public class FirmwareUpgradeEvent {

    /**
     * All event data comes from this row under the keys "status", "device", "newVersion",
     * "olderVersion" and "bean".
     */
    private Row row;
    /**
     * Firmware Upgrade Completed Successfully
     */
    public static final int FWUPGRADE_COMPLETED_SUCCESSFULLY =503;

    /**
     * Firmware Upgrade did not take place
     */
    public static final int FWUPGRADE_NOT_TAKEN_PLACE =504;

    /**
     * Firmware Image File Not Present
     */
    public static final int IMAGE_FILE_NOT_PRESENT = 505;


    /**
     * Memory not available in Device
     */
    public static final int INSUFFICIENT_MEMORY_IN_DEVICE = 506;

    /**
     * Invalid Image File
     */
    public static final int INVALID_IMAGE_FILE = 507;

    /**
     * Firmware Upgrade Still In Progress
     */
    public static final int FWUPGRADE_STILL_IN_PROGRESS = 508;

    /**
     * Firmware Upgrade Failed
     */
    public static final int FWUPGRADE_FAILED= 509;


    /**
     * Device Not Reachable
     */
    public static final int DEVICE_NOT_REACHABLE = 510;


    /**
     * TFTP Server Not Running
     */
    public static final int TFTP_SERVER_NOT_RUNNING = 511;


    /**
     * Constructs a <code>FirmwareUpgradeEvent</code> with the firmware upgrade details.
     * @param row    Row Object for which the Event notifies.
     */
    public FirmwareUpgradeEvent(Object row){
        // Takes Object but casts at once; a non-Row argument throws ClassCastException here.
        this.row = (Row)row;
    }


    /**
     * Returns the status of the firmware upgrade of a device.
     * @return    status of the firmware upgrade of the device.
     */
    public int getStatus(){
        // Compared against the constants above. These occupy 503 to 511, apart from the
        // ConfigResult status codes.
        return row.getInt("status");
    }


    /**
     * Returns the device for which the firmware upgrade is being done.
     * @return device which is being upgraded.
     */
    public Device getDevice(){
        return (Device)row.get("device");
    }


    /**
     * Returns the upgraded firmware version of the device.
     * @return upgraded firmware version of the device.
     */
    public String getNewVersion(){
        return row.getString("newVersion");
    }


    /**
     * Returns the Previous firmware version of the device.
     * @return Previous firmware version of the device.
     */
    public String getOlderVersion(){
        return row.getString("olderVersion");
    }

    /**
     * Returns the Bean used to upgrade the device
     * @return Bean used to upgrade the device.
     */
    public FirmwareBean getFirmwareBean(){
        return (FirmwareBean)row.get("bean");
    }

    /**
     * Returns FirmwareUpgradeEvent in String format
     * @return  FirmwareUpgradeEvent in String format
     */
    public String toString(){

        StringBuffer buffer = new StringBuffer();
        // Throws NullPointerException if the row has no device.
        buffer.append("\tdevice:"+getDevice().getDeviceName());
        buffer.append("\tolderVersion:"+getOlderVersion());
        buffer.append("\tNewVersion:"+getNewVersion());
        buffer.append("\tstatus:"+getStatus());
        buffer.append("\tFirmware Bean:"+getFirmwareBean());

        return buffer.toString();
    }

}
