package fre;

/**
 * Interface for retrieving and setting cell attributes on tables.
 */
public interface AttributiveCellTableModelInterface
{
	/**
	 * Returns the cell attributes
	 */
	CellAttribute getCellAttribute();

	/**
	 * Sets the cell attribute to use on the table.
	 */
	void setCellAttribute(CellAttribute cellAttribute);
}
