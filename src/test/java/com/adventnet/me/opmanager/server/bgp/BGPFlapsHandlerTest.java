/*
 * Drives the flap handler singleton against the database. It adds a flap row for one peer and
 * checks that row's defaults, then feeds three status pairs and checks the stored count. Rows come
 * back from TestDb as pipe-joined column strings.
 */
package com.adventnet.me.opmanager.server.bgp;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** Each move of a peer into status 5 is one flap, counted in BGPPEERFLAPS; staying down adds none. */
public class BGPFlapsHandlerTest {

	private static final long PEER = 9517L;

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM BGPPEERFLAPS WHERE PEERMOID = " + PEER);
	}

	@Test
	public void transitionsToDownAreCountedAsFlaps() throws Exception {
		// Also run up front, so a row left by an earlier run cannot show up beside the one added
		// here.
		cleanUp();
		BGPFlapsHandler handler = BGPFlapsHandler.getInstance();
		handler.addBGPFlapRow(PEER);
		assertEquals(Arrays.asList("0|5|30|t"), TestDb.rows("SELECT FLAPCOUNT, FLAPTHRESHOLDCOUNT, FLAPTHRESHOLDTIME, FLAPALERTENABLE FROM BGPPEERFLAPS WHERE PEERMOID = " + PEER));

		OpManagerObject router = new OpManagerObject();
		router.setName("bgpflap-router");
		router.setDisplayName("bgpflap-router");
		BGPPeerObject peer = new BGPPeerObject();
		peer.setPeerMoid(PEER);
		peer.setPeerIndex("10.0.0.2");
		// Traced: 1 then 5 moves into 5 (count 1), 5 then 5 stays down (still 1), 1 then 5 moves
		// in again (count 2), which is the expected 2.
		handler.checkBgpFlap(router, peer, false, 1, 5);
		handler.checkBgpFlap(router, peer, false, 5, 5);
		handler.checkBgpFlap(router, peer, false, 1, 5);
		assertEquals(Arrays.asList("2"), TestDb.rows("SELECT FLAPCOUNT FROM BGPPEERFLAPS WHERE PEERMOID = " + PEER));
	}
}
