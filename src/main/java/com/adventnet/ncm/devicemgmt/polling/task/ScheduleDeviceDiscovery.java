/*
 * Runs a saved IP-range device discovery for one schedule instance and mails an HTML report of its
 * results. executeSchedule reads the schedule's creator and the instance's IP range and SNMP
 * profiles, and builds discovery settings through createDiscoveryProps. It then starts a worker
 * thread that adds the discovery profile and, unless the returned ID is -1, calls sendMail.
 * sendMail reads the report rows for that profile through getDiscoveryDetails and renders them
 * into HTML. It hands the page to the email workflow unless the schedule's notification setting
 * says to skip it. The audit entry is written as soon as the thread starts, without waiting for
 * discovery to finish.
 */
package com.adventnet.ncm.devicemgmt.polling.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.me.opmanager.server.discovery.ScheduleDiscoveryUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduler task whose real work runs on a separate thread, so executeSchedule returns before
 * discovery or mailing happens.
 */
public class ScheduleDeviceDiscovery extends NCMScheduleTask {

	private static Logger logger = Logger.getLogger(ScheduleDeviceDiscovery.class.getName());
	/**
	 * Login name of the schedule's creator, or "System" when the lookup throws; each
	 * executeSchedule call overwrites it, and the worker thread reads the field when it calls
	 * sendMail.
	 */
	String userName = null;

	/**
	 * Loads the NCMScheduleDiscovery row for the task's INSTANCE_ID, turns it into discovery
	 * properties and starts the worker thread; every exception is logged and swallowed, so this
	 * method never throws TaskExecutionException itself.
	 */
	public void executeSchedule(final TaskContext taskContext, final DataObject resourcesDO) throws TaskExecutionException {

		logger.log(Level.FINEST,"executeTask in ScheduleDeviceDiscovery called "+taskContext);
		try {
			Row taskInputRow = taskContext.getTaskInputRow();
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// instanceId and scheduleId are final because the anonymous Runnable below captures
			// them and passes them on to sendMail.
			final Object instanceId = taskInputRow.get("INSTANCE_ID");
			final Object scheduleId = taskInputRow.get("SCHEDULE_ID");
			try {
				userName = NCMServerUtil.getScheduleCreatedLoginName(scheduleId);
			} catch(Exception e) {
				// Any failure to resolve the creator falls back to "System" instead of aborting
				// the run; the name goes into both the discovery properties and the mail.
				userName = "System";
			}
			Criteria scheduleCri = new Criteria(new Column("NCMScheduleDiscovery", "INSTANCE_ID"),instanceId,QueryConstants.EQUAL);
			DataObject dob = persistence.get("NCMScheduleDiscovery", scheduleCri);
			// getFirstValue reads the first matching row; the IPRANGE text is passed unchanged as
			// rangeDetails.
			String ipRangeDetails = (String)dob.getFirstValue("NCMScheduleDiscovery", "IPRANGE");
			String snmpProfiles = (String)dob.getFirstValue("NCMScheduleDiscovery", "SNMP_PROFILES");

			final Properties properties = createDiscoveryProps(ipRangeDetails,snmpProfiles,userName);
			Thread t = new Thread( new Runnable() {
				public void run() {
					// addProfile runs on the worker thread; a result of -1 skips the mail, and any
					// other ID is used to look up the report rows.
					long profileID = ScheduleDiscoveryUtil.getInstance().addProfile(properties);
					if(profileID != -1) {
						sendMail(profileID,userName,scheduleId, instanceId);
					}
				}
			} );
			t.start();
			// Recorded with an empty message right after the thread starts, so the audit reflects
			// the launch, not the discovery outcome.
			SchedulingUtils.getInstance().addScheduleAudit(taskContext,"");
		} catch (Exception except) {
			logger.log(Level.SEVERE, "Exception caught", except);
			except.printStackTrace();
		}
	}

