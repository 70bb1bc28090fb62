/*
 * Shows a modal dialog in which the user enters a description and an executable file path for an
 * FwApplication, either adding a new one or editing the one passed in. The constructor builds the
 * widgets and then makes the dialog visible, so it blocks until OK, Cancel, Escape or the close
 * box hides the dialog; the caller then reads getResult. On OK the input is checked and, when the
 * path changed or no fingerprint is stored, a digest of the file is computed. Only after those
 * steps succeed are the fields copied into the application object. The window size is kept in
 * FreSettings between uses.
 */
package fre;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * "Class that represents the modal dialog for editing/adding an application."
 */

public class AddApplicationDialog extends JDialog {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JButton fileNameBrowseButton = new JButton();
    JPanel buttonPanel = new JPanel();
    JLabel descripLabel = new JLabel();
    JLabel fileNameLabel = new JLabel();
    JTextField fileNameField = new JTextField();
    JTextField descripField = new JTextField();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    /**
     * Becomes true only when OK passes validation and the digest step; Cancel, Escape and the
     * close box leave it false.
     */
    boolean bResult = false;
    boolean bAdd;
    /**
     * Edited in place on OK; it must be non-null in add mode too, because okButton_actionPerformed
     * reads its fingerprint.
     */
    private FwApplication appObj;

    private static final String resBaseKey = "AddApplicationDialog";
    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

	FreSettings freSettings = FreSettings.getInstance();

	/**
	 * Set by the document listener on any edit of the file name field, including text set by
	 * Browse or by trimming, and never reset, so once set every later OK recomputes the digest.
	 */
	boolean bFileNameChanged = false;

    /**
    * Constructor for the Dialog class.
    * @param rootFrame the frame calling dialog.
    * @param bAdd boolean flag indicating whether add/edit mode.
    * @param fwApp the application object.
    */
    public AddApplicationDialog(JFrame rootFrame, boolean bAdd, FwApplication fwApp) {
        // The true flag makes the dialog modal, which is why the final setVisible in jbInit blocks
        // this constructor until the dialog is hidden.
        super(rootFrame, true);
        appObj = fwApp;
        this.bAdd = bAdd;

        // A failure while building the dialog is only printed; the constructor still returns and
        // getResult then reports false.
        try  {
            jbInit();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    /** 
     * Initialize dialog components.
     */
    private void jbInit() throws Exception  {
    	
        // Initialize widgets
        resBundle.setupButton(fileNameBrowseButton, "AddApplicationDialogBrowse");
        fileNameBrowseButton.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileNameBrowseButton_actionPerformed(e);
            }
        } );

        setModal(true);

        if (bAdd) {
            setTitle(resBundle.getString("AddApplicationDialogAddTitle"));
        } else {
            setTitle(resBundle.getString("AddApplicationDialogEditTitle"));
            // Edit mode fills the fields before the document listener is attached further down, so
            // this text does not count as a file name change.
            fileNameField.setText(appObj.getFileName());

            // A null description leaves the field empty, and validInput then refuses OK until one
            // is typed.
            if (appObj.getDescription() != null) {
              descripField.setText(appObj.getDescription());
            }
        }

        getContentPane().setLayout(gridBagLayout1);
        descripLabel.setText(resBundle.getString("AddApplicationDialogDescriptionLabel"));
        fileNameLabel.setText(resBundle.getString("AddApplicationDialogFileNameLabel"));

        resBundle.setupButton(okButton, "OkButton");
        resBundle.setupButton(cancelButton, "CancelButton");

		JButton helpButton = new JButton();
		resBundle.setupButton(helpButton, "HelpButton");

        getRootPane().setDefaultButton(okButton);  // activated when user presses <Enter>
        // Escape hides the dialog directly, without saving the size or setting bResult, so it acts
        // as a cancel.
        getRootPane().registerKeyboardAction(new  ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
            }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

