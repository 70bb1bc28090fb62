/*
 * Builds a two-tab Swing panel that edits IDS settings in place: one tab lists every signature
 * with a checkbox for excluding it, and the other lists addresses exempt from automatic blocking,
 * with Add, Modify, Delete and Help buttons. The IdsSignatures and IdsAutoblockExclusions objects
 * passed in are changed directly as the user edits, and refreshTable rebuilds both tables from
 * them when the panel is built or given new data. Checkbox edits come back through a table-model
 * listener, and address edits through button, double-click and Delete-key handlers. Each real
 * change sets a dirty flag that the owner reads with isDirty and resets with clearDirtyBit.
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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

//
// IDS Signature Exclusions Panel
//

class IdsExclusionsPanel extends JPanel
{
    /**
     * The references are stored before jbInit because its final refreshTable reads sigs and
     * autoblockExclusions to fill the tables.
     */
    public IdsExclusionsPanel(FreApplet freApplet,
                              IdsSignatures sigs,
                              IdsAutoblockExclusions autoblockExclusions)
    {
        this.sigs = sigs;           
        this.freApplet = freApplet;
        this.autoblockExclusions = autoblockExclusions;

        // Java Builder initializations
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            // A failure while building the UI is only printed, which leaves a partly built panel.
            e.printStackTrace();
        }
    }

    /**
     * Sets up layout, listeners and resource text; the closing refreshTable needs the columns
     * configured above it, and because it marks the panel dirty, a freshly built panel reports
     * isDirty true until clearDirtyBit is called.
     */
    private void jbInit() throws Exception  {
        this.setLayout(new GridBagLayout());

        titleLabel.setText(resBundle.getString(resBaseKey + "TitleLabel"));

        resBundle.setupButton(helpButton,"HelpButton");

        exclusionsScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

        // A zero preferred size keeps the tab contents from raising the panel's preferred size,
        // and the 1.0 weights with BOTH fill below then stretch the tabs over whatever space the
        // panel gets.
        idsTabbedPane.setPreferredSize(new Dimension(0, 0));

        signatureExclusionsPage.setLayout(new GridBagLayout());

        autoBlockExclusionsPage.setLayout(new GridBagLayout());

        // Selection changes re-enable or disable Modify and Delete through updateControls.
        autoBlockExclusionsTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    autoBlockExclusionsTable_listSelectionValueChanged(e);
                }
            }
        );

        autoBlockExclusionsTable.addMouseListener(
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    autoBlockExclusionsTable_mousePressed(e);
                }
            }
        );

        helpButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    FreUtils.launchHelpLink("IdsSigExclusions");
                }
            }
        );

        autoBlockExclusionsAddAddressButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoBlockExclusionsAddAddressButton_actionPerformed(e);
                }
            }
        );

        autoBlockExclusionsModifyAddressButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoBlockExclusionsModifyAddressButton_actionPerformed(e);
                }
            }
        );

        autoBlockExclusionsDeleteAddressButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    autoBlockExclusionsDeleteAddressButton_actionPerformed(e);
                }
            }
        );

        // The Delete key runs the same handler as the Delete button whenever the table or a
        // component inside it has focus; the handler never reads the null event.
        autoBlockExclusionsTable.registerKeyboardAction(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    autoBlockExclusionsDeleteAddressButton_actionPerformed(null);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
            WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        autoBlockExclusionsHelpButton.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    FreUtils.launchHelpLink("IdsAutoBlockExclusions");
                }
            }
        );

        this.add(idsTabbedPane,   new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        idsTabbedPane.add(signatureExclusionsPage, resBundle.getString("IdsExclusionsPanelSignatureExclusions"));
        idsTabbedPane.add(autoBlockExclusionsPage, resBundle.getString("IdsExclusionsPanelAutoblockExclusions"));

        signatureExclusionsPage.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(25, 15, 0, 10), 0, 0));
        signatureExclusionsPage.add(exclusionsScrollPane,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 10, 10, 10), 0, 0));
        signatureExclusionsPage.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
        
        buttonPanel.add(helpButton, null);

        // The signature table has two columns, the exclusion flag first and the signature name
        // second, and getRowData must build rows in this same order.
        Vector columnNames = new Vector(2);

        columnNames.add(resBundle.getString(resBaseKey + "ExcludeColumn"));
        columnNames.add(resBundle.getString(resBaseKey + "SigNameColumn"));

        exclusionsTableModel.setDataVector(new Vector(), columnNames);

        exclusionsTableModel.setColReadOnly(1);

        exclusionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // give us more vertical room
        exclusionsTable.setRowHeight(exclusionsTable.getRowHeight() * 5 / 4);

        // for aesthetics

        exclusionsTable.setShowVerticalLines(false);

        exclusionsTable.setBorder(BorderFactory.createLoweredBevelBorder());

        exclusionsTable.getTableHeader().setReorderingAllowed(false);

        // Every model change reaches exclusionsTable_tableModelChanged, including the row clears
        // and inserts done by refreshTable; the handler itself filters for edits of column 0.
        exclusionsTable.getModel().addTableModelListener(
            new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    exclusionsTable_tableModelChanged(e);
                }
            }
        );

        // Auto Block exclusions

        internetAddressesLabel.setText(resBundle.getString("IdsExclusionsPanelInternetAddresses"));

        autoBlockExclusionsTable.setBorder(BorderFactory.createLoweredBevelBorder());

        autoBlockExclusionsButtonPanel.setLayout(flowLayout5);

        resBundle.setupButton(autoBlockExclusionsAddAddressButton, "IdsExclusionsPanelAdd");

        resBundle.setupButton(autoBlockExclusionsModifyAddressButton, "IdsExclusionsPanelModify");

        resBundle.setupButton(autoBlockExclusionsDeleteAddressButton, "IdsExclusionsPanelDelete");

        resBundle.setupButton(autoBlockExclusionsHelpButton,"HelpButton");

        autoBlockExclusionsPage.add(internetAddressesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 28, 0));
        autoBlockExclusionsPage.add(autoBlockExclusionsScrollPane,   new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0, 0));
        autoBlockExclusionsPage.add(autoBlockExclusionsButtonPanel, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));

        autoBlockExclusionsButtonPanel.add(autoBlockExclusionsAddAddressButton, null);
        autoBlockExclusionsButtonPanel.add(autoBlockExclusionsModifyAddressButton, null);
        autoBlockExclusionsButtonPanel.add(autoBlockExclusionsDeleteAddressButton, null);
        autoBlockExclusionsButtonPanel.add(autoBlockExclusionsHelpButton, null);
        
        // The column names are filled in before setDataVector, which takes them as headers for the
        // initially empty address table.
        autoBlockExclusionsColumnNames[0] = resBundle.getString("IdsExclusionsPanelType");
        autoBlockExclusionsColumnNames[1] = resBundle.getString("IdsExclusionsPanelAddress");

        autoBlockExclusionsTableModel.setDataVector(autoBlockExclusionsDataTable,
                                                    autoBlockExclusionsColumnNames);

        autoBlockExclusionsTableModel.setColReadOnly(0);
        autoBlockExclusionsTableModel.setColReadOnly(1);

        // give us more vertical room
        autoBlockExclusionsTable.setRowHeight(
            autoBlockExclusionsTable.getRowHeight() * 5 / 4);

        // for aesthetics
        autoBlockExclusionsTable.setShowVerticalLines(false);

        // single selection table
        autoBlockExclusionsTable.setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        // no reordering of columns
        autoBlockExclusionsTable.getTableHeader().setReorderingAllowed(false);

        // more space between columns
        autoBlockExclusionsTable.getColumnModel().setColumnMargin(7);
        
        // Widths are applied only to the signature table.
        _setupTableColumnWidths();

        // Reset before refreshTable, which sets the flag again.
        bDirty = false;

        refreshTable();
    }

    //////////////////////////////////////////////////
    //
    //                  Public API
    //
    //////////////////////////////////////////////////

    // set the signatures and auto block exclusions for this panel

    void setData(IdsSignatures sigs, IdsAutoblockExclusions autoblockExclusions)
    {
        // Replacing the data rebuilds both tables and always leaves the panel marked dirty, even
        // if the new objects hold the same contents.
        this.autoblockExclusions = autoblockExclusions;
        this.sigs = sigs;
        refreshTable();

        bDirty = true;
    }

    void updateControls()
    {
        // Modify and Delete act on the selected row, so they are enabled only while a row is
        // selected; getSelectedRow returns -1 when none is.
        boolean enabled = (autoBlockExclusionsTable.getSelectedRow() >= 0);
        autoBlockExclusionsDeleteAddressButton.setEnabled(enabled);
        autoBlockExclusionsModifyAddressButton.setEnabled(enabled);
    }

    //////////////////////////////////////////////////
    //
    //               Private Methods
    //
    //////////////////////////////////////////////////

    // refresh the table w/current data

    void refreshTable()
    {
        // Any rebuild counts as a change for isDirty.
        bDirty = true;

        // get the cell editor out of edit mode
        if (exclusionsTable.getCellEditor() != null)
        {
            // An open checkbox editor is cancelled so that a pending value is not committed into a
            // row after the rows beneath it have been cleared and replaced.
            exclusionsTable.getCellEditor().cancelCellEditing();
        }

        exclusionsTableModel.setRowCount(0);

        // With no signatures the method returns here, which leaves the signature table empty and
        // the address table and button states as they were.
        if (sigs == null)
        {
            return;
        }

        Iterator itor = sigs.iterator();

        while (itor.hasNext())
        {
            IdsSignature sig = (IdsSignature) itor.next();
            exclusionsTableModel.addRow(getRowData(sig));
            // The signature is attached to its new last row so the change handler can map a
            // checkbox edit back to the IdsSignature object.
            exclusionsTableModel.setExtendedRowData(
                exclusionsTableModel.getRowCount() - 1,
                sig);
        }

        // sort by the signature display name
        
        exclusionsTableModel.sortByColumn(1);
        
        // The address table is rebuilt from the collection in its enumeration order; column 0 gets
        // a localized type name and column 1 the IpAddressBase itself, which the Modify and Delete
        // handlers read back.
        autoBlockExclusionsTableModel.setRowCount(0);
        
        Object[] rowData = new Object[2];
        Enumeration e = autoblockExclusions.enumAddresses();
        while (e.hasMoreElements())
        {
            IpAddressBase addr = (IpAddressBase) e.nextElement();

            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;

            autoBlockExclusionsTableModel.addRow(rowData);
        }

        // Rebuilding the rows can drop the selection, so the button states are evaluated again.
        updateControls();
    }

    // Get a row of data for a signature

    private Vector getRowData(IdsSignature sig)
    {
        // Column 0 takes the exclusion flag as a Boolean and column 1 the display name, which
        // refreshTable sorts by.
        Vector rowData = new Vector(2);

        rowData.add(new Boolean(sig.isExcluded()));

        rowData.add(sig.getDisplayName());

        return rowData;
    }

    private String
    getAddrTypeString(IpAddressBase addr)
    {
        switch (addr.getType())
        {
            case IpAddressBase.IPADDRTYPE_HOST:
            {
                return resBundle.getString("IdsExclusionsPanelSingleAddress");
            }

            case IpAddressBase.IPADDRTYPE_NETWORK:
            {
                return resBundle.getString("IdsExclusionsPanelNetworkAddress");
            }

            case IpAddressBase.IPADDRTYPE_RANGE:
            {
                return resBundle.getString("IdsExclusionsPanelAddressRange");
            }

            case IpAddressBase.IPADDRTYPE_DOMAIN:
            {
                return resBundle.getString("IdsExclusionsPanelDomainName");
            }

            default:
            {
                // An unknown address type gets an empty label instead of failing.
                return "";
            }
        }
    }

    final void exclusionsTable_tableModelChanged(TableModelEvent e)
    {
        // Row inserts and deletions from refreshTable report all columns
        // (TableModelEvent.ALL_COLUMNS, which is -1), so only edits of the checkbox column pass
        // this check.
        if (e.getColumn() != 0)
        {
            return;
        }

        // For example, ticking the box in row 3 fires an update whose first row is 3.
        int row = e.getFirstRow();

        boolean bExclude = ((Boolean) exclusionsTableModel.getValueAt(row, 0)).booleanValue();

        IdsSignature sig = (IdsSignature) exclusionsTableModel.getExtendedRowData(row);

        // The dirty flag is set only when the checkbox really differs from the signature, so an
        // event that repeats the current value leaves it untouched.
        if (bExclude != sig.isExcluded())
        {
            sig.setExcluded(bExclude);

            bDirty = true;
        }
    }

    public void
    autoBlockExclusionsTable_listSelectionValueChanged(ListSelectionEvent e)
    {
        updateControls();
    }

    final void
    autoBlockExclusionsTable_mousePressed(MouseEvent event)
    {
        // A press with a click count of 2 or more opens the Modify dialog for the currently
        // selected row; a single click only changes the selection.
        if (event.getClickCount() > 1)
        {
            autoBlockExclusionsModifyAddressButton_actionPerformed(null);
        }
    }

    void
    autoBlockExclusionsAddAddressButton_actionPerformed(ActionEvent e)
    {
        AddAddressDialog dlg = new AddAddressDialog(null, 
                                                    freApplet.mainFrame, 
                                                    "IdsExclusionsAddComputer");

        // The new entry is added only when getResult reports success; otherwise nothing changes.
        if (dlg.getResult())
        {
            IpAddressBase addr = dlg.getAddressObj();

            Object[] rowData = new Object[2];

            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;

            // The row goes into both the table and the collection, which keeps their lengths
            // equal, and is then selected, so the selection listener enables Modify and Delete.
            autoBlockExclusionsTableModel.addRow(rowData);

            autoblockExclusions.addAddress(addr);

            int idx = autoBlockExclusionsTableModel.getRowCount() - 1;

            autoBlockExclusionsTable.getSelectionModel().
                setSelectionInterval(idx, idx);

            bDirty = true;
        }
    }

    void
    autoBlockExclusionsModifyAddressButton_actionPerformed(ActionEvent e)
    {
        int idx = autoBlockExclusionsTable.getSelectedRow();

        if (idx < 0)
        {
            return;
        }

        // Column 1 holds the address object that refreshTable or the add handler put there, and
        // that object is what removeAddress is given.
        IpAddressBase addr =
            (IpAddressBase) autoBlockExclusionsTableModel.getValueAt(idx, 1);

        AddAddressDialog dlg = new AddAddressDialog(addr, 
                                                    freApplet.mainFrame,
                                                    "IdsExclusionsEditComputer");

        if (dlg.getResult())
        {
            // The old row and the old address are removed before the edited one comes in. The new
            // row is inserted at the same index, but addAddress appends, so with rows A, B, C,
            // editing B to B2 leaves the table as A, B2, C and the collection as A, C, B2 until
            // the next refresh.
            autoBlockExclusionsTableModel.removeRow(idx);

            autoblockExclusions.removeAddress(addr);

            addr = dlg.getAddressObj();

            Object[] rowData = new Object[2];

            rowData[0] = getAddrTypeString(addr);
            rowData[1] = addr;

            autoBlockExclusionsTableModel.insertRow(idx, rowData);

            autoBlockExclusionsTable.getSelectionModel().
                setSelectionInterval(idx, idx);

            autoblockExclusions.addAddress(addr);

            bDirty = true;
        }
    }

    void
    autoBlockExclusionsDeleteAddressButton_actionPerformed(ActionEvent e)
    {
        int idx = autoBlockExclusionsTable.getSelectedRow();

        if (idx < 0)
        {
            return;
        }

        IpAddressBase addr =
            (IpAddressBase) autoBlockExclusionsTableModel.getValueAt(idx, 1);

        // The address is taken out of the collection using the object from the row, and only then
        // is the row removed from the table.
        autoblockExclusions.removeAddress(addr);

        autoBlockExclusionsTableModel.removeRow(idx);

        // The selection moves to the row that took the deleted row's place, or to the new last
        // row: deleting row 2 of 3 selects min(2, 1) = 1. Removing the only row gives min(0, -1) =
        // -1, so no row is left to select.
        int newSelectIdx = 
            Math.min(idx, autoBlockExclusionsTableModel.getRowCount() - 1);
        
        autoBlockExclusionsTable.getSelectionModel().
            setSelectionInterval(newSelectIdx, newSelectIdx);

        updateControls();

        bDirty = true;
    }

  private void
  _setupTableColumnWidths()
  {
    // Only the two signature columns are sized; each reads its width from a resource key made of
    // resBaseKey plus a column suffix, e.g. "IdsExclusionsPanelExcludeColumn" for column 0.
    for (int colNum = 0; colNum < 2; colNum++)
    {
      TableColumn column = exclusionsTable.getColumnModel().getColumn(colNum);
      
      String resName = resBaseKey;
      
      switch (colNum)
      {
        case 0:
          resName += "ExcludeColumn";
          break;
        case 1:
          resName += "SigNameColumn";
          break;
      }
      
      resBundle.setupTableColumnWidth(column, resName);
    }
  }

  public void clearDirtyBit() {
    // Resets the flag that each edit, data replacement and refresh sets.
    bDirty = false;
  }

  public boolean isDirty() {
    return bDirty;
  }

  //////////////////////////////////////////////////
  //
  //                   Data
  //
  //////////////////////////////////////////////////

  private JTabbedPane idsTabbedPane = new JTabbedPane();
  private JPanel signatureExclusionsPage = new JPanel();
  private JLabel internetAddressesLabel = new JLabel();
  /**
   * The table starts empty; rows are added by refreshTable and by the add and modify handlers.
   */
  private Object[][] autoBlockExclusionsDataTable = new Object[][]{ };
  private String[] autoBlockExclusionsColumnNames = new String[2];
  private ExtendedTableModel autoBlockExclusionsTableModel = new ExtendedTableModel();
  private JTabDefocusTable autoBlockExclusionsTable = new JTabDefocusTable(autoBlockExclusionsTableModel);

  private JScrollPane autoBlockExclusionsScrollPane = new JScrollPaneEx(autoBlockExclusionsTable);

  private JPanel autoBlockExclusionsButtonPanel = new JPanel();

  private FlowLayout flowLayout5 = new FlowLayout();

  private JButton autoBlockExclusionsAddAddressButton = new JButton();
  private JButton autoBlockExclusionsModifyAddressButton = new JButton();
  private JButton autoBlockExclusionsDeleteAddressButton = new JButton();
  private JButton autoBlockExclusionsHelpButton = new JButton();

  private JPanel autoBlockExclusionsPage = new JPanel();

  private JLabel titleLabel = new JLabel();

  private JPanel buttonPanel = new JPanel();

  private JButton helpButton = new JButton();

  private ExtendedTableModel exclusionsTableModel = new ExtendedTableModel();

  private JTabDefocusTable exclusionsTable = 
    new JTabDefocusTable(exclusionsTableModel);

  private JScrollPane  exclusionsScrollPane = new JScrollPaneEx(exclusionsTable);

  /**
   * Set by refreshTable, setData and each real edit; cleared only in jbInit before its refresh and
   * by clearDirtyBit.
   */
  private boolean bDirty;

  /**
   * These are the caller's own objects, so edits made here change them directly.
   */
  private IdsSignatures sigs;
  private IdsAutoblockExclusions autoblockExclusions;
  private FreApplet freApplet;

  /**
   * Shared helper for localized texts, button setup and column widths.
   */
  private static ResourceBundleHelper resBundle = 
    ResourceBundleHelper.getInstance();

  /**
   * Prefix for the signature-tab resource keys, e.g. resBaseKey + "TitleLabel".
   */
  private static final String resBaseKey = "IdsExclusionsPanel";
}
