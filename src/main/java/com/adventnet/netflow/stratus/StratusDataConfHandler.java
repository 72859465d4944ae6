package com.adventnet.netflow.stratus;

import java.util.Calendar;

/**
 * Timing of the cloud-services data sync (StratusDataSyncScheduler), which runs every 24 hours.
 */
public class StratusDataConfHandler {

    private static final StratusDataConfHandler INSTANCE = new StratusDataConfHandler();

    private StratusDataConfHandler() {
    }

    public static StratusDataConfHandler getInstance() {
        return INSTANCE;
    }

    /** The next full hour from now, in milliseconds: the first run of the sync schedule. */
    public long getNextRuntime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        return cal.getTimeInMillis();
    }
}
