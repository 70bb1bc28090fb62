/*
 * A Swing panel that shows two editable address lists as the two tabs of a tabbed pane and keeps
 * an FWZones object in step with every accepted change. Each table row holds a localized type
 * label in column 0 and the IpAddressBase object itself in column 1, and the handlers read column
 * 1 back with a cast, so rows must keep that shape. Add and edit open an AddAddressDialog. They
 * check the result against every row of the other tab with IpAddressBase.isAddressConflict, asking
 * for confirmation on each conflict, and then update both the table model and FWZones under the
 * zone name "NISTrusted" or "NISRestricted". Selection listeners call updateControls, and a dirty
 * flag records changes for callers of isDirty and clearDirtyBit.
 */
package fre;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for defining the trusted and restricted zones
 */
public class ZonePanel extends JPanel {
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    JLabel jLabel5 = new JLabel();
    JTabbedPane jTabbedPane2 = new JTabbedPane();
    JPanel trustedZonePage = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    JPanel restrictedZonePage = new JPanel();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    /**
     * Empty starting data: setDataVector gets zero rows with the column names, and real rows
     * arrive later through setZoneData.
     */
    Object[][] trustedZoneDataTable = new Object[0][];
    Object[][] restrictedZoneDataTable = new Object[0][];
    /**
     * Filled from the resource bundle in the constructor before either model's setDataVector call,
     * so both tables share the same two localized headers.
     */
    String[] zoneColumnNames = new String[2];
    /**
     * Both columns of each model are passed to setColReadOnly in the constructor, so changes go
     * through the dialogs rather than cell editing.
     */
    ExtendedTableModel trustedZoneTableModel = new ExtendedTableModel();
    ExtendedTableModel restrictedZoneTableModel = new ExtendedTableModel();
    /**
     * Each table is wrapped in its own JScrollPaneEx below, and the scroll panes, not the bare
     * tables, are what the tab pages lay out.
     */
    JTabDefocusTable trustedZoneTable = new JTabDefocusTable(
            trustedZoneTableModel);
    JTabDefocusTable restrictedZoneTable =
            new JTabDefocusTable(restrictedZoneTableModel);
    JScrollPane trustedZoneScrollPane = new JScrollPaneEx(trustedZoneTable);
    JScrollPane restrictedZoneScrollPane =
            new JScrollPaneEx(restrictedZoneTable);
    JLabel jLabel7 = new JLabel();
    JPanel trustedZoneButtonPanel = new JPanel();
    FlowLayout flowLayout5 = new FlowLayout();
    JButton trustedZoneAddAddressButton = new JButton();
    JButton trustedZoneModifyAddressButton = new JButton();
    JButton trustedZoneDeleteAddressButton = new JButton();
    JButton trustedZoneHelpButton = new JButton();
    JLabel jLabel8 = new JLabel();
    JPanel restrictedZoneButtonPanel = new JPanel();
    FlowLayout flowLayout6 = new FlowLayout();
    JButton restrictedZoneAddAddressButton = new JButton();
    JButton restrictedZoneModifyAddressButton = new JButton();
    JButton restrictedZoneDeleteAddressButton = new JButton();
    JButton restrictedZoneHelpButton = new JButton();
    /**
     * Zone store that mirrors the two tables. setZoneData assigns it, and the add, edit and delete
     * handlers call addAddress and removeAddress on it.
     */
    FWZones fwZones;
    /**
     * Its mainFrame is the parent window for the add/edit dialogs and the conflict confirmations.
     */
    FreApplet freApplet;
    /**
     * Set to true by setZoneData, clear and every completed add, edit or delete. The constructor
     * resets it to false after the initial fill, so loading is not counted as a change.
     */
    private boolean bDirty;

    private static final String resBaseKey = "ZonePanel";
    /**
     * Supplies every label, tab title, button setup and message format used here.
     */
    private ResourceBundleHelper resBundle =
            ResourceBundleHelper.getInstance();

