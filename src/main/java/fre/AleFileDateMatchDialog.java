/*
 * Modal Swing dialog for editing a list of AleMatch file-date conditions, each of which is either
 * a single date (with an optional time) or a begin/end range. The constructor builds the UI and
 * loads every entry of the given vector into a two-column read-only table, keeping the entry
 * object itself as the row's extended data. It then shows the dialog, so it returns only after the
 * user closes it. Typed fields are parsed into a FileDate or FileDateRange, which Add appends and
 * Update writes over the selected row, and selecting a row copies its entry back into the fields.
 * All dates are formatted and parsed with short locale formats in GMT, and after construction
 * callers read getResult and enumDates.
 */
package fre;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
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
import javax.swing.table.TableColumn;

/**
 * The table rows are the working copy of the list while the dialog is open. The caller's vector is
 * replaced only when OK is pressed.
 */
public class AleFileDateMatchDialog extends JDialog {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JRadioButton singleDateRadioButton = new JRadioButton();
  JRadioButton dateRangeRadioButton = new JRadioButton();
  JPanel dateEditPanel = new JPanel();
  CardLayout cardLayout1 = new CardLayout();
  JPanel singleDatePanel = new JPanel();
  JPanel dateRangePanel = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JTextField singleDateField = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField singleTimeField = new JTextField();
  JLabel jLabel3 = new JLabel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel jLabel4 = new JLabel();
  JTextField beginDateField = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField beginTimeField = new JTextField();
  JLabel jLabel6 = new JLabel();
  JTextField endDateField = new JTextField();
  JLabel jLabel7 = new JLabel();
  JTextField endTimeField = new JTextField();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  JLabel jLabel10 = new JLabel();
  JPanel jPanel1 = new JPanel();
  JButton addButton = new JButton();
  JButton updateButton = new JButton();
  JButton deleteButton = new JButton();
  JPanel jPanel3 = new JPanel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  /**
   * Each row holds two display strings plus an extended-data object, which is the FileDateBase the
   * strings were generated from. The OK handler and the selection handler read that object back.
   */
  ExtendedTableModel dateEntryTableModel = new ExtendedTableModel();
  JTabDefocusTable dateEntryTable = new JTabDefocusTable(dateEntryTableModel);
  JScrollPane dateEntryScrollPane = new JScrollPaneEx(dateEntryTable);
  /**
   * Starts empty; every row is added later through addRow.
   */
  Object[][] dateEntryDataTable = new Object[0][];
  JPanel jPanel2 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton helpButton = new JButton();
  /**
   * Holds the caller's list until OK, which swaps in a new Vector built from the table rows. After
   * Cancel or Escape it is still the vector that was passed in.
   */
  Vector fileDateVector = null;
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JLabel jLabel11 = new JLabel();
  /**
   * Becomes true only in the OK handler after any unsaved-edit prompt is confirmed; Cancel and
   * Escape leave it false.
   */
  boolean bResult = false;
  /**
   * Chooses only the window title and the help topic; it does not change any editing behaviour.
   */
  boolean bEditMode = true;
  /**
   * Set by any edit to the six input fields and cleared after Add, Update or loading a selected
   * row. It enables Update and makes OK ask before discarding the typed entry.
   */
  private boolean bEntryChanging = false;
  /**
   * The dialog is modal and jbInit ends with setVisible(true), so this constructor blocks until
   * the dialog is hidden. Results can be read only after it returns.
   */
  public AleFileDateMatchDialog(Frame owner, Vector fileDateVector, boolean bEditMode) {
    super(owner, true);
    this.fileDateVector = fileDateVector;
    this.bEditMode = bEditMode;
    try {
      // Builds and shows the whole dialog; an exception here is printed and swallowed, and the
      // dialog may then never have been shown.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Lays out the type chooser, the two cards of input fields, the Add/Update/Delete row, the table
   * and the OK/Cancel/Help row in one content-pane GridBag. It then fills the table from
   * fileDateVector and shows the dialog. Sizes, labels and button texts all come from resource
   * keys.
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(gridBagLayout1);
    dateEditPanel.setLayout(cardLayout1);
    singleDatePanel.setLayout(gridBagLayout2);
    // Label sizes are read as integers from the resource bundle so the layout can differ by
    // locale.
    jLabel1.setMaximumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogDateMaxWidth"), resBundle.getInteger("AleFileDateMatchDialogDateMaxHeight")));
    jLabel1.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogDateMinWidth"), resBundle.getInteger("AleFileDateMatchDialogDateMinHeight")));
    jLabel1.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogDatePreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogDatePreferredHeight")));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText(resBundle.getString("AleFileDateMatchDialogDate"));
    jLabel2.setText(resBundle.getString("AleFileDateMatchDialogTime"));
    dateRangePanel.setLayout(gridBagLayout3);
    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText(resBundle.getString("AleFileDateMatchDialogBeginDate"));
    jLabel5.setText(resBundle.getString("AleFileDateMatchDialogTime"));
    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText(resBundle.getString("AleFileDateMatchDialogEndDate"));
    jLabel7.setText(resBundle.getString("AleFileDateMatchDialogTime"));
    resBundle.setupButton(addButton, "AleFileDateMatchDialogAdd");
    jPanel3.setLayout(gridBagLayout4);
    resBundle.setupButton(dateRangeRadioButton, "AleFileDateMatchDialogDateRange");
    // The two radio buttons only flip the visible card; the choice is read again in
    // parseInputFields through isSelected.
    dateRangeRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dateRangeRadioButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(singleDateRadioButton, "AleFileDateMatchDialogSingleDate");
    singleDateRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        singleDateRadioButton_actionPerformed(e);
      }
    });
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(updateButton, "AleFileDateMatchDialogUpdate");
    updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(deleteButton, "AleFileDateMatchDialogDelete");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteButton_actionPerformed(e);
      }
    });
    // The Delete key acts while the table or anything inside it has focus. It passes a null event,
    // which the delete handler never reads.
    dateEntryTable.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        deleteButton_actionPerformed(null);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Paints the viewport area below the last row white, to match the table rows.
    dateEntryScrollPane.getViewport().setBackground(Color.white);
    dateEntryScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    jPanel2.setLayout(flowLayout1);
    resBundle.setupButton(okButton, "OkButton");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(cancelButton, "CancelButton");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(helpButton, "HelpButton");
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help topic follows the same edit/add mode that chose the title.
        FreUtils.launchHelpLink(bEditMode ? "EditAleFileDateMatch" : "AddAleFileDateMatch");
      }
    });
    if(bEditMode)
      setTitle(resBundle.getString("AleFileDateMatchDialogTitleEdit"));
    else
      setTitle(resBundle.getString("AleFileDateMatchDialogTitleAdd"));
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    singleDateField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogSingleDateFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogSingleDateFieldMinHeight")));
    singleDateField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogSingleDateFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogSingleDateFieldPreferredHeight")));
    // Because this field has its own action listener, Swing gives Enter in this field to that
    // listener instead of the default OK button. In the other five fields, Enter presses OK.
    singleDateField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        singleDateField_actionPerformed(e);
      }
    });
    // Each of the six fields marks the entry as changing on every insert, remove or attribute
    // change. This includes setText calls made by the code itself, which is why callers clear the
    // flag after they fill or clear the fields.
    singleDateField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    singleTimeField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogSingleTimeFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogSingleTimeFieldMinHeight")));
    singleTimeField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogSingleTimeFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogSingleTimeFieldPreferredHeight")));
    singleTimeField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    beginDateField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogBeginDateFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogBeginDateFieldMinHeight")));
    beginDateField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogBeginDateFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogBeginDateFieldPreferredHeight")));
    beginDateField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    beginTimeField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogBeginTimeFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogBeginTimeFieldMinHeight")));
    beginTimeField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogBeginTimeFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogBeginTimeFieldPreferredHeight")));
    beginTimeField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    endDateField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogEndDateFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogEndDateFieldMinHeight")));
    endDateField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogEndDateFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogEndDateFieldPreferredHeight")));
    endDateField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    endTimeField.setMinimumSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogEndTimeFieldMinWidth"), resBundle.getInteger("AleFileDateMatchDialogEndTimeFieldMinHeight")));
    endTimeField.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogEndTimeFieldPreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogEndTimeFieldPreferredHeight")));
    endTimeField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void removeUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
      public void changedUpdate(DocumentEvent e) {
        recordEntryChanging();
      }
    });
    Dimension typeMaxSize = new Dimension(resBundle.getInteger("AleFileDateMatchDialogTypeMaxWidth"), resBundle.getInteger("AleFileDateMatchDialogTypeMaxHeight"));
    jLabel11.setMaximumSize(typeMaxSize);
    Dimension typeMinSize = new Dimension(resBundle.getInteger("AleFileDateMatchDialogTypeMinWidth"), resBundle.getInteger("AleFileDateMatchDialogTypeMinHeight"));
    jLabel11.setMinimumSize(typeMinSize);
    jLabel11.setPreferredSize(new Dimension(resBundle.getInteger("AleFileDateMatchDialogTypePreferredWidth"), resBundle.getInteger("AleFileDateMatchDialogTypePreferredHeight")));
    jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel11.setText(resBundle.getString("AleFileDateMatchDialogType"));
    // The top row holds the type label at column 0 and the two radio buttons. The range button
    // takes the spare width so the group stays left-aligned.
    jPanel3.add(singleDateRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
    jPanel3.add(dateRangeRadioButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel3.add(jLabel11, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
    // Content-pane rows run from the type chooser (rows 0-1) and the input card (row 2) to the
    // buttons (row 3), the table (row 4) and the OK row (row 5).
    getContentPane().add(jPanel3, new GridBagConstraints(0, 0, 2, 2, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0));
    getContentPane().add(dateEditPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    // The card names given here must match the strings passed to cardLayout1.show in the radio
    // handlers and the selection handler.
    dateEditPanel.add(singleDatePanel, "single date");
    singleDatePanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
    singleDatePanel.add(singleDateField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
    singleDatePanel.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
    singleDatePanel.add(singleTimeField, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 55, 0));
    // An empty label with weight 1.0 takes up the spare width so the fields stay packed to the
    // left; the labels at column 4 of the range card do the same.
    singleDatePanel.add(jLabel3, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    singleDatePanel.add(jLabel10, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 0, 0, 0), 0, 0));
    dateEditPanel.add(dateRangePanel, "date range");
    dateRangePanel.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
    dateRangePanel.add(beginDateField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 55, 0));
    dateRangePanel.add(jLabel5, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
    dateRangePanel.add(beginTimeField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 55, 0));
    dateRangePanel.add(jLabel6, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 0, 5), 0, 0));
    dateRangePanel.add(endDateField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 55, 0));
    dateRangePanel.add(jLabel7, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 5), 0, 0));
    dateRangePanel.add(endTimeField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 55, 0));
    dateRangePanel.add(jLabel8, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    dateRangePanel.add(jLabel9, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    jPanel1.add(addButton, null);
    jPanel1.add(updateButton, null);
    jPanel1.add(deleteButton, null);
    // Only the table has vertical weight, so it takes all extra height when the dialog is resized.
    getContentPane().add(dateEntryScrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 0, 15), 0, 0));
    getContentPane().add(jPanel2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0, 0));
    jPanel2.add(okButton, null);
    jPanel2.add(cancelButton, null);
    jPanel2.add(helpButton, null);
    // Enter in a field without its own action listener presses OK.
    getRootPane().setDefaultButton(okButton);
    // Escape hides the dialog from anywhere in the window without setting bResult, the same as
    // Cancel.
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        hide();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The group makes the two radio buttons mutually exclusive.
    buttonGroup1.add(singleDateRadioButton);
    buttonGroup1.add(dateRangeRadioButton);
    String dateEntryColumnNames[] = new String[2];
    dateEntryColumnNames[0] = resBundle.getString("AleFileDateMatchDialogCol0Name");
    dateEntryColumnNames[1] = resBundle.getString("AleFileDateMatchDialogCol1Name");
    // Sets the two column headers over the empty initial data.
    dateEntryTableModel.setDataVector(dateEntryDataTable, dateEntryColumnNames);
    dateEntryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Integer arithmetic makes rows a quarter taller; for example, a height of 16 becomes 16 * 5 /
    // 4 = 20.
    dateEntryTable.setRowHeight(dateEntryTable.getRowHeight() * 5 / 4);
    dateEntryTable.setShowVerticalLines(false);
    dateEntryTable.getTableHeader().setReorderingAllowed(false);
    dateEntryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        dateEntryTable_listSelectionValueChanged(e);
      }
    });
    // Builds the resource names AleFileDateMatchDialogCol0 and AleFileDateMatchDialogCol1 to look
    // up each column's width.
    for(int colNum = 0; colNum < 2; ++colNum) {
      TableColumn column = dateEntryTable.getColumnModel().getColumn(colNum);
      String resName = "AleFileDateMatchDialogCol";
      switch(colNum) {
        case 0: resName += "0"; break;
        case 1: resName += "1"; break;
      }
      resBundle.setupTableColumnWidth(column, resName);
    }
    // Both columns are display-only; entries change only through the input fields and the Add and
    // Update buttons.
    dateEntryTableModel.setColReadOnly(0);
    dateEntryTableModel.setColReadOnly(1);
    // Every element must be an AleMatch.FileDateBase, or the cast throws. Rows keep the vector's
    // order.
    for(Enumeration e = fileDateVector.elements(); e.hasMoreElements(); ) {
      AleMatch.FileDateBase fileDate = (AleMatch.FileDateBase)e.nextElement();
      dateEntryTableModel.addRow(generateDateTableRowData(fileDate));
      // addRow appends, so the new row's index is getRowCount() - 1.
      dateEntryTableModel.setExtendedRowData(dateEntryTableModel.getRowCount() - 1, fileDate);
    }
    // setSelected does not fire the radio's action listener. The single-date card shows anyway
    // because CardLayout starts on the first card added.
    singleDateRadioButton.setSelected(true);
    // No row is selected yet, so Update and Delete start disabled.
    updateControls();
    setSize(resBundle.getInteger("AleFileDateMatchDialogWidth"), resBundle.getInteger("AleFileDateMatchDialogHeight"));
    setLocationRelativeTo(getOwner());
    // Blocks here, because the dialog is modal, until hide() is called from OK, Cancel or Escape.
    setVisible(true);
  }
  /**
   * Dates are shown and parsed in GMT, the zone AleMatch writes and reads them in.
   */
  static DateFormat gmt(DateFormat fmt) {
    // setTimeZone changes the given format itself, and returning it lets callers wrap a factory
    // call inline.
    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    return fmt;
  }
  /**
   * Returns the locale's short date for the instant as seen in GMT, with no time part.
   */
  static String formatDate(Date date) {
    String strDate = "";
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    DateFormat fmt = gmt(DateFormat.getDateInstance(DateFormat.SHORT));
    return fmt.format(date);
  }
  /**
   * Returns the locale's short time in GMT, or an empty string when the instant is exactly
   * midnight GMT.
   */
  static String formatTime(Date date) {
    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    calendar.setTime(date);
    // The three fields are never negative, so the sum is zero only when hour, minute and second
    // are all zero.
    if(calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) == 0)
      return "";

    // the time text is whatever the date-time format adds after the date part
    DateFormat fmt = gmt(DateFormat.getDateInstance(DateFormat.SHORT));
    String strDate = fmt.format(date);
    fmt = gmt(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
    String strDateTime = fmt.format(date);
    // The short date-time text is taken to start with the short date text. For example, with
    // "3/5/04" and "3/5/04 2:30 PM" it cuts off the first 6 characters and trims, which leaves
    // "2:30 PM".
    return (strDateTime.substring(strDate.length()).trim());
  }
  /**
   * Shows only the single-date fields; text already typed in the hidden card is kept.
   */
  void singleDateRadioButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(dateEditPanel, "single date");
  }
  void dateRangeRadioButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(dateEditPanel, "date range");
  }
  /**
   * Each setText fires the document listeners and so sets bEntryChanging; callers reset the flag
   * afterwards.
   */
  private void clearInputFields() {
    singleDateField.setText("");
    singleTimeField.setText("");
    beginDateField.setText("");
    beginTimeField.setText("");
    endDateField.setText("");
    endTimeField.setText("");
  }
  /**
   * Builds the two display cells: a localized type name and the date text. The time is added only
   * when the entry's show-hour/min/secs flag is set.
   */
  Object[] generateDateTableRowData(AleMatch.FileDateBase fileDate)
  {
    Object[] rowData = new Object[2];
    // Any entry that is not a FileDate is cast to FileDateRange.
    if(fileDate instanceof AleMatch.FileDate) {
      rowData[0] = resBundle.getString("AleFileDateMatchDialogListSingleDate");

      Date singleDate = ((AleMatch.FileDate)fileDate).getValue();
      String strDate = formatDate(singleDate);
      // formatTime returns an empty string at midnight GMT, so the separating space is added only
      // when there is a time to show.
      if(fileDate.getShowHourMinSecs()) {
        String strTime = formatTime(singleDate);
        if(strTime.length() > 0)
          strTime = " " + strTime;
        strDate += strTime;
      }
      rowData[1] = strDate;
    }
    else {
      Date beginDate = ((AleMatch.FileDateRange)fileDate).getFirst();
      Date endDate = ((AleMatch.FileDateRange)fileDate).getLast();
      rowData[0] = resBundle.getString("AleFileDateMatchDialogListDateRange");
      String strTime = "";
      // Each end of a range gets its own time after a space when the flag is set.
      if(fileDate.getShowHourMinSecs())
        strTime = " " + formatTime(beginDate);
      String strDateRange = formatDate(beginDate) + strTime;
      strTime = "";
      if(fileDate.getShowHourMinSecs())
        strTime = " " + formatTime(endDate);
      // For example, this produces "3/5/04 9:00 AM - 3/6/04 5:00 PM" for a range with times, or
      // "3/5/04 - 3/6/04" without them.
      strDateRange += " - " + formatDate(endDate) + strTime;
      rowData[1] = strDateRange;
    }
    return(rowData);
  }
  /**
   * Appends the typed entry as a new row. Nothing changes if parsing failed, because
   * parseInputFields has already shown the error.
   */
  void addButton_actionPerformed(ActionEvent e) {
    AleMatch.FileDateBase fileDate = parseInputFields();
    if(fileDate == null)
      return;
    // Clearing fires the document listeners, so it must come before the flag is reset below.
    clearInputFields();
    Object[] rowData = generateDateTableRowData(fileDate);
    dateEntryTableModel.addRow(rowData);
    dateEntryTableModel.setExtendedRowData(dateEntryTableModel.getRowCount() - 1, fileDate);
    // Resets the flag so that OK does not prompt about the fields that were just cleared.
    bEntryChanging = false;
    updateControls();
  }
  /**
   * Reads whichever card is selected and returns a new FileDate or FileDateRange, or null after
   * showing an error and focusing the field at fault. A time field that is not empty switches that
   * end to a combined date-time parse and sets the show-hour/min/secs flag.
   */
  AleMatch.FileDateBase parseInputFields() {
    if(singleDateRadioButton.isSelected()) {
      // Tracks the field being parsed, so the catch block can put focus on the one that failed.
      JTextField curField = null;
      try {
        boolean bShowHourMinSecs = false;
        curField = singleDateField;
        DateFormat fmt = gmt(DateFormat.getDateInstance(DateFormat.SHORT));
        // parse throws ParseException when no date can be read from the start of the text; the
        // catch block turns that into the date/time message.
        Date singleDate = fmt.parse(singleDateField.getText().trim());
        if(singleDate == null)
          throw new Exception();
        if(singleTimeField.getText().trim().length() > 0) {
          curField = singleTimeField;
          fmt = gmt(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
          // The date is parsed again together with the time, because the short date-time format
          // expects both in one string.
          singleDate = fmt.parse(singleDateField.getText().trim() + " " + singleTimeField.getText().trim());
          if(singleDate == null)
            throw new Exception();
          bShowHourMinSecs = true;
        }
        Object[] rowData = new Object[2];
        rowData[0] = resBundle.getString("AleFileDateMatchDialogListSingleDate");
        String strDate = formatDate(singleDate);
        if(bShowHourMinSecs) {
          String strTime = formatTime(singleDate);
          if(strTime.length() > 0)
            strTime = " " + strTime;
          strDate += strTime;
        }
        // The flag records whether a time was typed, so that the table and the fields show the
        // time again later.
        AleMatch.FileDate fileDate = new AleMatch.FileDate(singleDate);
        fileDate.setShowHourMinSecs(bShowHourMinSecs);
        return fileDate;
      }
      catch(Exception err) {
        JOptionPane.showMessageDialog(this,
          resBundle.getString("AleFileDateMatchDialogValidateDateTime"),
          resBundle.getString("AleFileDateMatchDialogValidateTitle"),
          JOptionPane.ERROR_MESSAGE);
        curField.requestFocus();
        return null;
      }
    }
    else {
      JTextField curField = null;
      try {
        boolean bShowHourMinSecs = false;
        boolean hasBeginTime = (beginTimeField.getText().trim().length() > 0);
        boolean hasEndTime = (endTimeField.getText().trim().length() > 0);
        // A range must give both times or neither. Focus goes to the empty time field.
        if(hasBeginTime != hasEndTime) {
          JOptionPane.showMessageDialog(this,
            resBundle.getString("AleFileDateMatchDialogValidateSpecifyBothTimes"),
            resBundle.getString("AleFileDateMatchDialogValidateTitle"),
            JOptionPane.ERROR_MESSAGE);
          if(!hasBeginTime)
            beginTimeField.requestFocus();
          if(!hasEndTime)
            endTimeField.requestFocus();
          return null;
        }
        // Each step sets curField before it parses, so a failure focuses the begin date, begin
        // time, end date or end time field as appropriate.
        curField = beginDateField;
        DateFormat fmt = gmt(DateFormat.getDateInstance(DateFormat.SHORT));
        Date beginDate = fmt.parse(beginDateField.getText().trim());
        if(beginDate == null)
          throw new Exception();
        if(beginTimeField.getText().trim().length() > 0) {
          curField = beginTimeField;
          fmt = gmt(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
          beginDate = fmt.parse(beginDateField.getText().trim() + " " + beginTimeField.getText().trim());
          if(beginDate == null)
            throw new Exception();
          // The flag comes only from the begin time; the both-or-neither check above ensures the
          // end time matches it.
          bShowHourMinSecs = true;
        }
        curField = endDateField;
        fmt = gmt(DateFormat.getDateInstance(DateFormat.SHORT));
        Date endDate = fmt.parse(endDateField.getText().trim());
        if(endDate == null)
          throw new Exception();
        if(endTimeField.getText().trim().length() > 0) {
          curField = endTimeField;
          fmt = gmt(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
          endDate = fmt.parse(endDateField.getText().trim() + " " + endTimeField.getText().trim());
          if(endDate == null)
            throw new Exception();
        }
        // Equal begin and end instants are accepted; only a begin later than the end is refused.
        if(beginDate.after(endDate)) {
          JOptionPane.showMessageDialog(this,
            resBundle.getString("AleFileDateMatchDialogValidateEndDateGreater"),
            resBundle.getString("AleFileDateMatchDialogValidateTitle"),
            JOptionPane.ERROR_MESSAGE);
          endDateField.requestFocus();
          return null;
        }
        AleMatch.FileDateRange dateRange = new AleMatch.FileDateRange(beginDate, endDate);
        dateRange.setShowHourMinSecs(bShowHourMinSecs);
        return dateRange;
      }
      catch(Exception err) {
        JOptionPane.showMessageDialog(this,
          resBundle.getString("AleFileDateMatchDialogValidateDateTime"),
          resBundle.getString("AleFileDateMatchDialogValidateTitle"),
          JOptionPane.ERROR_MESSAGE);
        curField.requestFocus();
        return null;
      }
    }
  }
  /**
   * Replaces the selected row's cells and its entry. The button is enabled only while a row is
   * selected and the fields have been edited.
   */
  void updateButton_actionPerformed(ActionEvent e) {
    int row = dateEntryTable.getSelectedRow();
    AleMatch.FileDateBase fileDate = parseInputFields();
    if(fileDate == null)
      return;
    Object[] rowData = generateDateTableRowData(fileDate);
    dateEntryTableModel.setValueAt(rowData[0], row, 0);
    dateEntryTableModel.setValueAt(rowData[1], row, 1);
    // Storing the new entry as extended data means OK returns the edited value for this row.
    dateEntryTableModel.setExtendedRowData(row, fileDate);
    bEntryChanging = false;
    updateControls();
  }
  /**
   * Removes the selected row, or does nothing when no row is selected. It is called with a null
   * event from the Delete key.
   */
  void deleteButton_actionPerformed(ActionEvent e) {
    int row = dateEntryTable.getSelectedRow();
    if(row < 0)
      return;
    dateEntryTableModel.removeRow(row);
    updateControls();
  }
  /**
   * True only if the dialog was closed with OK.
   */
  public boolean getResult() {
    return bResult;
  }
  /**
   * Lists the table's entries in row order after OK; otherwise it lists the vector passed to the
   * constructor.
   */
  public Enumeration enumDates() {
    return fileDateVector.elements();
  }
  /**
   * If the fields hold edits that were neither added nor used for an update, the user must confirm
   * that they are discarded. Any answer other than Yes keeps the dialog open.
   */
  void okButton_actionPerformed(ActionEvent e) {
    if(bEntryChanging) {
      int result = JOptionPane.showConfirmDialog(this,
        resBundle.getString("AleMatchChangedDataPrompt"),
        resBundle.getString("AleMatchChangedDataPromptTitle"),
        JOptionPane.YES_NO_OPTION);
      if(result != JOptionPane.YES_OPTION)
        return;
    }
    bResult = true;
    // A new Vector is built from the rows' extended data in table order, so deleted rows are left
    // out.
    fileDateVector = new Vector();
    for(int i = 0; i < dateEntryTableModel.getRowCount(); ++i)
      fileDateVector.add(dateEntryTableModel.getExtendedRowData(i));
    hide();
  }
  /**
   * Hides the dialog without setting bResult, so the caller's list is left unchanged.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    hide();
  }
  /**
   * Delete needs a selected row. Update also needs pending edits, so it is enabled only after the
   * fields have changed since the row was loaded.
   */
  void updateControls() {
    boolean bEnabled = (dateEntryTable.getSelectedRow() >= 0);
    deleteButton.setEnabled(bEnabled);
    updateButton.setEnabled(bEnabled && bEntryChanging);
  }
  /**
   * Loads the selected row's entry into the matching card and radio button. A time field is filled
   * only when the entry shows hour/min/secs, and it may come out empty at midnight GMT.
   */
  public void dateEntryTable_listSelectionValueChanged(ListSelectionEvent e) {
    int row = dateEntryTable.getSelectedRow();
    if(row >= 0) {
      AleMatch.FileDateBase fileDate = (AleMatch.FileDateBase)dateEntryTableModel.getExtendedRowData(row);
      if(fileDate instanceof AleMatch.FileDate) {
        singleDateRadioButton.setSelected(true);
        cardLayout1.show(dateEditPanel, "single date");
        Date date = ((AleMatch.FileDate)fileDate).getValue();
        singleDateField.setText(formatDate(date));
        singleTimeField.setText(fileDate.getShowHourMinSecs() ? formatTime(date) : "");
      }
      else {
        dateRangeRadioButton.setSelected(true);
        cardLayout1.show(dateEditPanel, "date range");
        Date date = ((AleMatch.FileDateRange)fileDate).getFirst();
        beginDateField.setText(formatDate(date));
        beginTimeField.setText(fileDate.getShowHourMinSecs() ? formatTime(date) : "");
        date = ((AleMatch.FileDateRange)fileDate).getLast();
        endDateField.setText(formatDate(date));
        endTimeField.setText(fileDate.getShowHourMinSecs() ? formatTime(date) : "");
      }
      // The setText calls above fire the document listeners, so the flag is reset only after all
      // the fields have been filled.
      bEntryChanging = false;
    }
    updateControls();
  }
  /**
   * Enter in the single date field only refreshes the button states.
   */
  void singleDateField_actionPerformed(ActionEvent e) {
    updateControls();
  }
  /**
   * Called from every document listener; it enables Update as soon as a row is selected and a
   * field has changed.
   */
  final void recordEntryChanging() {
    bEntryChanging = true;
    updateControls();
  }
  /**
   * Even though it is declared last, this field is initialized before the constructor body runs,
   * so jbInit can already use it.
   */
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
  private static final String resBaseKey = "AleFileDateMatchDialog";
}
