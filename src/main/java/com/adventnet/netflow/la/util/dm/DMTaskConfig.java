/*
 * Holds one task's definition: name, task class, type, interval, data space, parameters, and the
 * three ordered lists of process configs that DMTask runs as pre, main and post steps. It also
 * creates and caches the DMTask bound to it, so every caller of getTaskInstance shares one task
 * object.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;

public class DMTaskConfig {

    String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * When true, DMTaskGroup leaves this task out of its startup scheduling; reScheduleTask can
     * still schedule it by name.
     */
    boolean scheduleOnNeed = false;

    public boolean scheduleOnNeed() {
        return scheduleOnNeed;
    }

    public void setScheduleOnNeed(boolean value) {
        scheduleOnNeed = value;
    }


    String className = null;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * The value "once" makes the group schedule a single delayed run instead of a fixed-rate one.
     */
    String type = null;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    /**
     * interval is in the unit named by intervalUnit; intervalMS is its millisecond form, computed
     * only in setIntervalUnit and 0 until then.
     */
    long interval = 0;
    long intervalMS = 0;

    public long getInterval() {
        return interval;
    }

    /**
     * Does not recompute intervalMS, so setInterval has to be called before setIntervalUnit.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
    String intervalUnit = "MIN";

    public String getIntervalUnit() {
        return intervalUnit;
    }

    /**
     * Example: interval 5 with "MIN" gives 300000. An unrecognised unit treats interval as
     * milliseconds, and a null unit throws NullPointerException.
     */
    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
        if (intervalUnit.equalsIgnoreCase("HOUR")) {
            intervalMS = interval * 1000 * 60 * 60;
        } else if (intervalUnit.equalsIgnoreCase("DAY")) {
            intervalMS = interval * 1000 * 60 * 60 * 24;
        } else if (intervalUnit.equalsIgnoreCase("MIN")) {
            intervalMS = interval * 1000 * 60;
        } else if (intervalUnit.equalsIgnoreCase("SEC")) {
            intervalMS = interval * 1000;

        } else {
            intervalMS = interval;
        }
    }

    public long getIntervalInMillis() {
        return intervalMS;
    }
    /**
     * Returned and replaced by reference, so changes callers make to a returned Vector change this
     * config directly.
     */
    Vector processes = new Vector();
    Vector preprocesses = new Vector();
    Vector postprocesses = new Vector();

    public Vector getProcesses() {
        return processes;
    }

    public void setProcesses(Vector processes) {
        this.processes = processes;
    }

    public void addProcess(DMProcessConfig process) {
        processes.addElement(process);
    }
    /**
     * Created lazily through DMUtility from className and then reused, so DMTaskGroup schedules
     * this same instance every time.
     */
    DMTask task = null;

    public DMTask getTaskInstance() {
        if (task == null) {
            task = DMUtility.getTaskInstance(className);
            task.setConfig(this);
        }
        return task;
    }
    private Hashtable parameters = new Hashtable(2);

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * Null keys or values are dropped silently instead of reaching the Hashtable, which rejects
     * nulls.
     */
    public void setParameter(String key, Object value) {
        if (key != null && value != null) {
            parameters.put(key, value);
        }
    }

    /**
     * Get the <code>preprocess</code> objects set in the Task config
     * @return a vector
     */
    public Vector getPreProcesses() {
        return preprocesses;
    }

    /**
     * Set the <code>preprocess</code> to the task config
     * @param preprocesses a <code>preprocess</code> of vector
     */
    public void setPreProcesses(Vector preprocesses) {
        this.preprocesses = preprocesses;
    }

    /**
     * Add <code>preprocess</code> to the Task config
     * @param preprocess a <code>DMProcessConfig</code>
     */
    public void addPreProcess(DMProcessConfig preprocess) {
        preprocesses.addElement(preprocess);
    }

    /**
     * Get the <code>postprocess</code> objects set in the Task config
     * @return a vector
     */
    public Vector getPostProcesses() {
        return postprocesses;
    }

    /**
     * Set the <code>postprocess</code> to the task config
     * @param postprocesses a <code>postprocess</code> vector
     */
    public void setPostProcesses(Vector postprocesses) {
        this.postprocesses = postprocesses;
    }

    /**
     * Add <code>postprocess</code> to the Task config
     * @param postprocess a <code>DMProcessConfig</code>
     */
    public void addPostProcess(DMProcessConfig postprocess) {
        postprocesses.addElement(postprocess);
    }

    /**
     * DMTaskGroup calls toLowerCase on this for periodic tasks, so it must not be set to null.
     */
    private String tableSpace = "";

    public void setTableSpace(String tblSpace) {
        tableSpace = tblSpace;
    }

    public String getTableSpace() {
        return tableSpace;
    }

    /**
     * DMTaskGroup.setTaskParams assigns one array to all tasks of a group, so this reference may
     * be shared.
     */
    private String[] taskParams = null;

    public void setTaskParameterList(String[] taskParams) {
        this.taskParams = taskParams;
    }

    public String[] getTaskParameterList() {
        return taskParams;
    }
}
