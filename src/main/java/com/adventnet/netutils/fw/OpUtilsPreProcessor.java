/*
 * Runs the nmap directory steps around an upgrade or its revert, each on a worker thread with a
 * ten-minute wait. executeNmapPreUpgradeTask picks the direction. Revert calls revertNmapRename;
 * the forward path kills the running nmap process and then moves the existing directory. Each
 * failure is logged and swallowed, so no checked or runtime exception reaches the caller, and the
 * caller cannot tell whether the step finished.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpUtilsPreProcessor {
  private static OpUtilsPreProcessor oputilsPreProcessor = null;
  private static Logger logger = Logger.getLogger(OpUtilsPreProcessor.class.getName());
  
  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized OpUtilsPreProcessor getInstance() {
    if(oputilsPreProcessor == null) {
      oputilsPreProcessor = new OpUtilsPreProcessor();
    }
    return oputilsPreProcessor;
  }

  private OpUtilsPreProcessor(){
    logger.log(Level.INFO, "OpUtilsPreProcessor constructor called.....");
  }
  
  /**
   * true runs the revert path and false the forward rename; this catch logs anything the inner
   * methods let escape.
   */
  public void executeNmapPreUpgradeTask(boolean isRevert){
    try {
      if (isRevert) {
        revertNmapRename();
      } else {
        renameNmapDirectory();
      }
    } catch (Exception err) {
      err.printStackTrace();
      logger.log(Level.WARNING, " Exception in executeNmapPreUpgradeTask " + "in OpUtilsPreProcessor.java :: {0}", err);
    }
  }

  public void renameNmapDirectory() {
    try {
      // A fresh single-thread executor is made on each call and shut down in the finally block so
      // that it accepts no further tasks.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      // Task timeout in seconds - 10 mins
      long reportTimeout = 600L;
      Callable<Object> task = new Callable<Object>() {
        @Override
        public Object call() {
          try {
            NmapUpgradeUtil.getInstance().killNmapProcess();
            NmapUpgradeUtil.getInstance().moveExistingNmapDirectory();
          } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occurred in renameNmapDirectory() in OpUtilsPreProcessor.java {0}", ex);
          }
          return null;
        }
      };
      Future<Object> future = executor.submit(task);
      try {
        // Blocks the calling thread for up to 600 seconds; after a timeout the caller moves on
        // without waiting for the task.
        future.get(reportTimeout, TimeUnit.SECONDS);
      } catch (TimeoutException ex) {
        logger.log(Level.WARNING, "TimeoutException Occurred in renameNmapDirectory() in OpUtilsPreProcessor.java {0}", ex);
      } catch (InterruptedException ex) {
        logger.log(Level.WARNING, "InterruptedException :: renameNmapDirectory() in OpUtilsPreProcessor.java : {0}", ex);
      } catch (ExecutionException ex) {
        logger.log(Level.WARNING, "ExecutionException ::  renameNmapDirectory() in OpUtilsPreProcessor.java : {0}", ex);
      } finally {
        // cancel(true) interrupts the task if it is still running after a timeout or interrupt;
        // after normal completion it has no effect.
        future.cancel(true);
        if (executor != null && !executor.isShutdown()) {
          executor.shutdown();
        }
      }
    } catch (Exception err) {
      logger.log(Level.WARNING, " Exception in renameNmapDirectory() in " + "OpUtilsPreProcessor.java :: {0}", err);
    }
  }//end of renameNmapDirectory()

  /**
   * Revert the upgrade changes
   */
  public void revertNmapRename() {
    // Same timeout and cleanup pattern as renameNmapDirectory, with only the revert step inside
    // the task.
    try {
      ExecutorService executor = Executors.newSingleThreadExecutor();
      // Task timeout in seconds - 10 mins
      long reportTimeout = 600L;
      Callable<Object> task = new Callable<Object>() {
        @Override
        public Object call() {
          try {
            NmapUpgradeUtil.getInstance().revertNmapRename();
          } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occurred in revertNmapRename() in OpUtilsPreProcessor.java {0}", ex);
          }
          return null;
        }
      };
      Future<Object> future = executor.submit(task);
      try {
        future.get(reportTimeout, TimeUnit.SECONDS);
      } catch (TimeoutException ex) {
        logger.log(Level.WARNING, "TimeoutException Occurred in revertNmapRename() in OpUtilsPreProcessor.java {0}", ex);
      } catch (InterruptedException ex) {
        logger.log(Level.WARNING, "InterruptedException :: revertNmapRename() in OpUtilsPreProcessor.java : {0}", ex);
      } catch (ExecutionException ex) {
        logger.log(Level.WARNING, "ExecutionException ::  revertNmapRename() in OpUtilsPreProcessor.java : {0}", ex);
      } finally {
        future.cancel(true);
        if (executor != null && !executor.isShutdown()) {
          executor.shutdown();
        }
      }
    } catch (Exception err) {
      logger.log(Level.WARNING, " Exception in revertNmapRename() in " + "OpUtilsPreProcessor.java :: {0}", err);
    }
  }//end of revertNmapRename()
}
