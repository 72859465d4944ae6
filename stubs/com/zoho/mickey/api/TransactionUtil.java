// Stand-in for the server platform's transaction helper (com.zoho.mickey.api.TransactionUtil): runs the
// work in a transaction of DataAccess.getTransactionManager(), committed when the work returns and rolled
// back when it throws. Work started inside a running transaction joins it.
package com.zoho.mickey.api;

import com.adventnet.persistence.DataAccess;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class TransactionUtil {
	private TransactionUtil() {
	}

	@FunctionalInterface
	public interface TransactionalRunnable {
		void run() throws Exception;
	}

	@FunctionalInterface
	public interface TransactionalCallable<T> {
		T call() throws Exception;
	}

	public static void withTransaction(TransactionalRunnable work) throws Exception {
		withTransaction(() -> {
			work.run();
			return null;
		});
	}

	/** As withTransaction(work), with a transaction that may last that many seconds. */
	public static void withTransaction(TransactionalRunnable work, int timeoutSeconds) throws Exception {
		withTransaction(() -> {
			work.run();
			return null;
		}, timeoutSeconds);
	}

	public static <T> T withTransaction(TransactionalCallable<T> work) throws Exception {
		return withTransaction(work, 0);
	}

	/** As withTransaction(work), with a transaction that may last that many seconds (0: the default). */
	public static <T> T withTransaction(TransactionalCallable<T> work, int timeoutSeconds) throws Exception {
		TransactionManager tm = DataAccess.getTransactionManager();
		if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
			return work.call();
		}
		tm.setTransactionTimeout(timeoutSeconds);
		tm.begin();
		T result;
		try {
			result = work.call();
		} catch (Exception | Error e) {
			tm.rollback();
			throw e;
		}
		tm.commit();
		return result;
	}
}
