/*
 * Stores and reads feed login, feed URL and proxy settings in the FEED_LOGIN_PARAMS, FEED_URL and
 * FEED_PROXY_PARAMS tables through one shared DBAdaptor. Most calls go through the private
 * executeQuery, which binds values to a PreparedStatement and stores any query rows in the
 * adaptor's rows field; the rest pass literal SQL to the adaptor's own executeQuery. Either way,
 * each read picks the rows up with adaptor.getRows() straight after its query, so no other query
 * may run in between. Rows become objects by column position, so the value order in the inserts
 * must match the indexes the convert methods read. Public methods print and swallow exceptions, so
 * callers get null, an empty collection or nothing instead of an error.
 */
package com.adventnet.rss.db;

import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;
import com.adventnet.rss.reader.FeedProxyParams;
import com.adventnet.rss.reader.FeedURL;
import com.adventnet.rss.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Vector;

public class DBPersistence
{
	String delimiter = ",";
	String strdel = "'";
	DBAdaptor adaptor;
	
   public DBPersistence(DBAdaptor adaptor)
	 {
		 this.adaptor = adaptor;
	 }

	 // Runs the query with its values bound and keeps any result rows in the adaptor
	 private void executeQuery(String sqlQuery, Object[] values) throws SQLException
	 {
		 Connection connection = adaptor.getConnection();
		 if (connection == null)
			 return;
		 PreparedStatement ps = connection.prepareStatement(sqlQuery);
		 try
		 {
			 // Placeholders are 1-based, so values[0] binds to the first ?; the array must have
			 // one entry per placeholder.
			 for (int i = 0; i < values.length; i++)
			 {
				 // a missing value is written as SQL NULL
				 if (values[i] != null)
					 ps.setObject(i + 1, values[i]);
				 else
					 ps.setNull(i + 1, Types.VARCHAR);
			 }
			 // execute() returns false for insert, update and delete, and adaptor.rows is then
			 // left untouched, still holding the last select's rows.
			 if (!ps.execute())
				 return;
			 ResultSet rs = ps.getResultSet();
			 int columns = rs.getMetaData().getColumnCount();
			 Vector rows = new Vector();
			 while (rs.next())
			 {
				 Vector row = new Vector();
				 for (int i = 1; i <= columns; i++)
					 row.addElement(rs.getObject(i));
				 rows.addElement(row);
			 }
			 rs.close();
			 adaptor.rows = rows;
		 }
		 finally
		 {
			 // The finally block closes the prepared statement on every path, including when
			 // binding or reading throws; the connection stays open for the next call.
			 ps.close();
		 }
	 }

	 /**
	  * Reports whether the table has a column named colName, ignoring case, from the metadata of a
	  * query whose where clause 1=0 matches no rows.
	  */
	 private boolean hasColumn(String tableName, String colName) throws SQLException
	 {
		 Connection connection = adaptor.getConnection();
		 if (connection == null)
			 return false;
		 Statement st = connection.createStatement();
		 try
		 {
			 ResultSetMetaData meta = st.executeQuery("select * from " + tableName + " where 1=0").getMetaData();
			 for (int i = 1; i <= meta.getColumnCount(); i++)
				 if (meta.getColumnName(i).equalsIgnoreCase(colName))
					 return true;
			 return false;
		 }
		 finally
		 {
			 st.close();
		 }
	 }

	 public void addFeedLoginParams(FeedLoginParams params)
	 {
		 int port = 80;
		 String sqlQuery =  "insert into FEED_LOGIN_PARAMS values(";
 		 long feedLoginId = params.getFeedLoginId();
		 String productName =	params.getProductName();
		 String protocol =	params.getProtocol();
		 String host  = params.getRemoteHost();
		 port = params.getRemotePort();
		 String userName = params.getUserName();
		 String password = params.getPassword();
		 // The password passes through Utils.convertToNewBase before it is stored, and
		 // convertRowtoLoginParams applies Utils.convertFromBase when reading it back.
		 password = Utils.convertToNewBase(password);
		 String lbuserval = params.getLabelUser();
		 String lbpassval = params.getLabelPass();
		 String loginUrl = params.getLoginUrl();
		 String actionClass = params.getActionClass();
		 long proxyid = params.getProxyID();
		 String contextPath = params.getContextPath(); 
		 sqlQuery = sqlQuery+"?,?,?,?,?,?,?,?,?,?,?,?,?";
		 sqlQuery = sqlQuery+");";
		 // The insert gives no column list, so these thirteen values go in by position;
		 // convertRowtoLoginParams reads them back at indexes 0 to 12 in this same order, ending
		 // with action class, login URL, context path and proxy id.
		 Object[] values = {feedLoginId, productName, protocol, host, port, userName, password, lbuserval, lbpassval, actionClass, loginUrl, contextPath, proxyid};
		 try
			{
	       executeQuery(sqlQuery, values);
			}
			catch(Exception e)
			{
				System.out.println("Exception Occured while executing the sqlQuery");
				e.printStackTrace();	
			}	
	 }
	 
