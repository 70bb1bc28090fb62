package fre;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Base of the tables whose cells show several lines of text; DynamicRowHeightTable sizes the rows.
 */
public class JTableEx_MultiLine extends JTable
{
	public JTableEx_MultiLine(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
	{
		super(dm, cm, sm);
	}

	public JTableEx_MultiLine(int numRows, int numColumns)
	{
		super(numRows, numColumns);
	}

	public JTableEx_MultiLine(Vector rowData, Vector columnNames)
	{
		super(rowData, columnNames);
	}

	public JTableEx_MultiLine(Object[][] rowData, Object[] columnNames)
	{
		super(rowData, columnNames);
	}
}
