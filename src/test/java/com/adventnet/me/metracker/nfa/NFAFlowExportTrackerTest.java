/*
 * Points server.home at a temporary folder whose tracker file holds a flow-export entry and an
 * unrelated Reports entry. It then checks that the tracker returns a single property whose JSON
 * carries exactly the two flow-export figures. cleanUp restores server.home and deletes the file,
 * then its folders from the deepest up.
 */
package com.adventnet.me.metracker.nfa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The flow-export tracker answers the figures of its own module kept in the tracker file, and
 * none of the other modules.
 */
public class NFAFlowExportTrackerTest {

	/**
	 * Read when the instance is built, before the test changes the property, so cleanUp can
	 * restore it, or clear it when it was unset.
	 */
	private final String serverHome = System.getProperty("server.home");
	private File home;

	@After
	public void cleanUp() throws Exception {
		if (serverHome == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", serverHome);
		}
		new File(home, "conf/METracking/TrackTrial.json").delete();
		new File(home, "conf/METracking").delete();
		new File(home, "conf").delete();
		home.delete();
	}

	@Test
	public void answersTheFlowExportFiguresOfTheTrackerFile() throws Exception {
		home = Files.createTempDirectory("nfetTest").toFile();
		File tracker = new File(home, "conf/METracking/TrackTrial.json");
		tracker.getParentFile().mkdirs();
		Files.writeString(tracker.toPath(), "{\"NFA_flow_export\":{\"TEST_CLI_SUCCESS\":3,\"AUTO_EXECUTION_FAILED\":1},\"Reports\":{\"viewed\":2}}");
		System.setProperty("server.home", home.getPath());

		Properties props = new NFAFlowExportTracker().getTrackerProperties();

		// A single property shows the Reports module was left out; two keys with values 3 and 1
		// show the figures passed through unchanged.
		assertEquals(1, props.size());
		JSONObject figures = new JSONObject(props.getProperty(NFATrackerConstants.NFAFLOWEXPORT_MODULE));
		assertEquals(2, figures.length());
		assertEquals(3, figures.getInt("TEST_CLI_SUCCESS"));
		assertEquals(1, figures.getInt("AUTO_EXECUTION_FAILED"));
	}
}
