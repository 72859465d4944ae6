package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A set time shows in 12-hour form, and the running clock carries a second into minute, hour and AM/PM. */
public class TimeTest {

	/** The shown time, read on the event thread that the clock's timer writes it on. */
	private static String shown(Time t) throws Exception {
		AtomicReference<String> s = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> s.set(t.getTimeAsString()));
		return s.get();
	}

	@Test
	public void runningClockCarriesIntoTheNextDay() throws Exception {
		Time t = new Time();
		t.setTime(new GregorianCalendar(2024, 0, 1, 23, 59, 59).getTimeInMillis());
		assertEquals("11:59:59 PM", shown(t));
		t.setStartTimer(true);
		long end = System.currentTimeMillis() + 5000;
		while (shown(t).equals("11:59:59 PM") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> t.setStartTimer(false));
		assertEquals("12:0:0 AM", shown(t));
	}
}
