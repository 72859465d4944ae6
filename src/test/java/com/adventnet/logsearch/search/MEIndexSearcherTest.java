/*
 * Builds in-memory indexes of ten documents whose TIME_SORT is 1000 plus the document number and
 * whose SEV alternates between error and info. The index is sorted on TIME_SORT, so document ids
 * follow time. Each test runs an MEIndexSearcher with an anchor document and a direction into an
 * MEFastSearchCollector given the same anchor and direction plus a page size. It then checks the
 * page's ids, the total hit count and the first and last pointers. The last test uses an index
 * without an index sort, where times fall as ids rise.
 */
package com.adventnet.logsearch.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.junit.Test;

/**
 * Pages of a log index sorted on TIME_SORT: a forward page holds the newest hits at or before the
 * previous page's anchor document, and counts every hit; a reverse page holds the hits from the anchor on.
 */
public class MEIndexSearcherTest {

	/**
	 * Merging to one segment leaves ids 0 to docs minus 1 across the whole index, in TIME_SORT
	 * order, which is what the expected arrays assume.
	 */
	private static DirectoryReader index(Directory dir, int docs) throws Exception {
		IndexWriterConfig cfg = new IndexWriterConfig(new StandardAnalyzer());
		cfg.setIndexSort(new Sort(new SortField("TIME_SORT", SortField.Type.LONG)));
		try (IndexWriter w = new IndexWriter(dir, cfg)) {
			for (int i = 0; i < docs; i++) {
				Document d = new Document();
				long time = 1000L + i;
				d.add(new NumericDocValuesField("TIME_SORT", time));
				d.add(new StoredField("TIME", String.valueOf(time)));
				d.add(new StringField("SEV", i % 2 == 0 ? "error" : "info", Field.Store.NO));
				w.addDocument(d);
			}
			w.forceMerge(1);
		}
		return DirectoryReader.open(dir);
	}

	@Test
	public void forwardPageEndsAtThePreviousDocument() throws Exception {
		try (Directory dir = new ByteBuffersDirectory(); DirectoryReader r = index(dir, 10)) {
			// The anchor is document 6, the page size is 3 and the direction is forward, matching
			// the searcher's anchor and direction.
			MEFastSearchCollector coll = new MEFastSearchCollector(6, 3, true);
			new MEIndexSearcher(r, 6, true).search(new MatchAllDocsQuery(), coll);
			// Forward from anchor 6, the three newest hits at or before it are 4, 5 and 6,
			// returned in ascending id order. The count still covers all ten hits.
			assertArrayEquals(new Object[] {4, 5, 6}, coll.getDocIdArr());
			assertEquals(10, coll.getAbsoluteCount());
			// The pointers are the lowest and highest ids on the page.
			assertEquals(4, coll.getFirstDocPointer());
			assertEquals(6, coll.getLastDocPointer());
		}
	}

	@Test
	public void reversePageStartsAtThePreviousDocument() throws Exception {
		try (Directory dir = new ByteBuffersDirectory(); DirectoryReader r = index(dir, 10)) {
			MEFastSearchCollector coll = new MEFastSearchCollector(6, 3, false);
			new MEIndexSearcher(r, 6, false).search(new MatchAllDocsQuery(), coll);
			// Reverse from anchor 6, the page takes the anchor and the two documents after it.
			assertArrayEquals(new Object[] {6, 7, 8}, coll.getDocIdArr());
		}
	}

	@Test
	public void pageIsShortWhenFewerHitsPrecedeTheAnchor() throws Exception {
		try (Directory dir = new ByteBuffersDirectory(); DirectoryReader r = index(dir, 10)) {
			MEFastSearchCollector coll = new MEFastSearchCollector(3, 5, true);
			// Anchor 3 with room for five hits, filtered to SEV error.
			new MEIndexSearcher(r, 3, true).search(new TermQuery(new Term("SEV", "error")), coll);
			// errors are the even documents; 0 and 2 lie at or before document 3
			assertArrayEquals(new Object[] {0, 2}, coll.getDocIdArr());
			// The even ids 0, 2, 4, 6 and 8 are the five errors; all are counted though only two
			// are on the page.
			assertEquals(5, coll.getAbsoluteCount());
		}
	}

	@Test
	public void pageOfAnUnsortedIndexHoldsTheNewestTimes() throws Exception {
		try (Directory dir = new ByteBuffersDirectory()) {
			// Without an index sort, ids follow insertion order, so TIME_SORT falls from 2000 as
			// the id rises.
			try (IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()))) {
				for (int i = 0; i < 10; i++) {
					Document d = new Document();
					d.add(new NumericDocValuesField("TIME_SORT", 2000L - i));
					w.addDocument(d);
				}
			}
			try (DirectoryReader r = DirectoryReader.open(dir)) {
				MEFastSearchCollector coll = new MEFastSearchCollector(Integer.MAX_VALUE, 3, true);
				// The collector's anchor of Integer.MAX_VALUE lies above every id, so no hit is
				// cut off by it. The page comes back ordered newest time first, which here means
				// descending id.
				new MEIndexSearcher(r).search(new MatchAllDocsQuery(), coll);
				// documents 0, 1 and 2 carry the newest times, 2000, 1999 and 1998
				assertArrayEquals(new Object[] {2, 1, 0}, coll.getDocIdArr());
			}
		}
	}
}
