/*
 * Matches terms of one field whose text parses as a decimal long within a range, and scores all
 * matches alike. getTermsEnum turns inclusive or exclusive bounds into a closed range and wraps
 * the field's terms in MEFilteredTermsEnum. That enum parses each term, because byte order of
 * decimal strings is not numeric order; terms above the range trigger seeks past whole prefixes,
 * and a non-numeric term ends enumeration.
 */
package com.adventnet.logsearch.search;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.FilteredTermsEnum;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.util.AttributeSource;
import org.apache.lucene.util.BytesRef;

public class MELongRangeQuery extends MultiTermQuery {

    final long min;
    final long max;
    final boolean minInclusive;
    final boolean maxInclusive;
    
    public MELongRangeQuery(String field, long min, long max, boolean minInclusive, boolean maxInclusive) {
        super(field, MultiTermQuery.CONSTANT_SCORE_REWRITE);
        this.min = min;
        this.max = max;
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }
    
    @Override
    protected TermsEnum getTermsEnum(Terms terms, AttributeSource atts) throws IOException {
      // Exclusive bounds become closed by stepping inward by one: min 5 exclusive and max 9
      // exclusive give 6 to 8.
      long lower = minInclusive ? min : min + 1;
      long upper = maxInclusive ? max : max - 1;
      // The Long.MAX_VALUE and Long.MIN_VALUE checks catch steps that would overflow and wrap,
      // which lower > upper alone misses; min 5 exclusive with max 5 inclusive gives 6 > 5, so the
      // enum is empty.
      if (min > max || lower > upper || (!minInclusive && min == Long.MAX_VALUE) || (!maxInclusive && max == Long.MIN_VALUE)) {
        return TermsEnum.EMPTY;
      } else {
        return new MEFilteredTermsEnum(terms.iterator(), lower, upper);
      }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        MELongRangeQuery other = (MELongRangeQuery) obj;
        return min == other.min && max == other.max && minInclusive == other.minInclusive && maxInclusive == other.maxInclusive;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(min, max, minInclusive, maxInclusive);
    }

    @Override
    public void visit(QueryVisitor visitor) {
    }

    @Override
    public String toString(String string) {
        // The brackets are fixed and do not reflect the inclusive flags.
        return new StringBuilder("MENumericRange@").append(field).append(":[").append(min).append(" TO ").append(max).append("]").toString();
    }
    
    /**
     * Filters terms against a closed long range without seeking first, so enumeration begins at
     * the first term; accept judges each term, and nextSeekTerm picks where to jump after a term
     * above max.
     */
    private static class MEFilteredTermsEnum extends FilteredTermsEnum {

        private boolean init = true;
        private boolean endIteration = false;
        private long min;
        private long max;
        
        private MEFilteredTermsEnum(TermsEnum tenum, long min, long max) {
            super(tenum, false);
            this.min = min;
            this.max = max;
            this.maxValueDigit = String.valueOf(max).length();
        }
        
        private MEFilteredTermsEnum(TermsEnum tenum, boolean startWithSeek) {
            super(tenum, startWithSeek);
        }
        
        /**
         * Initializers run before constructor bodies, while max is still 0, so this starts as 1;
         * only the range constructor overwrites it with the digit count of the real max, where a
         * minus sign also counts.
         */
        private int maxValueDigit = String.valueOf(this.max).length();
        
        /**
         * Appending byte 0xFF yields a seek target that sorts after every term starting with the
         * prefix, because the UTF-8 bytes of decimal digits are all below 0xFF. Example: prefix
         * 2600 gives a target after 2600 and 26001 but before 2601.
         */
        private static BytesRef afterPrefix(String prefix) {
            BytesRef prefixRef = new BytesRef(prefix);
            byte[] bytes = Arrays.copyOf(prefixRef.bytes, prefixRef.length + 1);
            bytes[prefixRef.length] = (byte) 0xFF;
            return new BytesRef(bytes);
        }

        @Override
        protected AcceptStatus accept(BytesRef bref) throws IOException {
            AcceptStatus status = AcceptStatus.END;
            if(!endIteration && bref != null) {
                String currentValue = bref.utf8ToString();
                try {
                    long value = Long.parseLong(currentValue);
                    if(value >= min && value <= max) {
                        status = AcceptStatus.YES;
                    } else if(value < min) {
                        // keep traversing
                        status = AcceptStatus.NO;
                    } else {
                        // value> max
                        status = AcceptStatus.NO_AND_SEEK;
                    }
                } catch(NumberFormatException nfe) {
                    LOGGER.log(Level.INFO,"Got NumberFormatException for term {0} ",currentValue);
                    status = AcceptStatus.END;
                }
            }
            return status;
        }
        
        @Override
        protected BytesRef nextSeekTerm(BytesRef currentTerm) {
            try {
                if(currentTerm != null) {
                    long value = Long.parseLong(currentTerm.utf8ToString());
                    if(value > max) {
                        // A term with max's digit count that is above max skips all terms it prefixes.
                        if(String.valueOf(value).length() == maxValueDigit) {
                            return afterPrefix(String.valueOf(value));
                        }
                        // Seek past every longer term sharing the prefix of the value with max's digit count
                         String tempStr = String.valueOf(value);
                        tempStr = tempStr.substring(0, maxValueDigit);
                        // Example: max 2500 and term 24999. Seeking past the prefix 2499 skips the
                        // remaining 2499x terms, while shorter terms such as "25" still follow.
                        return afterPrefix(tempStr);
                    }
                } else {
                    // With no current term, only the first call yields a term, taken from next();
                    // every other path falls through to set endIteration, after which accept
                    // reports END.
                    if(init) {
                        init = false;
                        return next();
                    }
                }
            } catch(Exception ee) {
                ee.printStackTrace();
                endIteration = true;
            }
            endIteration = true;
            return null;
        }
    }
    
    private static final Logger LOGGER = Logger.getLogger(MELongRangeQuery.class.getName());
    
}