	 public void updateFeedLoginParams(FeedLoginParams params)
	 {
		int port = 80;
		String sqlQuery = "update FEED_LOGIN_PARAMS set ";
	 	long feedLoginId = params.getFeedLoginId();
	 	String productName =	params.getProductName();
	 	String protocol =	params.getProtocol();
	 	String host  = params.getRemoteHost();
	 	port = params.getRemotePort();
		String userName = params.getUserName();
		String password = params.getPassword();
		password = Utils.convertToNewBase(password);
		String lbuserval = params.getLabelUser();
		String lbpassval = params.getLabelPass();
		String loginUrl = params.getLoginUrl();
		String actionClass = params.getActionClass();
		long proxyid = params.getProxyID();
		String contextPath = params.getContextPath();
	 	sqlQuery = sqlQuery+"PRODUCT_NAME=?,PROTOCOL=?,HOST=?,PORT=?,USERNAME=?,PASSWORD=?,";
		sqlQuery = sqlQuery+"LBUSER=?,LBPASS=?,ACTION=?,LOGIN_URL=?,CONTEXTPATH=?,PROXY_ID=?";
		sqlQuery = sqlQuery+" where LOGIN_ID=?";
		sqlQuery = sqlQuery+";";
		// LOGIN_ID is the last placeholder, so feedLoginId moves from the front of the array,
		// where the insert has it, to the end; it is matched on, not updated.
		Object[] values = {productName, protocol, host, port, userName, password, lbuserval, lbpassval, actionClass, loginUrl, contextPath, proxyid, feedLoginId};
		try
		{
      executeQuery(sqlQuery, values);
		}
		catch(Exception e)
		{
			System.out.println("Exception Occured while executing the sqlQuery");
			e.printStackTrace();	
		}	
	}
	
	public void deleteFeedLoginParams(Integer  loginId)
	{
		// The id is joined into the SQL text; a null loginId gives LOGIN_ID=null, which matches no
		// row, so nothing is deleted.
		String sqlQuery = "delete from FEED_LOGIN_PARAMS where LOGIN_ID=" + loginId;
		try
		{
        adaptor.executeQuery(sqlQuery);
		}
		catch(Exception e)
		{
			System.out.println("Exception Occured while executing the sqlQuery"+sqlQuery);
			e.printStackTrace();	
		}	
	}
	
	public void addFeedProxyParams(FeedProxyParams params)
	{
		String proxyUserName = params.getProxyUserName();
		String proxyPassword = params.getProxyPassword();
		String proxyHost = params.getProxyHost();
		int proxyPort = params.getProxyPort();
		// No PROXY_ID value is supplied here; getFeedProxyParams skips column 0 and reads the four
		// named columns back in this order.
		String sqlQuery = "insert into FEED_PROXY_PARAMS set ";
			sqlQuery = sqlQuery+"PROXY_HOST=?,PROXY_PORT=?,PROXY_USER=?,PROXY_PASS=?";
			sqlQuery = sqlQuery+";";
			Object[] values = {proxyHost, proxyPort, proxyUserName, proxyPassword};
			try
			{
        executeQuery(sqlQuery, values);
			}
			catch(Exception e)
			{
				System.out.println("Exception Occured while executing the sqlQuery");
				e.printStackTrace();	
			}	
	}
	
	public void updateFeedProxyParams(FeedProxyParams params)
	{
		
	}
	
	public void deleteFeedProxyParams(Integer proxyid)
	{
		
	}
	
	public void addFeedUrl(FeedURL feed)
	{
		String sqlQuery = "insert into FEED_URL values (";
		addFeedUrl(feed,sqlQuery,true);
	}
	
	public void updateFeedUrl(FeedURL feed)
	{
		String sqlQuery = "update FEED_URL set ";
		addFeedUrl(feed,sqlQuery,false);
	}
	
