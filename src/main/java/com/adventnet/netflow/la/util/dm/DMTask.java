/*
 * Runs one configured data-management task as a scheduled Runnable: pre-processes first, then main
 * processes, then post-processes. Each list goes to handleProcesses, which gets each process
 * handler, binds it to this task and calls executeProcess. The task group's "tx" property decides
 * the transaction scope. With one setting, a single TransactionHandler transaction spans the whole
 * task; with the other, each process gets its own. When the group has flagged the task for
 * rescheduling, the first non-warm run asks the group to switch it to a fixed-rate schedule. After
 * each rollback, a pending interrupt on the task's named thread is cleared.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.netflow.la.util.TransactionHandler;
import com.adventnet.netflow.utils.dm.CountException;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMTask implements Runnable {

    private static Logger logger = Logger.getLogger(DMTask.class.getName());
    private static Logger dmTimeLogger = Logger.getLogger("com.adventnet.netflow.DMTime");
    /**
     * Obtained once in the constructor; if getInstance throws, the exception is printed and this
     * stays null.
     */
    TransactionHandler txn = null;
    boolean reschCyc = false;
    private DMDebugger dmDebugger = null;

    public DMTask() {
        try {
            txn = TransactionHandler.getInstance();
        } catch (Exception ex) {
            logger.info(" Error occured while getting transaction handler");
            ex.printStackTrace();
        }
        dmDebugger = DMDebugger.getInstance();
    }

    DMTaskConfig taskConfig = null;

    public void setConfig(DMTaskConfig tconf) {
        taskConfig = tconf;
    }

    public DMTaskConfig getTaskConfig() {
        return taskConfig;
    }

    DMTaskGroup taskGroup = null;
    /**
     * True means one transaction spans the whole task and process failures propagate; false means
     * each process commits or rolls back on its own. It is recomputed from the group's "tx"
     * property at every run, and any other value keeps the previous setting, initially true.
     */
    boolean task_tx = true;

    public void setTaskGroup(DMTaskGroup tg) {
        this.taskGroup = tg;
    }

    public DMTaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void run() {
        run(false);
    }

    /**
     * Set by DMTaskGroup when it schedules this task once at a staggered delay; consumed by the
     * next non-warm run.
     */
    private boolean reSchedule = false;

    public void setReSchedule(boolean reSch) {
        reSchedule = reSch;

    }

    public boolean getReSchedule() {
        return reSchedule;

    }

    /**
     * A warm-crunch run leaves the reschedule flag untouched, so only a normal scheduled run turns
     * the one-shot schedule into the cyclic one.
     */
    public void run(boolean isWarmCrunch) {
        if (!isWarmCrunch && getReSchedule()) {
            logger.info("Rescheduling @ every interval " + taskConfig.getName() + " interval " + taskConfig.getIntervalInMillis() + " DataSpace " + taskConfig.getTableSpace());
            // scheduleCyclic starts a fixed-rate schedule whose first run is one interval from
            // now; clearing the flag right after keeps later runs of this same instance from
            // scheduling it again.
            taskGroup.scheduleCyclic(taskConfig);
            setReSchedule(false);
        } else {
            logger.fine("Non-Rescheduling @ every interval " + taskConfig.getName() + " interval " + taskConfig.getIntervalInMillis() + " DataSpace " + taskConfig.getTableSpace() + " isWarmCrunch " + isWarmCrunch + " getReSchedule() " + getReSchedule());
        }
        long intime = System.currentTimeMillis();
        logger.log(Level.INFO, "Executing Task [" + taskConfig.getName() + "]");
        if (dmDebugger.isDebuggerEnabled()) {
            dmTimeLogger.log(Level.INFO, "Starting  Task    [" + taskConfig.getName() + "] [" + taskConfig.getTableSpace() + "]");
        }
        if (taskConfig.getName() != null) {
            // Naming the thread after the task is what lets clearInterruption recognise the thread
            // as this task's.
            Thread.currentThread().setName(taskConfig.getName());
        }

        String tx_type = taskGroup.getProperty("tx");

        logger.info("Tx type:" + tx_type);
        if ("process".equalsIgnoreCase(tx_type)) {
            task_tx = false;
        } else if ("task".equalsIgnoreCase(tx_type)) {
            task_tx = true;
        }
        executeTask();
        logger.log(Level.INFO, "Time taken for executing task [" + taskConfig.getName() + "] is [" + (System.currentTimeMillis() - intime) + "]");
        if (dmDebugger.isDebuggerEnabled()) {
            dmTimeLogger.log(Level.INFO, "Completed Task    [" + taskConfig.getName() + "] [" + taskConfig.getTableSpace() + "] TimeTaken:" + getElapsedTime(intime));
        }
    }

    /**
     * Pre-process success gates the main and post processes. The main processes' result is not
     * checked, so in per-process mode post-processes still run after a main process failed. In
     * task mode any exception aborts the rest, rolls everything back, and the finally block
     * retries the post-processes in a fresh transaction.
     */
    public void executeTask() {
        // Tells the finally block whether the post-processes completed on the normal path.
        boolean post_executed = false;
        boolean flag = false;

        Vector processes = null;

        try {
            if (task_tx) {
                txn.begin();
            }

            processes = taskConfig.getPreProcesses();
            logger.log(Level.FINE, "Executing pre process for task[" + taskConfig.getName() + "]");
            flag = handleProcesses(processes);

            if (flag) {
                logger.log(Level.FINE, "Executing process for task[" + taskConfig.getName() + "]");
                processes = taskConfig.getProcesses();
                handleProcesses(processes);

                logger.log(Level.FINE, "Executing post process for task[" + taskConfig.getName() + "]");
                processes = taskConfig.getPostProcesses();
                handleProcesses(processes);
                post_executed = true;
            } else {
                logger.info("Pre process failed for:" + taskConfig.getName());
            }
            if (task_tx) {
                txn.commit();
            }
        } catch (Exception ex) {

            logger.info(" Error occured while executing task :: ");
            ex.printStackTrace();
            // Only task mode has an open transaction here; in process mode each failing process
            // was already rolled back inside handleProcesses.
            try {
                if (task_tx) {
                    txn.rollback();
                    clearInterruption();
                }
            } catch (Exception excp) {
                System.err.println(" Problem in rolling back the transaction");
                excp.printStackTrace();
            }
        } finally {
            // Pre-processes succeeded but an exception hit the main or post processes, so the
            // post-processes get one more attempt; if the pre-processes failed, they are skipped
            // entirely.
            if (flag && !post_executed) {
                try {
                    if (task_tx) {
                        txn.begin();
                    }
                    logger.log(Level.FINE, "Executing falback post process for task[" + taskConfig.getName() + "]");
                    processes = taskConfig.getPostProcesses();
                    handleProcesses(processes);
                    if (task_tx) {
                        txn.commit();
                    }
                } catch (Exception e) {
                    try {
                        if (task_tx) {
                            txn.rollback();
                            clearInterruption();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.err.println("problem executing fallback post process for task...");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the list in order and returns true only when every entry had a handler and none failed.
     * In process mode a failing process is rolled back and the loop moves on. For example, with
     * three processes where the second throws, the second is rolled back, the third still runs,
     * and the result is false. In task mode the exception is rethrown, ending the loop and leaving
     * rollback to executeTask.
     */
    protected boolean handleProcesses(Vector processes) throws Exception {
        boolean flag = true;
        for (int i = 0; i < processes.size(); i++) {
            DMProcessConfig processConf = (DMProcessConfig) processes.elementAt(i);
            DMProcessHandlerInterface handler = processConf.getProcessHandlerInstance();
            if (handler != null) {
                // Binds the handler to its process config, this task config and this task before
                // it executes.
                handler.setConfig(processConf, taskConfig, this);
                String procName = null;
                long procStTime = 0;
                if (dmDebugger.isDebuggerEnabled()) {
                    // Key registered with DMDebugger while the process runs and removed in the
                    // finally block; it carries the thread id so entries from different threads
                    // differ.
                    procName = taskConfig.getName() + "|" + taskConfig.getTableSpace() + "|" + processConf.getName() + "|" + processConf.getParameter("tableName") + "|" + Thread.currentThread().getId();
                    procStTime = System.currentTimeMillis();
                    dmTimeLogger.log(Level.INFO, "Starting  Process " + procName);
                    DMDebugger.getInstance().addProcess(procName, procStTime);
                }
                try {
                    if (!task_tx) {
                        // A per-process tx_time takes effect only in process mode; in task mode
                        // the transaction was already begun in executeTask.
                        setTransactionTimeout(processConf);
                        txn.begin();
                    }
                    handler.executeProcess();
                    if (!task_tx) {
                        txn.commit();
                    }
                } catch (CountException exe) {
                    flag = false;
                    logger.log(Level.INFO, exe.toString());
                    if (!task_tx) {
                        try {
                            txn.rollback();
                            clearInterruption();
                        } catch (Exception excp) {
                            logger.log(Level.SEVERE, " Problem in rolling back the transaction");
                            excp.printStackTrace();
                        }
                    } else {
                        throw exe;
                    }
                } catch (Exception ex) {
                    if (dmDebugger.isDebuggerEnabled()) {
                        dmTimeLogger.log(Level.INFO, "Exception Occurred in " + procName);
                    }
                    logger.info(" Error occured while executing process :: ");
                    flag = false;
                    ex.printStackTrace();
                    if (!task_tx) {
                        try {
                            txn.rollback();
                            clearInterruption();
                        } catch (Exception excp) {
                            System.err.println(" Problem in rolling back the transaction");
                            excp.printStackTrace();
                        }
                    } else {
                        throw ex;
                    }
                } finally {
                    if (dmDebugger.isDebuggerEnabled()) {
                        DMDebugger.getInstance().removeProcess(procName);
                        dmTimeLogger.log(Level.INFO, "Completed Process " + procName + " TimeTaken:" + getElapsedTime(procStTime));
                    }
                }
            } else {
                // A process whose handler cannot be obtained marks the list as failed but does not
                // stop the remaining processes.
                logger.info(" Handler is null ");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Clears the interrupt flag only when the current thread carries this task's name, as run sets
     * it; a null task name never matches, so the flag is kept.
     */
    private void clearInterruption() {
        Thread mythread = Thread.currentThread();
        if (mythread.getName().equalsIgnoreCase(taskConfig.getName()) && mythread.isInterrupted()) {
            logger.log(Level.WARNING, "Thread was interrupted while running task [" + taskConfig.getName() + "]");
            Thread.interrupted();
            logger.log(Level.WARNING, "Interruption cleared on task [" + taskConfig.getName() + "]");
        }
    }

    /**
     * Reads tx_time as an integer string; when absent the timeout is left unchanged, and a
     * non-numeric or non-String value is printed and ignored.
     */
    private void setTransactionTimeout(DMProcessConfig config) {
        String time = (String) config.getParameter("tx_time");
        try {
            if (time != null) {
                int tx_time = Integer.parseInt(time);
                TransactionHandler.getInstance().setTransactionTimeout(tx_time);
                logger.log(Level.INFO, " Entering process [" + config.getName() + "] with tx_time as" + tx_time);
            }
        } catch (Exception nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Truncates to the largest whole unit: 999 gives 999ms, 59999 gives 59sec, 125000 gives 2min
     * and 7200000 gives 2hr.
     */
    private String getElapsedTime(long startTime) {
        long ms = System.currentTimeMillis() - startTime;
        if (ms < 1000) {
            return ms + "ms";
        } else if (ms < 60000) {
            return (ms / 1000) + "sec";

        } else if (ms < 3600000) {
            return (ms / (60000)) + "min";
        } else {
            return (ms / (3600000)) + "hr";
        }
    }
}
