/*
 * Shows the client settings as a two-column table of name and value, filled from the bundled
 * "clientsettings.xml" resource, with a read-only description of the selected row underneath.
 * setSettingsDB must run first: it parses the resource into the table model and creates the cell
 * editor that validateSave and readSettingsDB call into. readSettingsDB resets every row and then
 * overlays the values held in a settings Document. updateSettingsDB writes the model back into a
 * Document. bDirty is raised by readSettingsDB and by edits that change a value, and is cleared
 * only by clearDirtyBit.
 */
package fre;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientSettingsPanel extends JPanel
{
    // Control components
    GridBagLayout gridBagLayout12 = new GridBagLayout();
    JLabel jLabel14 = new JLabel();
    /**
     * Row data, including each row's Setting object returned by getExtendedRowData, lives in this
     * model. Column 0 holds the display name and column 1 holds the display value.
     */
    ClientSettingsTableModel clientSettingsTableModel = new ClientSettingsTableModel();
    MultiSpanCellTable clientSettingsTable = new MultiSpanCellTable(clientSettingsTableModel);
    JScrollPane clientSettingsScrollPane = new JScrollPaneEx(clientSettingsTable);
    /**
     * Shows the description of the selected row and is made read-only in the constructor.
     */
    JTextArea descText = new JTabDefocusTextArea();
    JScrollPane descScrollPane = new JScrollPaneEx(descText);
    
    /**
     * Supplies mainFrame for the reset dialog, restartData for a full reset, and the parent for
     * port validation dialogs.
     */
    FreApplet freApplet = null;
    DefaultComboBoxModel groupComboBoxModel = null;
    /**
     * Stays null until setSettingsDB succeeds. validateSave and readSettingsDB call
     * cancelCellEditing on it without a null check.
     */
    ClientSettingsTableCellEditor clientSettingsTableCelleditor = null;
    private boolean bDirty;
    /**
     * Becomes true only after the resource has been parsed without an exception.
     */
    boolean bDataPresent = false;

    // Resource bundle
    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

    // Constants
    private static final String settingsFileName = "clientsettings";
    /**
     * Name and extension are joined both for the resource lookup and for the file name shown in
     * error messages.
     */
    private static final String settingsFileNameExt = ".xml";
    private static final String resBaseKey = "ClientSettingsPanel";
    
    /**
     * Builds only the layout. Grid row 1 holds the table, which takes the vertical slack through
     * weighty 0.9. Grid row 2 holds the description, which has weight 0 and 90 pixels of internal
     * padding, so it keeps a fixed height. Grid row 3 holds the buttons. No table data is loaded
     * here.
     */
    public ClientSettingsPanel(FreApplet freApplet, DefaultComboBoxModel groupComboBoxModel) throws Exception
    {
        this.freApplet = freApplet;
        this.groupComboBoxModel = groupComboBoxModel;
        this.setLayout(gridBagLayout12);
        
        JPanel buttonPanel = new JPanel();
        JButton helpButton = new JButton();
        JButton resetButton = new JButton();
        
        // Initialize components
        resBundle.setupButton(helpButton, "HelpButton");
        // The reset button's resource key is prefixed with resBaseKey, while the help button uses
        // a shared key.
        resBundle.setupButton(resetButton, resBaseKey + "ResetButton");

        // Add listeners
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FreUtils.launchHelpLink(resBaseKey);
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetButton_ActionPerformed(e);
            }
        });

        // Set component properties
        clientSettingsTable.setBorder(BorderFactory.createLoweredBevelBorder());

        // Add components to this container
        this.add(clientSettingsScrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.9, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        this.add(descScrollPane, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 90));        
        buttonPanel.add(resetButton);
        buttonPanel.add(helpButton);
        this.add(buttonPanel, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        
        clientSettingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        clientSettingsTable.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
        clientSettingsTable.getColumnModel().setColumnMargin(7);

        clientSettingsScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        clientSettingsTable.setRowHeight(resBundle.getInteger(resBaseKey + "RowHeight"));

        descText.setWrapStyleWord(true);
        descText.setLineWrap(true);
        descText.setBorder(BorderFactory.createLoweredBevelBorder());
        descText.setText("");
        descText.setAutoscrolls(false);
        descText.setBackground(Color.lightGray);
        descText.setEditable(false);
        // At this point the scroll pane has not been laid out, so getSize returns zero. Only the
        // height of 90 matters, because the HORIZONTAL fill stretches the width.
        Dimension d = descScrollPane.getSize();
        d.height = 90;
        descScrollPane.setPreferredSize(d);

        bDirty = false;
    }

    public boolean hasData()
    {
        return bDataPresent;
    }

    /**
     * If the resource is missing, the method returns quietly, because getClientSettingsInputStream
     * has already shown the error. A parse failure shows ReadError with the file name and the
     * exception message, and leaves bDataPresent false.
     */
    public void setSettingsDB()
    {        
        InputStream settingsIn = getClientSettingsInputStream();
        if(settingsIn == null)
            return;
        
        try {
            // Clearing both the rows and the column identifiers makes a repeated call start from
            // an empty model instead of adding to the old rows.
            clientSettingsTableModel.setDataVector(new Vector(), new Vector());
            bDataPresent = false;
            clientSettingsTableModel.parseFile(settingsIn);
            clientSettingsTableCelleditor = new ClientSettingsTableCellEditor(clientSettingsTable, this);
            clientSettingsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    clientSettingsTable_listValueChanged(e);
                }
            });
            clientSettingsTableCelleditor.addCellEditorListener(new CellEditorListener() {
                public void editingCanceled(ChangeEvent e) {}
                public void editingStopped(ChangeEvent e) {
                    clientSettingsTableCelleditor_editingStopped(e);
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            MessageFormat msgFmt = new MessageFormat(resBundle.getString(resBaseKey + "ReadError"));
            Object msgArgs[] = {settingsFileName + settingsFileNameExt, err.getMessage()};
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs), resBundle.getString(resBaseKey + "ReadErrorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        bDataPresent = true;
        clientSettingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        clientSettingsTable.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
        // Each editor constructor installs itself as the value column's editor, so this second
        // editor becomes the one the table uses and the one the field holds.
        clientSettingsTableCelleditor = new ClientSettingsTableCellEditor(clientSettingsTable, this);
        clientSettingsTableCelleditor.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {}
            public void editingStopped(ChangeEvent e) {
                clientSettingsTableCelleditor_editingStopped(e);
            }
        });
        // Widths for columns 0 and 1 come from the keys TableCol0 and TableCol1.
        for (int colNum = 0; colNum < 2; colNum++) {
            TableColumn column = clientSettingsTable.getColumnModel().getColumn(colNum);
            String resName = resBaseKey + "TableCol" + String.valueOf(colNum);
            resBundle.setupTableColumnWidth(column, resName);
        }
    }

    public void updateSettingsDB(Document doc, Element root) 
    {
        // The model does the whole serialization into root.
        clientSettingsTableModel.saveData(doc, root);
    }

    // Return true if ok with save, false o/w
    public boolean validateSave()
    {
        // Cancelling discards any text still being typed, so only values already committed to the
        // model are checked.
        clientSettingsTableCelleditor.cancelCellEditing();
        boolean bContinue = true;

        // Only PORTLIST rows are checked. The loop stops at the first invalid row, whose value
        // cell is then selected. With no PORTLIST rows the method returns true.
        for (int row = 0; bContinue && row < clientSettingsTableModel.getRowCount(); row++) {
            ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);
            if (setting.type == ClientSettingsTableModel.TYPE_PORTLIST) {
                bContinue = validatePortList(setting, (String)clientSettingsTableModel.getValueAt(row, 1));
                if (bContinue == false) {
                    clientSettingsTable.setRowSelectionInterval(row, row);
                    clientSettingsTable.setColumnSelectionInterval(1, 1);
                }
            }
        }

        return bContinue;
    }

    /**
     * Runs in three passes. First every row is reset, then the HTTPPortList row is set to its keep
     * value, then the values found in doc are written over them. The panel is marked dirty even
     * when nothing differs.
     */
    public void readSettingsDB(Document doc)
    {
        clientSettingsTableCelleditor.cancelCellEditing();

        // Set all editable table items to their "Default Values". Default value of "scfa_internal_keep" means set to current
        for (int row = 0; row < clientSettingsTableModel.getRowCount(); row++) {
            ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);

            // For ENUM rows the reset value is the display form of "scfa_internal_keep". If no
            // display string exists for it, the row keeps its current value.
            if (setting.type == ClientSettingsTableModel.TYPE_ENUM) {
                Object value = setting.getValueFromFileValueString(ClientSettingsTableModel.SCFA_INTERNAL_KEEP_USER_SELECTION);
                String displayKeepValue = setting.getDisplayStringFromValue(value);
                if (displayKeepValue != null) {
                    clientSettingsTableModel.setValueAt(displayKeepValue, row, 1);
                }
            }
            else {                 
                // Non-ENUM rows take their defaultValue as it is.
                clientSettingsTableModel.setValueAt(setting.defaultValue, row, 1);
            }
        }
        
        // Handle the portlist setting separately
        int row;
        // HTTPPortList is not an ENUM row, so the first loop gave it defaultValue. Here that is
        // replaced with the display form of the keep value, without a null check.
        if ((row = clientSettingsTableModel.getSettingRow("HTTPPortList")) >= 0) {
            ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);
            String strDisplay = setting.getDisplayStringFromValue(setting.getValueFromFileValueString(ClientSettingsTableModel.SCFA_INTERNAL_KEEP_USER_SELECTION));
            clientSettingsTableModel.setValueAt(strDisplay, row, 1);
        }

        // Iterate over the settings in the doc and process accordingly
        SettingsObj settingsObj = new SettingsObj(doc);
        // Names in doc that match no table row are skipped. If a name appears more than once, the
        // later entry wins because the items are applied in vector order.
        Enumeration e = settingsObj.settingListVector.elements();
        while (e != null && e.hasMoreElements()) {
            SettingsObj.SettingItem s = (SettingsObj.SettingItem)e.nextElement();
            String key = s.settingName;
            String fileValue = s.settingFileValue;

            if ((row = clientSettingsTableModel.getSettingRow(key)) >= 0) {
                ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);
                String displayValue = null;

                // An ENUM value read from the file is converted from file string to value and then
                // to display string. Every other type is written as the raw file string.
                if (setting.type == ClientSettingsTableModel.TYPE_ENUM) {
                    Object value = setting.getValueFromFileValueString(fileValue);
                    displayValue = setting.getDisplayStringFromValue(value);
                }
                else {
                    displayValue = fileValue;
                }
                clientSettingsTableModel.setValueAt(displayValue, row, 1);
            }
        }
         
        bDirty = true;
    }
    
    /**
     * A negative row, which means the selection was cleared, leaves the previous description in
     * place. Setting the caret to 0 scrolls long text back to its start.
     */
    void clientSettingsTable_listValueChanged(ListSelectionEvent e)
    {
        int row = clientSettingsTable.getSelectedRow();
        if (row < 0)
            return;

        ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);
        descText.setText(setting.description); 
        descText.setCaretPosition(0);

        // Keep the description area at a fixed height
        Dimension d = descScrollPane.getSize();
        d.height = 90;
        descScrollPane.setPreferredSize(d);
        // Revalidation makes the layout pick up the preferred size that was just reset.
        revalidate();
    }

    /**
     * The row and column come from the table's current selection, not from the event. Stops in
     * column 0 are ignored.
     */
    void clientSettingsTableCelleditor_editingStopped(ChangeEvent e)
    {
        int col = clientSettingsTable.getSelectedColumn();
        int row = clientSettingsTable.getSelectedRow();
        if (row < 0) return;
        if (col != 1) return;   // not editing value

        ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(row);
           
        System.out.println("Editing stopped");
        try {
            if (clientSettingsTableCelleditor != null) {
                String displayName = clientSettingsTable.getValueAt(row, 0).toString();
                Object cellValue = clientSettingsTableCelleditor.getCellEditorValue();
                if (cellValue != null) {
                    System.out.println("Editing stopped: " + displayName + "=" + "\'" + cellValue.toString() + "\'");
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // This reads the value from the model, which the table has already updated from the editor
        // by the time listeners hear the stop.
        String strValue = clientSettingsTableModel.getValueAt(row, 1).toString();

        //if the previous value does not match the current value
        //set the dirty bit
        if(clientSettingsTableCelleditor.isValueChanged())
        {
        	// Dirty is raised only when the editor's value differs from the text captured when
        	// editing began.
        	bDirty = true;
        }

        
        /* special cases */
        if(setting.name.equalsIgnoreCase("SecurityLevel"))
        {
            // Maps the security level onto the three custom rows. Level 0 sets ActiveX and
            // JavaApplet to 1 and Prompt to 0. Level 1 sets Prompt to 1 and the other two to 0.
            // Any other level sets all three to 0. Each dependent row is updated only if the table
            // has it, using its display string for that Integer.
            int value = ((Integer)setting.getValueFromDisplayString(strValue)).intValue();
            int customSecurityPromptValue = 0;
            int customSecurityActiveX = 0;
            int customSecurityJavaApplet = 0;

            switch(value) {
                case 0: customSecurityActiveX = 1; customSecurityJavaApplet = 1; break;
                case 1: customSecurityPromptValue = 1; break;
            }

            int otherRow = -1;
            if ((otherRow = clientSettingsTableModel.getSettingRow("CustomSecurityPrompt")) >= 0) {
                ClientSettingsTableModel.Setting setting2 = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(otherRow);
                clientSettingsTableModel.setValueAt(setting2.getDisplayStringFromValue(new Integer(customSecurityPromptValue)), otherRow, 1);
            }
            if ((otherRow = clientSettingsTableModel.getSettingRow("CustomSecurityJavaApplet")) >= 0) {
                ClientSettingsTableModel.Setting setting2 = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(otherRow);
                clientSettingsTableModel.setValueAt(setting2.getDisplayStringFromValue(new Integer(customSecurityJavaApplet)), otherRow, 1);
            }
            if ((otherRow = clientSettingsTableModel.getSettingRow("CustomSecurityActivexControl")) >= 0) {
                ClientSettingsTableModel.Setting setting2 = (ClientSettingsTableModel.Setting)clientSettingsTableModel.getExtendedRowData(otherRow);
                clientSettingsTableModel.setValueAt(setting2.getDisplayStringFromValue(new Integer(customSecurityActiveX)), otherRow, 1);
            }
        }
        else if (setting.name.equalsIgnoreCase("HTTPPortList")) {
            // An unknown display string is stored as a new value
            String fileValue = setting.getFileValueFromDisplayString(strValue);
            if (fileValue == null) {
                setting.setValueDisplayString(new Integer(0), strValue);
            }
        }
    }

    /**
     * KEEP_USER_SELECTION refreshes the table model, DEFAULTS restarts the applet data, and any other
     * result does nothing.
     */
    void resetButton_ActionPerformed(ActionEvent e)
    {
        ResetClientSettingsDialog dlg = new ResetClientSettingsDialog(freApplet.mainFrame);
        switch(dlg.getResult()) {
            case ResetClientSettingsDialog.KEEP_USER_SELECTION: clientSettingsTableModel.refreshData(true); break;
            case ResetClientSettingsDialog.DEFAULTS: freApplet.restartData(PolicyPackage.SETTINGS_DATA_BIT); break;
        }
    }
    
    private InputStream getClientSettingsInputStream()
    {
        InputStream in = ResourceBundleHelper.getResourceAsStream(getClass(), settingsFileName, settingsFileNameExt);
        if(in == null)
        {
        	MessageFormat msgFmt = new MessageFormat(resBundle.getString("SettingsConfigurationLoadError"));
        	Object msgArgs[] = {settingsFileName + settingsFileNameExt};
        	JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs), resBundle.getString("SettingsConfigurationLoadErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }    	
        return in;
    }
    
    public void clearDirtyBit()
    {
    	bDirty = false;
    }
    
    public boolean isDirty()
    {
    	return this.bDirty;
    }

    /**
     * If the entry maps to the keep value, it passes without further checks. Otherwise the display
     * text is split on spaces and each token must be an integer from 1 to 65535. For example, "80
     * 8080" passes, "80 x" fails with ValidatePortError1, and "0" fails with ValidatePortError2,
     * which is given the value 0. Text with no mapping falls back to "" and is validated. Blank
     * text has no tokens and passes.
     */
    private boolean validatePortList(ClientSettingsTableModel.Setting setting, String ports)
    {
        String fileValue = setting.getFileValueFromDisplayString(ports);
        if (fileValue == null)
            fileValue = "";
        
        if (fileValue.equals(ClientSettingsTableModel.SCFA_INTERNAL_KEEP_USER_SELECTION) == false) {
            // Validate the port numbers
            for (StringTokenizer tok = new StringTokenizer(ports, " "); tok.hasMoreTokens(); ) {
                int portNumber = 0;
                try {
                    portNumber = Integer.parseInt(tok.nextToken());
                } catch (Exception err) {
                    MessageFormat msgFmt = new MessageFormat(resBundle.getString("ValidatePortError1"));
                    Object msgArgs[] = {new Integer(1)};
                    JOptionPane.showMessageDialog(freApplet, msgFmt.format(msgArgs), resBundle.getString("ValidatePortErrorTitle"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (portNumber < 1 || portNumber > 65535) {
                    MessageFormat msgFmt = new MessageFormat(resBundle.getString("ValidatePortError2"));
                    Object msgArgs[] = {new Integer(portNumber), new Integer(1)};
                    JOptionPane.showMessageDialog(freApplet, msgFmt.format(msgArgs), resBundle.getString("ValidatePortErrorTitle"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
}
