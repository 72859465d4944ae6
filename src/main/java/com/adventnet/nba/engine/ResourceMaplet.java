package com.adventnet.nba.engine;

import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;

/**
 * Maps the data of a stream to the resources it concerns under a resource context (its source
 * address, its destination network, ...); null when it has none under the context.
 */
public interface ResourceMaplet
{
	public Resource[] mapResourceList(Streamizable data, Long context, NbaSession session);
}
