/*
 * Serves two switch-port mapper actions. addNewSwitchInputs checks the entered switch and rejects
 * empty or already known ones. It then builds an SPMInputConfig row with the first credential id,
 * the SNMP version and status 1. It hands that row to SPMUtil.dataCollectionforDevice along with
 * the backup details, marked as an add-switch run with its parent group. deleteAlerts removes
 * either every SPMAlerts row or only the selected ones.
 */
package com.adventnet.netutils.spm;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.IPAMImoprtData;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

/**
 * Actions of the switch-port mapper screens: adding a switch (stored and scanned by the scan of
 * the switch, see AddSwitchDetails) and deleting switch alerts. Errors go back to the caller in
 * the request attribute "errorMessage".
 */
public class SwitchPortMapperAction
{
	private static final Logger LOGGER = Logger.getLogger(SwitchPortMapperAction.class.getName());

	/**
	 * Parameters: switchIP, credentialNames (or snmpCredName), snmpVersion (1, 2 or 3),
	 * parentID / attribute parentIdNew (group of the switch tree).
	 */
	public void addNewSwitchInputs(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String switchIP = request.getParameter("switchIP");
		String credentials = request.getParameter("credentialNames");
		// credentialNames is preferred, and snmpCredName is read only when it is absent.
		if (credentials == null)
		{
			credentials = request.getParameter("snmpCredName");
		}
		if (switchIP == null || switchIP.trim().isEmpty())
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.spm.INVALID_SWITCH_NAME"));
			return;
		}
		switchIP = switchIP.trim();
		if (SPMUtil.isExist(switchIP, switchIP))
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.spm.SWITCH_ALREADY_EXIST", switchIP));
			return;
		}
		Row row = new Row("SPMInputConfig");
		row.set("SWITCHNAME", switchIP);
		String credentialIds = IPAMImoprtData.getCredentialIds(credentials);
		if (credentialIds != null && !credentialIds.isEmpty())
		{
			// Only the first id of a comma list is used, so "12,15" stores 12. A non-numeric first
			// id throws.
			row.set("CREDENTIALID", Long.valueOf(credentialIds.split(",")[0]));
		}
		String version = request.getParameter("snmpVersion");
		// Any value other than exactly "1", "2" or "3", including null, stores version 1.
		row.set("SNMP_VERSION", Integer.valueOf(version != null && version.matches("[123]") ? version : "1"));
		row.set("SNMPSWEEPENABLED", Integer.valueOf(0));
		row.set("STATUS", Integer.valueOf(1));
		// The parentIdNew request attribute takes precedence over the parentID parameter. When
		// both are absent, SPMPrarentName is put as null.
		Object parent = request.getAttribute("parentIdNew");
		if (parent == null)
		{
			parent = request.getParameter("parentID");
		}
		Map details = SPMCsvExport.getSPMBackupDetails();
		details.put("IS_SCHEDUL_GRP_SCAN", Boolean.FALSE);
		details.put("addSwitchFlag", Boolean.TRUE);
		details.put("SPMPrarentName", parent == null ? null : String.valueOf(parent));
		LOGGER.log(Level.INFO, "addNewSwitchInputs: switch {0} under group {1}", new Object[] {switchIP, parent});
		SPMUtil.dataCollectionforDevice(row, details, null);
	}

	/** Deletes the SPMAlerts rows named by the ALERTID parameters (all alerts when deleteAll). */
	public void deleteAlerts(HttpServletRequest request, HttpServletResponse response, boolean isFromAPI) throws Exception
	{
		String[] ids = request.getParameterValues("ALERTID");
		boolean deleteAll = "deleteAllAlerts".equalsIgnoreCase(request.getParameter("actionFrom"));
		// deleteAll is checked first, so any ALERTID values sent with it are ignored.
		if (deleteAll)
		{
			DataAccess.delete("SPMAlerts", (Criteria) null);
			return;
		}
		if (ids == null || ids.length == 0)
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE"));
			return;
		}
		Long[] alertIds = new Long[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			// All ids are converted before the delete, so one non-numeric id throws and nothing is
			// deleted.
			alertIds[i] = Long.valueOf(ids[i].trim());
		}
		DataAccess.delete("SPMAlerts", new Criteria(new Column("SPMAlerts", "ALERTID"), alertIds, 8));
		LOGGER.log(Level.INFO, "deleteAlerts: {0} alerts deleted (API {1})", new Object[] {ids.length, isFromAPI});
	}
}
