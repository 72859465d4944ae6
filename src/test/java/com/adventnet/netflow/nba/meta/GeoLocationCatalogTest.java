package com.adventnet.netflow.nba.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * An address is placed in the country whose range holds it, loaded from the country table when
 * it is first asked for; an address in no range has no country.
 */
public class GeoLocationCatalogTest {

	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM CountryCodeOnly WHERE COUNTRY_CODE IN ('AA', 'BB')");
		}
	}

	@Test
	public void countryOfAnAddress() throws Exception {
		// the JDK's parser, as conf/startup.conf sets it for the program
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM CountryCodeOnly");
			// 10.0.0.0 - 10.255.255.255 and 192.168.0.0 - 192.168.255.255
			st.execute("INSERT INTO CountryCodeOnly VALUES (167772160, 184549375, 'AA', 'Alpha'), (3232235520, 3232301055, 'BB', 'Beta')");
		}
		GeoLocationCatalog cat = GeoLocationCatalog.getInstance();
		cat.clear();
		// 10.1.2.3
		assertEquals("Alpha(AA)", cat.get(167838211L).getName());
		// 192.168.1.1
		assertEquals("BB", cat.get(3232235777L).getCountryCode());
		assertEquals(2, cat.size());
		// 172.16.0.1
		assertNull(cat.get(2886729729L));
	}
}
