/*
 * A process handler whose execution only writes date-range parameters into its task config. For
 * on-need tasks it copies the start and end hour and day from the static runtime properties.
 * Otherwise it computes a cutoff DATA_WINDOW_SIZE days back and stores it as oldday and oldhour.
 * setConfig must run before executeProcess, and setRuntimeParams must run before any on-need
 * execution.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Logger;

public class DMDeleteHandler implements DMProcessHandlerInterface{
	
	private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());
	
	private DMProcessConfig config = null;
	private DMTaskConfig taskConfig = null;
	private DMTask task = null;
	/**
	 * Static, so every instance shares one set of runtime properties.
	 */
	private static Properties runtimeProp = null;
	
	@Override
	public void setConfig(DMProcessConfig config,DMTaskConfig taskConfig,DMTask task)
	{
		this.config = config;
		this.taskConfig = taskConfig;
		this.task = task;
	}
	
	public static void setRuntimeParams(Properties prop)
	{
		runtimeProp = prop;
	}
	
	@Override
	public void executeProcess() throws Exception{
		populateParameters();
	
		
	}
	
	
	private void populateParameters()
	{
			if (taskConfig.scheduleOnNeed()) {
				logger.info(" RUNTIME PROPERTIES =="+runtimeProp);
				String param = null;
				// startHour and startDay default to "0" when absent, while endHour and endDay are
				// copied only when present.
				if ((param = runtimeProp.getProperty("startHour")) != null ) {
					taskConfig.setParameter("startHour", param);
				} 
				else {
					taskConfig.setParameter("startHour", "0");
				}
				if ((param = runtimeProp.getProperty("endHour")) != null ) {
					taskConfig.setParameter("endHour", param);
				}
				if ((param = runtimeProp.getProperty("startDay")) != null ) {
					taskConfig.setParameter("startDay", param);
				}
				else {
					taskConfig.setParameter("startDay", "0");
				}
				if ((param = runtimeProp.getProperty("endDay")) != null ) {
					taskConfig.setParameter("endDay", param);
				}
			} 
			
			else {
				String size = System.getProperty("DATA_WINDOW_SIZE");
				// A non-numeric DATA_WINDOW_SIZE makes Long.parseLong throw out of executeProcess.
				long dataWindowSize = 1000000;//In days
				if (size != null)
				{
					dataWindowSize = Long.parseLong(size);
					
				}
				logger.info(" DATA_WINDOW_SIZE set to =="+dataWindowSize);
				GregorianCalendar cal = new GregorianCalendar();
				cal.add(Calendar.DATE, (int)(-dataWindowSize));
				
				String oldday = null;	
				String oldhour = null;
				String year = String.valueOf(cal.get(Calendar.YEAR));
				// MONTH is zero-based, hence the +1. A cutoff on the 7th of month 3 gives an
				// oldday ending in 0307 and an oldhour ending in 030723.
				String month = getDoubleDigit(String.valueOf(cal.get(Calendar.MONTH)+1));
				String day = getDoubleDigit(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				
				oldday = year + month + day;	
				
				oldhour = oldday + "23";
									
				taskConfig.setParameter("oldday",oldday);
				taskConfig.setParameter("oldhour",oldhour);
				logger.info(" OLD DAY =="+oldday+" OLDHOUR =="+oldhour);
			}
	}
	
	/**
	 * Pads a one-character string with a leading zero; longer strings come back unchanged.
	 */
	private static String getDoubleDigit(String time)
	{
		if(time.length() == 1)
		{
			return "0"+time;
		}	
		
		return time;
	}
	
}
