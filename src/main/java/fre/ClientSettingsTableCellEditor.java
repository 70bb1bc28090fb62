/*
 * Routes the settings table's value-column editing to one of four delegate editors, which the
 * constructor builds once. Each call to getTableCellEditorComponent stores the chosen delegate in
 * editor, and the later value, stop, cancel and select calls go to it. Listeners are added to and
 * removed from all four delegates, so whichever delegate is active reports to them. oldValue holds
 * the cell text from when editing began, which isValueChanged compares with the current edit.
 */
package fre;

import java.awt.Component;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Editor for the value column that hands each row to a delegate chosen by the setting's type:
 * combo for ENUM, port list for PORTLIST, button for BUTTON, text for INT and STRING.
 */
public class ClientSettingsTableCellEditor implements TableCellEditor
{
    /**
     * Holds the delegate for the current or most recent edit and is null before the first edit.
     * Only cancelCellEditing checks it for null.
     */
    TableCellEditor editor = null;
    
    TableCellEditor valueEditor = null;
    TableCellEditor buttonEditor = null;
    TableCellEditor textEditor = null;
    TableCellEditor portListEditor = null;

    MultiSpanCellTable clientSettingsTable = null;

    private String oldValue = null;    
    
    /**
     * The table must be a MultiSpanCellTable whose model is a ClientSettingsTableModel, because of
     * the casts. Building the editor installs it on column 1.
     */
    public ClientSettingsTableCellEditor(JTable table, Component errorParentComponent) 
    {
        this.clientSettingsTable = (MultiSpanCellTable)table;
        ClientSettingsTableModel clientSettingsTableModel = (ClientSettingsTableModel)table.getModel();
        
        TableColumn valueColumn = clientSettingsTable.getColumnModel().getColumn(1);
        valueEditor = new DefaultCellEditor(new JComboBox());

        JComboBox editComponent = (JComboBox)((DefaultCellEditor)valueEditor).getComponent();
        // The combo uses a text field's font, so combo cells match the text cells.
        editComponent.setFont(new JTextField().getFont());
        valueColumn.setCellEditor(this);
        
        buttonEditor = new ButtonEditor(new JCheckBox());
        textEditor = new DefaultCellEditor(new JTextField());
        portListEditor = new PortListCellEditor(table);
    }

    // Implementation of the TableCellEditor interface
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // The combo boxes stop editing while they are set up, so the listeners are taken off the
        // delegates meanwhile and hear only the stops that the user makes.
        CellEditorListener listeners[] = ((DefaultCellEditor)valueEditor).getCellEditorListeners();
        for (int i = 0; i < listeners.length; i++)
            removeCellEditorListener(listeners[i]);
        try {
            return getDelegateEditorComponent(table, value, isSelected, row, column);
        } finally {
            for (int i = 0; i < listeners.length; i++)
                addCellEditorListener(listeners[i]);
        }
    }
    private Component getDelegateEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // For any column other than 1, the last chosen delegate is reused.
        if (column == 1)
        {
            ClientSettingsTableModel.Setting setting = (ClientSettingsTableModel.Setting)((ClientSettingsTableModel)clientSettingsTable.getModel()).getExtendedRowData(row);
            // Saved when editing starts so isValueChanged can compare against it later, and the
            // port list editor restores it after an invalid entry.
            oldValue = clientSettingsTable.getModel().getValueAt(row,column).toString();

            if (setting.type == ClientSettingsTableModel.TYPE_ENUM || setting.type == ClientSettingsTableModel.TYPE_PORTLIST) {
                if (setting.type == ClientSettingsTableModel.TYPE_PORTLIST) {
                    editor = portListEditor;
                    ((PortListCellEditor)portListEditor).setSettingObject(setting, oldValue);
                }
                else {
                    editor = valueEditor;
                }
                // The port list delegate must also return a JComboBox. Its items are rebuilt from
                // the keys of enumDisplayValues, in that enumeration's order.
                JComboBox combo = (JComboBox)editor.getTableCellEditorComponent(table, value, isSelected, row, column);

                combo.removeAllItems();
                Enumeration e = setting.enumDisplayValues.keys();
                while(e.hasMoreElements())
                {
                    String strValue = (String)e.nextElement();
                    combo.addItem(strValue);
                }
            }
            else if (setting.type == ClientSettingsTableModel.TYPE_BUTTON)
                editor = buttonEditor;
            else if (setting.type == ClientSettingsTableModel.TYPE_INT)
                editor = textEditor;
            else if (setting.type == ClientSettingsTableModel.TYPE_STRING)
                editor = textEditor;
            else if (setting.type == ClientSettingsTableModel.TYPE_SEPARATOR)
                return null;
        }
        // For ENUM and PORTLIST this is a second call on the same delegate. It runs after the
        // items are filled, so the combo can select value among them. A separator row returns null
        // before reaching here and leaves editor unchanged.
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    public Object getCellEditorValue()
    {
        return editor.getCellEditorValue();
    }
    public boolean stopCellEditing()
    {
        return editor.stopCellEditing();
    }
    public void cancelCellEditing()
    {
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }
    public boolean isCellEditable(EventObject anEvent)
    {
        // Returns true for every event, so whether a cell can be edited is decided by the table
        // model.
        return true;
    }
    public void addCellEditorListener(CellEditorListener l)
    {
        valueEditor.addCellEditorListener(l);
        buttonEditor.addCellEditorListener(l);
        textEditor.addCellEditorListener(l);
        portListEditor.addCellEditorListener(l);
    }
    public void removeCellEditorListener(CellEditorListener l)
    {
        valueEditor.removeCellEditorListener(l);
        buttonEditor.removeCellEditorListener(l);
        textEditor.removeCellEditorListener(l);
        portListEditor.removeCellEditorListener(l);
    }
    public boolean shouldSelectCell(EventObject anEvent)
    {
        return editor.shouldSelectCell(anEvent);
    }
    
	public boolean isValueChanged() {
		// Compares oldValue by String equality, so a delegate value of any other type counts as
		// changed. For example, an old "80" against an edited "80" gives false.
		return !oldValue.equals(editor.getCellEditorValue());
	}
}
