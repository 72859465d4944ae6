/*
 * Keeps a HashMap of request values for each thread. initialValue gives a thread an empty map on
 * its first get, and after remove the next get creates a fresh one.
 */
package com.adventnet.nfaee.util;

import java.util.HashMap;

public final class NFAEEThreadLocal {
    private static ThreadLocal threadLocal = new ThreadLocal() {

        @Override
        public HashMap initialValue() {
            return new HashMap();
        }
    };
    public static final String IS_ADMIN = "0";
    public static final String IS_OPERATOR = "1";
    public static final String IS_GUEST = "2";
    public static final String COLLID = "collOpt";
    public static void set(HashMap val){
        threadLocal.set(val);
    }
    public static HashMap get(){
        return (HashMap)threadLocal.get();
    }
    public static void remove(){
        threadLocal.remove();
    }
    public static Object getVal(String param){
        return ((HashMap) threadLocal.get()).get(param);
    }
    public static void setVal(Object key, Object val){
        // Replaces a map cleared by set(null), so the put has a map to write to.
        if(threadLocal.get() == null)threadLocal.set(new HashMap());
        ((HashMap) threadLocal.get()).put(key, val);
    }
}
