/*
 * Tests NumericTextField, DecimalTextField and IpAddressField. It covers edits made through the
 * document, the clamping applied when an action fires or text is set, and the event source the IP
 * field forwards to its listeners.
 */
package com.adventnet.beans.text;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class NumericTextFieldTest {

	@Test
	public void typedTextIsKeptNumericAndClampedOnAction() throws Exception {
		NumericTextField f = new NumericTextField();
		f.setMinValue(1);
		f.setMaxValue(100);
		List<String> fired = new ArrayList<>();
		f.addActionListener(e -> fired.add(f.getText()));
		f.getDocument().remove(0, f.getDocument().getLength());
		f.getDocument().insertString(0, "15", null);
		// The x insert is dropped, so inserting 0 at offset 2 yields 150.
		f.getDocument().insertString(2, "x", null);
		f.getDocument().insertString(2, "0", null);
		assertEquals("150", f.getText());
		f.fireActionPerformed();
		// 150 is above the maximum of 100, so the text is clamped to 100 before the listener reads
		// it.
		assertEquals(List.of("100"), fired);
		f.getDocument().remove(0, f.getDocument().getLength());
		f.getDocument().insertString(0, "-", null);
		f.fireActionPerformed();
		// A lone minus sign is not a number, so no action event reaches the listener.
		assertEquals(1, fired.size());
		f.setText("-5");
		// setText clamps as well, and -5 becomes the minimum of 1.
		assertEquals("1", f.getText());
	}

	@Test
	public void decimalFieldClampsBelowTheMinimumAndAlwaysFires() throws Exception {
		DecimalTextField f = new DecimalTextField();
		f.setMinValue(0.5);
		f.setMaxValue(2.0);
		List<String> fired = new ArrayList<>();
		f.addActionListener(e -> fired.add(f.getText()));
		f.getDocument().remove(0, f.getDocument().getLength());
		f.getDocument().insertString(0, "0.25", null);
		f.fireActionPerformed();
		// 0.25 is below the minimum of 0.5 and is raised to it before the event fires.
		assertEquals(List.of("0.5"), fired);
	}

	@Test
	public void ipAddressFieldJoinsFourClampedOctets() {
		IpAddressField ip = new IpAddressField();
		ip.setText("10.0.300.1");
		assertEquals("10.0.255.1", ip.getText());
		ip.setText("192.168.1");
		// A three-part address is ignored and the previous value is kept.
		assertEquals("10.0.255.1", ip.getText());
		List<Object> sources = new ArrayList<>();
		ip.addActionListener(e -> sources.add(e.getSource()));
		ip.actionPerformed(new java.awt.event.ActionEvent(new Object(), 0, null));
		// The event listeners get has the field as its source, not the object that raised it.
		assertEquals(List.of(ip), sources);
	}
}
