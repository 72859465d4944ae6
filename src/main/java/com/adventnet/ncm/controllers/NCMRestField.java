/*
 * Describes one input parameter of a REST-based controller and turns a list of them into plain
 * maps for a client. Each instance holds a name, label, category, data type, order and flags, plus
 * an optional default value, dependency, options and details. The constructors fill omitted
 * arguments with defaults one step at a time until the full constructor stores them.
 * getFieldsAsList reads each field through its getters and emits one map per field, leaving out
 * the three optional structures when they are null.
 */
package com.adventnet.ncm.controllers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NCMRestField
{
    /**
     * getFieldsAsList sends the constant's name, not its index, under the category key, so
     * renaming a constant changes the output.
     */
    public enum Categories {
        COLOR,
        VALUE,
        LIST,
        JSON,
        ARRAY
    }
    /**
     * Sent by name under the dataType key, in the same way as Categories.
     */
    public enum DataTypes {
        STRING,
        STATUS,
        SWITCH,
        OPTION,
        PASSWORD,
        MULTISELECT,
        TEXTAREA,
        TAG
    }
    /**
     * Sent as paramName; the controller below uses the same string as the key it reads from its
     * connection parameters.
     */
    private String name;
    private String displayName;
    private Categories category;
    private DataTypes dataType;
    /**
     * Passed through unchanged as paramOrder; nothing here keeps it unique or positive.
     */
    private int paramOrder;
    private boolean isUserInput;
    private String defaultValue;
    /**
     * This and the next two maps may be null, and getFieldsAsList then leaves their keys out
     * entirely rather than sending null.
     */
    private JSONObject dependency;
    private HashMap<String, String> options;
    private HashMap<String, String> details;
    private boolean isSensitive;
    private boolean isMandatory;
    /**
     * Builds a new list with one map per field, in input order; an empty input yields an empty
     * list. Category and dataType must be non-null because toString is called on them, and
     * isMandatory is emitted under the key required. The maps hold the field's own dependency,
     * options and details objects, so later changes to those objects show through.
     */
    public static Object getFieldsAsList(ArrayList<NCMRestField> fields)
    {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (NCMRestField field: fields) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("paramName", field.getName());
            map.put("paramDisplayName", field.getDisplayName());
            map.put("category", field.getCategory().toString());
            map.put("dataType", field.getDataType().toString());
            map.put("paramOrder", field.getParamOrder());
            map.put("isUserInput", field.isUserInput());
            map.put("defaultValue", field.getDefaultValue());
            if(field.getDependency() != null)
            {
                map.put("dependency", field.getDependency());
            }
            if(field.getOptions() != null)
            {
                map.put("options", field.getOptions());
            }
            if(field.getDetails() != null)
            {
                map.put("details", field.getDetails());
            }
            map.put("isSensitive", field.isSensitive());
            map.put("required", field.isMandatory());
            list.add(map);
        }
        return list;
    }
    /**
     * Stores every argument as given, without copying the maps or the JSON object; every other
     * constructor ends up here.
     */
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isUserInput, String defaultValue, JSONObject dependency, HashMap<String, String> options, HashMap<String, String> details, boolean isMandatory) {
        this.name = name;
        this.displayName = displayName;
        this.category = category;
        this.dataType = dataType;
        this.paramOrder = paramOrder;
        this.isSensitive = isSensitive;
        this.isUserInput = isUserInput;
        this.defaultValue = defaultValue;
        this.dependency = dependency;
        this.options = options;
        this.details = details;
        this.isMandatory = isMandatory;
    }
    /**
     * Shortest form, with isMandatory defaulting to true. Traced through the chain, new
     * NCMRestField("userId", "User ID", VALUE, STRING, 1) ends with isSensitive false, isUserInput
     * true, isMandatory true, and a null default value, dependency, options and details.
     */
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder) {
        this(name, displayName, category, dataType, paramOrder, true);
    }
    /**
     * Defaults isSensitive to false and keeps the caller's isMandatory.
     */
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, false, isMandatory);
    }

    /**
     * Defaults isUserInput to true; the two booleans are isSensitive then isMandatory, so (..., 2,
     * true, true) makes a sensitive, mandatory field.
     */
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, isSensitive, true, isMandatory);
    }
    /**
     * This and the next three constructors each add one argument and pass null for the next one,
     * in the order defaultValue, dependency, options, details.
     */
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isUserInput, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, isSensitive, isUserInput, null, isMandatory);
    }
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isUserInput, String defaultValue, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, isSensitive, isUserInput, defaultValue,  null, isMandatory);
    }
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isUserInput, String defaultValue, JSONObject dependency, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, isSensitive, isUserInput, defaultValue, dependency, null, isMandatory);
    }
    public NCMRestField(String name, String displayName, Categories category, DataTypes dataType, int paramOrder, boolean isSensitive, boolean isUserInput, String defaultValue, JSONObject dependency, HashMap<String, String> options, boolean isMandatory) {
        this(name, displayName, category, dataType, paramOrder, isSensitive, isUserInput, defaultValue, dependency, options, null, isMandatory);
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Categories getCategory() {
        return category;
    }

    public void setCategory(Categories category) {
        this.category = category;
    }

    public DataTypes getDataType() {
        return dataType;
    }

    public void setDataType(DataTypes dataType) {
        this.dataType = dataType;
    }

    public int getParamOrder() {
        return paramOrder;
    }

    public void setParamOrder(int paramOrder) {
        this.paramOrder = paramOrder;
    }

    public boolean isUserInput() {
        return isUserInput;
    }

    public void setUserInput(boolean userInput) {
        isUserInput = userInput;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public JSONObject getDependency() {
        return dependency;
    }

    public void setDependency(JSONObject dependency) {
        this.dependency = dependency;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this field and any map
     * getFieldsAsList already built from it.
     */
    public HashMap<String, String> getOptions() {
        return options;
    }

    public void setOptions(HashMap<String, String> options) {
        this.options = options;
    }

    public HashMap<String, String> getDetails() {
        return details;
    }

    public void setDetails(HashMap<String, String> details) {
        this.details = details;
    }

    public boolean isSensitive() {
        return isSensitive;
    }

    public void setSensitive(boolean sensitive) {
        isSensitive = sensitive;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    /**
     * Lists every property except isMandatory, under the label NCMRESTField.
     */
    @Override
    public String toString() {
        return "NCMRESTField{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", category='" + category + '\'' +
                ", dataType='" + dataType + '\'' +
                ", paramOrder=" + paramOrder +
                ", isUserInput=" + isUserInput +
                ", defaultValue='" + defaultValue + '\'' +
                ", dependency=" + dependency +
                ", options=" + options +
                ", details=" + details +
                ", isSensitive=" + isSensitive +
                '}';
    }
}
