/*
 * Turns a report column's raw value into its display form, chosen by a function name. The
 * polled-data cases look up a shared cache entry by the "ID" in the dependency map and lock that
 * entry while they read its latest sample or time. Most other cases turn codes, epoch milliseconds
 * or seconds into localized or formatted text through helper utilities.
 * customFunctionsReverseFormat undoes the SECSTOMINS conversion, and Component uses it so that a
 * filter value typed in minutes is bound as seconds.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.netutils.spm.DaysHoursMinutesSecs;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class AdvancedReportsCustomFunctions
{

    /**
     * Returns the display value for functionName. columnValue is the raw cell, and dependencyMap
     * carries the extra values some functions read by key: "ID" for the polled-data cases, and the
     * note author and update time for ALARMNOTES. Most cases call toString on columnValue, so they
     * need it non-null; DEVICECATEGORY is the only case that checks for null.
     */
    public static Object customFunctions(String functionName,Object columnValue,Map dependencyMap)
    {
        switch(functionName){
            case "POLLEDVALUE":
                // An empty dependency map gives no cache id to look up, so the cell shows "-".
                if(!dependencyMap.isEmpty()){
                    long pid=(Long)dependencyMap.get("ID");
                    PolledDataCache pdc=PolledDataCacheHandler.getInstance().getPolledData(pid);
                    if(pdc != null)
                    {
                        // Locking the cache entry means no other code that also locks this entry
                        // can change it between the reads below.
                        synchronized (pdc){
                            Object lastCollectedValue=pdc.getLastCollectedValue();
                            if(lastCollectedValue !=null){
                                // A map holds several samples; with more than one entry the cell
                                // shows their mean, computed in the type of the first listed
                                // value.
                                if(lastCollectedValue instanceof HashMap){
                                    Map val=(HashMap)lastCollectedValue;
                                    if(val.size() > 1){
                                        // Whichever value the key set lists first decides the
                                        // branch, and the loop then casts every value to that same
                                        // type.
                                        Object mapValue=val.get(val.keySet().toArray()[0]);
                                        Object temp;
                                        if(mapValue instanceof Long){
                                            Long sum=0L;
                                            for(Object o:val.keySet()){
                                                temp=val.get(o);
                                                sum+=(Long)temp;
                                            }
                                            // Long division truncates: samples 10, 11 and 13 sum
                                            // to 34 and show as "11".
                                            return  String.valueOf(sum / val.size());
                                        }
                                        else if(mapValue instanceof Integer){
                                            Integer sum=0;
                                            for(Object o:val.keySet()){
                                                temp=val.get(o);
                                                sum = (sum + (Integer) temp);
                                            }
                                            // Same truncating mean over int values, so samples 7
                                            // and 8 give "7".
                                            return String.valueOf(sum / val.size());
                                        }else if(mapValue instanceof Double){
                                            double sum=0.0;
                                            int count=0;
                                            for(Object o:val.keySet()){
                                                temp=val.get(o);
                                                if (temp != null) {
                                                    // Each value is rounded to the graph format before
                                                    // summing, so the average is built from rounded
                                                    // figures; nulls are skipped and not counted in
                                                    // the divisor.
                                                    sum += Double.parseDouble(ReportUtil.getGraphDecimalFormat(((Double) temp)));
                                                    count++;
                                                }
                                            }
                                            return  ReportUtil.getGraphDecimalFormat(sum/count);
                                        }else {
                                            // Values of any other type are not averaged and show
                                            // as "-".
                                            return "-";
                                        }
                                    }else {
                                        // A single sample is shown as it is, with a Double passed
                                        // through the graph decimal format first.
                                        Object value=val.get(val.keySet().toArray()[0]);
                                        if(value instanceof Double){
                                            return ReportUtil.getGraphDecimalFormat(((Double) value));
                                        }else {
                                            return value.toString();
                                        }
                                    }
                                }else {
                                    // A zero stored as Integer or Double counts as no data and
                                    // shows "-". A Long zero matches neither equals check and
                                    // prints as "0".
                                    if(Integer.valueOf(0).equals(lastCollectedValue) || Double.valueOf(0).equals(lastCollectedValue)){
                                        return "-";
                                    }else {
                                        return lastCollectedValue.toString();
                                    }
                                }
                            }else{
                                // A null last value means nothing has been collected, shown as
                                // "-".
                                return "-";
                            }
                        }
                    }
                    else
                    {
                       return "-";
                    }
                }else{
                    return "-";
                }


            case "POLLEDTIME" :
                if(!dependencyMap.isEmpty())
                {
                    long pid=(Long)dependencyMap.get("ID");
                    PolledDataCache pdc=PolledDataCacheHandler.getInstance().getPolledData(pid);
                    if(pdc !=null){
                        synchronized (pdc){
                            // A last poll time of zero or below is treated as unset and shows "-".
                            // Otherwise it is turned into text, parsed back to a long and
                            // formatted with the default time format.
                            if(pdc.getLastTimeValue() <=0){
                                return "-";
                            }else{
                                return ReportUtil.getInstance().formatDefaultTime(Long.parseLong(String.valueOf(pdc.getLastTimeValue())));
                            }
                        }

                    }
                    else
                    {
                        return "-";
                    }
                }
                else
                {
                    return "-";
                }

            case "DOWNTIME_DURATION":
                // columnValue must be a Long start time in epoch milliseconds; the time elapsed
                // from then until now goes to the availability formatter.
                long duration=System.currentTimeMillis()-(Long) columnValue;
                return AvailabilityStatistics.getInstance().getCorrectFormat(duration);

            case "PORT_DOWNTIME" :
                // The value's text is parsed by DaysHoursMinutesSecs, which supplies the total
                // downtime string.
                DaysHoursMinutesSecs days=new DaysHoursMinutesSecs(columnValue.toString());
                return days.getTotalDownTime();

            case "I18N" :
                return I18nUtil.getMsg(columnValue.toString());

            case "SPM_SCAN_STATUS":
                // The SPM_, IPAM_ and ROUGE_STATUS cases share one pattern: the integer code is
                // looked up in the named category set to get its localized label.
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"SPM_STATUS");

            case "SPM_IFTYPE":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"IFTYPE");

            case "SPM_AVAILABILITY":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"SwitchPort_AVAILABILITY");

            case "SPM_OPERATIONALSTATUS":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(), "SwitchPort_OPERATIONALSTATUS");

            case "SPM_MULTIMACPORT":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(), "SPM_MULTIMACPORT");

            case "SUBNET_STATUS":
                // Subnet codes "0" to "4" map to fixed message keys; any other code shows "-".
                switch (columnValue.toString()){
                    case "0":
                        return I18nUtil.getMsg("opu.common.NOT_STARTED");
                    case "1":
                        return I18nUtil.getMsg("opu.common.IN_PROGRESS");
                    case "2":
                        return I18nUtil.getMsg("opu.common.SCANNED");
                    case "3":
                        return I18nUtil.getMsg("opu.ipam.YET_TO_APPROVE");
                    case "4":
                        return I18nUtil.getMsg("opu.common.WAITING_QUE");

                    default:
                        return "-";
                }
            case "IPAM_DNS_STATUS":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"IPAM_DNS_LOOKUP_STATUS");

            case "IPAM_IP_STATUS":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"IPResources_STATUS");

            case "IPAM_RESERVED_STATUS":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"IPResources_RESERVED_STATUS");

            case "BAUDRATE":
                // The value must parse as a long, which the bandwidth utility renders as a rate
                // string.
                return BandWidthUtil.getBaudRate(Long.parseLong(columnValue.toString()));

            case "ROUGE_STATUS":
                return ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(columnValue.toString(),"Rogue_Status");

            case "UNIT_CONVERSION_bps":
                // With no interface speed unit set, the raw value is returned unformatted;
                // otherwise it is parsed as a double and formatted as an interface speed.
                if(CustomReportUtil.interfaceReportsSpeedUnit != null)
                {
                    return CustomReportUtil.getInstance().getFormattedIfSpeed(Double.parseDouble(columnValue.toString()),true,false);
                }
                else
                {
                    return columnValue;
                }

            case "PRETTYTIME" :
                // Zero or negative times show "NA".
                if(Long.parseLong(columnValue.toString()) <= 0)
                    return "NA";
                return ReportUtil.formatPrettyTime(Long.parseLong(columnValue.toString()));

            case "READABLETIMEFORMAT" :
                // Zero or negative values show "NA". Positive values are taken as milliseconds and
                // divided by 1000 with truncation before conversion, so 90500 becomes 90 seconds.
                long columnValueInLong = Long.parseLong(columnValue.toString());
                if (columnValueInLong <= 0) {
                    return "NA";
                }
                return AdvReportsMonitorsDataUtil.convertSecondsToReadableFormat(columnValueInLong/1000);

            case "SUPPRESSALARM_TIMEFORMAT" :
                // -1 returns the localized "forever" text; every other value is formatted as a
                // timestamp.
                if(Long.parseLong(columnValue.toString()) == -1)
                    return NmsUtil.GetString("webclient.action.suppressalarms.period.forever");
                return ReportUtil.getInstance().formatDefaultTime(Long.parseLong(columnValue.toString()));

            case "TIMESTAMP" :
                // Zero or negative timestamps show "NA".
                if(Long.parseLong(columnValue.toString()) <= 0)
                    return "NA";
                return ReportUtil.getInstance().formatDefaultTime(Long.parseLong(columnValue.toString()));

            case "SECSTOMINS" :
                // Non-positive values show "NA". Otherwise the result is a Long of whole minutes,
                // truncated, so 150 seconds gives 2.
                long columnValueInLonge = Long.parseLong(columnValue.toString());
                if (columnValueInLonge <= 0) {
                    return "NA";
                }
                return columnValueInLonge/60; //to convert seconds to minutes

            case "MAPPOSITION" :
                String[] posArr=null;
                // The value must hold two comma-separated integers; both are parsed and combined
                // by getCancatValue, and the result is returned as text.
                posArr=columnValue.toString().split(",");
                if(posArr !=null){
                    return String.valueOf(APIDBUtil.getInstance().getCancatValue( Integer.valueOf(posArr[0]).intValue(),Integer.valueOf(posArr[1]).intValue()));
                }
                break;
            case "ALARMNOTES":
                // Builds the notes cell as a map of the note text, its author, the raw update time
                // and that time in the default format. The update time must be present in
                // dependencyMap, because it is read with toString and parsed as a long.
                Map<String, Object> noteDetails = new HashMap<>(4);
                noteDetails.put("notes", columnValue);
                noteDetails.put("who", dependencyMap.get("opm.alarms.advreport.latestnotesaddedby"));
                noteDetails.put("modTime", dependencyMap.get("opm.alarms.advreports.latestnotesupdatedtime").toString());
                noteDetails.put("modTimeStr",  ReportUtil.getInstance().formatDefaultTime(Long.parseLong(dependencyMap.get("opm.alarms.advreports.latestnotesupdatedtime").toString())));
                return noteDetails;

            case "DEVICECATEGORY" :
                // Unlike the other cases, a null value is handled here and shows "-".
                if(columnValue == null)
                {
                    return "-";
                }
                else
                {
                    String categoryString = columnValue.toString();
                    // LogicalGroup, in any letter case, uses a fixed message key; any other
                    // category name is itself used as the message key.
                    if("LogicalGroup".equalsIgnoreCase(categoryString)){
                        categoryString = NmsUtil.GetString("widget.name.logicalgroup");
                    }
                    else{
                        categoryString = NmsUtil.GetString(categoryString);
                    }
                    return categoryString;
                }
        }
        // Function names the switch does not match return the raw column value.
        return columnValue;
    }

    /**
     * Turns a display-format filter value back into stored units. Only SECSTOMINS is handled; any
     * other name returns the value unchanged.
     */
    public static Object customFunctionsReverseFormat(String functionName,Object columnValue)
    {
        switch(functionName){
            case "SECSTOMINS" :
                // The value must parse as a decimal. Minutes are split into whole and fractional
                // parts, each multiplied by 60, added and rounded up: 2.51 gives 120 + 30.60 =
                // 150.60, returned as 151.
                BigDecimal value=new BigDecimal(columnValue.toString());
                BigDecimal[] parts=value.divideAndRemainder(BigDecimal.ONE);
                BigDecimal secs=new BigDecimal(60);
                value=parts[0].multiply(secs);
                value=value.add(parts[1].multiply(secs));
                return value.setScale(0,RoundingMode.CEILING); //to convert minutes to seconds
            default :
                return columnValue;
        }
    }
}
