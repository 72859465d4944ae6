/*
 * Identifies one network conversation by its source and destination addresses, ports and protocol,
 * and packs these into a single BigInteger key. hashCode, equals and compareTo all work on that
 * key, so connections can serve as keys in sorted and hashed maps. Each end carries an IPv4 field
 * and an IPv6 field, and getKey needs at least one of them per end. The key is computed once and
 * cached in connection. toString renders the same parts as readable text, with the protocol name
 * looked up in ProtocolCatalog.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.meta.ProtocolCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;

public class Connection implements Comparable {

    /**
     * Each end has both a v4 and a v6 field; getKey and toString pick one per end, so either may
     * be null as long as the other is set.
     */
    private Inet4Address sip = null;
    private Inet4Address dip = null;
	
    private Inet6Address sipv6	 = null;
    private Inet6Address dipv6	 = null;
    /**
     * Ports are held as Long, but only the two bytes produced by NbaUtil.toBytes(..., 2) reach the
     * key.
     */
    private Long sport = null;
    private Long dport = null;
    private Short proto = null;

    /**
     * Holds the result of getKey; it stays null until getKey runs with every key part present.
     */
    private BigInteger connection = null;

    public Connection() {
    }

    /**
     * Outside callers can set the fields only here, since the setters are private, so a key cached
     * by getKey stays consistent with the fields.
     */
    public Connection(Inet4Address sip, Inet4Address dip, Inet6Address sipv6, Inet6Address dipv6, Long sport, Long dport, Short proto) {
        this.sip = sip;
        this.dip = dip;
        this.sipv6 = sipv6;
        this.dipv6 = dipv6;
        this.sport = sport;
        this.dport = dport;
        this.proto = proto;
    }

    public Inet4Address getSip() {
        return sip;
    }

    private void setSip(Inet4Address sip) {
        this.sip = sip;
    }

    public Inet4Address getDip() {
        return dip;
    }

    private void setDip(Inet4Address dip) {
        this.dip = dip;
    }
	
  public Inet6Address getSipv6() {
        return sipv6;
    }

    private void setSipv6(Inet6Address sipv6) {
        this.sipv6 = sipv6;
    }

    public Inet6Address getDipv6() {
        return dipv6;
    }

    private void setDipv6(Inet6Address dipv6) {
        this.dipv6 = dipv6;
    }
	

    public Long getSport() {
        return sport;
    }

    private void setSport(Long sport) {
        this.sport = sport;
    }

    public Long getDport() {
        return dport;
    }

    private void setDport(Long dport) {
        this.dport = dport;
    }

    public Short getProto() {
        return proto;
    }

    private void setProto(Short proto) {
        this.proto = proto;
    }

    /**
     * Builds the key bytes in a fixed order: a leading 0, then source address, source port,
     * destination address, destination port and the protocol byte. That gives 14 bytes for v4 to
     * v4, 26 for mixed ends and 38 for v6 to v6. When an end lacks both address fields, or a port
     * or the protocol is null, it returns null and caches nothing.
     */
    public BigInteger getKey() {
        if (connection != null) {
            return connection;
        }
        if ((getSip() == null && getSipv6() == null) || (getDip() == null && getDipv6()== null) || getSport() == null || getDport() == null || getProto() == null) {
            return null;
        }
        byte[] conn_bytes = null;
        byte[] sport_bytes = NbaUtil.toBytes(sport, 2);
        byte[] dport_bytes = NbaUtil.toBytes(dport, 2);
        // Only the low 8 bits of the Short protocol enter the key; protocol 6 becomes the final
        // byte 6.
        byte proto = this.proto.byteValue();
		// The branches test the v6 fields, so an end with both v4 and v6 set is keyed by its v6
		// address.
		if (sipv6 == null) {
			if (dipv6 == null) {
				//v4v4
                byte[] sip_bytes = sip.getAddress();
                byte[] dip_bytes = dip.getAddress();
                conn_bytes = new byte[]
                            {
                                0,
                                sip_bytes[0],
                                sip_bytes[1],
                                sip_bytes[2],
                                sip_bytes[3],
                                sport_bytes[0],
                                sport_bytes[1],
                                dip_bytes[0],
                                dip_bytes[1],
                                dip_bytes[2],
                                dip_bytes[3],
                                dport_bytes[0],
                                dport_bytes[1],
                                proto
                            };
	
			} else {
				//v4v6
				byte[] sip_bytes = sip.getAddress();
                byte[] dv6_bytes = dipv6.getAddress();
                conn_bytes = new byte[]
				{
					0,
					sip_bytes[0],
					sip_bytes[1],
					sip_bytes[2],
					sip_bytes[3],
					sport_bytes[0],
					sport_bytes[1],
					dv6_bytes[0],
					dv6_bytes[1],
					dv6_bytes[2],
					dv6_bytes[3],
					dv6_bytes[4],
					dv6_bytes[5],
					dv6_bytes[6],
					dv6_bytes[7],
					dv6_bytes[8],
					dv6_bytes[9],
					dv6_bytes[10],
					dv6_bytes[11],
					dv6_bytes[12],
					dv6_bytes[13],
					dv6_bytes[14],
					dv6_bytes[15],
					dport_bytes[0],
					dport_bytes[1],
					proto
				};
			}
		} else {
			if (dipv6 == null) {
				//v6v4
                byte[] sv6_bytes = sipv6.getAddress();
                byte[] dip_bytes = dip.getAddress();
                conn_bytes = new byte[]
                            {
                                0,
								sv6_bytes[0],
								sv6_bytes[1],
								sv6_bytes[2],
								sv6_bytes[3],
								sv6_bytes[4],
								sv6_bytes[5],
								sv6_bytes[6],
								sv6_bytes[7],
								sv6_bytes[8],
								sv6_bytes[9],
								sv6_bytes[10],
								sv6_bytes[11],
								sv6_bytes[12],
								sv6_bytes[13],
								sv6_bytes[14],
								sv6_bytes[15],
				
								sport_bytes[0],
								sport_bytes[1],
								dip_bytes[0],
								dip_bytes[1],
								dip_bytes[2],
								dip_bytes[3],
								dport_bytes[0],
								dport_bytes[1],
								proto
                            };
			}else {
				//v6v6
                byte[] sv6_bytes = sipv6.getAddress();
                byte[] dv6_bytes = dipv6.getAddress();
                conn_bytes = new byte[]
                    {
                        0,
                        sv6_bytes[0],
                        sv6_bytes[1],
                        sv6_bytes[2],
                        sv6_bytes[3],
                        sv6_bytes[4],
                        sv6_bytes[5],
                        sv6_bytes[6],
                        sv6_bytes[7],
                        sv6_bytes[8],
                        sv6_bytes[9],
                        sv6_bytes[10],
                        sv6_bytes[11],
                        sv6_bytes[12],
                        sv6_bytes[13],
                        sv6_bytes[14],
                        sv6_bytes[15],
                        sport_bytes[0],
                        sport_bytes[1],
                        dv6_bytes[0],
                        dv6_bytes[1],
                        dv6_bytes[2],
                        dv6_bytes[3],
                        dv6_bytes[4],
                        dv6_bytes[5],
                        dv6_bytes[6],
                        dv6_bytes[7],
                        dv6_bytes[8],
                        dv6_bytes[9],
                        dv6_bytes[10],
                        dv6_bytes[11],
                        dv6_bytes[12],
                        dv6_bytes[13],
                        dv6_bytes[14],
                        dv6_bytes[15],
                        dport_bytes[0],
                        dport_bytes[1],
                        proto
                    };
			}
		}

        // BigInteger reads the bytes as big-endian two's complement; thanks to the leading 0 the
        // number equals the unsigned value of the remaining bytes.
        connection = new BigInteger(conn_bytes);
        return connection;
    }

    /**
     * Requires a complete key, since the hash is taken from getKey's result; equal keys give equal
     * hashes, which matches equals.
     */
    public int hashCode() {
        return getKey().hashCode();
    }

    public boolean equals(Object k) {
        // Delegates to compareTo, so two connections are equal exactly when their key bytes yield
        // the same number; k must be a Connection.
        return compareTo(k) == 0;
    }

    public int compareTo(Object k) {
        // Orders by numeric key value, which is the order ConnectionSet's TreeMap keeps its
        // connections in.
        return getKey().compareTo(((Connection) k).getKey());
    }

    public String toString() {
        // The protocol name is looked up before the missing-end check, so proto must be set even
        // when the method then returns null.
        String protocol = ProtocolCatalog.getInstance().getName(new Long(proto.longValue()));
        if ((getSip() == null && getSipv6() == null) || (getDip() == null && getDipv6() == null)) {
            return null;
        }
		String sipstr = null;
		String dipstr = null;
		// Both ends are shown as v6 only when both v6 fields are set. Otherwise each end shows its
		// v4 field, or its v6 field when the v4 field is null.
		if (getSipv6() != null && getDipv6() != null) {
			sipstr = getSipv6().getHostAddress();
			dipstr = getDipv6().getHostAddress();
		} else {
			sipstr = getSip() != null ? getSip().getHostAddress() : getSipv6().getHostAddress();
			dipstr = getDip() != null ? getDip().getHostAddress() : getDipv6().getHostAddress();
		}
        if (getSport().longValue() == 0L && getDport().longValue() == 0L) {
            return protocol + ": " + sipstr + "--" + dipstr;
        } else {
            return protocol + ": " + sipstr + "-" + getSport().longValue() + "--" + dipstr + "-" + getDport().longValue();
        }
    }
}
