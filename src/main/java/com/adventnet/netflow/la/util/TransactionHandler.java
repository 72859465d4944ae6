/*
 * Wraps one shared JTA TransactionManager so that each thread starts, commits or rolls back at
 * most its own transaction. begin starts a transaction only when none is active, then marks the
 * calling thread in a ThreadLocal flag. commit and rollback act only when that flag is set and
 * clear it even on failure, so these calls do nothing on a thread that never began a transaction.
 */
package com.adventnet.netflow.la.util;

import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class TransactionHandler{

	private static final Logger LOGGER = Logger.getLogger(TransactionHandler.class.getName());

	private static TransactionHandler handler;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    private TransactionManager userTransaction;

    /**
     * Holds Boolean.TRUE for a thread once begin has started a transaction on it, and null
     * otherwise.
     */
    private static ThreadLocal txnState = new ThreadLocal();

    /**
     * Creates the single instance lazily under the class lock, so every caller shares the same
     * manager.
     */
    public static synchronized TransactionHandler getInstance() throws Exception{
        if(handler == null)
        {
            handler = new TransactionHandler();
        }
        return handler;
    }

    private TransactionHandler() throws Exception
    {
        userTransaction = DataAccess.getTransactionManager();
    }

    /**
     * The timeout is set on the manager before begin, so it applies to the next transaction this
     * thread begins. If a transaction is already active, nothing is begun.
     */
    public void begin(int timeOut) throws Exception
    {
        this.userTransaction.setTransactionTimeout(timeOut);
        this.begin();
    }

    public void setTransactionTimeout(int timeOut) throws Exception
    {
        this.userTransaction.setTransactionTimeout(timeOut);
    }

    public void begin() throws Exception
    {
        logger.finer("Beginning Transaction.");
        LOGGER.log(Level.FINER, "TRK<->{0}<->{1}", new Object[] {new Long(this.userTransaction.getStatus()), new Long(Status.STATUS_NO_TRANSACTION)});
        // If a transaction is already active, nothing is begun and the flag is left as it was.
        if(this.userTransaction.getStatus() == Status.STATUS_NO_TRANSACTION)
        {
            LOGGER.log(Level.FINER, " begining transaction :");
            this.userTransaction.begin();
            txnState.set(Boolean.TRUE);
        }
    }

    public void commit() throws Exception
    {
        logger.finer("Commiting Transaction.");
        Boolean bool = (Boolean)txnState.get();
        if(bool != null && bool.booleanValue())
        {
            try
            {
                this.userTransaction.commit();
                LOGGER.log(Level.FINER, " Commit transaction :");
            }
            finally 
            {
                // The flag is cleared even when commit throws, so a later rollback on this thread
                // finds no flag and does nothing.
                txnState.set(null);
            }
        }
    }

    public void rollback() throws Exception
    {
        logger.finer("Rolling back.");
        Boolean bool = ((Boolean)txnState.get());
        if(bool != null && bool.booleanValue())
        {
            try
            {
                this.userTransaction.rollback();
            }
            finally
            {
               txnState.set(null);
            }
        }
    }
}
