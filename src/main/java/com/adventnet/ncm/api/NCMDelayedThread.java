/*
 * Runnable that looks up a public method on the given class by name with getMethod each time it
 * runs, and invokes it on the held instance with the held arguments.
 */
package com.adventnet.ncm.api;

import java.lang.reflect.Method;

class NCMDelayedThread implements Runnable {
	
	Class<?> className;
	Object instance;
	String methodName;
	Class[] argumentTypes;
	Object[] arguments;
	
	public NCMDelayedThread(Class<?> className, Object obj, String methodName, Class[] argumentTypes, Object[] arguments) {
		this.className = className;
		this.instance = obj;
		this.methodName = methodName;
		this.argumentTypes = argumentTypes;
		this.arguments = arguments;
	}
	
	@Override
	public void run() {
		try{
			// Null or empty argumentTypes selects the no-argument lookup, and any arguments are
			// then ignored.
			if(argumentTypes == null || argumentTypes.length == 0) {
				Method method = className.getMethod(methodName);
				method.invoke(instance); 
			} else {
				Method method = className.getMethod(methodName, argumentTypes);
				method.invoke(instance, arguments); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
