package fre;

/**
 * Cells combined into one larger cell, addressed by row and column index.
 */
public interface CellSpan
{
	int ROW = 0;
	int COLUMN = 1;

	/**
	 * For a visible cell, the number of rows and columns it covers. For a cell hidden under a
	 * combined cell, the offsets (zero or negative) from it back to the combined cell.
	 */
	int[] getSpan(int row, int column);

	/**
	 * False for a cell hidden under a combined cell.
	 */
	boolean isVisible(int row, int column);

	/**
	 * Combines the cells of the adjacent rows and columns into one cell, shown at rows[0],
	 * columns[0].
	 */
	void combine(int[] rows, int[] columns);
}
