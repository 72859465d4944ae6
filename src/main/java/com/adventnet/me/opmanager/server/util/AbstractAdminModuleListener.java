package com.adventnet.me.opmanager.server.util;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ModuleListener;

/**
 * The listener of the administration data that a central server and its probes exchange: it takes
 * the envelopes of the other side (setRequest) and sends its own (sendData).
 */
public abstract class AbstractAdminModuleListener implements ModuleListener {

    /** Sends the envelope with its operation to the other side; probe names the probe, null for the central server or all probes. */
    public abstract void sendData(String operation, DataObject dataObj, int moduleID, String probe, int priority);
}
