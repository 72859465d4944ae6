// Stand-in for the application server's transaction manager that the persistence platform hands out
// (DataAccess.getTransactionManager()): a transaction is one JDBC connection bound to the thread, with auto-commit off.
package com.adventnet.db.api;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import com.zoho.cp.TxMgr;

public class LocalTransactionManager implements TxMgr {
	private static final LocalTransactionManager INSTANCE = new LocalTransactionManager();
	private static final ThreadLocal<Tx> CURRENT = new ThreadLocal<>();

	public static LocalTransactionManager getInstance() {
		return INSTANCE;
	}

	static Connection current() {
		Tx tx = CURRENT.get();
		return tx == null ? null : tx.connection;
	}

	static Connection unclosable(Connection c) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "close":
					case "commit":
					case "rollback":
					case "setAutoCommit":
						return null;
					case "isClosed":
						return false;
					default:
						try {
							return m.invoke(c, args);
						} catch (java.lang.reflect.InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	private static final class Tx implements Transaction {
		final Connection connection;
		boolean rollbackOnly;

		Tx(Connection connection) {
			this.connection = connection;
		}

		public void commit() throws RollbackException, SystemException {
			INSTANCE.commitTx(this);
		}

		public void rollback() throws SystemException {
			INSTANCE.rollbackTx(this);
		}

		public void setRollbackOnly() {
			rollbackOnly = true;
		}

		public int getStatus() {
			return rollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
		}

		public boolean enlistResource(XAResource r) {
			return false;
		}

		public boolean delistResource(XAResource r, int flag) {
			return false;
		}

		public void registerSynchronization(Synchronization s) {
			throw new UnsupportedOperationException("synchronizations are not kept");
		}
	}

	public void begin() throws NotSupportedException, SystemException {
		if (CURRENT.get() != null) {
			throw new NotSupportedException("A transaction is already active on this thread");
		}
		try {
			Connection c = RelationalAPI.getInstance().newConnection();
			c.setAutoCommit(false);
			CURRENT.set(new Tx(c));
		} catch (SQLException e) {
			throw (SystemException) new SystemException(e.getMessage()).initCause(e);
		}
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
		Tx tx = CURRENT.get();
		if (tx == null) {
			throw new IllegalStateException("No transaction on this thread");
		}
		commitTx(tx);
	}

	private void commitTx(Tx tx) throws RollbackException, SystemException {
		CURRENT.remove();
		try {
			if (tx.rollbackOnly) {
				tx.connection.rollback();
				throw new RollbackException("The transaction was marked for roll-back");
			}
			tx.connection.commit();
		} catch (SQLException e) {
			throw (SystemException) new SystemException(e.getMessage()).initCause(e);
		} finally {
			close(tx);
		}
	}

	public void rollback() throws SystemException {
		Tx tx = CURRENT.get();
		if (tx == null) {
			throw new IllegalStateException("No transaction on this thread");
		}
		rollbackTx(tx);
	}

	private void rollbackTx(Tx tx) throws SystemException {
		CURRENT.remove();
		try {
			tx.connection.rollback();
		} catch (SQLException e) {
			throw (SystemException) new SystemException(e.getMessage()).initCause(e);
		} finally {
			close(tx);
		}
	}

	private static void close(Tx tx) {
		try {
			tx.connection.close();
		} catch (SQLException e) {
			// nothing more to undo
		}
	}

	public int getStatus() {
		Tx tx = CURRENT.get();
		return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
	}

	public Transaction getTransaction() {
		return CURRENT.get();
	}

	public void setRollbackOnly() {
		Tx tx = CURRENT.get();
		if (tx == null) {
			throw new IllegalStateException("No transaction on this thread");
		}
		tx.rollbackOnly = true;
	}

	public void setTransactionTimeout(int seconds) {
		// transactions end with commit or rollback; no timer is kept
	}

	public Transaction suspend() {
		Tx tx = CURRENT.get();
		CURRENT.remove();
		return tx;
	}

	public void resume(Transaction t) throws InvalidTransactionException {
		if (!(t instanceof Tx)) {
			throw new InvalidTransactionException("Not a transaction of this manager");
		}
		if (CURRENT.get() != null) {
			throw new IllegalStateException("A transaction is already active on this thread");
		}
		CURRENT.set((Tx) t);
	}
}
