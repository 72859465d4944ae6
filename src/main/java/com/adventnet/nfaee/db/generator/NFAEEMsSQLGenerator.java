/*
 * Wraps the MSSQL SQL generator so that each SELECT query first goes through NFAEESQLGenerator
 * before the parent renders the SQL text. That step may add joins and a row filter for the current
 * request. When the request marks data as encrypted, column expressions come back without the
 * parent's decryption applied.
 */
package com.adventnet.nfaee.db.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.netflow.utils.NFAMssqlSQLGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NFAEEMsSQLGenerator extends NFAMssqlSQLGenerator {

    private NFAEESQLGenerator generator = null;

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    public NFAEEMsSQLGenerator(){
        this.generator = new NFAEESQLGenerator();
        LOGGER.info("Loading NFAEEMsSQLGenerator ");
    }

    @Override
    public String getSQLForSelect(final Query query) throws QueryConstructionException {
        // The filter changes the query in place, so the value logged as "before" already shows the
        // added joins and criteria.
        final Query filteredQuery = this.generator.getQueryForNFAEE(query);
        String qry = null;
        qry = super.getSQLForSelect(filteredQuery);
        LOGGER.log(Level.ALL,"getSQLForSelect before :{0} \n  after NFAEE MSSQL :{1} ",new Object[]{filteredQuery,qry});
        return qry;
    }
    
    @Override
    public String getDBSpecificDecryptionString(final Column tableColumn, final String sqlString) {

        // The raw expression is returned when the request asks for encrypted data, so values reach
        // the caller still encrypted.
        if (this.generator.isEncryptColumnData()) {
            return sqlString;
        }

        return super.getDBSpecificDecryptionString(tableColumn, sqlString);

    }
}
