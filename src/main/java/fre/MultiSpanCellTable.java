package fre;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/**
 * A table whose model, an AttributiveCellTableModelInterface with a CellSpan attribute, can
 * combine cells: a combined cell is painted once over all the cells it covers, and a point or a
 * cell anywhere in it stands for the cell it is shown at.
 */
public class MultiSpanCellTable extends JTable
{
	public MultiSpanCellTable(TableModel model)
	{
		super(model);
		// Spans are kept by model column, so the columns stay in model order.
		getTableHeader().setReorderingAllowed(false);
	}

	public void updateUI()
	{
		super.updateUI();
		setUI(new MultiSpanCellTableUI());
	}

	/**
	 * The model's spans, or null when it has none.
	 */
	CellSpan getCellSpan()
	{
		if (getModel() instanceof AttributiveCellTableModelInterface)
		{
			CellAttribute cellAtt = ((AttributiveCellTableModelInterface)getModel()).getCellAttribute();
			if (cellAtt instanceof CellSpan)
			{
				return (CellSpan)cellAtt;
			}
		}
		return null;
	}

	/**
	 * The row and column of the cell that shows the given one: itself, or the combined cell that
	 * hides it.
	 */
	int[] getVisibleCell(CellSpan cellSpan, int row, int column)
	{
		if (!cellSpan.isVisible(row, column))
		{
			int[] n = cellSpan.getSpan(row, column);
			row += n[CellSpan.ROW];
			column += n[CellSpan.COLUMN];
		}
		return new int[] { row, column };
	}

	public Rectangle getCellRect(int row, int column, boolean includeSpacing)
	{
		CellSpan cellSpan = getCellSpan();
		if (cellSpan == null || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount())
		{
			return super.getCellRect(row, column, includeSpacing);
		}
		int[] cell = getVisibleCell(cellSpan, row, column);
		int[] n = cellSpan.getSpan(cell[CellSpan.ROW], cell[CellSpan.COLUMN]);
		Rectangle r = super.getCellRect(cell[CellSpan.ROW], cell[CellSpan.COLUMN], true);
		r = r.union(super.getCellRect(cell[CellSpan.ROW] + n[CellSpan.ROW] - 1,
			cell[CellSpan.COLUMN] + n[CellSpan.COLUMN] - 1, true));
		if (!includeSpacing)
		{
			// The same inset as JTable takes for a single cell.
			Dimension spacing = getIntercellSpacing();
			r.setBounds(r.x + spacing.width / 2, r.y + spacing.height / 2,
				r.width - spacing.width, r.height - spacing.height);
		}
		return r;
	}

	public int rowAtPoint(Point point)
	{
		return getCellAtPoint(point)[CellSpan.ROW];
	}

	public int columnAtPoint(Point point)
	{
		return getCellAtPoint(point)[CellSpan.COLUMN];
	}

	private int[] getCellAtPoint(Point point)
	{
		int row = super.rowAtPoint(point);
		int column = super.columnAtPoint(point);
		CellSpan cellSpan = getCellSpan();
		if (cellSpan == null || row < 0 || column < 0)
		{
			return new int[] { row, column };
		}
		return getVisibleCell(cellSpan, row, column);
	}

	/**
	 * Paints each visible cell once over its whole span, with grid lines only around it.
	 */
	static class MultiSpanCellTableUI extends BasicTableUI
	{
		public void paint(Graphics g, JComponent c)
		{
			Rectangle clip = g.getClipBounds();
			CellSpan cellSpan = ((MultiSpanCellTable)table).getCellSpan();
			for (int row = 0; row < table.getRowCount(); row++)
			{
				for (int column = 0; column < table.getColumnCount(); column++)
				{
					if (cellSpan == null || cellSpan.isVisible(row, column))
					{
						Rectangle cellRect = table.getCellRect(row, column, true);
						// A visible cell starts at the top of its row, so no later row
						// reaches the clip either.
						if (cellRect.y >= clip.y + clip.height)
						{
							rendererPane.removeAll();
							return;
						}
						if (cellRect.intersects(clip))
						{
							paintCell(g, cellRect, row, column);
						}
					}
				}
			}
			rendererPane.removeAll();
		}

		private void paintCell(Graphics g, Rectangle cellRect, int row, int column)
		{
			int right = cellRect.x + cellRect.width - 1;
			int bottom = cellRect.y + cellRect.height - 1;
			g.setColor(table.getGridColor());
			if (table.getShowHorizontalLines())
			{
				g.drawLine(cellRect.x, bottom, right, bottom);
			}
			if (table.getShowVerticalLines())
			{
				g.drawLine(right, cellRect.y, right, bottom);
			}

			Rectangle r = table.getCellRect(row, column, false);
			if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column)
			{
				Component editor = table.getEditorComponent();
				editor.setBounds(r);
				editor.validate();
			}
			else
			{
				Component comp = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				rendererPane.paintComponent(g, comp, table, r.x, r.y, r.width, r.height, true);
			}
		}
	}
}
