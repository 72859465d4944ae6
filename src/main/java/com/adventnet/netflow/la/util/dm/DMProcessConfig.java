/*
 * Holds one data-management process's settings and also serves as a JVM-wide registry of per-table
 * read/write locks. The static part maps a table name to a fair ReentrantReadWriteLock that is
 * created on first use; handlers take locks around each statement and release them afterwards. The
 * instance part carries the process name, its handler class name, the ordered process SQL, the
 * optional iterative SQL and free-form parameters such as readLock and writeLock. The handler is
 * created lazily and cached, so repeated calls return the same object.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

public class DMProcessConfig{
	/**
	 * Messages from this class are logged under DMPreProcessHandler's logger name.
	 */
	private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());

        /**
         * Static, so every config and handler in the JVM contends on the same lock for a given
         * table name; entries are never removed.
         */
        private final static ConcurrentHashMap<String, ReentrantReadWriteLock> TBL_LCK = new ConcurrentHashMap();
	
        /**
         * Blocks until the read lock is held; a blank or null name is a no-op, and exceptions are
         * printed rather than thrown to the caller.
         */
        public  static void readLock(String tblNam)
        {
            try{
                logger.finer("ReadLock called for "+tblNam);

                if(tblNam == null || "".equals(tblNam.trim()))
                {
                   return; 
                }
		if(!TBL_LCK.containsKey(tblNam))
		{
                    DMProcessConfig.addLock(tblNam);
		}
                TBL_LCK.get(tblNam).readLock().lock();
                
                logger.finer("ReadLock  successFully acquired for "+tblNam);
                
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }       

        public  static void writeLock(String tblNam)
        {
            try{
               
                logger.finer("WriteLock called for "+tblNam);
                
                if(tblNam == null || "".equals(tblNam.trim()))
                {
                   return; 
                }
                
                
                if(!TBL_LCK.containsKey(tblNam))
		{
                    DMProcessConfig.addLock(tblNam);
		}
		
                 TBL_LCK.get(tblNam).writeLock().lock();
                     logger.finer("writeLock  successFully acquired for "+tblNam);
                
                
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * ReentrantReadWriteLock requires the releasing thread to be the one holding the lock,
         * otherwise an IllegalMonitorStateException is raised, which here is caught and printed.
         */
        public static void readUnlock(String tblNam)
        {
            try{
                logger.finer("ReadUnLock called for "+tblNam);
                
                if(tblNam == null || "".equals(tblNam.trim()))
                {
                   return; 
                }
                
                TBL_LCK.get(tblNam).readLock().unlock();
             
                logger.finer("ReadLock  successFully released for "+tblNam);
                
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public  static void writeUnlock(String tblNam)
        {
            try{
               
                  logger.finer("writeUnLock called for "+tblNam);
                  
                if(tblNam == null || "".equals(tblNam.trim()))
                {
                   return; 
                }
                
                 TBL_LCK.get(tblNam).writeLock().unlock();
                 
                     logger.finer("writeLock  successFully released for "+tblNam);
                 
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * The lock is created in fair mode, so waiting threads acquire it in roughly arrival order
         * rather than letting writers starve.
         */
        public static void addLock(String tblNam)
        {
		if(!TBL_LCK.containsKey(tblNam))
		{
                    // atomic insert so concurrent callers share one lock per table
                    if(TBL_LCK.putIfAbsent(tblNam, new ReentrantReadWriteLock(true)) == null)
                    {
                        logger.finer("addLock  is sucess for "+tblNam);
                    }
		}
        }



	String name = null;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	String processHandler = null;
	
	public String getProcessHandler() {
		return processHandler;
	}
	public void setProcessHandler(String processHandler) {
		this.processHandler = processHandler;
	}
	
	/**
	 * Maps each SQL string to the Vector of parameter names its result columns fill; insertion
	 * order is execution order.
	 */
	LinkedHashMap processSQL = new LinkedHashMap();
	public LinkedHashMap getProcessSQL() {
		return processSQL;
	}
	public void setProcessSQL(LinkedHashMap processSQL) {
		this.processSQL = processSQL;
	}
	
	/**
	 * Holds at most one usable entry; the handlers run nothing for two or more.
	 */
	LinkedHashMap itSQL = new LinkedHashMap();

	DMProcessHandlerInterface handlerInstance = null;
	
	/**
	 * The handler is built from processHandler by DMUtility on first call and reused afterwards.
	 */
	public DMProcessHandlerInterface getProcessHandlerInstance(){
		if(handlerInstance == null){
			handlerInstance = DMUtility.getProcessHandlerInstance(processHandler);
		}
		return handlerInstance;
	}
	
	private Hashtable parameters = new Hashtable(2);
	
	public Object getParameter(String key){
		return parameters.get(key);
	}
	
	/**
	 * Null keys or values are ignored, because Hashtable rejects nulls.
	 */
	public void setParameter(String key, Object value){
		if(key != null && value != null){
			parameters.put(key, value);
		}
	}
	
	
	public void setItSQL(LinkedHashMap itSQL) {
		this.itSQL = itSQL;
	}
	
	public LinkedHashMap getItSQL() {
		return itSQL;
	}
}
