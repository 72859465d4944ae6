/*
 * Holds, in one shared instance, environment details that other code records and reads back: CPU
 * and hardware properties, PostgreSQL size strings, SQL Server CPU and memory maps, version,
 * edition, session counts and host name, plus two flags. Each value is stored and returned exactly
 * as given, with no checks. Every field stays null until it is set, except the collation flag,
 * which starts false, and the BCP flag, which starts true. getInstance creates the instance on its
 * first call and returns that same instance afterwards.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.util.Map;
import java.util.Properties;

public class SupportAnalysisInfo {

	/**
	 * Created lazily by getInstance and never replaced after that.
	 */
	private static SupportAnalysisInfo supportAnalysisInfoUtil = null;

	//cpu details
	private Properties cpuInfo = null;

	//DISK UTILISATION DETAILS FOR PGSQL
	private String pgsqlDataSize = null;
	/**
	 * The PostgreSQL size values are held as strings, in whatever form the setter receives them.
	 */
	private String pgsqlBaseSize = null;
	private String pgsqlLogSize = null;
	private String pgsqlDbSize = null;

	//Hardware details
	private Properties linuxHWInfo = null;
	private Properties mssqlSeverInfo = null;

	//cpu and memory details
	private Map mssqlCpuDetails = null;
	private Map mssqlMemoryDetails = null;

	//sql server details
	private String sqlServerVersion = null;
	private String sqlServerEdition = null;
	/**
	 * Boxed, so each session count reads null until it is set rather than 0.
	 */
	private Integer activeSessionCount = null;
	private Integer totalSessionCount = null;
	private String hostName = null;

	private boolean isDBCollationChanged = false;

	/**
	 * Starts true, so isBCPInstalled reports true until setBCPInstalled(false) is called.
	 */
	private boolean isBCPInstalled = true;

	/**
	 * Synchronized so that concurrent first calls create only one instance. The getters and
	 * setters have no synchronization of their own.
	 */
	public static synchronized SupportAnalysisInfo getInstance() {
		if (supportAnalysisInfoUtil == null) {
			supportAnalysisInfoUtil = new SupportAnalysisInfo();
		}
		return supportAnalysisInfoUtil;
	}

	public Properties getCpuInfo() {
		return cpuInfo;
	}

	public void setCpuInfo(Properties cpuInfo) {
		this.cpuInfo = cpuInfo;
	}

	public String getPgsqlDataSize() {
		return pgsqlDataSize;
	}

	public void setPgsqlDataSize(String pgsqlDataSize) {
		this.pgsqlDataSize = pgsqlDataSize;
	}

	public String getPgsqlBaseSize() {
		return pgsqlBaseSize;
	}

	public void setPgsqlBaseSize(String pgsqlBaseSize) {
		this.pgsqlBaseSize = pgsqlBaseSize;
	}

	public String getPgsqlLogSize() {
		return pgsqlLogSize;
	}

	public void setPgsqlLogSize(String pgsqlLogSize) {
		this.pgsqlLogSize = pgsqlLogSize;
	}

	public String getPgsqlDbSize() {
		return pgsqlDbSize;
	}

	public void setPgsqlDbSize(String pgsqlDbSize) {
		this.pgsqlDbSize = pgsqlDbSize;
	}

	public Properties getLinuxHWInfo() {
		return linuxHWInfo;
	}

	public void setLinuxHWInfo(Properties linuxHWInfo) {
		this.linuxHWInfo = linuxHWInfo;
	}

	public Properties getMssqlSeverInfo() {
		return mssqlSeverInfo;
	}

	public void setMssqlSeverInfo(Properties mssqlSeverInfo) {
		this.mssqlSeverInfo = mssqlSeverInfo;
	}

	public Map getMssqlCpuDetails() {
		return mssqlCpuDetails;
	}

	public void setMssqlCpuDetails(Map mssqlCpuDetails) {
		this.mssqlCpuDetails = mssqlCpuDetails;
	}

	public Map getMssqlMemoryDetails() {
		return mssqlMemoryDetails;
	}

	public void setMssqlMemoryDetails(Map mssqlMemoryDetails) {
		this.mssqlMemoryDetails = mssqlMemoryDetails;
	}

	public String getSqlServerVersion() {
		return sqlServerVersion;
	}

	public void setSqlServerVersion(String sqlServerVersion) {
		this.sqlServerVersion = sqlServerVersion;
	}

	public String getSqlServerEdition() {
		return sqlServerEdition;
	}

	public void setSqlServerEdition(String sqlServerEdition) {
		this.sqlServerEdition = sqlServerEdition;
	}

	public Integer getActiveSessionCount() {
		return activeSessionCount;
	}

	public void setActiveSessionCount(Integer activeSessionCount) {
		this.activeSessionCount = activeSessionCount;
	}

	public Integer getTotalSessionCount() {
		return totalSessionCount;
	}

	public void setTotalSessionCount(Integer totalSessionCount) {
		this.totalSessionCount = totalSessionCount;
	}

	/**
	 * The host-name accessors read and write the hostName field under the getDBHostName and
	 * setDBHostName names.
	 */
	public String getDBHostName() {
		return hostName;
	}

	public void setDBHostName(String hostName) {
		this.hostName = hostName;
	}

	public boolean isDBCollationChanged() {
		return isDBCollationChanged;
	}

	public void setDBCollationChanged(boolean isDBCollationChanged) {
		this.isDBCollationChanged = isDBCollationChanged;
	}

	public boolean isBCPInstalled() {
		return isBCPInstalled;
	}

	public void setBCPInstalled(boolean isBCPInstalled) {
		this.isBCPInstalled = isBCPInstalled;
	}

}
