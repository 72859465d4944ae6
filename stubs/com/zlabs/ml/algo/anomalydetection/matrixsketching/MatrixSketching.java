/*
 * Stands in for the matrix-sketching anomaly model of the machine-learning library (com.zlabs.ml),
 * which no registry serves. This replacement keeps, per attribute, the running mean and variance
 * of its values, and per model the anomalous rows of the newest window (the drift tracker).
 */
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatrixSketching
{
	static final double Z_THRESHOLD = 3.0;

	/** The drift tracker of the model. */
	public static class ConceptDriftTracker
	{
		private final boolean driftIdentified;

		ConceptDriftTracker(boolean driftIdentified)
		{
			this.driftIdentified = driftIdentified;
		}

		public boolean isDriftIdentified()
		{
			return driftIdentified;
		}
	}

	/** The state of the model after the query. */
	public static class Sketch
	{
		private final ConceptDriftTracker tracker;

		Sketch(ConceptDriftTracker tracker)
		{
			this.tracker = tracker;
		}

		public ConceptDriftTracker getConceptDriftTracker()
		{
			return tracker;
		}
	}

	private final List<Integer> anomalyIndices = new ArrayList<Integer>();
	private final Map<Integer, Map<String, Map<String, Map<String, Double>>>> deepExplanation = new LinkedHashMap<Integer, Map<String, Map<String, Map<String, Double>>>>();
	private Sketch sketch = new Sketch(new ConceptDriftTracker(false));

	public List<Integer> getAnomalyIndices()
	{
		return anomalyIndices;
	}

	/** Row index to attribute to Rise or Fall to Expected, Actual, Difference, DeviationPercentage, ContextualSignificance. */
	public Map<Integer, Map<String, Map<String, Map<String, Double>>>> getDeepExplanation()
	{
		return deepExplanation;
	}

	public Sketch getSketch()
	{
		return sketch;
	}

	/** Adds a value to the running statistics [n, mean, m2] of an attribute. */
	static void add(JSONObject stats, String attr, double x)
	{
		JSONArray s = stats.optJSONArray(attr);
		double n = s == null ? 0 : s.getDouble(0);
		double mean = s == null ? 0 : s.getDouble(1);
		double m2 = s == null ? 0 : s.getDouble(2);
		n++;
		double d = x - mean;
		mean += d / n;
		m2 += d * (x - mean);
		stats.put(attr, new JSONArray().put(n).put(mean).put(m2));
	}

	/** Runs the rows through the model, marking and explaining the anomalous values, and updates it. */
	static MatrixSketching score(JSONObject model, List<String> rows, MatrixSketchingParameters p)
	{
		MatrixSketching result = new MatrixSketching();
		JSONObject stats = model.getJSONObject("stats");
		if (p.driftInFeatureSpace && p.attributeOrder != null)
		{
			List<String> keep = new ArrayList<String>();
			for (int i = 0; i < p.attributeOrder.length(); i++)
			{
				keep.add(p.attributeOrder.getString(i));
			}
			for (Iterator<String> it = new ArrayList<String>(stats.keySet()).iterator(); it.hasNext();)
			{
				String k = it.next();
				if (!keep.contains(k))
				{
					stats.remove(k);
				}
			}
		}
		JSONArray recent = model.optJSONArray("recent");
		if (recent == null)
		{
			recent = new JSONArray();
		}
		for (int i = 0; i < rows.size(); i++)
		{
			JSONObject row = new JSONObject(rows.get(i));
			Map<String, Map<String, Map<String, Double>>> explained = new LinkedHashMap<String, Map<String, Map<String, Double>>>();
			for (String attr : row.keySet())
			{
				double x = row.optDouble(attr, Double.NaN);
				if (Double.isNaN(x))
				{
					continue;
				}
				JSONArray s = stats.optJSONArray(attr);
				if (s != null && s.getDouble(0) >= 2)
				{
					double mean = s.getDouble(1);
					double std = Math.sqrt(s.getDouble(2) / (s.getDouble(0) - 1));
					double z = std > 0 ? (x - mean) / std : 0;
					if (Math.abs(z) > Z_THRESHOLD)
					{
						double deviation = mean != 0 ? Math.abs(x - mean) / Math.abs(mean) * 100 : 100;
						if (deviation >= p.filterAnomaliesBelow)
						{
							Map<String, Double> details = new LinkedHashMap<String, Double>();
							details.put("Expected", mean);
							details.put("Actual", x);
							details.put("Difference", x - mean);
							details.put("DeviationPercentage", deviation);
							details.put("ContextualSignificance", Math.abs(z));
							Map<String, Map<String, Double>> trend = new LinkedHashMap<String, Map<String, Double>>();
							trend.put(x > mean ? "Rise" : "Fall", details);
							explained.put(attr, trend);
						}
					}
				}
				add(stats, attr, x);
			}
			recent.put(!explained.isEmpty());
			if (!explained.isEmpty())
			{
				result.anomalyIndices.add(i);
				if (p.deepExplain)
				{
					result.deepExplanation.put(i, explained);
				}
			}
		}
		while (recent.length() > p.cdIdentificationWindow)
		{
			recent.remove(0);
		}
		int anomalous = 0;
		for (int i = 0; i < recent.length(); i++)
		{
			if (recent.getBoolean(i))
			{
				anomalous++;
			}
		}
		boolean drift = recent.length() >= p.cdIdentificationWindow && anomalous > p.conceptDriftTolerance * recent.length();
		model.put("recent", recent);
		result.sketch = new Sketch(new ConceptDriftTracker(drift));
		return result;
	}
}
