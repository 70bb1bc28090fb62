package fre;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

/**
 * Sizes each row to its tallest cell renderer, wrapping text-area cells to their column width.
 * Heights are recomputed when column margins change, when the model changes and when the table is
 * resized.
 */
class DynamicRowHeightTable extends JTableEx_MultiLine
{
    public DynamicRowHeightTable()
    {
        this(null, null, null);
    }

    public DynamicRowHeightTable(TableModel dm)
    {
        this(dm, null, null);
    }

    public DynamicRowHeightTable(TableModel dm, TableColumnModel cm)
    {
        this(dm, cm, null);
    }

    public DynamicRowHeightTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
    {
        super(dm, cm, sm);

        addResizeListener();
    }

    public DynamicRowHeightTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        addResizeListener();
    }

    public DynamicRowHeightTable(Vector rowData, Vector columnNames)
    {
        super(rowData, columnNames);
        addResizeListener();
    }

    public DynamicRowHeightTable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
        addResizeListener();
    }

    /**
     * A column width change alters where text wraps, so every row is measured again.
     */
    public void columnMarginChanged(ChangeEvent e)
    {
        super.columnMarginChanged(e);
        resizeAllRowHeights();
    }

    public void tableChanged(TableModelEvent event)
    {
        // The superclass first inserts the new rows' heights, or drops them all for a whole-table
        // change, so the rows are measured after it.
        super.tableChanged(event);

        // Header-row events signal a structure change and deletes leave nothing to measure, so
        // neither is resized here.
        if ((event.getFirstRow() != TableModelEvent.HEADER_ROW)
         && (event.getType() != TableModelEvent.DELETE))
        {

            // Whole-table events carry Integer.MAX_VALUE as the last row, so it is clamped to the
            // real last row.
            int lastRow = (event.getLastRow() >= getRowCount()) ?
               getRowCount() - 1 : event.getLastRow();
            resizeRowHeights(event.getFirstRow(), lastRow);
        }
    }

    public void resizeRowHeights(int firstRow, int lastRow)
    {

        if (FreSettings.getInstance().isDebugOutput())
		    System.out.println("-------- resizeRowHeights (" + firstRow + ", " + lastRow + ") start ----------");

        for (int row=firstRow; row<=lastRow; row++)
        {
            int numCols = this.getColumnCount();
            // Starts at 1 because JTable.setRowHeight rejects heights below 1, for example for a
            // row of empty renderers.
            int maxHeight = 1;

            for (int col=0; col<numCols; col++)
            {
                TableCellRenderer rend = getCellRenderer(row, col);
                Component rendComp = rend.getTableCellRendererComponent(this,
                                            this.getValueAt(row, col), false,
                                            false, row, col);

                int preferredHeight = 0;

                if (rendComp instanceof JTextArea || rendComp instanceof MultiLineTableCellRenderer)
                {
                    int colWidth = this.getColumnModel().getColumn(col).getWidth();
                    // Both accepted types are cast to JTextArea, so a MultiLineTableCellRenderer
                    // must be one.
                    JTextArea text = (JTextArea)rendComp;

                    // A null value is measured as the empty text that the renderer shows.
                    Object value = this.getValueAt(row, col);
                    int numLines = getNumLines((value == null) ? "" : value.toString(), rendComp, colWidth);
                    if (FreSettings.getInstance().isDebugOutput())
                {
                    System.out.println("column width: " + colWidth + " means " + numLines + " lines");
                }
                    // Measures with numLines rows, then puts the old row count back so the
                    // renderer is left as it was for other cells.
                    int oldRows = text.getRows(); 
                    // Reset the preferred height so that it is computed from the number of rows only.
                    Dimension d = text.getPreferredSize();
                    d.height = 1;
                    text.setPreferredSize(d);
                    text.setRows(numLines);

                    preferredHeight = text.getPreferredSize().height;
                    maxHeight = Math.max(maxHeight, preferredHeight);
                    text.setRows(oldRows);
                    // No need to size it to the original size, row height becomes maxHeight
                    // either way.
                }
                else
                {
                    preferredHeight = rendComp.getPreferredSize().height;
                    maxHeight = Math.max(maxHeight, preferredHeight);
                }
            }

            this.setRowHeight(row, maxHeight);
        }
    }

    public void resizeAllRowHeights()
    {
        if (getRowCount() > 0)
            resizeRowHeights(0, getRowCount()-1);
    }

    /**
     * Counts the wrapped lines of str at maxWidth in the component's font. The result is always at
     * least 1, so an empty string is one line.
     */
    public static int getNumLines(String str, Component component, int maxWidth)
    {
        FontMetrics fm = component.getFontMetrics(component.getFont());
        int numLines = 1;
        Segment s = new Segment(str.toCharArray(), 0, 0);
        s.count = s.array.length;
        TabExpander te = new MyTabExpander(fm);
        // getBreakLocation returns the number of characters before the line
        // should end taking into account the component's width (the maxWidth parameter).
        int breaks = getBreakLocation(s, fm, 0, maxWidth, te, 0);
        // Each pass moves the segment start past the characters that fit on the current line.
        while ((breaks+s.offset<s.array.length) )
        {
            s.offset += breaks;
            s.count = s.array.length - s.offset;
            numLines++;
            breaks = getBreakLocation(s, fm, 0, maxWidth, te, 0);
        }
        return numLines;
    }

    /**
     * Returns how many characters from s.offset fit on one line of width x. When the text must
     * wrap, the break moves back to just after the last whitespace, and the first character that
     * does not fit is checked too. "ab cd" with room for four characters gives 3: "ab " and then
     * "cd". Without whitespace the raw fit is kept, but never less than one character.
     */
    public static int getBreakLocation(Segment s, FontMetrics metrics,
                                     int x0, int x, TabExpander e, int startOffset)
    {
        int index = Utilities.getTabbedTextOffset(s, metrics, x0, x, e, startOffset, false);
        if (s.offset + index < s.array.length)
        {
            // Text will wrap; prefer breaking right after the last whitespace
            for (int i = s.offset + Math.min(index, s.count - 1); i >= s.offset; i--)
            {
                final char ch = s.array[i];
                if (Character.isWhitespace(ch))
                {
                    // break at whitespace
                    index = (i - s.offset) + 1;
                    return index;
                }
            }
            // no whitespace found, break at the computed offset, after at least one character
            // so that a glyph wider than the line still moves the text on
            return Math.max(index, 1);
        }
        // no need to wrap
        return index;
    }

    private static class MyTabExpander implements TabExpander
    {
        int tabSize;

        /**
         * Tab stops fall every five widths of 'm'; with 'm' 8 pixels wide, the stops are at 40, 80
         * and so on.
         */
        public MyTabExpander(FontMetrics metrics)
        {
            tabSize = 5 * metrics.charWidth('m');
        }

        /**
         * Always moves to the next stop strictly beyond x: x=45 gives 80, and x=40 also gives 80.
         */
        public float nextTabStop(float x, int tabOffset)
        {
            int ntabs = (int) x / tabSize;
            return (ntabs + 1) * tabSize;
        }
    }

    // To resize the rows after the table itself is resized.
    private void addResizeListener()
    {
        // Column widths can follow the table width, so wrapping has to be redone after a resize.
        addComponentListener(
            new ComponentAdapter() 
            { 
                 public void componentResized(ComponentEvent e) 
                 {
                     onComponentResized(e);
                 } 
            } 
        );
    }

     final void onComponentResized(ComponentEvent evt)
     {
         if (FreSettings.getInstance().isDebugOutput())
        System.out.println("componentResized to (" + evt.getComponent().getWidth() +
                           "x" + evt.getComponent().getHeight() + ")");

        resizeAllRowHeights();
     }


}
