/*
 * Modal dialog for editing a list of ALE version data entries, each pairing a resource name chosen
 * from a fixed list with a free-text value. The constructor loads the entries into a two-column
 * table, attaching each VersionData object to its row as extended data, and then blocks in show()
 * until the dialog is hidden. Add, Update and Delete change the table rows, while bEntryChanging
 * records unsaved edits in the entry fields and controls whether Update is enabled. OK rebuilds
 * the vector from the rows and sets the result flag, which callers then read through getResult()
 * and enumVersionData().
 */
package fre;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Dialog box for editing ALE version data matches.
public class AleVersionDataMatchDialog extends JDialog {

	/**
	 * The dialog is modal and jbInit ends with show(), so the constructor returns only after the
	 * dialog is hidden. Setup exceptions are printed, not thrown, so a failure before show()
	 * leaves an unshown dialog whose getResult() is false.
	 */
	public AleVersionDataMatchDialog(JFrame frame, Vector fileVersionDataVector, boolean bEditMode) {
		super(frame, true);

		this.fileVersionDataVector = fileVersionDataVector;
		this.bEditMode = bEditMode;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the components, wires the listeners, loads the rows and finally shows the dialog.
	 * bEditMode changes only the title and the help topic.
	 */
	private void jbInit() throws Exception {
		// Setup
		resBundle.setFixedSize(valueLabel, resBaseKey + "Value");
		valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		valueLabel.setText(resBundle.getString(resBaseKey + "Value"));

		// Layout
		getContentPane().setLayout(gridBagLayout1);
		resBundle.setupButton(addButton, resBaseKey + "Add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(updateButton, resBaseKey + "Update");
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(deleteButton, resBaseKey + "Delete");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		// Register the delete key in the table
		versionDataTable.registerKeyboardAction(new ActionListener() {
			// Passes null because the delete handler ignores its argument and acts on the selected
			// row. Pressing Delete while the table or one of its descendants has focus therefore
			// removes that row, even when the button is disabled.
			public void actionPerformed(ActionEvent actionEvent) {
				deleteButton_actionPerformed(null);
			}
		},
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);


		resBundle.setupButton(okButton, "OkButton");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(cancelButton, "CancelButton");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(helpButton, "HelpButton");
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FreUtils.launchHelpLink(bEditMode ? "EditAleVersionDataMatch" : "AddAleVersionDataMatch");
			}
		});

