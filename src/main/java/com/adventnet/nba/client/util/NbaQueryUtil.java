/*
 * Runs SQL through connections from RelationalAPI's singleton and returns the results as plain
 * Java objects, and picks a dialect-specific SQL expression that groups STARTON values into chart
 * time buckets. Each query method opens its own connection, prepares the statement, binds
 * positional values through setStmtValues from a LinkedList in list order, runs it, and closes the
 * result set, statement and connection in a finally block. Exceptions are caught and printed
 * rather than thrown, so callers see -1 or null instead. getTimeslotString works out a time window
 * from request parameters or from the STARTON range of NBA_FE, stores the window and bucket size
 * on the request, and returns the expression matching the dbType property.
 */
package com.adventnet.nba.client.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 This class is a pretty neat little utility class for SQL. It provides some pretty functions for executing SQL queries and returns results
in the form of ArrayLists and Arrays.
 */
public class NbaQueryUtil
{

/**
 * Read once when the class is initialized, so later changes to the dbType property are not seen.
 * getTimeslotString calls equals on it, so the property must be set before that method runs.
 */
static private String dbtype = System.getProperty("dbType");

/**
 * This method is used to get the Databse Type
 * */
static public String getDbType()
{
    return dbtype;
}

/**
 The method execute fires the SQL specified and returns the number of rows affected. The query fired is an update or delete.
 @param query The Query to be fired
 @param whereCri Specifies the conditions of the query.
 @return The number of rows affected. -1 on any error.
 */
public static long execute(String query , LinkedList whereCri )
{
        // A null query returns -1 without opening a connection, which is the same value a failed
        // update returns.
        if ( query == null )
                return -1;

        Connection conn = null;
        PreparedStatement stmt = null;
        // Stays -1 unless executeUpdate returns, so any failure while connecting, preparing or
        // binding yields -1.
        long num = -1;

        try
        {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.prepareStatement(query);
                // Values must be bound after prepareStatement and before executeUpdate.
                setStmtValues(conn,stmt,whereCri);
                num = stmt.executeUpdate();
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
        finally
        {
                try
                {
                        // The statement is closed before the connection that owns it, and close
                        // errors are ignored.
                        if ( stmt != null )
                        {
                                stmt.close();
                        }
                        if ( conn != null )
                        {
                                conn.close();
                        }
                }
                catch (Exception exx)
                {
                }
        }
        return num;
}

/*
This method is used to getTimelineValues
@param HttpServletRequest
@return timeline value
*/
public static String getTimeslotString(HttpServletRequest request)
{
	// The window comes from the request only when both fromTime and toTime are present. If either
	// one is missing, the else branch uses the full range of NBA_FE.
	String fTime = request.getParameter("fromTime");
	String tTime = request.getParameter("toTime");
	long ftimeL = 0;
	long ttimeL = 0;
	if(fTime!=null && tTime != null){
		String uiTzone=(String)request.getSession().getAttribute("userTimeZone");
		// The two strings are converted in the user's time zone from the session, and elements 0
		// and 1 of the result are parsed as epoch milliseconds.
		Vector vect = TimeZoneUtil.getCustomStartEndTime(fTime,tTime,uiTzone);
		ftimeL = Long.parseLong((String)vect.get(0));
		ttimeL = Long.parseLong((String)vect.get(1));
	}
	else{
		// With no fromTime/toTime the window spans every row in NBA_FE; the single row holds min
		// and max STARTON, which are null when the table is empty, so that case also returns
		// "STARTON".
		Object[] rs = executeSelect("select min(STARTON), max(STARTON) from NBA_FE");
                if ( rs == null || rs.length == 0)
                {
                        return "STARTON";
                }
                Object [] values = (Object[])rs[0];
                if ( values[0] == null || values[1] == null )
                {
                        return "STARTON";
                }
                // Timestamp.getTime gives epoch milliseconds, the same unit as the parsed request
                // values.
                ftimeL = ((Timestamp)values[0]).getTime() ;
                ttimeL= ((Timestamp)values[1]).getTime();
	}
	
	// The window is stored as boxed Long millisecond values for later use in the request.
	request.setAttribute("fromTimeMS",ftimeL);
        request.setAttribute("toTimeMS",ttimeL);

	String dbtype = getDbType() ;
        // Stays null, and is returned as null, when dbtype is none of mysql, mssql or postgres.
        String querystr =  null;
        // Each branch's bound is inclusive, so exactly 3600000 ms (one hour) still gets one-minute
        // buckets. For example, a 5-hour window is 18000000 ms, which misses the first two bounds
        // and lands in the 21600000 branch, giving 300000 ms (5-minute) buckets.
        long interval = ttimeL-ftimeL;

        // < 1 hr
        if(interval <=  3600000)
        {
                request.setAttribute("plotintvl",60000L);
                if(dbtype.equals("mysql"))
                {
                        // hour*10000 plus the floored minute times 100 builds an HHMM00 number.
                        // time_format renders it as HHMMSS, it is joined to the YYYYMMDD date, and
                        // unix_timestamp turns the result into the epoch seconds at which the
                        // bucket starts. In the 5-minute case, 14:37 gives 140000 +
                        // floor(37/5)*5*100 = 143500, which is 14:35:00.
                        querystr = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))";
                }
                else if(dbtype.equals("mssql"))
                {
                        // Counts the minutes since the zero date, integer-divides and multiplies
                        // by the bucket size to round down, then adds the minutes back to date 0
                        // to get the bucket start.
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/1)*1,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        // Passes the bucket size in minutes to the database function
                        // ceiling_minutes and casts the result to timestamp.
                        querystr = " ceiling_minutes(STARTON,1)::timestamp ";
                }

        }
        //<2 hours
        else if(interval <=  7200000)
        {
                request.setAttribute("plotintvl",120000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))";
                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/2)*2,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,2)::timestamp ";
                }

        }
        //<6 hours
        else if(interval <=  21600000)
        {
                request.setAttribute("plotintvl",300000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))";
                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/5)*5,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,5)::timestamp ";
                }

        }
        //<12 hours
        else if(interval <=  43200000){
                request.setAttribute("plotintvl",600000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))";
                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/10)*10,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,10)::timestamp ";
                }

        }
        //<1 Day
        else if(interval<=  86400000)
        {
                request.setAttribute("plotintvl",1800000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))";
                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/30)*30,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,30)::timestamp ";
                }

        }
        //<2 Days
        else if(interval <=  172800000)
        {
                request.setAttribute("plotintvl",3600000L);
                if(dbtype.equals("mysql"))
                {
 	                // From here on, the MySQL expressions floor the hour and drop the minutes, so
 	                // the buckets are whole hours. The mssql and postgres branches still work in
 	                // minutes, 60 in this case.
 	                querystr = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";

                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/60)*60,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,60)::timestamp ";
                }
        }
        //< 7 Days
        else if(interval <=  604800000){
                request.setAttribute("plotintvl",7200000L);
                if(dbtype.equals("mysql"))
                {
 	                querystr = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";

                }
                else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/120)*120,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,120)::timestamp ";
                }

        }
        // < 30 Days
        else if(interval <=  2592000000L)
        {
                 // Twelve-hour buckets, which is 43200000 ms, 720 minutes, or hour/12 in MySQL.
                 request.setAttribute("plotintvl",43200000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";

                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/720)*720,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,720)::timestamp ";
                }

        }
        // < 3 Months
        else if( interval <=  7776000000L)
        {
                request.setAttribute("plotintvl",86400000L);
                if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";

                }
                 else if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/1440)*1440,0)";
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,1440)::timestamp ";
                }
        }
        // > 3 Months
        else{
                // Windows longer than 7776000000 ms get the same daily bucket as the previous
                // branch; no coarser size is used.
                request.setAttribute("plotintvl",86400000L);
                if(dbtype.equals("mssql"))
                {
                        querystr = "dateadd(minute,(datediff(minute,0,Starton)/1440)*1440,0)";
                }
                else if(dbtype.equals("mysql"))
                {
                        querystr = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))"; //NOI18N
                }
                else if(dbtype.equals("postgres"))
                {
                        querystr = " ceiling_minutes(STARTON,1440)::timestamp ";
                }
        }
        return  querystr;

}

