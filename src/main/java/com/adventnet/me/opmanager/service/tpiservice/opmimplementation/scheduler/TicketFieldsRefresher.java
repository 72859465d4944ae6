package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.scheduler.TPITaskScheduler;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

/**
 * Keeps the ticket fields of the service desk integrations (their saved settings and properties)
 * that the running services use equal to those in the database, where another server of the
 * installation may have changed them: the on-premises service desk's every hour, ServiceNow's on
 * request.
 */
public class TicketFieldsRefresher {

	static final long HOUR = 3600000L;
	static final String TASK = "TicketFieldsRefresher"; //No I18N

	/** Refreshes the on-premises service desk's ticket fields now and every hour. */
	public static void startRefresh() {
		TPITaskScheduler.getInstance().scheduleTask(TicketFieldsRefresher::refreshSDPFields, 0, HOUR, TASK);
	}

	static void refreshSDPFields() {
		refresh(SDPTPIHandler.getInstance().getService());
	}

	/** Refreshes ServiceNow's ticket fields now. */
	public static void refreshServiceNowFields() {
		refresh(ServiceNowTPIHandler.getInstance().getService());
	}

	/** Takes the service's settings as saved; keeps the running ones when none are saved. */
	static void refresh(TPIService service) {
		if (service == null || service.getTpiSettings() == null) {
			return;
		}
		TPISettings saved = TPIDao.getInstance().getTPISerivce(service.getTpiSettings().getProductName());
		if (saved != null) {
			service.setTpiSettings(saved);
		}
	}
}
