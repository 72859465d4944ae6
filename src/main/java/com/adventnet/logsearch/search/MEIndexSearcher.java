package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.ExtendedSortMergePolicy;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.ReaderUtil;
import org.apache.lucene.search.CollectionTerminatedException;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.DocIdSetIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Weight;

/**
 * Walks the leaves itself instead of using the default order. search() always casts the collector
 * to MEFastSearchCollector, so any other collector type fails with ClassCastException.
 * Constructors without prevDocId keep Integer.MAX_VALUE and forward search, meaning no page
 * anchor.
 */
public class MEIndexSearcher extends IndexSearcher {

    private boolean isFwdSearch = true;
    private int prevDocId = Integer.MAX_VALUE;

    public MEIndexSearcher(IndexReader r, int prevDocId, boolean isFwdSearch) {
        super(r);
        this.prevDocId = prevDocId;
        this.isFwdSearch = isFwdSearch;
    }

    public MEIndexSearcher(IndexReader r) {
        super(r);
    }

    public MEIndexSearcher(IndexReaderContext context) {
        super(context);
    }

    public MEIndexSearcher(IndexReaderContext context, ExecutorService executor) {
        super(context, executor);
    }

    public MEIndexSearcher(IndexReader r, ExecutorService executor) {
        super(r, executor);
    }

    @Override
    protected void search(List<LeafReaderContext> leaves, Weight weight, Collector collector) throws IOException {
        // The default start is the last leaf for forward search and the first for reverse.
        // ReaderUtil.subIndex locates the leaf holding the top-level prevDocId, and an
        // out-of-range result keeps the default.
        int leavesStartIndex = isFwdSearch ? (leaves.size() - 1) : 0;
        if (prevDocId > 0 && prevDocId < Integer.MAX_VALUE) {
            int pos = ReaderUtil.subIndex(prevDocId, leaves);
            leavesStartIndex = (pos <= -1 || pos >= leaves.size()) ? leavesStartIndex : pos;
        }
        if (isFwdSearch) {
            doFwdSearch(leaves, weight, collector, leavesStartIndex);
        } else {
            doReverseSearch(leaves, weight, collector, leavesStartIndex);
        }

    }

    private void doFwdSearch(List<LeafReaderContext> leaves, Weight weight, Collector collector, int leavesStartIndex) throws IOException {
        // we are searching from last AtomicReader to first

        //since the leavesStartIndex is starting from previous docId which is already searched
        // we should move to next
        leavesStartIndex = leavesStartIndex + 1 < leaves.size() ? (leavesStartIndex + 1) : leavesStartIndex;
        MEFastSearchCollector meColl = (MEFastSearchCollector) collector;
        // The prevDocId document must carry a stored TIME field holding a decimal long, or
        // Long.valueOf throws.
        long timeThreshold = meColl.shouldHandleSortedTime() ? Long.valueOf(getIndexReader().document(prevDocId).get("TIME")) : -1l;
        LeafReaderContext context = leaves.get(leavesStartIndex);
        // If we are entering the sub indices, that means, previously we got enough results from the sorted indices
        // and hence we should prepare the sortedTimeTopDocIdQueue from this unsorted reader only
        // for getting the required hits from unsorted readers
        if (!ExtendedSortMergePolicy.isSorted(context.reader()) && context.reader().getNumericDocValues("TIME_SORT") != null) {
            if(timeThreshold > -1l) {
                meColl.setTimeThresholdForUnsortedReader(timeThreshold);
            }
            // Start again from the last leaf instead of the leaf of the previous docId
            leavesStartIndex = leaves.size() - 1;
        }

        for (int i = leavesStartIndex; i >= 0; i--) {
            collectLeaf(leaves.get(i), weight, collector);
        }

    }

    private void doReverseSearch(List<LeafReaderContext> leaves, Weight weight, Collector collector, int leavesStartIndex) throws IOException {
        //since the leavesStartIndex is starting from previous docId which is already searched
        // we should move to next
        int effectiveLeafStartIndex = leaves.size();
        // Example: prevDocId in leaf 2 starts at 1, while leaf 0 stays at 0.
        leavesStartIndex = leavesStartIndex - 1 > -1 ? (leavesStartIndex - 1) : leavesStartIndex;
        MEFastSearchCollector meColl = (MEFastSearchCollector) collector;
        long timeThreshold = meColl.shouldHandleSortedTime() ? Long.valueOf(getIndexReader().document(prevDocId).get("TIME")) : -1l;
        LeafReaderContext context = leaves.get(leavesStartIndex);
        // If we are entering the sub indices, that means, previously we got enough results from the sorted indices
        // and hence we should create the sortedTimeTopDocIdQueue from this unsorted reader only
        // for getting the required hits from unsorted readers
        if (!ExtendedSortMergePolicy.isSorted(context.reader()) && context.reader().getNumericDocValues("TIME_SORT") != null) {
            if(timeThreshold > -1l) {
                meColl.setTimeThresholdForUnsortedReader(timeThreshold);
            }
            // Finds the lowest-index unsorted leaf with TIME_SORT values at or below the start.
            // effectiveLeafStartIndex stays leaves.size() if there is none.
            for (int i = 0; i <= leavesStartIndex; i++) {
                LeafReaderContext ctx = leaves.get(i);
                if (!ExtendedSortMergePolicy.isSorted(ctx.reader()) && ctx.reader().getNumericDocValues("TIME_SORT") != null) {
                    effectiveLeafStartIndex = i;
                    break;
                }
            }
        }

        for (int i = Math.min(effectiveLeafStartIndex, leavesStartIndex); i < leaves.size(); i++) {
            collectLeaf(leaves.get(i), weight, collector);
        }
    }

    /** Collects every hit of one leaf; a collector that ends the leaf early moves on to the next. */
    private void collectLeaf(LeafReaderContext ctx, Weight weight, Collector collector) throws IOException {
        try {
            LeafCollector leafCollector = collector.getLeafCollector(ctx);
            Scorer scorer = weight.scorer(ctx);

            if (scorer != null) {
                leafCollector.setScorer(scorer);
                try {
                    DocIdSetIterator iterator = scorer.iterator();
                    // Integer.MAX_VALUE is DocIdSetIterator.NO_MORE_DOCS.
                    for (int doc = iterator.nextDoc(); doc != Integer.MAX_VALUE; doc = iterator.nextDoc()) {
                        leafCollector.collect(doc);
                    }
                } catch (CollectionTerminatedException e) {
                    LOGGER.info("Got CollectionTerminatedException in MEIndexSearcher. Just continue with the next leaf");
                    // Collection was terminated prematurely
                }
            }
        } catch (CollectionTerminatedException cte) {
            // Collection was terminated prematurely
        }
    }

    private static final Logger LOGGER = Logger.getLogger(MEIndexSearcher.class.getName());
}
