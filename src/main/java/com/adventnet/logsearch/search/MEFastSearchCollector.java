/*
 * Collects one page of hit doc ids for paged searching, starting after or before a previous doc
 * id, while counting every forward hit. For each leaf, getLeafCollector calls doSetNextReader,
 * which moves the finished temp queue into the final queue and picks a new temp queue.
 * Index-sorted leaves get a ring buffer and are compared by doc id; unsorted leaves with TIME_SORT
 * doc values get a time-ordered TreeSet queue and are compared by time. collect filters each hit
 * against prevDocId or the time threshold and inserts it into the temp queue. After collection,
 * getDocIdArr merges the last temp queue and returns the page along with first and last pointers.
 */
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.ExtendedSortMergePolicy;

import java.io.IOException;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.CollectionTerminatedException;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.LeafCollector;
import org.apache.lucene.search.Scorable;
import org.apache.lucene.search.ScoreMode;

public class MEFastSearchCollector implements Collector {

    /**
     * Counts every forward hit, including those seen after the page is full; getAbsoluteCount
     * returns it. Reverse search never increments it.
     */
    private int hitsLength = 0;
    private int prevDocId = Integer.MAX_VALUE;
    private int pageLength = 0;
    /**
     * Holds the page result and is filled only through mergeData, never insert, so it never wraps;
     * in forward search its pos counts the entries filled from the array end.
     */
    private TopDocIdQueue finalDocIdQueue = null;
    /**
     * Buffer for the current leaf, or for a run of unsorted leaves; null after a merge or once
     * enough hits are gathered.
     */
    private TopDocIdQueue tempDocIdQueue = null;
    private boolean isForwardSearch = true;
    private int docBase = 0;
    /**
     * Set once the final queue holds pageLength entries; from then on forward collect only counts
     * hits.
     */
    private boolean gotRequiredHits = false;
    /**
     * Original doc ids of the first and last entries returned by getFinalResultData; both stay -1
     * until it runs on a non-empty page.
     */
    private int firstDocPointer = -1;
    private int lastDocPointer = -1;

    /**
     * Flag to check whether we are dealing with sorted AtomicReader
     * In case of unsorted AtomicReader, we have to do the comparison by time 
     * instead of docId
     */
    private boolean isSortedAtomicReader = true;

    /**
     * Remaining hits needed to match the page length
     */
    private int remainingHits = Integer.MAX_VALUE;

    /**
     * TIME_SORT doc values of the current leaf; set only for unsorted leaves and cleared for
     * sorted ones.
     */
    private NumericDocValues timeNDV = null;

    /**
     * True only when prevDocId lies strictly between 0 and Integer.MAX_VALUE - 1; MEIndexSearcher
     * then reads the stored TIME of that doc and passes it to setTimeThresholdForUnsortedReader.
     */
    private boolean handleSortedTime = false;

    /**
     * Time of the provided docId, used for unsorted readers.
     * Time is compared first; if times are same, the docId is compared to
     * skip mismatched docs.
     */
    private long timeThresholdVal = 0;

    /**
     * Set when the temp queue already holds enough results while moving on to
     * another unsorted reader
     */
    private boolean gotEnoughResultsFromUnsortedReader = false;

    /**
     * Collector implementation for Fast Search.
     * For normal search the total hits is either all or pagelength
     * But in case of page jump, we want to get the results from
     * the mentioned docId. Thus the hits till end / start are
     * included in absolute Count.
     * @param prevDocId
     * @param pageLength
     * @param isForwardSearch
     */
    public MEFastSearchCollector(int prevDocId, int pageLength, boolean isForwardSearch) {
        this.pageLength = pageLength;
        this.prevDocId = prevDocId;
        if(this.prevDocId < Integer.MAX_VALUE - 1 && this.prevDocId > 0)
        {
            // Didn't consider prevDocId=0 because.. I think its invalid
            handleSortedTime = true;
        }
        // Both queues start as plain ring buffers of pageLength; doSetNextReader replaces the temp
        // queue for each leaf.
        finalDocIdQueue = new TopDocIdQueue(pageLength, true);
        tempDocIdQueue = new TopDocIdQueue(pageLength, true);
        this.isForwardSearch = isForwardSearch;
        remainingHits = pageLength;
    }

    public boolean shouldHandleSortedTime() {
        return handleSortedTime;
    }

    public void setTimeThresholdForUnsortedReader(long leastTime) {
        this.timeThresholdVal = leastTime;
    }

