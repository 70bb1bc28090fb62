/*
 * Modal dialog for building a list of file-version match entries, each either a single dotted
 * version or a begin-to-end version range, starting from the entries in the vector passed in. The
 * constructor builds the UI and shows it, and because the dialog is modal it returns only after
 * the dialog is hidden; callers then read getResult and enumFileVersions. The table model keeps
 * each entry object as extended row data beside its two display strings, and OK copies that row
 * data into a new vector. A shared bEntryChanging flag drives the Update button and the
 * unsaved-edit prompt on OK. Edits in any of the three text fields set the flag, and add, update
 * or a table selection clear it.
 */
package fre;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AleFileVersionMatchDialog extends JDialog {
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JRadioButton singleVersionRadioButton = new JRadioButton();
	JRadioButton versionRangeRadioButton = new JRadioButton();
	JPanel versionEditPanel = new JPanel();
	CardLayout cardLayout1 = new CardLayout();
	JPanel singleVersionPanel = new JPanel();
	JPanel versionRangePanel = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JLabel versionLabel = new JLabel();
	JTextField singleVersionField = new JTextField();
	JLabel jLabel3 = new JLabel();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JLabel beginVersionLabel = new JLabel();
	JTextField beginVersionField = new JTextField();
	JTextField endVersionField = new JTextField();
	JPanel jPanel1 = new JPanel();
	JButton addButton = new JButton();
	JButton updateButton = new JButton();
	JButton deleteButton = new JButton();
	JPanel jPanel3 = new JPanel();
	GridBagLayout gridBagLayout4 = new GridBagLayout();

	/**
	 * Each row holds a kind label and a version text for display, and the AleMatch.FileVersionBase
	 * it came from as extended row data, which is what OK collects.
	 */
	ExtendedTableModel versionEntryTableModel = new ExtendedTableModel();
	JTabDefocusTable versionEntryTable = new JTabDefocusTable(versionEntryTableModel);
	JScrollPane versionEntryScrollPane = new JScrollPaneEx(versionEntryTable);
	/**
	 * Starts with no rows; rows are added from fileVersionVector in jbInit and by the Add button.
	 */
	Object[][] versionEntryDataTable = new Object[][] {};
	JPanel jPanel2 = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton helpButton = new JButton();
	/**
	 * Holds the caller's entries until OK, which replaces it with a fresh vector built from the
	 * table rows.
	 */
	Vector fileVersionVector = null;
	ButtonGroup buttonGroup1 = new ButtonGroup();
	JLabel typeLabel = new JLabel();
	/**
	 * Becomes true only when OK completes; Cancel and Escape leave it false.
	 */
	boolean bResult = false;
	JLabel endVersionLabel = new JLabel();

	/**
	 * fileVersionVector must be non-null and contain only AleMatch.FileVersionBase elements, or
	 * jbInit throws while loading rows. Any exception from jbInit is printed here, and since
	 * show() is the last step of jbInit, the dialog is then never displayed and getResult stays
	 * false.
	 */
	public AleFileVersionMatchDialog(Frame owner, Vector fileVersionVector, boolean bEditMode) {
		super(owner, true);
		this.fileVersionVector = fileVersionVector;
		try {
			jbInit(bEditMode);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * bEditMode only chooses the title and the help topic; the same entry-editing UI is built in
	 * both modes.
	 */
	private void jbInit(final boolean bEditMode) throws Exception {
		this.getContentPane().setLayout(gridBagLayout1);
		versionEditPanel.setLayout(cardLayout1);
		singleVersionPanel.setLayout(gridBagLayout2);
		resBundle.setSize(versionLabel, "AleFileVersionMatchDialogVersionLabel");
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		versionLabel.setText(resBundle.getString("AleFileVersionMatchDialogVersionLabel"));
		versionRangePanel.setLayout(gridBagLayout3);
		beginVersionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		beginVersionLabel.setText(resBundle.getString("AleFileVersionMatchDialogBeginVersion"));
		resBundle.setupButton(addButton, "AleFileVersionMatchDialogAdd");
		jPanel3.setLayout(gridBagLayout4);
		resBundle.setupButton(versionRangeRadioButton, "AleFileVersionMatchDialogVersionRange");
		versionRangeRadioButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				versionRangeRadioButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(singleVersionRadioButton, "AleFileVersionMatchDialogSingleVersion");
		singleVersionRadioButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				singleVersionRadioButton_actionPerformed(e);
			}
		});
		addButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(updateButton, "AleFileVersionMatchDialogUpdate");
		updateButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(deleteButton, "AleFileVersionMatchDialogDelete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		// The Delete key works whenever focus is inside the table and runs the same handler as the
		// Delete button, passing a null event that the handler never reads.
		versionEntryTable.registerKeyboardAction(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					deleteButton_actionPerformed(null);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		versionEntryScrollPane.getViewport().setBackground(Color.white);
		versionEntryScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		jPanel2.setLayout(flowLayout1);
		resBundle.setupButton(okButton, "OkButton");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(cancelButton, "CancelButton");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		resBundle.setupButton(helpButton, "HelpButton");
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FreUtils.launchHelpLink(bEditMode ? "EditAleFileVersionMatch" : "AddAleFileVersionMatch");
			}
		});
		getRootPane().setDefaultButton(okButton);
		// Escape hides the dialog without setting bResult or rebuilding fileVersionVector, so it
		// behaves exactly like Cancel.
		getRootPane().registerKeyboardAction(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					hide();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		if(bEditMode) {
			setTitle(resBundle.getString("AleFileVersionMatchDialogEditTitle"));
		} else {
			setTitle(resBundle.getString("AleFileVersionMatchDialogAddTitle"));
		}
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		resBundle.setSize(singleVersionField, "AleFileVersionMatchDialogSingleVersionField");
		singleVersionField.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				singleVersionField_actionPerformed(e);
			}
		});
		// Every document change marks the entry as edited, including programmatic setText calls
		// from the selection handler and clearInputFields. Those paths therefore reset
		// bEntryChanging after changing the text.
		singleVersionField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
		});
		resBundle.setSize(beginVersionField, "AleFileVersionMatchDialogBeginVersionField");
		beginVersionField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
		});
		resBundle.setSize(endVersionField, "AleFileVersionMatchDialogEndVersionField");
		endVersionField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				recordEntryChanging();
			}
		});
		resBundle.setSize(typeLabel, "AleFileVersionMatchDialogType");
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		typeLabel.setText(resBundle.getString("AleFileVersionMatchDialogType"));
		endVersionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		endVersionLabel.setText(resBundle.getString("AleFileVersionMatchDialogEndVersion"));
		jPanel3.add(singleVersionRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
		jPanel3.add(versionRangeRadioButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		jPanel3.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
		this.getContentPane().add(jPanel3, new GridBagConstraints(0, 0, 2, 2, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0));
		this.getContentPane().add(versionEditPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The card names used here must match the strings passed to cardLayout1.show in the radio
		// and selection handlers, or switching cards does nothing.
		versionEditPanel.add(singleVersionPanel, "single version");
		singleVersionPanel.add(versionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
		singleVersionPanel.add(singleVersionField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
		// This empty label has the only horizontal weight in the panel, so it absorbs spare width
		// and keeps the label and field packed at the left.
		singleVersionPanel.add(jLabel3, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		versionEditPanel.add(versionRangePanel, "version range");
		versionRangePanel.add(beginVersionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 3), 0, 0));
		versionRangePanel.add(beginVersionField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
		versionRangePanel.add(endVersionField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 55, 0));
		versionRangePanel.add(endVersionLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
		this.getContentPane().add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		jPanel1.add(addButton, null);
		jPanel1.add(updateButton, null);
		jPanel1.add(deleteButton, null);
		this.getContentPane().add(versionEntryScrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 0, 15), 0, 0));
		this.getContentPane().add(jPanel2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0, 0));
		jPanel2.add(okButton, null);
		jPanel2.add(cancelButton, null);
		jPanel2.add(helpButton, null);
		buttonGroup1.add(singleVersionRadioButton);
		buttonGroup1.add(versionRangeRadioButton);
		String[] versionEntryColumnNames = new String[2];
		versionEntryColumnNames[0] = resBundle.getString("AleFileVersionMatchDialogCol0Name");
		versionEntryColumnNames[1] = resBundle.getString("AleFileVersionMatchDialogCol1Name");
		versionEntryTableModel.setDataVector(versionEntryDataTable, versionEntryColumnNames);
		versionEntryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Integer arithmetic enlarges rows by a quarter: a height of 16 becomes 16*5/4 = 20, and
		// 17 becomes 85/4 = 21.
		versionEntryTable.setRowHeight(versionEntryTable.getRowHeight() * 5 / 4);
		versionEntryTable.setShowVerticalLines(false);
		versionEntryTable.getTableHeader().setReorderingAllowed(false);
		versionEntryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				versionEntryTable_listSelectionValueChanged(e);
			}
		});
		// Both columns are read-only, so entries change only through the text fields and the Add
		// and Update buttons, which keep the display cells and the stored entry object in step.
		versionEntryTableModel.setColReadOnly(0);
		versionEntryTableModel.setColReadOnly(1);
		// Each element is added as a row and then attached to that row at getRowCount() - 1, the
		// index of the row just appended.
		for(Enumeration e = fileVersionVector.elements(); e.hasMoreElements();) {
			AleMatch.FileVersionBase fileVersion = (AleMatch.FileVersionBase)e.nextElement();
			versionEntryTableModel.addRow(generateVersionTableRowData(fileVersion));
			 versionEntryTableModel.setExtendedRowData(versionEntryTableModel.getRowCount() - 1, fileVersion);
		}
		// The card layout already shows the first card added, the single-version panel, so
		// selecting this radio button keeps the button group and the visible card consistent.
		singleVersionRadioButton.setSelected(true);
		updateControls();
		setSize(resBundle.getInteger("AleFileVersionMatchDialogWidth"), resBundle.getInteger("AleFileVersionMatchDialogHeight"));
		setLocationRelativeTo(getOwner());
		// For a modal dialog show() blocks until the dialog is hidden, so construction ends only
		// after OK, Cancel or Escape.
		show();
	}

	void singleVersionRadioButton_actionPerformed(ActionEvent e) {
		cardLayout1.show(versionEditPanel, "single version");
	}

	void versionRangeRadioButton_actionPerformed(ActionEvent e) {
		cardLayout1.show(versionEditPanel, "version range");
	}

	boolean validateVersionNumber(String strVersion) {
		String strSegment = "";
		int segmentCnt = 0;
		if(strVersion.length() == 0) {
			return false;
		}
		for(int i = 0; i < strVersion.length(); i++) {
			char c = strVersion.charAt(i);
			if(Character.isDigit(c)) {
				strSegment += c;
			} else if(c == '.') {
				if(strSegment.length() == 0) {
					return false;
				}
				// The counter counts dots, so allowing three of them limits a version to four
				// segments.
				if(++segmentCnt > 3) {
					return false;
				}
				strSegment = "";
			} else {
				return false;
			}
		}
		// A trailing dot leaves an empty last segment.
		return strSegment.length() > 0;
	}

	/**
	 * Builds an entry from whichever card the radio buttons select. If the input is invalid, it
	 * shows an error message, moves focus to the offending field and returns null, so callers must
	 * treat null as "do nothing".
	 */
	AleMatch.FileVersionBase parseInputFields() {
		if(singleVersionRadioButton.isSelected()) {
			try {
				String strVersion = singleVersionField.getText().trim();
				if(validateVersionNumber(strVersion)) {
					return new AleMatch.FileVersion(strVersion);
				}
				// Throwing here routes invalid input to the shared error path; any exception from
				// the AleMatch.FileVersion constructor also ends up there and shows the same
				// message.
				throw new Exception();
			}
			catch(Exception e) {
				JOptionPane.showMessageDialog(this,
					resBundle.getString("AleFileVersionMatchDialogValidateFileVersion"),
					resBundle.getString("AleFileVersionMatchDialogValidateTitle"), JOptionPane.ERROR_MESSAGE);
				singleVersionField.requestFocus();
			}
		} else {
			// curField records which range field is being checked when the failure happens, so the
			// error path focuses the begin field or the end field accordingly.
			JTextField curField = null;
			try {
				curField = beginVersionField;
				String first = beginVersionField.getText().trim();
				if(!validateVersionNumber(first)) {
					throw new Exception();
				}
				curField = endVersionField;
				String last = endVersionField.getText().trim();
				if(!validateVersionNumber(last)) {
					throw new Exception();
				}
			return new AleMatch.FileVersionRange(first, last);
			}
			catch(Exception e) {
				JOptionPane.showMessageDialog(this,
					resBundle.getString("AleFileVersionMatchDialogValidateFileVersion"),
					resBundle.getString("AleFileVersionMatchDialogValidateTitle"), JOptionPane.ERROR_MESSAGE);
				curField.requestFocus();
			}
		}
		return null;
	}

	/**
	 * Anything that is not an AleMatch.FileVersion gets the range label in column 0; column 1 is
	 * the entry's toString text.
	 */
	Object[] generateVersionTableRowData(AleMatch.FileVersionBase fileVersion) {
		Object[] rowData = new Object[2];
		if(fileVersion instanceof AleMatch.FileVersion) {
			rowData[0] = resBundle.getString("AleFileVersionMatchDialogSingleVersionListEntry");
		} else {
			rowData[0] = resBundle.getString("AleFileVersionMatchDialogVersionRangeListEntry");
		}
		rowData[1] = fileVersion.toString();
		return rowData;
	}

	private void clearInputFields() {
		singleVersionField.setText("");
		beginVersionField.setText("");
		endVersionField.setText("");
	}

	/**
	 * Overwrites both display cells and the stored entry of the selected row. updateControls
	 * enables this button only while a row is selected and the fields hold unsaved edits.
	 */
	void updateButton_actionPerformed(ActionEvent e) {
		int row = versionEntryTable.getSelectedRow();
		AleMatch.FileVersionBase fileVersion = parseInputFields();
		if(fileVersion == null) {
			return;
		}
		Object[] rowData = generateVersionTableRowData(fileVersion);
		versionEntryTableModel.setValueAt(rowData[0],row,0);
		versionEntryTableModel.setValueAt(rowData[1],row,1);
		versionEntryTableModel.setExtendedRowData(row, fileVersion);
		// The table row now matches the fields, so the pending-edit flag is cleared, which
		// disables Update again and stops OK from prompting.
		bEntryChanging = false;
		updateControls();
	}

	void addButton_actionPerformed(ActionEvent e) {
		AleMatch.FileVersionBase fileVersion = parseInputFields();
		if(fileVersion == null) {
			return;
		}
		// Clearing the fields fires the document listeners and sets bEntryChanging; the reset
		// further down undoes that so the empty fields do not count as an unsaved edit.
		clearInputFields();
		versionEntryTableModel.addRow(generateVersionTableRowData(fileVersion));
		 versionEntryTableModel.setExtendedRowData(versionEntryTableModel.getRowCount() - 1, fileVersion);
		bEntryChanging = false;
		updateControls();
	}

	/**
	 * Does nothing when no row is selected; otherwise it removes the row together with its stored
	 * entry object.
	 */
	void deleteButton_actionPerformed(ActionEvent e) {
		int row = versionEntryTable.getSelectedRow();
		if(row < 0) {
			return;
		}
		versionEntryTableModel.removeRow(row);
		updateControls();
	}

	public boolean getResult() {
		return bResult;
	}

	/**
	 * Returns the rebuilt list after OK, but the constructor's original vector after Cancel or
	 * Escape, so callers should check getResult first.
	 */
	public Enumeration enumFileVersions() {
		return fileVersionVector.elements();
	}

	void okButton_actionPerformed(ActionEvent e) {
		// Unsaved field edits that were never added or applied with Update are dropped if the user
		// confirms; any answer other than Yes keeps the dialog open.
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
		// A new vector is built from the table rows in table order, so this dialog never modifies
		// the vector object the caller passed in.
		fileVersionVector = new Vector();
		for (int i = 0; i < versionEntryTableModel.getRowCount(); i++) {
			fileVersionVector.add(versionEntryTableModel.getExtendedRowData(i));
		 }
		hide();
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		hide();
	}

	/**
	 * Delete needs a selected row; Update additionally needs unsaved edits in the fields.
	 */
	void updateControls() {
		boolean bEnabled = versionEntryTable.getSelectedRow() >= 0;
		deleteButton.setEnabled(bEnabled);
		updateButton.setEnabled(bEnabled && bEntryChanging);
	}

   /**
    * Row selection changed in the version table, populate the
    * edit panel with the selected file version values.
    */
	public void versionEntryTable_listSelectionValueChanged(ListSelectionEvent e) {
		// Loading a row's values into the fields switches the radio button and card to match the
		// entry type. The setText calls set bEntryChanging through the document listeners, so it
		// is cleared afterwards to show that the fields match the row. With no selection, the
		// fields and the flag are left as they were.
		int row = versionEntryTable.getSelectedRow();
		if(row >= 0) {
			AleMatch.FileVersionBase fileVersion = (AleMatch.FileVersionBase)versionEntryTableModel.getExtendedRowData(row);
			if(fileVersion instanceof AleMatch.FileVersion) {
				singleVersionRadioButton.setSelected(true);
				cardLayout1.show(versionEditPanel, "single version");
				singleVersionField.setText(((AleMatch.FileVersion)fileVersion).getValue());
			} else {
				versionRangeRadioButton.setSelected(true);
				cardLayout1.show(versionEditPanel, "version range");
				beginVersionField.setText(((AleMatch.FileVersionRange)fileVersion).getFirst());
				endVersionField.setText(((AleMatch.FileVersionRange)fileVersion).getLast());
			}
			bEntryChanging = false;
		}
		updateControls();
	}

	/**
	 * Pressing Enter in the single-version field only refreshes the button states; it does not add
	 * or update an entry.
	 */
	void singleVersionField_actionPerformed(ActionEvent e)
	{
		updateControls();
	}

	/**
	 * Called from every text-field document listener.
	 */
	final void recordEntryChanging() {
		bEntryChanging = true;
		updateControls();
	}

	/**
	 * Although declared after the methods that use it, field initializers run before the
	 * constructor body, so the flag is already false when jbInit runs.
	 */
	private boolean bEntryChanging = false;
	/**
	 * Initialized before the constructor body runs, so it is available to jbInit even though it is
	 * declared last.
	 */
	private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
	private static final String resBaseKey = "AleFileVersionMatchDialog";
}