    /**
     * Builds the layout, wires the listeners and configures both tables before loading fwZones.
     * setZoneData must run after setDataVector so the models already have their two columns when
     * rows are added.
     */
    public ZonePanel(FreApplet freApplet, FWZones fwZones) {
        this.freApplet = freApplet;

        setLayout(gridBagLayout4);
        trustedZonePage.setLayout(gridBagLayout6);
        restrictedZonePage.setLayout(gridBagLayout7);
        // A zero preferred size together with weight 1.0 and fill BOTH below lets the
        // GridBagLayout size the tabbed pane from the space the panel gets rather than from the
        // tables' contents.
        jTabbedPane2.setPreferredSize(new Dimension(0, 0));
        jLabel7.setText(resBundle.getString("ZonePanelInternetAddresses"));
        trustedZoneTable.setBorder(
                BorderFactory.createLoweredBevelBorder());
        trustedZoneButtonPanel.setLayout(flowLayout5);
        resBundle.setupButton(trustedZoneAddAddressButton, "ZonePanelAdd");
        resBundle.setupButton(trustedZoneModifyAddressButton,
                "ZonePanelEdit");
        resBundle.setupButton(trustedZoneDeleteAddressButton,
                "ZonePanelDelete");
        resBundle.setupButton(trustedZoneHelpButton, "HelpButton");
        jLabel8.setText(resBundle.getString("ZonePanelInternetAddresses"));
        restrictedZoneTable.setBorder(BorderFactory.createLoweredBevelBorder());
        restrictedZoneButtonPanel.setLayout(flowLayout6);
        resBundle.setupButton(restrictedZoneAddAddressButton,
                "ZonePanelAdd");
        resBundle.setupButton(restrictedZoneModifyAddressButton,
                "ZonePanelEdit");
        resBundle.setupButton(restrictedZoneDeleteAddressButton,
                "ZonePanelDelete");
        resBundle.setupButton(restrictedZoneHelpButton, "HelpButton");

        // Row 0 holds a label, and row 1 holds the tabbed pane spanning 5x5 cells; only the tabbed
        // pane has weight, so it takes all extra space.
        add(jLabel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 15, 0, 21), 0, 0));
        add(jTabbedPane2, new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        jTabbedPane2.add(trustedZonePage, resBundle.getString("ZonePanelTrustedZone"));
        // Each tab page uses the same grid: label at row 0 with 28 pixels of extra width, scroll
        // pane spanning rows 1 to 5 with full weight, and the button row at 6 stretched
        // horizontally only.
        trustedZonePage.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 28, 0));
        trustedZonePage.add(trustedZoneScrollPane, new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0, 0));
        trustedZonePage.add(trustedZoneButtonPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));
        trustedZoneButtonPanel.add(trustedZoneAddAddressButton, null);
        trustedZoneButtonPanel.add(trustedZoneModifyAddressButton, null);
        trustedZoneButtonPanel.add(trustedZoneDeleteAddressButton, null);
        trustedZoneButtonPanel.add(trustedZoneHelpButton, null);
        jTabbedPane2.add(restrictedZonePage, resBundle.getString("ZonePanelRestrictedZone"));
        restrictedZonePage.add(jLabel8, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 28, 0));
        restrictedZonePage.add(restrictedZoneScrollPane, new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0, 0));
        restrictedZonePage.add(restrictedZoneButtonPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));
        restrictedZoneButtonPanel.add(restrictedZoneAddAddressButton, null);
        restrictedZoneButtonPanel.add(restrictedZoneModifyAddressButton, null);
        restrictedZoneButtonPanel.add(restrictedZoneDeleteAddressButton, null);
        restrictedZoneButtonPanel.add(restrictedZoneHelpButton, null);

        // The trusted tab is the one shown first.
        jTabbedPane2.setSelectedComponent(trustedZonePage);

        // Every button listener just forwards to a named handler method, so keyboard, double-click
        // and button paths share one implementation.
        trustedZoneAddAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trustedZoneAddAddressButton_actionPerformed(e);
            }
        });
        restrictedZoneAddAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restrictedZoneAddAddressButton_actionPerformed(e);
            }
        });
        restrictedZoneModifyAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restrictedZoneModifyAddressButton_actionPerformed(e);
            }
        });
        restrictedZoneDeleteAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restrictedZoneDeleteAddressButton_actionPerformed(e);
            }
        });
        // The Delete key fires while the table or a component inside it has focus. It passes a
        // null event, which the delete handler never reads, and the handler returns at once when
        // no row is selected.
        restrictedZoneTable.registerKeyboardAction(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                restrictedZoneDeleteAddressButton_actionPerformed(null);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Help buttons only open a help topic and touch neither the table nor fwZones.
        restrictedZoneHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FreUtils.launchHelpLink("RestrictedZone");
            }
        });
        trustedZoneModifyAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trustedZoneModifyAddressButton_actionPerformed(e);
            }
        });
        trustedZoneDeleteAddressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trustedZoneDeleteAddressButton_actionPerformed(e);
            }
        });
        trustedZoneTable.registerKeyboardAction(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                trustedZoneDeleteAddressButton_actionPerformed(null);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        trustedZoneHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FreUtils.launchHelpLink("TrustedZone");
            }
        });
        // Selection changes, including ones made by the handlers themselves, re-run updateControls
        // so edit and delete follow the selection.
        trustedZoneTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                trustedZoneTable_listSelectionValueChanged(e);
            }
        });
        // A second press within a click sequence (getClickCount above 1) opens the edit dialog for
        // the selected row.
        trustedZoneTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                trustedZoneTable_mousePressed(e);
            }
        });
        restrictedZoneTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                restrictedZoneTable_listSelectionValueChanged(e);
            }
        });
        restrictedZoneTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                restrictedZoneTable_mousePressed(e);
            }
        });

        // Column 0 shows the address type label and column 1 shows the address object.
        zoneColumnNames[0] = resBundle.getString("ZonePanelType");
        zoneColumnNames[1] = resBundle.getString("ZonePanelAddress");

        trustedZoneTableModel.setDataVector(trustedZoneDataTable, zoneColumnNames);
        trustedZoneTableModel.setColReadOnly(0);
        trustedZoneTableModel.setColReadOnly(1);
        // Integer arithmetic raises the row height by a quarter, rounding down; for example, 16
        // becomes 16*5/4 = 20.
        trustedZoneTable.setRowHeight(trustedZoneTable.getRowHeight() * 5 / 4);
        trustedZoneTable.setShowVerticalLines(false);
        // Single selection means getSelectedRow identifies the one row that edit and delete act
        // on.
        trustedZoneTable.setSelectionMode(
                javax.swing.ListSelectionModel.SINGLE_SELECTION);
        trustedZoneTable.getTableHeader().setReorderingAllowed(false);
        // Seven pixels of spacing between cells, used because vertical grid lines are turned off.
        trustedZoneTable.getColumnModel().setColumnMargin(7);

        restrictedZoneTableModel.setDataVector(restrictedZoneDataTable, zoneColumnNames);
        restrictedZoneTableModel.setColReadOnly(0);
        restrictedZoneTableModel.setColReadOnly(1);
        // The restricted table gets exactly the same settings as the trusted one.
        restrictedZoneTable.setRowHeight(restrictedZoneTable.getRowHeight() * 5 / 4);
        restrictedZoneTable.setShowVerticalLines(false);
        restrictedZoneTable.setSelectionMode(
                javax.swing.ListSelectionModel.SINGLE_SELECTION);
        restrictedZoneTable.getTableHeader().setReorderingAllowed(false);
        restrictedZoneTable.getColumnModel().setColumnMargin(7);

        // Also sets the fwZones field and fills both tables from it, once they have their columns.
        setZoneData(fwZones);

        // Cancels the dirty flag that setZoneData just set, so a freshly built panel reports no
        // changes.
        bDirty = false;

        // Neither table has a selection yet after the fill, so edit and delete start disabled on
        // both tabs.
        updateControls();
    }

    /**
     * Enables edit and delete on a tab only when that tab's table has a selected row;
     * getSelectedRow returns -1 when none is selected. The two tabs are evaluated independently.
     */
    void updateControls() {
        boolean enabled = restrictedZoneTable.getSelectedRow() >= 0;
        restrictedZoneDeleteAddressButton.setEnabled(enabled);
        restrictedZoneModifyAddressButton.setEnabled(enabled);
        enabled = trustedZoneTable.getSelectedRow() >= 0;
        trustedZoneDeleteAddressButton.setEnabled(enabled);
        trustedZoneModifyAddressButton.setEnabled(enabled);
    }

    /**
     * Counts table rows, not FWZones entries, and is true when either tab has at least one row.
     */
    public boolean hasData() {
        return (trustedZoneTableModel.getRowCount() +
                restrictedZoneTableModel.getRowCount()) > 0;
    }

    /**
     * Maps the address type constant to a localized label for column 0 and for conflict messages.
     * An unrecognized type falls out of the switch and yields an empty string, so such a row still
     * appears with a blank type column.
     */
    String getAddrTypeString(IpAddressBase addr) {

        switch( addr.getType() ) {
            case IpAddressBase.IPADDRTYPE_HOST:
                return resBundle.getString("ZonePanelSingleAddress");

            case IpAddressBase.IPADDRTYPE_RANGE:
                return resBundle.getString("ZonePanelAddressRange");

            case IpAddressBase.IPADDRTYPE_NETWORK:
                return resBundle.getString("ZonePanelNetworkAddress");

            case IpAddressBase.IPADDRTYPE_DOMAIN:
                return resBundle.getString("ZonePanelDomainName");
            default:
        }
        return "";
    }

    /** Fill both zone tables from the given zones */
    void setZoneData(FWZones fwZones) {
        bDirty = true;
        this.fwZones = fwZones;

        // set data in trusted zone

        while( trustedZoneTableModel.getRowCount() > 0 )
            trustedZoneTableModel.removeRow(0);

        // Elements are cast to IpAddressBase, and an element of another type would throw
        // ClassCastException partway through the fill.
        Enumeration e = fwZones.enumAddresses("NISTrusted");
        while(e.hasMoreElements()) {
            // add each item
            Object[] rowData = new Object[2];
            IpAddressBase addr = (IpAddressBase) e.nextElement();
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            trustedZoneTableModel.addRow(rowData);
        }

        // repeat for restricted zone
        while( restrictedZoneTableModel.getRowCount() > 0 )
            restrictedZoneTableModel.removeRow(0);

        // The enumeration variable is reused for the second zone once the first one is exhausted.
        e = fwZones.enumAddresses("NISRestricted");
        while(e.hasMoreElements()) {
            IpAddressBase addr = (IpAddressBase) e.nextElement();
            Object rowData[] = new Object[2];
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            restrictedZoneTableModel.addRow(rowData);
        }

    }

    // trusted zone handlers

    void trustedZoneAddAddressButton_actionPerformed(ActionEvent e) {

        // A null address opens the dialog for a new entry. Nothing changes unless getResult
        // returns true.
        AddAddressDialog dlg = new AddAddressDialog(null, freApplet.mainFrame,
                "TrustedZoneAddComputer");
        if( dlg.getResult() ) {

            // check for potential conflicts in the restricted zone
            IpAddressBase addr = dlg.getAddressObj();
            // Each restricted row that conflicts produces its own prompt. NO returns before the
            // table or fwZones is touched, and any other answer, including closing the dialog
            // (CLOSED_OPTION), moves on to the next row. Two conflicts mean two prompts.
            for(int i = 0; i < restrictedZoneTableModel.getRowCount(); i++) {
                IpAddressBase addr2 = (IpAddressBase)
                        restrictedZoneTableModel.getValueAt(i, 1);
                if( IpAddressBase.isAddressConflict(addr, addr2) ) {
                    // conflict
                    MessageFormat msgFmt =
                            new MessageFormat(resBundle.getString("ZonePanelAddAddressConflictFormat"));
                    // Arguments for the format pattern: {0} is the conflicting entry's type label,
                    // {1} its address text and {2} the name of the zone it lives in.
                    Object[] msgArgs = {getAddrTypeString(addr2),
                                        addr2.toString(),
                                        resBundle.getString("ZonePanelRestrictedZone")
                    };
                    int option = JOptionPane.showConfirmDialog(freApplet.mainFrame,
                            msgFmt.format(msgArgs),
                            resBundle.getString("ZonePanelAddressConflict"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    if( option == JOptionPane.NO_OPTION )
                        return;
                }
            }

            Object[] rowData = new Object[2];
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            // The table row and the fwZones entry are added together, so the table keeps mirroring
            // the zone store.
            trustedZoneTableModel.addRow(rowData);
            fwZones.addAddress("NISTrusted", addr);

            // and select it
            int idx = trustedZoneTableModel.getRowCount() -1;
            // The new row is at the end. For example, with 3 rows before the add, the count is 4
            // and idx is 3. Selecting it fires the selection listener, which enables edit and
            // delete.
            trustedZoneTable.getSelectionModel().setSelectionInterval(idx, idx);
            bDirty = true;
        }

    }


    // restricted zone handlers

    void restrictedZoneAddAddressButton_actionPerformed(ActionEvent e) {

        // Same flow as the trusted add, with the roles of the two tables swapped.
        AddAddressDialog dlg = new AddAddressDialog(null, freApplet.mainFrame,
                "RestrictedZoneAddComputer");
        if( dlg.getResult() ) {

            // check for potential conflicts in the trusted zone
            IpAddressBase addr = dlg.getAddressObj();
            // Conflicts are checked only against the trusted table, not against rows already in
            // the restricted table.
            for(int i = 0; i < trustedZoneTableModel.getRowCount(); i++) {
                IpAddressBase addr2 = (IpAddressBase)
                        trustedZoneTableModel.getValueAt(i, 1);
                if( IpAddressBase.isAddressConflict(addr, addr2) ) {
                    // conflict
                    MessageFormat msgFmt =
                            new MessageFormat(resBundle.getString("ZonePanelAddAddressConflictFormat"));
                    Object[] msgArgs = {getAddrTypeString(addr2),
                                        addr2.toString(),
                                        resBundle.getString("ZonePanelTrustedZone")
                    };
                    int option = JOptionPane.showConfirmDialog(freApplet.mainFrame,
                            msgFmt.format(msgArgs),
                            resBundle.getString("ZonePanelAddressConflict"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    if( option == JOptionPane.NO_OPTION )
                        return;
                }
            }

            Object[] rowData = new Object[2];
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            restrictedZoneTableModel.addRow(rowData);
            // Stores the accepted address under the restricted zone name, matching the row just
            // appended.
            fwZones.addAddress("NISRestricted", addr);

            // and select it
            int idx = restrictedZoneTableModel.getRowCount() -1;
            restrictedZoneTable.getSelectionModel().setSelectionInterval(idx,idx);
            bDirty = true;
        }
    }

    /**
     * Edits the selected restricted row: the dialog opens prefilled with oldAddr, and on
     * acceptance the old entry is replaced in the table and in fwZones. A double click reaches
     * this method with a null event.
     */
    void restrictedZoneModifyAddressButton_actionPerformed(ActionEvent e) {

        int idx = restrictedZoneTable.getSelectedRow();
        IpAddressBase oldAddr = (IpAddressBase)
                restrictedZoneTableModel.getValueAt(idx, 1);
        AddAddressDialog dlg = new AddAddressDialog(oldAddr, freApplet.mainFrame,
                "RestrictedZoneEditComputer");

        if( dlg.getResult() ) {
            // check for potential conflicts in the trusted zone
            IpAddressBase addr = dlg.getAddressObj();
            // Only the trusted table is checked; a NO answer leaves the old entry untouched in
            // both the table and fwZones.
            for(int i = 0; i < trustedZoneTableModel.getRowCount(); i++) {
                IpAddressBase addr2 = (IpAddressBase)
                        trustedZoneTableModel.getValueAt(i, 1);
                if( IpAddressBase.isAddressConflict(addr, addr2) ) {
                    // conflict
                    MessageFormat msgFmt =
                            new MessageFormat(resBundle.getString("ZonePanelEditAddressConflictFormat"));
                    Object[] msgArgs = {getAddrTypeString(addr2),
                                        addr2.toString(),
                                        resBundle.getString("ZonePanelTrustedZone")
                    };
                    int option = JOptionPane.showConfirmDialog(freApplet.mainFrame,
                            msgFmt.format(msgArgs),
                            resBundle.getString("ZonePanelAddressConflict"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    if( option == JOptionPane.NO_OPTION )
                        return;
                }
            }

            // delete the original and add the new one
            restrictedZoneTableModel.removeRow(idx);
            // Removes the old object from the zone store before the replacement is added.
            fwZones.removeAddress("NISRestricted", oldAddr);

            Object[] rowData = new Object[2];
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            // Inserting at the same index keeps the entry's position; for example, editing row 2
            // of 5 leaves the new value at row 2.
            restrictedZoneTableModel.insertRow(idx, rowData);
            // Reselects the replaced row so edit and delete stay enabled through the selection
            // listener.
            restrictedZoneTable.getSelectionModel().setSelectionInterval(idx, idx);

            // Adds the new address to fwZones only after the table is updated, completing the swap
            // of oldAddr for addr.
            fwZones.addAddress("NISRestricted", addr);
            bDirty = true;
        }
    }

    /**
     * Removes the selected restricted entry from fwZones and the table. With no selection it
     * returns without setting the dirty flag, which matters for the Delete key path.
     */
    void restrictedZoneDeleteAddressButton_actionPerformed(ActionEvent e) {

        int idx = restrictedZoneTable.getSelectedRow();
        if( idx < 0 )
            return;
        IpAddressBase addr = (IpAddressBase)
                restrictedZoneTableModel.getValueAt(idx, 1);

        // The address object is read from the row before the row is removed, because removeRow
        // discards it.
        fwZones.removeAddress("NISRestricted", addr);
        restrictedZoneTableModel.removeRow(idx);

        // Selects the row that moved into the gap, or the new last row. For example, deleting idx
        // 0 of 3 gives min(0, 1) = 0, and deleting idx 2 of 3 gives min(2, 1) = 1. With the last
        // remaining row deleted, the result is -1.
        int newSelectIdx = Math.min(idx, restrictedZoneTableModel.getRowCount() -1);

        restrictedZoneTable.getSelectionModel().setSelectionInterval(newSelectIdx,
                newSelectIdx);
        // Recomputes button state from whatever selection remains after the removal.
        updateControls();
        bDirty = true;
    }

    /**
     * Trusted counterpart of the restricted edit: it checks against the restricted table and
     * replaces the entry in place under "NISTrusted".
     */
    void trustedZoneModifyAddressButton_actionPerformed(ActionEvent e) {

        int idx = trustedZoneTable.getSelectedRow();
        IpAddressBase oldAddr = (IpAddressBase)
                trustedZoneTableModel.getValueAt(idx, 1);
        AddAddressDialog dlg = new AddAddressDialog(oldAddr, freApplet.mainFrame,
                "TrustedZoneEditComputer");

        if( dlg.getResult() ) {
            // check for potential conflicts in the restricted zone
            IpAddressBase addr = dlg.getAddressObj();
            // A NO answer here returns with both the table and fwZones unchanged.
            for(int i = 0; i < restrictedZoneTableModel.getRowCount(); i++) {
                IpAddressBase addr2 = (IpAddressBase)
                        restrictedZoneTableModel.getValueAt(i, 1);
                if( IpAddressBase.isAddressConflict(addr, addr2) ) {
                    // conflict
                    MessageFormat msgFmt =
                            new MessageFormat(resBundle.getString("ZonePanelEditAddressConflictFormat"));
                    Object[] msgArgs = {getAddrTypeString(addr2),
                                        addr2.toString(),
                                        resBundle.getString("ZonePanelRestrictedZone")
                    };
                    int option = JOptionPane.showConfirmDialog(freApplet.mainFrame,
                            msgFmt.format(msgArgs),
                            resBundle.getString("ZonePanelAddressConflict"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    if( option == JOptionPane.NO_OPTION )
                        return;
                }
            }

            // delete the original and add the new one

            trustedZoneTableModel.removeRow(idx);
            // Removes oldAddr from fwZones, mirroring the row removal just before it.
            fwZones.removeAddress("NISTrusted", oldAddr);

            Object[] rowData = new Object[2];
            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;
            // Puts the replacement back at the original index so row order is unchanged.
            trustedZoneTableModel.insertRow(idx, rowData);
            trustedZoneTable.getSelectionModel().setSelectionInterval(idx,idx);

            // Stores the edited address under the trusted zone name to complete the swap.
            fwZones.addAddress("NISTrusted", addr);
            bDirty = true;
        }


    }

    /**
     * Trusted counterpart of the restricted delete, reached from the Delete button or the Delete
     * key.
     */
    void trustedZoneDeleteAddressButton_actionPerformed(ActionEvent e) {

        int idx = trustedZoneTable.getSelectedRow();
        if( idx < 0 )
            return;
        IpAddressBase addr = (IpAddressBase)
                trustedZoneTableModel.getValueAt(idx, 1);

        fwZones.removeAddress("NISTrusted", addr);
        trustedZoneTableModel.removeRow(idx);

        // Same selection rule as the restricted delete: keep the index if a row slid into it,
        // otherwise step back to the new last row.
        int newSelectIdx = Math.min(idx, trustedZoneTableModel.getRowCount() -1);

        trustedZoneTable.getSelectionModel().setSelectionInterval(newSelectIdx,
                newSelectIdx);
        // Refreshes edit and delete after the selection change.
        updateControls();
        bDirty = true;
    }

    /**
     * Runs on every selection event, including ones still adjusting during a drag, which is
     * harmless because updateControls only reads the current selection.
     */
    public void trustedZoneTable_listSelectionValueChanged(ListSelectionEvent e) {
        updateControls();
    }

    /**
     * A press with click count 2 or more, including a triple click, opens the edit dialog for
     * whatever row is selected at that moment.
     */
    final void trustedZoneTable_mousePressed(MouseEvent event) {
        if (event.getClickCount() > 1) {
            trustedZoneModifyAddressButton_actionPerformed(null);
        }
    }

    public void restrictedZoneTable_listSelectionValueChanged(ListSelectionEvent e) {
        updateControls();
    }

    /**
     * Double-click edit for the restricted tab, using the same rule as the trusted table.
     */
    final void restrictedZoneTable_mousePressed(MouseEvent event) {
        if (event.getClickCount() > 1) {
            restrictedZoneModifyAddressButton_actionPerformed(null);
        }
    }

    /**
     * Empties both table models and marks the panel dirty. No fwZones method is called here, so
     * the zone store keeps its entries until setZoneData supplies a new one.
     */
    public void clear() {
        bDirty = true;
        // Removes from the last row, so no remaining rows need to shift down.
        while( trustedZoneTableModel.getRowCount() > 0 )
            trustedZoneTableModel.removeRow(
                    trustedZoneTableModel.getRowCount() -1);

        while( restrictedZoneTableModel.getRowCount() > 0 )
            restrictedZoneTableModel.removeRow(
                    restrictedZoneTableModel.getRowCount() -1);

        // Both tables are empty, so this disables edit and delete on both tabs.
        updateControls();
    }

    /**
     * Resets the change flag; the next setZoneData, clear, add, edit or delete sets it again.
     */
    public void clearDirtyBit() {
        bDirty = false;
    }

    /**
     * Reports whether anything has changed since construction or the last clearDirtyBit call.
     */
    public boolean isDirty() {
        return bDirty;
    }
}
