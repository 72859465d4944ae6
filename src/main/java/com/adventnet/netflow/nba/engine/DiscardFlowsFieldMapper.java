package com.adventnet.netflow.nba.engine;

import java.util.LinkedHashMap;

//## Class to acts as mapping between assets filters fields to its names
public class DiscardFlowsFieldMapper 
{
    private static DiscardFlowsFieldMapper dflowsfmapper = null;
    private LinkedHashMap               fnamemap = null;
    private boolean                     isloaded = false;

    static {
        // The single instance is created when the class is initialised and is never replaced.
        dflowsfmapper = new DiscardFlowsFieldMapper ();
    }

    //## Private constructor
    private DiscardFlowsFieldMapper () 
    {
    }

    //## Returns the instance of DiscardFlowsFieldMapper class.
    public static DiscardFlowsFieldMapper getInstance () 
    {
        return dflowsfmapper;
    }

    //## Returns the total number of loaded field names.
    public long size () 
    {
        return ((fnamemap == null) ? 0 : fnamemap.size ());
    }

    //## Returns the assets filter field keys as an array
    public String[] getFieldNameList()
    {
        if (isLoaded () == false) {
            load ();
        }

        // Keys come back in insertion order because the map is a LinkedHashMap, so SIP is always
        // first and DPORT last.
        Object names[] = fnamemap.keySet().toArray();
        String fieldNames[] = new String[names.length];
        System.arraycopy (names, 0, fieldNames, 0, names.length);
        return fieldNames;
    }

    //## Gets the display name of the given field key. Returns null
    //## if the key does not map to any field
    public String get (String fname) 
    {
        if (fname == null) {
            return null;
        }

        if (isLoaded () == false) {
            load ();
        }

        // Keys are matched exactly and case-sensitively, so "sip" gives null just like an unknown
        // key.
        return ((String) fnamemap.get (fname));
    }

    //## Clears the names map.
    public void clear () 
    {
        // After clear, size() returns 0 until a getter or load() rebuilds the map.
        fnamemap = null;
        isloaded = false;
    }

    //## Check whether the name map is loaded or not. Returns true if the name
    //## map is loaded, false otherwise.
    public boolean isLoaded () 
    {
        return isloaded;
    }

    //## Loads name map.
    public void load () 
    {
        // Each call builds a fresh map, so calling load() twice is harmless and resets any lost
        // entries.
        fnamemap = new LinkedHashMap ();

        fnamemap.put ("SIP", "Source IP (Offender)");
        fnamemap.put ("DIP", "Destination IP (Target)");
        fnamemap.put ("IINTF", "Input Interface (Routed Via)");
        fnamemap.put ("OINTF", "Output Interface");
        fnamemap.put ("RIP", "Router IP");
        fnamemap.put ("SPORT", "Source Port");
        fnamemap.put ("DPORT", "Destination Port");

        // The flag is set only after every entry is in place.
        isloaded = true;
    }
}
