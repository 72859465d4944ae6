package com.adventnet.ncm.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The thread to spawn the method for the className class using reflection. The instance is derived out
 * of getInstance ( public constructor or getInstance () ) methods.
 */
class NCMMethodSchedulerThread implements Runnable {

    /**
     * Runs one reflective call; getMethod finds only public methods, including inherited ones.
     */
    private static final Logger LOGGER = Logger.getLogger(NCMMethodSchedulerThread.class.getName());
    Class<?> className;
    String methodName;
    Class[] argumentTypes;
    Object[] arguments;

    public NCMMethodSchedulerThread(Class<?> className, String methodName, Class[] argumentTypes, Object[] arguments) {
        this.className = className;
        this.methodName = methodName;
        this.argumentTypes = argumentTypes;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        try {
            Object instance = getInstance (className);
            if (instance == null) {
                throw new RuntimeException("Instance cannot be created/obtained for class " + className.getName() + " either through public constructor and getInstance method");
            } else {
                // With no argument types the arguments array is ignored and the no-argument
                // overload is called.
                if (argumentTypes == null || argumentTypes.length == 0) {
                    Method method = className.getMethod(methodName);
                    method.invoke(instance);
                } else {
                    Method method = className.getMethod(methodName, argumentTypes);
                    method.invoke(instance, arguments);
                }
            }
        } catch (Exception e) {
            // Reflection failures, including exceptions thrown by the invoked method, are logged
            // here and never rethrown.
            LOGGER.log(Level.SEVERE, "####NCMMethodSchedulerThread not able to create instance/invoke method for class " + className.getName() + "| methodName = " + methodName + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * It will try either through
     *  1. public constructor or 2. getInstance(). either way If class constructor/getInstance is not public, need to be made.
     * It will give the instance for the methodName.
     *
     * @param className name of the class to be invoked.
     * @return instance class instance
     */

    private Object getInstance ( Class<?> className ) {
        // Tries newInstance, then any public no-argument constructor, then a static no-argument
        // getInstance; returns null if all fail.
        Object instance = null;

        try {
            instance = className.newInstance();
        } catch (Exception e) {
            try {
                Constructor<?>[] constructors = className.getConstructors();
                for (Constructor constructor : constructors) {
                    Parameter[] parameters = constructor.getParameters();
                    if (parameters.length == 0) {
                        // Reached only after newInstance failed, so this retry usually fails the
                        // same way and falls to getInstance.
                        instance = constructor.newInstance(null);
                         break;
                    } else {
                        continue;
                    }
                }
            } catch (Exception e1) {
            }
            if(instance == null) {
                try {
                    // getInstance must be declared on this class itself and be static, since it is
                    // invoked with a null receiver.
                    Method method = className.getDeclaredMethod("getInstance");
                    instance = method.invoke (null);
                } catch (Exception e1) {
                }
            }
        }
            return instance;
    }
}
