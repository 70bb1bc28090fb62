package fre;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

// Cell editor for a space separated port list, using an editable combo box
// so that we can capture the entry when the combo box does not have an item
// that matches the entry. The port numbers are validated in stopCellEditing();
// if an invalid port number is found, an error is displayed and the last
// set of port numbers is restored.
class PortListCellEditor extends DefaultCellEditor
{
    static private class JComboBoxEx extends JComboBox
    {

        // returns text of combobox control - it is same as returns editor's text
        public String getText()
        {
            ComboBoxEditor editor = getEditor();

            if (editor == null) return null;

            JTextField textField = (JTextField) (editor.getEditorComponent());

            return textField.getText();
        }

        // writes text to the editor
        public void setText(String text)
        {
            ComboBoxEditor editor = getEditor();

            if(editor == null) return;

            editor.setItem(text);

            JTextField textField = (JTextField) (editor.getEditorComponent());

            textField.setText(text);
        }
    }

    //-----------------------------------------------------------------------
    public PortListCellEditor(Component errorParentComponent)
    {
        super(new JComboBoxEx());

        JComboBoxEx editComponent = (JComboBoxEx) getComponent();

        // The editor needs to be able to hold arbitrary text
        editComponent.setEditable(true);
        editComponent.setFont(new JTextField().getFont());

        errorParent = errorParentComponent;
    }

    //-----------------------------------------------------------------------
    // Put a reference to the setting in the cell editor that is needed
    // by stopCellEditing() to validate the value entered, and the cell's
    // ports that an invalid entry restores.
    //-----------------------------------------------------------------------
    public void setSettingObject(ClientSettingsTableModel.Setting setting, String ports)
    {
        this.setting = setting;

        lastPorts = ports;
    }

    //-----------------------------------------------------------------------
    // Returns the text entered in the combo box editor, or null if the
    // combo box has no editor.
    //-----------------------------------------------------------------------
    public Object getCellEditorValue()
    {
        return((JComboBoxEx)getComponent()).getText();
    }

    //-----------------------------------------------------------------------
    // Validate the port numbers in the combo box editor field when editing
    // stops. Space is the port delimiter; any other delimiter (such as a
    // comma) makes the entry invalid.
    //-----------------------------------------------------------------------
    public boolean stopCellEditing()
    {
        JComboBoxEx textFieldCombo = ((JComboBoxEx)getComponent());
        String ports = textFieldCombo.getText();

        String fileValue = setting.getFileValueFromDisplayString(ports);

        boolean bLastPortsSame = lastPorts != null && lastPorts.equals(ports);

        if (lastPorts == null)
            lastPorts = ports;

        if (fileValue == null) {
            fileValue = "";
        }

        // The text decides: the keep entry ("Keep user selection") is not checked, anything
        // else is a port list.
        if (fileValue.equals(ClientSettingsTableModel.SCFA_INTERNAL_KEEP_USER_SELECTION) == false) {
            StringTokenizer tok = new StringTokenizer(ports, " ");

            // While there are tokens, each must be a valid port number
            while (tok.hasMoreTokens()) {

                int portNumber;

                try {
                    portNumber = Integer.parseInt(tok.nextToken());
                } 
                catch (Exception err) {
                    if (!bLastPortsSame) {
                        MessageFormat msgFmt;
                        msgFmt = new MessageFormat(resBundle.getString("ValidatePortError1"));
                        Object[] msgArgs = { new Integer(1) };
                        JOptionPane.showMessageDialog(
                                errorParent,
                                msgFmt.format(msgArgs),
                                resBundle.getString("ValidatePortErrorTitle"),
                                JOptionPane.ERROR_MESSAGE);

                        // restore the last set of port numbers
                        textFieldCombo.setText(lastPorts);
                    }

                    return super.stopCellEditing();
                }

                if ((portNumber < 1) || (portNumber > 65535)) {
                    if (!bLastPortsSame) {
                        MessageFormat msgFmt;

                        msgFmt = new MessageFormat(resBundle.getString("ValidatePortError2"));
                        Object[] msgArgs = { new Integer(portNumber), new Integer(1) };
                        JOptionPane.showMessageDialog(
                                errorParent,
                                msgFmt.format(msgArgs),
                                resBundle.getString("ValidatePortErrorTitle"),
                                JOptionPane.ERROR_MESSAGE);

                        // restore the last set of port numbers
                        textFieldCombo.setText(lastPorts);
                    }

                    return super.stopCellEditing();
                }
            }
        }

        //-------------------------------------------------------------------
        // Only remember the ports when they changed.
        //-------------------------------------------------------------------
        if (!bLastPortsSame) {
            lastPorts = ports;
        }

        return super.stopCellEditing();
    }

    //-----------------------------------------------------------------------
    private String lastPorts = null;
    private ClientSettingsTableModel.Setting setting = null;
    private Component errorParent;

    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
    private String resBaseKey = "PortListCellEditor";

	// We don't set these fields
	private String strKeepUserSelection;
	private String strSpecifyPortList;
}
