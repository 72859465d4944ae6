/*
 * Purges raw flow tables from the product database. For each meta table it reads LOOKUP_TABLENAME
 * values, optionally filtered by device IDs and an end-time cutoff, then deletes the matching meta
 * rows and drops the named tables. main needs a fixed order: getDBDetails fills the connection
 * settings, loadRawMetaTablesDetails fills the shared static vectors and map, counters and start
 * time are set, and enableConst prepares the database. Five worker threads then drain the lists in
 * parallel, each on its own connection from getMssqlConn, and report progress through a
 * synchronized method that updates shared static counters. After all workers are joined,
 * disableConst restores constraints and a summary is printed and logged.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.mfw.ConsoleOut;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class DropRawTablesMssql {

	/**
	 * Connection settings keyed CONURL, DRIVER, USER and PASSWORD; getDBDetails fills it and
	 * getMssqlConn reads it on every connect, so it must be filled before any database call.
	 */
	private static Hashtable dbHash = new Hashtable();
    /**
     * Set from a substring of the connection URL; getMssqlConn retries only when this is
     * "postgres", so the default also decides retry behaviour when the URL contains neither
     * marker.
     */
    private static String dbType = "postgres";
    
	/**
	 * Default comma list of meta tables, each holding rows whose LOOKUP_TABLENAME names a raw
	 * table to drop.
	 */
	private static final String NFA_DEFAULT_RAW_TABLES = "RawMetaTable,MEDIANET_MetaTable,APPFLOW_MetaTable,ArtFlow_MetaTable,QoSFlow_MetaTable,QoSDrop_MetaTable," +
														"UrlFlow_MetaTable,WLCFlow_MetaTable"; 
	
	/**
	 * The list actually queried; main replaces it with a non-empty fourth argument, and
	 * getDBDetails reads the Raw_MetaTable property only when it is empty.
	 */
	private static String rawTblNames = NFA_DEFAULT_RAW_TABLES;
	/**
	 * Single meta table passed by the four threads that split the RawMetaTable names between them.
	 */
	private static String[] strConOne = {"RawMetaTable"};
	/**
	 * Index 0 is RawMetaTable, which the four split threads handle; loadRawMetaTablesDetails and
	 * RawTblsThread start at index 1, so the fifth thread takes the remaining meta tables one
	 * after another.
	 */
	private static String[] strConTwo = {"RawMetaTable", "MEDIANET_MetaTable", "APPFLOW_MetaTable","ArtFlow_MetaTable", "QoSFlow_MetaTable", "QoSDrop_MetaTable","UrlFlow_MetaTable"
											, "WLCFlow_MetaTable"};
						
    
    /**
     * Total lookup names found, set at the end of loadRawMetaTablesDetails; it is the denominator
     * of the progress percentage.
     */
    private static int overallLength;
    /**
     * Tables processed so far, raised in steps of 1 or 3 as dropTable finishes each batch.
     */
    private static  int fileCount;
    /**
     * Tables still to process; it starts at overallLength and falls by the same steps as
     * fileCount.
     */
    private static  int tableLength;
    /**
     * Database type code from args[0]: 0 sets ispgsql in enableConst, 1 runs the SQL Server
     * procedures, and 2 toggles the FOREIGN_KEY_CHECKS session variable.
     */
    private static int dpTypeVal;
    /**
     * Also names the log file in entryToLog, so every entry of one run goes to one file once
     * setStartTime has run.
     */
    private static long startTime;
    private static int percentage;  
    private static long sizeOfDeletedTables;
    /**
     * Cached SERVERPROPERTY('EngineEdition') value; -1 means not yet known or the query failed.
     */
    private static int isAzureDB = -1;
    
	/**
	 * Queries the engine edition only while the cache is -1. If the query fails, the cache stays
	 * -1, so the next call queries again, and this call returns false.
	 */
	public static boolean isAzureDB() {
	    java.sql.Connection conn = null;
	    java.sql.Statement stmt = null;
	    ResultSet rs = null;
		
		if (isAzureDB == -1) {
			try {
				conn = getMssqlConn();
				stmt = conn.createStatement();
				// SERVERPROPERTY is a SQL Server function; on another database the query throws
				// and the catch leaves the cache at -1.
				rs = stmt.executeQuery("SELECT SERVERPROPERTY('EngineEdition') AS EngineEdition;");
				if (rs.next()) {
					isAzureDB = rs.getInt(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
                if (rs != null) {
                	try {
                		rs.close();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                if (stmt != null) {
                	try {
                		stmt.close();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                if (conn != null) {
                	try {
                		conn.close();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
            }
			//5 is used for -> AZURE SQL INSTANCE
			//8 is used for -> AZURE SQL MANAGED INSTANCE
			ConsoleOut.println("isAzureDB value =" + isAzureDB + " (5 - Azure SQL Instance, 8 - Azure SQL Managed Instance and -1 - Not an Azure DB)");
		}
		return isAzureDB == 5 || isAzureDB == 8;
	}
    
    private static void increaseCount(int inc) {
        fileCount = fileCount + inc;
    }

    private static void decreaseTableLength(int dec) {
        tableLength = tableLength - dec;

    }

    private static void setTableLength() {
        tableLength = overallLength;
    }
    /**
     * Writes the first log entry right after setting startTime, so it lands in the file named by
     * this run's start time.
     */
    private static void setStartTime() {
        startTime = System.currentTimeMillis();
        entryToLog("RawCleanUP patch file executed");

    }

    /**
     * Called by every worker thread; it is synchronized so that fileCount and tableLength are
     * updated together. The average time per table is taken after fileCount is increased, so it
     * covers every table finished so far.
     */
    private static synchronized void getDeletingPercentage(int incCount_DelFile) {
        double timedouble;
        int percentage;
        String content;
        String finishTime;
        // Worked example: overallLength 10 and a first batch of 3 finishing after 6000 ms gives
        // fileCount 3, an average of 2000 ms, 30%, tableLength 7, and 7 × 2 = 14 seconds
        // remaining.
        increaseCount(incCount_DelFile);
        timedouble = (double)(System.currentTimeMillis() - startTime) / fileCount;
        double percnt = (double)fileCount / overallLength * 100;
        percentage = (int)percnt;
        decreaseTableLength(incCount_DelFile);
        // Remaining seconds are the tables left times the average seconds per finished table, so
        // the estimate changes as batch times vary.
        double toc = tableLength * (timedouble / 1000);
        finishTime = convertTime(toc);
        content = String.valueOf(percentage) + "%";
        // The carriage return rewrites the same console line, and the trailing spaces from
        // convertTime clear any longer text left from the previous update.
        ConsoleOut.print("\rDeleting--------- : " + content + (tableLength != 0 ? "  ;   Time remaining:" + finishTime : ""));
    }

    /**
     * Formats seconds for display. Worked examples: 90 gives "1 Min 30 Sec"; 3725 gives "1 Hr 2
     * Min" with the seconds dropped; 12.34 gives "12.3Sec". The trailing padding overwrites older
     * text on a line rewritten with a carriage return.
     */
    private static String convertTime(double time) {
        String finishTime;

        if (time >= 60 && time < 3600) {
            int min = (int)(time / 60);
            int sec = (int)(time - (min * 60));
            finishTime = String.valueOf(min) + " Min " + String.valueOf(sec) + " Sec                                                ";
        } else if (time >= 3600) {
            int hrs = (int)(time / 3600);
            int min = (int)((time - (hrs * 3600)) / 60);
            finishTime = String.valueOf(hrs) + " Hr " + String.valueOf(min) + " Min                                                 ";
        } else {
            finishTime = String.valueOf(new DecimalFormat(".#").format(time)) + "Sec                                                 ";
        }
        return finishTime;
    }

    /**
     * Runs after all workers are joined, so fileCount is final; elapsed milliseconds are divided
     * by 1000.0 because convertTime expects seconds.
     */
    private void getDeletedDetails() {
         ConsoleOut.print("                                                           \n");
         ConsoleOut.println("Deleted Table Details Available in RawCleanUp_*.txt ");
         ConsoleOut.println("No of Tables Deleted : " +fileCount+"  Time Taken  : " +convertTime(((System.currentTimeMillis()-startTime)/1000.0)));
         entryToLog(String.valueOf(fileCount) + " Tables Dropped");
         entryToLog("RawCleanUp Patch File Execution Completed");
     }
    /**
     * Opens the shared static connection and leaves it open for disableConst to reuse and close,
     * so the two must run as a pair in that order. Case 0 changes nothing in the database but sets
     * ispgsql, which dropTable and getCstoreTables read, so this must run before the workers
     * start.
     */
    private static void enableConst(){
    	java.sql.Statement stmt = null;
	     try {
	    	 connection = getMssqlConn();
	         stmt = connection.createStatement();
             switch (dpTypeVal) {
               case 0:
               	ispgsql = true;
                   break;
                   
               case 1:
            	   // On Azure, a named procedure receives the fixed default meta table list rather
            	   // than rawTblNames; otherwise sp_MSforeachtable turns off constraint checks and
            	   // triggers on every table, so the deletes and drops run without them firing.
            	   if(isAzureDB()) {
            		stmt.execute("exec sp_disableConstraints @TableNames = 'RawMetaTable,MEDIANET_MetaTable,APPFLOW_MetaTable,ArtFlow_MetaTable,QoSFlow_MetaTable,QoSDrop_MetaTable" +
            				",UrlFlow_MetaTable,WLCFlow_MetaTable'");
            	   }else {
            		stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'");
                   	stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? DISABLE TRIGGER ALL'");
            	   }
               	break;
               case 2:
            	   // This session setting applies only to the shared static connection; each
            	   // per-thread connection that does the drops sets it for itself.
            	   stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
            	   break;
             }
         } catch (Exception e) {
             e.printStackTrace();
         } 
    }
    /**
     * Reverses enableConst on the same shared connection, then closes the statement and the
     * connection in finally. Case 0 has nothing to restore, because PostgreSQL triggers are
     * toggled around each delete in deletePGSQLTable.
     */
    private static void disableConst(){
        java.sql.Statement stmt = null;
        try{
      	 stmt = connection.createStatement();
       try 
       {
           if (connection != null) { 
        	 switch (dpTypeVal) {
             case 1:
          	   if(isAzureDB()) {
              		stmt.execute("exec sp_enableConstraints @TableNames = 'RawMetaTable,MEDIANET_MetaTable,APPFLOW_MetaTable,ArtFlow_MetaTable,QoSFlow_MetaTable,QoSDrop_MetaTable" +
              				",UrlFlow_MetaTable,WLCFlow_MetaTable'");
              	   }else {
                  	// Triggers come back before constraints, the reverse of the order in
                  	// enableConst. CHECK CONSTRAINT without WITH CHECK re-enables checking for new
                  	// rows without revalidating existing ones.
                  	stmt.executeUpdate("exec sp_msforeachtable 'ALTER TABLE ? ENABLE TRIGGER ALL'");
                  	stmt.executeUpdate("exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'");
              	   }
                 	break;
             case 2:
          	   stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 1");
          	   break;
        	 }
           }
       }
       catch (Exception eee) {
    	    eee.printStackTrace();
       }
    	} catch (Exception ex1)
    	{
    		ex1.printStackTrace();
    	}finally{
    		try{
    			if(stmt != null ){
     		   stmt.close();
     	   }
     	   if(connection != null)
     	   {
     		   connection.close();
     	   }
     	   } catch(Exception ignored) {
     		   
     	   }
    	}
     }
    


	/**
	 * Walks rTblList in batches of three: when names j, j+1 and j+2 exist, all three go together
	 * and j advances by two more; a tail of one or two names goes singly. With 5 names, the
	 * batches are [0,1,2], [3] and [4]. Each batch deletes its rows from meta table tbls, drops
	 * the tables in one comma-joined statement, and then advances progress by the batch size.
	 */
	public void dropTable(String tbls, Vector rTblList,int dbTypeVal, java.sql.Statement stmt, boolean isCstore){
		 String dropTblSql="";
		
		try {
			for  (int j=0;j<rTblList.size();j++) {
				String tblName=(String)rTblList.get(j);
				String tblName2="";
				String tblName3="";
				String mul = "";
				int incCount_DelFile = 1;
				if(j+2<rTblList.size()){
					tblName2=(String)rTblList.get(j+1);
					tblName3=(String)rTblList.get(j+2);
					incCount_DelFile = 3;
					mul=","+tblName2+","+tblName3;
					j=j+2;
				}
	

				// getRawMetaTblList lowercases the names, so comparing them with
				// LOWER(LOOKUP_TABLENAME) matches rows whatever case is stored.
				StringBuilder delQuery=new StringBuilder(" delete from ").append(tbls).append(" where LOWER(LOOKUP_TABLENAME) in ('").append(tblName).append("'");
				if(tblName2 !=""){
					delQuery.append(",'"+tblName2+"','"+tblName3+"'");
				}
				delQuery.append(")");


                // A foreign table cannot be removed with a plain DROP TABLE in PostgreSQL, so the
                // cstore pass uses DROP FOREIGN TABLE.
                if(ispgsql && isCstore ) {
                	dropTblSql = getCstoreDropTableQry(tblName + mul);
                } else {
                	dropTblSql = ConnectionUtil.getDropTblQuery(tblName + mul, dbTypeVal);
                } 
		
				// Meta rows are deleted before the drop. Each helper catches its own failure, so a
				// failed delete does not stop the drop and the loop moves on to the next batch.
				// CASCADE also removes objects that depend on the dropped tables.
				if(ispgsql){
					deletePGSQLTable(stmt,tbls,delQuery.toString());
					executeUpdate(stmt,tblName + mul,dropTblSql +" CASCADE");
               	
				}else{
					
					executeUpdate(stmt,tbls,delQuery.toString());
					executeUpdate(stmt,tblName + mul,dropTblSql);
				}
				// Progress counts the batch whether or not its statements succeeded.
				getDeletingPercentage(incCount_DelFile);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
	    } 
		
	}
	
	
	

	/**
	 * Uses one connection for every meta table in tbls and closes it in finally; each worker
	 * thread calls this with its own vector.
	 */
	public void dropTableMultipleThread(String[] tbls, Vector rTblList,int dbTypeVal){
		 java.sql.Connection conn = null;
		 java.sql.Statement stmt = null;

	     try
	     {
	    	conn = getMssqlConn();
	        stmt = conn.createStatement();
	        // FOREIGN_KEY_CHECKS is a session setting, so each worker connection must turn it off
	        // itself.
	        if (dbTypeVal == 2) {
	        	stmt.execute("set SESSION FOREIGN_KEY_CHECKS = 0");
	        }
	       
	     	for (int i = 0; i < tbls.length; i++){	

	     		    // On PostgreSQL this finds which names are foreign tables, drops them in the
	     		    // cstore pass, and removes them from rTblList so the second pass sees only
	     		    // regular tables. Elsewhere it returns null and only the second pass runs.
	     		    // removeAll changes the caller's vector, which here is a shared static list.
	     		    List<String> cstoreForeignTableList = getCstoreTables(rTblList, ispgsql);
	     			if(cstoreForeignTableList != null && !cstoreForeignTableList.isEmpty()) {
	     				Vector<String> deleteCStore = new Vector<>(cstoreForeignTableList);
		            	dropTable(tbls[i], deleteCStore, dbTypeVal, stmt, true);
		            	rTblList.removeAll(deleteCStore);
	            	}
	     			dropTable(tbls[i], rTblList, dbTypeVal, stmt, false);
	     	}
	     } catch (Exception ex) {
	    	 ex.printStackTrace();
	     } finally {
	    	 try {
	    		 if (stmt != null) {
	    			 stmt.close();
	    		 }
	    		 if (conn != null) {
	    			 conn.close();
	    		 }
	    	 } catch (Exception ex) {
		    	 ex.printStackTrace();
		     } 
	     }
	 
		
	} 

	
	/**
	 * Maps each meta table other than RawMetaTable to its lookup names; RawTblsThread reads it.
	 */
	static HashMap<String, Vector> map = new HashMap<String, Vector>();
	/**
	 * The four vectors receive a round-robin split of the RawMetaTable names, one vector for each
	 * split thread.
	 */
	static Vector<String> thread1Vect = new Vector<String>();
	static Vector<String> thread2Vect = new Vector<String>();
	static Vector<String> thread3Vect = new Vector<String>();
	static Vector<String> thread4Vect = new Vector<String>();
	
	/**
	 * Builds one WHERE clause, runs it against each listed meta table, and distributes the names
	 * to the thread vectors and map. It must finish before any worker starts, because the workers
	 * read only these statics.
	 */
	public static void loadRawMetaTablesDetails(String devIDs,long dbTypeVal, String date) {
        StringBuilder whereQry = new StringBuilder();
        boolean addWh = true;
  
        // devIDs is inserted as written, so "3,7" becomes " where DEVICE_ID in ( 3,7 ) "; null,
        // empty or "all" means no device filter.
        if ((devIDs != null) && (devIDs.length() > 0) && ( !"all".equalsIgnoreCase(devIDs))){
            whereQry.append(" where DEVICE_ID  in ( ").append(devIDs).append(" ) ");  
            addWh = false;
        }
        
        // A cutoff applies only when the date parses to positive milliseconds; -1, returned for an
        // absent or invalid date, leaves the time filter off. END_INDEX != -1 excludes rows marked
        // -1.
        long dateLong = getLongMillis(date);
        if (dateLong > 0) {
            if (addWh) {
                whereQry.append(" where ");
            } else {
                whereQry.append(" and ");
            }
            whereQry.append("END_INDEX <=").append(dateLong).append(" and END_INDEX != -1");
        }
        String crit = whereQry.toString();
        ConsoleOut.println(" MetaTables :" + rawTblNames);
        String[] tbls = rawTblNames.split(",");
        
        
        HashMap<String, Vector> loadDetails = new HashMap<String, Vector>();
        // A local total that is copied into the static field at the end.
        int overallLength = 0;
        		
        

        for (int i = 0; i < tbls.length; i++) {
            StringBuilder lookupQry= new StringBuilder();
            // NFA_MetaTable is never queried, even when it appears in the list.
            if (!"NFA_MetaTable".equalsIgnoreCase(tbls[i].trim())) {
            	
					lookupQry.append(" SELECT LOOKUP_TABLENAME FROM ").append(tbls[i].trim()).append(crit);
					
					Vector tbl=getRawMetaTblList(lookupQry.toString());
					// Only meta tables that returned rows are stored, so a missing key later means
					// nothing to drop for that table.
					if(tbl.size()>0){
						loadDetails.put(tbls[i],tbl);
					}
            }
        }
        	
	        
	    DropRawTablesMssql d = new DropRawTablesMssql();
   
	    
	    
	        // For First Thread
        Vector<String> temVec = loadDetails.get("RawMetaTable");
	    if (temVec!=null)
	    {
		    overallLength += temVec.size();
	    	// The body advances i three extra times and the loop adds one more, so each pass hands
	    	// four consecutive names to threads one to four. With 6 names, thread 1 gets 0 and 4,
	    	// thread 2 gets 1 and 5, thread 3 gets 2, and thread 4 gets 3.
	    	for(int i=0; i<temVec.size(); i++)
		        {
	    			thread1Vect.add(temVec.get(i));
	    			i++;
	    			if(i<temVec.size()) {
	    				thread2Vect.add(temVec.get(i));
	    			}
	    			i++;
	                if(i<temVec.size()) {
	                	thread3Vect.add(temVec.get(i));
	                }
	                i++;
	                if(i<temVec.size()) {
	                	thread4Vect.add(temVec.get(i));
	                }
		      } 
	     }

	    // For other Thread
	    for(int i=1;i<strConTwo.length;i++) {
	         // Each other meta table with rows goes into the map whole, because one thread
	         // processes these tables in sequence.
	         Vector v = loadDetails.get(strConTwo[i]);
	         if(v != null) {
	      	   overallLength = overallLength + v.size();
	      	   map.put(strConTwo[i], v);
	         }
	    }
	        
        
        // Published so getDeletingPercentage has its denominator; setTableLength copies it as the
        // starting remaining count.
        DropRawTablesMssql.overallLength = overallLength;
       
        ConsoleOut.println("Tables in Product :" + DropRawTablesMssql.overallLength);
        
	}
	
	/**
	 * Returns epoch milliseconds in the JVM default time zone for input of the form
	 * yyyy-MM-dd/HH:mm, or -1 for null, empty or invalid input.
	 */
	private static long getLongMillis(String dateString) {
     long ref_time = 0;

     if ((dateString != null) && !dateString.equals("")) {
        if (!isValidDate(dateString)) {
            return -1;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
        try {
            Date date = simpleDateFormat.parse(dateString);
            ref_time = date.getTime();
        } catch (Exception ex) {
            ConsoleOut.println("Enter Valid date");
            ref_time = -1;
        }
        return ref_time;
    }
    return -1;
   }
	
	/**
	 * The pattern needs a four-digit year, a one- or two-digit month and day, and a two-digit hour
	 * and minute. Ranges are then checked: year 1900 to 3000, month 1 to 12, day within the month,
	 * hour 0 to 23 and minute 0 to 59. February has 29 days in a leap year, so 2000 allows day 29
	 * but 1900 does not, being divisible by 100 and not by 400.
	 */
	public static boolean isValidDate(String dateString) {
    if (!dateString.matches("\\d{4}-\\d{1,2}-\\d{1,2}/\\d{2}:\\d{2}")) {
        ConsoleOut.println("Enter valid date format");
       return false;
    }
    String[] dateTime = dateString.split("/");
    String date = dateTime[0] , time = dateTime[1];
    String[] timeInHrsMin = time.split(":");

    long hrs = Long.parseLong(timeInHrsMin[0]);
    long min = Long.parseLong(timeInHrsMin[1]);

    String[] parts = date.split("-");
    long day = Long.parseLong(parts[2]);
    long month = Long.parseLong(parts[1]);
    long year = Long.parseLong(parts[0]);

    long monthLength[] = {31,28,31,30,31,30,31,31,30,31,30,31};
    if (((year % 400 == 0) || (year % 100 != 0 && year % 4 == 0))) {
        monthLength[1] = 29;
    }

    if (!((year >= 1900) && (year <= 3000))) {
        ConsoleOut.println("Enter valid Date"); 
        return false;
        }
    else {
        // Rejecting month 0 here keeps the month - 1 index below within the array.
        if (month == 0 || month > 12) {
            ConsoleOut.println("Enter valid Date");
            return false;
        } else {
            if ((day < 1) || (day > monthLength[(int)month - 1]))  {
                ConsoleOut.println("Enter valid Date"); 
                return false;
           }
        }

    }
    
    if ((hrs > 23) || (hrs < 0)) {
            ConsoleOut.println("Enter valid Time");
            return false;
    }
    if ((min > 59) || (min < 0))  {
            ConsoleOut.println("Enter valid Time");
            return false;
        }
    
    return true;
}
	
	/**
	 * Failures are printed, not thrown, so a worker keeps going after a failed statement.
	 */
	private static void executeUpdate(java.sql.Statement stmt,String tableName, String query){	
	try{
		stmt.executeUpdate(query);
	}catch(Exception ex){
		ConsoleOut.println("Problem while executing query: "+ex.getMessage());
	}
	}
	
	
	/**
	 * Disables user triggers on the meta table for the delete and re-enables them in finally, even
	 * when the delete fails. USER leaves PostgreSQL's internal foreign-key triggers active.
	 */
	private static void deletePGSQLTable(java.sql.Statement stmt, String tableName, String query){	
		try {
			stmt.executeUpdate("ALTER TABLE " + tableName + " DISABLE TRIGGER USER ");
			stmt.executeUpdate(query);
		} catch (Exception eex){
			eex.printStackTrace();
		} finally {
			try {
				stmt.executeUpdate("ALTER TABLE " + tableName + " ENABLE TRIGGER USER ");
			} catch (Exception esx) {
				esx.printStackTrace();
			}
		}
	}

	/**
	 * Opens its own connection and returns the lowercased first column of every row. On failure it
	 * returns the rows read so far, possibly none; a null name also ends the read this way.
	 */
	public static Vector getRawMetaTblList(String query){
		Vector wholeVector=new Vector();
	       ResultSet rs=null;
	       java.sql.Connection conn = null;
		   Statement stmt = null;
	       	try {
	       	    conn = getMssqlConn();
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);
				while (rs.next()) {
					wholeVector.addElement(rs.getString(1).toLowerCase());
				}
	       	} catch (Exception e) {
	       		e.printStackTrace();
	       	} finally {
	       		try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					if (conn != null)
						conn.close();
	       		} catch (Exception e) {			    						    
	       		}
	       	}
		return wholeVector;
	}
	
	/**
	 * Runs one statement on a fresh connection and reports success as the return value instead of
	 * throwing.
	 */
	public static boolean executeUpdate(String query){
		java.sql.Connection conn = null;
		Statement stmt = null;
		try {
       	    conn = getMssqlConn();
			stmt = conn.createStatement();
			stmt.executeUpdate(query);       		
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		} finally{
       		try {
		    	 if (stmt != null) {
				    stmt.close();
		    	 }
				 if (conn != null) {
					 conn.close();
				 } 
	        } catch (Exception e) {}
		}
		return true;
	}

    /**
     * dbHash is filled and dbType chosen before the database_params.conf check, so they are
     * already set when that check throws.
     */
    public static void getDBDetails() throws Exception {
        String separator = File.separator;
        String dbfile = System.getProperty("server.home");
        dbfile = dbfile + separator + "conf" + separator + "database_params.conf";

        ConnectionUtil.parseDSFile();
        String connectionUrl = ConnectionUtil.getConnectionURL();
        String userName = ConnectionUtil.getUserName();
        String pwd = ConnectionUtil.getPassword();
        String driverName=ConnectionUtil.getDriverName();

        if (userName == null) {
            userName = "";
        }
        if (pwd == null) {
            pwd = "";
        }
        
        dbHash.put("CONURL", connectionUrl);
        dbHash.put("DRIVER", driverName);
        if (userName != null) {
            dbHash.put("USER", userName);
        }                       
        dbHash.put("PASSWORD", pwd);
        if(connectionUrl.indexOf("sqlserver") != -1){
        	dbType = "mssql";
        }else if(connectionUrl.indexOf("postgres") != -1) {
        	dbType = "postgres";
        }

        if (!new File(dbfile).isFile()) {
            throw new Exception("datasource file not found [" + dbfile + "]");
        }
    
        File f=new File(NFInstallUtil.getNFPropertiesFile());
		Properties nfaProp=new Properties();
		try (FileInputStream nfaIn = new FileInputStream(f)) {
			nfaProp.load(nfaIn);
		}
		if("".equalsIgnoreCase(rawTblNames) && nfaProp.getProperty("Raw_MetaTable") != null) {
		 rawTblNames = nfaProp.getProperty("Raw_MetaTable");
		}
        
    }
       /**
        * PostgreSQL gets up to 12 attempts 5 seconds apart: the countdown prints 12 down to 1, and
        * the 12th failure rethrows. Other databases fail on the first error. Every failure is
        * caught below, so callers receive null and fail inside their own try blocks.
        */
       public static java.sql.Connection getMssqlConn(){
           java.sql.Connection con = null;
             try {
             String driverName = (String)dbHash.get("DRIVER");
             String url = (String)dbHash.get("CONURL");
             String username = (String)dbHash.get("USER");
             String password = (String)dbHash.get("PASSWORD");
             // Loads the JDBC driver class named in the settings before DriverManager is asked for
             // a connection.
             Class.forName(driverName);
             int count = 0;
             boolean connectionCreated = false;
             while (!connectionCreated) {
                 try {
                     con = DriverManager.getConnection(url, username, password);
                     connectionCreated = true;
                 } catch (Exception e) {
                     ConsoleOut.println("Exception while connecting to DB : " + e.getMessage());
                     if (dbType.equals("postgres")) {
                         ConsoleOut.println("Trying to connect to DB. Please wait." + (12-count++));
                         if (count == 12) {
                             ConsoleOut.println("Unable to connect to DB for past one minute. Please contact support.");
                             throw e;
                         }
                         Thread.sleep(5000);
                     } else {
                         ConsoleOut.println("Unable to connect to DB. Please contact support.");
                         throw e;
                     }
                 }
             }
             }
             catch (Exception ex) {
            	 ex.printStackTrace();
            	 }
             
             return con;             
            
         } 
    
    /**
     * Receives the same comma-joined batch as dropTable, so up to three foreign tables are dropped
     * in one statement.
     */
    private static String getCstoreDropTableQry(String tableName) {
        return "DROP FOREIGN TABLE IF EXISTS "+ tableName;
    }
    
    /**
     * Returns null when not on PostgreSQL. Otherwise it lowercases the names and asks
     * information_schema which of them are foreign tables, returning the matches in lowercase.
     */
    private static List<String> getCstoreTables(Vector<String> tblList, boolean ispsql) {
    	if (!ispsql) {
        	return null;
        }
    	String[] tabNameArr = new String[tblList.size()];
    	long i = 0;
    	for (String tabName : tblList) {
    		tabNameArr[( int ) i++] = tabName.toLowerCase();  
    	}
    	return getTableList(getCstoreForeignTableQry(), tabNameArr);
    }

    private static String getCstoreForeignTableQry() {
    	// ANY(?) compares against the array that getTableList binds to the single parameter.
    	return "SELECT lower(foreign_table_name) FROM information_schema.foreign_tables WHERE lower(foreign_table_name) = ANY (?)";
    }
    
    /**
     * Opened in enableConst and closed in disableConst; worker threads never use it.
     */
    private static Connection connection=null;
    /**
     * Set only by enableConst before the threads start, so each worker sees the value through
     * Thread.start.
     */
    private static boolean ispgsql =false;

    /**
     * Appends a line with the time and date to logs/RawCleanUP_<startTime>.txt under server.home,
     * creating the folder and file when missing; each call opens and closes the file.
     */
    public static void entryToLog(String deletedTableDetails) {
  	  String fName="RawCleanUP_"+String.valueOf(startTime) +".txt";
  	  String filename = System.getProperty("server.home") + File.separator +"logs";
  	  FileWriter file = null;
  	  BufferedWriter bw =null; 
  				  try {
  					if(!new File(filename).exists()){
  						   new File(filename).mkdir();
  					}
  					 java.io.File f  = new java.io.File(filename+File.separator+fName);
  					if(!f.exists())
  						 {
  							  f.createNewFile();
  						 }
  					 if(f.exists()) { 
  						   file =  new FileWriter(f,true);
  						   bw= new BufferedWriter(file);
  						   String timeDate= "["+LocalTime.now()+"]"+"  | "+"["+LocalDate.now()+"]"+"  | ";
  						   bw.newLine();
  						   bw.write(timeDate+": ");
  						   bw.write(deletedTableDetails);
  					   	   bw.flush();
  					 }
  					 } catch (IOException e) {    
  					  e.printStackTrace();
  					 }finally{
  						try{
  							if(bw!=null){
  								bw.close();
  							}
  							if(file!=null){
  								 file.close();
  							}
  						 } catch(IOException e){
  							e.printStackTrace();
  						 }
  					 }
  			}
    
  	/**
  	 * Binds the names as one SQL varchar array through createArrayOf and collects the first column
  	 * of each row; it returns an empty list on failure.
  	 */
  	private static ArrayList<String> getTableList(String query, String[] tableNameArr) {
    	ArrayList<String> tableList = new ArrayList<>();
    	java.sql.Connection conn = null;
    	PreparedStatement pstmt = null;
    	java.sql.ResultSet rs = null;
    	try {
    		conn = getMssqlConn();
			pstmt = conn.prepareStatement(query);
			pstmt.setArray(1, conn.createArrayOf("varchar", tableNameArr));
			rs = pstmt.executeQuery();
			while(rs.next()) {
				tableList.add(rs.getString(1));
			}
		} catch (Exception ex) {
    		ex.printStackTrace();
		} finally {
    		try {
    			if (rs != null) {
    				rs.close();
    			}
    			if (pstmt != null) {
    				pstmt.close();
    			}
    			if (conn != null) {
    				conn.close();
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
		return tableList;
    }
    
    /**
     * Expects four arguments: the database type code, device IDs, a cutoff date and a meta table
     * list; fewer than four exits with -1.
     */
    public static void main(String[] args){
    	String devIDS="";
        int dbVal=-1;
        String date = null;
    	try{
        	if(args.length < 4){
        		System.exit(-1);
        	}
        	else{        		
        		dbVal = Integer.parseInt(args[0]);
        		devIDS = args[1];
        		date = args[2];
        		if(!"".equalsIgnoreCase(args[3])){
        			rawTblNames = args[3];
        		}
        	}
              getDBDetails();        
		      dpTypeVal = dbVal;
			DropRawTablesMssql d = new DropRawTablesMssql();
			loadRawMetaTablesDetails(devIDS, dbVal, date);
			setTableLength();
			setStartTime();
			// Runs before the workers start so ispgsql is set and constraints are off while they
			// drop tables.
			enableConst();
			RawOneThread rawTblsOne = d.new RawOneThread();
			RawTwoThread rawTblsTwo = d.new RawTwoThread();
			RawThreeThread rawTblsThree = d.new RawThreeThread();
			RawFourThread rawTblsFour = d.new RawFourThread();
			RawTblsThread allRawTablsThread = d.new RawTblsThread();
			// Four threads split the RawMetaTable names and the fifth handles the other meta
			// tables. All are joined before disableConst, so constraints come back only after
			// every drop.
			rawTblsOne.start();	     
		    rawTblsTwo.start();
		    rawTblsThree.start();
		    rawTblsFour.start();
		    allRawTablsThread.start();
		    rawTblsOne.join();
		    rawTblsTwo.join();
		    rawTblsThree.join();
		    rawTblsFour.join();
		    allRawTablsThread.join();
          disableConst();
          d.getDeletedDetails();	    	
    	}   
    	catch(Exception ex){
    		ConsoleOut.println("Exception occoured while deleting the database");
    		ex.printStackTrace();
    	}
    }
        
    /**
     * Inner thread created through an outer instance; the new instance made in run only gives
     * access to methods, because all shared state is static.
     */
    public class RawOneThread extends Thread {
        public void run(  ) {
        	DropRawTablesMssql tOne = new DropRawTablesMssql();
        	tOne.dropTableMultipleThread(strConOne,thread1Vect,dpTypeVal);
        }
      }
    public class RawTwoThread extends Thread {
        public void run(  ) {
        	DropRawTablesMssql tTwo = new DropRawTablesMssql();
      	    tTwo.dropTableMultipleThread(strConOne,thread2Vect,dpTypeVal);
        }
      }
    public class RawThreeThread extends Thread {
        public void run(  ) {
        	DropRawTablesMssql tThree = new DropRawTablesMssql();
   	        tThree.dropTableMultipleThread(strConOne,thread3Vect,dpTypeVal);   
        }
      }
    public class RawFourThread extends Thread {
        public void run(  ) {
        	DropRawTablesMssql tFour = new DropRawTablesMssql();
            tFour.dropTableMultipleThread(strConOne,thread4Vect,dpTypeVal);        	
        }
      }    
    
    /**
     * Calls dropTableMultipleThread once for each meta table, so each of them gets its own
     * connection.
     */
    public class RawTblsThread extends Thread {
        public void run(  ) {
        	DropRawTablesMssql RawTbls = new DropRawTablesMssql();
        	 for(int i=1;i<strConTwo.length;i++) {
        	      Vector temVec = map.get(strConTwo[i]);
        	      if (temVec != null) {
        		      String[] s = {strConTwo[i]};
        		      RawTbls.dropTableMultipleThread(s,temVec,dpTypeVal);
        	     }
             }
        }
      }  
}
