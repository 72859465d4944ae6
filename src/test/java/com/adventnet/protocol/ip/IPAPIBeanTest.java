package com.adventnet.protocol.ip;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import org.junit.Test;

/** A configured command of this machine is run and its output split into lines and picked groups. */
public class IPAPIBeanTest {

	@Test
	public void commandOutputIsParsedLineByLineIntoTheConfiguredGroups() throws Exception {
		Path out = Files.createTempFile("ifaces", ".txt");
		Files.writeString(out, "inet 127.0.0.1 mask 255.0.0.0\ninet 10.9.8.7 mask 255.255.255.0\n");
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("DELETE FROM Command WHERE OPERATION = 'iptest'");
		api.execute("DELETE FROM Parser WHERE PARSERID = 'iptest-grp'");
		api.execute("INSERT INTO Parser VALUES ('iptest-grp', 'inet (\\S+) mask (\\S+)')");
		api.execute("INSERT INTO GroupParser VALUES ('iptest-grp', '\\n')");
		api.execute("INSERT INTO ResponseGroups VALUES ('iptest-grp', '1')");
		try (Connection c = api.getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Command (OPERATION, OSNAME, COMMANDSTRING, GROUPPARSERID) VALUES ('iptest', ?, ?, 'iptest-grp')")) {
			ps.setString(1, System.getProperty("os.name"));
			ps.setString(2, "cat " + out);
			ps.executeUpdate();
		}

		List<?> parsed = ((IPAPI) BeanUtil.lookup("IPAPI")).getParsedResponse("iptest", null);
		assertEquals(List.of(List.of("127.0.0.1"), List.of("10.9.8.7")), parsed);
	}
}
