/*
 * Runs DMDebugger.checkProcess on its own thread every threadInterval milliseconds, without end.
 * The singleton itself is the Runnable, and startThread wraps it in a new Thread each time it is
 * called.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DMDebuggerThread implements Runnable {

    private DMDebugger dmDubugger = DMDebugger.getInstance();
    private long threadInterval = 120000l;
    private Object waitIns = new Object();
    private static volatile DMDebuggerThread instance = null;
    private static Thread dmDebugTh = null;
    private static Logger dmDebugLogger = Logger.getLogger("com.adventnet.netflow.DMDebugger");

    private DMDebuggerThread() {
        // Defaults to two minutes; NFA_DMDebugger_ThreadInterval, parsed by
        // DMDebugger.getInterval, can override it.
        threadInterval = DMDebugger.getInstance().getInterval("NFA_DMDebugger_ThreadInterval", threadInterval);
    }

    public static DMDebuggerThread getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DMDebuggerThread.class) {
            if (instance == null) {
                instance = new DMDebuggerThread();
            }
        }
        return instance;
    }

    public void startThread() {
        dmDebugTh = new Thread(instance);
        dmDebugTh.start();
    }

    @Override
    public void run() {
        dmDebugLogger.log(Level.INFO, "Starting DMDebuggerThread with interval:{0} ms", threadInterval);
        while (true) {

            // waitIns is private and never notified in this class, so the wait acts as a timed
            // sleep. An interrupt is printed and the loop goes on.
            synchronized (waitIns) {
                try {
                    waitIns.wait(threadInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Exceptions are printed so that a failed check does not end the thread.
            try {
                dmDubugger.checkProcess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
