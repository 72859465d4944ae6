/*
 * Tests a REST API credential against a monitored device, raises or clears a credential alarm, and
 * adds the outcome to a test report. Built with the device's properties, the task settings and a
 * reporter, run calls invokeTest. invokeTest reads the device's polling host and category, gets a
 * result from checkCredentials, emits events according to the task's generateAlarm and rearm
 * flags, and passes the row to addToReporter. checkCredentials loads the stored credential, looks
 * up the device config for the category and type, and tries a login and logout, answering with a
 * Properties that holds either a SUCCESS or an ERROR key. The no-argument constructor suits direct
 * checkCredentials calls, since run and addToReporter need the fields set.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.credential.ScheduleTestCredentialUtil;
import com.adventnet.me.opmanager.server.credential.TestCredentialReports;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.me.opmanager.watchdog.dc.FailedCredentialUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.parsers.xml.CategoryRestAPIMapXMLParser;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

public class RestAPICredentialValidator implements Runnable{

    /**
     * Device properties read by invokeTest: credentialName, deviceName, displayName, type and
     * moName.
     */
    private Properties restAPIProps;
    /**
     * Task settings read here: generateAlarm, rearm and profileId.
     */
    private Properties taskProps;
    private TestCredentialReports reporter;

    public RestAPICredentialValidator(Properties restAPIProps, Properties taskProps, TestCredentialReports reporter) {
        this.restAPIProps = restAPIProps;
        this.taskProps = taskProps;
        this.reporter = reporter;
    }

    public RestAPICredentialValidator() {
    }


    /**
     * Exceptions from the test, such as a device missing from the cache, are printed, and no
     * report row is added.
     */
    public void run() {

        try {
            invokeTest(restAPIProps, taskProps);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void invokeTest(Properties restAPIProps, Properties taskProps) throws Exception {

        String credname = restAPIProps.getProperty("credentialName");
        String deviceName = restAPIProps.getProperty("deviceName");
        String displayName = restAPIProps.getProperty("displayName");
        String model = restAPIProps.getProperty("type");
        String moName = restAPIProps.getProperty("moName");
        // The polling host may be null; checkCredentials then reports HOSTURL_NOT_FOUND.
        String hostName = APIUtil.getInstance().getPollUsing(moName);
        String devCategory = DeviceCacheHandler.getInstance().getDevice(moName).getCategory();
        String result = "Passed";
        String reason = "";

        if(FailedCredentialUtil.isDeviceDown(moName)) {

        }

        // Only a result with a SUCCESS key counts as passed; any ERROR code, including a missing
        // model or credential, counts as failed.
        Properties testResultProps = checkCredentials(credname, hostName, model, devCategory);
        boolean testResult = false;
        if (testResultProps != null && testResultProps.containsKey("SUCCESS")) {
            testResult = true;
        }
        // The failure event and the clearing event use the same entity name, so the clear looks up
        // and targets the alert that the failure raised.
        String entity = "RESTAPI_CREDENTIAL_" + moName;
        if (!testResult) {
            result = "Failed";
            reason = "Failure";
        }
        // A failed test raises an event at the severity set for credential alerts whenever alarms
        // are enabled.
        if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && !testResult) {
            String category = EventLogDBUtil.getInstance().getCategoryForDevice(moName);
            Properties evtPrp = new Properties();
            evtPrp.put("ALARMCODE", "RESTAPI_TEST_FAIL_" + moName);
            evtPrp.put("EVENTTYPE", "Credential-Test-Failed");
            evtPrp.put("displayName", displayName);
            String msg = "Please verify the RESTAPI credentials";
            OpManagerServerUtil.generateEvent(moName, FailedCredentialUtil.severityForCredentialAlert, entity, category, msg, evtPrp);
        }else if ("Enabled".equalsIgnoreCase(taskProps.getProperty("generateAlarm")) && "Enabled".equalsIgnoreCase(taskProps.getProperty("rearm")) && testResult) {
            Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
            // severity 5 clears the alarm
            if (alert != null && (alert.getSeverity() != 5)) {
                String category = EventLogDBUtil.getInstance().getCategoryForDevice(moName);
                Properties evtPrp = new Properties();
                evtPrp.put("ALARMCODE", "RESTAPI_TEST_PASS_" + moName);
                evtPrp.put("EVENTTYPE", "Credential-Test-Passed");
                evtPrp.put("displayName", displayName);
                String msg = "RESTAPI credential is valid";
                OpManagerServerUtil.generateEvent(moName, 5, entity, category, msg, evtPrp);
            }
        }

        //Populating the report data..
        addToReporter(moName, displayName, "REST API", result, reason);
    }

    /**
     * Returns one key: SUCCESS=CREDENTIAL_PASS, or ERROR with CREDENTIAL_NOT_EXIST,
     * HOSTURL_NOT_FOUND, MODEL_NOT_AVAILABLE or CREDENTIAL_FAILED, checked in that order.
     */
    public Properties checkCredentials(String credentialName,String hostName,String deviceType,String category) throws  Exception{
        RESTAPILogger.critical(MessageFormat.format("The Credential {0} will be validated for device type {1} , host {2}",credentialName,deviceType,hostName));
        //need to get the credential from from credential manager from credential store
        Properties additionalProps = new Properties();
        Map<String,Object> credentialDetails = CredentialManager.getInstance().getRESTAPICredentialDetails(credentialName);
        // A null or empty credential map ends the check before any host or model lookup.
        if(credentialDetails==null || credentialDetails.isEmpty())
        {
            Properties properties = new Properties();
            properties.setProperty("ERROR","CREDENTIAL_NOT_EXIST");
            return properties;
        }
        additionalProps.putAll(credentialDetails);
        // Unlike the discovery handlers, this code reads the port as an Integer object, not as a
        // string.
        Integer port = ((Integer) credentialDetails.get("port")).intValue();
        String protocol = (String) credentialDetails.get("protocol");
        if(hostName == null)
        {
            RESTAPILogger.critical("Unable to get the for url for hosted server ... ");
            Properties properties = new Properties();
            properties.setProperty("ERROR","HOSTURL_NOT_FOUND");
            return properties;
        }
        // versionBuilder is used for the model lookup and builder for login and logout; both share
        // the endpoint and timeout.
        RESTAPIInstanceBuilder versionBuilder = new RESTAPIInstanceBuilder(hostName, port + "", protocol, "");
        RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder(hostName, port + "", protocol, "");
        // A bad timeout value is only logged, and the builders keep their defaults.
        try{
            String timeOut =  String.valueOf(credentialDetails.get("timeout"));
            if(timeOut!=null)
            {
                versionBuilder.timeout = Integer.parseInt(timeOut);
                builder.timeout = Integer.parseInt(timeOut);
            }
        }catch (Exception e)
        {
            RESTAPILogger.error("Exception when getting timeout :: ",e);
        }
        DeviceConfig deviceModel = null;
        try{
            deviceModel= CategoryRestAPIMapXMLParser.getInstance().getModelFile(category,deviceType,versionBuilder);
        }catch (Exception e){
            RESTAPILogger.error("Exception while doing Credential authentication :: " , e);
            // deviceModel is still null whenever the lookup threw, so every lookup exception is
            // answered as MODEL_NOT_AVAILABLE.
            if(deviceModel==null||e.getMessage().equals("MODEL_NOT_AVAILABLE"))
            {
                Properties properties = new Properties();
                properties.setProperty("ERROR","MODEL_NOT_AVAILABLE");
                RESTAPILogger.critical(MessageFormat.format("The deviceType {0} is not available for RestAPI",deviceType));
                return properties;
            }
        }
        additionalProps.putAll(deviceModel.getAdditionalProps());
        // A successful login is followed at once by logout; nothing else is called on the device.
        if(deviceModel.login(builder, additionalProps)) {
            deviceModel.logout(builder);
            Properties properties = new Properties();
            properties.setProperty("SUCCESS","CREDENTIAL_PASS");
            RESTAPILogger.critical(MessageFormat.format("The Credential {0} Passed",credentialName));
            return properties;
        }
            Properties properties = new Properties();
            properties.setProperty("ERROR","CREDENTIAL_FAILED");
            RESTAPILogger.critical(MessageFormat.format("The Credential {0} Failed",credentialName));
            return properties;
    }
    /**
     * Convenience overload: takes the type from the managed object, and the category and polling
     * host from its name.
     */
    public Properties checkCredentials(String credentialName, ManagedObject mo) throws Exception{
        String deviceType = mo.getType();
        String category = DeviceCacheHandler.getInstance().getDevice(mo.getName()).getCategory();
        String hostName = APIUtil.getInstance().getPollUsing(mo.getName());
        return checkCredentials(credentialName,hostName,deviceType,category);
    }

    /**
     * Skips passed rows when the reporter asks for that; failed rows are always added, stamped
     * with the task's profileId and the current time in milliseconds.
     */
    private void addToReporter(String deviceName, String displayName, String protocol, String resultStr, String reason) {
        if (reporter.isSkipPassedDevices() && resultStr.equals("Passed")) {
            return;
        }
        Properties resultProps = new Properties();
        resultProps.put("profileId", taskProps.get("profileId"));
        resultProps.setProperty("deviceName", deviceName);
        resultProps.setProperty("displayName", displayName);
        resultProps.setProperty("protocol", protocol);
        resultProps.setProperty("result", resultStr);
        resultProps.setProperty("reason", reason);
        resultProps.put("time", System.currentTimeMillis());
        reporter.addResultProps(resultProps);
    }
}
