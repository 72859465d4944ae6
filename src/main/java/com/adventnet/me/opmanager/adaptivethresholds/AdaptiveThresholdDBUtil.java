package com.adventnet.me.opmanager.adaptivethresholds;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;

/**
 * The ATDetails rows of the adaptive thresholds: per poll id and instance, the forecast model,
 * its last forecast (hour start to value, as JSON text) and when it was made.
 */
public class AdaptiveThresholdDBUtil
{
	private static final AdaptiveThresholdDBUtil INSTANCE = new AdaptiveThresholdDBUtil();

	public static AdaptiveThresholdDBUtil getInstance()
	{
		return INSTANCE;
	}

	static Criteria pdCriteria(long pollID, String instance)
	{
		Criteria crit = new Criteria(Column.getColumn("ATDetails", "POLLID"), pollID, QueryConstants.EQUAL);//No I18N
		return instance == null ? crit : crit.and(new Criteria(Column.getColumn("ATDetails", "INSTANCE"), instance, QueryConstants.EQUAL));//No I18N
	}

	/** Stores the model and the forecast made from it for the poll id and instance. */
	public void addForecastedValues(long pollID, String modelID, String instance, long forecastTime, String forecastValues) throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("ATDetails");//No I18N
		query.setCriteria(pdCriteria(pollID, instance));
		query.setUpdateColumn("MODEL_ID", modelID);//No I18N
		query.setUpdateColumn("FORECAST_VALUE", forecastValues);//No I18N
		query.setUpdateColumn("LASTFORECAST_TIME", forecastTime);//No I18N
		DataAccess.update(query);
		AIOpsLogger.printLog(4, "AdaptiveThresholdDBUtil.addForecastedValues :: stored the forecast of " + pollID + "_" + instance);//No I18N
	}

	/**
	 * Counts one more false alarm raised by the adaptive threshold of the poll id and instance
	 * (FALSEALARM_COUNT of its ATDetails row). isAtDisabled is "true" when the poll id and
	 * instance have no adaptive threshold; isUpdationSuccess is "true" when the count was stored.
	 */
	public Properties increaseFalseAlarmCountForPD(Long pollID, String instance)
	{
		Properties result = new Properties();
		result.setProperty("isAtDisabled", "false");//No I18N
		result.setProperty("isUpdationSuccess", "false");//No I18N
		try
		{
			DataObject dobj = DataAccess.get("ATDetails", pdCriteria(pollID, instance));//No I18N
			Row row = dobj == null ? null : dobj.getRow("ATDetails");//No I18N
			if (row == null)
			{
				result.setProperty("isAtDisabled", "true");//No I18N
				return result;
			}
			Object count = row.get("FALSEALARM_COUNT");//No I18N
			row.set("FALSEALARM_COUNT", (count instanceof Number ? ((Number) count).intValue() : 0) + 1);//No I18N
			dobj.updateRow(row);
			DataAccess.update(dobj);
			result.setProperty("isUpdationSuccess", "true");//No I18N
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdDBUtil.increaseFalseAlarmCountForPD " + pollID + "_" + instance, e);//No I18N
		}
		return result;
	}
}
