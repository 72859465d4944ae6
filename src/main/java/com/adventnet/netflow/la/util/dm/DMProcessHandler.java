/*
 * Runs the update statements of one data-management process, optionally once per row of an
 * iterative query. executeProcess either runs the process SQL once, or runs the single iterative
 * query and, for each row, copies its columns into task parameters and then re-runs the process
 * SQL. executeUpdate runs each statement under the table locks named in the config and rewrites it
 * for the mssql database type. $#name# placeholders are filled from the config or task parameters
 * by replaceVariables.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMProcessHandler implements DMProcessHandlerInterface{
	protected static Logger logger = Logger.getLogger(DMProcessHandler.class.getName());
	DMProcessConfig config = null;
	protected DMTaskConfig taskConfig = null;
	DMTask task = null;
	
	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task){
		this.config = config;
		this.taskConfig = taskConfig;
		this.task = task;
	}
	
	/**
	 * Same dispatch as the pre-process handler, but the process SQL is run through executeUpdate
	 * instead of being read into parameters.
	 */
	public void executeProcess() throws Exception{
		long intime = System.currentTimeMillis();
		logger.log(Level.FINE, "Entering process ["+config.getName()+"]");
		
		LinkedHashMap queries = config.getItSQL();
		
		if(queries == null || queries.keySet().size() == 0)
		{
			executeUpdate(config.getProcessSQL());
		}
		else
		{
			if(queries.keySet().size() == 1)
			{
				String sql = null;
				Connection con = null;
				Statement stmt = null;
				ResultSet rs = null;
				
				try{
					RelationalAPI rapi = RelationalAPI.getInstance();
					con = rapi.getConnection();
					stmt = con.createStatement();
					Iterator it = queries.keySet().iterator();
					sql = (String)it.next();
					Vector params =  (Vector)queries.get(sql);
					sql = replaceVariables(sql, params);
					if(sql != null)
					{
						long intime2 = System.currentTimeMillis();
						logger.log(Level.INFO, "Executing iterative SQL["+sql+"]for process ["+config.getName()+"]");
						
						rs = stmt.executeQuery(sql);
						
						logger.log(Level.FINE, "Time taken for iterative SQL["+sql+"] for process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime2)+"]");	
						String key = null;
						Object result = null;
						long size = params.size(),count = 0;
						while(rs.next())
						{
							for(int i = 0; i < size; i++)
							{
								key = (String)params.elementAt(i);
								result = rs.getObject(i+1);
								taskConfig.setParameter(key, result);
							}
							long intime3 = System.currentTimeMillis();
							// count is incremented here and again in the next log line, so it
							// rises by two per row.
							logger.log(Level.FINE, "Executing iteration for process ["+config.getName()+"] count ["+(++count)+"]");
							executeUpdate(config.getProcessSQL());
							logger.log(Level.FINE, "Time taken for iteration for process ["+config.getName()+"]  count ["+(++count)+"] is ["+(System.currentTimeMillis()-intime3)+"]");		
						}
                                                // Because count rises by two per row, count/2 is the
                                                // number of rows processed; three rows leave count
                                                // at 6 and log 3.
                                                logger.log(Level.INFO, "Time taken for sub iterative SQL["+sql+"] for process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime2)+"] for the size of "+(count/2)); 
					}
				}catch(Exception ex){	
					throw ex;
				}finally{
					try{
						if(rs != null)
						{
							rs.close();
						}
						if(stmt != null)
						{
							stmt.close();
						}
						if(con != null)
						{
							con.close();
						}
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			else
			{
                                // With two or more iterative queries, neither they nor the process
                                // SQL run.
                                logger.info("Unsupported: only one it-sql is supported");
			}
		}
		
		logger.log(Level.INFO, "Time taken for process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime)+"]");
	}

	
	/**
	 * Statements run in map insertion order; the position of each one indexes the comma-separated
	 * readLock and writeLock lists, so those lists need an entry for every statement.
	 */
	protected void executeUpdate(LinkedHashMap queries) throws Exception{		
		String sql = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
		
			int count=0;
			String rdLck = (String)config.getParameter("readLock");
			String wrtLck = (String)config.getParameter("writeLock");
		
			logger.finer("rdLck "+rdLck+" wrtLck "+wrtLck);
		
			// The -1 limit keeps trailing empty entries: "a," gives ["a", ""], and the blank
			// second entry makes the lock calls do nothing for the second statement.
			String rdLk[] = rdLck == null ? null : rdLck.split(",", -1);
			String wtLk[] = wrtLck == null ? null : wrtLck.split(",", -1);
		
			logger.finer("rdLck[] "+rdLk+" wrtLck "+wtLk);
		
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();
			stmt = con.createStatement();
		
			Iterator i = queries.keySet().iterator();
			while(i.hasNext()){
				sql = (String)i.next();
				Vector params =  (Vector)queries.get(sql);
				sql = replaceVariables(sql, params);
				
				// Queries with unresolved variables are not executed.
				if(sql == null)
				{
					// A skipped statement still advances count so the next one uses its own lock
					// entry.
					count++;
					continue;
				}
				
				long intime2 = System.currentTimeMillis();
				logger.log(Level.FINE, "Executing update query ["+sql+"] for ["+config.getName()+"]");
				
				// When the dbType system property is mssql, the statement is rewritten by
				// MssqlProcessHandler before it runs.
				String dbType = System.getProperty("dbType");
				try{
				
					if(wtLk != null)
					{
						DMProcessConfig.writeLock(wtLk[count]);
					}
					if(rdLk != null)
					{
						DMProcessConfig.readLock(rdLk[count]);
					}
				
					if(dbType.equals("mssql")){
						sql = new MssqlProcessHandler().mssqlQueryHandler(sql);
					}
				
					long z = stmt.executeUpdate(sql);
					
					logger.log(Level.FINE, "Time taken for executing update query ["+sql+"] for ["+config.getName()+"] time taken is ["+(System.currentTimeMillis()-intime2)+"]");
		
				}finally{
					// Both locks for this index are released even if the update throws, and the
					// exception then goes on to the outer catch.
					if(wtLk != null)
					{
						DMProcessConfig.writeUnlock(wtLk[count]);
					}
					if(rdLk != null)
					{
						DMProcessConfig.readUnlock(rdLk[count]);
					}
					count++;
				}
			}
		}
		catch(Exception ex)
		{
			// sql holds the statement being processed when the failure happened, after any
			// placeholder or mssql rewriting.
			logger.info(config.getName()+"  ::  Exception while Executing SQL"+"  ::  \n"+sql);	
			throw ex;
		}
		finally{
			try{
				if(rs != null)
				{
					rs.close();
				}
				if(stmt != null)
				{
					stmt.close();
				}
				if(con != null)
				{
					con.close();
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replaces each $#name# with the process config value, or otherwise the task value, and
	 * returns null when any name is unresolved. For example, "update t set v=$#v#" with v=3
	 * becomes "update t set v=3".
	 */
	protected String replaceVariables(String sql, Vector params){
		if (sql == null){
			return null;
		}
	
		String unProcessed = sql;

		String findPattern = "\\$#([^\\s]+?)#";
		Pattern p = Pattern.compile(findPattern);
		StringBuffer sb = new StringBuffer();
		Matcher m = p.matcher(unProcessed);

		while (m.find()) {
			String toBeReplaced = m.group(1);
			Object replacement = (String) config.getParameter(toBeReplaced);
			if (replacement == null) {
				replacement = taskConfig.getParameter(toBeReplaced);
			}
			if (replacement == null) {
				logger.info(" Unable To Get Values for :: " + toBeReplaced
						+ "     :: while processing SQL  ::" + sql);
				return null;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
		}
		m.appendTail(sb);

		String processed = sb.toString();
		// A blank result, such as "$#a#" with a="", falls back to the unreplaced input.
		if (processed == null || processed.trim().equals("")) {
			processed = unProcessed;
		}
		return processed;
	}
}
