/*
 * Serves the schedule-report API: it lists, inspects, creates, modifies, enables, disables and
 * deletes scheduled report profiles, lists the files each schedule has produced, and saves or
 * reads the global report and retention settings. An add or modify request is first checked by
 * handleMsg. A ScheduleBean is then filled in a fixed order by setSchBasicDetails,
 * setReportDetails (which calls getCriteriaListFromJSON for custom criteria), setSchTimeDetails
 * and setSchReportOptions, and ScheduleUtil.execute stores it. getSchProfileInfo turns a stored
 * bean back into response fields, so its comp1/comp2 split and its TOS and TCP flag conversions
 * mirror what the setters write. Global settings are written to the Schedule_Properties table and
 * then to static fields on NetFlowUtil, which the getters read back; each request handler answers
 * through params.resp or APIError.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.alert.AlertList;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.profile.GlobalReports;
import com.adventnet.netflow.schedule.SchHandler;
import com.adventnet.netflow.schedule.ScheduleBean;
import com.adventnet.netflow.schedule.ScheduleConfig;
import com.adventnet.netflow.schedule.ScheduleCriteria;
import com.adventnet.netflow.schedule.ScheduleUtil;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.NetFlowDeviceUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sensor.util.SensorUtil;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields are shared by every call on one handler object; of them, only the day formatter
 * disp has state that changes, because its time zone is reset on each use.
 */
public class ScheduleApiHandler extends DefaultApiHandler {

    /**
     * Display names for report time frames, indexed by the stored report constant minus one, so
     * constant 1 yields "yesterday" and constant 11 yields "custom"; getSchProfileInfo reads it
     * for every report type except "prof" and "comp2".
     */
    String[] tFrame = { "yesterday", "last24hour", "today", "6hour", "hourly", "prevweek",
            "last7days", "prevmonth", "last30days", "lastquater", "custom" };
    /**
     * Used by setSchTimeDetails for daily and hourly schedules; its time zone is set to the bean's
     * zone just before formatting, so the printed day is today in the schedule's zone rather than
     * the server's.
     */
    SimpleDateFormat disp = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Source of stored ScheduleBean objects: listSchProfiles passes -1 and walks every bean
     * returned, while the single-schedule handlers pass an id and read element 0 of the result.
     */
    ScheduleConfig schConf = new ScheduleConfig();

