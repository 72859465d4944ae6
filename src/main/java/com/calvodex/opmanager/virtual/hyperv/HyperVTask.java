/*
 * Powers Hyper-V virtual machines on or off through a native Windows library. The singleton
 * constructor loads that library only on Windows, and only when its checksum matches the value
 * expected for the JVM's bitness; success is recorded in HyperVConstants.isHypervDLLLoaded.
 * executeHyperVTask resolves the VM's host and UUID and checks that the VM and host are managed.
 * It fetches the host credentials and asks HyperVDiscoveryUtil whether the host is Hyper-V,
 * whether the VM exists and what its power state is. Finally it calls the native performTask with
 * a WMI query. Failed checks and task failures are raised as HyperVTaskException with a localized
 * message.
 */
package com.calvodex.opmanager.virtual.hyperv;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.me.opmanager.wmi.WMIDataException;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.nms.extranet.utils.server.WindowsScriptExecuter;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.virtual.hyperv.discovery.HyperVDiscoveryUtil;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVConstants;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class HyperVTask
{
    private  static HyperVTask hypervTask = null;

    /**
     * Lazy singleton; synchronized so that only one instance, and one library load attempt,
     * happens.
     */
    public static synchronized HyperVTask getInstance() {
        if(hypervTask == null) {
            hypervTask = new HyperVTask();
        }
        return hypervTask;
    }

    private HyperVTask() {
        // On other systems the instance is still created and cached, but no library is loaded and
        // the loaded flag is not set.
        if(System.getProperty("os.name").indexOf("Windows")==-1){
            VirtualLogger.logHyperVError(1,"******HyperVTask cannot be instantiated since OS is not Windows.*******");
            return;
        }
        loadHypervTaskDLL();
    }

    /**
     * Implemented in HyperVTask.dll. requestState is 2 or 3 as chosen in executeHyperVTask; the
     * caller treats a false return as failure and also handles WMIDataException.
     */
    public native boolean performTask(String machineName,String domain,String userName,String passWord,String namespace,String powerOnQuery,boolean isLocalhost,int requestState)throws WMIDataException;


    private void loadHypervTaskDLL(){
        // Reports "32" or "64" for the JVM, which selects the expected checksum below.
        String architecture = System.getProperty("sun.arch.data.model");
        String actualChecksum = "";
        try {
            // The checksum is taken of lib/HyperVTask.dll. If it cannot be computed, the method
            // returns without loading.
            actualChecksum = WhitelistScanUtil.getInstance().getFileChecksum("lib" + File.separator + "HyperVTask.dll");
        }catch (Exception e){
            VirtualLogger.logHyperVOut(1, "******Unable to get checksum for HyperVTask.dll*******" + architecture + " " + actualChecksum);
            return;
        }
        // Loading happens only when both the bitness and the checksum match.
        if("32".equals(architecture) && "cd4af5b41a96debd04fc9dc26767feb4d56218e691d464d89009f7fd4df6bc6f".equals(actualChecksum)){
            System.load(FileConstants.LIB_DIR+"HyperVTask.dll");
            HyperVConstants.isHypervDLLLoaded = true;
            VirtualLogger.logHyperVOut(1, "******HyperVTask 32 bit Successfully Loaded HyperVTask.dll*******");
        }
        else if("64".equals(architecture) && "e0c90de131e921433741555ccfce7a8c29968bf92620d699c7f6a530e465233c".equals(actualChecksum)){
            System.load(FileConstants.LIB_DIR+"HyperVTask.dll");
            HyperVConstants.isHypervDLLLoaded = true;
            VirtualLogger.logHyperVOut(1, "******HyperVTask 64 bit Successfully Loaded HyperVTask.dll*******");
        }
        else{
            // Reached for any other architecture value or for a checksum mismatch; the flag stays
            // unset.
            VirtualLogger.logHyperVOut(1, "******Unable to load HyperVTask.dll*******" + architecture + " " + actualChecksum);
        }
    }

    /**
     * This method is used to perform power operations
     * @param moName virtual machine moname
     * @param isManaged true/false flag denoting whether the device is actively monitored or not
     * @param taskID denotes the id of the task that is to be performed
     * @throws HyperVTaskException
     */
    public void executeHyperVTask(String moName, Boolean isManaged, int taskID) throws Exception {
        if(!isManaged){
            VirtualLogger.logHyperVError(1, "Cannot proceed with performing the task since the VM "+moName+" is unmanaged");
            throw new HyperVTaskException(NmsUtil.GetString("webclient.wf.task.unmanage"));
        }

        // The values are read only when the map has exactly three entries. A null or differently
        // sized map leaves hostMOName as "", which is rejected just below.
        Map<String,String> vmDetails = HyperVUtil.getInstance().getVMDetails(moName);
        String hostMOName = "";
        String managed = "";
        String vmUUID = "";

        if(vmDetails != null && vmDetails.size() == 3)
        {
            hostMOName = vmDetails.get("hostmoname");
            managed = vmDetails.get("ishostmanaged");
            vmUUID = vmDetails.get("vmUUID");
        }

        if(hostMOName!=null && hostMOName.equals("")){
            VirtualLogger.logHyperVError(1, "Parent does not exist for "+moName);
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }

        // Only the literal "false" blocks the task; the default "" lets it continue.
        if(managed!=null && managed.equals("false")){
            VirtualLogger.logHyperVError(1, "Cannot proceed with performing the task since corresponding Host "+hostMOName+" is unmanaged");
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }

        String collectMachineName = APIUtil.getInstance().getPollUsing(hostMOName, true);
        Properties credentialProps = HyperVUtil.getInstance().getAssociatedHyperVHostCredential(hostMOName);

        if (credentialProps == null)
        {
            VirtualLogger.logHyperVError(1, "no credential associated with the server " + hostMOName);
            throw new HyperVTaskException(NmsUtil.GetString("webclient.map.bulkCredentialTest.noCredential"));
        }

        String hyperVType = HyperVDiscoveryUtil.getInstance().getHyperVType(collectMachineName, credentialProps);
        Map<String,String> isVMExist = HyperVDiscoveryUtil.getInstance().isVMExistInEnvironment(collectMachineName, credentialProps, hyperVType, vmUUID);

        // These defaults reject the task when the existence map is not exactly three entries,
        // because "FALSE" fails the Hyper-V check.
        String isHyperV = "FALSE";
        String doesVMExist = "FALSE";
        int existingPowerState = 2;

        if(isVMExist != null && isVMExist.size() == 3)
        {
            isHyperV = isVMExist.get("isHyperV");
            doesVMExist = isVMExist.get("vmExist");
            // Judging by the log messages below, EnabledState 2 means powered on and 3 means
            // powered off.
            existingPowerState = Integer.parseInt(isVMExist.get("EnabledState"));
        }

        if(isHyperV!=null && !isHyperV.equals("TRUE"))
        {
            VirtualLogger.logHyperVError(1, collectMachineName+" is not a HyperV Server");
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }

        if(doesVMExist!=null && !doesVMExist.equals("TRUE"))
        {
            VirtualLogger.logHyperVError(1, "This VM does not exist in "+collectMachineName);
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }

        // taskID 12 is Power On and 13 is Power Off. Example: EnabledState 3 with taskID 12 passes
        // both checks and proceeds.
        if(existingPowerState == 2 && taskID == 12){
            VirtualLogger.logHyperVError(1, "This VM is already in powerOn state");
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }

        if(existingPowerState == 3 && taskID == 13){
            VirtualLogger.logHyperVError(1, "This VM is already in powerOff state");
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }


        // The returned array is passed on as domain, user name and password, at indexes 0 to 2.
        String[] credentialArray = WMIDataFetcherUtil.getDomainUsernPwd((String)credentialProps.get("userName"),(String)credentialProps.get("password"));

        String nameSpace = "ROOT\\VIRTUALIZATION\\V2";
        // The HYPERV1 type uses the older namespace; every other type uses the V2 namespace.
        if(hyperVType.equalsIgnoreCase("HYPERV1")) {
            nameSpace = "ROOT\\VIRTUALIZATION";
        }

        // The executer is needed only to decide whether the host is this machine, so the reference
        // is dropped right after.
        WindowsScriptExecuter wse = new WindowsScriptExecuter();
        Boolean isLocalHost = wse.isResourceLocalHost(collectMachineName);
        wse = null;

        // The VM is selected by its NAME, which matches the stored UUID.
        String wmiQuery = "SELECT * FROM Msvm_ComputerSystem WHERE NAME='"+vmUUID+"'";

        try
        {
            // A taskID other than 12 or 13 keeps request state 2 and an empty task name.
            int requestStateOfVM = 2; //For StartTask
            String taskName = "";

            if(taskID == 12)
            {
                taskName = "Power On";
                requestStateOfVM = 2;
            }

            else if(taskID == 13)
            {
                taskName = "Power Off";
                requestStateOfVM = 3;
            }

            Boolean taskSuccessful = performTask(collectMachineName, credentialArray[0], credentialArray[1], credentialArray[2], nameSpace, wmiQuery,isLocalHost,requestStateOfVM);
            // This HyperVTaskException is thrown inside the try, so the catch(Exception) below
            // catches it and throws a new one with the same message.
            if(!taskSuccessful)
            {
                VirtualLogger.logHyperVError(1, "The task is not executed successfully (Native method returned false)");
                throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
            }
            else{
                VirtualLogger.logHyperVError(1, taskName+" task has been executed successfully for requestState "+requestStateOfVM);
                return;
            }
        } //try ends here
        catch (WMIDataException wde)
        {
            // The readable message for the error code replaces the exception's message only when
            // the lookup returns text.
            String errCode = wde.getErrorCode();
            String errMsg = wde.getMessage();
            if (errCode != null)
            {
                errMsg = WMIDataFetcherUtil.getErrorMsgForErrorCode(errCode);
                if (errMsg != null)
                {
                    wde.setMessage(errMsg);
                }
            }
            VirtualLogger.logHyperVError(1, "Error code = "+errCode+" Error Message = "+errMsg);
            VirtualLogger.logHyperVError(1, "Exception while performing hyperv task ", wde);
            // The caller gets only the generic message; the error code and details go to the log.
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }
        catch(Exception ex){
            // All other exceptions become the generic operation-failed message.
            throw new HyperVTaskException(NmsUtil.GetString("webclient.vimonitor.powerops.operationfailed"));
        }
    } //executeHyperVTask method ends


    ///exception class
    public class HyperVTaskException extends Exception{
        /**
         * An inner (non-static) class, so each instance needs an enclosing HyperVTask; the
         * instance method supplies it implicitly.
         */
        public HyperVTaskException(String message){
            super(message);
        }
    } //HyperVTaskException ends

}
