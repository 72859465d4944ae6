/*
 * Fills null columns of a resource's rows with configured static values. convertData loads the
 * StaticDataConversion records whose CONVERSIONID matches the converter row. For each record, it
 * walks the rows of the mapped table in resourceDO and sets the mapped column only where that
 * column is null. getList turns the record iterator into a list. Any exception is logged, and the
 * method still returns true.
 */
package com.adventnet.nms.topo.mapper.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Converter will be used to populate the configured static value if the actual
 * value is null.
 */
public class StaticDataConverter implements DataTypeConverter {

    private static Logger logger = Logger.getLogger(StaticDataConverter.class.getName());

    @Override
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow,Row converterRow) {

        Object[] param = {prop, relRow, converterRow};
        logger.entering("StaticDataConverter", "convertData", param);
        try {
            String recordid = (String) converterRow.get("CONVERSIONID");
            String dcTable = "StaticDataConversion";
            Table ent = new Table(dcTable);
            SelectQuery selectquery = new SelectQueryImpl(ent);
            Column selectAtt = new Column(dcTable, "*");
            selectquery.addSelectColumn(selectAtt);
            Criteria ct = new Criteria(new Column(dcTable, "CONVERSIONID"), recordid, 0);
            selectquery.setCriteria(ct);

            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
            // If no record matches, getList returns null, so the size call below throws. The catch
            // block then logs it and returns true.
            List dcList = getList(convDO.getRows(dcTable));

            for (int i = 0; i < dcList.size(); i++) {
                Row staticDCRow = (Row) dcList.get(i);
                String mapTable = (String) staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String) staticDCRow.get("MAPPEDCOLUMN");
                Iterator list = resourceDO.getRows(mapTable);
                while (list.hasNext()) {
                    Row depRow = (Row) list.next();
                    // Only a null value is replaced; an existing value, even an empty one, is kept
                    // as is.
                    Object currentValue = depRow.get(mapColumn);
                    if(currentValue == null){
                        String value = (String) staticDCRow.get("STATICVALUE");
                        // STATICVALUE is read as a String and passed through getCompatibleData
                        // with the mapped table and column before it is set.
                        depRow.set(mapColumn, MapperUtil.getCompatibleData(mapTable, mapColumn, value));
                    }
                    // updateRow runs for every visited row, including rows whose value was not
                    // replaced.
                    resourceDO.updateRow(depRow);
                }
            }
            return true;
        } catch (Exception dae) {
            logger.logp(Level.WARNING, "StaticDataConverter", "convertData", dae.getMessage(),dae);
            // Success and failure both return true, so a caller cannot tell from the result that
            // conversion failed.
            return true;
        }

    }

    private Object convertValue(Object currentValue, String sourceDataType, String destDataType) {
        Object[] param = {currentValue, sourceDataType, destDataType};
        logger.entering("StaticDataConverter", "convertValue", param);
        try {
            if (!destDataType.equals("String")) {
                return currentValue;
            }
            return currentValue.toString() + "--test";
        } finally {
            logger.exiting("StaticDataConverter", "convertValue", currentValue);
        }
    }

    /**
     * The list is created only when the first element arrives, so an empty iterator yields null
     * rather than an empty list.
     */
    public static List getList(Iterator it) {

        List retList = null;
        while (it.hasNext()) {
            if (retList == null) {
                retList = new ArrayList();
            }
            retList.add(it.next());
        }
        return retList;
    }

}
