/*
 * Tests the field built by mac() two ways: whole addresses set through setText, and single key
 * presses in its first sub-field.
 */
package com.adventnet.beans.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.junit.Test;

/** A MAC-style address field: six two-character fields of hex digits joined by ':'. */
public class NetAddressFieldTest {

	private static NetAddressField mac() {
		NetAddressField f = new NetAddressField();
		f.setSeperator(":");
		f.setDigits(2);
		// split("") yields one single-character string per digit, so each lowercase hex character
		// is a separate valid entry.
		f.setValidEntries("0123456789abcdef".split(""));
		f.setTextFields(6);
		return f;
	}

	@Test
	public void onlyValidSegmentsAreTakenAndJoined() {
		NetAddressField f = mac();
		f.setText("00:1a:2b:3c:4d:5e");
		assertEquals("00:1a:2b:3c:4d:5e", f.getText());
		// The zz segment and the three-character 5ee are both rejected, so getText still returns
		// the last valid address.
		f.setText("00:1a:2b:3c:4d:zz");
		f.setText("00:1a:2b:3c:4d:5ee");
		assertEquals("00:1a:2b:3c:4d:5e", f.getText());
	}

	@Test
	public void keysOutsideTheValidEntriesOrPastTheDigitCountAreConsumed() {
		NetAddressField f = mac();
		// The first sub-field is the first child of the field's first panel.
		JTextField field = (JTextField) ((JPanel) f.getComponent(0)).getComponent(0);
		assertFalse(type(field, 'g'));
		assertTrue(type(field, 'a'));
		field.setText("ab");
		// With two digits already present a further valid digit is refused, while backspace still
		// goes through.
		assertFalse(type(field, 'c'));
		assertTrue(type(field, '\b', KeyEvent.VK_BACK_SPACE));
	}

	private static boolean type(JTextField field, char c) {
		return type(field, c, KeyEvent.VK_UNDEFINED);
	}

	private static boolean type(JTextField field, char c, int code) {
		KeyEvent e = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, c);
		for (java.awt.event.KeyListener l : field.getKeyListeners()) l.keyPressed(e);
		// A key counts as accepted when no listener consumed it.
		return !e.isConsumed();
	}
}
