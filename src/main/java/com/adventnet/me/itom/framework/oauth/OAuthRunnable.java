/*
 * Refreshes OAuth access tokens stored in OAuthUtil.oauthDetailsHash from one task that
 * reschedules itself on a named Scheduler. resumeScheduler builds and starts that scheduler only
 * when none is registered under schedulerName. The first run comes 500 ms later, and each run
 * queues the next one five minutes after it. pauseScheduler deregisters the scheduler, and
 * isRunning follows both of these changes.
 */
package com.adventnet.me.itom.framework.oauth;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Map;
import java.util.Properties;

public class OAuthRunnable implements Runnable
{
	private static volatile OAuthRunnable runnable =  null;
	private static final long SCHEDULER_INTERVAL = 1000*60*5; //default scheduler interval is set to 5 mins
	private Scheduler scheduler=null;
	public static String schedulerName="OAuth_Provider_Scheduler";
	public static boolean isRunning;
	private static LogUser oauthLogs = LogMgr.getLogUser("OAUTHLOGS");

	public static OAuthRunnable getInstance()
	{
		// Double-checked locking: the volatile field plus a second null check inside the lock mean
		// concurrent first callers share one instance.
		if(runnable == null){
			synchronized(OAuthRunnable.class) {
				runnable= (runnable==null)?new OAuthRunnable():runnable;
			}
		}

		return runnable;
	}


	private void createScheduler(){
		scheduler=Scheduler.createScheduler(schedulerName,1);
		scheduler.start();
		scheduler.scheduleTask(this,System.currentTimeMillis() + 500);
		isRunning=true;
	}

	@Override
	public void run()
	{
		executeScheduler();
		// Rescheduling happens after executeScheduler returns, so each pass starts about
		// SCHEDULER_INTERVAL after the previous pass ended.
		scheduler.scheduleTask(this,System.currentTimeMillis()+SCHEDULER_INTERVAL); //this is to reschedule the scheduler.
	}

	public void executeScheduler(){
		Map oauthMap=OAuthUtil.oauthDetailsHash;
		if(oauthMap.isEmpty()){
			return ;
		}
		for(Object oauthID: oauthMap.keySet()){
			// Each entry has its own try, so a missing or unparsable expiresIn on one entry is
			// logged and the loop goes on to the rest.
			try {
				Properties oauthProp=(Properties)oauthMap.get(oauthID);
				long expiresIn= Long.parseLong(oauthProp.getProperty("expiresIn"));
				// The stored expiry is moved 300000 ms earlier before the expiry check.
				expiresIn=expiresIn-SCHEDULER_INTERVAL;
				if(OAuthUtil.isAccessTokenExpired(expiresIn)){
					OAuthUtil.updateAccessToken((Long) oauthID);
				}
			} catch (Exception e){
				oauthLogs.fail("Error occurred in OAuthRunnbale.executeScheduler()",e);
			}
		}
	}

	public void resumeScheduler(){
		Scheduler sch = Scheduler.getScheduler(schedulerName);
		if(sch == null) {
			createScheduler();
		}
	}

	public void pauseScheduler(){
		Scheduler sch = Scheduler.getScheduler(schedulerName);
		if(sch != null) {
			sch.deregisterThisScheduler(schedulerName);
			isRunning=false;
		}
	}
}
