/*
 * Holds one process's identity (path and arguments), its sampled CPU and memory usage, and the
 * matching and down-severity settings of a monitor. Every constructor except the empty one
 * normalises path and arguments the same way: null becomes an empty string, arguments longer than
 * 1000 characters are cut to their first 999, and both are trimmed. equals compares a candidate
 * against this instance's own matching flags, so the monitor definition should be the receiver and
 * the sampled process the argument.
 */
package com.adventnet.me.opmanager.server.process;

public class ProcessDetails
{
    public String name, dispName;
    public String processPath;
    public String processArgs;
    public long processID = 0l;
    boolean matchPath;
    boolean matchArgs;
    public float memUtil;
    public float cpuUtil;
    public long absMem;
    /**
     * Default used by every constructor except the seven-argument one, which overrides it.
     */
    public int downSeverity = 2;
    
    public ProcessDetails()
    {
    	;
    }
    
    public ProcessDetails(String fullPath, String args,  float memUsage, float cpuUsage, long absMem)
    {
        this.processPath = (fullPath != null) ? fullPath.trim() : "";
        // The cut happens before the trim, so a 1200-character string keeps characters 0 to 998
        // and then loses any whitespace at either end.
        if(args != null && args.length() > 1000)
        {
           args = args.substring(0,999);
        }
        this.processArgs = (args != null) ? args.trim() : "";
        this.memUtil = memUsage;
        this.cpuUtil = cpuUsage;
        this.absMem = absMem;
    }
    
    public ProcessDetails(String name, String fullPath, String args, boolean mPath, boolean mArgs)
    {
        this.name = name;
        this.processPath = (fullPath != null) ? fullPath.trim() : "";
        if(args != null && args.length() > 1000)
        {
           args = args.substring(0,999);
        }
        this.processArgs = (args != null) ? args.trim() : "";
        this.matchPath = mPath;
        this.matchArgs = mArgs;
    }
    
    public ProcessDetails(String name, String displayName, String fullPath, String args, boolean mPath, boolean mArgs)
    {
        this.name = name;
        this.dispName = displayName;
        this.processPath = (fullPath != null) ? fullPath.trim() : "";
        if(args != null && args.length() > 1000)
        {
           args = args.substring(0,999);
        }
        this.processArgs = (args != null) ? args.trim() : "";
        this.matchPath = mPath;
        this.matchArgs = mArgs;
    }
    
    public ProcessDetails(String name, String displayName, String fullPath, String args, boolean mPath, boolean mArgs, int downSeverity)
    {
        this.name = name;
        this.dispName = displayName;
        this.processPath = (fullPath != null) ? fullPath.trim() : "";
        if(args != null && args.length() > 1000)
        {
           args = args.substring(0,999);
        }
        this.processArgs = (args != null) ? args.trim() : "";
        this.matchPath = mPath;
        this.matchArgs = mArgs;
        this.downSeverity = downSeverity;
    }
 
    /**
     * Arguments starting with "specificMatch" match any process whose arguments contain the rest of the text.
     *
     * @param obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if(!(obj instanceof ProcessDetails)) return false;
        ProcessDetails pd = (ProcessDetails) obj;
        // Only this object's flags are consulted, so a.equals(b) can differ from b.equals(a); with
        // both flags off, any ProcessDetails is equal.
        if(this.processArgs.startsWith("specificMatch") && this.matchArgs)//No I18N
        {
                if(this.matchPath && !this.processPath.equalsIgnoreCase(pd.processPath))return false;
                // 13 is the length of the prefix: "specificMatch-Xmx" yields "-Xmx", which matches
                // "java -Xmx512m". This containment test is case-sensitive, while the path test
                // ignores case.
                String arg = this.processArgs.substring(13);
                return pd.processArgs.indexOf(arg) != -1;
        }
        if(this.matchPath && !this.processPath.equalsIgnoreCase(pd.processPath))return false;
        if(this.matchArgs && !this.processArgs.equalsIgnoreCase(pd.processArgs)) return false;
        return true;
    }
}
