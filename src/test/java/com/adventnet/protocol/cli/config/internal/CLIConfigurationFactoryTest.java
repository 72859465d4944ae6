/*
 * Round-trips a CLICommand through CLIConfigurationFactory. addRecord stores it, getRecord reads
 * it back by its record id, and the result must again be a CLICommand with the same command text
 * and message suffix. The fixed id 'cli-test-showver' is deleted before the test and after it, so
 * a row left by an earlier run can't clash with the insert.
 */
package com.adventnet.protocol.cli.config.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.protocol.cli.connector.cci.model.CLICommand;
import com.adventnet.protocol.cli.connector.cci.model.CLIInputRecord;
import javax.resource.cci.Record;
import org.junit.After;
import org.junit.Test;

/** A CLI command record is stored in the Record tables and read back through the CLIRecord personality. */
public class CLIConfigurationFactoryTest {

	@After
	public void removeRecord() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM Record WHERE RecordID = 'cli-test-showver'");
	}

	@Test
	public void commandRecordIsStoredAndReadBack() throws Exception {
		RelationalAPI.getInstance().execute("DELETE FROM Record WHERE RecordID = 'cli-test-showver'");
		// the personality stand-in reads conf/schema.sql only from this call on
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("Record");
		CLICommand cmd = new CLICommand();
		cmd.setRecordID("cli-test-showver");
		cmd.setInputSourceType(CLIInputRecord.COMMAND);
		cmd.setCommand("show version");
		// A suffix of a single newline checks that a whitespace-only value comes back unchanged,
		// neither trimmed nor dropped.
		cmd.setMessageSuffix("\n");
		CLIConfigurationFactory factory = new CLIConfigurationFactory();
		factory.addRecord(cmd);

		Record back = factory.getRecord("cli-test-showver");
		assertTrue(back instanceof CLICommand);
		assertEquals("show version", ((CLICommand) back).getCommand());
		assertEquals("\n", ((CLICommand) back).getMessageSuffix());
	}
}