/**
 Sets the values for the PreparedStatement.
 @param conn connection to the SQL
 @param stmt PreparedStatement
 @param whereCri whereConditions
 */
public static void setStmtValues(Connection conn , PreparedStatement stmt , LinkedList whereCri)
{
        // With a null list the statement is left with no values bound.
        if ( whereCri == null )
                return;
        try
        {
                Iterator colNames = whereCri.iterator();
                // JDBC parameter indexes start at 1, so the first list element fills the first
                // placeholder.
                int i = 1 ;
                Object colName = null;
                while ( colNames.hasNext() )
                {
                        colName =  colNames.next();
                        if (colName instanceof String )
                        {
                                stmt.setString( i , (String) colName );
                        }
                        else if (colName instanceof Integer )
                        {
                                stmt.setInt(   i , ((Integer) colName).intValue() );
                        }
                        else if (colName instanceof Long )
                        {
                                stmt.setLong(  i , ((Long) colName).longValue() );
                        }
                        else if (colName instanceof Timestamp )
                        {
                                stmt.setTimestamp( i , (Timestamp) colName );
                        }

                        // The index advances even for values that are not String, Integer, Long or
                        // Timestamp. That placeholder is left unbound, while later elements keep
                        // their positions.
                        i++;
                }
        }
        catch (SQLException e)
        {
                // After a binding error, the rest of the values stay unbound and the caller still
                // goes on to execute the statement.
                e.printStackTrace();
        }
}

