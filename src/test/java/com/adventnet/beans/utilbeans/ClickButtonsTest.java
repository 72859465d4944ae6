package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

/** The buttons are clicked one per tick in their order, each once. */
public class ClickButtonsTest {

	@Test
	public void buttonsAreClickedInTurn() throws Exception {
		List<String> clicked = new java.util.concurrent.CopyOnWriteArrayList<>();
		JButton[] buttons = new JButton[2];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new JButton("b" + i);
			buttons[i].addActionListener(e -> clicked.add(e.getActionCommand()));
		}
		ClickButtons c = new ClickButtons();
		c.setButtons(buttons);
		c.setTimeInterval(1);
		c.startClick();
		// the first tick comes after the timer's initial 10 s, the next one interval later
		long end = System.currentTimeMillis() + 20000;
		while (clicked.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		c.timer.stop();
		assertEquals(java.util.Arrays.asList("b0", "b1"), clicked);
	}
}
