package fre;

import java.awt.KeyboardFocusManager;

import javax.swing.JTextArea;

/**
 * A text area where a plain Tab moves the focus to the next component and Shift+Tab to the
 * previous one, instead of being typed into the text.
 */
public class JTabDefocusTextArea extends JTextArea
{
	public JTabDefocusTextArea()
	{
		// JTextArea keeps only Ctrl+Tab for focus traversal; null falls back to the focus
		// manager's keys, which include Tab and Shift+Tab.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}
}
