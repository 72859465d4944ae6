package com.adventnet.wifi.mediation.relational;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Row corresponds to a row of a table in the DB world: a table name and its column values, kept
 * in the order the columns were first set. It holds one entry of an SNMP walk, a parsed device
 * reply or the values a template is filled with.
 **/
public class Row implements Cloneable {
    private String tableName;
    private LinkedHashMap values = new LinkedHashMap();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Sets the column value; a new column is appended after the existing ones.
     **/
    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }

    /**
     * Removes the column with its value.
     **/
    public void remove(String column) {
        values.remove(column);
    }

    public void clear() {
        values.clear();
    }

    /**
     * @return names of the columns set in this row, in the order they were set
     **/
    public List getColumns() {
        return new ArrayList(values.keySet());
    }

    public boolean isColumnPresent(String column) {
        return values.containsKey(column);
    }

    /**
     * Copies every column value of the given row into this row; the table name stays.
     **/
    public void copyValues(Row row) {
        if (row == null) {
            return;
        }
        values.putAll(row.values);
    }

    /**
     * @return the value as it is when it is a String, else null
     **/
    public String getString(String column) {
        Object value = values.get(column);
        if (value == null) {
            return null;
        }
        return (value instanceof String) ? (String) value : value.toString();
    }

    /**
     * @return the value converted to its text, or null when the column has no value
     **/
    public String getAsString(String column) {
        Object value = values.get(column);
        return (value == null) ? null : String.valueOf(value);
    }

    /**
     * @return the value as an int; a number held as text is parsed, no value gives 0
     **/
    public int getInt(String column) {
        Integer value = getInteger(column);
        return (value == null) ? 0 : value.intValue();
    }

    public Integer getInteger(String column) {
        Object value = values.get(column);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return Integer.valueOf(((Number) value).intValue());
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        return Integer.valueOf(text);
    }

    public Long getLong(String column) {
        Object value = values.get(column);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return Long.valueOf(((Number) value).longValue());
        }
        return Long.valueOf(value.toString().trim());
    }

    /**
     * @return the value as a long; no value gives 0
     **/
    public long getPrimLong(String column) {
        Long value = getLong(column);
        return (value == null) ? 0L : value.longValue();
    }

    public float getPrimFloat(String column) {
        Object value = values.get(column);
        if (value == null) {
            return 0f;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return Float.parseFloat(value.toString().trim());
    }

    /**
     * @return the value as a boolean; text "true" (any case) or a non-zero number is true
     **/
    public boolean getBoolean(String column) {
        Object value = values.get(column);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return Boolean.valueOf(value.toString().trim()).booleanValue();
    }

    /**
     * @return a new row of the same table holding the same column values
     **/
    public Object clone() {
        Row clone = new Row(tableName);
        clone.values.putAll(values);
        return clone;
    }

    public String toString() {
        return tableName + " " + values;
    }
}
