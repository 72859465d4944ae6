package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigResultData;
import com.adventnet.wifi.mediation.config.DeviceSessionReleaser;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.testcases.BeanPreconditionChecker;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.validator.BaseValidator;

/**
 * MediationAPI deals with fetching the details of an already configured AP's data
 * and configuring the AP with the required data values.
 * <p>
 * The MediationAPI comprises of the generic interfaces used by the Application to implement the following operations :
 * <ul>
 *  <li> Configuring the Access Point with the user specified details.
 *  <li> Fetching details of an Access Point.
 *  <li> Performing other operations such as rebooting a device or upgrading its firmware.
 *       </ul>
 *
 * A typical Application component needs to create a <code>Device</code> for each Access Point that is meant to
 * be remotely managed and invoke the other operations with respect to each <code>Device</code>.
 *
 * <p>
 * This API service expects the client to provide the details of the device as a {@link Device} object and
 * the values to configure as a {@link AbstractBean} object.
 *
 * @see AbstractBean
 *
 */

public class MediationAPI {

    /**
     * The <code>configureAccessPoint</code> method helps to configure an Access Point.
     * <p>
     * This method takes a <code>Device</code> object specify the an AP to configure and a
     * <code>AbstractBean</code> which describes the values to be set on the AP after validating them.
     * A <code>FirmwareBean</code> is handed over to {@link #upgradeFirmware(Device,FirmwareBean)}.
     *
     * @param device    The Access Point to be remotely configured.
     * @param configObj The bean which has the values to be set on the AP.
     * @return          The status of the <code>configureAccessPoint</code> method operation.
     * @throws AgentNotReachableException    As the remote <code>Device</code> is not reachable/accessible via network.
     * @throws MediationException            When the internal Mediation components throw an exception.
     * @throws InvalidInputsException        When the inputs are not valid.
     */

    public static ConfigResult configureAccessPoint(Device device,AbstractBean configObj) throws AgentNotReachableException,
    MediationException, InvalidInputsException
    {
        Util.printLog("Device to configure is "+ device);
        Util.printLog("Bean to configure is "+ configObj);

        // Runs before the firmware branch, so firmware beans are checked too.
        BeanPreconditionChecker.check(device,configObj);

        // Firmware beans bypass validation and the synchronous path; the result returned is
        // IN_PROGRESS.
        if(configObj instanceof FirmwareBean){
            return upgradeFirmware(device, (FirmwareBean)configObj);
        }


        try{

            // Validation comes before building the operation, so an invalid bean never reaches the
            // device.
            validateBean(configObj, device);
            ConfigOperation configOperation = ConfigBase.createOperation(configObj,device);
            configOperation.setBean(configObj);

            ConfigResult result =  executeRequest(configOperation,device);
            Util.printLog("Configuration Result is "+ result);
            return result;

        } catch(Exception e) {
            // Rethrows as one of the declared exceptions, so the trailing return null is reached
            // only if this returns normally.
            Util.throwSpecificException(e);
        }
        finally {

            // The session is released on success and failure alike, after the result is already
            // computed.
            DeviceSessionReleaser.releaseSession(device);
        }
        return null;

    }

    /**
     * The validator is chosen per device, so the same bean may pass for one model and fail for
     * another.
     */
    private static void validateBean(AbstractBean inputBean, Device device) throws InvalidInputsException, MediationException {

            BaseValidator validator = BaseValidator.getValidator(device);
            validator.validate(inputBean);

    }


    /**
     * The <code>rebootAccessPoint</code> method helps to reboot an Access Point.
     * <p>
     * This method takes a <code>Device</code> object to specify the AP to reboot.
     *
     * @param device    The Access Point to be remotely reboot.
     * @return          The status of the <code>rebootAccessPoint</code> method operation.

     * @throws AgentNotReachableException    As the remote <code>Device</code> is not reachable/accessible via network.
     * @throws MediationException            When there is an exception that occurs within the internal Mediation components.
     */

    public static ConfigResult rebootAccessPoint(Device device) throws AgentNotReachableException, MediationException {


       try {
            DataObject templateData = new DataObject();

            // The empty data object fits a reboot, which needs no values; the template name picks
            // the operation.
            ConfigOperation configOperation = new ConfigOperation("RebootTemplate",templateData);
            return executeRequest(configOperation, device);

        }

        catch(Exception e){
            Util.throwSpecificException(e);
        }
       finally{
        DeviceSessionReleaser.releaseSession(device);
       }

        return null;


    }

    /**
     * The <code>upgradeFirmware</code> method helps to upgrade the firmware of an Access Point.
     * <p>
     * This method takes a <code>Device</code> object to specify the AP to upgrade the firmware and a
     * <code>FirmwareBean</code> which describes the values to be set for upgrading the firmware.
     * The upgrade runs in a separate thread, so the returned result is {@link ConfigResult#IN_PROGRESS}.
     *
     * @param device    The Access Point to be configured.
     * @param bean      A FirmwareBean object to perform firmware operations.
     * @return          The status of the firmware upgrade operation.
     * @throws AgentNotReachableException    The remote <code>Device</code> is not reachable/accessible via network.
     * @throws MediationException            When there is an exception that occurs within the internal Mediation components.
     *
     */
    public static ConfigResult upgradeFirmware(final Device device, final FirmwareBean bean) throws AgentNotReachableException, MediationException{

        // Read before the worker starts so the event can report the pre-upgrade version. If
        // reading fails, the exception propagates and no thread is started.
        final String firmwareVersion;
        try{
            firmwareVersion=   ConfigBase.getFirmwareVersion(device);

        }finally{
            // Released before the worker runs, because the worker opens and releases its own
            // session.
            DeviceSessionReleaser.releaseSession(device);
        }


        // A failure inside the worker is notified as a failed upgrade; the caller has already
        // received IN_PROGRESS and learns the outcome only through notifyUpgrade.
        Runnable wrkrThread =new  Runnable(){

            public void run(){
                try{
                   ConfigOperation operation= ConfigBase.createFirmwareOperation(device, bean);
                   ConfigResult result = executeRequest(operation, device);
                   Util.printLog("Firmware Result is "+ result);
                   FirmwareConfig.notifyUpgrade(device, bean, firmwareVersion, result);

                }catch(Exception e){
                    e.printStackTrace();
                    FirmwareConfig.notifyUpgrade(device, bean, firmwareVersion, null);
                }finally{
                    DeviceSessionReleaser.releaseSession(device);
                }

            }
        };

        // The thread is not a daemon, so an upgrade in progress keeps the JVM alive.
        Thread notifyThread = new Thread(wrkrThread, "NotifyFWUpgrade_th");
        notifyThread.start();


        // Returned at once, before the upgrade has run; it reports no failure.
        ConfigResultData configResultData = new ConfigResultData(false, ConfigResult.IN_PROGRESS);
        return new ConfigResult(configResultData);
    }

