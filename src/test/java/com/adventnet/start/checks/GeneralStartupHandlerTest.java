package com.adventnet.start.checks;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The master key repair of the start (GeneralStartupHandler.handleMSSQLMasterKeyError) against the
 * local PostgreSQL, where no candidate key opens an SQL Server master key and none is kept.
 */
public class GeneralStartupHandlerTest {

	@Test
	public void noKeyThatOpensTheMasterKeyIsNeitherSavedNorRestarted() {
		assertFalse(GeneralStartupHandler.getInstance().handleMSSQLMasterKeyError());
	}
}
