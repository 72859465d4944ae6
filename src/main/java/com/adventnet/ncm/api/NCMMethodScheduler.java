package com.adventnet.ncm.api;

import com.adventnet.ncm.client.util.NCMClientUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Builder that schedules a method of the given class to be invoked through reflection
 * on a scheduled executor.
 */

public class NCMMethodScheduler{

    private static final Logger LOGGER = Logger.getLogger(NCMMethodScheduler.class.getName());
    private final Class<?> className;
    private final String methodName;
    private Class[] argumentTypes;
    private Object[] arguments;
    private ScheduledThreadPoolExecutor scheduledExecutor;
    private Long delay;
    private TimeUnit timeUnit;

    /**
     * Defaults are no delay in milliseconds and the shared executor from NCMClientUtil, so
     * schedule() works with no setters called.
     */
    private NCMMethodScheduler(Class<?> className, String methodName) {
        this.className = className;
        this.methodName = methodName;
        this.timeUnit = TimeUnit.MILLISECONDS;
        this.delay = 0L;
        this.scheduledExecutor = NCMClientUtil.getInstance().getScheduledExecutor();
    }

    
    /**
     * Used to initialize the NCMMethodScheduler instance
     *
     * @param className name of the class to be invoked.
     * @param methodName name of the method inside the aforementioned class.
     * @return NCMMethodScheduler instance
     */
    public static NCMMethodScheduler builder(Class<?> className, String methodName){
        // Both are required because the worker resolves the method by name on this class.
        if(className == null || methodName == null){
            throw new NullPointerException();
        }
        return new NCMMethodScheduler(className, methodName);
    }

    /**
     * Used to set arguments of the method.
     *
     * @param argumentTypes list of data types of each argument.
     * @return NCMMethodScheduler instance
     */
    public NCMMethodScheduler setArgumentTypes(Class[] argumentTypes) {
        // Null or empty types make the worker look up the no-argument method and ignore any
        // arguments set.
        this.argumentTypes = argumentTypes;
        return this;
    }

    /**
     * Used to set values of the arguments of the method.
     *
     * @param arguments list of values of each arguments.
     * @return NCMMethodScheduler instance
     */
    public NCMMethodScheduler setArguments(Object[] arguments) {
        this.arguments = arguments;
        return this;
    }

    /**
     * Used to set a custom scheduler. If not provided, default scheduler of
     * the class will be used.
     *
     * @param scheduledExecutor scheduler
     * @return NCMMethodScheduler instance
     */
    public NCMMethodScheduler setExecutor(ScheduledThreadPoolExecutor scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
        return this;
    }

    /**
     * Used to set a delay to the invoked method.
     * Neither minimum nor maximum allowed delay.
     *
     * @param delay delay to be set to the method
     * @return NCMMethodScheduler instance
     */
    public NCMMethodScheduler setDelay(Long delay) {
        // A null delay is passed straight to the executor when schedule() runs.
        this.delay = delay;
        return this;
    }

    /**
     * Used to set a timeunit (unit of time for the delay) to the delay set to the method.
     *
     * @param timeUnit unitTime for the delay
     * @return NCMMethodScheduler instance
     */
    public NCMMethodScheduler setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;

        return this;
    }

    /**
     * Runs once after the delay; failures are only logged by the worker, so the caller gets no
     * result or exception.
     */
    public void schedule(){
        // Fields are captured now, so later setter calls do not change this scheduled run.
        NCMMethodSchedulerThread threadIns = new NCMMethodSchedulerThread(this.className, this.methodName, this.argumentTypes, this.arguments);
        scheduledExecutor.schedule(threadIns, this.delay, this.timeUnit);
    }

}