         okButton.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        } );

        cancelButton.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        } );
        
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FreUtils.launchHelpLink(bAdd ? "AddApp" : "EditApp");
			}
		});
		
		// Attached only after any edit-mode text was set; any insert, removal or attribute change
		// marks the file name as changed.
		fileNameField.getDocument().addDocumentListener(new DocumentListener() {
            
            public void insertUpdate(DocumentEvent e) {
				bFileNameChanged = true;
            }
            public void removeUpdate(DocumentEvent e) {
				bFileNameChanged = true;
            }
            public void changedUpdate(DocumentEvent e) {
				bFileNameChanged = true;
            }
        });
        
	
        // Grid: labels in column 0, fields spanning columns 1 to 3 and stretching horizontally,
        // Browse in column 5 on the file name row, and the button panel from row 3 across six
        // columns, the only cell with vertical weight, so it takes any extra height.
        getContentPane().add(descripField,  new GridBagConstraints(1,0,3,1,1.0,0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new  Insets(5,5,5,5),0,0));
        getContentPane().add(fileNameBrowseButton,  new GridBagConstraints(5,1,1,1,0.0,0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,new  Insets(0,5,0,5),0,0));
        getContentPane().add(buttonPanel,  new GridBagConstraints(0,3,6,4,1.0,1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,new  Insets(10,0,0,0),0,0));
        getContentPane().add(descripLabel,  new GridBagConstraints(0,0,1,1,0.0,0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,new  Insets(0,5,0,0),0,0));
        getContentPane().add(fileNameLabel,  new GridBagConstraints(0,1,1,1,0.0,0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,new  Insets(0,5,0,0),0,0));
        getContentPane().add(fileNameField,  new GridBagConstraints(1,1,3,1,1.0,0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new  Insets(5,5,5,5),0,0));
        buttonPanel.add(okButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.add(helpButton, null);
		// Reuse the size saved on the last close, falling back to the resource-defined width and
		// height when none is stored.
		Dimension size = freSettings.getLastAddApplicationDialogSize();
		if (size == null) {
        	size = new Dimension(resBundle.getInteger("AddApplicationDialogWidth"), 
        							resBundle.getInteger("AddApplicationDialogHeight"));
		}		                           
        setSize(size);
        setLocationRelativeTo(getOwner());
        
        // The close box does nothing by itself; AppDialogWindowListener saves the size and hides
        // the dialog instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new AppDialogWindowListener(this, this));

		validate();
        // For a modal dialog this call blocks, so nothing after it runs until the dialog is
        // hidden.
        setVisible(true);
    }

    /** 
     * Called when Fname Browse button clicked.
     */
    void fileNameBrowseButton_actionPerformed(ActionEvent e) {
        JFileChooser chooser =  new  JFileChooser();
        ExampleFileFilter filter =  new  ExampleFileFilter();
        // We will bring up an open file dialog using an
        // exe file filter.
        filter.addExtension("exe");
        // Only files ending in exe, dll or ocx are offered by the filter, and browsing starts in
        // the last directory stored in settings.
        filter.addExtension("dll");
        filter.addExtension("ocx");
        filter.setDescription(resBundle.getString("FileChooserExeFileDescription"));
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(new File(freSettings.getLastAppDir()));

        int  returnVal = chooser.showOpenDialog(this);
        // On approval the chooser's current directory is stored for next time, and the absolute
        // path replaces the field text, which also sets bFileNameChanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            freSettings.setLastAppDir(chooser.getCurrentDirectory().getPath());
            fileNameField.setText(chooser.getSelectedFile().getAbsolutePath());
        }

    }

    /** 
     * Called OK button pushed.
     */
    void okButton_actionPerformed(ActionEvent e) {
        // Invalid input keeps the dialog open with nothing written to appObj, though the fields
        // may already have been trimmed.
        if  (!validInput()) {
            return;
        }

		// if filename changed, or no previously calc'd fingerprint, calculate fingerprint
		if (bFileNameChanged || 
			appObj.getFingerprint() == null ||
			appObj.getFingerprint().length() == 0)
		{
            String strDigest = calcDigest(fileNameField.getText());
			// Null means calcDigest has already shown an error; the dialog stays open and appObj
			// is unchanged.
			if (strDigest == null) {
				return;
			}
			appObj.setFingerprint(strDigest);
 
			// warn user about the new fingerprint
			ShowAgainMessageDialog.show(this, "ApplicationFingerprintWarning",
					resBundle.getString("AddApplicationDialogFingerprintWarning"),
					resBundle.getString("AddApplicationDialogFingerprintWarningTitle"),
					JOptionPane.WARNING_MESSAGE);
		}

        // Fields are copied only after the digest step succeeded, so a failed digest never pairs a
        // new file name with an old fingerprint.
        appObj.setDescription(descripField.getText());
        appObj.setFileName(fileNameField.getText());

		// Saving the size here and in cancel and the window listener lets the next dialog reopen
		// at the same size.
		freSettings.setLastAddApplicationDialogSize(getSize());

        bResult = true;
        hide();
    }

    /** 
     * Called Cancel button pushed.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
		// Saves the size like OK does, but leaves bResult false and appObj untouched.
		freSettings.setLastAddApplicationDialogSize(getSize());
        hide();
    }

    /** 
     * Get result.
     *
     * @return true if dialog successfully executed.
     */
    public boolean getResult() {
        return bResult;
    }

    /**
    * Calculate the SHA digest of a file, reporting errors to the user.
    * @param strFileName full path name of file.
    * @return the digest as a string, or null on error.
    */
    private String calcDigest(String strFileName) {
        String strDigest = null;
        // Passed to FreUtils.calcFileDigest and also shown in the error text when that algorithm
        // is unavailable.
        String algorithm = "SHA";
        try {
            strDigest = FreUtils.calcFileDigest(strFileName, algorithm);
        } catch (FileNotFoundException e) {
            MessageFormat fmt = new MessageFormat(resBundle.getString("FileNotFoundError"));
            Object[] args = { strFileName };
            JOptionPane.showMessageDialog(this,
                    fmt.format(args),
                    resBundle.getString("FileNotFoundErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            MessageFormat fmt = new MessageFormat(resBundle.getString("FileReadError"));
            // The read-error message gets the exception text as its only argument.
            Object[] args = { e.getMessage() };
            JOptionPane.showMessageDialog(this,
                    fmt.format(args),
                    resBundle.getString("FileReadErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (NoSuchAlgorithmException e) {
            MessageFormat fmt = new MessageFormat(resBundle.getString("NoSuchAlgorithmError"));
            // Two arguments: the algorithm name and the exception text.
            Object[] args = { algorithm, e.getMessage() };
            JOptionPane.showMessageDialog(this,
                    fmt.format(args),
                    resBundle.getString("NoSuchAlgorithmErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // Null after any caught failure; exceptions of other types propagate to the caller.
        return strDigest;
    }

    /** 
     * Validate user input and inform them of problems.
     *
     * @return true if input is valid.
     */
    private boolean validInput() {

        // Strip whitespace
        descripField.setText(descripField.getText().trim());
        // Example: a description of three spaces trims to empty, so focus goes back to it and OK
        // is refused.
        if  (descripField.getText().length() < 1) {
            descripField.requestFocus();
            JOptionPane.showMessageDialog(this, resBundle.getString("AddApplicationDialogValidateDescriptionMsg"),resBundle.getString("AddApplicationDialogValidation"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Strip whitespace; the text is set only when trimming changes it, since setting it counts
        // as a file name change.
        if (!fileNameField.getText().equals(fileNameField.getText().trim()))
            fileNameField.setText(fileNameField.getText().trim());
        // The description is checked first, so with both fields blank only the description message
        // appears.
        if  (fileNameField.getText().length() < 1) {
            fileNameField.requestFocus();
            JOptionPane.showMessageDialog (this, resBundle.getString("AddApplicationDialogValidateFileNameMsg"),resBundle.getString("AddApplicationDialogValidation"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

}
