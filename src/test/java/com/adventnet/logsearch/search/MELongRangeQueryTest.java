/*
 * Indexes seven times as single string terms and searches them with MELongRangeQuery over bounds
 * that include both ends. The matched TIME values are collected into a sorted set. From 1999 to
 * 2500 the query keeps 1999, 2400, 2499 and 2500 and drops 1000, 2501 and 3000. From 2600 to 9000
 * it finds only 3000.
 */
package com.adventnet.logsearch.search;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.junit.Test;

/** Times kept as decimal terms are matched by value between the bounds, both ends included; an inverted range matches nothing. */
public class MELongRangeQueryTest {

	/**
	 * Runs the range with both ends included and returns the stored TIME of each hit. Up to 100
	 * hits are read, more than the seven indexed, so none are cut off.
	 */
	private static Set<String> hits(IndexSearcher s, long min, long max) throws Exception {
		Set<String> found = new TreeSet<>();
		for (ScoreDoc d : s.search(new MELongRangeQuery("TIME", min, max, true, true), 100).scoreDocs) {
			found.add(s.doc(d.doc).get("TIME"));
		}
		return found;
	}

	@Test
	public void termsBetweenTheBoundsMatch() throws Exception {
		try (Directory dir = new ByteBuffersDirectory()) {
			try (IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()))) {
				// StringField keeps each time as one unanalysed term, and it is stored so hits()
				// can read it back.
				for (String t : new String[] {"1000", "1999", "2400", "2499", "2500", "2501", "3000"}) {
					Document d = new Document();
					d.add(new StringField("TIME", t, Field.Store.YES));
					w.addDocument(d);
				}
			}
			try (DirectoryReader r = DirectoryReader.open(dir)) {
				IndexSearcher s = new IndexSearcher(r);
				assertEquals(new TreeSet<>(java.util.Arrays.asList("1999", "2400", "2499", "2500")), hits(s, 1999, 2500));
				assertEquals(new TreeSet<>(java.util.Arrays.asList("3000")), hits(s, 2600, 9000));
				// A minimum of 2500 above a maximum of 2400 matches nothing at all, rather than
				// the values between the two.
				assertEquals(0, hits(s, 2500, 2400).size());
			}
		}
	}
}
