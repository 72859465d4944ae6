package com.adventnet.me.opmanager.aiops.recommendation.model;

/**
 * Outcome of forecasting one monitor: the time left before its threshold is reached (in the
 * unit of its data: hours, or days for daily data), the severity that time gives, the alert
 * text and the last value collected.
 */
public class ForecastResult
{
	private String message;
	private int severity;
	private int timeTaken;
	private double currentUsage;

	public String getMessage()
	{
		return message;
	}

	public ForecastResult setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public int getSeverity()
	{
		return severity;
	}

	public ForecastResult setSeverity(int severity)
	{
		this.severity = severity;
		return this;
	}

	public int getTimeTaken()
	{
		return timeTaken;
	}

	public ForecastResult setTimeTaken(int timeTaken)
	{
		this.timeTaken = timeTaken;
		return this;
	}

	public double getCurrentUsage()
	{
		return currentUsage;
	}

	public ForecastResult setCurrentUsage(double currentUsage)
	{
		this.currentUsage = currentUsage;
		return this;
	}
}
