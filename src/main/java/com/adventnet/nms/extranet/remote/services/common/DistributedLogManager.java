/*
 * Gives distributed-mode messages two loggers of their own, for output and errors. Both start as
 * DefaultLogUser instances. init() then swaps them for the "DISTOUT" and "DISTERR" loggers from
 * LogMgr and falls back to the defaults when a lookup returns null. A module message set before
 * init is written once to both loggers.
 */
package com.adventnet.nms.extranet.remote.services.common;

import com.adventnet.management.log.DefaultLogUser;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

//To distinguish messages of Distributed Aproach
public class DistributedLogManager {
    public static LogUser DISTOUT = new DefaultLogUser(null, 3, null);
    public static LogUser DISTERR = new DefaultLogUser(null, 3, null);
    private static String moduleMessage = null;
    private static boolean moduleMessagePrinted = false;
    
    public static void setModuleMessage(String msg) {
    moduleMessage = msg;
    }
    
    public static void init() {
        DISTOUT = LogMgr.getLogUser("DISTOUT");
        DISTERR = LogMgr.getLogUser("DISTERR");
        if (DISTOUT == null) {
            DISTOUT = new DefaultLogUser(null, 3, null);
        }
        if (DISTERR == null) {
            DISTERR = new DefaultLogUser(null, 3, null);
        }
        // The flag keeps the module message from being written again when init runs more than
        // once. A message set after the first print is never logged.
        if(moduleMessage != null && moduleMessagePrinted == false) {
            moduleMessagePrinted = true;
            DISTOUT.log(moduleMessage, 1);
            DISTERR.log(moduleMessage, 1);
        }
    }
}
