/*
 * Keeps per-cell spans, colours and fonts in arrays indexed [row][column]. setSize allocates all
 * of them together and must run before any other method, since the arrays start null. combine
 * writes offsets into the hidden cells and a size into the shown one, and isVisible tells them
 * apart by sign.
 */
package fre;

import java.awt.Color;
import java.awt.Font;

/**
 * Spans, colours and fonts of every cell of a table. A null colour or font means the table's own.
 */
public class DefaultCellAttribute implements CellAttribute, CellSpan, ColoredCell, CellFont
{
	// span[row][column] as returned by getSpan
	int[][][] span;
	Color[][] foreground;
	Color[][] background;
	Font[][] font;

	public void setSize(int numRows, int numColumns)
	{
		span = new int[numRows][numColumns][];
		for (int row = 0; row < numRows; row++)
		{
			for (int column = 0; column < numColumns; column++)
			{
				// Each cell starts as its own 1x1 span, so every cell is visible.
				span[row][column] = new int[] { 1, 1 };
			}
		}
		foreground = new Color[numRows][numColumns];
		background = new Color[numRows][numColumns];
		font = new Font[numRows][numColumns];
	}

	// CellSpan

	public int[] getSpan(int row, int column)
	{
		return span[row][column];
	}

	public boolean isVisible(int row, int column)
	{
		// A hidden cell has a zero or negative offset in at least one position, so it fails this
		// test.
		return span[row][column][ROW] > 0 && span[row][column][COLUMN] > 0;
	}

	public void combine(int[] rows, int[] columns)
	{
		for (int i = 0; i < rows.length; i++)
		{
			for (int j = 0; j < columns.length; j++)
			{
				// For example, combine({2,3},{0,1}) writes {-1,-1} to [3][1], pointing back to
				// [2][0].
				span[rows[i]][columns[j]] = new int[] { -i, -j };
			}
		}
		// This must follow the loop, which also wrote {0,0} to this cell; in the example [2][0]
		// becomes {2,2}.
		span[rows[0]][columns[0]] = new int[] { rows.length, columns.length };
	}

	// ColoredCell

	public Color getForeground(int row, int column)
	{
		return foreground[row][column];
	}

	public void setForeground(Color color, int row, int column)
	{
		foreground[row][column] = color;
	}

	public void setForeground(Color color, int[] rows, int[] columns)
	{
		set(foreground, color, rows, columns);
	}

	public Color getBackground(int row, int column)
	{
		return background[row][column];
	}

	public void setBackground(Color color, int row, int column)
	{
		background[row][column] = color;
	}

	public void setBackground(Color color, int[] rows, int[] columns)
	{
		set(background, color, rows, columns);
	}

	// CellFont

	public Font getFont(int row, int column)
	{
		return font[row][column];
	}

	public void setFont(Font aFont, int[] rows, int[] columns)
	{
		set(font, aFont, rows, columns);
	}

	private static void set(Object[][] cells, Object value, int[] rows, int[] columns)
	{
		for (int i = 0; i < rows.length; i++)
		{
			for (int j = 0; j < columns.length; j++)
			{
				// Sets every pairing of the given rows and columns, not only matching index pairs.
				cells[rows[i]][columns[j]] = value;
			}
		}
	}
}
