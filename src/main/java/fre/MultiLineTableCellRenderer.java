package fre;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell value on as many lines as it needs, wrapped at word boundaries, in the table's font
 * and colours. DynamicRowHeightTable measures it to size the rows.
 */
public class MultiLineTableCellRenderer extends JTextArea implements TableCellRenderer
{
	public MultiLineTableCellRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
