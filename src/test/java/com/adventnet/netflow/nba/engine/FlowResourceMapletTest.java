package com.adventnet.netflow.nba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.ResourceContextCatalog;
import com.adventnet.netflow.nba.data.Flow;

import java.net.InetAddress;
import org.junit.Test;

/**
 * A flow maps to the resource of a context (here its source end point, address and port); the
 * session's resource cache gives the same resource for the same end point, and a flow without
 * a source port maps to none.
 */
public class FlowResourceMapletTest {

	private static Flow flow(String sip, Long sport) throws Exception {
		Flow f = new Flow();
		f.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
		f.setRecordKey(new RecordKey(1L));
		f.add("SIP", InetAddress.getByName(sip));
		if (sport != null) {
			f.add("SPORT", sport);
		}
		return f;
	}

	@Test
	public void flowMapsToItsSourceEndPoint() throws Exception {
		NbaSession sess = NbaEngine.getInstance().newSession("maplet");
		try {
			FlowResourceMaplet maplet = new FlowResourceMaplet();
			Long sep = ResourceContextCatalog.getInstance().getId("Sep");
			Resource[] r1 = maplet.mapResourceList(flow("10.0.0.5", 4000L), sep, sess);
			assertEquals("Source End Point: 10.0.0.5: 4000", r1[0].getName());
			Resource[] r2 = maplet.mapResourceList(flow("10.0.0.5", 4000L), sep, sess);
			assertSame(r1[0], r2[0]);
			assertEquals(1, sess.getStore().getResourceCache().size());
			assertNull(maplet.mapResourceList(flow("10.0.0.5", null), sep, sess));
		} finally {
			NbaEngine.getInstance().removeSession(sess.getId());
		}
	}
}
