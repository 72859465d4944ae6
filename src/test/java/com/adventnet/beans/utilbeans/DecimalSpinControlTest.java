/*
 * Drives the spin control through its arrow buttons and records each action command it fires. Each
 * command carries the new value as text.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPanel;
import org.junit.Test;

public class DecimalSpinControlTest {

	@Test
	public void arrowsStepTheValueAndReportTheNewText() {
		DecimalSpinControl spin = new DecimalSpinControl();
		spin.setMax(10);
		spin.setStep(0.5);
		spin.setValue(1.0);
		List<String> fired = new ArrayList<>();
		spin.addActionListener(e -> fired.add(e.getActionCommand()));
		// The second child component is the panel of arrows: its first button steps up by the step
		// and its second steps down.
		JPanel arrows = (JPanel) spin.getComponent(1);
		((JButton) arrows.getComponent(0)).doClick(0);
		assertEquals(1.5, spin.getValue(), 0);
		((JButton) arrows.getComponent(1)).doClick(0);
		((JButton) arrows.getComponent(1)).doClick(0);
		// From 1.0 with a step of 0.5, up gives 1.5, then two downs give 1.0 and 0.5, each fired
		// as text.
		assertEquals(List.of("1.5", "1.0", "0.5"), fired);
	}
}
