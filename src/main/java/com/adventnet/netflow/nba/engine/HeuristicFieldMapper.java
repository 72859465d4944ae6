package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.HashMap;

//## Class to acts as mapping between heursitic fields to its
//## corresponding pattern constants.
public class HeuristicFieldMapper 
{
    // Pattern Sequence numbers
    public static final long SIP_POINT= 1;
    public static final long SIP_LINE= 2;
    public static final long SIP_SCATTER= 3;

    public static final long SEP_POINT= 4;
    public static final long SEP_HORZ_LINE= 5;
    public static final long SEP_VERT_LINE= 6;
    public static final long SEP_DIAG_LINE= 7;
    public static final long SEP_HORZ_STRIP= 8;
    public static final long SEP_VERT_STRIP= 9;
    public static final long SEP_GRID= 10;
    public static final long SEP_SCATTER= 11;

    public static final long DIP_POINT= 12;
    public static final long DIP_LINE= 13;
    public static final long DIP_SCATTER= 14;

    public static final long DEP_POINT= 15;
    public static final long DEP_HORZ_LINE= 16;
    public static final long DEP_VERT_LINE= 17;
    public static final long DEP_DIAG_LINE= 18;
    public static final long DEP_HORZ_STRIP= 19;
    public static final long DEP_VERT_STRIP= 20;
    public static final long DEP_GRID= 21;
    public static final long DEP_SCATTER= 22;

    public static final long LAMINAR_INFLOW= 23;
    public static final long LAMINAR_OUTFLOW= 24;
    public static final long LAMINAR_INFLUX= 25;
    public static final long LAMINAR_OUTFLUX= 26;

    public static final long CONVERGENT_INFLOW= 27;
    public static final long CONVERGENT_OUTFLOW= 28;
    public static final long CONVERGENT_INFLUX= 29;
    public static final long CONVERGENT_OUTFLUX= 30;

    public static final long DIVERGENT_INFLOW= 31;
    public static final long DIVERGENT_OUTFLOW= 32;
    public static final long DIVERGENT_INFLUX= 33;
    public static final long DIVERGENT_OUTFLUX= 34;

    // Input metrics list
    public static final long HITS = 0;
    public static final long CONNS = 1;
    public static final long SIPS = 2;
    public static final long DIPS = 3;
    public static final long SPORTS = 4;
    public static final long DPORTS = 5;
    public static final long PROTO = 6;
    public static final long SEPS = 7;
    public static final long DEPS = 8;

    private static HeuristicFieldMapper hfieldmapper = null;
    private HashMap                     pseqIdMap = null;
    private Long[]                      ifidlist = null;
    private boolean                     isloaded = false;

    static {
        hfieldmapper = new HeuristicFieldMapper ();
    }

    //## Private constructor
    private HeuristicFieldMapper () 
    {
    }

    //## Returns the instance of HeuristicFieldMapper class.
    public static HeuristicFieldMapper getInstance () 
    {
        return hfieldmapper;
    }

    //## Returns the total number of loaded patterns.
    public long size () 
    {
        return ((pseqIdMap == null) ? 0 : pseqIdMap.size ());
    }

    //## Returns the number of metric ids used for generating the heuristics.
    public long totMetrics()
    {
        // Complete the loading.
        if (isLoaded () == false) {
            load ();
        }

        return ((ifidlist == null) ? 0 : ifidlist.length);
    }

    //## Returns the number of pattern ids of the heuristic set.
    public long totPatterns()
    {
        // Complete the loading.
        if (isLoaded () == false) {
            load ();
        }

        // Before loading this is 0, which is why loading is forced first.
        return size();
    }

    //## Returns the pattern sequence id corresponding to id / name.
    //## If matching constant not found, then returns -1
    public long getPatSeqId (String pattern) 
    {
        if (pattern == null) {
            return -1;
        }

        // Complete the loading.
        if (isLoaded () == false) {
            load ();
        }

        Long patternconst = (Long) pseqIdMap.get (pattern);
        // -1 marks a name that is unknown or null; every real sequence id is 1 or more.
        return ((patternconst != null) ? patternconst.longValue () : -1);
    }

    //## Returns the input field id constant of offset id.
    //## If matching constant not found, then returns null
    public Long getInputField (long ofidconst) 
    {
        // Negative offsets are rejected here before the array is touched, so they never reach the
        // cast and index below.
        if (ofidconst < 0) {
            return null;
        }

        // Complete the loading.
        if (isLoaded () == false) {
            load ();
        }

        // The index must be below the list length; with nine metrics, offset 8 gives the LDIST_DEP
        // id and offset 9 gives null.
        return (((ifidlist.length <= ofidconst) 
            ? null : ifidlist[(int) ofidconst]));
    }

    //## Clears the heuristic patterns
    public void clear () 
    {
        pseqIdMap = null;
        ifidlist = null;
        // Clearing resets the loaded flag, so the next getter rebuilds both the pattern map and
        // the metric ids from the catalog.
        isloaded = false;
    }

    //## Check whether the pattern sequence is loaded or not. Returns true if the
    //## pattern sequence is loaded, false otherwise.
    public boolean isLoaded () 
    {
        return isloaded;
    }

