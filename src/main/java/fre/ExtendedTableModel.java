/*
 * Extends the default table model with three additions: a per-row extra-data vector kept in step
 * with the data rows, read-only rows and columns, and sorting by one column. Sorting runs a
 * quicksort over view rows. In direct mode it swaps the data rows and their extra data; in
 * indirect mode it only permutes sortIndexes, through which getValueAt and setValueAt map each
 * view row. Every insert, remove, move or resize rebuilds sortIndexes as the identity, which drops
 * an indirect order. enableSorting wires header clicks to sortByColumn, and tableChanged re-fires
 * each event it gets to this model's own listeners.
 */
package fre;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ExtendedTableModel extends DefaultTableModel
                                implements TableModelListener
{

    // extra data, one entry for each row
    Vector extendedRowData;

    /**
     * Indexes are stored as Integer objects and matched with contains; they are not adjusted when
     * rows are inserted, moved, removed or sorted.
     */
    Vector readonlyColumns;
    Vector readonlyRows;

    /**
     * Maps view row to data row while sortIndirect is set; reallocateSortIndexes rebuilds it as
     * the identity.
     */
    int[] sortIndexes;
    /**
     * Model column last sorted by, -1 before any sort; sortAscending flips the sign of comparisons
     * in qSortCompare.
     */
    int sortColumn;
    boolean sortAscending;
    /**
     * When true, sorting permutes sortIndexes instead of moving the data rows.
     */
    boolean sortIndirect;

    private Collator collator;

    public ExtendedTableModel()
    {
        readonlyColumns = new Vector();
        readonlyRows = new Vector();

        sortIndexes = new int[0];
        sortColumn = -1;
        sortAscending = true;
        sortIndirect = false;

        // The collator strength comes from the resource bundle key; the collator orders String
        // values and the text of values of other unrecognized types.
        collator = Collator.getInstance();
        ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
        collator.setStrength(resBundle.getCollatorStrength("ExtendedTableCollatorStrength"));
    }

    /**
     * Replaces the rows and starts a fresh extra-data vector with one null entry per row, so
     * earlier extra data is dropped; newData must not be null because its size is read.
     */
    public void setDataVector(Vector newData, Vector columnNames)
    {
        super.setDataVector(newData, columnNames);

        extendedRowData = new Vector();

        int size = newData.size();
        extendedRowData.setSize(size);
        if (size > 0)
        {
            extendedRowData.set(0, null);
        }

        reallocateSortIndexes();
    }

    /**
     * Grows or truncates the extra data to match the new row count, giving new rows null extra
     * data; the vector is created here when it does not exist yet.
     */
    public void setNumRows(int newSize)
    {
        // creates new flat rows in the base object
        super.setNumRows(newSize);
        if (extendedRowData == null)
        {
            extendedRowData = new Vector();
        }
        extendedRowData.setSize(newSize);

        reallocateSortIndexes();
    }

    public void addRow(Vector rowData)
    {
        // The base addRow goes through insertRow, which adds the row's extra data.
        super.addRow(rowData);

        reallocateSortIndexes();
    }

    public void insertRow(int row, Vector rowData)
    {
        super.insertRow(row, rowData);
        // Extra data is inserted at the same raw index so both vectors stay aligned; the index is
        // not mapped through sortIndexes.
        extendedRowData.insertElementAt(null, row);

        reallocateSortIndexes();
    }

    public void moveRow(int startIndex, int endIndex, int toIndex)
    {
        if ((startIndex < 0) || (startIndex >= getRowCount()))
        {
             throw new ArrayIndexOutOfBoundsException(startIndex);
        }

        if ((endIndex < 0) || (endIndex >= getRowCount()))
        {
             throw new ArrayIndexOutOfBoundsException(endIndex);
        }

        if (startIndex > endIndex)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (startIndex <= toIndex && toIndex <= endIndex)
        {
            // destination is inside source, no movement needed
            return;
        }

        // When moving up, each row lands after the one moved before it: start 3, end 4, to 1 turns
        // rows 0-4 into 0,3,4,1,2. When moving down, the next row to move slides into startIndex
        // and each lands at the block's last place: start 0, end 1, to 2 turns rows 0-3 into
        // 2,3,0,1.
        boolean shift = (toIndex < startIndex);

        // When moving down, destIndex starts at the last place of the moved block: start 0, end 1,
        // to 2 gives 3.
        int destIndex = shift ? toIndex : toIndex + endIndex - startIndex;
        for (int i=startIndex; i<=endIndex; i++)
        {
            int srcIndex = shift ? i : startIndex;
            Object aRow = dataVector.elementAt(srcIndex);
            dataVector.removeElementAt(srcIndex);
            dataVector.insertElementAt(aRow, destIndex);

            // The extra data follows the same removal and insertion, so it stays with its row.
            Object extData = extendedRowData.elementAt(srcIndex);
            extendedRowData.remove(srcIndex);
            extendedRowData.insertElementAt(extData, destIndex);

            if (shift)
            {
                destIndex++;
            }
        }

        // All indexes here are raw data positions, and the sort mapping is reset afterward.
        reallocateSortIndexes();

        // A one-row move down by one place, or any move up by one place, touches a contiguous
        // range and fires an update for just that range: start 3, end 4, to 2 reports rows 2 to 4.
        // Any other move announces a whole-table change.
        if ((startIndex == endIndex && toIndex == startIndex + 1)
         || (toIndex == startIndex - 1))
        {
            int lowIndex = Math.min(startIndex, toIndex);
            int highIndex = Math.max(endIndex, toIndex);
            fireTableChanged(new TableModelEvent(this, lowIndex, highIndex));
        }
        else
        {
            fireTableChanged(new TableModelEvent(this));
        }
    }

    public void removeRow(int row)
    {
        super.removeRow(row);

        extendedRowData.remove(row);

        reallocateSortIndexes();
    }

    public Class getColumnClass(int c)
    {

        // The type is taken from the first non-null value of the column in view order, or is
        // Object when there is none. The comparisons cast every value in the column to this type.
        for (int row = 0; row < getRowCount(); row++)
        {
            if (getValueAt(row, c) != null)
            {
                return getValueAt(row, c).getClass();
            }
        }
        return super.getColumnClass(c);
    }

    /**
     * The row is a raw data index, not mapped through sortIndexes as getValueAt is.
     */
    public void setExtendedRowData(int row, Object data)
    {
        extendedRowData.setElementAt(data, row);
    }

    public Object getExtendedRowData(int row)
    {
        return extendedRowData.elementAt(row);
    }

    public void setColReadOnly(int col)
    {
        Integer _col = new Integer(col);
        if (!readonlyColumns.contains(_col))
        {
            readonlyColumns.add(_col);
        }
    }

    public void setRowReadOnly(int row)
    {
        Integer _row = new Integer(row);
        if (!readonlyRows.contains(_row))
        {
            readonlyRows.add(_row);
        }
    }

    /**
     * A cell is read-only when its row or its column was marked; the row is compared as passed,
     * without sort mapping.
     */
    public boolean isCellEditable(int row, int col)
    {
        Integer _col = new Integer(col);
        Integer _row = new Integer(row);

        if ((readonlyColumns.contains(_col))|| (readonlyRows.contains(_row)))
        {
            return false;
        }

        return true;
    }

    /**
     * With sortIndirect set, sortIndexes decides the data row, so after a sort view row 0 can read
     * data row 2.
     */
    public int getRow(int aRow)
    {
        if (sortIndirect)
        {
            return sortIndexes[aRow];
        }
        return aRow;
    }

    /**
     * Writes one mapping entry; the caller keeps sortIndexes a permutation, as qSortSwap does by
     * exchanging two entries.
     */
    public void setRow(int aRow, int aIndirectRow)
    {
        sortIndexes[aRow] = aIndirectRow;
    }

    /**
     * Reads and writes go through getRow, so callers see the sorted order in indirect mode.
     */
    public Object getValueAt(int aRow, int aColumn)
    {
        return super.getValueAt(getRow(aRow), aColumn);
    }

    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        super.setValueAt(aValue, getRow(aRow), aColumn);
    }

    /**
     * Builds the identity mapping; for example, three rows give 0, 1, 2.
     */
    public void reallocateSortIndexes()
    {
        int rowCount = getRowCount();
        sortIndexes = new int[rowCount];
        for (int row=0; row<rowCount; row++)
            sortIndexes[row] = row;
    }

    ///////////////////////////////////////////////////////////////
    // Comparison and swap helpers used by the quick sort.
    ///////////////////////////////////////////////////////////////

    public int compareRowsByColumn(final int row1, final int row2, final int column)
    {
        // Row arguments are data indexes, read with the base getValueAt, which skips the mapping;
        // the type still comes from getColumnClass.
        Class type = getColumnClass(column);

        Object o1 = super.getValueAt(row1, column);
        Object o2 = super.getValueAt(row2, column);

        return compareColumnData(o1, o2, type);
    }

    int compareObjectToRowData(final Object o, final int row, final int column)
    {
        Class type = getColumnClass(column);

        Object o2 = super.getValueAt(row, column);

        return compareColumnData(o, o2, type);
    }

    /**
     * Orders two values of a column as -1, 0 or 1. A null comes before a non-null value, numbers
     * compare by double value, dates by time, strings by the collator, false comes before true,
     * and anything else compares by collated toString text.
     */
    int compareColumnData(final Object o1, final Object o2, final Class type)
    {
        if (o1 == null && o2 == null)
        {
            return 0;
        }
        else if (o1 == null)
        {
            return -1;
        }
        else if (o2 == null)
        {
            return 1;
        }
        else if (type.getSuperclass() == Number.class)
        {
            // compare as double
            Number n1 = (Number)o1;
            // Only types whose direct superclass is Number take this branch, such as Integer or
            // Double.
            double d1 = n1.doubleValue();
            Number n2 = (Number) o2;
            double d2 = n2.doubleValue();
            if (d1 < d2)
            {
                return -1;
            }
            else if (d1 > d2)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        else if (type == Date.class)
        {
                // compare as long
                Date d1 = (Date)o1;
                long n1 = d1.getTime();
                Date d2 = (Date) o2;
                long n2 = d2.getTime();

                if (n1 < n2)
                {
                    return -1;
                }
                else if (n1 > n2)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
        }
        else if (type == String.class)
        {
            // compare as strings
            String s1 = (String)o1;
            String s2 = (String)o2;
            // Collator results of any magnitude are reduced to -1, 0 or 1.
            int result = collator.compare(s1, s2);
            if (result < 0)
            {
                return -1;
            }
            else if (result > 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        else if (type == Boolean.class)
        {
            // compare as boolean
            boolean b1 = (Boolean)o1;
            boolean b2 = (Boolean) o2;
            if (b1 == b2)
            {
                return 0;
            }
            else if (b1)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
        else
        {
             // compare as strings
             String s1 = o1.toString();
             String s2 = o2.toString();
             int result = collator.compare(s1, s2);
             if (result < 0)
             {
                 return -1;
             }
             else if (result > 0)
             {
                 return 1;
             }
            else
            {
                return 0;
            }
        }
    }


    public int qSortCompare(final int a, final int b)
    {
        int result = compareRowsByColumn(getRow(a),getRow(b),sortColumn);
        if (sortAscending)
        {
            result = -result;
        }
        return result;
    }

    public int qSortCompare(final int i, final Object o)
    {
        // Compares the pivot value o against view row i, mapped to its data row. Negating for
        // ascending order makes a negative result mean the row sorts before the pivot. With
        // ascending order, pivot 5 and row value 3, compareColumnData gives 1, which is negated to
        // -1, so quickSort leaves the row on the left.
        int result =  compareObjectToRowData(o,getRow(i),sortColumn);
        if (sortAscending)
        {
            result = -result;
        }
        return result;
    }

    public void qSortSwap(final int a, final int b)
    {
        // Indirect mode exchanges two mapping entries and leaves the data alone; direct mode
        // exchanges the data rows and their extra data so they stay aligned.
        if (sortIndirect)
        {
            int tmp = getRow(a);
            setRow(a,getRow(b));
            setRow(b,tmp);
        }
        else
        {
            Object objSave = dataVector.get(a);
            dataVector.set(a,dataVector.get(b));
            dataVector.set(b,objSave);

            objSave = extendedRowData.get(a);
            extendedRowData.set(a,extendedRowData.get(b));
            extendedRowData.set(b,objSave);
        }

    }
    public void sort()
    {
        // In an empty or one-row table, hi0 is not above lo0, so nothing happens.
        quickSort(0,getRowCount() - 1);
    }

    void quickSort(final int lo0, final int hi0)
    {
        int lo = lo0;
        int hi = hi0;
        Object mid;

        if (hi0 > lo0)
        {

            // The pivot is the middle view row's value, captured before any swap so that moving
            // that row does not change it.
            mid = getValueAt((lo0 + hi0) / 2,sortColumn);

            while( lo <= hi )
            {

                // The hi0 and lo0 bounds keep both scans inside the current range when no value
                // stops them.
                while(( lo < hi0 ) && ( qSortCompare(lo, mid) < 0 ))
                {
                    ++lo;
                }

                while(( hi > lo0 ) && ( qSortCompare(hi, mid) > 0 ))
                {
                    --hi;
                }

                // Values equal to the pivot are swapped as well, so both indexes keep moving and
                // the loop ends once they cross.
                if( lo <= hi )
                {
                    qSortSwap(lo, hi);
                    ++lo;
                    --hi;
                }
            }

            // After the indexes cross, lo0..hi and lo..hi0 are sorted separately.
            if( lo0 < hi )
            quickSort(lo0, hi);

            if( lo < hi0 )
            quickSort(lo, hi0 );

        }
    }

    public void sortByColumn(int column)
    {
        sortByColumn(column, true);
    }

    /**
     * The direction and column are stored before sorting because qSortCompare reads both fields.
     */
    public void sortByColumn(final int column, boolean sortAscending)
    {
        this.sortAscending = sortAscending;
        sortColumn = column;
        sort();

        // Re-fires a whole-table change so views repaint in the new order.
        tableChanged(new TableModelEvent(this));
    }

    /**
     * Only switches how getRow maps and how swaps act; sortIndexes is not rebuilt.
     */
    public void setSortIndirect(boolean bSet) {
        sortIndirect=bSet;
    }

    public int getSortColumn() {
          return sortColumn;
    }

    public boolean getSortAscending() {
        return sortAscending;
    }

    public void enableSorting(final JTable table)
    {
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        final ExtendedTableModel exModel = this;
        final MouseAdapter listMouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = tableView.getColumnModel();
                // A click beyond the last column gives -1, which the conversion keeps, so the
                // click is ignored.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if (e.getClickCount() == 1 && column != -1)
                {
                    // Clicking the current sort column reverses its direction; clicking another
                    // column sorts it ascending.
                    boolean sortAscending = true;
                    if (column == exModel.sortColumn)
                    {
                        sortAscending = !exModel.sortAscending;
                    }
                    else
                    {
                        exModel.sortColumn = column;
                    }
                    exModel.sortByColumn(column, sortAscending);
                }
            }
        };
        JTableHeader th = tableView.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

    /**
     * Forwards every received event unchanged to this model's listeners; sortByColumn also calls
     * it directly.
     */
    public void tableChanged(TableModelEvent e)
    {
        fireTableChanged(e);
    }

}
