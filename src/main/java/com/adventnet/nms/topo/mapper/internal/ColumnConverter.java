/*
 * Copies single property values into rows that already exist in a resource DataObject, following
 * the ColumnConversion records selected by the converter row's CONVERSIONID. Each record says
 * where to read the value in the property map and which table and column to write. Every row of
 * that table with the relation's RESOURCEID is updated in place. The method returns true whether
 * or not the copy succeeded; an exception is only logged and skips the remaining records.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColumnConverter implements DataTypeConverter
{
    private static Logger logger = Logger.getLogger(ColumnConverter.class.getName());

    public boolean convertData(DataObject resourceDO, HashMap prop,Row relRow,Row converterRow)
    {
        try{
            String recordid = (String)converterRow.get("CONVERSIONID");

            Criteria ct = null;

            SelectQuery selectquery = new SelectQueryImpl(new Table("ColumnConversion"));
            selectquery.addSelectColumn(new Column("ColumnConversion","*"));

            ct = new Criteria(new Column("ColumnConversion","CONVERSIONID"),recordid,0);
            selectquery.setCriteria(ct);
            DataObject convDO = MapperUtil.getFromCachedPersistence(selectquery);

            Iterator tempIt = convDO.getRows("ColumnConversion");
            while(tempIt.hasNext())
            {
                Row staticDCRow = (Row)tempIt.next();
                Object currValue=null;
                Object rowName = staticDCRow.get("ROWNAME");
                String columnName=(String)staticDCRow.get("COLUMNNAME");
                // Without ROWNAME the value is the property itself. With ROWNAME, the property
                // must be a Row that holds COLUMNNAME, otherwise the record is skipped.
                if (rowName == null) {
                    currValue=prop.get(columnName);
                }
                else {
                    Row currRow = (Row)prop.get(rowName);
                    if (currRow == null) {
                        continue;
                    }
                    if(!currRow.getColumns().contains(columnName)){
                        logger.log(Level.FINER,"columnName not found");
                        continue;
                    }
                    currValue=currRow.get(columnName);
                }
                // A null value falls back to the OTHERCOLUMNNAME property, read straight from the
                // map; if that is also missing, the record writes nothing.
                if (currValue == null) {
                    Object colName = staticDCRow.get("OTHERCOLUMNNAME");
                    if (colName == null) {
                        continue;
                    }
                    currValue = prop.get(colName);
                    if (currValue == null) {
                        continue;
                    }
                }

                String mapTable = (String)staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String)staticDCRow.get("MAPPEDCOLUMN");
                ct = new Criteria(new Column(mapTable,"RESOURCEID"),relRow.get("RESOURCEID"),0);
                boolean nullCheck = ((Boolean)staticDCRow.get("NULLCHECK")).booleanValue();
                String nullValue = (String)staticDCRow.get("NULLVALUE");
                for(Iterator list = resourceDO.getRows(mapTable,ct);list.hasNext();) {
                    Row depRow = (Row)list.next();
                    // With NULLCHECK set, only rows whose column is null or equals NULLVALUE are
                    // overwritten. Example: with NULLVALUE "unknown", a column holding "unknown"
                    // or null is replaced but "eth0" is kept; with NULLVALUE null, only null
                    // columns change.
                    if(nullCheck==true && depRow.get(mapColumn)!=null && (nullValue==null || !depRow.get(mapColumn).equals(nullValue)))
                    {
                        continue;
                    }
                    depRow.set(mapColumn,currValue);
                    resourceDO.updateRow(depRow);
                }
            }
        }catch(Exception dae){
            logger.logp(java.util.logging.Level.WARNING, "ColumnConverter","convertData",dae.getMessage(),dae);
        }

        return true;
    }
}
