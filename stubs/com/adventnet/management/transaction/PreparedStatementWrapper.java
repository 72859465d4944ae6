// Stand-in for the management framework's prepared-statement holder
// (com.adventnet.management.transaction.PreparedStatementWrapper): carries a statement that was
// prepared once and is handed out again by its id.
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

public class PreparedStatementWrapper {
	private final PreparedStatement preparedStatement;

	public PreparedStatementWrapper(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}
}
