/*
 * Builds a parameterized SQL count over ManagedObject from a set of alarm-profile criteria and a
 * boolean pattern, then binds it into a PreparedStatement. buildCriteriaQuery drives the work:
 * baseQuery picks the source tables, each criterion's handler join is added once, monitor criteria
 * get a pivoted LEFT JOIN, then WHERE limits rows to the selected items and the pattern is walked
 * character by character to emit operators and conditions. Methods that emit a ? push the matching
 * value onto parameters at the same moment, so the placeholder order in the text and the list
 * order stay aligned. One instance accumulates one query; buildPreparedStatement is called last to
 * substitute $ tokens and bind the values.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.process.ProcessMonitorDBUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmProfileQueryBuilder {
    /**
     * Not final because baseQuery may replace the whole builder for modules other than 2.
     */
    private StringBuilder query;
    /**
     * Bound values in the exact order their ? placeholders appear in query; only String, Long,
     * Double and Boolean are ever added.
     */
    private final List<Object> parameters;
    /**
     * Single-character tokens that buildCriteriaQuery substitutes for the words AND and OR in the
     * pattern.
     */
    private static final char AND_OPERATOR = '&';
    private static final char OR_OPERATOR = '|';
    private static final char OPEN_PARENTHESIS = '(';
    private static final char CLOSE_PARENTHESIS = ')';

    /**
     * Read once per instance; selects ISNULL for MSSQL and COALESCE with a ::text cast for any
     * other database in isEmpty and isNotEmpty.
     */
    boolean isMSSQL = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");

    public AlarmProfileQueryBuilder() {
        parameters = new ArrayList<>();
        query = new StringBuilder();
    }

    /**
     * Module 2 counts objects through a group mapping table aliased GT (interface mapping for
     * subModule 2, device mapping otherwise), which the later GT.GROUPID filter depends on; it
     * must be called first, before any join or condition is appended.
     */
    public void baseQuery(int module, int subModule) {
        if (module == 2) {
            if (subModule == 2) {
                query.append("SELECT COUNT(ManagedObject.MOID) FROM ManagedObject INNER JOIN ")
                        .append("LOGICALGROUPTOINTERFACE")
                        .append(" GT ON ")
                        .append("GT.MOID=ManagedObject.MOID");
            } else {
                query.append("SELECT COUNT(ManagedObject.MOID) FROM ManagedObject INNER JOIN ")
                        .append("LOGICALGROUPTODEVICE")
                        .append(" GT ON ")
                        .append("GT.MOID=ManagedObject.MOID ");
            }
        } else {
            // Replaces rather than appends, so anything written before this call is discarded.
            query = new StringBuilder("SELECT COUNT(ManagedObject.MOID) FROM ManagedObject");
        }
    }

    /**
     * Skips the join when its text already occurs anywhere in the query, so several criteria
     * served by the same handler add the join only once.
     */
    public void joinQuery(String criteriaJoin) {
        if (query.toString().contains(criteriaJoin)) {
            return;
        }
        query.append(" ").append(criteriaJoin);
    }

    public AlarmProfileQueryBuilder where() {
        query.append(" WHERE ");
        return this;
    }

    public AlarmProfileQueryBuilder and() {
        query.append(" AND ");
        return this;
    }

    public AlarmProfileQueryBuilder or() {
        query.append(" OR ");
        return this;
    }

    public void openParenthesis() {
        query.append("(");
    }

    public void closeParenthesis() {
        query.append(")");
    }

    /**
     * Monitor criteria refer to the criteriaN columns produced by monitorTempJoin instead of a
     * table column. For columnType 1, any value Double.parseDouble accepts, including whole
     * numbers such as "5", is bound as a Double; columnType 4 is bound as a Boolean, true only for
     * "true" in any case; everything else binds valueModified, which carries any LIKE wildcards.
     */
    private void prependColumn(CriteriaModel cObject, String valueModified) {
        if (cObject.isMonitor) {
            query.append(" criteria").append(cObject.logicalID);
        } else {
            query.append(" ").append(cObject.tableAlias).append(".").append(cObject.columnName);
        }
        if (cObject.columnType == 1) {
            if (isDoubleValue(cObject.criteriaValue)) {
                parameters.add(Double.valueOf(cObject.criteriaValue));
            } else {
                parameters.add(Long.valueOf(cObject.criteriaValue));
            }
        } else if (cObject.columnType == 4) {
            parameters.add(Boolean.valueOf(cObject.criteriaValue));
        } else {
            parameters.add(valueModified);
        }
    }

    private boolean isDoubleValue(String numValue) {
        try {
            Double.parseDouble(numValue);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public AlarmProfileQueryBuilder equal(CriteriaModel cObject) {
        prependColumn(cObject, cObject.criteriaValue);
        query.append(" = ? ");
        return this;
    }

    public AlarmProfileQueryBuilder notEqual(CriteriaModel cObject) {
        prependColumn(cObject, cObject.criteriaValue);
        query.append(" != ?");
        return this;
    }

    /**
     * Emits an inclusive >=, matching the ">=" condition it is dispatched from.
     */
    public void greaterThan(CriteriaModel cObject) {
        prependColumn(cObject, cObject.criteriaValue);
        query.append(" >= ?");
    }

    public void lessThan(CriteriaModel cObject) {
        prependColumn(cObject, cObject.criteriaValue);
        query.append(" <= ?");
    }

    public AlarmProfileQueryBuilder contains(CriteriaModel cObject) {
        // Wrapping in % on both sides turns LIKE into a substring match; startsWith and endsWith
        // put % on one side only.
        prependColumn(cObject, "%" + cObject.criteriaValue + "%");
        query.append(" LIKE ?");
        return this;
    }

    public AlarmProfileQueryBuilder notContains(CriteriaModel cObject) {
        prependColumn(cObject, "%" + cObject.criteriaValue + "%");
        query.append(" NOT LIKE ?");
        return this;
    }

    public AlarmProfileQueryBuilder startsWith(CriteriaModel cObject) {
        prependColumn(cObject, cObject.criteriaValue + "%");
        query.append(" LIKE ?");
        return this;
    }

    public AlarmProfileQueryBuilder endsWith(CriteriaModel cObject) {
        prependColumn(cObject, "%" + cObject.criteriaValue);
        query.append(" LIKE ?");
        return this;
    }

    /**
     * Adds no parameter; NULL and the empty string both match because NULL is first mapped to ''.
     */
    public AlarmProfileQueryBuilder isEmpty(CriteriaModel cObject) {
        String column = cObject.tableAlias + "." + cObject.columnName;
        if (cObject.isMonitor) {
            column = "criteria" + cObject.logicalID;
        }
        if (isMSSQL) {
            query.append(" ISNULL(").append(column).append(",'')=''");
        } else {
            query.append(" COALESCE(").append(column).append("::text,'')=''");
        }
        return this;
    }

    public AlarmProfileQueryBuilder isNotEmpty(CriteriaModel cObject) {
        String column = cObject.tableAlias + "." + cObject.columnName;
        if (cObject.isMonitor) {
            column = "criteria" + cObject.logicalID;
        }
        if (isMSSQL) {
            query.append(" ISNULL(").append(column).append(",'')!=''");
        } else {
            query.append(" COALESCE(").append(column).append("::text,'')!=''");
        }
        return this;
    }

    /**
     * Values are written into the SQL text rather than bound. For [5, 7] the loop builds ",5,7"
     * and substring(1) yields "(5,7)"; an empty array makes substring(1, 0) throw
     * StringIndexOutOfBoundsException, so at least one value is required.
     */
    public void inCondition(String column, Long[] value) {
        query.append(" ").append(column).append(" IN ");
        StringBuilder tempStr = new StringBuilder();
        for (Long aLong : value) {
            tempStr.append(",").append(aLong);
        }
        tempStr = new StringBuilder("(" + tempStr.substring(1, tempStr.length()) + ")");

        query.append(tempStr);
    }

    /**
     * Pivots CurrentPollStatistics into one row per MOID with one criteriaN column per monitor
     * criterion, each holding MAX of the rows whose key equals the bound columnName. A column
     * named exactly Packet_Loss or Device is matched against instance, any other against
     * POLICYNAME joined to NAME with an underscore. These parameters are added before any WHERE
     * placeholder, which matches their position in the text.
     */
    public void monitorTempJoin(HashMap<Integer, CriteriaModel> triggerCriteria, ArrayList<Integer> criteriaIds) {
        String tableQuery = " LEFT JOIN (SELECT MOID,";
        StringBuilder innerQry = new StringBuilder();
        for (Integer criteriaId : criteriaIds) {
            String columnName = triggerCriteria.get(criteriaId).columnName;
            if (columnName.matches("Packet_Loss|Device")) {
                innerQry.append(",MAX(CASE WHEN instance=? THEN val end) as criteria")
                        .append(criteriaId);
            } else {
                innerQry.append(",MAX(CASE WHEN CONCAT(POLICYNAME,'_',NAME)=? THEN val end) as criteria")
                        .append(criteriaId);
            }
            parameters.add(columnName);
        }
        // Strips the leading comma; with an empty list the select would end in "MOID, from", so
        // the caller only invokes this when at least one monitor criterion exists.
        if (!criteriaIds.isEmpty()) {
            innerQry = new StringBuilder(innerQry.substring(1));
        }
        tableQuery += innerQry;
        tableQuery += " from CurrentPollStatistics group by MOID) as MonitorLastPolledValues on MonitorLastPolledValues.MOID=ManagedObject.MOID";
        query.append(tableQuery);

    }

    public String build() {
        return query.toString();
    }

    public Object[] getParameters() {
        return parameters.toArray();
    }

    /**
     * The pattern uses criterion IDs, words AND/OR and parentheses, e.g. "(1 AND 2) OR 3".
     * Characters that map to no criterion, such as spaces (getNumericValue gives -1), fall through
     * to a null lookup and append nothing.
     */
    public AlarmProfileQueryBuilder buildCriteriaQuery(String pattern, HashMap<Integer, CriteriaModel> triggerCriteria, Map<Integer,AlarmProfileCriteriaGroup> criteriaHandlers,
                                           int module,int subModule, ArrayList<Long> selectedItems) throws Exception {
        boolean doMinimalMonitorTableJoin = false;
        ArrayList<Integer> monitorCriterias = new ArrayList<>();
        // Reduces the keywords to one character each so the loop below can treat every character
        // as a complete token.
        String newPattern = pattern.replaceAll("AND", "&").replaceAll("OR", "|");

        baseQuery(module,subModule);
        // First pass only gathers joins and monitor IDs; conditions are written later, after
        // WHERE.
        for (Integer logicalID : triggerCriteria.keySet()) {
            CriteriaModel triggerProps = triggerCriteria.get(logicalID);
            AlarmProfileCriteriaGroup ch = criteriaHandlers.get(triggerProps.handlerID);
            joinQuery(ch.getJoin(triggerProps.columnName));
            if (triggerProps.isMonitor) {
                doMinimalMonitorTableJoin = true;
                monitorCriterias.add(logicalID);
            }
        }

        if (doMinimalMonitorTableJoin) {
            monitorTempJoin(triggerCriteria, monitorCriterias);
        }

        where();
        // Module 2 restricts by selected group IDs through the GT alias, other modules by selected
        // object IDs directly.
        if (module == 2) {
            inCondition("GT.GROUPID", selectedItems.toArray(new Long[0]));
        } else {
            inCondition("ManagedObject.MOID", selectedItems.toArray(new Long[0]));
        }
        // The user pattern is wrapped in parentheses so an OR inside it cannot escape the
        // selected-items restriction.
        and();
        openParenthesis();

        char[] patternArray = newPattern.toCharArray();
        int cc=0;
        for(char c : patternArray)
        {
            // After the increment cc indexes the character following c, which the lookahead below
            // reads.
            cc++;
            if (c == AND_OPERATOR) {
                and();
            } else if (c == OR_OPERATOR) {
                or();
            } else if (c == OPEN_PARENTHESIS) {
                openParenthesis();
            } else if (c == CLOSE_PARENTHESIS) {
                closeParenthesis();
            } else {
                boolean doubeDigitOf10 = false;
                // For the text "10", '1' sees the following '0' and resolves to criterion 10; on
                // the next pass '0' is looked up alone and appends nothing unless a criterion has
                // ID 0.
                if(Character.isDigit(c) && patternArray.length > cc){
                    doubeDigitOf10 = Character.isDigit(patternArray[cc]);
                }
                /*IF there is more than 9 criteria in the trigger, then after 10 the number will get merged, handling that case*/
                CriteriaModel cObj;
                if(doubeDigitOf10){
                     cObj = triggerCriteria.get(10);
                }else {
                     cObj = triggerCriteria.get(Character.getNumericValue(c));
                }
                if (cObj != null) {
                    // An unrecognised condition appends nothing for that criterion.
                    switch (cObj.condition) {
                        case "contains":
                            contains(cObj);
                            break;
                        case "notContains":
                            notContains(cObj);
                            break;
                        case "=":
                            equal(cObj);
                            break;
                        case "!=":
                            notEqual(cObj);
                            break;
                        case "startsWith":
                            startsWith(cObj);
                            break;
                        case "endsWith":
                            endsWith(cObj);
                            break;
                        case ">=":
                            greaterThan(cObj);
                            break;
                        case "<=":
                            lessThan(cObj);
                            break;
                        case "isEmpty":
                            isEmpty(cObj);
                            break;
                        case "isNotEmpty":
                            isNotEmpty(cObj);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Closes the parenthesis opened before the pattern walk.
        closeParenthesis();
        return this;
    }

    /**
     * Handler joins may contain $ placeholders that depend on run time, so they are resolved here
     * rather than while building. $TotalMinutes is whole minutes since local midnight: at 09:30:40
     * the difference is 570 minutes plus 40 seconds, truncated to 570 by the integer division.
     */
    public PreparedStatement buildPreparedStatement() throws Exception {
        String qry = query.toString();
        if (qry.contains("$TotalMinutes")) {
            Calendar now = Calendar.getInstance();
            Calendar startOfDay = Calendar.getInstance();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);

            long totalMinutes = (now.getTimeInMillis() - startOfDay.getTimeInMillis()) / (60 * 1000);
            qry = qry.replaceAll("\\$TotalMinutes", String.valueOf(totalMinutes));
        }
        if (qry.contains("$intfRawTable")) {
            // Swapped for the raw interface data table name reported by IntfDataTableHandler at
            // call time.
            qry = qry.replaceAll("\\$intfRawTable", IntfDataTableHandler.getInstance().getIfHCRaw());
        }
        if (qry.contains("$ProcessStatsRaw")) {
            qry = qry.replaceAll("\\$ProcessStatsRaw", ProcessMonitorDBUtil.getInstance().getCurrentTable("ProcessStatistics"));
        }
        PreparedStatement preparedStatement = ConnectionPool.getInstance().getPreparedStatement(qry);
        // JDBC placeholders are 1-based, so list index i binds position i + 1; the type checks
        // cover the four types this class ever adds.
        for (int i = 0;i<parameters.size();i++) {
            if (parameters.get(i) instanceof String) {
                preparedStatement.setString(i + 1, (String) parameters.get(i));
            } else if (parameters.get(i) instanceof Long) {
                preparedStatement.setLong(i + 1, (Long) parameters.get(i));
            } else if (parameters.get(i) instanceof Double) {
                preparedStatement.setDouble(i + 1, (Double) parameters.get(i));
            } else if (parameters.get(i) instanceof Boolean) {
                preparedStatement.setBoolean(i + 1, (Boolean) parameters.get(i));
            }
        }
        return preparedStatement;
    }
}
