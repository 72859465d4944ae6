package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

/**
 * <p>
 * <code>ProtocolMapStringizer</code> is a <strong>meta</strong> class provides 
 * a string representation for the protocol values.
 *</p>
 *<p>
 *<code>ProtocolMapStringizer</code> implements the 
 * interface <i>com.adventnet.nba.meta.Formatizer</i>.
 *</p>
 * <p>
 * @see com.adventnet.netflow.nba.meta.ProtocolCatalog
 */

public class ProtocolMapStringizer implements Formatizer {

    /**
     * a <code>ProtocolCatalog</code> object which allows to fetch and compare the details.
     */
    private ProtocolCatalog pci = null;

    public ProtocolMapStringizer() {
        this.pci = ProtocolCatalog.getInstance();
    }

    public Long toLong(String value) {
        return null;
    }

    public BigInteger toBigInteger(String value) {
        return null;
    }

    /**
     * Expects a TreeMap keyed by Short protocol numbers and lists its keys in ascending order, for
     * example "2: [TCP, 17]" when 6 is in the catalog and 17 is not.
     */
    public String toString(Object shortmap) {
        if(shortmap==null) return null;
        try {
            Object[] values = (((TreeMap)shortmap).keySet()).toArray();
            // An empty map gives null rather than "0: []".
            if(values == null || values.length==0) return null;
            StringBuffer content = new StringBuffer();
            content.append(values.length+": [");
            for(int i=0; i<values.length; i++) {
                Short proto = (Short)values[i];
                String protoname =  pci.getName(new Long(proto.longValue()));
                if(protoname != null) content.append(protoname);
                else content.append(proto.shortValue());
                if(i != values.length-1) content.append(", ");
            }
            content.append("]");
            return content.toString();
        } catch (Exception ex) {
            return null;
        }
    }

}
