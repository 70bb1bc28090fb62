/*
 * Modal dialog that edits a list of application digests. The caller's Vector seeds a list model.
 * The user picks a file whose name must match one of the allowed comma-separated names, a native
 * helper computes that file's digest into a read-only field, and Add, Update and Delete move the
 * value into or out of the list. A document listener on the digest field sets bEntryChanging, and
 * updateControls derives the Add, Update and Delete enabled states from that flag, the list
 * selection and whether the field holds text. The constructor builds and shows the dialog,
 * blocking until it is hidden; the caller then reads getResult and, if true, enumDigests.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import unnamed.HResultException;
import unnamed.w32util;

public class AleDigestMatchDialog extends JDialog {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel applicationLabel = new JLabel();
    JTextField fileNameField = new JTextField();
    JButton browseButton = new JButton();
    JLabel digestLabel = new JLabel();
    JTextField digestField = new JTextField();
    JButton calculateButton = new JButton();
    JPanel jPanel1 = new JPanel();
    JButton addButton = new JButton();
    JButton updateButton = new JButton();
    JButton deleteButton = new JButton();
    /**
     * Working copy of the digests, filled from digestVector once during setup; Add, Update and
     * Delete change only this model, and callers read the edited list through enumDigests.
     */
    DefaultListModel digestListModel = new DefaultListModel();
    JList digestList = new JList(digestListModel);
    JScrollPane digestScrollPane = new JScrollPaneEx(digestList);
    JPanel jPanel2 = new JPanel();
    JButton okButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    Vector digestVector;
    /**
     * Set to true only by the OK handler, so Cancel, Escape and any other way of hiding the dialog
     * leave it false.
     */
    boolean bResult = false;
    private ResourceBundleHelper resBundle =
                                        ResourceBundleHelper.getInstance();
    private FreSettings freSettings = FreSettings.getInstance();
    private static final String resBaseKey = "AleDigestMatchDialog";
    /**
     * Only picks the window title and the help topic; it does not change how the list is edited.
     */
    boolean bEditMode;
    // The two settings will retain whatever value they receive on entry, since they
    // can never be changed.
    private int maxDigests;
    /**
     * Normalized comma-separated list of file names, one of which the chosen file's name must
     * equal for a digest to be calculated.
     */
    private String requiredFileNames;
    /**
     * True when the digest field text has changed since the last add, update, selection change or
     * start of a calculation; it enables Update and triggers the unsaved-data prompt on OK.
     */
    private boolean bEntryChanging = false;

    /**
     * Setup runs inside the constructor and ends by showing the modal dialog, so the constructor
     * does not return until the dialog is hidden.
     */
    public AleDigestMatchDialog(JFrame owner, Vector digestVector,
                                int maxDigests, String requiredFileNames, boolean bEditMode)
                                throws Ale.MultiFileNameException {
        super(owner, /* bModal */ true);
        this.digestVector = digestVector;
        this.bEditMode = bEditMode;
        this.maxDigests = maxDigests;
        this.requiredFileNames = Ale.getNormalizedFileName(requiredFileNames);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds all controls, loads the list, sets the initial enabled states and finally calls
     * setVisible(true), which blocks because the dialog is modal; every step that must happen
     * before the user interacts has to come before that call.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(gridBagLayout1);
        applicationLabel.setText(
                                resBundle.getString("AleDigestMatchDialogApplication"));
        resBundle.setupButton(browseButton, "AleDigestMatchDialogBrowse");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseButton_actionPerformed(e);
            }
        });
        digestLabel.setText(resBundle.getString("AleDigestMatchDialogDigest"));
        resBundle.setupButton(calculateButton, "AleDigestMatchDialogCalc");
        calculateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calculateButton_actionPerformed(e);
            }
        });
        resBundle.setupButton(addButton, "AleDigestMatchDialogAdd");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButton_actionPerformed(e);
            }
        });
        resBundle.setupButton(updateButton, "AleDigestMatchDialogUpdate");
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateButton_actionPerformed(e);
            }
        });
        resBundle.setupButton(deleteButton, "AleDigestMatchDialogDelete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteButton_actionPerformed(e);
            }
        });
        // The Delete key on the list calls the same handler as the Delete button, with a null
        // event that the handler never reads.
        digestList.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                deleteButton_actionPerformed(null);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        resBundle.setupButton(okButton, "OkButton");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        jPanel2.setLayout(flowLayout1);
        resBundle.setupButton(cancelButton, "CancelButton");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        resBundle.setupButton(helpButton, "HelpButton");
        helpButton.addActionListener (
            new ActionListener () {
                public void actionPerformed(ActionEvent e) {
                    // The help topic depends on whether the dialog was opened for editing or for
                    // adding.
                    FreUtils.launchHelpLink(
                        bEditMode ? "EditAleDigestMatch"
                                  : "AddAleDigestMatch");
                }
            }
        );
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        // The digest can only come from the Calculate step, so the field is greyed and read-only
        // for the user.
        digestField.setBackground(Color.lightGray);
        digestField.setEditable(false);
        // The listener also fires on programmatic setText calls, which is why the add, update and
        // calculate handlers reset bEntryChanging right after clearing the field.
        digestField.getDocument().addDocumentListener(
            new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    recordEntryChanging();
                }
                public void removeUpdate(DocumentEvent e) {
                    recordEntryChanging();
                }
                public void changedUpdate(DocumentEvent e) {
                    recordEntryChanging();
                }
            }
        );
            
        digestScrollPane.setBorder(
                    BorderFactory.createLoweredBevelBorder());
        // The grid has four columns (label, field spanning two, button) and five rows; only the
        // list scroll pane gets vertical weight, so it takes all extra height when the dialog is
        // resized.
        getContentPane().add(applicationLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 0), 0, 0));
        getContentPane().add(fileNameField,
                new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 0), 0, 0));
        getContentPane().add(browseButton,
                new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(digestLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 0), 0, 0));
        getContentPane().add(digestField,
                new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 5, 0, 0), 0, 0));
        getContentPane().add(calculateButton,
                new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(jPanel1,
                new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(10, 10, 5, 10), 0, 0));
        jPanel1.add(addButton, null);
        jPanel1.add(updateButton, null);
        jPanel1.add(deleteButton, null);
        getContentPane().add(digestScrollPane,
                new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 10, 0, 12), 0, 0));
        getContentPane().add(jPanel2,
                new GridBagConstraints(0, 4, 4, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 10, 10, 10), 0, 0));
        jPanel2.add(okButton, null);
        jPanel2.add(cancelButton, null);
        jPanel2.add(helpButton, null);

        // Enter activates OK, so it goes through the same unsaved-change prompt.
        getRootPane().setDefaultButton(okButton);
        // Escape hides the dialog without setting bResult, which has the same effect as Cancel.
        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        hide();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Single selection makes getSelectedIndex name the one row that Update and Delete act on.
        digestList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = digestList.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                digestList_listSelectionValueChanged(e);
            }
        });
        // The entries are copied before updateControls and setVisible so the dialog opens showing
        // them.
        for (Enumeration e = digestVector.elements(); e.hasMoreElements(); ) {
            digestListModel.addElement(e.nextElement());
        }
        if (bEditMode) {
            setTitle(resBundle.getString("AleDigestMatchDialogEditTitle"));
        } else {
            setTitle(resBundle.getString("AleDigestMatchDialogAddTitle"));
        }
        // At this point no row is selected and the field is empty, so Add, Update and Delete all
        // start disabled.
        updateControls();
        setSize(resBundle.getInteger("AleDigestMatchDialogWidth"),
                resBundle.getInteger("AleDigestMatchDialogHeight"));
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Update needs a selected row, a non-blank digest and a pending change; Add needs only a
     * non-blank digest; Delete needs only a selection. Example: after selecting a row and
     * calculating, all three are enabled; selecting another row clears the flag, so Update turns
     * off while the digest stays in the field.
     */
    void updateControls() {
        boolean bSelected = (digestList.getSelectedIndex() >= 0);
        boolean bDigestPresent = (digestField.getText().trim().length() > 0);
        updateButton.setEnabled(bSelected && bDigestPresent && bEntryChanging);
        addButton.setEnabled(bDigestPresent);
        deleteButton.setEnabled(bSelected);
    }

    /**
     * Lets the user choose an exe, dll or ocx file, puts its canonical path in the file name field
     * and immediately calculates its digest.
     */
    void browseButton_actionPerformed(ActionEvent e) {
        String strCurrentDir = new File(".").getAbsolutePath();
        JFileChooser fileChooser = new JFileChooser(strCurrentDir);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("exe");
        filter.addExtension("dll");
        filter.addExtension("ocx");
        filter.setDescription(resBundle.getString(
                        "FileChooserExeFileDescription"));
        fileChooser.setFileFilter(filter);
        // The remembered application directory replaces the working directory that was passed to
        // the constructor.
        fileChooser.setCurrentDirectory(new File(freSettings.getLastAppDir()));
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
    
        // Update last-directory setting in case of error.
        freSettings.setLastAppDir(
                            fileChooser.getCurrentDirectory().getPath());
    
        try {
            String fileName = fileChooser.getSelectedFile().getPath();
            // getCanonicalPath can throw IOException, which is reported as a file read error; in
            // that case the calculation is not started.
            fileNameField.setText(new File(fileName).getCanonicalPath());
            calculateButton_actionPerformed(null); 
        } catch (IOException err) {
            MessageFormat msgFmt = new MessageFormat(
                            resBundle.getString("FileReadError"));
            Object[] msgArgs = new Object[] { err.getMessage() };
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs),
                             resBundle.getString("FileReadErrorTitle"),
                             JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Validates the file name, loads the native helper, computes the digest and shows any failure
     * in a message box; the field ends up non-empty only on success.
     */
    void calculateButton_actionPerformed(ActionEvent e) {
        // Clearing first means any rejection or failure below leaves the field empty, so Add stays
        // disabled. As in add, the clear sets bEntryChanging and the next line resets it.
        digestField.setText("");
        bEntryChanging = false;

        // Make sure one of the required filenames is being used.
    
        File file = new File(fileNameField.getText().trim());
        String fileName = file.getName();

        boolean allowed = false;
        StringTokenizer tok = new StringTokenizer(requiredFileNames, ",");
        // Comparison is by the last path component only, ignoring case, and the loop stops at the
        // first match; e.g. with allowed names "a.exe,b.exe" a path ending in B.EXE is accepted.
        while ((!allowed) &&
               (tok.hasMoreElements()))
            allowed = ((String)(tok.nextElement())).equalsIgnoreCase(fileName);
        if (!allowed) {
            JOptionPane.showMessageDialog(this,
                         resBundle.getString(
                             "AleDigestMatchDialogValidateReqFileNameMismatch"),
                         resBundle.getString(
                             "AleDigestMatchDialogValidateTitle"),
                         JOptionPane.ERROR_MESSAGE);
            // Focus returns to the file name so the user can correct it.
            fileNameField.requestFocus();
            updateControls();
            return;
        }

        try {
            // Throwable is caught because a failure to load native code is usually an Error rather
            // than an Exception; the handler reports it and returns without calculating.
            w32util.init();
        } catch (Throwable err) {
            System.err.println(
                    "w32util.init() failed: " + err.getMessage());
            err.printStackTrace();
            MessageFormat msgFmt = new MessageFormat( 
                                    resBundle.getString("NativeLoadError"));
            Object[] msgArgs = new Object[]
                                 {"w32util", err.getMessage()};
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs),
                                      resBundle.getString("NativeLoadErrorTitle"),
                                      JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // A missing path or a directory is reported as not found, using the canonical path in
            // the message; getCanonicalPath may itself throw IOException, which the last catch
            // handles.
            if (!file.isFile())
                throw new FileNotFoundException(file.getCanonicalPath());
           
            String digest = w32util.CalcApplicationDigest(file.getPath());
            // Setting the text fires the document listener, so bEntryChanging becomes true and
            // Update is enabled if a row is selected.
            digestField.setText(digest);

        } catch (HResultException err) {
            MessageFormat msgFmt = new MessageFormat(resBundle.getString(
                            "AleDigestMatchDialogAppDigestError"));
            Object[] msgArgs = new Object[] {file.getName(), 
                        "0x" + Long.toHexString(err.getHresult()) };
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs),
                        resBundle.getString("AleDigestMatchDialogAppDigestErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException err) {
            MessageFormat msgFmt = new MessageFormat(
                       resBundle.getString("FileNotFoundError"));
            Object[] msgArgs = new Object[] { err.getMessage() };
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs),
                               resBundle.getString("FileNotFoundErrorTitle"),
                               JOptionPane.ERROR_MESSAGE);
        } catch (IOException err) {
            MessageFormat msgFmt = new MessageFormat(
                         resBundle.getString("FileReadError"));
            Object[] msgArgs = new Object[] { err.getMessage() };
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs),
                             resBundle.getString("FileReadErrorTitle"),
                             JOptionPane.ERROR_MESSAGE);
        }
        // Refreshes the button states after either a successful calculation or a reported error.
        updateControls();
    }

    /**
     * A new selection starts with no pending change, so Update stays disabled until a new digest
     * is calculated.
     */
    void digestList_listSelectionValueChanged(ListSelectionEvent e) {
        bEntryChanging = false;
        updateControls(); 
    }

    boolean getResult() {
        return bResult;
    }

    Enumeration enumDigests() {
        return digestListModel.elements();
    }

    /**
     * If a calculated digest was neither added nor used for an update, the user must confirm with
     * Yes before closing; any other answer keeps the dialog open.
     */
    void okButton_actionPerformed(ActionEvent e) {
        if (bEntryChanging) {
            int result = JOptionPane.showConfirmDialog(this,
                         resBundle.getString(
                                "AleMatchChangedDataPrompt"),
                         resBundle.getString(
                                "AleMatchChangedDataPromptTitle"),
                         JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                 return;
        }
        bResult = true;
        hide();
    }

    void cancelButton_actionPerformed(ActionEvent e) {
        hide();
    }

    /**
     * Appends the field's digest as a new row unless the list already holds maxDigests entries.
     * Example: with maxDigests 3 and three rows, the error is shown and nothing is added.
     * Duplicate digests are not rejected.
     */
    void addButton_actionPerformed(ActionEvent e) {
        if (digestListModel.size() >= maxDigests) {
            Object[] msgArgs = new Object[]
                    { Integer.toString(maxDigests) };
            MessageFormat msgFmt = new MessageFormat(
                     resBundle.getString("AleDigestMatchDialogMaxDigestsError"));
            // The message box uses the default title and message type.
            JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs));
            return;
        }
        digestListModel.addElement(
                     digestField.getText().trim());
        // Clearing the field fires the listener and sets the flag, so it is reset on the next
        // line; the empty field then disables Add and Update.
        digestField.setText("");
        bEntryChanging = false;
        updateControls();
    }

    /**
     * Replaces the selected row with the field's digest; it relies on updateControls enabling
     * Update only while a row is selected.
     */
    void updateButton_actionPerformed(ActionEvent e) {
        int row = digestList.getSelectedIndex();
        digestListModel.set(row, digestField.getText().trim());
        // Same clear-then-reset order as in add, so no change is left pending after the update.
        digestField.setText("");
        bEntryChanging = false;
        updateControls();
    }

    /**
     * The guard is needed because the Delete key reaches this handler even when the button is
     * disabled and no row is selected.
     */
    void deleteButton_actionPerformed(ActionEvent e) {
        int row = digestList.getSelectedIndex();
        if (row < 0)
            return;
        digestListModel.remove(row);
        updateControls();
    }

    /**
     * Called from the document listener for every insert, remove or attribute change on the digest
     * field.
     */
    final void recordEntryChanging() {
        bEntryChanging = true;
        updateControls();
    }
}
