package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The mappings of the MSP service desk integration on an MSP central server: the customer and
 * request statuses of each notification profile (SDPMSPProfileMapping), the service desk account
 * of each customer (SDPMSPAccountMapping) and the site of each probe (SDPMSPSiteMapping).
 */
public class SDPMSPDao {

	static final String PROFILE_MAPPING = "SDPMSPProfileMapping"; //No I18N
	static final String ACCOUNT_MAPPING = "SDPMSPAccountMapping"; //No I18N
	static final String SITE_MAPPING = "SDPMSPSiteMapping"; //No I18N

	private static SDPMSPDao handle = null;

	public static synchronized SDPMSPDao getInstance() {
		if (handle == null) {
			handle = new SDPMSPDao();
		}
		return handle;
	}

	/** The first row of the query as properties named by the given keys, in column order; empty when none. */
	private static Properties first(String sql, String[] keys, Object... params) {
		Properties props = new Properties();
		List<Map<String, Object>> rows = TPIDao.getInstance().getQueryOutput(sql, new ArrayList<>(Arrays.asList(params)), null);
		if (rows != null && !rows.isEmpty()) {
			List<Object> values = new ArrayList<>(rows.get(0).values());
			for (int i = 0; i < keys.length && i < values.size(); i++) {
				if (values.get(i) != null) {
					props.setProperty(keys[i], String.valueOf(values.get(i)));
				}
			}
		}
		return props;
	}

	/** customerId, probeId, openStatusName and closeStatusName of the profile; empty when it is not mapped. */
	public Properties getMappedCustomerForProfile(long profileId) {
		return first("SELECT CUSTOMERID, PROBEID, OPENSTATUSNAME, CLOSESTATUSNAME FROM " + PROFILE_MAPPING + " WHERE PROFILEID = ?", //No I18N
				new String[]{"customerId", "probeId", "openStatusName", "closeStatusName"}, profileId); //No I18N
	}

	/** accountId and accountName of the customer; empty when it is not mapped. */
	public Properties getMappedAccountForCustomer(Long customerId) {
		return first("SELECT ACCOUNTID, ACCOUNTNAME FROM " + ACCOUNT_MAPPING + " WHERE CUSTOMERID = ?", //No I18N
				new String[]{"accountId", "accountName"}, customerId); //No I18N
	}

	/** siteId and siteName of the customer's probe; empty when it is not mapped. */
	public Properties getMappedSiteForProbe(Long customerId, Long probeId) {
		return first("SELECT SITEID, SITENAME FROM " + SITE_MAPPING + " WHERE CUSTOMERID = ? AND PROBEID = ?", //No I18N
				new String[]{"siteId", "siteName"}, customerId, probeId); //No I18N
	}
}
