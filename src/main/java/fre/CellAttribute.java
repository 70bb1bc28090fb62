package fre;

/**
 * Attributes kept for every cell of a table.
 */
public interface CellAttribute
{
	/**
	 * Sizes the attributes to numRows x numColumns cells, each with no attribute set.
	 */
	void setSize(int numRows, int numColumns);
}