    /**
     * Reads the TIME_SORT value of a leaf-local doc, 0 when the doc has none.
     */
    private long readTime(int id) throws IOException {
        return timeNDV.advanceExact(id) ? timeNDV.longValue() : 0L;
    }

    /**
     * Counts docs accepted from sorted leaves in reverse search and is never reset, so once it
     * reaches pageLength every later collect call throws CollectionTerminatedException at its
     * first hit.
     */
    private int temp = 0;

    public boolean needsScores() {
        return true;
    }

    @Override
    public ScoreMode scoreMode() {
        return ScoreMode.COMPLETE;
    }

    @Override
    public LeafCollector getLeafCollector(LeafReaderContext context) throws IOException {
        docBase = context.docBase;

        // Must run before any collect on this leaf so that the right queue and doc values are in
        // place.
        doSetNextReader(context);

        return new LeafCollector() {

            private Scorable scorer;

            @Override
            public void setScorer(Scorable scorer) throws IOException {
                this.scorer = scorer;
            }

            @Override
            public void collect(int id) throws IOException {
                // The leaf-local id plus docBase gives the index-wide id that prevDocId and the
                // results use; the leaf-local id is still needed for doc values lookups.
                int originalDocId = docBase + id;
                scorer.score();
                if(isForwardSearch) {
                    // Counting happens before the gotRequiredHits check, so the absolute count
                    // covers every hit even after the page is full.
                    ++hitsLength;
                    if (gotRequiredHits) {
                        return;
                    }

                    long thisDocTime = 0L;
                    // Sorted leaf: keep ids at or below prevDocId. Unsorted leaf with a threshold:
                    // keep docs older than the threshold time, or with equal time and an id at or
                    // below prevDocId. Unsorted leaf without a threshold: keep times at or above
                    // the queue's lowest kept time, which is 0 until the queue fills. Example:
                    // threshold 500, prevDocId 90; a doc at time 500 with id 95 is skipped, while
                    // one at time 499 is kept.
                    boolean proceed = isSortedAtomicReader ? originalDocId <= prevDocId :
                            timeThresholdVal > 0L ? ((thisDocTime = readTime(id)) < timeThresholdVal || (thisDocTime == timeThresholdVal && originalDocId <= prevDocId)) : (thisDocTime = readTime(id)) >= tempDocIdQueue.getTimeThresholdToInsert();
                    if (proceed) {
                        // In a sorted leaf hits arrive in ascending id order, so the ring buffer
                        // ends up holding the highest accepted ids.
                        tempDocIdQueue.insert(new DocIdHolder(id, originalDocId));
                    }
                } else {
                    // Reverse search.. hits will always be equal or less than pageLength
                    if (temp < pageLength) {
                        long thisDocTime = 0L;
                        // Mirrors forward: sorted leaves keep ids at or above prevDocId; unsorted
                        // leaves keep newer times, or an equal time with an id at or above
                        // prevDocId; without a threshold they keep times below the queue's highest
                        // kept time.
                        boolean proceed = isSortedAtomicReader ? originalDocId >= prevDocId :
                                timeThresholdVal > 0L ? ((thisDocTime = readTime(id)) > timeThresholdVal || (thisDocTime == timeThresholdVal && originalDocId >= prevDocId)) : (thisDocTime = readTime(id)) < tempDocIdQueue.getTimeThresholdToInsert();
                        if (proceed) {
                            // Only sorted-leaf inserts count toward temp, because time order in an
                            // unsorted leaf does not follow doc ids, so its scan is not cut short.
                            if (isSortedAtomicReader) {
                                temp++;
                            }
                            tempDocIdQueue.insert(new DocIdHolder(id, originalDocId));
                        }
                    } else {
                        //finish
                        throw new CollectionTerminatedException();
                    }
                }
            }
        };
    }

    /**
     * @return total hits counted in forward search
     */
    public int getAbsoluteCount() {
        return hitsLength;
    }

    public int getCurrentlyMatchedDocCount() {
        // Merging nulls the temp queue, so this method and getDocIdArr belong after collection
        // ends; a later collect would find no temp queue.
        mergeTempQueueWithFinal();
        return finalDocIdQueue.size();
    }

    public Object[] getDocIdArr() {
        mergeTempQueueWithFinal();
        // Returns boxed original doc ids and, as a side effect, sets firstDocPointer and
        // lastDocPointer.
        return finalDocIdQueue.getFinalResultData();
    }

    public int getFirstDocPointer() {
        return firstDocPointer;
    }

