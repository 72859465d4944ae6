package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * This method is used to get Yearly traffic information for particular Interface
     *
     * @param request HttpServletRequest
     * @return JSONObject containing Yearly traffic information for particular Interface
     */
    public JSONObject getBWInterfaceYearlyTraffic(HttpServletRequest request)
    {
        String ifId = request.getParameter("ifID");
        String category = request.getParameter("category");

        JSONObject deviceJsonObj = new JSONObject();

        Double inMin = Double.MAX_VALUE;
        Double inMax = 0.0;
        Double inTot = 0.0;

        Double outMin = Double.MAX_VALUE;
        Double outMax = 0.0;
        Double outTot = 0.0;

        int inCount = 0;
        int outCount = 0;
        try {
            JSONArray deviceJsonArray = new JSONArray();
            // Preparing the data to be shown as grid
            JSONArray deviceJsonGridArray = new JSONArray();

            SelectQuery selectQuery = BWMAPIGetQuery.getBWHostYearlyDataSelectQuery(new Long[]{new Long(ifId)});
            DataObject dataObj = DataAccess.get(selectQuery);

            String hostName = "" + getBWHostNameFromIfId(ifId).get("hostName");
            Long startTime = Long.MAX_VALUE;
            Long endTime = Long.MIN_VALUE;

            if (dataObj != null && dataObj.size("BWInterfaces") > 0) {
                Iterator itr = dataObj.getRows("BWInterfaces");

                NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);

                while (itr.hasNext()) {
                    JSONObject outDataObj = new JSONObject();
                    JSONObject inDataObj = new JSONObject();
                    Row interfaceRow = (Row) itr.next();

                    String ifName = "" + interfaceRow.get("IFNAME");

                    deviceJsonObj.put("ifName", ifName);
                    deviceJsonObj.put("hostName", hostName);

                    outDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.OUT")); //NO I18N
                    inDataObj.put("seriesname", I18nUtil.getMsg("opu.bwm.IN")); //NO I18N

                    JSONArray inGraphDataArr = new JSONArray();
                    JSONArray outGraphDataArr = new JSONArray();

                    Criteria criteria = new Criteria(new Column("YearlyData", "IFID"), new Long(ifId), 0);
                    Iterator dataItr = dataObj.getRows("YearlyData", criteria);

                    Double value = 0.0;
                    while (dataItr.hasNext()) {
                        JSONObject gridJSONObj = new JSONObject();
                        JSONArray interfaceOutDataArr = new JSONArray();
                        JSONArray interfaceInDataArr = new JSONArray();
                        String inValue = null;
                        String outValue = null;
                        Double inDoubleValue = 0.0;
                        Double outDoubleValue = 0.0;
                        Row yearDataRow = (Row) dataItr.next();
                        String absTime = "" + yearDataRow.get("START_TIME");
                        Long absTimeLong = Long.parseLong(absTime);

                        if(startTime > absTimeLong)
                        {
                            startTime = absTimeLong;
                        }
                        if(endTime < absTimeLong)
                        {
                            endTime = absTimeLong;
                        }

                        interfaceOutDataArr.put(absTimeLong);
                        interfaceInDataArr.put(absTimeLong);
                        String outRelativeValue = "" + yearDataRow.get("OUT_RELATIVE_VALUE");
                        String inRelativeValue = "" + yearDataRow.get("IN_RELATIVE_VALUE");
                        String timeInterval = "" + yearDataRow.get("TIME_INTERVAL");

                        if (category.equalsIgnoreCase("speed")){ // No I18N
                            if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = (((new Float(outRelativeValue)) / (new Float(timeInterval))) * 1000) * 8 ;
                                interfaceOutDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000F).floatValue(),2));

                                Number number = format.parse(""+floatValue);
                                Double vol = number.doubleValue();
                                if(vol > 0)
                                {
                                    if (outMin > vol) {
                                        outMin = vol;
                                    }
                                    if (outMax < vol) {
                                        outMax = vol;
                                    }
                                    outTot += vol;
                                    outCount++;

                                    outValue = BandWidthUtil.convertSpeedUnits(vol);
                                }
                            }
                            if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = (((new Float(inRelativeValue)) / (new Float(timeInterval))) * 1000) * 8 ;
                                interfaceInDataArr.put(CommonUtil.roundDouble(floatValue / new Float(1000F).floatValue(),2));

                                Number number = format.parse(""+floatValue);
                                Double vol = number.doubleValue();
                                if(vol > 0) {
                                    if (inMin > vol) {
                                        inMin = vol;
                                    }
                                    if (inMax < vol) {
                                        inMax = vol;
                                    }
                                    inTot += vol;
                                    inCount++;

                                    inValue = BandWidthUtil.convertSpeedUnits(vol);
                                }
                            }
                        }
                        if (category.equalsIgnoreCase("volume")){ //No I18N
                            if(IPAMAPIUtil.isNotNull(outRelativeValue))
                            {
                                Float floatValue = (new Float(outRelativeValue) / new Float(1000F*1000F*1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);
                                interfaceOutDataArr.put(value);

                                Number number = format.parse(outRelativeValue);
                                double vol = number.doubleValue();
                                if(vol > 0)
                                {
                                    outValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                            if(IPAMAPIUtil.isNotNull(inRelativeValue))
                            {
                                Float floatValue = (new Float(inRelativeValue) / new Float(1000F*1000F*1000F));
                                value = CommonUtil.roundDouble(floatValue, 2);
                                interfaceInDataArr.put(value);

                                Number number = format.parse(inRelativeValue);
                                double vol = number.doubleValue();
                                if(vol > 0)
                                {
                                    inValue = BandWidthUtil.convertVolulmeKB(vol);
                                }
                            }
                        }

                        if (category.equalsIgnoreCase("util")){ //No I18N
                            String ifSpeed = "" + interfaceRow.get("IFSPEED");

                            if(IPAMAPIUtil.isNotNull(outRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = ((new Float(outRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8) * 100;
                                value =  CommonUtil.roundDouble(floatValue, 3);
                                if (outMin > value) {
                                    outMin = value;
                                }
                                if (outMax < value) {
                                    outMax = value;
                                }
                                outTot += value;
                                outCount++;

                                outValue = value.toString();
                                interfaceOutDataArr.put(value);
                            }

                            if(IPAMAPIUtil.isNotNull(inRelativeValue) && IPAMAPIUtil.isNotNull(timeInterval))
                            {
                                Float floatValue = ((new Float(inRelativeValue) / (new Float(timeInterval) * new Float(ifSpeed))) * 1000 * 8) * 100;
                                value =  CommonUtil.roundDouble(floatValue, 3);
                                if (inMin > value) {
                                    inMin = value;
                                }
                                if (inMax < value) {
                                    inMax = value;
                                }
                                inTot += value;
                                inCount++;

                                inValue = value.toString();
                                interfaceInDataArr.put(value);
                            }

                        }

                        outGraphDataArr.put(interfaceOutDataArr);
                        inGraphDataArr.put(interfaceInDataArr);

                        gridJSONObj.put("collectedtime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(absTime)));
                        gridJSONObj.put("collectedtimeinms", absTime);
                        gridJSONObj.put("inValue", IPAMAPIUtil.getNullCheckHyphen(inValue));
                        gridJSONObj.put("inDoubleValue", inDoubleValue);
                        gridJSONObj.put("outValue", IPAMAPIUtil.getNullCheckHyphen(outValue));
                        gridJSONObj.put("outDoubleValue", outDoubleValue);


                        deviceJsonGridArray.put(gridJSONObj);
                    }
                    inDataObj.put("data", inGraphDataArr);
                    deviceJsonArray.put(inDataObj);

                    outDataObj.put("data", outGraphDataArr);
                    deviceJsonArray.put(outDataObj);
                }
            }
            deviceJsonObj.put("startTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+startTime)));
            deviceJsonObj.put("endTime", IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+endTime)));

            deviceJsonObj.put("GraphData", deviceJsonArray);
            deviceJsonObj.put("TrafficData", deviceJsonGridArray);

            //            setting default minimum value
            inMin = inMin == Double.MAX_VALUE ? 0.0 : inMin;
            outMin = outMin == Double.MAX_VALUE ? 0.0 : outMin;

            if (category.equalsIgnoreCase("speed")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();

                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); //No I18N
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(inMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(inMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(inTot/inCount, 3)));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); //No I18N
                summaryDataMap.put("Max", BandWidthUtil.convertSpeedUnits(outMax));
                summaryDataMap.put("Min", BandWidthUtil.convertSpeedUnits(outMin));
                summaryDataMap.put("Avg", BandWidthUtil.convertSpeedUnits(CommonUtil.roundDouble(outTot/outCount, 2)));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            } else if (category.equalsIgnoreCase("volume")) {
                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", getSummaryTableVolumeData("YearlyData", ifId)));
            } else if (category.equalsIgnoreCase("util")) {
                JSONArray summaryMapArr = new JSONArray();
                LinkedHashMap summaryDataMap = new LinkedHashMap();

                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); //No I18N
                summaryDataMap.put("Max", inMax);
                summaryDataMap.put("Min", inMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(inTot/inCount, 3));
                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); // No I18N
                summaryDataMap.put("Max", outMax);
                summaryDataMap.put("Min", outMin);
                summaryDataMap.put("Avg", CommonUtil.roundDouble(outTot / outCount, 3));
                summaryMapArr.put(summaryDataMap);

                deviceJsonObj.put("Data", new JSONObject().put("trafficdata", summaryMapArr));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception occured in getBWInterfaceYearlyTraffic() in BWMAPIUtil.java ||  Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return deviceJsonObj;
    }

    /**
     * This method is used to get summary data (max, min, avg) of the In/Out relative volume of a particular interface from the given table
     * @param tableName String containing required table name like BWCollectedData, YearlyData
     * @param ifID
     * @return JSONArray containing summary data of the In/Out relative volume
     */
    public JSONArray getSummaryTableVolumeData(String tableName, String ifID) {
        JSONArray summaryMapArr = new JSONArray();
        try {
            Column maxTimeColumn = new Column(tableName, "ABSOLUTE_TIME").maximum();
            Column minTimeColumn = new Column(tableName, "ABSOLUTE_TIME").minimum();
            if (!tableName.equals("BWCollectedData")) {
                maxTimeColumn = new Column(tableName, "START_TIME").maximum();
                minTimeColumn = new Column(tableName, "START_TIME").minimum();
            }

            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            maxTimeColumn.setColumnAlias("MaxTime");
            selquery.addSelectColumn(maxTimeColumn);
            minTimeColumn.setColumnAlias("MinTime");
            selquery.addSelectColumn(minTimeColumn);

            Column maxOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_MAX").maximum();
            maxOutRelColumn.setColumnAlias("maxOutRel");
            selquery.addSelectColumn(maxOutRelColumn);
            Column minOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_MIN").minimum();
            minOutRelColumn.setColumnAlias("minOutRel");
            selquery.addSelectColumn(minOutRelColumn);
            Column avgOutRelColumn = new Column(tableName, "OUT_RELATIVE_VALUE", "OUT_REL_AVG").average();
            avgOutRelColumn.setColumnAlias("avgOutRel");
            selquery.addSelectColumn(avgOutRelColumn);

            Column maxInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_MAX").maximum();
            maxInRelColumn.setColumnAlias("maxInRel");
            selquery.addSelectColumn(maxInRelColumn);
            Column minInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_MIN").minimum();
            minInRelColumn.setColumnAlias("minInRel");
            selquery.addSelectColumn(minInRelColumn);
            Column avgInRelColumn = new Column(tableName, "IN_RELATIVE_VALUE", "IN_REL_AVG").average();
            avgInRelColumn.setColumnAlias("avgInRel");
            selquery.addSelectColumn(avgInRelColumn);

            selquery.setCriteria(new Criteria(new Column(tableName, "IFID"), ifID, 0));
            String selQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            TableModel tm = SQLQueryAPI.getAsTableModel(selQuery, null);
            NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
            String value = "-"; //No I18N
            if (tm != null) {
                LinkedHashMap summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("IN")); // No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 5))) {
                    Number number = format.parse(""+tm.getValueAt(0, 5));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Max", new String(value));

                value = "-"; //No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 6))) {
                    Number number = format.parse(""+tm.getValueAt(0, 6));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Min", new String(value));
                value = "-"; //No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 7))) {
                    Number number = format.parse(""+tm.getValueAt(0, 7));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Avg", new String(value));

                summaryMapArr.put(summaryDataMap);

                summaryDataMap = new LinkedHashMap();
                summaryDataMap.put("Traffic", I18nUtil.getMsg("OUT")); // No I18N
                value = "-"; //No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 2))) {
                    Number number = format.parse(""+tm.getValueAt(0, 2));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Max", new String(value));

                value = "-"; //No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 3))) {
                    Number number = format.parse(""+tm.getValueAt(0, 3));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Min", new String(value));
                value = "-"; //No I18N
                if(IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 4))) {
                    Number number = format.parse(""+tm.getValueAt(0, 4));
                    if(number.longValue() > 0)
                    {
                        value = BandWidthUtil.convertVolulmeKB(number.longValue());
                    }
                }
                summaryDataMap.put("Avg", new String(value));
                summaryMapArr.put(summaryDataMap);
            }
        }catch(Exception e) {
            logger.log(Level.WARNING,"Exception occured in getSummarayTableVolumeData() in BWMAPIUtil.java || Exception : {0}",e);
        }
        return summaryMapArr;
    }

    /**
     * This method is used to construct queries for selection of particular In/Out relative values from the given table
     * @param tm
     * @param tableName
     * @param ifID
     * @return String Array containing the select queries
     */
    public String[] getSelectQuery(TableModel tm, String tableName, String ifID) {
        String[] query = new String[4];
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));

            selquery.addSelectColumn(new Column(tableName, "TIME_INTERVAL"));
            if (!tableName.equalsIgnoreCase("BWCollectedData")) {
                selquery.addSelectColumn(new Column(tableName, "START_TIME"));
            } else {
                selquery.addSelectColumn(new Column(tableName, "ID"));
            }
            selquery.addSelectColumn(new Column(tableName, "IFID"));
            selquery.addJoin(new Join(tableName, "BWInterfaces", new String[]{"IFID"},
                    new String[]{"ID"}, 2));

            selquery.setCriteria(new Criteria(new Column(tableName,
                    "OUT_RELATIVE_VALUE"), tm.getValueAt(0, 2), 0));
            query[0] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "OUT_RELATIVE_VALUE"), tm.getValueAt(0, 3), 0));
            query[1] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "IN_RELATIVE_VALUE"), tm.getValueAt(0, 5), 0));
            query[2] = RelationalAPI.getInstance().getSelectSQL(selquery);

            selquery.setCriteria(new Criteria(new Column(tableName, "IN_RELATIVE_VALUE"), tm.getValueAt(0, 6), 0));
            query[3] = RelationalAPI.getInstance().getSelectSQL(selquery);

        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING," getSelectQuery : QueryConstructionException  : {0}", ex);
        }
        return query;
    }
}