	/**
	 * Shared body of add and update. true builds a positional insert; false updates the row whose
	 * FEED_ID equals the feed's id.
	 */
	private void addFeedUrl(FeedURL feed,String sqlQuery,boolean addorupdate)
	{
		long feedid = feed.getFeedID();
		long feedLoginId = feed.getFeedLoginID();
		String feedUrl = feed.getFeedUrl();
		String feedName = feed.getFeedName();
		Object[] values;
		if(addorupdate)
		{
			// Feed id, login id, name and URL go in by position and are read back at indexes 0 to
			// 3 by convertRowtoFeedURL.
			sqlQuery = sqlQuery+"?,?,?,?";
			sqlQuery = sqlQuery+");";
			values = new Object[] {feedid, feedLoginId, feedName, feedUrl};
		}
		else
		{
			sqlQuery = sqlQuery+"FEED_ID=?,LOGIN_ID=?,FEED_NAME=?,FEED_URL=?";
			sqlQuery = sqlQuery+" where FEED_ID=?";
			sqlQuery = sqlQuery+";";
			// FEED_ID is bound twice, as the new value and in the where clause, both from
			// feed.getFeedID(), so the id itself never changes; five values fill the five
			// placeholders.
			values = new Object[] {feedid, feedLoginId, feedName, feedUrl, feedid};
		}
			try
			{
        executeQuery(sqlQuery, values);
			}
			catch(Exception e)
			{
				System.out.println("Exception Occured while executing the sqlQuery"+sqlQuery);
				e.printStackTrace();	
			}	
	}	
	
	
	public void deleteFeedUrl(long feedId)
	{
		String sqlQuery = "delete from FEED_URL where FEED_ID="+feedId;
		try
		{
      adaptor.executeQuery(sqlQuery);
		}
		catch(Exception e)
		{
			System.out.println("Exception Occured while executing the sqlQuery"+sqlQuery);
			e.printStackTrace();	
		}	
	}
	

	 public Collection getFeedObjects() 
   {
  	 String sqlQuery ="select * from FEED_LOGIN_PARAMS;";
  	 return getFeedCollection(sqlQuery);
   }
	 public Collection getFeedObjects(String productName)
	 {
		 String sqlQuery ="select * from FEED_LOGIN_PARAMS where PRODUCT_NAME=?";
		 sqlQuery = sqlQuery+";";
		 return getFeedCollection(sqlQuery, new Object[] {productName});
	 }
  
 	/**
 	 * Passes an empty array, so the statement runs with nothing bound.
 	 */
 	private Collection getFeedCollection(String sqlQuery) 
	{
		return getFeedCollection(sqlQuery, new Object[0]);
	}

