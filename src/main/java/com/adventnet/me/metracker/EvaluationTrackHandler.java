package com.adventnet.me.metracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the evaluation user of a module (its ids and size) for the evaluation tracking.
 */
public interface EvaluationTrackHandler
{
	public JSONObject getEvaluatorInfoJSON() throws JSONException, Exception;
}
