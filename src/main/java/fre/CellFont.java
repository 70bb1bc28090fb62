package fre;

import java.awt.Font;

/**
 * Per-cell fonts, addressed by row and column index; null means the table's font.
 */
public interface CellFont
{
	Font getFont(int row, int column);
	void setFont(Font font, int[] rows, int[] columns);
}
