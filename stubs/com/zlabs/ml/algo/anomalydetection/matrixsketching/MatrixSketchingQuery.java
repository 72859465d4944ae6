/* Stands in for the anomaly model query of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import com.zlabs.ml.wrapper.api.query.QueryParameters;
import com.zlabs.ml.wrapper.exception.MLException;

import org.json.JSONObject;

public class MatrixSketchingQuery
{
	/** Scores the rows against the model of the key, then keeps the model updated with them. */
	public MatrixSketching query(QueryParameters queryParameters, MatrixSketchingParameters parameters) throws MLException
	{
		JSONObject model = queryParameters.getModelKey().load();
		MatrixSketching result = MatrixSketching.score(model, queryParameters.getData().getList(), parameters);
		queryParameters.getModelKey().save(model);
		return result;
	}
}
