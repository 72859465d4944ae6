package com.adventnet.me.opmanager.adaptivethresholds;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;

import java.util.Iterator;

/**
 * The hourly forecast of the adaptive thresholds (a task line of startup.conf): while adaptive thresholds are on for
 * some perfgroup, one ForecastTask per ATDetails row, with its poll id, instance, last forecast time and model.
 */
public class ForecastScheduler implements Runnable
{
	public void run()
	{
		try
		{
			if (!AdaptiveThresholdUtil.getInstance().isAdaptiveThresholdsEnabledGlobally())
			{
				return;
			}
			AdaptiveThresholdUtil.getInstance().initMLConf();
			DataObject rows = DataAccess.get("ATDetails", (Criteria) null);//No I18N
			for (Iterator it = rows.getRows("ATDetails"); it.hasNext();)//No I18N
			{
				Row row = (Row) it.next();
				Long last = row.getLong("LASTFORECAST_TIME");//No I18N
				String model = row.getString("MODEL_ID");//No I18N
				new ForecastTask(row.getLong("POLLID"), row.getString("INSTANCE"), last == null ? -1L : last, model == null ? "-2" : model, new ForecastParameters()).run();//No I18N
			}
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "ForecastScheduler.run", e);//No I18N
		}
	}
}
