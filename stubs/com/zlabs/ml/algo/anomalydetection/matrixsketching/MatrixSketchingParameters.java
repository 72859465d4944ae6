/* Stands in for the anomaly detection settings of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import org.json.JSONArray;

public class MatrixSketchingParameters
{
	boolean deepExplain;
	StreamingAnomalyDetector.MatrixSketchingCriterion criterion = StreamingAnomalyDetector.MatrixSketchingCriterion.CUSTOM_AUTO_SET_THRESHOLD;
	JSONArray attributeOrder;
	double conceptDriftTolerance = 0.7;
	int cdIdentificationWindow = 288;
	double filterAnomaliesBelow;
	boolean driftInFeatureSpace;

	public void setDeepExplain(boolean deepExplain)
	{
		this.deepExplain = deepExplain;
	}

	public void setCriterion(StreamingAnomalyDetector.MatrixSketchingCriterion criterion)
	{
		this.criterion = criterion;
	}

	/** The attributes of the rows, in order; with drift in feature space the model keeps only these. */
	public void setAttributeOrder(JSONArray attributeOrder)
	{
		this.attributeOrder = attributeOrder;
	}

	/** Share of anomalous rows within the identification window that means the data drifted. */
	public void setConceptDriftTolerance(double conceptDriftTolerance)
	{
		this.conceptDriftTolerance = conceptDriftTolerance;
	}

	public void setCDIdentificationWindow(int cdIdentificationWindow)
	{
		this.cdIdentificationWindow = cdIdentificationWindow;
	}

	/** Anomalies deviating less than this percentage from the expected value are dropped. */
	public void setRpcaFilterAnomaliesBelow(double filterAnomaliesBelow)
	{
		this.filterAnomaliesBelow = filterAnomaliesBelow;
	}

	public void setDriftInFeatureSpace(boolean driftInFeatureSpace)
	{
		this.driftInFeatureSpace = driftInFeatureSpace;
	}
}
