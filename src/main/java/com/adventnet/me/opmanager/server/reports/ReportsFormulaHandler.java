/*
 * Holds SQL expression fragments for interface performance reports, keyed by monitor name. For the
 * same seventeen names, INTERFACE_MONITORNAME_VS_ID gives an id string, INTERFACE_MONITOR_MAP the
 * value expression, INTERFACE_MONITOR_GROUPBY the raw columns it reads, and
 * INTERFACE_MONITOR_DISPLAYNAME the label. INTERFACE_MONITOR_FORMULA covers only eight of those
 * names, with one expression per aggregate. The trend maps pair a per-group subquery with a
 * database-specific outer select that combines the groups. Each map is a double-brace-initialized
 * anonymous HashMap subclass, so iteration does not follow the listed order.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.HashMap;

public class ReportsFormulaHandler {
	
	/**
	 * Ids run from 1 to 17 as strings. Adding a monitor here without the same key in the other
	 * name-keyed maps makes their get calls for it return null.
	 */
	public static final HashMap<String,String> INTERFACE_MONITORNAME_VS_ID = new HashMap<String,String>()
	{{
		put("Interface Rx Traffic","1");
		put("Interface Tx Traffic","2");
		put("Interface Rx Errors","3");
		put("Interface Tx Errors","4");
		put("Interface Rx Discards","5");
		put("Interface Tx Discards","6");
		put("Interface Rx Utilization","7");
		put("Interface Tx Utilization","8");
		put("Interface Utilization","9");
		put("Interface Traffic","10");
		put("Error Rate","11");
		put("Discard Rate","12");
		put("Rx Packets","13");
		put("Tx Packets","14");
		put("Rx Bytes","15");
		put("Tx Bytes","16");
		put("Total Bytes","17");
	}};
	
	public static final HashMap<String,String> INTERFACE_MONITOR_MAP = new HashMap<String,String>()
    {{
		// Octets times 8 gives bits, scaled by 1000 against DELTATIME: with INOCTETS 1500 and
		// DELTATIME 1000 the value is 1500*8*1000/1000 = 12000.
		put("Interface Rx Traffic","((INOCTETS*8*1000)/DELTATIME)");
		put("Interface Tx Traffic","((OUTOCTETS*8*1000)/DELTATIME)");
		put("Interface Rx Errors","INERRORS");
		put("Interface Tx Errors","OUTERRORS");
		put("Interface Rx Discards","INDISCARDS");
		put("Interface Tx Discards","OUTDISCARDS");
		// The *100 turns the ratio into a percentage, and the +0.01 keeps the divisor non-zero
		// when the speed is 0. CAST makes the product numeric rather than integer arithmetic.
		// Example: INOCTETS 1250000, DELTATIME 1000 and IFSPEEDIN 10000000 give
		// 1e12/(1000*10000000.01), about 100.
		put("Interface Rx Utilization","((CAST(INOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDIN+0.01)))");
		put("Interface Tx Utilization","((CAST(OUTOCTETS AS numeric)*8*1000*100)/(DELTATIME*(IFSPEEDOUT+0.01)))");
		put("Interface Utilization","(((CAST(INOCTETS AS numeric)+CAST(OUTOCTETS AS numeric))*8*1000*100)/(DELTATIME*((IFSPEEDIN+IFSPEEDOUT)+0.01)))");
		put("Interface Traffic","(((CAST(INOCTETS AS numeric)+CAST(OUTOCTETS AS numeric))*8*1000)/DELTATIME)");
		// Errors as a percent of all counted packets; the +0.001 (0.01 for Discard Rate) keeps the
		// divisor above zero when every counter is 0. With 5 errors among 1000 packets the result
		// is 500/1000.001, about 0.5.
		put("Error Rate","(((INERRORS+OUTERRORS)*100)/(INUCAST+OUTUCAST+INDISCARDS+OUTDISCARDS+INERRORS+OUTERRORS+INUNKNOWNPROTOS+HCINMCAST+HCOUTMCAST+HCINBCAST+HCOUTBCAST+0.001))");
		put("Discard Rate","(((INDISCARDS+OUTDISCARDS)*100)/(INUCAST+OUTUCAST+INDISCARDS+OUTDISCARDS+INERRORS+OUTERRORS+INUNKNOWNPROTOS+HCINMCAST+HCOUTMCAST+HCINBCAST+HCOUTBCAST+0.01))");
		put("Rx Packets","(((INUCAST+INDISCARDS+INERRORS+INUNKNOWNPROTOS+HCINMCAST+HCINBCAST)/DELTATIME)*1000)");
		put("Tx Packets","(((OUTUCAST+HCOUTMCAST+HCOUTBCAST)/DELTATIME)*1000)");
		put("Rx Bytes","INOCTETS");
		put("Tx Bytes","OUTOCTETS");
		put("Total Bytes","(INOCTETS+OUTOCTETS)");
    }};
    
    public static final HashMap<String,String> INTERFACE_STATIC_MONITOR_MAP = new HashMap<String,String>()
    {{
        put("Speed IN", "IFSPEEDIN");
        put("Speed OUT", "IFSPEEDOUT");
    }};
    
     
     /**
      * Comma-separated column lists. The Error Rate and Discard Rate strings begin with a space,
      * which a caller that splits on commas gets on the first name.
      */
     public static final HashMap<String,String> INTERFACE_MONITOR_GROUPBY = new HashMap<String,String>()
     {{
    	 	put("Interface Rx Traffic","INOCTETS,DELTATIME");
    		put("Interface Tx Traffic","OUTOCTETS,DELTATIME");
    		put("Interface Rx Errors","INERRORS");
    		put("Interface Tx Errors","OUTERRORS");
    		put("Interface Rx Discards","INDISCARDS");
    		put("Interface Tx Discards","OUTDISCARDS");
    		put("Interface Rx Utilization","INOCTETS,DELTATIME,IFSPEEDIN");
    		put("Interface Tx Utilization","OUTOCTETS,DELTATIME,IFSPEEDOUT");
    		put("Interface Utilization","INOCTETS,OUTOCTETS,DELTATIME,IFSPEEDIN,IFSPEEDOUT");
    		put("Interface Traffic","INOCTETS,OUTOCTETS,DELTATIME,IFSPEEDIN,IFSPEEDOUT");
    		put("Error Rate"," INDISCARDS,OUTDISCARDS,INUCAST,OUTUCAST,INERRORS,OUTERRORS,INUNKNOWNPROTOS,HCINMCAST,HCOUTMCAST,HCINBCAST,HCOUTBCAST");
    		put("Discard Rate"," INDISCARDS,OUTDISCARDS,INUCAST,OUTUCAST,INERRORS,OUTERRORS,INUNKNOWNPROTOS,HCINMCAST,HCOUTMCAST,HCINBCAST,HCOUTBCAST");
    		put("Rx Packets","INUCAST,INDISCARDS,INERRORS,INUNKNOWNPROTOS,HCINMCAST,HCINBCAST,DELTATIME");
    		put("Tx Packets","OUTUCAST,HCOUTMCAST,HCOUTBCAST,DELTATIME");
    		put("Rx Bytes","INOCTETS");
    		put("Tx Bytes","OUTOCTETS");
    		put("Total Bytes","INOCTETS,OUTOCTETS");
 		
 	} };
 	
 	/**
 	 * Values mix literal labels with dotted resource-style keys, so callers receive both forms.
 	 */
 	public static final HashMap<String,String> INTERFACE_MONITOR_DISPLAYNAME = new HashMap<String,String>()
 	{{
 		put("Interface Rx Traffic","Rx Traffic");
 		put("Interface Tx Traffic","Tx Traffic");
 		put("Interface Rx Errors","Rx Errors");
 		put("Interface Tx Errors","Tx Errors");
 		put("Interface Rx Discards","Rx Discards");
 		put("Interface Tx Discards","Tx Discards");
 		put("Interface Rx Utilization","Rx Utilization");
 		put("Interface Tx Utilization","Tx Utilization");
 		put("Interface Utilization","webclient.snapshot.name.Interface.Utilization");
 		put("Interface Traffic","webclient.snapshot.name.Interface.Traffic");
 		put("Error Rate","webclient.interface.graph.errorrate");
 		put("Discard Rate","webclient.interface.graph.discardrate");
 		put("Rx Packets","Rx Packets");
 		put("Tx Packets","Tx Packets");
 		put("Rx Bytes","Rx Bytes");
 		put("Tx Bytes","Tx Bytes");
 		put("Total Bytes","Total Bytes");
 	}};
 	
 	public static final HashMap<String,String> INTERFACE_TREND_VALUE_SUBQUERY = new HashMap<String,String>()
 	{{	
 		// $minColumn, $maxColumn and $avgColumn are text placeholders, not SQL, and must be
 		// replaced before the query runs. AVERAGE keeps sum and count apart so the outer select
 		// can combine the groups.
 		put("MINIMUM", "min($minColumn) MIN");
 		put("MAXIMUM", "max($maxColumn) MAX");
 		put("AVERAGE", "sum($avgColumn) SUMM, count(comm.ID) COUNTT");
 	}};
 	
 	public static final HashMap<String,String> INTERFACE_TREND_VALUE_MSSQL_SELQUERY = new HashMap<String,String>()
 	{{
 		put("MINIMUM", "round(min(MIN), 2) VAL");
 		put("MAXIMUM", "round(max(MAX), 2) VAL");
 		// Averages over all rows, not over group averages. Groups with sum 10 over 2 rows and sum
 		// 30 over 3 rows give 40/5 = 8, where averaging the averages would give 7.5.
 		put("AVERAGE", "round(sum(SUMM)/sum(COUNTT), 2) VAL");
 	}};
 	
 	public static final HashMap<String,String> INTERFACE_TREND_VALUE_PGSQL_SELQUERY = new HashMap<String,String>()
 	{{
 		// PostgreSQL's two-argument round accepts only numeric, hence the cast in and the cast
 		// back out to double precision.
 		put("MINIMUM", "cast(round(cast(min(MIN) as numeric), 2) as double precision) VAL");
 		put("MAXIMUM", "cast(round(cast(max(MAX) as numeric), 2) as double precision) VAL");
 		put("AVERAGE", "round(sum(SUMM)/sum(COUNTT), 2) VAL");
 	}};
     /**
      * For each of eight monitors there is one expression per aggregate. MINIMUM and MAXIMUM read
      * *_MIN and *_MAX columns with no DELTATIME division, while AVERAGE divides by DELTATIME.
      * 800000 equals the 8*1000*100 factors of INTERFACE_MONITOR_MAP, and +0.0001 keeps the speed
      * divisor non-zero.
      */
     public static final HashMap<String, HashMap<String,String>> INTERFACE_MONITOR_FORMULA = new HashMap<String, HashMap<String,String>>()  
     {{
        put("Interface Rx Discards", new HashMap<String,String>(){{
        	put("MINIMUM","INDISCARDS_TIME_MIN*1000");
        	put("MAXIMUM","INDISCARDS_TIME_MAX*1000");
        	put("AVERAGE","INDISCARDS*1000/(DELTATIME)");
        }});
        put("Interface Tx Discards", new HashMap<String,String>(){{
        	put("MINIMUM","OUTDISCARDS_TIME_MIN*1000");
        	put("MAXIMUM","OUTDISCARDS_TIME_MAX*1000");
        	put("AVERAGE","OUTDISCARDS*1000/(DELTATIME)");
        }});
        put("Interface Rx Traffic", new HashMap<String,String>(){{
        	put("MINIMUM","INOCTETS_MIN*8*1000");
        	put("MAXIMUM","INOCTETS_MAX*8*1000");
        	put("AVERAGE","INOCTETS*8*1000/(DELTATIME)");
        }});
        put("Interface Tx Traffic",new HashMap<String,String>(){{
        	put("MINIMUM","OUTOCTETS_MIN*8*1000");
        	put("MAXIMUM","OUTOCTETS_MAX*8*1000");
        	put("AVERAGE","OUTOCTETS*8*1000/(DELTATIME)");
        }});
        put("Interface Rx Errors", new HashMap<String,String>(){{
        	put("MINIMUM","INERRORS_TIME_MIN*1000");
        	put("MAXIMUM","INERRORS_TIME_MAX*1000");
        	put("AVERAGE","INERRORS*1000/(DELTATIME)");
        }});
        put("Interface Tx Errors", new HashMap<String,String>(){{
        	put("MINIMUM","OUTERRORS_TIME_MIN*1000");
        	put("MAXIMUM","OUTERRORS_TIME_MAX*1000");
            put("AVERAGE","OUTERRORS*1000/(DELTATIME)");
        }});
        put("Interface Rx Utilization", new HashMap<String,String>(){{
        	put("MINIMUM","(INOCTETS_MIN*800000/(IFSPEEDIN+0.0001))");
        	put("MAXIMUM","(INOCTETS_MAX*800000/(IFSPEEDIN+0.0001))");
        	put("AVERAGE","(INOCTETS*800000/(DELTATIME*(IFSPEEDIN+0.0001)))");
        }});
        put("Interface Tx Utilization", new HashMap<String,String>(){{
        	put("MINIMUM","(OUTOCTETS_MIN*800000/(IFSPEEDOUT+0.0001))");
        	put("MAXIMUM","(OUTOCTETS_MAX*800000/(IFSPEEDOUT+0.0001))");
        	put("AVERAGE","(OUTOCTETS*800000/(DELTATIME*(IFSPEEDOUT+0.0001)))");
        }});
     }};
 
	
}