 	/**
 	 * Builds one FeedObject per login row, holding the login params with their feed URLs attached;
 	 * the result is an empty Vector when the query fails or matches nothing.
 	 */
 	private Collection getFeedCollection(String sqlQuery, Object[] values) 
	{
		Vector feedLoginRows = null;
		Vector temp = null;
		Collection coll = null;
		coll = new Vector();
		int size = 0;
		try
		{
    	executeQuery(sqlQuery, values);
    	// feedLoginRows keeps a reference to this Vector. Each getFeedURLObjects call in the loop
    	// makes the adaptor assign a fresh Vector to its rows field, so the loop still walks the
    	// login rows.
    	feedLoginRows = adaptor.getRows();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(feedLoginRows == null || feedLoginRows.size()<=0)
   		 return coll;
   	else
   	{
   		FeedLoginParams params = null;
   		FeedProxyParams proxyParams = null;
   		Collection feedCol = new Vector();
   		size = feedLoginRows.size();
   	  for(int i=0;i<size;i++)
   	  {
   	  	FeedObject feed = new FeedObject();
   	  	temp = (Vector) feedLoginRows.elementAt(i);
   	  	params = convertRowtoLoginParams(temp);
   	  	// A row that fails conversion gives null params; its FeedObject is still added, with null
   	  	// login params and no URL lookup.
   	  	if(params != null)
   	  		feedCol = getFeedURLObjects(params.getFeedLoginId());
   	  	if(params != null && feedCol!=null)
   	  		params.setFeedURLObjects(feedCol);
   	  	if(proxyParams !=null)
   	  		feed.setFeedProxyParams(proxyParams);	 	
   	  	feed.setFeedLoginParams(params);
   	  	coll.add(feed);
   	  }	
   	  return coll;
   	}

   }
   
   
	 /**
	  * Returns the first row of FEED_LOGIN_PARAMS or FEED_URL whose colName column equals
	  * colValue, converted to its object. Any other table name, an unknown column, a failed query
	  * or no match returns null.
	  */
	 public Object getRowObject(String tableName,String colName,String colValue)
	 {
		 Vector rows = null;
		 if(!"FEED_LOGIN_PARAMS".equals(tableName) && !"FEED_URL".equals(tableName))
			 return null;
		 String sqlQuery = "select * from "+tableName +" where "+ colName +"=?";
		 try
		 {
       // Table and column names go into the SQL text rather than being bound, so the table is
       // limited to the two names above and the column must be one the table actually has.
       if(!hasColumn(tableName, colName))
         return null;
       executeQuery(sqlQuery, new Object[] {colValue});
       rows = adaptor.getRows();
		 }
		 catch(Exception e)
		 {
			 System.out.println("Exception Occured while executing the sqlQuery"+sqlQuery);
	 		 e.printStackTrace();
	  	 return null;	
		 }
		 if(rows==null || rows.size()<=0)
	   	 return null;
	   else
	   {
			 FeedLoginParams params = null;
			 FeedURL url = null;
			 if(tableName.equals("FEED_LOGIN_PARAMS"))
			 {
				 params = convertRowtoLoginParams((Vector)rows.elementAt(0)); 
		  	 return params; 
			 }
			 if(tableName.equals("FEED_URL"))
			 {
				 url = convertRowtoFeedURL((Vector)rows.elementAt(0));
				 return url; 
			 }
			 else
			   return null;	 
	  }
		 
	 }
	 
	 /**
	  * Collects the FEED_URL rows of one login id as FeedURL objects, dropping rows that fail
	  * conversion. If the query throws, feedUrlRows stays the empty Vector made here and the
	  * result is an empty collection; null comes back only when the adaptor has no rows at all.
	  */
	 public Collection getFeedURLObjects(long loginId)
	 {
  	 Vector feedUrlRows = new Vector();
  	 Vector temp = null;
  	 Collection coll = new Vector();
		 FeedURL url = null;
  	 String sqlQuery = "select * from FEED_URL where LOGIN_ID="+loginId+";";
		 int size = 0;
		 try
		 {
       adaptor.executeQuery(sqlQuery);
       feedUrlRows = adaptor.getRows();
			 size = feedUrlRows.size();
		 }
		 catch(Exception e)
		 {
			 System.out.println("Exception Occured while executing the sqlQuery"+sqlQuery);
	 		 e.printStackTrace();	
		 }
		 try
		 {	
			 if(feedUrlRows != null)
			 {
	   		size = feedUrlRows.size();
	   		for(int j=0;j<size;j++)
	   		{
            temp = (Vector) feedUrlRows.elementAt(j);
	   		  url = convertRowtoFeedURL(temp);
            if(url !=null)
            	coll.add(url);	   		
	   	  }
	   		return coll;	
			 }
			 else
			 {
				return null; 
			 } 
		 }	
		 catch(Exception eee)
		 {
			 eee.printStackTrace();	 
			 return null;
		 }
  }
  
	 public FeedProxyParams getFeedProxyParams(long proxyId)
	 {
		 Vector feedProxyRows = null;
		 String sqlQuery;
		 // A proxyId of 0 means no filter: every proxy row is selected and only the first is used.
		 if(proxyId!=0)
		 {
			 sqlQuery = "select * from FEED_PROXY_PARAMS where PROXY_ID=" +proxyId+";";
		 }
		 else
		 {
		   sqlQuery = "select * from FEED_PROXY_PARAMS;";
		 }
		 try
		 {
       adaptor.executeQuery(sqlQuery);
       feedProxyRows = adaptor.getRows();
		 }	
		 catch(Exception e)
		 {
      e.printStackTrace();
		 }
		 // A failed query leaves feedProxyRows null, so it ends in the same null result as an
		 // empty table.
		 if(feedProxyRows==null || feedProxyRows.size()<=0)
		 	 return null;
		 else
		 {
			 Vector temp = (Vector)feedProxyRows.get(0); 	
			 FeedProxyParams params = new FeedProxyParams();
			 // Column 0 is skipped; columns 1 to 4 are read as host, port, user and password, the
			 // order addFeedProxyParams names them in, with the port cast to Integer.
			 params.setProxyHost((String)temp.elementAt(1));
			 params.setProxyPort((Integer)temp.elementAt(2));
			 params.setProxyUserName((String)temp.elementAt(3));
			 params.setProxyPassword((String)temp.elementAt(4));
			 return params;          
		 }
	 }

	 
	 /**
	  * Columns 0 and 1 are cast to Long; a cast or index failure is caught, printed and turned
	  * into null, which getFeedURLObjects skips.
	  */
	 private FeedURL convertRowtoFeedURL(Vector vect)
	 {
		  try
			{
		  	FeedURL url = new FeedURL();    
		  	if(vect == null)
		  	{
  	    	return null;
		  	}
		  	url.setFeedID((Long)vect.elementAt(0));	
		  	url.setFeedLoginID((Long)vect.elementAt(1));
		  	if(vect.elementAt(2) !=null)
	  	     url.setFeedName(vect.elementAt(2).toString());
		  	else
		  	     url.setFeedName(null);	
		  	if(vect.elementAt(3) !=null)
	  	     url.setFeedUrl(vect.elementAt(3).toString());
		  	else
		  	     url.setFeedUrl(null);
		  	return url;
			}
	 		catch(Exception e)
	 		{
		    System.out.println("Exception occured while converting the object to FeedURL");
	 		  e.printStackTrace();
	 		  return null;
	 		}
		}
	 
	 /**
	  * Builds FeedLoginParams from a FEED_LOGIN_PARAMS row by position, indexes 0 to 12 in the
	  * insert's order; a null or empty row, or a cast or index failure, returns null.
	  */
	 private FeedLoginParams convertRowtoLoginParams(Vector vect)
	 {
	   try
	 	 {
	 		 FeedLoginParams loginParams = new FeedLoginParams();        
	     if(vect == null || vect.size()<=0)
	     {
         return null; 
	     }
	     Long id = (Long)vect.elementAt(0);
	     loginParams.setFeedLoginID(id);
	     if(vect.elementAt(1) !=null)
	     	loginParams.setProductName(vect.elementAt(1).toString());
	     else
	     	loginParams.setProductName(null);	
	     if(vect.elementAt(2) !=null)
	     	loginParams.setProtocol(vect.elementAt(2).toString());
	     else
	     	loginParams.setProtocol(null); 
			 if(vect.elementAt(3) !=null)
	     	loginParams.setRemoteHost(vect.elementAt(3).toString());
			 else
			    loginParams.setRemoteHost(null);
			 loginParams.setRemotePort((Integer)vect.elementAt(4));
			 
			 if(vect.elementAt(5) !=null)
	     	loginParams.setUserName(vect.elementAt(5).toString());
			 else
			    loginParams.setUserName(null);
			 String decryptpass = null;
			 // A stored null password stays null instead of being passed to Utils.convertFromBase.
			 if(vect.elementAt(6) !=null)
	     	decryptpass = Utils.convertFromBase(vect.elementAt(6).toString());
			 
	  		 loginParams.setPassword(decryptpass);
	     if(vect.elementAt(7) !=null)
	     	loginParams.setLabelUser(vect.elementAt(7).toString());
	     else
	     	loginParams.setLabelUser(null); 

	     if(vect.elementAt(8) !=null)
	     	loginParams.setLabelPass(vect.elementAt(8).toString());
	     else
	     	loginParams.setLabelPass(null); 

	     if(vect.elementAt(9) !=null)
	     	loginParams.setActionClass(vect.elementAt(9).toString());
	     else
	     	loginParams.setActionClass(null); 
			 if(vect.elementAt(10) !=null)
	     	loginParams.setLoginUrl(vect.elementAt(10).toString());
			 else
	     	loginParams.setLoginUrl(null); 
	     if(vect.elementAt(11) !=null)
	     	loginParams.setContextPath(vect.elementAt(11).toString());
	     else
	    	 loginParams.setContextPath(null);
	     // A proxy id of 0 leaves the proxy id unset; any other value is set through intValue().
	     if((Long)vect.elementAt(12) == 0)
	     	return loginParams;
	     else
	       loginParams.setProxyID(((Long)vect.elementAt(12)).intValue());  
	 	   return loginParams;
	   	}
	 	 catch(Exception e)
	 	 {
	 		 System.out.println("Exception occured while converting the object to FeedLoginParams");
	 		 e.printStackTrace();
	 		 return null;
	 	 }
	}

}
