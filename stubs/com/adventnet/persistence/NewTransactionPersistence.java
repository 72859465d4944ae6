// Stand-in for the persistence platform's "Persistence-NT" bean: a Persistence whose writes run in a transaction of
// their own, the caller's transaction (if any) suspended meanwhile, so that they are kept whatever becomes of it.
package com.adventnet.persistence;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class NewTransactionPersistence extends DataAccessPersistence {
	private interface Write {
		DataObject run() throws DataAccessException;
	}

	private static DataObject outside(Write w) throws DataAccessException {
		TransactionManager tm = DataAccess.getTransactionManager();
		Transaction t;
		try {
			t = tm.suspend();
		} catch (Exception e) {
			throw new DataAccessException("Cannot suspend the current transaction: " + e.getMessage(), e);
		}
		try {
			return w.run();
		} finally {
			if (t != null) {
				try {
					tm.resume(t);
				} catch (Exception e) {
					throw new IllegalStateException("Cannot resume the suspended transaction", e);
				}
			}
		}
	}

	public DataObject add(DataObject dataObject) throws DataAccessException {
		return outside(() -> super.add(dataObject));
	}

	public DataObject update(DataObject dataObject) throws DataAccessException {
		return outside(() -> super.update(dataObject));
	}
}
