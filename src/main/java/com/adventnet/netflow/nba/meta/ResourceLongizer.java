package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;

/**
 * <p>
 * <code>ResourceLongizer</code> is a <strong>meta</strong> class provides 
 * a Long value (the hash code) for the resource String representation.
 *</p>
 *<p>
 *<code>ResourceLongizer</code> implements the 
 * interface <i>com.adventnet.nba.meta.Formatizer</i>.
 *</p>
 */

public class ResourceLongizer implements Formatizer {

    /**
     * String.hashCode() is a 32-bit int widened to long, so different resources can share a value
     * and results may be negative.
     */
    public Long toLong(String resource) {
	return ((resource==null)?null:new Long(resource.hashCode()));
    }

    public BigInteger toBigInteger(String value) {
        return null;
    }

    public String toString(Object value) {
        return null;
    }
}
