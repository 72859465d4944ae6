/*
 * Gives BaseValidator the rate tables it checks against: allRates becomes supportedRates and the
 * OFDM-only ofdmRates becomes ofdmRateSet, both starting with two 0.0 entries.
 */
package com.adventnet.wifi.mediation.proxim;

import com.adventnet.wifi.mediation.validator.BaseValidator;

public class ProximValidator extends BaseValidator{

	float[] allRates = {0.0f, 0.0f, 1.0f, 2.0f, 5.5f, 6.0f, 9.0f, 11.0f, 12.0f, 18.0f, 24.0f, 36.0f, 48.0f, 54.0f, 72.0f, 96.0f, 108.0f,};

	float[] ofdmRates = {0.0f, 0.0f, 6.0f, 9.0f, 12.0f, 18.0f, 24.0f, 36.0f, 48.0f, 54.0f, 72.0f, 96.0f, 108.0f,};

	public ProximValidator()
	{
		rateSet = rateSet;
		ofdmRateSet = ofdmRates;
		supportedRates = allRates;
	}
}
