/*
 * Gives the base fetcher the factory's shared helper and a new default command parser.
 */
package com.adventnet.wifi.mediation.cisco;

public class CiscoDOFetcher_IOS123 extends CiscoDOFetcher {

	protected CiscoDataHelper getBeanBuilder(){
        return CiscoHelperFactory.getHelper();
    }

	protected CiscoParser createCommandParser()
		{
			return new CiscoDefaultParser();
	}
}
