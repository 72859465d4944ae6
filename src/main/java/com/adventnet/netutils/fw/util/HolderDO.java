/*
 * Groups Row objects in memory by the table name each row reports, keeping each table's rows in
 * insertion order, and exposes them through the DataObject interface. addRow files a row under its
 * table, size and getRows(String) read a table's list back, containsTable reports whether a table
 * holds any rows, and toString prints the whole map; every other DataObject operation in the class
 * throws a RuntimeException, so callers must stick to these. All of them share the one tableMap,
 * and size and getRows store an empty list for a table they have not seen before. No database
 * access or validation takes place, and rows are held as passed in.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DODataCloneHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Implements Cloneable so that clone() can call Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class HolderDO implements DataObject, Cloneable {

    /**
     * Maps a table name to a LinkedList of the Row objects added under it, in the order they were
     * added. Raw types are used, so every read casts the value back to List.
     */
    Map tableMap;

    /**
     * Starts with an empty map, so every table begins with no rows and containsTable returns false
     * for any name.
     */
    public HolderDO() {
        tableMap = new HashMap();
    }

    /**
     * Object.clone makes a shallow copy: the returned holder refers to the same tableMap and the
     * same row lists, so a row added through either object shows up in both. The catch turns the
     * checked exception into an unchecked one to fit the signature; while the class implements
     * Cloneable, super.clone does not throw it.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ce) {
            throw new RuntimeException(ce);
        }
    }

    @Override
    public void addRow(final Row row) throws DataAccessException {
        String tableName= row.getTableName();
        List dataList = (List) tableMap.get(tableName);
        if (dataList == null) {
            dataList = new LinkedList();
            tableMap.put(tableName, dataList);
        }
        dataList.add(row);
    }

    @Override
    public int size(final String table) {
        String tableName = table;
        List dataList = (List) tableMap.get(tableName);
        if (dataList == null) {
            dataList = new LinkedList();
            tableMap.put(tableName, dataList);
        }
        return dataList.size();
    }

    @Override
    public Iterator getRows(final String table) throws DataAccessException {
        String tableName = table;
        List dataList = (List) tableMap.get(tableName);
        if (dataList == null) {
            dataList = new LinkedList();
            tableMap.put(tableName, dataList);
        }
        return dataList.iterator();
    }

    @Override
    public boolean containsTable(String table) throws DataAccessException {
        String tableName = table;
        List dataList = (List) tableMap.get(tableName);
        if (dataList == null || dataList.size() == 0) {
            return false;
        }
        return true;
    }

    public Object getValue(final String table, final String column, final Row row, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Object getValue(final String table, final int columnIndex, final Row row, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Iterator getRows(final String table, final Row row, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Iterator getRows(final String table, final Criteria criteria, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Row getRow(final String table, final Row row, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Row getFirstRow(final String table, final Row row, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getRow(final String table, final Criteria criteria, final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Object getValue(final String table, final String column, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Object getValue(final String table, final int columnIndex, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Iterator getRows(final String table, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void deleteRowsIgnoreFK(final String table, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void deleteRows(final String table, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getRow(final String table, final Criteria criteria) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getFirstRow(final String table) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getRow(final String table) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public DataObject getDataObject(final List list, final Row row) throws DataAccessException{
      throw new RuntimeException("Not Implemented");
    }

    @Override
    public void set(final String table, final String column, final Object obj) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void set(final String table, final int columnIndex, final Object obj) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void merge(final DataObject dataObject) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Object getValue(final String table, final String column, final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Object getValue(final String table, final int columnIndex, final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Iterator getRows(final String table, final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public DataObject diff(final DataObject dataObject) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void deleteRowsIgnoreFK(final String table, final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void deleteRows(final String table, final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void append(DataObject dataObject) throws DataAccessException{
       throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getFirstRow(final String table, final Row row) throws DataAccessException{
       throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getRow(final String table, final Row row) throws DataAccessException{
       throw new RuntimeException("Not Implemented");
    }

    @Override
    public void updateRow(final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row findRow(final Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }


    public void deleteRowIgnoreFK(Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void deleteRow(Row row) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public Iterator get(String table, int columnIndex) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Object getFirstValue(final String table, final int columnIndex) throws DataAccessException {
        throw new RuntimeException("Not Implemented");
    }

    public boolean removeJoin(Join join){
        throw new RuntimeException("Not Implemented");
    }

    public boolean hasJoin(Join join){
        throw new RuntimeException("Not Implemented");
    }

    public void addJoin(final Join join) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public void validate() throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public boolean isValidated(){
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public boolean isEmpty(){
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public List getTableNames() throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Iterator get(String table, String column) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Object getFirstValue(final String table, final String column) throws DataAccessException{
        throw new RuntimeException("Not Implemented");
    }

    public List getOperations() {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String toString() {
        return tableMap.toString();
    }

    public void updateBlindly(Row row) {
        throw new RuntimeException("Not Implemented");
    }

    public void sortRows(String tableAlias, SortColumn... sortCols)
    {
        throw new RuntimeException("Not Implemented");
    }

    public DataObject dataClone()
            throws IllegalArgumentException, DataAccessException, MetaDataException
    {
        throw new RuntimeException("Not Implemented");
    }

    public DataObject dataClone(DODataCloneHandler cloneHandler)
            throws IllegalArgumentException, DataAccessException, MetaDataException
    {
        throw new RuntimeException("Not Implemented");
    }

    public DataObject diff(DataObject dataObject, boolean flag)
            throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Iterator<Row> getAddedRows(String table)
    {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public DataObject getDataObject(String table, Criteria criteria)
            throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Iterator<Row> getDeletedRows(String table)
    {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public Row getLastRow(String table) throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Stream<Row> getRowsAsStream(String table) throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Stream<Row> getRowsAsStream(String table, Row row)
            throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Stream<Row> getRowsAsStream(String table, Criteria criteria)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    public Stream<Row> getRowsAsStream(String table, Row row, Join join)
            throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }

    public Stream<Row> getRowsAsStream(String table, Criteria criteria, Join join)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    public Iterator<Row> getUpdatedRows(String table)
    {
        throw new RuntimeException("Not Implemented");
    }

    public void merge(DataObject dataObject, boolean flag)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    @Override
    public void set(String table, String column, Object value, Criteria criteria)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    public void set(String table, int columnIndex, Object value, Criteria criteria)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    public void set(String table, String column, Object value, Row row)
            throws DataAccessException
    {
       throw new RuntimeException("Not Implemented");
    }

    public void set(String table, int columnIndex, Object value, Row row)
            throws DataAccessException
    {
        throw new RuntimeException("Not Implemented");
    }
}
