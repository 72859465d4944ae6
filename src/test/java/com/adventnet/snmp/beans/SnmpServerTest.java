/*
 * Writes an SnmpServer out with Java serialization, reads it back, and loads RFC1213-MIB into the
 * copy from a temporary file to check that the copy's MIB handling still works.
 */
package com.adventnet.snmp.beans;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class SnmpServerTest {

	/** A bean read back from its serialized form resolves names with loaded MIBs again. */
	@Test
	public void aDeserializedBeanLoadsMibs() throws Exception {
		// Copies the resource out to a file, because loadMibs takes a path.
		Path mib = Files.createTempFile("RFC1213-MIB", "");
		try (InputStream in = getClass().getResourceAsStream("/snmp/mibs/RFC1213-MIB")) {
			Files.copy(in, mib, StandardCopyOption.REPLACE_EXISTING);
		}
		SnmpServer s = new SnmpServer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(s);
		}
		SnmpServer copy = (SnmpServer) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		copy.loadMibs(mib.toString());
		// sysLocation is defined in RFC1213-MIB, so finding its node shows the copy parsed the
		// file.
		assertNotNull(copy.getMibOperations().getMibNode("sysLocation"));
		s.releaseResources();
	}
}
