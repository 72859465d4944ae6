package com.adventnet.me.opmanager.application.statuspoll;

/**
 * Status poller of the applications monitored on a device; DevicePoller keeps a slot for one,
 * which no code fills.
 */
public class ApplicationStatusPoller {
}
