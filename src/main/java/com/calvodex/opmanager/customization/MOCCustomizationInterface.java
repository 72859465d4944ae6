package com.calvodex.opmanager.customization;

import com.adventnet.nms.eventdb.Event;

/**
 * Hook of a site customization (named by the MOC_CUSTOM_CLASSNAME parameter) that is handed every
 * event built from a received trap after it has been queued.
 */
public interface MOCCustomizationInterface {
	void addEvent(Event event);
}
