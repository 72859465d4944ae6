/*
 * Checks how the access-list configuration is built when access lists are enabled but no MAC
 * entries exist. A subclass fixes the radio list and the MAC data so no device is contacted. The
 * test builds the configuration from an ACLBean and compares the resulting aclStatus with the
 * status code that default action 1 is read back from.
 */
package com.adventnet.wifi.mediation.dlink;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.relational.DataObject;

public class DLink_DWL_DOFetcherTest {

	/** One radio and no MAC entries on the device. */
	static class OneRadio extends DLink_DWL_DOFetcher {
		/**
		 * One radio, built as RadioInterfaceInfo(1, 6), so the build sees a single radio.
		 */
		public List fetchRadioInfo(Device device) {
			return Arrays.asList(new RadioInterfaceInfo(1, 6));
		}

		/**
		 * An empty DataObject is returned whatever the arguments, which stands for a device with
		 * no MAC entries.
		 */
		protected DataObject fetchAclMacData(Device device, boolean mask, boolean addFree) {
			return new DataObject();
		}
	}

	@Test
	public void anEnabledAclWithNoEntriesGetsTheStatusItsDefaultActionReadsBackFrom() throws Exception {
		ACLBean bean = new ACLBean();
		bean.setOperationType(1);
		bean.setDefaultAction(1);
		OneRadio fetcher = new OneRadio();

		// The overrides ignore their device argument, so the test passes null.
		DataObject built = fetcher.buildAclConfig(null, bean).getDataObject();

		// buildAclBean reads the first status code back as default action 1
		assertEquals(fetcher.getAclStatusCodes(null)[0], built.getFirstRow("ACLTable").getInt("aclStatus"));
	}
}
