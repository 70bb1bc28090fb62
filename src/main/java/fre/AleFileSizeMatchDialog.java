/*
 * Modal dialog for editing a list of file-size match entries, each either a single size or a range
 * from a first to a last size. The constructor loads the given vector into a two-column table and
 * then shows the dialog. Each table row keeps its AleMatch.FileSizeBase object as extended row
 * data. The radio buttons switch a card layout between the single-size and range editors. Add and
 * Update parse those editors into entries, and selecting a row copies its entry back into them. OK
 * rebuilds fileSizeVector from the rows and sets the result flag that callers read after the
 * constructor returns.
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

/**
 * Because the dialog is shown during construction, creating it blocks until it closes. Callers
 * then check getResult before reading enumSizes. After Cancel or Escape, enumSizes still yields
 * the vector originally passed in.
 */
public class AleFileSizeMatchDialog extends JDialog
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JRadioButton singleSizeRadioButton = new JRadioButton();
  JRadioButton sizeRangeRadioButton = new JRadioButton();
  JPanel sizeEditPanel = new JPanel();
  CardLayout cardLayout1 = new CardLayout();
  JPanel singleSizePanel = new JPanel();
  JPanel sizeRangePanel = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JLabel sizeLabel = new JLabel();
  JTextField singleSizeField = new JTextField();
  JLabel jLabel3 = new JLabel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel beginSizeLabel = new JLabel();
  JTextField beginSizeField = new JTextField();
  JTextField endSizeField = new JTextField();
  JPanel jPanel1 = new JPanel();
  JButton addButton = new JButton();
  JButton updateButton = new JButton();
  JButton deleteButton = new JButton();
  JPanel jPanel3 = new JPanel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();

  /**
   * Each row's visible cells hold only display strings. The entry object itself is stored as
   * extended row data, and that is what OK and row selection read back.
   */
  ExtendedTableModel sizeEntryTableModel  = new ExtendedTableModel();
  JTabDefocusTable sizeEntryTable = new JTabDefocusTable(sizeEntryTableModel);
  JScrollPane sizeEntryScrollPane = new JScrollPaneEx(sizeEntryTable);
  /**
   * The table starts with no rows; entries are added only after the column names are set in
   * jbInit.
   */
  Object[][] sizeEntryDataTable = new Object[0][];

  JPanel jPanel2 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton helpButton = new JButton();
  /**
   * Holds the caller's vector until OK replaces it with a freshly built one. The caller's vector
   * is never modified.
   */
  Vector fileSizeVector = null;
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JLabel typeLabel = new JLabel();
  /**
   * Set to true only by the OK path. Cancel, Escape and the close box all leave it false.
   */
  boolean bResult = false;
  /**
   * Affects only the window title and which help key is launched.
   */
  boolean bEditMode;

  /**
   * True while any of the three input fields has been edited since the last add, update or row
   * load. It gates the Update button and the prompt shown on OK.
   */
  private boolean bEntryChanging = false;
  JLabel endSizeLabel = new JLabel();

  public AleFileSizeMatchDialog(Frame owner, Vector fileSizeVector, boolean bEditMode)
  {
    // The second argument makes the dialog modal, so showing it blocks the caller.
    super(owner, true);
    this.fileSizeVector = fileSizeVector;
    this.bEditMode = bEditMode;
    try
    {
      // jbInit also makes the dialog visible, so this call returns only after the dialog is
      // hidden.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    getContentPane().setLayout(gridBagLayout1);
    sizeEditPanel.setLayout(cardLayout1);
    singleSizePanel.setLayout(gridBagLayout2);
    resBundle.setFixedSize(sizeLabel, resBaseKey+"Size");
    sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sizeLabel.setText(resBundle.getString(resBaseKey+"Size"));
    sizeRangePanel.setLayout(gridBagLayout3);
    beginSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    beginSizeLabel.setText(resBundle.getString(resBaseKey+"BeginSize"));
    resBundle.setFixedSize(beginSizeLabel, resBaseKey+"Size");
    resBundle.setupButton(addButton, resBaseKey+"Add");
    jPanel3.setLayout(gridBagLayout4);
    resBundle.setupButton(sizeRangeRadioButton, resBaseKey+"SizeRange");
    sizeRangeRadioButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sizeRangeRadioButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(singleSizeRadioButton, resBaseKey+"SingleSize");
    singleSizeRadioButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        singleSizeRadioButton_actionPerformed(e);
      }
    });
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(updateButton, resBaseKey+"Update");
    updateButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        updateButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(deleteButton, resBaseKey+"Delete");
    deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteButton_actionPerformed(e);
      }
    });
    // The Delete key reuses the Delete button handler with a null event. It works while the table,
    // or a component inside it, has focus.
    sizeEntryTable.registerKeyboardAction(
            new ActionListener() {
              public void actionPerformed(ActionEvent actionEvent) {
                deleteButton_actionPerformed(null);
              }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    sizeEntryScrollPane.getViewport().setBackground(Color.white);
    sizeEntryScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel2.setLayout(flowLayout1);
    resBundle.setupButton(okButton, "OkButton");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        okButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(cancelButton, "CancelButton");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(helpButton, "HelpButton");
    helpButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String helpKey = (bEditMode ? "EditAleFileSizeMatch" : "AddAleFileSizeMatch");
        FreUtils.launchHelpLink(helpKey);
      }
    });
    // Pressing Enter in most components of the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);
    // Escape hides the dialog the same way as Cancel, so bResult stays false.
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        hide();
      }},
    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
    JComponent.WHEN_IN_FOCUSED_WINDOW);
    if (bEditMode)
      setTitle(resBundle.getString(resBaseKey+"TitleEdit"));
    else
      setTitle(resBundle.getString(resBaseKey+"TitleAdd"));
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    resBundle.setSize(singleSizeField, resBaseKey+"SingleSizeField");
    // Because this field has an action listener, Swing sends Enter here instead of to the default
    // OK button, so Enter only refreshes the button states.
    singleSizeField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        singleSizeField_actionPerformed(e);
      }
    });
    // Every insert, remove or attribute change in the field marks the entry as changed. This
    // includes text set by the code itself, which is why callers reset the flag afterwards.
    singleSizeField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }
    });
    resBundle.setSize(beginSizeField, resBaseKey+"BeginSizeField");
    resBundle.setSize(endSizeField, resBaseKey+"EndSizeField");
    beginSizeField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }
    });

    endSizeField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        recordEntryChanging();
      }
    });

    resBundle.setSize(typeLabel, resBaseKey+"Type");
    typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    typeLabel.setText(resBundle.getString(resBaseKey+"Type"));
    endSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    endSizeLabel.setText(resBundle.getString(resBaseKey+"EndSize"));
    jPanel3.add(singleSizeRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
    jPanel3.add(sizeRangeRadioButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel3.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 3), 0, 0));
    getContentPane().add(jPanel3, new GridBagConstraints(0, 0, 2, 2, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0));
    getContentPane().add(sizeEditPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // These card names must match the strings passed to cardLayout1.show elsewhere, or the switch
    // does nothing.
    sizeEditPanel.add(singleSizePanel, "single size");
    singleSizePanel.add(sizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 3), 0, 0));
    singleSizePanel.add(singleSizeField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
    // Empty label with horizontal weight 1.0 that absorbs the extra width, keeping the label and
    // field pinned to the left.
    singleSizePanel.add(jLabel3,  new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    sizeEditPanel.add(sizeRangePanel, "size range");
    sizeRangePanel.add(beginSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 3), 0, 0));
    sizeRangePanel.add(beginSizeField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
    sizeRangePanel.add(endSizeField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 55, 0));
    sizeRangePanel.add(endSizeLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
    // Same filler role for the range card. jLabel1 is declared at the end of the class, but field
    // initializers run before the constructor body, so it exists here.
    sizeRangePanel.add(jLabel1,  new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    jPanel1.add(addButton, null);
    jPanel1.add(updateButton, null);
    jPanel1.add(deleteButton, null);
    getContentPane().add(sizeEntryScrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 0, 15), 0, 0));
    getContentPane().add(jPanel2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0, 0));
    jPanel2.add(okButton, null);
    jPanel2.add(cancelButton, null);
    jPanel2.add(helpButton, null);
    buttonGroup1.add(singleSizeRadioButton);
    buttonGroup1.add(sizeRangeRadioButton);

    String[] sizeEntryColumnNames = new String[2];

    sizeEntryColumnNames[0] = resBundle.getString(resBaseKey + "Col0Name");
    sizeEntryColumnNames[1] = resBundle.getString(resBaseKey + "Col1Name");

    sizeEntryTableModel.setDataVector(sizeEntryDataTable, sizeEntryColumnNames);
    sizeEntryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Enlarges rows by a quarter using integer arithmetic; for example, a default height of 16
    // becomes 16*5/4 = 20.
    sizeEntryTable.setRowHeight((sizeEntryTable.getRowHeight() * 5) / 4);
    sizeEntryTable.setShowVerticalLines(false);
    // disable column reordering
    sizeEntryTable.getTableHeader().setReorderingAllowed(false);
    sizeEntryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        sizeEntryTable_listSelectionValueChanged(e);
      }
    });
    // Both columns are display-only; entries change only through the input fields and the Add and
    // Update buttons.
    sizeEntryTableModel.setColReadOnly(0);
    sizeEntryTableModel.setColReadOnly(1);
    // Copies each entry into a display row, then attaches the entry object to that last-appended
    // row. Every element must be a FileSizeBase or the cast fails.
    Enumeration e = fileSizeVector.elements();
    while (e.hasMoreElements())
    {
      AleMatch.FileSizeBase fileSize = (AleMatch.FileSizeBase)e.nextElement();
      sizeEntryTableModel.addRow(generateSizeTableRowData(fileSize));
      sizeEntryTableModel.setExtendedRowData(sizeEntryTableModel.getRowCount() - 1, fileSize);
    }

    // Matches the card layout's default, which shows the first card added, "single size".
    singleSizeRadioButton.setSelected(true);
    updateControls();
    setSize(resBundle.getInteger(resBaseKey+"Width"), resBundle.getInteger(resBaseKey+"Height"));
    setLocationRelativeTo(getOwner());
    // Blocks here until hide is called, because the dialog is modal.
    setVisible(true);
  }

  /**
   * These handlers run only on user clicks. Programmatic setSelected calls do not fire them, so
   * the row-selection handler switches cards itself.
   */
  void singleSizeRadioButton_actionPerformed(ActionEvent e)
  {
    cardLayout1.show(sizeEditPanel, "single size");
  }

  void sizeRangeRadioButton_actionPerformed(ActionEvent e)
  {
    cardLayout1.show(sizeEditPanel, "size range");
  }

  /*
   * Parse and validate the input fields of the selected size type
   */
  AleMatch.FileSizeBase parseInputFields()
  {
    // Returns a FileSize or FileSizeRange built from the visible editor. On invalid input it shows
    // an error, focuses the offending field and returns null.
    if (singleSizeRadioButton.isSelected())
    {
      try
      {
        // Surrounding spaces are trimmed, so " 42 " gives 42, while "4k" or an empty field throws
        // and goes to the error branch.
        long value = Long.parseLong(singleSizeField.getText().trim());
        return new AleMatch.FileSize(value);
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey+"ValidateFileSize"),
                                      resBundle.getString(resBaseKey+"ValidateTitle"),
                                      JOptionPane.ERROR_MESSAGE);
        singleSizeField.requestFocus();
      }
    }
    else
    {
      JTextField curField = null;
      try
      {
        // curField records which field is being parsed, so the catch block focuses the one that
        // failed: begin if the first parse throws, end if the second does.
        curField = beginSizeField;
        long first = Long.parseLong(beginSizeField.getText().trim());
        curField = endSizeField;
        long last = Long.parseLong(endSizeField.getText().trim());
        // Only a strictly smaller last value is rejected; first 100 and last 100 is accepted as a
        // one-value range.
        if (last < first)
        {
          JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey+"ValidateFileRange"),
                                        resBundle.getString(resBaseKey+"ValidateTitle"),
                                        JOptionPane.ERROR_MESSAGE);
          endSizeField.requestFocus();
        }
        else
          return new AleMatch.FileSizeRange(first, last);
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey+"ValidateFileSize"),
                                      resBundle.getString(resBaseKey+"ValidateTitle"),
                                      JOptionPane.ERROR_MESSAGE);
        curField.requestFocus();
      }
    }
    // Reached after any validation error; callers treat null as "do nothing".
    return null;
  }

  /**
   * Each setText fires the document listeners and sets bEntryChanging, so callers that clear must
   * reset the flag afterwards.
   */
  private void clearInputFields()
  {
    singleSizeField.setText("");
    beginSizeField.setText("");
    endSizeField.setText("");
  }

  /**
   * Column 0 is a localized type label and column 1 is the entry's own toString. Anything that is
   * not a FileSize is labelled as a range.
   */
  Object[] generateSizeTableRowData(AleMatch.FileSizeBase fileSize)
  {
    Object[] rowData = new Object[2];
    if (fileSize instanceof AleMatch.FileSize)
      rowData[0] = resBundle.getString(resBaseKey+"SingleSizeListEntry");
    else
      rowData[0] = resBundle.getString(resBaseKey+"SizeRangeListEntry");
    rowData[1] = fileSize.toString();
    return rowData;
  }

  void updateButton_actionPerformed(ActionEvent e)
  {
    // Update is enabled only when a row is selected, so row is expected to be a valid index here.
    int row = sizeEntryTable.getSelectedRow();
    AleMatch.FileSizeBase fileSize = parseInputFields();
    if (fileSize == null)
      return;
    Object[] rowData = generateSizeTableRowData(fileSize);
    sizeEntryTableModel.setValueAt(rowData[0], row, 0);
    sizeEntryTableModel.setValueAt(rowData[1], row, 1);
    // Replaces the stored entry as well as the two visible cells, so OK picks up the edited value.
    sizeEntryTableModel.setExtendedRowData(row, fileSize);

    // The fields now match the stored row, so Update disables again until the next edit.
    bEntryChanging = false;
    updateControls();
  }

  void addButton_actionPerformed(ActionEvent e)
  {
    AleMatch.FileSizeBase fileSize = parseInputFields();
    if (fileSize == null)
      return;
    // Clearing happens before the row is added, so the editors are empty for the next entry. The
    // table selection is left unchanged.
    clearInputFields();
    sizeEntryTableModel.addRow(generateSizeTableRowData(fileSize));
    sizeEntryTableModel.setExtendedRowData(sizeEntryTableModel.getRowCount() - 1, fileSize);

    // Resets the flag that clearInputFields just set through the document listeners.
    bEntryChanging = false;
    updateControls();
  }

  /**
   * The event is null when invoked from the Delete key; it is not used.
   */
  void deleteButton_actionPerformed(ActionEvent e)
  {
    int row = sizeEntryTable.getSelectedRow();
    if (row < 0)
      return;
    sizeEntryTableModel.removeRow(row);
    updateControls();
  }

  public boolean getResult()
  {
    return bResult;
  }

  /**
   * Returns the caller's original entries unless OK was pressed, in which case it returns the rows
   * present at that moment.
   */
  public Enumeration enumSizes()
  {
    return fileSizeVector.elements();
  }


  void okButton_actionPerformed(ActionEvent e)
  {
    // If unsaved edits remain in the input fields, the user is asked to confirm. Any answer other
    // than Yes, including closing the prompt, keeps the dialog open; Yes discards the edits.
    if (bEntryChanging)
    {
      int result = JOptionPane.showConfirmDialog(this, resBundle.getString(
              "AleMatchChangedDataPrompt"), resBundle.getString("AleMatchChangedDataPromptTitle"), JOptionPane.YES_NO_OPTION);
      if (result != JOptionPane.YES_OPTION)
        return;
    }

    bResult = true;
    // Builds a new vector from the extended row data in table order, leaving the caller's original
    // vector untouched.
    fileSizeVector = new Vector();
    for (int i = 0 ; i < sizeEntryTableModel.getRowCount() ; i++)
      fileSizeVector.add(sizeEntryTableModel.getExtendedRowData(i));
    hide();
  }

  void cancelButton_actionPerformed(ActionEvent e)
  {
    hide();
  }

  /**
   * Delete needs only a selected row. Update also needs a pending edit, so it cannot rewrite a row
   * with identical values.
   */
  void updateControls()
  {
    boolean bEnabled = (sizeEntryTable.getSelectedRow() >= 0);
    deleteButton.setEnabled(bEnabled);
    updateButton.setEnabled(bEnabled && bEntryChanging);
  }

  /**
   * Loads the selected row's entry into the matching editor. When the selection is cleared (row
   * -1), the fields keep their text and only the button states are refreshed.
   */
  public void sizeEntryTable_listSelectionValueChanged(ListSelectionEvent e)
  {
    int row = sizeEntryTable.getSelectedRow();
    if (row >= 0)
    {
      AleMatch.FileSizeBase fileSize = (AleMatch.FileSizeBase)sizeEntryTableModel.getExtendedRowData(row);
      if (fileSize instanceof AleMatch.FileSize)
      {
        // setSelected does not fire the radio's action listener, so the card must be shown
        // explicitly.
        singleSizeRadioButton.setSelected(true);
        cardLayout1.show(sizeEditPanel, "single size");
        long size = ((AleMatch.FileSize)fileSize).getValue();
        // These setText calls trigger the document listeners and set bEntryChanging to true.
        singleSizeField.setText(Long.toString(size));
      }
      else
      {
        sizeRangeRadioButton.setSelected(true);
        cardLayout1.show(sizeEditPanel, "size range");
        long first = ((AleMatch.FileSizeRange)fileSize).getFirst();
        beginSizeField.setText(Long.toString(first));
        long last = ((AleMatch.FileSizeRange)fileSize).getLast();
        endSizeField.setText(Long.toString(last));
      }
      // Undoes the flag set by the field loads above, so a freshly selected row does not count as
      // edited.
      bEntryChanging = false;
    }
    updateControls();
  }

  /**
   * Pressing Enter in the single-size field only refreshes button states; it does not add or
   * update an entry.
   */
  void singleSizeField_actionPerformed(ActionEvent e)
  {
    updateControls();
  }

  /**
   * Shared by all three fields' document listeners. It runs on every keystroke and on programmatic
   * text changes.
   */
  final void recordEntryChanging()
  {
    bEntryChanging = true;
    updateControls();
  }

  /**
   * Initialized with the other fields before the constructor body runs, so jbInit can use it. Keys
   * are built by prefixing resBaseKey.
   */
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
  private final static String resBaseKey = "AleFileSizeMatchDialog";
  JLabel jLabel1 = new JLabel();

}