	/**
	 * Builds every value as a string: an IPv4 range discovery that runs now and is not itself
	 * scheduled, adds new devices and interfaces, skips removals and leaves existing devices
	 * alone.
	 */
	private Properties createDiscoveryProps(String ipRangeDetails, String snmpProfiles,String userName)
	{
		Properties props = new Properties();
		String profileName = getProfileName();
		props.put("profileName",profileName);
		props.put("discoveryType","IPRange");
		props.put("ipVersion","4");
		props.put("rangeDetails",ipRangeDetails);
		props.put("interfaceDiscovery","false");
		props.put("sheduleDiscovery","false");
		// A schedule saved without SNMP profiles discovers without credentials, as NetworkDiscovery reads a missing
		// credentialNames (Properties takes no null value).
		if (snmpProfiles != null) {
			props.put("credentialNames",snmpProfiles);
		}
		props.put("rediscoveryRule","true");
		props.put("ignoreRule","false");
		props.put("addRule","false");
		props.put("deviceAddAction","ADD");
		props.put("deviceRemoveAction","SKIP");
		props.put("intfAddAction","ADD");
		props.put("intfRemoveAction","SKIP");
		props.put("executeNow","true");
		String netmask = "255.255.255.0";
		props.put("netmask",netmask);
		props.put("isSingleIPDiscovery","false");
		props.put("rediscoverExistingDevices","false");
		props.put("emailId","");
		try
		{
			// Uses this server's own address as the client address; if the local host name cannot
			// be resolved, "System" is stored instead.
			props.put("clientAddress",InetAddress.getLocalHost().getHostAddress());
		}
		catch(UnknownHostException e)
		{
			props.put("clientAddress","System");
		}
		props.put("userName",userName);
		return props;
	}

	/**
	 * Pads 0 to 9 to two digits, so 7 gives "07" while 12 stays "12"; a negative value such as -3
	 * comes back unpadded as "-3".
	 */
	private String addZeroIfNeeded(int i)
	{
		if(i>=0 && i<10)
			return "0"+i;
		else
			return String.valueOf(i);
	}

	/**
	 * Builds a name from the local time as Profile_ followed by year, month, day, hour, minute and
	 * second joined by underscores, each part after the year two digits wide; two runs in the same
	 * second get the same name.
	 */
	private String getProfileName()
	{
		Calendar calendar = Calendar.getInstance();
		String profileName = "Profile_";
		profileName = profileName+calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so the third month yields 2, plus 1 gives 3 and padding
		// gives "03".
		profileName = profileName+"_"+addZeroIfNeeded(calendar.get(Calendar.MONTH)+1);
		profileName = profileName+"_"+addZeroIfNeeded(calendar.get(Calendar.DAY_OF_MONTH));
		profileName = profileName+"_"+addZeroIfNeeded(calendar.get(Calendar.HOUR_OF_DAY));
		profileName = profileName+"_"+addZeroIfNeeded(calendar.get(Calendar.MINUTE));
		profileName = profileName+"_"+addZeroIfNeeded(calendar.get(Calendar.SECOND));

		return profileName;
	}

	/**
	 * Writes CSS class rules into the style block; the body built in sendMail styles its elements
	 * with inline style attributes rather than these class names.
	 */
	private void appendStyles(StringBuffer sbff) {
		sbff.append(".brand_Line {font-family: arial, verdana, helvetica, sans-serif;font-size: 18px; font-weight: bold;color: #0178BA;background: #ffffff;border-bottom: 1px solid #cccccc; padding:0px;}");
		sbff.append(".me_Txt {font-family: arial, verdana, helvetica, sans-serif;font-size: 11px; font-weight: bold;\tcolor: #4F5050;background: #ffffff;}");
		sbff.append(".dx_Txt {font-family: arial, verdana, helvetica, sans-serif;font-size: 18px; font-weight: bold;\tcolor: #000000;background: #ffffff;}");
		sbff.append(".plainTable {font-family: arial, verdana, helvetica, sans-serif;font-size: 13px;font-weight: normal;color: #000000;}");
		sbff.append(".rptHdr {font-family: arial, verdana, helvetica, sans-serif;font-size: 15px; font-weight: bold;color: #ffffff;background: #3E8CC2;height: 25px; padding-left: 3px;border-bottom: 0px solid #cccccc;}");
		sbff.append(".rptMainHdr{ font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px; }");
		sbff.append(".rptSubHdr {font-family: arial, verdana, helvetica, sans-serif;font-size: 13px;font-weight: bold;color: #333333; background: #DBEAF5; border-bottom: 0px solid #f1f1f1;}");
		sbff.append(".rptTable { font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; }");
		sbff.append(".rptSubTabHeader {border: 1px solid #e1e1e1;}");
		sbff.append(".greyTable { padding-top:3px; padding-bottom:5px; padding-left:2px; background: #f5f5f5; font:13px arial, verdana, helvetica, sans-serif;}");
		sbff.append(".smallTxt {font-size: 11px;font-family: arial, verdana helvetica;color: #333333;}");
		sbff.append(".grayTxt {font-size: 11px;font-family: arial, verdana, helvetica;color: #333333;}");
		sbff.append(".rptTableGrey {font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;}");
		sbff.append(".plainTxtBold { font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; }");
	}


