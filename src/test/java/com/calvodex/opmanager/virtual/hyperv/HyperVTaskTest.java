/*
 * Checks that HyperVTask refuses a power task by throwing its own HyperVTaskException, both for a
 * VM name that is not managed and for a VM whose host cannot be found.
 */
package com.calvodex.opmanager.virtual.hyperv;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HyperVTaskTest {

	@Test
	public void refusesAPowerOperationOnAnUnmanagedVM() throws Exception {
		try {
			HyperVTask.getInstance().executeHyperVTask("cvx-vm-unmanaged", Boolean.FALSE, 12);
			// fail throws an AssertionError, which is not an Exception, so the catch below cannot
			// swallow it.
			fail("an unmanaged VM was powered on");
		} catch (Exception e) {
			assertTrue(e instanceof HyperVTask.HyperVTaskException);
		}
	}

	@Test
	public void refusesAVMWhoseHostIsNotKnown() throws Exception {
		try {
			// no HyperVEntityMOMap/HyperVVMProps rows: the VM has no host to run the task on
			HyperVTask.getInstance().executeHyperVTask("cvx-vm-without-host", Boolean.TRUE, 13);
			fail("a VM without a known host was powered off");
		} catch (Exception e) {
			assertTrue(e instanceof HyperVTask.HyperVTaskException);
		}
	}
}
