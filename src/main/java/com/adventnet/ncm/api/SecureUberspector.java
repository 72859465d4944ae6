/*
 * Velocity introspector that refuses method lookups on a null target and on objects of listed
 * classes or their subclasses. It also refuses the names getClass, forName, loadClass and
 * getRuntime on any other object, and passes all other lookups to UberspectImpl. Returning null
 * means Velocity finds no method to call.
 */
package com.adventnet.ncm.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.VelMethod;

public class SecureUberspector extends UberspectImpl {

    private static final Logger LOGGER = Logger.getLogger(SecureUberspector.class.getName());

    /**
     * Static and filled once when the class is initialised, then only read.
     */
    private static List<String> restrictedClasses = new ArrayList<>();

    public SecureUberspector(){
    }

    private static boolean isRestricted(Class<?> type) {
        // Walks only the superclass chain, not interfaces, so for example a subclass of Thread
        // matches on Thread.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (restrictedClasses.contains(c.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    static {
        restrictedClasses.add("java.lang.Class");
        restrictedClasses.add("java.lang.ClassLoader");
        restrictedClasses.add("java.lang.Compiler");
        restrictedClasses.add("java.lang.Runtime");
        restrictedClasses.add("java.lang.ProcessBuilder");
        restrictedClasses.add("java.lang.InheritableThreadLocal");
        restrictedClasses.add("java.lang.Package");
        restrictedClasses.add("java.lang.Process");
        restrictedClasses.add("java.lang.RuntimePermission");
        restrictedClasses.add("java.lang.SecurityManager");
        restrictedClasses.add("java.lang.System");
        restrictedClasses.add("java.lang.Thread");
        restrictedClasses.add("java.lang.ThreadGroup");
        restrictedClasses.add("java.io.File");
        restrictedClasses.add("java.io.FileReader");
        restrictedClasses.add("java.io.FileWriter");
        restrictedClasses.add("java.util.concurrent.ScheduledThreadPoolExecutor");
        restrictedClasses.add("java.util.concurrent.ThreadPoolExecutor");
    }

    @Override
    public VelMethod getMethod(Object obj, String methodName, Object[] args, Info info) {
    	// Matches the runtime class and its superclasses by canonical name, so subclasses of listed
    	// classes are blocked too; a null target is refused.
    	if(obj != null && !isRestricted(obj.getClass())) {
    		// This check is by method name only, whatever the target's class or arguments.
    		if ("getClass".equals(methodName) || "forName".equals(methodName) || "loadClass".equals(methodName) || "getRuntime".equals(methodName)) {
    			return null;
    		} else {
    			return super.getMethod(obj, methodName, args, info);
    		}
    	}
    	else
    	{
    		// Logs the refused object's class name, or null for a null target.
    		LOGGER.log(Level.SEVERE,"obj :: "+(obj == null ? null : obj.getClass().getCanonicalName()));
    		return null;
    	}
    }
}
