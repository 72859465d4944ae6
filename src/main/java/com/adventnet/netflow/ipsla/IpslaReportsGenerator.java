/*
 * Turns IP SLA result rows, which arrive as a List of Maps from IPSLADBUtil, into maps keyed by a
 * primary-key column. Each key holds either a single row or a time series of values and tooltips
 * laid over default time slots, plus secondary time labels covering the period. The time-series
 * path removes the key, time, value and tooltip columns from each row map, so the row maps passed
 * in are changed. The period helpers resolve a period code into a TimeObject through
 * IpslaWebClientUtil.
 */
package com.adventnet.netflow.ipsla;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class  IpslaReportsGenerator {
    /**
     * Keys are the primary-key value turned into a string, so null becomes "null". A later row
     * with the same key replaces the earlier row but keeps that key's first position in the
     * LinkedHashMap.
     */
    public static Map executeQuery(String qry,String primaryKey){
      List list = IPSLADBUtil.executeQuery(qry);
      int size = list.size();
      LinkedHashMap dataMap = new LinkedHashMap();
      Double totalRTTval = new Double(0.0);
      for(int i=0;i<size;i++){
          Map props = (Map) list.get(i);
          String sourceId = props.get(primaryKey)+"";
          dataMap.put(sourceId, props);
      }
      return dataMap;
    }
    public static Map executeQuery(String qry,String primaryKey,TimeObject timeObj,String  timeCol, String valueCol, String tooltipCol, Map defaultData){
      List list = IPSLADBUtil.executeQuery(qry);
        return executeQuery(list,primaryKey,timeObj,timeCol,valueCol,tooltipCol,defaultData);
    }
    /**
     * The first row seen for a key becomes that key's detail map and gets fresh timeScale and
     * tooltip maps. Later rows for the same key only add time-label entries to those maps, and
     * their other columns are dropped.
     */
    public static Map executeQuery(List list,String primaryKey,TimeObject timeObj,String  timeCol, String valueCol, String tooltipCol, Map defaultData){
    
      int size = list.size();

      // Tooltips default to the same values as the data slots.
      Map defaultTooltip = new LinkedHashMap();
      defaultTooltip.putAll(defaultData);
      LinkedHashMap dataMap = new LinkedHashMap();

      for(int i=0;i<size;i++){
          Map props = (Map) list.get(i);
          String key = props.remove(primaryKey)+"";
          String timeLabel =  props.remove(timeCol)+"";
        // For periods under 6 days (518400000 ms) or over 10 days (864000000 ms), the time column
        // must parse as a number. It is rounded and zero-padded, so 7.0 becomes "07"; a
        // non-numeric label throws NumberFormatException. Between these bounds the label is kept
        // as returned.
        if((timeObj.endTime.getTime() - timeObj.startTime.getTime()) < 518400000l || (timeObj.endTime.getTime() - timeObj.startTime.getTime()) > 864000000l){
                 double  doublevalue = Double.parseDouble(timeLabel);
                 long longValue = Long.valueOf(Math.round(doublevalue)).longValue();                 
     
                 timeLabel = String.format("%02d",longValue);
         }
          String value = props.remove(valueCol)+"";
          String tooltipVal = props.remove(tooltipCol)+"";
          Map timeScale = null;
          Map toolTipScale = null;
          if(!dataMap.containsKey(key)){
            timeScale = new HashMap();
            toolTipScale = new HashMap();
            props.put("timeScale", timeScale);
            props.put("tooltip", toolTipScale);
            dataMap.put(key, props);
          }else{
             timeScale = (Map)((Map)dataMap.get(key)).get("timeScale");
             toolTipScale = (Map)((Map)dataMap.get(key)).get("tooltip");
          }
          timeScale.put(timeLabel, value);
          toolTipScale.put(timeLabel, tooltipVal);
      }
       List secondaryTimeScale = getSecondaryTimeLabel(timeObj);
       Iterator iterator = dataMap.keySet().iterator();
       while(iterator.hasNext()){
            String key = (String)iterator.next();
            Map details = (Map) dataMap.get(key);
          Map timeScale = (Map) details.get("timeScale");
            Map tooltip = (Map) details.get("tooltip");
            Map tempDefaultData = new LinkedHashMap();
            tempDefaultData.putAll(defaultData);
            Map tempDefaultTip = new LinkedHashMap();
            tempDefaultTip.putAll(defaultTooltip);
            // Real values overwrite the defaults, while slot order follows defaultData first and
            // any new labels are appended after it.
            tempDefaultData.putAll(timeScale);
            tempDefaultTip.putAll(tooltip);
          details.put("timeScale", tempDefaultData);
            details.put("tooltip", tempDefaultTip);
          details.put("secondaryTimeScale", secondaryTimeScale) ;
       }
       return dataMap;
    }
    
    /**
     * Steps a calendar from start to end inclusive: one hour per step for spans under 6 days, one
     * day per step otherwise, since both later branches choose DAY_OF_MONTH. The steps run in the
     * JVM default zone, while labels are formatted in the object's zone.
     */
    public static List getSecondaryTimeLabel(TimeObject timeObject){
          List list = new ArrayList();
          Timestamp stTime = timeObject.startTime;
            Timestamp endTime = timeObject.endTime;
          int field = timeObject.getInt("timeUnit");
          if((timeObject.endTime.getTime() - timeObject.startTime.getTime()) < 518400000l){//6 days
          field = Calendar.HOUR_OF_DAY;
        }else if((timeObject.endTime.getTime() - timeObject.startTime.getTime()) < 2332800000l){//27 days
          field = Calendar.DAY_OF_MONTH;
        }else{
          field = Calendar.DAY_OF_MONTH;
        }
      int delta = 1;
     String secondaryFormat =  getSecondaryTimeLabel(timeObject.timeFormat);
      SimpleDateFormat df = new SimpleDateFormat(secondaryFormat);
      df.setTimeZone(TimeZone.getTimeZone(timeObject.getTimeZone()));
      Calendar roll= Calendar.getInstance();
          roll.setTime(stTime);
      Date rollDate = roll.getTime();
      while(rollDate.compareTo(endTime)<=0){
            Date time =  roll.getTime();
            String label = df.format(time);       
            list.add(label);
            roll.add(field, delta);
            rollDate =roll.getTime();
      }
      //Adding the last value
      if((endTime.getTime() - stTime.getTime()  )<= 21600000l){        // 6 Hours 
              Date time =  roll.getTime();
                String label = df.format(time);
             list.add(label);
          }
      return list;
    }
    
    /**
     * Maps the primary format to a coarser label format: EEE gives "dd MMM yy", dd gives "MMM
     * yyyy" and MMM gives "yyyy"; null or any other format gives "dd MMM yy".
     */
    private static String getSecondaryTimeLabel(String timeFormat) {
    String subTimeFormat = "";
    if(timeFormat==null){
        timeFormat ="HH";
    }
    if(timeFormat.equals("EEE")){
        subTimeFormat = "dd MMM yy";
    }
    else if(timeFormat.equals("dd")){  
        subTimeFormat = "MMM yyyy";
    }
    else if(timeFormat.equals("MMM")){  
        subTimeFormat = "yyyy";
    }
    else{
        subTimeFormat = "dd MMM yy";
    } 
    return subTimeFormat;
  }
    
    
    /**
     * The custom-period overload always resolves with period code "23".
     */
    public static TimeObject  getTimeObject(TimeObject customPeriodObj,String timeZone){
   return getTimeObject("23", customPeriodObj, timeZone);
  }
    
    
    public static TimeObject  getTimeObject(String period,String timezone){
    return getTimeObject(period,null,timezone); 
  }
    public static TimeObject  getTimeObject(String period,TimeObject customPeriodObj , String timezone){
      // A null or empty period falls back to code "16".
      if((period==null) || (period.equals(""))){
          period= "16";
      }
      return IpslaWebClientUtil.getTimeObject(period,customPeriodObj, timezone);
  }
}
