/*
 * Builds a collapsible on-screen keyboard with five rows of buttons. When a button is pressed, it
 * looks up the current focus owner and sends it a pressed, typed and released key event. Because
 * the buttons cannot take focus, the focus owner stays the field being typed into.
 */
package com.telvelix.swing;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * On-screen keyboard that types into the focused component, as key events, so the component's key
 * listeners and actions run as for a real keyboard. Its buttons never take the focus.
 */
public class QwertyKeyPad extends JXCollapsiblePane {
	private static final String[] ROWS = { "1234567890", "QWERTYUIOP", "ASDFGHJKL@", "ZXCVBNM,.-" };

	public QwertyKeyPad() {
		getContentPane().setLayout(new GridLayout(0, 1, 2, 2));
		for (String keys : ROWS) {
			JPanel row = new JPanel(new GridLayout(1, 0, 2, 2));
			for (char c : keys.toCharArray()) {
				// Letter and symbol keys carry no key code, only a character, so they act through
				// the typed event; e.g. "Q" sends an uppercase 'Q'.
				row.add(createKey(String.valueOf(c), KeyEvent.VK_UNDEFINED, c));
			}
			getContentPane().add(row);
		}
		JPanel row = new JPanel(new GridLayout(1, 0, 2, 2));
		row.add(createKey("SPACE", KeyEvent.VK_SPACE, ' '));
		// Backspace and Enter have no character, so they act only through their key codes in the
		// pressed and released events.
		row.add(createKey("BACKSPACE", KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
		row.add(createKey("ENTER", KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		getContentPane().add(row);
	}

	private PosButton createKey(String text, int keyCode, char keyChar) {
		PosButton button = new PosButton(text);
		button.setFocusable(false);
		button.addActionListener(e -> typeKey(keyCode, keyChar));
		return button;
	}

	private void typeKey(int keyCode, char keyChar) {
		Component target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// With nothing focused, the key press is dropped.
		if (target == null) {
			return;
		}
		long when = System.currentTimeMillis();
		target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, when, 0, keyCode, keyChar));
		// A typed event is sent only for keys that have a character.
		if (keyChar != KeyEvent.CHAR_UNDEFINED) {
			target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, keyChar));
		}
		target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, when, 0, keyCode, keyChar));
	}
}
