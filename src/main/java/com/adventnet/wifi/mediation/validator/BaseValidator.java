package com.adventnet.wifi.mediation.validator;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.ErrorConstants;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;

/**
 * Checks a bean against what a model accepts before anything is sent to it. A model's templates
 * name its validator (validatorClass); a model without one gets this base validator. The rate
 * tables hold the data rates (Mbps) a radio accepts: rateSet for 802.11b/g, ofdmRateSet for
 * 802.11a and supportedRates for a dual radio; subclasses put in their model's tables.
 */
public class BaseValidator
{
	protected float[] rateSet = {1.0f, 2.0f, 5.5f, 6.0f, 9.0f, 11.0f, 12.0f, 18.0f, 24.0f, 36.0f, 48.0f, 54.0f};
	protected float[] ofdmRateSet = {6.0f, 9.0f, 12.0f, 18.0f, 24.0f, 36.0f, 48.0f, 54.0f};
	protected float[] supportedRates = rateSet;

	/** The validator the device's templates name, else a base validator. */
	public static BaseValidator getValidator(Device device) throws MediationException
	{
		BaseValidator validator = TemplateParser.getInstance().getBaseValidator(device);
		if (validator == null)
		{
			validator = new BaseValidator();
		}
		return validator;
	}

	/**
	 * Throws InvalidInputsException with code INVALID_DATA_RATE when a radio bean asks for a basic
	 * or enabled data rate its radio mode does not offer.
	 */
	public void validate(AbstractBean bean) throws InvalidInputsException
	{
		if (!(bean instanceof RadioBean))
		{
			return;
		}
		RadioBean radio = (RadioBean) bean;
		DataRateSettings rates = radio.getDataRate();
		if (rates == null)
		{
			return;
		}
		float[] allowed = getRateTable(radio.getRadioMode());
		if (!contains(allowed, rates.getBasicDataRate()) || !contains(allowed, rates.getEnableDataRate()))
		{
			InvalidInputsException ex = new InvalidInputsException("Data rate not supported by the radio");
			ex.addErrorCode(ErrorConstants.INVALID_DATA_RATE);
			throw ex;
		}
	}

	private float[] getRateTable(int radioMode)
	{
		if (radioMode == 1)
		{
			return ofdmRateSet;
		}
		if (radioMode == 2)
		{
			return supportedRates;
		}
		return rateSet;
	}

	private static boolean contains(float[] allowed, float[] requested)
	{
		if (requested == null || allowed == null)
		{
			return true;
		}
		for (int i = 0; i < requested.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < allowed.length && !found; j++)
			{
				found = allowed[j] == requested[i];
			}
			if (!found)
			{
				return false;
			}
		}
		return true;
	}
}
