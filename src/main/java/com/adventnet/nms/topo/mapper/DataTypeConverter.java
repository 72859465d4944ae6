/*
 * Contract for mapper steps that write converted property values into a resource DataObject.
 */
package com.adventnet.nms.topo.mapper;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

public interface DataTypeConverter
{
    public boolean convertData(DataObject resourceDO, HashMap prop,Row relRow,Row converterRow)throws MapperException;
}
