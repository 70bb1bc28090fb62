package fre;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell with the colours and font that the table model's cell attribute gives it, where
 * the model is an AttributiveCellTableModelInterface; the table's own are used otherwise.
 */
public class AttributiveCellRenderer extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color foreground = null;
		Color background = null;
		Font font = null;
		if (table.getModel() instanceof AttributiveCellTableModelInterface)
		{
			CellAttribute cellAtt = ((AttributiveCellTableModelInterface)table.getModel()).getCellAttribute();
			if (cellAtt instanceof ColoredCell)
			{
				foreground = ((ColoredCell)cellAtt).getForeground(row, column);
				background = ((ColoredCell)cellAtt).getBackground(row, column);
			}
			if (cellAtt instanceof CellFont)
			{
				font = ((CellFont)cellAtt).getFont(row, column);
			}
		}
		// Set before the base call, which uses them for an unselected cell and the table's
		// colours where they are null.
		setForeground(foreground);
		setBackground(background);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (font != null)
		{
			setFont(font);
		}
		return this;
	}
}
