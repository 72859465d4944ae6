/*
 * Schedules a method, named by string and called through reflection, to run once after a delay.
 * Every overload passes its arguments on to the eight-argument form, which wraps the target in
 * NCMDelayedThread. That form submits it to the given executor or, when none is given, to
 * NCMClientUtil's shared scheduled executor. Overloads without a TimeUnit take the delay in
 * milliseconds.
 */
package com.adventnet.ncm.api;

import com.adventnet.ncm.client.util.NCMClientUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NCMDelayedMethodInvoker {

	public static void invokeMethodWithDelay(Class<?> className, Object obj, String methodName, Class[] argumentTypes,
			Object[] arguments, ScheduledThreadPoolExecutor scheduledExecutor, Long delay, TimeUnit timeUnit) {
		NCMDelayedThread threadIns = new NCMDelayedThread(className, obj, methodName, argumentTypes, arguments);
		if (scheduledExecutor == null) {
			scheduledExecutor = NCMClientUtil.getInstance().getScheduledExecutor();
		}
		scheduledExecutor.schedule(threadIns, delay, timeUnit);
	}

	public static void invokeMethodWithDelay(Class<?> className, Object obj, String methodName, Class[] argumentTypes,
			Object[] arguments, ScheduledThreadPoolExecutor scheduledExecutor, Long delay) {
		invokeMethodWithDelay(className, obj, methodName, argumentTypes, arguments, scheduledExecutor, delay,
				TimeUnit.MILLISECONDS);
	}

	public static void invokeMethodWithDelay(Class<?> className, Object obj, String methodName, Class[] argumentTypes,
			Object[] arguments, Long delay) {
		invokeMethodWithDelay(className, obj, methodName, argumentTypes, arguments, null, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Passes a null target and no arguments, so the named method is called with no parameters and
	 * no instance.
	 */
	public static void invokeMethodWithDelay(Class<?> className, String methodName,
			ScheduledThreadPoolExecutor scheduledExecutor, Long delay) {
		invokeMethodWithDelay(className, null, methodName, null, null, scheduledExecutor, delay, TimeUnit.MILLISECONDS);
	}

}
