/*
 * Holds one filter parsed from a Query element: the base table that triggers it, the joins to add,
 * the column to match and the request key whose value the column is matched against.
 */
package com.adventnet.nfaee.db.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;

/**
 * Holds the query information for each Query element in the data handler XML file
 */
public class NFAEESQLGeneratorInfo {

    protected String baseTable = null;
    protected Join[] join = null;
    protected Column matchCrit = null;
    /**
     * Key into the thread-local resources map; getQueryForNFAEE reads the filter value stored
     * under it.
     */
    protected String selVal = null;

    public NFAEESQLGeneratorInfo(final String tblName,final Join[] joinQry,final Column mtchCrit, final String qryPrm)
    {
        this.baseTable = tblName;
        this.join  = joinQry;
        this.matchCrit = mtchCrit;
        this.selVal = qryPrm;
    }

    public String getBaseTable()
    {
        return this.baseTable;
    }

    public Join[] getJoin()
    {
        return this.join;
    }

    public Column getMatchCrit()
    {
        return this.matchCrit;
    }

    public String getQueryParam()
    {
        return this.selVal;
    }


}
