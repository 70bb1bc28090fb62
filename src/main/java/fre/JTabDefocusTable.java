package fre;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table where a plain Tab leaves the table instead of moving to the next cell.
 */
public class JTabDefocusTable extends JTable implements KeyListener
{
	/**
	 * Constructs a default <code>JTable</code> that is initialized with a default 
	 * data model, a default column model, and a default selection 
	 * model.
	 *
	 * @see		#createDefaultDataModel
	 * @see		#createDefaultColumnModel
	 * @see		#createDefaultSelectionModel
	 */
	public JTabDefocusTable() {
		// Null models make JTable create its default data, column and selection models.
		this(null, null, null);
	}

	/**
	 * Constructs a <code>JTable</code> that is initialized with 
	 * <code>dm</code> as the data model, a default column model, 
	 * and a default selection model.
	 *
	 * @param dm        the data model for the table
	 * @see		#createDefaultColumnModel
	 * @see		#createDefaultSelectionModel
	 */
	public JTabDefocusTable(TableModel dm) {
		this(dm, null, null);
	}

	/**
	 * Constructs a <code>JTable</code> that is initialized with 
	 * <code>dm</code> as the data model, <code>cm</code> 
	 * as the column model, and a default selection model.
	 *
	 * @param dm        the data model for the table
	 * @param cm        the column model for the table
	 * @see		#createDefaultSelectionModel
	 */
	public JTabDefocusTable(TableModel dm, TableColumnModel cm) {
		this(dm, cm, null);
	}

	/**
	 * Constructs a <code>JTable</code> that is initialized with 
	 * <code>dm</code> as the data model, <code>cm</code> as the
	 * column model, and <code>sm</code> as the selection model.
	 * If any of the parameters are <code>null</code> this method
	 * will initialize the table with the corresponding default model.
	 * The <code>autoCreateColumnsFromModel</code> flag is set to false
	 * if <code>cm</code> is non-null, otherwise it is set to true
	 * and the column model is populated with suitable 
	 * <code>TableColumns</code> for the columns in <code>dm</code>.
	 * 
	 * @param dm        the data model for the table
	 * @param cm        the column model for the table
	 * @param sm        the row selection model for the table
	 * @see		#createDefaultDataModel
	 * @see		#createDefaultColumnModel
	 * @see		#createDefaultSelectionModel
	 */
	public JTabDefocusTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		// Every constructor registers the table as its own key listener, so any new constructor
		// should do the same.
		super(dm, cm, sm);
	    addKeyListener(this);
	}

	/**
	 * Constructs a <code>JTable</code> with <code>numRows</code> 
	 * and <code>numColumns</code> of empty cells using 
	 * <code>DefaultTableModel</code>.  The columns will have
	 * names of the form "A", "B", "C", etc.
	 *
	 * @param numRows           the number of rows the table holds
	 * @param numColumns        the number of columns the table holds
	 * 
	 * @see javax.swing.table.DefaultTableModel
	 */
	public JTabDefocusTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	    addKeyListener(this);
	}

	/**
	 * Constructs a <code>JTable</code> to display the values in the 
	 * <code>Vector</code> of <code>Vectors</code>, <code>rowData</code>,
	 * with column names, <code>columnNames</code>.  Each <code>Vector</code>
	 * contained in <code>rowData</code> holds the values of one row.
	 *
     * @param rowData           the data for the new table
     * @param columnNames       names of each column
	 * 
	 * @see javax.swing.table.DefaultTableModel#setDataVector
	 */
	public JTabDefocusTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	    addKeyListener(this);
	}

	/**
	 * Constructs a <code>JTable</code> to display the values in 
	 * the two dimensional array, <code>rowData</code>, with column names, 
	 * <code>columnNames</code>.  <code>rowData</code> and 
	 * <code>columnNames</code> are both arrays.
	 * <code>rowData</code> is an array of arrays, so the value of
	 * the cell at row 1, column 5 can be obtained with the following code:
	 * <p>
	 * <pre> rowData[1][5]; </pre>
	 * <p>
	 * The constructor calls <code>setModel</code>
	 * to set the <code>model</code> property of the table 
	 * to a new <code>DefaultTableModel</code> instance.
	 *
	 * @see javax.swing.table.DefaultTableModel#setDataVector
	 */
	public JTabDefocusTable(final Object[][] rowData, final Object[] columnNames) {
		super(rowData, columnNames);
	    addKeyListener(this);
	}

	// keyboard section

	protected void processKeyEvent(KeyEvent e) {
		// a plain Tab is handled as Ctrl+Tab so that it moves the focus out of the table
		if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isControlDown()) {
			// Other modifiers are kept, so Shift+Tab becomes Ctrl+Shift+Tab and moves the focus
			// backwards out of the table.
			int modifiers = e.getModifiers();
			// Ctrl+Tab is one of Swing's focus traversal keys for JTable. Rewriting the event
			// here, before super.processKeyEvent, lets focus traversal act on it instead of the
			// table's own Tab binding.
			e.setModifiers(modifiers | KeyEvent.CTRL_MASK);
		}
		// Events that already have Ctrl down, and all other keys, pass through unchanged.
		super.processKeyEvent(e);
	}

	/**
	 * All three listener callbacks do nothing; the Tab handling lives only in processKeyEvent.
	 */
	public void keyPressed(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}
}