    public int getLastDocPointer() {
        return lastDocPointer;
    }

    /**
     * Fixed-size ring buffer: once full, insert overwrites the oldest entry, so it keeps the last
     * requiredSize inserts. Example with size 3 and inserts a, b, c, d: data becomes [d, b, c]
     * with pos 1 and arrayReused set.
     */
    private class TopDocIdQueue {
            private DocIdHolder[] data = null;
            private int pos = 0;
            private int requiredSize = 0;
            private boolean arrayReused = false;
            private boolean isMainQueue = false;

            TopDocIdQueue(int size, boolean mainQueue) {
                this.requiredSize = size;
                data = new DocIdHolder[size];
                isMainQueue = mainQueue;
            }

            protected void insert(DocIdHolder obj) {
                // With size 1 the slot is overwritten in place and pos stays 1, so arrayReused is
                // never set and size() reports pos.
                if (requiredSize == 1) {
                    data[0] = obj;
                    pos = 1;
                } else {
                    data[pos++] = obj;
                    if (pos >= requiredSize) {
                        pos = 0;
                        arrayReused = true;
                    }
                }
            }

            protected int getRequiredResultSize() {
                return requiredSize;
            }

            protected int size() {
                if (arrayReused) {
                    return requiredSize;
                }
                return pos;
            }

            protected long getTimeThresholdToInsert() {
                LOGGER.log(Level.WARNING, "YOU SHOULD NOT COME HERE ( TopDocIdQueue.getTimeThresholdToInsert() )");
                return 0L;
            }

            /**
             * Only for the final queue
             */
            private Object[] getFinalResultData() {
                // Sized by pos, which is the entry count for the final queue because that queue
                // never wraps.
                Object[] temp = new Object[pos];
                if (isMainQueue) {
                    // mergeData places forward results at the array end, so reading starts at
                    // pageLength - pos; reverse results sit at the front. Example: pageLength 5
                    // and pos 3 read slots 2 to 4.
                    int startPos = isForwardSearch ? pageLength - pos : 0;
                    int endPos = isForwardSearch ? (startPos + pos) : pos;
                    if (startPos < endPos) {
                        firstDocPointer = data[startPos].originalDocId;
                    }
                    for (int i = startPos, j = 0; i < endPos; i++, j++) {
                        int docId = data[i].originalDocId;
                        temp[j] = docId;
                        lastDocPointer = docId;
                    }
                }
                return temp;
            }

            protected Object[] getData() {
                if (pos == 0 && !arrayReused) {
                    return new Object[0];
                }
                if (pos != 0) {
                    if (arrayReused) {
                        // Array is reused..we have to restore the insertion order,
                        // the oldest entry starts at pos
                        Object[] temp = new Object[requiredSize];
                        // Continuing [d, b, c] with pos 1: len is 2, so b and c are copied first
                        // and d last, giving [b, c, d].
                        int len = requiredSize - pos;
                        System.arraycopy(data, pos, temp, 0, len);
                        System.arraycopy(data, 0, temp, len, requiredSize - len);
                        return temp;
                    } else {
                        // Array is not full..So only adding filled data
                        Object[] temp = new Object[pos];
                        System.arraycopy(data, 0, temp, 0, pos);
                        return temp;
                    }
                }
                // Array is already full.. So just return
                // pos should be 0 here because it just started over again
                return data;
            }

            /**
             * Copies a temp queue's entries, in the temp queue's own order, into this final queue.
             * The temp queue was sized as pageLength minus the final size, so the block fits.
             * Forward search fills blocks right to left, so each later merge lands just before the
             * earlier ones: with requiredSize 5, merging 2 and then 3 entries fills slots 3 to 4
             * and then 0 to 2. Reverse search appends.
             */
            private void mergeData(TopDocIdQueue tempQueue) {
                int tempQueueSize = tempQueue.size();
                if (tempQueueSize > 0) {
                    Object[] tempData = tempQueue.getData();
                    if (isForwardSearch) {
                        // Fill from the end of the array
                        int startPos = requiredSize - pos - tempQueueSize;
                        System.arraycopy(tempData, 0, data, startPos, tempQueueSize);
                    } else {
                        // just append
                        System.arraycopy(tempData, 0, data, pos, tempQueueSize);
                    }
                    pos += tempQueueSize;
                }
            }

            private String printData(Object[] dataStr) {
                StringBuilder sb = new StringBuilder();
                for (Object docId : dataStr) {
                    sb.append(docId).append(", ");
                }
                return sb.toString();
            }
        }

