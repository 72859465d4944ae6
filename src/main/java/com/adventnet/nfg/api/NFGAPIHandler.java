/*
 * Serves the web API for Network Packet Sensors: listing sensors with their NFG, DPI and
 * speed-test details, deleting NFG entries, returning or regenerating the shared install key,
 * saving listener-port, speed-test alert and DPI retention settings, uploading the STOP PPM with
 * its certificate, changing a sensor's functions, and running an on-demand speed test. Each
 * handler reads servlet parameters, delegates to singleton utilities and static caches such as
 * SensorUtil, NFGUtil, DPIUtil and SpeedTestUtil, and answers through params.resp or APIError. A
 * sensor type is a string whose digits 0, 1 and 2 select the NFG, DPI and speed-test parts, with
 * "-2" meaning none. Most handlers first refuse the call when internal collection is allowed or
 * the user type is "F".
 */
package com.adventnet.nfg.api;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.api.handler.DefaultApiHandler;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.speedTest.util.SpeedTestBean;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class NFGAPIHandler extends DefaultApiHandler {
    private static Logger nfgLogger = Logger.getLogger("com.adventnet.nfg");
    /**
     * The locale is read from NetFlowUtil.Localevalue once, when the handler is constructed, so
     * every message below comes from that locale's bundle.
     */
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    /**
     * Lists Network Packet Sensor details.
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns sensor List, STOP PPM Upgrade details
     */
    public void getNFGList(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // These two guards come before any parameter is read: the call is refused when internal
        // collection is allowed, or when the license user type is "F", each with its own localized
        // error.
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        String tZone = getTZone(request, response);
        // A missing nfgID yields -1, which selects list mode for all sensors; a non-numeric value
        // throws NumberFormatException out of the method.
        long sensorID = request.getParameter("nfgID") != null ? Long.parseLong(request.getParameter("nfgID")) : -1;
        if (sensorID == -1) {
            HashMap retMap = new HashMap();
            // fromReport is true only for the exact string "true"; it is passed to the sensor
            // lookup unchanged.
            ArrayList sensorList = SensorUtil.getInstance().getSensorList(-1l, "true".equals(request.getParameter("fromReport")));
            retMap.put("sensorList", sensorList);
            // A positive stop build number sends the response down the STOP-PPM branch; otherwise
            // the sensors' build versions are checked against the available PPM build.
            long stopBuildNumber = SensorUtil.getInstance().getNPSStopBuildNumber(sensorList);
            if (stopBuildNumber <= 0) {
                long ppmAvail = SensorUtil.ppmAvail;
                boolean toUpgrade = false;
                for (int i = 0; i < sensorList.size(); i++) {
                    HashMap sensorDet = (HashMap) sensorList.get(i);
                    long bNo = (Long) sensorDet.get("buildVer");
                    // A sensor needs an upgrade when its build is above 2000 and below ppmAvail.
                    // For example, with ppmAvail 5000, a sensor on build 4800 matches and one on
                    // 1500 does not. The first match ends the scan.
                    if (bNo > 2000 && bNo < ppmAvail) {
                        toUpgrade = true;
                        break;
                    }
                }
                boolean isPPMFileAvail = false;
                if (toUpgrade) {
                    // The PPM file lookup runs only when some sensor matched, so it is skipped
                    // when no upgrade is needed.
                    isPPMFileAvail = SensorUtil.getInstance().isPPMExists();
                }
                // When an upgrade is needed, isPPMAvailable is false if the PPM file exists and
                // true if it is missing. When no sensor needs an upgrade, the key is left out of
                // the response.
                if (toUpgrade && isPPMFileAvail) {
                    retMap.put("isPPMAvailable", false);
                } else if (toUpgrade && !isPPMFileAvail) {
                    retMap.put("isPPMAvailable", true);
                }
            } else {
                // The message flag is set when the stop PPM for that build has not been uploaded,
                // and the build number is returned as a version string.
                retMap.put("showStopBuildMessage", !SensorUtil.getInstance().isStopPPMUploaded(stopBuildNumber));
                retMap.put("stopBuildNumber", SensorUtil.getInstance().getNPSVersion(String.valueOf(stopBuildNumber)));
            }
            // isNFAFreeAddon is true only when module count 10 is at most 2 and module count 20 is
            // zero.
            if (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) <= 2 && LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) == 0) {
                retMap.put("isNFAFreeAddon", true);
            } else {
                retMap.put("isNFAFreeAddon", false);
            }
            params.resp.prop.put("data", retMap);
            params.resp.getMapResponse(params, request, response);
            return;
        }
        String sensorType = request.getParameter("sensorType") != null ? request.getParameter("sensorType") : "-2";
        ArrayList ret = SensorUtil.getInstance().getSensorList(sensorID, "true".equals(request.getParameter("fromReport")));
        // An empty list for the given ID is reported with the speed-test "not enabled" message,
        // whatever sensorType asked for.
        if (ret.isEmpty()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.speed.notEnabled"));
            return;
        }
        // Each selected part adds its details to the same list in place, so several digits in
        // sensorType combine their data on the one sensor entry.
        if (sensorType.contains("0")) {
            NFGUtil.getInstance().getNfgInfo(sensorID, tZone, ret);
        }
        if (sensorType.contains("1")) {
            DPIUtil.getInstance().getDPIInfo(sensorID, ret);
        }
        if (!sensorType.equals("-2") && sensorType.contains("2")) {
            SpeedTestUtil.getInstance().getSpeedSensorInfo(sensorID, ret);
        }
        HashMap retMap = new HashMap();
        // Only the first entry of the list is returned, as a single map under sensorList.
        retMap.put("sensorList", (HashMap) ret.get(0));
        params.resp.prop.put("data", retMap);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * Updates the sensor state
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns message
     */
    public void updateNFGStatus(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        // nfgID is required; without it Long.parseLong throws before the NFG lookup, and an
        // unknown ID gets a fixed English error.
        long nfgID = Long.parseLong(request.getParameter("nfgID"));
        String task = request.getParameter("task");
        if (NFGDetails.getNFGDetails(nfgID) == null) {
            APIError.getGeneralError(request, response, "NFG ID not valid");
            return;
        }
        JSONObject jObj = new JSONObject();
        // Only task "delete" changes anything: it sets NFG state 3. If that update reports
        // failure, an empty JSON object is still sent with no message. Any other task gets the
        // update-failure error.
        if ("delete".equalsIgnoreCase(task)) {
            if (NFGUtil.getInstance().updateNFGState(nfgID, 3L)) {
                jObj.put("message", bundle.getString("runTime.msg1"));
            }
            params.resp.sendResponse(response, jObj);
            return;
        }
        APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
    }

    /**
     * Displays Install Key
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns DPIInstallKey / NFGInstallKey
     */
    public void getInstallKeyDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        // Boolean.parseBoolean gives false for any value other than a case-insensitive "true", so
        // isDPI only changes the JSON key name.
        boolean isDPI = request.getParameter("isDPI") == null ? false : Boolean.parseBoolean(request.getParameter("isDPI"));
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        JSONObject jObj = new JSONObject();
        if (isDPI) {
            // Both keys carry the same SensorUtil.sensorInstallationKey value; there is no
            // separate key for DPI.
            jObj.put("DPIInstallKey", SensorUtil.sensorInstallationKey);
        } else {
            jObj.put("NFGInstallKey", SensorUtil.sensorInstallationKey);
        }
        params.resp.sendResponse(response, jObj);
    }

    /**
     * Re-generates Installation Key
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns message, DPIInstallKey / NFGInstallKey
     */
    public void regenerateInstallationKey(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        boolean isDPI = request.getParameter("isDPI") == null ? false : Boolean.parseBoolean(request.getParameter("isDPI"));
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        JSONObject jObj = new JSONObject();
        // The new key is read from the static field only after regeneration succeeds, so the
        // response shows the regenerated value.
        if (SensorUtil.getInstance().regenerateSensorKey()) {
            jObj.put("message", bundle.getString("runTime.msg1"));
            if (isDPI) {
                jObj.put("DPIInstallKey", SensorUtil.sensorInstallationKey);
            } else {
                jObj.put("NFGInstallKey", SensorUtil.sensorInstallationKey);
            }
            params.resp.sendResponse(response, jObj);
            return;
        }
        APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
    }

    /**
     * Updates Socket Listener Port
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns message
     */
    public void updateNFGListenerPort(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        JSONObject jObj = new JSONObject();
        long sensorID = Long.parseLong(request.getParameter("nfgID"));
        String port = request.getParameter("ListenerPort");
        // Without timeInterval, timeInt stays -1, which later means "keep the stored interval".
        int timeInt = request.getParameter("timeInterval") != null ? Integer.parseInt(request.getParameter("timeInterval")) : -1;
        long minUploadSpeed = 0;
        long minDownloadSpeed = 0;
        long notID = -1;
        boolean enableAlert = Boolean.parseBoolean(request.getParameter("enableAlert"));
        if (enableAlert) {
            // Missing thresholds become 0 and a missing template becomes -1. The same values are
            // passed on to updateNSTProperties below.
            minUploadSpeed = request.getParameter("minUploadSpeed") != null ? Long.parseLong(request.getParameter("minUploadSpeed")) : 0;
            minDownloadSpeed = request.getParameter("minDownloadSpeed") != null ? Long.parseLong(request.getParameter("minDownloadSpeed")) : 0;
            notID = request.getParameter("NotificationTemplateID") != null ? Long.parseLong(request.getParameter("NotificationTemplateID")) : -1;
            SpeedTestBean.getSpdProp(sensorID).setMinUploadSpeed(minUploadSpeed);
            SpeedTestBean.getSpdProp(sensorID).setMinDownloadSpeed(minDownloadSpeed);
            SpeedTestBean.getSpdProp(sensorID).setAlertEnabled(enableAlert);
            SpeedTestBean.getSpdProp(sensorID).setNotificationProfile(notID);
        } else if (request.getParameter("enableAlert") != null && SpeedTestBean.getSpdProp(sensorID) != null) {
            SpeedTestBean.getSpdProp(sensorID).setAlertEnabled(false);
        }
        if (timeInt != -1) { 
            // A given interval is persisted first and then copied onto the bean. Without an
            // interval, settings are persisted only when enableAlert was sent, reusing the bean's
            // current interval.
            SpeedTestUtil.getInstance().updateNSTProperties(sensorID, timeInt, minUploadSpeed, minDownloadSpeed, enableAlert, notID);
            SpeedTestBean.getSpdProp(sensorID).setTimeInterval(timeInt);
        } else if (request.getParameter("enableAlert") != null && SpeedTestBean.getSpdProp(sensorID) != null) {
            SpeedTestUtil.getInstance().updateNSTProperties(sensorID, SpeedTestBean.getSpdProp(sensorID).getTimeInterval(), minUploadSpeed, minDownloadSpeed, enableAlert, notID);
        }
        if (port != null) {
            // The NFG port must equal one of the comma-separated NetFlow listener ports. For
            // example, with "9996,1813", the port "1813" passes; entries are not trimmed, so
            // spacing after a comma prevents a match.
            String[] nfaPorts = NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT").split(",");
            boolean isValidPort = false;
            for (int i = 0; i < nfaPorts.length; i++) {
                if (nfaPorts[i].equalsIgnoreCase(port)) {
                    isValidPort = true;
                }
            }
            // The speed-test changes above are already saved, so a rejected or failed port still
            // leaves them applied while returning an error.
            if (isValidPort == false) {
                APIError.getGeneralError(request, response, bundle.getString("nfg.settings.port"));
                return;
            } else if (!NFGUtil.getInstance().updateNFGProp(sensorID, "LISTENER_PORT", port)) {
                APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));
                return;
            }
            // The cached NFG details are updated only after the property write succeeds, so cache
            // and storage stay in step.
            NFGDetails.getNFGDetails(sensorID).setNfgListenerPort(port);
        }
        String retainDPI = request.getParameter("retainData");
        if (retainDPI != null) {
            // retainData is stored as DPI_CLEANUP_DAYS as given, without parsing. The log then
            // prints DPIDataDumper.retainDPIHrs as it reads at that moment.
            DPIConfHandler.updateProp("DPI_CLEANUP_DAYS", retainDPI);
            nfgLogger.log(Level.INFO, "DPI retain data : {0}", Long.valueOf(DPIDataDumper.retainDPIHrs));
        }
        jObj.put("message", bundle.getString("runTime.msg1"));
        params.resp.sendResponse(response, jObj);
    }

    /**
     * Uploads STOP Smart PPM
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @throws exception
     */
    public void uploadNPSPPM(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        File localPpmFile = new File(FileConstants.NFA_NPS_SMART_PPM);
        File localPPMCertificateFile = new File(FileConstants.NFA_NPS_SMART_PPM_CERTIFICATE);
        try {
            // A request without the multipart marker attribute is refused and audited as a failed
            // upload before any file is touched.
            if (request.getAttribute("MULTIPART_FORM_REQUEST") == null) {
                NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1l, "nfa.audit.npsppm.upload.failed", new Object[]{bundle.getString("nps.invalid.ppmfile.imported")}, request);
                APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
                return;
            }
            SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
            // The PPM must arrive in the multipart part named npsPPMFile, and its certificate in
            // ppmCertificate.
            UploadedFileItem uploadedFileItem = securityRequest.getMultipartParameter("npsPPMFile");
            if (uploadedFileItem == null) {
                NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1l, "nfa.audit.npsppm.upload.failed", new Object[]{bundle.getString("nps.invalid.ppmfile.imported")}, request);
                APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
                return;
            }
            File uploadedFile = uploadedFileItem.getUploadedFile();
            // The PPM is copied before the certificate is looked up; if the certificate part is
            // absent, the copied PPM is deleted before this method returns.
            FileUtils.copyFile(uploadedFile, localPpmFile);
            UploadedFileItem uploadedCertificateFileItem = securityRequest.getMultipartParameter("ppmCertificate");
            if (uploadedCertificateFileItem == null) {
                NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1l, "nfa.audit.ppm.certificate.upload.failed", new Object[]{bundle.getString("nfa.invalid.ppm.certificate.imported")}, request);
                localPpmFile.delete();
                APIError.getGeneralError(request, response, bundle.getString("nfa.invalid.ppm.certificate.imported"));
                return;
            }
            File uploadedCertificateFile = uploadedCertificateFileItem.getUploadedFile();
            FileUtils.copyFile(uploadedCertificateFile, localPPMCertificateFile);
        } catch (Exception e) {
            e.printStackTrace();
            if (localPpmFile.exists()) {
                localPpmFile.delete();
            }
            if (localPPMCertificateFile.exists()) {
                localPPMCertificateFile.delete();
            }
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1l, "nfa.audit.npsppm.upload.failed", new Object[]{bundle.getString("nps.invalid.ppmfile.imported")}, request);
            APIError.getGeneralError(request, response, bundle.getString("nps.invalid.ppmfile.imported"));
            return;
        }
        // The build number is read only when the local PPM exists; otherwise it is 0, which fails
        // the checks below.
        long uploadedPPMNumber = localPpmFile.exists() ? SensorUtil.getInstance().findPPMFileBuildNo() : 0;
        long stopBuildNumber = SensorUtil.getInstance().getNPSStopBuildNumber(SensorUtil.getInstance().getSensorList(-1l, false));
        // With a stop build in effect, the uploaded build must equal it; otherwise it must equal
        // ppmAvail. For example, with stop build 0 and ppmAvail 5000, only a PPM of build 5000 is
        // accepted.
        boolean buildNumberCheck = stopBuildNumber > 0 ? (uploadedPPMNumber == stopBuildNumber) : (uploadedPPMNumber == SensorUtil.ppmAvail);
        // Success needs both files on disk, a positive ppmAvail and a matching build. Any other
        // outcome deletes both files, so a rejected upload leaves nothing behind.
        if (localPpmFile.exists() && localPPMCertificateFile.exists() && (SensorUtil.ppmAvail > 0 && buildNumberCheck)) {
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.success", -1l, "nfa.audit.npsppm.upload.success", new Object[]{""}, request);
            HashMap respMap = new HashMap();
            respMap.put("message", bundle.getString("nps.ppmfile.uploadsuccess"));
            params.resp.prop.put("data", respMap);
            params.resp.getMapResponse(params, request, response);
        } else {
            if (localPpmFile.exists()) {
                localPpmFile.delete();
            }
            if (localPPMCertificateFile.exists()) {
                localPPMCertificateFile.delete();
            }
            NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.NpsPpm.Upload.failure", -1l, "nfa.audit.npsppm.upload.failed", new Object[]{bundle.getString("nps.invalid.ppmfile.imported")}, request);
            // A build mismatch produces a message naming the expected version, from the stop build
            // when positive and otherwise from ppmAvail. A matching build that still fails, such
            // as ppmAvail not positive, gets the generic invalid-file message.
            String errorMessage = !buildNumberCheck ? MessageFormat.format(bundle.getString("nps.invalid.stopppmfile.imported"), SensorUtil.getInstance().getNPSVersion(String.valueOf(stopBuildNumber > 0 ? stopBuildNumber : SensorUtil.ppmAvail))) : bundle.getString("nps.invalid.ppmfile.imported");
            APIError.getGeneralError(request, response, errorMessage);
        }
    }

    /**
     * Assign functionality to the new sensor / Delete selected sensor
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns message
     */
    @SuppressWarnings("unchecked")
    public void updateNPS(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (NFAEEUtil.getInstance().allowForInternalColl()) {
            APIError.getGeneralError(request, response, bundle.getString("nfa.cs.notAllowed"));
            return;
        }
        else if ("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType())) {
            APIError.getGeneralError(request, response, bundle.getString("nfg.free.edition"));
            return;
        }
        // sensorID is required. The SensorBean fetched here holds the old type, which every check
        // below compares against before it is replaced.
        long sensorID = Long.parseLong(request.getParameter("sensorID"));
        String sensorType = request.getParameter("sensorType") == null ? "-2" : request.getParameter("sensorType");
        SensorBean sensor = SensorBean.getSensor(sensorID);
        JSONObject jObj = new JSONObject();
        boolean sensorDelete = request.getParameter("isDelete") == null ? false : Boolean.parseBoolean(request.getParameter("isDelete"));
        if (sensorDelete) {
            // Deletion is refused while a DPI engine exists for this sensor with state 0.
            if (DPIDetails.getDPIDetails(sensorID) != null && DPIDetails.getDPIDetails(sensorID).getState() == 0L) {
                APIError.getGeneralError(request, response, "Kindly disable DPI Engine before deleting this Network Packet Sensor.");
                return;
            }
            // Deletion sets state 1 in storage and on the bean, drops the sensor IP from the known
            // sensor IPs, and moves any NFG entry to state 3.
            SensorUtil.getInstance().updateSensor(sensorID, "STATE", 1L);
            sensor.setSensorState(1L);
            SensorUtil.sensorIPs.remove(new String(sensor.getSensorIP()));
            if (NFGDetails.getNFGDetails(sensorID) != null) {
                NFGUtil.getInstance().updateNFGState(sensorID, 3L);
            }
            jObj.put("message", bundle.getString("runTime.msg1"));
            params.resp.sendResponse(response, jObj);
            return;
        }
        // Sending the type the sensor already has is rejected instead of treated as a no-op.
        if (sensorType.equals(sensor.getSensorType())) {
            APIError.getGeneralError(request, response, bundle.getString("nps.settings.function"));
            return;
        }
        if (sensorType.contains("0") && !sensor.getSensorType().contains("0")) {//NFA
            // Adding the NFG part is refused when module count 10 is at most 2. This check runs
            // before any DPI change, so a refusal leaves the sensor untouched.
            if (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) <= 2) {
                APIError.getGeneralError(request, response, bundle.getString("nps.free.edition"));
                return;
            }
        }
        if (sensorType.contains("1") && !sensor.getSensorType().contains("1")) {//DPI
            // DPI checks run in order: DPI license, cstore installed, then cstore build at least
            // 50100. When all pass, cstore DPI is switched on if it was off; that flag stays set
            // even if the engine limit below then rejects the request.
            if (IfInfo.getIfInfoInstance().allowDPI() == false) {
                APIError.getGeneralError(request, response, bundle.getString("nps.dpi.license"));
                return;
            } else if (CstoreUtil.getInstance().isCstoreInstalled() == false) {
                APIError.getGeneralError(request, response, bundle.getString("nps.dpi.cstore.install"));
                return;
            } else if (CstoreUtil.getInstance().getHighPerfBuildNum() < 50100) {
                APIError.getGeneralError(request, response, bundle.getString("nps.dpi.cstore.version"));
                return;
            } else if (CstoreUtil.isCstoreDPI() == false) {
                CstoreUtil.setCstoreDPI(true);
            }
            // The engine count is compared with DPIDataDumper.countPerNFA. A new engine starts at
            // state 0, and the IP joins the DPI IP set.
            if (DPIUtil.getInstance().getEngineList().size() >= DPIDataDumper.countPerNFA) {
                APIError.getGeneralError(request, response, bundle.getString("nps.dpi.limit"));
                return;
            }
            DPIUtil.getInstance().addDPIEngine(sensorID, 0l);
            SensorUtil.dpiIPs.add(sensor.getSensorIP());
        }
        if (sensorType.contains("0") && !sensor.getSensorType().contains("0")) {//NFA
            // The NFG part is added after the DPI part, so a DPI rejection returns before any NFG
            // entry is created. addNewNFG receives both the old and new type strings.
            NFGUtil.getInstance().addNewNFG(sensorID, sensor.getSensorType(), sensorType);
            SensorUtil.nfgIPs.add(sensor.getSensorIP());
        }
        // Both checks exclude "-2" because it contains the digit 2. disableNST is true only when
        // speed test was on and the new type drops it.
        boolean enableNST = sensorType.contains("2") && !sensorType.equals("-2");
        boolean nstAlreadyEnabled = sensor.getSensorType().contains("2") && !sensor.getSensorType().equals("-2");
        boolean disableNST = nstAlreadyEnabled && (!sensorType.contains("2") || sensorType.equals("-2"));
        if (enableNST || nstAlreadyEnabled) {
            // addSpeedTestSensor runs whenever the old or new type includes speed test, with both
            // types, so it covers enabling, keeping and disabling. Audit entries are written only
            // on the enable and disable transitions.
            SpeedTestUtil.getInstance().addSpeedTestSensor(sensorID, sensor.getSensorType(), sensorType);
            if (enableNST && !nstAlreadyEnabled) {
                Object[] desc = {sensor.getSensorName()};
                NFAAudit.getInstance().addToauditDB("webclient.audit.nps.nst", -1l, "nfa.audit.nstenable", desc, request);
            } else if (disableNST) {
                Object[] desc = {sensor.getSensorName()};
                NFAAudit.getInstance().addToauditDB("webclient.audit.nps.nst", -1l, "nfa.audit.nstdisable", desc, request);
            }
        }
        // The new type is written to storage, then to the bean, and the bean is registered again.
        SensorUtil.getInstance().updateSensor(sensorID, "SENSOR_TYPE", sensorType);//Setting sensor_type to value
        sensor.setSensorType(sensorType);
        SensorBean.addSensor(sensor);
        jObj.put("message", bundle.getString("runTime.msg1"));
        params.resp.sendResponse(response, jObj);
    }

    /**
     * Sends Network Speed Test on demand request
     * @param request
     * @param response
     * @param params URL parameters
     * 
     * @returns nw speed test results
     */
    @SuppressWarnings("unchecked")
    public void startOnDemandSpeedTest(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String sID = request.getParameter("sensorID");
        // The previous result for this sensor is removed first, so an old result cannot be
        // returned as the new one.
        SpeedTestUtil.getInstance().onDemandResults.remove(sID);
        SensorUtil.getInstance().enableOnDemandSpeedtest(sID, true);
        SpeedTestBean.getSpdProp(Long.parseLong(sID)).setEnableOnDemand(true);
        // The on-demand flag stays set in SensorUtil and on the bean for 30 seconds, then both are
        // cleared before polling for the result.
        Thread.sleep(30000);
        SensorUtil.getInstance().enableOnDemandSpeedtest(sID, false);
        SpeedTestBean.getSpdProp(Long.parseLong(sID)).setEnableOnDemand(false);
        HashMap map = new HashMap();
        // timeTaken starts at 30 to count the initial sleep. With the default maxWaitTime of 100,
        // polling stops after 71 one-second waits, about 101 seconds in all, unless a result
        // arrives first.
        int timeTaken = 30;
        // The NSTMaxWaitTime system property overrides the limit in seconds; a non-numeric value
        // throws NumberFormatException.
        int maxWaitTime = System.getProperty("NSTMaxWaitTime") != null ? Integer.parseInt(System.getProperty("NSTMaxWaitTime")) : 100;
        while (true) {
            if (SpeedTestUtil.getInstance().onDemandResults.get(sID) != null) {
                map.put("result", SpeedTestUtil.getInstance().onDemandResults.get(sID));
                break;
            } else {
                Thread.sleep(1000);
                timeTaken += 1;
                if (timeTaken > maxWaitTime) {//wait up to maxWaitTime seconds (default 100)
                    // When the time limit passes, the data map holds only a late-response message
                    // and no result key.
                    map.put("message", bundle.getString("nfa.nst.lateresponse"));
                    break;
                }
            }
        }
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }
}
