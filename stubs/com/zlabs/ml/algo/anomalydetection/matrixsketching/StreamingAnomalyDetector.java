/* Stands in for the streaming anomaly detector names of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

public class StreamingAnomalyDetector
{
	/** CUSTOM_AUTO_SET_THRESHOLD: a value is anomalous beyond three standard deviations of its attribute. */
	public enum MatrixSketchingCriterion
	{
		CUSTOM_AUTO_SET_THRESHOLD
	}
}
