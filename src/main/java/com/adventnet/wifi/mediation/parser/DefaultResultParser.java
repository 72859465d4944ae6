/*
 * Turns a device's command output into a Result by matching it against the patterns in a pattern
 * file. parse takes the command string from the device response and the expected response from the
 * config command, and hands them to a PatternMatcher. Each pattern file is loaded once and then
 * reused from a cache keyed by its path. A match is passed to the afterMatch hook, which
 * subclasses can override.
 */
package com.adventnet.wifi.mediation.parser;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.Result;

import java.util.HashMap;

public class DefaultResultParser extends BaseResultParser {

    /**
     * Shared by every instance and subclass, mapping pattern file path to its loaded
     * PatternMatcher.
     */
    protected static HashMap patternCache=new HashMap();
    
    public final Result parse(String patternFile, CommandResponse cmdResp, ConfigCommandResult cmd){
        String devResult=cmdResp.getCommandString();
        String orgResult=cmd.getResponse();
        PatternMatcher pm=getPattern(patternFile);
        if(pm==null){
            return null;
        }
        Result result=pm.match(devResult,orgResult);
        Util.printLog("Matched Result Pattern is "+result);
        if(result!=null){
            // A status of -1 is treated like no match, so afterMatch runs only for a real result.
            if(result.getStatus()==-1){
                return null;
            }
            afterMatch(result,cmdResp,cmd);
        }
        return result;
    }

    protected void afterMatch(Result result, CommandResponse cmdResp, ConfigCommandResult cmd){}
    
    private PatternMatcher getPattern(String patternsFile){
        if(patternsFile==null){
            return null;
        }
        PatternMatcher pm=(PatternMatcher)patternCache.get(patternsFile);
        if(pm==null){
            pm=loadPattern(patternsFile);
            // A failed load is not cached, so a later call for the same file tries to read it
            // again.
            if(pm!=null){
                patternCache.put(patternsFile,pm);
            }
        }
        return pm;
    }
    
    
    private PatternMatcher loadPattern(String patternsFile){
        if(patternsFile==null){
            return null;
        }
        try{
            PatternMatcher pm=new PatternMatcher(patternsFile);
            pm.load();
            return pm;
        }catch(Exception ex){
            ex.printStackTrace();
            System.err.println("Error reading file:"+patternsFile);
        }
        return null;
    }

    public static void testParse(String[] args){
	
        String filename="com/adventnet/wifi/mediation/devices/cisco/ResultPatterns.xml";
	DefaultResultParser rmgr=new DefaultResultParser();
        PatternMatcher hash=rmgr.getPattern(filename);
        String cmd="encryption  vlan 900 mode ciphers tkip";
        String res="% Incomplete command.";

	Result result=hash.match(cmd,res);
        System.out.println("Result is "+result);
    }

}
