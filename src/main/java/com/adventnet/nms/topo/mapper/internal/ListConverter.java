/*
 * Turns list-valued properties into one row per element in a mapped table of the resource
 * DataObject, following the ListConversion records for the converter row's CONVERSIONID. A row is
 * identified by the relation's RESOURCEID plus the element value. An element already present as
 * such a row is not added again. Errors are logged, and the method still returns true.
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListConverter implements DataTypeConverter
{
    private static Logger logger = Logger.getLogger(ListConverter.class.getName());

    public boolean convertData(DataObject resourceDO, HashMap prop,Row relRow,Row converterRow)
    {
        Object param[] = new Object[]{prop,relRow,converterRow,resourceDO};
        logger.entering("ListConverter","convertData",param);
        try{
            String recordid = (String)converterRow.get("CONVERSIONID");

            Criteria ct = null;

            SelectQuery selectquery = new SelectQueryImpl(new Table("ListConversion"));
            selectquery.addSelectColumn(new Column("ListConversion","*"));

            ct = new Criteria(new Column("ListConversion","CONVERSIONID"),recordid,0);
            selectquery.setCriteria(ct);
            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
            logger.log(Level.FINER,"convDO is {0}",convDO);
            Iterator tempIt = convDO.getRows("ListConversion");
            while(tempIt.hasNext())
            {
                Row staticDCRow = (Row)tempIt.next();
                String columnName=(String)staticDCRow.get("COLUMNNAME");
                // The property under COLUMNNAME must be a List. A missing one skips the record,
                // while any other type fails the cast and ends the whole conversion through the
                // catch below.
                List currList=(List)prop.get(columnName);
                if(currList==null)
                    continue;
                logger.log(Level.FINER,"CurrentList is {0}",currList);

                String mapTable = (String)staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String)staticDCRow.get("MAPPEDCOLUMN");
                for(int i=0;i<currList.size();i++){
                    Object currValue = currList.get(i);
                    ct = new Criteria(new Column(mapTable,"RESOURCEID"),relRow.get("RESOURCEID"),0);
                    ct = ct.and(new Criteria(new Column(mapTable,mapColumn),currValue,0));
                    // Example: for list [a, b] where a row for a already exists under this
                    // RESOURCEID, only the row for b is added.
                    Iterator checkIt = resourceDO.getRows(mapTable,ct);
                    if(checkIt.hasNext())
                        continue;
                    Row newRow = new Row(mapTable);
                    newRow.set(mapColumn,currValue);
                    newRow.set("RESOURCEID",relRow.get("RESOURCEID"));
                    logger.log(Level.FINER,"Adding ResourceConnection row {0} relRow {1}",new Object[]{newRow,relRow});
                    resourceDO.addRow(newRow);
                }
            }
            return true;
        }catch(Exception dae){
            logger.logp(java.util.logging.Level.WARNING, "ListConverter","convertData",dae.getMessage(),dae); 
        }

        return true;
    }
}
