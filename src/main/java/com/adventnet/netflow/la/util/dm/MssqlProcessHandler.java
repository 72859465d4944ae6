/*
 * Turns a "CREATE TABLE new LIKE old" statement into SQL Server DDL built from the old table's
 * catalog data. mssqlQueryHandler passes other SQL through unchanged, splits out the two names and
 * calls constructQuery. constructQuery joins the column DDL from constructMainQuery with the index
 * and primary key DDL from constructIndexQuery. Each builder opens its own connection from
 * RelationalAPI and closes it in a finally block. constructConstraintQuery emits foreign key
 * statements the same way but is not part of constructQuery's output.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MssqlProcessHandler extends DMProcessHandler {
	private static final Logger LOGGER = Logger.getLogger(MssqlProcessHandler.class.getName());
	private static long fkCount = 0;
	public String mssqlQueryHandler(String sql) throws Exception {
		// Keywords are searched in a lower-cased copy, and the found offsets are applied to the
		// original text, which works because lower-casing keeps the length for ASCII text; SQL
		// lacking either keyword is returned unchanged.
		String s = sql.toLowerCase();
		int createIndex = s.indexOf("create table");
		int likeIndex = s.indexOf("like") ;
		if(createIndex == -1 || likeIndex == -1)
		return sql;
		LOGGER.log(Level.FINE, "Splitter query <->"+sql);
		if (sql.indexOf(";")!=-1)
		{
		sql=sql.substring(0,sql.indexOf(";"));
		}
		// For "CREATE TABLE t2 LIKE t1", createIndex is 0 and 12+1 skips "create table " to offset
		// 13. likeIndex is 16, so the new name is substring(13,15) = "t2", and the old name starts
		// at 16+5 = 21, giving "t1"; this relies on single spaces around each name.
		String newTableName = sql.substring(createIndex+12+1,likeIndex-1);
		String oldTableName = sql.substring(likeIndex +5);

		String resultSql = constructQuery(oldTableName, newTableName);
		LOGGER.log(Level.FINE, "Constructed Query <->"+resultSql);
		return resultSql;

	}

	public String constructMainQuery(String oldTableName, String newTableName)  throws Exception{
		oldTableName = oldTableName.trim();
		LOGGER.info("oldTableName "+oldTableName+" newTableName "+ newTableName );
		Connection con1 = null;
		Statement stmt1 = null;
		ResultSet rs1 = null;
		StringBuffer resultQuery = new StringBuffer("");
		try {
			con1 = RelationalAPI.getInstance().getConnection();
			stmt1 = con1.createStatement();
			LOGGER.finest("select TABLE_CATALOG,COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,IS_NULLABLE,COLUMN_DEFAULT from information_schema.columns where table_name = \'"+oldTableName+"\' order by ordinal_position");//NOT LOCALIZABLE
			// Single quotes in the name are doubled so it stays one string literal; ordering by
			// ordinal_position keeps the old column order.
			rs1 = stmt1.executeQuery("select TABLE_CATALOG,COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH,IS_NULLABLE,COLUMN_DEFAULT from information_schema.columns where table_name = \'"+oldTableName.replace("'", "''")+"\' order by ordinal_position");//NOT LOCALIZABLE

			resultQuery.append("CREATE TABLE " +newTableName + " ( ");
			while(rs1.next()) {
					String columnName = "";
					String columnType = "";
					String columnSize = "";
					String defaultValue = "";
					String nullable = "";
					columnName = (String) rs1.getObject(2) + " ";
					columnType = (String) rs1.getObject(3) + " ";

					String lowerColumnType = columnType.toLowerCase();

					// A size is added only when the type name contains neither "int" nor
					// "datetime" and a length is reported, so bigint gets none. A length of 50
					// gives "(50) " and -1 gives "(max) ".
					if(lowerColumnType.indexOf("int")==-1 && lowerColumnType.indexOf("datetime")==-1 && rs1.getObject(4)!=null)
					{
						columnSize = "(" +(((Integer)rs1.getObject(4)).intValue() != -1 ? ((Integer) rs1.getObject(4)).intValue() : "max")+")"+" ";
					}

					String tempInt = (String)rs1.getObject(5);
					if("NO".equalsIgnoreCase(tempInt))
					{
					nullable = "NOT NULL";
					}
					String tempStr = (String) rs1.getObject(6);
					// The catalog default text is copied verbatim, e.g. "((0))" gives "DEFAULT
					// ((0)) "; a missing default or the text "null" adds nothing.
					if(tempStr!=null && !"null".equalsIgnoreCase(tempStr))
					{
					defaultValue = "DEFAULT " + tempStr + " ";
					}
					resultQuery.append(columnName + columnType +columnSize + defaultValue + nullable+ ", ");
				}
			resultQuery.append(" ); ");
			stmt1.close();
			rs1.close();

			LOGGER.finest("NEW Query final Query "+resultQuery.toString());
			} catch (Exception e) {
					// When the failure message mentions "deadlocked", the running requests and
					// their SQL text are logged through the same statement. Errors in that lookup
					// are only printed, and the original exception is rethrown either way.
					if(e!=null && e.getMessage()!=null && e.getMessage().lastIndexOf("deadlocked")!=-1)
							{
								try
								{
								LOGGER.log(Level.INFO, "Exception Executing the constructed Main SQL  ::  \n{0}", resultQuery);
								rs1 = stmt1.executeQuery("SELECT sqltext.TEXT,req.session_id,req.blocking_session_id,req.status,req.command,req.cpu_time,req.total_elapsed_time FROM sys.dm_exec_requests req CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS sqltext");
								while(rs1.next())
								{
									LOGGER.info("dead lock info1 sqltext.TEXT "+rs1.getString(1)+" ,req.session_id   "+rs1.getString(2)+" , req.blocking_session_id "+rs1.getString(3)+" ,req.status "+rs1.getString(4)+", req.command "+rs1.getString(5)+" , req.cpu_time "+rs1.getString(6)+" ,req.total_elapsed_time "+rs1.getString(7));
								}
							}
							catch(Exception exe)
							{
							exe.printStackTrace();
							}
					}
				LOGGER.log(Level.FINER, "Exception Executing the constructed Main SQL  ::  \n{1}", resultQuery);
				throw e;
				}
				finally{
					// Close errors are printed, not thrown, so they neither replace the returned
					// DDL nor hide a rethrown exception.
					try
					{
						if(con1!=null)
						{
							con1.close();
						}
						if(stmt1!=null)
						{
						stmt1.close();
						}
						if(rs1!=null)
						{
						rs1.close();
						}
					}catch(Exception ex)
					{
					ex.printStackTrace();
					}
				}
			return resultQuery.toString() ;
		}

		public String constructIndexQuery(String oldTableName, String newTableName)  throws Exception
			{
				Connection con2 = null;
				Statement stmt2 = null;
				ResultSet rs2 = null;
				StringBuffer resultQuery = new StringBuffer("");
				try {
				con2 = RelationalAPI.getInstance().getConnection();
				stmt2 = con2.createStatement();

				//execute sp_helpindex <TableName>

				rs2 = stmt2.executeQuery("exec sp_helpindex " + oldTableName);
				// Each sp_helpindex row supplies the index name in column 1 and its key list in
				// column 3.
				while(rs2.next()) {
						String indexName = "";
						String indexValue = "";
						indexName = (String) rs2.getObject(1);
						indexValue = (String) rs2.getObject(3);
						// This is a case-sensitive substring test: "PK_t1" with keys "id" becomes
						// "ALTER TABLE t2 ADD PRIMARY KEY (id);". Any other index is recreated
						// under its own name on the new table.
						if(indexName.indexOf("PK")!=-1)
						{
						resultQuery.append("ALTER TABLE " + newTableName + " ADD PRIMARY KEY (" + indexValue +");");
						}
						else
						{
						resultQuery.append("CREATE INDEX " + indexName+ " ON " + newTableName + " ( " + indexValue + " );");
						}

					}
				stmt2.close();
				rs2.close();
				con2.close();

				} catch (Exception e) {
					LOGGER.log(Level.FINER, "Exception Executing the constructed SQL  ::  \n{1}", resultQuery);
					throw e;
				}
				finally
				{
					try{
						if(con2!=null)
						{
							con2.close();
						}
						if(stmt2!=null)
						{
						stmt2.close();
						}
						if(rs2!=null)
						{
						rs2.close();
						}
					}catch(Exception ex)
					{
					ex.printStackTrace();
					}
				}
				return resultQuery.toString() ;
			}
			public String constructConstraintQuery(String oldTableName, String newTableName)  throws Exception
					{
						Connection con2 = null;
						Statement stmt2 = null;
						ResultSet rs2 = null;
						StringBuffer resultQuery = new StringBuffer("");
						try {
						con2 = RelationalAPI.getInstance().getConnection();
						stmt2 = con2.createStatement();
						rs2 = stmt2.executeQuery("exec sp_helpforeignkeys " + oldTableName);
						while(rs2.next()){
							 String constName = "";
							 String colName = "";
							 String refTblName = "";
							 String refColName = "";
							 // fkCount is static, so it keeps counting across calls and tables;
							 // with counter value 3 and current time T in milliseconds the
							 // constraint is named "[ FK_3T]".
							 fkCount++;
							 constName = (String)rs2.getObject(1);
							 colName = (String)rs2.getObject(2);
							 refTblName = (String)rs2.getObject(3);
							 refColName = (String)rs2.getObject(4);


							 resultQuery.append("ALTER TABLE [" + newTableName +"] WITH CHECK ADD CONSTRAINT" +" [ FK_" + fkCount + System.currentTimeMillis()  + "] FOREIGN KEY ([" + colName +"])"+" REFERENCES " + "[" + refTblName + "]" + " ([" + refColName + "]);");
						 }
						stmt2.close();
						rs2.close();
						con2.close();
						} catch (Exception e) {
							LOGGER.log(Level.FINER, "Exception Executing the constructed SQL  ::  \n{1}", resultQuery);
							throw e;
						}
					finally
					{
					try
					{
					if(con2!=null)
					{
					con2.close();
					}

					if(stmt2!=null)
					{
					stmt2.close();
					}
					if(rs2!=null)
					{
					rs2.close();
					}
					}catch(Exception ex)
					{
					ex.printStackTrace();
					}
					}
					return resultQuery.toString();
				   }

					/**
					 * Table DDL comes first so the index statements that follow refer to the table
					 * it creates.
					 */
					public String constructQuery(String oldTableName, String newTableName)  throws Exception{
					String resultQuery = "";
					resultQuery = constructMainQuery(oldTableName, newTableName);
					resultQuery = resultQuery + constructIndexQuery(oldTableName, newTableName);
					logger.log(Level.INFO,"The create table query for mssql is "+resultQuery);
					return resultQuery;
				}

}
