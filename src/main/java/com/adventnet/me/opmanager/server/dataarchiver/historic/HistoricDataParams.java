/*
 * Carries the settings of one historic data export between callers. These are the lookup and
 * target table, the time range, and the column name and data type, plus optional criteria, file
 * location and name, query text and a flag for updating the database. All values are stored
 * exactly as given, with no parsing or checks, and fields that no constructor sets stay null until
 * their setter is called.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import java.util.Properties;

public class HistoricDataParams {
    private String lookUpTable = null;
    private String targetTable = null;
    private String columnName = null;
    private String dataType = null;
    private String criteriaString = null;
    private String startTime = null;
    private String endTime = null;
    private String fileLocation = null;
    private String fileName = null;
    /**
     * Starts as true, and only setDBUpdate changes it.
     */
    private boolean dbUpdate = true;
    private String query = null;

    /**
     * Reads column name and data type from DumpHistoricDataUtil.getLookUpTableProperties using the
     * COLUMNNAME and DATATYPE keys. When that returns null both fields stay null, and a key
     * missing from the properties also leaves its field null.
     */
    public HistoricDataParams(String lookUpTable, String targetTable, String startTime, String endTime) {
            setLookUpTable(lookUpTable);
            setTargetTable(targetTable);
            setStartTime(startTime);
            setEndTime(endTime);
            Properties prop = DumpHistoricDataUtil.getLookUpTableProperties(lookUpTable);
            if (prop != null) {
                setColumnName(prop.getProperty(HistoricDataConstants.NAME_COLUMN));
                setDataType(prop.getProperty(HistoricDataConstants.TYPE_COLUMN));
            }
        }
    /**
     * Takes column name and data type directly, so no lookup-table properties are read; note that
     * the argument order puts dataType before columnName.
     */
    public HistoricDataParams(String lookUpTable, String targetTable, String startTime, String endTime, String dataType, String columnName) {
            setLookUpTable(lookUpTable);
            setTargetTable(targetTable);
            setStartTime(startTime);
            setEndTime(endTime);
            setColumnName(columnName);
            setDataType(dataType);
        }
    public void setLookUpTable(String lookUpTable)
        {
            this.lookUpTable = lookUpTable;
        }

    public String getLookUpTable()
        {
            return lookUpTable;
        }

    public void setTargetTable(String targetTable)
        {
            this.targetTable = targetTable;
        }

    public String getTargetTable()
        {
            return targetTable;
        }

    public void setColumnName(String columnName)
        {
            this.columnName = columnName;
        }

    public String getColumnName()
        {
            return columnName;
        }

    public void setDataType(String dataType)
        {
            this.dataType = dataType;
        }

    public String getDataType()
        {
            return dataType;
        }


    public void setCriteriaString(String criteriaString)
        {
            this.criteriaString = criteriaString;
        }

    public String getCriteriaString()
        {
            return criteriaString;
        }

    /**
     * Start and end times are kept as the strings passed in, and nothing checks that the start
     * comes before the end.
     */
    public void setStartTime(String startTime)
        {
            this.startTime = startTime;
        }

    public String getStartTime()
        {
            return startTime;
        }

    public void setEndTime(String endTime)
        {
            this.endTime = endTime;
        }

    public String getEndTime()
        {
            return endTime;
        }

    public void setFileLocation(String fileLocation)
        {
            this.fileLocation = fileLocation;
        }

    public String getFileLocation()
        {
            return fileLocation;
        }

    public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

    public String getFileName()
        {
            return fileName;
        }

    public void setDBUpdate(boolean dbUpdate)
    {
        this.dbUpdate = dbUpdate;
    }

    public boolean getDBUpdate()
        {
            return dbUpdate;
        }

    public void setQuery(String query)
        {
            this.query = query;
        }
    public String getQuery()
        {
            return query;
        }    


}
