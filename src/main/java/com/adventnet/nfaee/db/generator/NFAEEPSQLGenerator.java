/*
 * Wraps the PostgreSQL SQL generator so that each SELECT query first passes through
 * NFAEESQLGenerator, which may add joins and a row filter for the current request. The parent then
 * renders the SQL text. When the request marks data as encrypted, column expressions are returned
 * without the parent's decryption.
 */
package com.adventnet.nfaee.db.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.netflow.utils.NFAPostgresSQLGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NFAEEPSQLGenerator extends NFAPostgresSQLGenerator {

    private NFAEESQLGenerator generator = null;

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    public NFAEEPSQLGenerator(){
        this.generator = new NFAEESQLGenerator();
        LOGGER.info("Loading NFAEEPSQLGenerator ");
    }

    @Override
    public String getSQLForSelect(final Query query) throws QueryConstructionException {
        
        final boolean chk = false;
        // The query is changed in place, and the log line records it at Level.ALL.
        final Query filteredQuery = this.generator.getQueryForNFAEE(query);
        final String qry = super.getSQLForSelect(filteredQuery);
        LOGGER.log(Level.ALL,"getSQLForSelect before :{0} \n  after NFAEE PGSQL :{1} ",new Object[]{filteredQuery,qry});
        return qry;
    }

    @Override
    public String getDBSpecificDecryptionString(final Column tableColumn, final String sqlString) {

        // On a reporting server whose request sets IS_ENCRYPT_DATA, the expression is passed
        // through unchanged.
        if (this.generator.isEncryptColumnData()) {
            return sqlString;
        }

        return super.getDBSpecificDecryptionString(tableColumn, sqlString);

    }

}
