/*
 * Holds the parameters of one on-demand report request as a serializable value object. The report,
 * request and module ids are fixed at construction. Monitor selections, business-hour rules,
 * inventory filters and the paired filter-type and filter-value lists are filled in afterwards
 * through setters and read back through getters. Nothing here computes. The two filter lists start
 * null, so setFilterTypes and setFilterValues must run before setFilter.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.reports.ReportParams;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every field is written out with the object when it is serialized, so any objects placed in the
 * map, list and parameter fields must be serializable as well. The getters hand back the stored
 * references, so changes a caller makes to a returned collection change this builder's state.
 */
public class OnDemandReportBuilder implements Serializable {
    
    private long reportId;
    private long requestId;
    private long probeRequestId;
    private ReportParams reportParams;
    
    private Set<String> performanceMonitors;
    private List<String> availabilityMonitors;
    private Map<String,String> businessHourRuleConfig;
    /**
     * Starts false; only setBusinessHourFilterExist changes it.
     */
    private boolean isBusinessHourFilterExist=false;
    private Map<String,String> businessHourRule;
    private String excludeDays;
    private Map<String, List<OnDemandReportFilterObject>> inventoryFilters;
    private boolean interfaceMonitorsSelected = false;
    private int moduleId;
    /**
     * filterTypes and filterValues are parallel lists: index i in each describes one filter. The
     * pairing holds only while both lists have the same length.
     */
    private LinkedList<String> filterTypes;
    private LinkedList<String> filterValues;
    private String centralTimeZone;
    private int advancedReportsModuleId;
    
    /**
     * Raw List: element types are not checked when it is set or read.
     */
    private List perfGroupIds;

    /**
     * reportId, requestId and moduleId have no setters, so the values given here stay fixed for
     * the object's life. probeRequestId and reportParams can still be replaced later.
     */
    public OnDemandReportBuilder(long reportId,long requestId, long probeRequestId, int moduleId,ReportParams reportParams) {
        this.reportId = reportId;
        this.probeRequestId = probeRequestId;
        this.moduleId = moduleId;
        this.reportParams = reportParams;
        this.requestId = requestId;
        
    }
    public boolean isBusinessHourFilterExist() {
        return isBusinessHourFilterExist;
    }
    public void setBusinessHourFilterExist(boolean businessHourFilterExist) {
        isBusinessHourFilterExist = businessHourFilterExist;
    }

    public List getPerfGroupIds() {
		return perfGroupIds;
	}
	public void setPerfGroupIds(List perfGroupIds) {
		this.perfGroupIds = perfGroupIds;
	}
	public long getRequestId() {
        return requestId;
    }

    public Map<String, String> getBusinessHourRule() {
        return businessHourRule;
    }
    public void setBusinessHourRule(Map<String, String> bhrule) {
        this.businessHourRule = bhrule;
    }
    public long getReportId() {
		return reportId;
	}

	public long getProbeRequestId() {
		return probeRequestId;
	}
	public void setProbeRequestId(long probeRequestId) {
		this.probeRequestId = probeRequestId;
	}
	public ReportParams getReportParams() {
		return reportParams;
	}
	public void setReportParams(ReportParams reportParams) {
		this.reportParams = reportParams;
	}
	public Set<String> getPerformanceMonitors() {
		return performanceMonitors;
	}
	public void setPerformanceMonitors(Set<String> performanceMonitors) {
		this.performanceMonitors = performanceMonitors;
	}
	public List<String> getAvailabilityMonitors() {
		return availabilityMonitors;
	}
	public void setAvailabilityMonitors(List<String> availabilityMonitors) {
		this.availabilityMonitors = availabilityMonitors;
	}
    
	public Map<String, String> getBusinessHourRuleConfig() {
        return businessHourRuleConfig;
    }
    
    public void setBusinessHourRuleConfig(Map<String, String> businessHourRuleConfig) {
        this.businessHourRuleConfig = businessHourRuleConfig;
    }

    /**
     * Appends to both lists in lockstep so the new type and value share one index. Example: with
     * two filters already stored, both land at index 2. If either list was never set, this throws
     * NullPointerException.
     */
    public void setFilter(String filterType, String filterValue)
    {
        filterTypes.add(filterType);
        filterValues.add(filterValue);
    }

    public void setFilterTypes(LinkedList<String> filterTypes) {
        this.filterTypes = filterTypes;
    }

    public void setFilterValues(LinkedList<String> filterValues) {
        this.filterValues = filterValues;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public LinkedList<String> getFilterTypes() {
        return filterTypes;
    }

    public LinkedList<String> getFilterValues() {
        return filterValues;
    }

    public void setCentralTimeZone(String centralTimeZone)
    {
        this.centralTimeZone = centralTimeZone;
    }

    public String getCentralTimeZone()
    {
        return centralTimeZone;
    }

    public Map<String, List<OnDemandReportFilterObject>> getInventoryFilters() {
        return inventoryFilters;
    }

    public void setInventoryFilters(Map<String, List<OnDemandReportFilterObject>> inventoryFilters) {
        this.inventoryFilters = inventoryFilters;
    }

    public boolean isInterfaceMonitorsSelected()
    {
        return interfaceMonitorsSelected;
    }
    public void setInterfaceMonitorsSelected(boolean interfaceMonitorsSelected)
    {
        this.interfaceMonitorsSelected = interfaceMonitorsSelected;
    }

    public int getAdvancedReportsModuleId() {
        return advancedReportsModuleId;
    }

    public void setAdvancedReportsModuleId(int advancedReportsModuleId) {
        this.advancedReportsModuleId = advancedReportsModuleId;
    }

	
}
