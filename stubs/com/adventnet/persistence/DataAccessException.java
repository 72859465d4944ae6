// Stand-in for the persistence platform's data error (com.adventnet.persistence.DataAccessException).
package com.adventnet.persistence;

public class DataAccessException extends Exception {
	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The vendor code of the database error behind this one, 0 where none. */
	public int getErrorCode() {
		for (Throwable t = getCause(); t != null; t = t.getCause()) {
			if (t instanceof java.sql.SQLException) {
				return ((java.sql.SQLException) t).getErrorCode();
			}
		}
		return 0;
	}

	public DataAccessException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
