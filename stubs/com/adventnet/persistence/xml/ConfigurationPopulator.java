// Stand-in for the persistence platform's configuration loader hook (com.adventnet.persistence.xml.ConfigurationPopulator):
// given the configuration rows of a module, fills (populate) or refreshes (update) what the module derives from them.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;

public interface ConfigurationPopulator {
	void populate(DataObject dataObject) throws ConfigurationPopulationException;

	void update(DataObject dataObject) throws ConfigurationPopulationException;
}