    /**
     * Bounded, time-ordered queue for unsorted leaves. It fills to its required size; after that,
     * each insert replaces the oldest kept time in forward search or the newest in reverse.
     * pointerTime tracks the kept boundary time, which collect uses as its insert threshold.
     */
    private class SortedNDVTimeTopDocIdQueue extends TopDocIdQueue {

        private TreeSet<DocIdHolder> sortedResultHolder = null;
        /**
         * Counts every insert, kept or discarded, so it only marks when the set first reaches its
         * required size.
         */
        private int counter = 0;
        /**
         * Stays -1 until the set first fills; getTimeThresholdToInsert ignores it while it is not
         * positive.
         */
        private long pointerTime = -1l;
        private SearchDirection searchDirection = SearchDirection.FORWARD;
        private int reqSize = 0;

        SortedNDVTimeTopDocIdQueue(int size, boolean mainQueue) {
            super(size, mainQueue);
            reqSize = size;
            sortedResultHolder = new TreeSet<DocIdHolder>();
            if (!isForwardSearch) {
                searchDirection = SearchDirection.REVERSE;
            }
        }

        @Override
        protected long getTimeThresholdToInsert() {
            // Before a boundary exists, forward accepts any time at or above 0 and reverse accepts
            // any time below Long.MAX_VALUE.
            long thres = isForwardSearch ? 0L : Long.MAX_VALUE;
            if (pointerTime > 0) {
                thres = pointerTime;
                // AtomicReader are read in asc order. May have duplicate time values in separate reader.
                // Also since its unsorted, it is difficult to locate where is pointer within that group of docs.
                if ((gotEnoughResultsFromUnsortedReader) && isForwardSearch) {
                    thres += 1L;    // To discard further docs with same thres from next reader
                }
            }
            return thres;
        }

        @Override
        protected int size() {
            return sortedResultHolder.size();
        }

        @Override
        protected void insert(DocIdHolder obj) {
            if (counter >= getRequiredResultSize()) {
                // Already got the required results
                pointerTime = searchDirection.insertAndGetNewPointerTime(sortedResultHolder, obj, pointerTime);
                counter++;
            } else {
                counter++;
                sortedResultHolder.add(obj);
            }
            // True only on the insert that fills the set; after that the boundary moves only
            // through insertAndGetNewPointerTime. Example, forward with size 2: times 10 and 30
            // fill the set and pointerTime becomes 10; a later 20 evicts 10 and pointerTime
            // becomes 20.
            if (counter == getRequiredResultSize()) {
                pointerTime = isForwardSearch ? sortedResultHolder.first().time : sortedResultHolder.last().time;
            }
        }

        @Override
        protected Object[] getData() {
            LOGGER.log(Level.FINER, "SortedResultHolder.getData().. TreeSet -> {0}", sortedResultHolder);
            // The array is ordered by time, then by original doc id, as DocIdHolder.compareTo
            // defines.
            return sortedResultHolder.size() > 0 ? sortedResultHolder.toArray() : new Object[0];
        }
    }

    public boolean acceptsDocsOutOfOrder() {
        return false;
    }

    /**
     * An unsorted leaf with TIME_SORT doc values either keeps one TreeSet queue across consecutive
     * unsorted leaves or, after merging, replaces a plain queue with one. A sorted leaf merges the
     * previous temp queue and gets a fresh ring buffer sized to the hits still missing.
     */
    public void doSetNextReader(LeafReaderContext context) throws IOException {
        docBase = context.docBase;
        isSortedAtomicReader = true;
        LeafReader areader = context.reader();
        // The assignment inside the condition fetches the doc values; a leaf without TIME_SORT
        // goes down the sorted path.
        if (!ExtendedSortMergePolicy.isSorted(areader)
                && (this.timeNDV = areader.getNumericDocValues("TIME_SORT")) != null) {
            isSortedAtomicReader = false;
            this.timeNDV = areader.getNumericDocValues("TIME_SORT");
            // Its a unsorted reader
            if (tempDocIdQueue == null) {
                remainingHits = pageLength - finalDocIdQueue.size();
                tempDocIdQueue = new SortedNDVTimeTopDocIdQueue(remainingHits, false);
            } else if (tempDocIdQueue instanceof SortedNDVTimeTopDocIdQueue && tempDocIdQueue.size() >= remainingHits) {
                gotEnoughResultsFromUnsortedReader = true;
            } else {
                if (!(tempDocIdQueue instanceof SortedNDVTimeTopDocIdQueue)) {
                    //SortedNDVTime search can be started only if there is only sorted index in front
                    //Now. unsorted index is coming after that
                    //Therefore we should change the tempDocIdQueue
                    mergeTempQueueWithFinal();
                    remainingHits = pageLength - finalDocIdQueue.size();
                    tempDocIdQueue = new SortedNDVTimeTopDocIdQueue(remainingHits, false);
                }
            }
        } else {
            mergeTempQueueWithFinal();
        }
        // Recomputed after any merge; a TreeSet queue kept for the next unsorted leaf is not
        // merged yet, so its hits are not subtracted.
        remainingHits = pageLength - finalDocIdQueue.size();
        // Page full: forward search keeps scanning so collect can still count hits, while reverse
        // search stops the leaf by throwing, which MEIndexSearcher.collectLeaf catches before
        // moving to the next leaf.
        if (remainingHits <= 0) {
            gotRequiredHits = true;
            tempDocIdQueue = null;
            timeNDV = null;
            if (!isForwardSearch) {
                throw new CollectionTerminatedException();
            }
            return;
        }

        if (isSortedAtomicReader) {
            // reader is sorted so no need for sorted queue
            tempDocIdQueue = new TopDocIdQueue(remainingHits, false);
            timeNDV = null;
        }
    }

