package fre;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Edits a cell as a button labelled with the cell value. The check box given to the constructor
 * only makes a single click start editing; pressing the button ends the edit and keeps the value.
 */
public class ButtonEditor extends DefaultCellEditor
{
	JButton button = new JButton();
	String label = "";

	public ButtonEditor(JCheckBox checkBox)
	{
		super(checkBox);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button_actionPerformed(e);
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column)
	{
		label = (value == null) ? "" : value.toString();
		button.setText(label);
		return button;
	}

	public Object getCellEditorValue()
	{
		return label;
	}

	void button_actionPerformed(ActionEvent e)
	{
		stopCellEditing();
	}
}
