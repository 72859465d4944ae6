// Stand-in for the persistence platform's configuration loading error (com.adventnet.persistence.xml.ConfigurationPopulationException).
package com.adventnet.persistence.xml;

public class ConfigurationPopulationException extends Exception {
	public ConfigurationPopulationException(String message) {
		super(message);
	}
}
