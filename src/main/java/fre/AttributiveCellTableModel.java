package fre;

import java.util.Vector;

/**
 * ExtendedTableModel that also keeps a CellAttribute, sized to the rows and columns of the data on
 * every setDataVector (which clears the attributes).
 */
public class AttributiveCellTableModel extends ExtendedTableModel
	implements AttributiveCellTableModelInterface
{
	// Not initialised here: the base constructor already calls setDataVector, which creates it.
	CellAttribute cellAtt;

	public void setDataVector(Vector newData, Vector columnNames)
	{
		// Sized before the data changes, because the table asks for spans while it handles the
		// change event.
		if (cellAtt == null)
		{
			cellAtt = new DefaultCellAttribute();
		}
		cellAtt.setSize(newData.size(), columnNames.size());
		super.setDataVector(newData, columnNames);
	}

	public CellAttribute getCellAttribute()
	{
		return cellAtt;
	}

	public void setCellAttribute(CellAttribute newCellAtt)
	{
		cellAtt = newCellAtt;
	}
}
