package com.adventnet.wifi.mediation.relational;

import com.adventnet.wifi.mediation.beans.AbstractBean;

/**
 * One configuration request for a device: the name of the template to run and the rows its
 * tables are filled with, with the bean the request was built from.
 */
public class ConfigOperation {
    private final String name;
    private final DataObject dataObject;
    private AbstractBean bean;

    public ConfigOperation(String name, DataObject dataObject) {
        this.name = name;
        this.dataObject = (dataObject == null) ? new DataObject() : dataObject;
    }

    /** The template name. */
    public String getName() {
        return name;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public void setBean(AbstractBean bean) {
        this.bean = bean;
    }

    public AbstractBean getBean() {
        return bean;
    }

    public String toString() {
        return "ConfigOperation " + name + " " + dataObject;
    }
}
