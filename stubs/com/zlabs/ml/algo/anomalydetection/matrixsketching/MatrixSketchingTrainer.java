/* Stands in for the anomaly model trainer of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import com.zlabs.ml.wrapper.api.train.TrainerParameters;
import com.zlabs.ml.wrapper.exception.MLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatrixSketchingTrainer
{
	/** Learns the values of the rows as normal and keeps the model under a new id set on the key. */
	public void train(TrainerParameters trainerParameters, MatrixSketchingParameters parameters) throws MLException
	{
		JSONObject stats = new JSONObject();
		for (String r : trainerParameters.getData().getList())
		{
			JSONObject row = new JSONObject(r);
			for (String attr : row.keySet())
			{
				double x = row.optDouble(attr, Double.NaN);
				if (!Double.isNaN(x))
				{
					MatrixSketching.add(stats, attr, x);
				}
			}
		}
		if (stats.isEmpty())
		{
			throw new MLException("No values to train the anomaly model on");
		}
		trainerParameters.getModelKey().setModelId(null);
		trainerParameters.getModelKey().save(new JSONObject().put("stats", stats).put("recent", new JSONArray()));
	}
}
