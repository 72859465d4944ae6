package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.persistence.Row;

/**
 * Texts shown with a forecast alert of one kind of resource: its title, what running out would
 * affect, and what to do. Subclasses are singletons named by RecommendationTemplate.CLASSNAME.
 */
public abstract class Recommendation
{
	public abstract String getTitle(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation);

	public abstract ImpactResult getImpact(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, long pollID, String protocol, String groupname);

	/**
	 * @param timeToFillResource time left before the threshold is reached, in the unit of the rule's data
	 * @param currentUsage the last value collected
	 */
	public abstract RecommendationResult getRecommendation(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, int timeToFillResource, double currentUsage, long pollID, String protocol, String groupname);
}
