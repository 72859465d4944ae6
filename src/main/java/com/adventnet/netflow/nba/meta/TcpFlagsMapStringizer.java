package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

/**
 * <p>
 * <code>TcpFlagsMapStringizer</code> is a <strong>meta</strong> class provides 
 * a string representation for the tcpflag values.
 *</p>
 *<p>
 *<code>TcpFlagsMapStringizer</code> implements the 
 * interface <i>com.adventnet.nba.meta.Formatizer</i>.
 *</p>
 * <p>
 * @see com.adventnet.netflow.nba.meta.TcpFlagsCatalog
 */

public class TcpFlagsMapStringizer implements Formatizer {

    /**
     * a <code>TcpFlagsCatalog</code> object which allows to fetch and compare the details.
     */
    private TcpFlagsCatalog tci = null;

    public TcpFlagsMapStringizer() {
        this.tci = TcpFlagsCatalog.getInstance();
    }

    public Long toLong(String value) {
        return null;
    }

    public BigInteger toBigInteger(String value) {
        return null;
    }

	/**
	 * Expects a TreeMap keyed by Byte cors and lists them in ascending order, for example "2:
	 * [SYN, 63]" when 2 maps to SYN and 63 is not in the catalog.
	 */
	public String toString(Object bytemap) {
		if(bytemap==null) return null;
		try {
			Object[] values = (((TreeMap)bytemap).keySet()).toArray();
			// An empty map gives null rather than "0: []".
			if(values == null || values.length==0) return null;
			StringBuffer content = new StringBuffer();
			content.append(values.length+": [");
			for(int i=0; i<values.length; i++) {
				Byte cor = (Byte)values[i];
				String tcpflags =  tci.getFlags(new Long(cor.longValue()));
                if(tcpflags != null) content.append(tcpflags);
                else content.append(cor.byteValue());
                if(i != values.length-1) content.append(", ");
            }
            content.append("]");
            return content.toString();
        } catch (Exception ex) {
            return null;
        }
	}
}
