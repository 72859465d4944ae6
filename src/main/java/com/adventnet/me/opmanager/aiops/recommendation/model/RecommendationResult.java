package com.adventnet.me.opmanager.aiops.recommendation.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommendation text of a forecast alert, with the full lists behind its placeholders
 * ($SNAPSHOTS, ...) when the text names only the first of them.
 */
public class RecommendationResult
{
	private String message;
	private final Map<String, List<String>> recommendationProps = new HashMap<String, List<String>>();

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Map<String, List<String>> getRecommendationProps()
	{
		return recommendationProps;
	}

	public void setRecommendationProps(String placeholder, List<String> values)
	{
		recommendationProps.put(placeholder, values);
	}
}