    /**
     * An empty queue is left in place rather than nulled; a non-empty one is copied into the final
     * queue and dropped.
     */
    private void mergeTempQueueWithFinal() {
        if (tempDocIdQueue == null || tempDocIdQueue.size() == 0) {
            return;
        }
        finalDocIdQueue.mergeData(tempDocIdQueue);
        tempDocIdQueue = null;
    }

    /**
     * Pairs the leaf-local and index-wide ids with a TIME_SORT time, read only while the current
     * leaf is unsorted; a failed read is logged and leaves time at 0.
     */
    private class DocIdHolder implements Comparable {

        private int subReaderDocId = -1;
        private int originalDocId = -1;
        private long time = 0l;

        DocIdHolder(int subReaderDocId, int originalDocId) {
            this.subReaderDocId = subReaderDocId;
            this.originalDocId = originalDocId;
            try {
                if(!isSortedAtomicReader) {
                    time = readTime(subReaderDocId);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }

        public String toString() {
            return "originalDocId:" + originalDocId + ", subReaderDocId:" + subReaderDocId + ", Time: " + time;
        }

        /**
         * Never returns 0, so the TreeSet never treats two holders as equal. On unsorted leaves it
         * orders by time, then by original id; otherwise by original id only. Example: two docs at
         * time 7 with ids 3 and 9 sort 3 first.
         */
        public int compareTo(Object anoObj) {
            DocIdHolder anotherObj = (DocIdHolder) anoObj;
            int val = 1;
            if(!isSortedAtomicReader) {
                return (time >= anotherObj.time && (time != anotherObj.time || originalDocId >= anotherObj.originalDocId)) ? val : -1;
            } else {
                if (originalDocId < anotherObj.originalDocId) {
                    val = -1;
                }
            }
            return val;
        }
    }

    /**
     * Replacement rules once the set is full: FORWARD keeps the largest times, dropping the
     * smallest when a new time is at or above the boundary; REVERSE keeps the smallest, dropping
     * the largest when a new time is below it. Each returns the new boundary, or the old one when
     * the new doc is discarded.
     */
    private enum SearchDirection {

        FORWARD {
        @Override
            long insertAndGetNewPointerTime(TreeSet<DocIdHolder> sortedResultHolder, DocIdHolder obj, long prevPointerTime) {
                if (obj.time >= prevPointerTime) {
                    sortedResultHolder.pollFirst();
                    sortedResultHolder.add(obj);
                    return sortedResultHolder.first().time;
                }
                return prevPointerTime;
            }
        },
        REVERSE {
        @Override
            long insertAndGetNewPointerTime(TreeSet<DocIdHolder> sortedResultHolder, DocIdHolder obj, long prevPointerTime) {
                if (obj.time < prevPointerTime) {
                    sortedResultHolder.pollLast();
                    sortedResultHolder.add(obj);
                    return sortedResultHolder.last().time;
                }
                return prevPointerTime;
            }
        };

        abstract long insertAndGetNewPointerTime(TreeSet<DocIdHolder> sortedResultHolder, DocIdHolder obj, long prevPointerTime);
    }

    private static final Logger LOGGER = Logger.getLogger(MEFastSearchCollector.class.getName());
}
