package fre;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that lists Ale entries in a two-column table (file name, description) and adds, edits and
 * deletes them, keeping the table rows and the shared Ales object in step. bDirty records any
 * change until clearDirtyBit is called.
 */
public class AlePanel
         extends JPanel {

    // Top-level panels
    JLabel aleForLabel = new JLabel();

    JPanel aleAppPanel = new JPanel();

    // ALE Number of Entries
    JLabel numEntriesLabel = new JLabel();

    // ALE App Table
    Object[][] aleAppDataTable = new Object[0][];

    ExtendedTableModel aleAppTableModel = new ExtendedTableModel();

    JTabDefocusTable aleAppTable = new JTabDefocusTable(aleAppTableModel);

    JScrollPane aleAppScrollPane = new JScrollPaneEx(aleAppTable);

    JPanel aleAppButtonPanel = new JPanel();

    // ALE App Buttons
    JButton aleAppAddButton = new JButton();

    JButton aleAppEditButton = new JButton();

    JButton aleAppDeleteButton = new JButton();

    // Help button
    JButton helpButton = new JButton();

    // Ale List
    FreApplet freApplet;

    Ales ales = null;

    DefaultComboBoxModel groupComboBoxModel;

    private boolean bDirty;

    /**
     * Resource Bundles
     */
    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

    /**
     * Base resources
     */
    private static final String resBaseKey = "AlePanel";

    /**
     * Default constructor
     */
    public AlePanel() {
    }

    /**
     * Constructor with parameters
     */
    public AlePanel(FreApplet freApplet,
                    DefaultComboBoxModel groupComboBoxModel,
                    Ales ales) {
        this.resBundle = resBundle;
        this.freApplet = freApplet;
        this.groupComboBoxModel = groupComboBoxModel;
        this.ales = ales;
        this.setLayout(new GridBagLayout());

        // Setup Ale List Table
        String[] aleAppColumnNames = new String[2];
        aleAppColumnNames[0] = resBundle.getString("AlePanelAppTableAppColumn");
        aleAppColumnNames[1] = resBundle.getString(
                "AlePanelAppTableDescriptionColumn");

        aleAppTableModel.enableSorting(aleAppTable);
        aleAppTableModel.setDataVector(aleAppDataTable,
                                       aleAppColumnNames);

        // Set data editing restrictions
        aleAppTableModel.setColReadOnly(0);
        aleAppTableModel.setColReadOnly(1);

        // Table options
        aleAppTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Integer arithmetic. Example: a height of 16 becomes 20, and 17 becomes 21.
        aleAppTable.setRowHeight(aleAppTable.getRowHeight() * 5 / 4);
        aleAppTable.setShowVerticalLines(false);

        // Create Listener for the sorting table, and table selections
        javax.swing.ListSelectionModel rowSelMod = aleAppTable.getSelectionModel();
        rowSelMod.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                aleAppTable_listSelectionValueChanged(e);
            }
        });

        // Add mouse listener for double-clicks in table
        aleAppTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                aleAppTable_mousePressed(event);
            }
       });

        // Apply ResourceBundle to table columns
        for (int colNum = 0; colNum < 2; colNum++) {
            javax.swing.table.TableColumn column = aleAppTable.getColumnModel().
                    getColumn(colNum);
            // Builds the same keys used for the headers above. Example: column 0 gives
            // "AlePanelAppTableAppColumn".
            String resName = resBaseKey + "AppTable";
            switch (colNum) {
            case 0:
                resName = resName + "AppColumn";
                break;

            case 1:
                resName = resName + "DescriptionColumn";
                break;
            }

            resBundle.setupTableColumnWidth(column, resName);
        }
        aleAppTable.getColumnModel().setColumnMargin(7);

        // Beveled edge on table
        aleAppTable.setBorder(BorderFactory.createLoweredBevelBorder());

        // Disable user column reordering
        aleAppTable.getTableHeader().setReorderingAllowed(false);

        // Setup buttons
        resBundle.setupButton(aleAppAddButton, resBaseKey + "Add");
        resBundle.setupButton(aleAppEditButton, resBaseKey + "Edit");
        resBundle.setupButton(aleAppDeleteButton, resBaseKey + "Delete");
        resBundle.setupButton(helpButton, "HelpButton");

        // Layout data into panels
        int rowNum = 0;

        this.add(numEntriesLabel, new GridBagConstraints(0, rowNum++, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 20, 0, 0), 11, 0));

        this.add(aleAppPanel, new GridBagConstraints(0, rowNum++, 3, 1, 1.0, 1.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        aleAppPanel.setLayout(new GridBagLayout());
        // Rows inside aleAppPanel are counted separately from the outer panel. The button panel
        // sits at gridy 4, and the empty rows between take no space.
        rowNum = 1;

        aleAppScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        aleAppPanel.add(aleAppScrollPane, new GridBagConstraints(0, rowNum, 5, 1, 1.0, 0.5
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        aleAppPanel.add(aleAppButtonPanel, new GridBagConstraints(0, 4, 4, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        aleAppButtonPanel.setLayout(new FlowLayout());
        aleAppButtonPanel.add(aleAppAddButton);
        aleAppButtonPanel.add(aleAppEditButton);
        aleAppButtonPanel.add(aleAppDeleteButton);
        aleAppButtonPanel.add(helpButton);

        // Event handlers
        aleAppEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aleAppEditButton_actionPerformed(e);
            }
        });

        aleAppAddButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aleAppAddButton_actionPerformed(e);
            }
        });

        aleAppDeleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aleAppDeleteButton_actionPerformed(e);
            }
        });

        aleAppTable.registerKeyboardAction(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // The Delete key runs the same handler with a null event, which works because the
                // handler never reads its event. It fires while focus is anywhere inside the
                // table.
                aleAppDeleteButton_actionPerformed(null);
            }
        }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Help Button Functionality
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FreUtils.launchHelpLink("AlePanel");
            }
        });

        // Refresh lists
        refreshAleLists();

        // refreshAleLists marks the panel dirty, so the flag is reset here and the panel starts
        // clean after the initial load.
        bDirty = false;

        // Update number of entries label
        updateNumEntriesLabel();

        // Update Control Button states
        updateControls();

    }

    /**
     * Edit an Ale
     */
    void aleAppEditButton_actionPerformed(ActionEvent e) {
        // updateControls enables the Edit button only for exactly one selected row, but a double
        // click, such as a Ctrl double click that clears the selection, gets here with none.
        int row = aleAppTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        Ale ale = (Ale) aleAppTableModel.getExtendedRowData(row);
        AleEditDialog dlg = new AleEditDialog(freApplet.mainFrame,
                                              ale, true);
        // The dialog was given this same Ale instance, so after OK its fields are read straight
        // back into the selected row's two cells.
        if (dlg.getResult()) {
            dlg.getAle();
            // Refresh display
            aleAppTable.setValueAt(
                    ale.getFileName(),
                    row, 0);

            aleAppTable.setValueAt(
                    ale.getDescription(),
                    row, 1);

            bDirty = true;
        }
    }

    /**
     * Add a new Ale
     */
    void aleAppAddButton_actionPerformed(ActionEvent e) {
        Ale ale = new Ale();
        AleEditDialog dlg = new AleEditDialog(freApplet.mainFrame,
                                              ale, false);
        if (dlg.getResult()) {
            String strAle = ale.getFileName();
            // An Ale without a file name is dropped: it is added neither to ales nor to the table,
            // and the panel stays unchanged.
            if (strAle != null) {

                ales.addAle(ale);
                // The new row is appended at the end and not re-sorted, so the selection index
                // below is the last row. Only refreshAleLists sorts.
                aleAppTableModel.addRow(aleGetAppRowData(ale));
                // The Ale is stored alongside the row so edit and delete reach the same object
                // later.
                aleAppTableModel.setExtendedRowData(aleAppTableModel.getRowCount() -
                        1, ale);

                // Set new row selection
                int idx = aleAppTableModel.getRowCount() - 1;
                aleAppTable.getSelectionModel().setSelectionInterval(idx, idx);

                // Update number of entries label
                updateNumEntriesLabel();

                bDirty = true;
            }
        }
    }

    /**
     * Convert Ale to table row data
     */
    private Object[] aleGetAppRowData(Ale ale) {
        Object[] rowData = new Object[4];

        rowData[0] = ale.getFileName();
        rowData[1] = ale.getDescription();

        return rowData;
    }

    /**
     * Set Ales object
     */
    public void setAles(Ales ales) {
        this.ales = ales;
        refreshAleLists();
    }

    /**
     * Return true if there is any data entered for any of the ale
     */
    public boolean hasData() {
        // Counts table rows, so Ales whose file name is null, and therefore skipped by
        // refreshAleLists, do not count as data.
        return ((aleAppTableModel.getRowCount() > 0));
    }

    /**
     * Delete all data
     */
    public void clear() {
        bDirty = true;

        // Only the table is emptied. The Ales object keeps its entries.
        aleAppTableModel.setRowCount(0);

        // Update number of entries label
        updateNumEntriesLabel();

        // Update control button states
        updateControls();
    }

    /**
     * Loads the contents of each Ale List into the corresponding cell of
     * the tables.
    */
    void refreshAleLists() {
        // Every reload, including the one from setAles, marks the panel dirty.
        bDirty = true;

        // Clear the table
        aleAppTableModel.setRowCount(0);

        // Load app rule lists
        if (ales == null) {
            return;
        }

        // Iterate the Ale Iterator placing each element in a row
        Iterator itor = ales.getAleIterator();
        while (itor.hasNext()) {
            Ale ale = (Ale) itor.next();
            String strAle = ale.getFileName();
            if (strAle != null) {
                aleAppTableModel.addRow(aleGetAppRowData(ale));
                aleAppTableModel.setExtendedRowData(aleAppTableModel.getRowCount() -
                        1, ale);
            }
        }
        // Sorts by file name once after loading. Rows added later are not re-sorted.
        aleAppTableModel.sortByColumn(0, true);

        // Update number of entries label
        updateNumEntriesLabel();

        // Update control button states
        updateControls();
    }

    /**
     * Delete an app
     */
    void aleAppDeleteButton_actionPerformed(ActionEvent e) {
        int[] selectedRows = aleAppTable.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }

        // Ask user if "this" user really wants to delete this application
        String strMsg, strTitle;
        String resTextKey = resBaseKey;
        if (selectedRows.length == 1) {
            resTextKey += "VerifyAleDelete";
        } else {
            resTextKey += "VerifyAlesDelete";
        }
        strMsg = resBundle.getString(resTextKey);
        strTitle = resBundle.getString(resBaseKey + "VerifyAleDeleteTitle");

        if (JOptionPane.showConfirmDialog(this, strMsg, strTitle,
                           JOptionPane.YES_NO_OPTION) !=
            JOptionPane.YES_OPTION) {
            return;
        }

        // Process deletions from bottom of list to non-selected row below top
        int row = 0;
        // Rows are removed from the highest selected index down, so each removal leaves the lower
        // indices still to be visited valid. JTable returns the selected indices in ascending
        // order.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            row = selectedRows[i];
            // The Ale is read from the row's extended data, not from the cell text, so the object
            // removed from ales is the one shown in that row.
            Ale ale = (Ale) aleAppTableModel.getExtendedRowData(row);
            ales.removeAle(ale);

            // Update table
            aleAppTableModel.removeRow(row);
        }

        // Get new selected row, the first row that was deleted,
        // or the last row in the list,
        int newSelectIdx = Math.min(row, aleAppTableModel.getRowCount() - 1);
        aleAppTable.getSelectionModel().setSelectionInterval(newSelectIdx,
                newSelectIdx);

        // Update number of entries label
        updateNumEntriesLabel();

        // Update control button states
        updateControls();

        // Set dirty flag
        bDirty = true;
    }

    /**
    * Enable/Disable buttons based on table selections
    */
    void updateControls() {
        int selCnt = aleAppTable.getSelectedRowCount();

        aleAppEditButton.setEnabled((selCnt == 1) ? true : false);
        // Delete works on any non-empty selection, while Edit needs exactly one row.
        aleAppDeleteButton.setEnabled((selCnt >= 1) ? true : false);
    }

    /**
     * Updates the Number of Entries Label
     */
    private void updateNumEntriesLabel() {
        int numEntries = aleAppTableModel.getRowCount();

        // The entry count is argument 0 of the resource pattern.
        MessageFormat msgFmt = new MessageFormat(resBundle.getString(
                resBaseKey + "NumEntries"));
        Object[] msgArgs = {
                           new Integer(numEntries)};
        numEntriesLabel.setText(msgFmt.format(msgArgs));
    }

    /**
     * Update row interaction controls
     */
    public void aleAppTable_listSelectionValueChanged(ListSelectionEvent e) {
        updateControls();
    }

    /**
     * For actionPerformed, if it's a double click
     */
    final void aleAppTable_mousePressed(MouseEvent event) {
        // Double-clicks edit the selected entry
        if ( event.getClickCount() > 1 ) {
            java.awt.Point  p       = event.getPoint();
            aleAppTable.columnAtPoint(p);
            aleAppTable.rowAtPoint(p);
            aleAppEditButton_actionPerformed(null);
        }
    }

    public void clearDirtyBit() {
        bDirty = false;
    }

    public boolean isDirty() {
        return bDirty;
    }

}
