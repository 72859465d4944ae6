// Stand-in for the platform's transaction manager type (com.zoho.cp.TxMgr): the transaction manager that
// DataAccess.getTransactionManager() hands out.
package com.zoho.cp;

import javax.transaction.TransactionManager;

public interface TxMgr extends TransactionManager {
}
