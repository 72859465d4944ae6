/*
 * Maps running processes to application types using the process map read once from ADMXMLHandler
 * when the class loads. Each process is looked up by name in that map, each key of its sub-map is
 * tested against the name and command line, and the matching types are returned without
 * duplicates.
 */
package com.adventnet.me.appmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;

public class ADMProcessSearch {
    
    private static final TreeMap<String, HashMap<String,String>> PROCESS_MAP= ADMXMLHandler.getProcessMap();
    
    /**
     * Each element must be a Vector with the command line at index 0 and the process name at index
     * 2. Example: name java.exe with sub-map {tomcat: Tomcat, java.exe: Java} and a command line
     * containing tomcat yields both Tomcat and Java.
     */
    public static List<String> searchProcessOutput(Vector listOfProcess)
    {
        List<String> resultTypes = new ArrayList();
        for (int i = 0; i < listOfProcess.size(); i++)
        {
            Vector processDetails = (Vector) listOfProcess.get(i);
            String name= (String) processDetails.get(2);
            String commandLine=(String) processDetails.get(0);
            if (PROCESS_MAP.containsKey(name))
            {
                HashMap<String, String> processSearchMap = PROCESS_MAP.get(name);
                Iterator<String> iter = processSearchMap.keySet().iterator();
                for (; iter.hasNext(); )
                {
                    String key=iter.next();
                    String type= processSearchMap.get(key);
                    // A key matches when it equals the whole name or appears anywhere in the
                    // command line.
                    if(key.equals(name) || commandLine.contains(key))
                    {
                        resultTypes.add(type);
                    }
                    
                }

            }
        }
        // distinct keeps the first occurrence, so a type found for several processes is listed
        // once.
        List<String> uniqueList = resultTypes.stream().distinct().collect(Collectors.toList());
        APMPluginLogger.debug("ADMProcessSearch :: searchProcessOutput : Search All processes - resultTypes : "+uniqueList);
        return uniqueList;
    }
}
