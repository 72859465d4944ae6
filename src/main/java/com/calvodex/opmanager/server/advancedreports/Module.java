/*
 * Plain holder for one report module: its base query and table, default condition, base columns,
 * sub-module link, and the maps of its components and filters keyed by Integer id.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Module
{
    public String baseQuery;
    public String displayName;
    public Integer id;
    public String basetable;
    public String defaultConditionSQL;

    public List baseColumns = new ArrayList();
    public String defaultConditionColumn;
    public String defaultConditionValue;
    public String moNameColumn;
    public Set<String> defaultFilterComponents = new HashSet<>();
    public boolean isSubModule = false;
    public String parentModule;
    public boolean customFieldsNeeded = false;
    public Map parentComponentSequence = new HashMap();  // To find out the sequence of the parent component
    public Map parentComponentSequenceKey = new HashMap(); // To find out the sequence of the parent component key and Translation purpose
    public Map<Integer, Component> componentData = new HashMap<>();
    public Map<Integer, Filters> filtersData = new HashMap<>();

    /**
     * Prints only the base query, display name and id on separate lines; the component and filter
     * maps are left out.
     */
    @Override
    public String toString() {
        return "baseQuery : " + this.baseQuery + "\n" +
                " displayName : " + this.displayName + "\n" +
                " Id : " + this.id;
    }
}