	/**
	 * Returns one list per NCMDiscoveryReport row of the profile, each holding five strings in
	 * header order: IP address, template, series, model and localized status. Null or empty
	 * template, series or model become "[NA]". On an exception the rows read so far are returned,
	 * and the dataset and connection are closed in every case.
	 */
	private ArrayList<ArrayList<String>> getDiscoveryDetails(long profileId) {
		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscoveryReport"));
		sq.addSelectColumn(new Column("NCMDiscoveryReport","*"));
		Criteria criteria = new Criteria( new Column("NCMDiscoveryReport","PROFILEID"),profileId,QueryConstants.EQUAL);
		sq.setCriteria(criteria);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while(ds.next()) {
				ArrayList<String> tempList = new ArrayList<String>();
				tempList.add(ds.getAsString("IPADDRESS"));
				String template = ds.getAsString("TEMPLATENAME");
				tempList.add(template != null && !"".equals(template) ? template : "[NA]");
				String series = ds.getAsString("SERIES");
				tempList.add(series != null && !"".equals(series) ? series : "[NA]");
				String model = ds.getAsString("MODEL");
				tempList.add(model != null && !"".equals(model) ? model : "[NA]");
				// A null STATUS makes getProperMessage throw, which ends the loop through the
				// catch below; the localized text has its add-to-inventory phrase removed because
				// the mail carries no link.
				tempList.add(getProperMessage(ds.getAsString("STATUS")).replace("Click here to add to Inventory",""));

				list.add(tempList);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return list;
	}



	/**
	 * Maps each status code to a resource key; unlisted codes share the key used for "6_UNKNOWN",
	 * and NmsUtil.GetString resolves the key to display text.
	 */
	private String getProperMessage(String msgKey) throws Exception{
		String status = "";
		if(msgKey.equals("1_SUCCESS")) {
			status = "webclient.ncm.discovery.report.status.success";
		} else if(msgKey.equals("1_SUCCESS_MANUALLY")) {
			status = "webclient.ncm.discovery.report.status.success.manually";
		} else if(msgKey.equals("2_DEVICE_ALREADY_EXISTS")) {
			status = "webclient.ncm.discovery.report.status.alreadyExists";
		} else if(msgKey.equals("4_FAILURE")) {
			status = "webclient.ncm.discovery.report.status.failure";
		} else if(msgKey.equals("4_SysOID_NOT_FOUND")) {
			status = "webclient.ncm.discovery.report.status.SysOID";
		} else if(msgKey.equals("5_INTERRUPTED")) {
			status = "webclient.ncm.discovery.report.status.interrupted";
		} else if(msgKey.equals("6_UNKNOWN")) {
			status = "webclient.ncm.discovery.report.status.unknown";
		} else if(msgKey.equals("7_MULTIPLE_IP")){
			status = "webclient.ncm.discovery.report.status.multipleIPs";
		} else if(msgKey.equals("0_YET_TO_ADD")){
			status = "webclient.ncm.discovery.report.status.yetToAdd";
		} else if(msgKey.equals("3_YET_TO_DISCOVER")){
			status = "webclient.ncm.discovery.report.status.yetToDiscover";
		} else {
			status = "webclient.ncm.discovery.report.status.unknown";
		}
		return NmsUtil.GetString(status);
	}

	/**
	 * Builds the whole page as one HTML string: header with brand and product names, a summary of
	 * schedule name, creator and generation time, the optional results table and the disclaimer.
	 * Any exception is logged and no mail is sent.
	 */
	private void sendMail(long profileId,String userName,Object scheduleId, Object instanceId) {
		try {
			StringBuffer sbff = new StringBuffer();
			String scheduleName = NCMServerUtil.getScheduleName(scheduleId);

			sbff.append("<html>");
			sbff.append("<head>");
			sbff.append("<style>");
			appendStyles(sbff);
			sbff.append("</style></head>");
			String brandName 	= NCMMessageUtil.getInstance().getBrandName();
			String productName 	= NCMMessageUtil.getInstance().getProductName();
			// Read before the body is written, so the results table below can be left out when the
			// profile has no report rows.
			ArrayList<ArrayList<String>> data = getDiscoveryDetails(profileId);
			String generatedOn = NCMClientUtil.getInstance().getFormatedDateString(new Date().getTime());

			sbff.append("<body>");
			sbff.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' style='font-family: arial, verdana, helvetica, sans-serif;font-size: 13px;font-weight: normal;color: #000000;'>");
			sbff.append("<tr>");
			sbff.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 18px; font-weight: bold;color: #0178BA;background: #ffffff;border-bottom: 1px solid #cccccc; padding:0px;' valign='top'><span style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px; font-weight: bold;color: #4F5050;background: #ffffff;'>"+brandName+"</span><br><span style='font-family: arial, verdana, helvetica, sans-serif;font-size: 18px; font-weight: bold;color: #000000;background: #ffffff;'>"+productName+"</span></td>");
			sbff.append("</tr></table><br>");
			sbff.append("<table align='center' border='0' cellpadding='0' cellspacing='1' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px;'><tbody>");
			sbff.append("<tr>");
			sbff.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 15px; font-weight: bold;color: #ffffff;background: #3E8CC2;height: 25px; padding-left: 3px;border-bottom: 0px solid #cccccc;' colspan='2'>Device Discovery Schedule Notification</td>");
			sbff.append("</tr>");
			sbff.append("<tr>");
			sbff.append("<td colspan='2' style='padding:2px;'><table width='100%' border='0' cellpadding='0' cellspacing='0' style='padding-top:3px; padding-bottom:5px; padding-left:2px; background: #f5f5f5; font:13px arial, verdana, helvetica, sans-serif;'>");
			sbff.append("<tr>");
			sbff.append("<td width='50%' nowrap><span style='font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;'>Schedule Name : </span>"+scheduleName+" </td>");
			sbff.append("<td width='25%' nowrap><span style='font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;'>Created By : </span>"+userName+" </td>");
			sbff.append("<td width='25%' nowrap><span style='font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;'>Generated On : </span>"+generatedOn+" </td>");
			sbff.append("</tr></table></td>");
			sbff.append("</tr>");
			sbff.append("</tbody></table>");

			// With no report rows, the mail carries only the header, the summary and the
			// disclaimer.
			if(data.size() > 0) {
				sbff.append("<br><table align='center' border='0' cellpadding='0' cellspacing='0' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
				sbff.append("<tr>");
				sbff.append("<td style='font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='20%'>IP Address</td>");
				sbff.append("<td style='font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='20%'>Template Name</td>");
				sbff.append("<td style='font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='20%'>Series</td>");
				sbff.append("<td style='font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='20%'>Model</td>");
				sbff.append("<td style='font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='20%'>Status</td>");
				sbff.append("</tr>");
				for(ArrayList<String> list:data){
					sbff.append("<tr style='margin-top:5px;'>");
					// Cells are written in list order, so the order built in getDiscoveryDetails
					// must match the five header cells above.
					for(String col:list)
						sbff.append("<td style='padding-left:5px;'>").append(col).append("</td>");
					sbff.append("</tr>");
				}
				sbff.append("</tbody></table>");
			}
			sbff.append("<br><table align='center' border='0' cellpadding='0' cellspacing='0' width='100%'>");
			sbff.append("<tbody>");
			sbff.append("<tr>"); 
			sbff.append("<td valign='top'>");
			sbff.append("<strong><span style='font-size: 11px;font-family: arial, verdana, helvetica;color: #333333;'>Disclaimer</span></strong>");
			sbff.append("<br>");
			sbff.append("<span style='font-size: 11px;font-family: arial, verdana helvetica;color: #333333;'>");
			sbff.append(NCMMessageUtil.getInstance().getDisclaimerMessage());
			sbff.append("</span></td></tr></tbody></table><br>");

			sbff.append("</body></html>");


			      boolean skipMail = false;
			      // A true result from getScheduleReportNotifType means the schedule asked for no
			      // report mail, and the finished HTML is dropped.
			      skipMail = NCMServerUtil.getScheduleReportNotifType(scheduleId);
			      if(!skipMail){
			        logger.log(Level.SEVERE,"### Proceeding with mail notification for device discovery schedule");
					// instanceId is cast to Long here, so an INSTANCE_ID of any other type throws
					// ClassCastException, which the catch below logs with no mail sent.
					String subject = RESTApiQueryUtil.getInstance().getScheduleSubject((Long) instanceId);
			        // When no subject is stored for the instance, the schedule's report name is
			        // used as the subject.
			        subject = subject==null?NCMServerUtil.getScheduleReportName(scheduleId):subject;
			        SchedulingUtils.getInstance().executeEmailWorkFlow(
			        instanceId,
			        sbff.toString(),
			        "",
			        false,
			        false,
			        subject
			        	);
			      }


		}catch(Exception e) {
			// Logged at INFO and not rethrown, because the worker thread has no caller that could
			// handle it.
			logger.log(Level.INFO,"Exception while sending email after successful execution of Configuration upload task",e);
		}

	}

	/**
	 * Does nothing, so a discovery thread that has already started keeps running.
	 */
	public void stopTask() throws TaskExecutionException {
	}

}