/**
 Executes the query passed
 @param query Query to be executed
 */
public static Object[] executeSelect (String query)
{
        // A null condition list means the query runs with no parameters bound.
        return executeSelect( query , null);
}

/**
 Executes the query passed using the WhereConditions's linked list
 @param query Query to be executed
 @param whereCri whereConditions list
 */
public static Object[] executeSelect (String query ,LinkedList whereCri )
{
        // A null query returns null without touching the database.
        if (query == null )
        {
                return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList resultset = null;

        try
        {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.prepareStatement(query);
                setStmtValues(conn,stmt,whereCri);
                
                rs = stmt.executeQuery();

                // The list is created only after executeQuery succeeds, so any earlier failure
                // leaves it null.
                resultset = new ArrayList();

                int columns = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                        // Each row becomes an Object array sized to the column count, holding
                        // values in column order.
                        Object [] values = new Object[columns];
                        for ( int i = 0 ; i < values.length ; i++ )
                        {
                        		// Columns of the PostgreSQL citext type are read with getString so
                        		// callers get a String. Other columns keep the object type the
                        		// driver returns.
                        		if(rs.getMetaData().getColumnTypeName(i+1).equalsIgnoreCase("citext"))
                        		{
                        			values[i] = rs.getString(i+1);
                        		}
                        		else
                        		{
                        			values[i] = rs.getObject(i+1);
                        		}
                        }
                        resultset.add(values);
                }
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
        finally
        {
                try
                {
                        if ( rs != null )
                        {
                                rs.close();
                        }
                        if ( stmt != null )
                        {
                                stmt.close();
                        }
                        if ( conn != null )
                        {
                                conn.close();
                        }
                }
                catch (Exception exx)
                {
                        exx.printStackTrace();
                }
        }
        // An empty result and an error both return null, so callers never get a zero-length array.
        // Each element is one row's Object array.
        return resultset == null || resultset.size() == 0 ? null : resultset.toArray();
}

/**
 Executes the query passed using the WhereConditions's linked list
 @param query Query to be executed
 @param whereCri whereConditions list
 */
public static ArrayList executeQueryForSingleRow(String query, LinkedList whereCri)
{
	// Stays null when the query is null, returns no row, or fails.
	ArrayList result = null;

	if (query == null)
        {
        	return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.prepareStatement(query);
                setStmtValues(conn,stmt,whereCri);
                rs = stmt.executeQuery();
                // The column count is read before rs.next, since it is needed to size the row.
                long columns = rs.getMetaData().getColumnCount();
                // Only the first row is read; any further rows are ignored.
                if(rs.next())
                {
                	result = new ArrayList();
                	for(int i=1; i<=columns; i++)
                	{
                		// Every column is read with getString, so numbers and timestamps come back
                		// in the driver's string form, and SQL NULL becomes a null entry.
                		result.add(rs.getString(i));
                	}
                }
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
        finally
        {
                // Closes in reverse order of opening (result set, statement, connection) and
                // ignores errors while closing.
                try
                {
                        if ( rs != null )
                        {
                                rs.close();
                        }
                        if ( stmt != null )
                        {
                                stmt.close();
                        }
                        if ( conn != null )
                        {
                                conn.close();
                        }
                }
                catch (Exception exx)
                {
                }
        }
        // When it is not null, the list has one string per column of the first row, at index
        // column number minus one.
        return result;
}

}
