/* Stands in for the regression settings of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.algo.regression.ols;

public class OLSRegressionParameters
{
	public enum RegressionModel
	{
		LINEAR
	}

	private RegressionModel regressionModel = RegressionModel.LINEAR;

	public OLSRegressionParameters setRegressionModel(RegressionModel regressionModel)
	{
		this.regressionModel = regressionModel;
		return this;
	}

	public RegressionModel getRegressionModel()
	{
		return regressionModel;
	}
}
