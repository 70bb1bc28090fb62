/*
 * Declares per-cell foreground and background color access, either for one cell by row and column
 * or for arrays of rows and columns.
 */
package fre;

import java.awt.Color;

public interface ColoredCell
{
    Color getForeground(int aRow, int aCol);
    void setForeground(Color color, int aRow, int aCol);
    void setForeground(Color color, int[] rows, int[] cols);
    Color getBackground(int aRow, int aCol);
    void setBackground(Color color, int aRow, int aCol);
    void setBackground(Color color, int[] rows, int[] cols);
}
