// Stand-in for the management framework's transaction failure (com.adventnet.management.transaction.UserTransactionException).
package com.adventnet.management.transaction;

public class UserTransactionException extends Exception {
	public UserTransactionException(String message) {
		super(message);
	}
}
