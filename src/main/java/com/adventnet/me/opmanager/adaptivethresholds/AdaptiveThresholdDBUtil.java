package com.adventnet.me.opmanager.adaptivethresholds;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.persistence.DataAccess;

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
}
