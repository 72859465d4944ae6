/*
 * Mapped record holding one entry each under the keys Name, Type and Value. The Name and Type
 * getters cast to String, so a non-String put there directly makes them fail.
 */
package com.adventnet.protocol.connector.cci;

public class DataRecord extends CciMappedRecord {

    public DataRecord()
    {
        super();
    }

    public void setName(String name)
    {
        put("Name",name);
    }

    public String getName()
    {
        return (String)get("Name");
    }

    public void setType(String type) {

        put("Type",type);
    }

    public String getType() {

        return (String)get("Type");
    }

    public void setValue(Object o) {

        put("Value",o);
    }

    public Object getValue() {

        return get("Value");
    }
}
