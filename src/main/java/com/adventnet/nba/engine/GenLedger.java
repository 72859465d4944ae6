package com.adventnet.nba.engine;

import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;

/**
 * The engine's bookkeeping settings for its event keys: isdropekeys is 1 when an event key whose
 * last live event leaves the cache is dropped with it, 0 when such keys are kept (engine
 * parameter DROP_EVENTKEYS, true unless it says false).
 */
public class GenLedger
{
	public static long isdropekeys = 1;

	static
	{
		Parameter p = ParameterCatalog.getInstance().get("DROP_EVENTKEYS");
		isdropekeys = (p != null && p.getValue() != null && "false".equalsIgnoreCase(p.getValue().trim())) ? 0 : 1;
	}

	private GenLedger()
	{
	}
}
