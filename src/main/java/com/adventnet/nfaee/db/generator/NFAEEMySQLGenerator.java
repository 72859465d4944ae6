/*
 * Wraps the MySQL SQL generator so that each SELECT query is first narrowed by NFAEESQLGenerator
 * for the current request, before the parent builds the SQL text.
 */
package com.adventnet.nfaee.db.generator;

import com.adventnet.db.adapter.mysql.MysqlSQLGenerator;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NFAEEMySQLGenerator extends MysqlSQLGenerator {

    private NFAEESQLGenerator generator = null;

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    public NFAEEMySQLGenerator(){
        this.generator = new NFAEESQLGenerator();
        LOGGER.info("Loading NFAEEMySQLGenerator ");
    }

    @Override
    public String getSQLForSelect(final Query query) throws QueryConstructionException {

        // The same query object comes back, possibly with joins and criteria added. Filter
        // failures surface as IllegalStateException, not as unfiltered SQL.
        final Query filteredQuery = this.generator.getQueryForNFAEE(query);
        final String qry = super.getSQLForSelect(filteredQuery);
        LOGGER.log(Level.ALL,"getSQLForSelect before :{0} \n  after NFAEE MYSQL :{1} ",new Object[]{filteredQuery,qry});
        return qry;
    }
}
