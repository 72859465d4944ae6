/*
 * Evaluates one poll of a folder monitor against its configured thresholds and raises or clears
 * alarms through OpManagerServerUtil.generateEvent. parseThresholdValues is the entry point:
 * unless the device or monitor is in alarm suppression, it first handles the error code reported
 * by the poll (sendErrorMessages) and then each threshold association (compareThresholdValues).
 * The per-metric status row kept by FileMonitorDBUtil holds the alarm state between polls. A
 * status of 5 means no alarm: failures are counted until the failure threshold is reached, and
 * otherwise only the rearm condition is checked. Every path ends by writing the new status back.
 */
package com.adventnet.me.opmanager.server.filefolder;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmDataUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderMonitorEventGenerator {
	/**
	 * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain an instance.
	 */
	public static FolderMonitorEventGenerator handle = null;
	/**
	 * Used by customizeMessage to substitute the $-placeholders in alarm messages.
	 */
	static OpmDataUtil graphUtil = OpmDataUtil.getInstance();
	static FileMonitorDBUtil fmDBUtil = FileMonitorDBUtil.getInstance();
	/**
	 * Splits the FileSize and FileAge poll values, which arrive as "<value>#<result>".
	 */
	private Pattern splitStrPat = null;

	public static FolderMonitorEventGenerator getInstance() {
		if (handle == null) {
			handle = new FolderMonitorEventGenerator();		
		}
		return handle;
	}

	private FolderMonitorEventGenerator() {
		splitStrPat = Pattern.compile("#");
	}

	/**
	 * currentValue maps metric names (FolderExist, FolderSize, FileCount, FileContains, FileSize,
	 * FileAge, LastModifiedDate, ErrorCode, ErrorMsg) to string values from the poll. Any
	 * exception is printed and swallowed, so a failed evaluation never reaches the caller.
	 */
	public void parseThresholdValues(Map currentValue, FolderMonitorObject folderObject, String statsTableName) {
		OpManagerObject obj = folderObject.getOpmanagerObject();
		// When suppressed, neither error nor threshold events are raised, and no status rows are
		// updated for this poll.
		boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(obj.getName(),SuppressAlarmDBUtil.FOLDER_MONITOR,  folderObject.getFolderMonitorID()+"");
		try {
			if(!isAlarmSuppressed) {			
				DataObject detailsDO = fmDBUtil.getMonitorDetailsDO("FOLDER", folderObject.getFolderMonitorID());
				// Error handling runs before the threshold checks, and both use the same
				// current-value map.
				sendErrorMessages(currentValue, folderObject);
				compareThresholdValues(detailsDO, currentValue, folderObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every COMMONTHRESHOLDASSOCIATION row in detailsDO, maps its INSTANCE name to a metric,
	 * and reads the first matching threshold-values and rearm rows. It then sets checkCond for
	 * that metric and hands off to generateEvent. An empty detailsDO does nothing.
	 */
	private void compareThresholdValues(final DataObject detailsDO, final Map currentVal, final FolderMonitorObject folderObject) {
		String currVal = null;
		Double thresholdVal = new Double(0);
		String thresholdValue = null;
		String thresholdCond;
		String thresholdUnits;
		String threshMessage;
		int threshSeverity = 0;
		int threshFailure= 0;
		double value = 0;
		boolean checkCond = false;
		Row statusRow = null;
		Map genThreshMap = null;
		try{
			if(!detailsDO.isEmpty())
			{
				int choice = 0;
				// FolderSize, FileCount, FileSize and FileAge are evaluated only when this is
				// "Yes" (case-insensitive). If the folder is missing or unknown, those metrics
				// keep their stored status untouched.
				String isExists = (String)currentVal.get("FolderExist");
				final Iterator iter = detailsDO.getRows("COMMONTHRESHOLDASSOCIATION");
				while(iter.hasNext())
				{
					Row threshAssoc = (Row)iter.next();
					try {
					// INSTANCE selects the case in the switch below: FolderExist 1, FolderSize 2,
					// FileCount 3, FileContains 4, FileSize 5, FileAge 6, FolderModified 7.
					if(((String)threshAssoc.get("INSTANCE")).equals("FolderExist"))
					{
						choice = 1;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FolderSize"))
					{
						choice = 2;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FileCount"))
					{
						choice = 3;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FileContains"))
					{
						choice = 4;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FileSize"))
					{
						choice = 5;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FileAge"))
					{
						choice = 6;
					}
					if(((String)threshAssoc.get("INSTANCE")).equals("FolderModified"))
					{
						choice = 7;
					}
					Row commonThresRow = null;
					Row rearmRow = null;
					Iterator iterRows = null;
					Iterator commonThresRows = null;
					// Reset per association so a row without threshold values does not reuse the
					// previous row's condition, units, message, result or value. thresholdVal,
					// severity and failure count are not reset and carry over.
					thresholdCond = null;;
					thresholdUnits = null;
					threshMessage = null;
					genThreshMap = null;
					checkCond = false;
					value = 0;
					// COMMONPOLLID keys the per-metric status row and the event entity, while
					// COMMONASSOCIATIONID links to the threshold and rearm rows.
					long monitorId = ((Long)threshAssoc.get("COMMONPOLLID"));
					long commonAssociateId = ((Long)threshAssoc.get("COMMONASSOCIATIONID"));
					// Only the first matching row is used. If none matches, condition, units and
					// message stay null from the reset above.
					commonThresRows = detailsDO.getRows("COMMONTHRESHOLDVALUES", new Criteria(new Column("COMMONTHRESHOLDVALUES","COMMONTHRESHOLDID"), new Long(commonAssociateId), 0));

					if(commonThresRows.hasNext())
					{
						commonThresRow = (Row)commonThresRows.next();
						thresholdCond = (String)commonThresRow.get("THRESHOLDCONDITION");
						thresholdUnits = (String)commonThresRow.get("THRESHOLDUNITS");
						thresholdVal = (Double)commonThresRow.get("THRESHOLDVALUES");
						threshSeverity = (Integer)commonThresRow.get("SEVERITY");
						threshFailure = (Integer)commonThresRow.get("FAILURETHRESHOLD");
						threshMessage = (String)commonThresRow.get("MESSAGE");
					}
					try {
						// A failed lookup is only printed and leaves rearmRow null, so
						// generateEvent cannot clear an existing alarm for this metric on this
						// poll.
						iterRows = detailsDO.getRows("COMMONREARMVALUES", new Criteria(new Column("COMMONREARMVALUES","COMMONREARMID"), new Long(commonAssociateId), 0));
						if(iterRows.hasNext())
						{
							rearmRow = (Row)iterRows.next();
						}
					} catch (DataAccessException dae) {
						dae.printStackTrace();
					}

					switch(choice) {
					case 1 :
						currVal = (String)currentVal.get("FolderExist");

						// A stored threshold of 2 selects "does not exist" and any other number
						// selects "exists". For example, threshold 2 with a poll value of "No"
						// makes checkCond true.
						thresholdValue = (thresholdVal.doubleValue() == 2?FileMonitorConstants.SELECT_FOLDER_DOES_NOT_EXITS:FileMonitorConstants.SELECT_FOLDER_EXITS);
						statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FolderExist");
						genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FolderExist");
						genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),currVal,thresholdValue,"no"));
						if(currVal != null)
						{
							checkCond = ((currVal.equalsIgnoreCase("Yes") && thresholdValue.equalsIgnoreCase(FileMonitorConstants.SELECT_FOLDER_EXITS)) ||
									(currVal.equalsIgnoreCase("No") && thresholdValue.equalsIgnoreCase(FileMonitorConstants.SELECT_FOLDER_DOES_NOT_EXITS)));
						}
						generateEvent(genThreshMap,checkCond,currVal,folderObject);
						break;
					case 2 :
						// value stays 0 when the poll gave no FolderSize, so comparisons then use
						// 0.
						if(isExists != null && isExists.equalsIgnoreCase("Yes"))
						{
							currVal = (String)currentVal.get("FolderSize");
							if(currVal != null)
							{
								value = Double.valueOf(currVal);;
							}
							// This threshold text is only for the message. The comparisons below
							// use the stored raw thresholdVal.
							thresholdValue = FileMonitorUtil.restoreConversionData(thresholdVal , "FolderSize", thresholdUnits).toString();
							statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FolderSize");
							genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FolderSize");
							genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),FileMonitorUtil.getInstance().conversionForDisplayFormat(value, "FolderSize"),thresholdValue,thresholdUnits));

							// ">=" and "<=" compare the raw poll value with the stored threshold.
							// Only "=" first converts both through highLevelConversion by the
							// threshold units before testing for exact equality.
							if(thresholdCond.equals(">=")){
								checkCond = value >= thresholdVal;
							}
							else if(thresholdCond.equals("<=")){
								checkCond = value <= thresholdVal;
							}
							else if(thresholdCond.equals("=")){
								thresholdVal = FileMonitorUtil.getInstance().highLevelConversion(thresholdVal, thresholdUnits);
								value = FileMonitorUtil.getInstance().highLevelConversion(value, thresholdUnits);
								checkCond = (value == thresholdVal.doubleValue());
							}
							generateEvent(genThreshMap,checkCond,currVal,folderObject);
						}
						break;
					case 3 :
						if(isExists != null && isExists.equalsIgnoreCase("Yes"))
						{	
							currVal = (String)currentVal.get("FileCount");
							if(currVal != null)
							{
								value = Double.valueOf(currVal);
							}
							// The message shows the count as a double, so a count of 12 appears as
							// "12.0".
							thresholdValue = thresholdVal.toString();
							statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FileCount");
							genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FileCount");
							genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),Double.toString(value),thresholdValue,"no"));

							if(thresholdCond.equals(">=")){
								checkCond = value >= thresholdVal;
							}
							else if(thresholdCond.equals("<=")){
								checkCond = value <= thresholdVal;
							}
							else if(thresholdCond.equals("=")){
								checkCond = (value == thresholdVal.doubleValue());
							}
							generateEvent(genThreshMap,checkCond,currVal,folderObject);
						}
						break;
					case 4 :
						currVal = (String)currentVal.get("FileContains");

						// A stored threshold of 1 selects "not contains" and any other number
						// selects "contains". The poll value is "True" or "False".
						thresholdValue = (thresholdVal.doubleValue() == 1?FileMonitorConstants.SELECT_NOT_CONTAINS:FileMonitorConstants.SELECT_CONTAINS);
						statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FileContains");
						genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FileContains");
						genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),currVal,thresholdValue,"no"));
						if(currVal != null)
						{
							checkCond = ((currVal.equalsIgnoreCase("True") && thresholdValue.equalsIgnoreCase(FileMonitorConstants.SELECT_CONTAINS)) || (currVal.equalsIgnoreCase("False") && thresholdValue.equalsIgnoreCase(FileMonitorConstants.SELECT_NOT_CONTAINS)));
						}
						generateEvent(genThreshMap,checkCond,currVal,folderObject);
						break;
					case 5 :
						if(isExists != null && isExists.equalsIgnoreCase("Yes"))
						{
							currVal = (String)currentVal.get("FileSize");
							// For FileSize, the threshold condition and value are not compared
							// here. checkCond comes from the boolean after "#" in the poll value.
							thresholdValue = FileMonitorUtil.restoreConversionData(thresholdVal , "FileSize", thresholdUnits).toString();
							statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FileSize");
							genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FileSize");

							Matcher matcher = null;
							if(currVal != null)
							{
								matcher = splitStrPat.matcher(currVal);
							}
							String threshResult = null;
							String sizeVal = null;

							// value has the form "<size>#<threshold result>"
							if(matcher != null && matcher.find())
							{
								// A value with no "#" leaves sizeVal null, so generateEvent gets a
								// null current value and the alarm message from
								// setGenerateEventMap is never set; checkCond then stays false.
								sizeVal = currVal.substring(0,matcher.start());
								threshResult = currVal.substring(matcher.start() + 1, currVal.length());
								// Boolean.valueOf is true only for "true" in any case. For
								// example, "2048#true" gives sizeVal "2048", value 2048 and
								// checkCond true.
								checkCond = Boolean.valueOf(threshResult);
								if(sizeVal != null)
								{
									value = Double.valueOf(sizeVal);
								}
								genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),FileMonitorUtil.getInstance().conversionForDisplayFormat(value, "FileSize"),thresholdValue,thresholdUnits));
							}
							generateEvent(genThreshMap,checkCond,sizeVal,folderObject);
						}
						break;
					case 6 :
						if(isExists != null && isExists.equalsIgnoreCase("Yes"))
						{
							currVal = (String)currentVal.get("FileAge");
							thresholdValue = FileMonitorUtil.restoreConversionData(thresholdVal , "FileAge", thresholdUnits).toString();
							statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FileAge");
							genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FileAge");
							Matcher matcher = null;
							if(currVal != null)
							{
								matcher = splitStrPat.matcher(currVal);
							}
							String threshResult = null;
							String ageVal = null;

							// value has the form "<age>#<threshold result>"
							if(matcher != null && matcher.find())
							{
								ageVal = currVal.substring(0,matcher.start());
								threshResult = currVal.substring(matcher.start() + 1, currVal.length());
								checkCond = Boolean.valueOf(threshResult);
								// An empty age such as in "#false" leaves value 0, and
								// generateEvent then receives the empty ageVal.
								if(ageVal != null && !ageVal.isEmpty())
								{
									value = Double.valueOf(ageVal);
								}
								genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),FileMonitorUtil.getInstance().conversionForDisplayFormat(value, "FileAge"),thresholdValue,thresholdUnits));
							}
							generateEvent(genThreshMap,checkCond,ageVal,folderObject);
						}
						break;
					case 7 : 	currVal = (String)currentVal.get("LastModifiedDate");
							if(currVal != null) {
								// Converts the reported date to milliseconds so it can be compared
								// with the stored threshold value, which holds the last seen
								// modification time.
								currVal = String.valueOf(FileMonitorUtil.getInstance().convertDateintoMilliseconds((String)currentVal.get("LastModifiedDate")));
							}
							// Updated the value in milliseconds format in the commonthresholdvalues table
							thresholdValue = thresholdVal.toString();
							statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"FolderModified");
							genThreshMap = setGenerateEventMap(statusRow,rearmRow,monitorId,threshFailure,threshSeverity,"FolderModified");
							// A stored value of 0.0 is treated as no baseline yet: the current
							// time is only stored, and no event is evaluated. Otherwise any change
							// raises the condition. For example, stored 1000 and current 1500
							// gives checkCond true, and 1500 becomes the new baseline. In the
							// message the raw date fills both $THRESHOLDVALUE and $MODIFIEDTIME.
							if(thresholdVal != 0.0 && currVal != null) {
								// currVal is null when the input map has no LastModifiedDate; the
								// check is then skipped for this poll.
								checkCond = (Double.parseDouble(currVal) != thresholdVal);
								genThreshMap.put("alarmMessage",customizeMessage(threshMessage,folderObject.getMonitorName(),currVal,(String)currentVal.get("LastModifiedDate"),"no"));
								generateEvent(genThreshMap,checkCond,currVal,folderObject);
								// This writes to commonThresRow, which is null if no
								// COMMONTHRESHOLDVALUES row matched; the resulting exception is
								// caught by the per-association handler and skips only this
								// association.
								commonThresRow.set("THRESHOLDVALUES",Double.valueOf(currVal));
								detailsDO.updateRow(commonThresRow);
								DataAccess.update(detailsDO);
							}else if(currVal != null){
								commonThresRow.set("THRESHOLDVALUES",Double.valueOf(currVal));
								detailsDO.updateRow(commonThresRow);
								DataAccess.update(detailsDO);
							}
							break;
					default :
						break;
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when currVal is null, which leaves the event without an alarm message. The
	 * placeholders are replaced in a fixed order, and $MODIFIEDTIME receives threshVal, the same
	 * value as $THRESHOLDVALUE.
	 */
	private static String customizeMessage(String message, String monitorName,String currVal,String threshVal,String units){

		if(currVal != null){
			// Carriage returns, line feeds and double quotes are turned into spaces after all
			// substitutions.
			return graphUtil.findAndReplaceAll(graphUtil.findAndReplaceAll(graphUtil.findAndReplaceAll(graphUtil.findAndReplaceAll(graphUtil.findAndReplaceAll(message,"\\$MONITOR",monitorName),"\\$CURRENTVALUE",currVal),"\\$THRESHOLDVALUE",threshVal),"\\$UNITS",units),"\\$MODIFIEDTIME",threshVal).replaceAll("(\\r|\\n|\")", " ");
		}
		return null;
	}

	/**
	 * Implements the alarm state machine for one metric, using the map built by
	 * setGenerateEventMap. The result is stored with updateFileMonitorStatus: the new status, the
	 * failure count and error code 0.
	 */
	private void generateEvent(final Map genThreshMap, boolean checkCond, final String currVal, FolderMonitorObject fmObj) {
		boolean checkRearmCond = false;
		String clearMessage = null;
		OpManagerObject opmObj = fmObj.getOpmanagerObject();
		long monitorId= fmObj.getFolderMonitorID();
		String monitorDisplayName = fmObj.getMonitorName();
		int status = ((Integer)genThreshMap.get("status")).intValue();
		int failureCount = ((Integer)genThreshMap.get("failurecount")).intValue();
		int threshFailure = ((Integer)genThreshMap.get("threshFailure")).intValue();
		int threshSeverity = ((Integer)genThreshMap.get("threshSeverity")).intValue();
		String alarmCode = (String)genThreshMap.get("alarmCode");
		String alarmMessage = (String)genThreshMap.get("alarmMessage");
		String entity = (String)genThreshMap.get("entity");
		String instance = (String)genThreshMap.get("instance");
		String eventType = (String)genThreshMap.get("eventType");

		Properties evtProp = new Properties();
		evtProp.put("displayName",opmObj.getDisplayName());
		evtProp.put("pollid",String.valueOf(monitorId));
		evtProp.put("ALARMCODE",alarmCode);
		evtProp.put("EVENTTYPE",eventType);
		evtProp.put("monitorDisplayName",monitorDisplayName);

		// In the normal state (5), consecutive true conditions are counted. For example, with
		// threshFailure 3, polls one and two store counts 1 and 2. Poll three raises the alarm at
		// threshSeverity, resets the count to 0 and stores the severity as the status.
		if(status == 5){
			if(checkCond){
				failureCount++;
				if(failureCount >= threshFailure){
					evtProp.put("ALARMCODE",alarmCode+"DOWN_"+monitorId);
					failureCount=0;
					status = threshSeverity;
					OpManagerServerUtil.generateEvent(opmObj.getName(),threshSeverity,entity,opmObj.getCategory(),alarmMessage,evtProp,fmObj.lastPolledtime);
				}
			}else{
				// A single poll without the condition resets the consecutive-failure count.
				failureCount=0;
			}
		}else{
			// In an alarm state only the rearm condition is checked, and the failure count is
			// written back unchanged. FolderModified has no branch in compareRearmValues, so it
			// yields false there.
			if((Row)genThreshMap.get("rearmRow") != null)
				checkRearmCond = compareRearmValues((Row)genThreshMap.get("rearmRow"),currVal,instance);
			if(checkRearmCond && currVal!= null)
			{
				if(instance.equalsIgnoreCase("FolderExist"))
				{
					if(currVal.equalsIgnoreCase("Yes")){
						clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.map.alarmmessage.folder.exist"), fmObj.getMonitorName());
					}
					else if(currVal.equalsIgnoreCase("No")){
						clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.map.alarmmessage.folder.doesnotexist"), fmObj.getMonitorName());
					}
				}
				else if(instance.equalsIgnoreCase("FileContains"))
				{
					if(currVal.equalsIgnoreCase("True")){
						clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.map.alarmmessage.filterfile.exist"), fmObj.getMonitorName());
					}
					else if(currVal.equalsIgnoreCase("False")){
						clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.map.alarmmessage.filterfile.doesnotexist"), fmObj.getMonitorName());
					}
				}else
				{
					// Numeric metrics get a generic back-to-normal message with the current value
					// in display format. Here currVal must parse as a double.
					String displayCurrRes = FileMonitorUtil.getInstance().conversionForDisplayFormat(Double.parseDouble(currVal), instance);		
					Object[] args = {instance, fmObj.getMonitorName(), displayCurrRes};
					clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.map.alarmmessage.rearm.backtonormal"), args);
				}
				// The clear uses the same prefix with UP_ in place of DOWN_, so it pairs with the
				// alarm raised above for this monitor id.
				evtProp.setProperty("ALARMCODE",alarmCode+"UP_"+monitorId);
				status = 5;
				OpManagerServerUtil.generateEvent(opmObj.getName(),status,entity,opmObj.getCategory(),clearMessage,evtProp,fmObj.lastPolledtime);
			}
		}

		// Runs on every path, including when no event was sent, so the stored failure count always
		// matches this poll.
		fmDBUtil.updateFileMonitorStatus(monitorId, instance, status, failureCount, 0);
	}

	/**
	 * Raises or clears the monitor-level error alarm, keyed by the device MOID rather than the
	 * folder monitor id. The error state is then written for every folder monitor on that device.
	 */
	private void generateErrorEvent(final Map genErrorMap, int dbErrorCode, int scriptErrorCode, boolean checkCond, FolderMonitorObject fmObj){
		boolean checkRearmCond = false;
		String clearMessage = null;
		OpManagerObject opmObj = fmObj.getOpmanagerObject();
		String monitorDisplayName = fmObj.getMonitorName();
		int status = Integer.parseInt(genErrorMap.get("status").toString());
		String alarmCode = (String)genErrorMap.get("alarmCode");
		String alarmMessage = (String)genErrorMap.get("alarmMessage");
		String entity = (String)genErrorMap.get("entity");
		String instance = (String)genErrorMap.get("instance");
		String eventType = (String)genErrorMap.get("eventType");
		Properties evtProps = new Properties();
		evtProps.put("displayName", opmObj.getDisplayName());
		evtProps.put("pollid", String.valueOf(fmObj.fileMonitorId));
		evtProps.put("EVENTTYPE",eventType);
		evtProps.put("monitorDisplayName",monitorDisplayName);

		// From the normal state, a new error code raises a status-2 alarm. checkCond is false when
		// the poll reported no ErrorCode.
		if(status == 5){
			if(checkCond){
				evtProps.put("ALARMCODE",alarmCode+"DOWN_"+fmObj.getMOID());
				status = 2;
				OpManagerServerUtil.generateEvent(opmObj.getName(),status,entity,opmObj.getCategory(),alarmMessage,evtProps,fmObj.lastPolledtime);
			}
		}else{
			// While in error, only a change of code acts. A different non-zero code raises again,
			// and code 0 clears. A clear message exists only for stored codes 70 and 462. For any
			// other code the clear event is sent with a null message.
			checkRearmCond = dbErrorCode != scriptErrorCode;
			if(checkRearmCond){
				if(scriptErrorCode !=0) {
					evtProps.put("ALARMCODE", "FileFolderMonitor_ErrorMsg_DOWN_"+fmObj.getMOID());
					status = 2;
					OpManagerServerUtil.generateEvent(opmObj.getName(),status,entity,opmObj.getCategory(),alarmMessage,evtProps,fmObj.lastPolledtime);
				}else{
					evtProps.put("ALARMCODE", "FileFolderMonitor_ErrorMsg_UP_"+fmObj.getMOID());
					status = 5;
					if(dbErrorCode == 70){
						clearMessage = NmsUtil.GetString("webclient.map.rearmmessage.wmiaunthenication.succeeded");
					}
					else if(dbErrorCode == 462){
						clearMessage = NmsUtil.GetString("opm.monitoring.folderMonitor") +" - "+ fmObj.getMonitorName() +": "+ NmsUtil.GetString("webclient.map.rearmmessage.remotemachine.available");
					}
					OpManagerServerUtil.generateEvent(opmObj.getName(),status,entity,opmObj.getCategory(),clearMessage,evtProps,fmObj.lastPolledtime);
				}
			}
		}
		// All folder monitors on the same device share the error status and get the script's error
		// code, with a failure count of 0.
		List folderLst = fmDBUtil.getFolderDetails(fmObj.getMOID());
		if(!folderLst.isEmpty()) {
			Iterator itr = folderLst.iterator();
			while(itr.hasNext()) {
				Properties tempProp = (Properties)itr.next();
				long monitorId = Long.parseLong(tempProp.getProperty("foldermonitorid"));
				fmDBUtil.updateFileMonitorStatus(monitorId, instance, status, 0, scriptErrorCode);
			}
		}
	}

	/**
	 * Checks whether the poll value meets the rearm setting for an instance. Any instance not
	 * named here returns false.
	 */
	private boolean compareRearmValues(Row rearmRow, String currVal, String instance){
		String rearmCond = null;
		// REARMVALUES is read through toString, so a null value throws instead of returning false.
		double rearmVal =  Double.parseDouble(rearmRow.get("REARMVALUES").toString());
		boolean checkRearmCond = false;
		double value=0;
		String rearmValue = null;
		if(instance.equalsIgnoreCase("FolderExist")){ 

			rearmValue = (rearmVal == 2?FileMonitorConstants.SELECT_FOLDER_DOES_NOT_EXITS:FileMonitorConstants.SELECT_FOLDER_EXITS);
			if(currVal != null)
			{
				checkRearmCond = ((currVal.equalsIgnoreCase("Yes") && rearmValue.equalsIgnoreCase(FileMonitorConstants.SELECT_FOLDER_EXITS)) || (currVal.equalsIgnoreCase("No") && rearmValue.equalsIgnoreCase(FileMonitorConstants.SELECT_FOLDER_DOES_NOT_EXITS)));
			}

		}
		else if(instance.equalsIgnoreCase("FolderSize")|| instance.equalsIgnoreCase("FileSize") || instance.equalsIgnoreCase("FileCount") || instance.equalsIgnoreCase("FileAge")){ 
			// Numeric rearm supports ">=", "<=" and "!=". Any other condition leaves the result
			// false, and a null currVal is compared as 0. For example, "<=" 100 with a current
			// value of 80 gives true.
			rearmCond = (String)rearmRow.get("REARMCONDITION");
			if(currVal != null)
			{	
				value = Double.parseDouble(currVal);
			}

			if(rearmCond.equals(">=")){
				checkRearmCond = value >= rearmVal;
			}
			else if(rearmCond.equals("<=")){
				checkRearmCond = value <= rearmVal;
			}
			else if(rearmCond.equals("!=")){
				checkRearmCond = value != rearmVal;
			}
		}
		else if(instance.equalsIgnoreCase("FileContains")){

			// The encoding matches the threshold side: 1 means "not contains", and any other
			// number means "contains".
			rearmValue = (rearmVal == 1?FileMonitorConstants.SELECT_NOT_CONTAINS:FileMonitorConstants.SELECT_CONTAINS);
			if(currVal != null)
			{
				checkRearmCond = ((currVal.equalsIgnoreCase("True") && rearmValue.equalsIgnoreCase(FileMonitorConstants.SELECT_CONTAINS)) || (currVal.equalsIgnoreCase("False") && rearmValue.equalsIgnoreCase(FileMonitorConstants.SELECT_NOT_CONTAINS)));
			}

		}
		return checkRearmCond;
	}

	/**
	 * Compares the error code from the poll with the one stored in the ErrorMsg status row and
	 * passes the outcome to generateErrorEvent. Without an ErrorCode in the map, the script code
	 * is 0 and there is no alarm message.
	 */
	private void sendErrorMessages(Map currentVal, FolderMonitorObject folderObject){
		boolean checkCond = false;
		Map genErrorMap = new HashMap();
		int scriptErrorCode = 0;
		long monitorId = folderObject.getFolderMonitorID();
		// The status row must exist and carry errorcode and status, because both are read through
		// toString.
		Row statusRow = fmDBUtil.getFileMonitorStatusDetails(monitorId,"ErrorMsg");
		int dbErrorCode = Integer.parseInt((statusRow.get("errorcode").toString()));

		String alarmMessage = null;
		if((String)currentVal.get("ErrorCode") != null)
		{
			scriptErrorCode = Integer.parseInt((String)currentVal.get("ErrorCode"));
			alarmMessage = FileMonitorUtil.getErrorDescription(scriptErrorCode, (String)currentVal.get("ErrorMsg"));
			genErrorMap.put("alarmMessage",NmsUtil.GetString("opm.monitoring.folderMonitor") + " - "+ folderObject.getMonitorName() +": "+alarmMessage);
			// Only a change relative to the stored code counts. A repeated error does not raise a
			// second alarm.
			checkCond = (scriptErrorCode != dbErrorCode);
		}
		genErrorMap.put("status",statusRow.get("status").toString());
		genErrorMap.put("entity","FileFolderMonitor_ErrorMsg_" + folderObject.getMOID());
		genErrorMap.put("alarmCode","FileFolderMonitor_ErrorMsg_");
		genErrorMap.put("eventType","FolderMonitor Alarm");
		genErrorMap.put("instance", "ErrorMsg");

		// Code 76 skips error handling entirely, so neither an event nor a status update is made
		// for it.
		if(scriptErrorCode != 76)
		{
			generateErrorEvent(genErrorMap, dbErrorCode, scriptErrorCode, checkCond, folderObject);
		}

	}

	/**
	 * Collects what generateEvent needs for one metric. The alarm code is the prefix
	 * "FolderMonitor_<instance>_", which generateEvent extends with DOWN_ or UP_ and the monitor
	 * id, for example "FolderMonitor_FileCount_DOWN_42". A null statusRow throws, and the caller's
	 * per-association handler catches it.
	 */
	private Map setGenerateEventMap(Row statusRow, Row rearmRow, long monitorId, int threshFailure, int threshSeverity, String instanceName) throws Exception{
		Map genThreshMap = new HashMap();
		String entityStr = "FolderMonitor_"+instanceName+"_";
		genThreshMap.put("status",(Integer)statusRow.get("status"));
		genThreshMap.put("failurecount",(Integer)statusRow.get("failurecount"));
		genThreshMap.put("threshFailure",threshFailure);
		genThreshMap.put("threshSeverity",threshSeverity);
		// The key is left out when there is no rearm row, so generateEvent reads null and skips
		// the rearm check.
		if(rearmRow != null)
		{
			genThreshMap.put("rearmRow",rearmRow);	
		}
		genThreshMap.put("instance",instanceName);
		genThreshMap.put("entity",entityStr+monitorId);
		genThreshMap.put("alarmCode",entityStr);
		genThreshMap.put("eventType","FolderMonitor Alarm");
		return genThreshMap;
	}

}
