/*
 * Restricts a Swing text field to digit input by giving it its own document model, and reads the
 * text back as an int.
 */
package fre;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only. An empty field has the value 0.
 */
public class WholeNumberField extends JTextField
{
	public WholeNumberField(int columns) {
		super(columns);
	}

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	public int getValue() {
		try {
			return Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	protected Document createDefaultModel() {
		return new WholeNumberDocument();
	}

	static class WholeNumberDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			// Any one non-digit refuses the whole inserted string, so pasting 12a inserts nothing
			// at all.
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isDigit(str.charAt(i))) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