    //## Loads the pattern sequence and input field lists.
    public void load () 
    {
        loadPatternSeqList ();
        loadInputFieldList ();

        // The flag is set only once both lists are built.
        isloaded = true;
    }

    public void loadPatternSeqList () 
    {
        // A HashMap keeps no order, so nothing here may rely on the order patterns were added.
        pseqIdMap = new HashMap ();

        // These numbers must match the pattern constants declared above, so callers can compare
        // getPatSeqId results directly with SIP_POINT and the rest; changing one without the other
        // breaks that match.
        pseqIdMap.put ("SIP_POINT", new Long (1)); //NO I18N
        pseqIdMap.put ("SIP_LINE", new Long (2)); //NO I18N
        pseqIdMap.put ("SIP_SCATTER", new Long (3)); //NO I18N

        pseqIdMap.put ("SEP_POINT", new Long (4)); //NO I18N
        pseqIdMap.put ("SEP_HORZ_LINE", new Long (5)); //NO I18N
        pseqIdMap.put ("SEP_VERT_LINE", new Long (6)); //NO I18N
        pseqIdMap.put ("SEP_DIAG_LINE", new Long (7)); //NO I18N
        pseqIdMap.put ("SEP_HORZ_STRIP", new Long (8)); //NO I18N
        pseqIdMap.put ("SEP_VERT_STRIP", new Long (9)); //NO I18N
        pseqIdMap.put ("SEP_GRID", new Long (10)); //NO I18N
        pseqIdMap.put ("SEP_SCATTER", new Long (11)); //NO I18N

        pseqIdMap.put ("DIP_POINT", new Long (12)); //NO I18N
        pseqIdMap.put ("DIP_LINE", new Long (13)); //NO I18N
        pseqIdMap.put ("DIP_SCATTER", new Long (14)); //NO I18N

        pseqIdMap.put ("DEP_POINT", new Long (15)); //NO I18N
        pseqIdMap.put ("DEP_HORZ_LINE", new Long (16)); //NO I18N
        pseqIdMap.put ("DEP_VERT_LINE", new Long (17)); //NO I18N
        pseqIdMap.put ("DEP_DIAG_LINE", new Long (18)); //NO I18N
        pseqIdMap.put ("DEP_HORZ_STRIP", new Long (19)); //NO I18N
        pseqIdMap.put ("DEP_VERT_STRIP", new Long (20)); //NO I18N
        pseqIdMap.put ("DEP_GRID", new Long (21)); //NO I18N
        pseqIdMap.put ("DEP_SCATTER", new Long (22)); //NO I18N

        pseqIdMap.put ("LAMINAR_INFLOW", new Long (23)); //NO I18N
        pseqIdMap.put ("LAMINAR_OUTFLOW", new Long (24)); //NO I18N
        pseqIdMap.put ("LAMINAR_INFLUX", new Long (25)); //NO I18N
        pseqIdMap.put ("LAMINAR_OUTFLUX", new Long (26)); //NO I18N

        pseqIdMap.put ("CONVERGENT_INFLOW", new Long (27)); //NO I18N
        pseqIdMap.put ("CONVERGENT_OUTFLOW", new Long (28)); //NO I18N
        pseqIdMap.put ("CONVERGENT_INFLUX", new Long (29)); //NO I18N
        pseqIdMap.put ("CONVERGENT_OUTFLUX", new Long (30)); //NO I18N

        pseqIdMap.put ("DIVERGENT_INFLOW", new Long (31)); //NO I18N
        pseqIdMap.put ("DIVERGENT_OUTFLOW", new Long (32)); //NO I18N
        pseqIdMap.put ("DIVERGENT_INFLUX", new Long (33)); //NO I18N
        pseqIdMap.put ("DIVERGENT_OUTFLUX", new Long (34)); //NO I18N
    }

    public void loadInputFieldList () 
    {
        // The size must stay in step with the metric constants; adding a metric means growing this
        // array and adding its constant together.
        ifidlist = new Long[9];
        // Ids come from the field catalog at load time, so a slot holds whatever getId returns for
        // that name, and getInputField returns that value unchanged.
        FieldCatalog fci = FieldCatalog.getInstance ();

        // Each slot's position must equal the metric constant declared above (HITS = 0 through
        // DEPS = 8), because getInputField reads this array by that constant.
        ifidlist[0] = fci.getId ("CNT_FLOWS"); //NO I18N
        ifidlist[1] = fci.getId ("LDIST_CONN"); //NO I18N
        ifidlist[2] = fci.getId ("LDIST_SIP"); //NO I18N
        ifidlist[3] = fci.getId ("LDIST_DIP"); //NO I18N
        ifidlist[4] = fci.getId ("LDIST_SPORT"); //NO I18N
        ifidlist[5] = fci.getId ("LDIST_DPORT"); //NO I18N
        ifidlist[6] = fci.getId ("LDIST_PROTO"); //NO I18N
        ifidlist[7] = fci.getId ("LDIST_SEP"); //NO I18N
        ifidlist[8] = fci.getId ("LDIST_DEP"); //NO I18N
    }
}