		// Enter triggers OK. Escape hides the dialog without setting bResult, which gives the same
		// result as Cancel.
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				hide();
			}
		},
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW
		);

		jPanel2.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		if (bEditMode) {
			setTitle(resBundle.getString(resBaseKey + "TitleEdit"));
		} else {
			setTitle(resBundle.getString(resBaseKey + "TitleAdd"));
		}
		// The combo box is not editable, so the selected resource name can only be one of the
		// items loaded from the comma-separated list below.
		resourceNameField.setEditable(false);
		resourceNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		resourceNameLabel.setText(resBundle.getString(resBaseKey + "ResourceName"));
		versionDataScrollPane.getViewport().setBackground(Color.white);
		versionDataScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

		getContentPane().add(resourceNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		getContentPane().add(resourceNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 0, 0));

		getContentPane().add(valueLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		getContentPane().add(valueField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 10), 106, 0));

		getContentPane().add(jPanel1, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		jPanel1.add(addButton, null);
		jPanel1.add(updateButton, null);
		jPanel1.add(deleteButton, null);
		getContentPane().add(versionDataScrollPane, new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		getContentPane().add(jPanel2, new GridBagConstraints(0, 5, 5, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 5), 0, 0));
		jPanel2.add(okButton, null);
		jPanel2.add(cancelButton, null);
		jPanel2.add(helpButton, null);

		// Set the table as single selection
		versionDataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel rowSM = versionDataTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				versionDataTable_listSelectionValueChanged(e);
			}
		});

		// Add the list of possible resource names
		String resourceNames = resBundle.getString(resBaseKey + "ResourceNames");
		// Splits the list on commas without trimming, so "A,B" adds A and then B. A trailing comma
		// adds nothing more, because the loop stops once the remainder is empty. An empty list or
		// a leading comma adds an empty item, which validInput later rejects.
		do {
			String name;
			int idx = resourceNames.indexOf(',');
			if (idx >= 0) {
				name = resourceNames.substring(0, idx);
				resourceNames = resourceNames.substring(idx + 1);
			} else {
				name = resourceNames;
				resourceNames = "";
			}
			resourceNameField.addItem(name);
		} while (resourceNames.length() > 0);

		// Any change to the entry fields marks the entry as changing
		resourceNameField.addActionListener(new ActionListener() {
			// setSelectedItem calls from the selection handler also fire this action, so loading a
			// row marks the entry as changing just as a user choice does.
			public void actionPerformed(ActionEvent e) {
				recordEntryChanging();
			}
		});
		resourceNameField.setFont(valueField.getFont());

		// Every change to the value text, typed or made through setText, sets the flag. Handlers
		// that fill or clear the field reset it afterwards.
		valueField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				recordEntryChanging();
			}
			public void removeUpdate(DocumentEvent e)
			{
				recordEntryChanging();
			}
			public void changedUpdate(DocumentEvent e)
			{
				recordEntryChanging();
			}
		});

		String[] versionDataColumnNames =
			{
					resBundle.getString(resBaseKey + "Col0Name"),
					resBundle.getString(resBaseKey + "Col1Name")
			};

		versionDataTableModel.setDataVector(versionDataDataTable, versionDataColumnNames);
		versionDataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Makes rows a quarter taller: a height of 16 becomes 5 * 16 / 4 = 20. Multiplying before
		// dividing avoids integer truncation of the quarter.
		versionDataTable.setRowHeight(5 * versionDataTable.getRowHeight() / 4);
		versionDataTable.setShowVerticalLines(false);
		versionDataTable.getTableHeader().setReorderingAllowed(false);
		versionDataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				versionDataTable_listSelectionValueChanged(e);
			}
		});
		// Both columns are read-only, so rows can change only through the entry fields and the
		// buttons.
		versionDataTableModel.setColReadOnly(0);
		versionDataTableModel.setColReadOnly(1);

		Object[] rowData = new Object[2];
		for (Enumeration e = fileVersionDataVector.elements();e.hasMoreElements();)
		{
			AleMatch.VersionData versionData = (AleMatch.VersionData) e.nextElement();
			rowData[0] = versionData.getResourceName();
			rowData[1] = versionData.getValue();
			versionDataTableModel.addRow(rowData);
			// getRowCount() - 1 is the index of the row just appended. Attaching the VersionData
			// there lets OK return the original objects for rows that were never updated.
			versionDataTableModel.setExtendedRowData(versionDataTableModel.getRowCount() - 1, versionData);
		}
		// No row is selected yet, so Delete and Update both start disabled.
		updateControls();
		setSize(resBundle.getInteger(resBaseKey + "Width"), resBundle.getInteger(resBaseKey + "Height"));
		setLocationRelativeTo(getOwner());
		show();
	}

	/**
	 * Copies the selected row into the entry fields. Filling them triggers recordEntryChanging, so
	 * the flag is cleared only after the copy, leaving Update disabled until the user edits again.
	 * With no selection, the fields keep their text.
	 */
	void versionDataTable_listSelectionValueChanged(ListSelectionEvent e) {
		int row = versionDataTable.getSelectedRow();
		if (row >= 0) {
			resourceNameField.setSelectedItem(versionDataTable.getValueAt(row, 0));
			valueField.setText((String) versionDataTable.getValueAt(row, 1));
		}
		bEntryChanging = false;
		updateControls();
	}

	/**
	 * Delete needs a selected row. Update needs a selected row and unsaved edits.
	 */
	void updateControls() {
		boolean bEnabled = versionDataTable.getSelectedRow() >= 0;
		deleteButton.setEnabled(bEnabled);
		updateButton.setEnabled(bEnabled && bEntryChanging);
	}

	/**
	 * Rejects a resource name that matches any existing row ignoring case, so "foo" is refused
	 * when "Foo" exists. The flag is reset after setText(""), because clearing the field marks a
	 * change.
	 */
	void addButton_actionPerformed(ActionEvent e) {
		String strResourceName = (String) resourceNameField.getSelectedItem();
		String strValue = valueField.getText().trim();
		if (!validInput()) {
			return;
		}
		// Ensure no duplicates
		for (int i = 0; i < versionDataTableModel.getRowCount(); i++) {
			if (strResourceName.equalsIgnoreCase((String) versionDataTableModel.getValueAt(i, 0))) {
				JOptionPane.showMessageDialog(this,
						resBundle.getString(resBaseKey + "NoDuplicates"),
						resBundle.getString(resBaseKey + "ValidateTitle"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		AleMatch.VersionData versionData = new AleMatch.VersionData(strResourceName, strValue);
		Object[] rowData = new Object[2];
		rowData[0] = strResourceName;
		rowData[1] = strValue;
		versionDataTableModel.addRow(rowData);
		versionDataTableModel.setExtendedRowData(versionDataTableModel.getRowCount() - 1, versionData);
		valueField.setText("");
		bEntryChanging = false;
		updateControls();
	}

	/**
	 * Replaces the selected row in place with a new VersionData. The duplicate scan skips that
	 * row, so changing only the value or only the letter case of its own name is allowed.
	 */
	void updateButton_actionPerformed(ActionEvent e) {
		String strResourceName = (String) resourceNameField.getSelectedItem();
		String strValue = valueField.getText().trim();
		if (!validInput()) {
			return;
		}
		AleMatch.VersionData versionData = new AleMatch.VersionData(strResourceName, strValue);
		int row = versionDataTable.getSelectedRow();
		// Ensure no duplicates among the other rows, as Add does.
		for (int i = 0; i < versionDataTableModel.getRowCount(); i++) {
			if (i != row && strResourceName.equalsIgnoreCase((String) versionDataTableModel.getValueAt(i, 0))) {
				JOptionPane.showMessageDialog(this,
						resBundle.getString(resBaseKey + "NoDuplicates"),
						resBundle.getString(resBaseKey + "ValidateTitle"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		versionDataTableModel.setValueAt(strResourceName, row, 0);
		versionDataTableModel.setValueAt(strValue, row, 1);
		versionDataTableModel.setExtendedRowData(row, versionData);
		bEntryChanging = false;
		updateControls();
	}

	/**
	 * Returns early when nothing is selected, since the Delete key path reaches this method
	 * without the button's enabled check.
	 */
	void deleteButton_actionPerformed(ActionEvent e) {
		int row = versionDataTable.getSelectedRow();
		if (row < 0) {
			return;
		}
		versionDataTableModel.removeRow(row);
		updateControls();
	}

	/**
	 * True only after OK was accepted. Cancel, Escape or a refused prompt leave it false.
	 */
	public boolean getResult() {
		return bResult;
	}

	/**
	 * After OK this enumerates the rebuilt rows. Otherwise it enumerates the vector passed to the
	 * constructor, which this dialog never modifies.
	 */
	public Enumeration enumVersionData() {
		return fileVersionDataVector.elements();
	}

	/**
	 * With unsaved field edits, only a Yes answer closes the dialog, and the pending field
	 * contents are not written to any row. The new Vector holds each row's extended data in table
	 * order, so the caller's original vector is left as it was.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		if (bEntryChanging) {
			int result = JOptionPane.showConfirmDialog(this,
					resBundle.getString("AleMatchChangedDataPrompt"),
					resBundle.getString("AleMatchChangedDataPromptTitle"),
					JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		bResult = true;
		fileVersionDataVector = new Vector();
		for (int i = 0; i < versionDataTableModel.getRowCount(); i++) {
			fileVersionDataVector.add(versionDataTableModel.getExtendedRowData(i));
		}
		hide();
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		hide();
	}

	/**
	 * Checks the name before the value, shows the first failure and focuses that field. An empty
	 * name can occur only when the resource list produced an empty item.
	 */
	private boolean validInput() {
		String strResourceName = (String) resourceNameField.getSelectedItem();
		String strValue = valueField.getText().trim();
		if (strResourceName.length() == 0) {
			JOptionPane.showMessageDialog(this,
					resBundle.getString(resBaseKey + "ValidateResourceName"),
					resBundle.getString(resBaseKey + "ValidateTitle"),
					JOptionPane.ERROR_MESSAGE);
			resourceNameField.requestFocus();
			return false;
		}
		if (strValue.length() == 0) {
			JOptionPane.showMessageDialog(this,
					resBundle.getString(resBaseKey + "ValidateValue"),
					resBundle.getString(resBaseKey + "ValidateTitle"),
					JOptionPane.ERROR_MESSAGE);
			valueField.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Called by the combo box and value field listeners for every edit.
	 */
	final void recordEntryChanging()
	{
		bEntryChanging = true;
		updateControls();
	}

	private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

	/**
	 * Prefix for this dialog's resource keys: "Value" is looked up as
	 * "AleVersionDataMatchDialogValue".
	 */
	private static final String resBaseKey = "AleVersionDataMatchDialog";

	/**
	 * Combo box whose editor item can be read and written as text. Both methods fall back when no
	 * editor is set, with getText returning null and setText doing nothing.
	 */
	class JComboBoxEx extends JComboBox
	{
		// Version that allows direct manipulation of the editor component which
		// is an editable text field
		String getText()
		{
			ComboBoxEditor editor = getEditor();
			if (editor == null) return null;
			return (String) editor.getItem();
		}

		void setText(String text)
		{
			ComboBoxEditor editor = getEditor();
			if (editor == null) return;
			editor.setItem(text);
		}
	}


	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel valueLabel = new JLabel();
	JTextField valueField = new JTextField();
	JPanel jPanel1 = new JPanel();
	JButton addButton = new JButton();
	JButton updateButton = new JButton();
	JButton deleteButton = new JButton();
	DefaultListModel versionInfoListModel = new DefaultListModel();
	ExtendedTableModel versionDataTableModel = new ExtendedTableModel();
	JTabDefocusTable versionDataTable = new JTabDefocusTable(versionDataTableModel);
	JScrollPane versionDataScrollPane = new JScrollPaneEx(versionDataTable);
	/**
	 * Starts empty, so setDataVector sets only the column names and the rows are appended
	 * afterwards.
	 */
	Object[][] versionDataDataTable = {};
	JPanel jPanel2 = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton helpButton = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	boolean bResult = false;
	/**
	 * Holds the caller's entries until OK replaces it with a new Vector built from the table rows.
	 */
	Vector fileVersionDataVector;
	JComboBox resourceNameField = new JComboBox();
	JLabel resourceNameLabel = new JLabel();
	boolean bEditMode = false;
	/**
	 * Set by any edit of the entry fields. Cleared when a row is loaded, added or updated.
	 */
	private boolean bEntryChanging = false;
}