    /**
     * Builds one map per stored schedule holding id, name, description, status, schedule type,
     * last generation time, a localized sentence describing when it runs and a hasReport flag, and
     * returns the maps as a list.
     */
    public void listSchProfiles(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The role check comes first; a caller without the Administrator role gets the
        // nfa.userrole error and no schedule is read.
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        Vector sch = schConf.getScheduleBeans(-1);
        AlertList aList = new AlertList();
        ArrayList list = new ArrayList();
        // These holders are declared once and overwritten from the current bean on each pass;
        // month and date are only assigned and read in the one-time branch, so no value carries
        // from one schedule into the next.
        long hour = 0;
        long minutes = 0;
        long secs = 0;
        String repDate = null, month = null, date = null;
        for (int j = 0; j < sch.size(); j++) {
            HashMap submap = new HashMap();
            ScheduleBean bean = (ScheduleBean) sch.get(j);
            String schName = bean.getScheduleName();
            submap.put("id", bean.getScheduleID());
            submap.put("name", schName);
            submap.put("desc", bean.getScheduleDesc());
            submap.put("status", bean.getStatus());
            submap.put("schType", bean.getReportSchedule());
            // A schedule that has never run shows "-"; otherwise its last generation time is
            // formatted in the schedule's own time zone and the request locale.
            submap.put("lastRepTime", (bean.getLastGenTime() == null) ? "-" : aList.getFormattedDate(new Date(bean.getLastGenTime().getTime()), bean.getTimeZone(), req.getLocale()));
            // Hour, minute and second come from the stored generation timestamp through the Date
            // getters; each branch below combines them with the day fields its schedule type
            // keeps.
            Timestamp repGenTime = (Timestamp) bean.getRepGenTime();
            hour = repGenTime.getHours();
            minutes = repGenTime.getMinutes();
            secs = repGenTime.getSeconds();
            repDate = bean.getRepDate();
            TimeZone tZone = TimeZone.getTimeZone(bean.getTimeZone());
            // The schedule type picks how the sentence is built: weekly uses the stored weekday,
            // monthly the day of month from repDate, daily and hourly only the time, and any other
            // type is treated as a one-time run at an exact date.
            if (bean.getReportSchedule().equalsIgnoreCase("weekly")) {
                SimpleDateFormat dform = new SimpleDateFormat("E");
                dform.setTimeZone(TimeZone.getTimeZone(bean.getTimeZone()));
                Calendar Cdcal = Calendar.getInstance();
                Cdcal.setTimeZone(TimeZone.getTimeZone(bean.getTimeZone()));
                // repDay is parsed as a Calendar DAY_OF_WEEK number, where 1 is Sunday and 7 is
                // Saturday; the "E" formatter, set to the same zone, then prints that day's short
                // name.
                Cdcal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(bean.getRepDay()));
                Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                Cdcal.set(Calendar.MINUTE, (int) minutes);
                submap.put("repSchedule", bundle.getString("WeeklyOn") + " " + dform.format(Cdcal.getTime()) + " " + bundle.getString("At") + TimeZoneUtil.format(Cdcal.getTime(), " HH:mm z ", tZone));
            } else if (bean.getReportSchedule().equalsIgnoreCase("monthly")) {
                Calendar Cdcal = Calendar.getInstance();
                Cdcal.setTimeZone(TimeZone.getTimeZone(bean.getTimeZone()));
                Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                Cdcal.set(Calendar.MINUTE, (int) minutes);
                // repDate is in yyyy-MM-dd form, so characters 5 to 7 hold the month and 8 to 10
                // the day; the month is reduced by one because Calendar months start at zero.
                Cdcal.set(Calendar.MONTH, new Integer(repDate.substring(5, 7)).intValue() - 1);
                Cdcal.set(Calendar.DATE, new Integer(repDate.substring(8, 10)).intValue());
                // Only the day of month and the time are shown: the pattern prints the day number,
                // the literal word "at", then hour, minute and zone.
                submap.put("repSchedule", bundle.getString("MonthlyOn") + " " + TimeZoneUtil.format(Cdcal.getTime(), "dd 'at' HH:mm z", tZone));
            } else if (bean.getReportSchedule().equalsIgnoreCase("daily")) {
                Calendar Cdcal = Calendar.getInstance();
                Cdcal.setTimeZone(TimeZone.getTimeZone(bean.getTimeZone()));
                Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                Cdcal.set(Calendar.MINUTE, (int) minutes);
                submap.put("repSchedule", bundle.getString("DailyAt") + " " + TimeZoneUtil.format(Cdcal.getTime(), "HH:mm z ", tZone));
            } else  if(bean.getReportSchedule().equalsIgnoreCase("hourly")) {
            	Calendar Cdcal = Calendar.getInstance();
                Cdcal.setTimeZone(TimeZone.getTimeZone(bean.getTimeZone()));
                Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                Cdcal.set(Calendar.MINUTE, (int) minutes);
                // For hourly schedules only the minute field, formatted with "mm", is substituted
                // into the nfa.sch.hourly message.
                submap.put("repSchedule", NFAI18NUtil.getInstance().getNbaString("nfa.sch.hourly", new Object[]{TimeZoneUtil.format(Cdcal.getTime(), "mm", tZone)}));
            	
            } else {
                // One-time schedule: the stored date and time are rebuilt into a "yyyy-MM-dd
                // HH:mm:ss" string and parsed in the schedule's zone, so the printed text carries
                // weekday, full date, time and zone.
                month = repDate.substring(5, 7);
                date = repDate.substring(8, 10);
                String datStr = repDate.substring(0, 4) + "-" + month + "-" + date + " " + hour + ":" + minutes + ":" + secs;
                TimeZone tzone = TimeZone.getTimeZone(bean.getTimeZone());
                Date dat = TimeZoneUtil.parse(datStr, "yyyy-MM-dd HH:mm:ss", tzone);
                submap.put("repSchedule", bundle.getString("OnceAt") + " " + TimeZoneUtil.format(dat, "EEE, d MMM yyyy HH:mm z", tZone));
                // A one-time schedule that already has a generation time is reported with status
                // 1, whatever status is stored on the bean.
                if (bean.getLastGenTime() != null) {
                    submap.put("status", 1L);
                }
            }

            // Reports are looked for under the shared path or home directory, in reports/ followed
            // by the schedule name with special characters removed; getScheduleReportList reads
            // the same folder.
            String fname = ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + "reports" + File.separator + SchHandler.removeSplChars(schName);
            File ff = new File(fname);
            // This lookup gets the requester's time zone from getTZone; any non-empty result marks
            // the schedule as having reports to show.
            Vector vect = new ReportDetailsBean().getScheduleDirectories(ff, bean.getReportConstant(), bean.getReportType(), getTZone(req, res));
            if (vect != null && vect.size() > 0) {
                submap.put("hasReport", "true");
            } else {
                submap.put("hasReport", "false");
            }
            list.add(submap);
        }
        params.resp.prop.put("data", list);
        params.resp.getListResponse(params, req, res);
    }

    /**
     * Lists the report folders of one schedule and, for each folder, its generated files as pairs
     * of display name and download URL.
     */
    public void getScheduleReportList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res){
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        try {
            LinkedHashMap sortedHash;
            String schName = req.getParameter("schName");
            String schID = req.getParameter("schID");
            // schID is parsed directly and element 0 of the lookup is used, so a missing or
            // non-numeric id, or an id with no schedule, throws into the catch below and the
            // client receives the ipsla.failed message.
            ScheduleBean bean = (ScheduleBean) schConf.getScheduleBeans(Long.parseLong(schID)).get(0);
            String fname = ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + "reports" + File.separator + SchHandler.removeSplChars(schName);
            File ff = new File(fname);
            // Here the folder lookup uses the schedule's stored time zone. When non-empty, the
            // result holds at index 0 a Vector of folder names and at index 1 a Hashtable from
            // folder name to a TreeMap of report key to file path.
            Vector vect = new ReportDetailsBean().getScheduleDirectories(ff, bean.getReportConstant(), bean.getReportType(), bean.getTimeZone());
            GlobalReports gReport = new GlobalReports();
            Hashtable intNameHash = gReport.getNames(0);
            Hashtable ipNameHash;
            // Overall and geo reports get a single key "-1" labelled "All", percentile reports
            // label "-1" with the report type itself, and every other type uses the names
            // GlobalReports returns for category 1.
            if ("overall".equalsIgnoreCase(bean.getReportType()) || "geo".equalsIgnoreCase(bean.getReportType())) {
                ipNameHash = new Hashtable();
                ipNameHash.put("-1", "All");
            } else if ("percentile".equalsIgnoreCase(bean.getReportType())) {
                ipNameHash = new Hashtable();
                ipNameHash.put("-1", bean.getReportType());
            } else {
                ipNameHash = gReport.getNames(1);
            }
            Hashtable intfNameHash = gReport.getNames(2);
            Hashtable profileHash = gReport.getNames(3);
            Hashtable compHash1 = gReport.getNames(4);
            Hashtable wlcRep = gReport.getNames(5);
            Hashtable apGrp = gReport.getNames(6);
            Hashtable ssidGrp = gReport.getNames(7);
            Hashtable sensorList = gReport.getNames(8, schID);
            // All name tables are merged into one map from key to display name; putAll runs in the
            // order shown, so when two tables share a key the later table's name wins, with sensor
            // names applied last.
            HashMap tempHas = new HashMap();
            tempHas.putAll(intNameHash);
            tempHas.putAll(ipNameHash);
            tempHas.putAll(profileHash);
            tempHas.putAll(intfNameHash);
            tempHas.putAll(compHash1);
            tempHas.putAll(wlcRep);
            tempHas.putAll(apGrp);
            tempHas.putAll(ssidGrp);
            tempHas.putAll(sensorList);
            // The loop below walks keys in the order getSortedPair returns, which fixes the order
            // of files inside every folder entry.
            sortedHash = new ReportDetailsBean().getSortedPair(tempHas);
            Vector repList = new Vector();
            if (vect != null && vect.size() > 0) {
                Vector dirVector = (Vector) vect.get(0);
                Hashtable hash = (Hashtable) vect.get(1);
                long size = dirVector.size();
                // One output entry per folder, in the order the folder Vector holds them.
                for (int i = 0; i < size; i++) {
                    HashMap inMap = new HashMap();
                    String name = (String) dirVector.get(i);
                    inMap.put("name", name);
                    TreeMap tree = (TreeMap) hash.get(name);
                    Iterator itr = sortedHash.keySet().iterator();
                    ArrayList inVect = new ArrayList();
                    while (itr.hasNext()) {
                        String iDisp = (String) itr.next();
                        String dispName = iDisp;
                        // Only keys that have a file in this folder produce an entry; a folder
                        // with a null TreeMap or no matching keys still appears, with an empty Dev
                        // list.
                        if (tree != null && tree.containsKey(iDisp)) {
                            dispName = (String) sortedHash.get(iDisp);
                            String actualDisplay = dispName;
                            // The file path is URL-encoded before going into a query string;
                            // letters and dots are left unchanged by the encoding, so the ".csv"
                            // suffix test below still works on the encoded value.
                            String outPutFilePath = URLEncoder.encode((String) tree.get(iDisp), "UTF-8");
                            String exportPDF = "";
                            // CSV files are linked to the getCSVReport endpoint and every other
                            // file to getPDFReport with pdf=true; both links carry isSchR=true.
                            if (outPutFilePath.endsWith(".csv")) {
                                exportPDF = req.getContextPath() + "/client/api/json/nfareports/getCSVReport?schFilePath=" + outPutFilePath + "&isSchR=true";
                            } else {
                                exportPDF = req.getContextPath() + "/client/api/json/nfareports/getPDFReport?schFilePath=" + outPutFilePath + "&isSchR=true&pdf=true";
                            }
                            // On a collector server the collector id is appended as collOpt.
                            if (NFAEEUtil.getInstance().isCollectorServer()) {
                                exportPDF += "&collOpt=" + NFAEEConstants.collDetails.getCollID();
                            }
                            // Each file becomes a two-element list: the display name, then the
                            // URL.
                            ArrayList inn = new ArrayList();
                            inn.add(actualDisplay);
                            inn.add(exportPDF);
                            inVect.add(inn);
                        }
                    }
                    inMap.put("Dev", inVect);
                    repList.add(inMap);
                }
            }
            params.resp.prop.put("data", repList);
            params.resp.getListResponse(params, req, res);
        } catch (Exception e) {
            e.printStackTrace();
            APIError.getGeneralError(req, res, bundle.getString("ipsla.failed"));
        }
    }

    /**
     * Dispatches on the task parameter: delete, enable, disable, add or modify. Any other value
     * runs none of the branches and answers normally with status "Failure" and an empty message.
     */
    public void scheduleConfig(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        HashMap map = new HashMap();
        String task = req.getParameter("task");
        String schId = "";
        String name = null;
        // For every task except add, the name is looked up in ScheduleDetails by schID so audit
        // entries can carry it; add takes the name from SchName.
        if (!"add".equalsIgnoreCase(task)) {
            schId = req.getParameter("schID");
            name = ApiDBUtil.getInstance().fetchProfileName("ScheduleDetails", "ID", schId, "SCHEDULE_NAME");
        } else {
            name = req.getParameter("SchName");
        }
        ScheduleUtil sUtil = new ScheduleUtil();
        String message = "";
        String status = "Failure";
        try {
            if ("delete".equalsIgnoreCase(task)) {
                // Called with true and no check table, deleteScheduler removes the schedule;
                // handleMsg calls the same method with false and a check table to test a new
                // schedule for conflicts.
                sUtil.deleteScheduler(Long.valueOf(schId), true, null);
                message = bundle.getString("api.scheduledelete");
                status = "success";
                addToauditDB("webclient.audit.nfa.Schedule", "nfa.audit.deleted", name, req);
            } else if ("enable".equalsIgnoreCase(task) || "disable".equalsIgnoreCase(task)) {
                // The task string itself ("enable" or "disable") is passed on as the wanted state.
                sUtil.enableDisable(Long.valueOf(schId), task);
                message = bundle.getString("edituser.ChangesUpdated");
                status = "success";
                addToauditDB("webclient.audit.nfa.Schedule", task.equalsIgnoreCase("enable") ? "nfa.audit.enabled" : "nfa.audit.disabled", name, req);
            } else if ("add".equalsIgnoreCase(task) || "modify".equalsIgnoreCase(task)) {
                Vector dev = new Vector();
                // Speed-test schedules ignore DeviceID and take the id of every sensor returned by
                // getSensorList.
                if ("speedtest".equalsIgnoreCase(req.getParameter("ReportType"))) {
                    ArrayList sensorList = SensorUtil.getInstance().getSensorList(-1, true);
                    for (int i = 0; i < sensorList.size(); i++) {
                        dev.add(String.valueOf(((HashMap) sensorList.get(i)).get("id")));
                    }
                } else if(req.getParameter("DeviceID")!= null){
                	  // DeviceID is a JSON array whose items are joined with commas and split
                	  // again, so ["12","34"] becomes the entries "12" and "34". A first entry of
                	  // "-1" means all devices and leaves dev empty.
                	  JSONArray jsonArray = new JSONArray(req.getParameter("DeviceID"));
                      StringBuilder sb = new StringBuilder();
                      for (int i = 0; i < jsonArray.length(); i++) {
                          sb.append(jsonArray.get(i));
                          if(i != jsonArray.length()-1){
                              sb.append(",");
                          }

                      }
                      String[] devID = sb.toString().split(",");
                      if (!"-1".equals(devID[0])) {
                          for (int i = 0; i < devID.length; i++) {
                              dev.add(devID[i]);
                          }
                      }
                }
                // handleMsg returns "" when the request is valid and otherwise the text to send
                // back; on any message the handler stops before building or storing anything.
                message = handleMsg(message, dev, req, res, task, name);
                if (!"".equals(message)) {
                    APIError.getGeneralError(req, res, message);
                    return;
                }
                // The order matters: setReportDetails reads getScheduleSrc from the bean
                // setSchBasicDetails builds, and setSchTimeDetails uses the time zone stored
                // there. A source list is attached only when devices were named, so an empty dev
                // leaves the bean's own default.
                ScheduleBean sBean = setSchBasicDetails(req, res, name);
                setReportDetails(sBean, req);
                setSchTimeDetails(sBean, req, res);
                if (dev.size() > 0) {
                    sBean.setSource(dev);
                }
                setSchReportOptions(sBean, req);
                // Success, the message and the audit entry are set only after execute returns; an
                // exception from any step above jumps to the catch instead.
                sUtil.execute(sBean);
                status = "success";
                message = bundle.getString("edituser.ChangesUpdated");
                // The audit text uses the SchName parameter and the report type, not the name
                // looked up from the database.
                String desc = req.getParameter("SchName") + " ReportType:" + req.getParameter("ReportType");
                addToauditDB("webclient.audit.nfa.Schedule", "add".equalsIgnoreCase(task) ? "nfa.audit.added" : "nfa.audit.updated", desc, req);
                // A request that arrived on a collector server with collOpt gets msgFwActionName
                // in its response; otherwise three named messages are hidden for the user that
                // getuID resolves from apiKey.
                if (NFAEEUtil.getInstance().isCollectorServer() && req.getParameter("collOpt") != null) {
                    map.put("msgFwActionName", "NFA_Reports_Schedule");
                } else {
                    MessageProvider.getInstance().hideMessageForAction(Long.valueOf(ApiDBUtil.getInstance().getuID(req.getParameter("apiKey"))), "NFA_Devices_Configure_Schedule_Report");
                    MessageProvider.getInstance().hideMessageForAction(Long.valueOf(ApiDBUtil.getInstance().getuID(req.getParameter("apiKey"))), "NFA_Controller_Configure_Schedule_Report");
                    MessageProvider.getInstance().hideMessageForAction(Long.valueOf(ApiDBUtil.getInstance().getuID(req.getParameter("apiKey"))), "NFA_Reports_Schedule");
                }
            }
        } catch (Exception e) {
            // Every exception during the task, including bad JSON, unparsable numbers and
            // IllegalArgumentException from getCriteriaListFromJSON, is audited under
            // api.failUpdate and returned as that message.
            e.printStackTrace();
            addToauditDB("webclient.audit.nfa.Schedule", "api.failUpdate", name, req);
            APIError.getGeneralError(req, res, bundle.getString("api.failUpdate"));
            return;
        }
        map.put("message", message);
        map.put("status", status);
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, req, res);

    }

    /**
     * Saves the global report options: DNS resolution, graph option, attachment type, PDF count,
     * TOS option, row limit and IP type.
     */
    public void confSchReportSettings(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        // These parameters are parsed before the try, so a missing or non-numeric value throws out
        // of the method instead of producing the notUpdated error.
        long dns = Long.parseLong(req.getParameter("resolveDns"));
        long gOption = Long.parseLong(req.getParameter("GraphOption"));
        long attachType = Long.parseLong(req.getParameter("attachType"));
        // pdfCount is read only when attachType is 1; any other attachment type stores -1, the
        // same rule setSchReportOptions applies to a single schedule.
        long pdfCount = attachType == 1L ? Long.parseLong(req.getParameter("pdfCount")) : -1;
        long isTos = Long.parseLong(req.getParameter("isTOS"));
        long rowCount = Long.parseLong(req.getParameter("RowCount"));
        HashMap map = new HashMap();
        try {
            UpdateQuery upQry = new UpdateQueryImpl("Schedule_Properties");
            upQry.setUpdateColumn("IP_DNS", dns);
            upQry.setUpdateColumn("SPEED_UTILIZATION", gOption);
            upQry.setUpdateColumn("ZIP_PDF", attachType);
            upQry.setUpdateColumn("ENTRY", pdfCount);
            upQry.setUpdateColumn("QOS_OPTION", isTos);
            upQry.setUpdateColumn("MAX_ROW_COUNT", rowCount);
            upQry.setUpdateColumn("IPTYPE", req.getParameter("IPType"));
            // The table is written first, and the NetFlowUtil values are updated only after the
            // write returns, so a failed write leaves the cached values as they were.
            DataAccess.update(upQry);
            NetFlowUtil.getInstance();
            // These cached static values are exactly what getSchReportSettings returns.
            NetFlowUtil.setSchReportSettings(dns, gOption, attachType, isTos, pdfCount, rowCount, req.getParameter("IPType"));
            map.put("message", bundle.getString("settingsSaved"));
        } catch (Exception e) {
            APIError.getGeneralError(req, res, bundle.getString("notUpdated"));
            e.printStackTrace();
            return;
        }
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, req, res);
    }

    /**
     * Writes the four counts for daily, weekly, monthly and hourly schedules to the RETAIN_
     * columns of Schedule_Properties and then to NetFlowUtil.
     */
    public void confSchStorageSettings(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        // As in confSchReportSettings, these parses run outside the try, so a missing or
        // non-numeric count throws rather than returning notUpdated.
        long dailyRepCnt = Long.parseLong(req.getParameter("DailyRepCount"));
        long weeklyRepCnt = Long.parseLong(req.getParameter("WeeklyRepCount"));
        long monthlyRepCnt = Long.parseLong(req.getParameter("MonthlyRepCount"));
        long hourlyRepCnt = Long.parseLong(req.getParameter("HourlyRepCount"));
        HashMap map = new HashMap();
        try {
            UpdateQuery upQry = new UpdateQueryImpl("Schedule_Properties");
            upQry.setUpdateColumn("RETAIN_DAILY_SCHEDULE", dailyRepCnt);
            upQry.setUpdateColumn("RETAIN_WEEKLY_SCHEDULE", weeklyRepCnt);
            upQry.setUpdateColumn("RETAIN_MONTHLY_SCHEDULE", monthlyRepCnt);
            upQry.setUpdateColumn("RETAIN_HOURLY_SCHEDULE", hourlyRepCnt);
            DataAccess.update(upQry);
            NetFlowUtil.getInstance();
            // getSchStorageSettings reads these values back.
            NetFlowUtil.setSchStorateSettings(dailyRepCnt, weeklyRepCnt, monthlyRepCnt, hourlyRepCnt);
            map.put("message", bundle.getString("settingsSaved"));
        } catch (Exception e) {
            APIError.getGeneralError(req, res, bundle.getString("notUpdated"));
            e.printStackTrace();
            return;
        }
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, req, res);
    }

    /**
     * Returns the cached global report options as strings; the keys match those getSchProfileInfo
     * uses for one schedule (dns, graphType, attachType, pdfCount, isTos, RowCount, IPType).
     */
    public void getSchReportSettings(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        HashMap map = new HashMap();
        map.put("dns", String.valueOf(NetFlowUtil.ipaddDns));
        map.put("graphType", String.valueOf(NetFlowUtil.speedUtil));
        map.put("attachType", String.valueOf(NetFlowUtil.zipPdf));
        map.put("pdfCount", String.valueOf(NetFlowUtil.pdfCount));
        map.put("isTos", String.valueOf(NetFlowUtil.qosOption));
        map.put("RowCount", String.valueOf(NetFlowUtil.schMaxRow));
        map.put("IPType", NetFlowUtil.schIPType);
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, req, res);
    }

    /**
     * Returns the four retention counts as strings from the NetFlowUtil static fields that
     * confSchStorageSettings sets.
     */
    public void getSchStorageSettings(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        HashMap map = new HashMap();
        map.put("daily", String.valueOf(NetFlowUtil.retainDailySch));
        map.put("weekly", String.valueOf(NetFlowUtil.retainWeeklySch));
        map.put("monthly", String.valueOf(NetFlowUtil.retainMonthlySch));
        map.put("hourly", String.valueOf(NetFlowUtil.retainHourlySch));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, req, res);
    }

    // Renders a TOS byte as precedence followed by the delay, throughput, reliability and cost flags
    public static String convetToTOSValue(int val) {
        // Dividing by 32 keeps the top three bits: for 184, 184 / 32 is 5 and bits 16 and 8 are
        // set while 4 and 2 are clear, giving "5 L H N N". getCriteriaListFromJSON parses this
        // text back to 184.
        return ((val / 32) + " ") + (((val & 0x10) == 16 ? "L " : "N ") + ((val & 8) == 8 ? "H " : "N ") + ((val & 4) == 4 ? "H " : "N ") + ((val & 2) == 2 ? "L" : "N"));
    }

    /**
     * Names the set TCP flag bits, comma-separated, from the highest bit (32, URG) down to the
     * lowest (1, FIN).
     */
    public static String convertToTCPFlagName(int flg) {
        // Each set bit adds its name followed by ", "; for 18, bits 16 and 2 give "ACK, SYN, ".
        String tcp = ((flg & 32) == 32 ? "URG, " : "") + ((flg & 16) == 16 ? "ACK, " : "") + ((flg & 8) == 8 ? "PSH, " : "") + ((flg & 4) == 4 ? "RST, " : "") + ((flg & 2) == 2 ? "SYN, " : "") + ((flg & 1) == 1 ? "FIN, " : "");
        String tcpFlag = "";
        // The trailing ", " is cut off, so 18 yields "ACK, SYN"; 0 has no set flags and yields "".
        if (tcp.length() != 0) {
            tcpFlag = tcp.substring(0, tcp.length() - 2);
        }
        return tcpFlag;

    }

    /**
     * Returns everything stored for one schedule: basic and mail fields, selected devices,
     * report-type options, criteria, timing, a readable schedule sentence and the report options.
     */
    public void getSchProfileInfo(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) {
        if (!NFACredentialThreadLocal.isUserRole("Administrator")) {
            APIError.getGeneralError(req, res, bundle.getString("nfa.userrole"));
            return;
        }
        dbUtil.getuID(req.getParameter("apiKey"));
        // This handler reads the id from SchID, while getScheduleReportList and scheduleConfig
        // read schID.
        long schID = Long.parseLong(req.getParameter("SchID"));
        Vector schBean = schConf.getScheduleBeans(schID);
        HashMap sInfo = null;
        // An id with no stored schedule is answered with "Wrong Schedule ID".
        if (schBean.size() == 0) {
            APIError.getGeneralError(req, res, "Wrong Schedule ID");
            return;
        } else {
            ScheduleBean sBean = (ScheduleBean) schBean.get(0);
            sInfo = new HashMap();
            sInfo.put("name", sBean.getScheduleName());
            sInfo.put("id", schID);
            sInfo.put("desc", sBean.getScheduleDesc());
            sInfo.put("email", sBean.getEmailId());
            sInfo.put("emailSubject", sBean.getEmailSubject());
            sInfo.put("emailMessage", sBean.getEmailMessage());
            sInfo.put("RowCount", String.valueOf(sBean.getMaxRow()));
            sInfo.put("IPType", sBean.getIPType());
            boolean isMailServerConfigured = NmsUtil.hasPrimaryMailServerSettings();
            sInfo.put("isMailServerConfigured", isMailServerConfigured);
            // With a primary mail server configured, the emailid of entry 1 in
            // mailServerDetailsHash is returned as the default address.
            if (isMailServerConfigured) {
                sInfo.put("defaultEmailId", ((Properties) NmsUtil.mailServerDetailsHash.get(Integer.valueOf(1))).getProperty("emailid"));
            }

            String devTypeStr = sBean.getScheduleSrc();
            sInfo.put("devType", devTypeStr);
            Vector<String> vec = sBean.getSource();
            // A missing or empty source list is how all devices is stored, because scheduleConfig
            // leaves the source unset when DeviceID starts with -1.
            if (vec == null || vec.size() == 0) {
                sInfo.put("isAllDeviceSelected", true);
            } else {
                sInfo.put("isAllDeviceSelected", false);
                long devTypeInt = getDeviceType(devTypeStr);
                // comp2 and forensics reports use a single device, so only the first stored id is
                // resolved; every other type resolves the whole id list with the numeric type from
                // getDeviceType.
                boolean singleDeviceReport = "comp2".equalsIgnoreCase(sBean.getReportType()) || "forensics".equalsIgnoreCase(sBean.getReportType());
                if (singleDeviceReport) {
                    sInfo.putAll(NetFlowDeviceUtil.getInstance().getDeviceListForSingleSel(Long.parseLong(vec.get(0)), devTypeInt));
                } else {
                    List<Long> selectedDeviceList = new ArrayList<>();
                    for (String devId : vec) {
                        selectedDeviceList.add(Long.parseLong(devId));
                    }
                    sInfo.putAll(NetFlowDeviceUtil.getInstance().getDevListForMultiSel(selectedDeviceList, devTypeInt));
                }
            }
            String temp = "";
            String repType = sBean.getReportType();
            if ("geo".equalsIgnoreCase(repType)) {
                // Only geo reports return geoBasedOn and dataDirection, both as strings.
                sInfo.put("geoBasedOn", String.valueOf(sBean.getGeoBased()));
                sInfo.put("dataDirection", String.valueOf(sBean.getDataDirection()));
            }
            sInfo.put("repType", repType);
            // 0 is reported as pdf and every other value as csv, matching the 0 and 1 that
            // setSchBasicDetails stores from SchRepGenType.
            sInfo.put("repGenType", (sBean.getRepGenType() == 0 ?"pdf":"csv"));
            if ("prof".equalsIgnoreCase(repType)) {
                // For profile reports matCriteria holds the report profile id set from
                // RepProfileID, and the full profile list is sent alongside it.
                sInfo.put("repProID", sBean.getMatCriteria());
                sInfo.put("reportProfileList", ApiDBUtil.getInstance().listProfiles());
            } else if ("comp1".equalsIgnoreCase(repType)) {
                // comp1 and comp2 are the stored forms of a "comp" request with the multiDevice
                // sub-report or any other one; both are reported back as "comp" with subReportID 1
                // or 2, and comp1's matCriteria is its topCount.
                sInfo.put("repType", "comp");
                sInfo.put("subReportID", 1L);
                sInfo.put("count", sBean.getMatCriteria());
            } else if ("comp2".equalsIgnoreCase(repType)) {
                sInfo.put("repType", "comp");
                sInfo.put("subReportID", 2L);
            } else if ("cons".equalsIgnoreCase(repType)) {
                HashMap<String, Boolean> map = null;
                ArrayList<String> rList = new ArrayList<>();
                // Interface, IP group and interface group sources read the map from
                // getConsReportOptions, all others the WLC map; only keys mapped to true are
                // listed, under the lowercase key "reptype" and schReportOption.
                if (devTypeStr.equalsIgnoreCase("interface") || devTypeStr.equalsIgnoreCase("ipgroup") || devTypeStr.equalsIgnoreCase("intfgroup")) {
                    map = sBean.getConsReportOptions();
                    for (Map.Entry<String, Boolean> obj : map.entrySet()) {
                        if (obj.getValue().booleanValue()) {
                            rList.add((String) obj.getKey());
                        }
                    }
                } else {
                    map = sBean.getWlcConsReportOptions();
                    for (Map.Entry<String, Boolean> obj : map.entrySet()) {
                        if (obj.getValue().booleanValue()) {
                            rList.add(obj.getKey());
                        }
                    }
                }
                sInfo.put("reptype", "cons");
                sInfo.put("schReportOption", rList);
            } else if ("cust".equalsIgnoreCase(repType) || "forensics".equalsIgnoreCase(repType)) {
                ArrayList<ArrayList> appNBarList = new ArrayList<>();
                ArrayList appList = sBean.getCriteriaAppList();
                ArrayList nBarList = sBean.getCriteriaNBAR2AppList();
                // Application and NBAR2 entries are lists whose element 1 is the exclude flag; it
                // is turned into "true" or "false" text in place in the bean's own lists, and both
                // sets are returned together as appList.
                if (appList != null || nBarList != null) {
                    if (appList != null) {
                        for (int i = 0; i < appList.size(); i++) {
                            ArrayList lst = (ArrayList) appList.get(i);
                            lst.set(1, ((Boolean) lst.get(1)).booleanValue() ? "true" : "false");
                            appList.set(i, lst);
                            appNBarList.add((ArrayList) appList.get(i));
                        }
                    }
                    if (nBarList != null) {
                        for (int i = 0; i < nBarList.size(); i++) {
                            ArrayList lst = (ArrayList) nBarList.get(i);
                            lst.set(1, ((Boolean) lst.get(1)).booleanValue() ? "true" : "false");
                            nBarList.set(i, lst);
                            appNBarList.add((ArrayList) nBarList.get(i));
                        }
                    }
                    sInfo.put("appList", appNBarList);
                }
                // Each IP criterion is replaced inside the bean's Vector by a list of type,
                // source, display value, second value, third value and exclude text.
                Vector ipCri = sBean.getIPCriteria();
                if (ipCri != null && ipCri.size() > 0) {
                    for (int i = 0; i < ipCri.size(); i++) {
                        ScheduleCriteria sc = (ScheduleCriteria) ipCri.get(i);
                        ArrayList<Object> lst = new ArrayList<>();
                        lst.add(sc.getType());
                        lst.add(sc.getSource());
                        if ("SrcAS".equalsIgnoreCase(sc.getType()) || "DstAS".equalsIgnoreCase(sc.getType())) {
                            // For AS criteria the cached AS info Vector loses its element 1 and
                            // gets the AS number appended.
                            Vector v = NetFlowCacheMgr.getSingletonInstance().getASInfo(Long.parseLong(sc.getValue1()));
                            v.remove(1);
                            v.add(sc.getValue1());
                            lst.add(v);
                        } else if ("TCP_FLAGS".equalsIgnoreCase(sc.getType())) {
                            // TCP flag and TOS criteria are stored as numbers by
                            // getCriteriaListFromJSON and are turned back into readable text here,
                            // e.g. 18 becomes "ACK, SYN".
                            lst.add(convertToTCPFlagName(Integer.valueOf(sc.getValue1()).intValue()));
                        } else if ("TOS".equalsIgnoreCase(sc.getType())) {
                            lst.add(convetToTOSValue(Integer.valueOf(sc.getValue1()).intValue()));
                        } else {
                            lst.add(sc.getValue1());
                        }
                        lst.add(sc.getValue2());
                        lst.add(sc.getValue3());
                        lst.add(sc.isExclude() ? "true" : "false");
                        ipCri.set(i, lst);
                    }
                    sInfo.put("ipList", ipCri);
                }
                Vector macCri = sBean.getMACCriteria();
                // MAC and SSID criteria use the same six-field list as IP criteria but without any
                // value conversion.
                if (macCri != null && macCri.size() > 0) {
                    for (int i = 0; i < macCri.size(); i++) {
                        ScheduleCriteria sc = (ScheduleCriteria) macCri.get(i);
                        ArrayList<Object> lst = new ArrayList<>();
                        lst.add(sc.getType());
                        lst.add(sc.getSource());
                        lst.add(sc.getValue1());
                        lst.add(sc.getValue2());
                        lst.add(sc.getValue3());
                        lst.add(sc.isExclude() ? "true" : "false");
                        macCri.set(i, lst);
                    }
                    sInfo.put("macList", macCri);
                }
                Vector ssidCri = sBean.getSSIDCriteria();
                if (ssidCri != null && ssidCri.size() > 0) {
                    for (int i = 0; i < ssidCri.size(); i++) {
                        ScheduleCriteria sc = (ScheduleCriteria) ssidCri.get(i);
                        ArrayList<Object> lst = new ArrayList<>();
                        lst.add(sc.getType());
                        lst.add(sc.getSource());
                        lst.add(sc.getValue1());
                        lst.add(sc.getValue2());
                        lst.add(sc.getValue3());
                        lst.add(sc.isExclude() ? "true" : "false");
                        ssidCri.set(i, lst);
                    }
                    sInfo.put("ssidList", ssidCri);
                }
                Vector dscpCri = sBean.getDSCPCriteria();
                // DSCP criteria carry only type, source, value and exclude text.
                if (dscpCri != null && dscpCri.size() > 0) {
                    for (int i = 0; i < dscpCri.size(); i++) {
                        ScheduleCriteria sc = (ScheduleCriteria) dscpCri.get(i);
                        ArrayList<Object> lst = new ArrayList<>();
                        lst.add(sc.getType());
                        lst.add(sc.getSource());
                        lst.add(sc.getValue1());
                        lst.add(sc.isExclude() ? "true" : "false");
                        dscpCri.set(i, lst);
                    }
                    sInfo.put("dscpList", dscpCri);
                }
                // logicOper returns matCriteria, which setReportDetails sets from logicOper,
                // defaulting to "OR".
                sInfo.put("logicOper", sBean.getMatCriteria());
            }
            sInfo.put("scheduleType", sBean.getReportSchedule());
            sInfo.put("TimeZone", sBean.getTimeZone());
            sInfo.put("SchTime", sBean.getRepGenTime());
            sInfo.put("ExweekEnd", sBean.getWeekDay());
            // When business hours are off, setSchTimeDetails stores "00" as both start and end, so
            // equal values mean no window; even with a window, isBussHour is false for report
            // constant 11.
            if (!sBean.getStartTime().equalsIgnoreCase(sBean.getEndTime())) {
                sInfo.put("stTime", sBean.getStartTime());
                sInfo.put("edTime", sBean.getEndTime());
                sInfo.put("isBussHour", sBean.getReportConstant() != 11L);
            } else {
                sInfo.put("isBussHour", false);
            }
            sInfo.put("TimeFrame_code", String.valueOf(sBean.getReportConstant()));
            // For comp2 the report constant counts periods of the schedule type: constant 3 on a
            // daily schedule gives "Last 3 Days", weekly schedules use "Week" and every other type
            // "Month".
            if ("comp2".equalsIgnoreCase(repType)) {
                if ("daily".equalsIgnoreCase(sBean.getReportSchedule())) {
                    sInfo.put("TimeFrame", "Last " + sBean.getReportConstant() + " Days");
                } else if ("weekly".equalsIgnoreCase(sBean.getReportSchedule())) {
                    sInfo.put("TimeFrame", "Last " + sBean.getReportConstant() + " Week");
                } else {
                    sInfo.put("TimeFrame", "Last " + sBean.getReportConstant() + " Month");
                }
            } else if (!"prof".equalsIgnoreCase(repType)) {
                // The constant must lie between 1 and 11 here; any other value throws
                // ArrayIndexOutOfBoundsException out of the handler.
                sInfo.put("TimeFrame", tFrame[(int) sBean.getReportConstant() - 1]);
            }
            sInfo.put("ReportDate", sBean.getRepDate());
            if ("weekly".equalsIgnoreCase(sBean.getReportSchedule())) {
                sInfo.put("day", sBean.getRepDay());
            }
            long hour = 0;
            long minutes = 0;
            long secs = 0;
            // The schedule sentence is built the same way as in listSchProfiles.
            Timestamp repGenTime = (Timestamp) sBean.getRepGenTime();
            String repDate = null, month = null, date = null;
            hour = repGenTime.getHours();
            minutes = repGenTime.getMinutes();
            secs = repGenTime.getSeconds();
            repDate = sBean.getRepDate();
            TimeZone tZone = TimeZone.getTimeZone(sBean.getTimeZone());
            // This try covers only the sentence and the report options; if it throws, the stack
            // trace is printed and the map built so far is returned without repSchedule or the
            // keys after it.
            try {
                if (sBean.getReportSchedule().equalsIgnoreCase("weekly")) {
                    SimpleDateFormat dform = new SimpleDateFormat("E");
                    dform.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
                    Calendar Cdcal = Calendar.getInstance();
                    Cdcal.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
                    Cdcal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(sBean.getRepDay()));
                    Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                    Cdcal.set(Calendar.MINUTE, (int) minutes);
                    sInfo.put("repSchedule", bundle.getString("WeeklyOn") + " " + dform.format(Cdcal.getTime()) + " " + bundle.getString("At") + TimeZoneUtil.format(Cdcal.getTime(), " HH:mm z ", tZone));
                } else if (sBean.getReportSchedule().equalsIgnoreCase("monthly")) {
                    Calendar Cdcal = Calendar.getInstance();
                    Cdcal.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
                    Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                    Cdcal.set(Calendar.MINUTE, (int) minutes);
                    Cdcal.set(Calendar.MONTH, new Integer(repDate.substring(5, 7)).intValue() - 1);
                    Cdcal.set(Calendar.DATE, new Integer(repDate.substring(8, 10)).intValue());
                    sInfo.put("repSchedule", bundle.getString("MonthlyOn") + " " + TimeZoneUtil.format(Cdcal.getTime(), "dd 'at' HH:mm z", tZone));
                } else if (sBean.getReportSchedule().equalsIgnoreCase("daily")) {
                    Calendar Cdcal = Calendar.getInstance();
                    Cdcal.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
                    Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                    Cdcal.set(Calendar.MINUTE, (int) minutes);
                    sInfo.put("repSchedule", bundle.getString("DailyAt") + " " + TimeZoneUtil.format(Cdcal.getTime(), "HH:mm z ", tZone));
                } else if (sBean.getReportSchedule().equalsIgnoreCase("hourly")) {
                    Calendar Cdcal = Calendar.getInstance();
                    Cdcal.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
                    Cdcal.set(Calendar.HOUR_OF_DAY, (int) hour);
                    Cdcal.set(Calendar.MINUTE, (int) minutes);
                    sInfo.put("repSchedule", NFAI18NUtil.getInstance().getNbaString("nfa.sch.hourly", new Object[]{TimeZoneUtil.format(Cdcal.getTime(), "mm", tZone)}));
                } else {
                    month = repDate.substring(5, 7);
                    date = repDate.substring(8, 10);
                    String datStr = repDate.substring(0, 4) + "-" + month + "-" + date + " " + hour + ":" + minutes + ":" + secs;
                    TimeZone tzone = TimeZone.getTimeZone(sBean.getTimeZone());
                    Date dat = TimeZoneUtil.parse(datStr, "yyyy-MM-dd HH:mm:ss", tzone);
                    sInfo.put("repSchedule", bundle.getString("OnceAt") + " " + TimeZoneUtil.format(dat, "EEE, d MMM yyyy HH:mm z", tZone));
                }
                sInfo.put("dns", String.valueOf(sBean.getIpaddDns()));
                sInfo.put("graphType", String.valueOf(sBean.getSpeedUtil()));
                sInfo.put("attachType", String.valueOf(sBean.getZipPdf()));
                sInfo.put("pdfCount", String.valueOf(sBean.getPdfCount()));
                sInfo.put("isTos", String.valueOf(sBean.getQosOption()));
                // currentTime comes from TimeZoneUtil for the schedule's zone.
                sInfo.put("currentTime",TimeZoneUtil.getCurrentTimeForSchedule(sBean.getTimeZone()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.resp.prop.put("data", sInfo);
        params.resp.getMapResponse(params, req, res);
    }

    /**
     * Creates the bean from name, description, device type (interface when DevType is absent),
     * schedule type and mail recipients, then sets time zone, output type and email text.
     */
    private ScheduleBean setSchBasicDetails(HttpServletRequest req, HttpServletResponse res, String schName) {
        String desc = req.getParameter("SchDesc");
        String devType = (req.getParameter("DevType") != null) ? req.getParameter("DevType") : "interface";
        String schType = req.getParameter("SchType");
        String mailID = "-1";
        if (req.getParameter("Email") != null) {
        	// Email is a JSON array joined with commas, so ["a","b"] becomes "a,b"; without Email
        	// the recipient string stays "-1".
        	JSONArray jsonArray = new JSONArray(req.getParameter("Email"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                sb.append(jsonArray.get(i));
                if(i != jsonArray.length()-1){
                    sb.append(",");
                }
            }
            mailID = sb.toString();
        }
        ScheduleBean sBean = new ScheduleBean(schName, desc, devType, schType, mailID);
        // The timezone parameter wins; otherwise the session's userTimeZone is used, the same
        // fallback handleMsg uses when checking a one-time start.
        sBean.setTimeZone(req.getParameter("timezone") != null ? req.getParameter("timezone") : (String) req.getSession().getAttribute("userTimeZone"));
        // SchRepGenType "pdf" in any case gives 0; anything else, including a missing value, gives
        // 1.
        sBean.setRepGenType("pdf".equalsIgnoreCase(req.getParameter("SchRepGenType")) ? 0L : 1L);
        // A missing subject is stored as "-1" and a missing message as "".
        sBean.setEmailSubject(req.getParameter("EmailSubject") != null ? req.getParameter("EmailSubject") : "-1");
        sBean.setEmailMessage(req.getParameter("EmailMessage") != null ? req.getParameter("EmailMessage") : "");
        return sBean;
    }

    /**
     * Fills schedule type, run date, run time, time frame and business hours from the request,
     * working in the time zone already stored on the bean.
     */
    private void setSchTimeDetails(ScheduleBean sBean, HttpServletRequest req, HttpServletResponse res) {
        String schType = req.getParameter("SchType");
        boolean exWkEnd = "true".equalsIgnoreCase(req.getParameter("ExWeekEnd"));
        String repType = req.getParameter("ReportType");
        if ("comp".equalsIgnoreCase(repType)) {
            repType = repType.concat("multiDevice".equalsIgnoreCase(req.getParameter("subRepType")) ? "1" : "2");
        }
        // One-time schedules start from 2:00 and then take the real hour and minute from
        // ReportGenTime; every other type needs the hour and minute parameters and throws
        // NumberFormatException when they are missing.
        long hour = 2, min = 0;
        if (!"once".equalsIgnoreCase(schType)) {
            hour = Long.parseLong(req.getParameter("hour"));
            min = Long.parseLong(req.getParameter("minute"));
        }
        String repDate = "";
        // Daily and hourly schedules are dated today in the schedule's zone; hourly forces the
        // weekday flag to true, while daily takes it from ExWeekEnd.
        if ("Daily".equalsIgnoreCase(schType) || "Hourly".equalsIgnoreCase(schType)) {
            sBean.setWeekday((!"Hourly".equalsIgnoreCase(schType)) ? exWkEnd : true);
            disp.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
            Date dt = new Date();
            repDate = disp.format(dt);
        } else if ("weekly".equalsIgnoreCase(schType)) {
            sBean.setRepDay(req.getParameter("day"));
            sBean.setWeekday(exWkEnd);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(sBean.getTimeZone()));
            cal.setLenient(true);
            cal.set(Calendar.HOUR_OF_DAY, (int) hour);
            cal.set(Calendar.MINUTE, (int) min);
            // Moves to the requested weekday in the following Sunday-based week: on a Wednesday
            // (4) with day 2 this adds 7 - 4 + 2 = 5 days to reach next Monday, and with day 6 it
            // adds 9 days to reach next week's Friday.
            cal.add(Calendar.DAY_OF_WEEK, 7 - cal.get(Calendar.DAY_OF_WEEK) + Integer.parseInt(req.getParameter("day")));
            repDate = TimeZoneUtil.format(cal.getTime(), "yyyy-MM-dd", TimeZone.getTimeZone(sBean.getTimeZone()));
        } else if ("monthly".equalsIgnoreCase(schType)) {
            sBean.setWeekday(exWkEnd);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(sBean.getTimeZone()));
            cal.setLenient(true);
            cal.set(Calendar.HOUR_OF_DAY, (int) hour);
            cal.set(Calendar.MINUTE, (int) min);
            // The lenient calendar lets an out-of-range day roll over, so day 31 in a 30-day month
            // becomes the first of the next month.
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(req.getParameter("date")));
            TimeZoneUtil.format(cal.getTime(), "yyyy-MM-dd", TimeZone.getTimeZone(sBean.getTimeZone()));
            repDate = TimeZoneUtil.format(cal.getTime(), "yyyy-MM-dd", TimeZone.getTimeZone(sBean.getTimeZone()));
        } else {
            // ReportGenTime is read as "yyyy-MM-dd HH:mm": characters 11 to 13 give the hour, 14
            // to 16 the minute and the first ten the date, which is then parsed and formatted
            // again in the schedule's zone.
            String genTime = req.getParameter("ReportGenTime");
            hour = Long.parseLong(genTime.substring(11, 13));
            min = Long.parseLong(genTime.substring(14, 16));
            repDate = genTime.substring(0, 10);
            Date dat =null;
            try {
				dat = TimeZoneUtil.parse(repDate.substring(0, 4) + "-" + repDate.substring(5, 7) + "-" + repDate.substring(8, 10), "yyyy-MM-dd", TimeZone.getTimeZone(sBean.getTimeZone()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
            repDate = TimeZoneUtil.format(dat, "yyyy-MM-dd", TimeZone.getTimeZone(sBean.getTimeZone()));
        }
        long repTimeFrame = 1;
        String tf = req.getParameter("TimeFrame");
        // TimeFrame is required; a missing or non-numeric value throws NumberFormatException into
        // scheduleConfig's catch.
        repTimeFrame = Long.parseLong(tf);
        sBean.setReportConstant(repTimeFrame);
        // Only an explicit "true" for isBussHour stores the given window; otherwise "00" and "00"
        // mark it as off.
        if (Boolean.parseBoolean(req.getParameter("isBussHour"))) {
            sBean.setStartTime(req.getParameter("bussStTime"));
            sBean.setEndTime(req.getParameter("bussEndTime"));
        } else {
            sBean.setStartTime("00");
            sBean.setEndTime("00");
        }
        sBean.setRepDate(repDate);
        sBean.setReportSchedule(schType);
        // The run time is stored with zero seconds in the bean's zone and is read back through
        // getRepGenTime by listSchProfiles and getSchProfileInfo.
        sBean.setRepGenTime(hour, min, 0, sBean.getTimeZone());
    }

    /**
     * Turns a JSON array of objects into criteria on the bean; every key of every object is
     * handled on its own, and isInclude false marks each resulting criterion as excluded.
     */
    public void getCriteriaListFromJSON(JSONArray critList, boolean isInclude, ScheduleBean sBean, ArrayList appCri) {
        CustomBean criteria = null;
        String critKey = null;
        try {
            for (int i = 0; i < critList.length(); i++) {
                JSONObject critObject = critList.getJSONObject(i);
                Iterator<String> keys = critObject.keys();
                String isSrc = "false";
                while (keys.hasNext()) {
                    critKey = keys.next();
                    // isSrc is worked out again for each key: "true" only for SrcAddr, SrcEntNet
                    // and SrcSetNodes, "false" for all others.
                    if (critKey.equalsIgnoreCase("SrcAddr") || critKey.equalsIgnoreCase("SrcEntNet") || critKey.equalsIgnoreCase("SrcSetNodes")) {
                        isSrc = "true";
                    } else {
                        isSrc = "false";
                    }
                    // SSID uses a separate if, so after it is added the else-if chain below is
                    // still checked but none of its branches match the key SSID.
                    if (critKey.equalsIgnoreCase("SSID")) {
                        sBean.addSSIDCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), "Wlc", (!isInclude)));
                    }
                    // DSCPIn, DSCPOut, Host and APMac criteria are tagged with the source "Wlc"
                    // instead of the isSrc flag.
                    if (critKey.equalsIgnoreCase("DSCPIn") || critKey.equalsIgnoreCase("DSCPOut")) {
                        sBean.addDSCPCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), "Wlc", (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("Host") || critKey.equalsIgnoreCase("APMac")) {
                        sBean.addMACCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), "Wlc", (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("SrcAddr") || critKey.equalsIgnoreCase("DstAddr") || critKey.equalsIgnoreCase("IPHost")) {
                        sBean.addIPCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), isSrc, (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("SrcEntNet") || critKey.equalsIgnoreCase("DstEntNet") || critKey.equalsIgnoreCase("IPHostNet")) {
                        // Network keys take a two-element array and node-set keys a three-element
                        // array; a missing element throws a JSONException, which is rethrown
                        // below.
                        JSONArray critValArray = critObject.getJSONArray(critKey);
                        sBean.addIPCriteria(new ScheduleCriteria(critKey, critValArray.getString(0), critValArray.getString(1), isSrc, (!isInclude)));

                    } else if (critKey.equalsIgnoreCase("SrcSetNodes") || critKey.equalsIgnoreCase("DstSetNodes") || critKey.equalsIgnoreCase("IPHostNodes")) {
                        JSONArray critValArray = critObject.getJSONArray(critKey);
                        sBean.addIPCriteria(new ScheduleCriteria(critKey, critValArray.getString(0), critValArray.getString(1), critValArray.getString(2), isSrc, (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("Application")) {
                        // Applications are stored as [name, excluded]; NBAR entries add the key as
                        // a third element, and getSchProfileInfo later turns element 1 into text.
                        ArrayList app = new ArrayList();
                        app.add(critObject.getString(critKey));
                        app.add((!isInclude));
                        sBean.setCriteriaAppList(app);
                    } else if (critKey.equalsIgnoreCase("NBARApplication")) {
                        ArrayList app = new ArrayList();
                        app.add(critObject.getString(critKey));
                        app.add((!isInclude));
                        app.add(critKey);
                        sBean.setCriteriaNBAR2AppList(app);
                    } else if (critKey.equalsIgnoreCase("Port") || critKey.equalsIgnoreCase("PortRange")) {
                        if (critKey.equalsIgnoreCase("Port")) {
                            // A single port is stored as a range with equal ends, so 80 becomes
                            // "80-80"; PortRange [1000, 2000] becomes "1000-2000".
                            sBean.setCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey) + "-" + critObject.getString(critKey), isSrc, (!isInclude)));
                        } else {
                            JSONArray critValArray = critObject.getJSONArray(critKey);
                            sBean.setCriteria(new ScheduleCriteria(critKey, critValArray.getString(0) + "-" + critValArray.getString(1), isSrc, (!isInclude)));
                        }
                    } else if (critKey.equalsIgnoreCase("DSCP")) {
                        sBean.setCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), isSrc, (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("SrcAS") || critKey.equalsIgnoreCase("DstAS")) {
                        JSONArray critValArray = critObject.getJSONArray(critKey);
                        // For AS keys only the first element of the array is kept.
                        sBean.setCriteria(new ScheduleCriteria(critKey, critValArray.getString(0), isSrc, (!isInclude)));
                    } else if (critKey.equalsIgnoreCase("Protocol") || critKey.equalsIgnoreCase("TOS") || critKey.equalsIgnoreCase("TCP_FLAGS") || critKey.equalsIgnoreCase("NextHop") || critKey.equalsIgnoreCase("TranslatedSRCIP") || critKey.equalsIgnoreCase("TranslatedDSTIP")) {
                        if (critKey.equalsIgnoreCase("Protocol") || critKey.equalsIgnoreCase("NextHop") || critKey.equalsIgnoreCase("TranslatedSRCIP") || critKey.equalsIgnoreCase("TranslatedDSTIP")) {
                            sBean.setCriteria(new ScheduleCriteria(critKey, critObject.getString(critKey), isSrc, (!isInclude)));
                        } else {
                            if (critKey.equalsIgnoreCase("TOS")) {
                                // Value looks like "<precedence> X X X X"; each flag other than 'N' sets its bit
                                String critVal = critObject.getString(critKey).replace(" ", "").trim();
                                // "5 L H N N" becomes "5LHNN" and then 5 * 32 + 16 + 8 = 184, the
                                // inverse of convetToTOSValue; fewer than five characters after
                                // removing spaces makes charAt throw.
                                long tosVal = (Long.parseLong(critVal.charAt(0) + "")) * 32 + ((critVal.charAt(1) == 'N') ? 0 : 1) * 16
                                        + ((critVal.charAt(2) == 'N') ? 0 : 1) * 8 + ((critVal.charAt(3) == 'N') ? 0 : 1) * 4
                                        + ((critVal.charAt(4) == 'N') ? 0 : 1) * 2;
                                sBean.setCriteria(new ScheduleCriteria(critKey, String.valueOf(tosVal), isSrc, (!isInclude)));
                            } else {
                                // Builds the TCP flag bitmask from the flag initials (URG, ACK, PSH, RST, SYN, FIN)
                                String critVal = critObject.getString(critKey);
                                long tcpFlagVal = 0;
                                // Each letter is searched anywhere in the value: "AS" gives 0x10 +
                                // 0x2 = 18, which convertToTCPFlagName shows as "ACK, SYN".
                                if (critVal.indexOf("U") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x20;
                                }
                                if (critVal.indexOf("A") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x10;
                                }
                                if (critVal.indexOf("P") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x8;
                                }
                                if (critVal.indexOf("R") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x4;
                                }
                                if (critVal.indexOf("S") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x2;
                                }
                                if (critVal.indexOf("F") != -1) {
                                    tcpFlagVal = tcpFlagVal + 0x1;
                                }
                                sBean.setCriteria(new ScheduleCriteria(critKey, String.valueOf(tcpFlagVal), isSrc, (!isInclude)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown as IllegalArgumentException, so scheduleConfig reports
            // api.failUpdate and nothing is stored.
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sets the report type on the bean and stores the settings that belong to that type.
     */
    private void setReportDetails(ScheduleBean sBean, HttpServletRequest req) {
        String repType = req.getParameter("ReportType");
        String schSrc = sBean.getScheduleSrc();
        sBean.setReportType(repType);
        if ("comp".equalsIgnoreCase(repType)) {
            // "comp" becomes comp1 for the multiDevice sub-report, which also stores topCount, and
            // comp2 for any other sub-report; getSchProfileInfo maps these back to "comp" and
            // subReportID.
            sBean.setReportType(repType + ("multiDevice".equalsIgnoreCase(req.getParameter("subRepType")) ? 1 : 2));
            if ("multiDevice".equalsIgnoreCase(req.getParameter("subRepType"))) {
                sBean.setMatCriteria(req.getParameter("topCount"));
            }
        } else if ("cust".equalsIgnoreCase(repType) || "forensics".equalsIgnoreCase(repType)) {
            ArrayList appCri = new ArrayList();
            // criteria is a JSON object with optional includeList and excludeList; the include
            // list is parsed first, and both add to the same lists on the bean.
            if (req.getParameter("criteria") != null) {
                JSONObject critListObject = new JSONObject(req.getParameter("criteria"));
                if (critListObject.has("includeList")) {
                    getCriteriaListFromJSON(critListObject.getJSONArray("includeList"), true, sBean, appCri);
                }
                if (critListObject.has("excludeList")) {
                    getCriteriaListFromJSON(critListObject.getJSONArray("excludeList"), false, sBean, appCri);
                }
            }
            sBean.setMatCriteria(req.getParameter("logicOper") != null ? req.getParameter("logicOper") : "OR");
        } else if ("prof".equalsIgnoreCase(repType)) {
            sBean.setMatCriteria(req.getParameter("RepProfileID"));
        } else if ((repType.equalsIgnoreCase("cons") && schSrc.equalsIgnoreCase("interface")) || schSrc.equalsIgnoreCase("ipgroup") || schSrc.equalsIgnoreCase("intfgroup")) {
            // consReportType is lowercased and searched for substrings, so "Application,DSCP" sets
            // application and dscp to true; options not named are left out of the map rather than
            // stored as false.
            HashMap<String, Boolean> map = new HashMap<>();
            if (req.getParameter("consReportType") != null) {
                String rType = req.getParameter("consReportType").toLowerCase();
                if (rType.contains("application")) {
                    map.put("application", true);
                }
                if (rType.contains("source")) {
                    map.put("source", true);
                }
                if (rType.contains("destination")) {
                    map.put("destination", true);
                }
                if (rType.contains("dscp")) {
                    map.put("dscp", true);
                }
                if (rType.contains("conversation")) {
                    map.put("conversation", true);
                }
            }
            sBean.setConsReportOptions(map);
        } else if ((repType.equalsIgnoreCase("cons") && schSrc.equalsIgnoreCase("wlcdevices")) || schSrc.equalsIgnoreCase("apgroup") || schSrc.equalsIgnoreCase("ssidgroup")) {
            HashMap<String, Boolean> wlcMap = new HashMap<>();
            if (req.getParameter("wlcConsReportType") != null) {
                // wlcConsReportType is a JSON array of exact lowercase names; unknown names are
                // ignored, and an item that is not a string throws ClassCastException at the cast.
                JSONArray ary = new JSONArray(req.getParameter("wlcConsReportType"));
                for (Object obj : ary) {
                	switch((String)obj) {
	                case "application":
	                    wlcMap.put("application", true);
	                    break;
	                case "host":
	                    wlcMap.put("host", true);
	                    break;
	                case "iphost":
	                    wlcMap.put("iphost", true);
	                    break;
	                case "ssid":
	                    wlcMap.put("ssid", true);
	                    break;
	                case "apmac":
	                    wlcMap.put("apmac", true);
	                    break;
	                case "dscp":
	                    wlcMap.put("dscp", true);
	                    break;
	                case "conversation":
	                    wlcMap.put("conversation", true);
	                    break;
                	}
                }
            }
            sBean.setWlcConsReportOptions(wlcMap);
        }
    }

    /**
     * Checks an add or modify request and returns the first error text found, or "" when it
     * passes: name, schedule type, report type, hourly device limits, device type, business hours,
     * one-time start, conflicts with stored schedules, then name uniqueness.
     */
    private String handleMsg(String msg, Vector dev, HttpServletRequest req, HttpServletResponse res, String task, String schName) {
        if (StringUtils.isBlank(schName)) {
            return bundle.getString("Schedule.Msg5");
        }
        String schType = req.getParameter("SchType");
        String[] typeList = { "daily", "weekly", "monthly", "once", "hourly" };
        // contains is case-sensitive, so only the lowercase schedule types pass this check even
        // though later code compares them ignoring case; the inherited checkValue must also return
        // null.
        if (this.checkValue(schType, -1L) == null && Arrays.asList(typeList).contains(schType)) {
            String ReportType = req.getParameter("ReportType");
            typeList = new String[] { "cons", "traf", "capla", "appl", "srce", "srceN", "dest", "destN", "qos", "conv", "convN", "multicast", "comp", "cust", "prof", "media" , "nbar",
                    "cbqos", "ssid", "accesspoints", "clientip", "clientmac","overall", "protocol", "avc-nbar2", "avc-http", "avc-qosstats", "avc-qosdrops", "avc-art", "avc-artclient", "avc-artserver", "geo", "forensics", "percentile", "speedtest"};
            if (this.checkValue(ReportType, -1L) == null && Arrays.asList(typeList).contains(ReportType)) {
                // Hourly multi-device comp reports with topCount -1, and hourly reports other than
                // speedtest, overall and prof, need between one and five devices: no device gives
                // restrictAllDeice and six give deviceLimit.
                if (ReportType.equalsIgnoreCase("comp") && req.getParameter("subRepType").equalsIgnoreCase("multidevice") && "hourly".equalsIgnoreCase(req.getParameter("SchType"))) {
                    if (req.getParameter("topCount").equals("-1")) {
                        if (dev.size() == 0) {
                            return bundle.getString("nfa.sch.restrictAllDeice");
                        }
                        if (dev.size() > 5) {
                            return bundle.getString("nfa.sch.deviceLimit");
                        }
                    }
                } else if (!ReportType.equalsIgnoreCase("speedtest") && !ReportType.equalsIgnoreCase("overall")&& !ReportType.equalsIgnoreCase("prof") && "hourly".equalsIgnoreCase(req.getParameter("SchType"))) {
                    if (dev.size() == 0) {
                        return bundle.getString("nfa.sch.restrictAllDeice");
                    }
                    if (dev.size() > 5) {
                        return bundle.getString("nfa.sch.deviceLimit");
                    }
                }
                String devType = req.getParameter("DevType");
                typeList = new String[] { "interface", "ipgroup", "intfgroup", "WlcDevices", "APGroup", "SSIDGroup", "Layer4", "Layer7", "ASView", "sensor"};
                // DevType is optional, but when present it must match one of these names exactly,
                // including case.
                if (devType != null && !Arrays.asList(typeList).contains(devType)) {
                    return bundle.getString("check.invalid.value") + " for devType";
                }
                long id = 0;
                // schID is handed to the conflict check below; an add request has none and uses 0.
                if (req.getParameter("schID") != null) {
                    id = Long.parseLong(req.getParameter("schID"));
                }
                if (Boolean.parseBoolean(req.getParameter("isBussHour"))) {
                    String stTime = req.getParameter("bussStTime");
                    // A business-hour window needs a non-blank start that differs from the end.
                    if (StringUtils.isBlank(stTime) || stTime.equalsIgnoreCase(req.getParameter("bussEndTime"))) {
                        return bundle.getString("nfa.sch.busshour.invalid");
                    }
                }
                if ("once".equalsIgnoreCase(req.getParameter("SchType"))) {
                    long reportGenerationTime = 0;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String tz = req.getParameter("timezone") != null ? req.getParameter("timezone") : (String) req.getSession().getAttribute("userTimeZone");
                        sdf.setTimeZone(TimeZone.getTimeZone(tz));
                        // A parse failure leaves the time at 0, so the check below rejects the
                        // request.
                        reportGenerationTime = sdf.parse(req.getParameter("ReportGenTime")).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A one-time schedule must be at least two minutes ahead
                    if (reportGenerationTime < (System.currentTimeMillis() + 120000)) {
                        return bundle.getString("nfa.sch.repgentime.invalid");
                    }
                }
                int hour=2, min=0;
                if("once".equalsIgnoreCase(req.getParameter("SchType"))) {
                	String genTime = req.getParameter("ReportGenTime");
                	hour = Integer.parseInt(genTime.substring(11, 13));
                	min = Integer.parseInt(genTime.substring(14, 16));
                }
                // Builds the run time in the requester's zone as hour and zero-padded minute, so 9
                // and 5 give "9:05"; the conflict check compares it with stored schedules.
                Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone(getTZone(req, res)));
                cal1.set(Calendar.HOUR_OF_DAY, "once".equalsIgnoreCase(schType)?hour:Integer.parseInt(req.getParameter("hour")));
                cal1.set(Calendar.MINUTE, "once".equalsIgnoreCase(schType)?min:Integer.parseInt(req.getParameter("minute")));
                String tmp1 = cal1.getTime().getHours() + ":" + (cal1.getTime().getMinutes() < 10 ? "0" : "") + cal1.getTime().getMinutes();
                Hashtable checkHash = new Hashtable();
                checkHash.put("interColl", dev);
                checkHash.put("fortimeexist", tmp1);
                checkHash.put("repType", req.getParameter("ReportType"));
                ScheduleUtil smUtil = new ScheduleUtil();
                // With false and a check table holding devices, time and report type,
                // deleteScheduler returns a status code; 1 rejects every request, while codes 2 to
                // 5 reject only interface schedules.
                long checkStatus = smUtil.deleteScheduler(id, false, checkHash);
                if (checkStatus == 1) {
                    return bundle.getString("Schedule.Msg11");
                }
                if ("interface".equalsIgnoreCase(req.getParameter("DevType"))) {
                    if (checkStatus == 2) {
                        return bundle.getString("Schedule.Msg8");
                    }
                    if (checkStatus == 3) {
                        return bundle.getString("Schedule.Msg9");
                    }
                    if (checkStatus == 4) {
                        return bundle.getString("multicast.schedulealt");
                    }
                    if (checkStatus == 5) {
                        return bundle.getString("medianet.schedulealt");
                    }
                }
                // Runs last, after every other check has passed.
                if (ProfileQueryUtil.getInstance().doesSchNameExists(schName)) {
                    return bundle.getString("Schedule.Msg6");
                }
                return "";
            }
            return bundle.getString("check.invalid.value") + " for ReportType";
        }
        return bundle.getString("check.invalid.value") + " for SchType";
    }

    /**
     * The audit description holds the localized action, the caller's detail text and the localized
     * schedule.Reports label.
     */
    private void addToauditDB(String operationID, String message, String desc, HttpServletRequest req) {
        Object[] description = { bundle.getString(message), desc, bundle.getString("schedule.Reports") };
        NFAAudit.getInstance().addToauditDB(operationID, Long.valueOf(-1), "nfa.audit.profile", description, req);
    }

    /**
     * Copies optional report options from the request: numeric ones only when
     * StringUtils.isNumeric accepts them, text ones only when present, so absent parameters leave
     * the bean's values untouched.
     */
    private void setSchReportOptions(ScheduleBean sBean, HttpServletRequest req) {
        String paramValue = req.getParameter("GraphOption");
        if (StringUtils.isNumeric(paramValue)) {
            long speedUtil = Long.parseLong(paramValue);
            // Graph options 0 to 2 are kept, 3 is kept only for traf, capla and multicast reports,
            // and any other number becomes 0; "7" gives 0.
            if (speedUtil > 2 || speedUtil < 0) {
                if (("traf".equalsIgnoreCase(req.getParameter("ReportType")) || "capla".equalsIgnoreCase(req.getParameter("ReportType")) || "multicast".equalsIgnoreCase(req.getParameter("ReportType"))) && "3".equalsIgnoreCase(paramValue)) {
                    speedUtil = 3L;
                } else {
                    speedUtil = 0L;
                }
            }
            sBean.setSpeedUtil(speedUtil);
        }
        paramValue = req.getParameter("resolveDns");
        if (StringUtils.isNumeric(paramValue)) {
            sBean.setIpaddDns(Long.parseLong(paramValue));
        }
        paramValue = req.getParameter("attachType");
        if (StringUtils.isNumeric(paramValue)) {
            sBean.setZipPdf(Long.parseLong(paramValue));
            // Attachment type 1 takes pdfCount or 5 when pdfCount is not numeric; any other type
            // stores -1.
            if (sBean.getZipPdf() == 1L) {
                paramValue = req.getParameter("pdfCount");
                sBean.setPdfCount(StringUtils.isNumeric(paramValue) ? Long.parseLong(paramValue) : 5L);
            } else {
                sBean.setPdfCount(-1L);
            }
        }
        paramValue = req.getParameter("isTOS");
        if (StringUtils.isNumeric(paramValue)) {
            sBean.setQosOption(Long.parseLong(paramValue));
        }
        paramValue = req.getParameter("RowCount");
        // A digit string too long for a long passes isNumeric but throws NumberFormatException,
        // which scheduleConfig's catch turns into api.failUpdate.
        if (StringUtils.isNumeric(paramValue)) {
            sBean.setMaxRow(Long.parseLong(paramValue));
        }
        paramValue = req.getParameter("geoBasedOn");
        if (paramValue != null) {
            sBean.setGeoBased(paramValue);
        }
        paramValue = req.getParameter("dataDirection");
        if (paramValue != null) {
            sBean.setDataDirection(paramValue);
        }
        paramValue = req.getParameter("IPType");
        if (paramValue != null) {
            sBean.setIPType(paramValue);
        }
    }

    /**
     * Maps a device type name to the number NetFlowDeviceUtil's list lookups take; matching is
     * case-sensitive, so "wlcdevices", "interface" and unknown names all get 10, and a null name
     * throws NullPointerException.
     */
    public long getDeviceType(String devTypeStr) {
        long devTypeInt;
        switch (devTypeStr) {
            case "WlcDevices":
                devTypeInt = 13L;
                break;
            case "intfgroup":
                devTypeInt = 12L;
                break;
            case "ipgroup":
                devTypeInt = 11L;
                break;
            case "SSIDGroup":
                devTypeInt = 14L;
                break;
            case "APGroup":
                devTypeInt = 15L;
                break;
            default:
                devTypeInt = 10L;
        }
        return devTypeInt;
    }
}
