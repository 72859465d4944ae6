/*
 * Persists DataObjects on one background thread. addToPersistenceQue pushes entries onto the front
 * of a shared list and the thread takes them from the back, so objects are written oldest first,
 * each with DataAccess.update. The list also serves as the monitor for every wait and
 * notification. waitTillPersistence blocks until the list is empty and then stops the loop.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NWMonitorPresistQue implements Runnable {
    private static NWMonitorPresistQue NWMonitorPresistQue;
    /**
     * Loop flag for the worker thread; only waitTillPersistence clears it.
     */
    private boolean runQue = true;
    private Thread queThread = null;
    private static Logger logger;
    private LinkedList que;

    private NWMonitorPresistQue() {
        this.que = new LinkedList();
        this.queThread = new Thread(this);
        // As a non-daemon thread it keeps the JVM running until the loop ends.
        this.queThread.setDaemon(false);
        this.queThread.start();
    }

    public static synchronized NWMonitorPresistQue getInstance() {
        if (NWMonitorPresistQue.NWMonitorPresistQue == null) {
            NWMonitorPresistQue.NWMonitorPresistQue = new NWMonitorPresistQue();
        }
        return NWMonitorPresistQue.NWMonitorPresistQue;
    }

    public void waitTillPersistence() {
        try {
            synchronized(que){
            // Woken by the worker's notifyAll once it finds the list empty; if the list is already
            // empty on entry, no wait happens.
            while (que.size() > 0) {
                que.wait();
            }
            }
            this.runQue = false;
            synchronized(que){que.notifyAll();
            }
        }
        catch (Exception e) {
            NWMonitorPresistQue.logger.log(Level.INFO, "Exception while stopping que thread ", e);
        }
    }

    public void run() {
        try {
            while (this.runQue) {
                final Object[] dataArray;
                synchronized(que){
                if (this.que.size() == 0) {
                    
                    // Tells waitTillPersistence that the list is drained, then sleeps until a new
                    // entry arrives.
                    que.notifyAll();
                    que.wait();
                }
                dataArray = (Object[]) this.que.removeLast();
                }
                final Object temp = dataArray[0];
                // Only DataObject entries are written; a null entry is skipped.
                if (!(temp instanceof DataObject)) {
                    continue;
                }
                // The write runs outside the lock so producers are not blocked, and a failing
                // update is logged without stopping the loop.
                try {
                    DataAccess.update((DataObject) temp);
                }
                catch (Exception e) {
                    NWMonitorPresistQue.logger.log(Level.WARNING, "Exception while persisting in que ", e);
                }
            }
        }
        catch (Exception e) {
            NWMonitorPresistQue.logger.log(Level.WARNING, "Exception while Runnable in que ", e);
        }
    }

    public void addToPersistenceQue(final DataObject dataObject) {
        try {
            synchronized (que) {
                // Each entry also holds a Throwable created when it was queued; the worker reads
                // only the first element.
                this.que.addFirst(new Object[] { dataObject, new Throwable() });
                que.notifyAll();
            }
        }
        catch (Exception e) {
            NWMonitorPresistQue.logger.log(Level.WARNING, "Exception while Runnable in que ", e);
        }
    }

    static {
        NWMonitorPresistQue = null;
        NWMonitorPresistQue.logger = Logger.getLogger(NWMonitorPresistQue.class.getName());
    }
}
