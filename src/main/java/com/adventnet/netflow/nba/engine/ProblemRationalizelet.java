/*
 * Classifies a flow event into heuristic pattern ids and attaches the first configured, enabled
 * problem to it. confHeuristics must run first: it parses the pattern-to-problem list into
 * confPatList, pbmlist and thrldexprlist. The threshold text it stores is built from the span,
 * sparsity, ratio, flux, divergence and convergence settings as they stand at that call, so those
 * setters belong before it. rationalize then reads metric counts from the event, derives two
 * termination and two interaction pattern ids, and checks them in configured order. The matched
 * entry's threshold expression passes through the shared field heuthrldexpr onto the event.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Rationalizelet;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.data.ConnectionSet;
import com.adventnet.netflow.nba.data.IpList;
import com.adventnet.netflow.nba.data.IpPort;

import java.util.TreeMap;

public class ProblemRationalizelet implements Rationalizelet
{
    // IP protocol numbers
    private static final long TCP = 6;
    private static final long UDP = 17;

    /**
     * Every threshold starts at -1, so until it is set each ">=" test against a non-negative count
     * or ratio passes, e.g. any sparsity value is ">= -1.0".
     */
    private float srcasratio = -1.0f;
    private float srcsparsity = -1.0f;
    private long srchorzspan = -1;
    private long srcvertspan = -1;
    private long srcdiagspan = -1;
    private long srcfluxrate = -1;

    private float dstasratio = -1.0f;
    private float dstsparsity = -1.0f;
    private long dsthorzspan = -1;
    private long dstvertspan = -1;
    private long dstdiagspan = -1;
    private long dstfluxrate = -1;

    private long convergence = -1;
    private long divergence = -1;

    private long[] confPatList = null;
    private String[] pbmlist = null;
    private Long severity = null;
    private String[] thrldexprlist = null;
    private String heuthrldexpr = null; // set when a problem is matched

    /**
     * Counts configured entries, skipped ones included; 0 before confHeuristics or after clear().
     */
    public long size()
    {
        return (confPatList == null) ? 0 : confPatList.length;
    }
    
    /**
     * Holds the expression of the last match; a later lookup that matches nothing leaves it
     * unchanged, which is why rationalize reads it only after a match.
     */
    public String getHeuThrldExpr()
    {
        return heuthrldexpr;
    }

    private void setHeuThrldExpr(String heuthrldexpr)
    {
        this.heuthrldexpr = heuthrldexpr;
    }

    /**
     * Spans are compared with ">=" against per-event counts: horizontal against address counts,
     * vertical against port counts, diagonal against addresses when addresses, ports and endpoints
     * are all equal.
     */
    public long getSrcHorzSpan()
    {
        return srchorzspan;
    }

    public void setSrcHorzSpan(long srchorzspan)
    {
        this.srchorzspan = srchorzspan;
    }

    public long getDstHorzSpan()
    {
        return dsthorzspan;
    }

    public void setDstHorzSpan(long dsthorzspan)
    {
        this.dsthorzspan = dsthorzspan;
    }

    public long getSrcVertSpan()
    {
        return srcvertspan;
    }

    public void setSrcVertSpan(long srcvertspan)
    {
        this.srcvertspan = srcvertspan;
    }

    public long getDstVertSpan()
    {
        return dstvertspan;
    }

    public void setDstVertSpan(long dstvertspan)
    {
        this.dstvertspan = dstvertspan;
    }

    public long getSrcDiagSpan()
    {
        return srcdiagspan;
    }

    public void setSrcDiagSpan(long srcdiagspan)
    {
        this.srcdiagspan = srcdiagspan;
    }

    public long getDstDiagSpan()
    {
        return dstdiagspan;
    }

    public void setDstDiagSpan(long dstdiagspan)
    {
        this.dstdiagspan = dstdiagspan;
    }

    public float getSrcAspectRatio()
    {
        return srcasratio;
    }

    public void setSrcAspectRatio(float srcasratio)
    {
        this.srcasratio = srcasratio;
    }

    public float getDstAspectRatio()
    {
        return dstasratio;
    }

    public void setDstAspectRatio(float dstasratio)
    {
        this.dstasratio = dstasratio;
    }

    public float getSrcSparsity()
    {
        return srcsparsity;
    }

    public void setSrcSparsity(float srcsparsity)
    {
        this.srcsparsity = srcsparsity;
    }

    public float getDstSparsity()
    {
        return dstsparsity;
    }

    public void setDstSparsity(float dstsparsity)
    {
        this.dstsparsity = dstsparsity;
    }

    public long getSrcFluxRate()
    {
        return srcfluxrate;
    }
    
    public void setSrcFluxRate(long srcfluxrate)
    {
        this.srcfluxrate = srcfluxrate;
    }
    
    public long getDstFluxRate()
    {
        return dstfluxrate;
    }

    public void setDstFluxRate(long dstfluxrate)
    {
        this.dstfluxrate = dstfluxrate;
    }

    /**
     * Divergence and convergence are used directly and as reciprocals; a value of 0 makes 1.0f/0
     * positive infinity, so the middle band of the interaction tests can then never be chosen.
     */
    public long getDivergence()
    {
        return divergence;
    }

    public void setDivergence(long divergence)
    {
        this.divergence = divergence;
    }

    public long getConvergence()
    {
        return convergence;
    }

    public void setConvergence(long convergence)
    {
        this.convergence = convergence;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    private long[] getPatternSeqList()
    {
        return confPatList;
    }

    /**
     * Lookups return null until confHeuristics runs again; thrldexprlist is kept but is read only
     * after a match, which needs pbmlist.
     */
    public void clear()
    {
        this.confPatList = null;
        this.pbmlist = null;
    }

    // pseq : { [(SG,PBM-TYPE)]*; (',' separated list of pattern name and heustic problem type)
    public void confHeuristics(String patternSequence) 
    {
        if (patternSequence == null) return;
        // The input must be at least two characters; the first and last are stripped as braces,
        // e.g. "{(A,X);(B,Y)}" becomes "(A,X);(B,Y)", then each element loses its parentheses to
        // give "A,X".
        String patSeqvalue = patternSequence.substring(1,patternSequence.length()-1);
        String[] pseqlist = patSeqvalue.trim().split(";");
        if ((pseqlist == null) || (pseqlist.length == 0)) return;
        HeuristicFieldMapper hfmi = HeuristicFieldMapper.getInstance();
        // Skipped entries (fewer than two values, unknown name, id out of range) keep 0 here;
        // derived ids are never 0, so slot 0 of patlist stays 0 and such entries can never match.
        confPatList = new long[pseqlist.length];
        // Indexed directly by pattern sequence id, so the extra slot lets ids up to totPatterns()
        // fit.
        pbmlist = new String[(int)hfmi.totPatterns()+1];
        thrldexprlist = new String[(int)hfmi.totPatterns()+1];
        // pseqlist = [PNAME,PBMTYPE]
        for (int i=0; i < pseqlist.length; i++) {
            String pseqval = pseqlist[i].trim();
            pseqval = pseqval.substring(1,pseqval.length()-1);
            String[] values = pseqval.split(",");
            if (values.length >= 2) {
                long pseq = hfmi.getPatSeqId(values[0].trim());
                // A duplicate name writes the same id into two confPatList slots, and its later
                // problem type overwrites the earlier one in pbmlist.
                if ((pseq != -1) && (pseq < pbmlist.length)) {
                    confPatList[i] = pseq;
                    pbmlist[(int)pseq] = values[1].trim();
                    // Threshold text is fixed now; changing a threshold afterwards changes
                    // classification but not this text until confHeuristics runs again.
                    thrldexprlist[(int)pseq] = getHeuThrldExpression(pseq);
                }
            }
        }
    }

    /**
     * The event must be a GenEvent or the cast throws; when nothing matches the event is returned
     * unchanged, and severity is copied only when the problem defines one.
     */
    public GenEvent rationalize(Streamizable e, NbaSession sess)
    {
        if ((e == null) || (sess == null)) return null;
        GenEvent genE = (GenEvent)e;
        long[] patterns = derivePatterns(genE);
        Problem heupbm = lookupPatternSequence(patterns);
        if (heupbm == null) return genE;
        genE.setProblem(heupbm);
		Long severity = heupbm.getSeverity();
		if (severity != null) genE.setSeverity(severity);
        // set thresholdExpr
        genE.setThrldExpression(getHeuThrldExpr());
        return genE;
    }

    /**
     * Termination ids [stnp,dtnp] come first, then interaction ids [sinp,dinp]; both helpers
     * return null when the protocol is -1, giving an empty array that the lookup rejects.
     */
    private long[] derivePatterns(Event e)
    {
        if (e == null) return null;
        long[] tmvalues = getTMetricValues(e);
        long[] tplist = deriveTerminationPatterns(tmvalues);
        long[] inplist = deriveInteractionPatterns(tmvalues);
        int tplength = (tplist == null) ? 0 : tplist.length;
        int inplength = (inplist == null) ? 0 : inplist.length;
        long[] plist = new long[tplength+inplength];
        if (tplength != 0) System.arraycopy(tplist,0,plist,0,tplength);
        if (inplength != 0) System.arraycopy(inplist,0,plist,tplength,inplength);
        return plist;
    }

    private Problem lookupPatternSequence(long[] patterns)
    {
        if ((patterns == null) || (patterns.length == 0)) return null;
        long[] confpatlist = getPatternSeqList();
        if ((confpatlist == null) || (confpatlist.length == 0)) return null;
        // patlist: from pattern id to pattern sequence id;
        long[] patlist = new long[pbmlist.length];
        for (int i=0; i < patterns.length; i++) if (patterns[i] != -1) patlist[(int)patterns[i]] = patterns[i];
        // confPatList order is the priority: the first configured id that was derived and whose
        // problem exists with state 1 wins, e.g. derived {4,15,24,23} with configured [23,4]
        // matches 23 if enabled.
        for (int i=0; i < confpatlist.length; i++) {
            long pseq = patlist[(int)confpatlist[i]];
            if (pseq != 0) {
                Problem pbm = ProblemCatalog.getInstance().get(pbmlist[(int)pseq]);
                if ((pbm != null) && (pbm.getState().longValue() == 1)) {
                    // Stored in the instance so rationalize can copy it onto the event right after
                    // this returns.
                    heuthrldexpr = thrldexprlist[(int)pseq];
                    return pbm;
                }
            }
        }
        return null;
    }

    // [hits,conns,shorz,dhorz,sports,dports,sproto,ssips,dsips]
    private long[] getTMetricValues(Event e)
    {
        if (e == null) return null;
        HeuristicFieldMapper hfmi = HeuristicFieldMapper.getInstance();
        // Slots 0 to 8 are written below, so the mapper must report at least nine metrics.
        long[] tmvalues = new long[(int)hfmi.totMetrics()];
        if ((tmvalues == null) || (tmvalues.length < hfmi.totMetrics())) return null;

        Long proto_fid = hfmi.getInputField(6L/*sproto*/);
        TreeMap protomap = (TreeMap)e.get(proto_fid);
        // The protocol comes from the first value of the map, i.e. the one under the lowest key,
        // and must be a Short; a missing map gives -1, which disables all pattern derivation.
        Object[] protos = (protomap == null) ? null : protomap.values().toArray(); 
        tmvalues[6] = (protos != null ) ? ((Short)protos[0]).longValue() : -1;

        Long sip_fid = hfmi.getInputField(2L/*shorz*/);
        IpList siplist = (IpList)e.get(sip_fid);
        tmvalues[2] = (siplist != null) ? siplist.size() : 0;

        Long dip_fid = hfmi.getInputField(3L/*dhorz*/);
        IpList diplist = (IpList)e.get(dip_fid);
        tmvalues[3] = (diplist != null) ? diplist.size() : 0;

        Long sport_fid = hfmi.getInputField(4L/*sports*/);
        TreeMap sportmap = (TreeMap)e.get(sport_fid);
        // Port counts are the number of keys in each port map; missing maps count as 0.
        tmvalues[4] = (sportmap != null) ? sportmap.size() : 0;

        Long dport_fid = hfmi.getInputField(5L/*dports*/);
        TreeMap dportmap = (TreeMap)e.get(dport_fid);
        tmvalues[5] = (dportmap != null) ? dportmap.size() : 0;

        Long conns_fid = hfmi.getInputField(1L/*conns*/);
        ConnectionSet connset = (ConnectionSet)e.get(conns_fid);
        tmvalues[1] = (connset != null) ? connset.size() : 0;

        Long sep_fid = hfmi.getInputField(7L/*sep*/);
        // Endpoint lists come from the connection set by field id; without a connection set both
        // counts are 0.
        IpPort[] seplist = (connset == null) ? null : connset.getIpPortList(sep_fid);
        tmvalues[7] = (seplist != null) ? seplist.length : 0;

        Long dep_fid = hfmi.getInputField(8L/*dep*/);
        // No connection set means no destination endpoints.
        IpPort[] deplist = (connset == null) ? null : connset.getIpPortList(dep_fid);
        tmvalues[8] = (deplist != null) ? deplist.length : 0;

        Long hits_fid = hfmi.getInputField(0L/*hits*/);
        XLong hitslong = (XLong)e.get(hits_fid);
        // A missing hits field counts as zero hits.
        tmvalues[0] = (hitslong != null) ? hitslong.getlong() : 0; 

        return tmvalues;
    }

    // [stnp,dtnp]
    private long[] deriveTerminationPatterns(long[] tmvalues)
    {
        if (tmvalues == null) return null;
        long proto = tmvalues[6];
        long sips = tmvalues[2];
        long dips = tmvalues[3];
        long sports = tmvalues[4];
        long dports = tmvalues[5];
        long seps = tmvalues[7];
        long deps = tmvalues[8];

        if (proto == -1) return null;

        long stnp = -1;
        if ((proto != TCP) && (proto != UDP)) {
            // E.g. srchorzspan 10: one address gives 1, 12 addresses give 2, 5 addresses give 3.
            if (sips == 1) stnp = 1;
            else if (sips >= getSrcHorzSpan()) stnp = 2;
            else stnp = 3;
        } else if ((proto == TCP) || (proto == UDP)) {
            if (sips == 1) {
                // One address: one port gives 4, many ports reaching the vertical span give 6,
                // fewer give 11.
                if (sports == 1) stnp = 4;
                else if (sports >= getSrcVertSpan()) stnp = 6;
                else stnp = 11;
            } else if ((sips >= getSrcHorzSpan()) && (sports == 1)) {
                stnp = 5;
            } else if ((sips == sports) && (sports == seps) && (sips >= getSrcDiagSpan())) {
                // Equal address, port and endpoint counts, e.g. 8, 8, 8 with diagonal span 8, give
                // 7.
                stnp = 7;
            } else if ((sips > 1) && (sports > 1)) {
                if (sips > sports) {
                    if (sips >= getSrcHorzSpan()) {
                        // Sparsity is endpoints over the address by port grid, e.g. sips 20,
                        // sports 5, seps 40 gives 40/100 = 0.4; with sparsity 0.3 and aspect ratio
                        // 3, the ratio 20/5 = 4 gives 8.
                        float sparsityval = (float)seps/(sips*sports);
                        if (sparsityval >= getSrcSparsity()) {
                            float aratio = (float)sips/sports;
                            if (aratio >= getSrcAspectRatio()) stnp = 8;
                            else stnp = 10;
                        } else stnp = 11;
                    } else stnp = 11;
                } else {
                    // Ports at least equal to addresses use the vertical span and ports/addresses
                    // as the ratio, giving 9, 10 or 11.
                    if (sports >= getSrcVertSpan()) {
                        float sparsityval = (float)seps/(sips*sports);
                        if (sparsityval >= getSrcSparsity()) {
                            float aratio = (float)sports/sips;
                            if (aratio >= getSrcAspectRatio()) stnp = 9;
                            else stnp = 10;
                        } else stnp = 11;
                    } else stnp = 11;
                }
            } else stnp = 11;
        }

        // Mirrors the source ladder with destination counts and thresholds, mapping 1-11 to 12-22.
        long dtnp = -1;
        if ((proto != TCP) && (proto != UDP)) {
            if (dips == 1) dtnp = 12;
            else if (dips >= getDstHorzSpan()) dtnp = 13;
            else dtnp = 14;
        } else if ((proto == TCP) || (proto == UDP)) {
            if (dips == 1) {
                if (dports == 1) dtnp = 15;
                else if (dports >= getDstVertSpan()) dtnp = 17;
                else dtnp = 22;
            } else if ((dips >= getDstHorzSpan()) && (dports == 1)) {
                dtnp = 16;
            } else if ((dips == dports) && (dports == deps) && (dips >= getDstDiagSpan())) {
                dtnp = 18;
            } else if ((dips > 1) && (dports > 1)) {
                if (dips > dports) {
                    if (dips >= getDstHorzSpan()) {
                        float sparsityval = (float)deps/(dips*dports);
                        if (sparsityval >= getDstSparsity()) {
                            float aratio = (float)dips/dports;
                            if (aratio >= getDstAspectRatio()) dtnp = 19;
                            else dtnp = 21;
                        } else dtnp = 22;
                    } else dtnp = 22;
                } else {
                    if (dports >= getDstVertSpan()) {
                        float sparsityval = (float)deps/(dips*dports);
                        if (sparsityval >= getDstSparsity()) {
                            float aratio = (float)dports/dips;
                            if (aratio >= getDstAspectRatio()) dtnp = 20;
                            else dtnp = 21;
                        } else dtnp = 22;
                    } else dtnp = 22;
                }
            } else dtnp = 22;
        }
        return new long[] {stnp,dtnp};
    }

    /**
     * Source ids are even (24 to 34) and destination ids odd (23 to 33), chosen by flux rate first
     * and then by the address ratio.
     */
    private long[] deriveInteractionPatterns(long[] tmvalues)
    {
        if (tmvalues == null) return null;
        long proto = tmvalues[6];
        long sips = tmvalues[2];
        long dips = tmvalues[3];
        long seps = tmvalues[7];
        long deps = tmvalues[8]; 
        long hits = tmvalues[0];

        if (proto == -1) return null;
        
        long sinp = -1;
        // Float division: zero source addresses give infinity when dips > 0, which passes the
        // divergence test, or NaN when both are 0, which fails every ">=" and lands on 28 or 30.
        float divergval = (float)dips/sips;
        // Integer division; zero source endpoints fails the flux rate test.
        if ((seps != 0) && ((hits/seps) >= getSrcFluxRate())) {
            if (divergval >= getDivergence()) sinp = 34;
            else if (divergval >= (1.0f/getConvergence())) sinp = 26;
            else sinp = 30;
        } else {
            if (divergval >= getDivergence()) sinp = 32;
            else if (divergval >= (1.0f/getConvergence())) sinp = 24;
            else sinp = 28;
        }

        long dinp = -1;
        // Same scheme as the source side with addresses swapped, e.g. sips 12, dips 3 gives 4.0,
        // which meets convergence 4 for 29 or 27.
        float convergval = (float)sips/dips;
        // Zero destination endpoints fails the flux rate test here too.
        if ((deps != 0) && ((hits/deps) >= getDstFluxRate())) {
            if (convergval >= getConvergence()) dinp = 29;
            else if (convergval >= (1.0f/getDivergence())) dinp = 25;
            else dinp = 33;
        } else {
            if (convergval >= getConvergence()) dinp = 27;
            else if (convergval >= (1.0f/getDivergence())) dinp = 23;
            else dinp = 31;
        }
        return new long[] {sinp,dinp};
    }

    /**
     * Ids without a threshold (e.g. 1, 4, 11, 24) get null; numbers are embedded as currently set,
     * so float thresholds print like "0.3" and unset ones as "-1.0" or "-1".
     */
    private String getHeuThrldExpression(long pseq)
    {
        if (pseq == -1) return null;
        String thrldexpr = null;
        switch((int)pseq) {
            case 2 : thrldexpr = "(MIN_HORZ_SPAN(SRC) ge "+getSrcHorzSpan()+")";break;
            case 5 : thrldexpr = "(MIN_HORZ_SPAN(SRC) ge "+getSrcHorzSpan()+")";break;
            case 6 : thrldexpr = "(MIN_VERT_SPAN(SRC) ge "+getSrcVertSpan()+")";break;
            case 7 : thrldexpr = "(MIN_DIAG_SPAN(SRC) ge "+getSrcDiagSpan()+")";break;
            case 8 : thrldexpr = "[(MIN_HORZ_SPAN(SRC) ge "+getSrcHorzSpan()+") AND "+
                                 "(MIN_SPARSITY(SRC) ge "+getSrcSparsity()+") AND "+
                                 "(MIN_ASPECT_RATIO(SRC) ge "+getSrcAspectRatio()+")]";
                                 break;
            case 9 : thrldexpr = "[(MIN_VERT_SPAN(SRC) ge "+getSrcVertSpan()+") AND "+
                                 "(MIN_SPARSITY(SRC) ge "+getSrcSparsity()+") AND "+
                                 "(MIN_ASPECT_RATIO(SRC) ge "+getSrcAspectRatio()+")]";
                                 break;
            case 10 : thrldexpr = "[((MIN_HORZ_SPAN(SRC) ge "+getSrcHorzSpan()+") OR "+
                                 "(MIN_VERT_SPAN(SRC) ge "+getSrcVertSpan()+")) AND "+
                                 "(MIN_SPARSITY(SRC) ge "+getSrcSparsity()+")]";
                                 break;
            case 13 : thrldexpr = "(MIN_HORZ_SPAN(DST) ge "+getDstHorzSpan()+")";break;
            case 16 : thrldexpr = "(MIN_HORZ_SPAN(DST) ge "+getDstHorzSpan()+")";break;
            case 17 : thrldexpr = "(MIN_VERT_SPAN(DST) ge "+getDstVertSpan()+")";break;
            case 18 : thrldexpr = "(MIN_DIAG_SPAN(DST) ge "+getDstDiagSpan()+")";break;
            case 19 : thrldexpr = "[(MIN_HORZ_SPAN(DST) ge "+getDstHorzSpan()+") AND "+
                                 "(MIN_SPARSITY(DST) ge "+getDstSparsity()+") AND "+
                                 "(MIN_ASPECT_RATIO(DST) ge "+getDstAspectRatio()+")]";
                                 break;
            case 20 : thrldexpr = "[(MIN_VERT_SPAN(DST) ge "+getDstVertSpan()+") AND "+
                                 "(MIN_SPARSITY(DST) ge "+getDstSparsity()+") AND "+
                                 "(MIN_ASPECT_RATIO(DST) ge "+getDstAspectRatio()+")]";
                                 break;
            case 21 : thrldexpr = "[((MIN_HORZ_SPAN(DST) ge "+getDstHorzSpan()+") OR "+
                                 "(MIN_VERT_SPAN(DST) ge "+getDstVertSpan()+")) AND "+
                                 "(MIN_SPARSITY(DST) ge "+getDstSparsity()+")]";
                                 break;
            case 25 : thrldexpr = "(MIN_FLUX_RATE(DST) ge "+getDstFluxRate()+")";break;
            case 26 : thrldexpr = "(MIN_FLUX_RATE(SRC) ge "+getSrcFluxRate()+")";break;
            case 29 : thrldexpr = "[(MIN_FLUX_RATE(DST) ge "+getDstFluxRate()+") AND "+
                                 "(MIN_CONVERGENCE ge "+getConvergence()+")]";
                                 break;
            case 30 : thrldexpr = "(MIN_FLUX_RATE(SRC) ge "+getSrcFluxRate()+")";break;
            case 33 : thrldexpr = "(MIN_FLUX_RATE(DST) ge "+getDstFluxRate()+")";break;
            case 34 : thrldexpr = "[(MIN_FLUX_RATE(SRC) ge "+getSrcFluxRate()+") AND "+
                                 "(MIN_DIVERGENCE ge "+getDivergence()+")]";
                                 break;
        }
        return thrldexpr;
    }
}
