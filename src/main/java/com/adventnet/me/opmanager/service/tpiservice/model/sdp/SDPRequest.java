package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/**
 * A request raised on the on-premises service desk for an alarm: the alarm's entity and the time
 * it was raised at (milliseconds, as text).
 */
public class SDPRequest implements TPIModelInterface {

	private final String entity;
	private final String time;

	public SDPRequest(String entity, String time) {
		this.entity = entity;
		this.time = time;
	}

	public String getEntity() {
		return entity;
	}

	public String getTime() {
		return time;
	}
}