    /**
     * Returns the firmware version currently running on the Access Point.
     *
     * @param oDevice         The Access Point to be remotely configured.
     * @return                The identified firmware version.
     * @throws AgentNotReachableException    The remote <code>Device</code> is not reachable/accessible via network.
     * @throws MediationException            When there is an exception that occurs within the internal Mediation components.
     */
    public static String getFirmwareVersion(Device oDevice) throws MediationException, AgentNotReachableException  {

       try {
           return ConfigBase.getFirmwareVersion(oDevice);
       }
       catch(Exception e){
            Util.throwSpecificException(e);
       }
        finally {
           DeviceSessionReleaser.releaseSession(oDevice);
        }
       return null;
    }


    /**
     * For a given <code>vendorID</code> and <code>modelID</code>, it confirms whether this model can be supported.
     * @param vendorID      The vendor of the Access Point.
     * @param modelID       The model of the Access Point.
     * @return   <code>true</code> if Mediation API can be used to configure the specified vendorID, modelID combination of Access Point.
     * @throws MediationException      While parsing the Template for Access Point Attributes, any exceptions are embedded into this MediationException.
     */
    public static boolean isModelSupported(int vendorID, int modelID) throws MediationException {

        return TemplateParser.getInstance().isModelSupported(vendorID,modelID);
    }

    /**
     * The getAccessPointDetails method returns the attribute values of the specified <code>detailType</code>
     * for a given AP.
     * <p>
     * The detailType is a numeric value which specifies the kind of details to be fetched like configuration details,
     * capability details or statistics etc.
     *<p>
     * The AP details for the AP defined in the <code>Device</code> object is returned in the corresponding
     * beans.
     *
     * @param device     The device whose details are to be fetched.
     * @param detailType The constant which describes the type of data to be fetched.
     *
     * @return           Returns the corresponding beans that contain the device details.
     * @throws AgentNotReachableException    If the remote <code>Device</code> is not reachable/accessible via network.
     * @throws MediationException            When there is an exception that occurs within the internal Mediation components.
     * @see    Device
     * @see    AbstractBean
     */

    public static AbstractBean[] getAccessPointDetails(Device device, int detailType) throws AgentNotReachableException, MediationException{


        try {
            Util.printLog("Device to contact is "+ device);

            AbstractBean[] beans = ConfigBase.getDetails(device, detailType);
            // A null result is reported but still passed on, so callers may receive null.
            if (beans == null) {
                System.err.println("AP Details Data Bean is null");
            }
            logBeans(beans);
            return beans;
        }


        catch(Exception e){
            Util.throwSpecificException(e);
        }
        finally {

            DeviceSessionReleaser.releaseSession(device);
        }
        // Reached only if throwSpecificException returns without throwing.
        return new AbstractBean[0];

    }

    /**
     * Every configure, reboot and firmware path funnels through here; session release stays with
     * the callers.
     */
    private static ConfigResult executeRequest(ConfigOperation configOp, Device device) throws Exception {
            return ConfigExecutor.execute(configOp, device);
    }

    /**
     * Cleans up the resources that Mediation API Service holds.
     *
     * @param forTemplates passed on to {@link Util#cleanUpResources(boolean)}.
     */
    public static void cleanUpResources(boolean forTemplates) {
        Util.cleanUpResources(forTemplates);
    }

    private static void logBeans(AbstractBean[] beans) {
        // Checked first so no bean is turned into a string when debug is off.
        if (!Util.isDebugEnabled()) {
            return;
        }
        if (beans == null) {
            return;
        }
        Util.printLog(" Returned Bean Length is "+ beans.length);
        for (int i=0; i < beans.length; i++) {
            Util.printLog(beans[i]);
        }
    }


    /**
     * Checks if the firmware of the Device under consideration can be updated using Mediation API Modules.
     *
     * @param device    The Access Point to be validated for Firmware Upgrade.
     * @return          <code>true</code>, if the firmware of the AP can be upgraded.
     *                  <code>false</code>, if there is any exception while checking this device.
     */
    public static boolean isFirmwareSupported(Device device) {
        // Any exception at all means unsupported; the reason is printed only in debug mode.
        try {
            com.adventnet.wifi.mediation.config.DeviceConfigurer.checkFirmwareSupport(device);
        } catch(Exception ex) {
            if(Util.isDebugEnabled()) {
                ex.printStackTrace();
            }
            return false;
        } finally {
            // Released even when the check fails, matching the other public calls.
            DeviceSessionReleaser.releaseSession(device);
        }

        return true;
    }
}
