/*
 * A record holding the outcome of a protocol call: a status code, a result record and an error
 * record, plus a name and short description.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

public class ResponseRecord implements Record
{
  /**
   * The status codes are plain ints, and setStatus and the constructor accept any value without
   * checking it against these three.
   */
  public static final int SUCCESS = 1;
  public static final int PARTIAL = 2;
  public static final int ERROR = 3;
  /**
   * The status defaults to ERROR, so a record built with the no-argument constructor reports
   * failure until setStatus is called.
   */
  private int status = ERROR;
  private Record resultRecord = null;
  private Record errorRecord = null;
  /**
   * The name and description stay null unless set, because neither constructor assigns them.
   */
  private String recordName = null;
  private String description = null;
  
  public ResponseRecord()
  {  
  }

  public ResponseRecord(int status, Record resultRecord, Record errorRecord)
  {
    this.status = status;
    this.resultRecord = resultRecord;
    this.errorRecord = errorRecord;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
  
  public int getStatus()
  {
    return status;
  }
  
  public void setResultRecord(Record resultRecord)
  {
    this.resultRecord = resultRecord;
  }
  
  public Record getResultRecord()
  {
    return resultRecord;
  }
  
  public void setErrorRecord(Record errorRecord)
  {
    this.errorRecord = errorRecord;
  }
  
  public Record getErrorRecord()
  {
    return errorRecord;
  }
  
  public void setRecordName(String recordName)
  {
    this.recordName = recordName;
  }
  
  public String getRecordName()
  {
    return recordName;
  }
  
  public void setRecordShortDescription(String description)
  {
    this.description = description;
  }
  
  public String getRecordShortDescription()
  {
    return description;
  }

  /**
   * equals compares by identity only, so instances cannot be found in hash sets or
   * lists by value.
   */
  public boolean equals(Object other)
  {
    return this == other;
  }

  public int hashCode()
  {
    // A constant hash keeps equal objects, which here means the same instance, hashing equally,
    // but every instance falls into one hash bucket.
    return -1;
  }

  public Object clone() throws CloneNotSupportedException
  {
    return null;
  }

}
