/*
 * Sends fault events into the event database through the platform EventAPI. A single lazily
 * created instance keeps the API in a static field, so getInstance must have returned before
 * generateEvent is called. generateEvent fills an InputEvent with the entity, severity, source,
 * text and current time, attaches the user properties plus alarm code and event type, and passes
 * it to addEvent.
 */
package com.calvodex.opmanager.fault.framework;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Properties;

public class ITOMFaultGenerateEvent {

	private static EventAPI eventAPI = null;
	private static ITOMFaultGenerateEvent handle = null;

	private ITOMFaultGenerateEvent() {
		eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
		// wait until the event API becomes available
		while(eventAPI == null)
		{
			// Retries once a second with no upper bound, so construction (and the first
			// getInstance call) can block indefinitely; an interrupt restores the flag and
			// abandons construction.
			try {
				Thread.sleep(1000);
				eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while waiting for EventAPI", e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first callers create only one instance and share a single
	 * wait for the API.
	 */
	public static synchronized ITOMFaultGenerateEvent getInstance() {
		if (handle == null) {
			handle = new ITOMFaultGenerateEvent();
		}
		return handle;
	}

	public void generateEvent(String entity, Integer severity, String message, String source, String alarmCode, String eventType,Properties userProps) {
		InputEvent ievt = new InputEvent();
		ievt.setEntity(entity);
		ievt.setSeverity(severity);
		ievt.setSource(source);
		ievt.setText(message);
		ievt.setTime(System.currentTimeMillis());
		if(userProps == null)
		{
			userProps = new Properties();
		}
		// When the caller passes its own Properties, they are changed in place and any existing
		// ALARMCODE or EVENTTYPE is overwritten; a null alarmCode or eventType makes setProperty
		// throw NullPointerException before anything is sent.
		userProps.setProperty("ALARMCODE", alarmCode);
		userProps.setProperty("EVENTTYPE", eventType);
		ievt.setProperties(userProps);
		try {
			// Failures while adding are logged together with the event and are not rethrown, so
			// callers cannot tell that the event was lost.
			eventAPI.addEvent(ievt);
		} catch (RemoteException | NmsStorageException | FaultException e) {
			NmsLogMgr.faultErr.fail("Error occurred while generating event " + ievt,e);
		}
		
	}
}
