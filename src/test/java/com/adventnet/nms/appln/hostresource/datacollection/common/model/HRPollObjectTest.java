/*
 * Checks that cloning a poll rule copies its category and process objects deeply enough that the
 * copy can be edited on its own, and that an entity line added as a string is read back as a
 * number.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HRPollObjectTest {

	@Test
	public void aClonedPollRuleCanBeEditedWithoutTouchingTheOriginal() {
		HRPollObject poll = new HRPollObject();
		poll.setPollId("linux");
		HRCategoryObject cat = new HRCategoryObject();
		cat.setCategoryId("disk");
		cat.setEntityObject("root", new EntityObject("root", "disk", false));
		poll.setCategoryObject("disk", cat);
		HRProcessObject proc = new HRProcessObject();
		SearchObject s = new SearchObject();
		s.setMatchValue("sshd");
		s.setMatchCriteria(SearchObject.CONTAINS);
		proc.setSearchObject("s1", s);
		poll.setProcessObject("ps", proc);

		// The entity removal, match value change and new search object made on the copy below must
		// not reach poll.
		HRPollObject copy = (HRPollObject) poll.clone();
		copy.getCategoryObject("disk").removeEntityObject("root");
		copy.getProcessObject("ps").getSearchObject("s1").setMatchValue("httpd");
		copy.getProcessObject("ps").setSearchObject("s2", new SearchObject());

		assertNotSame(cat, copy.getCategoryObject("disk"));
		assertEquals(1, poll.getCategoryObject("disk").getAllEntityObjects().size());
		assertEquals("sshd", poll.getProcessObject("ps").getSearchObject("s1").getMatchValue());
		// The copied search object keeps its match criteria.
		assertEquals(SearchObject.CONTAINS, copy.getProcessObject("ps").getSearchObject("s1").getMatchCriteria());
		assertNull(poll.getProcessObject("ps").getSearchObject("s2"));
	}

	@Test
	public void aLineAddedByNumberIsReadBack() {
		EntityObject entity = new EntityObject("root", "disk", false);
		// "3" is stored at index 0 and read back as the int 3.
		entity.addLine("3");
		assertEquals(3, entity.getLine(0));
	}
}
