/*
 * Lists the integration targets as thirteen plain enum constants with no fields or methods.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

public enum Integration {
	Slack,
	ServiceNow,
	ServiceNowEvent,
	SDP_MSP,
	SDP,
	SDPCloud,
	Jira,
	Webhook,
	MSTeams,
	PagerDuty,
	Log360,
	CITemplate,
	Ansible
}
