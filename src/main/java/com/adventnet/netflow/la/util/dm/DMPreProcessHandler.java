/*
 * Runs the SELECT queries of one pre-process and stores the values they return as task parameters,
 * so that later SQL can use them through $#name# placeholders. executeProcess picks between two
 * modes. With no iterative query, the process SQL runs once. With exactly one iterative query,
 * each of its rows first fills task parameters and then runs the process SQL again. executeSQL
 * runs each query under the read and write table locks named in the config, and extractResults
 * copies the first row of each result into the task config.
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

public class DMPreProcessHandler implements DMProcessHandlerInterface{
	private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());
	/**
	 * Set by setConfig before executeProcess; config supplies the SQL and lock names, and
	 * taskConfig receives the extracted values.
	 */
	DMProcessConfig config = null;
	protected DMTaskConfig taskConfig = null;
	DMTask task = null;
	
	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task){
		this.config = config;
		this.taskConfig = taskConfig;
		this.task = task;
	}
	
	public void executeProcess() throws Exception{
		long intime = System.currentTimeMillis();
		logger.log(Level.FINE, "Entering pre-process ["+config.getName()+"]");
		
		LinkedHashMap queries = config.getItSQL();
		
		// A null or empty iterative map means a single plain run of the process SQL.
		if(queries == null || queries.keySet().size() == 0)
		{
			executeSQL(config.getProcessSQL());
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
					// A null here means a placeholder in the iterative query had no value, so
					// nothing runs and no parameters are set.
					if(sql != null)
					{
						long intime2 = System.currentTimeMillis();
						logger.log(Level.INFO, "Executing iterative SQL["+sql+"] for pre-process ["+config.getName()+"]");
						
						// This result set and its connection stay open while each row's process
						// SQL runs through executeSQL, which takes its own connection.
						rs = stmt.executeQuery(sql);
						
						logger.log(Level.FINE, "Time taken for iterative SQL["+sql+"] for pre-process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime2)+"]");	
						String key = null;
						Object result = null;
						long size = params.size(),count = 0;
						while(rs.next())
						{
							// Column i+1 goes to the i-th parameter name: with params [id, name],
							// row (5, "x") sets id=5 and name="x" before that row's process SQL
							// runs.
							for(int i = 0; i < size; i++)
							{
								key = (String)params.elementAt(i);
								result = rs.getObject(i+1);
								taskConfig.setParameter(key, result);
							}
							long intime3 = System.currentTimeMillis();
							// count is incremented once per row, in the first log line.
							logger.log(Level.FINE, "Executing iteration for pre-process ["+config.getName()+"] count ["+(++count)+"]");
							executeSQL(config.getProcessSQL());
							logger.log(Level.FINE, "Time taken for iteration for pre-process ["+config.getName()+"]  count ["+count+"] is ["+(System.currentTimeMillis()-intime3)+"]");			
						}
					}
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
			else
			{
				// With two or more iterative queries, neither they nor the process SQL run.
				logger.log(Level.INFO, "Unsupported: only one it-sql is supported");
			}
		}
		
		logger.log(Level.FINE, "Time taken for pre-process ["+config.getName()+"] is ["+(System.currentTimeMillis()-intime)+"]");
	}
	
	/**
	 * Queries run in map insertion order, and that position is the index into the comma-separated
	 * readLock and writeLock lists, so each list needs an entry for every query.
	 */
	protected void executeSQL(LinkedHashMap queries) throws Exception{		
		String sql = null;
		if(queries.size() == 0){
			return;
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
		
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();
			stmt = con.createStatement();
		
			int count=0;
			
			String rdLck = (String)config.getParameter("readLock");
			String wrtLck = (String)config.getParameter("writeLock");
			
			logger.finer("rdLck "+rdLck+" wrtLck "+wrtLck);

			// split(",") drops trailing empty entries, so "a,b," gives two names, not three.
			String rdLk[] = rdLck == null ? null : rdLck.split(",");
			String wtLk[] = wrtLck == null ? null : wrtLck.split(",");
			
			logger.finer("rdLck[] "+rdLk+" wrtLck "+wtLk);

			
			Iterator i = queries.keySet().iterator();
			while(i.hasNext()){
				sql = (String)i.next();
				Vector params =  (Vector)queries.get(sql);
				sql = replaceVariables(sql, params);
				
				if(sql == null)
                                {
                                    // Counting a skipped query keeps later queries on their own
                                    // lock entries.
                                    count++;
                                    continue;
                                }
				try{
					// The write lock is taken before the read lock, and the finally block below
					// releases both for the same index even when the query throws.
					if(wtLk != null)
					{
						DMProcessConfig.writeLock(wtLk[count]);
					}
				
					if(rdLk != null)
					{
                                            DMProcessConfig.readLock(rdLk[count]);
					}
					
					long intime2 = System.currentTimeMillis();
					logger.log(Level.INFO, "Executing query ["+sql+"] for ["+config.getName()+"]");
					rs = stmt.executeQuery(sql);
					logger.log(Level.FINE, "Time taken for executing query ["+sql+"] for ["+config.getName()+"] time taken is ["+(System.currentTimeMillis()-intime2)+"]");
					// Only the first row of each query is used; the rest are ignored.
					extractResults(params, rs);
					
					rs.close();
				}finally{
					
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
	
	/**
	 * Copies the first row's columns, in order, into the task parameters named by params; if there
	 * is no row, the parameters stay as they were.
	 */
	protected void extractResults(Vector params, ResultSet rs) throws Exception{
		String key = null;
		Object result = null;
		long size = params.size();
		
		if(rs.next())
		{
			for(int i = 0; i < size; i++)
			{
				key = (String)params.elementAt(i);
				result = rs.getObject(i+1);
				taskConfig.setParameter(key, result);
			}
		}
	}
	
	/**
	 * Replaces each $#name# token with a value from the process config or, failing that, the task
	 * config, and returns null when any token has no value. For example, "delete from t where
	 * id=$#id#" with id=5 becomes "delete from t where id=5".
	 */
	protected String replaceVariables(String sql, Vector params){
		if (sql == null){
			return null;
		}
	
		String unProcessed = sql;

		// The name runs up to the first following '#', e.g. "$#a#,$#b#" matches as two tokens
		// named "a" and "b".
		String findPattern = "\\$#([^\\s]+?)#";
		Pattern p = Pattern.compile(findPattern);
		StringBuffer sb = new StringBuffer();
		Matcher m = p.matcher(unProcessed);

		while (m.find()) {
			String toBeReplaced = m.group(1);
			// Process config parameters take precedence over task parameters with the same name.
			Object replacement = (String) config.getParameter(toBeReplaced);
			if (replacement == null) {
				replacement = taskConfig.getParameter(toBeReplaced);
			}
			if (replacement == null) {
				logger.log(Level.INFO, " Unable To Get Values for :: " + toBeReplaced
						+ "     :: while processing SQL  ::" + sql);
				return null;
			}
			// The replacement text is quoted before appendReplacement, so '$' or '\' in a value
			// is kept literally.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
		}
		m.appendTail(sb);

		String processed = sb.toString();
		// This only triggers when the result is blank: "$#a#" with a="" would yield "", so the
		// unreplaced "$#a#" is returned.
		if (processed == null || processed.trim().equals("")) {
			processed = unProcessed;
		}
		return processed;
	}
}
